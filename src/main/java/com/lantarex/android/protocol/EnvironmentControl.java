/*
 * Control that fills an EnvironmentCache with client details: the first three variables are only
 * queued, and the last call sends all four in one message.
 */
package com.lantarex.android.protocol;

import com.lantarex.android.protocol.ProtocolConstants.EnvironmentKey;
import com.lantarex.android.sortedmap.EmptyBytes;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

public class EnvironmentControl extends ControlBase
{

	public void populateEnvironment(EnvironmentCache environment) throws IOException
	{
		environment.setVariableFor(EnvironmentKey.ENV_CLIENT_VERSION, "2.2", EmptyBytes.DEFAULT_SUBCONTROL, false);
		// getOffset includes daylight saving and is in milliseconds, so UTC+2 gives 7200000 / 1000
		// = 7200 seconds.
		int offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		environment.setVariableFor(EnvironmentKey.ENV_TIME_OFFSET, Integer.toString(offsetSeconds), EmptyBytes.DEFAULT_SUBCONTROL, false);
		environment.setVariableFor(EnvironmentKey.ENV_CLIENT_TIMESTART, String.valueOf(System.currentTimeMillis() / 1000), EmptyBytes.DEFAULT_SUBCONTROL, false);
		environment.setVariableFor(EnvironmentKey.ENV_TIME_TZNAME, TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.SHORT), EmptyBytes.DEFAULT_SUBCONTROL, true);
	}

}
