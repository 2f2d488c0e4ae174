/*
 * Represents one protocol message that can be read piece by piece and encoded to bytes. parseChunk
 * is a state machine: each call gets exactly the number of bytes the previous call returned. A
 * positive result is the next count to read, 0 means the message is complete, and -1 means the
 * input was rejected and the state reset. A caller first passes any array to start, then one byte
 * of header size, then the header, then the payload. encode writes the same framing that parsing
 * reads.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.protocol.ProtocolConstants.MessageType;
import com.lantarex.android.protocol.ProtocolConstants.ResponseType;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.wire.WireInputStream;
import com.lantarex.android.wire.WireOutputStream;

import java.io.IOException;
import java.util.Arrays;

public class Message2
{
	private MessageType type = ProtocolConstants.MessageType.thinReserved;

	private int responseId;

	private byte[] payload = EmptyBytes.EMPTY_ARRAY;
	/**
	 * Set by whichever handler consumes the message, so later observers skip it.
	 */
	private boolean handled = false;
	private ReaderState state = ReaderState.STATE_UNINITIALIZED;
	private ResponseType responseMode;

	public Message2()
	{
	}

	public Message2(MessageType msgType, int respId, byte[] pay, ResponseType mode)
	{
		this.type = msgType;
		this.responseId = respId;
		this.payload = pay;
		this.responseMode = mode;
	}

	public Message2(MessageType msgType, byte[] pay)
	{
		this.type = msgType;
		this.payload = pay;
	}

	public MessageType getType()
	{
		return type;
	}

	public int getResponseId()
	{
		return responseId;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public int parse(byte[] inputBytes) throws IOException
	{
		return parseChunk(inputBytes, 0, inputBytes.length);
	}

	public int parseChunk(byte[] inputBytes, int offset, int endPos) throws IOException
	{
		try
		{
			WireInputStream in;
			// When the range covers the whole array, it is read in place with no copy.
			if ((offset == 0) && (endPos == inputBytes.length))
			{
				in = new WireInputStream(inputBytes);
			}
			else
			{
				if (endPos <= offset)
				{
					return -1;
				}

				int count = endPos - offset;
				byte[] bytes = new byte[count];
				System.arraycopy(inputBytes, offset, bytes, 0, count);
				in = new WireInputStream(bytes);
			}

			switch (this.state)
			{
				case STATE_UNINITIALIZED:
				{
					this.state = ReaderState.STATE_READ_HEADER_SIZE;
					return 1;
				}

				case STATE_READ_HEADER_SIZE:
				{
					if (inputBytes.length < 1)
					{
						this.state = ReaderState.STATE_UNINITIALIZED;
						return -1;
					}

					int headerSize = 0;
					headerSize = in.readUnsignedByte();

					// The type and the payload size take at least one byte each, so a header under
					// 2 bytes is rejected.
					if (headerSize < 2)
					{
						this.state = ReaderState.STATE_UNINITIALIZED;
						return -1;
					}

					this.state = ReaderState.STATE_READ_HEADER;
					return headerSize;
				}

				case STATE_READ_HEADER:
				{
					if (inputBytes.length < 1)
					{
						this.state = ReaderState.STATE_UNINITIALIZED;
						return -1;
					}

					// read the message type and the payload size
					this.type = ProtocolConstants.MessageType.fromCode(in.readVarint());
					// Unknown type codes become thinReserved rather than failing the parse.
					if (this.type == null)
					{
						this.type = ProtocolConstants.MessageType.thinReserved;
					}

					int payloadSize = in.readVarint();

					if (payloadSize < 0)
					{
						this.state = ReaderState.STATE_UNINITIALIZED;
						return -1;
					}

					switch (this.type)
					{
						// For a requested response, the header also carries the response id and
						// the real message type, which replaces thinResponseRequested.
						case thinResponseRequested:
						{
							this.responseId = in.readVarint();
							this.type = ProtocolConstants.MessageType.fromCode(in.readVarint());
						}
							break;

						case thinResponse:
						{
							throw (new IOException("thinResponse not handled in client"));
						}

						default:
							break;
					}

					if (payloadSize == 0)
					{
						this.state = ReaderState.STATE_COMPLETE;
						return 0;
					}

					this.state = ReaderState.STATE_READ_PAYLOAD;
					return payloadSize;
				}

				case STATE_READ_PAYLOAD:
				{
					// When the whole array is passed, the payload keeps that very array, so the
					// caller must not reuse it.
					this.payload = ((offset == 0) && (endPos == inputBytes.length)) ? inputBytes : Arrays.copyOfRange(inputBytes, offset, endPos);
					this.state = ReaderState.STATE_COMPLETE;
					return 0;
				}

				case STATE_COMPLETE:
				{
					this.state = ReaderState.STATE_UNINITIALIZED;
					return -1;
				}

				default:
					return -1;
			}
		}
		catch (IOException e)
		{
			// Any read failure resets the state so the object can start over.
			this.state = ReaderState.STATE_UNINITIALIZED;
			throw e;
		}
	}

	public byte[] encode() throws IOException
	{
		WireOutputStream header = new WireOutputStream();
		// Any message other than thinResponse with a positive responseId is sent as
		// thinResponseRequested, with the real type after the id.
		boolean forceResponse = this.type != MessageType.thinResponse && this.responseId > 0;

		header.writeVarint(forceResponse ? MessageType.thinResponseRequested.getCode() : this.type.getCode());
		header.writeVarint(this.payload.length);

		if (forceResponse)
		{
			header.writeVarint(this.responseId);
			header.writeVarint(this.type.getCode());
		}
		else if (this.type == MessageType.thinResponse)
		{
			header.writeVarint(this.responseId);
			header.writeVarint(this.responseMode.getCode());
		}

		WireOutputStream msg = new WireOutputStream(header.getByteCount() + 1 + this.payload.length);

		int length = header.size();
		// Only the low seven bits of the header length are written, so headers are taken to be
		// under 128 bytes; a header made of two one-byte varints gives prefix 2.
		int lengthFour = length & 0x7f;
		msg.writeRawByte(lengthFour);
		msg.write(header.toByteArray());
		if (this.payload.length > 0)
		{
			msg.write(this.payload);
		}

		return msg.toByteArray();
	}

	public void setHandled(boolean handled)
	{
		this.handled = handled;
	}

	public boolean isHandled()
	{
		return this.handled;
	}

	private static enum ReaderState
	{
		STATE_UNINITIALIZED, STATE_READ_HEADER_SIZE, STATE_READ_HEADER, STATE_READ_PAYLOAD, STATE_COMPLETE;
	}

}
