/*
 * Dispatcher invoking the slot immediately on the emitting thread, so delay and blocking flags
 * have no effect.
 */
package com.lantarex.android.signal;

class DirectDispatcher extends Dispatcher {
	DirectDispatcher(boolean blocking) { super(false); }

	@Override
	<SlotType extends Slot> void dispatch(boolean blocking, boolean forceBlocking, long delay, SlotType slot, Object payload) {
		slot.invoke(payload);
	}

	@Override
	Dispatcher asBlocking() {
		return this;
	}
}
