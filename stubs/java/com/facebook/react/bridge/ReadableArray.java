// Stand-in for React Native (com.facebook.react.bridge): a JS array handed to native code.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
