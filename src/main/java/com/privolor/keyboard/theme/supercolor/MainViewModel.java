/*
 * Backs Main. Each on* method records the tap in AppPrefs where relevant and posts a UserAction on
 * nextAction. Actions that lead to content screens choose their _INTERSTITIAL form through
 * withInterstitial. openWallpaperScreen and openKeyboardScreen post at once from the cache; when
 * the cache is empty they fetch on the io scheduler, store the list and post on the main thread,
 * with loading true meanwhile. Ad calls go to the per-process AdsManager.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import ads.AdLimits;
import ads.AdResult;
import ads.AdsManager;
import api.ContentApi;
import api.ContentItem;
import app.AppInfo;
import app.ContentCache;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import prefs.AppPrefs;

/**
 * Main's actions: each posts the screen to open next on getNextAction(), with an interstitial first
 * when one is loaded and the launch limit allows it.
 */
public class MainViewModel extends AndroidViewModel {
    /**
     * True only while a content fetch runs; doFinally sets it back whether the fetch succeeds,
     * fails or is disposed.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    /**
     * Keeps the last action until resetNextAction clears it, and LiveData hands that value to
     * observers that subscribe later.
     */
    private final MutableLiveData<UserAction> nextAction = new MutableLiveData<>();
    /**
     * Holds the fetch subscriptions so onCleared can cancel any that are still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MainViewModel(Application application) {
        super(application);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<UserAction> getNextAction() {
        return nextAction;
    }

    /** A new Main does not replay the action an earlier one handled. */
    public void init() {
        resetNextAction();
    }

    public void onCreated() {
    }

    public void resetNextAction() {
        // setValue, used throughout this class, must be called on the main thread.
        nextAction.setValue(null);
    }

    public void onSetKeyboard() {
        // Recorded here, so DailyReceiver no longer picks the set-keyboard step.
        AppPrefs.setSetKeyboardClicked(getApplication());
        nextAction.setValue(withInterstitial(UserAction.KEYBOARD_DETAIL, UserAction.KEYBOARD_DETAIL_INTERSTITIAL));
    }

    public void onKeyboardThemes() {
        // Counts as the same set-keyboard tap as onSetKeyboard.
        AppPrefs.setSetKeyboardClicked(getApplication());
        nextAction.setValue(withInterstitial(UserAction.KEYBOARD_THEMES, UserAction.KEYBOARD_THEMES_INTERSTITIAL));
    }

    public void onSetWallpaper() {
        // Recorded here, so DailyReceiver moves past the set-wallpaper step.
        AppPrefs.setSetWallpaperClicked(getApplication());
        nextAction.setValue(withInterstitial(UserAction.WALLPAPER_DETAIL, UserAction.WALLPAPER_DETAIL_INTERSTITIAL));
    }

    public void onBestLiveWallpaper() {
        nextAction.setValue(withInterstitial(UserAction.BEST_LIVE_WALLPAPER_DETAIL, UserAction.BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL));
    }

    public void onMoreThemes() {
        nextAction.setValue(withInterstitial(UserAction.MORE_THEMES, UserAction.MORE_THEMES_INTERSTITIAL));
    }

    public void onBestTheme() {
        // The premium, data and help actions never go through withInterstitial.
        nextAction.setValue(UserAction.PREMIUM_APP);
    }

    public void onMyData() {
        nextAction.setValue(UserAction.MY_DATA);
    }

    public void onHelp() {
        nextAction.setValue(UserAction.HELP);
    }

    /** Opens the wallpaper screen, fetching the wallpapers first when none are cached. */
    public void openWallpaperScreen(boolean showInterstitial) {
        Context context = getApplication();
        // The Retrofit Observable is built even when the cache is used, but nothing is fetched
        // until it is subscribed to.
        openWithContent(ContentCache.get().getWallpapers(context),
                ContentApi.get().fetchWallpapers(AppInfo.contentKey(), 0, "unity"),
                list -> ContentCache.get().setWallpapers(context, list),
                showInterstitial ? UserAction.WALLPAPER_DETAIL_INTERSTITIAL : UserAction.WALLPAPER_DETAIL);
    }

