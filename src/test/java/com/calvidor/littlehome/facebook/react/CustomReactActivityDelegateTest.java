/*
 * Checks that a CustomReactActivity subclass mounts a ReactRootView for its main component as the
 * first child of the content view and becomes the React context's current activity. Destroying the
 * activity must unmount that root, so its module name turns null, and clear the current activity.
 * It then builds a CustomReactActivityDelegate directly for a FragmentActivity, with null as its
 * second argument. It checks that the delegate resolves the application's ReactNativeHost and that
 * its onDestroy clears the current activity as well.
 */
package com.calvidor.littlehome.facebook.react;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.calvidor.littlehome.MainApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomReactActivityDelegateTest {

    /** A React screen that loads a JS component through its default delegate. */
    public static class NamedReactActivity extends CustomReactActivity {
        @Override
        protected String getMainComponentName() {
            return "RNTest";
        }
    }

    @Test
    public void destroyUnmountsTheRootAndTellsTheInstanceManager() {
        ActivityController<NamedReactActivity> controller =
                Robolectric.buildActivity(NamedReactActivity.class).setup();
        NamedReactActivity activity = controller.get();
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("RNTest", root.getJSModuleName());
        ReactContext context = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        assertSame(activity, context.getCurrentActivity());

        controller.pause().stop().destroy();
        // Idles so anything the teardown posted to the main looper has run before the root and
        // context are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(root.getJSModuleName());
        assertNull(context.getCurrentActivity());

        // a delegate made for a FragmentActivity finds the host and is destroyed the same way
        NamedReactActivity other = Robolectric.buildActivity(NamedReactActivity.class).setup().get();
        CustomReactActivityDelegate delegate = new CustomReactActivityDelegate((FragmentActivity) other, null);
        assertSame(((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost(), delegate.getReactNativeHost());
        delegate.onDestroy();
        // context is the object read for the first activity, so this checks that delegate's
        // teardown on that same React context.
        assertNull(context.getCurrentActivity());
    }
}
