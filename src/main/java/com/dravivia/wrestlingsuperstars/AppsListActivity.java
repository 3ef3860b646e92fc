/*
 * Hosts the suggested-apps list and opens the store page of whichever app is chosen in it. On
 * creation it starts the Mobile Ads SDK, launches ThumbsActivity at once, then shows its own
 * layout, whose this-app item launches ThumbsActivity again with a push-down transition.
 */
package com.dravivia.wrestlingsuperstars;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.MobileAds;
import com.dravivia.wrestlingsuperstars.Model.SuggestedApp;

public class AppsListActivity  extends FragmentActivity
        implements AppsListFragment.OnFragmentInteractionListener {
    @Override
    public void onFragmentInteraction(SuggestedApp suggestedApp){

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + suggestedApp.appID)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(suggestedApp.appAddress)));
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

        // ThumbsActivity is started before this activity sets its content view, so it opens over
        // this screen straight away.
        startActivity(new Intent(this,ThumbsActivity.class));
        setContentView(R.layout.apps_list_activity);

        final View thisAppItem=findViewById(R.id.this_app_item);
        thisAppItem.setOnTouchListener(MyApplication.STYLISH_TOUCH_LISTENER);
        thisAppItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(AppsListActivity.this,ThumbsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

            }
        });


    }





}
