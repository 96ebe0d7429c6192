/*
 * Decides whether this app is the charge-lock holder among apps sharing one JSON config file in
 * external storage, and saves the result in preferences. init checks storage permission, makes
 * sure the file exists via ensureConfigFile, reads it with readConfig and hands the text to
 * parseConfig. parseConfig elects the holder and rewrites the file through writeConfig. The file's
 * packages array holds entries of the form package-count, where the count comes from
 * LockUtil.getChargeLockMaxCount. isHolder reads the saved flag, which defaults to true until init
 * has stored one.
 */
package com.business.scene.scenes.lock.holder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.business.scene.scenes.lock.LockUtil;
import com.business.scene.utils.DateUtils;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder类 负责整个锁屏sdk 内部的holder管理
 */


public class ChargeLockHolder {
    /**
     * Without write permission this app claims the holder role; with permission but no usable
     * config file it gives the role up; otherwise parseConfig decides. Call this before isHolder
     * to get a computed result.
     */
    public static void init(Context context) {
        DebugLog.logInfoTagged("ChargeLockHolder", "initHolderState: ");
        if (hasStoragePermission(context)) {
            //有写权限
            if (ensureConfigFile()) {
                //有配置文件
                String config = readConfig();
                parseConfig(config, context);
            } else {
                DebugLog.logInfoTagged("ChargeLockHolder", "read config file failed");
                //没有配置文件
                saveHolderState(context, false);
            }
        } else {
            DebugLog.logInfoTagged("ChargeLockHolder", "no write external storage permission");
            //没有写权限
            saveHolderState(context, true);
        }
    }

