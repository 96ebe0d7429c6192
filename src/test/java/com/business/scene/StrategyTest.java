/*
 * Tests two pieces the scenes share. The first is strategy loading: BaseScene.loadStrategy fetches
 * a config from the stub server, keeps a copy that LockUtil reads back, uses that copy when the
 * server cannot be reached, and hands the config to onStrategyConfig on the main thread. The
 * second is BroadcastManager, which delivers both its own and system broadcasts only to listeners
 * registered for the action. RecordingScene collects the configs and awaitConfig pumps the main
 * looper until one arrives.
 */
package com.business.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.scenes.BaseScene;
import com.business.scene.scenes.lock.LockUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StrategyTest {

    /** loadStrategy gets the config from the server, then from the kept copy. */
    @Test
    public void loadStrategyAsksServerThenFallsBackToKeptCopy() throws Exception {
        StubServer.startForTests();
        Application app = RuntimeEnvironment.getApplication();
        // The expected config is the stub server's file. It is parsed and printed again on both
        // sides, so only the content is compared and not its spacing.
        String served = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/config/strategy_12.json").toPath()), "UTF-8")).toString();
        RecordingScene scene = new RecordingScene();

        // The load runs in the background, and its result arrives through onStrategyConfig, which
        // awaitConfig waits for.
        scene.loadStrategy(app, 12);
        assertEquals(served, new JSONObject(scene.awaitConfig()).toString());
        assertEquals(12, scene.funId);
        // kept where LockUtil reads it
        assertEquals(new JSONObject(served).getJSONArray("configs").getJSONObject(0).toString(),
                LockUtil.getLocalStrategy(app, 12).toString());

        // the server can no longer be reached
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("business_strategy_server", "http://localhost:1");
        // Same funId again. With the server unreachable, the kept copy must give the same content.
        scene.loadStrategy(app, 12);
        assertEquals(served, new JSONObject(scene.awaitConfig()).toString());
    }

    /** BroadcastManager delivers an action only to its listeners, and only until unregister. */
    @Test
    public void broadcastsReachRegisteredListenersUntilUnregister() {
        Application app = RuntimeEnvironment.getApplication();
        CountingListener refresh = new CountingListener();
        CountingListener power = new CountingListener();
        // One listener on a custom action and one on a system action, to show both kinds arrive.
        BroadcastManager.getInstance().addActions("action_business_refresh_ad").register(refresh);
        BroadcastManager.getInstance().addActions(Intent.ACTION_POWER_DISCONNECTED).register(power);

        // The custom action goes through the manager's own send, and the system one through the
        // application.
        BroadcastManager.getInstance().sendBroadcast(new Intent("action_business_refresh_ad")).send();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Delivery happens on the main looper, so nothing is counted before idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refresh.count);
        assertEquals(1, power.count);

        BroadcastManager.unregister(refresh);
        BroadcastManager.getInstance().sendBroadcast(new Intent("action_business_refresh_ad")).send();
        shadowOf(Looper.getMainLooper()).idle();
        // Still 1: the broadcast sent after unregister did not reach the listener.
        assertEquals(1, refresh.count);
        // Removed so the manager's singleton keeps no listener from this test.
        BroadcastManager.unregister(power);
    }

    /**
     * Counts deliveries and ignores their content.
     */
    static class CountingListener implements BroadcastListener {
        int count;

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            count++;
        }
    }

    /**
     * A real BaseScene whose config callback records what arrives, so loadStrategy can be run as
     * the scenes run it.
     */
    static class RecordingScene extends BaseScene {
        final List<String> configs = new ArrayList<String>();
        int funId;

        @Override
        public void onStrategyConfig(String config, int funId) {
            // runs on the main thread
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            configs.add(config);
            this.funId = funId;
        }

        /**
         * Pumps the main looper in 50 ms steps, sleeping 20 ms between them, for up to 10 s of
         * wall-clock time. It then removes and returns the oldest config, so the next call waits
         * for a new one.
         */
        String awaitConfig() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (configs.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // Fails with this message when no config arrived before the deadline.
            assertNotNull("no config handed over", configs.isEmpty() ? null : configs.get(0));
            return configs.remove(0);
        }
    }
}
