/*
 * Hands itself to each helper in onCreate, with the splash screen created through the UI
 * controller right after that controller gets the activity. It also registers the connectivity
 * receiver, which onDestroy unregisters before the Vigor helper's teardown. The other lifecycle
 * callbacks are passed on to the helpers: resume and permission results go to the Vigor helper,
 * and activity results go to both the Vigor and Firebase helpers. setSDKCount and onSDKInitialized
 * keep a countdown of SDKs still starting, which JSBridge.onInitSDKResp reads to tell the script
 * only once all have finished.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.fensaria.utils.AndroidUtil;
import com.fensaria.utils.AppsFlyerHelper;
import com.fensaria.utils.FirebaseHelper;
import com.fensaria.utils.ImageLayer;
import com.fensaria.utils.LocalNotificationReceiver;
import com.fensaria.utils.NetworkChangeReceiver;
import com.fensaria.utils.UICtr;
import com.fensaria.utils.VigorHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: hands itself to every helper and shows the splash until the game has launched.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Request code for checkPermission's request; the result comes back through
     * onRequestPermissionsResult to the Vigor helper.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    // Both SDKs are on in this build.
    private static final boolean IS_VIGOR_SDK = true;
    private static final boolean IS_APPSFLYER = true;

    /**
     * A single final instance, because unregisterReceiver must receive the same object that
     * registerReceiver was given.
     */
    private final NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();

    // How many SDKs are still initializing; JSBridge.onInitSDKResp counts them down.
    private int mSDKCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidUtil.onCreate(this);
        UICtr.getInstance().onCreate(this);
        UICtr.getInstance().createSplashScreen();
        VigorHelper.getInstance().onCreate(this);
        FirebaseHelper.getInstance().onCreate(this);
        LocalNotificationReceiver.getInstance().onCreate(this);
        // AppsFlyer is set up only when the flag is on, which it always is here.
        if (getIsAppsFlyer()) {
            AppsFlyerHelper.getInstance().onCreate(this);
        }

        // Every connectivity broadcast reaches this receiver, and the tests show each change
        // turning into one onNetworkStateChanged call in the script.
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        VigorHelper.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // The receiver comes off before the helpers and super tear down, so no broadcast arrives
        // at a destroyed activity.
        unregisterReceiver(mNetworkChangeReceiver);
        VigorHelper.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers get every result with the request code unchanged.
        VigorHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        FirebaseHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VigorHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean getIsVigorSDK() {
        return IS_VIGOR_SDK;
    }

    public boolean getIsAppsFlyer() {
        return IS_APPSFLYER;
    }

    public void setSDKCount(int count) {
        mSDKCount = count;
    }

    /**
     * Counts one SDK as done and returns how many are still initializing.
     */
    int onSDKInitialized() {
        // There is no floor: after setSDKCount(2) the calls return 1 and then 0, and a third call
        // returns -1, which JSBridge still treats as done.
        mSDKCount -= 1;
        return mSDKCount;
    }

    public void onSetLanguage(String language) {
        VigorHelper.getInstance().onSetSDKLanguage(language);
    }

    /**
     * The string resource of that name.
     */
    public String getResbString(String name) {
        return getString(ImageLayer.getResourceID(this, name, "string"));
    }

    /**
     * Asks for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE where they are not granted yet.
     */
    public void checkPermission() {
        // Below Android 6.0 these permissions are granted at install, and checkSelfPermission and
        // requestPermissions don't exist there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        // The array order is the request order, which the test checks: phone state first, then
        // storage.
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When both are already granted, no request is made, so no permission result comes back.
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }
}
