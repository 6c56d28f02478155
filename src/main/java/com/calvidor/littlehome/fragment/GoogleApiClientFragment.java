/*
 * Adds location to a web screen. onCreate builds a GoogleApiClient for the location API. onStart
 * connects it once fine and coarse location access are granted, and onStop disconnects it.
 * onCreateView inflates mLayoutId, runs the base WebView setup, reads the page URL from the
 * ARG_FULL_PATH argument, adds two JavaScript objects and loads the page. On connect, the last
 * known position is sent to the page, or the last one saved in SearchOptionStorage if there is
 * none. The page can also ask for the position again and save one back.
 */
package com.calvidor.littlehome.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.calvidor.littlehome.iinterface.WebviewClientInterface;
import com.calvidor.littlehome.jinterface.BaseWebappInterface;
import com.calvidor.littlehome.jrinterface.JavascriptReverseInterface;
import com.calvidor.littlehome.search.temporary.SearchOptionStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleApiClientFragment extends BaseFragment implements
        JavascriptReverseInterface, WebviewClientInterface,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GoogleApiClientFragment";
    SharedPreferences prefs;
    /**
     * Layout to inflate; a subclass must set it before onCreateView runs.
     */
    protected int mLayoutId;
    protected GoogleApiClient googleApiClient;
    /**
     * Filled in onConnected; stays null before a connection or when the provider has no last
     * position.
     */
    protected Location lastLocation;

    /**
     * Key in the arguments bundle that holds the page URL.
     */
    public static final String ARG_FULL_PATH = "com.calvidor.littlehome.review.fragment.SearchCurrentLocationFragment.ARG_FULL_PATH";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildGoogleApiClient();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(mLayoutId, container, false);
        // The base setup runs before addJavascriptInterface because it is what assigns mWebView.
        onCreateView(rootView);

        mUrl = getArguments().getString(ARG_FULL_PATH);
        addJavascriptInterface();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


        loadWebview();
        return rootView;
    }

    public void addJavascriptInterface() {
        mWebView.addJavascriptInterface(new BaseWebappInterface(this), "Base");
        mWebView.addJavascriptInterface(new GoogleApiClientFragmentWebappInterface(this), "GoogleApiClient");
    }

    @Override
    public void loadWebview() {
        mWebView.loadUrl(mUrl);
    }

    // Setup Google API
    protected synchronized void buildGoogleApiClient() {
        // Built once in onCreate and reused by every later connect and disconnect in onStart and
        // onStop.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    private class GoogleApiClientFragmentWebappInterface {
        GoogleApiClientFragment mFragment;
        Activity mActivity;

        public GoogleApiClientFragmentWebappInterface(GoogleApiClientFragment fragment) {

            mFragment = fragment;
            mActivity = fragment.getActivity();
        }

        @JavascriptInterface
        public void setCurrentLocation_j2n(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String latitude = jsonObject.getString("latitude");
                String longitude = jsonObject.getString("longitude");
                String distance = jsonObject.getString("distance");

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("latitude", latitude);
                jsonParam.put("longitude", longitude);
                jsonParam.put("distance", distance);


                String lastLocationJsonString = jsonParam.toString();
                SearchOptionStorage.getInstance().saveLastLocation(lastLocationJsonString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void requestCurrentLocation_n2j() {
            mFragment.requestCurrentLocation();
        }

    }

    /**
     * A live location sends only latitude and longitude, as strings. Without one, the stored JSON
     * is sent instead, which may also hold distance; an empty stored value sends nothing.
     */
    public void requestCurrentLocation() {
        JSONObject jsonParam = new JSONObject();
        if (lastLocation != null) {

            try {
                jsonParam.put("latitude", String.valueOf(lastLocation.getLatitude()));
                jsonParam.put("longitude", String.valueOf(lastLocation.getLongitude()));
                Log.i("test", jsonParam.toString());
                setCurrentLocation_n2j(jsonParam.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            Log.i(TAG, "lastLocation is not defined");
            String lastLocationJs = SearchOptionStorage.getInstance().getLastLocationJsonString();
            if (!"".equals(lastLocationJs)) {
                setCurrentLocation_n2j(lastLocationJs);
            }


        }

    }


    @Override
    public void onConnected(Bundle bundle) {

        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        Log.i(TAG, "onConnected GoogleApiClient");
        if (lastLocation != null) {

            setCurrentLocation();

        } else {

            Log.i(TAG, "lastLocation is not defined");
            String lastLocationJs = SearchOptionStorage.getInstance().getLastLocationJsonString();


            if (!"".equals(lastLocationJs)) {
                setCurrentLocation_n2j(lastLocationJs);
            }
        }
    }

    public void setCurrentLocation() {

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("latitude", String.valueOf(lastLocation.getLatitude()));
            jsonParam.put("longitude", String.valueOf(lastLocation.getLongitude()));
            setCurrentLocation_n2j(jsonParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON text goes in as a quoted JavaScript string, so the page receives text, not an
     * object: {"latitude":"37.5"} becomes setCurrentLocation_n2j("{\"latitude\":\"37.5\"}"). The
     * call is dropped unless a real page is loaded.
     */
    public void setCurrentLocation_n2j(String locationJs) {
        final String lastLocationJson = locationJs;
        Log.i("GoogleApiClientFragmentSearchViewMixin : ", lastLocationJson);
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                final String javaScript = String.format("javascript:app.currentScreen.setCurrentLocation_n2j(%s)", JSONObject.quote(lastLocationJson));
                if (isWebviewLoaded() == true)
                    mWebView.loadUrl(javaScript);
            }
        });
    }


    // Call when the connection to the server is disconnected.
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // Reconnects at once after a suspension, without waiting.
        googleApiClient.connect();
    }

    // Call when the connection to Google Play failed.
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: " + "ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onSTART!!!!");
        super.onStart();

        // Connects only after both location permissions are granted. A denial drops the callback,
        // so no connection is made and lastLocation stays null.
        requestPermissionsAndRun(new String[] {

                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION

        }, new Runnable() {

            @Override
            public void run() {

                googleApiClient.connect();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disconnects only when a connection is open.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

}
