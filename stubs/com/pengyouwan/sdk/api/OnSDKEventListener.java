/*
 * Stand-in for the PengYouWan SDK's event callback: the SDK reports each event by code.
 */
package com.pengyouwan.sdk.api;

import android.os.Bundle;

public interface OnSDKEventListener {

    void onEvent(int eventCode, Bundle argument);
}
