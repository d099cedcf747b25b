// Stand-in for Fresco's RoundingParams: the rounding and border a drawee is asked for are accepted, not drawn.
package com.facebook.drawee.generic;

public class RoundingParams {

    public static RoundingParams asCircle() {
        return new RoundingParams();
    }

    public RoundingParams setBorder(int color, float width) {
        return this;
    }
}
