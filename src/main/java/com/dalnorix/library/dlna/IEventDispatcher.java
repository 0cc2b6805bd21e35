package com.dalnorix.library.dlna;

import com.dalnorix.library.dlna.event.IMultiscreenEvent;

/**
 * Sends multiscreen events to a device. The listener may be null.
 */
public interface IEventDispatcher {

	void dispatchEvent(DeviceInfo deviceInfo, IMultiscreenEvent multiscreenEvent, OnDispatchListener listener);

	void release();
}
