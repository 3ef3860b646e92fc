/*
 * Shows wallpapers one per page, starting at the position passed in the launching intent. The user
 * can step between pages, tint the current image with a random hue, set it as the device
 * wallpaper, save it to the gallery or share it. Those actions take the bitmap of the adapter's
 * current photo view and redraw it through the active color filter, so the result keeps the tint
 * shown on screen. A counter kept in private preferences decides whether an interstitial is
 * prepared when the activity opens; if one is shown, it appears instead of leaving through back or
 * up. Ad lifecycle calls are passed on to MyAdController.
 */
package com.dravivia.wrestlingsuperstars;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.dravivia.wrestlingsuperstars.Utils.ColorFilterGenerator;
import com.dravivia.wrestlingsuperstars.zoomablePager.JazzyViewPager;
import com.dravivia.wrestlingsuperstars.zoomablePager.MyZoomablePagerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class PagerActivity extends FragmentActivity {

    /**
     * Static so getCurrentBitmap applies the tint chosen by the color button; reset to null in
     * onCreate so each new pager starts untinted.
     */
    public static ColorFilter currentlyAppliedColorFilter;
    private JazzyViewPager pager;
    private MyZoomablePagerAdapter adapter;
    Button prevButton, nextButton, colorButton, setAsWallpaperButton, saveToGalleryButton;
    String baseAddress, appName;
    /**
     * 1-based position from the intent; the pager index is this minus one.
     */
    Long initialWallpaperNumber = 1L;
    public RelativeLayout myToolbar;
    Animation animTranslate, animAlpha, animScale, animRotate, animRotateForEver;
    Random random, randomSign;

    public MyAdController myAdController=null;

    /**
     * Mirrors the value stored under clickCountKey; -1 means nothing has been stored yet.
     */
    private static long savedClickCount = -1;
    private boolean should_Show_Interstitial =false;
    private SharedPreferences prefs;
    private static final String clickCountKey = "ClickCount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses an app-wide preferences file named after the package rather than the default
        // preferences, so the counter outlives this activity instance.
        prefs=MyApplication.getInstance().getSharedPreferences(MyApplication.getInstance().getPackageName(),MODE_PRIVATE);
        setContentView(R.layout.activity_pager);
        setupActionBar();
        setupButtonActions();

        // Both fields refer to the same Random object.
        random = randomSign = new Random();
        currentlyAppliedColorFilter = null;

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        animRotateForEver = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_forever);

        myToolbar = findViewById(R.id.myToolbar);

        // The launching intent must carry an int extra "Position" counted from 1.
        initialWallpaperNumber = Long.valueOf(getIntent().getExtras().getInt("Position"));

        baseAddress = getResources().getString(R.string.base_address);
        appName = getResources().getString(R.string.app_name);

        setTitle(appName);

        adapter = new MyZoomablePagerAdapter(this, null, baseAddress);
        pager = findViewById(R.id.pager);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);

        pager.setCurrentItem(initialWallpaperNumber.intValue()  - 1);

        /*
        * AD
        * */
        myAdController= new MyAdController(this);
        RelativeLayout banner_layout = findViewById(R.id.banner_layout);
        myAdController.displayBannerInLayout(banner_layout);

        // Counting happens once per creation, so each opening of the pager counts as one click.
        prepareInterstitial();
    }


    @Override
    public void onResume() {
        super.onResume();
        myAdController.onResume();
    }

    @Override
    public void onPause() {
        // Ad callbacks go before super in onPause and onDestroy, and after super in onResume.
        myAdController.onPause();
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // The activity only leaves when no interstitial was shown; if an ad appears, the user
        // stays on the pager.
        if (!showInterstitial()){
            super.onBackPressed();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    }

    @Override
    protected void onDestroy() {
        myAdController.onDestroy();
        super.onDestroy();
    }

    /**
     * Reads the stored count, enables the interstitial when it is already at least 2, then stores
     * it plus one. Trace: first open -1 becomes 0 and stores 1; second open stores 2; third open
     * sees 2, so the flag is set and 3 is stored.
     */
    public void prepareInterstitial(){
        savedClickCount = prefs.getLong(clickCountKey, -1);

        if (savedClickCount==-1) savedClickCount = 0;
        else if (savedClickCount >= 2)
            should_Show_Interstitial = true;

        savedClickCount += 1;
        prefs.edit().putLong(clickCountKey, savedClickCount).apply();

        if(should_Show_Interstitial) {
            myAdController.prepareInterstitial();
        }
    }

    /**
     * False when the flag is off or the controller did not show an ad. After an ad is shown the
     * count becomes 1, so the next open stores 2 without an ad and the one after that shows one
     * again.
     */
    public boolean showInterstitial(){
        boolean isInterstitialShown=false;
        if(should_Show_Interstitial) {
            isInterstitialShown = myAdController.showInterstitial();

            //reset the savedClickCount if interstitial is shown
            if(isInterstitialShown) {
                savedClickCount = 1;
                prefs.edit().putLong(clickCountKey, savedClickCount).apply();
            }

        }

        return isInterstitialShown;
    }

    private void setupActionBar() {
        // The up arrow this enables arrives in onOptionsItemSelected as android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupButtonActions() {
        prevButton = findViewById(R.id.prevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                // Steps from the adapter's current position with a smooth scroll.
                pager.setCurrentItem(adapter.getCurrentPosition() - 1, true);
            }
        });

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                pager.setCurrentItem(adapter.getCurrentPosition() + 1, true);
            }
        });

        saveToGalleryButton = findViewById(R.id.saveToGalleryButton);
        saveToGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(animRotate);

                // The 250 ms delay lets the loading icon and rotation start before the bitmap
                // work, which runs on the main thread; the gallery icon is put back afterwards.
                Handler myHandler = new Handler();
                v.setBackgroundResource(R.drawable.ic_loading);

                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveCurrentImageToGallery();
                        v.setBackgroundResource(R.drawable.ic_gallery);
                    }
                }, 250);

            }
        });

        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(animRotate);

                float hue;
                //Generate hue values between 10 - 180, positive or negative
                hue = (random.nextInt(17) + 1) * 10 * (randomSign.nextInt(10) < 5 ? -1 : 1);
                // Kept in the static field so the saved, shared and wallpaper bitmaps carry the
                // same tint as the view.
                currentlyAppliedColorFilter = ColorFilterGenerator.adjustHue(hue);
                ((MyZoomablePagerAdapter) pager.getAdapter()).mCurrentPhotoView.setColorFilter(currentlyAppliedColorFilter);

            }
        });

        setAsWallpaperButton = findViewById(R.id.wallpaperButton);
        setAsWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                v.startAnimation(animRotate);

                Handler myHandler = new Handler();
                v.setBackgroundResource(R.drawable.ic_loading);

                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentImageAsWallpaper();
                        v.setBackgroundResource(R.drawable.ic_wallpapers);
                    }
                }, 250);

            }
        });

    }


    /**
     * Sets the tinted copy as the system wallpaper; an IOException only shows an error toast.
     */
    public void setCurrentImageAsWallpaper() {
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this.getApplicationContext());
        try {
            myWallpaperManager.setBitmap(getCurrentBitmap(true));
            Toast toast = Toast.makeText(this, "Wallpaper Set", Toast.LENGTH_SHORT);
            toast.show();
        } catch (IOException e) {
            Toast toast = Toast.makeText(this, "Erro: Setting Wallpaper \n Try agin later", Toast.LENGTH_SHORT);
            toast.show();
            e.printStackTrace();
        }
    }


    /**
     * When permission is missing, the check asks for it and nothing is saved; the user must tap
     * again after granting it. Any exception shows the error toast.
     */
    public void saveCurrentImageToGallery() {
        try {
            if(isStoragePermissionGranted()) {
                Bitmap bitmap = getCurrentBitmap(true);

                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Wallpaper", "Wallpaper saved using " + getPackageName());

                // insertImage returns null when the image could not be stored
                Toast toast = Toast.makeText(this, path != null ? "Image Saved to Gallery" : "Error Saving Image", Toast.LENGTH_SHORT);
                toast.show();
            }else{
                isStoragePermissionGranted();
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "Error Saving Image", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Inserts the tinted bitmap into MediaStore, titled with the app name, and returns its content
     * URI; null when permission is missing or the insert fails.
     */
    public Uri getCurrentImageUri() {
        Uri uri=null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap bitmap = getCurrentBitmap(true);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

        if(isStoragePermissionGranted()) {
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, appName, null);
            // insertImage returns null when the image could not be stored
            if (path != null) {
                uri = Uri.parse(path);
            }
        }

        return uri;
    }

    /**
     * On API 23 and above this checks the runtime permission and, if it is missing, asks for it
     * with request code 1 and returns false at once.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission","Permission is granted");
                return true;
            } else {

                Log.v("Permission","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission","Permission is granted");
            return true;
        }
    }

    /**
     * With isFinal false the displayed bitmap itself is returned. With true it is drawn through
     * the current filter into a new RGB_565 bitmap of the same size, which drops any alpha. The
     * view's drawable must be a BitmapDrawable.
     */
    public Bitmap getCurrentBitmap(Boolean isFinal){
        Bitmap bitmap = ((BitmapDrawable) ((MyZoomablePagerAdapter) pager.getAdapter()).mCurrentPhotoView.getDrawable()).getBitmap();

        if(!isFinal)
            return bitmap;


        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setColorFilter(currentlyAppliedColorFilter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Opens a chooser for an image/jpeg send; nothing happens when no URI could be made.
     */
    public void shareCurrentImage() {

        Uri uri = getCurrentImageUri();

        if(uri!=null) {

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(share, "share"));
        }

    }

    /**
     * True only when an active network exists and is both available and connected.
     */
    private boolean checkDataConnection() {
        ConnectivityManager cm;

        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        boolean gprs = (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo()
                .isAvailable()) && (cm.getActiveNetworkInfo().isConnected());

        return gprs;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up works like back: an interstitial first, otherwise finish with the push-up transition.
     * Share swaps the menu icon to the loading one and shares after 250 ms, then restores the
     * system share icon.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem finlItem) {
        switch (finlItem.getItemId()) {

            case android.R.id.home:
                if (!showInterstitial()) {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                return true;

            case R.id.share:

                final View v = findViewById(R.id.share);
                v.startAnimation(animRotate);
                Handler myHandler = new Handler();
                finlItem.setIcon(R.drawable.ic_loading);

                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareCurrentImage();
                        finlItem.setIcon(android.R.drawable.ic_menu_share);
                    }
                }, 250);

                return true;

        }
        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(finlItem);
    }


}
