/*
 * Hosts the interstitial page. It copies the intent's unique id and touch type into a
 * DefaultStyleFragment's arguments and adds the fragment over the whole content area. When
 * destroyed, it tells the fragment first and then sends a local broadcast, addressed to that
 * unique id, that the ad was dismissed.
 */
package com.business.tools.ad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.business.tools.ad.interstitial.style.DefaultStyleFragment;
import com.business.tools.ad.interstitial.style.InterstitialFragment;

/**
 * Shows the ad stored under the intent's unique id in DefaultStyleFragment and reports the
 * dismissal to that ad's InterstitialAd when it closes.
 */
public class InterstitialActivity extends Activity {

    private String uniqueId;
    private InterstitialFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uniqueId = intent.getStringExtra(InterstitialAd.INTERSTITIAL_UNIQUE_ID);
        Bundle args = new Bundle();
        args.putString(InterstitialAd.INTERSTITIAL_UNIQUE_ID, uniqueId);
        // A missing touch type defaults to 1, the same default the fragment uses.
        args.putInt(InterstitialAd.INTERSTITIAL_AD_TOUCH_TYPE, intent.getIntExtra(InterstitialAd.INTERSTITIAL_AD_TOUCH_TYPE, 1));
        fragment = new DefaultStyleFragment();
        fragment.setArguments(args);
        // android.R.id.content is the activity's root content container, so the page fills the
        // window.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        if (fragment != null) {
            // Gives the fragment a turn before the dismissal is announced.
            fragment.onActivityDestroy();
        }
        // Adding the unique id to the action makes only receivers registered for that ad's action
        // string get the broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(InterstitialAd.ACTION_DISMISSED + ":" + uniqueId));
        super.onDestroy();
    }
}
