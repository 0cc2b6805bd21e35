/*
 * Holds the settings shared by the discovery code. The discovery command, buffer size and device
 * timeout are constants that only this package can read. The multicast address, port, TTL,
 * timeouts and IP separator are public, non-final statics, so other code can change them, and the
 * new value applies wherever it is read next.
 */
package com.dalnorix.library.dlna.multicast;

/**
 * 组播服务配置类
 */
public final class MulticastServiceConfig {

	/**
	 * 发现新设备的字段名
	 */
	protected static final String DISCOVER_NEW_DEVICE = "alive_req";
	/**
	 * 数据包最大值
	 */
	protected static final int BUFFER_SIZE = 1024;
	/**
	 * 已连接设备的超时时间
	 */
	protected static final int ONLINE_DEVICE_TIMEOUT = 10 * 1000 * 1;
	/**
	 * 组播广播范围
	 */
	public static int BROADCAST_AREA = 1;
	/**
	 * 组播IP地址
	 */
	public static String MULTICAST_IP = "239.255.255.250";
	/**
	 * 组播端口号
	 */
	public static int MULTICAST_PORT = 3300;
	/**
	 * 连接超时时间
	 */
	public static int CONNECT_TIME_OUT = 60 * 1000;
	/**
	 * Ping 连接超时时间，ms
	 */
	public static int PING_CONNECT_TIME_OUT = 5 * 1000;
	/**
	 * Ping 读取超时时间，ms
	 */
	public static int PING_READ_TIME_OUT = 1 * 1000;
	/**
	 * IP 地址分隔符
	 */
	public static String IP_SEPARATOR = ",";
	
	/**
	 * The private constructor stops the class from being instantiated.
	 */
	private MulticastServiceConfig() {}
	
}
