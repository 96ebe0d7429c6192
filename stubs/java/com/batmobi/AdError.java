// Stand-in for the Batmobi ad SDK's AdError: a small working replacement carrying the code and
// message of a failed load (BatmobiLib reports not initialised, server unreachable, no fill).
package com.batmobi;

public class AdError {
    private final int errorCode;
    private final String msg;

    AdError(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return errorCode + ":" + msg;
    }
}
