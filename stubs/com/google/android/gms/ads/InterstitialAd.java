// Stand-in for the ad service's InterstitialAd (not served in a registry here): there is no ad
// network, so an ad never loads, isLoaded() stays false and the app takes its no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, so none of its callbacks ever runs, unlike the real ad.
     */
    public void setAdListener(AdListener listener) {
    }
}
