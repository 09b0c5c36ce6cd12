package com.renlerex.sae.geometry.profile;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.ProfileType;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.media.j3d.Transform3D;

/**
 * Profile is the base class for all profiles.
 * 
 */
public abstract class Profile implements Serializable
{

  private static final long serialVersionUID = 87324294841816760L;

  /**
   * Two rotations closer than this tolerance are considered equal.
   */
  private static final double ROTATION_TOLERANCE = 0.001;

  /**
   * Two translations closer than this tolerance are considered equal.
   */
  private static final double TRANSLATION_TOLERANCE = 0.1;

  private final String name;

  /**
   * Transformation applied to the profile.
   */
  protected final TransformationMatrix transform;

  /** Identity transformation */
  private static final TransformationMatrix IDENTITY = new TransformationMatrix();

  private static ResourceBundle res = null;

  public static ResourceBundle getResources()
  {
    // Loaded on the first call with the default locale at that moment and reused afterwards. Later
    // locale changes are not picked up.
    if( res == null )
    {
      Locale currentLocale = Locale.getDefault();
      res =
          ResourceBundle.getBundle("com.renlerex.sae.geometry.profile.res.Profile", currentLocale);
    }
    return res;
  }

  /**
   * Creates a profile with given transformation matrix. A transformation that is
   * within tolerance of the identity is stored as null.
   * 
   * @param name
   *          the name of the profile.
   * @param transform
   *          the transformation matrix for this profile, value null is allowed for identity
   */
  protected Profile(String name, TransformationMatrix transform)
  {
    // A near-identity transform is stored as null. Subclasses then skip transforming, and equals
    // and hashCode treat it the same as no transform. The tolerances are 0.001 for rotation and
    // 0.1 for translation.
    if( transform != null && IDENTITY.epsilonEquals(transform, ROTATION_TOLERANCE, TRANSLATION_TOLERANCE) )
    {
      this.transform = null;
    }
    else
    {
      this.transform = transform;
    }

    // A null name becomes an empty string, so a profile named null equals one named "" with the
    // same transform.
    this.name = (name != null) ? name : "";
  }

  /**
   * @return The name of the profile.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the description of the outer border of the profile.
   * 
   * @return The description of the outer curve.
   */
  public abstract Point[] getOuterCurve();

  /**
   * Returns the descriptions of the inner holes of the profile.
   * 
   * @return The description of the inner curves.
   */
  public abstract Point[][] getInnerCurves();

  /**
   * Gets the coordinates of the outer curve after applying the given transformation.
   * 
   * @param transform
   *          The transformation to apply on the points given. Can be null.
   * @return The description of the outer curve, maybe null
   */
  public final Point[] getOuterCurve(TransformationMatrix transform)
  {
    // Points are copied before transforming so the arrays returned by the subclass are never
    // modified. A null or empty curve is returned as is.
    Point[] outerCurve = getOuterCurve();
    if( outerCurve != null && outerCurve.length > 0 )
    {
      Point[] copy = new Point[outerCurve.length];
      for(int i = 0; i < copy.length; ++i)
      {
        copy[i] = new Point(outerCurve[i]);
        if( transform != null )
        {
          transform.transform(copy[i]);
        }
      }
      outerCurve = copy;
    }
    return outerCurve;
  }

  /**
   * Gets the coordinates of the inner curves after applying the given transformation.
   * 
   * @param transform
   *          the transformation to apply on the points. Can be null.
   * @return the description of the inner curves, maybe null
   */
  public final Point[][] getInnerCurves(TransformationMatrix transform)
  {
    Point[][] innerCurves = getInnerCurves();
    if( innerCurves != null && innerCurves.length > 0 )
    {
      // Each hole must be non-null here, unlike getArea, which skips null holes.
      Point[][] copy = new Point[innerCurves.length][];
      for(int i = 0; i < copy.length; ++i)
      {
        copy[i] = new Point[innerCurves[i].length];
        for(int j = 0; j < copy[i].length; ++j)
        {
          Point point = new Point(innerCurves[i][j]);
          copy[i][j] = point;
          if( transform != null )
          {
            transform.transform(point);
          }
        }
      }
      innerCurves = copy;
    }
    return innerCurves;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result =
        prime * result + ((transform == null
            ? 0
            : (int)GeometryCache.getHashValue(transform, 0)));
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if( this == obj )
    {
      return true;
    }
    if( obj == null )
    {
      return false;
    }
    if( getClass() != obj.getClass() )
    {
      return false;
    }
    Profile other = (Profile)obj;
    if( name == null )
    {
      if( other.name != null )
      {
        return false;
      }
    }
    else if( !name.equals(other.name) )
    {
      return false;
    }
    // Uses the same tolerances as the constructor's identity test.
    if( this.transform != null )
    {
      if( other.transform == null
          || !this.transform.epsilonEquals(
              other.transform, ROTATION_TOLERANCE, TRANSLATION_TOLERANCE) )
      {
        return false;
      }
    }
    else if( other.transform != null )
    {
      return false;
    }
    return true;
  }

