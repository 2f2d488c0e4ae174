package com.lantarex.android.a.filerequest;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.protocol.MessageDispatcher;
import com.lantarex.android.chat.ThinScreenEvents.CopyRectEvent;
import com.lantarex.android.chat.ThinScreenEvents.GetUpdatesEvent;
import com.lantarex.android.chat.ThinScreenEvents.KeyboardEvent;
import com.lantarex.android.chat.ThinScreenEvents.OverlayChangedEvent;
import com.lantarex.android.chat.ThinScreenEvents.PointerEvent;
import com.lantarex.android.chat.ThinScreenEvents.PointerImageChangedEvent;
import com.lantarex.android.chat.ThinScreenEvents.PointerMovedEvent;
import com.lantarex.android.chat.ThinScreenEvents.PointerWheelEvent;
import com.lantarex.android.chat.ThinScreenEvents.RebootEvent;
import com.lantarex.android.chat.ThinScreenEvents.RequestFormatEvent;
import com.lantarex.android.chat.ThinScreenEvents.ScreenCacheDeleteEvent;
import com.lantarex.android.chat.ThinScreenEvents.ScreenUpdateCacheEvent;
import com.lantarex.android.chat.ThinScreenEvents.ScreenUpdateEvent;
import com.lantarex.android.chat.ThinScreenEvents.SelectMonitorEvent;
import com.lantarex.android.chat.ThinScreenEvents.SetMonitorsEvent;
import com.lantarex.android.chat.ThinScreenEvents.SetSizeEvent;
import com.lantarex.android.chat.ThinScreenEvents.SetSpecialActionsEvent;
import com.lantarex.android.chat.ThinScreenEvents.SharingStartedEvent;
import com.lantarex.android.chat.ThinScreenEvents.SpecialActionEvent;
import com.lantarex.android.chat.ThinScreenEvents.StartSharingEvent;
import com.lantarex.android.chat.ThinScreenEvents.UpdateFlushEvent;
import com.lantarex.android.protocol.ProtocolConstants.CodedValue;
import com.lantarex.android.protocol.ProtocolConstants.ResponseType;
import com.lantarex.android.sortedmap.ByteString;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Sends screen messages through the ControlBase object */
public class SessionRegistry {

	public final StartSharingEvent fileRequests;
	public final GetUpdatesEvent fileWrites;
	public final RequestFormatEvent fileReads;
	public final SelectMonitorEvent fileDeletes;
	public final SpecialActionEvent fileRenames;
	public final KeyboardEvent fileTruncates;
	public final PointerEvent fileListings;
	public final PointerWheelEvent fileStats;
	public final RebootEvent fileEvents;

	private final SharingStartedEvent ackSender;
	private final CopyRectEvent pathSender;
	private final OverlayChangedEvent closeSender;
	private final UpdateFlushEvent dataSender;
	private final SetSizeEvent pairSender;
	private final SetMonitorsEvent textSender;
	private final SetSpecialActionsEvent listSender;
	private final PointerImageChangedEvent bufferSender;
	private final PointerMovedEvent clearSender;
	private final ScreenCacheDeleteEvent rawSender;
	private final ScreenUpdateCacheEvent eventSender;
	private final ScreenUpdateEvent streamSender;

	public static class PromptEntry {

		private String id;
		private String name;
		private String prompt;

		public PromptEntry(String _id, String _name, String _prompt) {
			id = _id;
			name = _name;
			prompt = _prompt;
		}

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPrompt() {
			return prompt;
		}
		@Override
		public String toString() {
			return "id: " + id+ "; name: " + name+ "; prompt: " + prompt + ";";
		}
	}

	/**
	 * Holds one tracker per session key, created on first lookup. Nothing shown here removes an
	 * entry; clearSession only empties it.
	 */
	private final HashMap<ByteString, RecentIdTracker> sessions = new HashMap<ByteString, RecentIdTracker>();

	/** Creates the senders and registers the receiving ones with a dispatcher observing the ControlBase. */
	public SessionRegistry(ControlBase _cbInf) {

		// As in RequestSender, only the receiving events are registered. The senders created below
		// only write.
		MessageDispatcher md = new MessageDispatcher();
		_cbInf.addObserver(md);

		fileRequests = new StartSharingEvent(_cbInf);
		fileWrites = new GetUpdatesEvent(_cbInf);
		fileReads = new RequestFormatEvent(_cbInf);
		fileDeletes = new SelectMonitorEvent(_cbInf);
		fileRenames = new SpecialActionEvent(_cbInf);
		fileTruncates = new KeyboardEvent(_cbInf);
		fileListings = new PointerEvent(_cbInf);
		fileStats = new PointerWheelEvent(_cbInf);
		fileEvents = new RebootEvent(_cbInf);
		md.register(fileRequests);
		md.register(fileWrites);
		md.register(fileReads);
		md.register(fileDeletes);
		md.register(fileRenames);
		md.register(fileTruncates);
		md.register(fileListings);
		md.register(fileStats);
		md.register(fileEvents);

		ackSender = new SharingStartedEvent(_cbInf);
		pathSender = new CopyRectEvent(_cbInf);
		closeSender = new OverlayChangedEvent(_cbInf);
		dataSender = new UpdateFlushEvent(_cbInf);
		pairSender = new SetSizeEvent(_cbInf);
		textSender = new SetMonitorsEvent(_cbInf);
		listSender = new SetSpecialActionsEvent(_cbInf);
		bufferSender = new PointerImageChangedEvent(_cbInf);
		clearSender = new PointerMovedEvent(_cbInf);
		rawSender = new ScreenCacheDeleteEvent(_cbInf);
		eventSender = new ScreenUpdateCacheEvent(_cbInf);
		// This is the only sender that also gets a reference to this registry.
		streamSender = new ScreenUpdateEvent(_cbInf, this);
	}

