// Stand-in for the ad service's AdListener (not served in a registry here): callbacks that do nothing.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
