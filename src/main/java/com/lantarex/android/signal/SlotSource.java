package com.lantarex.android.signal;

/**
 * Marker interface for the source of slots connecting to a {@link Signal}.
 * It declares no methods.
 */
public interface SlotSource<SlotType> { }
