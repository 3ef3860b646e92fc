/*
 * Holds key names for suggestion entry fields: app id, name, icon address, developer-store id.
 */
package com.dravivia.wrestlingsuperstars;

class SuggestionsEntry {

    public static final String s_appid="s_appid";
    public static final String s_appname="s_appname";
    public static final String s_appicon_address="s_appicon_address";
    public static final String developer_store_id="developer_store_id";

}
