/*
 * Point2D used as a vector, adding no behaviour of its own.
 */
package com.lantarex.android.geometry;

import com.lantarex.android.geometry.shapes.Point2D;
import com.lantarex.android.numeric.Operable;

public class Vector2<T extends Number> extends Point2D<T> {
	
	/**
	 * Operations come from the runtime class of x.
	 */
	public Vector2(T x, T y){
		super(x, y);
	}
	
	public Vector2(T x, T y, Operable<T> math){
		super(x, y, math);
	}
	
}
