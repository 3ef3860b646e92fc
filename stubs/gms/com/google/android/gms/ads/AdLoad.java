// Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Serves a plain blank ad: the load is reported later on the main thread, never from loadAd. */
class AdLoad {

    private AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    boolean loaded = false;

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Drops a load that has not been reported yet; nothing is reported after this. */
    void stop() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /**
     * Every load succeeds here; the real SDK can report onAdFailedToLoad instead.
     */
    void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
