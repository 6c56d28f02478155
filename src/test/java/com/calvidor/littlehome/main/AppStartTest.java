/*
 * Launches MainActivity under Robolectric and checks its start-up work: hosting a React Native
 * root view, logging the main tab view, fetching remote config once, and identifying a signed-in
 * user to analytics and crash reporting. setUp clears the stored user, resets the crash reporter
 * and remote config, and clears the analytics message list, so each test sees only its own launch.
 * last() returns the newest recorded message whose given key equals a value. The last test covers
 * the back press and clearOtherActivities.
 */
package com.calvidor.littlehome.main;

import android.content.Intent;
import android.widget.FrameLayout;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.R;
import com.facebook.react.ReactRootView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.segment.analytics.Analytics;

import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private List<Map<String, Object>> messages;

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        App.getInstance().clearUser();
        FirebaseCrashlytics.getInstance().reset();
        FirebaseRemoteConfig.getInstance().reset();
        messages = Analytics.with(RuntimeEnvironment.getApplication()).getMessages();
        messages.clear();
    }

    private Map<String, Object> last(String key, String value) {
        Map<String, Object> found = null;
        for (Map<String, Object> message : messages) {
            // Keeps overwriting found, so the newest matching message wins; if none match, found
            // stays null.
            found = value.equals(message.get(key)) ? message : found;
        }
        return found;
    }

    @Test
    public void launchHostsReactRootAndLogsMainTabView() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The React root is the first child of the fragment container.
        ReactRootView root = (ReactRootView) ((FrameLayout) activity.findViewById(R.id.fragmentContainer)).getChildAt(0);
        assertEquals("RNMain", root.getJSModuleName());
        assertEquals(GlobalDefine.URL_BASE, root.getAppProperties().getString("URL_BASE"));
        assertTrue(root.getAppProperties().containsKey("cookieString"));
        assertTrue(last("event", "main_tab_view") != null);
        // The single launch fetched remote config exactly once.
        assertEquals(1, FirebaseRemoteConfig.getInstance().getFetchCount());
        // a signed-out user is not identified
        assertNull(last("type", "identify"));
        assertNull(FirebaseCrashlytics.getInstance().getUserId());
    }

    @Test
    public void signedInUserIsIdentifiedAndMissingCreatedAtReported() {
        // Signed in with a created_at given in whole seconds; the identify traits are expected to
        // send it with .000 milliseconds added.
        App.getInstance().setUser("{\"id\":42,\"username\":\"mom\",\"is_authenticated\":true,"
                + "\"created_at\":\"2020-01-02T03:04:05Z\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Map<String, Object> identify = last("type", "identify");
        Map<?, ?> traits = (Map<?, ?>) identify.get("traits");
        String sent = identify.get("userId") + "";
        // Joins the user id and five traits into one string so one assertion shows them all: the
        // username as name, app_open_index 1 for this launch, build version 1.0, and the padded
        // created_at.
        for (String key : new String[] {"name", "app_open_index", "buildVersion", "created_at", "osVersion"}) {
            sent += " " + traits.get(key);
        }
        assertEquals("42 mom 1 1.0 2020-01-02T03:04:05.000Z 35", sent);
        // Only the ending is checked, because the open time follows the clock.
        assertTrue(traits.get("app_open_at").toString().endsWith("Z"));
        assertEquals("42", FirebaseCrashlytics.getInstance().getUserId());
        assertNull(last("event", "fail_created_at_formatting"));

        // A user without created_at, identified again on the same activity, logs
        // fail_created_at_formatting with the id and a null created_at, and is still identified.
        App.getInstance().setUser("{\"id\":43,\"is_authenticated\":true}");
        activity.identify();
        assertEquals("{id=43, created_at=null}", last("event", "fail_created_at_formatting").get("properties").toString());
        identify = last("type", "identify");
        // userId and created_at concatenated give 43null, so created_at is sent as null.
        assertEquals("43", identify.get("userId") + "" + ((Map<?, ?>) identify.get("traits")).get("created_at"));
    }

    @Test
    public void backFinishesAndClearOtherActivitiesUsesClearTop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.clearOtherActivities();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The restart of MainActivity carries exactly CLEAR_TOP and SINGLE_TOP and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());

        // One back press finishes MainActivity, with no two-press guide.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
