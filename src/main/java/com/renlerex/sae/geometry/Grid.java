package com.renlerex.sae.geometry;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * base class for all kinds of grid
 */
abstract public class Grid extends GEntity {
    private static final long serialVersionUID = 3765850442452371887L;

    /** cell width */
    protected double cellWidth = 10.0;
    
    /** cell height */
    protected double cellHeight = 10.0;

    /** snap to */
    protected double snapVertical = 10000.0;

    /** snap to */
    protected double snapHorizontal = 10000.0;
    
    /** Grid height */
    protected double gridHeight = 1000.0;
    
    /** Grid width */
    protected double gridWidth = 1000.0;

    /** snap on / off */
    protected boolean snapEnabled = false;

    /**
     * default constructor
     */
    public Grid() {
        super(null, "Grid");
		origin.setValue(new CoordinateSystem(this));
        setTransformation(new TransformationMatrix());
        
        setLocation(0.0, 0.0, 2.0);
    }

    /** set snap on / off */
    public void snapEnabled(final boolean enabled) {
        snapEnabled = enabled;
    }

    /**
     * Modifies given coordinates according to the snap settings.
     * 
     * @param location given coordinates
     * @return Returns snapped coordinate values
     */
    public Point3d snapCoordinates(final Tuple3d location) {
        // A new point is returned either way, so callers may modify the result.
        if (!snapEnabled)
            return new Point3d(location);

        // Only the rotation and translation of the global transform are used, with scale 1.0, so
        // snapping happens in an unscaled local frame.
        Point3d p = new Point3d(location);
        Vector3d fix = new Vector3d(0,0,0);
        Matrix3d rot = new Matrix3d();
        Transform3D tr = getGlobalTransformation();
        tr.get(rot);
        tr.get(fix);
        
        TransformationMatrix t = new TransformationMatrix(rot,fix,1.0);
        t.invert();
        t.transform(p); // transform location to grids local coordinate system
        
        //delta is the distance from location of the grid, in grids local coordinate system
        double x = 0;
        double y = 0;

        // which is closest snap point to point in question, in grids local coordinate system
        if (snapHorizontal != 0)
        	x = Math.round( p.x  / snapHorizontal)*snapHorizontal;
        if (snapVertical != 0)
        	y = Math.round( p.y  / snapVertical)*snapVertical;
        
        // set to snap point
        p.set(x,y,0);
         
        // Inverting again restores the forward transform for the way back to global coordinates.
        // Local z was forced to 0, so the result lies in the grid plane.
        t.invert();
        t.transform(p); // return location back from the grids local coordinate system to global
        
        return p;
    }
    
	/**
	 * @see com.renlerex.sae.geometry.GEntity#getVolume()
	 */
	@Override
	public double getVolume() {
		return 0;
	}

    /** Sets snap inc */
    public void setSnap(final int horizontal, final int vertical) {
        // Snap steps stay at 10000 until this or setCellDimensions is called.
        snapHorizontal = horizontal;
        snapVertical = vertical;
    }
    
	/**
	 * @return Grid height
	 */
	public double getGridHeight() {
		return gridHeight;
	}

	/**
	 * @return Grid width
	 */
	public double getGridWidth() {
		return gridWidth;
	}

	/**
	 * @return cell height
	 */
	public double getCellHeight() {
		return cellHeight;
	}

	/**
	 * @return cell width
	 */
	public double getCellWidth() {
		return cellWidth;
	}

	/**
	 * sets grid dimension
	 * @param width - grid width
	 * @param height - grid height
	 */
	public void setGridDimensions(double width, double height) {
		// Fractions are dropped, e.g. 12.7 becomes 12.
		gridWidth = (int)width;
		gridHeight = (int)height;
	}

	/** 
	 * Sets cell dimensions
	 * @param width - width of the grid cells
	 * @param height - height of the grid cells
	 */
	public void setCellDimensions(double width, double height) {
		cellWidth = (int)width;
		cellHeight = (int)height;
		// After this call the snap step always equals the truncated cell size.
		setSnap((int)width, (int)height);
	}

    /* (non-Javadoc)
     * @see com.renlerex.sae.geometry.GEntity#isSimilar(java.lang.Object)
     */
    public boolean isSimilar(Object object) {
        return false;
    }

    @Override
    protected long calculateGeometryHashValue() {
        System.out.println(
            "Warning: Implementation of getGeometryHashValue function missing.");
        return 0;
    }
}
