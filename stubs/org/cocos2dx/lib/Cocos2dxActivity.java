/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not served on the registries here).
 * There is no GL thread and no renderer: runOnGLThread runs the task on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
