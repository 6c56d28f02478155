/*
 * Checks that the attributes of an opening link are held until login and then sent both as a
 * Segment "open_attribute" event and as an acquisition to the backend. The test clears the user,
 * the stored attributes and the recorded messages. It then opens MainActivity with a page.link URL
 * that wraps a review link carrying user_id and rating_history_id, and delivers a login event
 * straight to the activity.
 */
package com.calvidor.littlehome.utils;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvidor.littlehome.*;
import com.calvidor.littlehome.ann_user.utils.UserInfoStorage;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.registration.LoginCompleteEvent;
import com.google.gson.JsonObject;
import com.segment.analytics.Analytics;

import littlehome.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SegmentUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the properties of each recorded message with the given event name, in the order
     * they were recorded.
     */
    private List<Object> tracked(String event) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> m : Analytics.with(app).getMessages()) {
            if (event.equals(m.get("event"))) found.add(m.get("properties"));
        }
        return found;
    }

    @Test
    public void openAttributesWaitForLoginThenGoOutWithTheAcquisition() throws Exception {
        Backend backend = Backend.shared();
        App.getInstance().clearUser();
        UserInfoStorage.getInstance().removeOpenAttributes();
        Analytics.with(app).getMessages().clear();
        String link = GlobalDefine.URL_BASE + "review/3/?user_id=5&rating_history_id=9";
        // The review link is URL-encoded into the link parameter, so its own query (user_id=5,
        // rating_history_id=9) arrives whole inside the wrapped URL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://littlehome.page.link/?link=" + Uri.encode(link)))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before login the attributes are stored, but nothing has been tracked yet.
        assertEquals("5", UserInfoStorage.getInstance().getOpenAttributes().get("user_id"));
        assertTrue(tracked("open_attribute").isEmpty());

        // The count is taken before login, so the new acquisition is found at index before even if
        // earlier tests posted others.
        int before = backend.acquisitions().size();
        // As LoginBus delivers it (the bus also holds other tests' activities)
        main.onLoginComplete(new LoginCompleteEvent(
                "{user:{id:3,is_authenticated:true,is_new:true},jwt_access:'carol',jwt_refresh:'r'}"));

        // The event marks the user as new and gives the link's path without its query.
        Map<?, ?> sent = (Map<?, ?>) tracked("open_attribute").get(0);
        assertEquals("true /review/3/", sent.get("is_new_user") + " " + sent.get("path"));
        // After sending, the user's is_new flag is cleared and the stored attributes are removed.
        assertFalse(App.getInstance().getUser().is_new);
        assertNull(UserInfoStorage.getInstance().getOpenAttributes());
        // The acquisition is posted off the main thread, so the test polls until the backend has
        // one more.
        for (int i = 0; i < 200 && backend.acquisitions().size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        JsonObject acquired = backend.acquisitions().get(before);
        // The id comes from the server's running counter, so it is removed before comparing. The
        // user field is the bearer token, here the jwt_access "carol", and user_id has become
        // user_invite.
        acquired.remove("id");
        assertEquals("{\"rating_history_id\":\"9\",\"user_invite\":\"5\",\"url\":\"" + GlobalDefine.URL_BASE
                + "review/3/\",\"user\":\"carol\"}", acquired.toString());
    }
}
