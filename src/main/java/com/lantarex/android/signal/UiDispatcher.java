/*
 * Dispatcher that posts slot calls to the main looper, so slots run on the UI thread.
 */
package com.lantarex.android.signal;

import android.os.Looper;

class UiDispatcher extends HandlerDispatcher {
	UiDispatcher(boolean blocking) {
		super(blocking, new DispatchHandler(Looper.getMainLooper()), "UiEventThread");
	}

	@Override
	Dispatcher asBlocking() {
		return new UiDispatcher(true);
	}
}
