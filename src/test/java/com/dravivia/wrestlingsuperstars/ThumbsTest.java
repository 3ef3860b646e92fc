/*
 * Drives ThumbsActivity through its pager of thumbnail grids. It covers the page count and grid
 * shape, loading and caching of thumbnails from base_address, and the RotateUp turn that appears
 * only while swiping. It also checks the prev/next buttons and the page jumper, the menu's cache
 * clearing, rating and sharing, and how a tap opens PagerActivity. Thumbnail URLs are built as
 * base_address + "Thumbs/" + number + ".jpg", which ties the assertions to the image loader's
 * caches.
 */
package com.dravivia.wrestlingsuperstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravivia.wrestlingsuperstars.Model.Wallpaper;
import com.dravivia.wrestlingsuperstars.zoomablePager.JazzyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;

public class ThumbsTest extends AppHarness {

    /**
     * True when the memory cache holds at least one bitmap for the URL, at any size.
     */
    private static boolean cached(String url) {
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    private static void assertStraight(JazzyViewPager pager) {
        // Every page view must have a rotation of 0 within 0.01 degrees.
        for (int i = 0; i < pager.getChildCount(); i++) assertEquals(0f, pager.getChildAt(i).getRotation(), 0.01f);
    }

    @Test
    public void thumbnailsComeInPagesOfEightInTwoColumnsFromTheImageHost() throws Exception {
        ThumbsActivity thumbs = thumbs();
        JazzyViewPager pager = thumbs.findViewById(R.id.pager);
        // With 20 wallpapers at 8 per page, there are 3 pages, and the last holds 20 - 16 = 4.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(4, thumbs.arrayListForPosition(2).size());

        GridView grid = page(thumbs, 0).mGridView;
        assertEquals(2, grid.getNumColumns());
        assertEquals(8, grid.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh cell for position 0.
        ImageView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.WallpaperThumbImageView);
        // RoundedBitmapDisplayer sets a RoundedDrawable only once the bitmap has loaded, so this
        // waits for the image itself.
        idleUntil(() -> cell.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        int number = app().allWallpapersArrayList.get(0).number;
        // Cell 0 shows list entry 0, so its URL must be in the memory cache.
        assertTrue(cached(thumbs.getString(R.string.base_address) + "Thumbs/" + number + ".jpg"));

        // At rest, opened and after a page change has settled, no page is turned.
        assertStraight(pager);
        thumbs.findViewById(R.id.nextPageButton).performClick();
        idle();
        assertStraight(pager);

        // A swipe turns the page by the RotateUp effect.
        pager.setCurrentItem(0, false);
        idle();
        // Dragging a third of the width leftward starts a move toward page 1; the drag is left
        // open, so page 0's grid stays turned mid-transition.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 3f);
        assertNotEquals(0f, grid.getRotation(), 0.01f);
    }

    @Test
    public void pageButtonsAndTheJumperMoveThroughThePages() throws Exception {
        ThumbsActivity thumbs = thumbs();
        JazzyViewPager pager = thumbs.findViewById(R.id.pager);
        EditText jumper = thumbs.findViewById(R.id.pageJumper);

        thumbs.findViewById(R.id.nextPageButton).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The jumper shows the page one-based: item 1 displays as "2".
        assertEquals("2", jumper.getText().toString());
        thumbs.findViewById(R.id.prevPageButton).performClick();
        assertEquals(0, pager.getCurrentItem());

        String[] typed = {"3", "", "x", "9", "2"};
        // "3" goes to item 2. "" and "x" are not numbers and "9" is past the 3 pages, so each
        // leaves item 2. "2" then goes to item 1.
        int[] expected = {2, 2, 2, 2, 1};
        for (int i = 0; i < typed.length; i++) {
            jumper.setText(typed[i]);
            // Fires the field's editor action as the keyboard's Go key would.
            jumper.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertEquals("after " + typed[i], expected[i], pager.getCurrentItem());
        }
        assertEquals("2", jumper.getText().toString());
    }

    @Test
    public void theMenuClearsCachesRatesAndSharesTheApp() throws Exception {
        ThumbsActivity thumbs = thumbs();
        String url = thumbs.getString(R.string.base_address) + "Thumbs/" + app().allWallpapersArrayList.get(0).number + ".jpg";
        // Both caches must hold the thumbnail first, or the clears below would prove nothing.
        idleUntil(() -> cached(url) && ImageLoader.getInstance().getDiskCache().get(url) != null);

        // The memory and disk caches are cleared by separate menu items, each checked on its own
        // cache.
        shadowOf(thumbs).clickMenuItem(R.id.item_clear_memory_cache);
        assertTrue(!cached(url));
        shadowOf(thumbs).clickMenuItem(R.id.item_clear_disc_cache);
        assertEquals(null, ImageLoader.getInstance().getDiskCache().get(url));

        shadowOf(thumbs).clickMenuItem(R.id.menu_rateMe);
        // Rating opens the store entry under the package name, not under APP_ID.
        assertEquals(Uri.parse("market://details?id=com.dravivia.wrestlingsuperstars"),
                shadowOf(thumbs).getNextStartedActivity().getData());

        shadowOf(thumbs).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(thumbs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Wrestling Superstars Wallpapers http://play.google.com/store/apps/details?id=com.dravivia.wrestlingsuperstars",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingAThumbnailOpensTheViewerAtThatWallpaper() throws Exception {
        ThumbsActivity thumbs = thumbs();
        JazzyViewPager pager = thumbs.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        idle();
        GridView grid = page(thumbs, 1).mGridView;
        // Position 3 on page 1 is list index 8 + 3 = 11.
        grid.performItemClick(null, 3, 3);

        Intent viewer = shadowOf(thumbs).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives 12, which is index 11 plus one.
        assertEquals(12, viewer.getIntExtra("Position", 0));
        Wallpaper tapped = (Wallpaper) grid.getAdapter().getItem(3);
        assertEquals(tapped.number, app().allWallpapersArrayList.get(11).number);
    }
}
