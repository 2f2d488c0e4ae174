package com.lantarex.android.gesture;

import com.lantarex.android.geometry.Vector2;

/**
 * A pointer tracker.
 */
public class TrackedPointer extends PointerState {
	
	public TrackedPointer(int id, Vector2<Float> newPosition){
		//Set the pointer ID:
		this.pointerId = id;
		//Set the position:
		this.startPosition = newPosition.toVector();
		// All three positions start as one shared copy, so previous equals current until the first
		// real change.
		this.currentPosition = this.startPosition;
		this.previousPosition = this.currentPosition;
	}
	
	/**
	 * Set the position and keep the old one as the previous position.
	 */
	public boolean update(Vector2<Float> newPosition){
		//Set the position if it changed (this returns whether or not it was set):
		if(!newPosition.equals(currentPosition)){
			// A repeated position changes nothing and returns false, so previous keeps the last
			// differing position.
			previousPosition = currentPosition;
			currentPosition = newPosition.toVector();
			return true;
		}
		return false;
	}
	
	/**
	 * Move this pointer to a new position in space.
	 * (1st parameter) horizontal position.
	 * (2nd parameter) vertical position.
	 * Returns whether or not the point's position changed.
	 */
	public boolean moveTo(float x, float y){
		return update(new Vector2<Float>(x,y));
	}
	
}
