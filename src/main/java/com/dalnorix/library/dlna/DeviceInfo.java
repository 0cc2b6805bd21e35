/*
 * Holds one remote device's identity and control addresses, and is serializable so it can be
 * deep-copied. Equality and hashing use only deviceId, so two instances with the same id but
 * different addresses are equal. The control address may hold several hosts joined by a separator,
 * and defaultHostIP caches whichever of them a dispatcher last found reachable.
 */
package com.dalnorix.library.dlna;

import android.text.TextUtils;

import com.dalnorix.library.dlna.multicast.MulticastServiceConfig;

import java.io.Serializable;

public class DeviceInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/** 设备ID */
	private String deviceId = null;
	/** 设备名称 */
	private String deviceName = null;
	/** 连接地址 */
	private String ctrlAddress = null;
	/** 设备类型 */
	private String deviceType = null;
	/** 设备版本 */
	private String version = null;
	/** 用户ID */
	private String userId = null;
	/** 设备编号 */
	private String mac = null;
	/** 扩展字段 */
	private String extra = null;
	
	/**
	 * Cached reachable host chosen from ctrlAddress; it is not part of equals, hashCode or
	 * toString.
	 */
	private String defaultHostIP = null;

	@Deprecated
	public String getCtrlAddress() {
		return ctrlAddress;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		// An instance with a null deviceId equals only itself, which matches hashCode returning 0
		// for it.
		if(deviceId == null || o == null ) {
			return false;
		}
		if(getClass() != o.getClass()) {
			return false;
		}
		DeviceInfo info = (DeviceInfo)o;
		return deviceId.equals(info.deviceId);
	}
	
	/**
	 * Never returns null. An empty or null ctrlAddress gives an empty array, one host gives a
	 * one-element array, and otherwise String.split is used, which reads the separator as a
	 * regular expression.
	 */
	public String[] getCtrlAddresses() {
		String[] result = null;
		if (TextUtils.isEmpty(ctrlAddress)) {
			result = new String[] {};
		} else if (!ctrlAddress.contains(MulticastServiceConfig.IP_SEPARATOR)) {
			result = new String[] { ctrlAddress };
		} else {
			result = ctrlAddress.split(MulticastServiceConfig.IP_SEPARATOR);
		}
		return result;
	}

	public synchronized void setCtrlAddress(String ctrlAddress) {
		// Changing an existing address clears the cached host so it is probed again. Setting the
		// same value, or setting the first value over null, keeps the cache.
		if (this.ctrlAddress != null && !this.ctrlAddress.equals(ctrlAddress)) {
			setDefaultHostIP(null);
		}
		this.ctrlAddress = ctrlAddress;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public synchronized void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public synchronized void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public synchronized void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getVersion() {
		return version;
	}

	public synchronized void setVersion(String version) {
		this.version = version;
	}

	public String getUserId() {
		return userId;
	}

	public synchronized void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMac() {
		return mac;
	}

	public synchronized void setMac(String mac) {
		this.mac = mac;
	}

	public String getExtra() {
		return extra;
	}

	public synchronized void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public int hashCode() {
		return deviceId == null ? 0 : deviceId.hashCode();
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
				.append("DeviceInfo [deviceId=").append(deviceId)
				.append(", deviceName=").append(deviceName)
				.append(", ctrlAddress=").append(ctrlAddress)
				.append(", deviceType=").append(deviceType)
				.append(", version=").append(version).append("]").toString();
	}

	public String getDefaultHostIP() {
		return defaultHostIP;
	}

	public synchronized void setDefaultHostIP(String defaultHostIP) {
		this.defaultHostIP = defaultHostIP;
	}

}