    /** Opens the keyboard screen, fetching the keyboards first when none are cached. */
    public void openKeyboardScreen(boolean showInterstitial) {
        Context context = getApplication();
        openWithContent(ContentCache.get().getKeyboards(context),
                ContentApi.get().fetchKeyboards(AppInfo.contentKey(), 0),
                list -> ContentCache.get().setKeyboards(context, list),
                showInterstitial ? UserAction.KEYBOARD_DETAIL_INTERSTITIAL : UserAction.KEYBOARD_DETAIL);
    }

    private void openWithContent(List<ContentItem> cached, Observable<List<ContentItem>> fetch,
            Consumer<List<ContentItem>> store, UserAction action) {
        // A null cache and an empty cache both lead to a fetch; a non-empty cache opens the screen
        // without asking the server.
        if (cached != null && !cached.isEmpty()) {
            nextAction.setValue(action);
            return;
        }
        loading.setValue(true);
        // doOnNext stores the list on the io thread before the switch to the main thread, so even
        // an empty list is cached.
        disposables.add(fetch.subscribeOn(Schedulers.io())
                .doOnNext(store)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loading.setValue(false))
                .subscribe(list -> {
                    // An empty list opens nothing; an error is only logged, so the user stays on
                    // Main with loading back to false.
                    if (!list.isEmpty()) {
                        nextAction.setValue(action);
                    }
                }, error -> Log.e("MainViewModel", "fetch " + action, error)));
    }

    private UserAction withInterstitial(UserAction plain, UserAction interstitial) {
        // Both conditions must hold: an interstitial is loaded and the launch count is below the
        // remote limit. With a limit of 3, counts 0 to 2 get the interstitial form and count 3
        // gets the plain one. An unset limit reads as 0, so no interstitial is chosen.
        return isInterstitialReady() && AppPrefs.getLaunchCount(getApplication()) < AdLimits.launchLimit()
                ? interstitial : plain;
    }

    public void initAds() {
        AdsManager.get(getApplication()).initialize();
    }

    public boolean isAdsInitialized() {
        return AdsManager.get(getApplication()).isInitialized();
    }

    public void preloadStartupInterstitial() {
        AdsManager.get(getApplication()).loadInterstitial();
    }

    public boolean isInterstitialReady() {
        return AdsManager.get(getApplication()).getInterstitial() != null;
    }

    /** The next interstitial is loaded once one was closed. */
    public void onInterstitialClosed() {
        // Until the new ad arrives, getInterstitial returns null, because InterstitialAdActivity
        // cleared the old one.
        AdsManager.get(getApplication()).loadInterstitial();
    }

    /** Whether an ad-free user sees no native ad. */
    public boolean shouldHideNative() {
        // Read from remote config on each call; an unset value reads as false.
        return FirebaseRemoteConfig.getInstance().getBoolean("ad_free_hide_native");
    }

    public Observable<AdResult> getNativeAd() {
        // The first call starts the native ad load; later subscribers get the latest result at
        // once from the BehaviorSubject.
        return AdsManager.get(getApplication()).nativeAds().observe();
    }

    @Override
    protected void onCleared() {
        // Cancels fetches still running, so their results no longer reach the LiveData.
        disposables.dispose();
    }

    /**
     * Plain forms open a screen directly, and the _INTERSTITIAL forms that withInterstitial and
     * the open methods choose ask for the interstitial before that screen.
     */
    public enum UserAction {
        KEYBOARD_DETAIL, WALLPAPER_DETAIL, BEST_LIVE_WALLPAPER_DETAIL, KEYBOARD_THEMES, MORE_THEMES, PREMIUM_APP,
        MY_DATA, HELP, KEYBOARD_DETAIL_INTERSTITIAL, KEYBOARD_DETAIL_NATIVE_FS, WALLPAPER_DETAIL_INTERSTITIAL,
        WALLPAPER_DETAIL_NATIVE_FS, BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL, KEYBOARD_THEMES_INTERSTITIAL,
        MORE_THEMES_INTERSTITIAL, MORE_THEMES_NATIVE_FS
    }
}