  /**
   * Returns the total area of the profile (cross-section).
   * 
   * @return the area of the profile
   */
  public double getArea()
  {
    double result = 0d;

    Point[] outer = getOuterCurve();
    // Fewer than three outer points gives area 0, and the holes are then ignored.
    if( outer != null && outer.length > 2 )
    {
      result = GeomUtils2D.polygonArea(outer);

      Point[][] innerCurves = getInnerCurves();
      if( innerCurves != null )
      {
        for(int i = 0; i < innerCurves.length; i++)
        {
          Point[] hole = innerCurves[i];
          if( hole != null && hole.length > 2 )
          {
            result -= GeomUtils2D.polygonArea(hole);
          }
        }
      }

      // Clamped so holes larger than the outer curve never yield a negative area.
      if( result < 0d )
      {
        result = 0d;
      }

      // The sum is treated as square millimetres and converted to the internal area unit.
      result = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(result);
    }

    return result;
  }

  /**
   * Returns the total area of the profile (cross-section), which is assumed
   * to be planar in 3D space.
   * 
   * @return the area of the profile in 3D space
   */
  public double getArea3D()
  {
    double result = 0d;

    Point[] outer = getOuterCurve();
    if( outer != null && outer.length > 2 )
    {
      // Same steps as getArea, but with the 3D polygon area, so a planar curve that is not
      // parallel to XY is still measured.
      result = GeomUtils.polygonArea3D(outer);

      Point[][] innerCurves = getInnerCurves();
      if( innerCurves != null )
      {
        for(int i = 0; i < innerCurves.length; i++)
        {
          Point[] hole = innerCurves[i];
          if( hole != null && hole.length > 2 )
          {
            result -= GeomUtils.polygonArea3D(hole);
          }
        }
      }

      if( result < 0d )
      {
        result = 0d;
      }

      result = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(result);
    }

    return result;
  }

  public abstract ProfileType getProfileType();

  /**
   * Returns a transformed copy of the curve. The given curve is not changed.
   * 
   * @param curve the curve to transform
   * @param transform transformation, if null no transformation is done
   * @return transformed copy of the curve
   */
  protected Point[] getTransformedCopy(Point[] curve, Transform3D transform)
  {
    // curve must be non-null. A null transform yields plain point copies.
    Point[] newPoints = new Point[curve.length];

    for( int i = 0; i < curve.length; i++ )
    {
      Point p = new Point(curve[i]);

      if( transform != null )
      {
        transform.transform(p);
      }

      newPoints[i] = p;
    }

    return newPoints;
  }
  
  /**
   * Returns the width of the profile: the length of the longer side of the minimum area
   * bounding box of the outer curve.
   * @return The width.
   */
  public double getWidth()
  {
    /*
     * NOTE: For asymmetric profiles the longer side of the bounding box may not be
     * the intended width.
     */
    
    Point[] outerCurve = getOuterCurve();
    // At least two points are needed. With fewer, the width is 0.
    if(outerCurve != null && outerCurve.length > 1)
    {
      // mbb[0], mbb[1] and mbb[2] are taken as consecutive corners, so the two lengths are the
      // sides of the box. Example: a 300 by 100 box gives width 300 and height 100.
      Point[] mbb = GeomUtils.minimumAreaBoundingBox2d(outerCurve);
      double d1 = GeomUtils2D.length(mbb[0], mbb[1]);
      double d2 =  GeomUtils2D.length(mbb[1], mbb[2]);
      return d1 > d2 ? d1 : d2;
    }
    
    return 0;
  }
  
  /**
   * Returns the height of the profile: the length of the shorter side of the minimum area
   * bounding box of the outer curve.
   * @return The height.
   */
  public double getHeight()
  {
    Point[] outerCurve = getOuterCurve();
    if( outerCurve != null && outerCurve.length > 1 )
    {
      // Same box as getWidth. The shorter side is returned.
      Point[] mbb = GeomUtils.minimumAreaBoundingBox2d(outerCurve);
      double d1 = GeomUtils2D.length(mbb[0], mbb[1]);
      double d2 = GeomUtils2D.length(mbb[1], mbb[2]);
      return d1 < d2 ? d1 : d2;
    }

    return 0;
  }

}
