/*
 * Cancels the notification whose id arrives in the "notificationId" extra of the
 * "com.cynevel.trot" broadcast; NotificationHelper's close action sends 1, and a missing extra
 * means id 0.
 */
package com.cynevel.trot;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int notificationId = intent.getIntExtra("notificationId", 0);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.cancel(notificationId);



    }
}
