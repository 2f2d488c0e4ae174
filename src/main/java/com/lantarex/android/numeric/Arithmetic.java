/*
 * Binary operations typed over Number, implemented by each primitive-specific handler in ops.
 */
package com.lantarex.android.numeric;

public interface Arithmetic extends BinaryOps<Number> {
}
