// Stand-in for the T map API (com.skt.Tmap.TMapTapi). The API key check, done by SK's licence
// server, always refuses here; navigation needs an accepted key, so it is refused too. Whether the
// T map app is installed is asked of the PackageManager.
package com.skt.Tmap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class TMapTapi {
    static final String TMAP_PACKAGE = "com.skt.tmap.ku";

    public interface OnAuthenticationListenerCallback {
        void SKTMapApikeySucceed();

        void SKTMapApikeyFailed(String errorMsg);
    }

    private final Context context;
    private OnAuthenticationListenerCallback listener;

    public TMapTapi(Context context) {
        this.context = context;
    }

    public void setOnAuthenticationListener(OnAuthenticationListenerCallback listener) {
        this.listener = listener;
    }

    /** The answer arrives later on the main thread, as the licence server's would. */
    public void setSKTMapAuthentication(String apiKey) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.SKTMapApikeyFailed("API key refused: " + apiKey);
            }
        });
    }

    public boolean isTmapApplicationInstalled() {
        try {
            context.getPackageManager().getPackageInfo(TMAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Returns false: without an accepted key T map is not asked to navigate. */
    public boolean invokeNavigate(String name, float longitude, float latitude, int searchOption, boolean autoStart) {
        return false;
    }
}
