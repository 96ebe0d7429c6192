// Stand-in for MoPub's com.mopub.mobileads.MoPubView: a plain, empty banner view so the code's
// MoPub branches compile; that network can't be reached here, so none is ever loaded.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

public class MoPubView extends View {

    public MoPubView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
