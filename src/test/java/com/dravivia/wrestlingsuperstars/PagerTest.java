package com.dravivia.wrestlingsuperstars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.dravivia.wrestlingsuperstars.Utils.ColorFilterGenerator;
import com.dravivia.wrestlingsuperstars.zoomablePager.JazzyViewPager;
import com.dravivia.wrestlingsuperstars.zoomablePager.MyZoomablePagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Native graphics give real pixel values to getPixel, which the wallpaper test compares channel by
 * channel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerTest extends AppHarness {

    private PagerActivity viewer;

    /** Opens the viewer by tapping the fifth thumbnail of the first page. */
    private PagerActivity openViewer() throws Exception {
        ThumbsActivity thumbs = thumbs();
        // Index 4 of the first page, so the viewer should open at position 4.
        page(thumbs, 0).mGridView.performItemClick(null, 4, 4);
        viewer = next(thumbs);
        return viewer;
    }

    private MyZoomablePagerAdapter adapter() {
        return (MyZoomablePagerAdapter) ((JazzyViewPager) viewer.findViewById(R.id.pager)).getAdapter();
    }

    /** The shown wallpaper's bitmap, once the image loader has put that wallpaper's image in place. */
    private Bitmap shownImage() throws InterruptedException {
        // The address is built as MyZoomablePagerAdapter builds it, from the base address and the
        // current wallpaper's number.
        String url = viewer.getString(R.string.base_address) + app().allWallpapersArrayList.get(adapter().getCurrentPosition()).number + ".jpg";
        // The loading drawable shows first, so the wait ends only when the shown bitmap is one of
        // the cached bitmaps for this address.
        idleUntil(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) adapter().mCurrentPhotoView.getDrawable()).getBitmap()));
        return ((BitmapDrawable) adapter().mCurrentPhotoView.getDrawable()).getBitmap();
    }

    private void press(int button) {
        viewer.findViewById(button).performClick();
        // Running 300 ms of looper time lets the button's delayed or animated work finish before
        // the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theViewerOpensAtTheTappedWallpaperAndMovesWithItsButtons() throws Exception {
        openViewer();
        assertEquals(4, adapter().getCurrentPosition());
        shownImage();
        // Each toolbar button shows its whole word on one line.
        for (int id : new int[] {R.id.prevButton, R.id.colorButton, R.id.saveToGalleryButton, R.id.wallpaperButton, R.id.nextButton}) {
            Button button = viewer.findViewById(id);
            // The button's text is the assertion message, so a failure names the button whose text
            // wrapped.
            assertEquals(button.getText().toString(), 1, button.getLineCount());
        }
        press(R.id.nextButton);
        assertEquals(5, adapter().getCurrentPosition());
        shownImage();
        // From position 5, two steps back land on 3.
        press(R.id.prevButton);
        press(R.id.prevButton);
        assertEquals(3, adapter().getCurrentPosition());

        // A swipe turns the page by the CubeOut effect (Robolectric draws no frames, so a jump
        // ends the buttons' smooth scrolls first).
        JazzyViewPager pager = viewer.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        idle();
        pager.beginFakeDrag();
        // Dragging left by a third of the width moves towards the next page at an offset of about
        // one third. The current page is the leaving one, so its Y rotation comes out near 90 x
        // 1/3 = 30 degrees.
        pager.fakeDragBy(-pager.getWidth() / 3f);
        assertNotEquals(0f, adapter().mCurrentPhotoView.getRotationY(), 0.01f);
        pager.endFakeDrag();

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theColourButtonTurnsTheHueOfTheShownImage() throws Exception {
        openViewer();
        shownImage();
        press(R.id.colorButton);
        assertNotNull(PagerActivity.currentlyAppliedColorFilter);
        // The activity holds the filter statically, and that same instance is set on the shown
        // view.
        assertSame(PagerActivity.currentlyAppliedColorFilter, adapter().mCurrentPhotoView.getColorFilter());
    }

    @Test
    public void setAsWallpaperHandsOverTheShownImageWithTheHueApplied() throws Exception {
        openViewer();
        // Sampled from the loaded bitmap before the hue turn.
        int source = shownImage().getPixel(10, 10);
        press(R.id.colorButton);
        press(R.id.wallpaperButton);

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // adjustHue's matrices have zero offsets and an identity alpha row, so each output channel
        // is the row's first three weights times the source channels, clamped to 0..255.
        float[] m = matrixOf(PagerActivity.currentlyAppliedColorFilter);
        int[] rgb = {Color.red(source), Color.green(source), Color.blue(source)};
        int pixel = wallpaper.getPixel(10, 10);
        int[] got = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        for (int row = 0; row < 3; row++) {
            float expected = Math.max(0, Math.min(255, m[row * 5] * rgb[0] + m[row * 5 + 1] * rgb[1] + m[row * 5 + 2] * rgb[2]));
            // Each channel may differ by up to 10 levels from the value computed here.
            assertEquals("channel " + row, expected, got[row], 10);
        }
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForStorageFirstThenStoresTheImage() throws Exception {
        openViewer();
        shownImage();
        press(R.id.saveToGalleryButton);
        // Without the permission, the press only asks for it and inserts nothing through the
        // content resolver.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same press inserts one row and confirms with a
        // toast.
        press(R.id.saveToGalleryButton);
        assertEquals("Image Saved to Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app().getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void shareStoresTheImageAndOffersItInAChooser() throws Exception {
        // Granted up front, so sharing does not stop at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openViewer();
        shownImage();
        shadowOf(viewer).clickMenuItem(R.id.share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which carries a JPEG stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void hueTurnsKeepGreyAndLeaveColoursAtZero() {
        // At 0 degrees the matrix equals ColorMatrix's identity.
        float[] none = matrixOf(ColorFilterGenerator.adjustHue(0));
        float[] identity = new ColorMatrix().getArray();
        for (int i = 0; i < 20; i++) assertEquals(identity[i], none[i], 0.0001f);

        float[] turned = matrixOf(ColorFilterGenerator.adjustHue(120));
        for (int row = 0; row < 3; row++) {
            // Each colour row sums to 1, so a grey input with equal channels stays the same grey.
            assertEquals(1f, turned[row * 5] + turned[row * 5 + 1] + turned[row * 5 + 2], 0.001f);
        }
        // At 120 degrees, cos is -0.5 and sin is about 0.866. Red's weight is then about -0.365 in
        // the red row and about 0.443 in the green row.
        assertTrue("red turns towards green", turned[5] > turned[0]);
        // 400 is clamped to 180, so both filters share one matrix.
        assertArrayEquals(matrixOf(ColorFilterGenerator.adjustHue(180)), matrixOf(ColorFilterGenerator.adjustHue(400)), 0.0001f);
    }

    /**
     * The filter must be a ColorMatrixColorFilter to expose its matrix; any other filter fails the
     * cast.
     */
    private static float[] matrixOf(ColorFilter filter) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(matrix);
        return matrix.getArray();
    }
}
