package com.lantarex.android.sdk.session;

import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.sdk.LantarexSessionDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link com.lantarex.android.scccommon.SpecialActionProvider}.
 * This provides the special actions supplied by the application's delegate,
 * with their ids prefixed for the SDK.
 */
public class SpecialActionProvider implements com.lantarex.android.scccommon.SpecialActionProvider {

	private LantarexSessionDelegate delegate;

	public SpecialActionProvider(LantarexSessionDelegate delegate){
		this.delegate = delegate;
	}

	@Override
	public List<SpecialActionHandler> getSpecialActions(){
		// Builds a fresh list on each call. A null list from the delegate gives an empty result.
		List<SpecialActionHandler> result = new ArrayList<SpecialActionHandler>();

		List<SpecialActionHandler> actions = delegate.getSpecialActionHandlers();
		if(actions != null){
			for(SpecialActionHandler handler: actions){
				// Copies each handler with its id prefixed, so "reset" becomes "sa:sdk_reset", and
				// keeps the name, prompt and runnable.
				result.add(new SpecialActionHandler(
						"sa:sdk_" + handler.getId(),
						handler.getDisplayName(), handler.getPrompt(),
						handler.getRunnable()));
			}
		}
		return result;
	}
}
