/*
 * Intercepts each incoming OneSignal push and shows it with custom settings. It turns off
 * OneSignal's own vibration and sound, registers a charger receiver once per process on the
 * Application context, and installs an extender that creates a media session on the main thread,
 * waits for it, and applies a media style at maximum priority. Returning true tells OneSignal this
 * service has already displayed the notification.
 */
package com.cynevel.trot;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;

public class MyOneSignalMessagingService extends NotificationExtenderService {

    NotificationExtenderService.OverrideSettings extenderConfig;
    OSNotificationDisplayedResult notificationResult;
    MediaSessionCompat mediaSession;

    /**
     * Static so the null check below registers it only once per process, across service instances;
     * it is a second instance alongside the one Application registers, so one charger connection
     * reaches both.
     */
    private static AvoidSmartManagerReceiver smartManagerReceiver;
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        // OneSignal's own sound and vibration are disabled; the extender below then puts the
        // default notification sound on the builder itself.
        OneSignal.enableVibrate(false);
        OneSignal.enableSound(false);

        //for incompatible smart managers

        if (smartManagerReceiver == null) {
            smartManagerReceiver = new AvoidSmartManagerReceiver();
            IntentFilter smartManagerPairFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            // Registered once, on the Application context rather than this service, so it is tied
            // to the application's lifetime.
            Application.getInstance().registerReceiver(smartManagerReceiver,smartManagerPairFilter);
        }

        extenderConfig = new NotificationExtenderService.OverrideSettings();


        extenderConfig.extender = new NotificationCompat.Extender() {

            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                builder.setOngoing(false);

                Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(defaultSound);

                // permitAll lifts the strict-mode thread policy for the thread running the
                // extender, so the network read below is not rejected there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy.Builder bld = new StrictMode.ThreadPolicy.Builder()
                            .permitAll();
                    StrictMode.setThreadPolicy(bld.build());
                }

                // The latch lets this thread wait until the main-thread runnable has created
                // mediaSession, so its token is non-null when read. This must run off the main
                // thread: there the posted runnable could never run and await would never return.
                final CountDownLatch sessionCreated = new CountDownLatch(1);
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // the media session is created on the main thread
                                mediaSession = new MediaSessionCompat(Application.getInstance(), "tag");
                                sessionCreated.countDown();

                            }

                        }, 0);

                try {
                    // An IOException from opening or reading the connection jumps to the catch,
                    // skipping the large icon, media style and priority steps after it.
                    URL url = new URL("https://cdn.pixabay.com/photo/2016/04/25/18/07/halcyon-1352522__340.jpg");
                    URLConnection conn = url.openConnection();

                    Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());

                    builder.setLargeIcon(BitmapFactory.decodeResource(Application.getInstance().getResources(),
                            R.mipmap.launcher_icon));

                    androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();

                    sessionCreated.await();
                    mediaStyle.setMediaSession(mediaSession.getSessionToken());

                    builder.setStyle(mediaStyle);
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);


                } catch (IOException | InterruptedException e) {
                    // Failures are only printed; the builder keeps whatever was set before the
                    // failing step.
                    System.out.println(e);
                }

                return null;
            }
        };

        // The extender configured above is handed to displayNotification, and the returned result
        // supplies the Android notification id that is logged.
        notificationResult = displayNotification(extenderConfig);

        Log.e("One", "Notification displayed with id: " + notificationResult.androidNotificationId);

        return true;
    }
}
