/*
 * Checks that both lock ad listeners clear their cache's loading flag when a load ends with no ad.
 * The test sets the static cache flag on LockAdManager, then calls onAdLoadFinish with an empty
 * list for the charge lock listener and with null for the screen lock listener. It expects the
 * flag to be false afterwards.
 */
package com.business.scene.scenes.lock.ad;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A lock ad load that finishes with no ad must not block the next preload. */
@RunWith(RobolectricTestRunner.class)
public class LockAdListenerTest {

    @Test
    public void anEmptyLoadEndsTheLoading() {
        Application app = RuntimeEnvironment.getApplication();
        LockAdManager.chargeLockAdCache.setLoading(true);
        // Sets the loading flag first so that only the listener can have cleared it.
        new ChargeLockAdListener(LockAdManager.getInstance(), false, app, "charge_lock_10").onAdLoadFinish(new ArrayList<Object>());
        assertFalse(LockAdManager.chargeLockAdCache.isLoading());

        LockAdManager.screenLockAdCache.setLoading(true);
        new ScreenLockAdListener(LockAdManager.getInstance(), false, app, "screen_lock_8").onAdLoadFinish(null);
        assertFalse(LockAdManager.screenLockAdCache.isLoading());
    }
}
