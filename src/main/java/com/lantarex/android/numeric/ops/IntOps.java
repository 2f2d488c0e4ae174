/*
 * Arithmetic handler narrowing operands with intValue and computing in int: overflow wraps
 * silently, division truncates toward zero so 7 / -2 is -3, and dividing by zero throws
 * ArithmeticException.
 */
package com.lantarex.android.numeric.ops;

import com.lantarex.android.numeric.Arithmetic;

public class IntOps implements Arithmetic {
	public int toInt(Number number) { return number.intValue(); }

	@Override
	public Number add(Number lhs, Number rhs) {
		return toInt(lhs) + toInt(rhs);
	}

	@Override
	public Number subtract(Number lhs, Number rhs) {
		return toInt(lhs) - toInt(rhs);
	}

	@Override
	public Number multiply(Number lhs, Number rhs) {
		return toInt(lhs) * toInt(rhs);
	}

	@Override
	public Number divide(Number lhs, Number rhs) {
		return toInt(lhs) / toInt(rhs);
	}
}
