package com.lantarex.android.gesture;

/**
 * Accepts touch events.
 */
public interface TouchFilter {
	
	/**
	 * This works only as a filter...
	 * @param possibleEvent The event to handle.
	 * @return Whether the event was handled.
	 */
	public boolean accept(Object possibleEvent);
	
}
