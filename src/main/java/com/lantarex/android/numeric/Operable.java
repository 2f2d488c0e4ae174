/*
 * Anything that can expose an Operations instance for its numeric type.
 */
package com.lantarex.android.numeric;

public interface Operable<T extends Number> {
	public Operations<T> asOperations();
}
