package com.lantarex.android.sdk;

import android.app.Application;

import com.lantarex.android.sdk.session.SessionFactory;

public class LantarexSessionSingleton {

	/**
	 * One factory is shared by the whole process, so getLantarexSession returns the session that
	 * createLantarexSession started.
	 */
	private static final SessionFactory sessionManager = new SessionFactory();

	public static LantarexSession createLantarexSession(Application app, final String clientId, final String siteUrl,
	                                                int port, LantarexSessionDelegate callback) {

		return sessionManager.startSession(app, clientId, siteUrl, port, callback);
	}

	public static LantarexSession getLantarexSession() {
		return sessionManager.getSession();
	}

	public static String getSDKVersion() {
		return "2.2.15-ea9163ac";
	}
}
