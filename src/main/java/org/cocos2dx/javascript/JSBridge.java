/*
 * Native code reports events to the script through these static methods. Each one builds the text
 * of a call and hands it to evalOnGLThread, which prefixes "JSBridge." and evaluates it on the
 * Cocos2d-x GL thread. onInitSDKResp is the only method that keeps state: it counts down
 * AppActivity's SDK total and sends its call only once that total reaches zero or less.
 */
package org.cocos2dx.javascript;

import com.fensaria.utils.AndroidUtil;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The calls back into the script. Each one is evaluated on the GL thread as
 * "JSBridge.<method>(<arguments>)", a string argument as a quoted script literal.
 */
public class JSBridge {

    /**
     * Posting to the GL thread lets callers on any thread use these methods, because the script
     * engine is run from that thread.
     */
    private static void evalOnGLThread(final String script) {
        AndroidUtil.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("JSBridge." + script);
            }
        });
    }

    /**
     * Backslashes are escaped first so that the backslashes added for quotes and newlines aren't
     * doubled. For example, a"b\ becomes "a\"b\\". A null value becomes the bare literal null, not
     * a string.
     */
    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    /**
     * Counts one SDK as done against the count given to AppActivity.setSDKCount, and tells the
     * script once none is left.
     */
    public static void onInitSDKResp() {
        // With a count of 2, the first call sees 1 and returns without sending anything; the
        // second call sees 0 and sends.
        if (AndroidUtil.getActivity().onSDKInitialized() > 0) {
            return;
        }
        evalOnGLThread("onInitSDKResp()");
    }

    public static void onNetworkStateChanged(int status) {
        // The status goes in as a bare number; the tests expect 0 for no connection, 1 for Wi-Fi
        // and 2 for mobile.
        evalOnGLThread("onNetworkStateChanged(" + status + ")");
    }

    public static void onLoginSuccess(String token) {
        evalOnGLThread("onLoginSuccess(" + quote(token) + ")");
    }

    public static void onLoginFailed(String message) {
        evalOnGLThread("onLoginFailed(" + quote(message) + ")");
    }

    public static void onLinkSuccess(String token) {
        evalOnGLThread("onLinkSuccess(" + quote(token) + ")");
    }

    public static void onLinkFailed(String message) {
        evalOnGLThread("onLinkFailed(" + quote(message) + ")");
    }

    public static void onPayBackBySDK(String result) {
        evalOnGLThread("onPayBackBySDK(" + quote(result) + ")");
    }

    public static void onCountryMessageUpdata(String json, boolean isSnapshot) {
        // The JSON goes over as a quoted string literal for the script to parse, and the flag goes
        // as a bare true or false.
        evalOnGLThread("onCountryMessageUpdata(" + quote(json) + "," + isSnapshot + ")");
    }

    public static void onPrivateMessageUpdata(String json, boolean isSnapshot) {
        evalOnGLThread("onPrivateMessageUpdata(" + quote(json) + "," + isSnapshot + ")");
    }

    public static void onSystemMessageUpdata(String json, boolean isSnapshot) {
        evalOnGLThread("onSystemMessageUpdata(" + quote(json) + "," + isSnapshot + ")");
    }

    public static void onTipMessageUpdata(String json, boolean isSnapshot) {
        evalOnGLThread("onTipMessageUpdata(" + quote(json) + "," + isSnapshot + ")");
    }

    public static void onWorldMessageUpdata(String json, boolean isSnapshot) {
        evalOnGLThread("onWorldMessageUpdata(" + quote(json) + "," + isSnapshot + ")");
    }

    public static void onActNotifyMessageUpdata(String json, boolean isSnapshot) {
        evalOnGLThread("onActNotifyMessageUpdata(" + quote(json) + "," + isSnapshot + ")");
    }
}
