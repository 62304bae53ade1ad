/*
 * Wraps the AppsFlyer SDK behind a shared instance that is created on first use. onCreate stores
 * the activity, registers a conversion listener and starts tracking. Every event method passes
 * that stored activity to trackEvent, so onCreate has to come first. Install conversion data
 * arrives later through the listener and is kept in a static map, which getMediaSource reads.
 * Until that data arrives, the media source is an empty string.
 */
package com.fensaria.utils;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class AppsFlyerHelper {

    public static final String TAG = "AppsFlyerHelper";

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private AppActivity mActivity = null;
    private static AppsFlyerHelper mInstance = null;
    /**
     * Static so the anonymous listener can write it and getMediaSource can read it; null until the
     * first install conversion callback.
     */
    private static Map<String, String> conversionData = null;

    public AppsFlyerHelper() {
    }

    /**
     * Created on the first call and reused afterwards, so all callers share one activity
     * reference.
     */
    public static AppsFlyerHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AppsFlyerHelper();
        }

        return mInstance;
    }

    public void onCreate(AppActivity activity) {
        mActivity = activity;

        // These lines init the SDK.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            /* Useful for debugging attributes */
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyerHelper", "conversion_attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                // Reads media_source only for logging; the map stored next is what getMediaSource
                // later reads.
                String status = conversionData.get("media_source");
                Log.d("AppsFlyerHelper", "conversion_attribute: media_source = " + status);
                // The latest delivery replaces any earlier map.
                AppsFlyerHelper.conversionData = conversionData;
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyerHelper", "error onAttributionFailure : " +  errorMessage);
            }

            /* Useful for debugging attributes */
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyerHelper", "onAppOpen_attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyerHelper", "error onAttributionFailure : " +  errorMessage);
            }
        };

        // Verbose SDK logging is turned on for every client environment except 3; BuildConfig sets
        // 3, so this build leaves it off.
        if(AndroidUtil.getClientEnvironment()!=3) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // The listener is handed to init, which runs before startTracking begins tracking for the
        // application.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, mActivity);
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication());

        Log.i(TAG, "[AppsFlyerLib init]");
    }

    public void onLoginAccountEvent(int iUID)
    {
        Log.i(TAG, "[onLoginAccountEvent] iUID: "+iUID);

        // The UID becomes its decimal string, e.g. 1024 becomes "1024", and is set before af_login
        // is tracked with an empty value map.
        AppsFlyerLib.getInstance().setCustomerUserId(""+iUID);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login", eventValue);
    }

    public void onSetCustomerUserId(int iUID)
    {
        Log.i(TAG, "[onSetCustomerUserId] iUID: "+iUID);

        AppsFlyerLib.getInstance().setCustomerUserId(""+iUID);
    }

    public void onPurchaseEvent(int iRevenue)
    {
        Log.i(TAG, "[onPurchaseEvent] iRevenue: "+iRevenue);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_currency", "TWD");
        // Revenue is sent as an integer amount, with the currency fixed to TWD.
        eventValue.put("af_revenue", iRevenue);
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);
    }

    public void onPVEBattleEvent(int iTagID)
    {
        Log.i(TAG, "[onPVEBattleEvent] iTagID: "+iTagID);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The tag id is appended to the event name, so tag 7 is tracked as "PVE_Battle_Event_7".
        AppsFlyerLib.getInstance().trackEvent(mActivity, "PVE_Battle_Event_"+iTagID, eventValue);
    }

    public void onEventLog(String strKey)
    {
        Log.i(TAG, "[onEventLog] strKey: "+strKey);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The key is used as the event name exactly as given, with no values attached.
        AppsFlyerLib.getInstance().trackEvent(mActivity, strKey, eventValue);
    }

    public String getMediaSource() {
        // conversion data arrives asynchronously and may not be loaded yet
        if(conversionData == null)
            return  "";
        Log.i(TAG, "[getMediaSource] : "+conversionData.get("media_source"));
        // A loaded map without a media_source entry also yields an empty string, so callers never
        // receive null.
        if(conversionData.get("media_source")!=null)
            return conversionData.get("media_source");
        return  "";
    }

}
