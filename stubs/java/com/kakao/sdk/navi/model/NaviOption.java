// Stand-in for the Kakao Navi SDK (com.kakao.sdk.navi.model.NaviOption): route options.
package com.kakao.sdk.navi.model;

public class NaviOption {
    private final CoordType coordType;

    public NaviOption(CoordType coordType) {
        this.coordType = coordType;
    }
}
