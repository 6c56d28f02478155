/*
 * Tests the Littlehome and Starbucks invite-event managers through the requests Backend recorded,
 * the answers posted to a Handler callback and the Mixpanel events sent. It creates and saves an
 * invitation, shows when acceptance is requested and that it happens once, and checks that
 * Starbucks lists who accepted. The helpers run a call as a user, find sent requests by path
 * ending, and set the install's Branch referral parameters.
 */
package com.calvidor.littlehome.apps.invite_event;

import android.net.Uri;
import android.os.*;

import com.calvidor.littlehome.analytics.mixpanel.MixpanelManager;
import com.calvidor.littlehome.apps.invite_event.littlehome.LittlehomeEventManager;
import com.calvidor.littlehome.apps.invite_event.starbucks.StarbucksEventManager;
import com.calvidor.littlehome.auth.JwtStorage;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.branch.referral.Branch;
import littlehome.host.Backend;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteEventManagerTest {
    private Backend backend;
    private LittlehomeEventManager littlehome;
    private StarbucksEventManager starbucks;

    @Before
    public void setUp() throws Exception {
        backend = Backend.shared(); // first: the managers keep URLs built from URL_BASE
        littlehome = LittlehomeEventManager.getInstance();
        starbucks = StarbucksEventManager.getInstance();
        // The managers keep the preferences of the app they were made in.
        for (BaseInviteEventManager m : List.of(littlehome, starbucks)) {
            // Cleared so invitation state stored by other tests does not carry over.
            m.prefs.edit().clear().commit();
        }
        MixpanelAPI.getSentEvents().clear();
    }

    /** The answers to the user's call that came within two seconds. */
    private List<Message> call(String user, Consumer<Handler.Callback> call) throws InterruptedException {
        JwtStorage.getInstance().setJwtAccess(user);
        List<Message> answers = new ArrayList<>();
        // answers::add fits Handler.Callback because List.add returns true, marking each message
        // handled.
        call.accept(answers::add);
        // Polls up to 80 rounds of 25 ms, about 2 s. An empty list means no answer came.
        for (int i = 0; i < 80 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return answers;
    }

    private List<String> sent(String pathEnd) {
        List<String> found = new ArrayList<>();
        for (Backend.Request r : backend.requests()) if (r.path().endsWith(pathEnd)) found.add(r.method() + " " + r.body());
        return found;
    }

    private void installedFrom(BaseInviteEventManager m, String id, boolean first) throws Exception {
        // Sets the first-session flag and the invitation id under the given manager's parameter
        // name.
        Branch.getInstance().setFirstReferringParams(new JSONObject().put("+is_first_session", first).put(m.getInvitationIdParamName(), id));
    }

    @Test
    public void invitationsAreCreatedSavedAndAcceptedOnceByTheRules() throws Exception {
        // The answer's obj is the link and arg1 the new invitation id.
        Message made = call("alice", littlehome::getInvitationUrl).get(0);
        Uri link = Uri.parse((String) made.obj);
        String id = "" + made.arg1;
        assertEquals(id, link.getQueryParameter("LittlehomeInviteEvent:invitation_id"));
        assertEquals("LittlehomeInviteEvent", link.getQueryParameter("~stage"));
        // Making an invitation stores the event end as midnight EVENT_DAYS days from today.
        assertEquals(LocalDate.now().plusDays(Backend.EVENT_DAYS) + " 00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(littlehome.prefs.getLong(littlehome.getUserDefaultEventEnd(), 0)));
        call("alice", cb -> littlehome.saveInvitationUrl("http://l.kr/1", id));
        // Saving sends one PATCH of that invitation with the link in its body.
        assertEquals(List.of("PATCH {\"link\":\"http://l.kr/1\"}"), sent("littlehome_invitation/" + id));

        // Asked only on a first install through this event, and once
        int asked = sent("littlehome_invitation/maybe_accept_invitation").size();
        // Not a first session, so no request.
        installedFrom(littlehome, id, false);
        littlehome.maybeAcceptInvitation(null);
        // A first session from a Starbucks link gives Littlehome no request.
        installedFrom(starbucks, id, true);
        littlehome.maybeAcceptInvitation(null);
        assertEquals(asked, sent("littlehome_invitation/maybe_accept_invitation").size());
        assertFalse(starbucks.isShowNaverOrKakaoLoginOnly()); // the event ended on 2015-12-30
        installedFrom(littlehome, id, true);
        // A first install through this event asks for Naver or Kakao login only, until it is
        // accepted.
        assertTrue(littlehome.isShowNaverOrKakaoLoginOnly());
        String accepted = call("bob", littlehome::maybeAcceptInvitation).get(0).obj.toString();
        assertTrue(littlehome.didAccept());
        assertFalse(littlehome.isShowNaverOrKakaoLoginOnly());
        assertEquals("accept-invitation", MixpanelAPI.getSentEvents().get(0).getString("event"));
        // The answer's user_invite id matches MixpanelManager's getUserInvite().
        assertTrue(accepted.contains("\"user_invite\":{\"id\":" + MixpanelManager.getInstance().getUserInvite() + ","));
        littlehome.maybeAcceptInvitation(null);
        // The later call sends nothing, so exactly one accept request went out in this test.
        assertEquals(asked + 1, sent("littlehome_invitation/maybe_accept_invitation").size());

        String inviter = "dave" + System.nanoTime(); // Starbucks lists who accepted
        // The inviter's new Starbucks invitation id becomes the install's referral id, as a first
        // session.
        installedFrom(starbucks, "" + call(inviter, starbucks::getInvitationUrl).get(0).arg1, true);
        call("erin", starbucks::maybeAcceptInvitation);
        assertTrue(call(inviter, starbucks::getAcceptedUsers).get(0).obj.toString().contains("\"user\":\"erin\""));
    }
}
