/*
 * Launches turn-by-turn navigation in one of three apps from JavaScript, each method taking a JSON
 * string with placeName and a destination object of longitude and latitude; the Kakao and Naver
 * methods also read a source object. When the target app is missing, each method opens its store
 * page instead, and JSON parse errors are only printed. The activity-result listener and mPromise
 * follow the same pattern as in BaseModule but with their own request code.
 */
package com.calvidor.littlehome.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.kakao.sdk.navi.NaviClient;
import com.kakao.sdk.navi.model.CoordType;
import com.kakao.sdk.navi.model.Location;
import com.kakao.sdk.navi.model.NaviOption;
import com.skt.Tmap.TMapTapi;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviModule extends ReactContextBaseJavaModule {

  private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
  private static final String E_FAILED_TO_BASE = "E_FAILED_TO_BASE";
  private static final String E_BASE_CANCELED = "E_BASE_CANCELED";
  private static final String E_BASE_DATA_EMPTY = "E_BASE_DATA_EMPTY";
  /**
   * Differs from BaseModule's code, so each module's listener reacts only to its own results.
   */
  private static final int BASE_REQUEST = 20180517;
  private Promise mPromise;

  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      if (requestCode != BASE_REQUEST) {
        return;
      }
      if (mPromise != null) {
        if (resultCode == Activity.RESULT_CANCELED) {
          mPromise.reject(E_BASE_CANCELED, "react review meta was cancelled");
        } else if (resultCode == Activity.RESULT_OK) {
          Uri resultData = data.getData();
          if (resultData == null) {
            mPromise.reject(E_BASE_DATA_EMPTY, "no review data found");
          } else {
            mPromise.resolve(resultData.toString());
          }
        }
        mPromise = null;
      }
    }
  };

  public NaviModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addActivityEventListener(mActivityEventListener);
  }

  @ReactMethod
  public void startKakaoNavi(String jsonString) {
    try {

      Activity activity = getCurrentActivity();

      if ( activity == null ) {
        return;
      }

      NaviClient client = NaviClient.getInstance();
      // The SDK checks whether the navigation app is installed; if not, the else branch opens its
      // store listing.
      if (client.isKakaoNaviInstalled(activity)) {

        JSONObject json = new JSONObject(jsonString);
        String placeName = json.getString("placeName");

        JSONObject sourceJson = json.getJSONObject("source");
        Double sourceLongitude = sourceJson.getDouble("longitude");
        Double sourceLatitude = sourceJson.getDouble("latitude");

        JSONObject destJson = json.getJSONObject("destination");
        // Read as strings because Location is built from strings; getString coerces a numeric JSON
        // value, so 127.1 becomes "127.1".
        String endLongitude = destJson.getString("longitude");
        String endLatitude = destJson.getString("latitude");

        Location dest = new Location(placeName, endLongitude, endLatitude);
        // WGS84 tells the SDK the coordinates are plain GPS longitude and latitude degrees.
        NaviOption option = new NaviOption(CoordType.WGS84);
        Intent startKakaoNaviIntent = client.navigateIntent(dest, option);
        activity.startActivity(startKakaoNaviIntent);

      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.locnall.KimGiSa"));
        activity.startActivity(intent);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void startNaverNavi(String jsonString) {

    // Checked before the try so both catch blocks can use the activity to start an intent.
    Activity activity = getCurrentActivity();
    if ( activity == null ) {
      return;
    }
    try {
      JSONObject json = new JSONObject(jsonString);
      String placeName = json.getString("placeName");

      JSONObject sourceJson = json.getJSONObject("source");
      Double sourceLongitude = sourceJson.getDouble("longitude");
      Double sourceLatitude = sourceJson.getDouble("latitude");

      JSONObject destJson = json.getJSONObject("destination");
      Double destLongitude = destJson.getDouble("longitude");
      Double destLatitude = destJson.getDouble("latitude");

      // Builds a route URL with the source as start and the destination as end; only the place
      // name is encoded, while each double is appended in its default string form, e.g. 127.0276
      // gives slng=127.0276.
      String url = "navermaps://?menu=route&routeType=1&slng="
              + sourceLongitude
              + "&slat="
              + sourceLatitude
              + "&stitle=현재위치&elng="
              + destLongitude
              + "&elat="
              + destLatitude
              + "&etitle="
              + Uri.encode(placeName)
              + "&mMode=1&showTraffic=false&showBicycle=true";

      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      // Restricting the intent to that package makes startActivity throw ActivityNotFoundException
      // when the app is absent, which the general catch below handles.
      intent.setPackage("com.nhn.android.nmap");
      activity.startActivity(intent);

    } catch (JSONException e) {
      // Caught before the general handler, so malformed input is printed and never opens the store
      // page.
      e.printStackTrace();
    } catch (Exception e) {
      // Naver Map is not installed: open its store page instead
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.nmap"));
      e.printStackTrace();
      activity.startActivity(intent);
    }
  }

  @ReactMethod
  public void startTmapNavi(final String jsonString) {
    Activity activity = getCurrentActivity();
    if ( activity == null ) {
      return;
    }
    // Built per call, so authentication is requested each time navigation starts.
    TMapTapi tMapTapi = new TMapTapi(activity);
    tMapTapi.setSKTMapAuthentication("YOUR_TMAP_API_KEY");
    // Both callbacks are empty, so authentication success or failure has no effect here.
    tMapTapi.setOnAuthenticationListener(new TMapTapi.OnAuthenticationListenerCallback() {
      @Override
      public void SKTMapApikeySucceed() {

      }

      @Override
      public void SKTMapApikeyFailed(String s) {

      }
    });

    // Checked before parsing, so when the app is missing the store page opens even for malformed
    // JSON.
    boolean isTmapApp = tMapTapi.isTmapApplicationInstalled();

    try {
      if (isTmapApp) {
        JSONObject json = new JSONObject(jsonString);
        String placeName = json.getString("placeName");

        JSONObject destJson = json.getJSONObject("destination");
        Double destLongitude = destJson.getDouble("longitude");
        Double destLatitude = destJson.getDouble("latitude");
        // Only the destination is used; coordinates are narrowed to float with about seven
        // significant digits, e.g. 127.02761234 becomes about 127.0276.
        tMapTapi.invokeNavigate(placeName, destLongitude.floatValue(), destLatitude.floatValue(), 0, true);
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skt.tmap.ku"));
        activity.startActivity(intent);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public String getName() {
    return "NaviManager";
  }
}
