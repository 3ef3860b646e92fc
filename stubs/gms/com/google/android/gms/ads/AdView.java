// Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A blank banner as high as its ad size. */
public class AdView extends View {

    private final AdLoad load = new AdLoad();
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        load.setListener(listener);
    }

    /**
     * Loads with no ad unit id or size set, where the real AdView throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        load.start();
    }

    public void destroy() {
        load.stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (adSize == null) ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }
}