    /**
     * WRITE_EXTERNAL_STORAGE is checked because the config file sits in shared external storage
     * rather than app-private storage.
     */
    private static boolean hasStoragePermission(Context context) {
        int res = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private static void saveHolderState(Context context, boolean holder) {
        SpHelper.put(context, "chargelock_holder", holder);
    }

    /**
     * Returns true when init has not yet stored a flag.
     */
    public static boolean isHolder(Context context) {
        return (boolean) SpHelper.get(context, "chargelock_holder", true);

    }

    /**
     * Returns true only if external storage is mounted and sdk.cfg under Android/data was already
     * present or was created here. An unmounted card, a failed mkdir, a createNewFile that returns
     * false, or any exception yields false.
     */
    private static boolean ensureConfigFile() {
        boolean exist = false;
        try {
            String sdCardPath = "";
            if (Environment.getExternalStorageState().
                    equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();//获取根目录
                if (sdDir != null) {
                    sdCardPath = sdDir.getAbsolutePath();
                    File cfgDir = new File(sdCardPath + File.separator + "Android"
                            + File.separator + "data" + File.separator + "com.bm.chargelock.config");
                    //目录不存在创建config文件夹
                    if (!cfgDir.exists()) {
                        // mkdir creates only the last directory, so this relies on Android/data
                        // already existing; if it fails, no file is attempted.
                        boolean dirCreate = cfgDir.mkdir();
                        if (dirCreate) {
                            File cfgFile = new File(cfgDir.getAbsolutePath(), File.separator + "sdk.cfg");
                            //文件不存在创建文件
                            if (!cfgFile.exists()) {
                                boolean fileCreate = cfgFile.createNewFile();
                                if (fileCreate) {
                                    exist = true;
                                }

                            } else {
                                //文件已新建
                                exist = true;
                            }
                        }
                    } else {
                        // The directory is already present, so only the file may need creating.
                        File cfgFile = new File(cfgDir.getAbsolutePath(), File.separator + "sdk.cfg");
                        if (!cfgFile.exists()) {
                            boolean fileCreate = cfgFile.createNewFile();
                            if (fileCreate) {
                                exist = true;
                            }

                        } else {
                            //文件已新建
                            exist = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logInfoTagged("ChargeLockHolder", "initConfig BOOM");
            if (DebugLog.debugEnabled) e.printStackTrace();
        }
        return exist;
    }

    /**
     * Reads the whole file in 1024-byte chunks into one string and returns null if the file can't
     * be opened or read, which parseConfig then treats like an empty file.
     */
    private static String readConfig() {
        FileInputStream fileInputStream = null;
        String result = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Android"
                    + File.separator + "data" + File.separator + "com.bm.chargelock.config" +
                    File.separator + "sdk.cfg");
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            StringBuilder sb = new StringBuilder();
            int len = 0;
            while ((len = fileInputStream.read(bytes)) != -1) {
                String str = new String(bytes, 0, len, "utf-8");
                sb.append(str);
            }
            result = sb.toString();
        } catch (Exception e) {
            DebugLog.logInfoTagged("ChargeLockHolder", "readConfig BOOM");
            if (DebugLog.debugEnabled) e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    // Closing in finally releases the stream whether or not reading failed.
                    fileInputStream.close();

                } catch (IOException e) {
                    if (DebugLog.debugEnabled) e.printStackTrace();
                }
            }

        }
        return result;
    }

    /**
     * Rewrites sdk.cfg from scratch, since FileOutputStream truncates it. Type 1 ignores js and
     * writes a new object whose packages array holds only this app's entry. Type 2 appends this
     * app's entry to js's packages array, creating the array if absent, and type 3 writes js
     * unchanged. Types 2 and 3 need a non-null js, which the guard enforces. Any other type value
     * opens and truncates the file but writes nothing.
     */
    private static void writeConfig(JSONObject js, Context context, int type) {
        // type 1 新建配置，不需要传入的配置
        if (js != null || type == 1) {
            FileOutputStream fileOutputStream = null;
            DebugLog.logInfoTagged("ChargeLockHolder", "writeConfig type =" + type + " " + js);
            try {
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Android"
                        + File.separator + "data" + File.separator + "com.bm.chargelock.config" +
                        File.separator + "sdk.cfg");
                fileOutputStream = new FileOutputStream(file);
                String pkgName = context.getPackageName();
                switch (type) {
                    case 1:
                        //新建配置并写入sdk.cfg文件
                        JSONObject object = new JSONObject();
                        JSONArray array = new JSONArray();
                        // Example: a package p.q with max count 3 gives {"packages":["p.q-3"]}.
                        array.put(0, pkgName + "-" + LockUtil.getChargeLockMaxCount(context));
                        object.put("packages", array);
                        fileOutputStream.write(object.toString().getBytes());
                        fileOutputStream.flush();
                        break;
                    case 2:
                        // 插入pkgname
                        JSONArray packages = js.optJSONArray("packages");
                        if (packages == null || packages.length() <= 0) {
                            packages = new JSONArray();
                        }
                        int size = packages.length();
                        packages.put(size, pkgName + "-" + LockUtil.getChargeLockMaxCount(context));
                        js.put("packages", packages);
                        fileOutputStream.write(js.toString().getBytes());
                        fileOutputStream.flush();
                        break;
                    case 3:
                        DebugLog.logInfoTagged("ChargeLockHolder", "update new holder: " +
                                js.toString());
                        fileOutputStream.write(js.toString().getBytes());
                        fileOutputStream.flush();
                        break;
                }

            } catch (Exception e) {
                DebugLog.logInfoTagged("ChargeLockHolder", "writeConfig config BOOM" + type);
                if (DebugLog.debugEnabled) e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        if (DebugLog.debugEnabled) e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Null or empty text means a blank file, so this app becomes holder and writes a fresh config
     * with only its entry. Otherwise it keeps only entries whose package
     * DateUtils.isPackageRunning reports as running, adds this app if missing, elects the holder,
     * saves the flag and rewrites the file. A config without a packages array is left untouched
     * and no flag is saved. Malformed JSON or a bad count is caught and logged, which leaves the
     * previously saved flag in place.
     */
    private static void parseConfig(String config, Context context) {
        try {
            DebugLog.logInfoTagged("ChargeLockHolder", "parseConfig: " + "配置:" + config);
            if (TextUtils.isEmpty(config)) {
                DebugLog.logInfoTagged("ChargeLockHolder", "parseConfig config is null");
                //配置为null
                saveHolderState(context, true);
                writeConfig(null, context, 1);
            } else {
                boolean holder = false;
                boolean beatsEarlier = true;
                String pkgName = context.getPackageName();
                //配置不为null
                JSONObject js = new JSONObject(config);
                JSONArray packages = js.optJSONArray("packages");
                if (packages != null) {
                    JSONArray tempArray = new JSONArray();
                    int indexInArray = 0;
                    int count = LockUtil.getChargeLockMaxCount(context);
                    for (int i = 0; i < packages.length(); i++) {
                        String pkgWithCount = packages.getString(i);
                        String pkg = null;
                        int dashIndex = pkgWithCount.indexOf("-");
                        // Entries without a dash use the older format and get a count of 100
                        // appended, so for example p.q is kept as p.q-100.
                        if (dashIndex == -1) { //老数据
                            pkg = pkgWithCount;
                            pkgWithCount += "-100";
                        } else {
                            pkg = pkgWithCount.substring(0, dashIndex);
                        }
                        // Packages that are not running drop out of the rewritten list, so stale
                        // entries for apps that aren't running take no part in the election.
                        boolean pkgRunning = DateUtils.isPackageRunning(context, pkg);
                        if (pkgRunning) {
                            tempArray.put(pkgWithCount);
                        }
                    }
                    // A test on the array's JSON text for an entry that starts with pkgName and
                    // its dash, so another package whose name only contains pkgName does not count.
                    if (!tempArray.toString().contains("\"" + pkgName + "-")) {
                        tempArray.put(pkgName + "-" + count);
                    }
                    // 排在首位的本包为holder，否则与其他包的次数比较: this package must have more than
                    // every package before it and at least as many as every package after it.
                    for (int i = 0; i < tempArray.length(); i++) {
                        // Example with this app counting 5: for [b-3, a-5, c-5], beatsEarlier
                        // stays true at b, holder is set at a, and it is kept at c since 5 >= 5.
                        // With b-6 instead, beatsEarlier turns false and the app is not holder.
                        String item = tempArray.getString(i);
                        if (!TextUtils.isEmpty(item)) {
                            String pkg = item.substring(0, item.indexOf("-"));
                            // The count is everything after the first dash; a non-numeric tail
                            // throws, and the catch abandons the whole parse.
                            int maxCount = Integer.valueOf(item.substring(item.indexOf("-") + 1, item.length()));
                            if (pkgName.equals(pkg)) {
                                indexInArray = i;
                                if (beatsEarlier) {
                                    holder = true;
                                }
                            } else if (holder) {
                                // Once this app is holder, a later package with a higher count
                                // revokes the role, while a tie keeps it.
                                holder = count >= maxCount;
                            } else {
                                beatsEarlier = beatsEarlier && count > maxCount;
                            }
                        }
                    }
                    saveHolderState(context, holder);
                    // This app's entry is replaced with its current count, so a stale count or an
                    // old-format entry for it is refreshed in the file.
                    tempArray.put(indexInArray, pkgName + "-" + count);
                    js.put("packages", tempArray);
                    // The ChargeLockHolder key is written with this app's package name on every
                    // run, whether or not it was elected.
                    js.put("ChargeLockHolder", pkgName);
                    writeConfig(js, context, 3);
                }

            }

        } catch (Exception e) {
            DebugLog.logInfoTagged("ChargeLockHolder", "parseConfig BOOM");
            if (DebugLog.debugEnabled) e.printStackTrace();
        }
    }
}
