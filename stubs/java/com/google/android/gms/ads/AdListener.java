package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt). */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
