package com.lantarex.android.common.conference.chat;

import com.lantarex.android.a.filerequest.RequestSender;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.FiveArgSlot;
import com.lantarex.android.signal.FourArgSlot;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.signal.ThreeArgSlot;
import com.lantarex.android.signal.TwoArgSlot;

public abstract class ChatEventBinder
{
	public ChatEventBinder(RequestSender emitter, Owner owner)
	{
		emitter.fileReader.connect(owner, new ThreeArgSlot<Boolean, ByteString, ByteString>()
		{
			public void call(Boolean disabled, ByteString linkId, ByteString conferenceId)
			{
				ChatConferenceContext c = findConference(conferenceId);
				if (c != null) {
					Logger.debug(this, "eventChatDisableLink conference=" + c.getName() + ", linkId=" + linkId);
					c.getChatState().setLinkDisabled(linkId, disabled.booleanValue());
				} else {
					Logger.warn(this, "eventChatDisableLink IGNORED linkId=" + linkId);
				}
			}
		});
		emitter.fileRenamer.connect(owner, new ThreeArgSlot<ByteString, Integer, ByteString>()
		{
			public void call(ByteString conferenceId, Integer ignoredValue, ByteString ignoredId)
			{
				ChatConferenceContext c = findConference(conferenceId);
				if (c != null) {
					Logger.debug(this, "eventChatFlush conference=" + c.getName());
					c.getChatState().flush();
				} else {
					Logger.warn(this, "eventChatFlush IGNORED");
				}
			}
		});
		emitter.directoryLister.connect(owner, new TwoArgSlot<ByteString, ByteString>()
		{
			public void call(ByteString memberId, ByteString conferenceId)
			{
				ChatConferenceContext c = findConference(conferenceId);
				if (c != null) {
					Logger.debug(this, "eventChatStatus conference=" + c.getName() + ", text=" + memberId);
					c.getChatState().notifyMemberRemoved(memberId);
				} else {
					Logger.warn(this, "eventChatStatus IGNORED text=" + memberId);
				}
			}
		});
		emitter.fileWriter.connect(owner, new FourArgSlot<String, ByteString, String, ByteString>()
		{
			public void call(String caption, ByteString memberId, String url, ByteString conferenceId)
			{
				ChatLink link = new ChatLink(caption, memberId, url);
				ChatConferenceContext c = findConference(conferenceId);
				if (c != null) {
					Logger.debug(this, "eventChatLink conference=" + c.getName() + ", text=" + caption + ", url=" + url);
					c.getChatState().addMessage(link);
				} else {
					Logger.warn(this, "eventChatLink IGNORED text=" + caption + ", url=" + url);
				}
			}
		});
		emitter.fileRemover.connect(owner, new ThreeArgSlot<ByteString, ByteString, Integer>()
		{
			public void call(ByteString conferenceId, ByteString memberId, Integer min)
			{
				ChatConferenceContext c = findConference(conferenceId);
				if (c != null) {
					Logger.debug(this, "eventChatMemberIsTyping conference=" + c.getName() + ", memberId=" + memberId);
					c.getChatState().updateMemberTyping(memberId, min);
				} else {
					Logger.warn(this, "eventChatMemberIsTyping IGNORED memberId=" + memberId);
				}
			}
		});
		emitter.fileSystem.connect(owner, new FiveArgSlot<Integer, Integer, String, ByteString, Integer>()
		{
			public void call(Integer style, Integer flags, String t, ByteString memberId, Integer ignoredValue)
			{
				ChatMessage m = new ChatMessage(t, style, flags);
				ChatConferenceContext c = findConference(memberId);
				if (c != null) {
					Logger.debug(this, "eventChatFormatted conference=" + c.getName() + ", text=" + t);
					c.getChatState().addMessage(m);
				} else {
					Logger.warn(this, "eventChatFormatted IGNORED text=" + t);
				}
			}
		});
	}

	protected abstract ChatConferenceContext findConference(ByteString conferenceId);
}