	/**
	 * Keeps a rolling window of the last 128 recorded ids, most recent first. seenIds always holds
	 * exactly the same ids, for constant-time lookup.
	 */
	public class RecentIdTracker {
		private HashSet<Long> seenIds = new HashSet<Long>(128);
		private ArrayList<Long> recentIds = new ArrayList<Long>(128);
		private ByteString session;

		RecentIdTracker(ByteString session) {
			this.session = session;
		}

		/**
		 * Ids dropped here produce no cache delete packet, unlike ids evicted by recordId.
		 */
		public void clear() {
			recentIds.clear();
			seenIds.clear();
		}
		/** Returns true if we've seen id */
		@SuppressWarnings("boxing")
		public boolean contains(long id) {
			// This tells only whether the id is currently in the window. An evicted id returns
			// false again.
			return seenIds.contains(id);
		}
		/** Returns true if we've seen id, and adds it to the rolling window of known id's */
		@SuppressWarnings("boxing")
		public boolean recordId(long id) {
			// A long cannot narrow to int, so this boxes the id and calls remove(Object), which
			// removes the value rather than an index. A repeated id is moved to the front and
			// never causes an eviction.
			boolean hasId = recentIds.remove(id);
			// The window is full only after 128 distinct ids. Recording a 129th evicts the oldest,
			// at index 127, so the size stays at 128.
			if (recentIds.size() == 128) {
				long oldId = recentIds.remove(127);
				// The evicted id is sent as decimal text, e.g. 42 becomes "42".
				sendAck(session, new ByteString(Long.toString(oldId)));
				seenIds.remove(oldId);
			}
			recentIds.add(0, id);
			seenIds.add(id);
			// The result reflects whether the id was in the window before this call.
			return hasId;
		}
	}

	/** Writes a cache delete packet for the id evicted from the rolling window. */
	private void sendAck(ByteString guid, ByteString data) {
		// The data goes before the guid, the reverse of this method's parameters.
		rawSender.write(data, guid, 0, ResponseType.RESPONSE_TIMEOUT);
	}

	public void sendTextEvent(Integer offset, Integer count, String text, ByteString guid) {
		eventSender.write(offset, count, text, guid, 0, ResponseType.RESPONSE_TIMEOUT);
	}

	/** Writes an update flush packet with the specified parameters. */
	public void sendClose(ByteString guid) {
		dataSender.write(guid, 0, ResponseType.RESPONSE_TIMEOUT);
	}

	/** Writes a set size packet with the specified parameters. */
	public void sendPair(Integer size, Integer offset, ByteString guid) {
		pairSender.write(size, offset, guid, 0, ResponseType.RESPONSE_TIMEOUT);
	}


	public void sendBuffer(ByteString repositionData, Integer boundWidth, Integer boundHeight, Integer repositionOffset, Integer repositionSize, CodedValue codedValue, ByteBuffer data, Long timestamp) {
		streamSender.writeBufferUpdate(repositionData, boundWidth, boundHeight, repositionOffset, repositionSize, codedValue, data, timestamp, 0, ResponseType.RESPONSE_TIMEOUT);
	}

	public void sendData(ByteString guid, Integer boundWidth, Integer boundHeight, Integer repositionOffset, Integer repositionSize, CodedValue codedValue, byte[] data, Integer length, Long timestamp) {
		streamSender.writeBytesUpdate(guid, boundWidth, boundHeight, repositionOffset, repositionSize, codedValue, data, length, timestamp, 0, ResponseType.RESPONSE_TIMEOUT);
	}

	/** Writes a set special actions packet with the specified parameters. */
	public void sendList(ByteString guid, List<PromptEntry> specialActions) {
		listSender.write(guid, specialActions, 0, ResponseType.RESPONSE_TIMEOUT);
	}


	/** Forgets all ids recorded for the session of the given ByteString object. */
	public void clearSession(ByteString guid) {
		// This creates an empty tracker if the session had none.
		getSession(guid).clear();
	}

	/** Creates a new RecentIdTracker object and associates it with the ByteString object. */
	private RecentIdTracker createSession(ByteString guid) {
		RecentIdTracker session = new RecentIdTracker(guid);
		sessions.put(guid, session);
		return session;
	}

	/** Returns the RecentIdTracker object associated with the ByteString object, creating it if needed. */
	public RecentIdTracker getSession(ByteString guid) {
		RecentIdTracker session = sessions.get(guid);
		return session == null ? createSession(guid) : session;
	}
}
