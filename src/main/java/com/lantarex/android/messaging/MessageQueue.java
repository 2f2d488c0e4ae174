/*
 * Contract for delayed posting of integer-typed messages, plus checking or removing pending ones
 * by type.
 */
package com.lantarex.android.messaging;

public interface MessageQueue {
	public boolean sendMessageDelayed2(int what, Object message, long delayMillis);

	public boolean hasMessages(int what);
	public void removeMessages(int what);

	public void removeMessages(int what, Object token);
}
