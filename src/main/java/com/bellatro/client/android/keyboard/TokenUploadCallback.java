/*
 * Carries one upload's data, caller callback and options from the key fetch into every transfer
 * attempt, with one retry counter shared by all attempts.
 */
package com.bellatro.client.android.keyboard;

import com.e.a.d.e;
import com.e.a.d.h;
import com.bellatro.client.android.service.ProxyCallback;

class TokenUploadCallback extends ProxyCallback<String> {
	final QiniuUploader uploader;
	final byte[] data;
	final e callback;
	final h options;
	/**
	 * Shared by every UploadResultListener created for this upload; 401 results and retryable
	 * failures both add to it.
	 */
	int retryCount = 0;

	TokenUploadCallback(QiniuUploader uploader,byte[] data, e callback, h options) {
		this.uploader = uploader;
		this.data = data;
		this.callback = callback;
		this.options = options;
	}

	@Override
	public void onFinish(String string, ResponseData responseData) {
		this.onResult(string,responseData);
	}

	void uploadWithToken(String token) {
		// The string from fetchResKey goes second and the stored token third. Each attempt gets a
		// fresh listener bound to this same callback.
		uploader.getUploadManager().a(data, token, uploader.getToken(), new UploadResultListener(this, token), options != null ? options : null);
	}

	public void onResult(String response, ResponseData responseData) {
		uploadWithToken(response);
	}

}
