package com.dalnorix.library.dlna;

/**
 * Called on the main thread with the device's answer, or with the reason it failed.
 */
public interface OnDispatchListener {

	void onDispatchSuccess(String result);

	void onDispatchError(Exception e);
}
