/*
 * The interstitial page styles. DEFAULT is the only value.
 */
package com.business.tools.ad.interstitial;

/**
 * Look of the interstitial page. DEFAULT is DefaultStyleFragment.
 */
public enum InterstitialStyle {
    DEFAULT
}
