/*
 * Decides whether to load, and later show, an interstitial ad tied to unlocking the charge lock.
 * onSceneShow increments the lock-open counter, resets the daily show counters when the last show
 * was on another day, and then calls loadStrategy. onStrategyConfig parses the strategy JSON,
 * builds the ad once and loads it only if every gate in shouldLoadAd passes. onSceneFinish shows
 * the ad when the config allows it and readyToShow is true. The counters live in preferences under
 * keys that must match exactly across these methods, including "unlcok_lockopen_count".
 */
package com.business.scene.scenes.lock;

import android.content.Context;
import android.text.TextUtils;

import com.batmobi.chargelock.HttpRequest;
import com.business.scene.bean.AdControlInfo;
import com.business.scene.scenes.BaseScene;
import com.business.scene.utils.DateUtils;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;
import com.business.tools.ad.interstitial.InterstitialAd;
import com.business.tools.ad.interstitial.InterstitialAdListener;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnlockSceneImpl extends BaseScene implements LockSceneListener {
    /**
     * Expects an object with a "configs" array and uses only its first element. A missing or empty
     * array, or a null control info, returns without doing anything. Any exception, such as
     * malformed JSON, is caught and logged in debug builds.
     */
    @Override
    public void onStrategyConfig(String data, int funId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject != null) {
                JSONArray configArr = jsonObject.optJSONArray("configs");
                if (configArr != null) {
                    if (configArr.length() > 0) {
                        JSONObject config = configArr.optJSONObject(0);
                        if (config != null) {
                            controlInfo = AdControlInfo.fromJson(config);
                            if (controlInfo == null) {
                                DebugLog.logInfo("no control info,default :off");
                                return;
                            }
                            // Falls back to the placement id saved in preferences when the config
                            // gives none.
                            placementId = StringUtil.isEmpty(controlInfo.getPlacementId()) ? defaultPlacementId : controlInfo.getPlacementId();
                            // The ad is built only once per instance, so a later config with a
                            // different placement id keeps the first ad.
                            if (adRef == null) {
                                DebugLog.logInfoTagged("UnlockSceneImpl","interstitial placementId:"+placementId);
                                if(TextUtils.isEmpty(placementId)){
                                    DebugLog.logInfoTagged("UnlockSceneImpl","interstitial placementId is empty");
                                    return;
                                }
                                adRef = new WeakReference<>(new InterstitialAd(context.getApplicationContext(), placementId));
                                if (adRef.get() != null) {
                                    // parseInt throws on a non-numeric touch type; the outer catch
                                    // then skips the load.
                                    adRef.get().setAdTouchType(Integer.parseInt(controlInfo.getAdTouchType()));
                                    adRef.get().setAdListener(adListener);
                                }
                            }
                            DebugLog.logInfoTagged("UnlockSceneImpl","handleStrategy getAdSwitch: "+(controlInfo.getAdSwitch()));
                            if (shouldLoadAd()) {
                                if(adRef.get() != null){
                                    adRef.get().load();
                                    // The load statistic is sent only when the ad object still
                                    // exists and load was called.
                                    HttpRequest.uploadStatisticData(context, "|108|1||||||"+placementId+"||||1||||||");
                                }
                            } else {
                                DebugLog.logInfoTagged("UnlockSceneImpl","can't load ad");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gates are checked in order: the preference switch (default on), the config ad switch, the
     * minimum lock-open count, the minutes since the last show, the minutes since SDK
     * initialisation, and the daily maximum. The first failure decides the result. For example,
     * with AdInterval 30 and a last show 10 minutes ago, 600000 < 1800000 blocks the load. A last
     * show time of 0, as after a daily reset, always passes the interval gate.
     */
    private boolean shouldLoadAd() {
        boolean can = true;
        boolean switchCtrl = (boolean) SpHelper.get(context, "sp_key_switch_unlock", true);
        if (!switchCtrl) {
            can = false;
        } else {
            if (!controlInfo.getAdSwitch()) {
                can = false;
                DebugLog.logInfoTagged("UnlockSceneImpl","unlock interstitial ad AdSwitch limit");
            } else {
                int showCount = (int) SpHelper.get(context, "unlcok_lockopen_count", 0);
                if (showCount < controlInfo.getAdShowFirst()) {
                    can = false;
                    DebugLog.logInfoTagged("UnlockSceneImpl","unlock interstitial AdShowFirst limit");
                } else {
                    long lastShowTime = (long) SpHelper.get(context, "unlock_last_showtime", 0L);
                    if (System.currentTimeMillis() - lastShowTime < controlInfo.getAdInterval() * 60000L) {
                        can = false;
                        DebugLog.logInfoTagged("UnlockSceneImpl","unlock interstitial AdInterval limit");
                    } else {
                        long initSdkTime = (long) SpHelper.get(context, "sdk_initialized_time", 0L);
                        if (System.currentTimeMillis() - initSdkTime < controlInfo.getDelayMinutes()*60*1000L) {
                            can = false;
                            DebugLog.logInfo("chargelock delayed limit");
                        } else {
                            int showCountMax = (int) SpHelper.get(context, "unlock_show_count", 0);
                            if (showCountMax >= controlInfo.getAdMax()) {
                                can = false;
                                DebugLog.logInfoTagged("UnlockSceneImpl","unlock interstitial AdMax limit");
                            }
                        }
                    }
                }
            }
        }
        return can;
    }

    Context context;
    private AdControlInfo controlInfo;
    private String defaultPlacementId;
    /**
     * Static, so every instance shares it and the last config parsed wins; the show statistic in
     * onSceneFinish uses it as well.
     */
    static String placementId;
    private int defaultFunId;

    /**
     * The default fun id is 3 when none is saved, and the default placement id is an empty string.
     */
    public UnlockSceneImpl(Context context){
        this.context = context;
        readyToShow = false;
        defaultPlacementId = (String) SpHelper.get(this.context, "sp_key_placement_id_unlock","");
        defaultFunId = (int) SpHelper.get(context, "sp_key_fun_id_unlock", 3);
    }

    /**
     * Increments the lock-open count on every show and never resets it here. When the last show
     * was on another day, the daily show count and last show time go back to 0. For example, a
     * last show yesterday at 23:00 and now 08:00 clears both, so the interval and maximum gates
     * pass again.
     */
    private void resetDailyCounters(){
        long nowTime = System.currentTimeMillis();
        long lastShowTime = (long) SpHelper.get(context, "unlock_last_showtime",0L);
        int lockOpenCount = (int) SpHelper.get(context, "unlcok_lockopen_count", 0) + 1;
        SpHelper.put(context, "unlcok_lockopen_count", lockOpenCount);
        if(!DateUtils.isSameDay(nowTime, lastShowTime)){
            DebugLog.logInfoTagged("UnlockSceneImpl", "间隔一天，清空次数");
            SpHelper.put(context, "unlock_show_count", 0);
            SpHelper.put(context, "unlock_last_showtime", 0L);
        }
    }
    @Override
    public void onSceneShow() {
        resetDailyCounters();
        loadStrategy(context, defaultFunId);
    }

    @Override
    public void onSceneDestroy() {
        // Destroys the interstitial only if it was created and has not been collected.
        if (adRef != null && adRef.get() != null) {
            adRef.get().destroy();
        }
    }

    /**
     * Held weakly, so the ad object can be collected while this scene still exists; every use
     * checks get() for null.
     */
    private WeakReference<InterstitialAd> adRef;

    /**
     * UnlockAdListener receives this instance and can reach the package-private readyToShow.
     */
    InterstitialAdListener adListener = new UnlockAdListener(this);

    @Override
    public void onSceneFinish() {
        DebugLog.logInfoTagged("UnlockSceneImpl", "OnLockActivityLayoutOpen");
        // Shows the ad only when a config has been parsed, its ad switch is on, and readyToShow is
        // true.
        if (controlInfo != null && controlInfo.getAdSwitch() && readyToShow) {
            if (adRef.get() != null) {
                adRef.get().show();
                HttpRequest.uploadStatisticData(context, "|102|1||||||"+placementId+"||||1||||||");
            }
        }
    }
    /**
     * Starts false, and nothing in this class sets it to true.
     */
    boolean readyToShow = false;
}
