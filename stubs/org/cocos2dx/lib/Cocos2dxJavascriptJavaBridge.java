/*
 * Stand-in for the cocos2d-x script bridge. There is no script engine here: each script it is
 * given is logged and kept, in order, where a test or a run can read it (getEvaluated).
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    private static List<String> sEvaluated = null;

    public static synchronized int evalString(String value) {
        Log.i(TAG, "evalString: " + value);
        getEvaluated().add(value);
        return 1;
    }

    public static synchronized List<String> getEvaluated() {
        if (sEvaluated == null) {
            sEvaluated = new ArrayList<String>();
        }
        return sEvaluated;
    }
}
