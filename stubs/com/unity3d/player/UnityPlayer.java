package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer: Unity is not to be had here, so each message that the
 * plug-ins send to the game's scripts is logged as "obj method message" under the tag "Unity".
 */
public class UnityPlayer {

    /**
     * Only logs the message, unlike Unity, where this calls the named method on the named
     * GameObject's scripts with the message.
     */
    public static void UnitySendMessage(String obj, String method, String message) {
        Log.i("Unity", obj + " " + method + " " + message);
    }
}
