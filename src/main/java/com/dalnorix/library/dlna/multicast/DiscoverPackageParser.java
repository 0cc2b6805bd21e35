/*
 * Reads a discovery packet from an XML pull parser and builds a DeviceDiscoverData from it. The
 * "h" header element supplies the command, source, destination and sequence number, but a packet
 * is created only when the command equals DISCOVER_NEW_DEVICE. The "d" element then fills the
 * device fields, but only once that packet exists. Other tags and events are skipped.
 */
package com.dalnorix.library.dlna.multicast;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class DiscoverPackageParser extends PackageParser {

	@Override
	public PackageHead parseDocument(XmlPullParser parser) {
		PackageHead packet = null;
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("h")) {    // 包头
						String cmd = parser.getAttributeValue(null, "c");	// 命令
						// A header with any other command creates nothing; if no header matches,
						// "d" elements are ignored and null is returned.
						if (MulticastServiceConfig.DISCOVER_NEW_DEVICE.equals(cmd)) {
							packet = new DeviceDiscoverData();
							packet.setCmd(cmd);
							packet.setCmdSrcAdd(parser.getAttributeValue(null, "f"));
							packet.setCmdDstAdd(parser.getAttributeValue(null, "t"));
							
							String s = parser.getAttributeValue(null, "s");
							// A missing or non-numeric "s" attribute gives sequence number 0.
							packet.setPkgId(parseIntOrDefault(s, 0));
						}
					} else if (tagName.equals("d") && packet instanceof DeviceDiscoverData) {	// 设备信息
						((DeviceDiscoverData) packet).setDeviceId(parser.getAttributeValue(null, "id"));
						((DeviceDiscoverData) packet).setDeviceName(parser.getAttributeValue(null, "name"));
						// 如果 ctrl_ips 字段有值，使用ctrl_ips的值
						String ctrl = parser.getAttributeValue(null, "ctrl");
						String ctrl_ips = parser.getAttributeValue(null, "ctrl_ips");
						
						// A non-empty ctrl_ips wins; otherwise the plain ctrl value, possibly
						// null, is used. For example, ctrl="a" with ctrl_ips="" stores "a".
						if (TextUtils.isEmpty(ctrl_ips)) {
							ctrl_ips = ctrl;
						}
						((DeviceDiscoverData) packet).setCtrlAddress(ctrl_ips);
						((DeviceDiscoverData) packet).setDeviceType(parser.getAttributeValue(null, "type"));
						((DeviceDiscoverData) packet).setVersion(parser.getAttributeValue(null, "version"));
						((DeviceDiscoverData) packet).setUserId(parser.getAttributeValue(null, "user_id"));
						((DeviceDiscoverData) packet).setMac(parser.getAttributeValue(null, "mac"));
					}
					break;
				default:
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();    
		} catch (IOException e) {
			e.printStackTrace();
		}
		return packet;
	}
}
