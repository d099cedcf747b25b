package main.com.bellatro.order_lib.activity.shopping_cart;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host clock for scroll animations: Robolectric holds the clock still while it runs posted
 * work, so a pull-to-refresh frame that re-posts its scroll until the scroll's time is up would
 * never end; here each read of the animation clock moves it one frame (16 ms) on.
 */
@Implements(AnimationUtils.class)
public class AnimationClock {

    private static long frames;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        return SystemClock.uptimeMillis() + 16 * ++frames;
    }
}
