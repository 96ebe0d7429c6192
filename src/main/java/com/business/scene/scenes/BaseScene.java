/*
 * Subclasses override start, stop and onResume as needed and implement onStrategyConfig, which
 * only loadStrategy calls. Each call starts its own thread named strategy-<funId>. A server result
 * wins, the preference copy is the fallback, and nothing is delivered when neither exists. Only
 * text that parses as a JSON object is kept or passed on, so onStrategyConfig always receives
 * parseable object text.
 */
package com.business.scene.scenes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A scene's life (start, stop, onResume) and its strategy: loadStrategy asks the strategy server
 * (the application meta-data business_strategy_server) for the config of a fun id on a background
 * thread, keeps it under server_config_<funId> as {"service_<funId>": config} (the form
 * LockUtil.getLocalStrategy reads), uses the kept copy when the server cannot be had, and hands the
 * config text to onStrategyConfig on the main thread.
 */
public abstract class BaseScene {

    public void start() {
    }

    public void stop() {
    }

    public void onResume() {
    }

    public abstract void onStrategyConfig(String config, int funId);

    public void loadStrategy(Context context, final int funId) {
        // The application context is used so the background thread does not keep an Activity
        // alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String config = requestStrategy(appContext, funId);
                // A fresh config overwrites the kept copy; a failed request leaves the last good
                // copy in place.
                if (config != null) {
                    keepStrategy(appContext, funId, config);
                } else {
                    config = getKeptStrategy(appContext, funId);
                }
                if (config == null) {
                    DebugLog.logInfoTagged("BaseScene", "no strategy for fun id " + funId);
                    return;
                }
                final String result = config;
                // Posting through a main-looper Handler means onStrategyConfig runs on the UI
                // thread, although the request ran on this one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onStrategyConfig(result, funId);
                    }
                });
            }
        }, "strategy-" + funId).start();
    }

    /**
     * The server's config text, or null when it cannot be had.
     */
    private static String requestStrategy(Context context, int funId) {
        HttpURLConnection conn = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String server = info.metaData == null ? null : info.metaData.getString("business_strategy_server");
            if (server == null || server.length() == 0) {
                DebugLog.logWarn("no business_strategy_server in the manifest meta-data");
                return null;
            }
            // A server value S and fun id 3 give the request S/strategy?fun_id=3.
            conn = (HttpURLConnection) new URL(server + "/strategy?fun_id=" + funId).openConnection();
            // Up to 5 s to connect and 10 s per read; a timeout throws and ends in the catch, so
            // loadStrategy falls back to the kept copy.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply also counts as
            // no config.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            String text = out.toString("UTF-8");
            // Only a JSON object counts as a config.
            new JSONObject(text);
            return text;
        } catch (Exception e) {
            DebugLog.logInfoTagged("BaseScene", "strategy request failed, fun id " + funId + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void keepStrategy(Context context, int funId, String config) {
        try {
            JSONObject kept = new JSONObject();
            kept.put("service_" + funId, new JSONObject(config));
            SpHelper.put(context, "server_config_" + funId, kept.toString());
        } catch (Exception e) {
            // A failure here only loses the cached copy; the config is still handed to
            // onStrategyConfig.
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the unwrapped config, or null when nothing is kept or the kept text cannot be read;
     * loadStrategy treats null as having no strategy.
     */
    private static String getKeptStrategy(Context context, int funId) {
        String kept = (String) SpHelper.get(context, "server_config_" + funId, "");
        if (kept.length() == 0) {
            return null;
        }
        try {
            // optJSONObject gives null when the key is missing or not an object, for example in a
            // copy kept under another fun id.
            JSONObject config = new JSONObject(kept).optJSONObject("service_" + funId);
            return config == null ? null : config.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
