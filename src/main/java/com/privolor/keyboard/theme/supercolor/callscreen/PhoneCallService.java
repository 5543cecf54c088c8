/*
 * Listens for phone state broadcasts while the service lives and draws a full-screen overlay when
 * a call rings, then removes it when the phone goes idle. The receiver is registered in onCreate
 * and unregistered in onDestroy, and each broadcast goes to onPhoneState, which owns the single
 * overlay view in callScreen. A null callScreen means no overlay is attached. This keeps a second
 * ringing broadcast from adding a duplicate and keeps idle from removing a view that was never
 * added.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import system.SystemUtils;

/**
 * While the call screen is enabled, shows it over a ringing call when this app's caller is active and
 * overlays are allowed, and removes it when the call ends.
 */
public class PhoneCallService extends Service {
    /**
     * The attached overlay, or null; it is set and cleared only in onPhoneState.
     */
    private View callScreen;
    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPhoneState(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, PhoneCallService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later take an export flag when registering a receiver; older versions
            // lack this overload.
            registerReceiver(phoneStateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(phoneStateReceiver, filter);
        }
    }

    void onPhoneState(String state) {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // All four conditions must hold: no overlay yet, call screen enabled, this app's
            // caller active, and the overlay permission granted. Otherwise the ring is ignored.
            if (callScreen == null && CallScreenPrefs.isEnabled(this) && CallScreenPrefs.isActive(this)
                    && SystemUtils.canDrawOverlays(this)) {
                callScreen = LayoutInflater.from(this).inflate(R.layout.call_screen, null);
                // The window is not focusable, so input focus stays with the windows underneath
                // it.
                windowManager.addView(callScreen, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && callScreen != null) {
            // Off-hook is not handled, so an answered call keeps the overlay until the state
            // returns to idle.
            windowManager.removeView(callScreen);
            callScreen = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(phoneStateReceiver);
        // Feeding idle removes any overlay that is still attached when the service stops.
        onPhoneState(TelephonyManager.EXTRA_STATE_IDLE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives no interface; start() is the way to run this service.
        return null;
    }
}
