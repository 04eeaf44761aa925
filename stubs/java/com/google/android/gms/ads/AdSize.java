package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt): the banner size in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
