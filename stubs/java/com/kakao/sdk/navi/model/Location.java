// Stand-in for the Kakao Navi SDK (com.kakao.sdk.navi.model.Location): a named place; x is the
// longitude and y the latitude.
package com.kakao.sdk.navi.model;

public class Location {
    private final String name;
    private final String x;
    private final String y;

    public Location(String name, String x, String y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }
}
