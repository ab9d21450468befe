/*
 * Stand-in for DataEye's level analytics: each call logs the level event with its values.
 */
package com.dataeye.plugin;

import android.util.Log;

public class DCLevels {

    public static void begin(String level) {
        Log.i("DCLevels", "begin " + level);
    }

    public static void complete(String level) {
        Log.i("DCLevels", "complete " + level);
    }

    public static void fail(String level, String reason) {
        Log.i("DCLevels", "fail " + level + " " + reason);
    }
}
