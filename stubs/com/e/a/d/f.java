// Stand-in for the upload SDK's progress handler: told the share of the bytes sent so far, 0 to 1.
package com.e.a.d;

public interface f {

    void a(String key, double percent);
}
