/*
 * Registers the native login bridge with React Native. createNativeModules returns one LoginModule
 * bound to the given context, and createViewManagers contributes no views.
 */
package com.calvidor.littlehome.registration.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginManagerPackage implements ReactPackage {


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new LoginModule is built on each call, and its constructor registers the context with
        // LoginBus and adds an activity-result listener.
        return Arrays.<NativeModule>asList(
                new LoginModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
