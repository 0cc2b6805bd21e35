/*
 * Performs one GET request on the dispatcher's pool and reports the body through postMessage, or
 * any failure through postError; both are delivered on the main thread.
 */
package com.dalnorix.library.dlna;

import android.util.Log;

import com.dalnorix.library.dlna.multicast.MulticastServiceConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpGetTask implements Runnable {

	final BaseDispatcher dispatcher;
	final String url;
	final OnDispatchListener listener;

	HttpGetTask(BaseDispatcher dispatcher, String url,
			OnDispatchListener listener) {
		this.dispatcher = dispatcher;
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			if (MultiscreenManager.LOGOUT) {
				Log.d(MultiscreenManager.TAG, url);
			}
			// 定义连接
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both connect and read use CONNECT_TIME_OUT, which is separate from the PING_
			// timeouts used by pingUrl.
			connection.setConnectTimeout(MulticastServiceConfig.CONNECT_TIME_OUT);
			connection.setReadTimeout(MulticastServiceConfig.CONNECT_TIME_OUT);
			connection.setRequestMethod("GET");
			// 连接服务器
			connection.connect();
			// 响应状态码
			int stateCode = connection.getResponseCode();
			if (stateCode == HttpURLConnection.HTTP_OK) {
				String content = readConnectionResult(connection);
				// 回调结果，关闭socket连接
				dispatcher.postMessage(listener, content);
			} else {
				// Any status other than 200, including other 2xx codes, is turned into an
				// exception, so the catch block reports it as an error carrying the server's
				// reason phrase.
				throw new IllegalStateException(connection.getResponseMessage());
			}
		} catch (Exception e) {
			dispatcher.postError(listener, e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Lines are joined without separators, so a body "a\nb" becomes "ab". Bytes are decoded with
	 * the platform default charset.
	 */
	private String readConnectionResult(HttpURLConnection conn)
			throws IOException {
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		StringBuilder builder = new StringBuilder();
		String lineTxt;
		while ((lineTxt = buffer.readLine()) != null) {
			builder.append(lineTxt);
		}
		buffer.close();
		return builder.toString();
	}

}
