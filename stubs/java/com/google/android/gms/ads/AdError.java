// Stand-in for the AdMob SDK's AdError: carries the message of a failed ad.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    /**
     * Holds only a message, while the SDK's AdError also carries a code and a domain.
     */
    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
