/*
 * Plain static fields with no lifecycle: a value stays for the rest of the process until it is
 * overwritten, and readers see null before anything is set.
 */
package com.business.scene.scenes;

import com.business.scene.bean.ChargeLockConfig;
import com.business.scene.bean.ScreenLockConfig;

import java.util.List;

/**
 * Hands objects from a scene to the screen it starts, where an Intent cannot carry them.
 */
public class StrategyCache {

    public static ChargeLockConfig chargeLockConfig;

    public static ScreenLockConfig screenLockConfig;

    public static List<Object> adList;
}
