// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served: ads never load.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to set up: no ad is ever requested from a server. */
    public static void initialize(Context context, String applicationId) {
    }
}
