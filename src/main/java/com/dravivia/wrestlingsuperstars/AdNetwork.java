/*
 * String constants for the admob and noNetwork ad network values.
 */
package com.dravivia.wrestlingsuperstars;

class AdNetwork {
    public static final String admob = "admob";
    public static final String noNetwork = "noNetwork";
}
