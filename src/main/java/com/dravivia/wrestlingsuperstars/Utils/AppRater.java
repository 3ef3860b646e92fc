/*
 * Counts app launches in its own preferences file. Once both the count and the time since the
 * first counted launch reach their thresholds, it shows a three-button rating dialog. app_launched
 * must run on every launch; it stores the updated count before it decides whether to prompt. The
 * dialog's buttons either stop all later prompts or clear the counters so that counting starts
 * over.
 */
package com.dravivia.wrestlingsuperstars.Utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dravivia.wrestlingsuperstars.R;

import java.util.concurrent.TimeUnit;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {

    /**
     * Both thresholds must be met: at least 3 days since the first counted launch, and at least 7
     * launches with the current one included.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static final String PREFS_NAME = "apprater";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String DATE_FIRST_LAUNCH = "date_firstlaunch";

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once Rate or No, thanks has set this flag, launches are no longer counted and the prompt
        // never shows again.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;

        SharedPreferences.Editor editor = prefs.edit();
        // The current launch is counted before the check, so with 6 stored launches this launch
        // makes 7 and can prompt.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        editor.putLong(LAUNCH_COUNT, launchCount);

        long dateFirstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
        // A value of 0 means no first launch is recorded, either on a fresh install or after
        // Remind me later removed the key. In that case the current time starts the day count.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong(DATE_FIRST_LAUNCH, dateFirstLaunch);
        }
        editor.apply();

        // Example: with the first launch 3 days ago and 7 launches counted, the dialog shows. With
        // 11 launches but only 1 day since the first, it does not.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= dateFirstLaunch + TimeUnit.DAYS.toMillis(DAYS_UNTIL_PROMPT)) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store is opened, so the prompt stays off
                        // even if opening the store fails below.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        String appPackageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later: the launches and days are counted again from the next launch.
                        prefs.edit().remove(LAUNCH_COUNT).remove(DATE_FIRST_LAUNCH).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
