// Stand-in for the Batmobi ad SDK's ThirdSDKListener: a small working replacement; the listener
// handed to a third-party adapter's load (the adapters here never call it).
package com.batmobi;

public interface ThirdSDKListener {
}
