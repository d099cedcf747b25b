// Stand-in for the Tencent location SDK's manager: this host has no location source, so it reports a position only when the System property location.fix gives one.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * location.fix is "latitude,longitude[,province,city,district,street]", e.g.
 * "31.23,121.47,上海市,上海市,黄浦区,南京东路". With it, a request is answered once with that
 * position on the main thread; without it, the request is answered once with the error NO_FIX
 * (a location with no position).
 */
public class TencentLocationManager {

    public static final String FIX_PROPERTY = "location.fix";

    /** Returned by requestLocationUpdates when the request was taken. */
    public static final int OK = 0;

    /** Reported to the listener when there is no position to report. */
    public static final int NO_FIX = 1;

    private static TencentLocationManager instance;

    private final List<TencentLocationListener> listeners = new ArrayList<TencentLocationListener>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final TencentLocation last = getLastKnownLocation();
        final TencentLocation fix = last != null ? last : new Fix(0, 0, null, null, null, null);
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(fix, last != null ? 0 : NO_FIX, last != null ? "" : "no position");
                }
            }
        });
        return OK;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    /** The position that location.fix gives, or null. */
    public TencentLocation getLastKnownLocation() {
        String setting = System.getProperty(FIX_PROPERTY);
        if (setting == null || setting.trim().length() == 0) {
            return null;
        }
        String[] parts = setting.split(",", -1);
        try {
            return new Fix(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    part(parts, 2), part(parts, 3), part(parts, 4), part(parts, 5));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(FIX_PROPERTY + " is not \"latitude,longitude[,province,city,district,street]\": " + setting, e);
        }
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index].trim() : "";
    }

    private static final class Fix implements TencentLocation {

        private final double latitude;
        private final double longitude;
        private final String province;
        private final String city;
        private final String district;
        private final String street;

        Fix(double latitude, double longitude, String province, String city, String district, String street) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getProvince() {
            return province;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getDistrict() {
            return district;
        }

        @Override
        public double b() {
            return latitude;
        }

        @Override
        public double c() {
            return longitude;
        }

        @Override
        public String j() {
            return province;
        }

        @Override
        public String k() {
            return city;
        }

        @Override
        public String l() {
            return district;
        }

        @Override
        public String p() {
            return street;
        }
    }
}
