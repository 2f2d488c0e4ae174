package com.lantarex.android.signal;

public abstract class Slot {
	/**
	 * Assigned by Signal.connect before the slot is stored, and used by emit.
	 */
	Dispatcher dispatcher;

	Slot() { }

	/**
	 * Invokes this Slot with the given payload, or call() with payload expanded to arguments if this is a list.
	 */
	abstract void invoke(Object payload);
}
