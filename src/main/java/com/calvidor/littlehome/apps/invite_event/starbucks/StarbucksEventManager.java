/*
 * Configures the Starbucks invite event for BaseInviteEventManager and adds an end date, a lookup
 * of users who accepted invitations, and a rule for the limited login prompt. On construction it
 * parses EVENT_END and saves its millisecond time in shared preferences under the event-end key,
 * unless a positive value is already stored. getAcceptedUsers sends an authenticated GET through
 * Ion and passes the JSON array, wrapped in an object, to the caller's Handler.Callback.
 * isShowNaverOrKakaoLoginOnly is true only while the user has not accepted, the end time (when
 * known) has not passed, and Branch's install parameters hold an invitation id.
 */
package com.calvidor.littlehome.apps.invite_event.starbucks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.apps.invite_event.BaseInviteEventManager;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.deep_link.branch_io.BranchIoManager;
import com.calvidor.littlehome.util.cookie.CookieUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StarbucksEventManager extends BaseInviteEventManager {

    /**
     * Built during class initialization, so the constructor's preference read and write happen
     * then, and MainApplication.getContext() must already return a context.
     */
    private static StarbucksEventManager starbucksEventManager = new StarbucksEventManager();

    protected String EVENT_NAME = "StarbucksInviteEvent201512";
    protected String USER_DEFAULT_KEY_ACCEPT = EVENT_NAME + ":accept";
    /**
     * Resolves to "StarbucksInviteEvent201512:event_end"; the constructor uses it as the
     * preference key.
     */
    protected String USER_DEFAULT_EVENT_END = EVENT_NAME + ":event_end";

    protected String URL_ACCEPT_INVITATION = GlobalDefine.URL_BASE + "starbucks_invite_event/rest_api/starbucks_invitation_201512/maybe_accept_invitation";
    protected String URL_ACCEPTED_USERS = GlobalDefine.URL_BASE + "starbucks_invite_event/rest_api/starbucks_invitation_201512/accepted_users";
    protected String URL_INVITE = GlobalDefine.URL_BASE + "starbucks_invite_event/rest_api/starbucks_invitation_201512/invite";
    protected String URL_INVITATION_LIST = GlobalDefine.URL_BASE + "starbucks_invite_event/rest_api/starbucks_invitation_201512";
    protected String INVITATION_ID_PARAM_NAME = EVENT_NAME + ":invitation_id";

    protected String EVENT_END = "2015-12-30";

    private SharedPreferences prefs = MainApplication.getContext().getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);
    Date eventStart;
    Date eventEnd;

    private StarbucksEventManager() {
        // prefs and the key fields are initialized before this body runs. A stored value below 1,
        // including the default 0 when the key is absent, triggers the parse and save.
        if (Long.valueOf(prefs.getLong(getUserDefaultEventEnd(), 0)) < 1) {
            DateFormat formatter;
            formatter = new SimpleDateFormat("yyyy-MM-dd");
            SharedPreferences.Editor editor = prefs.edit();
            try {
                // SimpleDateFormat reads "2015-12-30" as the start of that day in the device's
                // default time zone, so the event counts as ended from that moment.
                eventEnd = formatter.parse(getEventEnd());
                editor.putLong(getUserDefaultEventEnd(), eventEnd.getTime());
                // commit writes synchronously; on a ParseException nothing is stored, so the next
                // app launch tries the parse again.
                editor.commit();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static StarbucksEventManager getInstance() {
        return starbucksEventManager;
    }

    public void getAcceptedUsers(final Handler.Callback acceptedUsersCB) {
        JsonObject info = new JsonObject();

        // The JWT access token goes out as a Bearer Authorization header and the csrftoken cookie
        // for URL_BASE as X-CSRFToken; the CSRF token is also put in the JSON body.
        String accessToken = "Bearer " + JwtStorage.getInstance().getJwtAccess();
        String csrftoken = CookieUtil.getCookie(GlobalDefine.URL_BASE, "csrftoken");
        info.addProperty("csrftoken", csrftoken);

        Ion.with(MainApplication.getContext())
                .load("GET", getUrlAcceptedUsers())
                .setHeader("X-CSRFToken", csrftoken)
                .setHeader("Authorization", accessToken)
                .setJsonObjectBody(info)
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // Errors are only printed and the callback is never called, and a null result
                // likewise produces no callback.
                if (e != null) {
                    e.printStackTrace();
                    return;
                }

                if (result != null) {
                    // The array is wrapped as {"resultArray": [...]} in Message.obj and passed
                    // straight to handleMessage rather than sent through a Handler.
                    Message promise = new Message();
                    JsonObject resolveObject = new JsonObject();
                    resolveObject.add("resultArray", result);
                    promise.obj = resolveObject;
                    acceptedUsersCB.handleMessage(promise);
                    return;
                }

            }
        });
    }

    @Override
    public boolean isShowNaverOrKakaoLoginOnly() {
        // 이미 수락 했다면 버튼 숨김
        if (didAccept()) return false;

        // eventEnd is set only when the constructor parsed the date in this run; once a value is
        // stored, later launches leave it null and this end check is skipped.
        if (eventEnd != null) {
            if (eventEnd.getTime() < System.currentTimeMillis()) return false;
        }

        // True only when Branch's install parameters hold a value under
        // "StarbucksInviteEvent201512:invitation_id".
        return BranchIoManager.getInstance().getInstallParam(getInvitationIdParamName()) != null;
    }

    public String getUrlAcceptedUsers() {
        return URL_ACCEPTED_USERS;
    }

    public String getEventEnd() {
        return EVENT_END;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public String getUserDefaultKeyAccept() {
        return USER_DEFAULT_KEY_ACCEPT;
    }

    @Override
    public String getUrlAcceptInvitation() {
        return URL_ACCEPT_INVITATION;
    }

    @Override
    public String getUrlInvite() {
        return URL_INVITE;
    }

    @Override
    public String getUrlInvitationList() {
        return URL_INVITATION_LIST;
    }

    @Override
    public String getInvitationIdParamName() {
        return INVITATION_ID_PARAM_NAME;
    }

    @Override
    public String getUserDefaultEventEnd() {
        return USER_DEFAULT_EVENT_END;
    }
}
