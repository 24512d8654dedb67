/*
 * Starts BackgroundService on each broadcast it receives, using startForegroundService from
 * Android O on, where apps in the background may not call startService.
 */
package com.elralia.autosilent.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elralia.autosilent.BackgroundService;

/****************************This receiver class receives intents of boot*/


public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, BackgroundService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(i);
        } else {
            context.startForegroundService(i);
        }
    }
}
