// Stand-in for google-api-client-android's GooglePlayServicesAvailabilityIOException (not usable here: it needs
// play-services-auth): a request failed because Play services are not available.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class GooglePlayServicesAvailabilityIOException extends IOException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityIOException(int connectionStatusCode) {
        super("Google Play services not available: " + connectionStatusCode);
        this.connectionStatusCode = connectionStatusCode;
    }

    public final int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
