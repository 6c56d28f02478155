/*
 * Sends deep links through MainActivity and NavigationManager and reads back what reached JS as
 * "NavigateEvent" emissions on the current React context. navigations() advances the main looper
 * two seconds so posted navigations run, then reduces each event's jsonString to
 * path|screenName|jsonString through summary, so the tests compare plain strings. One test covers
 * a launch link, resume, new intents and the copy kept in shared preferences. The other feeds
 * paths straight to navigateToPath and compares only the events each call adds.
 */
package com.calvidor.littlehome.deep_link;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.main.MainActivity;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import littlehome.host.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {
    @Before
    public void setUp() throws Exception {
        Backend.shared();
    }

    /**
     * Quotes are stripped, so {"product_id":15} compares as {product_id:15}; optString yields ""
     * when jsonString is absent, which is why the "unknown" route expects nothing after its last
     * bar.
     */
    public static String summary(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        return o.getString("path") + "|" + o.getString("screenName") + "|" + o.optString("jsonString").replace("\"", "");
    }

    // each NavigateEvent JS received, once the posted navigations ran, as path|screenName|jsonString
    public static List<String> navigations() throws Exception {
        // Every call idles again, so repeated calls also run anything posted since the previous
        // call; two seconds is past the 900 ms at which the first test still sees no event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> found = new ArrayList<>();
        // The list holds every event emitted since the context started, so callers compare sizes
        // or index and slice it rather than expecting only new events.
        for (ReactContext.EmittedEvent event : ((MainApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getEmittedEvents()) {
            if (event.name.equals("NavigateEvent")) {
                found.add(summary(((ReadableMap) event.data).getString("jsonString")));
            }
        }
        return found;
    }

    /**
     * An explicit intent to MainActivity with the URI as data, the form a clicked link arrives in
     * at launch or through newIntent.
     */
    public static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void littlehomeLinkReachesJsOnceAndIsKept() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, link("littlehome://open/store/products/15")).setup();
        String product = "/store/products/15|product:details|{product_id:15}";
        // right after the start the page gets a second before the link is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // At 900 ms nothing has been emitted yet; the next navigations() call idles two more
        // seconds and must then find exactly one event.
        assertEquals(0, ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getEmittedEvents().stream().filter(e -> e.name.equals("NavigateEvent")).count());
        assertEquals(List.of(product), navigations());
        // The same payload is kept under ANDROID_DEEPLINK_KEY in the com.calvidor.littlehome
        // preferences, read here through summary.
        assertEquals(product, summary(controller.get().getSharedPreferences("com.calvidor.littlehome", 0)
                .getString("ANDROID_DEEPLINK_KEY", null)));

        // A pause and resume without a new intent must not resend the kept link, so the count
        // stays 1.
        controller.pause().resume();
        assertEquals(1, navigations().size());

        // A new intent is handled on resume; events accumulate, so index 1 is the second
        // navigation and index 2 the third.
        controller.pause().newIntent(link("littlehome://open/momsplanner/blog_thread/5/")).resume();
        assertEquals("/momsplanner/blog_thread/5/|momsplanner:blog_thread|{id:5}", navigations().get(1));
        // The link's single slash means the URI has no host, yet it must still reach the product
        // route.
        controller.pause().newIntent(link("littlehome:/store/products/15")).resume(); // no host
        assertEquals(product, navigations().get(2));
    }

    @Test
    public void routesBuildTheirJsonAndUnfitPathsOpenNothing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // r and t are the fixed prefix and suffix of every review_meta case; an id the path lacks
        // shows as -1, e.g. /review/review_metas/12/ gives review_meta_id:12,review_thread_id:-1.
        String r = "|review:review_meta|{review_meta_id:", t = ",has_stamp:false}";
        // Each entry is either a bare path, which must emit nothing, or path|screenName|jsonString
        // for the one expected event. Query strings stay in the reported path but do not change
        // the route.
        String[] cases = {
                "/review/review_metas/12/" + r + "12,review_thread_id:-1" + t,
                "/review/review_metas/12/34/" + r + "12,review_thread_id:34" + t,
                "/review/review_metas/12/my-slug/" + r + "12,review_thread_id:-1" + t,
                "/review/review_metas/12/my-slug/34" + r + "12,review_thread_id:34" + t,
                "/review/other/" + r + "-1,review_thread_id:-1" + t,
                "/momsplanner/blog_thread/5/|momsplanner:blog_thread|{id:5}",
                "/interview/interview_threads/7/talk/|interview:interview_thread|{id:7}",
                "/event/event_threads/8/fair/|event:event_thread|{id:8}",
                "/blogetc/blogetc_threads/9|blogetc:blogetc_thread|{id:9}",
                "/momsplanner/suda_thread/10/?ref=x|momsplanner:suda_thread|{id:10}",
                "/staff_pick/staff_picks/3/picks/|staff_pick:staff_pick|{staff_pick_id:3}",
                GlobalDefine.URL_BASE + "store/products/15/|product:details|{product_id:15}",
                GlobalDefine.URL_BASE + "store/products/15/?utm_source=insta&utm_medium=story|product:details|{product_id:15}",
                "/staff_pick/staff_picks/3/?utm_source=x|staff_pick:staff_pick|{staff_pick_id:3}",
                GlobalDefine.URL_BASE + "mypage/|unknown|",
                "/interview/interview_threads/7/", "/momsplanner/blog_thread/5/slug/",
                "/staff_pick/staff_picks/x/", "/store/products/15/slug/",
        };
        for (String c : cases) {
            // The bar is escaped because split takes a regex; an entry without a bar yields
            // itself, which the c.equals(path) check below treats as no expected event.
            String path = c.split("\\|")[0];
            // Taking the size first, which also idles, separates this call's events from those of
            // earlier cases.
            int before = navigations().size();
            NavigationManager.getInstance().navigateToPath(path);
            List<String> sent = navigations();
            // Full URLs are expected back with URL_BASE reduced to "/", e.g. URL_BASE +
            // "store/products/15/" reports /store/products/15/.
            List<String> expected = c.equals(path) ? List.of() : List.of(c.replace(GlobalDefine.URL_BASE, "/"));
            assertEquals(c, expected, sent.subList(before, sent.size()));
        }
    }
}
