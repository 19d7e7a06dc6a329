package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest. There is no ad service here: a request carries nothing
 * and no ad is ever loaded with it.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
