/*
 * Turns a server JSON reply into a result code, a message and data fields, read from the top level
 * or, failing that, from a nested "Result" object; isSuccess then checks the code.
 */
package com.bellatro.client.android.jmessage.chat.api;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImApiResponse {

    public JSONObject dataObject;
    public JSONArray dataArray;
    /**
     * Stays -1 when the JSON is null or neither layout matches, so isSuccess reports failure.
     */
    public int resultCode = -1;
    public String message;
    public JSONObject payload;
    public JSONObject rawJson;
    public Object rawData;

    public ImApiResponse(){
        super();
    }

    public ImApiResponse(JSONObject json) {
        super();
        rawJson = json;
        this.payload = json;
        if (this.payload != null) {
            // isNull is true for an absent key as well as for JSON null, so this branch runs when
            // either code or data holds a value.
            if (!this.payload.isNull("code") || !this.payload.isNull("data")) {
                this.resultCode = this.payload.optInt("code", -1);
                this.dataObject = this.payload.optJSONObject("data");
                // At most one of dataObject and dataArray is non-null; rawData keeps the value
                // whatever its type.
                this.dataArray = this.payload.optJSONArray("data");
                this.rawData = this.payload.opt("data");
                // A missing message becomes an empty string, never null, and surrounding spaces
                // are trimmed.
                this.message = this.payload.optString("message", "").trim();
                return;
            }

            if (!this.payload.isNull("Result")) {
                this.payload = this.payload.optJSONObject("Result");
                if (this.payload != null) {
                    this.resultCode = this.payload.optInt("code", -1);
                    this.dataObject = this.payload.optJSONObject("data");
                    this.dataArray = this.payload.optJSONArray("data");
                    this.rawData = this.payload.opt("data");
                    this.message = this.payload.optString("message", "").trim();
                }
            }
        }
    }

    public final boolean isSuccess() {
        return this.resultCode == 0;
    }
}
