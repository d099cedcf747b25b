/*
 * Relays each RequestCallback event to the callback installed by setCallback, and drops the event
 * when none is installed. The wrapped callback can be swapped or cleared at any time. Because
 * setCallback returns this, a proxy can be created and wired in one expression.
 */
package com.bellatro.client.android.service;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * <b>类描述：</b>代理回调
 */
public class ProxyCallback<T> implements RequestCallback<T>, Runnable {
	/** The area of the last location shown on the demand form (ReleaseDemandPresenter). */
	public static int areaID;

	/**
	 * Does nothing, so running a proxy as a Runnable has no effect.
	 */
	@Override
	public void run() {
	}

	private RequestCallback<T> mCallback = null;
	/**
	 * Caches the null check made in setCallback. Every forwarding method tests this flag instead
	 * of mCallback, so the two must only ever change together.
	 */
	private boolean hasCallback = false;

	@Override
	public void onStart() {
		if (hasCallback) {
			mCallback.onStart();
		}
	}

	@Override
	public void onCache(T code, ResponseData responseData) throws UnsupportedEncodingException, JSONException {
		if (hasCallback) {
			mCallback.onCache(code, responseData);
		}
	}

	@Override
	public void onFinish(T code, ResponseData responseData) throws UnsupportedEncodingException, JSONException {
		if (hasCallback) {
			mCallback.onFinish(code, responseData);
		}
	}

	@Override
	public void onProgress(int downloadedBytes, int totalBytes) {
		if (hasCallback) {
			mCallback.onProgress(downloadedBytes, totalBytes);
		}
	}

	@Override
	public void onError(Exception error) {
		if (hasCallback) {
			mCallback.onError(error);
		}
	}

	@Override
	public void onComplete() {
		if (hasCallback) {
			mCallback.onComplete();
		}
	}

	/**
	 * Passing null clears the target, after which all events are dropped.
	 */
	public final ProxyCallback<T> setCallback(RequestCallback<T> callback) {
		mCallback = callback;
		hasCallback = mCallback != null;
		return this;
	}
}
