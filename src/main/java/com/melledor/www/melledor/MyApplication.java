/*
 * Keeps at most one app-open ad loaded and shows it over the most recently started activity.
 * onCreate registers for activity callbacks (which track currentActivity), initializes the ads SDK
 * and observes the process lifecycle. On each ON_START, users on package 0 get showAdIfAvailable.
 * That method shows the held ad or, holding none, tells its listener at once and starts a load.
 * The isLoadingAd and isShowingAd flags keep loads and shows from overlapping, and adDone clears
 * the used ad and loads the next.
 */
package com.melledor.www.melledor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds the app-open ad. SplashActivity asks for it through showAdIfAvailable, and each time the
 * app comes to the foreground (ON_START, passed on by MyApplication_LifecycleAdapter) it is shown
 * to users without a subscription. A new ad is loaded whenever none is held.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Null whenever no ad is ready: before the first load finishes, after a failed load, and after
     * each show ends.
     */
    private AppOpenAd appOpenAd;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    /**
     * The activity the ad is shown over. It stays null until an activity starts, and
     * onMoveToForeground skips the ad while it is null.
     */
    private Activity currentActivity;

    /** Told when the ad has been closed, or right away when there is no ad to show. */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // The init callback is empty, so nothing waits for it; loading first begins on a
        // showAdIfAvailable call.
        MobileAds.initialize(this, initializationStatus -> {});
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onMoveToForeground() {
        // Package 0 means no subscription, as on every screen that shows ads.
        if (SharedPrefManager.getInstance(this).getSubscribedPackage() == 0 && currentActivity != null) {
            showAdIfAvailable(currentActivity, () -> {});
        }
    }

    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        // An ad already on screen is left to finish.
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null) {
            // The caller is told right away, so it need not wait for a load that may take a while
            // or fail.
            onShowAdCompleteListener.onShowAdComplete();
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                adDone(onShowAdCompleteListener);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e("MyApplication", adError.getMessage());
                adDone(onShowAdCompleteListener);
            }
        });
        // Set before show, so a second ON_START during the ad returns early and onActivityStarted
        // leaves currentActivity alone.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    // An ad is shown only once, so the next one is loaded straight away.
    private void adDone(OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAd = null;
        isShowingAd = false;
        onShowAdCompleteListener.onShowAdComplete();
        loadAd();
    }

    private void loadAd() {
        // Guards against parallel loads and against replacing a ready ad; for example, two
        // showAdIfAvailable calls with no ad start only one load.
        if (isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(this, AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                // The flag is cleared in both callbacks, so a later call can load again.
                isLoadingAd = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves appOpenAd null, and the next showAdIfAvailable call tries
                // again.
                Log.d("MyApplication", loadAdError.getMessage());
                isLoadingAd = false;
            }
        });
    }

    // The ad is shown over the activity the user last saw, unless an ad is on screen already.
    @Override
    public void onActivityStarted(Activity activity) {
        if (!isShowingAd) {
            // Skipped while an ad shows, so an activity that starts during the ad does not become
            // the next target.
            currentActivity = activity;
        }
    }

    /**
     * The remaining callbacks are required by the interface but have nothing to track here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
