/*
 * Base for strategies choosing where a slot runs: on the caller, on the main looper, or on a
 * shared background thread. The static getters lazily create one non-blocking instance of each,
 * and asBlocking returns a variant built with its blocking flag set.
 */
package com.lantarex.android.signal;

public abstract class Dispatcher {
	private static Dispatcher direct, ui, background;
	
	public static Dispatcher getDirect() {
		if (direct == null) {
			direct = new DirectDispatcher(false);
		}
		return direct;
	}
	public static Dispatcher getUi() {
		if (ui == null) {
			ui = new UiDispatcher(false);
		}
		return ui;
	}
	public static Dispatcher getBackground() {
		if (background == null) {
			background = new BackgroundDispatcher(false);
		}
		return background;
	}

	final boolean blocking;

	Dispatcher(boolean blocking) {
		this.blocking = blocking;
	}

	/**
	 * Returns the blocking variant of this {@link Dispatcher}.
	 */
	abstract Dispatcher asBlocking();
	
	abstract <SlotType extends Slot> void dispatch(boolean blocking, boolean forceBlocking, long delay, SlotType slot, Object payload);
}
