/*
 * Sets up process-wide state when the app starts: the app name and package, an image cache
 * directory, the Universal Image Loader, a numbered wallpaper list, and the server info object,
 * whose update starts right away. Static fields expose this instance, the server info, the
 * suggested-apps fragment and a shared press-highlight touch listener to the rest of the app. The
 * wallpaper list is built first. It is re-sorted only when at least 12 hours have passed since the
 * last recorded sort, and that time is kept in shared preferences.
 */
package com.dravivia.wrestlingsuperstars;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dravivia.wrestlingsuperstars.Model.Wallpaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MyApplication extends Application {

    public static final boolean DEVELOPER_MODE = false;

    /**
     * Stays null until onCreate reaches its construction; MyAdController reads it when no ad list
     * is stored.
     */
    public static MyServerInfo myServerInfo = null;

    public ArrayList<Wallpaper> allWallpapersArrayList = new ArrayList<>();
    public int totalWalls = 0;

    /**
     * Holds the suggested-apps fragment to refresh; updateObjectFromServerData does nothing while
     * it is null.
     */
    public static AppsListFragment appsListFragment = null;

    public static String appName = "";
    public static String appPackage = "";

    /**
     * A press tints the view's background with a green DARKEN filter. Release or any other action,
     * including the first move, clears it. Returning false leaves the event unconsumed, so normal
     * click handling still runs.
     */
    public static View.OnTouchListener STYLISH_TOUCH_LISTENER = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.getBackground().setColorFilter(Color.parseColor("#00ff00"), PorterDuff.Mode.DARKEN);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    v.getBackground().clearColorFilter();
                    break;
                }
                default: {
                    v.getBackground().clearColorFilter();
                }

            }

            return false;
        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)

    @Override
    public void onCreate() {
        super.onCreate();
        //Create the app's own cache directory
        String appNameString = getResources().getString(R.string.app_name);
        // Asks the image loader's storage helper for a cache directory named after the app; the
        // returned directory is not kept.
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), appNameString);
        appName = getResources().getString(R.string.app_name);
        appPackage = this.getPackageName();
        // Any exception here skips the remaining steps, so a failure in the wallpaper setup leaves
        // myServerInfo null.
        try {
            // Initialize the Instance
            myApplication = this;
            // Initialize the Image Loader
            initImageLoader(getApplicationContext());

            //Initialize Al the Walls
            initAllWallpapers();
            // Must follow initAllWallpapers so there is a list to sort.
            randomizeIfNecessary();

            //Initialize the server info and update it
            myServerInfo = new MyServerInfo(this);
            myServerInfo.update();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static MyApplication myApplication;

    /**
     * Returns the instance stored by onCreate, or null before that runs.
     */
    public static synchronized MyApplication getInstance() {
        return myApplication;
    }


    public static void updateObjectFromServerData() {

        if (appsListFragment != null) {
            try {
                //Update view
                appsListFragment.initializeSuggestedAppsList();
                // The list is rebuilt before the adapter is notified, so the view redraws from
                // fresh data; failures are only printed.
                appsListFragment.mySuggestedAppsListAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    //Initialize the Image Loader
    public static void initImageLoader(Context context) {
        // The disk cache is 50*1024*1024 = 52,428,800 bytes and the memory cache is 20 MB. LIFO
        // serves the most recently requested images first, and worker threads run at
        // NORM_PRIORITY-2, that is 3.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .memoryCacheSize(20 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .threadPoolSize(20)
                .build();

        //Here we set our imageloader
        ImageLoader.getInstance().init(config);

    }

    public void initAllWallpapers() {

        // total_walls is a string resource parsed as an int. A non-numeric value throws, and
        // onCreate catches it.
        totalWalls  = Integer.valueOf(getString(R.string.total_walls));

        Random myRandoms = new Random();

        // Wallpapers are numbered 1 through totalWalls inclusive and appended without clearing, so
        // a second call would duplicate them.
        for (int I=1; I<= totalWalls; I++) {
            Wallpaper nextWallpaper = new Wallpaper();
            nextWallpaper.number = I;
            // nextInt(5000) gives 0..4999, drawn anew on every start.
            nextWallpaper.random_number = myRandoms.nextInt(5000); //We will randomize the images

            //Add the Wallpaper
            allWallpapersArrayList.add(nextWallpaper);
        }
    }

    //Random Wallpaperlazy arrangement
    @SuppressLint("NewApi")
    public void randomizeIfNecessary() {

        //Get the Date
        Date right_now = new Date( );
        SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("UserDefaults",Context.MODE_PRIVATE);
        // On the first run only the timestamp is recorded, and the list keeps its creation order.
        if (! sharedPreferences.contains("LAST_RANDOMIZATION_DATE")) {
            //Otherwise Just Initialize one
            SharedPreferences.Editor editor =  sharedPreferences.edit();
            editor.putLong("LAST_RANDOMIZATION_DATE" ,right_now.getTime());
            editor.commit();
            return;
        }
        long mydatel = sharedPreferences.getLong("LAST_RANDOMIZATION_DATE",0);
        //We have to get the Date and not long
        Date datePreviouslySaved = new Date(mydatel);
        long diffInMs = right_now.getTime() - datePreviouslySaved.getTime();
        //Now we check if 12 hours are more
        Boolean moreThan12Hours = (Math.abs(TimeUnit.HOURS.convert(diffInMs, TimeUnit.MILLISECONDS)) >= 12);

        if (! moreThan12Hours) return; //Dont do

        // Sorts by Wallpaper's own ordering. The new time is saved only after a sort, so the
        // 12-hour window counts from the last sort.
        Collections.sort(allWallpapersArrayList);
        //Save the new randomization date
        SharedPreferences.Editor editor =  sharedPreferences.edit();
        editor.putLong("LAST_RANDOMIZATION_DATE" ,right_now.getTime());
        editor.commit();


    }


}
