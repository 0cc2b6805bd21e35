/*
 * Holds the device fields read from the "d" element of a discovery packet, on top of the header
 * fields inherited from PackageHead. DiscoverPackageParser fills it through the setters, and
 * MulticastReceiver copies the getters into a DeviceInfo. Each field starts as null and stays null
 * when its attribute is absent from the packet.
 */
package com.dalnorix.library.dlna.multicast;

/**
 * 广播设备信息，用于UDP广播搜索
 */
class DeviceDiscoverData extends PackageHead {
	/**
	 * Set by the parser but with no getter here; MulticastReceiver uses the header's source
	 * address as the device ID instead.
	 */
	private String deviceId = null;
	private String deviceName = null;
	/**
	 * Holds the "ctrl_ips" attribute, or "ctrl" when "ctrl_ips" is empty or missing.
	 */
	private String ctrlAddress = null;
	private String deviceType = null;
	private String version = null;
	private String userId = null;
	private String mac = null;
	
	public DeviceDiscoverData() {
	}

	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCtrlAddress() {
		return ctrlAddress;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setCtrlAddress(String ctrlAddress) {
		this.ctrlAddress = ctrlAddress;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getMac() {
		return mac;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setMac(String mac) {
		this.mac = mac;
	}

	@Override
	public String toString() {
		// Prints five of the seven fields; userId and mac are not included.
		return "DeviceDiscoverData [deviceId=" + deviceId + ", deviceName="
				+ deviceName + ", ctrlAddess=" + ctrlAddress
				+ ", deviceType=" + deviceType + ", version=" + version + "]";
	}
	
}
