/*
 * Stand-in for the PengYouWan SDK's configuration: holds the game key.
 */
package com.pengyouwan.sdk.api;

public class SDKConfig {

    private String mGameKey;

    public void setGameKey(String gameKey) {
        mGameKey = gameKey;
    }
}
