/*
 * Tests how MyFirebaseMessagingService turns FCM data messages into notifications: channel, text,
 * sound, big picture, the tap intent back into MainActivity, duplicate handling for all_user
 * messages, and the background path through the React Native push-notification helper. push()
 * builds the data bundle and receive() feeds it to a newly created service. setUp clears recorded
 * Segment messages and the app's preferences file before each test.
 */
package com.calvidor.littlehome.push_notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.main.MainActivity;
import com.dieam.reactnativepushnotification.helpers.ApplicationBadgeHelper;
import com.facebook.react.bridge.ReactContext;
import com.google.firebase.messaging.RemoteMessage;
import com.segment.analytics.Analytics;

import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Context app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.shared();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        Analytics.with(app).getMessages().clear();
        app.getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Every message has notification_type 3 and the text "Hello home". The extra arguments are
     * read in key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Bundle push(String id, String allUser, String target, String... more) {
        Bundle b = new Bundle();
        b.putString("from", "sender");
        b.putString("id", id);
        b.putString("notification_type", "3");
        b.putString("all_user", allUser);
        b.putString("message", "Hello home");
        b.putString("target", target);
        for (int i = 0; i < more.length; i += 2) b.putString(more[i], more[i + 1]);
        return b;
    }

    /**
     * A new service is built for every message, so duplicate counts across receives must live
     * outside the instance.
     */
    private static void receive(Bundle message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void startedServiceShowsNotificationThatOpensMainActivity() throws Exception {
        String target = "{\"url\":\"/store/products/15\",\"push\":{\"sound\":\"default\"}}";
        Bundle message = push("7", "false", target, RemoteMessage.KEY_BODY, "Hello home");
        // FCM starts the service that its action resolves to in the app
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(message);
        // The class is resolved from the action through the package manager, which also checks the
        // manifest registration.
        Class<? extends Service> service = Class.forName(app.getPackageManager().resolveService(fcm, 0).serviceInfo.name)
                .asSubclass(Service.class);
        // startCommand delivers the intent the way FCM would start the service.
        Robolectric.buildService(service, fcm).create().startCommand(0, 1);

        // The notification id is the message's id, 7, posted on a "Little Home" channel that the
        // service creates.
        Notification n = notifications.getNotification(7);
        assertEquals("Little Home", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("Little Home"));
        assertEquals("Hello home", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hello home", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // push.sound set to "default" in target gives the notification a sound.
        assertNotNull(n.sound);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap intent carries id and type parsed to ints, all_user as a boolean, and target
        // unchanged.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(7, tap.getIntExtra("id", 0));
        assertEquals(3, tap.getIntExtra("notification_type", 0));
        assertFalse(tap.getBooleanExtra("all_user", true));
        assertEquals(target, tap.getStringExtra("target"));
        // the tap navigates as a push tap does
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // links wait a second after the start
        ReactContext context = ((MainApplication) main.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        ReactContext.EmittedEvent last = context.getEmittedEvents().get(context.getEmittedEvents().size() - 1);
        // The url /store/products/15 ends up as a React event mentioning product:details.
        assertTrue(last.toString(), last.toString().contains("product:details"));
    }

    @Test
    public void foregroundDataMessageRules() {
        // big picture from image_url, no sound without "default"
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4×4 PNG served by the backend becomes the big picture and the large icon.
        backend.putFile("push/picture.png", png.toByteArray());
        receive(push("21", "false", "{\"push\":{\"sound\":\"none\"}}", "image_url", backend.url() + "push/picture.png"));
        Notification n = notifications.getNotification(21);
        assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.getLargeIcon());
        assertNull(n.sound);
        // an image that does not download falls back to big text
        receive(push("22", "false", "{}", "image_url", backend.url() + "push/missing.png"));
        assertEquals("android.app.Notification$BigTextStyle",
                notifications.getNotification(22).extras.getString(Notification.EXTRA_TEMPLATE));
        // bad id or target shows nothing
        receive(push("x", "false", "{}"));
        receive(push("23", "false", "not json"));
        // Only notifications 21 and 22 were shown; the non-numeric id and the non-JSON target
        // produced none.
        assertEquals(2, notifications.size());
    }

    @Test
    public void broadcastRepeatIsDroppedAndCountedAfterFiveMinutes() {
        // The first all_user delivery of id 9 is shown.
        receive(push("9", "true", "{}"));
        assertNotNull(notifications.getNotification(9));
        manager.cancelAll();
        // Two repeats of id 9 show nothing, even after the first notification was cancelled.
        receive(push("9", "true", "{}"));
        receive(push("9", "true", "{}"));
        assertEquals(0, notifications.size());

        // After five minutes one duplicate event reports id 9 with count 3, the first delivery
        // plus two repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Map<String, Object> tracked = null;
        for (Map<String, Object> m : Analytics.with(app).getMessages()) {
            if ("duplicate_notification_received".equals(m.get("event"))) tracked = m;
        }
        Map<?, ?> props = (Map<?, ?>) tracked.get("properties");
        assertEquals(9, props.get("notification_id"));
        assertEquals(3, props.get("count"));

        // the count was cleared: the id shows again, and a single delivery is not reported
        Analytics.with(app).getMessages().clear();
        receive(push("9", "true", "{}"));
        assertNotNull(notifications.getNotification(9));
        // A single delivery in the new window produces no duplicate event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        for (Map<String, Object> m : Analytics.with(app).getMessages()) {
            assertFalse("duplicate_notification_received".equals(m.get("event")));
        }
    }

    @Test
    public void backgroundDataMessageGoesToReactNativeHelperOnceContextExists() throws Exception {
        // The process is marked with cached importance, so the service treats the app as in the
        // background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // The badge starts at 0, so the 4 asserted below must come from the message.
        ApplicationBadgeHelper.INSTANCE.setApplicationIconBadgeNumber(app, 0);

        receive(push("31", "false", "{\"a\":1}", "image_url", backend.url() + "push/missing.png",
                "data", "{\"alert\":\"nested\",\"title\":\"Nested title\",\"badge\":4}"));
        // Nothing is shown synchronously. The test runs the looper and then polls up to 100 times
        // at 50 ms for the notification.
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && notifications.size() == 0; i++) Thread.sleep(50);

        Notification n = notifications.getNotification(31);
        // The text comes from message, the title from the nested data JSON, and the badge from its
        // badge field.
        assertEquals("Hello home", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Nested title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(4, ApplicationBadgeHelper.INSTANCE.getApplicationIconBadgeNumber());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent holds the helper's "notification" bundle: target, the image URL even
        // though it failed to download, the small icon name and the type as a string.
        Bundle sent = tap.getBundleExtra("notification");
        assertEquals(MainActivity.class.getName(), sent.getString("intentClassName"));
        assertEquals("{\"a\":1}", sent.getString("target"));
        assertEquals(backend.url() + "push/missing.png", sent.getString("largeIconUrl"));
        assertEquals("ic_small_tab", sent.getString("smallIcon"));
        assertEquals("3", sent.getString("notification_type"));
        assertFalse(sent.getBoolean("all_user", true));
    }
}
