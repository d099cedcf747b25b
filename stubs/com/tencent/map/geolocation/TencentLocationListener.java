// Stand-in for the Tencent location SDK's listener: told each new position (status 0 is a fix) and status changes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int status, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
