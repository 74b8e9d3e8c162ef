package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener. Since no ad loads, onAdClosed is never called.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
