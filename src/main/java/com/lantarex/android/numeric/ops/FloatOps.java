/*
 * Arithmetic handler computing in float after floatValue conversion, so wider inputs may lose
 * precision; division by zero gives Infinity or NaN rather than throwing, so 0f / 0 is NaN.
 */
package com.lantarex.android.numeric.ops;

import com.lantarex.android.numeric.Arithmetic;

public class FloatOps implements Arithmetic {
	public float toFloat(Number number) { return number.floatValue(); }

	@Override
	public Number add(Number lhs, Number rhs) {
		return toFloat(lhs) + toFloat(rhs);
	}

	@Override
	public Number subtract(Number lhs, Number rhs) {
		return toFloat(lhs) - toFloat(rhs);
	}

	@Override
	public Number multiply(Number lhs, Number rhs) {
		return toFloat(lhs) * toFloat(rhs);
	}

	@Override
	public Number divide(Number lhs, Number rhs) {
		return toFloat(lhs) / toFloat(rhs);
	}
}
