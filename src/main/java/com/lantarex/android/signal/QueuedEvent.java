/*
 * Carries one pending slot call, and serves as the monitor a blocking sender waits on.
 */
package com.lantarex.android.signal;

class QueuedEvent {
	final Slot slot;
	final Object payload;
	final boolean blocking;
	
	QueuedEvent(Slot slot, Object payload, boolean blocking) {
		this.slot = slot;
		this.payload = payload;
		this.blocking = blocking;
	}
}
