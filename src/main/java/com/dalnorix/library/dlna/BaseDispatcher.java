/*
 * Runs dispatch work on a cached thread pool and delivers each result or error to a listener on
 * the Android main thread. Subclasses call fetchUrl or submitTask for background work, and
 * postMessage or postError to report back. After release the shared executor is null, so later
 * fetches report an error instead of running.
 */
package com.dalnorix.library.dlna;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class BaseDispatcher implements IEventDispatcher {
	private ExecutorService executor = null;

	public BaseDispatcher() {
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * The empty url is checked before the executor, so it reports the empty-url error even after
	 * release.
	 */
	protected final void fetchUrl(String url,OnDispatchListener listener) {
		if(TextUtils.isEmpty(url)) {
			postError(listener, new IllegalStateException("Connection url is empty."));
		}else if(executor == null) {
			postError(listener, new IllegalStateException("HttpDispatcher need init first."));
		}else {
			executor.submit(new HttpGetTask(this, url, listener));
		}
	}
	
	@Override
	public void release() {
		if(executor != null) {
			executor.shutdown();
		}
		executor = null;
	}
	
	protected final void postError(OnDispatchListener listener, Exception e) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new ErrorCallbackTask(this, listener, e));
		}
	}

	protected final void postMessage(OnDispatchListener listener, String message) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new SuccessCallbackTask(this, listener, message));
		}
	}
	
	protected final void submitTask(Runnable task) {
		if (executor != null) {
			executor.submit(task);
		}
	}
}
