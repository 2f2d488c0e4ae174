package com.lantarex.android.numeric.ops;

import com.lantarex.android.numeric.Arithmetic;

/**
 * Operands narrow to short, and each result is narrowed back to short, so 30000 + 30000 wraps to
 * -5536.
 */
public class ShortOps implements Arithmetic {
	public short toShort(Number number) { return number.shortValue(); }

	@Override
	public Number add(Number lhs, Number rhs) {
		return (short) (toShort(lhs) + toShort(rhs));
	}

	@Override
	public Number subtract(Number lhs, Number rhs) {
		return (short) (toShort(lhs) - toShort(rhs));
	}

	@Override
	public Number multiply(Number lhs, Number rhs) {
		return (short) (toShort(lhs) * toShort(rhs));
	}

	@Override
	public Number divide(Number lhs, Number rhs) {
		return (short) (toShort(lhs) / toShort(rhs));
	}
}
