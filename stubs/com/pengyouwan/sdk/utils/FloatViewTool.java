/*
 * Stand-in for the PengYouWan SDK's floating view: logs that it shows or hides.
 */
package com.pengyouwan.sdk.utils;

import android.app.Activity;
import android.util.Log;

public class FloatViewTool {

    private static FloatViewTool sInstance;

    public static FloatViewTool instance(Activity activity) {
        if (sInstance == null) {
            sInstance = new FloatViewTool();
        }
        return sInstance;
    }

    public void showFloatView() {
        Log.i("FloatViewTool", "showFloatView");
    }

    public void hideFloatView() {
        Log.i("FloatViewTool", "hideFloatView");
    }
}
