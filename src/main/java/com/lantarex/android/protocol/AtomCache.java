/*
 * Maps outgoing byte arrays to one-byte indexes and stores the payloads the peer assigns to
 * indexes. cacheAtom finds or assigns a slot and sends a thinControlSetAtom message only when it
 * takes a new slot. The getters read a separate incoming table, which handleMessage fills when the
 * control forwards such messages. Both tables have 256 slots and are used under the cache's lock.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.protocol.ProtocolConstants.MessageType;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.wire.WireInputStream;
import com.lantarex.android.wire.WireOutputStream;

import java.io.IOException;
import java.util.ArrayList;

public class AtomCache extends MessageHandler
{
	private int capacity = 256;
	private byte[][] atomBytes = new byte[capacity][];
	/**
	 * Indexes in use, most recently used first; the last entry is the one evicted next.
	 */
	private ArrayList<Integer> recentIndexes = new ArrayList<Integer>();
	private byte[][] atomPayloads = new byte[capacity][];

	private ControlBase control;

	public AtomCache(ControlBase control)
	{
		this.control = control;
		control.addObserver(this);

		for (int i = 0; i < capacity; i++)
		{
			atomBytes[i] = EmptyBytes.EMPTY_ARRAY;
			atomPayloads[i] = EmptyBytes.EMPTY_ARRAY;
		}
	}

	public synchronized String getAtomString(int index)
	{
		try
		{
			return new String(this.atomPayloads[index], "UTF-8");
		}
		catch (Exception e)
		{
			Logger.warnWithTrace(this, e);
			return "";
		}
	}

	public synchronized byte[] getAtomBytes(int index)
	{
		return this.atomPayloads[index];
	}

	public synchronized int cacheAtom(byte[] bytes) throws IOException
	{
		int index = 0;
		boolean found = false;

		// A match needs the very same array object; an array with equal content counts as new.
		for (int i = 0; i < recentIndexes.size(); i++)
		{
			if (atomBytes[recentIndexes.get(i)] == bytes)
			{
				index = recentIndexes.get(i);
				found = true;
				recentIndexes.remove(i);
				break;
			}
		}

		if (!found)
		{
			// Below 256 used slots, the list size is the next unused index, because slots are
			// handed out in the order 0, 1, 2 and so on; once all slots are used, the least
			// recently used index at the tail is reused.
			if (recentIndexes.size() < capacity)
			{
				index = recentIndexes.size();
			}
			else
			{
				index = recentIndexes.get(recentIndexes.size() - 1);
				recentIndexes.remove(recentIndexes.size() - 1);
			}

			atomBytes[index] = bytes;

			sendSetAtom(index, bytes);
		}

		recentIndexes.add(0, index);

		return index;
	}

	private void sendSetAtom(int index, byte[] bytes) throws IOException
	{
		WireOutputStream w = new WireOutputStream();
		w.writeRawByte(index & 0xFF);
		w.writeBytes(bytes);
		this.control.send(new Message2(MessageType.thinControlSetAtom, w.toByteArray()));
	}

	@Override
	protected void handleMessage(Message2 message)
	{
		if (message.isHandled())
		{
			return;
		}

		if (message.getType() == ProtocolConstants.MessageType.thinControlSetAtom)
		{
			message.setHandled(true);

			try
			{
				WireInputStream wIn = new WireInputStream(message.getPayload());
				int index = wIn.readUnsignedByte();
				synchronized (this)
				{
					atomPayloads[index] = wIn.readBytes();
				}
			}
			catch (IOException e)
			{
				Logger.errorWithTrace(this, e);
			}
		}
	}
}
