/*
 * Hosts the Flutter UI and answers its calls on the "flutter.native/helper" channel. Toggle calls
 * set OneSignal tags to "on" or "off", the get calls return the OneSignal user id or push token,
 * and showNotification builds a NotificationData from the call's arguments and hands it to
 * NotificationHelper on a single worker thread. The first showNotification call also registers
 * NotificationActionReceiver, which later reads isReady and notificationManager back from this
 * activity.
 */
package com.cynevel.trot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends FlutterActivity {

    /**
     * Kept so onDestroy can reach the engine's platform views controller.
     */
    FlutterEngine flutterEngine;
    int index = 0;

    /**
     * Read by NotificationActionReceiver for the play action; nothing in this class sets it to
     * true.
     */
    boolean isReady = false;

    List<NotificationData> notifications;
    /**
     * Assigned only on API 26 and above by showNotification; the receiver's close action reads it
     * under the same version check.
     */
    NotificationManager notificationManager;
    NotificationActionReceiver actionReceiver;

    // showNotification downloads its image, so it runs off the main thread, one call at a time.
    static final ExecutorService notificationWorker = Executors.newSingleThreadExecutor();


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {

        GeneratedPluginRegistrant.registerWith(flutterEngine);
        this.flutterEngine = flutterEngine;

        super.configureFlutterEngine(flutterEngine);

        final MethodChannel methodChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "flutter.native/helper");

        // Each method name is matched exactly and case-sensitively, and the reply echoes the
        // action, e.g. "push1ON" replies "PUSH1_ON" while "comm1ON" replies "comm1ON".
        methodChannel.setMethodCallHandler((call, result) -> {

            if (call.method.equals("push1ON"))
                {
                    OneSignal.sendTag("push1","on"); 
                    result.success("PUSH1_ON");
                }

            if (call.method.equals("push1OFF"))
            {
                OneSignal.sendTag("push1","off");
                result.success("PUSH1_OFF");
            }

            if (call.method.equals("comm1ON"))
            {
                OneSignal.sendTag("comm1","on");
                result.success("comm1ON");
            }

            if (call.method.equals("comm2ON"))
            {
                OneSignal.sendTag("comm2","on");
                result.success("comm2ON");
            }

            if (call.method.equals("comm1OFF"))
            {
                OneSignal.sendTag("comm1","off");
                result.success("comm1OFF");
            }

            if (call.method.equals("comm2OFF"))
            {
                OneSignal.sendTag("comm2","off");
                result.success("comm2OFF");
            }

            // The subscription state is read fresh on every call, so the reply is whatever
            // OneSignal holds at that moment.
            if (call.method.equals("getUSERID"))
            {
                OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
                state.getPermissionStatus().getEnabled();
                result.success(state.getSubscriptionStatus().getUserId());
            }

            if (call.method.equals("getTOKEN"))
            {
                OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
                state.getPermissionStatus().getEnabled();
                result.success(state.getSubscriptionStatus().getPushToken());
            }



            if (call.method.equals("showNotification"))
            {
                // On API 26 and above a channel must exist before posting, so "channel1" is
                // created here at maximum importance; NotificationHelper creates the same id again
                // with low importance and no sound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("channel1", "Notification", NotificationManager.IMPORTANCE_MAX);
                    notificationManager = getSystemService(NotificationManager.class);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                    startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
                }

                // The list is rebuilt on every call, so it holds just this one item; with index
                // starting at 0 and never changed in this class, get(index) returns that item and
                // size is 0.
                notifications = new ArrayList<NotificationData>();
                // call.argument is unboxed to int here and to boolean for scrap, so a missing
                // indexID or scrap argument throws a NullPointerException.
                int indexID = call.argument("indexID");

                String title        = call.argument("title");
                String text         = call.argument("text");
                String imgUrl       = call.argument("imgUrl");
                String link         = call.argument("link");
                boolean scrap       = call.argument("scrap");

                NotificationData notificationData = new NotificationData(title,text,imgUrl);

                notifications.add(notificationData);

                NotificationData track = notifications.get(index);
                int size = notifications.size() - 1;
                // The lambda captures track and size as locals but reads the index field when it
                // runs; pos 0 makes NotificationHelper skip building the previous-action intent.
                notificationWorker.execute(() -> NotificationHelper.showNotification(this, track, R.mipmap.ic_launcher, index, size));

                // The null check stops repeated showNotification calls from registering duplicate
                // receivers on this activity.
                if (actionReceiver == null) {
                    actionReceiver = new NotificationActionReceiver(this);
                    registerReceiver(actionReceiver, new IntentFilter("TRACKS_TRACKS"));
                }

                // Replies as soon as the work is queued, before the image download or the
                // notification post finishes; failures there are only printed.
                result.success("showNotification");
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // Depends on configureFlutterEngine having stored flutterEngine; without it this
        // dereference throws.
        flutterEngine.getPlatformViewsController().onFlutterViewDestroyed();
        super.onDestroy();
    }



}
