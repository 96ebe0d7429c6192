/*
 * Watches Wi-Fi state, signal and network broadcasts and, when the device becomes connected to an
 * access point other than the one it was just on, requests the strategy for its scene id.
 * onStrategyConfig turns the first config entry into a WifiSceneCase and checks switches, a
 * warm-up count, a show interval, a daily cap and a 3-second throttle before asking AdLoader for
 * an ad with a WifiSceneCallback. The callback writes lastShowTime and the static adType and
 * placementId back, so that state is shared with the callback class. start needs a non-null
 * context, and stop unregisters the receiver.
 */
package com.business.scene.scenes.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.business.scene.ads.AdLoader;
import com.business.scene.bean.WifiSceneCase;
import com.business.scene.common.AppExiter;
import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.scenes.BaseScene;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.DeviceUtils;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wifi 连接场景
 */
public class WifiScene extends BaseScene {
    private int sceneId;
    Context context;
    private WifiReceiver wifiReceiver;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private boolean wasConnected = false;
    private String lastBssid = "";
    /**
     * Package-private so WifiSceneCallback can set it after a show; it starts at 0, so the first
     * interval check always passes.
     */
    long lastShowTime;
    private long lastEventTime;
    private long lastRequestTime;
    /**
     * Counts in memory only the configs that pass both switches, so a new instance restarts the
     * warm-up.
     */
    private int requestCount = 0;
    /**
     * Static and written by WifiSceneCallback; both values go into the statistics strings that
     * class uploads.
     */
    static int adType;
    static String placementId;//广告位id

    public WifiScene(Context context, int sceneId) {
        this.context = context;
        this.sceneId = sceneId;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void start() {
        super.start();
        // With a null context no receiver is registered, so no strategy is ever requested.
        if (context == null) {
            DebugLog.logWarn("open WifiScene Failed.context can't be null");
            return;

        }
        wifiReceiver = new WifiReceiver();
        BroadcastManager.getInstance()
                .addActions(WifiManager.WIFI_STATE_CHANGED_ACTION,
                        WifiManager.RSSI_CHANGED_ACTION,
                        WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .register(wifiReceiver);
    }


    @Override
    public void onStrategyConfig(String config, int funId) {
        //解析策略
        WifiSceneCase bean = null;
        try {
            JSONObject json = new JSONObject(config);
            // getJSONArray throws when the key is missing; the catch leaves bean null and the
            // method does nothing. group_id and plan_id come from the top-level object, the rest
            // from the first config.
            JSONArray configs = json.getJSONArray("configs");
            if (configs != null && configs.length() > 0) {
                JSONObject temp = (JSONObject) configs.get(0);
                bean = new WifiSceneCase(json.optInt("group_id"),
                        json.optInt("plan_id"),
                        sceneId,
                        temp.optInt("config_id"),
                        temp.optString("scene_switch"),
                        temp.optString("ad_switch"),
                        temp.optString("ad_style"),
                        temp.optInt("ad_show_first"),
                        temp.optInt("ad_interval"),
                        temp.optInt("ad_max"),
                        temp.optString("ad_id"),
                        temp.optString("ad_touch_type"));
            }
        } catch (JSONException e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }

        if (bean != null) {
            DebugLog.logInfoTagged(DebugLog.defaultTag, "handleWifiStrategyCase:" + config);
            // Only the string "0" turns a switch off; any other value, including the empty string
            // optString returns for a missing key, counts as on.
            if ("0".equals(bean.sceneSwitch) || "0".equals(bean.adSwitch)) {
                return;
            }
            requestCount++;
            // Example: adShowFirst 3 makes the first two qualifying configs return and the third
            // go on, because 3 < 3 is false.
            if (requestCount < bean.adShowFirst) {
                return;
            }
            //上次显示时间间隔
            if (System.currentTimeMillis() - lastShowTime <= bean.adInterval * 60 * 1000L) {
                return;
            }

            //每天的最多展示次数
            if (bean.adMax > 0) {
                int totalCount = AppExiter.getShowCount(context);
                if (totalCount >= bean.adMax) {
                    return;
                }
            }
            // The throttle time is updated only once every earlier gate has passed, and before the
            // placement id is checked.
            if (System.currentTimeMillis() - lastRequestTime < 3000) {
                return;
            }
            lastRequestTime = System.currentTimeMillis();
            String placementIdTemp = bean.adId;
            // An empty ad id in the config falls back to the stored Wi-Fi placement id; if both
            // are empty no ad is requested.
            if (StringUtil.isEmpty(placementIdTemp)) {
                placementIdTemp = (String) SpHelper.get(context, "sp_key_placement_id_wifi", "");
            }
            if (!StringUtil.isEmpty(placementIdTemp)) {
                AdLoader.loadAd(context, placementIdTemp, 1, bean.groupId, bean.planId, bean.configId, new WifiSceneCallback(this, bean));
            }
        }

    }


    @Override
    public void stop() {
        super.stop();
        BroadcastManager.unregister(wifiReceiver);
    }


    class WifiReceiver implements BroadcastListener {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (wifiManager == null) {
                // Fetched lazily on the first broadcast and reused afterwards.
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            wifiInfo = wifiManager.getConnectionInfo();
            boolean isConnected = DeviceUtils.isWifiConnected(context);
            // Fires when connected, unless the previous broadcast was also connected to the same
            // BSSID. Example: an RSSI change on the same access point is skipped, while
            // reconnecting after a drop or roaming to a new BSSID fires.
            if (!(wasConnected && lastBssid.equals(wifiInfo.getBSSID())) && isConnected) {
                // A null BSSID is stored as "", so equals never sees a null receiver.
                lastBssid = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
                // lastBssid is already updated, so an event dropped by this 3000 ms debounce is
                // not retried for that access point.
                if (System.currentTimeMillis() - lastEventTime > 3000) {
                    lastEventTime = System.currentTimeMillis();
                    loadStrategy(context, sceneId);
                    DebugLog.logInfoTagged(DebugLog.defaultTag, "sendUpdateBroadcast:wifi");
                }
            }
            // Updated on every broadcast so the next one can tell a fresh connection from a
            // continuing one.
            wasConnected = isConnected;

        }

    }


}
