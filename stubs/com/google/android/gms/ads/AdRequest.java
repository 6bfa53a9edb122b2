// Stand-in for Google Mobile Ads (play-services-ads): AdRequest and its Builder. No ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code every load reports: this stand-in never has an ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
