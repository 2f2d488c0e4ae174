package com.lantarex.android.geometry;

import com.lantarex.android.geometry.shapes.PointBase;

/**
 * A simple point built on {@link PointBase}.
 */
public class SimplePoint<T extends Number> extends PointBase<T> {
	
	
}
