package com.dalnorix.library.dlna.event;

import com.dalnorix.library.dlna.DeviceInfo;

/**
 * Seeks the device to a position in the units of its play state's now_pos, as N32B5Seekto does.
 */
public class ProgressEvent implements IMultiscreenEvent {

	private int mTime;

	public ProgressEvent(int time) {
		mTime = time;
	}

	@Override
	public String getEventUrl(String ip, DeviceInfo device) {
		return new StringBuilder("http://").append(ip)
				.append("/api/n32_b/seek?seek_time=").append(mTime)
				.append("&ex_data=").append(device.getExtra())
				.toString();
	}

	@Override
	public String getTag() {
		return "event_progress";
	}

}
