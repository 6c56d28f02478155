// Stand-in for React Native (com.facebook.react.modules.core): what back does when JS does not.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
