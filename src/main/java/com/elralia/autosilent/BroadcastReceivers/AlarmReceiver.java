/*
 * Applies a profile's ringer state when a broadcast carrying that profile arrives, and books the
 * broadcast that undoes it. onReceive posts a notification under the numeric ID extra and switches
 * to Silent, Vibrate or normal ringing according to the ICON extra. It then schedules
 * EndTimeBroadcastReceiver at end_time, handing it the ringer mode read before the switch. todayAt
 * turns the "h:mm AM/PM" end_time into a Calendar for today, which onReceive moves to tomorrow if
 * that time has passed.
 */
package com.elralia.autosilent.BroadcastReceivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.elralia.autosilent.Home;
import com.elralia.autosilent.ShowNotification;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private long[] mVibratePattern = new long[]{0, 200, 200, 300};

    AudioManager am;
    private AlarmManager alarmMgr;
    NotificationManager mNotificationManager;
    /**
     * Set only when this call switched Do Not Disturb from ALL to NONE; it selects the
     * idle-allowed end alarm below.
     */
    boolean INTERRUPTION_FILTER_ALL_STATUS;
    @Override
    public void onReceive(Context context, Intent intent) {
        INTERRUPTION_FILTER_ALL_STATUS =false;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        alarmMgr =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String id = intent.getStringExtra("ID");
        String name = intent.getStringExtra("Name");
        String end_time = intent.getStringExtra("end_time");
        String ICON= intent.getStringExtra("ICON");
        // Read before any change, so the end alarm restores the earlier mode: a phone that was on
        // vibrate returns to vibrate afterwards.
        int audioMode = am.getRingerMode();

        // A missing or non-numeric ID makes parseInt throw here, before any mode change. The same
        // number is the notification id that EndTimeBroadcastReceiver cancels.
        new ShowNotification(context,name,ICON+" mode is Activated",new Intent(context,Home.class), Integer.parseInt(id));
        // Any ICON besides "Silent" and "Vibrate" means normal ringing; a null ICON throws from
        // the String switch.
        switch (ICON) {
            case "Silent":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try{
                        // On Android M and later, Silent is applied as Do Not Disturb, and only
                        // when the filter is ALL and policy access is granted. Otherwise, or on a
                        // swallowed exception, the mode is left as it was.
                        if (mNotificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL && mNotificationManager.isNotificationPolicyAccessGranted()) {
                            mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                            INTERRUPTION_FILTER_ALL_STATUS =true;
                        }
                    }catch (Exception ignored){}
                }else
                {
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                break;
            case "Vibrate":
                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            default:
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
        Intent intent2 = new Intent(context,EndTimeBroadcastReceiver.class);
        intent2.putExtra("audioMode",audioMode);
        intent2.putExtra("ID",intent.getStringExtra("ID"));
        // The clock-derived request code keeps this PendingIntent apart from those made by
        // broadcasts handled at other milliseconds, so one profile's end alarm does not overwrite
        // another's.
        PendingIntent pi=PendingIntent.getBroadcast(context,(int)Calendar.getInstance().getTimeInMillis(),intent2,PendingIntent.FLAG_CANCEL_CURRENT);
        if(alarmMgr!=null){
            alarmMgr.cancel(pi);
        }

        Calendar calendar = todayAt(end_time);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // An end time that is not ahead today is tomorrow's, for a schedule that runs past midnight.
        if (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

         //schedules the end-time alarm only if the end time is still ahead of the current time.
        if((calendar.getTimeInMillis() - now.getTimeInMillis()) > 0L) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && INTERRUPTION_FILTER_ALL_STATUS) {
                // RTC alarms do not wake a sleeping device; the idle-allowed variant can still
                // fire in Doze, so the Do Not Disturb set here can be lifted on time.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC,calendar.getTimeInMillis(),pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarmMgr.setExact(AlarmManager.RTC,calendar.getTimeInMillis(),pi);
            } else {
                alarmMgr.set(AlarmManager.RTC,calendar.getTimeInMillis(),pi);
            }
        }

    }

    /**
     * time is parsed as "h:mm AM" or "h:mm PM". For example, "1:30 PM" gives hour 13 and minute 30,
     * and "12:15 AM" gives hour 0. A missing ':' or space throws. The time is placed on today's
     * date, with seconds set to zero.
     */
    public static Calendar todayAt(String time) {
        String hour=time.substring(0,time.indexOf(":"));
        String minute=time.substring(time.indexOf(":")+1,time.indexOf(" "));
        String amPm=time.substring(time.indexOf(" ")+1);
        // For example, "12:05 PM" keeps hour 12 and "9:00 PM" gives 21. Only amPm is trimmed, so
        // spaces around the numbers make parsing fail.
        if(amPm.trim().equals("PM") && !hour.equals("12")){
            hour = ""+(Integer.parseInt(hour) + 12);
        }else if(amPm.trim().equals("AM") && hour.equals("12")){
            hour = ""+(Integer.parseInt(hour) - 12);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE,Integer.parseInt(minute));
        calendar.set(Calendar.SECOND,0);
        return calendar;
    }
}
