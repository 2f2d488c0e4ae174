package com.lantarex.android.numeric;

/**
 * The four binary operations, giving results of type T.
 */
public interface BinaryOps<T> {
	T add(Number lhs, Number rhs);
	T subtract(Number lhs, Number rhs);
	T multiply(Number lhs, Number rhs);
	T divide(Number lhs, Number rhs);
}
