package org.cocos2dx.javascript;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would (AppTestCase: AppActivity launched, the SDK server stand-in
 * running) and prints what it shows and each script call it makes. Not part of the test run:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestCase {

    @Override
    public void startApp() throws Exception {
        ShadowLog.stream = System.out;
        super.startApp();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void launch() {
        idle();
        System.out.println("== " + activity.getTitle() + ": on screen");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("== dialog: " + dialogMessage());
        System.out.println("== script calls: " + scripts());
    }
}
