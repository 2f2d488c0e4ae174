/*
 * Signal packing its two arguments, in order, into a list payload.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class TwoArgSignal<T1, T2> extends Signal<TwoArgSlot<T1, T2>> {
	public void emit(T1 t1, T2 t2) {
		ArrayList<Object> ts = new ArrayList<Object>(2);
		ts.add(t1);
		ts.add(t2);
		super.emit(ts);
	}
}
