/*
 * Callback contract that receives a message's integer type and its attached object.
 */
package com.lantarex.android.messaging;

public interface MessageHandler {
	public void dispatch(int what, Object obj);
}
