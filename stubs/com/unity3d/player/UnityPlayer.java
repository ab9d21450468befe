/*
 * Stand-in for the Unity engine's UnityPlayer, which the game supplies. The host sets
 * currentActivity; UnitySendMessage logs what the engine would deliver to the game object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + " " + method + " " + message);
    }
}
