/*
 * Stand-in for the PengYouWan login and charge SDK (a sign-in and billing service), which is not
 * rebuilt. openLogin signs in the account named by the system property pyw.account; the charge
 * center never pays; exit is taken as confirmed. Each call is logged with the values it got, and
 * the answers go to the listener given to initSDK.
 */
package com.pengyouwan.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class PYWPlatform {

    private static OnSDKEventListener sListener;
    private static User sCurrentUser;

    public static void initSDK(Context context, SDKConfig config, OnSDKEventListener listener) {
        Log.i("PYWPlatform", "initSDK");
        sListener = listener;
    }

    public static void openLogin(Activity activity) {
        String account = System.getProperty("pyw.account", "");
        Log.i("PYWPlatform", "openLogin " + account);
        Bundle argument = new Bundle();
        if (account.isEmpty()) {
            argument.putString("sdk_extra_erro", "no account set (pyw.account)");
            sListener.onEvent(4, argument);
        } else {
            sCurrentUser = new User(account, UUID.randomUUID().toString().replace("-", ""));
            argument.putSerializable("sdk_extra_user", sCurrentUser);
            sListener.onEvent(1, argument);
        }
    }

    public static User getCurrentUser() {
        return sCurrentUser;
    }

    public static void openChargeCenter(Activity activity, Map params, boolean landscape) {
        Log.i("PYWPlatform", "openChargeCenter " + params.get("product_name") + " " + params.get("pay_money")
                + " " + params.get("product_id") + " " + params.get("order_id"));
        Bundle argument = new Bundle();
        argument.putString("sdk_extra_orderid", (String) params.get("order_id"));
        sListener.onEvent(5, argument);
    }

    public static void exit(Activity activity) {
        Log.i("PYWPlatform", "exit");
        sListener.onEvent(7, new Bundle());
    }
}
