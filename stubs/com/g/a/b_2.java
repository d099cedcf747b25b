// Stand-in for the runtime-permission requester: asks the activity for permissions and reports each one's answer.
package com.g.a;

import android.app.Activity;

public class b_2 {

    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** The permissions to ask for; nothing is asked until the result is subscribed to. */
    public PermissionRequest b(String... permissions) {
        return new PermissionRequest(activity, permissions);
    }
}
