package com.lantarex.android.signal;

import java.util.ArrayList;

/**
 * Five-argument signal (prompts, file reads and five-field messages).
 */
public class PromptEvent<T1, T2, T3, T4, T5> extends Signal<FiveArgSlot<T1,T2,T3,T4,T5>> {
	public void emit(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5) {
		// Wrapped in a five-element list; FiveArgSlot drops payloads of any other size.
		ArrayList<Object> ts = new ArrayList<Object>(5);
		ts.add(t1);
		ts.add(t2);
		ts.add(t3);
		ts.add(t4);
		ts.add(t5);
		super.emit(ts);
	}
}
