// Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Takes the app id and does nothing else. */
    public static void initialize(Context context, String applicationCode) {
    }
}
