/*
 * Arithmetic handler that converts both operands with doubleValue and computes in double,
 * returning a boxed Double; division by zero follows IEEE rules, so 1.0 / 0 yields Infinity.
 */
package com.lantarex.android.numeric.ops;

import com.lantarex.android.numeric.Arithmetic;

public class DoubleOps implements Arithmetic {
	public double toDouble(Number number) { return number.doubleValue(); }

	@Override
	public Number add(Number lhs, Number rhs) {
		return toDouble(lhs) + toDouble(rhs);
	}

	@Override
	public Number subtract(Number lhs, Number rhs) {
		return toDouble(lhs) - toDouble(rhs);
	}

	@Override
	public Number multiply(Number lhs, Number rhs) {
		return toDouble(lhs) * toDouble(rhs);
	}

	@Override
	public Number divide(Number lhs, Number rhs) {
		return toDouble(lhs) / toDouble(rhs);
	}
}
