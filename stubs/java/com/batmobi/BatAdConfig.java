// Stand-in for the Batmobi ad SDK's BatAdConfig: a small working replacement holding the
// creative sizes a load keeps when its BatAdBuild names none.
package com.batmobi;

public class BatAdConfig {
    String[] creatives;

    public void setCreatives(String... sizes) {
        creatives = sizes;
    }
}
