package com.lantarex.android.gesture;

import com.lantarex.android.geometry.Vector2;

/**
 * Receives raw touch events, one pointer at a time.
 */
public interface TouchHandler {
	
	/**
	 * Begin a batch of touch events.
	 * @return Whether the event was handled.
	 */
	public boolean onTouchBegin();
	
	/**
	 * The first pointer went down at the given position.
	 * 
	 * @return Whether the event was handled.
	 */
	public boolean onPointerDownFirst(int deviceId, int pointerId, Vector2<Float> pos);
	
	/**
	 * End a batch of touch events.
	 * @return Whether the event was handled.
	 */
	public boolean onTouchEnd();
	
	/**
	 * Another pointer (or "finger") went down at the given position.
	 * 
	 * @return Whether the event was handled.
	 */
	public boolean onPointerDown(int deviceId, int pointerId, Vector2<Float> position);
	
	/**
	 * Touches were canceled.  Any state kept for them should be reset.
	 */
	public void onTouchCancel();
	
	/**
	 * A pointer (or "finger") was lifted.
	 * 
	 * @return Whether the event was handled.
	 */
	public boolean onPointerUp(int deviceId, int pointerId, Vector2<Float> position);
	
	/**
	 * A pointer (or "finger") was canceled.
	 * 
	 * @return Whether the event was handled.
	 */
	public boolean onPointerCancel(int deviceId, int pointerId, Vector2<Float> position);
	
	/**
	 * A pointer (or "finger") moved to the given position.
	 * 
	 * @return Whether the event was handled.
	 */
	public boolean onPointerMove(int deviceId, int pointerId, Vector2<Float> position);
	
}
