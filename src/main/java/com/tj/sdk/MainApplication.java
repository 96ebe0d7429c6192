/*
 * At process start, reads the app id stored under the manifest meta-data key TJBatmobi_APPID,
 * passes it to BusinessLib.init and logs it.
 */
package com.tj.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.business.scene.BusinessLib;

public class MainApplication extends Application {
    @Override
    public void onCreate(){
        super.onCreate();
        String appId = GetADID("TJBatmobi_APPID");
        BusinessLib.init(this, appId);
        Log.v("unity", "Business init = " + appId);
    }

    // Reads a string value from the application's manifest meta-data
    String GetADID(String name){
        String str  = "";
        try {
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives null rather than the empty default.
            str = applicationInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup returns the empty string.
            str  = "";
            e.printStackTrace();
        }
        return str;
    }
}
