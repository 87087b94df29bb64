package com.cynevel.trot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Random;

public class AvoidSmartManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        //after a short random delay, briefly start an activity of the app

        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            // The Handler binds to the looper of the thread running onReceive, normally the main
            // thread. The delay is 0 to 2999 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent newIntent = new Intent(context, AvoidSmartManagerActivity.class);
// the below line needed to avoid Exception
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newIntent);
                }
            }, new Random().nextInt(3000));
        }
    }
}
