/*
 * Turns a key code into a request URL on the given control address, appending the key code and the
 * device's extra as they are, without URL encoding.
 */
package com.dalnorix.library.dlna.event;

import com.dalnorix.library.dlna.DeviceInfo;

/**
 * A remote key, e.g. "VK_UP", as N32A1KeyController sends it.
 */
public class KeyEvent implements IMultiscreenEvent {

	private String mKeyCode;

	public KeyEvent(String keyCode) {
		mKeyCode = keyCode;
	}

	@Override
	public String getEventUrl(String ip, DeviceInfo device) {
		return new StringBuilder("http://").append(ip)
				.append("/api/n32_a/v_key?key=").append(mKeyCode)
				.append("&ex_data=").append(device.getExtra())
				.toString();
	}

	@Override
	public String getTag() {
		// The same tag for every key event.
		return "event_key";
	}

}
