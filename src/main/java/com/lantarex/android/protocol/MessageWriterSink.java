/*
 * Slot that hands each emitted byte array to the MessageWriter queue, leaving the actual writing
 * to that thread.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.signal.OneArgSlot;

public class MessageWriterSink extends OneArgSlot<byte[]>
{
	private MessageWriter writer;

	public MessageWriterSink(MessageWriter writer)
	{
		this.writer = writer;
	}

	@Override
	public void call(byte[] t)
	{
		this.writer.enqueue(t);
	}
}
