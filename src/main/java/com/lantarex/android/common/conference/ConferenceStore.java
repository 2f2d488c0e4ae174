package com.lantarex.android.common.conference;

import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.OneArgSignal;

import java.util.Collection;
import java.util.LinkedHashMap;

public class ConferenceStore<T extends ConferenceItem>
{
	private LinkedHashMap<ByteString, T> conferenceMap = new LinkedHashMap();
	public OneArgSignal<T> onAdded = new OneArgSignal();
	public OneArgSignal<Collection<T>> onListChanged = new OneArgSignal();
	public OneArgSignal<T> onRemoved = new OneArgSignal();
	public NoArgSignal onCleared = new NoArgSignal();
	public NoArgSignal onUpdated = new NoArgSignal();

	public T getConference(ByteString conferenceId)
	{
		return conferenceMap.get(conferenceId);
	}
}
