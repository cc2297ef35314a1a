// Stand-in for the AdMob SDK's InitializationStatus: holds nothing, as no ad network is started.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
