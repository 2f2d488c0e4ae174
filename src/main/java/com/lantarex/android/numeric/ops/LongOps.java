/*
 * Arithmetic handler computing in long after longValue conversion; fractional inputs are truncated
 * first, so 2.9 times 3 gives 6, and division by zero throws ArithmeticException.
 */
package com.lantarex.android.numeric.ops;

import com.lantarex.android.numeric.Arithmetic;

public class LongOps implements Arithmetic {
	public long toLong(Number number) { return number.longValue(); }

	@Override
	public Number add(Number lhs, Number rhs) {
		return toLong(lhs) + toLong(rhs);
	}

	@Override
	public Number subtract(Number lhs, Number rhs) {
		return toLong(lhs) - toLong(rhs);
	}

	@Override
	public Number multiply(Number lhs, Number rhs) {
		return toLong(lhs) * toLong(rhs);
	}

	@Override
	public Number divide(Number lhs, Number rhs) {
		return toLong(lhs) / toLong(rhs);
	}
}
