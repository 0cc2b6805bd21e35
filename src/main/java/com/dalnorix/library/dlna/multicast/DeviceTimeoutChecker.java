/*
 * Background thread that drops devices not heard from within ONLINE_DEVICE_TIMEOUT (10 000 ms).
 * Each cycle it scans the shared timestamp map and removes stale entries from both the map and the
 * service's device list, then sleeps for one timeout period. It stops once the service sets
 * exitThreadFlag. Because the check runs once per period, a silent device can stay listed for up
 * to about twice the timeout.
 */
package com.dalnorix.library.dlna.multicast;

import com.dalnorix.library.dlna.MultiscreenManager;

import java.util.Set;

class DeviceTimeoutChecker extends Thread {
	final MulticastService service;

	DeviceTimeoutChecker(MulticastService multicastService) {
		this.service = multicastService;
	}

	@Override
	public void run() {
		super.run();
		while(!service.exitThreadFlag){
			if (MulticastService.onlineDevicesLastTimeStamps.size() > 0) {
				Set keys = MulticastService.onlineDevicesLastTimeStamps.keySet();
				// The map is created as a ConcurrentHashMap, whose key-set iterator tolerates
				// removal during this loop.
				for (Object deviceId : keys) {
					Long lastTimeStamp = (Long)MulticastService.onlineDevicesLastTimeStamps.get(deviceId);
					if (System.currentTimeMillis() - lastTimeStamp.longValue() > MulticastServiceConfig.ONLINE_DEVICE_TIMEOUT) {
						MulticastService.onlineDevicesLastTimeStamps.remove(deviceId);
						service.removeTimeoutDeviceInfo((String) deviceId);
					}
				}
			}
			
			try {
				sleep(MulticastServiceConfig.ONLINE_DEVICE_TIMEOUT);
			} catch (InterruptedException e) {
				if (MultiscreenManager.LOGOUT) {
					e.printStackTrace();
				}
			}
		}
	}
}
