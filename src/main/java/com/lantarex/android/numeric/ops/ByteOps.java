package com.lantarex.android.numeric.ops;

import com.lantarex.android.numeric.Arithmetic;

/**
 * Operands narrow to byte, and each result is narrowed back to byte, so 100 + 100 wraps to -56.
 */
public class ByteOps implements Arithmetic {
	public byte toByte(Number number) { return number.byteValue(); }

	@Override
	public Number add(Number lhs, Number rhs) {
		return (byte) (toByte(lhs) + toByte(rhs));
	}

	@Override
	public Number subtract(Number lhs, Number rhs) {
		return (byte) (toByte(lhs) - toByte(rhs));
	}

	@Override
	public Number multiply(Number lhs, Number rhs) {
		return (byte) (toByte(lhs) * toByte(rhs));
	}

	@Override
	public Number divide(Number lhs, Number rhs) {
		return (byte) (toByte(lhs) / toByte(rhs));
	}
}
