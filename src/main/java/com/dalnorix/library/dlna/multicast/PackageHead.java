/*
 * Carries the header of a discovery packet: command, source address, destination address and
 * sequence number, all set by the parser from the "h" element's attributes. The receiver uses the
 * source address as the device ID and the command to choose how to handle the packet.
 */
package com.dalnorix.library.dlna.multicast;

import java.io.Serializable;

/**
 * 数据包头部信息
 * 用于UDP广播通信
 */
class PackageHead implements Serializable {
	
	private String cmd = null;    // 命令字
	private String cmdSrcAdd = null;	// 发送源
	private String cmdDstAdd = null;	// 目的地址
	/**
	 * Set from the "s" attribute, or 0 when that attribute is missing or not a number.
	 */
	private int pkgId = 0;	// 包序号
	
	public PackageHead() {
	}
	
	public void setPkgId(int pkgId) {
		this.pkgId = pkgId;
	}
	
	public String getCmd() {
		return cmd;
	}

	public String getCmdSrcAdd() {
		return cmdSrcAdd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCmdDstAdd() {
		return cmdDstAdd;
	}

	public void setCmdSrcAdd(String cmdSrcAdd) {
		this.cmdSrcAdd = cmdSrcAdd;
	}

	public void setCmdDstAdd(String cmdDstAdd) {
		this.cmdDstAdd = cmdDstAdd;
	}

	@Override
	public String toString() {
		return "PackageHead [cmd=" + cmd + ", cmdSrcAdd=" + cmdSrcAdd
				+ ", cmdDstAdd=" + cmdDstAdd + ", pkgId=" + pkgId + "]";
	}
}
