package com.dalnorix.library.dlna.event;

import com.dalnorix.library.dlna.DeviceInfo;

/**
 * Asks the device for its play state, as N32B1GetPlayState does; it answers with arg elements.
 */
public class QueryStateEvent implements IMultiscreenEvent {

	@Override
	public String getEventUrl(String ip, DeviceInfo device) {
		return new StringBuilder("http://").append(ip)
				.append("/api/n32_b/get_play_state?wait_reply=1")
				.append("&ex_data=").append(device.getExtra())
				.toString();
	}

	@Override
	public String getTag() {
		return "event_query_state";
	}

}
