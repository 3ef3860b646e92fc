/*
 * String constants naming the appid, network, type and preference keys of an ad entry.
 */
package com.dravivia.wrestlingsuperstars;

class AdEntry {
    public static final String appid = "appid";
    public static final String network = "network";
    public static final String type = "type";
    public static final String preference = "preference";
}
