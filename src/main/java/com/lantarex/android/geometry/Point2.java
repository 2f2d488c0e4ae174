package com.lantarex.android.geometry;

/**
 * Mutable int point. negate and add change this instance instead of returning a new one.
 */
public class Point2 {
	
	/**
	 * X value (typically left-right position).
	 */
	public int x;
	
	/**
	 * Y value (typically up-down position).
	 */
	public int y;
	
	public Point2(){
		
	}
	public Point2(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Reverse the directionality of both values in place.
	 */
	public void negate(){
		this.x = -this.x;
		this.y = -this.y;
	}
	
	/**
	 * Add another point's coordinates to this point.
	 */
	public void add(Point2 point){
		this.x += point.x;
		this.y += point.y;
	}
	
	@Override
	public boolean equals(Object obj){
		// The instanceof test also rejects null before the casts below.
		if(!(obj instanceof Point2)){
			return false;
		}
		if(this == obj){
			return true;
		}
		return matches(((Point2)obj).x, ((Point2)obj).y);
	}
	
	@Override
	public int hashCode(){
		return 31 * x + y;
	}
	
	/**
	 * Checks if {@link #x} == x and {@link #y} == y.
	 */
	public boolean matches(int x, int y){
		return this.x == x && this.y == y;
	}
	
}
