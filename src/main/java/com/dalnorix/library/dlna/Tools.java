/*
 * Static helpers: one checks a device against the devices found by multicast discovery, and one
 * makes a deep copy through Java serialization.
 */
package com.dalnorix.library.dlna;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

public final class Tools {
	private Tools() {
	}

	/**
	 * 判断设备是否在线
	 * @param context 上下文
	 * @param deviceInfo 设备信息
	 * @return boolean 设备是否在线
	 */
	public static boolean checkDeviceOnlineById(Context context, DeviceInfo deviceInfo) {
		// Offline is reported for a missing context, device or id, and when no devices have been
		// discovered, such as before the service connects.
		if(context == null || deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceId())) return false;
		
		List list = MultiscreenManager.getInstance(context).getMulticastDevices();
		if(list == null || list.size() == 0) return false;
		
		String id = deviceInfo.getDeviceId();
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			DeviceInfo info = (DeviceInfo) iterator.next();
			// Ids match case-insensitively, so "ABC" and "abc" count as the same device.
			if(id.equalsIgnoreCase(info.getDeviceId()))
				return true;
		}
		return false;
	}

	/**
	 * The object graph must be Serializable; any serialization or class-loading failure returns
	 * null instead of throwing.
	 */
	protected static Object deepClone(Object object) {
		try {
			ByteArrayOutputStream boos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(boos);
			oos.writeObject(object);

			ByteArrayInputStream biis = 
					new ByteArrayInputStream(boos.toByteArray());
			ObjectInputStream iis = new ObjectInputStream(biis);
			return iis.readObject();
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}

		return null;
	}
}
