/*
 * Supplies the Littlehome invite event's name, preference keys and REST endpoint URLs to the
 * shared invite logic in BaseInviteEventManager by overriding its getters. One eagerly created
 * instance is reached through getInstance, and the private constructor blocks outside
 * construction.
 */
package com.calvidor.littlehome.apps.invite_event.littlehome;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.apps.invite_event.BaseInviteEventManager;

public class LittlehomeEventManager extends BaseInviteEventManager {

    /**
     * Created when the class is initialized, so getInstance never returns null.
     */
    private static LittlehomeEventManager littlehomeEventManager = new LittlehomeEventManager();

    private String EVENT_NAME = "LittlehomeInviteEvent";
    /**
     * Field initializers run in declaration order, so EVENT_NAME is already set here and the key
     * becomes "LittlehomeInviteEvent:accept".
     */
    private String USER_DEFAULT_KEY_ACCEPT = EVENT_NAME + ":accept";

    private String URL_ACCEPT_INVITATION = GlobalDefine.URL_BASE + "littlehome_invite_event/rest_api/littlehome_invitation/maybe_accept_invitation";
    private String URL_INVITE = GlobalDefine.URL_BASE + "littlehome_invite_event/rest_api/littlehome_invitation/invite";
    private String URL_INVITATION_LIST = GlobalDefine.URL_BASE + "littlehome_invite_event/rest_api/littlehome_invitation";
    private String INVITATION_ID_PARAM_NAME = EVENT_NAME + ":invitation_id";


    private LittlehomeEventManager() {
    }

    public static LittlehomeEventManager getInstance() {
        return littlehomeEventManager;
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
        // USER_DEFAULT_EVENT_END is not declared in this class, so this returns the field
        // inherited from the base class.
        return USER_DEFAULT_EVENT_END;
    }
}
