/*
 * Checks that LoginUtil's fail-event emit survives React not being ready. The emit is called
 * before any React context exists, the context is created afterwards, and the test polls until the
 * retry delivers exactly one FailSocialAuthEvent. It then reads the private static retry counter
 * to confirm a successful send resets it to zero.
 */
package com.calvidor.littlehome.registration.utils;

import android.app.Activity;

import com.calvidor.littlehome.MainApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest {

    @Test
    public void emitRetriesUntilReactIsReadyThenSendsOnce() throws Exception {
        // A plain Activity is used, so no React context exists when the event is first sent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = ((MainApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager();

        LoginUtil.sendFailSocialAuthEvent(activity, "{}");
        manager.createReactContextInBackground();
        ReactContext context = manager.getCurrentReactContext();

        // The first try found no React context; a retry 2 s later sends the event.
        for (int i = 0; i < 100 && context.getEmittedEvents().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, context.getEmittedEvents().size());
        assertEquals("FailSocialAuthEvent", context.getEmittedEvents().get(0).name);
        // A send after retries resets the shared retry count.
        Field count = LoginUtil.class.getDeclaredField("tryEmitCount");
        count.setAccessible(true);
        assertEquals(0, count.getInt(null));
    }
}
