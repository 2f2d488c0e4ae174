/*
 * Runs the reader loop: each pass makes a fresh Message2, starts it with an empty array, then
 * reads exactly the byte counts parse asks for. A result of 0 emits the message on messages; -1
 * drops it, and the next pass begins at the current stream position. An IOException, including end
 * of stream from readFully, ends the loop and fires errorSignal unless a stop was already
 * requested.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.OneArgSignal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * When started, parses the data in a <code>DataInputStream</code> into
 * messages and emits them. This runs as a separate thread.
 */
public class MessageReader extends Thread
{

	private static final int READ_CHUNK_SIZE = 64 * 1024;

	/**
	 * Checked only between messages; a reader blocked in readFully keeps waiting until data
	 * arrives or the stream fails.
	 */
	private volatile boolean stopRequested;
	public OneArgSignal<Message2> messages;
	public NoArgSignal errorSignal;
	private DataInputStream stream;

	/**
	 * Instantiates and initializes a MessageReader. When started, messages
	 * parsed from the stream are emitted on <code>messages</code>.
	 * 
	 * @param fromNet
	 *            the datastream from which to read (reading blocks)
	 */
	public MessageReader(DataInputStream fromNet)
	{
		super("MessageReader");
		this.stopRequested = false;
		this.messages = new OneArgSignal<Message2>();
		this.errorSignal = new NoArgSignal();
		this.stream = fromNet;
		stopRequested = false;
	}

	@Override
	public void run()
	{
		while (!stopRequested)
		{
			Message2 msg = new Message2();
			byte[] data = new byte[0];
			int needed;

			try
			{
				while ((needed = msg.parse(data)) > 0)
				{
					// Counts above 100000 bytes are logged before and after the read.
					if (needed > (100 * 1000))
					{
						Logger.warn(this, "Reading large message (" + needed + " bytes)");
					}
					data = readData(needed);
					if (needed > (100 * 1000))
					{
						Logger.warn(this, "Finished reading large message (" + needed + " bytes)");
					}
				}

				if (needed == 0)
				{
					messages.emitValue(msg);
				}
			}
			catch (IOException e)
			{
				Logger.error(this, "MessageReader had an IOException: " + e.getMessage());
				if (!stopRequested)
				{
					errorSignal.emit();
				}
				stopRequested = true;
			}
		}
	}

	public void setStopRequested(boolean stopRequested)
	{
		this.stopRequested = stopRequested;
	}

	private byte[] readData(int count) throws IOException
	{
		// Larger counts are read in 64 KiB chunks into a growing buffer; 150000 bytes takes 65536,
		// 65536, then 18928.
		if (count <= READ_CHUNK_SIZE)
		{
			byte[] bytes = new byte[count];
			stream.readFully(bytes);
			return bytes;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
		byte[] chunk = new byte[READ_CHUNK_SIZE];
		int remaining = count;
		while (remaining > 0)
		{
			int n = Math.min(remaining, chunk.length);
			stream.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
