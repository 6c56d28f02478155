/*
 * Exercises the React native module registered as "LoginManager" against a real MainActivity and
 * its React context. setUp clears the user and the social SDK tokens and seeds JWTs "a1"/"r1". It
 * also clears the recorded Mixpanel and Segment messages, so each test starts from known state.
 * The tests call module methods, then idle the main looper through the events helper or directly,
 * and inspect emitted React events, JwtStorage, App's user and the analytics recordings. The login
 * tests depend on MainActivity instances receiving the login, so the activity's lifecycle
 * (recreate, destroy) changes what gets handled.
 */
package com.calvidor.littlehome.registration.modules;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.ann_user.modules.UserModule;
import com.calvidor.littlehome.ann_user.utils.UserInfoStorage;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.registration.LoginBus;
import com.calvidor.littlehome.registration.LogoutEvent;
import com.calvidor.littlehome.utils.SegmentUtil;
import com.facebook.AccessToken;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.navercorp.nid.NaverIdLoginSDK;
import com.segment.analytics.Analytics;
import com.squareup.otto.Subscribe;

import littlehome.host.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {
    /**
     * The user JSON has id 7, is authenticated and is new. Only the final "true" is followed by
     * "}", so replacing "true}" flips is_new alone.
     */
    private static final String USER = "{\"id\":7,\"is_authenticated\":true,\"is_new\":true}";

    private ActivityController<MainActivity> controller;
    private ReactContext context;
    private LoginModule login;

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        App.getInstance().clearUser();
        AuthApiClient.setToken(null);
        AccessToken.setCurrentAccessToken(null);
        NaverIdLoginSDK.INSTANCE.setAccessToken(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        context = ((MainApplication) controller.get().getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        // The module is fetched by its React-side name, so the same instance React calls is the
        // one under test.
        login = (LoginModule) context.getNativeModule("LoginManager");
        // These seeded tokens are the baseline that the sync and missing-key checks compare
        // against.
        JwtStorage.getInstance().setJwtAccess("a1");
        JwtStorage.getInstance().setJwtRefresh("r1");
        MixpanelAPI.getSentEvents().clear();
        Analytics.with(context).getMessages().clear();
    }

    /**
     * The helper idles the main looper before reading, so emits posted to it are included.
     * Payloads come back in emission order, matched by exact event name.
     */
    private List<WritableMap> events(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<WritableMap> found = new ArrayList<>();
        for (ReactContext.EmittedEvent event : context.getEmittedEvents()) {
            if (event.name.equals(name)) {
                found.add((WritableMap) event.data);
            }
        }
        return found;
    }

    /**
     * The user goes in as a JSON string, not a nested object. A null refresh omits the jwt_refresh
     * key entirely, which gives the missing-token case.
     */
    private static String loginJson(String user, String access, String refresh) throws Exception {
        JSONObject json = new JSONObject().put("user", user).put("jwt_access", access);
        return (refresh == null ? json : json.put("jwt_refresh", refresh)).toString();
    }

    /**
     * Counts Mixpanel "$create_alias" events for one id. It tells a new user (aliased) from a
     * returning one, and it counts how many handlers processed a login.
     */
    private static int aliases(String id) throws Exception {
        int found = 0;
        for (JSONObject event : MixpanelAPI.getSentEvents()) {
            if (event.getString("event").equals("$create_alias")
                    && event.getJSONObject("properties").getString("alias").equals(id)) found++;
        }
        return found;
    }

    @Test
    public void loginCompleteStoresUserAndTokensAndIdentifies() throws Exception {
        login.onLoginComplete(loginJson(USER, "a2", "r2"));
        ((UserModule) context.getNativeModule("UserManager")).getUser("userEvent");

        // getUser emits the stored user under the event name it is given. Here that is
        // "userEvent", and its id must be 7.
        assertEquals(7, new JSONObject(events("userEvent").get(0).getString("jsonString")).getInt("id"));
        assertEquals("a2", JwtStorage.getInstance().getJwtAccess());
        assertEquals("r2", JwtStorage.getInstance().getJwtRefresh());
        assertTrue(aliases("7") > 0);
        List<Map<String, Object>> messages = Analytics.with(context).getMessages();
        // The last Segment message must be an identify for user "7", so identification comes after
        // the other login messages.
        assertEquals("identify", messages.get(messages.size() - 1).get("type"));
        assertEquals("7", messages.get(messages.size() - 1).get("userId"));
    }

    @Test
    public void loginCompleteRules() throws Exception {
        // A returning user is identified, not aliased.
        login.onLoginComplete(loginJson(USER.replace("7", "8").replace("true}", "false}"), "a2", "r2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, aliases("8"));
        // Being identified makes 8 the Mixpanel distinct id, even though no alias was created.
        assertEquals("8", MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_PROJECT_TOKEN").getDistinctId());

        // A missing token key stores the user but leaves both tokens as they were.
        login.onLoginComplete(loginJson(USER, "a3", null));
        shadowOf(Looper.getMainLooper()).idle();
        // The user switches to 7, but the tokens stay at a2/r2 from the first login of this test
        // rather than a3. The refresh key was missing, so neither token was written.
        assertEquals(7, App.getInstance().getUser().id);
        assertEquals("a2", JwtStorage.getInstance().getJwtAccess());
        assertEquals("r2", JwtStorage.getInstance().getJwtRefresh());

        // Every MainActivity on the bus handles a login: a recreated one is handled once, not twice.
        MixpanelAPI.getSentEvents().clear();
        login.onLoginComplete(loginJson(USER, "a2", "r2"));
        shadowOf(Looper.getMainLooper()).idle();
        // With one activity the alias count for a single login equals the number of handlers.
        int handlers = aliases("7");
        controller.recreate();
        login.onLoginComplete(loginJson(USER, "a2", "r2"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both logins together give exactly twice the single-login count. So the recreated
        // activity adds no extra handler.
        assertEquals(2 * handlers, aliases("7"));

        // With no current activity nothing is posted.
        controller.saveInstanceState(new Bundle()).pause().stop().destroy();
        login.onLoginComplete(loginJson(USER.replace("7", "9"), "a4", "r4"));
        shadowOf(Looper.getMainLooper()).idle();
        // User 7 and token a2 remain, so the login for user 9 with token a4 was dropped entirely.
        assertEquals(7, App.getInstance().getUser().id);
        assertEquals("a2", JwtStorage.getInstance().getJwtAccess());
    }

    @Test
    public void loginCompleteSendsOpenAttributesSavedWhileSignedOut() throws Exception {
        // Saved open attributes are removed first so only the one recorded below can be sent.
        UserInfoStorage.getInstance().removeOpenAttributes();
        // This records the deep link's attributes (utm_source=ad) while no user is signed in.
        SegmentUtil.openAttribute(controller.get(), Uri.parse("littlehome://open/events/3?utm_source=ad"));
        login.onLoginComplete(loginJson(USER, "a2", "r2"));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> sent = null;
        // Keeps the properties of the last "open_attribute" Segment message; it stays null if none
        // was sent.
        for (Map<String, Object> message : Analytics.with(context).getMessages()) {
            if ("open_attribute".equals(message.get("event"))) {
                sent = (Map<String, Object>) message.get("properties");
            }
        }
        assertEquals("ad", sent.get("utm_source"));
        // is_new_user comes from the is_new flag in USER. After sending, the stored attributes are
        // gone.
        assertEquals(true, sent.get("is_new_user"));
        assertNull(UserInfoStorage.getInstance().getOpenAttributes());
    }

    /**
     * Turns each payload into "provider:token", using "-" when access_token is absent.
     */
    private List<String> answers(String name) throws Exception {
        List<String> found = new ArrayList<>();
        for (WritableMap event : events(name)) {
            JSONObject json = new JSONObject(event.getString("jsonString"));
            found.add(json.getString("provider") + ":" + json.optString("access_token", "-"));
        }
        return found;
    }

    @Test
    public void socialLoginsAnswerJsWithTokenOrFailure() throws Exception {
        login.onClickKakaoLogin(0);
        login.onClickFacebookLogin(0);
        login.onClickNaverLogin(0);
        login.refreshAccessToken("kakao");
        // With no SDK tokens, every click and the Kakao refresh fail, in call order.
        assertEquals(List.of("kakao:-", "facebook:-", "naver:-", "kakao:-"), answers("FailSocialAuthEvent"));

        AuthApiClient.setToken(new OAuthToken("k1"));
        AccessToken.setCurrentAccessToken(new AccessToken("f1"));
        NaverIdLoginSDK.INSTANCE.setAccessToken("n1");
        login.onClickKakaoLogin(0);
        login.onClickNaverLogin(0);
        // Facebook login answers through the activity result (its request code is 64206).
        controller.get().onActivityResult(64206, Activity.RESULT_OK, null);
        login.refreshAccessToken("kakao");
        login.refreshAccessToken("facebook");
        login.refreshAccessToken("naver");
        // Facebook comes after Naver in the clicks' answers because it emits only at the activity
        // result, which comes after the Naver click. Each refresh then answers with the SDK's
        // current token.
        assertEquals(List.of("kakao:k1", "naver:n1", "facebook:f1", "kakao:k1", "facebook:f1", "naver:n1"),
                answers("DoSocialAuthEvent"));
    }

    @Test
    public void logoutClearsUserAndTokensThenSyncsJsAndPostsLogout() throws Exception {
        App.getInstance().setUser(USER);
        // These cookies should still be present after logout and appear in the sync event.
        CookieManager.getInstance().setCookie(GlobalDefine.URL_BASE, "csrftoken=c1");
        CookieManager.getInstance().setCookie(GlobalDefine.URL_BASE, "sessionid=s1");
        final List<LogoutEvent> logouts = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onLogout(LogoutEvent event) {
                logouts.add(event);
            }
        };
        // The listener is unregistered in finally so that a failing logout cannot leave it on the
        // shared bus for other tests.
        LoginBus.getInstance().register(listener);
        try {
            login.logout();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            LoginBus.getInstance().unregister(listener);
        }

        WritableMap sync = events("SyncAuthEvent").get(0);
        // After logout, React is sent an unauthenticated user (id 0), empty JWTs, and the CSRF and
        // session cookie values read back from the cookie store.
        assertEquals(0, new JSONObject(sync.getString("user")).getInt("id"));
        assertEquals("", sync.getString("jwt_access"));
        assertEquals("", sync.getString("jwt_refresh"));
        assertEquals("c1", sync.getString("csrfToken"));
        assertEquals("s1", sync.getString("sessionId"));
        assertTrue(sync.getString("cookieString").contains("sessionid=s1"));
        assertFalse(App.getInstance().getUser().isAuthenticated());
        assertEquals("", JwtStorage.getInstance().getJwtRefresh());
        // Exactly one LogoutEvent is posted for a single logout.
        assertEquals(1, logouts.size());
    }

    @Test
    public void onClickLoginNavigatesToLoginPage() throws Exception {
        login.onClickLogin(0);
        List<WritableMap> navigations = events("NavigateEvent");
        // The most recent NavigateEvent carries the login page path.
        JSONObject json = new JSONObject(navigations.get(navigations.size() - 1).getString("jsonString"));
        assertEquals("/login_registration/", json.getString("path"));
    }

    @Test
    public void syncJwtAccessChangesOnlyTheAccessToken() {
        // The first call sets access to a2 and ignores its jwt_refresh. Unparsable input changes
        // nothing. A payload without jwt_access leaves access at a2, so refresh keeps setUp's r1.
        login.syncJwtAccessTokenRNtoNative("{\"jwt_access\":\"a2\",\"jwt_refresh\":\"r2\"}");
        login.syncJwtAccessTokenRNtoNative("not json");
        login.syncJwtAccessTokenRNtoNative("{\"jwt_refresh\":\"r3\"}");
        assertEquals("a2", JwtStorage.getInstance().getJwtAccess());
        assertEquals("r1", JwtStorage.getInstance().getJwtRefresh());
    }
}
