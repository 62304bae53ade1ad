/*
 * Tests SDK initialization and the errors it surfaces, against the test server. It covers init
 * stages, forced updates, an unreachable server, device IDs, user info, language mapping,
 * bug-report URLs, permissions, maintenance, network loss and error callbacks. Results are read
 * from JSBridge scripts, dialogs, URLs loaded in the WebView, or the requests the server recorded.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.fensaria.vigor.General;
import com.fensaria.vigor.VigorInternal;
import com.fensaria.vigor.standin.VigorServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VigorSdkTest extends AppTestCase {

    @Test
    public void initOnTheVerifyStageAnswersOnceThenAtOnce() {
        // Stage 1 sends the initialize request on the verify path, and a later initSDK(0) answers
        // at once without a second request.
        NativeBridge.initSDK(1);
        awaitScript("JSBridge.onInitSDKResp()");
        assertTrue(server.getRequests().contains("verify SDK/Initialize"));
        assertEquals(1, count("JSBridge.onInitSDKResp()"));

        NativeBridge.initSDK(0);
        assertEquals(2, count("JSBridge.onInitSDKResp()"));
        assertEquals(1, server.getRequests().size());
    }

    @Test
    public void versionBelowTheMinimumForcesTheUpdate() {
        // With a minimum version above the app's, init shows a dialog that cannot be cancelled.
        // Its negative button opens the store page and finishes the activity, and init never
        // answers.
        server.setMinimumVersion("METERLIA", "1.2.0");
        NativeBridge.initSDK(0);
        awaitDialog("有新版本可以更新，請前往商店更新後再進入遊戲。");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.fensaria.meterlia.aos", store.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(0, count("JSBridge.onInitSDKResp()"));
    }

    @Test
    public void serverNotRunningFailsTheInit() {
        // With the server stopped, init shows 104003 and sends no answer script.
        server.stop();
        server = null;
        NativeBridge.initSDK(0);
        awaitDialog("VigorSDK initialize failed(104003)");
        assertEquals(0, count("JSBridge.onInitSDKResp()"));
    }

    @Test
    public void deviceIdComesFromTheServerAndStays() throws Exception {
        // The ID is empty until init, and the server issues one starting with VD. After a restart
        // it is empty again, and the same ID comes back once init runs.
        assertEquals("", NativeBridge.getDeviceID());
        initSDK();
        String deviceId = NativeBridge.getDeviceID();
        assertTrue(deviceId, deviceId.startsWith("VD"));

        restartApp();
        assertEquals("", NativeBridge.getDeviceID());
        initSDK();
        assertEquals(deviceId, NativeBridge.getDeviceID());
    }

    @Test
    public void userInfoReachesTheServerOrShowsItsError() throws Exception {
        initSDK();
        NativeBridge.setUserInfo(3, 1024);
        await(() -> server.getProductUser(NativeBridge.getDeviceID()) != null);
        // The server stores the user ID and the server ID, both as strings.
        assertEquals("{\"ProductUserID\":\"1024\",\"ProductServerID\":\"3\"}", server.getProductUser(NativeBridge.getDeviceID()).toString());

        // A server that doesn't know the device
        server.stop();
        // A new server on the same port with only the app key set, so setting the user info again
        // shows error 1002001.
        server = VigorServerStandIn.start(VigorServerStandIn.DEFAULT_PORT);
        server.setAppKey("METERLIA", "YOUR_VIGOR_KEY_1");
        NativeBridge.setUserInfo(3, 1024);
        awaitDialog("玩家資料設定失敗(1002001)");
    }

    @Test
    public void languageReachesPaymentAndBugReport() {
        initSDK();
        NativeBridge.setUserInfo(3, 1024);
        // SC maps to ZH_CN in both the payment and bug-report URLs, while JP falls back to ZH_TW.
        NativeBridge.onSetLanguage("SC");
        NativeBridge.onPayBySDK(100);
        assertTrue(lastLoadedUrl(), lastLoadedUrl().contains("LANG_ID=ZH_CN"));
        NativeBridge.onOpenBugReport(3, 1024, 55, 2);
        assertTrue(lastLoadedUrl(), lastLoadedUrl().contains("Language=ZH_CN"));

        NativeBridge.onSetLanguage("JP");
        NativeBridge.onPayBySDK(100);
        assertTrue(lastLoadedUrl(), lastLoadedUrl().contains("LANG_ID=ZH_TW"));
        NativeBridge.onOpenBugReport(3, 1024, 55, 2);
        assertTrue(lastLoadedUrl(), lastLoadedUrl().contains("Language=ZH_TW"));
    }

    @Test
    public void bugReportOpensWithThePlayersIds() {
        initSDK();
        NativeBridge.onOpenBugReport(3, 1024, 55, 2);
        // The arguments are host ID, UID, account ID and VIP, so 3, 1024, 55 and 2 fill HostID,
        // UID, AccountID and VIP.
        assertEquals("http://127.0.0.1:18600/normal/BugReport?ProductID=METERLIA&UID=1024&Language=ZH_TW&VIP=2"
                + "&AppVersion=1.0.0_aos&HostID=3&AccountID=55&VigorDeviceID=" + NativeBridge.getDeviceID(), lastLoadedUrl());
    }

    @Test
    public void deniedPermissionShowsItsDialog() {
        initSDK();
        NativeBridge.checkPermission();
        // Request code 100 answered with the phone-state permission denied brings up the
        // permission dialog.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        awaitDialog("請開啟儲存空間與電話權限，才能正常進行遊戲。");
    }

    @Test
    public void maintenanceShowsItsNumber() {
        // Bank maintenance shows dialog number 6, while in-app-purchase maintenance in PaymentTest
        // shows 7.
        server.setMaintenance("SDK_BANK", "2026-12-18T06:00:00+08:00");
        initSDK();
        awaitDialog("系統維護中，請稍後再試。(6)");
    }

    @Test
    public void noNetworkShowsItsDialog() {
        initSDK();
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        // The lost connection is noticed when the activity resumes after pausing.
        controller.pause().resume();
        awaitDialog("目前沒有網路連線，請確認網路後再試一次。");
    }

    @Test
    public void errorCallbacksShowTheirDialogs() {
        initSDK();
        // Each callback type wraps the code in its own message.
        General.ErrorCallback(General.VIGOR_ERROR_CALLBACK.PAYMENT, "15", "not initialised");
        awaitDialog("儲值發生錯誤(15)，請稍後再試。");
        General.ErrorCallback(General.VIGOR_ERROR_CALLBACK.FACEBOOK, "16", "login");
        awaitDialog("Facebook 發生錯誤(16)，請稍後再試。");
        General.ErrorCallback(General.VIGOR_ERROR_CALLBACK.WEBVIEW, "201003", "timeout");
        awaitDialog("網頁載入失敗(201003)，請稍後再試。");

        // The SDK asks for its activity back when it has lost it.
        VigorInternal.getInstance().m_csActivity = null;
        // getMainActivity puts the lost reference back as well as returning the activity.
        assertEquals(activity, General.getMainActivity());
        assertNotEquals(null, VigorInternal.getInstance().m_csActivity);
    }
}
