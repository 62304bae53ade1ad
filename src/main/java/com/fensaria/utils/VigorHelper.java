/*
 * Connects a cocos2d-x Android game to the Vigor SDK through one shared helper whose settings live
 * mostly in static fields. onCreate stores the activity and picks the product credentials, and it
 * must run before onVigorInit, which resolves the stage and hands off to onVigorInitStart.
 * onVigorInitStart registers every SDK listener and then calls Vigor.initialize. Listeners show
 * dialogs on the UI thread and report payment outcomes to script through JSBridge on the GL
 * thread. isInit becomes true only when initialization succeeds without a forced-update status,
 * and the lifecycle forwarders check it before calling the SDK. setUserInfo stores UID and HostID,
 * which openPayment later reads; until then both are empty strings.
 */
package com.fensaria.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fensaria.queen.base.aos.BuildConfig;
import com.fensaria.vigor.General;
import com.fensaria.vigor.NetworkMonitor;
import com.fensaria.vigor.Vigor;
import com.fensaria.vigor.payment.Payment;
import com.fensaria.vigorwebview.WebViewElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JSBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helper for the Vigor SDK. Apart from mActivity, its state is static, so every instance
 * sees the same credentials, user, language and purchase flag.
 */
public class VigorHelper {

    public static final String TAG = "VigorHelper";

    // Vigor Parameters
    public static String PayLimit = "ANDROID_GOOGLEPLAY";
    /**
     * HostID and UID start empty and change only in setUserInfo. openPayment reads them, so a
     * payment opened before setUserInfo sends empty user and server IDs.
     */
    private static String HostID = "";
    private static String UID = "";
    /**
     * Holds the "(n)" suffix that onMaintain picks for the last maintenance type. It is
     * overwritten before each maintenance dialog is built.
     */
    private static String MaintainMessage = "";
    /**
     * Language code passed to openBugReport. onSetSDKLanguage keeps it in step with
     * vigor_language: "ZH_TW" goes with ZH_TW and "ZH_CN" with ZH_CN.
     */
    private static String ReportLan = "ZH_TW";
    /**
     * True from the moment openPayment starts until a payment success, error or cancel callback,
     * or a web view close, clears it. The close listener uses it so that closing the payment page
     * mid-purchase reports "2" to script only once.
     */
    private static boolean VigorClickBuy = false;
    private AppActivity mActivity;
    /**
     * Becomes true only in the initialize success path when the status is not "ENFORCE". Nothing
     * here resets it to false.
     */
    private static boolean isInit = false;
    private static VigorHelper mInstance = null;
    private static String strProductID;                             // Vigor提供
    private static String strPublicKey;                             // Vigor提供
    /**
     * Prefix joined to the game's item id in openPayment to form the purchase option id.
     */
    private static String VigorPay_key;                             // 計費防呆用
    private static String Vigor_key;                                // AppID
    /**
     * Stage name given to Vigor.initialize. It stays empty until onVigorInit sets it.
     */
    private static String Vigor_env = "";                                 // Vigor 環境
    /**
     * Copy of BuildConfig.Vigor_env taken in onVigorInit, before any override from the env
     * argument.
     */
    public static String Vigor_env_ori;                             // Vigor 環境
    /**
     * Starts as ZH_TW. It is applied to the SDK right after a successful initialize, so a language
     * chosen earlier through onSetSDKLanguage carries over.
     */
    private static General.VIGOR_LANGUAGE vigor_language = General.VIGOR_LANGUAGE.ZH_TW;

