/*
 * Stand-in for Google Mobile Ads' AdSize, which no registry here serves: the banner's size in dp,
 * used by the AdView stand-in to measure itself.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
