// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served: ads never load.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads: isLoaded() is always false and show() does nothing. */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The listener is never called, since no ad opens or closes. */
    public void setAdListener(AdListener listener) {
    }

    /** No ad is served, so the request never completes. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
