/*
 * Checks what a cold start sets up: AppsListActivity as launcher, an initialized ImageLoader, and
 * 20 wallpapers with number 1 first, followed by ThumbsActivity. It also checks that the
 * wallpapers are reshuffled only once 12 hours have passed since LAST_RANDOMIZATION_DATE in the
 * "UserDefaults" preferences.
 */
package com.dravivia.wrestlingsuperstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class StartUpTest extends AppHarness {

    @Test
    public void startSetsUpTheAppAndOpensTheThumbnails() throws Exception {
        Activity launcher = launch();
        assertTrue(launcher instanceof AppsListActivity);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(20, app().allWallpapersArrayList.size());
        assertEquals(1, app().allWallpapersArrayList.get(0).number);
        assertTrue(next(launcher) instanceof ThumbsActivity);
    }

    /**
     * A shuffled list is recognized by being sorted ascending on random_number; an empty or
     * one-item list counts as sorted.
     */
    private static boolean inRandomOrder(MyApplication app) {
        for (int i = 1; i < app.allWallpapersArrayList.size(); i++) {
            if (app.allWallpapersArrayList.get(i - 1).random_number > app.allWallpapersArrayList.get(i).random_number) return false;
        }
        return true;
    }

    /**
     * Stores a shuffle time hoursAgo hours back in milliseconds; commit writes it before the
     * restart reads it.
     */
    private static void lastShuffle(long hoursAgo) {
        app().getSharedPreferences("UserDefaults", Context.MODE_PRIVATE).edit()
                .putLong("LAST_RANDOMIZATION_DATE", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursAgo)).commit();
    }

    @Test
    public void aStartTwelveHoursAfterTheLastShuffleShufflesTheWallpapers() throws Exception {
        app();
        lastShuffle(11);
        MyApplication sooner = restartApp();
        assertEquals(1, sooner.allWallpapersArrayList.get(0).number);
        // After 11 hours the list keeps its number order, so it must not also be sorted by
        // random_number with wallpaper 20 last.
        assertFalse(inRandomOrder(sooner) && sooner.allWallpapersArrayList.get(19).number == 20);

        // At exactly 12 hours the restart shuffles, which leaves the list sorted by random_number.
        lastShuffle(12);
        assertTrue(inRandomOrder(restartApp()));
    }
}
