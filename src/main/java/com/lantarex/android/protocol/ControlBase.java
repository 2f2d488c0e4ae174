/*
 * Base control channel that handles the protocol's own control messages and hands the rest to
 * observers. handleMessage answers pings, echoes quit messages, answers environment requests and
 * reports pongs through its signals. Any message it leaves unhandled is passed through Observable
 * to registered MessageHandlers, such as the AtomCache it creates. Every outgoing message goes
 * through send, which encodes it and emits the bytes on outbox, so whatever is connected there
 * does the actual writing.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.protocol.ProtocolConstants.EnvironmentKey;
import com.lantarex.android.protocol.ProtocolConstants.ErrorCode;
import com.lantarex.android.protocol.ProtocolConstants.MessageType;
import com.lantarex.android.protocol.ProtocolConstants.ResponseType;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.holder.ValueHolder;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.TwoArgSignal;
import com.lantarex.android.wire.WireInputStream;
import com.lantarex.android.wire.WireOutputStream;

import java.io.IOException;
import java.util.Observable;

public abstract class ControlBase extends Observable
{
	/**
	 * Created during field initialization, so the cache is registered as an observer before any
	 * subclass constructor body runs.
	 */
	private AtomCache atomCache = new AtomCache(this);

	public final OneArgSignal<String> quitEvent = new OneArgSignal<String>();

	public final TwoArgSignal<ProtocolConstants.EnvironmentKey, ValueHolder<String>> needEnvironmentEvent = new TwoArgSignal<EnvironmentKey, ValueHolder<String>>();

	public final OneArgSignal<Integer> pingEvent = new OneArgSignal<Integer>();

	public OneArgSignal<byte[]> outbox = new OneArgSignal<byte[]>();

	ControlBase()
	{
		// handleMessage reads the holder as soon as emit returns, so listeners must have filled it
		// by then.
		needEnvironmentEvent.setBlocking(true);
	}

	public void handleMessage(Message2 message)
	{
		if (message.isHandled())
		{
			return;
		}

		try
		{
			switch (message.getType())
			{
				case thinControlQuit:
				{
					Logger.debug(this, "Received thinControlQuit, and firing eventControlQuit.");
					message.setHandled(true);

					String quitMessage = new WireInputStream(message.getPayload()).readString();

					// echo the quit message back
					this.sendControlQuit(quitMessage);

					// fire the quit event
					this.quitEvent.emitValue(quitMessage);
					Logger.debug(this, "eventControlQuit was fired with the following parameters: message[ " + Logger.escape(quitMessage) + " ]");
				}
					break;

				case thinControlNeedEnvironment:
				{
					Logger.debug(this, "Received thinControlNeedEnvironment, and firing eventControlNeedEnvironment.");
					message.setHandled(true);

					Integer i = new WireInputStream(message.getPayload()).readVarint();
					EnvironmentKey key = EnvironmentKey.fromCode(i);
					ValueHolder<String> holder = new ValueHolder<String>();

					// Unknown key codes are only logged; the message still counts as handled and
					// is not forwarded.
					if (key == null)
					{
						Logger.debug(this, "ThinEnvironment has no enum defined with value " + i + " (\"key\" parameter). Aborting eventControlNeedEnvironment.");
						break;
					}

					this.needEnvironmentEvent.emit(key, holder);
					// A null holder means no listener supplied a value, and nothing is sent;
					// otherwise the reply uses the same layout as EnvironmentCache: pair count 1,
					// key code, value, then the default subcontrol bytes.
					if (holder.get() != null)
					{
						WireOutputStream w = new WireOutputStream();
						w.writeVarint(1);
						w.writeVarint(key.getCode());
						w.writeString(holder.get());
						w.writeBytes(EmptyBytes.DEFAULT_SUBCONTROL.toByteArray());
						this.send(new Message2(ProtocolConstants.MessageType.thinControlSetEnvironment, w.toByteArray()));
					}
					Logger.debug(this, "eventControlNeedEnvironment was fired with the following parameters: " + "key[ ThinEnvironment." + key.name() + " ]");
				}
					break;

				case thinControlPong:
				{
					Logger.debug(this, "Received thinControlPong, and firing eventControlPong.");
					message.setHandled(true);
					Integer pingTime = readPingTime(new WireInputStream(message.getPayload()));
					this.pingEvent.emitValue(pingTime);
					Logger.debug(this, "eventControlPong was fired with the following parameters: " + "pingTime[ " + pingTime + " ]");
				}
					break;

				// The ping payload is sent back unchanged as the pong payload.
				case thinControlPing:

					// immediately respond to thinControlPing
					this.send(new Message2(MessageType.thinControlPong, message.getPayload()));
					message.setHandled(true);
					break;

				// Compression control messages are consumed without further action, so observers
				// never see them.
				case thinCompressStream:
				{
					message.setHandled(true);
				}
					break;

				case thinCompressReset:
				{
					message.setHandled(true);
				}
					break;

				default:
					break;
			}
		}
		catch (IOException e)
		{
			// An IOException thrown after setHandled(true) still leaves the message handled, so it
			// is not forwarded.
			Logger.warnWithTrace(this, e);
		}

		if (!message.isHandled())
		{
			// Observable only notifies when the changed flag is set, so setChanged must come
			// first.
			setChanged();
			notifyObservers(message);
		}
	}

	public void sendControlQuit(String message) throws IOException
	{
		Logger.debug(this, "ControlQuit was called with the following parameters: message[ " + Logger.escape(message) + " ]");
		WireOutputStream payload = new WireOutputStream();
		payload.writeString(message);
		send(new Message2(ProtocolConstants.MessageType.thinControlQuit, payload.toByteArray()));
	}

	public void sendPreControlQuit(Integer timeout) throws IOException
	{
		Logger.debug(this, "PreControlQuit was called with the following parameters: timeout[ " + timeout + " ]");
		WireOutputStream payload = new WireOutputStream();

		// A null timeout is sent as 0.
		payload.writeVarint(timeout != null ? timeout.intValue() : 0);
		send(new Message2(ProtocolConstants.MessageType.thinControlQuitPending, payload.toByteArray()));
	}

	public void send(Message2 message) throws IOException
	{
		this.outbox.emitValue(message.encode());
	}

	public String readAtomString(WireInputStream aIn) throws IOException
	{
		// Reads a one-byte index into the table the peer filled, not the one writeAtom uses.
		int i = aIn.readUnsignedByte();
		return this.atomCache.getAtomString(i);
	}

	public byte[] readAtomBytes(WireInputStream aIn) throws IOException
	{
		int i = aIn.readUnsignedByte();
		return this.atomCache.getAtomBytes(i);
	}

	public void writeAtom(WireOutputStream aOut, byte[] bytes) throws IOException
	{
		// The index fits in one byte because the cache has 256 slots, and cacheAtom sends any new
		// mapping before this byte is written.
		aOut.writeRawByte(this.atomCache.cacheAtom(bytes));
	}

	public void sendErrorResponse(int responseID, ErrorCode code) throws IOException
	{
		WireOutputStream w = new WireOutputStream();
		w.writeVarint(code.getCode());
		// Message2.encode writes responseID and the response mode into the thinResponse header.
		this.send(new Message2(ProtocolConstants.MessageType.thinResponse, responseID, w.toByteArray(), ResponseType.RESPONSE_ERRORCODE));
	}

	public void sendRawResponse(int responseID, byte[] b) throws IOException
	{
		this.send(new Message2(ProtocolConstants.MessageType.thinResponse, responseID, b, ResponseType.RESPONSE_RAW));
	}

	public void sendIntResponse(int responseID, int i) throws IOException
	{
		WireOutputStream w = new WireOutputStream();
		w.writeVarint(i);
		this.send(new Message2(ProtocolConstants.MessageType.thinResponse, responseID, w.toByteArray(), ResponseType.RESPONSE_INT));
	}

	// half of the round trip time since the ping was sent
	private Integer readPingTime(WireInputStream aIn) throws IOException
	{
		// Subtraction binds tighter than the shift, so this is (now - start) >> 1; a ping stamped
		// 1000 and answered at 1300 gives 150.
		Long start = aIn.readLong();
		long millis = System.currentTimeMillis();
		return ((int)((Long.valueOf(millis).longValue() - start.longValue() >> 1)));
	}

}
