/*
 * Records install, visit and invitation events to Mixpanel and mirrors install and visit events
 * onto GtmBus as GtmPushEvent messages. One instance is built in a static block, and getInstance
 * rethrows any failure from that build. The invite id saved by acceptInvitation through
 * setUserInvite is read back into later install and visit payloads. Visits are throttled with a
 * timestamp in default SharedPreferences: alias and identify both call visit, which sends only
 * after two hours have passed and records the time only when the GTM post succeeds.
 */
package com.calvidor.littlehome.analytics.mixpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.analytics.gtm.GtmBus;
import com.calvidor.littlehome.analytics.gtm.GtmPushEvent;
import com.calvidor.littlehome.apps.invite_event.littlehome.LittlehomeEventManager;
import com.calvidor.littlehome.apps.invite_event.sharecontent.SharecontentEventManager;
import com.calvidor.littlehome.apps.invite_event.starbucks.StarbucksEventManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager {

    private static final String projectToken = "YOUR_MIXPANEL_PROJECT_TOKEN";

    private static final String VISIT = "visit";

    private static final String APP_INSTALL = "app-install";
    /**
     * Keys in default SharedPreferences for the stored invite id and for the last visit time in
     * epoch milliseconds.
     */
    public static final String PREF_USER_INVITE_ID = "pref_user_invite_id";
    public static final String PREF_LAST_SENT_VISIT = "pref_last_sent_visit";

    private static final String ACCEPT_INVITATION = "accept-invitation";

    private static MixpanelManager mixpanelManager;

    /** If anything fails, we need to know **/

    private static Throwable thrownLoadingThisClass;

    static {
        // Any Throwable from construction is kept instead of failing class initialization, so
        // getInstance can report it with the cause attached.
        try {
            mixpanelManager = new MixpanelManager();
        } catch (Throwable thrown) {
            thrownLoadingThisClass = thrown;
            thrownLoadingThisClass.printStackTrace(System.err);
        }
    }

    public static MixpanelManager getInstance() {
        // Checked on every call; once construction has failed, every call throws.
        if (thrownLoadingThisClass != null)
            throw new IllegalStateException("This class has not initialized properly. Check the root cause.", thrownLoadingThisClass);
        return mixpanelManager;
    }

    private MixpanelManager() {
        MixpanelAPI.getInstance(MainApplication.getContext(), projectToken);

        GtmBus.getInstance().register(this);
    }

    /**
     * Adds tracking fields to the given object in place and returns that same object.
     * invitation_id comes from whichever of the three event managers has an event name equal to
     * the "~stage" value, read under that manager's invitation id parameter name; with no match it
     * is the empty string. For example, if "~stage" equals the Starbucks manager's event name,
     * invitation_id is read using the Starbucks parameter name. If a put throws, the fields
     * written before it remain.
     */
    public JSONObject mergeAdditionalData(JSONObject inviteData) {
        String userInviteId = getUserInvite();

        try {
            String channel = inviteData.optString("~stage", "");
            inviteData.put("invitation_id", channel.equals(LittlehomeEventManager.getInstance().getEventName()) ?
                    inviteData.optString(LittlehomeEventManager.getInstance().getInvitationIdParamName(), "") :
                    (channel.equals(StarbucksEventManager.getInstance().getEventName()) ? inviteData.optString(StarbucksEventManager.getInstance().getInvitationIdParamName(), "") :
                            (channel.equals(SharecontentEventManager.getInstance().getEventName()) ? inviteData.optString(SharecontentEventManager.getInstance().getInvitationIdParamName(), "") : "")));
            inviteData.put("campaign", channel);
            inviteData.put("channel", inviteData.optString("~channel", ""));
            inviteData.put("feature", inviteData.optString("~feature", ""));
            inviteData.put("user_invite", userInviteId);

        } catch (JSONException ex) {
        }

        return inviteData;
    }

    /**
     * Returns false only when building or posting the event throws; visit uses this to decide
     * whether to record the send time.
     */
    public boolean sendGtmPushEvent(String eventName, JSONObject inviteData) {
        boolean result = true;

        try {
            GtmPushEvent gtmPushEvent = new GtmPushEvent(eventName, inviteData.toString());
            GtmBus.getInstance().post(gtmPushEvent);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public void sendInstallData(JSONObject inviteData) {
        Context context = MainApplication.getContext();

        // The same merged object goes to both Mixpanel and the GTM post.
        inviteData = mergeAdditionalData(inviteData);

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, projectToken);
        mixpanel.track(APP_INSTALL, inviteData);

        sendGtmPushEvent("appInstall", inviteData);
    }

    public void alias(String user_id) {
        Context context = MainApplication.getContext();
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, projectToken);
        mixpanel.alias(user_id, null);
        // Triggers a visit, which still obeys the two-hour throttle.
        afterAlias();
    }

    public void identify(String user_id) {
        Context context = MainApplication.getContext();
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, projectToken);
        mixpanel.identify(user_id);
        afterIdentify();
    }

    /**
     * Builds the default visit properties, marking the source as the app and attaching the stored
     * invite id, which is empty if none was saved.
     */
    public void visit() {
        try {
            String userInvite = getUserInvite();
            JSONObject props = new JSONObject();
            props.put("is_app", true);
            props.put("user_invite", userInvite);
            visit(props);
        } catch (JSONException ex) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", ex);
        }
    }

    public void visit(JSONObject props) {
        Context context = MainApplication.getContext();
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, projectToken);

        // The throttle check comes before tracking, so a skipped visit reaches neither Mixpanel
        // nor the bus.
        if(!isTimeToSendVisit()) {
            return;
        }

        mixpanel.track(VISIT, props);

        // The send time is stored only after a successful post, so a failed post leaves the next
        // call free to send again.
        if(sendGtmPushEvent(VISIT, props)) {
            markSendVisit();
        }
    }

    /**
     * A missing timestamp reads as 0, so the first visit always passes. With a last send at
     * 10,000,000 ms and now at 15,000,000 ms the gap is 5,000,000, below 7,200,000, so this
     * returns false. A clock set back before the stored time gives a negative gap and also returns
     * false.
     */
    public boolean isTimeToSendVisit() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
        long lastSentVisit = preferences.getLong(PREF_LAST_SENT_VISIT, 0);

        long now = System.currentTimeMillis();

        // 2 hour.
        long diff = 1000 * 60 * 60 * 2;

        return now - lastSentVisit >= diff;
    }

    public void markSendVisit() {
        // commit writes synchronously, so the next isTimeToSendVisit already sees the new time.
        PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext())
                .edit()
                .putLong(PREF_LAST_SENT_VISIT, System.currentTimeMillis())
                .commit();
    }

    public void afterAlias() {
        visit();
    }

    public void afterIdentify() {
        visit();
    }

    public void acceptInvitation(JSONObject inviteData) {
        Context context = MainApplication.getContext();
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, projectToken);
        mixpanel.track(ACCEPT_INVITATION, inviteData);

        // Saves the invite id that later visits and installs attach as user_invite.
        setUserInvite(inviteData);
    }

    public void setUserInvite(JSONObject inviteData) {
        // A missing user_invite_id is stored as the empty string, overwriting any earlier id.
        String user_invite_id = inviteData.optString("user_invite_id", "");

        PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext())
                .edit()
                .putString(PREF_USER_INVITE_ID, user_invite_id)
                .commit();
    }

    /**
     * Returns the empty string when no invite has been stored.
     */
    public String getUserInvite() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext())
                .getString(PREF_USER_INVITE_ID, "");
    }
}
