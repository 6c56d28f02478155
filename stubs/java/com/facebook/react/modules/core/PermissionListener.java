// Stand-in for React Native (com.facebook.react.modules.core): told the result of a permission
// request; returning true means it is done and is dropped.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
