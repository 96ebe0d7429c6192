// Stand-in for the Batmobi ad SDK's IThirdSDK: a small working replacement, the adapter
// interface for third-party networks handed to BatAdBuild.Builder.setIThirdSDKs.
package com.batmobi;

public interface IThirdSDK {
    String sdkName();

    void load(ThirdSDKListener listener, String placementId);
}
