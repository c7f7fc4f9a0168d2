/*
 * Holds an axis-aligned rectangle as four unit-carrying coordinates, plus its cached width and
 * height. Each constructor swaps reversed edges so that left is never greater than right and top
 * never greater than bottom, then derives xRange and yRange from the ordered edges. The fields are
 * private and have no setters. union, expand, inset and translate return either an existing box or
 * a new one built through the four-argument constructor, which applies the ordering again. Every
 * comparison and every arithmetic step goes through UnitMath2, and its checked exceptions pass
 * through to callers.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.errors.ConformanceException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.EvalContext;
import calrira.units.Quantity2;
import calrira.units.Scalar;
import calrira.units.UnitMath2;

public class BoundingBox
{
	private Quantity2 left;
	private Quantity2 right;
	private Quantity2 top;
	private Quantity2 bottom;
	/** right - left */
	private Quantity2 xRange;
	/** bottom - top */
	private Quantity2 yRange;

	/**
	 * This constructor builds a bounding box from own and opposite
	 * corner coordinates.
	 */
	public BoundingBox(Quantity2 left, Quantity2 top, Quantity2 right, Quantity2 bottom)
			throws ConformanceException, NumericException, IntervalOverlapException {
		// Normalize left and right
		if (UnitMath2.compare(left, right) > 0)
		{
			// Swapping here means a box given as (10, 0, 2, 5) stores left 2 and right 10, so
			// xRange becomes 8 rather than -8.
			this.right = left;
			this.left = right;
		}
		else
		{
			this.right = right;
			this.left = left;
		}

		if (UnitMath2.compare(top, bottom) > 0)
		{
			this.bottom = top;
			this.top = bottom;
		}
		else
		{
			this.bottom = bottom;
			this.top = top;
		}
		
		// The ranges are computed once from the ordered fields and nothing recomputes them, so
		// with left 2 and right 10 the width stays 8.
		this.xRange = UnitMath2.subtract(this.right, this.left);
		this.yRange = UnitMath2.subtract(this.bottom, this.top);
	}
	
	
	/**
	 * This constructor builds a bounding box from own and opposite
	 * corner coordinates.  Unless excludeLines is set, each side is
	 * pushed outward by half of the given width where the units match.
	 */
	public BoundingBox(Quantity2 left, Quantity2 top, Quantity2 right, Quantity2 bottom, Quantity2 width,
					   boolean excludeLines)
	throws ConformanceException, NumericException, IntervalOverlapException {
	    // Normalize left and right
	    if (UnitMath2.compare(left, right) > 0)
	    {
			this.right = left;
			this.left = right;
	    }
	    else
	    {
			this.right = right;
			this.left = left;
	    }

	    // Padding happens after ordering, so half the width comes off the smaller edge and goes
	    // onto the larger one: a width of 4 turns left 2 and right 10 into 0 and 12. A width whose
	    // dimensions differ from the x coordinates is ignored for this axis.
	    if (width != null && !excludeLines && UnitMath2.haveSameDimensions(this.right, width))
	    {
	    	Quantity2 w2 = UnitMath2.divide(width, Scalar.TWO);
	    	this.left = UnitMath2.subtract(this.left, w2);
	    	this.right = UnitMath2.add(this.right, w2);
	    }
	    
	    if (UnitMath2.compare(top, bottom) > 0)
	    {
			this.bottom = top;
			this.top = bottom;
	    }
	    else
	    {
			this.bottom = bottom;
			this.top = top;
	    }
	    
	    // The vertical check is made separately, against top, so a width can pad one axis and not
	    // the other when the two axes carry different dimensions.
	    if (width != null && !excludeLines && UnitMath2.haveSameDimensions(this.top, width))
	    {
	    	Quantity2 w2 = UnitMath2.divide(width, Scalar.TWO);
	    	this.top = UnitMath2.subtract(this.top, w2);
	    	this.bottom = UnitMath2.add(this.bottom, w2);
	    }
	    
	    // The ranges are taken after padding, so they include the line width: 12 - 0 gives 12 in
	    // the example above.
	    this.xRange = UnitMath2.subtract(this.right, this.left);
	    this.yRange = UnitMath2.subtract(this.bottom, this.top);
	}
	
	public BoundingBox(int left, int top, int right, int bottom) throws ConformanceException, NumericException, IntervalOverlapException {
	    // Each int is wrapped with Scalar.of, and the same edge ordering then applies.
	    this(Scalar.of(left), Scalar.of(top), Scalar.of(right), Scalar.of(bottom));
	}
		
	public Quantity2 getLeft()
	{
		return left;
	}

	public Quantity2 getRight()
	{
		return right;
	}

	public Quantity2 getTop()
	{
		return top;
	}

	public Quantity2 getBottom()
	{
		return bottom;
	}
	
	public Quantity2 getXRange()
	{
		return xRange;
	}

	public Quantity2 getYRange()
	{
		return yRange;
	}

	/** Returns a bounding box which contains both args. */
	public static BoundingBox union(BoundingBox a, BoundingBox b) throws ConformanceException, NumericException, IntervalOverlapException {
		// A null box acts as empty, so union(null, b) returns b itself rather than a copy, and two
		// nulls give null.
		if (a == null)
		    return b;
		
		if (b == null)
		    return a;
		
		// Taking the min of the low edges and the max of the high edges gives the smallest box
		// that covers both: (0,0,5,5) and (3,2,8,4) give (0,0,8,5).
		return new BoundingBox(UnitMath2.min(a.left, b.left), UnitMath2.min(a.top, b.top),
							   UnitMath2.max(a.right, b.right), UnitMath2.max(a.bottom, b.bottom));
	}

	public BoundingBox expand(Quantity2 x, Quantity2 y) throws ConformanceException, NumericException, IntervalOverlapException {
	    // When the point lies inside or on an edge, the same instance comes back unchanged.
	    if (contains(x, y))
		return this;
	    else
		return new BoundingBox(UnitMath2.min(left, x), UnitMath2.min(top, y), 
				       UnitMath2.max(right, x), UnitMath2.max(bottom, y));
	}

	public boolean contains(Quantity2 x, Quantity2 y) throws ConformanceException, NumericException, IntervalOverlapException {
		// The edges are inclusive, so a point lying exactly on left, right, top or bottom counts
		// as inside.
		return UnitMath2.compare(x, left) >= 0 &&
		       UnitMath2.compare(x, right) <= 0 &&
		       UnitMath2.compare(y, top) >= 0 &&
		       UnitMath2.compare(y, bottom) <= 0;
	}

	
	/** Multiplies the horizontal coordinates by leftRight and the
	    vertical coordinates by topBottom. */
	public BoundingBox inset(Quantity2 leftRight, Quantity2 topBottom) throws ConformanceException, NumericException, IntervalOverlapException {
	    // Each coordinate is scaled about the origin, not about the box centre, so left 10 and
	    // right 20 with a factor of 0.5 become 5 and 10, and the box moves as well as shrinks. The
	    // constructor orders the edges again, so a negative factor still yields ordered edges.
	    return new BoundingBox(UnitMath2.multiply(this.left, leftRight),
	    		UnitMath2.multiply(this.top, topBottom), 
				UnitMath2.multiply(this.right, leftRight),
				UnitMath2.multiply(this.bottom, topBottom));
	}
	
	
	public BoundingBox translate(Quantity2 x, Quantity2 y)
			throws ConformanceException, NumericException, IntervalOverlapException {
	    // The same x goes onto both horizontal edges and the same y onto both vertical edges, so
	    // the ranges are unchanged.
	    return new BoundingBox(UnitMath2.add(this.left, x),
				   UnitMath2.add(this.top, y), 
				   UnitMath2.add(this.right, x),
				   UnitMath2.add(this.bottom, y));
	}

	
	public String describe(Environment env) {
	    EvalContext context = env.getEvalContext();
	    
	    // Each edge is formatted with the environment's EvalContext, in the order left, top,
	    // right, bottom.
	    return new StringBuffer().append("left:").append(UnitMath2.format(left, context))
				    .append(" top: ").append(UnitMath2.format(top, context))
				    .append(" right: ").append(UnitMath2.format(right, context))
				    .append(" bottom: ").append(UnitMath2.format(bottom, context))
				    .toString();
	}
}
