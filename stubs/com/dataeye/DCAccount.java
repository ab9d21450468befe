/*
 * Stand-in for DataEye's account analytics: login logs the account and its server.
 */
package com.dataeye;

import android.util.Log;

public class DCAccount {

    public static void login(String account, String server) {
        Log.i("DCAccount", "login " + account + " " + server);
    }
}
