/*
 * Stand-in for the AppsFlyer SDK (an attribution and ad service, not rebuilt here). Nothing is
 * sent anywhere: startTracking reports the install as organic unless a test's own call gave it an
 * attribution (setInstallAttribution), and trackEvent logs each event with the customer user ID
 * and keeps it where a test can read it (getTrackedEvents).
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    private static AppsFlyerLib sInstance = null;

    private boolean mDebugLog = false;
    private AppsFlyerConversionListener mConversionListener = null;
    private String mCustomerUserId = null;
    private String mMediaSource = null;
    private final List<Map<String, Object>> mTrackedEvents = new ArrayList<Map<String, Object>>();

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mConversionListener = listener;
        return this;
    }

    /** A test's own call: the install came through this media source. */
    public void setInstallAttribution(String mediaSource) {
        mMediaSource = mediaSource;
    }

    /**
     * Reports the install's conversion data to the init listener, on the UI thread after this
     * call has returned.
     */
    public void startTracking(Application application) {
        final Map<String, String> conversionData = new HashMap<String, String>();
        if (mMediaSource == null) {
            conversionData.put("af_status", "Organic");
        } else {
            conversionData.put("af_status", "Non-organic");
            conversionData.put("media_source", mMediaSource);
        }
        if (mDebugLog) {
            Log.d(TAG, "startTracking: conversion data " + conversionData);
        }
        final AppsFlyerConversionListener listener = mConversionListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallConversionDataLoaded(conversionData);
            }
        });
    }

    public void setCustomerUserId(String customerUserId) {
        mCustomerUserId = customerUserId;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = new HashMap<String, Object>(eventValues);
        event.put("event_name", eventName);
        event.put("customer_user_id", mCustomerUserId);
        Log.i(TAG, "trackEvent: " + event);
        mTrackedEvents.add(event);
    }

    public List<Map<String, Object>> getTrackedEvents() {
        return mTrackedEvents;
    }
}
