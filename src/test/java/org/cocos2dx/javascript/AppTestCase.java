/*
 * Before each test, resets every non-final static field in the compiled app classes, starts the
 * server on its default port with an app key, marks Wi-Fi as connected, and runs AppActivity
 * through its launch lifecycle. The helpers then let a test wait for results. await pumps the main
 * looper and polls for up to 10 s, because server replies come from another thread. scripts lists
 * the calls the bridge has evaluated so far, and the dialog helpers read the latest alert dialog.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fensaria.vigor.VigorInternal;
import com.fensaria.vigor.standin.VigorServerStandIn;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android would (AppActivity), with the SDK server stand-in running. The app's
 * singletons live in static fields, which outlive a test in Robolectric's class loader: each
 * test begins with them as they were when their class was loaded.
 */
public abstract class AppTestCase {

    /**
     * Each static field's value as recorded the first time it was seen, keyed by its Field. It is
     * itself static and final, so it outlives each test and keeps the recording.
     */
    private static final Map<Field, Object> INITIAL_STATE = new HashMap<>();

    protected VigorServerStandIn server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        resetStaticState();
        // The server starts and the network is set before the activity is built, so the app starts
        // online with something to answer it.
        server = VigorServerStandIn.start(VigorServerStandIn.DEFAULT_PORT);
        server.setAppKey("METERLIA", "YOUR_VIGOR_KEY_1");
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // setup runs the activity through create, start, post-create and resume, and makes it
        // visible.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Runs whatever startup posted to the main looper before the test begins.
        idle();
    }

    /** The app starts again (the server stand-in keeps running). */
    protected void restartApp() throws Exception {
        resetStaticState();
        // The old activity is not destroyed first; a new one is simply built over the reset state,
        // and the server keeps running.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The SDK initialises against the server stand-in. */
    protected void initSDK() {
        NativeBridge.initSDK(0);
        awaitScript("JSBridge.onInitSDKResp()");
    }

    protected String lastLoadedUrl() {
        return shadowOf(VigorInternal.getInstance().getWebView()).getLastLoadedUrl();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds (answers from the server come from its own thread). */
    protected void await(BooleanSupplier condition) {
        // The deadline is 10 s. Each round runs the main looper, checks the condition, and sleeps
        // 10 ms to give the server thread time; on timeout the test fails and lists the scripts
        // seen.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met; scripts: " + scripts());
    }

    protected List<String> scripts() {
        // A copy, so evaluations that arrive later don't change the list the caller holds.
        return new ArrayList<>(Cocos2dxJavascriptJavaBridge.getEvaluated());
    }

    protected void awaitScript(String script) {
        await(() -> scripts().contains(script));
    }

    protected long count(String script) {
        // Counts exact matches only, which lets a test check that a call was sent once.
        return scripts().stream().filter(script::equals).count();
    }

    /** Waits for a dialog whose message starts so. */
    protected void awaitDialog(String message) {
        // The null check must come first, since dialogMessage is null until an alert dialog
        // exists.
        await(() -> dialogMessage() != null && dialogMessage().startsWith(message));
    }

    protected String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the network type, subtype 0, available, and the
        // coarse state, each set to match the connected flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private void resetStaticState() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        List<String> names = new ArrayList<>();
        // Scans the compiled main classes under the working directory; test classes are elsewhere,
        // so they are never reset.
        collectClasses(new File("target/classes"), "", names);
        for (String name : names) {
            // Loading with initialize set to true runs the static initializers, so the first value
            // recorded is the one set at class load.
            for (Field field : Class.forName(name, true, loader).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields can't be assigned, so only non-final, non-synthetic statics are
                // recorded and restored.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                // The first test only records values; every later test writes them back.
                if (!INITIAL_STATE.containsKey(field)) {
                    INITIAL_STATE.put(field, field.get(null));
                    continue;
                }
                Object initial = INITIAL_STATE.get(field);
                // A collection or map is replaced with a new instance of the same class, because
                // the recorded object may have been filled by an earlier test. As a result, one
                // that started non-empty comes back empty, and the class must have a no-argument
                // constructor.
                if (initial instanceof Map || initial instanceof Collection) {
                    initial = initial.getClass().getDeclaredConstructor().newInstance();
                }
                field.set(null, initial);
            }
        }
    }

    private static void collectClasses(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory doesn't exist, so then nothing is collected
        // and nothing is reset.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectClasses(file, prefix + file.getName() + ".", names);
            } else if (file.getName().endsWith(".class") && !file.getName().startsWith("R$") && !file.getName().equals("R.class")) {
                // Drops ".class" (6 characters) and keeps the $ of nested classes, so
                // "a/B$C.class" becomes "a.B$C", the form Class.forName accepts.
                names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