    /**
     * Creates the helper lazily on first call and returns the same object afterwards.
     */
    public static VigorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new VigorHelper();
        }
        return mInstance;
    }

    /**
     * Must run before onVigorInit, because onVigorInitStart and the listeners use mActivity and
     * the credentials set here. A ClientVersion other than 1 or 2 leaves the four credential
     * fields null.
     */
    public void onCreate(AppActivity activity){
        mActivity = activity;

        switch ( BuildConfig.ClientVersion ) {
            case 1: {
                strProductID                = "METERLIA";
                VigorPay_key                = "METERLIA_";
                Vigor_key                   = "YOUR_VIGOR_KEY_1";
                strPublicKey                = "YOUR_PUBLIC_KEY_1";
            }
            break;
            case 2: {
                strProductID                = "QUEENSERIES";
                VigorPay_key                = "QUEEN3_";
                Vigor_key       = "YOUR_VIGOR_KEY_2";
                strPublicKey    = "YOUR_PUBLIC_KEY_2";
            }
            break;
        }

}

    /**
     * The lifecycle forwarders below pass the event to the SDK only after a successful initialize.
     * Before that they just log.
     */
    public void onResume() {
        if (isInit)
        {
            Vigor.onResume();
        }
        else
        {
            Log.d(TAG,"onResume Vigor is not initialize");
        }
    }

    public void onDestroy() {
        if (isInit)
        {
            Vigor.onDestroy();
        }
        else
        {
            Log.d(TAG,"onDestroy Vigor is not initialize");
        }
    }

    /**
     * Passes activity results to the SDK so it can finish flows it started, such as a purchase.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInit)
        {
            Log.d(TAG,"onActivityResult");
            Vigor.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d(TAG,"onActivityResult Vigor is not initialize");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isInit)
        {
            Vigor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else
        {
            Log.d(TAG,"onRequestPermissionsResult Vigor is not initialize");
        }
    }

    /*****************************************************************************************************************************
     *
     *      設定計費管道
     *
     *****************************************************************************************************************************/

    //sampling
    public void onSetPayWay(boolean isSampling) {
        // Chooses the GroupID that later openPayment calls send. Sampling sends "ANDROID_ALL",
        // otherwise "ANDROID_GOOGLEPLAY". It does not affect a payment already opened.
        if (isSampling) {
            PayLimit = "ANDROID_ALL"; //取樣開放Vigor商店與Google商店
        }
        else {
            PayLimit = "ANDROID_GOOGLEPLAY"; //只有開放Google商店
        }
    }

    /*****************************************************************************************************************************
     *
     *      初始化 SDK       onVigorInit -> onVigorInitStart -> initialize ->
     *
     *****************************************************************************************************************************/

    //初始化
    public void onVigorInit(final String env) {
        // A repeat call after success tells script straight away and skips registering listeners
        // again and calling initialize again.
        if (isInit){
            Log.i(TAG,"onVigorInit already Init");
            JSBridge.onInitSDKResp();
            return;
        } else {
            Log.i(TAG,"onVigorInit");
        }

        // The build's stage is the starting point for the stage sent to the SDK.
        Vigor_env_ori = BuildConfig.Vigor_env;

        // On a build whose stage is not "NORMAL", env is ignored and the build stage passes
        // through unchanged, so a "VERIFY" build stays "VERIFY" whatever script sends.
        Vigor_env = Vigor_env_ori;
        // On a NORMAL build, env "1" selects the VERIFY stage. "0" or any other value keeps NORMAL.
        if (Vigor_env_ori.compareTo("NORMAL")==0) {
            switch (env) {
                case "0":
                    Vigor_env = "NORMAL";
                    break;
                case "1":
                    Vigor_env = "VERIFY";
                    break;
            }
        }
        // Also reached after an earlier initialize error, because isInit is still false then, so a
        // retry registers the listeners again.
        onVigorInitStart();
    }

    //進行初始化
    public void onVigorInitStart(){
        // Each listener is registered before Vigor.initialize is called at the end of this method,
        // so all are in place when initialization starts.
        Log.i(TAG,"onVigorInitStart");

        // The no-network notice is built inside runOnUiThread, because an AlertDialog must be
        // created on the UI thread while the callback thread is not fixed.
        Vigor.setOnNetworkListener(new NetworkMonitor.IOnNetworkListener() {
            @Override
            public void onNoNetwork() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(mActivity.getResbString("TIP"))
                                .setMessage(mActivity.getResbString("NoNetwork"))
                                .setNegativeButton(mActivity.getResbString("OK"), null)
                                .show();
                    }
                });
            }
        });
        // Reacts to general SDK notices. Cases not listed here are ignored.
        Vigor.setOnCallback(new General.IOnCallbackListener() {
            @Override
            public void onCallback(General.ONCALLBACK callback, String message) {

                switch (callback) {
                    // Hands the stored activity back to the SDK when the SDK reports that it has
                    // lost its main activity.
                    case VIGOR_LOST_MAINACTIVITY:
                        Vigor.setMainActivity(mActivity);
                        break;

                    // Storage and phone-state permission denials both show the same
                    // "NO_PERMISSION_1" text. SMS and camera use "NO_PERMISSION_2" and
                    // "NO_PERMISSION_3".
                    case VIGOR_NO_EXTERNAL_STORAGE_PERMISSION:  // Android 6以上作業系統，需要開啟權限)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(mActivity)
                                        .setTitle(mActivity.getResbString("TIP"))
                                        .setMessage(mActivity.getResbString("NO_PERMISSION_1"))
                                        .setNegativeButton(mActivity.getResbString("OK"), null)
                                        .show();
                            }
                        });
                        break;
                    case VIGOR_NO_READ_PHONE_STATE_PERMISSION:  // Android 6以上作業系統，需要開啟權限)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(mActivity)
                                        .setTitle(mActivity.getResbString("TIP"))
                                        .setMessage(mActivity.getResbString("NO_PERMISSION_1"))
                                        .setNegativeButton(mActivity.getResbString("OK"), null)
                                        .show();
                            }
                        });
                        break;
                    case VIGOR_NO_SEND_SMS_PERMISSION:
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(mActivity)
                                        .setTitle(mActivity.getResbString("TIP"))
                                        .setMessage(mActivity.getResbString("NO_PERMISSION_2"))
                                        .setNegativeButton(mActivity.getResbString("OK"), null)
                                        .show();
                            }
                        });
                        break;
                    case VIGOR_NO_CAMERA_PERMISSION:
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(mActivity)
                                        .setTitle(mActivity.getResbString("TIP"))
                                        .setMessage(mActivity.getResbString("NO_PERMISSION_3"))
                                        .setNegativeButton(mActivity.getResbString("OK"), null)
                                        .show();
                            }
                        });
                        break;
                }
            }
        });
        // Each final payment outcome clears VigorClickBuy and posts a code to script on the GL
        // thread: "1" for success, "2" for both error and cancel. An error also shows a dialog
        // with the SDK's message.
        Vigor.setPaymentListener(new Payment.OnPaymentListener() {
            public void onSuccess(String VigorOrderID, String SDKOrderID) {
                Log.i(TAG,"setPaymentListener----------------交易成功處理");
                VigorClickBuy = false;
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSBridge.onPayBackBySDK("1");//1-成功
                    }
                });
            }

            @Override
            public void onError(String VigorOrderID, String SDKOrderID, String ErrorMessage) {
                VigorClickBuy = false;
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSBridge.onPayBackBySDK("2"); //2-失敗
                    }
                });
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(mActivity.getResbString("TIP"))
                                .setMessage(mActivity.getResbString("PayFail_1") + ":" + ErrorMessage + mActivity.getResbString("PayFail_2"))
                                .setNegativeButton(mActivity.getResbString("OK"), null)
                                .show();
                    }
                });
            }

            @Override
            public void onCancel(String VigorOrderID) {
                VigorClickBuy = false;
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSBridge.onPayBackBySDK("2");//2-取消
                    }
                });
            }

            // The order-ID notifications are received but not acted on, so script is never sent
            // Vigor, SDK or Google order IDs.
            @Override
            public void SDKOrderID(String VigorOrderID, String SDKOrderID) {
            }

            @Override
            public void VenderOrderID(String VigorOrderID, String GoogleOrderID, String SDKOrderID) {
            }

        });
        // Turns the maintenance type into a numbered suffix on the "SystemMaintain" text. For
        // example, "SDK_BANK" gives "(6)", and any unlisted type gives "(0)". The time argument is
        // not shown.
        Vigor.setMaintainListener(new General.IOnMaintainListener() {

            @Override
            public void onMaintain(String maintainType, String maintainISO8601Time) {
                switch (maintainType){
                    case "SDK_DEVICE":
                        MaintainMessage = "(1)";
                        break;
                    case "SDK_VERSION_CONTROLL":
                        MaintainMessage = "(2)";
                        break;
                    case "SDK_GT_MEMBER":
                        MaintainMessage = "(3)";
                        break;
                    case "SDK_PUSH_NOTIFICATION":
                        MaintainMessage = "(4)";
                        break;
                    case "SDK_BUG_REPORT":
                        MaintainMessage = "(5)";
                        break;
                    case "SDK_BANK":
                        MaintainMessage = "(6)";
                        break;
                    case "SDK_IN_APP_PURCHASE":
                        MaintainMessage = "(7)";
                        break;
                    case "WEB_BANK":
                        MaintainMessage = "(8)";
                        break;
                    case "GT_BANK":
                        MaintainMessage = "(9)";
                        break;
                    case "SDK_CUSTOM_MESSAGE":
                        MaintainMessage = "(10)";
                        break;
                    default:
                        MaintainMessage = "(0)";
                        break;
                }

                // The dialog is built after the switch, so it always shows the suffix just chosen.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(mActivity.getResbString("TIP"))
                                .setMessage(mActivity.getResbString("SystemMaintain")+ MaintainMessage)
                                .setNegativeButton(mActivity.getResbString("OK"), null)
                                .show();
                    }
                });
            }

        });

        // Closing the SDK web view while a purchase is pending counts as a cancel and sends "2" to
        // script. A close with no pending purchase only logs.
        Vigor.setOnWebViewCloseListener(new WebViewElement.IWebViewButtonListener() {
            @Override
            public void onButtonClick() {
                Log.i(TAG,"----------------setOnWebViewCloseListener  : onButtonClick");
                // The flag is cleared before posting, so a later payment callback for the same
                // purchase does not find it still set here.
                if (VigorClickBuy) {
                    VigorClickBuy = false;
                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            JSBridge.onPayBackBySDK("2");//2-取消
                        }
                    });
                }
            }
        });

        // Shows a dialog for payment, Facebook and web view errors, each with the error code in
        // parentheses followed by "NextTime". Push notification errors and any other category are
        // ignored.
        Vigor.setErrorCallback(new General.IErrorCallbackListener() {
            @Override
            public void onCallback(General.VIGOR_ERROR_CALLBACK callback, String ErrorCode, String errorMessage) {
                if (callback == General.VIGOR_ERROR_CALLBACK.PAYMENT) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(mActivity.getResbString("TIP"))
                            .setMessage(mActivity.getResbString("PayError") + "(" + ErrorCode + ")" + mActivity.getResbString("NextTime"))
                            .setNegativeButton(mActivity.getResbString("OK"), null)
                            .show();
                } else if (callback == General.VIGOR_ERROR_CALLBACK.FACEBOOK) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(mActivity.getResbString("TIP"))
                                    .setMessage(mActivity.getResbString("FBError") + "(" + ErrorCode + ")" + mActivity.getResbString("NextTime"))
                                    .setNegativeButton(mActivity.getResbString("OK"), null)
                                    .show();
                        }
                    });
                } else if (callback == General.VIGOR_ERROR_CALLBACK.PUSHNOTIFICATION) {
                    //推播服務失敗
                } else if (callback == General.VIGOR_ERROR_CALLBACK.WEBVIEW) {
                    Log.i(TAG,"----------------WEBVIEW失敗  : "+errorMessage);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(mActivity.getResbString("TIP"))
                                    .setMessage(mActivity.getResbString("WebViewError") + "(" + ErrorCode + ")" + mActivity.getResbString("NextTime"))
                                    .setNegativeButton(mActivity.getResbString("OK"), null)
                                    .show();
                        }
                    });
                }
            }
        });

        // The version sent to the SDK is the app version name with "_aos" added. openBugReport
        // builds the same string for its AppVersion field.
        String VigorSDKversion = BuildConfig.VERSION_NAME + "_aos";
        Log.i(TAG,"version   :  " + VigorSDKversion);
        // Two-letter country of the device's default locale, for example "TW", or an empty string
        // if the locale has no country.
        String VigorSDKCountryCode = Locale.getDefault().getCountry();
        Log.i(TAG,"countryCode   :  " + VigorSDKCountryCode);

        // Takes the credentials chosen in onCreate and the stage resolved in onVigorInit. The
        // vendor is fixed to VIGOR, as in openPayment.
        Vigor.initialize(mActivity,
                strProductID,
                VigorSDKversion,           //程式版本
                Vigor_env, // stage 階段
                General.VENDER.VIGOR,       // 選擇預設或 Google
                strPublicKey,               // 必要參數
                VigorSDKCountryCode,
                Vigor_key,                  //Vigor提供的進入APP的key
                new Vigor.IInitializeCallback() {
                    @Override
                    public void onSuccess(String callbackData) {

                        // The result is JSON with a "Status" field. "ENFORCE" blocks the game
                        // behind an update dialog, and any other value finishes setup. A body that
                        // is not JSON, or has no "Status", throws JSONException, which is only
                        // printed. isInit then stays false and script is never told.
                        JSONObject status = null;
                        try {
                            Log.i(TAG,"----------------Vigor initialize success------------------　: ");
                            status = new JSONObject(callbackData);
                            String _gameStatus = status.getString("Status");
                            Log.i(TAG,"----------------Vigor status------------------　: "+_gameStatus);
                            if (_gameStatus.compareTo("ENFORCE")==0){
                                Log.i(TAG,"需要強更");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id="+mActivity.getApplication().getPackageName()));
                                                mActivity.startActivity(intent);
                                                mActivity.finish();
                                            }
                                        };
                                        new AlertDialog.Builder(mActivity)
                                                .setTitle(mActivity.getResbString("TIP"))
                                                .setMessage(mActivity.getResbString("Forced_Update_Tip"))
                                                .setCancelable(false)
                                                .setNegativeButton(mActivity.getResbString("OK"), listener)
                                                .show();
                                    }
                                });

                            } else {
                                //進入遊戲
                                Log.i(TAG,"不用強更");
                                // The flag is set first so lifecycle forwarding starts at once.
                                // Next the stored language is applied, and script is told last, so
                                // it sees a ready SDK.
                                isInit = true;
                                Vigor.setLanguage(vigor_language);
                                JSBridge.onInitSDKResp();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String status, String data) {
                        // Initialize failure shows the SDK status in a dialog and leaves isInit
                        // false. Script is not notified, so a retry has to come from a new
                        // onVigorInit call.
                        Log.i(TAG,"----------------Vigor initialize failed  : "+data);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(mActivity)
                                        .setMessage("VigorSDK initialize failed(" + status + ")")
                                        .setNegativeButton(mActivity.getResbString("OK"), null)
                                        .show();
                            }
                        });
                    }
                }
        );

    }

    /*****************************************************************************************************************************
     *
     *      設定使用者 User ID
     *
     *****************************************************************************************************************************/


    //取得 Vigor 給該使用者的辨識ID
    public String getDeviceID() {
        // Reads the SDK's device id on each call without caching. setUserInfo and openBugReport
        // read it the same way.
        return Vigor.getDeviceID();
    }




    /*****************************************************************************************************************************
     *
     *      RAX/VIGOR使用者ID設定  setUserInfo
     *
     *****************************************************************************************************************************/

    //進入遊戲時呼叫此 API，傳入 UID 和 HostID
    public void setUserInfo(final String strUID, final String strHostID){
        // Saved for openPayment, which sends the same UID and HostID as ProductUserID and
        // ProductServerID.
        UID = strUID;
        HostID = strHostID;
        Map<String, String> dict = new HashMap <String, String>();
        // Links the SDK device id with the game account and server, under the product id chosen in
        // onCreate.
        dict.put("DeviceID", Vigor.getDeviceID());
        dict.put("ProductID", strProductID);      // Vigor提供
        dict.put("ProductUserID", UID);                   // 客戶端帳號ID
        dict.put("ProductServerID", HostID);                  // 遊戲主機編號
        Vigor.setProductUserInfo(dict, new General.OnSetProductUserInfoCallback() {
            @Override
            public void onSuccess(String data) {
                Log.v(TAG,"setProductUserInfo 成功");
            }
            @Override
            public void onError(String errorCode, String errorMessage) { //參數1:Error code ，參數2:Error Message
                // Failure to register the user only shows a dialog. UID and HostID stay stored, so
                // openPayment still uses them.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(mActivity.getResbString("TIP"))
                                .setMessage(mActivity.getResbString("ProductUserError") + "(" + errorCode + ")" + errorMessage)
                                .setNegativeButton(mActivity.getResbString("OK"), null)
                                .show();
                    }
                });
            }
        });

    }


    /*****************************************************************************************************************************
     *
     *      開啟 Vigor 儲值   openPayment
     *
     *****************************************************************************************************************************/

    //進行刷卡
    public  void  openPayment(final String strGID){
        // The flag is set before the SDK call, so a web view close during the purchase can report
        // a cancel. Any exception from building or sending the request is caught and printed.
        try{
            VigorClickBuy = true;

            Log.i(TAG,"Vigor openPayment-------SDK_UserID:  " + UID + "   SDK_HostID:" + HostID);
            // LinkedHashMap keeps the keys in the order they are added.
            Map<String, String> dict = new LinkedHashMap <>();
            // The purchase option is the key prefix plus the game's item id, e.g. "METERLIA_" +
            // "gem100" gives "METERLIA_gem100".
            dict.put("PurchaseOptionID",VigorPay_key+strGID);
            dict.put("ProductUserID",UID);
            dict.put("ProductServerID",HostID);
            // The GroupID is the value last chosen by onSetPayWay, "ANDROID_GOOGLEPLAY" by
            // default.
            dict.put("GroupID",PayLimit);
            Vigor.openPayment(General.VENDER.VIGOR,dict);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*****************************************************************************************************************************
     *
     *      切換 SDK 語系
     *
     *****************************************************************************************************************************/

    public void onSetSDKLanguage(String strLan){
        // "TC" and "SC" pick traditional and simplified Chinese. Any other code, or an
        // unrecognised one, falls back to ZH_TW. Each choice updates the SDK language and the
        // bug-report language together.
        Log.i(TAG,"onSetSDKLanguage  : "+strLan);
        switch(strLan)
        {
            case "TC":
                vigor_language = General.VIGOR_LANGUAGE.ZH_TW;
                ReportLan = "ZH_TW";
                break;
            case "SC":
                vigor_language = General.VIGOR_LANGUAGE.ZH_CN;
                ReportLan = "ZH_CN";
                break;
            default:
                vigor_language = General.VIGOR_LANGUAGE.ZH_TW;
                ReportLan = "ZH_TW";
                break;
        }
        // Applied right away, and also saved in vigor_language, so the choice is applied again
        // after initialize succeeds.
        Vigor.setLanguage(vigor_language);
    }

    /*****************************************************************************************************************************
     *
     *      遊戲叫起 BugReport
     *
     *****************************************************************************************************************************/

    public  void  onOpenBugReport(final String strUID, final String strHostID, final String strAccountID, final String strViplevel){
        // Uses the UID passed in here, not the one stored by setUserInfo. The last argument is a
        // query-style string, for example
        // "AppVersion=<version>_aos&HostID=h1&AccountID=a1&VigorDeviceID=<device id>". The values
        // are joined without encoding.
        Log.i(TAG,"onOpenBugReport : strUID : "+ strUID +" strHostID : "+ strHostID+" strAccountID : "+ strAccountID+" strViplevel : "+ strViplevel);
        Vigor.openBugReport(strProductID,   //Vigor 給予的ProductID
                strUID,                 //遊戲UID
                ReportLan,              //language
                strViplevel,            //Vip
                "AppVersion=" + BuildConfig.VERSION_NAME + "_aos" +"&HostID=" +strHostID +"&AccountID=" + strAccountID + "&VigorDeviceID=" +Vigor.getDeviceID());
    }
}
