/*
 * Schedules local notifications with AlarmManager and posts them when the alarm's broadcast comes
 * back to this receiver. A caller passes a target Unix time in GMT+8. addAlarmNotification shifts
 * it by the device zone, turns it into a positive delay and sets a wake-up alarm whose extras
 * carry the id, original time, repeat type and text. onReceive shows the notification under that
 * id and, for daily or weekly types, schedules the next occurrence from the same extras. On
 * Android O and later, the channel created in onCreate must use the same id that is used when
 * building notifications.
 */
package com.fensaria.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.fensaria.meterlia.aos.R;
import com.fensaria.queen.base.aos.BuildConfig;

import java.util.Calendar;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {
    public static final String TAG = "LocalNotification";
    /**
     * Repeat types stored in the Type extra. Any other value is never rescheduled on delivery and
     * gets a delay of 0 once its time has passed.
     */
    public static final int NO_Repeat = 0; //不重複
    public static final int Each_Day = 1; //每天
    public static final int Each_Week = 2; //每周

    private static LocalNotificationReceiver mInstance = null;

    static public LocalNotificationReceiver getInstance()
    {
        if( mInstance == null )
        {
            mInstance = new LocalNotificationReceiver();
        }

        return mInstance;
    }

    public void onCreate(AppActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_public = "LocalNotification";

            // The channel id depends on ClientVersion; BuildConfig sets 1, giving
            // METERLIA_LocalNotification. onReceive repeats the same switch, and both must agree
            // for notifications to land in this channel.
            switch (BuildConfig.ClientVersion) {
                case 2:
                    channel_public = "QUEEN3_LocalNotification";
                    break;
                case 1:
                    channel_public = "METERLIA_LocalNotification";
                    break;
            }

            createNotificationChannel(activity, channel_public, activity.getResbString("Notification"), NotificationManager.IMPORTANCE_HIGH);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context, String channel_id, String channel_name, int importance) {
        NotificationChannel mChannel = new NotificationChannel(channel_id, channel_name, importance);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setShowBadge(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(mChannel);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to id 0, time 0 and type NO_Repeat.
        int notificationId = intent.getIntExtra("NotificationID", 0);
        int second = intent.getIntExtra("Date", 0);
        int type = intent.getIntExtra("Type", 0);
        String message = intent.getStringExtra("Message");

        // Intent for the activity to open when user selects the notification
        Intent activityIntent = new Intent();
        activityIntent.setClass(context, AppActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code, so each id keeps its own tap intent,
        // and FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notify;

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.setBigContentTitle(context.getString(R.string.app_name));
        style.bigText(message);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channel_public = "LocalNotification";

            switch (BuildConfig.ClientVersion) {
                case 2:
                    channel_public = "QUEEN3_LocalNotification";
                    break;
                case 1:
                    channel_public = "METERLIA_LocalNotification";
                    break;
            }

            notify = new Notification.Builder(context.getApplicationContext(), channel_public)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setStyle(style)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            // Below API 26 there are no channels. DEFAULT_ALL asks for the default sound,
            // vibration and lights instead.
            notify = new Notification.Builder(context.getApplicationContext())
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setStyle(style)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
        }

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification rather than adding
        // another.
        notifyManager.notify(notificationId, notify);

        //先把之前的訊息都取消掉
        cancelAlarmNotification(context, notificationId);

        // Passes the unadjusted Date extra again, so the zone shift is applied once more and the
        // next day or week after now is picked.
        if( type == Each_Day || type == Each_Week ) {
            addAlarmNotification(context, notificationId, second, type, message);
        }
    }

    public void setLocalNotification(Context context, int notificationId, int second, int type, String message)
    {
        // Cancelling first means that repeated calls with the same id leave only the newest alarm.
        cancelAlarmNotification(context, notificationId);
        addAlarmNotification(context, notificationId, second, type, message);
    }

    public void addAlarmNotification(Context context, int notificationId, int second, int type, String message)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent();
        i.setClass(context, LocalNotificationReceiver.class);
        // Extras are stored before the zone shift below, so the Date extra keeps the caller's
        // original value.
        i.putExtra("NotificationID", notificationId);
        i.putExtra("Date", second);
        i.putExtra("Type", type);
        i.putExtra("Message", message);

        // The request code notificationId ties this alarm to cancelAlarmNotification, which
        // rebuilds the same component and code; extras play no part in that match.
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, i, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        // The device offset minus eight hours, in seconds: 0 on a GMT+8 device and -28800 on a
        // GMT+0 device. This is added to the target before it is compared with now.
        int timeZone = calendar.get(Calendar.ZONE_OFFSET) / 1000 - (8 * 60 * 60 );

        // 遊戲伺服器時區GM+8, 因此手機時區要轉為GM+8
        second += timeZone;

        //取得比現在大的時間
        int seconds = getNextSecondFromUnix(second, type);

        // A delay under 5 seconds, e.g. 3 for a daily alarm, drops a one-time alarm and pushes a
        // repeating one a full period later, here to 86403 seconds.
        if( seconds < 5 ) { //防呆，小於5秒時不重複的不加入鬧鐘，重複的延後一個週期

            if( type == NO_Repeat )
            {
                return;
            }

            if( type == Each_Day )
            {
                seconds += getOneDaySecond();
            }
            else if( type == Each_Week )
            {
                seconds += getOneWeekSecond();
            }
        }

        Log.v(TAG, notificationId +  " second : " + seconds + " ,message : " + message);

        // The calendar still holds the time it was created, so the alarm fires that many seconds
        // from then.
        calendar.add(Calendar.SECOND, seconds);

        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    public void cancelAlarmNotification(Context context, int notificationId)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent();
        i.setClass(context, LocalNotificationReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, i, PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(pi);
    }

    /**
     * Returns the delay in seconds from now to the target. A past target moves forward by whole
     * days or weeks until the delay is positive, e.g. a daily target 3600 seconds ago gives 82800.
     * Other types in the past return 0, and a future target is returned unchanged.
     */
    private int getNextSecondFromUnix(int second, int type)
    {
        Calendar cal = Calendar.getInstance();

        // 得到現在時間
        // 只要檢查到第幾秒就可以了
        int now_second = (int) (cal.getTime().getTime() / 1000);

        // 因為設定時間也可能是小時的時間比現在小，因此要+到超過現在時間
        second -= now_second;

        if( second < 0 )
        {
            switch( type )
            {
                case Each_Day: //每天
                {
                    int oneDay = getOneDaySecond();

                    do
                    {
                        second += oneDay;
                    }
                    while( second <= 0 );
                }
                break;
                case Each_Week: //每周
                {
                    int oneWeek = getOneWeekSecond();

                    do
                    {
                        second += oneWeek;
                    }
                    while( second <= 0 );
                }
                break;
                default:
                    second = 0;
                    break;
            }
        }

        return second;
    }

    // 回傳一天幾秒 單位:sec
    private int getOneDaySecond()
    {
        return 24 * 3600; // 1 day sec
    }

    private int getOneWeekSecond()
    {
        return 7 * 24 * 3600; // 1 week sec
    }

}
