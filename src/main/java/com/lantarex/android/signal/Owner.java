package com.lantarex.android.signal;

import java.util.HashSet;

public class Owner {
	// The set of Signals that this owner has, so it can clean up references to itself from them and other signals later
	HashSet<Signal<?>> signals = new HashSet<Signal<?>>();

	/**
	 * While false, signals skip this owner's slots; volatile so emit sees changes from other
	 * threads.
	 */
	volatile boolean alive = true;
	
	/**
	 * Only detaches from signals; alive keeps its current value.
	 */
	public void disconnectAll() {
		for (Signal<?> signal : signals) {
			synchronized (signal) {
				signal.slotsByOwner.remove(this);
			}
		}
		
		signals.clear();
	}
}
