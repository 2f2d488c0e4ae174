/*
 * Signal whose emit packs four arguments, in order, into one list payload that FourArgSlot
 * unpacks.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class FourArgSignal<T1, T2, T3, T4> extends Signal<FourArgSlot<T1,T2,T3,T4>> {
	public void emit(T1 t1, T2 t2, T3 t3, T4 t4) {
		ArrayList<Object> ts = new ArrayList<Object>(4);
		ts.add(t1);
		ts.add(t2);
		ts.add(t3);
		ts.add(t4);
		super.emit(ts);
	}
}
