// Stand-in for React Native (com.facebook.react.modules.core): an activity that requests runtime
// permissions for a module and hands the result to its listener.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
