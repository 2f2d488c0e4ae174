/*
 * Maps each boxed numeric class to an Operations wrapper around an Arithmetic handler, so generic
 * code can fetch arithmetic by type and get results cast to that type. The six built-in handlers
 * register during static initialization, filling the shared handlers map. get looks a class up
 * there and returns null for any class that was never registered. Each arithmetic method delegates
 * to the wrapped handler and casts the Number it returns to T.
 */
package com.lantarex.android.numeric;

import com.lantarex.android.numeric.ops.ByteOps;
import com.lantarex.android.numeric.ops.DoubleOps;
import com.lantarex.android.numeric.ops.FloatOps;
import com.lantarex.android.numeric.ops.IntOps;
import com.lantarex.android.numeric.ops.LongOps;
import com.lantarex.android.numeric.ops.ShortOps;

import java.util.HashMap;

public class Operations<T extends Number> implements BinaryOps<T>, Operable<T> {
	/**
	 * Must be declared before the register calls below, because static fields initialize in
	 * textual order and register writes into this map.
	 */
	private static final HashMap<Class<?>, Operations<?>> handlers = new HashMap<Class<?>, Operations<?>>();
	
	private static final Operations<Byte>    byteOps = register(Byte   .class, new ByteOps   ());
	private static final Operations<Short>   shortOps= register(Short  .class, new ShortOps  ());
	private static final Operations<Integer> intOps  = register(Integer.class, new IntOps    ());
	private static final Operations<Long>    longOps = register(Long   .class, new LongOps   ());
	private static final Operations<Float>   floatOps= register(Float  .class, new FloatOps  ());
	private static final Operations<Double>  doubleOps=register(Double .class, new DoubleOps ());

    public static Operations<Float> getFloatOps() {
        return floatOps;
    }

    @SuppressWarnings("unchecked")
	public static <T extends Number> Operations<T> get(Class<T> clazz) {
		return (Operations<T>) handlers.get(clazz);
	}
	
	public static <T extends Number> Operations<T> register(Class<T> clazz, Arithmetic operations) {
		Operations<T> ret = new Operations<T>(operations);
		// Registering a class that already has a handler throws a RuntimeException.
		if (handlers.put(clazz, (Operations<?>) ret) != null) {
			throw new RuntimeException("You shouldn't overwrite existing operations handlers!");
		}
        return ret;
	}
	
	private Arithmetic handler;

	private Operations(Arithmetic arithmetic) {
		handler = arithmetic;
	}

    @SuppressWarnings("unchecked")
	@Override
    public T add(Number lhs, Number rhs) { return (T) handler.add(lhs, rhs); }
    @SuppressWarnings("unchecked")
	@Override
    public T subtract(Number lhs, Number rhs) { return (T) handler.subtract(lhs, rhs); }
    @SuppressWarnings("unchecked")
	@Override
    public T multiply(Number lhs, Number rhs) { return (T) handler.multiply(lhs, rhs); }
    @SuppressWarnings("unchecked")
	@Override
    public T divide(Number lhs, Number rhs) { return (T) handler.divide(lhs, rhs); }

	@Override
	public Operations<T> asOperations() {
		return this;
	}
}
