/*
 * Concrete triangle type; the constructor passes all three vertices to TriangleBase, which
 * converts each with toVector.
 */
package com.lantarex.android.geometry;

import com.lantarex.android.geometry.shapes.Point2D;
import com.lantarex.android.geometry.shapes.TriangleBase;

public class Triangle<T extends Number> extends TriangleBase<T> {
	
	public Triangle(Point2D<T> a, Point2D<T> b, Point2D<T> c){
		super(a, b, c);
	}
	
}
