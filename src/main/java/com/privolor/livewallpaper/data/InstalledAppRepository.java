/*
 * Holds one shared list of installed package names, filled on a background thread by
 * fetchInstalledApps, or on the caller's thread by getInstalledApps when no list exists yet.
 * setContext must run first, because read uses the stored context. The list field is volatile, so
 * a list written by the background thread is visible to other threads.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages installed on the device, read in the background.
 */
public final class InstalledAppRepository {
    private static final InstalledAppRepository INSTANCE = new InstalledAppRepository();
    private Context context;
    private volatile List<String> installedApps;

    public static InstalledAppRepository get() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Only the application context is kept, so the singleton does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public void fetchInstalledApps(String reason) {
        Log.d("InstalledAppRepository", "fetchInstalledApps " + reason);
        new Thread(this::read).start();
    }

    /** Read now when the background read has not finished yet. */
    public List<String> getInstalledApps() {
        List<String> apps = installedApps;
        // If no list is stored yet, this reads on the calling thread; a background read may run at
        // the same time, and whichever finishes last replaces the field.
        return apps == null ? read() : apps;
    }

    private List<String> read() {
        List<String> apps = new ArrayList<>();
        // Flags 0 asks for basic package info only; just the names are kept.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            apps.add(info.packageName);
        }
        installedApps = apps;
        return apps;
    }
}
