/*
 * Holds a Profile as a property value and hands out its outer and inner curves, optionally
 * transformed. Setting a profile, either directly or from an outer point array, also calls
 * resetGeometryHashValue on a GEntity parent.
 */
package com.renlerex.sae.redox;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sai.pmi.IValueCalculator;

import javax.media.j3d.Transform3D;

public class ProfileProperty extends Property
{
	
    private static final long serialVersionUID = 928970410403379160L;

    public ProfileProperty()
	{
		
	}
	
	public ProfileProperty( Entity parent )
	{
		super(parent);
	}

	@Override
	protected Object calculateValue(IValueCalculator pFlattener)
	{
		// No calculator is used for profiles, so a calculated value is always null.
		return null;
	}

	@Override
	protected void setValue(Object newValue, boolean userSetting)
	{
	    setValuePrimitive( newValue, userSetting);
	}
	
	public void setValue( Profile profile )
	{
		// Profiles set this way always count as user settings.
		setValue(( Object )profile, true );
        if (getParent() instanceof GEntity)
        {
        	GEntity gEntity = (GEntity)getParent();
        	gEntity.resetGeometryHashValue();
        }

	}
	public void setValue( Point[] profile, boolean usersetting )
	{
		// The points become the outer curve of an arbitrary profile with an empty name and no
		// inner curves.
		Profile aProfile = ProfileFactory.createArbitraryProfile("",null,profile,(Point[][])null);
		setValue(( Object )aProfile, usersetting );
        if (getParent() instanceof GEntity)
        {
        	((GEntity)getParent()).resetGeometryHashValue();
        }
	}
	
	public Profile getProfile()
	{
		Object obj = getValue();
		return (Profile)(obj!=null?obj:null);
	}
	
	public Point[] getOuterCurve()
	{
		Profile profile = getProfile();
		// With no profile, empty arrays are returned so callers can loop without a null check.
		return profile !=null?profile.getOuterCurve():new Point[0];
	}
	
	public Point[][] getInnerCurves()
	{
		Profile profile = getProfile();
		return profile !=null?profile.getInnerCurves():new Point[0][];
	}
	
	public Point[][] getInnerCurves(Transform3D transform)
	{
		Point[][] curves = getInnerCurves();
		Point[][] returnArray = new Point[curves.length][];
		for (int i=0; i<curves.length; i++)
		{
			returnArray[i] = getTransformedCopy(curves[i],transform);
		}
		return returnArray;
	}
	
	public Point[] getOuterCurve(Transform3D transform)
	{
		return getTransformedCopy(getOuterCurve(), transform);
	}
	
	private Point[] getTransformedCopy(final Point[] curve, Transform3D transform )
	{
		// Each point is copied before transforming, so the stored profile's coordinates are not
		// changed; a null transform gives plain copies.
		Point[] newPoints = new Point[curve.length];
		for ( int i = 0; i < curve.length; i++)
		{
			Point p = new Point(curve[i]);
			if (transform!=null)
			{
				transform.transform(p);
			}
			newPoints[i] = p;
		}
		return newPoints;
	}
}
