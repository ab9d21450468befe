/*
 * Backs NtModule when ModuleType is AT_PengYouWan, connecting the game to the PYWPlatform login
 * and charge SDK and to DCAgent. appStartup initialises both and reports _OnAppLoaded straight
 * away. Login and exit hand control to SDK screens, and the SDK answers through SDKEventListener,
 * which turns login, logout and process-exit events into Unity messages. iapGetProductInfo fills
 * the mProducts cache that iapBuyProduct later reads, so product info must be fetched before a
 * purchase can open the charge center. The SDK's floating view is hidden before login and on
 * logout, and shown after a successful login.
 */
package com;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dataeye.DCAgent;
import com.pengyouwan.sdk.api.OnSDKEventListener;
import com.pengyouwan.sdk.api.PYWPlatform;
import com.pengyouwan.sdk.api.SDKConfig;
import com.pengyouwan.sdk.api.User;
import com.pengyouwan.sdk.utils.FloatViewTool;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NtModuleImpl_PengYouWan extends NtModuleImpl {

    /**
     * Filled by iapGetProductInfo and read by iapBuyProduct. Cached prices stay in the same units
     * as the incoming Price field.
     */
    private IapProducts mProducts = new IapProducts();
    private String mUserID = "";
    private String mServerID = "";
    private String mRoleName = "";
    private String mRoleID = "";
    /**
     * Holds the ID of the first product in the latest product list; iapBuyProduct gives that
     * product a fixed label instead of its title.
     */
    private String mMonthCardProductID = "";

    @Override
    public void iapGetProductInfo(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray result = new JSONArray();
            JSONArray data = obj.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonProduct = data.getJSONObject(i);

                String productID = jsonProduct.getString("ProductID");

                // Price and GoldMoney must be integers in the JSON. They are widened to float, so
                // the title carries a decimal: GoldMoney 60 gives the title "60.0钻石".
                float priceFloat = jsonProduct.getInt("Price");
                float goldMoneyFloat = jsonProduct.getInt("GoldMoney");

                String titleString = "" + goldMoneyFloat + "钻石";

                // The same text serves as both title and description.
                mProducts.addProduct(titleString, titleString, priceFloat, productID);

                IapProduct pro = mProducts.getProduct(productID);

                // Index 0 is always treated as the month-card product, whatever its ID.
                if (i == 0) {
                    mMonthCardProductID = productID;
                }

                if (pro != null) {
                    pro.setPrice(priceFloat);
                    JSONObject tmpProduct = new JSONObject();
                    tmpProduct.put("ProductID", pro.getProductID());
                    tmpProduct.put("Title", pro.getTitle());
                    tmpProduct.put("Price", (int) priceFloat);
                    // Price is divided by 100 and truncated for the display string: Price 600
                    // gives "6元", and 650 also gives "6元".
                    tmpProduct.put("PriceWithUnit", (int) (priceFloat / 100) + "元");
                    tmpProduct.put("Description", pro.getDescription());
                    result.put(tmpProduct);
                }
            }

            JSONObject tmpResult = new JSONObject();
            tmpResult.put("Products", result);

            // The reply lists only products the cache returned. A JSONException anywhere, such as
            // a missing data array or key, stops the loop, and no reply is sent at all.
            UnityPlayer.UnitySendMessage("NtModule", "_OnGetProductInfo", tmpResult.toString());

        } catch (JSONException err) {
            System.out.println(err.getMessage());
        }
    }

    @Override
    public boolean iapBuyProduct(String productID, String orderSerial, int balance) {
        boolean result = false;
        // Returns false and opens nothing when iapGetProductInfo has not cached this product.
        IapProduct product = mProducts.getProduct(productID);
        if (product != null) {
            Map paramsMap = new HashMap();
            String payProductName = product.getTitle();
            if (mMonthCardProductID.equals(productID)) {
                payProductName = "月卡";
            }
            paramsMap.put("product_name", payProductName);
            // The cached price is scaled by 0.01 and truncated, so a Price of 600 is charged as 6.
            paramsMap.put("pay_money", (int) (product.getPrice() * 0.01));
            paramsMap.put("product_id", productID);
            paramsMap.put("order_id", orderSerial);

            PYWPlatform.openChargeCenter(UnityPlayer.currentActivity, paramsMap, false);

            result = true;
        }
        return result;
    }

    @Override
    public String iapGetPayInfo() {
        return "{}";
    }

    @Override
    public void iapFinishOrder(String orderSerial, int ret) {
    }


    @Override
    public void authLogin(String options) {
        // Runs on the caller's thread. Hiding the float view and opening the login screen are
        // separate UI-thread posts, queued in that order.
        Log.d("Unity", "ShowSDKLoginView");
        hideFloatView();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Unity", "Start login...");
                PYWPlatform.openLogin(UnityPlayer.currentActivity);
                Log.d("Unity", "Login called..");
            }
        });
        Log.d("Unity", "ShowSDKLoginViewEnd");
    }

    @Override
    public void authLogout(String options) {
        // Only hides the float view and tells Unity; the SDK itself is not asked to log out here.
        hideFloatView();

        UnityPlayer.UnitySendMessage("NtModule", "_OnLogout", "");
    }

    @Override
    public void authQuerySelfInfo(String platform) {
    }

    @Override
    public void authQueryFriendsInfo(String platform) {
    }

    @Override
    public String infoRegisterChannel() {
        return "0";
    }

    @Override
    public void appStartup(String jsonOption) {

        Log.d("Unity", "appStartup");
        DCAgent.setReportMode(2);
        DCAgent.initConfig(UnityPlayer.currentActivity, "YOUR_DATAEYE_APP_ID", "pyw");

        // 初始化盆友玩sdk
        SDKConfig sdkconfig = new SDKConfig();
        sdkconfig.setGameKey("YOUR_GAME_KEY");

        // The listener is built with the application context rather than the activity.
        PYWPlatform.initSDK(UnityPlayer.currentActivity.getApplicationContext(), sdkconfig, new SDKEventListener(UnityPlayer.currentActivity.getApplicationContext()));

        // _OnAppLoaded is sent as soon as initSDK returns, without waiting for any SDK event.
        UnityPlayer.UnitySendMessage("NtModule", "_OnAppLoaded", "{}");
    }

    @Override
    public void infoUpdate(final String infoJsonString) {
        // Parsing runs on a new background thread, so the role fields change after this method
        // returns.
        Thread roleInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject info = new JSONObject(infoJsonString);
                    String infoType = info.getString("Type");

                    // These fields are overwritten on every update; Type only selects which line
                    // is logged.
                    mServerID = info.getString("ServerID");
                    mRoleName = info.getString("Name");
                    mRoleID = info.getString("UUID");

                    // Keeps the server ID modulo 100, so "2013" becomes "13". A non-numeric value
                    // throws here and is caught, which leaves mServerID holding the raw string.
                    mServerID = String.valueOf(Integer.parseInt(mServerID) % 100);

                    if ("PlayerCreated".equals(infoType)) {// 创建角色
                        Log.d("Unity", "PlayerCreated");
                    } else if ("PlayerLevelup".equals(infoType)) {
                        Log.d("Unity", "PlayerLevelup");
                    } else if ("PlayerLogin".equals(infoType)) {
                        Log.d("Unity", "PlayerLogin");
                    }
                } catch (Exception ex) {
                    Log.d("Unity", ex.getLocalizedMessage());
                }
            }
        });
        roleInfoThread.start();
    }

    @Override
    public void appShowExit() {
        Log.d("Unity", "Show Exit dialog...");
        PYWPlatform.exit(UnityPlayer.currentActivity);
    }

    @Override
    public void appUpdate(String jsonOption) {
    }

    private void showFloatView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The view is shown only while the SDK reports a current user.
                if (PYWPlatform.getCurrentUser() != null) {
                    FloatViewTool.instance(UnityPlayer.currentActivity).showFloatView();
                }
            }
        });
    }

    private void hideFloatView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                FloatViewTool.instance(UnityPlayer.currentActivity).hideFloatView();
            }
        });
    }


    class SDKEventListener implements OnSDKEventListener {
        private Context mContext;

        public SDKEventListener(Context context) {
            mContext = context;
        }

        /**
         * Dispatches SDK events by code. Only login, logout and process-exit events reach Unity;
         * payment results are only logged.
         */
        @Override
        public void onEvent(int eventCode, Bundle argument) {
            String msg = null;
            switch (eventCode) {
                case 1:// 登录成功
                    if (argument != null) {
                        try {
                            User user = (User) argument.getSerializable("sdk_extra_user");
                            if (user != null) {

                                String userId = user.getUserId();
                                String token = user.getToken();

                                // Joins the user ID and token with a pipe, so user 42 with token
                                // abc gives "42|abc". OpenID carries the user ID and UserID stays
                                // empty.
                                String sessionID = userId + "|" + token;

                                JSONObject message = new JSONObject();
                                message.put("Error", "");
                                message.put("SessionID", sessionID);
                                message.put("Platform", 0);
                                message.put("UserID", "");
                                message.put("OpenID", userId);
                                UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", message.toString());


                                msg = "用户ID：" + userId;
                                Log.d("SDKCallback", msg);

                                showFloatView();

                            }
                        } catch (Exception ex) {
                            Log.d("Unity", ex.getLocalizedMessage());
                        }
                    }
                    break;

                case 4:// 登录失败
                    msg = argument.getString("sdk_extra_erro");

                    try {
                        // Unity receives the same message shape as on success, with Error set and
                        // every ID empty.
                        JSONObject message = new JSONObject();
                        message.put("Error", "Failed");
                        message.put("SessionID", "");
                        message.put("Platform", 0);
                        message.put("UserID", "");
                        message.put("OpenID", "");
                        UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", message.toString());

                    } catch (Exception ex) {
                        Log.d("Unity", ex.getLocalizedMessage());
                    }

                    Log.d("SDKCallback", msg);

                    break;

                case 3:// 登出成功
                    // Does the same as authLogout, so both logout paths hide the view and notify
                    // Unity.
                    hideFloatView();
                    UnityPlayer.UnitySendMessage("NtModule", "_OnLogout", "");
                    break;

                case 2:// 充值成功

                    msg = "充值成功:" + argument.getString("sdk_extra_orderid");
                    Log.d("SDKCallback", msg);
                    break;

                case 5:// 充值失败
                    String orderid = argument.getString("sdk_extra_orderid");
                    msg = "充值失败:" + orderid;

                    Log.d("SDKCallback", msg);
                    break;

                case 6:// 取消支付

                    msg = "取消支付:" + argument.getString("sdk_extra_orderid");
                    Log.d("SDKCallback", msg);
                    break;
                case 7:// 进程被杀或退出
                    // DCAgent is told about the shutdown before Unity is asked to quit with the
                    // payload "processed".
                    DCAgent.onKillProcessOrExit();
                    UnityPlayer.UnitySendMessage("NtModule", "_OnNeedQuit", "processed");
                    break;
                default:
                    break;
            }
        }
    }
}
