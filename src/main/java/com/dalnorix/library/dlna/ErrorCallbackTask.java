/*
 * Carries a failure to a listener's onDispatchError when run; BaseDispatcher.postError posts it to
 * the main thread.
 */
package com.dalnorix.library.dlna;

class ErrorCallbackTask implements Runnable {

	final BaseDispatcher dispatcher;
	final OnDispatchListener listener;
	final Exception exception;

	ErrorCallbackTask(BaseDispatcher dispatcher,
			OnDispatchListener listener, Exception exception) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.exception = exception;
	}

	@Override
	public void run() {
		// postError never posts for a null listener.
		listener.onDispatchError(exception);
	}

}
