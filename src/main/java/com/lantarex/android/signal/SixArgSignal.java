package com.lantarex.android.signal;

import java.util.ArrayList;

public class SixArgSignal<T1, T2, T3, T4, T5, T6> extends Signal<SixArgSlot<T1,T2,T3,T4,T5,T6>> {
	public void emit(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6) {
		// Wrapped in a six-element list; SixArgSlot drops payloads of any other size.
		ArrayList<Object> ts = new ArrayList<Object>(6);
		ts.add(t1);
		ts.add(t2);
		ts.add(t3);
		ts.add(t4);
		ts.add(t5);
		ts.add(t6);
		super.emit(ts);
	}
}
