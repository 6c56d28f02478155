// Stand-in for the Kakao Navi SDK (com.kakao.sdk.navi.NaviClient): checks with the PackageManager
// that Kakao Navi is installed and builds the intent that asks it for a route.
package com.kakao.sdk.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kakao.sdk.navi.model.Location;
import com.kakao.sdk.navi.model.NaviOption;

public class NaviClient {
    static final String KAKAO_NAVI_PACKAGE = "com.locnall.KimGiSa";
    private static final NaviClient INSTANCE = new NaviClient();

    public static NaviClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoNaviInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAO_NAVI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** kakaonavi-sdk://navigate?param={"destination":{...},"option":{...}} for Kakao Navi. */
    public Intent navigateIntent(Location destination, NaviOption option) {
        Gson gson = new Gson();
        JsonObject param = new JsonObject();
        param.add("destination", gson.toJsonTree(destination));
        param.add("option", gson.toJsonTree(option));
        Uri uri = new Uri.Builder().scheme("kakaonavi-sdk").authority("navigate")
                .appendQueryParameter("param", param.toString()).build();
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(KAKAO_NAVI_PACKAGE);
    }
}
