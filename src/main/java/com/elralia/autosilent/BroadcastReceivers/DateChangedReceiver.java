package com.elralia.autosilent.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elralia.autosilent.BackgroundService;

/***************This receiver class receives intents of date changed**********/


public class DateChangedReceiver extends BroadcastReceiver{

    //calls when the date of the phone changes (forward or backwards)
    @Override
    public void onReceive(Context context, Intent arg1) {

        Intent i = new Intent(context, BackgroundService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(i);
        } else {
            // From API 26, background starts are restricted, so this uses a foreground start, and
            // BackgroundService must then call startForeground promptly.
            context.startForegroundService(i);
        }


    }
}
