/*
 * Once a token refresh completes, repeats the transfer through the listener's TokenUploadCallback.
 */
package com.bellatro.client.android.keyboard;

import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;

class TokenRefreshCallback extends ProxyCallback<ImApiResponse> {
	final UploadResultListener resultListener;

	TokenRefreshCallback(UploadResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public void onComplete() {
		// Passes the listener's original key again; the newly saved token is read inside
		// uploadWithToken through getToken.
		resultListener.tokenCallback.uploadWithToken(resultListener.token);
	}
}
