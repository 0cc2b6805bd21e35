/*
 * Exposes the list of discovered devices; MulticastService implements it and hands itself out
 * through its binder.
 */
package com.dalnorix.library.dlna.multicast;

import java.util.List;

public interface IMultiScreen {
	
	public List getDeviceInfoList();
}
