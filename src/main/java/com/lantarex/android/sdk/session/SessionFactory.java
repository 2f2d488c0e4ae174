package com.lantarex.android.sdk.session;

import android.app.Application;

import com.lantarex.android.sdk.LantarexSession;
import com.lantarex.android.sdk.LantarexSessionDelegate;

/**
 * Creates the instance of {@link LantarexSession}, which controls the SDK.
 */
public class SessionFactory {

	/**
	 * Holds the most recent session; each startSession call replaces it.
	 */
	private LantarexSessionImpl session;

	/**
	 * Creates and returns an instance of {@link LantarexSession}, which is used to interact with the SDK
	 *
	 * @param application The application context
	 * @param clientId The SDK client ID
	 * @param siteUrl The Lantarex appliance URL
	 * @param port The Lantarex appliance port
	 * @param deleg The callback class used to receive events caused by the SDK
	 * @return The {@link LantarexSession} generated
	 */
	public LantarexSession startSession(Application application, String clientId, String siteUrl, int port, LantarexSessionDelegate deleg){
		
        // Both providers share the delegate, so application sysinfo and special actions come from
        // one callback object.
        SysInfoProvider sysInfoProvider = new SysInfoProvider(application, deleg);
        SpecialActionProvider specialActionProvider = new SpecialActionProvider(deleg);
        // Construction does not connect; the caller must still call startWithSessionKey or
        // startWithIssueId.
        session = new LantarexSessionImpl(application, clientId, siteUrl, port, deleg, sysInfoProvider, specialActionProvider);

		return session;
	}

	/**
	 * Can be used to retrieve the generated {@link LantarexSession} from {@link #startSession(Application, String, String, int, LantarexSessionDelegate)}
	 * or null if startSession has not been invoked.
	 * @return The generated {@link LantarexSession}, or null
	 */
	public LantarexSession getSession(){
		return session;
	}
}
