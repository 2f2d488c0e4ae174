/*
 * Runs a writer thread that drains a FIFO of encoded messages onto the output stream. Each message
 * is written and flushed outside the queue lock, so enqueue callers do not wait on I/O. Stopping,
 * an interrupt or a write failure ends the thread, and arrays still queued at that point are not
 * written.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.sortedmap.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class MessageWriter extends Thread
{
	private final LinkedList<byte[]> queue = new LinkedList<byte[]>();
	private volatile boolean stopped = false;
	private DataOutputStream output;

	public MessageWriter(DataOutputStream out)
	{
		this.output = out;
		this.setName("MessageWriter");
	}

	public void enqueue(byte[] bytes)
	{
		synchronized (queue)
		{
			queue.addLast(bytes);
			queue.notify();
		}
	}

	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;

		synchronized (this.queue)
		{
			// Wakes a writer waiting on an empty queue so it sees the flag and returns.
			this.queue.notifyAll();
		}
	}

	public boolean isStopped()
	{
		return this.stopped;
	}

	@Override
	public void run()
	{
		while (!this.isStopped())
		{
			byte[] bytes = null;

			synchronized (this.queue)
			{
				while (this.queue.isEmpty())
				{
					if (this.isStopped())
					{
						return;
					}

					try
					{
						queue.wait();
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						return;
					}
				}

				bytes = this.queue.removeFirst();
			}

			try
			{
				output.write(bytes);
				output.flush();
			}
			catch (IOException e)
			{
				Logger.error(this, "MessageWriter had an IOException: " + e.getMessage());
				this.setStopped(true);
			}
		}
	}
}
