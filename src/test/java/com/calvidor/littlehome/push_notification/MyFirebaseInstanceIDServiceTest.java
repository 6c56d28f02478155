/*
 * Tests how MyFirebaseInstanceIDService registers a messaging token. With a signed-in user it
 * POSTs the token with a Bearer JWT to android_devices/maybe_create on the Backend and stores the
 * returned device JSON in preferences under device-for-user-<id>. The reply is handled
 * asynchronously, so awaitReply polls both the backend's device list and the preference key while
 * running main-looper tasks. setUp clears preferences and the messaging token, so tokens come only
 * from what each test supplies.
 */
package com.calvidor.littlehome.push_notification;

import android.content.SharedPreferences;
import android.os.Looper;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.ann_user.modules.UserModule;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.modules.BaseModule;
import com.calvidor.littlehome.push_notification.model.Device;
import com.facebook.react.bridge.ReactContext;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    private Backend backend;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = Backend.shared();
        prefs = App.getInstance().getPreference();
        prefs.edit().clear().commit();
        App.getInstance().setIsAbleToSendRegistration(false);
        // With no token from messaging, onTokenRefresh has nothing to store, as tokenRules checks.
        FirebaseMessaging.setToken(null);
    }

    /**
     * The JWT is sent as the Bearer header, and the id is posted as user_id.
     */
    private static void signIn(int id, String jwt) {
        JwtStorage.getInstance().setJwtAccess(jwt);
        App.getInstance().setUser("{\"id\":" + id + ",\"is_authenticated\":true}");
    }

    /** The backend's device for the token, once the app has handled the reply (or after 4 s). */
    private JsonObject awaitReply(String token, String storedKey) throws InterruptedException {
        // Starts as null, and stays null if the backend never lists a device for the token.
        JsonObject device = null;
        // Stops once the device is listed and the preference key exists, or after 200 rounds of 20
        // ms, which is 4 s.
        for (int i = 0; i < 200 && (device == null || !prefs.contains(storedKey)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject d : backend.devices()) {
                // If several devices match the token, the last one wins.
                if (d.get("registration_id").getAsString().equals(token)) device = d;
            }
        }
        return device;
    }

    /**
     * Counts POSTs to maybe_create whose body mentions the token; the tests use it to show a token
     * was sent once or not at all.
     */
    private int posts(String token) {
        int n = 0;
        for (Backend.Request r : backend.requests()) {
            if (r.path().endsWith("android_devices/maybe_create") && r.body().contains(token)) n++;
        }
        return n;
    }

    @Test
    public void newTokenGivenToServiceIsPostedAndDeviceStoredForUser() throws Exception {
        signIn(42, "jwt-42");
        // The token is given to a built service instance, while the checks below read state
        // through getInstance().
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-42");

        JsonObject device = awaitReply("token-42", "device-for-user-42");
        for (Backend.Request r : backend.requests()) {
            if (r.body().contains("token-42")) {
                assertEquals("POST", r.method());
                assertEquals("Bearer jwt-42", r.authorization());
                assertEquals(42, JsonParser.parseString(r.body()).getAsJsonObject().get("user_id").getAsInt());
            }
        }
        // The stored JSON equals the backend's device, and appVersion is saved as 1 alongside it.
        assertEquals(device.toString(), prefs.getString("device-for-user-42", null));
        assertEquals(1, prefs.getInt("appVersion", 0));
        MyFirebaseInstanceIDService ids = MyFirebaseInstanceIDService.getInstance();
        assertEquals("token-42", ids.getRegistrationId());
        Device stored = ids.getDevice();
        assertEquals(device.get("id").getAsInt(), stored.id);
        // getDeviceModelId reports the stored device's id.
        assertEquals(device.get("id").getAsInt(), ids.getDeviceModelId());
        assertEquals(42, stored.user);
    }

    @Test
    public void signedInUserAfterStartSendsTokenOnceAndDeviceInfoReportsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext react = ((MainApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        // Here the token comes from FirebaseMessaging when UserManager sets the user, not from
        // onNewToken.
        FirebaseMessaging.setToken("token-7");
        JwtStorage.getInstance().setJwtAccess("jwt-7");
        UserModule users = (UserModule) react.getNativeModule("UserManager");
        users.setUser("{\"id\":7,\"is_authenticated\":true}");

        JsonObject device = awaitReply("token-7", "device-for-user-7");
        // Setting the same user again posts nothing more, so the count stays at 1.
        users.setUser("{\"id\":7,\"is_authenticated\":true,\"username\":\"again\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posts("token-7"));

        // Cleared so that index 0 is the event from getDeviceInfo.
        react.getEmittedEvents().clear();
        ((BaseModule) react.getNativeModule("BaseManager")).getDeviceInfo();
        Map<?, ?> info = (Map<?, ?>) react.getEmittedEvents().get(0).data;
        assertEquals("token-7", info.get("registrationId"));
        assertEquals(device.get("id").getAsInt(), info.get("deviceModelId"));
    }

    @Test
    public void tokenRules() throws Exception {
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        MyFirebaseInstanceIDService ids = MyFirebaseInstanceIDService.getInstance();
        // signed out: the token is kept, no device is known, and nothing is posted (checked last)
        service.onNewToken("token-out");
        assertEquals("token-out", ids.getRegistrationId());
        // With no device stored, the JSON string is empty and getDevice returns an id of 0.
        assertEquals("", ids.getDeviceJsonString());
        assertEquals(0, ids.getDevice().id);
        // a token saved under another app version is not reported
        prefs.edit().putInt("appVersion", 0).commit();
        assertEquals("", ids.getRegistrationId());
        // no token from messaging: nothing is stored
        ids.onTokenRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ids.getRegistrationId());
        // a reply with "detail" (no access token) stores no device
        FirebaseCrashlytics.getInstance().reset();
        signIn(8, "");
        service.onNewToken("token-8");
        // The POST still goes out once, but no device is listed, so awaitReply runs its full 4 s
        // and returns null.
        assertNull(awaitReply("token-8", "device-for-user-8"));
        assertEquals(1, posts("token-8"));
        assertFalse(prefs.contains("device-for-user-8"));
        // The reply is handled without recording an exception to Crashlytics.
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().isEmpty());
        assertEquals("token-8", ids.getRegistrationId());
        // The token received while signed out was never posted.
        assertEquals(0, posts("token-out"));
    }
}
