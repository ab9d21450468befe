/*
 * Drives NtModule under Robolectric and checks it through Log output, because PYWPlatform, the
 * DataEye classes, FloatViewTool and UnityPlayer on this path write each call under their own tag.
 * setUp resets NtModule's static module and managers by reflection, installs a fresh activity and
 * clears the log, so no test sees another's module choice or log lines. Most tests begin with
 * start, which calls appStartup and then drains the main looper so work posted to the UI thread
 * has run before anything is asserted. sent splits UnityPlayer lines back into object, method and
 * payload to recover what Unity would have received.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/*
 * Calls NtModule the way the Unity engine does and reads what Unity received, and what the SDK and
 * analytics were asked, from the stand-ins' log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class NtModuleTest {

    /**
     * Two products. The asserts trace gems with GoldMoney 65 to the title "65.0钻石", and its Price
     * 650 to "6元" and a charge of 6; card is listed under the title 月卡.
     */
    private static final String PRODUCTS = "{\"data\":["
            + "{\"ProductID\":\"card\",\"Price\":600,\"GoldMoney\":60},"
            + "{\"ProductID\":\"gems\",\"Price\":650,\"GoldMoney\":65}]}";

    @Before
    public void setUp() throws Exception {
        // NtModule keeps its module and managers in static fields: each test starts without them.
        for (String name : new String[]{"mImpl", "mTelephonyManager", "mConnectivityManager"}) {
            // These names must match NtModule's static fields exactly, or getDeclaredField throws
            // and every test fails in setUp.
            Field field = NtModule.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // NtModule reaches system services through UnityPlayer.currentActivity, so each test needs
        // its own activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts such as sent(...).size() rely on the log holding only this test's lines.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Without the property, PYWPlatform.openLogin takes the failure path (event 4), which
        // loginSdkFailureSendsFailedWithEmptyIds relies on.
        System.clearProperty("pyw.account");
    }

    private static void run() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls NtModule from a thread of its own, as the engine does, then lets the UI thread run. */
    private static void onEngineThread(Runnable call) throws Exception {
        // join comes before run so anything the engine thread posted is already queued when the
        // main looper is drained.
        Thread engine = new Thread(call);
        engine.start();
        engine.join();
        run();
    }

    private static void start(String moduleType) {
        NtModule.appStartup("{\"ModuleType\":\"" + moduleType + "\"}");
        run();
    }

    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The payloads that Unity's NtModule object received for this method. */
    private static List<String> sent(String method) {
        List<String> payloads = new ArrayList<String>();
        for (String line : logged("UnityPlayer")) {
            // The limit of 3 keeps any spaces inside the payload; "NtModule _OnLogin {...}" gives
            // the whole JSON as parts[2].
            String[] parts = line.split(" ", 3);
            if (parts[0].equals("NtModule") && parts[1].equals(method)) {
                payloads.add(parts[2]);
            }
        }
        return payloads;
    }

    private static JSONObject lastLogin() throws Exception {
        List<String> logins = sent("_OnLogin");
        // Exactly one login reply is required; a second _OnLogin would fail here rather than be
        // ignored.
        assertEquals(1, logins.size());
        return new JSONObject(logins.get(0));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) UnityPlayer.currentActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static void setNetwork(int type, int subtype) {
        // The arguments are detailed state, network type, subtype, availability and state; only
        // type and subtype vary between calls.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    // Startup and the answers that depend on the module

    @Test
    public void startupPengYouWanInitialisesSdkAndAnalytics() {
        start("AT_PengYouWan");
        assertEquals(List.of("{}"), sent("_OnAppLoaded"));
        assertEquals(List.of("initSDK"), logged("PYWPlatform"));
        // The analytics channel is "pyw" when the PengYouWan module starts.
        assertTrue(logged("DCAgent").contains("initConfig YOUR_DATAEYE_APP_ID pyw"));
        assertEquals("{}", NtModule.iapGetPayInfo());
        assertEquals("0", NtModule.infoRegisterChannel());
    }

    @Test
    public void startupInternalKeepsModuleWithoutSdk() {
        start("AT_Internal");
        assertEquals(List.of("{}"), sent("_OnAppLoaded"));
        assertEquals("", NtModule.iapGetPayInfo());
        assertEquals("", NtModule.infoRegisterChannel());
        // A second call changes nothing once a module is chosen.
        start("AT_PengYouWan");
        assertEquals(1, sent("_OnAppLoaded").size());
        assertTrue(logged("PYWPlatform").isEmpty());
    }

    @Test
    public void startupUnknownTypeRunsWithoutModule() {
        // An unknown type still reports _OnAppLoaded, but no module is kept, so the product list
        // below gets no reply.
        start("AT_Other");
        assertEquals(List.of("{}"), sent("_OnAppLoaded"));
        NtModule.iapGetProductInfo(PRODUCTS);
        assertTrue(sent("_OnGetProductInfo").isEmpty());
        assertEquals("", NtModule.infoRegisterChannel());
    }

    @Test
    public void startupRules() {
        // With no ModuleType at all, nothing is reported, and a later start can still choose a
        // module.
        NtModule.appStartup("{}");
        run();
        assertTrue(sent("_OnAppLoaded").isEmpty());

        // The lower-case name still picks PengYouWan, as the "{}" pay info shows.
        start("at_pengyouwan");
        assertEquals(List.of("{}"), sent("_OnAppLoaded"));
        assertEquals("{}", NtModule.iapGetPayInfo());
    }

    // Store

    @Test
    public void productListAnswersCachedProducts() throws Exception {
        start("AT_PengYouWan");
        NtModule.iapGetProductInfo(PRODUCTS);
        // Products keep the order of the input "data" array, so index 1 is gems.
        JSONArray products = new JSONObject(sent("_OnGetProductInfo").get(0)).getJSONArray("Products");
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(1);
        assertEquals("gems", gems.getString("ProductID"));
        assertEquals("65.0钻石", gems.getString("Title"));
        assertEquals("65.0钻石", gems.getString("Description"));
        assertEquals(650, gems.getInt("Price"));
        assertEquals("6元", gems.getString("PriceWithUnit"));
    }

    @Test
    public void productListWithoutDataSendsNoReply() {
        start("AT_PengYouWan");
        // A reply needs a "data" array; other keys, even a "Products" array, produce none.
        NtModule.iapGetProductInfo("{\"Products\":[]}");
        assertTrue(sent("_OnGetProductInfo").isEmpty());
    }

    @Test
    public void purchaseOpensChargeCenterAndLogsUnpaidAnswer() {
        start("AT_PengYouWan");
        NtModule.iapGetProductInfo(PRODUCTS);
        // true comes back before the looper runs; openChargeCenter is only logged after run.
        assertTrue(NtModule.iapBuyProduct("gems", "order-7", 0));
        run();
        // Index 0 is initSDK. PYWPlatform always answers the charge with event 5, which NtModule
        // logs as 充值失败 with the order ID.
        assertEquals("openChargeCenter 65.0钻石 6 gems order-7", logged("PYWPlatform").get(1));
        assertTrue(logged("SDKCallback").contains("充值失败:order-7"));
    }

    @Test
    public void purchaseRules() {
        start("AT_PengYouWan");
        NtModule.iapBuyProduct("card", "order-1", 0);
        run();
        // Buying before any product list opens no charge center, so only initSDK is logged.
        assertEquals(1, logged("PYWPlatform").size());

        NtModule.iapGetProductInfo(PRODUCTS);
        NtModule.iapBuyProduct("card", "order-2", 0);
        // An ID never listed opens nothing either, so order-3 leaves no line.
        NtModule.iapBuyProduct("never-listed", "order-3", 0);
        run();
        assertEquals(List.of("initSDK", "openChargeCenter 月卡 6 card order-2"), logged("PYWPlatform"));
    }

    // Login and logout

    @Test
    public void loginSendsSessionAndShowsFloatView() throws Exception {
        // openLogin signs in the account named by this property, here "42".
        System.setProperty("pyw.account", "42");
        start("AT_PengYouWan");
        NtModule.authLogin("{}");
        run();
        JSONObject login = lastLogin();
        assertEquals("", login.getString("Error"));
        // The session ID is the user ID, a bar, then the random token; the token changes each run,
        // so only its pattern is checked.
        assertTrue(login.getString("SessionID").matches("42\\|\\w+"));
        assertEquals("42", login.getString("OpenID"));
        assertEquals("", login.getString("UserID"));
        // The float view is hidden first and shown only after a successful login.
        assertEquals(List.of("hideFloatView", "showFloatView"), logged("FloatViewTool"));

        // The second argument reaches DCAccount.login as the text "12".
        NtModule.authLogined("42", 12);
        assertEquals(List.of("login 42 12"), logged("DCAccount"));
    }

    @Test
    public void loginSdkFailureSendsFailedWithEmptyIds() throws Exception {
        start("AT_PengYouWan");
        NtModule.authLogin("{}");
        run();
        JSONObject login = lastLogin();
        // With no pyw.account, openLogin reports event 4, which Unity receives as Error "Failed"
        // with empty IDs, and the float view stays hidden.
        assertEquals("Failed", login.getString("Error"));
        assertEquals("", login.getString("SessionID"));
        assertEquals("", login.getString("OpenID"));
        assertEquals(List.of("hideFloatView"), logged("FloatViewTool"));
    }

    @Test
    public void loginWithoutNetworkAnswersWithoutAskingSdk() throws Exception {
        System.setProperty("pyw.account", "42");
        start("AT_PengYouWan");
        // A null active network makes isNetworkAvailable false. authLogin then answers "Login
        // Failed" itself, so PYWPlatform logs only initSDK.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        assertFalse(NtModule.isNetworkAvailable(UnityPlayer.currentActivity));
        NtModule.authLogin("{}");
        run();
        assertEquals("Login Failed", lastLogin().getString("Error"));
        assertEquals(List.of("initSDK"), logged("PYWPlatform"));
    }

    @Test
    public void logoutAndSdkLogoutEventHideFloatViewAndTellUnity() {
        start("AT_PengYouWan");
        NtModule.authLogout("{}");
        run();
        NtModuleImpl_PengYouWan impl = new NtModuleImpl_PengYouWan();
        // The listener is an inner class, so it needs an enclosing instance; event 3 fired on it
        // directly must give the same _OnLogout "" and hideFloatView that authLogout gives.
        impl.new SDKEventListener(UnityPlayer.currentActivity).onEvent(3, new Bundle());
        run();
        assertEquals(List.of("", ""), sent("_OnLogout"));
        assertEquals(List.of("hideFloatView", "hideFloatView"), logged("FloatViewTool"));
    }

    // Role info, analytics and exit

    @Test
    public void roleInfoIsParsedOnBackgroundThread() throws Exception {
        start("AT_PengYouWan");
        NtModule.infoUpdate("{\"Type\":\"PlayerLevelup\",\"ServerID\":\"2013\",\"Name\":\"hero\",\"UUID\":\"u1\"}");
        run();
        // infoUpdate parses on a thread the looper does not drain, so this polls up to 100 times,
        // 20 ms apart, about 2 seconds in all.
        for (int i = 0; i < 100 && !logged("Unity").contains("PlayerLevelup"); i++) {
            Thread.sleep(20);
        }
        assertTrue(logged("Unity").contains("PlayerLevelup"));
    }

    @Test
    public void dungeonAnalyticsRecordsEachOutcome() {
        // Level analytics need no module, so this test skips start.
        NtModule.infoDungeonStart(7);
        // ret 0 is complete; 1, 2 and 3 map to their own failure reasons; 4 gives 未知异常.
        for (int ret = 0; ret <= 4; ret++) {
            NtModule.infoDungeonFinish(7, ret);
        }
        assertEquals(List.of("begin 7", "complete 7", "fail 7 通关失败", "fail 7 手动退出", "fail 7 程序退出",
                "fail 7 未知异常"), logged("DCLevels"));
    }

    @Test
    public void exitTellsAnalyticsAndAsksUnityToQuit() {
        start("AT_PengYouWan");
        NtModule.appShowExit();
        run();
        assertTrue(logged("DCAgent").contains("onKillProcessOrExit"));
        // Unity is told to quit with the payload "processed".
        assertEquals(List.of("processed"), sent("_OnNeedQuit"));
    }

    // Device info

    @Test
    public void deviceInfoAnswersFromDeviceAndManifest() {
        start("AT_Internal");
        // The first five digits 46003 give 中国电信; "2G" comes from the active network Robolectric
        // sets up by default.
        shadowOf(telephony()).setSubscriberId("460030123456789");
        assertEquals("中国电信", NtModule.infoTelecomOper());
        assertEquals("2G", NtModule.infoNetworkType());
        assertTrue(NtModule.isNetworkAvailable(UnityPlayer.currentActivity));
        // Version and package name are read from the test app's manifest.
        assertEquals("1.0.0", NtModule.infoAppVersion());
        assertEquals("com.ntmodule", NtModule.infoAppPackageName());
        assertTrue(NtModule.getTotalMemory() > 0);
    }

    @Test
    public void telecomOperatorByPrefix() {
        start("AT_Internal");
        // Only the first five digits decide. 46000 and 46002 both give 中国移动; an unknown prefix
        // such as 46011, or no subscriber ID, gives "".
        String[][] cases = {{"46000", "中国移动"}, {"46002", "中国移动"}, {"46001", "中国联通"},
                {"46003", "中国电信"}, {"46011", ""}, {null, ""}};
        for (String[] c : cases) {
            shadowOf(telephony()).setSubscriberId(c[0] == null ? null : c[0] + "0123456789");
            // String.valueOf labels the null case "null" in a failure message.
            assertEquals(String.valueOf(c[0]), c[1], NtModule.infoTelecomOper());
        }
    }

    @Test
    public void networkTypeGroups() {
        start("AT_Internal");
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals("Wifi", NtModule.infoNetworkType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals("3G", NtModule.infoNetworkType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS);
        assertEquals("2G", NtModule.infoNetworkType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", NtModule.infoNetworkType());
        // NR is in none of the 2G, 3G or 4G groups, so it answers "None", as a missing network
        // does.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("None", NtModule.infoNetworkType());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        assertEquals("None", NtModule.infoNetworkType());
    }

    // Dialogs

    @Test
    public void dialogsShowTheirMessages() throws Exception {
        // showDialog is called off the UI thread, as the engine calls it, and the dialog is
        // checked only after the looper runs.
        onEngineThread(() -> NtModule.showDialog("hello"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("hello", shadowOf(dialog).getMessage().toString());

        onEngineThread(() -> NtModule.noNetAndExit());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // noNetAndExit shows this fixed message.
        assertEquals("当前没有网络，确定退出游戏？", shadowOf(exit).getMessage().toString());
    }
}
