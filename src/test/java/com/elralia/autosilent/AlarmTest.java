/*
 * Robolectric tests of the alarm path. They cover the broadcasts that start BackgroundService and
 * the alarms it sets. They also cover what AlarmReceiver and EndTimeBroadcastReceiver do to the
 * ringer mode, Do Not Disturb and the notification when they fire. Each test shifts the default
 * time zone so the local clock reads between 10 and 11 in the morning. That makes 1:00 PM and 3:00
 * PM later today and 12:30 AM earlier today. tearDown restores the zone.
 */
package com.elralia.autosilent;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.elralia.autosilent.BroadcastReceivers.AlarmReceiver;
import com.elralia.autosilent.BroadcastReceivers.EndTimeBroadcastReceiver;
import com.elralia.autosilent.DataBase.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Captured at construction, before setUp changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private DatabaseHelper db;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // A zone where it is now between 10 and 11 in the morning, so the times below lie ahead today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, at 21:15 UTC the zone becomes GMT-11, where the local time is 10:15.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 10 - utcHour)));
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * When today is true, only the current weekday is marked; when false, every other day is.
     * days[i] stands for DAY_OF_WEEK i + 1, so Sunday is index 0. Every record ends at 3:00 PM in
     * Silent mode.
     */
    private void save(String name, String from, String flag, boolean today) {
        String[] days = new String[7];
        int now = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < 7; i++) {
            days[i] = (i + 1 == now) == today ? "Yes" : "No";
        }
        db.insertDataRecordTable(name, from, "3:00 PM", "Silent", flag);
        db.insertDataTableRepeatRecord(name, days[0], days[1], days[2], days[3], days[4], days[5], days[6]);
    }

    /**
     * Sends the broadcast, lets the receiver run and checks that it asked for BackgroundService.
     * It then creates the service and runs onStartCommand with flags 0 and startId 1.
     */
    private ServiceController<BackgroundService> startService(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void serviceSetsTodaysAlarms() {
        // These four records get _IDs 1 to 4. Only Due is enabled, marked for today and still
        // ahead.
        save("Due", "1:00 PM", "1", true);
        save("Off", "1:00 PM", "0", true);
        save("Other day", "1:00 PM", "1", false);
        save("Past", "12:30 AM", "1", true);
        ServiceController<BackgroundService> service = startService(Intent.ACTION_BOOT_COMPLETED);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        // 1:00 PM becomes 13:00 on today's date.
        assertEquals(13, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(Calendar.getInstance().get(Calendar.DATE), at.get(Calendar.DATE));
        Intent alarm = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        // The extras carry _ID 1, the name, the end time and the mode.
        assertEquals("1 Due 3:00 PM Silent", alarm.getStringExtra("ID") + " " + alarm.getStringExtra("Name") + " "
                + alarm.getStringExtra("end_time") + " " + alarm.getStringExtra("ICON"));
        assertEquals("com.elralia.autosilent", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        // stopSelf with the matching startId has stopped the service.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Record 1 is disabled and the service runs again on a date change. Its alarm is cancelled
        // by request code and not set again.
        db.updateFlagRecordTable("1", "0");
        startService(Intent.ACTION_DATE_CHANGED);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void startAndEndSwitchThePhone() {
        save("Due", "1:00 PM", "1", true);
        startService(Intent.ACTION_BOOT_COMPLETED);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate is the ringer mode before the schedule starts, and the end alarm is expected to
        // bring it back.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Granted after the boot start and before the start alarm fires, because only with this
        // access can AlarmReceiver turn Do Not Disturb on.
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);

        // Firing the start alarm of a Silent schedule sets INTERRUPTION_FILTER_NONE and posts
        // notification 1, whose tap opens Home.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notificationManager.getCurrentInterruptionFilter());
        Notification shown = shadowOf(notificationManager).getNotification(1);
        assertEquals("Silent mode is Activated", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), open.getComponent().getClassName());

        // The start alarm has also set an end alarm for EndTimeBroadcastReceiver. It carries the
        // earlier ringer mode (Vibrate) and is due at 15:00.
        ShadowAlarmManager.ScheduledAlarm end = shadowOf(alarmManager).peekNextScheduledAlarm();
        Intent restore = shadowOf(end.operation).getSavedIntent();
        assertEquals(EndTimeBroadcastReceiver.class.getName(), restore.getComponent().getClassName());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, restore.getIntExtra("audioMode", -1));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(end.getTriggerAtMs());
        assertEquals(15, at.get(Calendar.HOUR_OF_DAY));

        // The mode is changed before the end fires, to show that the saved value is restored, not
        // the current one.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(alarmManager).fireAlarm(end);
        shadowOf(getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
        // The end also removes notification 1.
        assertNull(shadowOf(notificationManager).getNotification(1));

        // A Vibrate schedule that runs past midnight
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // This broadcast is sent directly, without a database record. A Vibrate schedule changes
        // only the ringer mode and leaves Do Not Disturb off.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("ID", "2").putExtra("Name", "Night")
                .putExtra("end_time", "6:00 AM").putExtra("ICON", "Vibrate"));
        shadowOf(getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
        // 6:00 AM has already passed at about 10 o'clock, so the end alarm is set for 6:00
        // tomorrow.
        at.setTimeInMillis(shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(tomorrow.get(Calendar.DATE), at.get(Calendar.DATE));
    }
}
