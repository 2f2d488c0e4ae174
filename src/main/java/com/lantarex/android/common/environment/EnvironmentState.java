package com.lantarex.android.common.environment;

import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.TwoArgSignal;

import java.util.LinkedHashMap;

public abstract class EnvironmentState<T>
{
	private LinkedHashMap<String, T> valuesByName = new LinkedHashMap();
	public TwoArgSignal<T, T> valueChanged = new TwoArgSignal();
	private T current;

	public EnvironmentState()
	{
		current = createDefaultValue();
		putValue("", current);
		registerValues();
	}

	protected abstract T createDefaultValue();

	protected void putValue(String name, T value)
	{
		valuesByName.put(name, value);
	}

	public void setValue(String payload)
	{
		T old = current;
		if (valuesByName.containsKey(payload))
		{
			current = valuesByName.get(payload);

			valueChanged.emit(old, current);
		}
		else
		{
			Logger.warn(this, "Unable to match environmentValue [" + payload + "] to a state.");
		}
	}

	protected abstract void registerValues();
}
