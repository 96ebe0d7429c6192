// Stand-in for the Facebook Audience Network's com.facebook.ads.AdChoicesView: a plain, empty
// view standing where the network's AdChoices badge of a NativeAd would go.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        this(context, nativeAd, false);
    }

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
