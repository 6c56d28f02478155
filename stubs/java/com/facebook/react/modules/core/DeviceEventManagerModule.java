// Stand-in for React Native (com.facebook.react.modules.core): holds the JS event emitter
// interface; ReactContext.getJSModule gives one that records each event on the context.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
