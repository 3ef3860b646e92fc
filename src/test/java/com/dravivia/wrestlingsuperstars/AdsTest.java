/*
 * Checks ad behaviour against the backend. Banners appear only after their ad loads. Leaving the
 * viewer past an opening count shows an interstitial instead of finishing. Ad networks are drawn
 * by their configured weights.
 */
package com.dravivia.wrestlingsuperstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends AppHarness {

    @Test
    public void bannersStayHiddenUntilTheirAdLoads() throws Exception {
        ThumbsActivity thumbs = thumbs();
        RelativeLayout screenBanner = thumbs.findViewById(R.id.banner_layout);
        assertEquals(View.VISIBLE, screenBanner.getVisibility());
        assertTrue(screenBanner.getChildAt(0) instanceof AdView);

        // A fresh layout exposes the hidden-then-shown step, which the screen's own banner has
        // already passed by the time setup returns.
        RelativeLayout banner = new RelativeLayout(thumbs);
        new MyAdController(thumbs).displayBannerInLayout(banner);
        assertEquals(View.GONE, banner.getVisibility());
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void pastTheThresholdLeavingTheViewerShowsAnInterstitialAndResetsTheCount() throws Exception {
        Intent open = new Intent(app(), PagerActivity.class).putExtra("Position", 1);
        PagerActivity first = start(open);
        assertEquals(View.VISIBLE, first.findViewById(R.id.banner_layout).getVisibility());
        first.onBackPressed();
        assertTrue(first.isFinishing());

        // The second opening is never closed. The third one's back press reaches the threshold,
        // and the interstitial's dialog keeps the activity open.
        start(open);
        PagerActivity third = start(open);
        third.onBackPressed();
        assertFalse(third.isFinishing());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // After the ad, the stored count reads 1, so the next back press stays below the threshold
        // and finishes the activity.
        assertEquals(1, app().getSharedPreferences(app().getPackageName(), 0).getLong("ClickCount", 0));

        PagerActivity next = start(open);
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    @Test
    public void networksArePickedByWeightedPreference() throws Exception {
        ThumbsActivity thumbs = thumbs();
        MyAdController controller = thumbs.myAdController;
        int first = 0;
        // With weights 65 and 35, about 1300 of 2000 draws should pick the first entry. The bounds
        // leave room for chance.
        for (int i = 0; i < 2000; i++) {
            if (controller.randomEntry("interstitial") == 0) first++;
        }
        // Two entries weigh 65 and 35: 0..65 of 0..99 pick the first.
        assertTrue("first picked " + first, first > 1200 && first < 1450);
        assertEquals(0, controller.randomEntry("banner"));
    }
}
