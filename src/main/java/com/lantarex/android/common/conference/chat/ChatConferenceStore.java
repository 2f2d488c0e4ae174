package com.lantarex.android.common.conference.chat;

import com.lantarex.android.common.conference.ConferenceStore;

public class ChatConferenceStore
		extends ConferenceStore<ChatConference>{

		private int sequence = 0;
		private int generation = 0;
		private int revision = 0;
}
