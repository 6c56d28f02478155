// Stand-in for React Native (com.facebook.react.bridge): the context of the app's React instance.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
