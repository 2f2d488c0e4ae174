/*
 * Tracks environment variables per subcontrol and keeps them in step with the peer. Values set
 * locally are queued in pendingEnvironments and sent as one thinControlSetEnvironment message when
 * a send is requested. environments holds only values received in such messages; handleMessage
 * applies them and then emits the set of changed keys. Local setters therefore do not change what
 * getVariable returns until the peer's message arrives.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.protocol.ProtocolConstants.EnvironmentKey;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.TwoArgSignal;
import com.lantarex.android.wire.WireInputStream;
import com.lantarex.android.wire.WireOutputStream;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;

public class EnvironmentCache extends MessageHandler
{
	/**
	 * Keyed by ByteString in TreeMaps, so lookups depend on ByteString ordering rather than array
	 * identity.
	 */
	private Map<ByteString, Map<EnvironmentKey, String>> environments;
	private Map<ByteString, Map<EnvironmentKey, String>> pendingEnvironments;

	public TwoArgSignal<EnumSet<EnvironmentKey>, ByteString> environmentEvents = new TwoArgSignal<EnumSet<EnvironmentKey>, ByteString>();

	private ControlBase control;

	public EnvironmentCache(ControlBase control)
	{
		control.addObserver(this);
		this.control = control;
		// reset creates both maps, so every other method relies on it having run.
		this.reset();
	}

	public final void reset()
	{
		this.environments = new TreeMap<ByteString, Map<EnvironmentKey, String>>();
		this.pendingEnvironments = new TreeMap<ByteString, Map<EnvironmentKey, String>>();
	}

	public void setVariable(EnvironmentKey key, String value)
	{
		this.storeVariable(key, value, EmptyBytes.DEFAULT_SUBCONTROL, true, false);
	}

	public void setVariableSending(EnvironmentKey key, String value, boolean send)
	{
		this.storeVariable(key, value, EmptyBytes.DEFAULT_SUBCONTROL, send, false);
	}

	public void setVariableFor(EnvironmentKey key, String value, ByteString subcontrol, boolean sendAndFlush)
	{
		this.storeVariable(key, value, subcontrol, sendAndFlush, false);
	}

	public void storeVariable(EnvironmentKey key, String value, ByteString subcontrol, boolean send, boolean force)
	{
		Map<EnvironmentKey, String> vars = null;
		Map<EnvironmentKey, String> pending = null;

		vars = this.environments.get(subcontrol);
		pending = this.pendingEnvironments.get(subcontrol);

		// Per-subcontrol maps are created on first use; EnumMap iterates in enum order, which
		// fixes the order in which pairs are written.
		if (vars == null)
		{
			this.environments.put(subcontrol, new EnumMap<EnvironmentKey, String>(EnvironmentKey.class));
			vars = this.environments.get(subcontrol);
		}

		if (pending == null)
		{
			this.pendingEnvironments.put(subcontrol, new EnumMap<EnvironmentKey, String>(EnvironmentKey.class));
			pending = this.pendingEnvironments.get(subcontrol);
		}

		// A value is queued only if it differs from the last received value or force is set;
		// ENV_RESERVED is never queued, so flushPending can trigger a send without adding a pair.
		if (key != EnvironmentKey.ENV_RESERVED && (!vars.containsKey(key) || !vars.get(key).equals(value) || force))
		{
			pending.put(key, value);
		}

		if (send && !pending.isEmpty())
		{
			try
			{
				WireOutputStream w = new WireOutputStream();
				// Layout: pair count, then a key code and a string for each pair, then the
				// subcontrol bytes; handleMessage reads the same layout.
				w.writeVarint(pending.size());

				for (Map.Entry<EnvironmentKey, String> entry : pending.entrySet())
				{
					w.writeVarint(entry.getKey().getCode());
					w.writeString(entry.getValue());
				}

				w.writeBytes(subcontrol.toByteArray());
				this.control.send(new Message2(ProtocolConstants.MessageType.thinControlSetEnvironment, w.toByteArray()));
				// Cleared only after send returns, so on an IOException the entries stay pending
				// for the next send.
				pending.clear();
			}
			catch (IOException e)
			{
				Logger.errorWithTrace(this, e);
			}
		}
	}

	/**
	 * Only the default subcontrol is flushed.
	 */
	public void flushPending()
	{
		this.setVariableSending(EnvironmentKey.ENV_RESERVED, "", true);
	}

	/**
	 * Reads received values only; pending ones are not visible here.
	 */
	public String getVariable(EnvironmentKey key, String defaultValue, ByteString subcontrol)
	{
		Map<EnvironmentKey, String> vars = this.environments.get(subcontrol);

		if (vars == null)
		{
			return defaultValue;
		}

		if (!vars.containsKey(key))
		{
			return defaultValue;
		}

		return vars.get(key);
	}

	@Override
	protected void handleMessage(Message2 message)
	{
		if (message.isHandled())
		{
			return;
		}

		EnvironmentKey key;
		String value;
		Map<EnvironmentKey, String> vars;
		EnumSet<EnvironmentKey> changedKeys;

		try
		{
			switch (message.getType())
			{
				case thinControlSetEnvironment:
				{
					message.setHandled(true);

					WireInputStream wIn = new WireInputStream(message.getPayload());
					Map<EnvironmentKey, String> pairs = new EnumMap<EnvironmentKey, String>(EnvironmentKey.class);
					int numPairs = wIn.readVarint();

					// Unknown codes are dropped but still counted in numPairs, so a message whose
					// only pairs are unknown updates nothing and is not treated as a clear.
					for (int i = 0; i < numPairs; ++i)
					{
						int requested = wIn.readVarint();
						value = wIn.readString();
						key = EnvironmentKey.fromCode(requested);

						if (key != null)
						{
							pairs.put(key, value);
						}
						else
						{
							String hexString = Integer.toHexString(requested);
							Logger.debug(EnvironmentCache.class, "Unrecognized Environment variable received: " + requested + " (0x" + hexString + ")");
						}
					}

					ByteString subcontrol = new ByteString(wIn.readBytes());
					vars = this.environments.get(subcontrol);

					if (vars == null)
					{
						this.environments.put(subcontrol, new EnumMap<EnvironmentKey, String>(EnvironmentKey.class));
						vars = this.environments.get(subcontrol);
					}

					changedKeys = EnumSet.noneOf(EnvironmentKey.class);

					// An empty pair list clears every value for the subcontrol and emits an empty
					// key set.
					if (numPairs == 0)
					{
						// clear everything
						vars.clear();
						this.environmentEvents.emit(changedKeys, subcontrol);
					}
					else
					{
						for (Map.Entry<EnvironmentKey, String> entry : pairs.entrySet())
						{
							// Only values that differ are stored and reported; receiving A=1,B=2
							// when A is already 1 emits just {B}.
							if (!entry.getValue().equals(vars.get(entry.getKey())))
							{
								vars.put(entry.getKey(), entry.getValue());
								changedKeys.add(entry.getKey());
							}
						}

						if (!changedKeys.isEmpty())
						{
							this.environmentEvents.emit(changedKeys, subcontrol);
						}
					}
				}
					break;

				default:
				{
					// Other types stay unhandled so later observers can take them.
					message.setHandled(false);
				}
					break;
			}
		}
		catch (IOException e)
		{
			Logger.warnWithTrace(this, e);
		}
	}
}
