package com.lantarex.android.common.environment;

public class StringEnvironmentState
	extends EnvironmentState<String>
{
	private String value;

	protected String createDefaultValue()
	{
		return getDefaultValue();
	}

	public String getValue()
	{
		if (value != null) {
			return value;
		}
		return getDefaultValue();
	}

	public void setValue(String environmentValue)
	{
		String old = getValue();
		value = environmentValue;
		valueChanged.emit(old, value);
	}

	protected void registerValues() {}

	protected String getDefaultValue()
	{
		return "";
	}
}
