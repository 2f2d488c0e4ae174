/*
 * Slot unpacking a three-element list into call's arguments; payloads that are not an ArrayList of
 * exactly three elements are silently dropped.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public abstract class ThreeArgSlot<T1, T2, T3> extends Slot {
	@Override
	@SuppressWarnings("unchecked")
	void invoke(Object payload) {
		if (!(payload instanceof ArrayList<?>)) return;
		
		ArrayList<Object> list = (ArrayList<Object>) payload;
		if (list.size() != 3) return;
		
		call((T1) list.get(0), (T2) list.get(1), (T3) list.get(2));
	}

	public abstract void call(T1 t1, T2 t2, T3 t3);
}
