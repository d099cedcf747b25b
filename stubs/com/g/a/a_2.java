// Stand-in for the permission requester's answer for one permission: its name, whether it is granted, and whether to explain it before asking again.
package com.g.a;

public class a_2 {

    /** The permission's name, e.g. android.permission.CAMERA. */
    public final String a;

    /** Whether it is granted. */
    public final boolean b;

    /** Whether the app should show a rationale: refused once, but may still be asked again. */
    public final boolean c;

    public a_2(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.a = name;
        this.b = granted;
        this.c = shouldShowRequestPermissionRationale;
    }
}
