/*
 * Sends an event to a device through an HTTP GET on the event url. It uses the cached reachable
 * host when one is present, or the single control address directly. For several addresses it
 * submits a HostProbeTask that pings each in turn before fetching.
 */
package com.dalnorix.library.dlna;

import android.text.TextUtils;

import com.dalnorix.library.dlna.event.IMultiscreenEvent;
import com.dalnorix.library.dlna.multicast.MulticastServiceConfig;

import java.net.HttpURLConnection;
import java.net.URL;

class HttpDispatcher extends BaseDispatcher {

	@Override
	public void dispatchEvent(DeviceInfo deviceInfo,
			IMultiscreenEvent multiscreenEvent, OnDispatchListener listener) {
		if (deviceInfo == null || multiscreenEvent == null) {
			postError(listener, new IllegalStateException(
					"MultiscreenEvent or deviceInfo error."));
			return;
		}
		String defaultHostIP = deviceInfo.getDefaultHostIP();
		if (!TextUtils.isEmpty(defaultHostIP)) {
			fetchUrl(multiscreenEvent.getEventUrl(defaultHostIP, deviceInfo),
					listener);
		} else {
			String[] ctrlAddresses = deviceInfo.getCtrlAddresses();
			if (ctrlAddresses == null || ctrlAddresses.length == 0) {
				postError(listener, new IllegalStateException(
						"DeviceInfo have no available ip address."));
			} else {
				// One address is used without a ping, so a dead host shows up only when the fetch
				// fails.
				if (ctrlAddresses.length == 1) {
					String url = multiscreenEvent.getEventUrl(ctrlAddresses[0],
							deviceInfo);
					HttpDispatcher.this.fetchUrl(url, listener);
				} else {
					// 有多个ctrlAddress，需要ping
					submitTask(new HostProbeTask(this, ctrlAddresses,
							deviceInfo, multiscreenEvent, listener));
				}
			}
		}
	}

	/**
	 * Any HTTP status, even an error code, counts as reachable. Only a thrown exception, such as a
	 * timeout or a refused connection, returns false.
	 */
	protected final boolean pingUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(MulticastServiceConfig.PING_CONNECT_TIME_OUT);
			connection.setReadTimeout(MulticastServiceConfig.PING_READ_TIME_OUT);
			connection.setRequestMethod("GET");
			connection.connect();
			connection.getResponseCode();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	protected final String ensureHttpPrefix(String ctrlAddr) {
		if (TextUtils.isEmpty(ctrlAddr)) {
			return "http://";
		} else if (!ctrlAddr.startsWith("http")) {
			return "http://" + ctrlAddr;
		}
		return ctrlAddr;
	}

}
