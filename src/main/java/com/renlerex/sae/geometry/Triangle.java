/*
 * Polygon restricted to exactly three outer vertices, checked in both array constructors and
 * whenever the outer contour is replaced; holes pass through unchecked.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sai.geometry.ITriangle;

import java.util.List;

/**
 * Triangle
 */
public class Triangle extends Polygon implements ITriangle
{
    static final long serialVersionUID = 2141848896960703555L;
    
    public Triangle()
    {
    }
    
    /**
     * Creates a Triangle object
     * 
     * @param outerContour
     *            vertices of the polygon's outer contour
     */
    public Triangle(Point outerContour[])
    {
        // super must run first, so the polygon is built before the count check; a wrong count
        // still ends in a RuntimeException.
        super(outerContour);
        if (outerContour.length != 3)
            throw new RuntimeException("Illegal vertex count: A Triangle must have exactly 3 vertices!");
    }

    public Triangle(Point outerContour[], List holes)
    {
        super(outerContour, holes);
        if (outerContour.length != 3)
            throw new RuntimeException("Illegal vertex count: A Triangle must have exactly 3 vertices!");
    }
    
    @Override
	public void setOuterContour(Point[] outerContour)
    {
        // Checked before delegating, so a rejected contour never reaches the Polygon state.
        if (outerContour.length != 3)
            throw new RuntimeException("Illegal vertex count: A Triangle must have exactly 3 vertices!");
        
        super.setOuterContour(outerContour);
    }
}
