/*
 * Tests TJGooglePurchase, which reports purchase results through UnityPlayer. UnityPlayer's
 * sentMessages holds each message sent, and its currentActivity is the host; @Before resets both.
 * A purchase starts TJGooglePurchase_BillingActivity from the host activity. runBillingActivity
 * builds it, idles the main looper so the store's reply arrives, and checks that it finished.
 * Results arrive as "Success|id" or "Error|id|..." messages to TJSDK's
 * TJGooglePurchase_OnPayResult. A consumption shows up as an "onConsumeFinished" log line under
 * the unity tag that contains the payload.
 */
package com.tj.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TJGooglePurchaseTest {

    @Before
    public void host() {
        UnityPlayer.sentMessages.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void unpaidPurchaseSendsErrorToTJSDK() {
        TJGooglePurchase purchase = new TJGooglePurchase();
        purchase.Init("base64key");
        // No test purchase is queued here, so the store's reply is a failure, reported as Error
        // with the callback id cb1.
        purchase.Purchase("gems_100", "cb1");
        runBillingActivity();
        String[] sent = lastMessage();
        assertEquals("TJSDK", sent[0]);
        assertEquals("TJGooglePurchase_OnPayResult", sent[1]);
        assertTrue(sent[2], sent[2].startsWith("Error|cb1|"));
    }

    @Test
    public void purchaseBeforeSetupIsRefused() {
        // Without Init the purchase is refused at once with "no init", and no billing activity is
        // started.
        new TJGooglePurchase().Purchase("gems_100", "cb2");
        assertEquals("Error|cb2|no init", lastMessage()[2]);
        assertNull(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity());
    }

    @Test
    public void testSetPurchaseSucceedsAndIsConsumed() {
        TJGooglePurchase purchase = new TJGooglePurchase();
        purchase.Init("base64key");
        // queueTestPurchase makes the next purchase succeed; the purchase is then consumed and its
        // payload cb3 is logged.
        IabHelper.queueTestPurchase();
        purchase.Purchase("gems_100", "cb3");
        runBillingActivity();
        assertEquals("Success|cb3", lastMessage()[2]);
        assertTrue(consumed("cb3"));
    }

    @Test
    public void consumeTakesOnlyJson() {
        TJGooglePurchase purchase = new TJGooglePurchase();
        purchase.Init("base64key");
        purchase.Consume("not json", "signature");
        // Every message contains "", so consumed("") matches any onConsumeFinished line, and this
        // asserts that no consumption happened at all.
        assertFalse(consumed(""));
        // The developerPayload value cb4 is what the consume log must carry.
        purchase.Consume("{\"productId\":\"gems_100\",\"developerPayload\":\"cb4\",\"purchaseToken\":\"t4\"}", "signature");
        assertTrue(consumed("cb4"));
    }

    /** Starts the billing activity as the OS would, lets the store's answer arrive, checks it finished. */
    private static void runBillingActivity() {
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(TJGooglePurchase_BillingActivity.class.getName(), intent.getComponent().getClassName());
        Activity billing = Robolectric.buildActivity(TJGooglePurchase_BillingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("billing activity not finished", billing.isFinishing());
    }

    private static String[] lastMessage() {
        assertFalse("nothing sent to Unity", UnityPlayer.sentMessages.isEmpty());
        // Each message is an array of the target, the method and the text, as indexes 0 to 2 are
        // read in the tests.
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    private static boolean consumed(String payload) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("unity")) {
            if (item.msg.startsWith("onConsumeFinished") && item.msg.contains(payload)) return true;
        }
        return false;
    }
}
