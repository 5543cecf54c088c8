package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;

import api.ContentApi;
import app.AppInfo;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Hands the app's config to a caller: the stored copy at once when there is one, then the one fetched
 * from the content server, once stored.
 */
public class ConfigManager {
    /** The package prefix of the keyboard theme apps. */
    public static final String THEME_WAVE_PACKAGE_SUFFIX = "com.privolor.keyboard.theme";
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager get() {
        return INSTANCE;
    }

    public void onAvailableRequest(Context context, Callback callback) {
        Context appContext = context.getApplicationContext();
        ConfigResponse stored = ConfigResponse.load(appContext);
        if (!stored.isEmpty()) {
            callback.onAvailable(stored);
        }
        ContentApi.get().fetchConfig(AppInfo.contentKey())
                .subscribeOn(Schedulers.io())
                .doOnNext(config -> config.save(appContext))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onAvailable, error -> Log.e("ConfigManager", "fetch config", error));
    }

    public interface Callback {
        void onAvailable(ConfigResponse config);
    }
}
