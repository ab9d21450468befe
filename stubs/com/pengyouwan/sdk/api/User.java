/*
 * Stand-in for the PengYouWan SDK's signed-in user: a user ID and a session token.
 */
package com.pengyouwan.sdk.api;

import java.io.Serializable;

public class User implements Serializable {

    private final String mUserId;
    private final String mToken;

    public User(String userId, String token) {
        mUserId = userId;
        mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }
}
