package com.cynevel.trot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the notification's actions on as "TRACKS_TRACKS" broadcasts, which
 * NotificationActionReceiver reads by the extra "actionname".
 */
public class NotificationActionService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("TRACKS_TRACKS").putExtra("actionname", intent.getAction()));
    }
}
