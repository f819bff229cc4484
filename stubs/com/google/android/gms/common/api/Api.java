// Stand-in for Play services' Api (play-services-base, not served here): names an API a GoogleApiClient is
// built with.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
