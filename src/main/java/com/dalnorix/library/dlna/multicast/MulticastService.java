/*
 * Android service that finds devices on the local network by listening for UDP multicast discovery
 * packets. onCreate takes a Wi-Fi multicast lock and starts two threads: MulticastReceiver, which
 * fills the static device list, and DeviceTimeoutChecker, which expires silent devices. It also
 * registers NetworkChangeReceiver for connectivity changes, and onDestroy undoes these steps and
 * clears the list. Both threads call back into the service for the socket, the exit flag, parsing
 * and device removal, and bound clients read the list through ServiceBinder.
 */
package com.dalnorix.library.dlna.multicast;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.MultiscreenManager;

import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * UDP 组播服务，用于发现局域网内的设备<br>
 * 接收到超时指定时间的设备，从已连接设备列表内移除
 */
public class MulticastService extends Service implements IMultiScreen {

	private static final String ACTION_NET_CHANGE="android.net.conn.CONNECTIVITY_CHANGE";
	private static final String ACTION_ETH="android.intent.action.ETH_STATE";
	
	/**
	 * Static, so the list outlives any single service instance; every change made to it here holds
	 * its lock.
	 */
	static final List deviceInfoList = new ArrayList(0);
	/**
	 * Maps device ID to the time in ms of its last discovery packet; written by the receiver and
	 * pruned by the timeout checker.
	 */
	static Map onlineDevicesLastTimeStamps = new ConcurrentHashMap(0);

	private MulticastReceiver multicastReceiver = null;
	private ServiceBinder sBinder = new ServiceBinder();
	MulticastSocket multicastSocket = null;
	private NetworkChangeReceiver receiver = null;
	/**
	 * Only DeviceTimeoutChecker polls this flag; the receiver stops when its socket is closed
	 * instead.
	 */
	boolean exitThreadFlag = false;
	
	private WifiManager.MulticastLock multicastLock = null;

	/**
	 * 更新某个已连接设备的上次传送数据包的时间
	 * @param deviceId
	 */
	final void addOrUpdateOnlineDeviceTime(String deviceId) {
		if (onlineDevicesLastTimeStamps != null) {
			onlineDevicesLastTimeStamps.put(deviceId, System.currentTimeMillis());
		}
	}
	
	private void allowMulticast() {
		WifiManager wifiManager = (WifiManager)getSystemService(android.content.Context.WIFI_SERVICE);
		// Without this lock the Wi-Fi interface may filter out multicast packets; it is held until
		// onDestroy releases it.
		multicastLock = wifiManager.createMulticastLock("multicast.test");
		multicastLock.acquire();
	}
	
	/**
	 * Reuses an existing socket and creates one on MULTICAST_PORT only when none is set. If
	 * creating the socket fails, it stays null and the receiver loop exits at once.
	 */
	final synchronized void openMulticastSocket() {
		try {
			if(multicastSocket == null){
				multicastSocket = new MulticastSocket(MulticastServiceConfig.MULTICAST_PORT);
			}
			multicastSocket.joinGroup(InetAddress.getByName(MulticastServiceConfig.MULTICAST_IP));
			// In Java's API, false asks for loopback to be enabled, so packets sent from this host
			// can also be received here.
			multicastSocket.setLoopbackMode(false);
			// The TTL applies only to packets sent on this socket; with the default of 1 they stay
			// on the local subnet.
			multicastSocket.setTimeToLive(MulticastServiceConfig.BROADCAST_AREA);
		} catch (Exception e) {
			if (MultiscreenManager.LOGOUT) {
				e.printStackTrace();
			}
		}
	}
	
	final PackageHead parseReqPackage(String packageData) {
		// A substring check selects the parser; text without "alive_req" yields null, which the
		// receiver ignores.
		if (packageData.contains(MulticastServiceConfig.DISCOVER_NEW_DEVICE)) {
			return new DiscoverPackageParser().parsePackage(packageData);
		}
		return null;
	}
	
	/**
	 * 注册网络状态变化广播接收器
	 */
	private void regMulticastBroadcastReceiver() {
        receiver = new NetworkChangeReceiver(this);  
        IntentFilter filter = new IntentFilter();  
        filter.addAction(ACTION_NET_CHANGE);
        filter.addAction(ACTION_ETH);
        registerReceiver(receiver, filter);
	}

	/**
	 * 从列表中移除某个设备，当该设备超时
	 * @param deviceId
	 */
	final void removeTimeoutDeviceInfo(String deviceId) {
		// Removes only the first matching entry. The break also keeps the loop from indexing past
		// the end of the shrunken list.
		synchronized (deviceInfoList) {
			int size = deviceInfoList.size();
			for (int i = 0; i < size; i++) {
				if (((DeviceInfo) deviceInfoList.get(i)).getDeviceId().equals(deviceId)) {
					deviceInfoList.remove(i);
					break;
				}
			}
		}
	}

	@Override
	public List getDeviceInfoList() {
		// Returns the shared list itself, not a copy; the lock is released on return, so it does
		// not cover the caller's later use.
		synchronized (deviceInfoList) {
			return deviceInfoList;
		}
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or listing the interfaces fails.
	 */
	public String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (SocketException ex) {
			if (MultiscreenManager.LOGOUT) {
				ex.printStackTrace();
			}
	    }
	    return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sBinder;
	}

	@Override
	public void onCreate() {
		exitThreadFlag = false;
		// The multicast lock is taken before the receiver thread opens its socket.
		allowMulticast();
		multicastReceiver = new MulticastReceiver(this);
		multicastReceiver.start();
		new DeviceTimeoutChecker(this).start();
		
		regMulticastBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		// The timeout checker sees this only after its current sleep ends, which can take up to 10
		// s; closing the socket next stops the receiver.
		exitThreadFlag = true;
		if (multicastReceiver != null) {
			multicastReceiver.closeSocket();
			multicastReceiver = null;
		}
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}
		synchronized (deviceInfoList) {
			// Clears the static list so that devices found by this instance are not reported after
			// it is destroyed.
			getDeviceInfoList().clear();
		}
		if (receiver != null) {
			// Unregisters the receiver only if regMulticastBroadcastReceiver registered it.
			MulticastService.this.unregisterReceiver(receiver);
		}
	}

	/**
	 * 组播服务绑定类
	 */
	public class ServiceBinder extends Binder {

		/**
		 * Lets bound clients reach the service through its IMultiScreen interface.
		 */
		public IMultiScreen getService() {
			return MulticastService.this;
		}
		
	}
}
