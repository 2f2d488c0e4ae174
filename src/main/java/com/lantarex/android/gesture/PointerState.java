package com.lantarex.android.gesture;

import com.lantarex.android.geometry.Vector2;

/**
 * A read-only View into the pointer's lifetime.
 */
public class PointerState {
	
	protected int pointerId = 0; //The id that identifies the pointer.
	
	protected Vector2<Float> previousPosition = null;
	
	protected Vector2<Float> currentPosition = null; //(x,y) of the pointer (value of its position).
	
	protected Vector2<Float> startPosition = null; //Position when the pointer first went down.
	
	protected PointerState(){
		
	}
	
	/**
	 * The pointer's ID.
	 */
	public int getPointerId(){
		return pointerId;
	}
	
	public Vector2<Float> getStartPosition(){
		// Returns the stored vector. The current and previous getters below build a new vector on
		// each call.
		return startPosition;
	}
	
	public Vector2<Float> getCurrentPosition(){
		return currentPosition.toVector();
	}
	
	public Vector2<Float> getPreviousPosition(){
		return previousPosition.toVector();
	}
	
}
