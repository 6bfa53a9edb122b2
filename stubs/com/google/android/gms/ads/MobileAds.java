// Stand-in for Google Mobile Ads (play-services-ads): MobileAds, the SDK's start-up. Nothing to start here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
