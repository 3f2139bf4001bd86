// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served: ads never load.
package com.google.android.gms.ads;

/** An ad request; as nothing is sent, it carries no data. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
