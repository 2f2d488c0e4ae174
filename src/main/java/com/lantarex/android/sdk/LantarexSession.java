package com.lantarex.android.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The public API of a support session.
 */
public interface LantarexSession {
	boolean isSessionConnected();

	boolean isRepInSession();

	void endSession();

	void sendChat(String message);

	LantarexSession startWithSessionKey(String sessionKey) throws SessionStartException;

	LantarexSession startWithIssueId(String issueId) throws SessionStartException;

	void setRunningActivity(Activity activity);

	void promptScraperPermission(Activity activity, int requestCode);

	void grantScraperPermission(int resultCode, Intent data);

	void grantStoragePermission(Intent data);

	void startCamera(LantarexInsightView textureView, int cameraId) throws Exception;

	void stopCamera();

	void swapCamera(int cameraId) throws Exception;

	boolean enableTorch(boolean enable);

	void setPrivacyScreen(boolean enable);
}
