/*
 * String constants naming the appid, appname, version, developername and applink keys of an app
 * entry.
 */
package com.dravivia.wrestlingsuperstars;

class AppEntry {
    public static final String appid = "appid";
    public static final String appname = "appname";
    public static final String version = "version";
    public static final String developername = "developername";
    public static final String applink = "applink";
}
