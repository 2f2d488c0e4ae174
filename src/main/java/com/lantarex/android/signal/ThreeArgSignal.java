/*
 * Signal whose emit packs three arguments, in order, into a list payload for ThreeArgSlot.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class ThreeArgSignal<T1, T2, T3> extends Signal<ThreeArgSlot<T1,T2,T3>> {
	public void emit(T1 t1, T2 t2, T3 t3) {
		ArrayList<Object> ts = new ArrayList<Object>(3);
		ts.add(t1);
		ts.add(t2);
		ts.add(t3);
		super.emit(ts);
	}
}
