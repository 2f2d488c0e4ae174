/*
 * Reads fields, invokes methods and looks up methods by name through reflection, forcing access
 * with setAccessible so private members work too. Lookups use getDeclaredField and
 * getDeclaredMethod, so only members declared on the given class itself are found, not inherited
 * ones. Each reflection failure caught is wrapped in the unchecked ReflectionException, giving
 * callers one type to catch.
 */
package com.lantarex.android.sortedmap;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflection2 {
	public static Object getStaticField(Class<?> type, String name) throws ReflectionException {
		// Passes a null target, which Field.get accepts only for static fields.
		return getField(type, null, name);
	}

	public static Object getField(Class<?> type, Object target, String name) throws ReflectionException {
		try {
			final Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			// For an instance field the target must be an instance of type, otherwise the
			// IllegalArgumentException is wrapped.
			return f.get(target);
		} catch (IllegalArgumentException ex) {
			throw new ReflectionException(ex);
		} catch (IllegalAccessException ex) {
			throw new ReflectionException(ex);
		} catch (SecurityException ex) {
			throw new ReflectionException(ex);
		} catch (NoSuchFieldException ex) {
			throw new ReflectionException(ex);
		}
	}

	public static Object invokeNoArgMethod(Class<?> type, Object target, String name) throws ReflectionException {
		// An empty parameter array matches only the zero-argument overload of the name.
		return invokeMethod(type, target, name, new Class[0], new Object[0]);
	}

	public static Object invokeMethod(Class<?> type, Object target, String name, Class<?>[] parameterTypes,
									  Object[] args) throws ReflectionException {
		try {
			final Method m = type.getDeclaredMethod(name, parameterTypes);
			m.setAccessible(true);
			return m.invoke(target, args);
		} catch (InvocationTargetException ex) {
			// An exception thrown by the invoked method itself arrives wrapped twice, so
			// getCause().getCause() yields the original.
			throw new ReflectionException(ex);
		} catch (NoSuchMethodException ex) {
			throw new ReflectionException(ex);
		} catch (IllegalAccessException ex) {
			throw new ReflectionException(ex);
		} catch (IllegalArgumentException ex) {
			throw new ReflectionException(ex);
		} catch (SecurityException ex) {
			throw new ReflectionException(ex);
		}
	}

	/**
	 * Returns the Method already made accessible, so callers can invoke it repeatedly without
	 * another lookup.
	 */
	public static Method getMethod(Class<?> type, String name, Class<?>[] parameterTypes) throws ReflectionException {
		try {
			final Method m = type.getDeclaredMethod(name, parameterTypes);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException ex) {
			throw new ReflectionException(ex);
		} catch (IllegalArgumentException ex) {
			throw new ReflectionException(ex);
		} catch (SecurityException ex) {
			throw new ReflectionException(ex);
		}
	}

	/**
	 * Unchecked, so the throws clauses above do not force callers to catch it.
	 */
	public static class ReflectionException extends RuntimeException {
		public ReflectionException(Throwable t) {
			super(t);
		}
	}
}
