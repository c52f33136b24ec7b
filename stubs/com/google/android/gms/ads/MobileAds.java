// Stand-in for the ad service's MobileAds (not served in a registry here): there is no ad network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Ignores both arguments; the real call starts the ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
