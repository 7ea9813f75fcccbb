/*
 * Single shared entry point for HTTP requests. Each request goes either to a long-lived
 * asynchronous client or to a lazily built synchronous one, decided by the handler's
 * synchronous-mode flag. Both clients use the same timeout. cancel reaches only the asynchronous
 * client.
 */
package com.elnevex.hxj.httpconn;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * 网络请求（loopj AsyncHttpClient 1.4.6）。
 * 请求在线程池里执行；回调在创建 handler 的线程的 Looper 上执行（handler 在主线程创建时回到主线程），
 * 所以也可以在子线程（如 AsyncTask.doInBackground）里发起请求。
 * handler 若是在没有 Looper 的线程里创建的（同步模式），请求在当前线程同步执行，回调也在当前线程。
 */
public class AsyncHttp {
	/**
	 * 20 * 1000 ms, that is 20 seconds, applied to both clients.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static AsyncHttp instance = null;

	private AsyncHttpClient client;
	private SyncHttpClient syncClient;

	private AsyncHttp() {
		client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
	}

	public static synchronized AsyncHttp getInstance() {
		if (instance == null) {
			instance = new AsyncHttp();
		}
		return instance;
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// The handler decides the mode: in synchronous mode the request and its callbacks run on
		// the calling thread, which blocks until the request completes.
		if (handler.getUseSynchronousMode()) {
			getSyncClient().post(url, params, handler);
		} else {
			client.post(url, params, handler);
		}
	}

	public void get(String url, AsyncHttpResponseHandler handler) {
		if (handler.getUseSynchronousMode()) {
			getSyncClient().get(url, handler);
		} else {
			client.get(url, handler);
		}
	}

	/**
	 * 下载文件；只接受 handler 允许的内容类型（BinaryHttpResponseHandler.getAllowedContentTypes）
	 */
	public void getFile(String url, BinaryHttpResponseHandler handler) {
		get(url, handler);
	}

	/**
	 * 取消以 context 发起的请求
	 */
	public void cancel(Context context) {
		// true lets running requests be interrupted. Requests sent through the synchronous client
		// are not cancelled here.
		client.cancelRequests(context, true);
	}

	/**
	 * Synchronized so concurrent first calls build just one synchronous client.
	 */
	private synchronized SyncHttpClient getSyncClient() {
		if (syncClient == null) {
			syncClient = new SyncHttpClient();
			syncClient.setTimeout(TIMEOUT);
		}
		return syncClient;
	}
}
