/*
 * Serves the full-size viewer's pages. Each page is a new PhotoView that the Universal Image
 * Loader fills from a numbered image address. The adapter registers each page with the hosting
 * JazzyViewPager so the page transitions can find it. setPrimaryItem keeps the current position
 * and view, which callers read to act on the shown wallpaper.
 */
package com.dravivia.wrestlingsuperstars.zoomablePager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dravivia.wrestlingsuperstars.Model.Wallpaper;
import com.dravivia.wrestlingsuperstars.MyApplication;
import com.dravivia.wrestlingsuperstars.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * One zoomable full-size page for each wallpaper, in the order of the list it is given (the
 * application's list when that is null), loaded from baseAddress + number + ".jpg".
 */
public class MyZoomablePagerAdapter extends PagerAdapter {

    /**
     * Null until the pager first calls setPrimaryItem.
     */
    public PhotoView mCurrentPhotoView;
    private int mCurrentPosition = 0;

    private final Activity mActivity;
    private final ArrayList<Wallpaper> mWallpapers;
    private final String mBaseAddress;
    private final DisplayImageOptions mOptions;

    public MyZoomablePagerAdapter(Activity activity, ArrayList<Wallpaper> wallpapers, String baseAddress) {
        mActivity = activity;
        // The list reference is kept as given, so each page reads the list's order at the time
        // that page is created.
        mWallpapers = (wallpapers != null) ? wallpapers : MyApplication.getInstance().allWallpapersArrayList;
        mBaseAddress = baseAddress;
        // The default displayer sets a plain bitmap, so the page's drawable is a BitmapDrawable.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loadingimage)
                .showImageForEmptyUri(R.drawable.ic_errorimage)
                .showImageOnFail(R.drawable.ic_errorimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public int getCount() {
        return mWallpapers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's object is its own view, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Requires the container to be a JazzyViewPager, because the page is registered with it
        // below and the cast fails otherwise.
        PhotoView photoView = new PhotoView(mActivity);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Example: for number 12, the address is the base address followed by 12.jpg. mOptions
        // shows the loading drawable until the load ends, and the error drawable if it fails.
        ImageLoader.getInstance().displayImage(mBaseAddress + mWallpapers.get(position).number + ".jpg", photoView, mOptions);
        ((JazzyViewPager) container).setObjectForPosition(photoView, position);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated on every call, so both fields describe the page the pager last reported as
        // primary.
        mCurrentPosition = position;
        mCurrentPhotoView = (PhotoView) object;
    }
}
