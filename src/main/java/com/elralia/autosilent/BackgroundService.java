/*
 * Rebuilds today's start alarms from the database each time the service is started. On Android O
 * and later it first goes to the foreground with a notification on its own channel. It then walks
 * request codes from the highest record _ID down to 1 and cancels any alarm still pending. Next it
 * reads every record, together with the repeat row named by its key. It sets an exact wake-up
 * alarm only where all of these hold: the record is enabled, today's column is not "No", and the
 * start time is still ahead. When done, it stops itself for this start.
 */
package com.elralia.autosilent;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elralia.autosilent.BroadcastReceivers.AlarmReceiver;
import com.elralia.autosilent.DataBase.DatabaseHelper;

import java.util.Calendar;

/**
 * Sets today's start alarms, one per record with the record _ID as request code, and cancels the
 * rest; started on boot, on a date change and after every change to the schedules.
 */
public class BackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The receivers start this service with startForegroundService.
            String channelId = "com.elralia.autosilent";
            // Creating a channel id that already exists does not add a second channel.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_HIGH));
            startForeground(Integer.MAX_VALUE, new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.scheduling))
                    .build());
        }
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        DatabaseHelper myDB = new DatabaseHelper(this);
        // FLAG_NO_CREATE returns null where no alarm with that request code exists, so only
        // existing alarms are cancelled. Extras are not part of PendingIntent matching, so this
        // bare intent still matches alarms set with extras.
        for (int id = myDB.getLastIdRecordTable(); id > 0; id--) {
            PendingIntent old = PendingIntent.getBroadcast(this, id, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
            if (old != null) {
                alarmMgr.cancel(old);
                old.cancel();
            }
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so today + 1 is the repeat column;
        // Wednesday (4) reads column 5.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Columns in SELECT * order: 0 _ID, 1 NAME, 2 FROM_TIME, 3 TO_TIME, 4 ICON, 5 FLAG, 6 REPEAT_FOREIGN_KEY
        Cursor cursor = myDB.getAllDataRecordTable();
        while (cursor.moveToNext()) {
            Cursor repeat = myDB.getAllDataTableRepeatRecord(cursor.getString(6));
            // Turns the stored "h:mm AM" text into that time on today's date.
            Calendar start = AlarmReceiver.todayAt(cursor.getString(2));
            // Repeat_Records holds SUNDAY (DAY_OF_WEEK 1) in column 2
            if (cursor.getString(5).equals("1") && repeat.moveToFirst() && !"No".equals(repeat.getString(today + 1))
                    && start.getTimeInMillis() > System.currentTimeMillis()) {
                // A start that is already past today is skipped; it is not set for a later day.
                Intent alarm = new Intent(this, AlarmReceiver.class);
                alarm.putExtra("ID", cursor.getString(0));
                alarm.putExtra("Name", cursor.getString(1));
                alarm.putExtra("end_time", cursor.getString(3));
                alarm.putExtra("ICON", cursor.getString(4));
                // Using the _ID as request code lets the cancel loop above find this alarm.
                // FLAG_UPDATE_CURRENT refreshes the extras for the same record.
                PendingIntent pi = PendingIntent.getBroadcast(this, cursor.getInt(0), alarm, PendingIntent.FLAG_UPDATE_CURRENT);
                // On M and later, setExactAndAllowWhileIdle also fires while the device is idle in
                // Doze.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), pi);
                } else {
                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), pi);
                }
            }
            repeat.close();
        }
        cursor.close();
        // stopSelf(startId) stops the service only if no newer start has arrived in the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
