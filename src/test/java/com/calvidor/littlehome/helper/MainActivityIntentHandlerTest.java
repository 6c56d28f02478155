/*
 * Launches MainActivity with push-notification intents, dynamic-link intents and bus events, and
 * checks what it does with each. It checks the navigations recorded through
 * NavigationManagerTest's navigations(), the UTM data kept in shared preferences, the analytics
 * messages and any outside activity started. setUp calls Backend.shared(), then takes the
 * analytics message list and clears it, so each test reads only its own messages. push() builds an
 * intent with a target JSON, a type and a notification bundle with id 7 and message Hello, and
 * utm() turns the stored UTM JSON into a short comparable string.
 */
package com.calvidor.littlehome.helper;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainEventBus;
import com.calvidor.littlehome.event.FirebaseDynamicLinkEvent;
import com.calvidor.littlehome.main.MainActivity;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.segment.analytics.Analytics;

import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static com.calvidor.littlehome.deep_link.NavigationManagerTest.link;
import static com.calvidor.littlehome.deep_link.NavigationManagerTest.navigations;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityIntentHandlerTest {
    /**
     * The analytics client's message list, cleared in setUp and searched after each launch.
     */
    private List<Map<String, Object>> messages;

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        messages = Analytics.with(RuntimeEnvironment.getApplication()).getMessages();
        messages.clear();
    }

    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent push(String target, int type) {
        Bundle notification = new Bundle();
        notification.putString("id", "7");
        notification.putString("message", "Hello");
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", target)
                .putExtra("notification_type", type).putExtra("notification", notification);
    }

    private static String utm(MainActivity activity) {
        // Removes all quotes and everything from ",clicked_at" on, so the result holds no click
        // time and gives "" when nothing is stored. For example, a stored value with utm_source
        // "s", utm_medium "m", utm_campaign "c" and clicked_at becomes
        // {utm_source:s,utm_medium:m,utm_campaign:c.
        return activity.getSharedPreferences("com.calvidor.littlehome", 0).getString("UTM_KEY", "")
                .replace("\"", "").replaceAll(",clicked_at.*", "");
    }

    @Test
    public void reviewPushTapOpensStampedReviewMetaStoresUtmAndTracks() throws Exception {
        // Each navigation record reads path|route|params. This push target gives has_stamp:true
        // and review_thread_id:-1, while the same page reached from a dynamic link in a later test
        // gives has_stamp:false.
        MainActivity activity = launch(push("{\"url\":\"" + GlobalDefine.URL_BASE + "review/review_metas/12/\"}", 300));

        assertEquals(List.of("/review/review_metas/12/|review:review_meta|{review_meta_id:12,review_thread_id:-1,has_stamp:true}"), navigations());
        // The push fills utm_source with notification, utm_medium with the notification id 7, and
        // utm_campaign with the message text.
        assertEquals("{utm_source:notification,utm_medium:notification_id_7,utm_campaign:Hello", utm(activity));
        assertTrue(messages.toString().contains("event=click-push-notification, properties={message=Hello, id=7, all_user=false}"));
    }

    @Test
    public void badTargetIsOnlyLoggedAndSetUrlBaseCommandStillRuns() throws Exception {
        // A second base URL that differs only in its host, so the switch is visible in
        // GlobalDefine.URL_BASE.
        String other = GlobalDefine.URL_BASE.replace("127.0.0.1", "localhost");
        try {
            // A target that is not JSON does not stop the setUrlBase command in the same intent
            // from changing URL_BASE and showing its toast.
            launch(push("not json", 0).putExtra("command", "setUrlBase").putExtra("urlBase", other));
            assertEquals(other, GlobalDefine.URL_BASE);
            assertEquals("setting URL_BASE: " + other, ShadowToast.getTextOfLatestToast());
            // a build that is not debuggable takes no server from another app
            RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            launch(push("not json", 0).putExtra("command", "setUrlBase").putExtra("urlBase", "http://elsewhere.example/"));
            assertEquals(other, GlobalDefine.URL_BASE);
        } finally {
            // Puts the debuggable flag back and calls Backend.shared() again, as setUp does, so
            // later tests do not run without the flag.
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            Backend.shared();
        }
        // The unparsed target records no navigation and sends no push-click event for either
        // launch.
        assertEquals(0, navigations().size());
        assertFalse(messages.toString().contains("click-push-notification"));
    }

    @Test
    public void dynamicLinkToSitePageNavigatesOthersOpenOutside() throws Exception {
        // A site page with as_user and utm query parameters: as_user shows up in the navigation
        // params and the utm values in the stored UTM data.
        String page = GlobalDefine.URL_BASE + "review/review_metas/12/?as_user=5&utm_source=s&utm_medium=m&utm_campaign=c";
        // The page is URL-encoded into the link parameter of the dynamic link.
        MainActivity activity = launch(link("https://littlehome.page.link/?link=" + Uri.encode(page)));

        // The recorded path here is the full URL with its query, unlike the bare path a push
        // target records.
        assertEquals(List.of(page + "|review:review_meta|{review_meta_id:12,review_thread_id:-1,has_stamp:false,as_user:5}"), navigations());
        assertEquals("{utm_source:s,utm_medium:m,utm_campaign:c", utm(activity));

        // A link to a page off the site adds no navigation and instead starts an ACTION_VIEW
        // activity for that URL.
        activity = launch(link("https://littlehome.page.link/?link=" + Uri.encode("https://shop.example/item")));
        assertEquals(1, navigations().size());
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://shop.example/item", outside.getAction() + " " + outside.getDataString());
    }

    @Test
    public void dynamicLinkHostSchemeLinkAndBusEventResolve() throws Exception {
        // Maps the short link to the event page, so the app-scheme link below resolves to it.
        FirebaseDynamicLinks.setShortLink("https://littlehome.page.link/abc", GlobalDefine.URL_BASE + "event/event_threads/3/fair/");
        // A second MainActivity that stays alive while the next one launches; it is destroyed
        // later to check that it stops handling bus events.
        ActivityController<MainActivity> backedOut = Robolectric.buildActivity(MainActivity.class).setup();
        launch(link("littlehome://littlehome.page.link/abc"));
        assertEquals(List.of("/event/event_threads/3/fair/|event:event_thread|{id:3}"), navigations());

        // A tap event with a link on the other dynamic-link host, posted directly on the main bus
        // rather than arriving in an intent.
        FirebaseDynamicLinkEvent tap = new FirebaseDynamicLinkEvent("https://link.littlehome.kr/?link="
                + Uri.encode(GlobalDefine.URL_BASE + "store/products/15/"));
        // Counts handlers by how much navigations() grows on one post, so the check does not
        // depend on how many activities this test left alive.
        int before = navigations().size();
        MainEventBus.getInstance().post(tap);
        assertTrue(navigations().contains("/store/products/15/|product:details|{product_id:15}"));
        // every MainActivity still on the bus handles it: a destroyed one no longer does
        int handlers = navigations().size() - before;
        backedOut.pause().stop().destroy();
        before = navigations().size();
        MainEventBus.getInstance().post(tap);
        assertEquals(handlers - 1, navigations().size() - before);
    }
}
