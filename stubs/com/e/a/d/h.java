// Stand-in for the upload SDK's upload options: extra form values, the mime type and the progress handler of one upload.
package com.e.a.d;

import java.util.Map;

public final class h {

    final Map<String, String> params;
    final String mimeType;
    final f progressHandler;

    /**
     * checkCrc and the cancellation signal are accepted and not used: uploads go to this machine
     * and are never cancelled.
     */
    public h(Map<String, String> params, String mimeType, boolean checkCrc, f progressHandler, Object cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
    }
}
