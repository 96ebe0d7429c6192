/*
 * The base for interstitial page fragments. onCreate reads the unique id and touch type from the
 * arguments. onCreateView inflates the subclass's layout into contentView and then calls the
 * subclass's init. findViewById searches that view.
 */
package com.business.tools.ad.interstitial.style;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.business.tools.ad.interstitial.InterstitialAd;

/**
 * Base of the interstitial pages. The arguments carry the ad's unique id and touch type; the page
 * inflates getContentViewId() into contentView and then runs init().
 */
public abstract class InterstitialFragment extends Fragment {

    protected String mUniqueId;
    protected int touchType;
    protected View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUniqueId = args.getString(InterstitialAd.INTERSTITIAL_UNIQUE_ID);
            // Missing arguments leave mUniqueId null and touchType 0. An argument bundle without a
            // touch type gives 1.
            touchType = args.getInt(InterstitialAd.INTERSTITIAL_AD_TOUCH_TYPE, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getContentViewId(), container, false);
        // init runs after contentView is set, so findViewById already works inside it.
        init();
        return contentView;
    }

    protected View findViewById(int id) {
        // Valid only after onCreateView has set contentView.
        return contentView.findViewById(id);
    }

    /**
     * Called by InterstitialActivity when it is destroyed.
     */
    public void onActivityDestroy() {
    }

    /**
     * Subclasses bind their views here.
     */
    protected abstract void init();

    protected abstract int getContentViewId();
}
