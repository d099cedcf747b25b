// Stand-in for the upload SDK's completion handler: told the key, the response info and the server's JSON answer.
package com.e.a.d;

import com.e.a.b.j;

import org.json.JSONObject;

public interface e {

    void a(String key, j info, JSONObject response);
}
