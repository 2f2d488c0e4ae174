package com.lantarex.android.numeric.ops;

import com.lantarex.android.numeric.Arithmetic;

/**
 * Operands narrow to short, but arithmetic promotes to int: 30000 + 30000 returns Integer 60000.
 */
public class ShortOps implements Arithmetic {
	public short toShort(Number number) { return number.shortValue(); }

	@Override
	public Number add(Number lhs, Number rhs) {
		return toShort(lhs) + toShort(rhs);
	}

	@Override
	public Number subtract(Number lhs, Number rhs) {
		return toShort(lhs) - toShort(rhs);
	}

	@Override
	public Number multiply(Number lhs, Number rhs) {
		return toShort(lhs) * toShort(rhs);
	}

	@Override
	public Number divide(Number lhs, Number rhs) {
		return toShort(lhs) / toShort(rhs);
	}
}
