/*
 * Checks how BranchIoManager handles a clicked Branch link. The latest referring params carry
 * +clicked_branch_link, a campaign stage, a channel, an invitation id under a stage-prefixed key
 * and a path. They must always lead to a NavigateEvent for JS, and only when the first referring
 * params set +is_first_session must an app-install Mixpanel event and an appInstall GTM push
 * follow. The test listens on GtmBus and reads Mixpanel's sent-events list and the React context's
 * emitted events.
 */
package com.calvidor.littlehome.deep_link.branch_io;

import android.os.Looper;

import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.analytics.gtm.*;
import com.calvidor.littlehome.main.MainActivity;
import com.facebook.react.bridge.ReactContext;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import io.branch.referral.Branch;
import littlehome.host.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BranchIoManagerTest {
    private final List<GtmPushEvent> gtm = new ArrayList<>();
    /**
     * The React context's emitted-event list itself, read once; click clears it, so index 0 is the
     * first event of that click.
     */
    private List<ReactContext.EmittedEvent> toJs;

    @Subscribe
    public void onGtm(GtmPushEvent event) {
        gtm.add(event);
    }

    /** Opens the link; returns what JS got. */
    private List<ReactContext.EmittedEvent> click(boolean firstInstall) throws Exception {
        // Both param sets are set before every click, and only +is_first_session differs between
        // the two clicks, so it alone decides whether install data is sent.
        Branch.getInstance().setFirstReferringParams(new JSONObject().put("+is_first_session", firstInstall));
        Branch.getInstance().setLatestReferringParams(new JSONObject().put("+clicked_branch_link", true)
                .put("~stage", "StarbucksInviteEvent201512").put("~channel", "kakao")
                .put("StarbucksInviteEvent201512:invitation_id", "7").put("path", "/store/products/5/"));
        toJs.clear();
        BranchIoManager.getInstance().handleBranchLinkClick();
        // Idles two seconds so work the handler posted to the main looper has run before the list
        // is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return toJs;
    }

    @Test
    public void clickedLinkNavigatesAndOnFirstInstallSendsInstallData() throws Exception {
        Backend.shared();
        MainApplication app = (MainApplication) Robolectric.buildActivity(MainActivity.class).setup().get().getApplication();
        toJs = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getEmittedEvents();
        // Cleared so that index 0 later is the install event sent in this test.
        MixpanelAPI.getSentEvents().clear();
        GtmBus.getInstance().register(this);

        assertEquals("NavigateEvent", click(false).get(0).name);
        // A click on a non-first session must send neither a Mixpanel event nor a GTM push.
        assertTrue(MixpanelAPI.getSentEvents().isEmpty() && gtm.isEmpty());
        assertTrue(click(true).get(0).data.toString().contains("product:details"));
        GtmBus.getInstance().unregister(this);

        JSONObject install = MixpanelAPI.getSentEvents().get(0);
        assertEquals("app-install", install.getString("event"));
        JSONObject props = install.getJSONObject("properties");
        // Expected: invitation_id from the "StarbucksInviteEvent201512:invitation_id" value,
        // campaign from ~stage, channel from ~channel.
        assertEquals("7 StarbucksInviteEvent201512 kakao", props.getString("invitation_id") + " "
                + props.getString("campaign") + " " + props.getString("channel"));
        assertEquals("appInstall", gtm.get(0).key);
        assertTrue(gtm.get(0).jsonString.contains("\"invitation_id\":\"7\""));
    }
}
