package com.lantarex.android.common.conference.chat;

public interface ChatConferenceContext {
    ChatState getChatState();

    String getName();
}
