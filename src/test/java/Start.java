/*
 * Runs the whole app under Robolectric as a printed walkthrough rather than a set of assertions.
 * Once the stub server and the application are up, it starts the service the application asked for
 * and waits out the scenes' quiet period. It then feeds a sequence of phone broadcasts through
 * phone, which pumps the main looper and prints every activity started, every notification not
 * printed before and every new BusinessStat log line. The fields statistics and shown carry over
 * between phone calls, so each item prints once. It ends by acting as the Unity host for a
 * purchase and printing the billing screen and the messages sent to Unity.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.business.scene.BusinessService;
import com.business.scene.utils.SpHelper;
import com.tj.sdk.TJGooglePurchase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/**
 * The start: `mvn -q test -Dtest=Start`. Starts the stub server and the app from its manifest, then
 * plays the phone's part (and the Unity host's) and prints what the app shows in return.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Application app;
    /**
     * Index of the next BusinessStat log line still to print. It only grows, so lines printed
     * after one phone call are not printed again.
     */
    private int statistics;
    /**
     * Notifications already printed. add returns false for one seen before, and phone skips it.
     */
    private final Set<Notification> shown = new HashSet<>();

    @Test
    public void run() throws Exception {
        // Started before anything else, so the requests the scenes and ad images make later have
        // an answer.
        StubServer.startForTests();
        say("stub server on http://localhost:" + StubServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // Reads the flag through SpHelper with false as the default when the key was never
        // written.
        say("app started: " + app.getClass().getName() + ", sdk_initialized="
                + SpHelper.get(app, "sdk_initialized", false));
        // The service intent the application asked for at start. If none was started this is null
        // and the next line throws NullPointerException.
        Intent service = shadowOf(app).getNextStartedService();
        say("service started: " + service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built and given
        // onCreate and onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(BusinessService.class, service).create().startCommand(0, 1);
        wait(5100); // the scenes ignore power and screen events for 5 s after their start

        // Each battery intent carries a level out of a scale of 100, sent ahead of the power
        // event.
        phone("power connected (charging, 50%)",
                battery(50, BatteryManager.BATTERY_STATUS_CHARGING), new Intent(Intent.ACTION_POWER_CONNECTED));
        phone("power disconnected, screen off, screen on",
                battery(49, BatteryManager.BATTERY_STATUS_DISCHARGING), new Intent(Intent.ACTION_POWER_DISCONNECTED),
                new Intent(Intent.ACTION_SCREEN_OFF), new Intent(Intent.ACTION_SCREEN_ON));

        // Makes the active network a connected Wi-Fi one and gives WifiManager connection info
        // with a BSSID, so the Wi-Fi broadcast finds a connected network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        phone("Wi-Fi connected", new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        phone("three minute ticks", new Intent(Intent.ACTION_TIME_TICK), new Intent(Intent.ACTION_TIME_TICK),
                new Intent(Intent.ACTION_TIME_TICK));

        say("Unity host: Init(\"base64key\"), then Purchase(\"gems_100\", \"cb1\")");
        // Purchase starts its billing screen from UnityPlayer.currentActivity, so a real, set-up
        // Activity has to be there first.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        TJGooglePurchase purchase = new TJGooglePurchase();
        purchase.Init("base64key");
        purchase.Purchase("gems_100", "cb1");
        // Null when Purchase started no activity, in which case nothing is shown.
        Intent billing = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        if (billing != null) {
            show(billing);
        }
        // Each entry is read as object, method and message, in that order.
        for (String[] message : UnityPlayer.sentMessages) {
            say("  to Unity: " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
        }
    }

    /**
     * With a scale of 100 the level reads as a percentage, for example 50 for half charged.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /** Sends what a phone sends, lets the app answer, and prints the screens, notifications and statistics. */
    private void phone(String what, Intent... broadcasts) throws Exception {
        say("phone: " + what);
        // Broadcasts go out one at a time with 200 ms between them, so the app handles each before
        // the next arrives.
        for (Intent broadcast : broadcasts) {
            app.sendBroadcast(broadcast);
            wait(200);
        }
        // A further 3 s lets delayed work, such as scenes that start screens after a pause, run
        // before the results are read.
        wait(3000);
        // Drains the queue of started activities, so each is shown once.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            show(started);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // getAllNotifications returns everything posted so far, and the shown set keeps only the
        // new ones.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (!shown.add(notification)) {
                continue;
            }
            // Prefers the expanded view and falls back to the normal one, inflating the
            // RemoteViews into a throwaway FrameLayout so its texts can be read.
            View posted = (notification.bigContentView != null ? notification.bigContentView : notification.contentView)
                    .apply(app, new FrameLayout(app));
            say("  notification posted: " + texts(posted));
        }
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("BusinessStat");
        // Continues from where the previous call stopped, so only lines logged since then print.
        for (; statistics < lines.size(); statistics++) {
            say("  statistic: " + lines.get(statistics).msg);
        }
    }

    /** Plays the system's part for a started activity: creates it and shows it, then prints it. */
    private void show(Intent started) throws Exception {
        // The activity class comes from the intent's component, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, as the system would when
        // bringing it to the front.
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        wait(2000); // ad images load from the stub server
        // A fragment added in place of the window's content is found under android.R.id.content.
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        say("  on top: " + type.getSimpleName() + (fragment != null ? " showing " + fragment.getClass().getSimpleName() : "")
                + (activity.isFinishing() ? " (finished)" : "") + " " + texts(activity.getWindow().getDecorView()));
    }

    /**
     * Collects non-empty TextView texts depth first. A view that is not VISIBLE is skipped along
     * with its whole subtree, so hidden cards print nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Pumps the main looper for a span of wall-clock time. Each round advances looper time by 50
     * ms and then sleeps 20 ms so background threads can progress. Example: wait(200) runs at most
     * 10 rounds, moving looper time by at most 500 ms.
     */
    private static void wait(int millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
