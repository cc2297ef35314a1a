// Stand-in for the AdMob SDK's InterstitialAd: fills no ad unless a test asks it to.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {

    private InterstitialAd() {
    }

    /**
     * Ignores unit id and request, which the SDK loads an ad with.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        MobileAds.answerLoad(loadCallback, new InterstitialAd());
    }

    /** The app sets no FullScreenContentCallback on interstitials, so showing one reports nothing. */
    public void show(Activity activity) {
    }
}
