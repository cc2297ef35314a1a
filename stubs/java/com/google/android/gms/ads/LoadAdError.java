// Stand-in for the AdMob SDK's LoadAdError: the answer to every load that is not filled.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    LoadAdError(String message) {
        super(message);
    }
}
