/*
 * Observer that routes each unhandled message to the reader registered for its type and marks it
 * handled; types with no reader pass on untouched.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.protocol.ProtocolConstants.MessageType;
import com.lantarex.android.chat.Readers;
import com.lantarex.android.chat.Readers.Readable;

import java.util.HashMap;

public class MessageDispatcher extends MessageHandler
{

	private final HashMap<MessageType, Readable> handlers;

	public MessageDispatcher()
	{
		this.handlers = new HashMap<MessageType, Readers.Readable>();
	}

	public void register(Readable reader)
	{
		// A second reader for the same endpoint replaces the first.
		this.handlers.put(reader.getEndpoint(), reader);
	}

	@Override
	protected void handleMessage(Message2 msg)
	{
		if (msg.isHandled())
		{
			return;
		}

		Readable reader = this.handlers.get(msg.getType());
		if (reader != null)
		{
			reader.read(msg);
			msg.setHandled(true);
		}
	}
}
