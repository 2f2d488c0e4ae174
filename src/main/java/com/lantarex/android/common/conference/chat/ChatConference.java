package com.lantarex.android.common.conference.chat;

import com.lantarex.android.common.conference.ConferenceItem;

public class ChatConference
		extends ConferenceItem{}
