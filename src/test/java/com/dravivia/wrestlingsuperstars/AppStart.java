/*
 * Launches the app through the harness and prints what each screen shows. For the launcher: its
 * title, its entry for this app and every suggested app row. For the thumbnails screen: its title,
 * page position and buttons, each thumbnail address on the current page, and whether the banner is
 * showing.
 */
package com.dravivia.wrestlingsuperstars;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.wrestlingsuperstars.zoomablePager.JazzyViewPager;

import org.junit.Test;

/**
 * The app's start in its host here (the README's start command, not part of the test suite): the
 * stub backend runs, the app is created from its manifest, and each screen's content is printed.
 */
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        Activity launcher = launch();
        System.out.println("== " + launcher.getClass().getSimpleName() + ": " + launcher.getTitle());
        System.out.println("[" + ((TextView) launcher.findViewById(R.id.this_app_item)).getText() + "]");
        ListView list = launcher.findViewById(R.id.apps_list_fragment);
        // Rows are built directly from the adapter with no recycled view, so every entry prints
        // whether or not the list has laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.app_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.app_description)).getText());
        }

        // Follows the intent the launcher started, opening the thumbnails screen.
        ThumbsActivity thumbs = next(launcher);
        JazzyViewPager pager = thumbs.findViewById(R.id.pager);
        System.out.println("== " + thumbs.getClass().getSimpleName() + ": " + thumbs.getTitle());
        System.out.println("page " + ((EditText) thumbs.findViewById(R.id.pageJumper)).getText()
                + " of " + pager.getAdapter().getCount() + "  [" + ((TextView) thumbs.findViewById(R.id.prevPageButton)).getText()
                + "] [" + ((TextView) thumbs.findViewById(R.id.nextPageButton)).getText() + "]");
        // The fragment for the pager's current item supplies the grid, its base address and its
        // wallpaper list.
        ThumbPageFragment page = page(thumbs, pager.getCurrentItem());
        for (int i = 0; i < page.mGridView.getAdapter().getCount(); i++) {
            // Thumbnail addresses put Thumbs/ between the page's base address and the wallpaper
            // number.
            System.out.println("  thumbnail " + page.baseAddress + "Thumbs/" + page.wallpaperArrayList.get(i).number + ".jpg");
        }
        boolean banner = thumbs.findViewById(R.id.banner_layout).getVisibility() == View.VISIBLE;
        System.out.println("banner ad " + (banner ? "shown" : "hidden"));
    }
}
