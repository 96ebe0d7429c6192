// Stand-in for the Batmobi ad SDK's BatAdType: a small working replacement holding the one ad
// type the code requests (native).
package com.batmobi;

public enum BatAdType {
    NATIVE(1);

    private final int type;

    BatAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
