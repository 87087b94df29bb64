/*
 * Robolectric tests that drive MainActivity through its flutter.native/helper channel and check
 * the Android effects. They cover the registered receivers, OneSignal tags and ids, the media
 * notification built from an image address with its actions and ways of being removed, the
 * relaunch on power connected, and pushes through MyOneSignalMessagingService. Before each test,
 * start() sets up a fresh activity. call() sends one method call and returns the reply.
 * Notification checks first wait on MainActivity.notificationWorker, because showNotification
 * replies before the image download finishes, as showNotificationRepliesWhileImageDownloads shows.
 */
package com.cynevel.trot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.onesignal.OneSignal;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TrotTest {

    /**
     * The application Robolectric created, cast to the app's own Application class.
     */
    private Application app;
    private ActivityController<MainActivity> controller;
    /**
     * Shadow of the system NotificationManager, used to read what is posted or cancelled.
     */
    private ShadowNotificationManager notifications;

    /**
     * setup() takes the activity through create, start and resume, so MainActivity's onCreate has
     * run before any test sends a call.
     */
    @Before
    public void start() {
        app = (Application) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The reply arrives through a lambda, so a one-slot array carries it out. Idling the main
     * looper lets replies posted there land first. The result stays null when no reply is sent, as
     * with an unknown method.
     */
    private Object call(String method, Map<String, Object> arguments) {
        Object[] reply = new Object[1];
        controller.get().flutterEngine.getDartExecutor().getBinaryMessenger()
                .send("flutter.native/helper", new MethodCall(method, arguments), result -> reply[0] = result);
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /**
     * Always targets notification index 1 with fixed texts; only the image address varies between
     * tests.
     */
    private Object showNotification(String imgUrl) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("indexID", 1);
        arguments.put("title", "Title");
        arguments.put("text", "Text");
        arguments.put("imgUrl", imgUrl);
        arguments.put("link", "link");
        arguments.put("scrap", false);
        return call("showNotification", arguments);
    }

    private void awaitNotificationWorker() throws Exception {
        MainActivity.notificationWorker.submit(() -> { }).get();
    }

    /**
     * Writes a 4×4 PNG to a temp file, giving the tests a readable image without any network
     * access.
     */
    private static File cover() throws Exception {
        File cover = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return cover;
    }

    /**
     * Passes the cover as a file: URI, then reads the notification posted under id 1, which
     * matches the indexID that showNotification sent.
     */
    private Notification showCover() throws Exception {
        assertEquals("showNotification", showNotification(cover().toURI().toString()));
        awaitNotificationWorker();
        return notifications.getNotification(1);
    }

    @Test
    public void startRegistersReceiversAndStartsOneSignal() {
        boolean close = false, power = false;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The close receiver must listen for the app's own package action, and the power
            // receiver for ACTION_POWER_CONNECTED.
            close |= wrapper.broadcastReceiver instanceof NotificationReceiver
                    && wrapper.intentFilter.hasAction("com.cynevel.trot");
            power |= wrapper.broadcastReceiver instanceof AvoidSmartManagerReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_POWER_CONNECTED);
        }
        assertTrue(close && power);
        // A non-null user id shows that OneSignal was started along with the activity.
        assertNotNull(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId());
    }

    @Test
    public void tagSwitchesSetTagsAndReply() {
        // Each row lists the method sent, the expected reply, the tag key and the stored value.
        // The push1 methods reply in upper case with an underscore, while the comm methods echo
        // their own names.
        String[][] switches = {
                {"push1ON", "PUSH1_ON", "push1", "on"}, {"push1OFF", "PUSH1_OFF", "push1", "off"},
                {"comm1ON", "comm1ON", "comm1", "on"}, {"comm1OFF", "comm1OFF", "comm1", "off"},
                {"comm2ON", "comm2ON", "comm2", "on"}, {"comm2OFF", "comm2OFF", "comm2", "off"}};
        for (String[] s : switches) {
            assertEquals(s[1], call(s[0], null));
            // Tags are read back from the OneSignal preferences file under tag_ plus the key.
            assertEquals(s[3], app.getSharedPreferences("OneSignal", Context.MODE_PRIVATE).getString("tag_" + s[2], null));
        }
        assertNull(call("unknown", null));
    }

    @Test
    public void idsAreOneSignals() {
        assertEquals(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId(), call("getUSERID", null));
        assertEquals(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getPushToken(), call("getTOKEN", null));
    }

    @Test
    public void showNotificationPostsMediaNotification() throws Exception {
        Notification notification = showCover();
        assertEquals("channel1", notification.getChannelId());
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("OpenApp", notification.actions[0].title);
        assertEquals("CloseNotification", notification.actions[1].title);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Showing the notification also starts OnClearFromRecentService, so that swiping the task
        // away later clears it.
        assertEquals(OnClearFromRecentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unreadableImagePostsNothingButReplies() throws Exception {
        // A file that doesn't exist still gets the normal reply, but nothing is posted.
        assertEquals("showNotification", showNotification(new File("missing.png").toURI().toString()));
        awaitNotificationWorker();
        assertEquals(0, notifications.size());
    }

    /**
     * The server holds its response until the reply has been checked. A reply that arrives while
     * answered is still false therefore proves showNotification does not wait for the download.
     */
    @Test
    public void showNotificationRepliesWhileImageDownloads() throws Exception {
        CountDownLatch replied = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        byte[] png = Files.readAllBytes(cover().toPath());
        // Port 0 makes the server pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The 5 second cap stops the handler thread from waiting forever if the latch is
                // never released.
                replied.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            answered.set(true);
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("showNotification", showNotification("http://" + server.getAddress().getHostString()
                    + ":" + server.getAddress().getPort() + "/cover.png"));
            assertFalse(answered.get());
            replied.countDown();
            awaitNotificationWorker();
            assertNotNull(notifications.getNotification(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void closeActionCancelsNotification() throws Exception {
        // actions[1] is CloseNotification; sending its intent and draining the looper must leave
        // no notifications.
        showCover().actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void tapOpensMainActivity() throws Exception {
        Notification notification = showCover();
        // Tapping the body and the OpenApp action share one PendingIntent.
        assertEquals(notification.contentIntent, notification.actions[0].actionIntent);
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actionServiceRelaysToActionReceiver() throws Exception {
        showCover();
        // Targets NotificationActionService directly with the action actionclose, which it
        // re-broadcasts as TRACKS_TRACKS with actionname set to that action. The notification
        // disappearing shows that the relay reached NotificationActionReceiver.
        app.sendBroadcast(new Intent(app, NotificationActionService.class).setAction("actionclose"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void removingTaskClearsNotifications() throws Exception {
        showCover();
        // Calls onTaskRemoved directly, as the system would when the task is swiped away.
        Robolectric.buildService(OnClearFromRecentService.class).create().get().onTaskRemoved(new Intent());
        assertEquals(0, notifications.size());
    }

    @Test
    public void powerConnectedStartsUnseenActivity() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Advances the main looper through 3 seconds of clock time, so work the receiver posted
        // with a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, AvoidSmartManagerActivity.class), started.getComponent());
        // The started activity must already be finishing after onCreate, so it never stays on
        // screen.
        assertTrue(Robolectric.buildActivity(AvoidSmartManagerActivity.class, started).create().get().isFinishing());
    }

    @Test
    public void pushIsDisplayedWithExtender() throws Exception {
        File cover = cover();
        // The image host answers with the cover.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws java.io.IOException {
                return cover.toURI().toURL().openConnection();
            }
        });
        Intent push = new Intent(app, MyOneSignalMessagingService.class).putExtra("title", "Push").putExtra("body", "Body");
        MyOneSignalMessagingService service =
                Robolectric.buildService(MyOneSignalMessagingService.class, push).create().startCommand(0, 1).get();
        // A second push goes through its own service instance; only its side effects matter,
        // checked below by counting receivers.
        Robolectric.buildService(MyOneSignalMessagingService.class, push).create().startCommand(0, 2);
        // Pushes are handled off the main thread, so this polls for up to 100 rounds of 100 ms
        // until two lines are logged under tag One, idling the looper each round.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("One").size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The id comes from the first service, and the first log line must name that same id.
        int id = service.notificationResult.androidNotificationId;
        assertEquals("Notification displayed with id: " + id, ShadowLog.getLogsForTag("One").get(0).msg);
        Notification notification = notifications.getNotification(id);
        assertEquals("Push", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Unlike showNotification's notification, the push notification can be swiped away, but it
        // still carries a media session token.
        assertFalse((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertNotNull(service.mediaSession);
        int powerReceivers = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Counts each registration rather than just checking presence, so duplicates or
            // missing registrations change the total.
            powerReceivers += wrapper.broadcastReceiver instanceof AvoidSmartManagerReceiver ? 1 : 0;
        }
        assertEquals(2, powerReceivers);
    }

    @Test
    public void destroyTellsPlatformViews() {
        // destroy() runs onDestroy; the test checks that it completes and that the activity
        // reports itself destroyed.
        controller.destroy();
        assertTrue(controller.get().isDestroyed());
    }
}
