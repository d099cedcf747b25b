// Stand-in for the Tencent location SDK's location result: a position in latitude and longitude.
package com.tencent.map.location;

public interface LocationResult {

    double getLatitude();

    double getLongitude();
}
