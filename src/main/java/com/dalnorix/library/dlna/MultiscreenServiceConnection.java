/*
 * Publishes the bound multicast service to the manager on connect and clears it on disconnect, so
 * getMulticastDevices returns an empty list while disconnected.
 */
package com.dalnorix.library.dlna;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalnorix.library.dlna.multicast.MulticastService;

class MultiscreenServiceConnection implements ServiceConnection{
	
	final MultiscreenManager manager; 
	
	MultiscreenServiceConnection(MultiscreenManager manager){
		this.manager = manager;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the in-process ServiceBinder returned by MulticastService.
		manager.multicastService = ((MulticastService.ServiceBinder) service)
				.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager.multicastService = null;
	}
	
}
