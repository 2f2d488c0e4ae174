package com.lantarex.android.geometry.shapes;

import com.lantarex.android.geometry.Vector2;
import com.lantarex.android.numeric.Operable;
import com.lantarex.android.numeric.Operations;
import com.lantarex.android.tuple.base.AbstractTriple;

/**
 * Represents a triangle made up of three vertices.  Contains helper functions
 * to do geometrical work on the described triangle.
 */
public class TriangleBase<T extends Number> extends AbstractTriple<Vector2<T>, Vector2<T>, Vector2<T>> implements Operable<T> {
	
	protected Operations<T> math;
	
	@Override
	public Operations<T> asOperations(){
		return math;
	}
	
	//Length of the side opposite each vertex (a, b, c):
	float[] angles = new float[3];
	
	/**
	 * The vertices become new vectors before the side lengths are computed, and computeAngles
	 * reads them back through getVertexA to getVertexC.
	 */
	public TriangleBase(Point2D<T> a, Point2D<T> b, Point2D<T> c){
		super(a.toVector(), b.toVector(), c.toVector());
		computeAngles();
	}
	
	public Point2D<T> getVertexA(){
		return getFirst();
	}
	
	public Point2D<T> getVertexB(){
		return getSecond();
	}
	
	public Point2D<T> getVertexC(){
		return getThird();
	}
	
	/**
	 * angles holds side lengths, so this is the perimeter. A 3-4-5 triangle gives 12.
	 */
	public float angleSum(){
		return angles[0] + angles[1] + angles[2];
	}
	
	/**
	 * Get the center of the triangle as an (x,y), with each vertex weighted
	 * by the length of the side opposite to it.
	 */
	public Vector2<Float> centroid(){
		// Example: A(0,0), B(4,0), C(0,3) have opposite sides 5, 3 and 4. The sum is 12, so x =
		// (0+12+0)/12 = 1 and y = (0+0+12)/12 = 1.
		float sum = angleSum();
		return new Vector2<Float>(
			Operations.getFloatOps().divide( Operations.getFloatOps().add( Operations.getFloatOps().multiply(angles[0], getVertexA().getX()), Operations.getFloatOps().add(Operations.getFloatOps().multiply(angles[1], getVertexB().getX()), Operations.getFloatOps().multiply(angles[2], getVertexC().getX()))), sum),
			Operations.getFloatOps().divide( Operations.getFloatOps().add( Operations.getFloatOps().multiply(angles[0], getVertexA().getY()), Operations.getFloatOps().add(Operations.getFloatOps().multiply(angles[1], getVertexB().getY()), Operations.getFloatOps().multiply(angles[2], getVertexC().getY()))), sum)
		);
	}
	
	private void computeAngles(){
		// angles[i] is the length of the side opposite vertex i, in the order A, B, C.
		angles[0] = (float)getVertexB().distance(getVertexC());
		angles[1] = (float)getVertexC().distance(getVertexA());
		angles[2] = (float)getVertexA().distance(getVertexB());
	}
	
}
