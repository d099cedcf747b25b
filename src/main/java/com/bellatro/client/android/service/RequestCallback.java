/*
 * Declares the hooks a request reports through, each paired with a ResponseData that holds raw
 * bytes, headers, progress counts and status flags. onCache and onFinish declare checked encoding
 * and JSON exceptions, so anything calling them must handle both.
 */
package com.bellatro.client.android.service;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * <b>类描述：</b>请求回调借口
 */
public interface RequestCallback<T> {

	/**
	 * 作用：请求开始
	 */
	void onStart();

	/**
	 * 作用：返回缓存的数据
	 * 
	 * @param code
	 *            缓存的数据
	 * @param responseData
	 *            响应信息
	 */
	void onCache(T code, ResponseData responseData) throws UnsupportedEncodingException, JSONException;

	/**
	 * 作用：返回最终的执行结果
	 * 
	 * @param code
	 *            最终的执行结果
	 * @param responseData
	 *            响应信息
	 */
	void onFinish(T code, ResponseData responseData) throws UnsupportedEncodingException, JSONException;

	/**
	 * 作用：请求完结时调用
	 */
	void onComplete();

	/**
	 * 作用：执行出错
	 */
	void onError(Exception error);

	/**
	 * 作用：请求进度通知
	 * 
	 * @param downloadedBytes
	 * @param totalBytes
	 */
	void onProgress(int downloadedBytes, int totalBytes);

	/**
	 * <b>类描述：</b>请求响应
	 */
	static class ResponseData {
		/**
		 * These are two shared instances, and FAILED differs from EMPTY only by failed, which the
		 * static block sets. Their fields are public and mutable, so a change to either one is
		 * seen everywhere it is used.
		 */
		public static final ResponseData EMPTY = new ResponseData();
		public static final ResponseData FAILED = new ResponseData();

		public final Map<String, String> headers = new HashMap<String, String>();
		public byte[] data = null;
		public long downloadedBytes = 0;
		public long totalBytes = 0;
		public boolean fromCache = false;
		public boolean completed = false;
		public File file = null;
		public String responseKey;
		public String requestKey;
		public boolean failed = false;
		public boolean success;

		static {
			FAILED.failed = true;
		}

		public ResponseData() {
			this.headers.clear();
			this.success = false;
			this.requestKey = null;
			this.responseKey = null;
		}

		/**
		 * completed is tested first, so an incomplete response returns false without reading the
		 * keys. Once completed and success hold, requestKey must be non-null: with requestKey "a",
		 * responseKey "a" gives true and responseKey null gives false.
		 */
		public boolean isValid() {
			return completed && success && requestKey.equals(responseKey);
		}
	}

}
