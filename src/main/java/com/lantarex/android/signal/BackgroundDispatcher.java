/*
 * Dispatcher running slots on one shared HandlerThread, started once during class initialization;
 * every instance, blocking or not, posts to that same thread's looper.
 */
package com.lantarex.android.signal;

import android.os.HandlerThread;

class BackgroundDispatcher extends HandlerDispatcher {
	private static final HandlerThread thread;
	static {
		thread = new HandlerThread("BackgroundThread");
		thread.start();
	}

	BackgroundDispatcher(boolean blocking) {
		super(blocking, new DispatchHandler(thread.getLooper()), thread.getName());
	}

	@Override
	Dispatcher asBlocking() {
		return new BackgroundDispatcher(true);
	}
}
