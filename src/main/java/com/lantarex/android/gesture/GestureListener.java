package com.lantarex.android.gesture;

import com.lantarex.android.geometry.shapes.Point2D;

/**
 * What happens when a gesture is made?  This should answer the question.
 */
public interface GestureListener {
	
	/**
	 * Begins zooming in or out.
	 */
	public void onScaleStart();
	
	/**
	 * Scale around the focus.  The scale is relative to the previous
	 * update of the gesture:
	 * 
	 * 1.0f = normal
	 * <1.0f = scaling down
	 * >1.0f = scaling up
	 * 
	 * The focus is the midpoint between two fingers (for example).
	 */
	public void onScale(Point2D<Float> focus, float scale);
	
	/**
	 * Notifies when a pointer goes down.
	 */
	public void onPointerDown(PointerState pointer);
	
	/**
	 * Pan beginning.
	 */
	public void onPanStart(int tapCount, int currentFingerCount);
	
	/**
	 * A tap was released while a multi-tap sequence was still open.
	 */
	public void onTapDown(int tapCount, int fingerCount, Point2D<Float> focus);
	
	/**
	 * A pan has occurred.
	 * @param focus The focus of all fingers down.
	 * @param xRate The movement of the focus in the x direction since the previous update.
	 * @param yRate The movement of the focus in the y direction since the previous update.
	 */
	public void onPan(int tapCount, int fingerCount, Point2D<Float> focus, float xRate, float yRate);
	
	/**
	 * Stop scaling.
	 */
	public void onScaleEnd();
	
	/**
	 * Called when a pointer has stayed down for the tap delay.
	 */
	public void onPointerUp(PointerState pointer);
	
	/**
	 * Pan ended.
	 */
	public void onPanEnd(int tapCount, int lastFingerCount);
	
	/**
	 * The last tap of a multi-tap sequence is done.
	 */
	public void onTapUp(int tapCount, int fingerCount, Point2D<Float> focus);
	
	/**
	 * Handle a long press for a PointerState.
	 */
	public void onLongPress(PointerState pointer);
	
}
