/*
 * Chooses which ad network serves banners, interstitials and native ads for one Activity, and
 * drives the Google Mobile Ads SDK to load and show them. The constructor fills three SparseArrays
 * keyed by preference from JSON. randomEntry then picks a weighted index into one of them. The
 * display, create and show methods switch on the network name and fall back to the entry at index
 * 0 when a name is not handled or a load fails. Interstitials take two steps: a create call starts
 * an asynchronous load, the listener records the ready network in readyToShowInterstitialNetwork,
 * and a later show call consumes and resets it.
 */
package com.dravivia.wrestlingsuperstars;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdController {
    /**
     * This private flag is only read inside this class, so it stays false. When true, banners stay
     * hidden, native adapters pass through untouched and interstitial steps are logged.
     */
    private Boolean isDebug = false;
    private Activity myContext = null;
    private InterstitialAd admobInterstitialAd;
    private RelativeLayout myBannerLayout = null;
    private com.google.android.gms.ads.AdView adView = null;
    /**
     * Each array maps a preference number to a network name. SparseArray keeps keys sorted
     * ascending, so index 0 holds the lowest preference number. randomEntry weights that entry
     * most heavily, and the fallback paths treat it as the default.
     */
    private SparseArray<String> banners = new SparseArray<String>();
    private SparseArray<String> interstitials = new SparseArray<String>();
    private SparseArray<String> natives = new SparseArray<String>();
    /**
     * The value "noNetwork" means no interstitial is loaded. The load listener sets it to "admob",
     * and it is reset after every show attempt or load failure.
     */
    private String readyToShowInterstitialNetwork = "noNetwork";
    /**
     * Initializing All the Ad Networks and Their Scores on the basis of fetched json data
     */
    public MyAdController(Activity activity) {
        // The Activity serves as the context for ad views, string resources, preferences and
        // animations.
        myContext = activity;
        initializeArraysFromSharedJson();
    }

    /** Initializing All the Ad Networks and Their Scores from the stored json data, or the local defaults if none is stored */
    public void initializeArraysFromSharedJson()
    {
        // Entries stored under "adEntries" in the default shared preferences take priority; an
        // empty string means nothing is stored.
        String storedJson = PreferenceManager.getDefaultSharedPreferences(myContext).getString("adEntries","");

        if (storedJson.isEmpty()) {
            // Falls back to the bundled list from the static server info, which
            // MyApplication.onCreate creates, so that must have completed first.
            storedJson = MyApplication.myServerInfo.localAdProvidersJson().toString();
        }
        try {

            JSONObject entryObject = new JSONObject(storedJson);
            // Expected shape: {"adEntries":[{"type":"banner","preference":1,"network":"admob"},
            // ...]}. An entry missing type, preference or network throws a JSONException.
            JSONArray entriesArray = entryObject.getJSONArray("adEntries");

            // Entries are added without clearing the arrays, so a second call keeps old keys. A
            // repeated preference number within one type overwrites the earlier network, and
            // unknown types are skipped.
            for (int I=0; I<entriesArray.length(); I++) {

                JSONObject nextJsonObject = entriesArray.getJSONObject(I);
                String adType = nextJsonObject.getString("type");
                int preference = nextJsonObject.getInt("preference");
                String myNetwork = nextJsonObject.getString("network");

                if (adType.equalsIgnoreCase("banner")) {
                    banners.put(preference, myNetwork);
                } else if (adType.equalsIgnoreCase("interstitial")) {
                    interstitials.put(preference, myNetwork);
                } else if (adType.equalsIgnoreCase("native")) {
                    natives.put(preference, myNetwork);
                }

            }


        }catch (JSONException je){
            // A parse error stops the loop, but entries put before it remain usable.
            je.printStackTrace();
        }
    }

    /**Called from the Activity so that we be able to display our ads in layouts
     * Any Extra Layer of Work on Activity Level can be done here*/
    public void displayBannerInLayout(RelativeLayout bannerLayout) {
        // The layout is kept for the asynchronous listener and hidden until an ad actually loads,
        // so an empty banner area takes no space.
        myBannerLayout = bannerLayout;
        myBannerLayout.setBackgroundColor(Color.TRANSPARENT);
        myBannerLayout.setVisibility(View.GONE);
        if (isDebug) return;
        try {
            // With no banner entries nothing is requested and the layout stays hidden. Any
            // exception while starting the banner is swallowed.
            if (banners.size() > 0) {
                if (bannerLayout != null) {
                    int vPosition = randomEntry("banner");
                    //disply Now
                    displayBanner(banners.valueAt(vPosition));
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Display the Banner from its preference key
     */
    private void displayBanner(int bannerPreference)
    {
        try {
            // Looks up the position of a preference key, not a list position; any failure is
            // swallowed.
            int vPosition = banners.indexOfKey(bannerPreference);
            displayBanner(banners.valueAt(vPosition));
        } catch (Exception e) {

        }

    }

    /**
     * Display the Banner from the String network name  + Display the first asset if all banners are not loaded
     */
    private void displayBanner(String bannerName)
    {

        if (myBannerLayout==null) return;
        // The switch matches only the exact lowercase name "admob"; any other name falls through
        // to the default below.
        switch (bannerName) {
            //Admob Case
            case "admob":
                displayAdmobBanner(myBannerLayout);
                return;

        }


            //Display the Default if All of above Fails
        String defaultBanner = banners.valueAt(0);
            // Recursion stops when the failing name already equals the index-0 default (ignoring
            // case), so an unhandled default ends with no banner instead of looping.
            if (defaultBanner.compareToIgnoreCase(bannerName) != 0) {
                displayBanner(defaultBanner);
            }

    }

    /** Load and display the ADMOB Banner in the Given Layout */
    public void displayAdmobBanner(RelativeLayout layout) {

        // A fresh AdView is created on each call and replaces the field, so onDestroy only
        // destroys the latest one.
        adView = new com.google.android.gms.ads.AdView(myContext);
        adView.setAdUnitId(myContext.getString(R.string.admob_banner_id));
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.loadAd(new AdRequest.Builder().build());
        layout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                //real displays
                myBannerLayout.startAnimation(selectInAnimation((int) (Math.random() * 5)));
                myBannerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                String defaultBanner = banners.valueAt(0);
                if (defaultBanner.compareToIgnoreCase("admob") != 0) {
                    // Clears the failed AdView before showing the default network. If admob is
                    // itself the default, the layout simply stays hidden.
                    myBannerLayout.removeAllViews();
                    displayBanner(defaultBanner);
                }
            }
        });

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onBackPressed() {

    }

    public void onDestroy() {
        // Releases only the most recent banner AdView.
        if (adView != null) adView.destroy();
    }


    /*------------------------------Interstitial Work-----------------------------------*/

    public void prepareInterstitial() {
        // Picks the network by weighted random and starts its load. The ad is shown later by
        // showInterstitial, once the listener marks it ready.
        int vPosition = randomEntry("interstitial");
            String networkName = interstitials.valueAt(vPosition);
            if (isDebug) {
                Log.e("interstitial", "Trying to Create"+networkName);
            }
            createInterstitial(networkName);
    }

    /** Calling this method would show the Interstitial Prepared by any Interstitial Network
     * @return boolean True if Interstitial is shown successfully, else return false
     * */
    public boolean showInterstitial() {
        boolean result = false;
        // Nothing is shown unless a load listener has already recorded a ready network; this
        // method never starts a load itself.
        if (readyToShowInterstitialNetwork.compareToIgnoreCase("noNetwork") != 0) {
            if (isDebug) {
                Log.e("interstitial", "Trying to Show"+readyToShowInterstitialNetwork);
            }
            result = showInterstitial(readyToShowInterstitialNetwork);
        }
        return result;
    }

    /** Calling this method would show the Interstitial Prepared by any Interstitial Network Immediately
     * If Prepared already
     * @return boolean True if Interstitial is shown successfully, else return false
     * */
    public boolean showInterstitialIfReady() {

        if (readyToShowInterstitialNetwork.compareToIgnoreCase("noNetwork") != 0) {
            if (isDebug) {
                Log.e("interstitial", "Trying to Show"+readyToShowInterstitialNetwork);
            }
            return showInterstitial(readyToShowInterstitialNetwork);
        }
        //create interstitial on next available asset

        int vPosition = randomEntry("interstitial");
        String defaultNetwork = interstitials.valueAt(vPosition);
        if (isDebug) {
            Log.e("interstitial", "Trying to Create"+defaultNetwork);
        }
        // When nothing is ready, a load is started for a later show and false is returned, because
        // createInterstitial always returns false.
        return createInterstitial(defaultNetwork);
    }

    /**Create Any kind of interstitial Using the Network provider
     * Also Displays over Debugger
     * @return boolean True if Interstitial is shown successfully, else return false
     * */
    public boolean createInterstitial(String networkName) {
        // Loading is asynchronous, so every path here returns false; readiness is reported only
        // through the listener.
        switch (networkName) {
            //admob
            case "admob":
                createAdmobInterstitial();
                return false;

        }
        // An unhandled name is retried with the index-0 network, unless that is the same name,
        // which ends the recursion.
        String defaultNetwork = interstitials.valueAt(0);
        if (defaultNetwork.compareToIgnoreCase(networkName) != 0) {
            return createInterstitial(defaultNetwork);
        }
        return false;

    }

    /**
     * Show any kind of interstitial Using the Network provider
     * Also Displays over Debugger
     * @return boolean True if Interstitial is shown successfully, else return false
     * */
    public boolean showInterstitial(String networkName) {
        boolean interstitialShowed = false;
        // Dispatches to the network's show method. An unhandled name is retried with the index-0
        // default, using the same stopping rule as createInterstitial.
        switch (networkName) {

            //admob
            case "admob":
                interstitialShowed = showAdmobInterstitial();
                return interstitialShowed;

        }

        String defaultNetwork = interstitials.valueAt(0);
        if (defaultNetwork.compareToIgnoreCase(networkName) != 0) {
            interstitialShowed = showInterstitial(defaultNetwork);
        }
        return interstitialShowed;
    }

    /**Create ADMOB Interstitial Using the Network provider
     * Also Displays over Debugger
     * */
    public void createAdmobInterstitial() {

        // Each call replaces the previous InterstitialAd, which showAdmobInterstitial then checks
        // with isLoaded.
        admobInterstitialAd = new InterstitialAd(myContext);
        admobInterstitialAd.setAdUnitId(myContext.getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitialAd.loadAd(adRequest);
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (isDebug) {
                    Log.e("interstitial", "Fail to create Admob Interstitial with errorcode" + errorCode);
                }
                // Readiness is cleared so showInterstitial will not try a failed ad. The default
                // network is then tried, unless admob is the default, which avoids a retry loop.
                readyToShowInterstitialNetwork = "noNetwork";
                // display default
                String defaultNetwork = interstitials.valueAt(0);
                if (defaultNetwork.compareToIgnoreCase("admob") != 0) {
                    createInterstitial(defaultNetwork);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Marks admob as ready, so the next showInterstitial call reaches
                // showAdmobInterstitial.
                readyToShowInterstitialNetwork = "admob";
                if (isDebug) {
                    Log.e("interstitial", "Admob insterstial load Success");
                }

            }
        });

    }

    //Show ADMOB Interstital
    private boolean showAdmobInterstitial() {
        boolean interstitialShowed = false;
        if (admobInterstitialAd != null) {
            // isLoaded guards against showing before the load completes, even when the flag says
            // ready.
            if (admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
                interstitialShowed = true;
            }
        }
        //Reset the variable to its initial state
        readyToShowInterstitialNetwork = "noNetwork";

        if (isDebug) {
            if (interstitialShowed){
                Log.e("interstitial", "Admob Shown Successfully");
            }else{
                Log.e("interstitial", "Admob Showing Failed");
            }

        }
        return interstitialShowed;
    }


    /*-------------------------------Native Ads Work------------------------------*/


    public BaseAdapter adapterForNativeAds(BaseAdapter completeAdapterList) {
        // In debug mode the list is returned untouched, without choosing a network.
        if (isDebug) return completeAdapterList;
        int vPosition = randomEntry("native");
        // The chosen network is passed on, but the overload below returns the same adapter for
        // every name.
        return adapterForNativeAds(completeAdapterList, natives.valueAt(vPosition));
    }

    /**
     * This Function can be Used for embedding native ads inside regular Main list
     */
    public BaseAdapter adapterForNativeAds(BaseAdapter completeAdapterList, String networkName) {
        return completeAdapterList;
    }
    /*----------------------------Device Independent Miscellaneous work---------------------------*/
    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits; both the large and xlarge size classes count as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Maps ids 0..4 to named exit animations; any other id gets the shake animation.
     */
    private Animation selectOutAnimation(int showId) {
        Animation selectedAnimation = null;
        switch (showId) {
            case 0:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.push_left_out);
                break;
            case 1:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.zoom_exit);
                break;
            case 2:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.shake);
                break;
            case 3:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.push_up_out);
                break;
            case 4:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.push_down_out);
                break;
            default:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.shake);
                break;
        }

        return selectedAnimation;
    }

    /**
     * Same scheme as selectOutAnimation, but with entrance animations; ids outside 0..4 also get
     * shake.
     */
    private Animation selectInAnimation(int vPosition) {
        Animation selectedAnimation = null;
        switch (vPosition) {
            case 0:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.push_left_in);
                break;
            case 1:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.zoom_enter);
                break;
            case 2:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.shake);
                break;
            case 3:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.push_up_in);
                break;
            case 4:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.push_down_in);
                break;
            default:
                selectedAnimation = AnimationUtils.loadAnimation(myContext, R.anim.shake);
                break;
        }

        return selectedAnimation;
    }


    /**Picks a weighted random index for the given ad type, favouring the earlier entries */
    public int randomEntry(String adType) {

        int vPosition = 0;
        int tSize = 0;
        double baseValue = 100.0;
        switch (adType) {
            case "banner":
                tSize = banners.size();
                break;
            case "interstitial":
                tSize = interstitials.size();
                break;
            case "native":
                tSize = natives.size();
                break;
            default:
                tSize = 0;
        }

        // Zero or one entries always give index 0, so callers read position 0 directly.
        if (tSize <=1) return 0;
        double randomPossibilities[] = new double[tSize];
        double probabiltyAdjustPercent = 70.0; //The base value of our probability system
        double eachPossibilityScore = 0;
        double remainingValue = 100.0;//base 100 probability system
        int counterForRandomPos = tSize;
        for (int I = 0; I < randomPossibilities.length; I++) {
            remainingValue -= eachPossibilityScore;

            // Each score is the remaining share minus a part scaled by 70 percent of it, so
            // weights fall off by position and always sum to 100. Two entries give 100-0.5*70=65,
            // then 35. Three give about 53.3, 30.3 and 16.3, with the last taking whatever
            // remains.
            eachPossibilityScore = remainingValue - ((double) (counterForRandomPos - 1) / (double) counterForRandomPos) * (probabiltyAdjustPercent / (baseValue / remainingValue));
            randomPossibilities[I] = eachPossibilityScore;
            counterForRandomPos--;
        }

        // nextInt(100) yields 0..99. With the <= test below, two entries give 66 values (0..65) to
        // index 0 and 34 values (66..99) to index 1.
        int percentage = (new Random().nextInt(100));
        double rangeStart = 0.0;
        double rangeEnd = 0.0;

        for (int I = 0; I < randomPossibilities.length; I++) {
            rangeEnd = rangeStart + randomPossibilities[I];

            if ((percentage <= rangeEnd)) {
                vPosition = I;
                break;
            } else {
                rangeStart = rangeEnd;
            }
        }

        // The result is a position in the sorted SparseArray, not a preference key.
        return vPosition;
    }

}
