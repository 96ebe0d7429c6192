// Stand-in for Google Mobile Ads' com.google.android.gms.ads.NativeExpressAdView: a plain, empty
// view so the code's AdMob branches compile; that network can't be reached here, so none is
// ever loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
