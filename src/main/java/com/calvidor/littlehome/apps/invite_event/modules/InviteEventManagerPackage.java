/*
 * Registers the invite-event native module with React Native: each call to createNativeModules
 * builds a new InviteEventModule bound to the given context.
 */
package com.calvidor.littlehome.apps.invite_event.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InviteEventManagerPackage implements ReactPackage{
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
            new InviteEventModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers are contributed, so this package adds no native UI components.
        return Collections.emptyList();
    }
}
