/*
 * Holds one AppActivity in a static field and offers static getters that either read build and
 * device properties directly or forward to that activity. onCreate must run first: the forwarding
 * methods use the stored activity and throw NullPointerException while it is still null.
 */
package com.fensaria.utils;

import android.os.Build;

import org.cocos2dx.javascript.AppActivity;

public class AndroidUtil
{
    private static AppActivity _activity = null;

    public static AppActivity getActivity()
    {
        return _activity;
    }

    public static void onCreate(AppActivity activity)
    {
        _activity = activity;
    }

    public static String getIMEI()
    {
        return Build.SERIAL;
    }

    public static String getOSVersion()
    {
        String strOSVersion = Build.VERSION.RELEASE;
        StringBuilder build = new StringBuilder();
        build.append(strOSVersion);

        // Wraps the release string in the SDK level. For release "9" and SDK_INT 28, " (" and ")"
        // go around "9", then "28" and "Android SDK " are put in front, giving "Android SDK 28
        // (9)".
        strOSVersion = Build.VERSION.SDK_INT+"";
        build.insert(0, " (");
        build.insert(build.length(), ")");
        build.insert(0, strOSVersion);
        build.insert(0,"Android SDK ");
        return  build.toString();
    }

    public static String getDeviceModel()
    {
        StringBuilder build = new StringBuilder();
        // Brand "X" and model "Y" give "X (Y)".
        build.append(Build.BRAND).append(" (").append(Build.MODEL).append(")");
        return build.toString();
    }



    public static String getVersionName()
    {
        return  com.fensaria.queen.base.aos.BuildConfig.VERSION_NAME;
    }

    public static void checkPermission() //檢查權限
    {
        _activity.checkPermission();
    }

    public static void setInitSDKCount(int count)
    {
        _activity.setSDKCount(count);
    }


    //取得是否掛載sdk
    public static boolean getIsVigorSDK()
    {
        return _activity.getIsVigorSDK();
    }

    public static void onSetLanguage(String strLanguage)
    {
        _activity.onSetLanguage(strLanguage);
    }

    public static int getClientEnvironment()
    {
        return com.fensaria.queen.base.aos.BuildConfig.ClientEnvironment;
    }

    public static boolean getIsAppsFlyer()
    {
        return _activity.getIsAppsFlyer();
    }


}
