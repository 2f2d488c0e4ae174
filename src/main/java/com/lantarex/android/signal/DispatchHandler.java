package com.lantarex.android.signal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DispatchHandler extends Handler {
	public DispatchHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		QueuedEvent event = (QueuedEvent) msg.obj;
		event.slot.invoke(event.payload);
		// Wakes the sender waiting on this event in HandlerDispatcher.dispatch, after the slot
		// has run.
		if (event.blocking) {
			synchronized (event) {
				event.notify();
			}
		}
	}
}
