// Stand-in for the Pangle (CSJ) ads SDK class com.bytedance.sdk.openadsdk.LocationProvider: a
// location the app may hand to the SDK.
package com.bytedance.sdk.openadsdk;

public class LocationProvider {
    private final double latitude;
    private final double longitude;

    public LocationProvider(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
