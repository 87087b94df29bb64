/*
 * Cancels all of the app's notifications and then stops itself once the user removes the app's
 * task from recents. It answers binds with null, so it only runs as a started service.
 */
package com.cynevel.trot;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Clears the app's notifications when the user removes the app's task from recents.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted if the system kills it, since it does nothing until onTaskRemoved.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        stopSelf();
    }
}
