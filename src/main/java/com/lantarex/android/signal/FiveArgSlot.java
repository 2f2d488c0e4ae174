package com.lantarex.android.signal;

import java.util.ArrayList;

public abstract class FiveArgSlot<T1, T2, T3, T4, T5> extends Slot {
	@Override
	@SuppressWarnings("unchecked")
	void invoke(Object payload) {
		if (!(payload instanceof ArrayList<?>)) return;

		ArrayList<Object> list = (ArrayList<Object>) payload;
		if (list.size() != 5) return;

		call((T1) list.get(0), (T2) list.get(1), (T3) list.get(2), (T4) list.get(3), (T5) list.get(4));
	}

	public abstract void call(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
}
