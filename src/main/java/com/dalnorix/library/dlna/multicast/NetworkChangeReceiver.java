package com.dalnorix.library.dlna.multicast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a connectivity or ethernet change the service's multicast socket joins the group again.
 */
class NetworkChangeReceiver extends BroadcastReceiver {

	private final MulticastService service;

	NetworkChangeReceiver(MulticastService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.openMulticastSocket();
	}
}
