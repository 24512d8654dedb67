/*
 * Restores the ringer state that AlarmReceiver saved, when a profile's end alarm fires. The
 * audioMode extra, defaulting to normal, selects silent, vibrate or normal ringing, and any other
 * value maps to normal. On Android M and later, if Do Not Disturb blocks everything and policy
 * access is granted, the filter is set back to ALL and the profile's notification, keyed by the
 * numeric ID extra, is removed.
 */
package com.elralia.autosilent.BroadcastReceivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

/****************Receives the intents sent by alarm manager when endTime exceeds*********************/


public class EndTimeBroadcastReceiver extends BroadcastReceiver {

    AudioManager am;
    NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int audioMode = intent.getIntExtra("audioMode", AudioManager.RINGER_MODE_NORMAL);
        String id = intent.getStringExtra("ID");
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (audioMode == AudioManager.RINGER_MODE_SILENT) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (audioMode == AudioManager.RINGER_MODE_VIBRATE) {
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // The notification is cancelled only inside this branch, so it stays up when the
            // filter is not NONE or access is missing; a non-numeric ID is swallowed.
            if(mNotificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE && mNotificationManager.isNotificationPolicyAccessGranted()) {
                try {
                    mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                } catch (Exception ignored) {}
                try{
                    mNotificationManager.cancel(Integer.parseInt(id));
                }catch (Exception ignored){}
            }
        }
    }

}
