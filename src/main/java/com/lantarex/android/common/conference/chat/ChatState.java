package com.lantarex.android.common.conference.chat;

import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.TwoArgSignal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatState
{
	public TwoArgSignal<List<ChatMessage>, Boolean> onFlush = new TwoArgSignal();
	public TwoArgSignal<ChatConference, Integer> onTypingChanged = new TwoArgSignal();
	public TwoArgSignal<ChatLink, Boolean> onLinkStateChanged = new TwoArgSignal();
	public TwoArgSignal<ByteString, Integer> onMemberTyping = new TwoArgSignal();
	public OneArgSignal<ByteString> onMemberRemoved = new OneArgSignal();
	public NoArgSignal onTrimmed = new NoArgSignal();
	private int messageSequence = 0;
	private List<ChatMessage> pendingMessages = new ArrayList();
	private int unreadCount = 0;
	private int maxHistory = 75;
	private List<ChatMessage> history = new ArrayList();
	private LinkedHashMap<ByteString, ChatLink> linksById = new LinkedHashMap<>();
	private ChatConferenceStore typingStore = new ChatConferenceStore();
	private ByteString conferenceId;

	public ChatState(ByteString id) {
		this.conferenceId = id;
	}

	public void flush()
	{
		if (pendingMessages.size() != 0) {
			List<ChatMessage> flushMessages = pendingMessages;
			flushMessages.get(flushMessages.size() - 1).markSent();

			onFlush.emit(flushMessages, Boolean.valueOf(false));
			unreadCount += 1;
			for (ChatMessage message : pendingMessages) {
				history.add(message);
			}
			pendingMessages = new ArrayList();

			if (unreadCount > maxHistory)
			{
				while (unreadCount > maxHistory - 10)
				{
					ChatMessage removedChat = history.remove(0);
					if ((removedChat instanceof ChatLink))
					{
						ChatLink l = (ChatLink)removedChat;
						linksById.remove(l.getConferenceId());
					}
					if (removedChat.isSent()) {
						unreadCount -= 1;
					}
				}
				onTrimmed.emit();
			}

			messageSequence += 1;
			onMemberTyping.emit(conferenceId, Integer.valueOf(messageSequence));
		}
	}

	public void notifyMemberRemoved(ByteString conferenceId)
	{
		onMemberRemoved.emitValue(conferenceId);
	}

	public void addMessage(ChatMessage m)
	{
		pendingMessages.add(m);
		if (m.isLink()) {
			ChatLink l = (ChatLink)m;
			linksById.put(l.getConferenceId(), l);
		}
	}

	public void setLinkDisabled(ByteString conferenceId, boolean disabled)
	{
		ChatLink l = linksById.get(conferenceId);
		if (l != null) {
			if (disabled) {
				l.deactivate();
			}
			onLinkStateChanged.emit(l, Boolean.valueOf(disabled));
		}
	}

	public void updateMemberTyping(ByteString memberId, Integer min)
	{
		ChatConference member = typingStore.getConference(memberId);
		if (member == null) {
			return;
		}
		onTypingChanged.emit(member, min);
	}
}
