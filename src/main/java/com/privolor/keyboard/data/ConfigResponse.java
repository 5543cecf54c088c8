/*
 * Holds the config that Gson reads from the server, stores it as JSON in the config_response
 * preferences and reads it back. When nothing is stored, load falls back to an empty config.
 * Callers ask it for the CDN values and the paired content.
 */
package com.privolor.keyboard.data;

import android.content.Context;

import com.google.gson.Gson;

import api.ContentItem;

/**
 * The app's config from the content server. The last one fetched is stored, so it is known offline.
 */
public class ConfigResponse {
    private String cdn;
    private String resCdn;
    private boolean liveWallpaper;
    private String pairedCsa;
    private ContentItem pairedLw;

    /**
     * The stored copy, or an empty config when none was stored.
     */
    public static ConfigResponse load(Context context) {
        String json = prefs(context).getString("config", null);
        // With no stored copy every field is null or false, so isEmpty returns true.
        return json == null ? new ConfigResponse() : new Gson().fromJson(json, ConfigResponse.class);
    }

    /**
     * Package-private: ConfigManager saves each fetched config, replacing the previous one.
     */
    void save(Context context) {
        prefs(context).edit().putString("config", new Gson().toJson(this)).apply();
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config_response", Context.MODE_PRIVATE);
    }

    public boolean isEmpty() {
        // A config counts as empty only when both CDN values are null; one set value is enough for
        // it to count as loaded.
        return cdn == null && resCdn == null;
    }

    public boolean hasLiveWallpaper() {
        return liveWallpaper;
    }

    public boolean hasPairedCSA() {
        // An empty string counts as no paired CSA.
        return pairedCsa != null && !pairedCsa.isEmpty();
    }

    public boolean hasPairedLW() {
        return pairedLw != null;
    }

    public ContentItem getPairedWallpaper() {
        return pairedLw;
    }

    public String getCdn() {
        return cdn;
    }

    public String getResCdn() {
        return resCdn;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
