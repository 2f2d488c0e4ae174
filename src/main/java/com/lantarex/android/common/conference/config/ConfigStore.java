package com.lantarex.android.common.conference.config;

import com.lantarex.android.sortedmap.KeyValueCodec;
import com.lantarex.android.sortedmap.StringMap;

public class ConfigStore
{
	private StringMap settings;

	public ConfigStore(String configMapText)
	{
		settings = KeyValueCodec.decodeMap(configMapText);
	}

	public String getGsKey()
	{
		return settings.get("gskey");
	}
}
