// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: a small working replacement that
// holds the host activity and, in place of the engine, logs every message sent to a Unity object
// (tag "Unity") and keeps it in sentMessages for tests and the start class.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every UnitySendMessage call, in order, as {object, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
        sentMessages.add(new String[]{object, method, message});
    }
}
