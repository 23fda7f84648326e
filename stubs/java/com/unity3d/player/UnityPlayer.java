package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player, which is not rebuilt here: UnitySendMessage logs each message and
 * keeps it in sentMessages as "object.method(message)".
 */
public class UnityPlayer {
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String sent = gameObject + "." + method + "(" + message + ")";
        Log.i("UnityPlayer", "UnitySendMessage " + sent);
        sentMessages.add(sent);
    }
}
