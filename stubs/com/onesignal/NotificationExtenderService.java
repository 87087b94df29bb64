// Stand-in for OneSignal's Android SDK 3.x, whose served release can't be built against here and whose
// server can't be reached: only what trot calls, done on this device.
// A push arrives as the start Intent, with its title and body in the extras "title" and "body"; each is
// processed off the main thread, one at a time.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NotificationExtenderService extends Service {

    private static final String CHANNEL_ID = "onesignal";
    private static final ExecutorService PUSHES = Executors.newSingleThreadExecutor();

    private OSNotificationReceivedResult current;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PUSHES.execute(() -> {
            current = new OSNotificationReceivedResult(intent.getStringExtra("title"), intent.getStringExtra("body"));
            if (!onNotificationProcessing(current)) {
                displayNotification(new OverrideSettings());
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(current.title)
                .setContentText(current.body)
                .setDefaults((OneSignal.vibrate ? Notification.DEFAULT_VIBRATE : 0)
                        | (OneSignal.sound ? Notification.DEFAULT_SOUND : 0));
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = new Random().nextInt();
        manager.notify(result.androidNotificationId, builder.build());
        return result;
    }
}
