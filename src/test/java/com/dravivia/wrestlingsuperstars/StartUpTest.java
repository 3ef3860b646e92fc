package com.dravivia.wrestlingsuperstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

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
}
