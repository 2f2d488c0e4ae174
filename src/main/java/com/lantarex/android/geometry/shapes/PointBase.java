/*
 * Point base holding x and y as a pair, with its Operations exposed through asOperations.
 */
package com.lantarex.android.geometry.shapes;

import com.lantarex.android.numeric.Operable;
import com.lantarex.android.numeric.Operations;
import com.lantarex.android.tuple.base.AbstractPair;

public class PointBase<T extends Number> extends AbstractPair<T,T> implements Operable<T> {
	
	protected Operations<T> math;
	
	@Override
	public Operations<T> asOperations(){
		return math;
	}
	
	public T getX(){
		return getFirst();
	}
	
	public T getY(){
		return getSecond();
	}
	
	/**
	 * Both coordinates start null, and this constructor leaves math unset.
	 */
	protected PointBase(){
		super(null,null);
	}
	
}
