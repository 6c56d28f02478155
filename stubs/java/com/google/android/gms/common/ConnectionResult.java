// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the error
// a failed GoogleApiClient connection reports.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
