// Stand-in for React Native (com.facebook.react.bridge): a map native code builds for JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);
}
