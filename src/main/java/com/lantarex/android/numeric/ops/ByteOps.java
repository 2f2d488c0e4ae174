package com.lantarex.android.numeric.ops;

import com.lantarex.android.numeric.Arithmetic;

/**
 * Operands narrow to byte, but byte arithmetic promotes to int, so results box as Integer: 100 +
 * 100 gives 200.
 */
public class ByteOps implements Arithmetic {
	public byte toByte(Number number) { return number.byteValue(); }

	@Override
	public Number add(Number lhs, Number rhs) {
		return toByte(lhs) + toByte(rhs);
	}

	@Override
	public Number subtract(Number lhs, Number rhs) {
		return toByte(lhs) - toByte(rhs);
	}

	@Override
	public Number multiply(Number lhs, Number rhs) {
		return toByte(lhs) * toByte(rhs);
	}

	@Override
	public Number divide(Number lhs, Number rhs) {
		return toByte(lhs) / toByte(rhs);
	}
}
