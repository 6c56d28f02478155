package com.calvidor.littlehome.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.calvidor.littlehome.analytics.ScreenObserver;

/**
 * The React activity of the app: its default delegate is a CustomReactActivityDelegate, and its
 * screens are reported to analytics through a ScreenObserver.
 */
public class CustomReactActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new ScreenObserver(this, getLifecycle()));
    }

    /**
     * Cast to Activity: a ReactActivity is also a FragmentActivity, whose constructor would leave
     * the delegate's mActivity null.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new CustomReactActivityDelegate((Activity) this, getMainComponentName());
    }
}
