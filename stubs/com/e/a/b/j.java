// Stand-in for the upload SDK's response info: the status code of one upload and whether it succeeded or may be retried.
package com.e.a.b;

public final class j {

    /** Status code of an upload that got no answer from the upload server. */
    public static final int NETWORK_ERROR = -1;

    /** HTTP status code of the upload (401: token missing or not accepted), or NETWORK_ERROR. */
    public final int a;

    public j(int statusCode) {
        this.a = statusCode;
    }

    /** Whether the upload succeeded. */
    public boolean a() {
        return a == 200;
    }

    /** Whether the failure may pass on a second try: no answer, or a server error. */
    public boolean e() {
        return a == NETWORK_ERROR || a >= 500;
    }
}
