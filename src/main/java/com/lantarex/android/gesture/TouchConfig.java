package com.lantarex.android.gesture;

/**
 * A touch configuration manager.
 */
public interface TouchConfig {
	
	/**
	 * Get how much the squared distance between two pointers must change before a pinch becomes a scale.
	 */
	public int getMoveThreshold();
	
	/**
	 * Get the squared distance the focus must move before we start responding to a "pan event."
	 */
	public int getScaleThreshold();
	
	/**
	 * Get the number of milliseconds, added to {@link #getTapDelay()}, to wait before detecting a long-press.
	 */
	public int getPressDelay();
	
	/**
	 * Get the tap delay in milliseconds.
	 */
	public int getTapDelay();
	
	/**
	 * Get the number of MS to wait after a tap for the next tap of a multi-tap.
	 */
	public int getDoubleTapDelay();
	
}
