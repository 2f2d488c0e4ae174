/*
 * Signal emitting a single value directly as the payload, unwrapped.
 */
package com.lantarex.android.signal;

public class OneArgSignal<T1> extends Signal<OneArgSlot<T1>> {
	public OneArgSignal() {
		super();
	}

	public void emitValue(T1 t1) {
		super.emit(t1);
	}
}
