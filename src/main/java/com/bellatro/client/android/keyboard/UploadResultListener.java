/*
 * Receives the result of each transfer attempt and chooses between retrying and finishing. Only a
 * finished result reaches the caller's callback and the analytics event.
 */
package com.bellatro.client.android.keyboard;

import com.e.a.b.j;
import com.e.a.d.e;
import com.bellatro.client.android.util.AnalyticsUtils;

import org.json.JSONObject;

class UploadResultListener implements e {
	final TokenUploadCallback tokenCallback;
	final String token;

	UploadResultListener(TokenUploadCallback tokenCallback, String token) {
		this.tokenCallback = tokenCallback;
		this.token = token;
	}

	@Override
	public void a(String key, j info, JSONObject response) {
		// retryCount goes 1, 2, 3 on successive failures, and only the first two start another
		// attempt. So an upload is tried at most three times, whatever mix of 401 and retryable
		// failures occurs.
		boolean completed = true;
		if (info.a() == false) {
			if (info.a == 401) {
				// Unauthorized: drop the stored token, fetch a new one and retry (at most 3 attempts)
				tokenCallback.uploader.clearToken();
				tokenCallback.retryCount++;
				if (tokenCallback.retryCount < 3) {
					completed = false;
					tokenCallback.uploader.requestToken(new TokenRefreshCallback(this));
				}
			} else if (info.e()) {
				// Retryable failure: upload again (at most 3 attempts)
				tokenCallback.retryCount++;
				if (tokenCallback.retryCount < 3) {
					completed = false;
					tokenCallback.uploadWithToken(token);
				}
			}
		}

		// Also reached after the third failure, so the caller gets the last failed result rather
		// than nothing.
		if (completed) {
			if (tokenCallback.callback != null) {
				tokenCallback.callback.a(key, info, response);
			}

			if (info != null)
				AnalyticsUtils.onEvent(tokenCallback.uploader.context, "LogQiniuUploadCompleteV2",
						String.valueOf(info.a));
		}
	}
}
