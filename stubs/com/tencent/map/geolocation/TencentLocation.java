// Stand-in for the Tencent location SDK's TencentLocation: a position with its province, city and district.
package com.tencent.map.geolocation;

import com.tencent.b.a.c_2;
import com.tencent.map.location.LocationResult;

public interface TencentLocation extends c_2, LocationResult {

    String getProvince();

    String getCity();

    String getDistrict();
}
