/*
 * Builds the HTTP request URL that asks the device at a given IP to play a video. The URL carries
 * the query parameters from the constructor's map and the device's extra data, and getTag returns
 * this event kind's fixed tag.
 */
package com.dalnorix.library.dlna.event;

import com.dalnorix.library.dlna.DeviceInfo;

import java.util.Map;

public class PushEvent implements IMultiscreenEvent {

	private Map mParams;
	
	public PushEvent(Map params) {
		mParams = params;
	}
	
	/**
	 * Each entry is written as "&key=value", so a map {id=5} gives "&id=5" and the URL part
	 * "play_video?&id=5". A null or empty map gives an empty string.
	 */
	private String getParams() {
		String result = "";
		if (mParams != null && !mParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Object entry : mParams.entrySet()) {
				sb.append("&").append(((Map.Entry<String, String>) entry).getKey()).append("=").append(((Map.Entry<String, String>) entry).getValue());
			}
			result = sb.toString();
		}
		return result;
	}
	
	@Override
	public String getEventUrl(String ip, DeviceInfo device) {
		return new StringBuilder("http://").append(ip)
				.append("/api/n32_m/play_video?").append(getParams())
				.append("&ex_data=").append(device.getExtra())
				.toString();
	}
	
	@Override
	public String getTag() {
		return "event_video";
	}
	
}
