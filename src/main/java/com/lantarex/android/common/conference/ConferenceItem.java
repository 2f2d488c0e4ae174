package com.lantarex.android.common.conference;

/**
 * An entry a ConferenceStore holds, keyed by its conference id.
 */
public class ConferenceItem
{
}
