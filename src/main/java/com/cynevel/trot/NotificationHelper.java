/*
 * Builds and posts the app's media-style notification, always under id 1, from a NotificationData.
 * On API 26 and above it downloads the track's image synchronously, creates "channel1" silently at
 * low importance, adds Open and Close actions plus a new media session token, and keeps the built
 * notification in a static field; below API 26 it does nothing. Close is sent as the
 * "com.cynevel.trot" broadcast, which NotificationReceiver, registered by Application, answers by
 * cancelling id 1.
 */
package com.cynevel.trot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NotificationHelper {

    /**
     * Shared across calls and overwritten by each successful post, so it holds the last
     * notification built.
     */
    public static Notification notification;

    /**
     * pos 0, the only value MainActivity passes, leaves pendingIntentPrevious null.
     */
    public static void showNotification(Context mContext, NotificationData track, int playbutton, int pos, int size) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
            // A new media session is created on every call; only its token is used, for the media
            // style below.
            MediaSessionCompat mediaSession = new MediaSessionCompat(mContext, "tag");

            // MainActivity calls this on its worker thread; a caller on the main thread would block
            // on the network read below, which permitAll lets proceed instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy.Builder bld = new StrictMode.ThreadPolicy.Builder()
                        .permitAll();
                StrictMode.setThreadPolicy(bld.build());
            }

            try {
                // A malformed URL throws MalformedURLException, an IOException, so the catch skips
                // posting entirely; decodeStream returns null for data it cannot decode, leaving
                // the notification without a large icon.
                URL url = new URL(track.getImageUrl());

                URLConnection conn = url.openConnection();

                Bitmap bitmap;
                // try-with-resources closes the stream once decoding finishes or fails.
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }


                PendingIntent pendingIntentPrevious = null;
                if (pos != 0) {

                    Intent intentPrevious = new Intent(mContext, NotificationActionService.class)
                            .setAction("actionprevious");

                    // Every PendingIntent here uses request code 0, but each intent differs in
                    // action, so the system keeps them separate; FLAG_UPDATE_CURRENT replaces the
                    // extras of a matching existing one.
                    pendingIntentPrevious = PendingIntent.getBroadcast(mContext, 0,
                            intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);

                }


                Intent intentPlay = new Intent(mContext, NotificationActionService.class)
                        .setAction("actionplay");

                PendingIntent pendingIntentMain = PendingIntent.getBroadcast(mContext, 0,
                        intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);


                //CLOSE BUTTON

                Intent closeIntent = new Intent("com.cynevel.trot");

                // This intent names no component, so it reaches receivers registered for the
                // action, here NotificationReceiver; id 1 matches the id used by notify below.
                closeIntent.putExtra("notificationId", 1);

                PendingIntent closePendingIntent = PendingIntent.getBroadcast(mContext, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                Intent intentNext = new Intent(mContext, NotificationActionService.class)
                        .setAction("actionnext");
                PendingIntent pendingIntentNext = PendingIntent.getBroadcast(mContext, 0,
                        intentNext, PendingIntent.FLAG_UPDATE_CURRENT);


                // Opening goes through a TaskStackBuilder so MainActivity starts with its declared
                // parent activities behind it on the back stack.
                Intent intent = new Intent(mContext, MainActivity.class);

                // Create the TaskStackBuilder
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

                // Add the intent, which inflates the back stack
                stackBuilder.addNextIntentWithParentStack(intent);

                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                        0, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "channel1";
                    NotificationChannel channel = new NotificationChannel(
                            CHANNEL_ID,

                            "Notifications",
                            NotificationManager.IMPORTANCE_LOW);
                    channel.setVibrationPattern(new long[]{0L});
                    channel.enableVibration(false);

                    channel.setSound(null, null);

                    notificationManager = NotificationManagerCompat.from(mContext);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "channel1");
                notificationBuilder.setSmallIcon(R.mipmap.launcher_icon);
                notificationBuilder.setContentTitle(track.getTitle());
                notificationBuilder.setContentText(track.getText());

                notificationBuilder.setLargeIcon(bitmap);

                // With setOnlyAlertOnce, reposting under the same id updates the notification
                // without alerting again.
                notificationBuilder.setOnlyAlertOnce(true);

                notificationBuilder.setShowWhen(false);
                // Being ongoing, it cannot be swiped away, so the Close action or a content tap
                // (auto-cancel) removes it.
                notificationBuilder.setOngoing(true);

                notificationBuilder.setSound(null);

                notificationBuilder.setAutoCancel(true);

                notificationBuilder.setVibrate(new long[]{0L});

                // Actions are indexed in the order added: 0 is OpenApp and 1 is CloseNotification,
                // which setShowActionsInCompactView(0, 1) below relies on.
                notificationBuilder.addAction(R.drawable.play, "OpenApp", resultPendingIntent);
                notificationBuilder.addAction(R.drawable.close, "CloseNotification", closePendingIntent);

                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();

                mediaStyle.setShowCancelButton(true);

                mediaStyle.setShowActionsInCompactView(0, 1);

                mediaStyle.setCancelButtonIntent(closePendingIntent);

                mediaStyle.setMediaSession(mediaSession.getSessionToken());

                notificationBuilder.setStyle(mediaStyle);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                notificationBuilder.setContentIntent(resultPendingIntent);


                notification = notificationBuilder.build();

                // The fixed id 1 means each call replaces the previous notification instead of
                // adding another.
                notificationManager.notify(1, notification);

            } catch (IOException e) {
                // Any IOException skips building and posting; the error is only printed.
                System.out.println(e);
            }


        }

    }

}
