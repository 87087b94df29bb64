/*
 * Sets up process-wide state at startup: a static self-reference for code without its own context,
 * a receiver that cancels notifications on the "com.cynevel.trot" broadcast, another for charger
 * connection, and OneSignal, set to show pushes as notifications even while the app is in focus.
 */
package com.cynevel.trot;

import android.content.Intent;
import android.content.IntentFilter;

import com.onesignal.OneSignal;

public class Application extends android.app.Application {

    private static Application instance;

    private NotificationReceiver notificationReceiver;
    private AvoidSmartManagerReceiver smartManagerReceiver;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;


        this.notificationReceiver = new NotificationReceiver();
        IntentFilter pairFilter = new IntentFilter("com.cynevel.trot");
        getInstance().registerReceiver(notificationReceiver,pairFilter);


        //for incompatible smart managers
        smartManagerReceiver = new AvoidSmartManagerReceiver();
        IntentFilter smartManagerPairFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        getInstance().registerReceiver(smartManagerReceiver,smartManagerPairFilter);

        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.init();
    }
}
