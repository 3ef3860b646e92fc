// Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A blank full-screen interstitial. */
public class InterstitialAd {

    private final Context context;
    private final AdLoad load = new AdLoad();

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        load.setListener(listener);
    }

    public void loadAd(AdRequest request) {
        load.start();
    }

    public boolean isLoaded() {
        return load.loaded;
    }

    /**
     * Opens and closes without telling the listener, unlike the real ad's onAdOpened and
     * onAdClosed.
     */
    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new View(context));
        dialog.show();
    }
}
