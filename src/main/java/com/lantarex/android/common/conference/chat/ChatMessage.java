package com.lantarex.android.common.conference.chat;

public class ChatMessage
{
	private String text;
	private boolean sent = false;
	private Integer style;
	private Integer flags;

	public ChatMessage(String text, Integer style, Integer flags)
	{
		this.text = text;
		this.style = style;
		this.flags = flags;
	}

	public String getText()
	{
		return text;
	}

	public boolean isLink()
	{
		return false;
	}

	public boolean isSent()
	{
		return sent;
	}

	public void markSent()
	{
		sent = true;
	}

	protected void reset()
	{
		style = Integer.valueOf(isLink() ? 2 : 0);
		flags = Integer.valueOf(0);
	}

	public String toString()
	{
		return text;
	}
}
