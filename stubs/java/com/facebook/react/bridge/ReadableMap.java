// Stand-in for React Native (com.facebook.react.bridge): a JS object handed to native code.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);
}
