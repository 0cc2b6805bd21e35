/*
 * Process-wide entry point that keeps the selected device, persists it in shared preferences,
 * binds the multicast discovery service and exposes the event dispatcher. The constructor restores
 * the last saved device, and setCurrentDevice and setCurrentDeviceByClone save every change.
 * startMulticastService binds the service, whose connection fills multicastService.
 * stopMulticastService tears everything down, including the singleton, so the next getInstance
 * builds a new manager from scratch.
 */
package com.dalnorix.library.dlna;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnorix.library.dlna.multicast.IMultiScreen;
import com.dalnorix.library.dlna.multicast.MulticastService;

import java.util.ArrayList;
import java.util.List;

public final class MultiscreenManager {
	public static final String TAG = MultiscreenManager.class.getSimpleName();

	/**
	 * HttpGetTask reads this flag to log each request url under TAG.
	 */
	public static boolean LOGOUT = false;

	/** 保存配置文件名 **/
	private static final String CONFIG_NAME = "dlna_config";

	private static final String TAG_DEVICE_ID = "deviceId";
	private static final String TAG_CTRL_ADDRESS = "ctrlAddress";
	private static final String TAG_DEVICE_NAME = "deviceName";
	private static final String TAG_DEVICE_TYPE = "deviceType";
	private static final String TAG_VERSION = "version";
	private static final String TAG_USER_ID = "userId";
	private static final String TAG_MAC = "mac";
	private static final String TAG_EXTRA = "extra";

	private static MultiscreenManager instance = null;
	private Context context = null;
	private DeviceInfo currentDevice = null;
	/**
	 * Package-private so MultiscreenServiceConnection can set it on connect and clear it on
	 * disconnect; it stays null until the service connects.
	 */
	IMultiScreen multicastService = null;
	private IEventDispatcher dispatcher = null;

	private ServiceConnection serviceConnection = new MultiscreenServiceConnection(
			this);
	/** True from a successful bindService until stopMulticastService unbinds, connected or not. */
	private boolean isBound = false;


	private MultiscreenManager(Context context) {
		this.context = context;
		this.dispatcher = new HttpDispatcher();
		this.currentDevice = loadDevice();
	}

	/**
	 * The context from the first call is kept for the manager's life; later calls ignore their
	 * argument.
	 */
	public static synchronized MultiscreenManager getInstance(Context context) {
		if (instance == null) {
			instance = new MultiscreenManager(context);
		}
		return instance;
	}

	public IEventDispatcher getEventDispatcher() {
		return dispatcher;
	}

	/**
	 * 设置当前使用的设备
	 * 
	 * @param currentDevice
	 *            当前设备
	 */
	public synchronized void setCurrentDevice(DeviceInfo currentDevice) {
		this.currentDevice = currentDevice;
		saveDevice(this.currentDevice);
	}

	/**
	 * Keeps a serialized copy so later edits to the caller's object do not change the stored
	 * device. If cloning fails, deepClone returns null, so the current device becomes null and is
	 * saved as empty.
	 */
	public synchronized void setCurrentDeviceByClone(DeviceInfo currentDevice) {
		if (currentDevice != null) {
			this.currentDevice = (DeviceInfo) Tools.deepClone(currentDevice);
		} else {
			this.currentDevice = null;
		}
		saveDevice(this.currentDevice);
	}

	public DeviceInfo getCurrentDevice() {
		return currentDevice;
	}

	/**
	 * 当前设备为空时返回true
	 */
	public boolean isNoDeviceSelected() {
		return this.currentDevice == null;
	}

	/**
	 * 获取局域网设备列表
	 */
	public List<DeviceInfo> getMulticastDevices() {
		if (multicastService != null)
			return multicastService.getDeviceInfoList();
		// An empty list is returned until the service has connected.
		return new ArrayList(0);
	}

	/**
	 * 设置事件发送器，默认实现是HttpDispatcher
	 */
	public void setEventDispatcher(IEventDispatcher dispatcher){
		if(dispatcher != null) this.dispatcher = dispatcher;
	}

	/**
	 * 开启组播服务（局域网）
	 */
	public synchronized void startMulticastService() {
		Intent intent = new Intent(context, MulticastService.class);
		isBound = context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public synchronized void stopMulticastService() {
		// Unbinds only when a bind succeeded, because unbinding an unregistered connection throws
		// IllegalArgumentException.
		if (isBound) {
			context.unbindService(serviceConnection);
			isBound = false;
		}
		multicastService = null;
		if (dispatcher != null) {
			dispatcher.release();
			dispatcher = null;
		}
		// 注意：本方法被调用之后就不能再启动service了，因为有些属性被置为null
		serviceConnection = null;
		currentDevice = null;
		context = null;
		// Clearing the singleton makes the next getInstance construct a fresh manager with a new
		// dispatcher and reload the saved device.
		instance = null;
	}

	private void saveDevice(DeviceInfo currentDevice) {
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// A null device is stored as empty strings, and loadDevice treats an empty deviceId as no
		// device.
		if (currentDevice == null) {
			editor.putString(TAG_DEVICE_ID, "");
			editor.putString(TAG_CTRL_ADDRESS, "");
			editor.putString(TAG_DEVICE_NAME, "");
			editor.putString(TAG_DEVICE_TYPE, "");
			editor.putString(TAG_VERSION, "");
			editor.putString(TAG_USER_ID, "");
			editor.putString(TAG_MAC, "");
			editor.putString(TAG_EXTRA, "");
		} else {
			editor.putString(TAG_DEVICE_ID, currentDevice.getDeviceId());
			// The raw, possibly multi-host address string is saved but defaultHostIP is not, so
			// after a restart the hosts are probed again.
			editor.putString(TAG_CTRL_ADDRESS, currentDevice.getCtrlAddress());
			editor.putString(TAG_DEVICE_NAME, currentDevice.getDeviceName());
			editor.putString(TAG_DEVICE_TYPE, currentDevice.getDeviceType());
			editor.putString(TAG_VERSION, currentDevice.getVersion());
			editor.putString(TAG_USER_ID, currentDevice.getUserId());
			editor.putString(TAG_MAC, currentDevice.getMac());
			editor.putString(TAG_EXTRA, currentDevice.getExtra());
		}
		editor.apply();
	}

	private DeviceInfo loadDevice() {
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_NAME, Context.MODE_PRIVATE);
		DeviceInfo currentDevice = null;
		String deviceId = preferences.getString(TAG_DEVICE_ID, "");
		// A device is restored only for a non-empty saved id; any of its other fields that are
		// missing come back as empty strings.
		if (!TextUtils.isEmpty(deviceId)) {
			currentDevice = new DeviceInfo();
			currentDevice.setDeviceId(deviceId);
			currentDevice.setCtrlAddress(preferences.getString(TAG_CTRL_ADDRESS,
					""));
			currentDevice.setDeviceName(preferences.getString(TAG_DEVICE_NAME,
					""));
			currentDevice.setDeviceType(preferences.getString(TAG_DEVICE_TYPE,
					""));
			currentDevice.setVersion(preferences.getString(TAG_VERSION, ""));
			currentDevice.setUserId(preferences.getString(TAG_USER_ID, ""));
			currentDevice.setMac(preferences.getString(TAG_MAC, ""));
			currentDevice.setExtra(preferences.getString(TAG_EXTRA, ""));
		}
		return currentDevice;
	}
}
