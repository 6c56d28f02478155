// Stand-in for React Native (com.facebook.react.bridge): base of the Java native modules.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
}
