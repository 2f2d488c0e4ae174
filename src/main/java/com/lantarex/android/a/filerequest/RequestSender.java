package com.lantarex.android.a.filerequest;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.protocol.MessageDispatcher;
import com.lantarex.android.chat.ChatEvents.ActivateLinkHandler;
import com.lantarex.android.chat.ChatEvents.DisableLinkHandler;
import com.lantarex.android.chat.ChatEvents.FlushHandler;
import com.lantarex.android.chat.ChatEvents.FormattedHandler;
import com.lantarex.android.chat.ChatEvents.LinkHandler;
import com.lantarex.android.chat.ChatEvents.MemberTypingHandler;
import com.lantarex.android.chat.ChatEvents.SimpleChatHandler;
import com.lantarex.android.chat.ChatEvents.StatusHandler;
import com.lantarex.android.chat.ChatEvents.TypingToMembersHandler;
import com.lantarex.android.protocol.ProtocolConstants.ResponseType;
import com.lantarex.android.sortedmap.ByteString;

import java.util.ArrayList;
import java.util.List;

/** Sends request messages through the ControlBase object */
public class RequestSender {
	private long lastSentTime = 0;
	private SimpleChatHandler responder;
	private ActivateLinkHandler observer;
	private TypingToMembersHandler truncater;

	public final FormattedHandler fileSystem;
	public final LinkHandler fileWriter;
	public final DisableLinkHandler fileReader;
	public final StatusHandler directoryLister;
	public final MemberTypingHandler fileRemover;
	public final FlushHandler fileRenamer;

	/** Creates the senders and registers the receiving ones with a dispatcher observing the ControlBase. */
	public RequestSender(ControlBase _cbInf) {
		// Only the six public handlers are registered with the dispatcher. The three created after
		// them are not registered, so they receive no dispatched messages.
		MessageDispatcher md = new MessageDispatcher();
		_cbInf.addObserver(md);
		fileSystem = new FormattedHandler(_cbInf);
		fileWriter = new LinkHandler(_cbInf);
		fileReader = new DisableLinkHandler(_cbInf);
		directoryLister = new StatusHandler(_cbInf);
		fileRemover = new MemberTypingHandler(_cbInf);
		fileRenamer = new FlushHandler(_cbInf);
		md.register(fileSystem);
		md.register(fileWriter);
		md.register(fileReader);
		md.register(directoryLister);
		md.register(fileRemover);
		md.register(fileRenamer);
		responder = new SimpleChatHandler(_cbInf);
		observer = new ActivateLinkHandler(_cbInf);
		truncater = new TypingToMembersHandler(_cbInf);
	}

	/** Writes a request packet with the specified parameters and an empty list. */
	public void sendRequest(String callerId, Boolean overwrite, ByteString data) {
		// Passes an empty list rather than null, so the list argument is never null on this path.
		sendRequestWithList(callerId, overwrite, new ArrayList<ByteString>(), data);
	}

	/** Writes a request packet with the specified parameters. */
	public void sendRequestWithList(String callerId, Boolean overwrite, List<ByteString> data, ByteString destGuid) {
		// The argument order differs from this method's own: overwrite comes before callerId, and
		// destGuid before the list.
		responder.write(overwrite, callerId, destGuid, data, 0, ResponseType.RESPONSE_TIMEOUT);
	}
}
