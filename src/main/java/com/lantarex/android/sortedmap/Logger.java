/*
 * Static wrappers over android.util.Log at debug, info, warn and error levels, plus variants that
 * log a Throwable's stack trace string. Each tag is "[Blog] " followed by a name derived from the
 * source object. Also escapes text for embedding in quoted strings.
 */
package com.lantarex.android.sortedmap;

import android.util.Log;

public abstract class Logger {
	private static String tagFor(Object ob) {
		if (ob == null)
			return "[Blog]";
		// A Class gives its simple name, or its full name when the simple name is empty, as with
		// anonymous classes. A String is used as is, and any other object gives its class name the
		// same way. tagFor("x") is "[Blog] x"; a ByteString instance gives "[Blog] ByteString".
		return "[Blog] " + (ob == null ? "null" : (ob instanceof Class ? ((Class)ob).getSimpleName().length() > 0 ? ((Class)ob).getSimpleName(): ((Class)ob).getName() : (ob instanceof String ? (String)ob : ob.getClass().getSimpleName().length() > 0 ? ob.getClass().getSimpleName() : ob.getClass().getName())));
	}

	public static void debug(Object src, String message) {
		Log.d(tagFor(src), message);
	}

	public static void info(Object src, String message) {
		Log.i(tagFor(src), message);
	}

	public static void warn(Object src, String message) {
		Log.w(tagFor(src), message);
	}

	public static void error(Object src, String message) {
		Log.e(tagFor(src), message);
	}

	public static void infoWithTrace(Object src, Throwable ex) {
		info(src, Log.getStackTraceString(ex));
	}

	public static void warnWithTrace(Object src, Throwable ex) {
		warn(src, Log.getStackTraceString(ex));
	}

	public static void errorWithTrace(Object src, Throwable ex) {
		error(src, Log.getStackTraceString(ex));
	}

	public static String escape(String s) {
		// Backslashes are doubled first so the escapes added for quotes and newlines are not
		// escaped again: a"b becomes a\"b.
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}
}
