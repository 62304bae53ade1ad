/*
 * Drives the running app through NativeBridge's static calls and checks the results with
 * Robolectric shadows. Each test starts from AppTestCase's fresh launch, with static state reset
 * and Wi-Fi connected. Together the tests cover the splash, device information, connectivity
 * reports, local notification scheduling and delivery, and the permission request.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensaria.utils.LocalNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends AppTestCase {

    /**
     * The splash is taken to be the only ImageView placed directly in the content view, so this
     * counts 1 while it shows and 0 once it is gone.
     */
    private int splashViews() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void splashShowsUntilTheGameHasLaunched() {
        assertEquals(1, splashViews());
        NativeBridge.onGameLaunched();
        idle();
        assertEquals(0, splashViews());
        // A second launch notice must leave things as they are, and the splash must not come back.
        NativeBridge.onGameLaunched();
        idle();
        assertEquals(0, splashViews());
    }

    @Test
    public void deviceInfo() {
        // The expected strings are built from these shadowed values: "Android SDK <API level>
        // (<release>)" and "<brand> (<model>)".
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setBrand("Fensaria");
        ShadowBuild.setModel("F1");
        assertEquals("Android SDK " + android.os.Build.VERSION.SDK_INT + " (15)", NativeBridge.getOSVersion());
        assertEquals("Fensaria (F1)", NativeBridge.getDeviceModel());
        assertEquals("1.0.0", NativeBridge.getVersionName());
    }

    @Test
    public void connectivityChangesReachTheScript() {
        // Three broadcasts give three reports in order: Wi-Fi down gives 0, Wi-Fi up gives 1, and
        // mobile up gives 2. The idle after each one lets the receiver and the GL-thread post run.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(Arrays.asList("JSBridge.onNetworkStateChanged(0)", "JSBridge.onNetworkStateChanged(1)",
                "JSBridge.onNetworkStateChanged(2)"), scripts());
    }

    @Test
    public void localNotificationIsScheduledPostedAndRepeated() {
        // A fixed time zone keeps the scheduling arithmetic the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        int now = (int) (System.currentTimeMillis() / 1000);

        // A one-time notification whose time has already passed schedules no alarm.
        NativeBridge.setLocalNotification(5, now - 3600, LocalNotificationReceiver.NO_Repeat, "past");
        assertNull(shadowAlarms.getNextScheduledAlarm());

        // A daily one, first due an hour ago: next in 23 hours.
        NativeBridge.setLocalNotification(7, now - 3600, LocalNotificationReceiver.Each_Day, "體力已回滿");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long inSeconds = alarm.getTriggerAtMs() / 1000 - now;
        // The first time is now − 3600 and the period is 86400 s, so the next alarm is at now +
        // 82800 s, which is 23 hours; a 5-second margin allows for the time the test itself takes.
        assertTrue("in " + inSeconds, Math.abs(inSeconds - 23 * 3600) < 5);

        // Takes the intent the alarm would deliver and clears the scheduled list, so that the
        // check at the end sees only an alarm set when this intent is received.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        shadowAlarms.getScheduledAlarms().clear();
        new LocalNotificationReceiver().onReceive(activity, fired);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the same id, 7, that was passed to
        // setLocalNotification.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Meterlia", shadowOf(notification).getContentTitle().toString());
        assertEquals("體力已回滿", shadowOf(notification).getContentText().toString());
        assertEquals("METERLIA_LocalNotification", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // After firing, a daily notification must have scheduled its next alarm.
        assertNotNull("a daily notification sets its next alarm", shadowAlarms.getNextScheduledAlarm());
    }

    @Test
    public void checkPermissionAsksForPhoneStateAndStorage() {
        // Neither permission is granted in a fresh Robolectric app, so both are requested.
        NativeBridge.checkPermission();
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked);
    }
}
