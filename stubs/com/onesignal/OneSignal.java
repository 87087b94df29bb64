// Stand-in for OneSignal's Android SDK 3.x, whose served release can't be built against here and whose
// server can't be reached: only what trot calls, done on this device.
// The ids that OneSignal's server and Firebase hand out are made here at the first init; the ids and the
// tags are kept in SharedPreferences.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import java.util.UUID;

public class OneSignal {

    private static final String PREFERENCES = "OneSignal";
    private static final String USER_ID = "userId";
    private static final String PUSH_TOKEN = "pushToken";

    private static Context appContext;
    static boolean vibrate = true;
    static boolean sound = true;

    // Pushes always go to the tray here, which is what Notification asks for.
    public enum OSInFocusDisplayOption {
        Notification
    }

    public static class Builder {

        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
            if (!preferences().contains(USER_ID)) {
                preferences().edit()
                        .putString(USER_ID, UUID.randomUUID().toString())
                        .putString(PUSH_TOKEN, UUID.randomUUID().toString().replace("-", ""))
                        .apply();
            }
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void sendTag(String key, String value) {
        preferences().edit().putString("tag_" + key, value).apply();
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        if (appContext == null) {
            return new OSPermissionSubscriptionState(false, null, null);
        }
        return new OSPermissionSubscriptionState(
                NotificationManagerCompat.from(appContext).areNotificationsEnabled(),
                preferences().getString(USER_ID, null),
                preferences().getString(PUSH_TOKEN, null));
    }

    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static void enableSound(boolean enable) {
        sound = enable;
    }
}
