/*
 * Checks how the app syncs with the stub backend. On first start it should register the app at
 * version 1, hold four ad rows there, and store and show three suggestions. A raised backend
 * version should bring in new ad entries that the banner then follows, and a stopped backend
 * should leave the local ad config with no suggestions. Suggestions that arrive late should
 * refresh the list already on screen, and suggestions are fetched again only after an hour. Each
 * test drives the shared `backend` field and then reads what the app wrote into its default
 * SharedPreferences.
 */
package com.dravivia.wrestlingsuperstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import server.StubBackend;

public class ServerSyncTest extends AppHarness {

    /**
     * The appid the app is keyed by in the backend's apps and adEntries tables; it is not the bare
     * package name.
     */
    static final String APP_ID = "com.dravivia.wrestlingsuperstars_V4";

    /**
     * The app's default preferences, where the sync keeps version, adEntries, suggestionEntries
     * and its fetch timestamp.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static int shownSuggestions(AppsListActivity activity) {
        // The fragment's list takes the id of the layout's <fragment> tag.
        return ((ListView) activity.findViewById(R.id.apps_list_fragment)).getAdapter().getCount();
    }

    @Test
    public void firstStartRegistersTheAppAndStoresTheSuggestions() throws Exception {
        AppsListActivity list = (AppsListActivity) launch();
        assertEquals(1, backend.app(APP_ID).getInt("version"));
        // The table may also hold rows of other apps, so only rows carrying APP_ID are counted.
        int ours = 0;
        for (int i = 0; i < backend.adEntries.length(); i++) {
            if (backend.adEntries.getJSONObject(i).getString("appid").equals(APP_ID)) ours++;
        }
        assertEquals(4, ours);
        // The stored string keeps the backend's wrapping object, with the array under the same key
        // "suggestionEntries".
        assertEquals(3, new JSONObject(prefs().getString("suggestionEntries", ""))
                .getJSONArray("suggestionEntries").length());
        assertEquals(3, shownSuggestions(list));
    }

    @Test
    public void aNewerVersionStoresTheNewAdEntriesThatTheAdsThenUse() throws Exception {
        app();
        // The version goes from 1 to 2, so on restart the backend is newer than what the app
        // stored.
        backend.app(APP_ID).put("version", 2);
        JSONArray newEntries = new JSONArray();
        for (String[] entry : new String[][]{{"noNetwork", "banner"}, {"admob", "interstitial"}, {"admob", "native"}}) {
            newEntries.put(new JSONObject().put("appid", APP_ID).put("network", entry[0]).put("type", entry[1]).put("preference", 1));
        }
        // save keyed by appid removes every row of APP_ID (four after the first start) and appends
        // these three.
        backend.save(backend.adEntries, "appid", newEntries);
        restartApp();

        assertEquals(2, prefs().getInt("version", 0));
        // A noNetwork entry in the stored string shows that the new rows replaced the stored ad
        // entries.
        assertTrue(prefs().getString("adEntries", "").contains("noNetwork"));
        ThumbsActivity thumbs = start(new Intent(app(), ThumbsActivity.class));
        RelativeLayout banner = thumbs.findViewById(R.id.banner_layout);
        // With the banner entry on network noNetwork, the banner layout stays empty and is hidden.
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aBackendThatIsDownLeavesTheLocalAdConfigAndNoSuggestions() throws Exception {
        // stop closes both servers and the tunnel, so every request the app makes fails.
        backend.stop();
        AppsListActivity list = (AppsListActivity) launch();
        assertEquals(MyApplication.myServerInfo.localAdProvidersJson().toString(), prefs().getString("adEntries", ""));
        assertFalse(prefs().contains("suggestionEntries"));
        assertEquals(0, shownSuggestions(list));
    }

    @Test
    public void suggestionsThatArriveLaterRefreshTheListOnScreen() throws Exception {
        backend.stop();
        AppsListActivity list = (AppsListActivity) launch();
        // The new backend binds fresh ephemeral ports, so the proxy properties must point at them;
        // otherwise the app still reaches the closed ones.
        backend = new StubBackend(Paths.get("stubs/backend"));
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("https.proxyPort", String.valueOf(backend.tunnelPort()));
        // The sync is started by hand and its answer lands asynchronously, so idle() must run
        // before the list is counted.
        MyApplication.myServerInfo.update();
        idle();
        assertEquals(3, shownSuggestions(list));
    }

    @Test
    public void suggestionsAreFetchedAgainOnlyAfterAnHour() throws Exception {
        app();
        // The backend serves suggestions by developer_store_id, so this row is returned only for
        // the id the app asks with.
        backend.save(backend.suggestions, "s_appid", new JSONArray().put(new JSONObject()
                .put("s_appid", "com.dravivia.newone").put("s_appname", "New One")
                .put("s_appicon_address", "http://server.example/icons/ring.png").put("developer_store_id", "Dravivia..GooglePlay")));
        restartApp();
        // The first start has only just fetched, so this restart keeps the stored suggestions and
        // the new row is absent.
        assertFalse(prefs().getString("suggestionEntries", "").contains("New One"));

        // The timestamp is in minutes since the epoch; storing now minus 60 makes exactly an hour
        // look elapsed, so the next start fetches again.
        long minutesNow = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        prefs().edit().putLong("seggestionsTimeKey", minutesNow - 60).commit();
        restartApp();
        assertTrue(prefs().getString("suggestionEntries", "").contains("New One"));
    }
}
