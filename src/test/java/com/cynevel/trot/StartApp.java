/*
 * Builds the main activity under Robolectric and replays the method calls given in the system
 * property calls over the flutter.native/helper channel, printing each reply as it comes back. It
 * then waits on MainActivity.notificationWorker and prints every active notification with its id,
 * title, text and action titles. Calls are separated by semicolons, and each is a method name,
 * optionally followed by ? and &-joined key=value arguments.
 */
package com.cynevel.trot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app as Android does and sends it the Flutter side's calls:
 * mvn -q test -Dtest=StartApp -Dcalls='...' (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.flutterEngine.getDartExecutor().getBinaryMessenger();
        // An unset property splits to one empty string, so nothing is sent; empty entries from a
        // doubled or trailing ; are skipped too.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isEmpty()) {
                continue;
            }
            // The limit of 2 keeps any later ? inside the argument text, e.g.
            // showNotification?indexID=1&title=A gives method showNotification with indexID=1 and
            // title=A.
            String[] parts = call.split("\\?", 2);
            Map<String, Object> arguments = new HashMap<>();
            if (parts.length > 1) {
                for (String pair : parts[1].split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    // A pair without = maps its key to the empty string, which value() keeps as a
                    // String.
                    arguments.put(keyValue[0], value(keyValue.length > 1 ? keyValue[1] : ""));
                }
            }
            messenger.send("flutter.native/helper", new MethodCall(parts[0], arguments),
                    reply -> System.out.println(parts[0] + " -> " + reply));
            // Runs whatever the handler posted to the main looper before the next call is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waiting on an empty task is the same wait the tests use before they inspect posted
        // notifications.
        MainActivity.notificationWorker.submit(() -> { }).get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            StringBuilder line = new StringBuilder("notification " + posted.getId() + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "; actions:");
            for (Notification.Action action : notification.actions) {
                line.append(' ').append(action.title);
            }
            System.out.println(line);
        }
    }

    /**
     * Types an argument the way the Flutter side would send it: an optionally signed run of digits
     * becomes an Integer, exactly true or false becomes a Boolean, and anything else stays a
     * String, e.g. 7 gives Integer 7 and TRUE stays a String. Digits beyond int range make
     * Integer.valueOf throw NumberFormatException.
     */
    private static Object value(String text) {
        if (text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        return text;
    }
}
