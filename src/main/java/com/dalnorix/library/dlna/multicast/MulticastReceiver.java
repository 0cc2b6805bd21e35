/*
 * Thread that opens the service's multicast socket, then loops receiving datagrams into one reused
 * buffer and turns each discovery packet into an entry in the shared device list. A known source
 * address refreshes the existing DeviceInfo in place, and an unknown one appends a new entry. In
 * both cases the arrival time is recorded for DeviceTimeoutChecker to expire devices. The loop
 * ends when the socket is closed or set to null, which closeSocket does from the service's
 * onDestroy, or on any exception.
 */
package com.dalnorix.library.dlna.multicast;

import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.MultiscreenManager;

import java.net.DatagramPacket;
import java.net.InetAddress;

class MulticastReceiver extends Thread {

	final MulticastService service;
	/**
	 * Reused for every receive; a datagram longer than BUFFER_SIZE (1024) bytes is cut off at that
	 * length by DatagramPacket.
	 */
	private byte[] buffer = new byte[MulticastServiceConfig.BUFFER_SIZE];
	
	public MulticastReceiver(MulticastService multicastService) {
		this.service = multicastService;
	}
	
	/**
	 * Called from the service's onDestroy. Closing the socket makes a blocked receive in run
	 * throw, which ends the receive loop; errors here are logged only when LOGOUT is set.
	 */
	final void closeSocket() {
		try {
			service.multicastSocket.leaveGroup(InetAddress.getByName(MulticastServiceConfig.MULTICAST_IP));
			service.multicastSocket.disconnect();
			service.multicastSocket.close();
			service.multicastSocket = null;
		} catch (Exception e) {
			if (MultiscreenManager.LOGOUT) {
				e.printStackTrace();
			}
		}
	}
	
	private void handlePacket(byte[] receivedData) {
		// Uses the platform default charset. The whole 1024-byte buffer is passed in, not the
		// received length, so trim is what strips the zero bytes left after the message.
		String receivedPackage = new String(receivedData).trim();
		PackageHead packet = service.parseReqPackage(receivedPackage);
		if (packet != null) {
			packet.getCmdDstAdd();
			// The header's "f" attribute serves as the device ID; packets without it are dropped.
			String deviceId = packet.getCmdSrcAdd();
			if (deviceId == null) {
				return;
			}
			if (MulticastServiceConfig.DISCOVER_NEW_DEVICE.equals(packet.getCmd())) {
				// The timestamp is refreshed for every discovery packet, whether the device is new
				// or already known.
				service.addOrUpdateOnlineDeviceTime(deviceId);
				// Holding the list's lock keeps this lookup-then-add atomic with respect to
				// removeTimeoutDeviceInfo and onDestroy, which lock the same object.
				synchronized (MulticastService.deviceInfoList) {
					boolean newDevice = true;
					for(int i  = 0; i < MulticastService.deviceInfoList.size(); i++){
						DeviceInfo info = (DeviceInfo) MulticastService.deviceInfoList.get(i);
						if (info.getDeviceId().equals(deviceId)) {
							newDevice = false;
							info.setDeviceName(((DeviceDiscoverData)packet).getDeviceName());
							info.setCtrlAddress(((DeviceDiscoverData)packet).getCtrlAddress());
							info.setDeviceType(((DeviceDiscoverData)packet).getDeviceType());
							info.setVersion(((DeviceDiscoverData)packet).getVersion());
							info.setUserId(((DeviceDiscoverData)packet).getUserId());
							info.setMac(((DeviceDiscoverData)packet).getMac());
							break;
						}
					}
					// No entry had this ID, so a new DeviceInfo is filled from the packet and
					// appended.
					if(newDevice == true){
						DeviceInfo info = new DeviceInfo();
						info.setDeviceId(deviceId);
						info.setDeviceName(((DeviceDiscoverData)packet).getDeviceName());
						info.setCtrlAddress(((DeviceDiscoverData)packet).getCtrlAddress());
						info.setDeviceType(((DeviceDiscoverData)packet).getDeviceType());
						info.setVersion(((DeviceDiscoverData)packet).getVersion());
						info.setUserId(((DeviceDiscoverData)packet).getUserId());
						info.setMac(((DeviceDiscoverData)packet).getMac());
						MulticastService.deviceInfoList.add(info);
					}
				}
			}
		}
	}
	
	@Override
	public void run() {
		super.run();

		try {
			service.openMulticastSocket();
			while(service.multicastSocket != null && !service.multicastSocket.isClosed()) {
				byte[] receivedData = null;
				receivedData = buffer;
	
				// Zeroing the buffer keeps the tail of an earlier, longer packet from following a
				// shorter one, because handlePacket reads the whole array.
				for (int i = 0; i < MulticastServiceConfig.BUFFER_SIZE; i++) {
					buffer[i] = 0;
				}
				DatagramPacket receivedDataPacket = new DatagramPacket(receivedData, receivedData.length);
				
				service.multicastSocket.receive(receivedDataPacket);
				handlePacket(receivedData);
			}
		} catch (Exception e) {
			if (MultiscreenManager.LOGOUT) {
				e.printStackTrace();
			}
			// After any failure, including the one caused by closeSocket, the socket leaves the
			// group and is closed if it is still open, and the thread ends.
			try {
				if (service.multicastSocket != null && !service.multicastSocket.isClosed()) {
					service.multicastSocket.leaveGroup(InetAddress.getByName(MulticastServiceConfig.MULTICAST_IP));
					service.multicastSocket.close();
				}
			} catch (Exception e2) {
				if (MultiscreenManager.LOGOUT) {
					e2.printStackTrace();
				}
			}
		}
	}
}
