/*
 * Static bridge that Unity calls to send store, login, sharing and lifecycle requests to one
 * NtModuleImpl chosen at startup; it answers device queries (operator, network type, app version,
 * total memory) itself. appStartup must run first. On the UI thread it caches the telephony and
 * connectivity managers and picks the implementation from the ModuleType option. Until then, every
 * forwarding method finds mImpl null and either does nothing or returns an empty default. Results
 * go back to the Unity object named NtModule through UnitySendMessage, sent either from here or
 * from the implementation. Many calls are re-posted to the UI thread, so they return before their
 * work runs.
 */
package com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dataeye.DCAccount;
import com.dataeye.plugin.DCLevels;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NtModule {

    /**
     * The single active implementation. It is written once inside appStartup's UI-thread runnable
     * and never cleared, so calls that arrive before that runnable has run are dropped silently.
     */
    private static NtModuleImpl mImpl = null;

    public static String mUserID = "";
    public static String mUserKey = "";
    public static String mPayToken = "";
    public static String mRefreshToken = "";
    public static int mPlatform = 0;
    /**
     * Both managers are fetched in appStartup. infoTelecomOper and infoNetworkType read them and
     * depend on that having already happened.
     */
    private static TelephonyManager mTelephonyManager = null;
    private static ConnectivityManager mConnectivityManager = null;

    /**
     * Runs on the caller's thread, unlike iapBuyProduct, which posts to the UI thread.
     */
    public static void iapGetProductInfo(final String jsonString) {
        if (mImpl != null) {
            mImpl.iapGetProductInfo(jsonString);
        }
    }

    /**
     * Returns true as soon as the purchase is queued on the UI thread. The implementation's own
     * result, which is false for an unknown product, is discarded, so the caller cannot tell
     * whether a charge screen opened.
     */
    public static boolean iapBuyProduct(final String productID, final String orderSerial, final int balance) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImpl != null) {
                    mImpl.iapBuyProduct(productID, orderSerial, balance);

                }
            }
        });

        return true;
    }

    public static void iapFinishOrder(final String orderSerial, final int ret) {
        if (mImpl != null) {
            mImpl.iapFinishOrder(orderSerial, ret);
        }
    }

    /**
     * With no implementation this returns an empty string, not JSON; the PengYouWan implementation
     * returns an empty JSON object instead.
     */
    public static String iapGetPayInfo() {
        String ret = "";
        if (mImpl != null) {
            ret = mImpl.iapGetPayInfo();
        }
        return ret;
    }

    public static boolean isNetworkAvailable(Context context) { // 判断网络是否连接
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network, or any state other than CONNECTED (including CONNECTING), yields
        // false.
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * With no implementation nothing happens and no reply is sent. Without a network the
     * implementation is skipped and Unity gets an _OnLogin message with Error set, so the game's
     * login flow still gets an answer. The exit dialog appears only if building that JSON throws.
     */
    public static void authLogin(String jsonOption) {
        if (mImpl != null) {
            if (isNetworkAvailable(UnityPlayer.currentActivity)) {
                mImpl.authLogin(jsonOption);
            } else {
                try {
                    final JSONObject obj = new JSONObject();
                    obj.put("Error", "Login Failed");
                    UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", obj.toString());
                } catch (JSONException e) {
                    noNetAndExit();
                }
                Log.w("Unity", "no internet..........");
            }
        }
    }

    /**
     * Passes the account and the server ID, converted to text (12 becomes "12"), to
     * DCAccount.login.
     */
    public static void authLogined(String account, int serverID) {
        DCAccount.login(account, "" + serverID);
    }

    public static void authLogout(String jsonOption) {
        if (mImpl != null) {
            mImpl.authLogout(jsonOption);
        }
    }

    /**
     * Posted to the UI thread, so the query runs after this method returns; if mImpl is null when
     * it runs, the query is dropped.
     */
    public static void authQuerySelfInfo(final String jsonString) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImpl != null) {
                    mImpl.authQuerySelfInfo(jsonString);
                }
            }
        });

    }

    public static void authQueryFriendsInfo(final String jsonString) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImpl != null) {
                    mImpl.authQueryFriendsInfo(jsonString);
                }
            }
        });
    }

    public static void infoUpdate(final String infoJsonString) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImpl != null) {
                    mImpl.infoUpdate(infoJsonString);
                }
            }
        });
    }

    /**
     * These accept the Unity call and perform no action, so no callback follows.
     */
    public static void infoShareLink(String jsonOption, String linkTitle, String linkContent,
                                     String linkIconUrl) {
    }

    public static void infoSharePhoto(String jsonOption, String PhotoPath) {
    }

    public static void infoInvite(String linkUrl, String pictureUrl){

    }
    
    /**
     * Matches the leading digits of the subscriber ID against four fixed prefixes that map to
     * three operator names. A null manager, a null ID, an unknown prefix or a thrown exception
     * such as a SecurityException all return an empty string.
     */
    public static String infoTelecomOper() {
        String providersName = "";
        try {
            if (mTelephonyManager != null) {
                String IMSI = mTelephonyManager.getSubscriberId();
                if (IMSI != null) {
                    if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                        providersName = "中国移动";

                    } else if (IMSI.startsWith("46001")) {
                        providersName = "中国联通";

                    } else if (IMSI.startsWith("46003")) {
                        providersName = "中国电信";

                    }
                }
            }
        } catch (Exception ex) {
            Log.d("Unity", ex.getLocalizedMessage());
        }
        return providersName;
    }

    /**
     * Wi-Fi gives "Wifi" and mobile subtypes are grouped into 2G, 3G or 4G. Everything else leaves
     * "None": an unlisted mobile subtype, another connection type, no active network, or an
     * exception.
     */
    public static String infoNetworkType() {
        String networkType = "None";
        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // For example, a mobile connection reporting NETWORK_TYPE_HSPA falls into
                        // the 3G group and returns "3G", while NETWORK_TYPE_EDGE returns "2G".
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkType = "4G";
                                break;
                            default:
                                break;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = "Wifi";
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            Log.d("Unity", ex.getLocalizedMessage());
        }
        return networkType;
    }

    public static String infoRegisterChannel() {
        String registerChannel = "";
        if (mImpl != null) {
            registerChannel = mImpl.infoRegisterChannel();
        }
        return registerChannel;
    }

    public static String infoAppID(String jsonOption) {
        return "";
    }

    /**
     * Falls back to "0.0.1" when the package manager cannot find this app's own package.
     */
    public static String infoAppVersion() {
        String strVer;
        try {
            PackageInfo pinfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
                    UnityPlayer.currentActivity.getPackageName(), 0);
            strVer = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            strVer = "0.0.1";
        }
        return strVer;
    }

    public static String infoAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    public static void infoDungeonStart(int dungeon) {
        DCLevels.begin("" + dungeon);
    }

    /**
     * ret selects the outcome. 0 records completion, 1 to 3 each record a failure with its own
     * reason text, and any other value records a failure with a generic unknown reason. For
     * example, dungeon 7 with ret 2 calls fail("7", manual-exit reason).
     */
    public static void infoDungeonFinish(int dungeon, int ret) {
        switch (ret) {
            case 0:
                DCLevels.complete("" + dungeon);
                break;
            case 1:
                DCLevels.fail("" + dungeon, "通关失败");
                break;
            case 2:
                DCLevels.fail("" + dungeon, "手动退出");
                break;
            case 3:
                DCLevels.fail("" + dungeon, "程序退出");
                break;
            default:
                DCLevels.fail("" + dungeon, "未知异常");
                break;
        }
    }

    /**
     * The whole body is guarded by mImpl being null, so once an implementation has been chosen,
     * further calls do nothing.
     */
    public static void appStartup(final String jsonOption) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImpl == null) {
                    if (mTelephonyManager == null) {
                        mTelephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    }

                    if (mConnectivityManager == null) {
                        mConnectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    }

                    try {
                        // ModuleType is compared case-insensitively. An unrecognised type leaves
                        // mImpl null and sends _OnAppLoaded with an empty object, so Unity still
                        // gets its load signal. A missing ModuleType or malformed JSON throws
                        // here, is only printed and sends nothing, and a later appStartup will try
                        // again.
                        JSONObject jsonObject = new JSONObject(jsonOption);
                        String moduleType = jsonObject.getString("ModuleType");
                        if (moduleType.equalsIgnoreCase("AT_PengYouWan")) {
                            mImpl = new NtModuleImpl_PengYouWan();
                        } else if (moduleType.equalsIgnoreCase("AT_Internal")) {
                            mImpl = new NtModuleImpl_Internal();
                        }

                        if (mImpl != null) {
                            // In this branch the implementation sends _OnAppLoaded; the PengYouWan
                            // one does so at the end of its own appStartup.
                            mImpl.appStartup(jsonOption);
                        } else {
                            UnityPlayer.UnitySendMessage("NtModule", "_OnAppLoaded", "{}");
                        }

                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                }
            }
        });
    }

    public static void appShowExit() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImpl != null) {
                    mImpl.appShowExit();
                }
            }
        });
    }

    public static void appUpdate(final String jsonOption) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImpl != null) {
                    mImpl.appUpdate(jsonOption);
                }
            }
        });
    }

    /**
     * Builds and shows the dialog on the UI thread; its only button ends the process with exit
     * status 0.
     */
    public static void noNetAndExit() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setTitle("提示")
                        .setMessage("当前没有网络，确定退出游戏？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.exit(0);
                                    }
                                }).show();
            }
        });

    }

    /**
     * Returns total memory in megabytes, read from the first line of /proc/meminfo, or 0 when that
     * file cannot be read.
     */
    public static long getTotalMemory() {
        long curMemory = 0;
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        try {
            BufferedReader reader = new BufferedReader(new FileReader(memInfoPath), 8192);
            String firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            String[] fields = firstLine.split("\\s+");
            // The second whitespace-separated token is the size in kilobytes, and integer division
            // by 1024 gives megabytes. For example, "MemTotal:  2048000 kB" splits into
            // ["MemTotal:", "2048000", "kB"] and yields 2000.
            curMemory = Integer.parseInt(fields[1]) / 1024;//获得系统总内存
            reader.close();
        } catch (IOException e) {
        }
        return curMemory;
    }


    /**
     * Like noNetAndExit, this shows on the UI thread; its button only dismisses the dialog.
     */
    public static void showDialog(final String val) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(
                        UnityPlayer.currentActivity).setTitle("提示")
                        .setMessage(val).setPositiveButton("确定", null)
                        .create();

                dialog.show();
            }
        });
    }


}
