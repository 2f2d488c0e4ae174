/*
 * Slot that casts the payload, unchecked, to T1 before calling call.
 */
package com.lantarex.android.signal;

public abstract class OneArgSlot<T1> extends Slot {
	@Override
	@SuppressWarnings("unchecked")
	void invoke(Object payload) {
		call((T1) payload);
	}

	public abstract void call(T1 t1);
}
