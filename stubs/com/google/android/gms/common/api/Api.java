// Stand-in for Google Play services' Api: names an API that a GoogleApiClient is built with (own
// code for running under Robolectric; not the real library).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
