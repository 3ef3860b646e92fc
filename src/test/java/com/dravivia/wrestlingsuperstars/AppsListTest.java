/*
 * Checks the launcher's list of suggested apps against the backend's data. It covers row contents
 * and icon loading, and opening a suggestion's store page, or its web page when no store app
 * resolves. It also covers the pressed tint and navigation of this app's own entry.
 */
package com.dravivia.wrestlingsuperstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;

public class AppsListTest extends AppHarness {

    private ListView list(AppsListActivity activity) {
        return activity.findViewById(R.id.apps_list_fragment);
    }

    @Test
    public void eachSuggestionShowsItsNameAndIcon() throws Exception {
        AppsListActivity activity = (AppsListActivity) launch();
        ListView list = list(activity);
        // Row 1 of the backend's list. The icon counts as loaded once the rounded displayer has
        // set its drawable; the load runs off the main thread, hence idleUntil.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Champion Belts Wallpapers", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        assertEquals("Free in play store!", ((TextView) row.findViewById(R.id.app_description)).getText().toString());
        ImageView icon = row.findViewById(R.id.app_icon);
        idleUntil(() -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void tappingASuggestionOpensItsStorePage() throws Exception {
        AppsListActivity activity = (AppsListActivity) launch();
        // Drops the intent that the launch itself started, so the next intent read is the one from
        // the tap.
        shadowOf(activity).getNextStartedActivity();
        ListView list = list(activity);
        // Position 0 with a null view is enough to reach the list's click listener.
        list.performItemClick(null, 0, 0);
        assertEquals(Uri.parse("market://details?id=com.dravivia.ringlegends"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutAStoreAppTheSuggestionOpensItsWebPage() throws Exception {
        AppsListActivity activity = (AppsListActivity) launch();
        shadowOf(activity).getNextStartedActivity();
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.dravivia.steelcage");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web intent gets a resolving activity. With checkActivities on, starting an
        // intent that nothing resolves throws ActivityNotFoundException, so the test sees the app
        // fall back to the web page.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app()).checkActivities(true);

        list(activity).performItemClick(null, 2, 2);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void thisAppItemIsTintedWhilePressedAndOpensTheThumbnails() throws Exception {
        AppsListActivity activity = (AppsListActivity) launch();
        shadowOf(activity).getNextStartedActivity();
        View item = activity.findViewById(R.id.this_app_item);
        long now = SystemClock.uptimeMillis();
        // A press puts a colour filter on the item's background, and the release takes it off.
        // Both events use the same point inside the item.
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotNull(item.getBackground().getColorFilter());
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(item.getBackground().getColorFilter());

        // The looper is drained before the started intent and the pending enter animation are
        // read.
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThumbsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(R.anim.push_down_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(start(opened) instanceof ThumbsActivity);
    }
}
