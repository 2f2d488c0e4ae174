package com.lantarex.android.common.conference.chat;

import com.lantarex.android.sortedmap.ByteString;

public class ChatLink
	extends ChatMessage
{
	private boolean active = true;
	private ByteString conferenceId;
	private String url;

	public ChatLink(String id, ByteString text, String message)
	{
		super(id, Integer.valueOf(2), Integer.valueOf(255));
		conferenceId = text;
		url = message;
	}

	public void deactivate()
	{
		active = false;
		reset();
	}

	public ByteString getConferenceId()
	{
		return conferenceId;
	}

	public boolean isLink()
	{
		return true;
	}
}
