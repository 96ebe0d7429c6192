/*
 * Implements IThirdSDK with no behaviour: sdkName returns null, and load ignores its listener and
 * placement id.
 */
package com.business.tools.ad.third.admob;

import com.batmobi.IThirdSDK;
import com.batmobi.ThirdSDKListener;

public class AdMobImpl implements IThirdSDK{

    @Override
    public String sdkName() {
        return null;
    }

    @Override
    public void load(ThirdSDKListener listener,  String placementId) {

    }
}
