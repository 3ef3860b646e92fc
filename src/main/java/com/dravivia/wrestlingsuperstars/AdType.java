/*
 * String constants naming the banner, interstitial and native ad types.
 */
package com.dravivia.wrestlingsuperstars;

class AdType {
    public static final String banner = "banner";
    public static final String interstitial = "interstitial";
    public static final String nativeAd = "native";
}
