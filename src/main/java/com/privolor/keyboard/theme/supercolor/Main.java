/*
 * Main is the home activity of a keyboard-theme app and runs startup in stages. onCreate sets up
 * the view models, analytics and deep-link handling, and starts the content fetches. It then
 * starts a consent chain that ends in onConsentFinished: a region lookup, then a
 * consent-information request, then a terms dialog or consent form. When the remote config fetch
 * completes, a splash screen is inflated and a background thread waits up to 8 seconds for a
 * startup ad. startApp then shows an ad, asks for the overlay permission or opens a reward screen;
 * in those cases pendingResume leaves the final home setup (configureHomeScreen) to the next
 * onResume. Home buttons go through MainViewModel, whose nextAction LiveData calls onNextAction to
 * open the chosen screen; the static helpers open companion apps or their store pages.
 */
package com.privolor.keyboard.theme.supercolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.GeoLocationResponse;
import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenPrefs;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardDialog;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataActivity;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppDialog;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.util.AppState;

import ads.AdLimits;
import ads.AdResult;
import ads.AdmobNativeResult;
import ads.AdsManager;
import ads.DrawPermissionConfig;
import ads.NativeAdViewBinder;

import analytics.AnalyticsSetup;

import api.ApiClient;
import api.ContentApi;

import app.AppInfo;
import app.ContentCache;
import app.DeepLink;
import app.EventLogger;
import app.UserProperties;

import callbacks.FlowListener;
import callbacks.ResultListener;

import config.BestThemeAdLogoConfig;
import config.BestThemeButtonConfig;
import config.DailyRewardConfig;
import config.ExitReminderConfig;
import config.MainLayoutConfig;
import config.NativeAdConfig;
import config.PremiumAppConfig;
import config.RewardGroupConfig;
import config.StartupAdConfig;

import dialogs.AboutDialog;
import dialogs.CreditsDialog;

import events.DelayedTrigger;
import events.EventBusRegistry;

import flow.MainFlowListener;
import flow.MainResultListener;
import flow.SelectionState;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import loading.LoadingDialog;

import na.l_2;

import notifications.NotificationHelper;
import notifications.WaveNotificationDialog;

import org.greenrobot.eventbus.Subscribe;

import prefs.AppPrefs;
import prefs.CdnPrefs;

import rewards.RewardState;

import storage.LocalStore;

import system.BackgroundLoader;
import system.PackageUtils;
import system.SystemUtils;

import tasks.HomeTasks;

import terms.TermsDialog;

import util.ConsentHelper;
import util.DeviceIds;
import util.ErrorReporter;
import util.FunnyMessages;
import util.Links;
import util.TextUtil;
import util.Utils;

/**
 * Listens for navigation drawer selections and for the terms dialog result. Several public static
 * fields are shared state that other classes can read while any Main instance exists.
 */
