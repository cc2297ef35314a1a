// Stand-in for the AdMob SDK: fills no ad unless a test asks it to with setTestFill.
package com.google.android.gms.ads;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class MobileAds {

    // The test switches hold for one run of the app only; a new Application starts with no fill.
    private static Application testApp;
    private static boolean testFill;
    private static int rewardAmount;
    private static String rewardType = "";

    private MobileAds() {
    }

    /**
     * Completes with no work and an empty status posted to the main thread, while the SDK first
     * starts its adapters and reports each one's state.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** For tests: true makes every following full-screen ad load fill; false (the default) answers no fill. */
    public static void setTestFill(boolean fill) {
        sameApp();
        testFill = fill;
    }

    /** For tests: the reward a filled rewarded ad hands to its OnUserEarnedRewardListener. */
    public static void setTestReward(int amount, String type) {
        sameApp();
        rewardAmount = amount;
        rewardType = type;
    }

    /** Used by the ad classes: answers a load on the main thread, with the ad or with no fill. */
    public static <AdT> void answerLoad(AdLoadCallback<AdT> callback, AdT ad) {
        sameApp();
        boolean fill = testFill;
        post(() -> {
            if (fill) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }

    /** Used by the ad classes: a filled ad is shown, earns its reward (if any) and is closed. */
    public static void showAd(FullScreenContentCallback callback, OnUserEarnedRewardListener rewardListener) {
        sameApp();
        int amount = rewardAmount;
        String type = rewardType;
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return amount;
                    }

                    @Override
                    public String getType() {
                        return type;
                    }
                });
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    private static void sameApp() {
        Application app = ActivityThread.currentApplication();
        if (app != testApp) {
            testApp = app;
            testFill = false;
            rewardAmount = 0;
            rewardType = "";
        }
    }

    // Like the real SDK, callbacks arrive later on the main thread.
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
