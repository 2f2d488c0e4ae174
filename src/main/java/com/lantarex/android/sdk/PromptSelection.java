package com.lantarex.android.sdk;

/**
 * Answers a prompt the rep sent: the index of the button the user chose.
 */
public interface PromptSelection {
	void buttonSelected(int index);
}