public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, TermsDialog.Listener {
    /**
     * Set by the home button handlers to the action they ran, such as "set_keyboard". Because it
     * is static, the value outlives the activity instance.
     */
    public static String lastActionLabel = "";
    /**
     * Stays null until initGoogleAnalytics runs with analytics allowed, and sendGaEvent does
     * nothing while it is null.
     */
    public static l_2 gaTracker;
    /**
     * Filled in onCreate from the package info. If the lookup fails, the previous value is kept,
     * which is "" on a first start.
     */
    public static String versionCode = "";
    /**
     * Replaced by a new ConcurrentLinkedQueue on every onCreate, so anything queued by an earlier
     * instance is dropped.
     */
    public static Queue eventQueue;
    public String wallpaperTitle;
    private FirebaseAnalytics firebaseAnalytics;
    private EventLogger ccpaLogger;
    /**
     * Holds the "referrerfbad" query parameter of the last processed deep link, URL-encoded when
     * it is not empty.
     */
    public String referrer;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * True while the home setup is waiting on something outside this activity, such as a startup
     * ad, an interstitial, the overlay settings screen or the reward flow. onResume then finishes
     * the setup (hideStartupLoading and configureHomeScreen), and onStart hides the loading views.
     */
    private boolean pendingResume;
    private ViewGroup callScreenContainer;
    /**
     * Set only by onRemoteConfigReady. loadAndDisplayAd returns early until it is true, and the
     * loading thread polls it before it stops waiting.
     */
    private boolean remoteConfigReady;
    private Button csaButton;
    /**
     * True when onCreate got a saved state. In that case the loading thread stops waiting as soon
     * as the remote config is ready, without waiting for a startup ad.
     */
    private boolean savedStateRestored;
    private AboutDialog aboutDialog;
    private boolean splashAnimationRepeated;
    private DelayedTrigger oneDayGate;
    /**
     * Once true, onSplashProgressUpdate stops deriving progress from elapsed time and just mirrors
     * the animation's own progress.
     */
    private boolean progressComplete;
    /**
     * Stays 0 until the progress animation reports its start. Time-based updates are ignored
     * before that.
     */
    private long animStartTime;
    private View loadingOverlay;
    /**
     * Limits funny-message changes to one every 2400 ms.
     */
    private long lastFunnyMessageTime;
    private View rewardGroup;
    /**
     * Time of the last accepted home button click. isDoubleClick measures its 2-second window from
     * this value.
     */
    private long lastClickTime;
    private View rewardBadge;
    /**
     * Set when the consent check starts. logStartupProfile measures the startup time from here to
     * startupEndTime.
     */
    private long loadStartTime;
    private TextView setKeyboardButton;
    private long startupStartTime;
    private TextView setWallpaperButton;
    private long startupEndTime;
    private TextView setLiveWallpaperButton;
    /**
     * Set by processRewardPopupIntent. The next wallpaper screen opened by openWallpaperDetail or
     * openBestWallpapers consumes the reward once and clears the flag.
     */
    private boolean rewardPending;
    private TextView setKeyboardThemeButton;
    /**
     * Set in onActivityResult after a wallpaper activity returns RESULT_OK. onResume shows the
     * success toast once and clears it.
     */
    private boolean wallpaperJustSet;
    private View callScreensButton;
    /**
     * Built on the first startDailyRewardAnimation call and reused afterwards. Null means the
     * highlight sweep has never been started.
     */
    private AnimatorSet overlayAnimatorSet;
    private View moreThemesButton;
    /**
     * Created in onCreate. It receives one DeepLink for each app link that processDeepLink
     * handles.
     */
    private PublishSubject deepLinkSubject;
    private View moreThemesParent;
    /**
     * A BehaviorSubject, so any later subscriber also receives the latest config passed in by
     * onConfigAvailable.
     */
    private BehaviorSubject<ConfigResponse> configSubject;
    private View dailyRewardButton;
    private View bestThemeButton;
    private Disposable adLoadDisposable;
    private TextView bestThemeText;
    private LoadingDialog loadingDialog;
    private View slot3AdLogo;
    /**
     * The loaded consent form, either from preloadConsentForm or from loadConsentFormWithTimeout.
     * When it is non-null, showConsentForm shows it directly instead of loading it.
     */
    private ConsentForm consentForm;
    private ImageView mainIcon;
    private ConsentInformation consentInformation;
    private ImageView dailyRewardHighlight;
    /**
     * Together with consentCheckTimedOut, this settles a race between the consent-information
     * callback and a 3.5-second timeout: whichever runs first sets its flag, and the other path
     * then returns without acting.
     */
    private boolean consentResultReceived;
    private LottieAnimationView splashAnimation;
    private boolean consentCheckTimedOut;
    private LottieAnimationView splashProgress;
    private TextView funnyProgressText;
    private TextView progressText;
    private View nativeMaxHeight;
    private ViewGroup nativeAdContainer;
    private ViewGroup nativeBottomContainer;
    private TextView debugSplitVariant;
    private SplitInstallManager moduleInstallManager;
    private MainViewModel mainViewModel;
    /**
     * Cancelled in onPause and replaced each time a native ad is shown, so at most one countdown
     * is pending.
     */
    private CountDownTimer nativeRefreshTimer;
    private RewardsViewModel rewardsViewModel;
    /**
     * Taken from the static NativeFullscreenAd.instance in onCreate. startApp and onResume show it
     * when it is loaded.
     */
    private NativeFullscreenAd startupFullscreenAd;
    /**
     * Set by startApp when the loading wait ends while the activity is paused, so that onResume
     * picks up the ad decision instead.
     */
    private boolean pendingFullscreenAd;
    private ConsentHelper consentHelper;
    private BackgroundLoader adLoader;
    /**
     * Counts taps on the main icon. The seventh tap opens the control panel and resets the count.
     */
    private int secretTapCount;
    /**
     * Set once the splash wait has ended. Before that, native ad results are ignored and back
     * presses do nothing, apart from closing the drawer.
     */
    private boolean splashLoadingFinished;
    /**
     * Step counter of the loading thread. It grows by 0.2 per 200 ms sleep and is forced to 8 when
     * loading can stop early.
     */
    private float elapsedSeconds = 0.0F;
    /**
     * Created while the activity is constructed on the main thread, so the Runnables posted from
     * the loading thread and from animator callbacks run on the UI thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Scheduled in onCreate to run ratingTask once after 600000 ms (10 minutes), and cancelled in
     * onDestroy. The task runs on the Timer's own thread, not on the UI thread.
     */
    Timer ratingTimer = new Timer();
    TimerTask ratingTask = new TimerTask() {
        @Override
        public void run() {
            showRatingNotification();
        }
    };
    /**
     * Set to true by configureHomeScreen when the loaded config has a live wallpaper. Nothing in
     * this class sets it back to false.
     */
    public boolean hasLiveWallpaper = false;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stops showConsentForm from showing an already loaded form a second time while it is still on
     * screen.
     */
    boolean consentFormShowingFlag = false;
    /**
     * consentFormTimedOutFlag and consentFormLoadedFlag settle the 2-second race in
     * loadConsentFormWithTimeout, so that onConsentFinished runs from only one side of the race.
     */
    boolean consentFormTimedOutFlag = false;
    boolean consentFormLoadedFlag = false;
    /**
     * Opens the store page of the paired keyboard, or the default Wave keyboard page, through
     * openDownloadLink.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openDownloadLink(Main.this);
        }
    };
    private final View.OnClickListener menuClickListener = this::onMenuButtonClick;
    /**
     * A null or false value hides the overlay. The view is looked up on each change, and its
     * visibility is changed through a post to mainHandler.
     */
    private final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean loading) {
            int visibility = loading != null && loading ? View.VISIBLE : View.GONE;
            LinearLayout overlay = findViewById(R.id.loadingOverlay);
            mainHandler.post(() -> overlay.setVisibility(visibility));
        }
    };
    /**
     * The view model emits the screen to open after a home button has passed its checks.
     * onNextAction turns each action into an Intent.
     */
    private final Observer<MainViewModel.UserAction> nextActionObserver = this::onNextAction;
    private Observer<AdResult> nativeAdObserver = this::showAdResult;
    /**
     * Used by both the animated call-screen container and the csa button. Each tap logs a GA event
     * and a Firebase buttonClick event, then opens the call-screen carousel.
     */
    private final View.OnClickListener csaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendGaEvent("button_click", "csa_settings", AppInfo.shortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "csa_settings");
            getFirebaseAnalytics(Main.this).logEvent("buttonClick", bundle);
            openCallScreensCarousel();
        }
    };
    /**
     * Four separate MainFlowListener instances and one MainResultListener, all bound to this
     * activity.
     */
    private final FlowListener startupFlowListener = new MainFlowListener(this);
    private final FlowListener loadFlowListener = new MainFlowListener(this);
    private final FlowListener settingsFlowListener = new MainFlowListener(this);
    private final FlowListener themeFlowListener = new MainFlowListener(this);
    private final ResultListener callScreenFlowListener = new MainResultListener(this);
    /**
     * Registered with the split-install manager in onCreate and unregistered in onDestroy. It only
     * logs session states.
     */
    private final SplitInstallStateUpdatedListener moduleInstallListener = Main::onModuleInstallState;

    /**
     * Chooses the next consent step. If consent is needed, the form is preloaded first: CCPA users
     * see it at once, others get the terms dialog with consentNeeded true, and onTermsResult then
     * shows the form. If consent is not needed, CCPA users go straight to onConsentFinished, and
     * others see the terms dialog with false.
     */
    private void handleConsentFlow(boolean consentNeeded) {
        boolean isCcpa = ConsentHelper.isCcpa(this);
        if (consentNeeded) {
            preloadConsentForm();
            if (isCcpa) {
                showConsentForm();
            } else {
                showTermsDialog(true);
            }
        } else if (isCcpa) {
            onConsentFinished();
        } else {
            showTermsDialog(false);
        }
    }

    private static void logNativeAdError(Throwable throwable) {
        Log.e("Main", "getNativeAdResult", throwable);
    }

    private void openControlPanel() {
        startActivity(new Intent(this, MainControlPanel.class));
    }

    /**
     * Starts the consent chain and records when loading began.
     */
    private void startConsentCheck() {
        loadStartTime = System.currentTimeMillis();
        // Consent was already settled for a CCPA user: skip the region lookup
        if (ConsentHelper.isCcpa(this) && ConsentHelper.isConsentDone(this)) {
            // This shortcut performs the same two steps as onConsentFinished, in the opposite
            // order.
            setupNavigationDrawer();
            fetchRemoteConfig();
            return;
        }
        if (consentHelper == null) {
            consentHelper = new ConsentHelper(this);
        }
        // Every other case, including non-CCPA users who already consented, goes through the
        // region lookup again.
        checkCcpaRegion(this);
    }

    /**
     * Returns true only when it actually launched the overlay settings screen. The preference is
     * cleared before launching, so the settings screen opens at most once for each time that flag
     * is set. Request code 9797 is not read in onActivityResult; callers use observeDrawPermission
     * to notice the grant instead. The hint is shown 700 ms after the launch.
     */
    private boolean requestDrawOverlayIfNeeded() {
        if (DrawPermissionConfig.get().disabled) {
            return false;
        }
        boolean requested = false;
        if (!SystemUtils.canDrawOverlays(this) && CallScreenPrefs.shouldRequestOverlay(this)) {
            CallScreenPrefs.setRequestOverlay(this, false);
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 9797);
            mainHandler.postDelayed(() -> showOverlayHint(this), 700L);
            requested = true;
        }
        return requested;
    }

    private void setConsentForm(ConsentForm consentForm) {
        this.consentForm = consentForm;
    }

    /**
     * Once the stored launch count reaches AdLimits.launchLimit(), the interstitial request is
     * dropped. For example, with a count of 5 and a limit of 5, the extra is false. The shared
     * SelectionState is reset before the screen opens.
     */
    private void openKeyboardDetail(boolean shouldShowInterstitial) {
        if (hasReachedLaunchLimit()) {
            shouldShowInterstitial = false;
        }
        SelectionState.get().reset();

        Intent intent = new Intent(this, CustomizationActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        startActivity(intent);
    }

    /**
     * cancel() fires RepeatListener.onAnimationCancel, which stops the loop. The highlight is then
     * parked at -1000, off screen. Returns at once if the sweep was never built.
     */
    private void stopDailyRewardAnimation() {
        if (overlayAnimatorSet == null) {
            return;
        }
        overlayAnimatorSet.cancel();
        overlayAnimatorSet.removeAllListeners();
        if (dailyRewardHighlight != null) {
            dailyRewardHighlight.setTranslationX(-1000.0F);
        }
    }

    /**
     * Reads the overlay permission in the background every 500 ms until it is granted, then restarts
     * Main on the main thread. The subscription ends at ON_DESTROY.
     */
    private void observeDrawPermission() {
        // defer rebuilds the source on each repeat, so every pass calls
        // SystemUtils.canDrawOverlays again. take(1) ends the stream at the first true value, so
        // onDrawPermissionResult runs once at most.
        SystemUtils.applyIoScheduler(Observable.defer(this::canDrawOverlaysSource)
                        .repeatWhen(reads -> reads.delay(500L, TimeUnit.MILLISECONDS))
                        .filter(canDraw -> canDraw)
                        .take(1))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        result -> onDrawPermissionResult(result),
                        error -> logDrawPermissionError(error),
                        Main::onDrawPermissionComplete);
    }

    private static void logConsentFormError(FormError formError) {
        Log.e("Main", "form loading error: " + formError.getMessage());
    }

    /**
     * Opens the same screen as openMoreThemes, adding extra_use_kb_Carousel_content so that screen
     * gets the keyboard carousel flag.
     */
    private void openKeyboardThemes(boolean shouldShowInterstitial) {
        if (hasReachedLaunchLimit()) {
            shouldShowInterstitial = false;
        }

        Intent intent = new Intent(this, MoreThemesActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        intent.putExtra("extra_use_kb_Carousel_content", true);
        startActivity(intent);
    }

    /**
     * Returns early when bindSplashViews has not run yet, because the splash layout is inflated
     * only in onRemoteConfigReady.
     */
    private void hideSplashViews() {
        if (splashAnimation == null) {
            return;
        }
        splashAnimation.setVisibility(View.GONE);
        splashAnimation.cancelAnimation();
        splashProgress.setVisibility(View.GONE);
        splashProgress.cancelAnimation();
    }

    /**
     * Resets both race flags before each request, then posts a 3.5-second timeout on the main
     * looper. The regionChecked value is passed through to onConsentCheckResult, which uses it to
     * decide whether to store consent as done.
     */
    private void requestConsentInfo(boolean regionChecked) {
        consentResultReceived = false;
        consentCheckTimedOut = false;
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params,
                () -> onConsentCheckResult(regionChecked),
                this::onConsentCheckError);
        new Handler(Looper.getMainLooper()).postDelayed(this::onConsentCheckTimeout, 3500L);
    }

    /**
     * All home buttons share one isDoubleClick window, so a tap on any button within 2 seconds of
     * the last accepted tap is dropped, even if it is a different button.
     */
    private void onMenuButtonClick(View view) {
        if (isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.best_theme_parent:
                onBestThemeClick();
                break;
            case R.id.main_btn_callscreens:
                onCallScreensClick();
                break;
            case R.id.main_btn_daily_reward:
                showDailyReward();
                break;
            case R.id.more_themes:
                onMoreThemesClick();
                break;
            case R.id.set_best_live_wallpaper:
                onSetLiveWallpaperClick();
                break;
            case R.id.set_keyboard:
                onSetKeyboardClick();
                break;
            case R.id.set_keyboard_theme:
                onSetKeyboardThemeClick();
                break;
            case R.id.set_wallpaper:
                onSetWallpaperClick();
                break;
            default:
                break;
        }
    }

    private void openMoreThemes(boolean shouldShowInterstitial) {
        if (hasReachedLaunchLimit()) {
            shouldShowInterstitial = false;
        }

        Intent intent = new Intent(this, MoreThemesActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        startActivity(intent);
    }

    private void onResumeExtras() {
    }

    /**
     * Called from the loading thread. Setting the flag first makes the update listener mirror the
     * animation, and the completion and the 100% text are both posted to the UI thread.
     */
    private void triggerProgressComplete() {
        if (splashProgress == null) {
            return;
        }
        progressComplete = true;
        mainHandler.post(this::completeSplashProgress);
        updateProgress(100);
    }

    /**
     * Plain actions open screens without an interstitial. The _INTERSTITIAL and _NATIVE_FS
     * variants open the same screens with the interstitial flag set, and the open methods may
     * clear that flag again at the launch limit. A null action is logged and ignored.
     */
    private void onNextAction(MainViewModel.UserAction action) {
        Log.d("Main", "nextActionObserver - next " + action);
        if (action == null) {
            Log.d("Main", "nextActionObserver - next screen is null. Skipping.");
            return;
        }
        switch (action) {
            case KEYBOARD_DETAIL:
                openKeyboardDetail(false);
                break;
            case WALLPAPER_DETAIL:
                openWallpaperDetail(false);
                break;
            case BEST_LIVE_WALLPAPER_DETAIL:
                openBestWallpapers(false);
                break;
            case KEYBOARD_THEMES:
                openKeyboardThemes(false);
                break;
            case MORE_THEMES:
                openMoreThemes(false);
                break;
            // When PremiumAppConfig asks for a dialog, only the dialog is shown and nothing is
            // logged. Otherwise the store page opens and GA and Firebase events are logged.
            case PREMIUM_APP: {
                if (PremiumAppConfig.get().showDialog) {
                    new PremiumAppDialog().show(getSupportFragmentManager(), "WallpaperDetailFragV2");
                    break;
                }
                openPremiumApp(this);
                sendGaEvent("button_click", "free_premium_keyboard", Utils.toLabel(AppInfo.premiumKeyboardName(this)));
                Bundle bundle = new Bundle();
                bundle.putString("label", "free_premium_keyboard");
                getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
                break;
            }
            case MY_DATA:
                startActivity(new Intent(this, MyDataActivity.class));
                break;
            case HELP:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case KEYBOARD_DETAIL_INTERSTITIAL:
            case KEYBOARD_DETAIL_NATIVE_FS:
                openKeyboardDetail(true);
                break;
            case WALLPAPER_DETAIL_INTERSTITIAL:
            case WALLPAPER_DETAIL_NATIVE_FS:
                openWallpaperDetail(true);
                break;
            case BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL:
                openBestWallpapers(true);
                break;
            case KEYBOARD_THEMES_INTERSTITIAL:
                openKeyboardThemes(true);
                break;
            case MORE_THEMES_INTERSTITIAL:
            case MORE_THEMES_NATIVE_FS:
                openMoreThemes(true);
                break;
            default:
                break;
        }
    }

    /**
     * Open the Wave app or its Play Store page
     */
    public static void openWaveAppOrStore(Context context, String shortName) {
        // A value that is already a package name is used as is. Otherwise it is a short name under
        // "com.privolor.keyboard.theme.".
        shortName = TextUtil.isPackageName(shortName)
                ? shortName : "com.privolor.keyboard.theme." + shortName;

        // Launches the installed app. Any exception from the launch, including one caused by a
        // missing launch intent, is printed and swallowed.
        if (isAppInstalled(context, shortName)) {
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(shortName);
                context.startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=" + shortName
                        + "&referrer=utm_source%3D"
                        + AppInfo.packageName() + "%26utm_medium%3Dkbt_carousel_nonpaired");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Without a market handler, the same package opens on the https store page,
                // without the referrer.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + shortName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a random string resource id from FunnyMessages.MESSAGES. If that array is empty,
     * nextInt throws an IllegalArgumentException.
     */
    private void showFunnyProgressMessage() {
        Random random = new Random();
        int[] messages = FunnyMessages.MESSAGES;
        int message = messages[random.nextInt(messages.length)];
        mainHandler.post(() -> setFunnyProgressText(message));
    }

    private void clearPendingLoads() {
    }

    /**
     * Only logs each split-install state. No status changes any state of the activity.
     */
    private static void onModuleInstallState(SplitInstallSessionState state) {
        Log.d("Main", "moduleInstallListener - state.sessionId() "
                + state.sessionId()
                + " state.moduleNames() "
                + String.join(",", state.moduleNames())
                + " state.status() "
                + state.status());

        switch (state.status()) {
            case SplitInstallSessionStatus.UNKNOWN:
                Log.d("Main", "moduleInstallListener - Status UNKNOWN");
                break;
            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                Log.d("Main", "moduleInstallListener - Status REQUIRES_USER_CONFIRMATION");
                break;
            case SplitInstallSessionStatus.INSTALLED:
                Log.d("Main", "moduleInstallListener - Status INSTALLED");
                break;
            case SplitInstallSessionStatus.FAILED:
                Log.d("Main", "moduleInstallListener - Install failed with error " + state.errorCode());
                break;
            default:
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows calls with a non-activity context. When no activity resolves
     * the URL, the call does nothing.
     */
    public static void openUrl(Context context, String url) {
        Log.d("Main", "openURL " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Clamps the value to 0..100 before posting the text: 130 shows "100%" and -5 shows "0%". The
     * post is needed because the loading thread also calls this.
     */
    private void updateProgress(int percent) {
        if (percent < 0) {
            percent = 0;
        }
        int finalPercent = percent > 100 ? 100 : percent;
        mainHandler.post(() -> setProgressPercentText(finalPercent));
    }

    /**
     * Used by exitApp so the home buttons are inert while the activity finishes. enableMenuButtons
     * turns them back on in every onResume.
     */
    private void disableMenuButtons() {
        setKeyboardButton.setEnabled(false);
        setWallpaperButton.setEnabled(false);
        setLiveWallpaperButton.setEnabled(false);
        setKeyboardThemeButton.setEnabled(false);
        moreThemesButton.setEnabled(false);
        bestThemeButton.setEnabled(false);
        callScreenContainer.setEnabled(false);
    }

    /**
     * Stores both CDN addresses before passing the config on. onStartupComplete runs here only
     * when the loading screen is missing or not visible, so that it does not run during the
     * splash.
     */
    private void onConfigAvailable(ConfigResponse config) {
        Log.d("Main", "onAvailableRequest " + config);
        CdnPrefs.setCdn(this, config.getCdn());
        CdnPrefs.setResCdn(this, config.getResCdn());

        configSubject.onNext(config);
        try {
            View loadingScreen = findViewById(R.id.loadingScreen);
            if (loadingScreen == null || loadingScreen.getVisibility() != View.VISIBLE) {
                onStartupComplete();
            }
        } catch (Exception ex) {
            Log.e("Main", "onAvailableRequest", ex);
        }
        if (config.hasPairedCSA()) {
            CallScreenPrefs.enablePaired(this);
        }
    }

    /**
     * A pending reward is consumed once: the view model is told, the screen gets
     * extra_reward_action, and the flag is cleared so the next open has no reward.
     */
    private void openWallpaperDetail(boolean shouldShowInterstitial) {
        if (hasReachedLaunchLimit()) {
            shouldShowInterstitial = false;
        }
        SelectionState.get().reset();

        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        if (rewardPending) {
            rewardsViewModel.consumeReward();
            intent.putExtra("extra_reward_action", true);
            rewardPending = false;
        }
        startActivity(intent);
    }

    /**
     * True once the launch count in AppPrefs is at or above the ad launch limit. The screen
     * openers then drop the interstitial flag.
     */
    private boolean hasReachedLaunchLimit() {
        return AppPrefs.getLaunchCount(this) >= AdLimits.launchLimit();
    }

    /**
     * Runs 200 ms after the drawer starts closing (see onNavigationItemSelected). About replaces
     * any About dialog still showing. My Wallpapers simulates a tap on the wallpaper button, so it
     * goes through the same checks as a real tap once configureHomeScreen has attached the click
     * listener.
     */
    private void handleNavigationItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_about: {
                if (aboutDialog != null && aboutDialog.isShowing()) {
                    aboutDialog.dismiss();
                }
                aboutDialog = new AboutDialog(this);
                aboutDialog.show();
                break;
            }
            case R.id.nav_credits:
                new CreditsDialog().show(getSupportFragmentManager(), "CreditsDialog");
                break;
            case R.id.nav_help:
                mainViewModel.onHelp();
                break;
            case R.id.nav_more_themes:
                onMoreThemesClick();
                break;
            case R.id.nav_my_data:
                openMyData();
                break;
            case R.id.nav_my_wallpapers:
                setWallpaperButton.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Adds a referrer to the premium store URL. The %252B sequences decode first to %2B and then
     * to '+', so utm_term ends as "free+premium+keyboard".
     */
    public static void openPremiumApp(Context context) {
        String packageName = AppInfo.packageName();
        openUrl(context,
                AppInfo.premiumStoreUrl(context) + "&referrer=utm_source%3D" + packageName
                        + "%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard");
    }

    /**
     * Results are ignored until the splash wait has finished. Only a finished AdMob result is
     * drawn; pending results are skipped silently, and null or error results are logged.
     */
    private void showAdResult(AdResult result) {
        if (!splashLoadingFinished) {
            return;
        }
        Log.d("Main", "displayAd");
        if (result != null && !result.isError()) {
            if (!result.isPending() && result.isAdmob()) {
                showAdmobNative(((AdmobNativeResult) result).nativeAd);
            }
            return;
        }
        Log.d("Main", "displayNative - error. Skipping.");
    }

    /**
     * Lets onStart's stream drop UI states that onRewardsUiState has already handled.
     */
    private static boolean isNotHandled(RewardsViewModel.UiState state) {
        return !state.handled;
    }

    /**
     * The set is built once: an 800 ms eased sweep from -800 to 800, then 1000 ms held at -1000.
     * With the 1000 ms start delay applied on every start, one cycle lasts 2800 ms. Listeners are
     * cleared before a new RepeatListener is added, so repeated calls never stack loops.
     */
    private void startDailyRewardAnimation() {
        if (overlayAnimatorSet == null) {
            dailyRewardHighlight.setImageResource(R.drawable.overlay_hint);
            dailyRewardHighlight.setTranslationX(-1000.0F);
            ObjectAnimator sweep = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -800.0F, 800.0F);
            sweep.setDuration(800L);
            sweep.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
            sweep.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator fastSweep = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -1000.0F, 1000.0F);
            fastSweep.setDuration(600L);
            fastSweep.setRepeatMode(ValueAnimator.RESTART);
            // Keeps the highlight off screen as a pause between sweeps
            ObjectAnimator pause = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -1000.0F, -1000.0F);
            pause.setDuration(1000L);
            pause.setRepeatMode(ValueAnimator.RESTART);
            overlayAnimatorSet = new AnimatorSet();
            overlayAnimatorSet.setStartDelay(1000L);
            overlayAnimatorSet.playSequentially(sweep, pause);
        }
        overlayAnimatorSet.removeAllListeners();
        overlayAnimatorSet.addListener(new RepeatListener(overlayAnimatorSet));
        overlayAnimatorSet.start();
    }

    /**
     * Replaces whatever the container held, and hides the max-height placeholder. The refresh
     * countdown gets the current shown count of the native ad pool.
     */
    private void showAdmobNative(NativeAd nativeAd) {
        Log.d("Main", "displayAdmobNative");
        NativeAdViewBinder binder = new NativeAdViewBinder(this);
        nativeMaxHeight.setVisibility(View.GONE);
        View adView = binder.bind(nativeAd, R.layout.admob_native_home_plus_icon, true);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        startNativeRefreshTimer(AdsManager.get(this).nativeAds().getShownCount());
    }

    /**
     * Marks the state as handled before refreshing, so the filter in onStart drops it if it is
     * emitted again.
     */
    private void onRewardsUiState(RewardsViewModel.UiState state) {
        if (state.refresh) {
            state.handled = true;
            updateRewardViews();
        }
    }

    /**
     * Running pending transactions first lets findFragmentByTag see a dialog that was added just
     * before, so the terms dialog is shown at most once.
     */
    private void showTermsDialog(boolean consentNeeded) {
        try {
            getSupportFragmentManager().executePendingTransactions();
            if (getSupportFragmentManager().findFragmentByTag("ToSDialog") == null) {
                TermsDialog dialog = TermsDialog.newInstance(consentNeeded);
                dialog.setListener(this);
                dialog.show(getSupportFragmentManager(), "ToSDialog");
            }
        } catch (IllegalStateException e) {
            // The fragment state is already saved; the dialog is not shown.
        }
    }

    private static void logUiStateError(Throwable throwable) {
        Log.e("Main", "getUiStateStream", throwable);
    }

    /**
     * The sentinel title "no_title" leaves the dialog without a title. The single button only
     * cancels the dialog.
     */
    private void showAlertDialog(String title, String message, String buttonText) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (!title.equals("no_title")) {
            alert.setTitle(title);
        }
        alert.setMessage(message);
        alert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /**
     * Called in every onResume, which undoes disableMenuButtons.
     */
    private void enableMenuButtons() {
        setKeyboardButton.setEnabled(true);
        setWallpaperButton.setEnabled(true);
        setLiveWallpaperButton.setEnabled(true);
        setKeyboardThemeButton.setEnabled(true);
        moreThemesButton.setEnabled(true);
        bestThemeButton.setEnabled(true);
        callScreenContainer.setEnabled(true);
    }

    /**
     * Compares the lower-cased region name with "california": "California" passes, while "CA" or a
     * null response or region fails.
     */
    private static Boolean isCaliforniaRegion(GeoLocationResponse geoLocationResponse) {
        return geoLocationResponse != null &&
                geoLocationResponse.getRegionName() != null &&
                geoLocationResponse.getRegionName().toLowerCase().equals("california");
    }

    /**
     * OK opens the app's market page and logs rate_theme_ok. No thanks cancels and logs
     * rate_theme_cancel.
     */
    private static void showRateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.rateapp)
                .setMessage(R.string.ifyoulike);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Main.openUrl(context, "market://details?id=" + AppInfo.packageName());
                Bundle bundle = new Bundle();
                bundle.putString("action", "rate_theme_ok");
                FirebaseAnalytics.getInstance(context).logEvent("buttonClick", bundle);
            }
        });
        builder.setNegativeButton(R.string.nothanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                Bundle bundle = new Bundle();
                bundle.putString("action", "rate_theme_cancel");
                FirebaseAnalytics.getInstance(context).logEvent("buttonClick", bundle);
            }
        });
        builder.create().show();
    }

    /**
     * Called in onCreate without loading dialogs. Each fetch only fills ContentCache, because the
     * save step returns false when showLoading is false, so no click handler runs afterwards.
     */
    private void loadAllContent() {
        fetchKeyboards(false);
        fetchWallpapers(false);
        fetchLiveWallpapers(false);
        fetchMoreThemes(false);
        clearPendingLoads();
    }

    /**
     * A California result sets the CCPA flag and skips the consent information request. Any other
     * region runs that request with regionChecked true, which marks a completed region lookup.
     */
    private void onCcpaResult(Context context, Boolean isCaliforniaRegion) {
        if (isCaliforniaRegion) {
            // A California result logs the event, marks the user as CCPA, and continues without
            // the consent-information request.
            getCcpaLogger(this).logEvent("ccpa_success_required");
            ConsentHelper.setCcpa(context, true);
            // With the CCPA flag just set, handleConsentFlow(false) goes straight to
            // onConsentFinished.
            handleConsentFlow(false);
            setupNavigationDrawer();
        } else {
            getCcpaLogger(this).logEvent("ccpa_success_not_required");
            requestConsentInfo(true);
        }
    }

    /**
     * Copies the query parameters keyboardapp, firstbutton, mainfeature and color into AppPrefs,
     * logs them, and then emits the link on deepLinkSubject. Any exception is wrapped and
     * reported, not thrown.
     */
    private void processDeepLink(AppLinkData appLinkData) {
        try {
            if (appLinkData == null) {
                Log.w("Main", "processDeepLink - Empty data. Skipping.");
                return;
            }
            Log.d("Main", "processDeepLink");
            // Clearing the intent makes later getIntent checks, such as hasRewardExtra and
            // hasNotificationOrLocalExtra, return false for the rest of this activity's life.
            setIntent(null);
            Uri targetUri = appLinkData.getTargetUri();
            String keyboardApp = targetUri.getQueryParameter("keyboardapp");
            AppPrefs.setDeeplinkKeyboardApp(this, keyboardApp);
            String firstButton = targetUri.getQueryParameter("firstbutton");
            AppPrefs.setDeeplinkFirstButton(this, firstButton);
            AppPrefs.setDeeplinkMainFeature(this, targetUri.getQueryParameter("mainfeature"));
            String color = targetUri.getQueryParameter("color");
            AppPrefs.setDeeplinkColor(this, color);
            // A color of "nocolor" or an empty color sends no test event and does not raise the
            // count.
            if (TextUtil.isNotEmpty(color) && !"nocolor".equals(color)) {
                sendTestDeeplinkEvent();
                AppPrefs.incrementDeeplinkTestCount(this);
            }
            Bundle bundle = new Bundle();
            bundle.putString("label", "lw");
            getFirebaseAnalytics(this).logEvent("Main_Feature_Set", bundle);
            FirebaseAnalytics.getInstance(this).setUserProperty("Ad_Type_KB_or_LW", firstButton);
            UserProperties.set("Ad_Type_KB_or_LW", firstButton);
            if (TextUtil.isNotEmpty(keyboardApp)) {
                Bundle appBundle = new Bundle();
                appBundle.putString("label", "keyboardapp");
                appBundle.putString("App_Name", keyboardApp);
                getFirebaseAnalytics(this).logEvent("FB_Deep_Link", appBundle);
            }
            referrer = targetUri.getQueryParameter("referrerfbad");
            if (TextUtil.isNotEmpty(referrer)) {
                try {
                    referrer = URLEncoder.encode(referrer, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            deepLinkSubject.onNext(DeepLink.from(appLinkData));
        } catch (Exception e) {
            ErrorReporter.report(new Exception("Deeplink error", e));
        }
    }

    /**
     * Same pattern as the other fetches: the save step runs on the IO thread, stores a non-empty
     * list in ContentCache, and returns true only when items arrived and a loading dialog was
     * shown. For example, a tap with an empty cache shows the dialog, 3 items arrive and are
     * cached, and onLiveWallpapersFetched(true) runs onSetLiveWallpaperClick again, which now
     * finds the cache filled.
     */
    private void fetchLiveWallpapers(boolean showLoading) {
        if (showLoading) {
            loadingDialog.show(getString(R.string.fetch_wallpapers_loading_dialog_message));
        }
        String contentKey = AppInfo.contentKey();
        disposables.add(ContentApi.get().fetchBestLiveWallpapers(contentKey, "unity")
                .map(list -> saveBestLiveWallpapers(showLoading, list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        fetched -> onLiveWallpapersFetched(fetched),
                        error -> onLiveWallpapersFetchError(error)));
    }

    /**
     * Also reached when the lookup exceeds its 2-second timeout. Passing regionChecked false keeps
     * consent from being stored as done automatically.
     */
    private void onCcpaError(Throwable throwable) {
        throwable.printStackTrace();
        getCcpaLogger(this).logEvent("ccpa_error");
        // Request as non-CCPA
        requestConsentInfo(false);
    }

    /**
     * Each known action logs Notification_Remind_Lw or _Kb with case A or B. Case A opens the
     * screen through the view model, and case B shows the matching reminder dialog. Unknown
     * actions are ignored.
     */
    private void handleLocalNotification(Intent intent) {
        String localNotificationAction = intent.getStringExtra("extra_local_notification_action");
        if ("action_open_set_wallpaper_screen".equals(localNotificationAction)) {
            logFirebaseEventWithType("Notification_Remind_Lw", "A");
            mainViewModel.openWallpaperScreen(false);
        } else if ("action_open_remind_lw_exit_popup".equals(localNotificationAction)) {
            logFirebaseEventWithType("Notification_Remind_Lw", "B");
            showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "B", false);
        } else if ("action_open_set_keyboard_screen".equals(localNotificationAction)) {
            logFirebaseEventWithType("Notification_Remind_Kb", "A");
            mainViewModel.openKeyboardScreen(false);
        } else if ("action_open_remind_kb_exit_popup".equals(localNotificationAction)) {
            logFirebaseEventWithType("Notification_Remind_Kb", "B");
            showApplyKeyboardReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "B", false);
        }
    }

    /**
     * Uses the pattern described at fetchLiveWallpapers, with offset 0 and the more-themes cache.
     */
    private void fetchMoreThemes(boolean showLoading) {
        if (showLoading) {
            loadingDialog.show(getString(R.string.fetch_more_themes_loading_dialog_message));
        }
        String contentKey = AppInfo.contentKey();
        disposables.add(ContentApi.get().fetchMoreThemes(contentKey, 0)
                .map(list -> saveMoreThemes(showLoading, list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        fetched -> onMoreThemesFetched(fetched),
                        error -> onMoreThemesFetchError(error)));
    }

    /**
     * A form shown without error is stored as consent done. With or without an error, the chain
     * continues to onConsentFinished.
     */
    private void onConsentFormShown(FormError formError) {
        if (formError == null) {
            ConsentHelper.setConsentDone(this, true);
        } else {
            Log.e("Main", "form show error: " + formError.getMessage());
        }
        onConsentFinished();
    }

    /**
     * rewardPending makes the wallpaper screen opened by the view model carry the reward.
     * setIntent(null) then makes hasRewardExtra false, so the reward is processed once and later
     * onResume calls reach the home setup.
     */
    private void processRewardPopupIntent() {
        if (!hasRewardExtra()) {
            Log.d("Main", "processRewardPopupIntent - not launched from reward. Skipping.");
            return;
        }
        Log.d("Main", "processRewardPopupIntent");
        rewardPending = true;
        mainViewModel.openWallpaperScreen(false);
        setIntent(null);
        getCcpaLogger(this).logRewardOpened();
    }

    /**
     * Uses the pattern described at fetchLiveWallpapers, with the keyboard cache.
     */
    private void fetchKeyboards(boolean showLoading) {
        if (showLoading) {
            loadingDialog.show(getString(R.string.fetch_themes_loading_dialog_message));
        }
        String contentKey = AppInfo.contentKey();
        disposables.add(ContentApi.get().fetchKeyboards(contentKey, 0)
                .map(list -> saveKeyboards(showLoading, list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        fetched -> onKeyboardsFetched(fetched),
                        error -> onKeyboardsFetchError(error)));
    }

    /**
     * Ignored when the 2-second timeout already ended the consent step. Otherwise it marks the
     * form as loaded, which turns the pending timeout into a no-op, and shows the form.
     */
    private void onConsentFormLoaded(ConsentForm form) {
        if (consentFormTimedOutFlag) {
            return;
        }
        consentFormLoadedFlag = true;
        this.consentForm = form;
        form.show(this, this::onConsentFormShown);
    }

    /**
     * Handles the extras of the launch intent
     */
    private void processLaunchIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // When both extras are present, notification data wins and the local action is not
        // handled.
        if (hasNotificationOrLocalExtra()) {
            if (intent.hasExtra("extra_notification_data")) {
                processWaveNotification(intent);
            } else if (intent.hasExtra("extra_local_notification_action")) {
                handleLocalNotification(intent);
            }
        }
        if (intent.hasExtra("extra_open_call_screen_themes")) {
            // The extra is removed before the carousel opens, so a later configureHomeScreen on
            // the same intent does not open it again.
            intent.removeExtra("extra_open_call_screen_themes");
            openCallScreensCarousel();
        }
    }

    /**
     * Uses the pattern described at fetchLiveWallpapers, with offset 0 and the "unity" argument.
     */
    private void fetchWallpapers(boolean showLoading) {
        if (showLoading) {
            loadingDialog.show(getString(R.string.fetch_wallpapers_loading_dialog_message));
        }
        String contentKey = AppInfo.contentKey();
        disposables.add(ContentApi.get().fetchWallpapers(contentKey, 0, "unity")
                .map(list -> saveWallpapers(showLoading, list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        fetched -> onWallpapersFetched(fetched),
                        error -> onWallpapersFetchError(error)));
    }

    /**
     * Setting the loaded flag here too stops the timeout from calling onConsentFinished a second
     * time.
     */
    private void onConsentFormError(FormError formError) {
        if (consentFormTimedOutFlag) {
            return;
        }
        consentFormLoadedFlag = true;
        Log.e("Main", "form loading error: " + formError.getMessage());
        onConsentFinished();
    }

    /**
     * Logs a click event when analytics is available. An "app_screen" destination opens a screen
     * by name, and only "more_themes" is recognised; any other destination shows the notification
     * dialog, but only if the fragment state has not been saved yet.
     */
    private void processWaveNotification(Intent intent) {
        WaveNotification notification = (WaveNotification)
                intent.getSerializableExtra("extra_notification_data");
        FirebaseAnalytics analytics = getFirebaseAnalytics(this);
        if (analytics == null) {
            Log.d("Main", "processWaveNotificationsIntent - firebaseAnalytics null");
            ErrorReporter.log("Main", "processWaveNotificationsIntent - firebaseAnalytics null");
        } else {
            analytics.logEvent("Notification", NotificationHelper.eventBundle("click", notification));
        }

        Bundle args = new Bundle();
        args.putSerializable("extra_notification_data", notification);

        if ("app_screen".equals(notification.destination)) {
            String screen = notification.screen;
            switch (screen) {
                case "more_themes":
                    startActivity(new Intent(this, MoreThemesActivity.class));
                    break;
                default:
                    break;
            }
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (!isDestroyed() && !fm.isStateSaved()) {
            WaveNotificationDialog fragment = new WaveNotificationDialog();
            fragment.setArguments(args);
            fragment.show(fm, "WaveNotificationDialog");
        } else {
            Log.d("Main", "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
            ErrorReporter.log("Main", "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
        }
    }

    /**
     * The buttons are disabled before finish() so nothing can navigate while the activity closes.
     */
    private void exitApp() {
        disableMenuButtons();
        finish();
    }

    /**
     * Runs 2 seconds after the form load starts. It acts only when neither load callback has
     * arrived, and it makes them ignore any late result.
     */
    private void onConsentFormTimeout() {
        if (!consentFormLoadedFlag) {
            consentFormTimedOutFlag = true;
            onConsentFinished();
        }
    }

    /**
     * Created lazily on first use and kept for the rest of the activity's life.
     */
    private EventLogger getCcpaLogger(Context context) {
        if (ccpaLogger == null) {
            ccpaLogger = new EventLogger(context);
        }
        return ccpaLogger;
    }

    /**
     * Parses the remote-config value as a JSON string array. When one entry equals the device's
     * user id, that id is set as the Crashlytics user id.
     */
    private static void reportDevTeamUser(String userId) {
        String userIdsJson = FirebaseRemoteConfig.getInstance().getString("dev_team_user_ids");
        String[] devTeamUserIds = new Gson().fromJson(userIdsJson, String[].class);
        for (String devTeamUserId : devTeamUserIds) {
            if (devTeamUserId.equals(userId)) {
                FirebaseCrashlytics.getInstance().setUserId(userId);
                break;
            }
        }
    }

    /**
     * Runs in every onResume.
     */
    private void checkAppLinkData() {
        try {
            AppLinkData appLinkData = AppLinkData.createFromActivity(this);
            if (appLinkData != null) {
                processDeepLink(appLinkData);
            }
        } catch (Exception e) {
            ErrorReporter.report(new Exception("Deeplink error", e));
        }
    }

    /**
     * Cached after the first call. Other code here also calls FirebaseAnalytics.getInstance
     * directly.
     */
    private FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    private static void printError(Throwable error) {
        error.printStackTrace();
    }

    /**
     * The location request is limited to 2 seconds. A timeout or any other error goes to
     * onCcpaError, and a result goes to onCcpaResult, both on the main thread.
     */
    private void checkCcpaRegion(Context context) {
        ApiClient.GeoService geoService = ApiClient.create(ApiClient.GeoService.class);
        getCcpaLogger(this).logEvent("ccpa_started");
        disposables.add(geoService.getLocation("YOUR_GEO_API_KEY")
                .timeout(2L, TimeUnit.SECONDS)
                .map(response -> isCaliforniaRegion(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        isCalifornia -> onCcpaResult(context, isCalifornia),
                        error -> onCcpaError(error)));
    }

    /**
     * Tries the main Wave keyboard package first, then the alternate one, and returns null when
     * neither has a launch intent.
     */
    private static Intent getWaveKeyboardLaunchIntent(Context context) {
        Intent launchIntent =
                context.getPackageManager().getLaunchIntentForPackage(Links.WAVE_KEYBOARD_PACKAGE);
        return launchIntent == null
                ? context.getPackageManager().getLaunchIntentForPackage(Links.WAVE_KEYBOARD_ALT_PACKAGE)
                : launchIntent;
    }

    /**
     * addOnCompleteListener fires on success and on failure, so startup continues even when the
     * fetch fails, using activated or default values.
     */
    private void onRemoteConfigFetched(Task task) {
        onRemoteConfigReady();
    }

    /**
     * Returns early until configureHomeScreen has looked up the reward views. With the daily
     * reward enabled, the highlight sweep runs only when a reward is available and both the
     * set-keyboard and set-wallpaper buttons have been clicked before.
     */
    private void updateRewardViews() {
        if (rewardBadge == null) {
            return;
        }
        if (!RewardGroupConfig.get().enabled) {
            rewardGroup.setVisibility(View.GONE);
            return;
        }
        boolean rewardAvailable = RewardState.isAvailable(this);
        if (DailyRewardConfig.get().enabled) {
            rewardGroup.setVisibility(View.GONE);
            rewardBadge.setVisibility(View.GONE);
            if (rewardAvailable && AppPrefs.isSetKeyboardClicked(this) && AppPrefs.isSetWallpaperClicked(this)) {
                startDailyRewardAnimation();
            } else {
                stopDailyRewardAnimation();
            }
        } else {
            rewardGroup.setVisibility(View.VISIBLE);
            rewardBadge.setVisibility(!rewardAvailable ? View.GONE : View.VISIBLE);
        }
        rewardGroup.setVisibility(View.GONE);
    }

    /**
     * Does nothing while no tracker has been set up by initGoogleAnalytics.
     */
    public static void sendGaEvent(String category, String action, String label) {
        l_2 tracker = gaTracker;
        if (tracker == null) {
            return;
        }
        tracker.e(new na.g_2()
                .d(category)
                .c(action)
                .e(label)
                .a());
    }

    private void onMainIconClick(View view) {
        onSecretTap();
    }

    /**
     * SINGLE_TOP together with CLEAR_TOP brings the existing Main to the front through onNewIntent
     * instead of creating a new instance. The onResume that follows then continues the deferred
     * setup.
     */
    private void restartMain() {
        Intent intent = new Intent(this, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Any value of extra_skip_startup_ad counts, and a missing intent counts as not skipping.
     */
    private boolean shouldSkipStartupAd() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_skip_startup_ad");
    }

    private void onRewardGroupClick(View view) {
        showDailyReward();
    }

    /**
     * Both load callbacks and the 2-second timeout race to finish the consent step, and the flags
     * keep onConsentFinished from running from both sides.
     */
    private void loadConsentFormWithTimeout() {
        UserMessagingPlatform.loadConsentForm(
                this,
                this::onConsentFormLoaded,
                this::onConsentFormError);

        new Handler(Looper.getMainLooper()).postDelayed(this::onConsentFormTimeout, 2000L);
    }

    /**
     * Rating needs a connection. Offline users get an alert without a title instead of the rate
     * dialog.
     */
    private void onRateThemeClick(View view) {
        lastActionLabel = "rate_theme";
        if (Utils.isOnline(this)) {
            sendGaEvent("button_click", "love_this_theme", AppInfo.shortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "love_this_theme");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            showRateDialog(this);
        } else {
            showAlertDialog("no_title", getString(R.string.you_need_internet), getString(R.string.text_ok));
        }
    }

    private void startCallScreenService() {
        CallScreenPrefs.enablePaired(this);
    }

    /**
     * Also false after setIntent(null), so notification handling stops once a deep link or reward
     * has cleared the intent.
     */
    private boolean hasNotificationOrLocalExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_notification_data")
                || intent.hasExtra("extra_local_notification_action");
    }

    /**
     * OK opens the Wave keyboard store page with an exit-dialog referrer and logs the click. It
     * does not finish the activity.
     */
    private void onExitOkClicked(DialogInterface dialog, int which) {
        openUrl(this, Links.WAVE_KEYBOARD_STORE_URL + "&referrer=utm_source%3D" + AppInfo.packageName()
                + "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D" + AppInfo.shortName());
        try {
            Bundle bundle = new Bundle();
            bundle.putString("type", "kb");
            bundle.putString("action", "click_ok");
            getFirebaseAnalytics(this).logEvent("Popup_Exit", bundle);
        } catch (Exception e) {
            Log.e("Main", "sendFirebaseEvent", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Any exception from logging is logged and reported, not thrown.
     */
    public void logFirebaseEvent(String eventName, String actionName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", actionName);
            getFirebaseAnalytics(this).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("Main", "sendFirebaseEvent", e);
            ErrorReporter.report(e);
        }
    }

    private boolean hasRewardExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_reward_action");
    }

    /**
     * The negative "exit" button is the one that actually closes the app.
     */
    private void onExitCancelClicked(DialogInterface dialog, int which) {
        exitApp();
    }

    /**
     * Uses the application context for both the user type and the analytics instance, and adds
     * "case" and "type" fields to the event.
     */
    private void logFirebaseEventWithType(String eventName, String caseName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "click");
            bundle.putString("case", caseName);
            bundle.putString("type", AppPrefs.getUserType(getApplicationContext()));
            getFirebaseAnalytics(getApplicationContext()).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("Main", "sendFirebaseEvent", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * installed is set to true before the lookup, so only a NameNotFoundException turns it to
     * false; other exceptions propagate.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        try {
            PackageManager pm = context.getPackageManager();
            installed = true;
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Clears the showing flag so a later showConsentForm can show the form again, then continues
     * like onConsentFormShown.
     */
    private void onConsentFormShowResult(FormError formError) {
        consentFormShowingFlag = false;
        if (formError == null) {
            ConsentHelper.setConsentDone(this, true);
        } else {
            Log.e("Main", "form show error: " + formError.getMessage());
        }
        onConsentFinished();
    }

    private void sendTestDeeplinkEvent() {
        try {
            getFirebaseAnalytics(this).logEvent("test_deeplink", new Bundle());
        } catch (Exception e) {
            Log.e("Main", "sendTestDeeplinkFirebaseEvent", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Rejects taps within 2000 ms of the last accepted tap, and rejected taps do not move the
     * window. For example, after a tap accepted at t=0, a tap at 1500 is rejected and a tap at
     * 2100 is accepted. The first tap is always accepted because lastClickTime starts at 0.
     */
    private boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        if (TimeUnit.SECONDS.toMillis(2L) > elapsed) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Before completion, progress is elapsed time divided by duration: with the 8000 ms duration,
     * 2000 ms gives 0.25 and "25%", and values past 1.0 are clamped to "100%" by updateProgress.
     * After completion it shows the animation's own progress, rounded up.
     */
    private void onSplashProgressUpdate(long duration, ValueAnimator animator) {
        if (progressComplete) {
            updateProgress((int) Math.ceil(splashProgress.getProgress() * 100.0F));
            return;
        }
        if (animStartTime <= 0L) {
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - animStartTime;
        if (now - lastFunnyMessageTime > 2400L) {
            lastFunnyMessageTime = now;
            showFunnyProgressMessage();
        }
        float progress = (float) elapsed / duration;
        splashProgress.setProgress(progress);
        updateProgress((int) (progress * 100.0F));
    }

    /**
     * Reads the user id on an IO thread, then checks it against the remote-config list on the main
     * thread.
     */
    private void checkDevTeamUser() {
        disposables.add(Observable.fromCallable(DeviceIds::getUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        userId -> reportDevTeamUser(userId),
                        error -> printError(error)));
    }

    public static boolean isWaveKeyboardInstalled(Context context) {
        return isAppInstalled(context, Links.WAVE_KEYBOARD_PACKAGE) || isAppInstalled(context, Links.WAVE_KEYBOARD_ALT_PACKAGE);
    }

    private void setFunnyProgressText(int resId) {
        funnyProgressText.setText(resId);
    }

    private void setupCallScreen() {
        startCallScreenService();
        startPhoneCallService();
    }

    /**
     * The "local" type adds this app's package as theme_name and a random rid from 0 to 999. Any
     * exception, including one caused by a missing launch intent, is reported and logged.
     */
    public static void openWaveKeyboard(Context context, String intentType) {
        try {
            Intent intent = getWaveKeyboardLaunchIntent(context);
            intent.putExtra("intent_type", intentType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intentType.equals("local")) {
                intent.putExtra("theme_name", AppInfo.packageName());
                intent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
            Log.e("Main", "jumpWaveKeyboard", e);
        }
    }

    private void setProgressPercentText(int percent) {
        progressText.setText(percent + "%");
    }

    private void onCreateExtras() {
    }

    /**
     * The "detail" screen adds the shortName and a random rid. Exceptions are only logged.
     */
    public static void openWaveLiveWallpaper(Context context, String appScreen, String shortName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(Links.WAVE_LIVE_WALLPAPER_PACKAGE);
            launchIntent.putExtra("appScreen", appScreen);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (appScreen.equals("detail")) {
                launchIntent.putExtra("shortName", shortName);
                launchIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Log.e("Main", "jumpWAVELW", e);
        }
    }

    /**
     * Does nothing until the remote config is ready. Ad-free users, for whom the view model hides
     * the native ad, get any running load disposed and an empty, invisible container. Everyone
     * else subscribes to the view model's native ad stream.
     */
    private void loadAndDisplayAd() {
        if (!remoteConfigReady) {
            Log.d("Main", "waterfall loadAndDisplayAd() cancelled; remote config setup not complete");
            return;
        }

        if (AppPrefs.isAdFree(this) && mainViewModel.shouldHideNative()) {
            if (adLoadDisposable != null) {
                adLoadDisposable.dispose();
            }
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            adLoadDisposable = mainViewModel.getNativeAd()
                    .subscribe(
                            result -> showAdResult(result),
                            error -> logNativeAdError(error));
        }
    }

    /**
     * Must run after the splash layout is inflated in onRemoteConfigReady, because these views
     * live in that layout.
     */
    private void bindSplashViews() {
        splashAnimation = findViewById(R.id.main_splash_anim);
        splashProgress = findViewById(R.id.main_splash_progress);
        funnyProgressText = findViewById(R.id.main_splash_progress_funny);
        progressText = findViewById(R.id.main_splash_progress_text);
    }

    private static void showOverlayHint(Context context) {
        SystemUtils.showOverlayHint(context);
    }

    private void loadBottomBanner() {
    }

    /**
     * Unlocks the drawer that bindViews locked, once the consent step has been reached. Menu items
     * are addressed by index: items 1 and 4 have their icons dimmed to alpha 150 of 255, and item
     * 3 is hidden unless this is a test or developer device, so changing the menu order changes
     * what these lines affect.
     */
    private void setupNavigationDrawer() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toggle.syncState();
        navigationView.getMenu().getItem(1).getIcon().setAlpha(150);
        navigationView.getMenu().getItem(4).getIcon().setAlpha(150);
        if (!ConsentHelper.isTestDevice(this) && !ConsentHelper.isDeveloper(this)) {
            navigationView.getMenu().getItem(3).setVisible(false);
        }

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }
        });

        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Reads the permission when the source is built, which is why observeDrawPermission wraps it
     * in defer.
     */
    private ObservableSource<Boolean> canDrawOverlaysSource() {
        return Observable.just(SystemUtils.canDrawOverlays(this));
    }

    private void loadBottomNative() {
    }

    /**
     * Uses a minimum fetch interval of 60 minutes, 3600 seconds, with defaults from
     * remote_config_defaults. The Firebase instance is touched first only when AnalyticsSetup
     * reports that analytics is enabled.
     */
    private void fetchRemoteConfig() {
        if (AnalyticsSetup.isEnabled(this)) {
            FirebaseAnalytics.getInstance(this);
        }
        long minimumFetchInterval = TimeUnit.MINUTES.toSeconds(60L);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minimumFetchInterval)
                .build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this::onRemoteConfigFetched);
    }

    /**
     * The value is always true here, because the stream lets only true values through.
     */
    private void onDrawPermissionResult(Boolean canDraw) {
        restartMain();
    }

    /**
     * Does nothing unless ConsentHelper allows analytics. When allowed, it enables Firebase
     * collection and sets up gaTracker.
     */
    private void initGoogleAnalytics() {
        if (!ConsentHelper.isAnalyticsAllowed(this)) {
            return;
        }
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        gaTracker = na.f_2.i(this).k(getString(R.string.GAnalytics));
        gaTracker.d(true);
        gaTracker.b(true);
        gaTracker.c(true);
    }

    private static void logDrawPermissionError(Throwable throwable) {
        Log.e("Main", "askForDrawPermissionIfNeeded", throwable);
    }

    /**
     * Logs the span from the start of the consent check to the end of the splash wait: for
     * example, 5300 ms is logged as "5.3 s".
     */
    private void logStartupProfile() {
        Log.d("Main", "logProfiling - elapsedLoading " + (startupEndTime - loadStartTime) / 1000.0F + " s");
    }

    /**
     * Hides the testing entry and the debug label, and locks the drawer closed until
     * setupNavigationDrawer unlocks it.
     */
    private void bindViews() {
        findViewById(R.id.main_testing_cp).setVisibility(View.GONE);
        debugSplitVariant = findViewById(R.id.main_debug_split_variant);
        debugSplitVariant.setVisibility(View.GONE);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        toolbar = findViewById(R.id.toolbar);
        loadingOverlay = findViewById(R.id.main_loading_overlay);
        setKeyboardButton = findViewById(R.id.set_keyboard);
        setWallpaperButton = findViewById(R.id.set_wallpaper);
        setLiveWallpaperButton = findViewById(R.id.set_best_live_wallpaper);
        setKeyboardThemeButton = findViewById(R.id.set_keyboard_theme);
        moreThemesButton = findViewById(R.id.more_themes);
        moreThemesParent = findViewById(R.id.more_themes_parent);
        callScreensButton = findViewById(R.id.main_btn_callscreens);
        dailyRewardButton = findViewById(R.id.main_btn_daily_reward);
        bestThemeButton = findViewById(R.id.best_theme_parent);
        bestThemeText = findViewById(R.id.best_theme_text);
        slot3AdLogo = findViewById(R.id.main_slot3_ad_logo);
        mainIcon = findViewById(R.id.main_icon);
        dailyRewardHighlight = findViewById(R.id.main_btn_daily_reward_highlight);
        nativeMaxHeight = findViewById(R.id.main_native_max_height);
        nativeAdContainer = findViewById(R.id.main_native_ad_button);
        nativeBottomContainer = findViewById(R.id.main_native_bottom);
        mainIcon.setOnClickListener(this::onMainIconClick);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.main_native_ad).setBackgroundResource(R.color.white);
        ColorStateList tintList = ColorStateList.valueOf(getResources().getColor(R.color.drawer_item_tint_gray));
        navigationView.setItemIconTintList(tintList);
    }

    private static void onDrawPermissionComplete() {
    }

    private void onCallScreensClick() {
        startActivity(new Intent(this, CallscreensCarouselActivity.class));
    }

    /**
     * Shows a notification dialog only when NotificationHelper reports one pending.
     */
    private void showPendingNotificationDialog() {
        if (NotificationHelper.hasPendingDialog(this)) {
            new NotificationHelper().show(this);
        }
    }

    /**
     * Ignored after the 3.5-second timeout. Both REQUIRED and UNKNOWN count as consent needed.
     * Consent is stored as done without asking only when the status allows it and the region
     * lookup actually completed.
     */
    private void onConsentCheckResult(boolean regionChecked) {
        if (consentCheckTimedOut) {
            return;
        }
        consentResultReceived = true;
        boolean consentNeeded = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
                || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN;
        if (consentNeeded) {
            ConsentHelper.setConsentRequired(this, true);
            handleConsentFlow(true);
        } else {
            if (regionChecked) {
                ConsentHelper.setConsentDone(this, true);
            }
            handleConsentFlow(false);
        }
    }

    /**
     * Offline taps only show a toast. With cached keyboards, the view model chooses the next
     * action. With an empty cache, a fetch with a loading dialog runs, and on success it calls
     * this method again.
     */
    private void onSetKeyboardClick() {
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List keyboards = ContentCache.get().getKeyboards(this);
        if (keyboards != null && !keyboards.isEmpty()) {
            mainViewModel.resetNextAction();
            lastActionLabel = "set_keyboard";
            sendGaEvent("button_click", "set_keyboard", AppInfo.shortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "set_keyboard");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            mainViewModel.onSetKeyboard();
            return;
        }
        fetchKeyboards(true);
    }

    private void showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen nextScreen, String from, boolean autoStart) {
        ForgotApplyWallpaperDialog.newInstance(AppPrefs.getSelectedWallpaper(this), nextScreen, autoStart, from)
                .show(getSupportFragmentManager(), "ForgotApplyWallpaper");
    }

    /**
     * An error is handled like consent needed, so the user still passes through the terms dialog
     * or the form.
     */
    private void onConsentCheckError(FormError formError) {
        if (consentCheckTimedOut) {
            return;
        }
        consentResultReceived = true;
        Log.e("Main", "consent check error: " + formError.getMessage());
        handleConsentFlow(true);
    }

    /**
     * A paired keyboard's short name replaces the default Wave keyboard store page. The same
     * exit-dialog style referrer is then appended.
     */
    public static void openDownloadLink(Context context) {
        String link = Links.WAVE_KEYBOARD_STORE_URL;

        String pairedShortName = AppPrefs.getPairedKeyboardShortName(context);
        if (TextUtil.isNotEmpty(pairedShortName)) {
            link = Links.STORE_DETAILS_PREFIX + pairedShortName;
        }

        String referrerUrl =
                "&referrer=utm_source%3D" + AppInfo.packageName()
                        + "%26utm_medium%3Dkbt_dialog%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D"
                        + AppInfo.shortName();

        link = link + referrerUrl;
        openUrl(context, link);
    }

    private void showApplyKeyboardReminder(ForgotApplyKeyboardDialog.NextScreen nextScreen, String from, boolean autoStart) {
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstance(nextScreen, from, autoStart);
        try {
            fragment.show(getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
            Log.e("Main", "showApplyThemeReminder", e);
        }
    }

    /**
     * Runs 3.5 seconds after the request. If no callback has arrived, it blocks any late result
     * and continues as if consent were needed.
     */
    private void onConsentCheckTimeout() {
        if (!consentResultReceived) {
            consentCheckTimedOut = true;
            // Timeout: handled the same as consent needed
            handleConsentFlow(true);
        }
    }

    /**
     * Uses the paired wallpaper's short name when the config has one, and "" otherwise. The Wave
     * live wallpaper app opens on its detail screen if installed; if not, its store page opens
     * with a referrer carrying that short name.
     */
    public static void openLiveWallpaperApp(Context context) {
        ConfigResponse config = ConfigResponse.load(context);
        String shortName;
        if (config != null && !config.isEmpty() && config.hasPairedLW()) {
            shortName = config.getPairedWallpaper().shortname;
        } else {
            shortName = "";
        }
        if (isAppInstalled(context, Links.WAVE_LIVE_WALLPAPER_PACKAGE)) {
            openWaveLiveWallpaper(context, "detail", shortName);
            return;
        }
        Uri uri = Uri.parse(Links.WAVE_LIVE_WALLPAPER_STORE_URL + "&referrer=utm_source%3D" + AppInfo.packageName()
                + "%26utm_medium%3Dkbt_setLWButton%26shortName%3D" + shortName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Shows the keyboard download dialog for a given short name and logs a GA install_wave_dialog
     * event. A show after the state is saved is reported, not thrown.
     */
    private static void showInstallKeyboardDialog(FragmentActivity activity, String shortName) {
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstanceWithShortName(
                ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "", false, true, shortName);
        try {
            fragment.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
            Log.e("Main", "applyTheme", e);
        }
        sendGaEvent("install_wave_dialog", "open", shortName);
    }

    private void completeSplashProgress() {
        splashProgress.setProgress(1.0F);
    }

    private void showDailyReward() {
        Utils.showDailyRewardDialog(getSupportFragmentManager());
    }

    private static void showInstallKeyboardDialogWithName(FragmentActivity activity, String shortName, String groupLabel) {
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstanceWithGroup(
                ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "", false, true, shortName, groupLabel);
        try {
            fragment.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
            Log.e("Main", "applyTheme", e);
        }
        sendGaEvent("install_wave_dialog", "open", shortName);
    }

    /**
     * Runs on the IO thread inside the fetch's map step. It returns true only when items arrived
     * and a loading dialog was shown; an empty list leaves the cache unchanged.
     */
    private Boolean saveBestLiveWallpapers(boolean showLoading, List list) {
        boolean hasItems = list != null && list.size() > 0;
        if (hasItems) {
            ContentCache.get().setBestLiveWallpapers(this, list);
        }
        return hasItems && showLoading;
    }

    /**
     * The seventh tap opens the control panel and resets the count, so another seven taps are
     * needed to open it again.
     */
    private void onSecretTap() {
        if (++secretTapCount >= 7) {
            secretTapCount = 0;
            openControlPanel();
        }
    }

    /**
     * Request code 100 is handled in onActivityResult, which defers the home setup to onResume.
     */
    private void showInterstitial() {
        startActivityForResult(InterstitialAdActivity.newIntent(this), 100);
    }

    /**
     * A true value means the user tapped while the cache was empty; the click handler runs again,
     * now with a filled cache.
     */
    private void onLiveWallpapersFetched(Boolean fetched) {
        loadingDialog.dismiss();
        if (fetched) {
            onSetLiveWallpaperClick();
        }
    }

    /**
     * Unlike the keyboard and wallpaper buttons, this does not reset the view model's next action
     * before asking it.
     */
    private void onMoreThemesClick() {
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List moreThemes = ContentCache.get().getMoreThemes(this);
        if (moreThemes != null && !moreThemes.isEmpty()) {
            lastActionLabel = "more_themes";
            sendGaEvent("button_click", "more_themes", AppInfo.shortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "more_themes");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            mainViewModel.onMoreThemes();
            return;
        }
        fetchMoreThemes(true);
    }

    private void onLiveWallpapersFetchError(Throwable throwable) {
        loadingDialog.dismiss();
        Toast.makeText(this, "Fetching wallpapers failed", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    private void openMyData() {
        mainViewModel.onMyData();
    }

    private Boolean saveMoreThemes(boolean showLoading, List list) {
        boolean hasItems = list != null && list.size() > 0;
        if (hasItems) {
            ContentCache.get().setMoreThemes(this, list);
        }
        return hasItems && showLoading;
    }

    /**
     * Reached at the end of every consent path except the shortcut in startConsentCheck. The
     * remote config fetch it starts triggers the splash screen and the startup loading.
     */
    private void onConsentFinished() {
        fetchRemoteConfig();
        setupNavigationDrawer();
    }

    /**
     * The OK button leads to the Wave keyboard store page, and the Exit button closes the app. The
     * show is logged as Popup_Exit.
     */
    private void showExitPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.exit_dialog_icon);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_message);
        builder.setPositiveButton(R.string.text_ok, this::onExitOkClicked);
        builder.setNegativeButton(R.string.text_exit, this::onExitCancelClicked);
        builder.create().show();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("type", "kb");
            bundle.putString("action", "show");
            getFirebaseAnalytics(this).logEvent("Popup_Exit", bundle);
        } catch (Exception e) {
            Log.e("Main", "sendFirebaseEvent", e);
            ErrorReporter.report(e);
        }
    }

    private void onMoreThemesFetched(Boolean fetched) {
        loadingDialog.dismiss();
        if (fetched) {
            onMoreThemesClick();
        }
    }

    private void onBestThemeClick() {
        lastActionLabel = "best_theme";
        sendGaEvent("button_click", "free_premium_keyboard", Utils.toLabel(AppInfo.premiumKeyboardName(this)));
        Bundle bundle = new Bundle();
        bundle.putString("label", "free_premium_keyboard");
        getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
        mainViewModel.onBestTheme();
    }

    private void onMoreThemesFetchError(Throwable throwable) {
        loadingDialog.dismiss();
        Toast.makeText(this, "Fetching premium themes failed", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * Runs once the config fetch completes. It sets up ads, preloads the startup interstitial when
     * none of the skip conditions holds, then inflates the splash layout from MainLayoutConfig and
     * starts the animation and the loading thread, in that order.
     */
    private void onRemoteConfigReady() {
        remoteConfigReady = true;
        if (!mainViewModel.isAdsInitialized()) {
            mainViewModel.initAds();
        }
        checkDevTeamUser();
        // && binds tighter than ||, so the preload is skipped when there is notification data, a
        // skip extra, or a reward extra while the reward popup is enabled.
        if (StartupAdConfig.get().enabled
                && !(hasNotificationOrLocalExtra() || shouldSkipStartupAd() || hasRewardExtra() && !isRewardPopupDisabled())) {
            mainViewModel.preloadStartupInterstitial();
        }
        ViewGroup parent = findViewById(R.id.main_parent);
        parent.addView(LayoutInflater.from(this).inflate(MainLayoutConfig.get().splashLayout, parent, false));
        showLoadingScreen();
        bindSplashViews();
        startSplashAnimation();
        startAppLoading();
    }

    private boolean isRewardPopupDisabled() {
        return false;
    }

    /**
     * Runs on the IO thread like the other save steps, and fills the keyboard cache shared by both
     * keyboard buttons.
     */
    private Boolean saveKeyboards(boolean showLoading, List list) {
        boolean hasItems = list != null && list.size() > 0;
        if (hasItems) {
            ContentCache.get().setKeyboards(this, list);
        }
        return hasItems && showLoading;
    }

    /**
     * Follows the same offline, cache and fetch-then-retry path as onSetKeyboardClick, using the
     * best live wallpaper list.
     */
    private void onSetLiveWallpaperClick() {
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List liveWallpapers = ContentCache.get().getBestLiveWallpapers(this);
        if (liveWallpapers != null && !liveWallpapers.isEmpty()) {
            mainViewModel.resetNextAction();
            lastActionLabel = "set_best_live_wallpaper";
            sendGaEvent("button_click", "set_best_live_wallpaper", AppInfo.shortName());
            Log.d("event", "event: buttonClick");
            Bundle bundle = new Bundle();
            bundle.putString("label", "set_best_live_wallpaper");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            mainViewModel.onBestLiveWallpaper();
            return;
        }
        fetchLiveWallpapers(true);
    }

    /**
     * Shows an already loaded form unless it is on screen. Otherwise it loads the form under a
     * 2-second timeout and shows it from onConsentFormLoaded.
     */
    private void showConsentForm() {
        if (consentForm != null) {
            if (consentFormShowingFlag) {
                return;
            }
            consentForm.show(this, this::onConsentFormShowResult);
            consentFormShowingFlag = true;
        } else {
            loadConsentFormWithTimeout();
        }
    }

    private void onKeyboardsFetched(Boolean fetched) {
        loadingDialog.dismiss();
        if (fetched) {
            onSetKeyboardClick();
        }
    }

    /**
     * Shares the keyboard cache with onSetKeyboardClick, but asks the view model for the keyboard
     * themes screen.
     */
    private void onSetKeyboardThemeClick() {
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List keyboards = ContentCache.get().getKeyboards(this);
        if (keyboards != null && !keyboards.isEmpty()) {
            mainViewModel.resetNextAction();
            lastActionLabel = "set_keyboard_theme";
            sendGaEvent("button_click", "set_keyboard_theme", AppInfo.shortName());
            Bundle bundle = new Bundle();
            bundle.putString("label", "set_keyboard_theme");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            mainViewModel.onKeyboardThemes();
            return;
        }
        fetchKeyboards(true);
    }

    /**
     * Always equal to hasRewardExtra(), because isRewardPopupDisabled returns false.
     */
    private boolean shouldShowRewardPopup() {
        return hasRewardExtra() && !isRewardPopupDisabled();
    }

    private void onKeyboardsFetchError(Throwable throwable) {
        loadingDialog.dismiss();
        Toast.makeText(this, "Fetching keyboards failed", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * Follows the same offline, cache and fetch-then-retry path, using the wallpaper cache.
     */
    private void onSetWallpaperClick() {
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG).show();
            return;
        }
        List wallpapers = ContentCache.get().getWallpapers(this);
        if (wallpapers != null && !wallpapers.isEmpty()) {
            mainViewModel.resetNextAction();
            lastActionLabel = "set_wallpaper";
            sendGaEvent("button_click", "set_wallpaper", AppInfo.shortName());
            Log.d("event", "event: buttonClick");
            Bundle bundle = new Bundle();
            bundle.putString("label", "set_wallpaper");
            getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
            mainViewModel.onSetWallpaper();
            return;
        }
        fetchWallpapers(true);
    }

    /**
     * Counts down AdLimits.nativeRefreshDelay() milliseconds, and the 100 ms ticks do nothing. At
     * the end, it reloads native ads only if the shown count captured when the ad was displayed
     * had reached AdLimits.nativeRefreshMinCount().
     */
    private void startNativeRefreshTimer(int shownCount) {
        long delay = AdLimits.nativeRefreshDelay();
        if (nativeRefreshTimer != null) {
            nativeRefreshTimer.cancel();
        }
        this.nativeRefreshTimer = new CountDownTimer(delay, 100L) {
            @Override
            public void onFinish() {
                if (shownCount >= AdLimits.nativeRefreshMinCount()) {
                    AdsManager.get(Main.this).nativeAds().reload();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    private Boolean saveWallpapers(boolean showLoading, List list) {
        boolean hasItems = list != null && list.size() > 0;
        if (hasItems) {
            ContentCache.get().setWallpapers(this, list);
        }
        return hasItems && showLoading;
    }

    /**
     * Sends the same WallpaperSet event through three loggers. Each call has its own try block, so
     * a failure in one does not stop the others.
     */
    private void logWallpaperSet(String shortName) {
        Bundle bundle = new Bundle();
        bundle.putString("shortName", shortName);
        bundle.putString("screen", "popup_exit");
        try {
            getFirebaseAnalytics(this).logEvent("WallpaperSet", bundle);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            ErrorReporter.report(e);
        }
        try {
            FirebaseAnalytics.getInstance(this).logEvent("WallpaperSet", bundle);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            ErrorReporter.report(e);
        }
        Map map = new HashMap<>();
        map.put("shortName", shortName);
        map.put("screen", "popup_exit");
        try {
            c7.a_2.e("WallpaperSet", map);
        } catch (Exception e) {
            Log.e("Main", "onWallpaperSelected", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Opens Wave keyboard with this theme when either Wave package is installed. Otherwise it
     * shows the download dialog and logs it with this app's short name.
     */
    public static void applyTheme(FragmentActivity activity) {
        if (isWaveKeyboardInstalled(activity)) {
            openWaveKeyboard(activity, "local");
            return;
        }
        DialogFragment fragment = ForgotApplyKeyboardDialog.newInstance(
                ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "", false);
        try {
            fragment.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
            Log.e("Main", "applyTheme", e);
        }
        sendGaEvent("install_wave_dialog", "open", AppInfo.shortName());
    }

    private void onWallpapersFetched(Boolean fetched) {
        loadingDialog.dismiss();
        if (fetched) {
            onSetWallpaperClick();
        }
    }

    /**
     * Same as openWallpaperDetail, but adds extra_show_best_wallpapers to the Intent.
     */
    private void openBestWallpapers(boolean shouldShowInterstitial) {
        if (hasReachedLaunchLimit()) {
            shouldShowInterstitial = false;
        }
        SelectionState.get().reset();

        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.putExtra("extra_show_interstitial", shouldShowInterstitial);
        intent.putExtra("extra_show_best_wallpapers", true);
        if (rewardPending) {
            rewardsViewModel.consumeReward();
            intent.putExtra("extra_reward_action", true);
            rewardPending = false;
        }
        startActivity(intent);
    }

    /**
     * The splash animation loops without end. The progress animation plays once, but its position
     * is set by hand in onSplashProgressUpdate over an 8-second span, which matches the loading
     * thread's longest wait.
     */
    private void startSplashAnimation() {
        splashAnimation.setRepeatCount(ValueAnimator.INFINITE);
        splashAnimation.setRepeatMode(ValueAnimator.RESTART);
        splashAnimation.setVisibility(View.VISIBLE);
        splashAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
                if (!splashAnimationRepeated) {
                    splashAnimationRepeated = true;
                }
            }
        });
        splashAnimation.playAnimation();
        splashProgress.setRepeatCount(0);
        splashProgress.setVisibility(View.VISIBLE);
        splashProgress.setProgress(0.1F);
        long duration = TimeUnit.SECONDS.toMillis(8L);
        splashProgress.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                showFunnyProgressMessage();
                animStartTime = System.currentTimeMillis();
                lastFunnyMessageTime = animStartTime;
            }
        });
        splashProgress.addAnimatorUpdateListener(animator -> onSplashProgressUpdate(duration, animator));
        splashProgress.playAnimation();
    }

    /**
     * A missing launch intent goes straight to the install dialog with a group label. theme_name
     * is ConfigManager.THEME_WAVE_PACKAGE_SUFFIX, a dot and the short name. A launch that fails
     * with ActivityNotFoundException falls back to the install dialog without the label.
     */
    public static void applyThemeByName(FragmentActivity activity, String shortName, String groupLabel) {
        Intent intent = getWaveKeyboardLaunchIntent(activity);
        if (intent == null) {
            showInstallKeyboardDialogWithName(activity, shortName, groupLabel);
            return;
        }
        try {
            intent.putExtra("intent_type", "local");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("theme_name", ConfigManager.THEME_WAVE_PACKAGE_SUFFIX + "." + shortName);
            intent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showInstallKeyboardDialog(activity, shortName);
        }
    }

    private void onWallpapersFetchError(Throwable throwable) {
        loadingDialog.dismiss();
        Toast.makeText(this, "Fetching wallpapers failed", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    private void openCallScreensCarousel() {
        startActivity(new Intent(this, CallscreensCarouselActivity.class));
    }

    /**
     * First-time setup runs once: after setFirstSetupComplete, later calls with the service off do
     * nothing. It also stops when PackageUtils counts any installed package under
     * "com.privolor.keyboard". The caller is activated only with the overlay permission, but the
     * service is enabled and started either way. When the service is already enabled or active, it
     * is only started again.
     */
    private void startPhoneCallService() {
        if (!CallScreenPrefs.isEnabled(this) && !CallScreenPrefs.isActive(this)) {
            if (CallScreenPrefs.isFirstSetupComplete(this)) {
                Log.d("Main", "startPhoneCallService - first setup complete. Skipping.");
                return;
            }
            CallScreenPrefs.setFirstSetupComplete(this, true);
            int otherWaveApps = PackageUtils.countInstalled(this, "com.privolor.keyboard");
            if (otherWaveApps > 0) {
                Log.d("Main", "startPhoneCallService - " + otherWaveApps + " other Wave apps installed. Skipping.");
                return;
            }
            if (SystemUtils.canDrawOverlays(this)) {
                Log.d("Main", "startPhoneCallService - activate caller. Deactivate other callers if exist.");
                logFirebaseEvent("Caller_Animations_Main_Loading", "caller_activated");
                CallScreenPrefs.setCallerActive(this, true);
            } else {
                Log.d("Main", "startPhoneCallService - missing draw over apps. Call screen animations not enabled.");
            }
            CallScreenPrefs.setEnabled(this, true);
            PhoneCallService.start(this);
            return;
        }
        Log.d("Main", "startPhoneCallService - already enabled. Skipping.");
        PhoneCallService.start(this);
    }

    public void onStartupComplete() {
    }

    /**
     * Posts the rating notification once, only while the rating_notification preference has not
     * been written and Wave keyboard is installed, then writes "1" so it is not posted again. It
     * runs on the Timer thread from ratingTask.
     */
    public void showRatingNotification() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getString("rating_notification", "").equals("") && isAppInstalled(this, Links.WAVE_KEYBOARD_PACKAGE)) {
            // Android 8 (API 26) and later drop a notification without a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("reminders",
                        getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "reminders")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(getResources().getColor(R.color.w_color))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.noti_rate_title))
                    .setContentText(getString(R.string.noti_rate_second_half));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + AppInfo.packageName()));
            // Android 12 (API 31) and later require an explicit mutability flag on a
            // PendingIntent, so FLAG_IMMUTABLE is added there.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(12345, builder.build());
            prefs.edit().putString("rating_notification", "1").apply();
        }
    }

    /**
     * Hides the overlay, the splash animations and the loading screen. The loading screen is
     * checked for null, so it can be missing.
     */
    public void hideStartupLoading() {
        Log.d("Main", "hideStartLoading ");
        loadingOverlay.setVisibility(View.GONE);
        hideSplashViews();
        View loadingScreen = findViewById(R.id.loadingScreen);
        if (loadingScreen != null) {
            loadingScreen.setVisibility(View.GONE);
        }
    }

    /**
     * The item is handled 200 ms later, while the drawer is closing. Returning false means the
     * drawer does not mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        new Handler().postDelayed(() -> handleNavigationItem(item), 200L);
        return false;
    }

    /**
     * A true result shows the consent form. A false result stores consent as done and ends the
     * consent step.
     */
    @Override
    public void onTermsResult(boolean consentNeeded) {
        if (consentNeeded) {
            showConsentForm();
        } else {
            ConsentHelper.setConsentDone(this, true);
            onConsentFinished();
        }
    }

    /**
     * Only keeps the loaded form for a later showConsentForm. A load error is logged, and the flow
     * does not wait for this load.
     */
    public void preloadConsentForm() {
        UserMessagingPlatform.loadConsentForm(this, this::setConsentForm, Main::logConsentFormError);
    }

    /**
     * Request codes 1234 and 4321 store which wallpaper variant was set when the result is OK, and
     * log WallpaperSet with the stored short name for any result. Code 100, the interstitial,
     * defers the home setup to onResume whatever the result, and tells the view model only when
     * the result is OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234 || requestCode == 4321) {
            if (requestCode == 1234 && resultCode == RESULT_OK) {
                LocalStore.putString(this, "wallpaper_set", "default");
            } else if (requestCode == 4321 && resultCode == RESULT_OK) {
                LocalStore.putString(this, "wallpaper_set", "alternate");
            }
            logWallpaperSet(LocalStore.getString(this, "wallpaper_shortname"));
            if (resultCode == RESULT_OK) {
                wallpaperJustSet = true;
            }
        }
        if (requestCode == 100) {
            pendingResume = true;
            if (resultCode == RESULT_OK) {
                mainViewModel.onInterstitialClosed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With the exit reminder off, the app exits at once if Wave keyboard is installed, and shows
     * the exit popup otherwise. With it on, the first unfinished step gets a reminder. For
     * example, with the main feature not live wallpaper, a wallpaper set and applied, the
     * set-keyboard button clicked, get-keyboard not clicked and Wave not installed, case "7" shows
     * the download reminder.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (!this.splashLoadingFinished) {
            Log.d("Main", "onBackPressed - Splash Loading not finished yet. Skipping.");
            return;
        }
        boolean waveKeyboardInstalled = isWaveKeyboardInstalled(this);
        boolean mainFeatureLw = AppPrefs.isMainFeatureLw(this);
        boolean setKeyboardClicked = AppPrefs.isSetKeyboardClicked(this);
        boolean getKeyboardClicked = AppPrefs.isGetKeyboardClicked(this);
        boolean setWallpaperClicked = AppPrefs.isSetWallpaperClicked(this);
        boolean applyWallpaperClicked = AppPrefs.isApplyWallpaperClicked(this) || AppPrefs.isApplyLiveWallpaperClicked(this);
        Log.d("Main",
                "onBackPressed -\n isWaveKeyboardInstalled " + waveKeyboardInstalled + "\n isMainFeatureLw " + mainFeatureLw
                        + "\n isSetKeyboardClicked " + setKeyboardClicked + "\n isGetKeyboardClicked " + getKeyboardClicked
                        + "\n isSetWallpaperClicked " + setWallpaperClicked
                        + "\n isApplyWallpaperClicked " + applyWallpaperClicked + "\n");
        if (!ExitReminderConfig.get().enabled) {
            if (waveKeyboardInstalled) {
                exitApp();
            } else {
                showExitPopup();
            }
        } else if (mainFeatureLw) {
            if (!setWallpaperClicked) {
                showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "1", true);
            } else if (setWallpaperClicked && !applyWallpaperClicked) {
                showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "2", true);
            } else if (setWallpaperClicked && applyWallpaperClicked && !setKeyboardClicked) {
                showApplyKeyboardReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "3", true);
            } else if (setWallpaperClicked && applyWallpaperClicked && setKeyboardClicked && !waveKeyboardInstalled) {
                showApplyKeyboardReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "5", true);
            } else {
                exitApp();
            }
        } else if (!setWallpaperClicked) {
            showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "8", true);
        } else if (setWallpaperClicked && !applyWallpaperClicked) {
            showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "9", true);
        } else if (!setKeyboardClicked) {
            showApplyKeyboardReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "6", true);
        } else if (setKeyboardClicked && !getKeyboardClicked && !waveKeyboardInstalled) {
            showApplyKeyboardReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "7", true);
        } else {
            exitApp();
        }
    }

    /**
     * Order matters here: setContentView must come before the findViewById calls, and bindViews
     * before startConsentCheck, because the drawer setup at the end of the consent chain uses the
     * toolbar and drawer views. The per-session view counters are reset on every create. The
     * current and previous screen are reset only on a fresh start, not when restoring a saved
     * state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deepLinkSubject = PublishSubject.create();
        configSubject = BehaviorSubject.create();
        loadingDialog = new LoadingDialog(this);
        MobileAds.initialize(this);
        // Deferred app link data is delivered to processDeepLink, which also handles a null
        // result.
        AppLinkData.fetchDeferredAppLinkData(this, this::processDeepLink);
        InstalledAppRepository.get().setContext(this);
        InstalledAppRepository.get().fetchInstalledApps("app onCreate()");
        AnalyticsSetup.init(this);
        AppPrefs.setInterstitialCount(this, 0);
        AppPrefs.setWallpaperViewCount(this, 0);
        AppPrefs.setKeyboardViewCount(this, 0);
        AppPrefs.setThemeViewCount(this, 0);
        AppPrefs.setRewardViewCount(this, 0);
        if (savedInstanceState == null) {
            AppPrefs.setCurrentScreen(this, "");
            AppPrefs.setPreviousScreen(this, "");
        }
        setContentView(R.layout.activity_main);
        savedStateRestored = savedInstanceState != null;
        wallpaperTitle = getString(R.string.set_wallpaper);
        callScreenContainer = findViewById(R.id.animatedCallScreen);
        callScreenContainer.setOnClickListener(csaClickListener);
        csaButton = findViewById(R.id.btn_csa);
        csaButton.setOnClickListener(csaClickListener);
        csaButton.setVisibility(View.GONE);
        eventQueue = new ConcurrentLinkedQueue<>();
        try {
            versionCode = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ratingTimer.schedule(ratingTask, 600000L);
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        mainViewModel.getLoading().observe(this, loadingObserver);
        mainViewModel.getNextAction().observe(this, nextActionObserver);
        mainViewModel.init();
        rewardsViewModel = ViewModelProviders.of(this).get(RewardsViewModel.class);
        initGoogleAnalytics();
        adLoader = new BackgroundLoader(this);
        ConfigManager.get().onAvailableRequest(this, config -> onConfigAvailable(config));
        onCreateExtras();
        // The trigger is built with a span of TimeUnit.DAYS.toMillis(1000), and is marked done as
        // soon as it reports due.
        oneDayGate = new DelayedTrigger(this, "one_day_after", TimeUnit.DAYS.toMillis(1000L));
        if (oneDayGate.isDue()) {
            oneDayGate.markDone();
        }
        startupFullscreenAd = NativeFullscreenAd.instance;
        AppState.get().activityState = AppState.ActivityState.Created;
        bindViews();
        startConsentCheck();
        showPendingNotificationDialog();
        showLoadingOverlay();
        moduleInstallManager = SplitInstallManagerFactory.create(this);
        moduleInstallManager.registerListener(moduleInstallListener);
        mainViewModel.onCreated();
        String color = AppPrefs.getDeeplinkColor(this);
        // A stored test color sends the test event again on later starts, as long as the
        // incremented count is at most 3.
        if (TextUtil.isNotEmpty(color) && !"nocolor".equals(color) && AppPrefs.incrementDeeplinkTestCount(this) <= 3) {
            sendTestDeeplinkEvent();
        }
        loadAllContent();
    }

    /**
     * Unregisters the install listener, stops the rating timer, disposes the content and region
     * subscriptions, and dismisses a showing loading dialog, all before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        AppState.get().activityState = AppState.ActivityState.Destroyed;
        moduleInstallManager.unregisterListener(moduleInstallListener);
        // The rating timer's thread would otherwise keep this destroyed activity alive.
        ratingTimer.cancel();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Received only between onStart and onStop, while this activity is registered on the event
     * bus.
     */
    @Subscribe
    public void onExitAppEvent(ExitAppEvent event) {
        exitApp();
    }

    /**
     * Updating the intent lets the getIntent-based checks see the new extras, for example after
     * restartMain.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * startApp reads the Paused state and defers the ad decision to onResume. The refresh
     * countdown is stopped so it cannot reload ads while the activity is in the background.
     */
    @Override
    protected void onPause() {
        AppState.get().activityState = AppState.ActivityState.Paused;
        if (nativeRefreshTimer != null) {
            nativeRefreshTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Main", "onResume");
        AppState.get().activityState = AppState.ActivityState.Resumed;
        AppPrefs.setCurrentScreen(this, "home");
        AppPrefs.setPreviousScreen(this, "");
        onResumeExtras();
        checkAppLinkData();
        DailyReceiver.schedule(this);
        // Set by startApp when the wait finished while paused. Shows whichever ad is ready, or
        // otherwise lets the pendingResume block below continue. As in startApp, a shown ad sets
        // pendingResume, so the onResume after it finishes the home setup.
        if (pendingFullscreenAd) {
            pendingFullscreenAd = false;
            if (startupFullscreenAd.isLoaded() && startupFullscreenAd.show()) {
                pendingResume = true;
                return;
            } else if (mainViewModel.isInterstitialReady()) {
                showInterstitial();
            } else {
                pendingResume = true;
            }
        }
        // Each step that leaves the activity again keeps pendingResume true, so the next onResume
        // retries the remaining steps: first the overlay permission, then the reward screen, and
        // finally the home setup.
        if (pendingResume) {
            if (requestDrawOverlayIfNeeded()) {
                observeDrawPermission();
                pendingResume = true;
                return;
            }
            if (hasRewardExtra()) {
                processRewardPopupIntent();
                pendingResume = true;
                return;
            }
            pendingResume = false;
            hideStartupLoading();
            configureHomeScreen();
        }
        // Runs on every resume, including before the home setup, so the buttons always come back
        // enabled after exitApp or a restart.
        enableMenuButtons();
        updateRewardViews();
        if (wallpaperJustSet) {
            wallpaperJustSet = false;
            Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The reward UI stream is disposed automatically at the matching ON_STOP event.
     * loadAndDisplayAd returns early until the remote config is ready.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusRegistry.register(this);
        rewardsViewModel.getUiState()
                .filter(state -> isNotHandled(state))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(
                        state -> onRewardsUiState(state),
                        error -> logUiStateError(error));
        loadAndDisplayAd();
        if (pendingResume) {
            hideStartupLoading();
        }
    }

    /**
     * Cancels the background loader so it does not keep working while the activity is not visible.
     */
    @Override
    public void onStop() {
        EventBusRegistry.unregister(this);
        if (adLoader != null) {
            adLoader.cancel();
        }
        super.onStop();
    }

    public void showLoadingOverlay() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes the home screen after startup. It sets up the bottom ad slot and the call screen,
     * binds the reward and button listeners unless MainLayoutConfig disables clicks, and applies
     * the button visibility from config. The launch intent is processed last, so notification
     * screens open over a completed home screen.
     */
    public void configureHomeScreen() {
        NativeAdConfig nativeAdConfig = NativeAdConfig.get();
        // A banner takes priority over a native ad at the bottom. With the bottom ad or all ads
        // disabled, the slot is removed entirely.
        if (!nativeAdConfig.bottomAdDisabled && !nativeAdConfig.adsDisabled) {
            if (nativeAdConfig.bannerEnabled) {
                nativeMaxHeight.setVisibility(View.GONE);
                nativeBottomContainer.setVisibility(View.INVISIBLE);
                loadBottomBanner();
            } else if (nativeAdConfig.nativeEnabled) {
                nativeMaxHeight.setVisibility(View.GONE);
                nativeBottomContainer.setVisibility(View.INVISIBLE);
                loadBottomNative();
            }
        } else {
            nativeBottomContainer.setVisibility(View.GONE);
        }
        setupCallScreen();
        HomeTasks.run(this);
        ConfigResponse config = ConfigResponse.load(this);
        if (!config.isEmpty() && config.hasLiveWallpaper()) {
            hasLiveWallpaper = true;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "main_screen");
        getFirebaseAnalytics(this).logEvent("Show_Screen", bundle);
        Log.d("Main", "haslive: " + hasLiveWallpaper);
        rewardBadge = findViewById(R.id.main_reward_badge);
        rewardGroup = findViewById(R.id.main_reward_group);
        rewardGroup.setOnClickListener(this::onRewardGroupClick);
        View rateThemeButton = findViewById(R.id.rate_theme);
        if (!MainLayoutConfig.get().clicksDisabled) {
            setKeyboardButton.setOnClickListener(menuClickListener);
            setWallpaperButton.setOnClickListener(menuClickListener);
            moreThemesButton.setOnClickListener(menuClickListener);
            bestThemeButton.setOnClickListener(menuClickListener);
            dailyRewardButton.setOnClickListener(menuClickListener);
            callScreensButton.setOnClickListener(menuClickListener);
            setLiveWallpaperButton.setOnClickListener(menuClickListener);
            setKeyboardThemeButton.setOnClickListener(menuClickListener);
        }
        rateThemeButton.setOnClickListener(this::onRateThemeClick);
        View bestThemeAdLogo = findViewById(R.id.best_theme_ad_logo);
        if (BestThemeAdLogoConfig.get().hidden) {
            bestThemeAdLogo.setVisibility(View.GONE);
        } else {
            bestThemeAdLogo.setVisibility(View.VISIBLE);
        }
        bestThemeText.setText(AppPrefs.getBestThemeTitle(this));
        if (BestThemeButtonConfig.get().hidden) {
            bestThemeButton.setVisibility(View.GONE);
        } else {
            bestThemeButton.setVisibility(View.VISIBLE);
        }
        if (DailyRewardConfig.get().enabled) {
            moreThemesButton.setVisibility(View.GONE);
            slot3AdLogo.setVisibility(View.GONE);
            dailyRewardButton.setVisibility(View.VISIBLE);
        } else {
            moreThemesButton.setVisibility(View.VISIBLE);
            slot3AdLogo.setVisibility(View.VISIBLE);
            dailyRewardButton.setVisibility(View.GONE);
        }
        callScreensButton.setVisibility(View.VISIBLE);
        slot3AdLogo.setVisibility(View.GONE);
        callScreenContainer.setVisibility(View.VISIBLE);
        setKeyboardButton.setVisibility(View.GONE);
        setWallpaperButton.setText(R.string.apply_wallpapers);
        setLiveWallpaperButton.setVisibility(View.VISIBLE);
        setKeyboardThemeButton.setVisibility(View.VISIBLE);
        moreThemesParent.setVisibility(View.GONE);
        // Menu item 1 is hidden only when it really is the More Themes entry.
        MenuItem item = navigationView.getMenu().getItem(1);
        if (item.getItemId() == R.id.nav_more_themes) {
            item.setVisible(false);
        }
        AppPrefs.setHomeShown(this, true);
        processLaunchIntent();
        updateRewardViews();
    }

    /**
     * Shown in onRemoteConfigReady, and hidden by hideStartupLoading.
     */
    public void showLoadingScreen() {
        findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
    }

    /**
     * Waits up to 8 seconds for the remote config and a startup ad, then continues to the home screen
     */
    public void startAppLoading() {
        startupStartTime = System.currentTimeMillis();
        // Offline, there is no ad to wait for, so the home screen is set up at once and the splash
        // counts as finished.
        if (!Utils.isOnline(this)) {
            splashLoadingFinished = true;
            hideStartupLoading();
            configureHomeScreen();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                elapsedSeconds = 0.0F;
                // The intent flags are read once, when the thread starts, so intent changes during
                // the wait are not seen.
                boolean notificationFlag = hasNotificationOrLocalExtra();
                boolean rewardFlag = hasRewardExtra();
                boolean showRewardPopup = shouldShowRewardPopup();
                boolean skipStartupAd = shouldSkipStartupAd();
                // Without readiness, the loop makes about 40 passes of 200 ms, roughly 8 seconds.
                // If the config and an ad become ready at 1.4 seconds, elapsedSeconds is set to 8,
                // the +0.2 makes it 8.2, and the loop ends after about 1.6 seconds. The ad is not
                // needed when there is notification data, a reward popup, a skip extra or a
                // restored state.
                while (elapsedSeconds < 8.0F) {
                    boolean adReady = startupFullscreenAd.isLoaded() || mainViewModel.isInterstitialReady();
                    boolean noAdNeeded = notificationFlag || showRewardPopup || skipStartupAd || savedStateRestored;
                    if (remoteConfigReady && (adReady || noAdNeeded)) {
                        Log.d("Main", "Second: " + elapsedSeconds + " AD LOADED");
                        elapsedSeconds = 8.0F;
                    }
                    elapsedSeconds = elapsedSeconds + 0.2F;
                    SystemClock.sleep(200L);
                }

                // The progress is forced to 100% and held for 400 ms before the end time is taken.
                // startApp then runs on the UI thread.
                triggerProgressComplete();
                SystemClock.sleep(400L);
                startupEndTime = System.currentTimeMillis();
                logStartupProfile();
                splashLoadingFinished = true;
                mainHandler.post(() -> startApp(rewardFlag));
            }
        }).start();
    }

    /**
     * Tries in order: the fullscreen native ad, the interstitial, then the inline native ad
     * together with the overlay request, and then the reward screen. Each of these that leaves the
     * activity sets pendingResume, so onResume finishes the home setup. Otherwise the home screen
     * is set up here.
     */
    private void startApp(boolean rewardFlag) {
        if (isDestroyed()) {
            Log.d("Main", "startApp - Activity destroyed. Skipping.");
            return;
        }

        // While paused, showing an ad would fail or be hidden, so the decision is handed to
        // onResume through pendingFullscreenAd.
        if (AppState.get().activityState.isPaused()) {
            Log.d("Main", "startApp - Activity paused. Skipping.");
            pendingFullscreenAd = true;
            return;
        }

        if (!mainViewModel.isAdsInitialized()) {
            mainViewModel.initAds();
        }

        if (startupFullscreenAd.isLoaded()) {
            Log.d("Main", "startupFullscreenNative.isLoaded");
            // A loaded ad whose show returns false falls through to the interstitial check.
            if (startupFullscreenAd.show()) {
                pendingResume = true;
                return;
            }
        } else {
            Log.d("Main", "startupFullscreenNative not loaded");
        }

        if (mainViewModel.isInterstitialReady()) {
            pendingResume = true;
            showInterstitial();
            return;
        }

        loadAndDisplayAd();
        if (requestDrawOverlayIfNeeded()) {
            observeDrawPermission();
            pendingResume = true;
            return;
        }
        if (rewardFlag) {
            processRewardPopupIntent();
            pendingResume = true;
            return;
        }
        hideStartupLoading();
        configureHomeScreen();
    }

    /**
     * Restarts the animator set when it ends, until it is cancelled
     */
    private static class RepeatListener extends AnimatorListenerAdapter {
        /**
         * cancel() calls onAnimationCancel before onAnimationEnd, so this flag stops the end
         * callback from restarting the set after a cancel.
         */
        boolean cancelled = false;
        private AnimatorSet animatorSet;

        public RepeatListener(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            cancelled = true;
            animatorSet.removeListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (!cancelled) {
                animatorSet.start();
            }
        }
    }

    /**
     * An event bus message that makes the Main currently started call exitApp.
     */
    public static class ExitAppEvent {
    }
}
