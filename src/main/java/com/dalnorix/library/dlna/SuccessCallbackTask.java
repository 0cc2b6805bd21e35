/*
 * Carries a response body to the listener's onDispatchSuccess when run; BaseDispatcher.postMessage
 * posts it to the main thread and skips null listeners.
 */
package com.dalnorix.library.dlna;

class SuccessCallbackTask implements Runnable {

	final BaseDispatcher dispatcher;
	final OnDispatchListener listener;
	final String message;

	SuccessCallbackTask(BaseDispatcher dispatcher,
			OnDispatchListener listener, String message) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.message = message;
	}

	@Override
	public void run() {
		listener.onDispatchSuccess(message);
	}

}
