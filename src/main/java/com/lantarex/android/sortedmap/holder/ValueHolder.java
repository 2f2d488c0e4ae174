package com.lantarex.android.sortedmap.holder;

/**
 * A slot a listener or reader fills in with one value, read back by whoever made it.
 */
public class ValueHolder<T> {
	private T value;

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
