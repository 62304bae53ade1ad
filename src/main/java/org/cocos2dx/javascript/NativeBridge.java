/*
 * Exposes static entry points that each forward to a helper. FirebaseHelper handles sign-in,
 * account linking, tokens and the per-channel message calls, and VigorHelper handles device ID,
 * payment, user info and bug reports. AppsFlyerHelper handles event tracking, with AndroidUtil,
 * UICtr and LocalNotificationReceiver covering the rest. The class keeps no state of its own and
 * reaches each helper through getInstance() on every call. VigorHelper calls other than
 * getDeviceID run only when AndroidUtil.getIsVigorSDK() is true, and AppsFlyerHelper calls only
 * when AndroidUtil.getIsAppsFlyer() is true, so with a flag off they do nothing.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.fensaria.utils.AndroidUtil;
import com.fensaria.utils.AppsFlyerHelper;
import com.fensaria.utils.FirebaseHelper;
import com.fensaria.utils.LocalNotificationReceiver;
import com.fensaria.utils.UICtr;
import com.fensaria.utils.VigorHelper;

public class NativeBridge {

    private static final String TAG = "NativeBridge";

    public static void onGameLaunched() {
        UICtr.getInstance().removeSplashScreen();
    }

    /**
     * Unlike the other VigorHelper calls, this one is not gated by getIsVigorSDK(), so it reaches
     * VigorHelper whatever that flag says.
     */
    public static String getDeviceID() {
        return VigorHelper.getInstance().getDeviceID();
    }

    public static String getOSVersion() {
        return AndroidUtil.getOSVersion();
    }

    public static String getDeviceModel() {
        return AndroidUtil.getDeviceModel();
    }

    public static String getVersionName() {
        return AndroidUtil.getVersionName();
    }

    /**
     * Returns void, so any token the helper obtains is not handed back through this method.
     */
    public static void getCurrentIDToken() {
        FirebaseHelper.getInstance().getCurrentIDToken();
    }

    public static String getSDKID() {
        return FirebaseHelper.getInstance().getCurrentUserUid();
    }

    public static String getLineAccessToken() {
        return FirebaseHelper.getInstance().getLineAccessToken();
    }

    public static void login(int accType) {
        FirebaseHelper.getInstance().login(accType);
    }

    public static void checkLink(int accType) {
        FirebaseHelper.getInstance().checkLink(accType);
    }

    public static void continueLink(int accType) {
        FirebaseHelper.getInstance().continueLink(accType);
    }

    public static void unLink(int accType) {
        FirebaseHelper.getInstance().unLink(accType);
    }

    public static void continueLogin(int accType) {
        FirebaseHelper.getInstance().continueLogin(accType);
    }

    public static void logout(boolean isFirebase) {
        FirebaseHelper.getInstance().logout(isFirebase);
    }

    public static void setDatabaseName(String databaseName) {
        FirebaseHelper.getInstance().setDatabaseName(databaseName);
    }

    public static void setDatabaseNameOff() {
    }

    public static void checkPermission() {
        AndroidUtil.checkPermission();
    }

    public static void initSDK(int env) {
        // Counts how many SDKs must finish starting before initialization is reported; only the
        // Vigor SDK is counted, so the value is always 0 or 1.
        int InitSDKCount = 0;

        if (AndroidUtil.getIsVigorSDK()) {
            InitSDKCount += 1;
        }

        // The count is stored in AndroidUtil before Vigor initialization is started below.
        AndroidUtil.setInitSDKCount(InitSDKCount);

        Log.i(TAG, "initSDK: Count == " + InitSDKCount);
        if (AndroidUtil.getIsVigorSDK()) {
            // The env code goes over as a decimal string, e.g. env 2 becomes "2"; with Vigor
            // enabled the count is 1 and onInitSDKResp is not called from this method.
            VigorHelper.getInstance().onVigorInit(Integer.toString(env));
        }

        // No SDK to wait for: report initialization as finished right away
        if(InitSDKCount == 0) {
            JSBridge.onInitSDKResp();
        }
    }

    public static void setUserInfo(int pickServerID, int userID) {
        if (AndroidUtil.getIsVigorSDK()) {
            // The order is swapped: VigorHelper gets the user ID first, then the server ID, e.g.
            // setUserInfo(3, 1001) passes ("1001", "3").
            VigorHelper.getInstance().setUserInfo(Integer.toString(userID), Integer.toString(pickServerID));
        }
    }

    public static void onSetLanguage(String language) {
        AndroidUtil.onSetLanguage(language);
    }

    public static void onOpenBugReport(int serverID, int uid, int gid, int vipLevel) {
        if (AndroidUtil.getIsVigorSDK()) {
            // Arguments are reordered to uid, serverID, gid, vipLevel, each as a decimal string,
            // e.g. (5, 77, 12, 3) becomes ("77", "5", "12", "3").
            VigorHelper.getInstance().onOpenBugReport(Integer.toString(uid), Integer.toString(serverID), Integer.toString(gid), Integer.toString(vipLevel));
        }
    }

    public static void onSetPayWay(boolean isSampling) {
        if (AndroidUtil.getIsVigorSDK()) {
            VigorHelper.getInstance().onSetPayWay(isSampling);
        }
    }

    public static void onPayBySDK(int GID) {
        if (AndroidUtil.getIsVigorSDK()) {
            // The GID is sent as its decimal string, so GID 42 opens payment for "42"; nothing
            // happens when Vigor is disabled.
            VigorHelper.getInstance().openPayment(Integer.toString(GID));
        }
    }

    /**
     * second is the Unix time in seconds (game server time, GMT+8) to notify at, and type the
     * repeat type: 0 none, 1 daily, 2 weekly.
     */
    public static void setLocalNotification(int notificationId, int second, int type, String message) {
        // The current activity from AndroidUtil is passed as the context, and the other arguments
        // go through unchanged.
        LocalNotificationReceiver.getInstance().setLocalNotification(AndroidUtil.getActivity(), notificationId, second, type, message);
    }

    public static void setFireStoreMessage(String messageID) {
        FirebaseHelper.getInstance().setMessage(messageID);
    }

    public static void writeChatData(int chatType, String sender, String message) {
    }

    public static void readChatDataOn() {
    }

    /**
     * Each message channel (country, private, system, tip, world and act notify) has a get, an
     * onSnapshot and an offSnapshot call; the off calls take no IDs, and all simply forward to the
     * matching FirebaseHelper method.
     */
    public static void getCountryMessage(int playerID, int countryID) {
        FirebaseHelper.getInstance().getCountryMessage(playerID, countryID);
    }

    public static void onSnapshotCountryMessage(int playerID, int countryID) {
        FirebaseHelper.getInstance().onSnapshotCountryMessage(playerID, countryID);
    }

    public static void offSnapshotCountryMessage() {
        FirebaseHelper.getInstance().offSnapshotCountryMessage();
    }

    public static void getPrivateMessage(int playerID) {
        FirebaseHelper.getInstance().getPrivateMessage(playerID);
    }

    public static void onSnapshotPrivateMessage(int playerID) {
        FirebaseHelper.getInstance().onSnapshotPrivateMessage(playerID);
    }

    public static void offSnapshotPrivateMessage() {
        FirebaseHelper.getInstance().offSnapshotPrivateMessage();
    }

    public static void getSystemMessage(int playerID) {
        FirebaseHelper.getInstance().getSystemMessage(playerID);
    }

    public static void onSnapshotSystemMessage(int playerID) {
        FirebaseHelper.getInstance().onSnapshotSystemMessage(playerID);
    }

    public static void offSnapshotSystemMessage() {
        FirebaseHelper.getInstance().offSnapshotSystemMessage();
    }

    public static void getTipMessage(int playerID) {
        FirebaseHelper.getInstance().getTipMessage(playerID);
    }

    public static void onSnapshotTipMessage(int playerID) {
        FirebaseHelper.getInstance().onSnapshotTipMessage(playerID);
    }

    public static void offSnapshotTipMessage() {
        FirebaseHelper.getInstance().offSnapshotTipMessage();
    }

    public static void getWorldMessage(int playerID) {
        FirebaseHelper.getInstance().getWorldMessage(playerID);
    }

    public static void onSnapshotWorldMessage(int playerID) {
        FirebaseHelper.getInstance().onSnapshotWorldMessage(playerID);
    }

    public static void offSnapshotWorldMessage() {
        FirebaseHelper.getInstance().offSnapshotWorldMessage();
    }

    public static void getActNotifyMessage(int playerID) {
        FirebaseHelper.getInstance().getActNotifyMessage(playerID);
    }

    public static void onSnapshotActNotifyMessage(int playerID) {
        FirebaseHelper.getInstance().onSnapshotActNotifyMessage(playerID);
    }

    public static void offSnapshotActNotifyMessage() {
        FirebaseHelper.getInstance().offSnapshotActNotifyMessage();
    }

    /**
     * The AppsFlyer calls below share one pattern: forward the argument unchanged when
     * getIsAppsFlyer() is true, otherwise drop it silently.
     */
    public static void onLoginAccountEvent(int UID) {
        if (AndroidUtil.getIsAppsFlyer()) {
            AppsFlyerHelper.getInstance().onLoginAccountEvent(UID);
        }
    }

    public static void onSetCustomerUserId(int UID) {
        if (AndroidUtil.getIsAppsFlyer()) {
            AppsFlyerHelper.getInstance().onSetCustomerUserId(UID);
        }
    }

    public static void onPurchaseEvent(int revenue) {
        if (AndroidUtil.getIsAppsFlyer()) {
            AppsFlyerHelper.getInstance().onPurchaseEvent(revenue);
        }
    }

    public static void onPVEBattleEvent(int tagID) {
        if (AndroidUtil.getIsAppsFlyer()) {
            AppsFlyerHelper.getInstance().onPVEBattleEvent(tagID);
        }
    }

    public static void onEventLog(String eventID) {
        if (AndroidUtil.getIsAppsFlyer()) {
            AppsFlyerHelper.getInstance().onEventLog(eventID);
        }
    }

    public static String getMediaSource() {
        if (AndroidUtil.getIsAppsFlyer()) {
            return AppsFlyerHelper.getInstance().getMediaSource();
        }

        // With AppsFlyer off the result is an empty string rather than null, so callers get a
        // string in both cases.
        return "";
    }
}
