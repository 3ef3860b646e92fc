/*
 * Base class for the Robolectric tests. Before each test it starts a StubBackend on a local port
 * and routes the JVM's HTTP and HTTPS traffic through it. After each test it stops the backend and
 * clears singletons that would carry state into the next test. The static helpers drive the app
 * from outside: they start activities from intents, drain the main looper, follow the intent one
 * activity started to the next, and recreate the application on its stored data.
 */
package com.dravivia.wrestlingsuperstars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.StubBackend;

/**
 * Runs the app as Android does from its manifest, against the stub backend on loopback: the JVM's
 * HTTP and HTTPS proxy settings point the app's own addresses at it, and its certificate is the one
 * trusted. The app starts on first use.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppHarness {

    /**
     * A new instance per test, serving files under stubs/backend.
     */
    protected StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StubBackend(Paths.get("stubs/backend"));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("https.proxyHost", "localhost");
        // HTTPS goes through a separate tunnel port. The trust store set below holds the
        // certificate the backend presents, with its password taken from StubBackend.
        System.setProperty("https.proxyPort", String.valueOf(backend.tunnelPort()));
        System.setProperty("javax.net.ssl.trustStore", "stubs/backend/server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", StubBackend.KEYSTORE_PASSWORD);
        // The server sync's AsyncTask runs where it is started, so each start ends synced.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // The image loader is a process-wide singleton. Destroying it lets the next test's
        // application initialise it afresh.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // A static field of the application, cleared so that a fragment from this test cannot
        // reach the next one.
        MyApplication.appsListFragment = null;
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the app again on the data that the last start left, as a later launch would. */
    protected static MyApplication restartApp() {
        Context base = app().getBaseContext();
        // The new application is attached to the old base context, so it sees the same preferences
        // and files. attach is package-private, hence the reflection call.
        MyApplication again = new MyApplication();
        ReflectionHelpers.callInstanceMethod(again, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        again.onCreate();
        idle();
        return again;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (image loads come from other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 10 seconds, polling every 10 ms. Each round first drains the main looper
        // so callbacks posted by background loads can run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** The LAUNCHER activity of the manifest, created, started and resumed. */
    protected static Activity launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launch);
    }

    /** The activity that the intent names, as the activity that asked for it would see it open. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent must name a component, because the activity class is loaded from that name.
        // setup() carries the activity through create, start and resume before the looper is
        // drained.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The thumbnails screen, as the launcher activity opens it. */
    protected static ThumbsActivity thumbs() throws Exception {
        return next(launch());
    }

    /** The thumbnails page with the given number, as the pager holds it. */
    protected static ThumbPageFragment page(ThumbsActivity thumbs, int number) {
        for (Fragment fragment : thumbs.getSupportFragmentManager().getFragments()) {
            // Every fragment of the activity is cast to ThumbPageFragment, so this helper expects
            // no other fragment types on the thumbnails screen.
            if (((ThumbPageFragment) fragment).pageNumber == number) return (ThumbPageFragment) fragment;
        }
        throw new AssertionError("no page " + number);
    }

    /** The activity that the given one started last, opened. */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be followed once. If none was started, it returns null and start fails.
        return start(shadowOf(from).getNextStartedActivity());
    }
}
