package com.lantarex.android.sdk;

import android.content.Intent;

import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories;

import java.util.List;

/**
 * Receives the events of a support session and supplies the application's data to it.
 */
public interface LantarexSessionDelegate {
	void sessionDidConnect();

	void sessionDidDisconnect();

	void sessionReconnectStart();

	void sessionReconnectSucceeded();

	void repDidConnect();

	void repDidDisconnect();

	void screenSharingStarted();

	void screenSharingStopped();

	void annotationsStarted();

	void annotationsEnded();

	void didReceiveChatMessage(String message);

	void didReceiveUrlPush(String url);

	void showPrompt(String promptString, List<String> promptItems, int defaultPrompt, PromptSelection promptSelection);

	void storagePermissionRequested(Intent intent);

	String getSessionUser();

	String getSessionDevice();

	SysInfoCategories getAdditionalSysInfoCategories();

	List<SpecialActionHandler> getSpecialActionHandlers();
}
