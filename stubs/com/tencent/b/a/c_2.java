// Stand-in for the Tencent location SDK's location value under its short names: latitude, longitude and the address parts.
package com.tencent.b.a;

public interface c_2 {

    /** Latitude. */
    double b();

    /** Longitude. */
    double c();

    /** Province. */
    String j();

    /** City. */
    String k();

    /** District. */
    String l();

    /** Street. */
    String p();
}
