// Stand-in for the Kakao Navi SDK (com.kakao.sdk.navi.model.CoordType): the coordinate system of a
// destination.
package com.kakao.sdk.navi.model;

public enum CoordType {
    WGS84
}
