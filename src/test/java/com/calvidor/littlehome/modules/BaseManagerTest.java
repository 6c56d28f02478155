/*
 * Robolectric tests for native modules reached through the app's React context. They cover the
 * "BaseManager" module's event logging, device info, codepush version and navigation calls, the
 * screen-name path into Firebase Analytics, and how several modules settle a pending promise from
 * MainActivity's onActivityResult. setUp gives each test a freshly resumed MainActivity, an empty
 * Segment message list and an empty view history. Tests then read back recorded Segment messages
 * and React-emitted events instead of return values. reactContext and module are package-visible
 * statics, so NaviManagerTest reuses them.
 */
package com.calvidor.littlehome.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.push_notification.MyFirebaseInstanceIDService;
import com.calvidor.littlehome.review.activity.ReviewNaverBlogPostActivity;
import com.calvidor.littlehome.review.fragment.ReviewNaverBlogPostFragment;
import com.calvidor.littlehome.utils.BaseUtil;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;

import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseManagerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private List<Map<String, Object>> messages;

    /**
     * The lookup goes through the running MainApplication's React host on every call, so it
     * returns whatever context is current at that moment.
     */
    static ReactContext reactContext() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * The cast is unchecked: the caller's target type picks T. A wrong module name or type fails
     * with ClassCastException at the caller's assignment.
     */
    static <T> T module(String name) {
        return (T) reactContext().getNativeModule(name);
    }

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        // Starts each test signed out; the codepush test signs a user in itself and clears it
        // again.
        App.getInstance().clearUser();
        // Screens resumed by earlier tests still listen on the app-wide LocalBroadcastManager.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Setting the library's private static singleton to null makes the next getInstance build
        // a new manager, which drops receivers registered by screens from earlier tests.
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // setup() runs create, start and resume, so this activity is the resumed screen the
        // modules act on.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The history is a singleton shared by all tests, so stale _view entries would otherwise
        // appear as history keys in the properties compared below.
        SegmentEventHistoryManager.getInstance().segmentEventHistory.clear();
        // Cleared so that index 0 is the first message this test records.
        messages = Analytics.with(activity).getMessages();
        messages.clear();
    }

    /**
     * The newest message's properties are copied into a TreeMap so toString lists keys sorted and
     * can be compared as an exact string.
     */
    private String lastProperties() {
        return new TreeMap<>((Map<?, ?>) messages.get(messages.size() - 1).get("properties")).toString();
    }

    /** historyN_ copies of x_view events {"x_title": "x"}, newest first. */
    private static String history(String... names) {
        // Example: history("e", "d") gives {history1_e_title=e, history1_event_name=e_view,
        // history2_d_title=d, history2_event_name=d_view}. The TreeMap order matches
        // lastProperties.
        Map<String, Object> map = new TreeMap<>();
        for (int i = 0; i < names.length; i++) {
            map.put("history" + (i + 1) + "_" + names[i] + "_title", names[i]);
            map.put("history" + (i + 1) + "_event_name", names[i] + "_view");
        }
        return map.toString();
    }

    @Test
    public void logEventFlattensPropertiesAndCarriesViewHistory() {
        BaseModule base = module("BaseManager");
        // Nested objects and arrays flatten into dotted keys with array indices, so tags[1].b
        // becomes tags.1.b.
        base.logEvent("product_view", "{\"product_id\":7,\"tags\":[\"a\",{\"b\":true}],\"meta\":{\"x\":\"y\"}}");
        assertEquals("product_view", messages.get(0).get("event"));
        assertEquals("{meta.x=y, product_id=7, tags.0=a, tags.1.b=true}", lastProperties());
        // The previous _view event's properties and name come along under the history1_ prefix,
        // and a JSON null stays as coupon=null.
        base.logEvent("buy_click", "{\"price\":3,\"coupon\":null}");
        assertEquals("{coupon=null, history1_event_name=product_view, history1_product_id=7, price=3}", lastProperties());

        // Only _view events enter the history, which keeps the newest 5; history keys never nest.
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            // With product_view these make six _view events, so only a to e survive the cap of
            // five, newest first.
            base.logEvent(name + "_view", "{\"" + name + "_title\":\"" + name + "\"}");
        }
        base.logEvent("tap", "{}");
        assertEquals(history("e", "d", "c", "b", "a"), lastProperties());
        // Removes the newest entry, e, so d moves up to history1.
        new BaseUtil().popSegmentHistory();
        base.logEvent("tap", "{}");
        assertEquals(history("d", "c", "b", "a"), lastProperties());
    }

    @Test
    public void getDeviceInfoEmitsDeviceEventAndCodepushVersionIsTracked() {
        BaseModule base = module("BaseManager");
        // The stored token is what getDeviceInfo reports. The expected deviceModelId is read from
        // the same service rather than fixed.
        MyFirebaseInstanceIDService.getInstance().storeRegistrationId("token-1");
        // The result comes back as a React event named DeviceEvent, not as a return value, so the
        // newest emitted event is inspected.
        base.getDeviceInfo();
        List<ReactContext.EmittedEvent> events = reactContext().getEmittedEvents();
        ReactContext.EmittedEvent event = events.get(events.size() - 1);
        assertEquals("DeviceEvent {deviceModelId=" + MyFirebaseInstanceIDService.getInstance().getDeviceModelId()
                + ", registrationId=token-1}", event.name + " " + new TreeMap<>((Map<?, ?>) event.data));

        // Signed out, one call records exactly one track message, with the version as its
        // property.
        base.setCodepushVersion(1, "v7");
        assertEquals(1, messages.size());
        assertEquals("codepushVersion", messages.get(0).get("event"));
        assertEquals("{codepushVersion=v7}", lastProperties());
        // Signed in as 42, the call records a message at index 1 with userId "42" and the version
        // as a trait. The user is cleared right away because the assertions only read recorded
        // messages.
        App.getInstance().setUser("{\"id\":42,\"is_authenticated\":true}");
        base.setCodepushVersion(1, "v8");
        App.getInstance().clearUser();
        assertEquals("42", messages.get(1).get("userId"));
        assertEquals("v8", ((Map<?, ?>) messages.get(1).get("traits")).get("codepushVersion"));
        assertEquals("{codepushVersion=v8}", lastProperties());
    }

    @Test
    public void popToRootAndDismissLeaveTheCallingScreen() {
        ((BaseModule) module("BaseManager")).popToRootViewController();
        // popToRootViewController restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
        // the calling screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // A second resumed MainActivity becomes the screen that the dismiss call acts on.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        ((BaseModule) module("BaseManager")).dismissPresentedViewController();
        // The finish runs through the main looper, so pending tasks are run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy(); // with no screen left there is nothing to leave
        ((BaseModule) module("BaseManager")).popToRootViewController();
        // After the calls made with no screen left, the React context still answers module
        // lookups.
        assertTrue(module("PraisManager") instanceof PraisModule);
    }

    private String screenAfter(String name) {
        ((SetScreenModule) module("SetScreenManager")).setScreenName(name);
        // Runs tasks the module posted to the main looper, then returns the screen Firebase
        // Analytics last recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return FirebaseAnalytics.getInstance(activity).getCurrentScreen();
    }

    @Test
    public void screenNameReachesAnalyticsThroughTheResumedActivity() throws Exception {
        // Reset so the first check cannot pass on a screen left over from another test.
        FirebaseAnalytics.getInstance(activity).reset();
        assertEquals("home", screenAfter("home"));
        // With no resumed activity the name is not applied, so the screen stays "home".
        controller.pause();
        assertEquals("home", screenAfter("while paused"));
        // A resumed ReviewNaverBlogPostActivity, opened with the backend url as its path, now
        // takes the name. This shows the module follows whichever activity is resumed.
        Intent intent = new Intent(activity, ReviewNaverBlogPostActivity.class)
                .putExtra(ReviewNaverBlogPostFragment.ARG_FULL_PATH, Backend.shared().url());
        Robolectric.buildActivity(ReviewNaverBlogPostActivity.class, intent).setup();
        assertEquals("blog post", screenAfter("blog post"));
    }

    /** Puts a pending promise in the module; it records "resolve value" or the reject code. */
    private String[] pend(NativeModule module) throws Exception {
        // A one-element array lets the lambda below write the outcome that the caller reads.
        String[] result = new String[1];
        // getDeclaredField searches only the module's own class, so mPromise must be declared
        // there, not in a superclass.
        Field field = module.getClass().getDeclaredField("mPromise");
        field.setAccessible(true);
        // Every Promise call lands in result[0]. Any method other than resolve is taken as a
        // reject whose first argument is the code string.
        field.set(module, Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
                (proxy, method, args) -> result[0] = method.getName().equals("resolve") ? "resolve " + args[0] : (String) args[0]));
        return result;
    }

    @Test
    public void activityResultsWithTheModuleRequestCodeSettleItsPromise() throws Exception {
        // Each row holds a module name, the request code it answers and its reject-code prefix.
        // BaseManager and ReviewNaverBlogManager share a code, and BaseManager and NaviManager
        // share a prefix.
        Object[][] modules = {{"BaseManager", 20171206, "E_BASE"}, {"NaviManager", 20180517, "E_BASE"},
                {"UserManager", 20170103, "E_USER"}, {"LoginManager", 20180103, "E_DEAL"},
                {"ReviewNaverBlogManager", 20171206, "E_REVIEW_META"},
                {"InviteEventManager", 20171228, "E_INVITE_EVENT"}};
        for (Object[] row : modules) {
            NativeModule module = module((String) row[0]);
            int request = (Integer) row[1];
            String[] result = pend(module);
            // A code one higher than the module's own must leave its promise unsettled.
            activity.onActivityResult(request + 1, Activity.RESULT_CANCELED, null);
            assertEquals(row[0].toString(), null, result[0]);
            // Cancelling rejects with the prefix plus _CANCELED, for example E_USER_CANCELED for
            // UserManager.
            activity.onActivityResult(request, Activity.RESULT_CANCELED, null);
            assertEquals(row[2] + "_CANCELED", result[0]);
            result = pend(module);
            // RESULT_OK with an Intent that has no data URI rejects with _DATA_EMPTY; with a URI,
            // the URI string is resolved.
            activity.onActivityResult(request, Activity.RESULT_OK, new Intent());
            assertEquals(row[2] + "_DATA_EMPTY", result[0]);
            result = pend(module);
            activity.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
            assertEquals("resolve content://x/1", result[0]);
            // Once settled, the promise is gone, so a second result for the same code writes
            // nothing.
            result[0] = null;
            activity.onActivityResult(request, Activity.RESULT_CANCELED, null);
            assertEquals(row[0].toString(), null, result[0]);
        }
    }
}
