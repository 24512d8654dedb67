/*
 * Posts one high-importance notification whose tap opens the given Intent, all inside the
 * constructor, so creating the object is the whole action. On Android O and later, it first
 * registers the channel that the builder names. Posting with an id already in use replaces that
 * notification, and the id is what EndTimeBroadcastReceiver passes to cancel.
 */
package com.elralia.autosilent;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class ShowNotification {


    /*******context       name of profile      string to represent
     *                                        created or edited            id (record id (unique))	*/
    public ShowNotification(Context context,String profile,String text,Intent intent,int id){
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.elralia.autosilent";
            NotificationChannel channel = new NotificationChannel(channelId,"Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // This channel id must match the one registered above; below Android O, NotificationCompat
        // ignores it.
        NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(context,"com.elralia.autosilent")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(profile)
                .setContentText(text);


        TaskStackBuilder stackBuilder=TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        // The record id as request code gives each record's notification its own PendingIntent.
        PendingIntent resultIntent=stackBuilder.getPendingIntent(id,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultIntent);
        notificationManager.notify(id,mBuilder.build());
    }

}
