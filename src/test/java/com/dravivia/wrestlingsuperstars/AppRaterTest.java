/*
 * Drives the rating prompt through full app launches. Each test seeds the rater's stored launch
 * count and first-launch time directly, placing the next launch just before or just past the
 * thresholds. It then checks which dialog shows and what each button leaves behind.
 */
package com.dravivia.wrestlingsuperstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

public class AppRaterTest extends AppHarness {

    private static SharedPreferences raterPrefs() {
        // Uses the same file name and keys as AppRater.
        return app().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /** Launches counted so far, the first of them the given days ago. */
    private static void launchedBefore(long launches, long daysAgo) {
        raterPrefs().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)).commit();
    }

    private ThumbsActivity launched;

    private AlertDialog promptOnNextLaunch() throws Exception {
        // Clearing the recorded dialogs keeps a dialog left over from an earlier launch from being
        // taken for this launch's prompt.
        ShadowAlertDialog.reset();
        launched = thumbs();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        idle();
    }

    @Test
    public void thePromptWaitsForEnoughLaunchesAndDays() throws Exception {
        // A first launch is counted as 1 and, with no days passed, cannot prompt.
        assertNull(promptOnNextLaunch());
        assertEquals(1, raterPrefs().getLong("launch_count", 0));
        // 10 stored launches make 11, but only 1 day has passed. 5 launches after 10 days make
        // only 6. 6 launches after 3 days make 7 and meet both thresholds.
        launchedBefore(10, 1);
        assertNull(promptOnNextLaunch());
        launchedBefore(5, 10);
        assertNull(promptOnNextLaunch());
        launchedBefore(6, 3);
        assertTrue(promptOnNextLaunch() != null);
    }

    @Test
    public void rateOpensTheStorePageAndStopsAsking() throws Exception {
        launchedBefore(6, 3);
        AlertDialog prompt = promptOnNextLaunch();
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        // Rate sets the stop flag and starts the store intent for this app's package, so a later
        // launch past both thresholds stays silent.
        assertEquals(Uri.parse("market://details?id=com.dravivia.wrestlingsuperstars"),
                shadowOf(launched).getNextStartedActivity().getData());
        launchedBefore(6, 3);
        assertNull(promptOnNextLaunch());
    }

    @Test
    public void laterCountsAgainAndNeverStopsAsking() throws Exception {
        launchedBefore(6, 3);
        press(promptOnNextLaunch(), AlertDialog.BUTTON_NEUTRAL);
        // After Later, the next launch counts from 1 with a fresh first-launch time, so it does
        // not prompt.
        assertFalse(raterPrefs().contains("launch_count"));
        assertNull(promptOnNextLaunch());

        launchedBefore(6, 3);
        // No, thanks sets the stop flag, so even a launch past both thresholds no longer prompts.
        press(promptOnNextLaunch(), AlertDialog.BUTTON_NEGATIVE);
        launchedBefore(6, 3);
        assertNull(promptOnNextLaunch());
    }
}
