/*
 * Two-coordinate point held as a pair (x first, y second) plus an Operations object, so
 * distanceSquared runs in the point's own number type. midpoint always computes in float, and
 * distance widens the squared result to double before taking the root.
 */
package com.lantarex.android.geometry.shapes;

import com.lantarex.android.geometry.Vector2;
import com.lantarex.android.numeric.Operable;
import com.lantarex.android.numeric.Operations;
import com.lantarex.android.tuple.base.AbstractPair;

public class Point2D<T extends Number> extends AbstractPair<T, T> implements Operable<T>{
	
	protected Operations<T> math;
	
	@Override
	public Operations<T> asOperations(){
		return math;
	}
	
	public Point2D(T x, T y){
		// x must be non-null, and its runtime class is taken as T to look up the arithmetic.
		this(x, y, Operations.get((Class<T>)x.getClass()));
	}
	
	public Point2D(T x, T y, Operable<T> math){
		super(x,y);
		this.math = math.asOperations();
	}
	
	/**
	 * Return the midpoint between this point and another.
	 * Neither point is changed.
	 */
	public Vector2<Float> midpoint(Point2D<T> otherPoint){
		return new Vector2<Float>(
			(this.getX().floatValue() + otherPoint.getX().floatValue()) / 2f,
			(this.getY().floatValue() + otherPoint.getY().floatValue()) / 2f,
			Operations.getFloatOps()
		);
	}

	/**
	 * Return this point as a vector.
	 */
	public Vector2<T> toVector(){
		return new Vector2<T>(getX(), getY(), math);
	}
	
	public T getX(){
		return getFirst();
	}
	
	public T getY(){
		return getSecond();
	}
	
	public T distanceSquared(Point2D<T> otherPoint){
		// Example with Integer points (1,2) and (4,6): dx=3 and dy=4 give 9+16=25, and distance
		// then returns 5.0.
		T dx = math.subtract(otherPoint.getX(), getX());
		T dy = math.subtract(otherPoint.getY(), getY());
		return math.add(
			math.multiply(dx, dx),
			math.multiply(dy, dy)
		);
	}
	
	public double distance(Point2D<T> otherPoint){
		T squareDist = distanceSquared(otherPoint);
		return Math.sqrt(squareDist.doubleValue());
	}
	
	
}
