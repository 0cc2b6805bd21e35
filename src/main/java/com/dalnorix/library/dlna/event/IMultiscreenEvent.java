package com.dalnorix.library.dlna.event;

import com.dalnorix.library.dlna.DeviceInfo;

/**
 * One request to a device: its full URL on the given control address ("host:port").
 */
public interface IMultiscreenEvent {

	String getEventUrl(String ip, DeviceInfo device);

	String getTag();
}
