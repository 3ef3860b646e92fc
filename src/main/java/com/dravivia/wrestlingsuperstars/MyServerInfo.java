/*
 * Keeps this app's ad-provider list and suggestion list in the default shared preferences, and
 * refreshes both from a remote PHP endpoint. update() fills the preferences with locally built ad
 * entries on first run. It then starts UpdateTask, which runs in the background: it refetches
 * suggestions at most once per 60 minutes, and compares the stored version with the server's to
 * either download new ad entries or upload the local tables. Every request goes through
 * doPostOperation, which returns an empty string on any failure, so callers check length and JSON
 * validity before storing anything. When something was stored, MyApplication is told on the main
 * thread to rebuild its objects from preferences.
 */
package com.dravivia.wrestlingsuperstars;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServerInfo {

    /**
     * SINGLETON
     */
    private static MyServerInfo mInstance= null;
    /*
    * CONSTANTS
    * */
    public static final String adEntriesJsonKey = "adEntries";
    public static final String suggestionEntriesJsonKey = "suggestionEntries";
    /**
     * Preference key holding the minute count, since the epoch, of the last stored suggestions
     * fetch or of the first check.
     */
    private static final String timeKey4Suggestions= "seggestionsTimeKey";
    /**
     * Endpoint file names are appended straight to this base, so it has to end with a slash.
     */
    public static String phpBaseUrl ="https://server.example/AppsRelated/android/";
    public static String appsBaseLink="https://play.google.com/store/apps/details?id=";
    /**
     * Joins the developer name and store name into the suggestions request id, e.g. "Dev" and
     * "Play" give "Dev..Play".
     */
    public static final String storeSeparator="..";
    /**
     * Minimum gap, in minutes, between suggestion refreshes, measured against the value stored
     * under timeKey4Suggestions.
     */
    private static final int minutesBetweenSuggestionsRequest= 60;
    /*
    * INSTANCE
    * */
    public SharedPreferences sharedPreferences=null;
    public Context theContext= null;


    public MyServerInfo(Context theContext) {
        this.theContext = theContext;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(theContext);
    }

    /**
     * Returns the shared instance; the context is only used when the instance does not exist yet.
     */
    public static MyServerInfo getInstance(Context theContext) {
        if (mInstance == null) {

            mInstance = new MyServerInfo(theContext);
        }
        return mInstance;
    }

    public void update(){
        // A missing "version" marks first run: the version is set to 1 and the local ad list is
        // stored, so ads have providers before any server answer arrives.
        if(! sharedPreferences.contains("version")) {
            sharedPreferences.edit().putInt("version", 1).apply();

            //Load AdProviders from local to shared;
            String localJsonData = localAdProvidersJson().toString();
            sharedPreferences.edit().putString(MyServerInfo.adEntriesJsonKey, localJsonData).apply();
        }

        (new UpdateTask()).execute();
    }

    /**
     * Any exception thrown while MyApplication rebuilds its objects is printed and swallowed, so
     * it does not escape onPostExecute.
     */
    private void updateObjectsFromPreferences(){

        try {
            MyApplication.updateObjectFromServerData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The app id is the package name plus "_V4", the same id used by the version check and the
     * uploaded records; returns "" when the request fails.
     */
    public String getRemoteJsonAdEntries() {
        String responsResult =  "";
        final String appId = theContext.getPackageName()+"_V4";
        String requestString = MyServerInfo.phpBaseUrl + "get_ads_in_json.php?appid=" + appId;

        try {
            responsResult=doPostOperation(requestString);
        }catch (Exception e){
            e.printStackTrace();
        }
        return responsResult;
    }


    public String getRemoteJsonSuggestionEntries() {
        String responsResult =  "";

        try {
            // The id is URL-encoded because it is built from resource strings that may contain
            // spaces or symbols.
            String suggestionEntryId =  URLEncoder.encode(theContext.getString(R.string.developer_name)
                    + MyServerInfo.storeSeparator+theContext.getString(R.string.default_store),"UTF-8");
            String requestString = MyServerInfo.phpBaseUrl + "get_suggestions_in_json.php?developer_store_id=" + suggestionEntryId;
            responsResult=doPostOperation(requestString);

        }catch (Exception e){
            e.printStackTrace();
        }
        return responsResult;
    }

    /**
     * Sends the app record first, then the ad table, each as URL-encoded JSON in the query string;
     * both responses are ignored. UpdateTask calls this when the server reports version -1.
     */
    public void sendLocalTableEntriesToServer(){

        String appJsonString = localAppJson().toString();
        String adProvidersJsonString = localAdProvidersJson().toString();
        String appRequestString,adProvidersRequestString;

        try{
            appRequestString = MyServerInfo.phpBaseUrl+"save_app.php?json="+ URLEncoder.encode(appJsonString, "UTF-8");
            adProvidersRequestString = MyServerInfo.phpBaseUrl+"save_ads.php?json="+URLEncoder.encode(adProvidersJsonString, "UTF-8");

            doPostOperation(appRequestString);
            doPostOperation(adProvidersRequestString);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * An empty body, a non-numeric body or any exception all give 0, which UpdateTask treats as
     * "leave the ads alone"; -1 and positive values come only from the server.
     */
    public int getRemoteVersion() {

        int respons=0;
        final String appId = theContext.getPackageName()+"_V4";
        String requestString = MyServerInfo.phpBaseUrl+"get_version.php?appid="+appId;

        try{
            final String resultString=doPostOperation(requestString);
            respons = Integer.parseInt(resultString);
        }catch(Exception e){
            respons=0;
            e.printStackTrace();
        }
        return respons;
    }


    /**
     * Builds the record sent to save_app.php, with the locally stored version, or 1 if none is
     * stored.
     */
    public JSONObject localAppJson(){
        final String appid = theContext.getPackageName() + "_V4";
        String appName= theContext.getString(R.string.app_name);
        String developerName = theContext.getString(R.string.developer_name);
        int versionNumber = sharedPreferences.getInt("version", 1);
        final String applink = "https://play.google.com/store/apps/details?id=" + theContext.getPackageName();

        JSONObject respons = new JSONObject();

        try {
            respons.put("appid", appid);
            respons.put("appname", appName);
            respons.put("developername", developerName);
            respons.put("version", versionNumber);
            respons.put("applink", applink);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return respons;
    }

    /**
     * Flattens the three local lists into one array under adEntriesJsonKey. The preference
     * restarts at 1 for each type and rises by one per entry in list order: the two interstitial
     * entries get preferences 1 and 2. On JSONException the object is returned without the array.
     */
    public JSONObject localAdProvidersJson(){
        JSONObject respons= new JSONObject();
        JSONArray jsArray= new JSONArray();

        try{
            String appId = theContext.getPackageName() + "_V4";
            String network;
            String type;
            int pref;

            //banners
            type = "banner";
            pref = 1;
            for(String theBanner : localBanners()) {
                network = theBanner;
                jsArray.put(createAdEntry(appId, network, type, pref));
                pref += 1;
            }

            //interstitials
            type = "interstitial";
            pref=1;
            for(String theIst: localInterstitials()){
                network = theIst;
                jsArray.put(createAdEntry(appId, network, type, pref));
                pref += 1;
            }

            //natives
            type = "native";
            pref=1;
            for(String theNative: localNatives()){
                network = theNative;
                jsArray.put(createAdEntry(appId, network, type, pref));
                pref += 1;
            }

            respons.put(adEntriesJsonKey, jsArray);
        }catch (JSONException jsone){
            Log.e("AppLog", "Error creating adProviders json: " + jsone.getMessage());
        }

        return respons;
    }

    /**
     * Local fallback order per ad type; repeated names are allowed, and each becomes its own
     * ranked entry.
     */
    public String[] localBanners(){
        return new String[] {
                "admob"
        };
    }
    public String[] localInterstitials(){
        return new String[] {
                "admob",
                "admob"
        };
    }
    public String[] localNatives(){
        return new String[] {
                "admob"
        };
    }

    /**
     * On a JSONException the partly filled object is returned.
     */
    public JSONObject createAdEntry(String appId, String network, String type, int pref){
        JSONObject adEntry= new JSONObject();

        try {
            adEntry.put("appid", appId);
            adEntry.put("network", network);
            adEntry.put("type", type);
            adEntry.put("preference", pref);
        }
        catch(JSONException jsone){
            jsone.printStackTrace();
        }

        return adEntry;
    }



    /**
     * False when there is no active network or it is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)theContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Tries to parse as an object first, then as an array; true if either parse succeeds.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch(JSONException ex) {
            try {
                new JSONArray(test);
            } catch(JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parameters travel in the URL's query string and the body is empty. Only an HTTP 200 returns
     * content; other codes, timeouts and exceptions give "". The connection is disconnected in
     * finally on every path.
     */
    public String doPostOperation(String requestString){
        String result="";
        HttpURLConnection conn = null;
        try{

            URL requestUrl = new URL(requestString);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Opening and closing the output stream with nothing written completes an empty-body
            // POST before the response code is read.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are joined without separators, so a multi-line response becomes one
                // string.
                while ((line = br.readLine()) != null) {
                    result += line;
                }
                br.close();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (conn != null) conn.disconnect();
        }


        return result;
    }


    /**
     * Inner class so the background work can use the enclosing instance's preferences and request
     * methods; the Boolean from doInBackground reaches onPostExecute on the main thread.
     */
    class UpdateTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean respons= false;

            // Without a connected network nothing is requested and false is returned.
            if( isNetworkAvailable() ) {

                int localVersionNumber = sharedPreferences.getInt("version", 1);
                int remoteVersionNumber= getRemoteVersion();
                // Whole minutes since the epoch, the unit used for the stored timestamp.
                long currentTime = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
                long timeFromLastSuggestionsRequest=0;

                // On the first check the timestamp is stored and the gap stays 0, so suggestions
                // are fetched only if none are stored yet; commit() writes it synchronously.
                if(!sharedPreferences.contains(timeKey4Suggestions)){
                    sharedPreferences.edit().putLong(timeKey4Suggestions,currentTime).commit();
                }else{
                    timeFromLastSuggestionsRequest = Math.abs(currentTime-sharedPreferences.getLong(timeKey4Suggestions,0));
                }

                Boolean suggetionsUpdated=false;

                // Example: last stored at minute 1000, now 1065, gap 65 ≥ 60, so suggestions are
                // fetched.
                if(!sharedPreferences.contains(MyServerInfo.suggestionEntriesJsonKey)
                        || timeFromLastSuggestionsRequest>= minutesBetweenSuggestionsRequest ){

                    String remoteJsonSuggestionEntriesString= getRemoteJsonSuggestionEntries();
                    Log.e("AppLog","Got remoteJsonSuggestionEntriesString="+remoteJsonSuggestionEntriesString);
                    // Responses of 27 characters or fewer are dropped, as is invalid JSON. The
                    // timestamp advances only when a result is stored, so a failed fetch is tried
                    // again on the next update.
                    if (remoteJsonSuggestionEntriesString.length()>27 && isJSONValid(remoteJsonSuggestionEntriesString)){
                        sharedPreferences.edit().putString(MyServerInfo.suggestionEntriesJsonKey, remoteJsonSuggestionEntriesString).apply();
                        sharedPreferences.edit().putLong(timeKey4Suggestions, currentTime).commit();
                        suggetionsUpdated=true;
                    }

                }

                // A version of 0 skips all ad handling; the result then reports only whether
                // suggestions changed.
                if(remoteVersionNumber==0){
                    return suggetionsUpdated;
                }
                else if(remoteVersionNumber==-1){
                    sendLocalTableEntriesToServer();
                }else if(localVersionNumber < remoteVersionNumber){

                    // Ads are fetched only when the server version is higher, e.g. local 3 and
                    // remote 4. The stored version is raised only after a valid payload is saved,
                    // so a failed download is retried on the next update.
                    String remoteJsonAdEntriesString= getRemoteJsonAdEntries();
                    if (remoteJsonAdEntriesString.length()>1 && isJSONValid(remoteJsonAdEntriesString)){

                        sharedPreferences.edit().putString(MyServerInfo.adEntriesJsonKey, remoteJsonAdEntriesString).apply();
                        sharedPreferences.edit().putInt("version", remoteVersionNumber).apply();
                        // Returns right away, reporting an update even if suggestions were not
                        // refreshed.
                        return true;

                    }

                }

                if(suggetionsUpdated)
                    respons=true;

            }

            return respons;
        }

        @Override
        protected void onPostExecute(Boolean isSomethingUpdated) {
            super.onPostExecute(isSomethingUpdated);
            // The rebuild from preferences only happens when something was stored.
            if(isSomethingUpdated)
                updateObjectsFromPreferences();
        }
    }

}
