/*
 * Listens for power, screen and battery broadcasts and, on chosen events, passes the charge-lock
 * or screen-lock function id to loadStrategy; onStrategyConfig then routes each incoming config by
 * that id to one of two parallel gate chains. Each chain checks holder status, call state, local
 * and remote switches, a manual turn-off cooldown, start-up delay, allowed hours, show interval,
 * daily cap and placement id, and on any failure logs and returns without launching. When every
 * gate passes it stores the placement id, sets the lock state, caches the config in StrategyCache
 * and starts LockActivity in mode 1 (charge) or 2 (screen). start must run before configs or
 * broadcasts arrive, and stop unregisters the receiver.
 */
package com.business.scene.scenes.lock;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.business.scene.LockActivity;
import com.business.scene.bean.ChargeLockConfig;
import com.business.scene.bean.ScreenLockConfig;
import com.business.scene.common.ChannelProvider;
import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.scenes.BaseScene;
import com.business.scene.scenes.StrategyCache;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.scenes.lock.holder.ChargeLockHolder;
import com.business.scene.utils.DateUtils;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLockSceneImpl extends BaseScene {

    /**
     * Assigned only in start; both config handlers dereference it, so a config arriving before
     * start throws a NullPointerException that their catch blocks swallow, and nothing is
     * launched.
     */
    private TelephonyManager telephonyManager;
    private LockEventReceiver receiver;
    private Context context;
    /**
     * Static, so every instance shares the last battery status the receiver saw. It stays unknown
     * until a power-connected or battery-changed event arrives, and while unknown a screen-on
     * event requests the screen-lock config.
     */
    private static int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
    /**
     * Written only in start, so it marks a fixed 5000 ms quiet window after start during which the
     * receiver records battery state but requests no configs.
     */
    private long lastEventTime;

    private int chargeLockId;//充电锁屏
    private int screenLockId;//非充电锁屏

    public NewLockSceneImpl(Context context) {
        this.context = context;
        loadFunIds();
    }

    /**
     * 从本地加载事件id
     */
    private void loadFunIds() {
        // Defaults of 10 and 8 apply when the keys are absent. onStrategyConfig compares incoming
        // function ids against these two values, so changing the stored ids changes which configs
        // are handled.
        chargeLockId = (int) SpHelper.get(
                context.getApplicationContext(), "sp_key_fun_id_charge_lock", 10);
        screenLockId = (int) SpHelper.get(
                context.getApplicationContext(), "sp_key_fun_id_screen_lock", 8);
    }

    @Override
    public void start() {
        super.start();
        // Fetched here rather than in the constructor, which is why start has to precede config
        // handling.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Starts the 5000 ms window in which the receiver ignores triggering events.
        lastEventTime = System.currentTimeMillis();
        receiver = new LockEventReceiver();
        // One listener receives every action added here; LockEventReceiver branches on the action
        // string.
        BroadcastManager.getInstance()
                .addActions(
                        ConnectivityManager.CONNECTIVITY_ACTION,
                        Intent.ACTION_SCREEN_ON,
                        Intent.ACTION_POWER_CONNECTED,
                        Intent.ACTION_BATTERY_CHANGED,
                        Intent.ACTION_TIME_TICK

                )
                .register(receiver);
        // Holder state is initialised before either handler calls ChargeLockHolder.isHolder.
        ChargeLockHolder.init(context);
        // Both ad types are preloaded once at start with false; ACTION_TIME_TICK later repeats the
        // preload with true.
        LockAdManager.getInstance().preloadChargeLockAd(context, false);
        LockAdManager.getInstance().preloadScreenLockAd(context, false);
    }

    @Override
    public void onStrategyConfig(String config, int funId) {
        // If both ids hold the same value, only the charge-lock branch runs; any other funId is
        // ignored.
        if (funId == chargeLockId) {
            handleChargeLockConfig(config);
        } else if (funId == screenLockId) {
            handleScreenLockConfig(config);
        }
    }

    /**
     * 充电锁屏
     */
    private void handleChargeLockConfig(String config) {
        try {
            // Malformed JSON throws here and is caught at the end of the method. Only the first
            // element of "configs" is read, and an absent or empty array ends the attempt
            // silently.
            JSONObject json = new JSONObject(config);
            if (json != null) {
                JSONArray array = json.optJSONArray("configs");
                if (array != null && array.length() > 0) {
                    JSONObject confJson = array.optJSONObject(0);
                    if (confJson != null) {
                        ChargeLockConfig cfg = ChargeLockConfig.fromJson(confJson);

                        if (cfg == null) {
                            DebugLog.logInfo("no control info,default :off");
                            return;
                        }

                        // Not being the holder stops the launch before any preference is read.
                        if (!ChargeLockHolder.isHolder(context)) {
                            DebugLog.logInfo("is not holder");
                            return;
                        }

                        // Any ringing or off-hook call state blocks the lock screen.
                        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                            DebugLog.logInfo("the phone is not standby state");
                            return;
                        }

                        // Local switch; a missing key counts as on.
                        boolean isOpened = (boolean) SpHelper.get(context.getApplicationContext(), "sp_key_switch_charge_lock", true);
                        if (!isOpened) {
                            DebugLog.logInfo("init close charge lock scene");
                            return;
                        }

                        // 关闭状态时检查重新打开的间隔时间
                        long devTurnOffTime = (long) SpHelper.get(context, "user_manual_turn_off_charge_lock_time", 0L);
                        // A positive stored turn-off time blocks launching until more than
                        // getReopenIntervalHours hours have passed. With an interval of 0 or less
                        // it blocks for as long as the time stays stored. Example: interval 24 and
                        // a turn-off 30 hours ago gives 30 h > 24 h, so charge lock is re-enabled,
                        // the stored time is zeroed and checking continues in this same call.
                        if (devTurnOffTime > 0) {
                            DebugLog.logInfo("dev switch:off");

                            long curTime = System.currentTimeMillis();

                            DebugLog.logInfo("interval=" + cfg.getReopenIntervalHours() + ",time=" + (curTime - devTurnOffTime));

                            if (cfg.getReopenIntervalHours() > 0) {
                                if (curTime - devTurnOffTime > cfg.getReopenIntervalHours() * 60 * 60 * 1000) {

                                    DebugLog.logInfo("interval >" + cfg.getReopenIntervalHours() + " open chargelock again");

                                    // 自动重新打开锁屏
                                    ChannelProvider.getInstance().setChargeLockEnabled(context, true);
                                    // 清空之前的手动关闭时间
                                    SpHelper.put(context, "user_manual_turn_off_charge_lock_time", 0L);

                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }

                        // The remote switch is tested after the cooldown step, so a re-enable and
                        // the cleared turn-off time are kept even when this switch then ends the
                        // attempt.
                        if (!cfg.isSwitchOn()) {
                            DebugLog.logInfo("chargelock switch:off");
                            return;
                        }
                        // A missing init time reads as 0, which makes delayTime the full epoch
                        // time and lets this gate pass. Example: getDelayMinutes 30 requires
                        // 1,800,000 ms since init.
                        long initTime = (long) SpHelper.get(context, "sdk_initialized_time", 0L);
                        long delayTime = System.currentTimeMillis() - initTime;
                        if (delayTime < cfg.getDelayMinutes() * 60 * 1000L) {
                            DebugLog.logInfo("chargelock delayed limit");
                            return;
                        }

                        // Entries are "start-end" and compared inclusively with
                        // DateUtils.getCurrentHour(). A null or empty list means any time is
                        // allowed. An entry without "-" or with non-numbers throws, and the catch
                        // below ends the whole attempt.
                        ArrayList<String> strs = cfg.getSpareTimes();
                        boolean isInSpareTime = true;
                        if (strs != null && strs.size() > 0) {
                            isInSpareTime = false;
                            int nowTime = DateUtils.getCurrentHour();
                            for (int i = 0; i < strs.size(); i++) {
                                String str = strs.get(i);
                                if (!TextUtils.isEmpty(str)) {

                                    String[] times = str.split("-");
                                    int start = Integer.valueOf(times[0]);
                                    int end = Integer.valueOf(times[1]);
                                    // Example: entry "8-22" matches hours 8 through 22 inclusive,
                                    // so at hour 23 no entry matches and the launch stops.
                                    if (start <= nowTime && nowTime <= end) {
                                        isInSpareTime = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isInSpareTime) {
                            DebugLog.logInfo("no in space time");
                            return;
                        }
                        // The interval is compared directly with a millisecond difference; 0
                        // disables the gate. The last-show time under "charge_lock_time" is read
                        // here but written outside this method.
                        long interval = cfg.getShowInterval();
                        long lastTime = (long) SpHelper.get(context, "charge_lock_time", 0L);
                        boolean isIntervalOK = System.currentTimeMillis() - lastTime > interval;
                        if (interval != 0 && !isIntervalOK) {
                            DebugLog.logInfo("interval limit");
                            return;
                        }
                        // LockUtil owns the per-day count and decides whether getDailyLimit has
                        // been reached.
                        boolean timesExceeded = LockUtil.isChargeLockTimesExceeded(context, cfg.getDailyLimit());
                        if (timesExceeded) {
                            DebugLog.logInfo("more than daily limit");
                            return;
                        }
                        // A non-empty placement id in the config overwrites the stored one. An
                        // empty one falls back to the stored id, and if that is also empty the
                        // launch stops.
                        if (!StringUtil.isEmpty(cfg.getPlacementId())) {
                            SpHelper.put(context, "sp_key_placement_id_charge_lock", cfg.getPlacementId());
                        } else if (StringUtil.isEmpty((String) SpHelper.get(
                                context.getApplicationContext(), "sp_key_placement_id_charge_lock", ""))) {
                            DebugLog.logInfo("placementId is null");
                            return;
                        }

                        // An empty lock state means 1. A non-numeric value throws
                        // NumberFormatException, which is caught and cancels the launch after the
                        // placement id has already been saved.
                        LockUtil.setChargeLockState(TextUtils.isEmpty(cfg.getLockState())
                                ? 1 : Integer.valueOf(cfg.getLockState()));
                        // The config is put in the shared StrategyCache before the activity
                        // starts; mode 1 selects the charge variant.
                        StrategyCache.chargeLockConfig = cfg;
                        LockActivity.startActivity(context, 1);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in the chain is swallowed and only printed when debug logging is on.
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Unregisters the listener created in start; stop has nothing to unregister if start never
        // ran.
        BroadcastManager.unregister(receiver);
    }

    /**
     * Decides which function id to request from each broadcast, using the shared batteryStatus and
     * the quiet window from start.
     */
    class LockEventReceiver implements BroadcastListener {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                }

                if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                    // Status is set to charging before the quiet-window check, so a later
                    // screen-on event still picks the charge-lock config even if this event was
                    // suppressed.
                    batteryStatus = BatteryManager.BATTERY_STATUS_CHARGING;
                    if (System.currentTimeMillis() - lastEventTime < 5000) {
                        return;
                    }
                    loadStrategy(context, chargeLockId);
                } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // Logged before the quiet-window check, so suppressed screen events still
                    // appear in the log.
                    DebugLog.logInfoTagged("debug_info", "onReceive screen off or on:" + action);

                    if (System.currentTimeMillis() - lastEventTime < 5000) {
                        return;
                    }


                    // Charging or full selects the charge-lock config; any other status, including
                    // unknown, selects the screen-lock config.
                    if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                        DebugLog.logInfoTagged("ScreenOnOffReceiver", "Action:" + action + "  " + System.currentTimeMillis());
                        loadStrategy(context, chargeLockId);
                    } else {
                        loadStrategy(context, screenLockId);
                    }
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    //当前电量
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    if (level != 0) {
                        SpHelper.put(context, "battery_level", level);
                    }
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    if (status != BatteryManager.BATTERY_STATUS_UNKNOWN) {
                        // Inside the quiet window the new status is recorded but no config is
                        // requested.
                        if (System.currentTimeMillis() - lastEventTime < 5000) {
                            batteryStatus = status;
                            return;
                        }
                        // Fires only on the transition into FULL. Example: CHARGING then FULL
                        // requests the charge-lock config once, and later FULL broadcasts do not,
                        // because batteryStatus is already FULL.
                        boolean chargeJustFinished = (batteryStatus != BatteryManager.BATTERY_STATUS_FULL)
                                && status == BatteryManager.BATTERY_STATUS_FULL;
                        if (chargeJustFinished) {
                            loadStrategy(context, chargeLockId);
                        }
                        batteryStatus = status;
                    }

                } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                    // Runs on every system time tick, which Android sends once a minute, and
                    // repeats both ad preloads with true.
                    LockAdManager.getInstance().preloadChargeLockAd(context, true);
                    LockAdManager.getInstance().preloadScreenLockAd(context, true);
                }

            }
        }
    }

    /**
     * Static, so it returns the status last recorded by whichever instance received a battery
     * event.
     */
    public static int getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * 锁屏
     */
    private void handleScreenLockConfig(String config) {
        try {
            // Same gate order as the charge-lock handler but with the screen-lock preference keys,
            // a separate show-time key and mode 2. Malformed JSON or a missing "configs" array
            // ends the attempt.
            JSONObject json = new JSONObject(config);
            if (json != null) {
                JSONArray array = json.optJSONArray("configs");
                if (array != null && array.length() > 0) {
                    JSONObject confJson = array.optJSONObject(0);
                    if (confJson != null) {
                        ScreenLockConfig screenLockConfig = ScreenLockConfig.fromJson(confJson);
                        //无锁屏信息不进行打开
                        if (screenLockConfig == null) {
                            DebugLog.logInfo("no screen control info :default:close");
                            return;
                        }
                        if (!ChargeLockHolder.isHolder(context)) {
                            DebugLog.logInfo("is not holder");
                            return;
                        }
                        //电话是否在空闲
                        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                            DebugLog.logInfo("the phone is not standby state");
                            return;
                        }
                        //开发者开关关闭时不处理
                        boolean isSwitchOpened = (boolean) SpHelper.get(context.getApplicationContext(), "sp_key_switch_screen_lock", true);
                        // Unlike the charge-lock path, a closed local switch returns without
                        // logging.
                        if (!isSwitchOpened) {
                            return;
                        }
                        // 检查重新打开的间隔时间
                        long devTurnOffTime = (long) SpHelper.get(context, "user_manual_turn_off_screen_lock_time", 0L);
                        // Same cooldown rule as for charge lock. Example: an interval of 12 with a
                        // turn-off 5 hours ago returns, while 13 hours ago re-enables screen lock,
                        // clears the stored time and continues.
                        if (devTurnOffTime > 0) {
                            DebugLog.logInfo("developer switch state is off,can not launcher ScreenLock");
                            long curTime = System.currentTimeMillis();
                            if (screenLockConfig.getReopenIntervalHours() > 0) {
                                if (curTime - devTurnOffTime > screenLockConfig.getReopenIntervalHours() * 60 * 60 * 1000) {
                                    DebugLog.logInfo("interval >" + screenLockConfig.getReopenIntervalHours() + " open ScreenLock again");
                                    // 自动重新打开锁屏
                                    ChannelProvider.getInstance().setScreenLockEnabled(context, true);
                                    // 清空之前的手动关闭时间
                                    SpHelper.put(context, "user_manual_turn_off_screen_lock_time", 0L);
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }

                        DebugLog.logInfo(screenLockConfig.toString());

                        // Checked after the cooldown step, so a re-enable is kept even when the
                        // remote switch is off.
                        if (!screenLockConfig.isSwitchOn()) {
                            DebugLog.logInfo("screen lock switch state:  false");
                            return;
                        }
                        //初始化之后有个时间间隔
                        long initTime = (long) SpHelper.get(context, "sdk_initialized_time", 0L);
                        long delayTime = System.currentTimeMillis() - initTime;
                        // With no stored init time, delayTime is the whole epoch time and this
                        // gate passes.
                        if (delayTime < screenLockConfig.getDelayMinutes() * 60 * 1000) {
                            DebugLog.logInfo("screen lock delayed limit");
                            return;
                        }
                        //是否在有效时间内
                        ArrayList<String> strs = screenLockConfig.getSpareTimes();
                        boolean isInSpareTime = true;
                        if (strs != null && strs.size() > 0) {
                            isInSpareTime = false;
                            int nowTime = DateUtils.getCurrentHour();
                            for (int i = 0; i < strs.size(); i++) {
                                String str = strs.get(i);
                                if (!TextUtils.isEmpty(str)) {
                                    String[] times = str.split("-");
                                    int start = Integer.valueOf(times[0]);
                                    int end = Integer.valueOf(times[1]);
                                    // Example: entries "0-6" and "20-23" let the lock screen show
                                    // at hour 21 but not at hour 12.
                                    if (start <= nowTime && nowTime <= end) {
                                        isInSpareTime = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isInSpareTime) {
                            DebugLog.logInfo("not in spareTime");
                            return;
                        }
                        //时间间隔控制
                        long interval = screenLockConfig.getShowInterval();
                        // Interval 0 disables this gate. Otherwise more than interval ms must have
                        // passed since the time stored under "screen_lock_show_time".
                        long lastTime = (long) SpHelper.get(context, "screen_lock_show_time", 0L);
                        boolean isIntervalOK = System.currentTimeMillis() - lastTime > interval;
                        if (interval != 0 && !isIntervalOK) {
                            DebugLog.logInfo("time interval control");
                            return;
                        }
                        //每日最大展示次数控制
                        boolean timesExceeded = LockUtil.isScreenLockTimesExceeded(context, screenLockConfig.getDailyLimit());
                        if (timesExceeded) {
                            DebugLog.logInfo("dailyDisplayLimit");
                            return;
                        }
                        // 检查placementID是否存在
                        if (!StringUtil.isEmpty(screenLockConfig.getPlacementId())) {
                            SpHelper.put(context, "sp_key_placement_id_screen_lock", screenLockConfig.getPlacementId());
                        } else if (StringUtil.isEmpty((String) SpHelper.get(
                                context.getApplicationContext(), "sp_key_placement_id_screen_lock", ""))) {
                            DebugLog.logInfo("placementId is null");
                            return;
                        }

                        // An empty lock state means 1; a non-numeric value throws and is swallowed
                        // below.
                        LockUtil.setScreenLockState(TextUtils.isEmpty(screenLockConfig.getLockState())
                                ? 1 : Integer.valueOf(screenLockConfig.getLockState()));
                        // The config is cached before the launch; mode 2 selects the screen-lock
                        // variant.
                        StrategyCache.screenLockConfig = screenLockConfig;
                        LockActivity.startActivity(context, 2);
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

}
