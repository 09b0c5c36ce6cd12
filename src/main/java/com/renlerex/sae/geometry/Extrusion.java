/*
 * Models a solid made by sweeping a profile, an outer curve with optional inner hole curves, along
 * a route polyline. createGeometryArray builds the mesh from the route, the filtered outer curve
 * and the holes, and resets the inherited volume cache to -1; getVolume then refills that cache,
 * either in closed form or through the superclass. Geometry is compared three ways: isSimilar with
 * a 0.1 tolerance plus the parent's voids, geometryEquals with exact point arrays, and
 * calculateGeometryHashValue for the geometry cache. readObject turns older streams, where the
 * profile and its holes were separate properties, into a single ProfileProperty.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.PointListProperty;
import com.renlerex.sae.redox.ProfileProperty;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.sai.geometry.IBoundedPlane;
import com.renlerex.sai.geometry.IBrep;
import com.renlerex.sai.geometry.ICurve;
import com.renlerex.sai.geometry.IExtrusion;
import com.renlerex.sai.geometry.IPolyline;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Vector3d;

public class Extrusion extends GEntity implements IExtrusion
{   static final long serialVersionUID = 6716545339283150236L;
	/**
	 * Stream format marker read back in readObject; values below 2 select the conversion of the
	 * older profile layout.
	 */
	private int versionOnStream = 2;

    public ProfileProperty profile;
	public PointListProperty route;
	
	public Extrusion()
	{
		super(null, "Extrusion");
		profile = new ProfileProperty(this);
		route = new PointListProperty(this);
	}

	public Extrusion(Entity parent)
	{
		super(parent, "Extrusion");
		profile = new ProfileProperty(this);
		route = new PointListProperty(this);
	}
	
	/**
	 * Returns the route with two fallbacks so a mesh can still be built. Fewer than two points
	 * gives a unit segment from the origin along z. Two equal points get the second lifted by 1 in
	 * z, e.g. (5,5,0),(5,5,0) becomes (5,5,0),(5,5,1).
	 */
	protected Point[] getRoute()
	{
		Point[] pts = route.getOuterCurve();
		if (pts.length < 2)
		{
			// fall back to a unit route along z so that geometry can still be created
			return new Point[] { new Point(0,0,0), new Point(0,0,1) };
		}
		if (pts.length == 2 && pts[0].equals(pts[1]))
		{
			pts[1] = new Point(pts[0].x, pts[0].y, pts[0].z+1);
		}
		return pts;
	}
	
	/**
	 * The closed form area times length is used only when the parent has no voids or partial
	 * voids, this extrusion has no cuts, the route is straight (two points), the profile has no
	 * holes and the x and y scale are exactly 1. Any other case, including a null parent, falls
	 * through to the general computation. Example: profile area 20000 mm² along a route 3000 long
	 * with scale.z 2 gives 20000*6000 = 1.2e8 mm³ before unit conversion.
	 */
	public double getVolume()
	{
		// A non-negative value is a cached result; createGeometryArray and readObject set -1 to
		// force recomputation.
		if (volume >= 0)
			return volume;
		
		Item parent = getParent();
		if (parent != null &&
				parent.getRelated(SVoids.class, false).size()== 0 &&
				getRelated(Cuts.class, false).size()== 0 &&
				parent.getRelated(SPartiallyVoids.class, false).size()==0)
		{
			Point[] route = this.route.getOuterCurve();
			if (route.length == 2)
			{
				Point[][] profileHoles = profile.getInnerCurves();
				if (profileHoles == null || profileHoles.length == 0)
				{
					//no triangles!
					TransformationMatrix tm = getGlobalTransformation();
					Vector3d scale = new Vector3d();
					tm.getScale(scale);
					// Only x and y scale distort the profile area; scale.z is applied to the
					// length below instead.
					if (scale.x == 1 && scale.y == 1)
					{
						//no distorsion of the profile, only translations
						double area = GeomUtils.polygonAreaXY( profile.getOuterCurve() );

						//regular cylinder or before transformation to screw type aligned with z
						double length = route[0].distance(route[1]) * scale.z;

						// The product is taken as cubic millimetres and converted to the internal
						// volume unit before caching.
						volume = VolumeUnitType.CUBIC_MILLIMETER.getInternalValue(area*length);
						return volume;
					}
				}
			}
		}
		//It is either contains holes or it is a skrew
		// The best way to get volume is by calculating it
		volume = super.getVolume();
		return volume;
	}
    
    protected GeometryArray createGeometryArray()
    {
		// The mesh is being rebuilt, so the cached volume is invalidated for the next getVolume
		// call.
		volume = -1;
		Point[] route = getRoute();
		Point[] profile = this.profile.getOuterCurve();
		
		//just the outer polygon (can be complex)
		profile = GeomUtils.filterPolyline(profile, 0.1);
		 
		// The holes are passed as one point array per inner curve, without the filterPolyline step
		// applied to the outer curve.
		List holesList = Arrays.asList( this.profile.getInnerCurves() );
		GeometryArray ga = GeometryFactory.getInstance().createExtrusion(profile, holesList, route);
		
        return ga;
    }

    //predefined format valid to XML
    
    public String getGeometryData()
    {
	    // Produces the point count followed by each point's toString, all space separated with a
	    // trailing space, e.g. two points give "2 p0 p1 ".
	    Point profile[] = this.profile.getOuterCurve();
	      String profileS = new String();
	      for (int i=0; i<profile.length;  i++)
	      	profileS += profile[i].toString() + " ";
	      return "" + profile.length + " " + profileS ;
    }

	// IExtrusion interface
	
	public IBrep getBrep() {
		return null;
	}

	public IBoundedPlane getProfile() {
		Polygon p = new Polygon(profile.getOuterCurve());
		return p;
	}

	public void setProfile(IBoundedPlane profile) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	public ICurve getSpine() {
		Polyline pl = new Polyline(null, route.getOuterCurve());
		return pl;
	}

	public void setSpine(ICurve spine) {
		// Accepts only IPolyline spines whose points are Point instances; any other argument fails
		// with a ClassCastException.
		route.setValue( (Point[]) ((IPolyline)spine).getPoints() );
	}

	public boolean isSimilar(Object object)
	{
		if (object == null)
			return false;
		if (!(object instanceof Extrusion))
			return false;

		// Route and profile points may each differ by up to this tolerance, as judged by
		// GeomUtils.equals.
		double EPSILON = 0.1; // 1e-1 tolerance 

		Extrusion other = (Extrusion) object;

		Point[] myRoute = route.getOuterCurve();
		Point[] otherRoute = other.route.getOuterCurve();
		if (!GeomUtils.equals(myRoute, otherRoute, EPSILON))
			return false;

		Point[] myProfile = profile.getOuterCurve();
		Point[] otherProfile = other.profile.getOuterCurve();
		if (!GeomUtils.equals(myProfile, otherProfile, EPSILON))
			return false;

        // With matching route and profile, the parents' void relations decide: both empty means
        // similar, different sizes means not, otherwise the two sorted sets are compared pairwise
        // in iteration order with equals.
        SortedSet myVoids = getParent().getRelated(SVoids.class, false);
        SortedSet otherVoids = other.getParent().getRelated(SVoids.class, false);
        int myVoidsSize = myVoids.size();
        int otherVoidsSize = otherVoids.size();

        if (myVoidsSize == 0 && otherVoidsSize == 0)
        {
            return true;
        }
        else if (myVoidsSize != otherVoidsSize)
        {
            return false;
        }

        Iterator myVoidsIter = myVoids.iterator();
        Iterator otherVoidsIter = otherVoids.iterator();

        while (myVoidsIter.hasNext())
        {
            Object myVoid = myVoidsIter.next();
            Object otherVoid = otherVoidsIter.next();

            if (!myVoid.equals(otherVoid))
                return false;
        }

		return true;
	}
	
	protected long calculateGeometryHashValue()
	{
		// Starts from 5381 and folds each list's size in before its points, so the same points
		// split differently between lists feed a different sequence. Null inner curves add
		// nothing, while an empty array still adds a count of 0.
		long hash = 5381L;
		List mRoute = (List)route.getValue();
		Point[] outer = profile.getOuterCurve();
		Point[][] inners = profile.getInnerCurves();

		int mRouteSize = mRoute.size();
		int mProfileSize = outer.length;
		
		hash = GeometryCache.getHashValue(mRouteSize, hash);
		for(int i=0; i<mRouteSize; i++)
			hash = GeometryCache.getHashValue((Point)mRoute.get(i), hash);
		
		hash = GeometryCache.getHashValue(mProfileSize, hash);
		for(int i=0; i<mProfileSize; i++)
			hash = GeometryCache.getHashValue(outer[i], hash);
		
		if ( inners != null )
		{
			int mProfileHolesSize = inners.length;
			
			hash = GeometryCache.getHashValue(mProfileHolesSize, hash);
			for(int i=0; i<mProfileHolesSize; i++)
			{
				Point[] hole = inners[i];
				hash = GeometryCache.getHashValue(hole.length, hash);
				for( int j=0; j<hole.length; ++j )
					hash = GeometryCache.getHashValue(hole[j], hash);
			}
		}

		return hash;
	}

	/**
	 * Unlike isSimilar, this uses exact Point equality through Arrays.equals and ignores voids; it
	 * only runs once the superclass check has passed.
	 */
	@Override
	public boolean geometryEquals(GEntity other)
	{
		if (!super.geometryEquals(other))
			return false;

		//this GE is not in the net of another item
		if (isDeleted() && other.isDeleted())
			return true;

		//TBD: Why I don't check for other instanceof Extrusion ???
		Extrusion extrusion = (Extrusion)other;

		if (!Arrays.equals(route.getOuterCurve(), extrusion.route.getOuterCurve()))
			return false;

		if (!Arrays.equals(profile.getOuterCurve(), extrusion.profile.getOuterCurve()))
			return false;

		Point[][] innerCurves1 = profile.getInnerCurves();
		Point[][] innerCurves2 = extrusion.profile.getInnerCurves();
		// Null inner curves match only null; null and an empty array are treated as different.
		if (innerCurves1 == null && innerCurves2 != null)
			return false;
		else if (innerCurves1 != null && innerCurves2 == null)
			return false;
		else if (innerCurves1 != null && innerCurves2 != null)
		{
			if (innerCurves1.length != innerCurves2.length)
				return false;

			for (int i = 0; i < innerCurves1.length; i++)
			{
				Point[] pts1 = innerCurves1[i];
				Point[] pts2 = innerCurves2[i];
				if (!Arrays.equals(pts1, pts2))
					return false;
			}
		}

		return true;
	}
	
	/**
	 * Requires at least two route points and three profile points, although getRoute would still
	 * substitute a route for fewer points.
	 */
	public boolean isValid()
	{
		if (isDeleted() || route == null || profile == null)
		{
			return false;
		}
		
		Point[] route = this.route.getOuterCurve();
		Point[] profile = this.profile.getOuterCurve();
		if ( route == null || profile == null || route.length <= 1 || profile.length <= 2 )
			return false;
		return true;
	}
	
	/**
	 * Reads fields by name so older stream layouts can be mapped onto the current fields.
	 */
	private void readObject(java.io.ObjectInputStream ois)
		    throws ClassNotFoundException, IOException
	{
		ObjectInputStream.GetField getField = ois.readFields();
		versionOnStream = getField.get("versionOnStream", 0);
		
		if (versionOnStream < 2)
		{
			Point[] outer = null;
			Point[][] inners = null;
			// Each old field is read only if the stream's class descriptor has it; when it is
			// absent, outer or inners stays null.
			if (getField.getObjectStreamClass().getField("profile") != null)
			{
				PointListProperty profileProperty = (PointListProperty) getField.get("profile", null);
				outer = profileProperty.getOuterCurve();
			}
			if (getField.getObjectStreamClass().getField("profileHoles") != null)
			{
				ObjectProperty holesProperty = (ObjectProperty) getField.get("profileHoles", null);
				List holes = (List) (holesProperty != null ? holesProperty.getValue() : null);
				if (holes != null)
					inners = (Point[][])holes.toArray(new Point[holes.size()][]);
			}
			
			profile = new ProfileProperty(this);
			// The old outer curve and holes become an arbitrary profile with an empty name; outer
			// may be null here.
			Profile aProfile = ProfileFactory.createArbitraryProfile("", null, outer, inners);
			profile.setValue(aProfile);
			
			route = (PointListProperty) getField.get("route", null);
		}
		else
		{
			profile = (ProfileProperty) getField.get("profile", null);
			route = (PointListProperty) getField.get("route", null);
		}
		
		// Once loaded, the object is in the current layout, so a later write records version 2.
		versionOnStream = 2;
		// Forces getVolume to recompute from the restored geometry.
		volume = -1;
	}	
}
