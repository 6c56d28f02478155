// Stand-in for React Native (com.facebook.react.bridge): a JS array as a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(this);
    }

    @Override
    public void pushMap(ReadableMap map) {
        add(map);
    }
}
