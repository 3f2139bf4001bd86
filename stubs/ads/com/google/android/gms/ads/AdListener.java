// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served: ads never load.
package com.google.android.gms.ads;

/** Ad events; none is ever raised, as no ad loads. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
