/*
 * Implements every GestureListener callback with an empty body, so it can stand in where a
 * listener is required, such as MultiGestureDetector's constructor, which rejects null; subclasses
 * override only the callbacks they need.
 */
package com.lantarex.android.gesture;

import com.lantarex.android.geometry.shapes.Point2D;

public class NoOpGestureListener implements GestureListener {

	@Override
	public void onScaleStart(){
		
	}

	@Override
	public void onScale(Point2D<Float> focus, float scale){
		
	}

	@Override
	public void onPointerDown(PointerState pointer){
		
	}

	/**
	 * MultiGestureDetector passes the pointer count the pan started with here.
	 */
	@Override
	public void onPanStart(int tapCount, int lastFingerCount){
		
	}

	@Override
	public void onTapDown(int tapCount, int fingerCount, Point2D<Float> focus){
		
	}

	@Override
	public void onPan(int tapCount, int fingerCount, Point2D<Float> focus, float xRate, float yRate){
		
	}

	@Override
	public void onScaleEnd(){
		
	}

	@Override
	public void onPointerUp(PointerState pointer){
		
	}

	@Override
	public void onPanEnd(int tapCount, int lastFingerCount){
		
	}

	@Override
	public void onTapUp(int tapCount, int lastFingerCount, Point2D<Float> focus){
		
	}

	@Override
	public void onLongPress(PointerState pointer){
		
	}
	
}
