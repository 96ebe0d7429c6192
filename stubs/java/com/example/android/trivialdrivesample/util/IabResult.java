// Stand-in for the in-app billing sample's com.example.android.trivialdrivesample.util.IabResult:
// a small working replacement holding a billing response code (0 = OK) and its message.
package com.example.android.trivialdrivesample.util;

public class IabResult {
    final int response;
    final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
