// Stand-in for the Batmobi ad SDK's entry point BatmobiLib: a small working replacement that
// loads native ads from the stub server (stubs/java/stubserver/StubServer.java, GET /ads) whose
// address is the application meta-data "business_strategy_server", and answers the listener on
// the main thread.
package com.batmobi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BatmobiLib {
    private static final String TAG = "BatmobiLib";
    static final int ERROR_NOT_INITIALISED = 1;
    static final int ERROR_NETWORK = 2;
    static final int ERROR_NO_FILL = 3;

    private static volatile String server;
    private static volatile BatAdConfig config;
    private static volatile boolean debug;

    /** Reads the server address from the application meta-data business_strategy_server. */
    public static void init(Context context, String appKey, BatAdConfig adConfig) {
        try {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            String address = info.metaData != null ? info.metaData.getString("business_strategy_server") : null;
            if (address == null || address.length() == 0) {
                Log.e(TAG, "init failed: no business_strategy_server meta-data");
                return;
            }
            config = adConfig;
            server = address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
            debugLog("init appKey=" + appKey + " server=" + server);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "init failed", e);
        }
    }

    public static void setDebugModule(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Fetches GET server/ads?placement_id=P&num=N on a background thread. The listener then gets,
     * on the main thread, a list holding one BatNativeAd (at most num ads), or an AdError: no fill
     * for an empty inventory, a network error, or not initialised.
     */
    public static void load(final BatAdBuild build) {
        final String address = server;
        final Handler main = new Handler(Looper.getMainLooper());
        if (address == null) {
            deliverError(main, build, ERROR_NOT_INITIALISED, "BatmobiLib not initialised");
            return;
        }
        final String[] sizes = build.creatives != null ? build.creatives
                : config != null ? config.creatives : null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Ad> ads = new ArrayList<Ad>();
                try {
                    JSONArray inventory = new JSONArray(fetch(address + "/ads?placement_id="
                            + URLEncoder.encode(String.valueOf(build.placementId), "UTF-8")
                            + "&num=" + build.adsNum));
                    for (int i = 0; i < inventory.length() && ads.size() < build.adsNum; i++) {
                        ads.add(new Ad(inventory.getJSONObject(i), address, sizes));
                    }
                } catch (Exception e) {
                    debugLog("load " + build.placementId + " failed: " + e);
                    deliverError(main, build, ERROR_NETWORK, "network error: " + e.getMessage());
                    return;
                }
                if (ads.isEmpty()) {
                    debugLog("load " + build.placementId + ": no fill");
                    deliverError(main, build, ERROR_NO_FILL, "no fill");
                    return;
                }
                debugLog("load " + build.placementId + ": " + ads.size() + " ad(s)");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Object> result = new ArrayList<Object>();
                        result.add(new BatNativeAd(ads, build.listener));
                        if (build.listener != null) {
                            build.listener.onAdLoadFinish(result);
                        }
                    }
                });
            }
        }, "BatmobiLib-load");
        thread.setDaemon(true);
        thread.start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void deliverError(Handler main, final BatAdBuild build, int code, String msg) {
        final AdError error = new AdError(code, msg);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (build.listener != null) {
                    build.listener.onAdError(error);
                }
            }
        });
    }

    static void debugLog(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
