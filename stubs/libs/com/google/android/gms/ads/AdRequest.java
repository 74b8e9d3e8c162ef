package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. It carries nothing:
 * no ad is ever requested.
 */
public class AdRequest {
}
