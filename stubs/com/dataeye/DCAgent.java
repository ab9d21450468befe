/*
 * Stand-in for DataEye's analytics agent: each call logs the event with its values.
 */
package com.dataeye;

import android.content.Context;
import android.util.Log;

public class DCAgent {

    public static void setReportMode(int mode) {
        Log.i("DCAgent", "setReportMode " + mode);
    }

    public static void initConfig(Context context, String appId, String channel) {
        Log.i("DCAgent", "initConfig " + appId + " " + channel);
    }

    public static void onKillProcessOrExit() {
        Log.i("DCAgent", "onKillProcessOrExit");
    }
}
