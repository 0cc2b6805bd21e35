/*
 * Tries a device's control addresses in order on a worker thread and sends the event to the first
 * one that answers a ping.
 */
package com.dalnorix.library.dlna;

import com.dalnorix.library.dlna.event.IMultiscreenEvent;

class HostProbeTask implements Runnable {

	final HttpDispatcher dispatcher;
	final String[] addresses;
	final DeviceInfo info;
	final IMultiscreenEvent event;
	final OnDispatchListener listener;

	HostProbeTask(HttpDispatcher dispatcher, String[] addresses,
			DeviceInfo info, IMultiscreenEvent event, OnDispatchListener listener) {
		this.dispatcher = dispatcher;
		this.addresses = addresses;
		this.info = info;
		this.event = event;
		this.listener = listener;
	}

	@Override
	public void run() {
		for (String address : addresses) {
			String ctrlAddress = dispatcher.ensureHttpPrefix(address);
			// The ping uses the http-prefixed form, but the raw address is cached and given to
			// getEventUrl, so a later dispatch skips probing.
			if (dispatcher.pingUrl(ctrlAddress)) {
				info.setDefaultHostIP(address);
				String url = event.getEventUrl(address, info);
				dispatcher.fetchUrl(url, listener);
				return;
			}
		}
		dispatcher.postError(listener, new IllegalStateException(
				"DeviceInfo have no available ip address."));
	}

}
