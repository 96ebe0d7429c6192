/*
 * Tests InterstitialAd's load and show rules against the stub server. Showing before a load
 * reports an error, and a second load while an ad is loaded is refused. loadCustomInterstitialAd
 * starts InterstitialActivity with an id that InterstitialAd.getAd resolves. Destroying one of two
 * loaded ads leaves the other showable. Listener events are kept as strings in order, and
 * waitUntil pumps the main looper until enough of them have arrived.
 */
package com.business.tools.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.business.tools.facade.ad.AdFunction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForTests();
    }

    @Test
    public void showNeedsALoadAndLoadIsRefusedWhileAnAdIsLoaded() throws Exception {
        final List<String> events = new ArrayList<>();
        InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication(), "unlock_interstitial");
        ad.setAdListener(recorder(events));
        // A show before any load gives onError, the first recorded event.
        ad.show();
        ad.load();
        waitUntil(events, 2);
        // Asserted right after this call, so the already-loaded error must arrive synchronously.
        ad.load();
        assertEquals("[interstitial ad has not load, loaded, interstitial ad is already load]", events.toString());
    }

    @Test
    public void loadCustomInterstitialAdShowsTheAdOnceLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AdFunction(app).loadCustomInterstitialAd(app, "unlock_interstitial", InterstitialStyle.DEFAULT);
        Intent shown = null;
        // Polls up to 10 s for the activity that the load starts once the ad arrives.
        for (long end = System.currentTimeMillis() + 10000; shown == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
        // The intent's extra carries the ad's unique id, and getAd must still find the ad
        // registered under it.
        assertTrue(InterstitialAd.getAd(shown.getStringExtra(InterstitialAd.INTERSTITIAL_UNIQUE_ID)) != null);
    }

    @Test
    public void destroyingOneAdLeavesAnotherLoadedAdToShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        InterstitialAd first = new InterstitialAd(app, "unlock_interstitial");
        // Ids include the creation time, so the 5 ms pause keeps the two ids apart and destroying
        // the first cannot remove the second.
        Thread.sleep(5); // the ads' ids carry their creation time
        InterstitialAd second = new InterstitialAd(app, "unlock_interstitial");
        first.setAdListener(recorder(events));
        second.setAdListener(recorder(events));
        first.load();
        second.load();
        waitUntil(events, 2);
        first.destroy();
        second.show();
        // show starts the activity at once, so no looper idling is needed before reading the
        // intent.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertTrue(InterstitialAd.getAd(shown.getStringExtra(InterstitialAd.INTERSTITIAL_UNIQUE_ID)) != null);
    }

    /**
     * Records each error message and "loaded"; the other callbacks are ignored.
     */
    private static InterstitialAdListener recorder(final List<String> events) {
        return new InterstitialAdListener() {
            public void onError(String error) { events.add(error); }
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdClicked() { }
            public void onInterstitialDisplayed() { }
            public void onInterstitialDismissed() { }
        };
    }

    /**
     * Returns on timeout without failing; the assertions that follow catch a missing event.
     */
    private static void waitUntil(List<String> events, int size) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; events.size() < size && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
