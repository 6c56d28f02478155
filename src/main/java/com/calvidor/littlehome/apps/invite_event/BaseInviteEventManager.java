/*
 * Drives an invite-a-friend flow against a REST backend and Branch links. An inviter calls
 * getInvitationUrl, which posts to the invite endpoint, stores the event end date and turns the
 * returned invitation id into a Branch link that is handed to the caller's callback;
 * saveInvitationUrl can then patch that link onto the invitation record. On a first install opened
 * from such a link, maybeAcceptInvitation sends the invitation id to the accept endpoint and
 * records acceptance in preferences so later calls stop early. Every key, URL and name is read
 * through the getters at the bottom.
 */
package com.calvidor.littlehome.apps.invite_event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.common.base.Strings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.analytics.mixpanel.MixpanelManager;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.deep_link.branch_io.BranchIoManager;
import com.calvidor.littlehome.deep_link.branch_io.BranchLinkProperty;
import com.calvidor.littlehome.util.cookie.CookieUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInviteEventManager {
    private static BaseInviteEventManager baseInviteEventManager = new BaseInviteEventManager();
    protected String EVENT_NAME = "BaseInviteEvent";
    /**
     * Derived values are built from EVENT_NAME when the instance is constructed, e.g.
     * "BaseInviteEvent:accept" and "BaseInviteEvent:invitation_id".
     */
    protected String USER_DEFAULT_KEY_ACCEPT = EVENT_NAME + ":accept";
    protected String URL_ACCEPT_INVITATION = GlobalDefine.URL_BASE + "base_invite_event/rest_api/base_invitation/maybe_accept_invitation";
    protected String URL_INVITE = GlobalDefine.URL_BASE + "base_invite_event/rest_api/base_invitation/invite";
    protected String URL_INVITATION_LIST = GlobalDefine.URL_BASE + "base_invite_event/rest_api/base_invitation";
    protected String INVITATION_ID_PARAM_NAME = EVENT_NAME + ":invitation_id";
    protected String USER_DEFAULT_EVENT_END = EVENT_NAME + ":event_end";

    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();


    /**
     * Uses the same preferences file as UserInfoStorage; the keys here carry the event name as a
     * prefix.
     */
    protected SharedPreferences prefs = App.getAppContext().getSharedPreferences(
            "com.calvidor.littlehome", Context.MODE_PRIVATE);

    public static BaseInviteEventManager getInstance() {
        return baseInviteEventManager;
    }


    /**
     * Acceptance is stored as the accepted invitation id string; any non-empty stored value counts
     * as accepted, and a missing key reads as "".
     */
    public boolean didAccept() {
        return !Strings.isNullOrEmpty(prefs.getString(getUserDefaultKeyAccept(), ""));
    }

    private void markAccept(String invitation_id) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(getUserDefaultKeyAccept(), invitation_id);
        // commit writes synchronously, so didAccept already reports true by the time the accept
        // callback runs.
        prefsEditor.commit();
    }

    /**
     * Exits early if acceptance was already recorded, if Branch does not report a first install,
     * or if the install parameters carry no non-empty invitation id. callback is called only when
     * the server answers is_accepted true; an error, a null body or false produce no callback.
     */
    public void maybeAcceptInvitation(final Handler.Callback callback) {
        if (didAccept()) {
            return;
        }
        if (BranchIoManager.getInstance().isFirstInstall() == false) {
            return;
        }

        String invitation_id = BranchIoManager.getInstance().getInstallParam(getInvitationIdParamName());
        Log.d("InviteEvent", "invitation_id: " + invitation_id);
        if (!Strings.isNullOrEmpty(invitation_id)) {
            JsonObject json = new JsonObject();
            json.addProperty("invitation_id", invitation_id);
            // The CSRF token from the base URL's cookie goes both into the JSON body and into the
            // X-CSRFToken header, and the JWT access token is sent as a Bearer Authorization
            // header.
            String cookieString = CookieUtil.getCookie(GlobalDefine.URL_BASE, "csrftoken");
            json.addProperty("csrftoken", cookieString);
            final Context context = MainApplication.getContext();
            String jwtString = "Bearer " + JwtStorage.getInstance().getJwtAccess();
            Builders.Any.F builder = Ion.with(context)
                    .load(getUrlAcceptInvitation())
                    .setHeader("X-CSRFToken", cookieString)
                    .setHeader("Authorization", jwtString)
                    .setJsonObjectBody(json);
            builder.asJsonObject().setCallback(
                    new FutureCallback<JsonObject>() {

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {

                            // Failures are only printed and nothing is stored, so a later call can
                            // send the request again while the other conditions still hold.
                            if (e != null) {
                                e.printStackTrace();
                                return;
                            }
                            if (result != null) {
                                if (result.get("is_accepted") != null) {
                                    boolean is_accepted = result.get("is_accepted").getAsBoolean();
                                    if (is_accepted) {
                                        // An accepted response must carry user_invite.id as an
                                        // integer; it is sent to Mixpanel as user_invite_id before
                                        // acceptance is stored.
                                        int user_invite_id = result.get("user_invite").getAsJsonObject().get("id").getAsInt();
                                        JSONObject properties = new JSONObject();
                                        try {
                                            Log.d("InviteEvent", "Invite Event user_invite_id : " + user_invite_id);
                                            properties.put("user_invite_id", user_invite_id);
                                            MixpanelManager.getInstance().acceptInvitation(properties);
                                        } catch (JSONException jsonException) {
                                            jsonException.printStackTrace();
                                        }
                                        markAccept(invitation_id);
                                        // The whole response object goes to the caller as
                                        // message.obj; the callback is called directly, not
                                        // through a Handler.
                                        Message message = new Message();
                                        message.obj = result;
                                        callback.handleMessage(message);
                                    }

                                } else {
                                    // A response without is_accepted is wrapped in an exception
                                    // that contains the response JSON and is thrown and caught in
                                    // place so recordException can log it to Crashlytics as a
                                    // non-fatal report.
                                    try {
                                        String resultString = new Gson().toJson(result);
                                        throw new Exception("is_accepted isEmpty: " + resultString);
                                    } catch (Exception exception) {
                                        crashlytics.recordException(exception);
                                    }
                                }


                            }
                        }
                    });

        }
    }


    /**
     * Identifier and campaign are the event name, feature is "invite-event", and channel starts as
     * "undefined" for callers to replace.
     */
    public BranchLinkProperty createBranchLinkProperty() {
        Gson gson = new Gson();
        BranchLinkProperty branchLinkProperty = new BranchLinkProperty();
        branchLinkProperty.identifier = getEventName();
        branchLinkProperty.channel = "undefined";
        branchLinkProperty.feature = "invite-event";
        branchLinkProperty.campaign = getEventName();
        return branchLinkProperty;

    }

    /**
     * Puts the invitation id into link metadata under the same parameter name that
     * maybeAcceptInvitation later reads from install parameters. path must not be null, since
     * equals is called on it; an empty path keeps the BranchLinkProperty default.
     * BranchIoManager.createLink delivers the generated link to callback.
     */
    public void createInvitationUrl(String channel, String path, String invitation_id, final Handler.Callback callback) {
        Log.d("InviteEvent", "InviteEvent createInvitationUrl 1");
        BranchLinkProperty branchLinkProperty = createBranchLinkProperty();
        branchLinkProperty.channel = channel;
        branchLinkProperty.metaData.put(getInvitationIdParamName(), invitation_id);
        Log.d("InviteEvent", "InviteEvent createInvitationUrl 2");
        if (!path.equals("")) {
            branchLinkProperty.path = path;
        }
        Log.d("InviteEvent", "branchLinkProperty : " + new Gson().toJson(branchLinkProperty));
        BranchIoManager.getInstance().createLink(branchLinkProperty, callback);

    }

    /**
     * Default body for the invite endpoint, holding only the CSRF token.
     */
    public JsonObject invitationRequestParameter() {
        JsonObject json = new JsonObject();
        String cookieString = CookieUtil.getCookie(GlobalDefine.URL_BASE, "csrftoken");
        json.addProperty("csrftoken", cookieString);
        return json;
    }

    public void getInvitationUrl(final Handler.Callback callback) {
        getInvitationUrl("undefined", "", invitationRequestParameter(), callback);
    }

    /**
     * The caller supplies the body, while the CSRF header and Bearer token are added here. A link
     * is created only when the response has a positive integer id; an error, a null body, a
     * missing id or an id of 0 or less ends without calling callback.
     */
    public void getInvitationUrl(final String channel, final String path, JsonObject json, final Handler.Callback callback) {
        Log.d("InviteEvent", "InviteEvent getInvitationUrl 1");
        String cookieString = CookieUtil.getCookie(GlobalDefine.URL_BASE, "csrftoken");
        final Context context = MainApplication.getContext();
        String jwtString = "Bearer " + JwtStorage.getInstance().getJwtAccess();
        Builders.Any.F builder = Ion.with(context)
                .load(getUrlInvite())
                .setHeader("X-CSRFToken", cookieString)
                .setHeader("Authorization", jwtString)
                .setJsonObjectBody(json);
        builder.asJsonObject().setCallback(
                new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d("InviteEvent", "InviteEvent getInvitationUrl 2");
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        if (result != null) {
                            Log.d("InviteEvent", "InviteEvent getInvitationUrl 3");
                            if (result.get("id") != null) {
                                int invitation_id = result.get("id").getAsInt();
                                if (invitation_id > 0) {
                                    Log.d("InviteEvent", "InviteEvent getInvitationUrl 4");
                                    if (result.get("event_end") != null) {
                                        Log.d("InviteEvent", "InviteEvent getInvitationUrl 5");
                                        // "event_end" is formatted as yyyy-MM-dd
                                        String event_end_string = result.get("event_end").getAsString();
                                        // The end date is stored before the link is requested, so
                                        // it is kept even if link creation fails.
                                        markEventEnd(event_end_string);
                                    }
                                    Log.d("InviteEvent", "InviteEvent getInvitationUrl 6");
                                    createInvitationUrl(channel, path, String.valueOf(invitation_id), callback);
                                }

                            }
                        }
                    }
                });

    }

    /**
     * Sends a PATCH of {"link": invitationUrl} to the invitation list URL plus "/" + invitationId;
     * the response is not read, and failures are only printed.
     */
    public void saveInvitationUrl(String invitationUrl, String invitationId) {
        JsonObject json = new JsonObject();
        json.addProperty("link", invitationUrl);
        String cookieString = CookieUtil.getCookie(GlobalDefine.URL_BASE, "csrftoken");
        final Context context = MainApplication.getContext();
        String jwtString = "Bearer " + JwtStorage.getInstance().getJwtAccess();
        Builders.Any.F builder = Ion.with(context)
                .load("PATCH", getUrlInvitationList() + "/" + invitationId)
                .setHeader("X-CSRFToken", cookieString)
                .setHeader("Authorization", jwtString)
                .setJsonObjectBody(json);
        builder.asJsonObject().setCallback(
                new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d("InviteEvent", "saveInvitationUrl");
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                    }
                });
    }

    /**
     * True when acceptance is not recorded and the install parameters hold any non-null invitation
     * id, including an empty one; unlike maybeAcceptInvitation, it does not check isFirstInstall.
     */
    public boolean isShowNaverOrKakaoLoginOnly() {
        if (didAccept() == false) {
            String invitation_id = BranchIoManager.getInstance().getInstallParam(getInvitationIdParamName());
            if (invitation_id != null) return true;
        }
        return false;
    }

    /**
     * Parses in the device's default time zone, so the stored value is local midnight of that date
     * in epoch milliseconds. If parsing fails, eventend keeps its initial value and the current
     * time is stored instead.
     */
    private void markEventEnd(String eventendString) {
        // eventendString is formatted as yyyy-MM-dd
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date eventend = new Date();
        try {
            eventend = format.parse(eventendString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        prefs.edit().putLong(getUserDefaultEventEnd(), eventend.getTime()).apply();
    }


    public String getEventName() {
        return EVENT_NAME;
    }

    public String getUserDefaultKeyAccept() {
        return USER_DEFAULT_KEY_ACCEPT;
    }

    public String getUrlAcceptInvitation() {
        return URL_ACCEPT_INVITATION;
    }

    public String getUrlInvite() {
        return URL_INVITE;
    }

    public String getUrlInvitationList() {
        return URL_INVITATION_LIST;
    }

    public String getInvitationIdParamName() {
        return INVITATION_ID_PARAM_NAME;
    }

    public String getUserDefaultEventEnd() {
        return USER_DEFAULT_EVENT_END;
    }
}
