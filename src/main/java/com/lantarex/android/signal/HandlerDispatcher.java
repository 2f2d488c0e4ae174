/*
 * Posts each slot call as a QueuedEvent message to a DispatchHandler, which runs it on that
 * handler's looper thread; in blocking mode the sender waits until the slot has run.
 */
package com.lantarex.android.signal;

import android.os.Message;

import com.lantarex.android.sortedmap.Logger;

abstract class HandlerDispatcher extends Dispatcher {

	private final DispatchHandler handler;
	private final String threadName;

	HandlerDispatcher(boolean blocking, DispatchHandler handler, String threadName) {
		super(blocking);
		this.handler = handler;
		this.threadName = threadName;
	}

	@Override
	public <SlotType extends Slot> void dispatch(boolean blocking, boolean forceBlocking, long delay, SlotType slot, Object payload) {
		Message message = Message.obtain();
		QueuedEvent event = new QueuedEvent(slot, payload, blocking);
		message.obj = event;
		message.what = 0;

		// Discards all events still pending on this handler before posting the new one.
		if (forceBlocking) {
			handler.removeMessages(0);
		}

		if (!blocking) {
			handler.sendMessageDelayed(message, delay);
		} else {
			Logger.debug(this, "blocking for event delegated to " + threadName);
			// Locking before posting means the handler's notify cannot run until wait releases the
			// monitor, so the wakeup cannot be missed.
			synchronized (event) {
				handler.sendMessageDelayed(message, delay);
				try {
					// Waits on this event's monitor until DispatchHandler notifies after running
					// the slot.
					event.wait();
				} catch (InterruptedException e) {
					Logger.warnWithTrace(this, e);
				}
			}
			Logger.debug(this, "unblocked by event delegated to " + threadName);
		}
	}
}
