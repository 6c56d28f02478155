// Stand-in for React Native (com.facebook.react.uimanager): a native view type for JS. The app
// registers none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
