package com.lantarex.android.common.environment;

public class FlagEnvironmentState
	extends EnvironmentState<Boolean>
{
	protected Boolean createDefaultValue()
	{
		return getDefaultFlag();
	}

	protected void registerValues()
	{
		putValue("0", Boolean.valueOf(false));
		putValue("1", Boolean.valueOf(true));
	}

	protected Boolean getDefaultFlag()
	{
		return Boolean.valueOf(false);
	}
}
