/*
 * Handles notification action broadcasts for MainActivity by their "actionname" extra; only
 * "actionclose" has an effect, cancelling all notifications through the activity's
 * notificationManager on API 26 and above.
 */
package com.cynevel.trot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

class NotificationActionReceiver extends BroadcastReceiver {

    final MainActivity activity;

    NotificationActionReceiver(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // getExtras is null for an intent without extras, and switching on a null actionName
        // throws, so senders must include this extra.
        String actionName = intent.getExtras().getString("actionname");

        switch (actionName) {
            case "actionprevious":

                break;

            case "actionplay":
                boolean isReady = activity.isReady;
                break;

            case "actionnext":
                break;

            case "actionclose":

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.notificationManager.cancelAll();
                }
                break;
        }
    }
}
