/*
 * Carries the four strings of one suggested app (name, icon address, ID and store address) as
 * public fields that the constructor fills and callers read directly.
 */
package com.dravivia.wrestlingsuperstars.Model;

/**
 * One suggested app of the developer, as the apps list shows it.
 */
public class SuggestedApp {

    public String appName;
    public String appIconAddress;
    public String appID;
    public String appAddress;

    public SuggestedApp(String appName, String appIconAddress, String appID, String appAddress) {
        this.appName = appName;
        this.appIconAddress = appIconAddress;
        this.appID = appID;
        this.appAddress = appAddress;
    }
}
