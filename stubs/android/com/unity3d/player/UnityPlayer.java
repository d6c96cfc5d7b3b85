package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer (the Unity engine is not part of this project): it holds the
 * current activity, and UnitySendMessage prints one line naming the game object, the method and
 * the message, and keeps the call, instead of handing it to a game script.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public UnityPlayer(Activity activity) {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
