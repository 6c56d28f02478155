/*
 * Registers the native UserModule with React Native and supplies no view managers.
 */
package com.calvidor.littlehome.ann_user.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserManagerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules (ReactApplicationContext reactContext) {
        // A new UserModule is built for each React context the package is asked to serve.
        return Arrays.<NativeModule>asList(
                new UserModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
