// Stand-in for Expo modules (expo.modules): a ReactActivityDelegate that forwards each lifecycle
// call to the delegate it wraps (the protected ones by reflection, from outside its package).
package expo.modules;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.PermissionListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards each lifecycle call to the wrapped delegate and does nothing else, whereas Expo's own
 * wrapper also notifies the lifecycle listeners of the installed Expo packages.
 */
public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
    private final ReactActivityDelegate mDelegate;

    public ReactActivityDelegateWrapper(ReactActivity activity, ReactActivityDelegate delegate) {
        super(activity, null);
        mDelegate = delegate;
    }

    private void invokeDelegate(String name, Class<?>[] types, Object... args) {
        try {
            Method method = ReactActivityDelegate.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(mDelegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException
                    ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        invokeDelegate("onCreate", new Class<?>[] {Bundle.class}, savedInstanceState);
    }

    @Override
    protected void onResume() {
        invokeDelegate("onResume", new Class<?>[0]);
    }

    @Override
    protected void onPause() {
        invokeDelegate("onPause", new Class<?>[0]);
    }

    @Override
    protected void onDestroy() {
        invokeDelegate("onDestroy", new Class<?>[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return mDelegate.onBackPressed();
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return mDelegate.onNewIntent(intent);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
