/*
 * Supplies the share-content invite event's name, preference keys and REST URLs to
 * BaseInviteEventManager, and adds a request for an invitation URL tied to one piece of content.
 * getInvitationUrlForContent starts from the base class's invitationRequestParameter, adds the
 * content type, object id and optional path, then hands these options and the callback to the
 * inherited getInvitationUrl. One eagerly created instance is reached through getInstance.
 */
package com.calvidor.littlehome.apps.invite_event.sharecontent;

import android.os.Handler;

import com.google.gson.JsonObject;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.apps.invite_event.BaseInviteEventManager;

public class SharecontentEventManager extends BaseInviteEventManager {

    private static SharecontentEventManager sharecontentEventManager = new SharecontentEventManager();

    protected String EVENT_NAME = "SharecontentInviteEvent";
    protected String USER_DEFAULT_KEY_ACCEPT = EVENT_NAME + ":accept";

    protected String URL_ACCEPT_INVITATION = GlobalDefine.URL_BASE + "sharecontent_invite_event/rest_api/sharecontent_invitation/maybe_accept_invitation";
    protected String URL_INVITE = GlobalDefine.URL_BASE + "sharecontent_invite_event/rest_api/sharecontent_invitation/invite";
    protected String URL_INVITATION_LIST = GlobalDefine.URL_BASE + "sharecontent_invite_event/rest_api/sharecontent_invitation";
    protected String INVITATION_ID_PARAM_NAME = EVENT_NAME + ":invitation_id";

    protected String CONTENT_TYPE_THREAD = "";
    protected String CONTENT_TYPE_STAFF_PICK = "";

    private SharecontentEventManager() {
    }

    public static SharecontentEventManager getInstance() {
        return sharecontentEventManager;
    }

    public void getInvitationUrlForContent(String provider, String path, int content_type, int object_id,
                                           final Handler.Callback invitationUrlCreatedCB) {
        JsonObject options = invitationRequestParameter();
        // Added as JSON numbers, so content_type 3 and object_id 42 yield "content_type":3 and
        // "object_id":42 alongside the base parameters.
        options.addProperty("content_type", content_type);
        options.addProperty("object_id", object_id);
        // path must be non-null since equals is called on it; an empty path leaves the "path" key
        // out of options, though path is still passed to getInvitationUrl.
        if (!path.equals("")) {
            options.addProperty("path", path);
        }
        getInvitationUrl(provider, path, options, invitationUrlCreatedCB);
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
        // No USER_DEFAULT_EVENT_END is declared in this class, so the inherited field is returned.
        return USER_DEFAULT_EVENT_END;
    }
}
