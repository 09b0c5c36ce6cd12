package com.renlerex.sae.geometry.profile;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

/**
 * Has methods for creating different types of profiles.
 * 
 */
public class ProfileFactory
{

  /**
   * Builds the profile and returns whatever the geometry cache maps it to, which need not be the
   * new instance. The cast requires the cache to return a ParametricProfile for a
   * ParametricProfile.
   */
  static ParametricProfile createProfile(String name,
      TransformationMatrix transform,
      ParametricProfileTypes type,
      Number[] params)
  {
    // Construction comes first, so a wrong parameter count throws IllegalArgumentException before
    // the cache is touched.
    ParametricProfile profile = new ParametricProfile(name, transform, type, params);
    Profile mappedProfile = Java3dPlugin.getInstance().getGeometryCache().getMappedProfile(profile);
    return (ParametricProfile)mappedProfile;
  }

  public static Profile createCompositeProfile(String name,
      TransformationMatrix transform,
      Profile[] profiles)
  {
    // The cache result is returned, which need not be the new instance.
    Profile profile = new CompositeProfile(name, transform, profiles);
    Profile mappedProfile = Java3dPlugin.getInstance().getGeometryCache().getMappedProfile(profile);
    return mappedProfile;
  }

  /**
   * Creates an arbitrary profile, preferring an equivalent parametric one when the converter finds
   * one. Returns null for an empty outer curve. A null outer curve throws NullPointerException.
   */
  public static Profile createArbitraryProfile(String name,
      TransformationMatrix transform,
      Point[] outerCurve,
      Point[][] innerCurves)
  {
    Profile profile = null;
    if( outerCurve.length > 0 )
    {
      ParametricProfile parametricProfile = ArbitraryToParametricConverter.convert(name,
          transform,
          outerCurve,
          innerCurves);

      // A null result means no parametric type matched, so the raw curves are kept in an
      // ArbitraryProfile.
      if( parametricProfile != null )
      {
        profile = parametricProfile;
      }
      else
      {
        profile = new ArbitraryProfile(name, transform, outerCurve, innerCurves);
      }
      // Both branches go through the cache, the same way as the other factory methods.
      profile = Java3dPlugin.getInstance().getGeometryCache().getMappedProfile(profile);
    }
    return profile;
  }

  /**
   * Creates C Profile
   * 
   * @param name The name of the C Profile, null allowed
   * @param Depth The depth of the C stud.
   * @param Width The width of the C stud.
   * @param WallThickness The thickness of the C stud walls.
   * @param Girth The girth of stud.
   * @param InternalFilletRadius The Internal fillet radius of the C stud.
   * @param CentreOfGravityInX The centre of gravity of the profile along the X-axis.
   * @return ParametricProfile
   */
  public static ParametricProfile createCProfile(String name,
      TransformationMatrix transform,
      Double Depth,
      Double Width,
      Double WallThickness,
      Double Girth,
      Double InternalFilletRadius,
      Double CentreOfGravityInX)
  {
    // The array order defines each parameter's index for C_PROFILE, so reordering shifts every
    // index the type reads. Null entries are kept as null values.
    Number[] params = new Number[] {Depth, Width, WallThickness, Girth, InternalFilletRadius,
        CentreOfGravityInX};
    return createProfile(name, transform, ParametricProfileTypes.C_PROFILE, params);
  }

  /**
   * Creates I Profile
   * 
   * @param name The name of the I Profile, null allowed
   * @param OverallWidth The overall width of the I profile.
   * @param OverallDepth The overall depth of the I profile.
   * @param WebThickness The thickness of the web.
   * @param FlangeThickness The thickness of the flange.
   * @param FilletRadius The fillet radius of the symmetric I beam.
   * @return ParametricProfile
   */
  public static ParametricProfile createIProfile(String name,
      TransformationMatrix transform,
      Double OverallWidth,
      Double OverallDepth,
      Double WebThickness,
      Double FlangeThickness,
      Double FilletRadius)
  {
    // These five entries must match the parameter count of I_PROFILE, or the constructor throws.
    Number[] params = new Number[] {OverallWidth, OverallDepth, WebThickness, FlangeThickness,
        FilletRadius};
    return createProfile(name, transform, ParametricProfileTypes.I_PROFILE, params);
  }

  /**
   * Creates Asymmetric I Profile
   * 
   * @param name The name of the I Profile, null allowed
   * @param OverallWidth The overall width of the I profile.
   * @param OverallDepth The overall depth of the I profile.
   * @param WebThickness The thickness of the web.
   * @param FlangeThickness The thickness of the flange.
   * @param FilletRadius The fillet radius.
   * @param TopFlangeWidth The top flange width.
   * @param TopFlangeThickness The top flange thickness.
   * @param TopFlangeFilletRadius The top flange fillet radius.
   * @param CentreOfGravityInY The centre of gravity of the profile along the Y-axis.
   * @return ParametricProfile
   */
  public static ParametricProfile createAsymmetricIProfile(String name,
      TransformationMatrix transform,
      Double OverallWidth,
      Double OverallDepth,
      Double WebThickness,
      Double FlangeThickness,
      Double FilletRadius,
      Double TopFlangeWidth,
      Double TopFlangeThickness,
      Double TopFlangeFilletRadius,
      Double CentreOfGravityInY)
  {
    // Bottom flange values come first and top flange values after them. CentreOfGravityInY is
    // last, at index 8.
    Number[] params = new Number[] {OverallWidth, OverallDepth, WebThickness, FlangeThickness,
        FilletRadius, TopFlangeWidth, TopFlangeThickness, TopFlangeFilletRadius, CentreOfGravityInY};
    return createProfile(name, transform, ParametricProfileTypes.ASYMMETRIC_I_PROFILE, params);
  }

  /**
   * Creates Z Profile
   * 
   * @param name The name of the Z Profile, null allowed
   * @param Depth The depth of the Z stud.
   * @param FlangeWidth The flange width of the Z stud.
   * @param WebThickness The thickness of the web of the Z stud.
   * @param FlangeThickness The thickness of the flange of the Z stud.
   * @param FilletRadius The Fillet radius of the Z stud.
   * @param EdgeRadius The Edge radius of the Z stud.
   * @return ParametricProfile
   */
  public static ParametricProfile createZProfile(String name,
      TransformationMatrix transform,
      Double Depth,
      Double FlangeWidth,
      Double WebThickness,
      Double FlangeThickness,
      Double FilletRadius,
      Double EdgeRadius)
  {
    // Index 0 is Depth and index 5 is EdgeRadius. Callers of getParameterValue rely on these
    // positions.
    Number[] params = new Number[] {Depth, FlangeWidth, WebThickness, FlangeThickness, FilletRadius,
        EdgeRadius};
    return createProfile(name, transform, ParametricProfileTypes.Z_PROFILE, params);
  }

  /**
   * Creates T Profile
   * 
   * @param name the name of the T profile
   * @param Depth vertical dimension of the T profile
   * @param FlangeWidth horizontal dimension of the T profile
   * @param WebThickness web thickness
   * @param FlangeThickness flange thickness
   * @param FilletRadius fillet radius
   * @param FlangeEdgeRadius flange edge radius
   * @param WebEdgeRadius web edge radius
   * @param WebSlope web slope
   * @param CentreOfGravityInY center of mass of T profile in Y direction
   * @return ParametricProfile
   */
  public static ParametricProfile createTProfile(String name,
      TransformationMatrix transform,
      Double Depth,
      Double FlangeWidth,
      Double WebThickness,
      Double FlangeThickness,
      Double FilletRadius,
      Double FlangeEdgeRadius,
      Double WebEdgeRadius,
      Double WebSlope,
      Double CentreOfGravityInY)
  {
    // WebSlope sits at index 7. getFormattedParameterValues prints it unformatted only if the
    // type's name key for it contains "Slope".
    Number[] params = new Number[] {Depth, FlangeWidth, WebThickness, FlangeThickness, FilletRadius,
        FlangeEdgeRadius, WebEdgeRadius, WebSlope, CentreOfGravityInY};
    return createProfile(name, transform, ParametricProfileTypes.T_PROFILE, params);
  }

  /**
   * Creates non-uniform T Profile
   * 
   * @param name the name of the T profile
   * @param Depth vertical dimension of the T profile
   * @param FlangeWidth horizontal dimension of the T profile
   * @param WebThickness web thickness
   * @param LeftFlangeThickness left flange thickness
   * @param RightFlangeThickness right flange thickness
   * @param FilletRadius fillet radius
   * @param FlangeEdgeRadius flange edge radius
   * @param WebEdgeRadius web edge radius
   * @param WebSlope web slope
   * @param WebOffset web offset
   * @param CentreOfGravityInY center of mass of T profile in Y direction
   * @return ParametricProfile
   */
  public static ParametricProfile createNonUniformTProfile(String name,
      TransformationMatrix transform,
      Double Depth,
      Double FlangeWidth,
      Double WebThickness,
      Double LeftFlangeThickness,
      Double RightFlangeThickness,
      Double FilletRadius,
      Double FlangeEdgeRadius,
      Double WebEdgeRadius,
      Double WebSlope,
      Double WebOffset,
      Double CentreOfGravityInY)
  {
    // FilletRadius through WebSlope sit one index later than in the uniform T profile, and
    // WebOffset adds one more entry before CentreOfGravityInY, which ends at index 10.
    Number[] params = new Number[] {Depth, FlangeWidth, WebThickness, LeftFlangeThickness,
        RightFlangeThickness, FilletRadius, FlangeEdgeRadius, WebEdgeRadius, WebSlope, WebOffset,
        CentreOfGravityInY};
    return createProfile(name, transform, ParametricProfileTypes.NON_UNIFORM_T_PROFILE, params);
  }

  /**
   * Creates L Profile
   * 
   * @param name The name of the L Profile, null allowed
   * @param Depth The depth of the L profile.
   * @param Width The width of the L profile.
   * @param Thickness The thickness of the L profile.
   * @param FilletRadius The internal fillet radius of the L profile.
   * @param EdgeRadius The edge radius of the L profile.
   * @param LegSlope The leg slope of the L profile.
   * @param CentreOfGravityInX The centre of gravity of the profile along the X-axis.
   * @param CentreOfGravityInY The centre of gravity of the profile along the Y-axis.
   * @return ParametricProfile
   */
  public static ParametricProfile createLProfile(String name,
      TransformationMatrix transform,
      Double Depth,
      Double Width,
      Double Thickness,
      Double FilletRadius,
      Double EdgeRadius,
      Double LegSlope,
      Double CentreOfGravityInX,
      Double CentreOfGravityInY)
  {
    // LegSlope at index 5 is a slope, not a length. getFormattedParameterValues decides how it is
    // printed from its name key.
    Number[] params = new Number[] {Depth, Width, Thickness, FilletRadius, EdgeRadius, LegSlope,
        CentreOfGravityInX, CentreOfGravityInY};
    return createProfile(name, transform, ParametricProfileTypes.L_PROFILE, params);
  }

  /**
   * Creates non-uniform L profile
   * 
   * @param name The name of the L Profile, null allowed
   * @param Depth The depth of the L profile.
   * @param Width The width of the L profile.
   * @param Thickness The thickness of the L profile.
   * @param FlangeThickness The flange thickness of the L profile.
   * @param FilletRadius The internal fillet radius of the L profile.
   * @param EdgeRadius The edge radius of the L profile.
   * @param LegSlope The leg slope of the L profile.
   * @param CentreOfGravityInX The centre of gravity of the profile along the X-axis.
   * @param CentreOfGravityInY The centre of gravity of the profile along the Y-axis.
   * @return ParametricProfile
   */
  public static ParametricProfile createNonUniformLProfile(String name,
      TransformationMatrix transform,
      Double Depth,
      Double Width,
      Double Thickness,
      Double FlangeThickness,
      Double FilletRadius,
      Double EdgeRadius,
      Double LegSlope,
      Double CentreOfGravityInX,
      Double CentreOfGravityInY)
  {
    // FlangeThickness is inserted at index 3, moving FilletRadius and every later value one index
    // past its place in the uniform L profile.
    Number[] params = new Number[] {Depth, Width, Thickness, FlangeThickness, FilletRadius,
        EdgeRadius, LegSlope, CentreOfGravityInX, CentreOfGravityInY};
    return createProfile(name, transform, ParametricProfileTypes.NON_UNIFORM_L_PROFILE, params);
  }

  /**
   * Creates U Profile
   * 
   * @param name The name of the U Profile, null allowed
   * @param Depth The depth of the U stud.
   * @param FlangeWidth The flange width of the U stud.
   * @param WebThickness The thickness of the web of the U stud.
   * @param FlangeThickness The thickness of the flange of the U stud.
   * @param FilletRadius The Fillet radius of the U stud.
   * @param EdgeRadius The Edge radius of the U stud.
   * @param FlangeSlope The Flange slope of the U stud.
   * @param CentreOfGravityInX center of mass of U Profile in X direction
   * @return ParametricProfile
   */
  public static ParametricProfile createUProfile(String name,
      TransformationMatrix transform,
      Double Depth,
      Double FlangeWidth,
      Double WebThickness,
      Double FlangeThickness,
      Double FilletRadius,
      Double EdgeRadius,
      Double FlangeSlope,
      Double CentreOfGravityInX)
  {
    // FlangeSlope at index 6 is printed like the other slopes when its name key contains "Slope".
    Number[] params = new Number[] {Depth, FlangeWidth, WebThickness, FlangeThickness, FilletRadius,
        EdgeRadius, FlangeSlope, CentreOfGravityInX};
    return createProfile(name, transform, ParametricProfileTypes.U_PROFILE, params);
  }

  // General Profiles

  /**
   * Creates Rectangular Profile
   * 
   * @param name The name of the Rectangular Profile, null allowed
   * @param XDim Length of the rectangle on the local x-axis.
   * @param YDim Length of the rectangle on the local y-axis.
   * @return ParametricProfile
   */
  public static ParametricProfile createRectangleProfile(String name,
      TransformationMatrix transform,
      Double XDim,
      Double YDim)
  {
    // Rectangle profiles report ProfileType.RECTANGULAR instead of PARAMETRIC.
    Number[] params = new Number[] {XDim, YDim};
    return createProfile(name, transform, ParametricProfileTypes.RECTANGLE_PROFILE, params);
  }

  /**
   * Creates Hollow Rectangular Profile
   * 
   * @param name the name of the Hollow Rectangular Profile, null allowed
   * @param XDim Length of the rectangle on the local x-axis.
   * @param YDim Length of the rectangle on the local y-axis.
   * @param WallThickness Wall thickness of the hollow section
   * @param InnerFilletRadius Inner fillet radius of the hollow section
   * @param OuterFilletRadius Outer fillet radius of the hollow section
   * @return ParametricProfile
   */
  public static ParametricProfile createRectangleHollowProfile(String name,
      TransformationMatrix transform,
      Double XDim,
      Double YDim,
      Double WallThickness,
      Double InnerFilletRadius,
      Double OuterFilletRadius)
  {
    // The hollow rectangle also reports RECTANGULAR.
    Number[] params = new Number[] {XDim, YDim, WallThickness, InnerFilletRadius, OuterFilletRadius};
    return createProfile(name, transform, ParametricProfileTypes.RECTANGLE_HOLLOW_PROFILE, params);
  }

  /**
   * Creates Trapezium Profile
   * 
   * @param name the name of the trapezium profile
   * @param BottomXDim bottom x dimension of the trapezium
   * @param TopXDim top x dimension of the trapezium
   * @param YDim height of the trapezium
   * @param TopXOffset top x offset of the trapezium
   * @return ParametricProfile
   */
  public static ParametricProfile createTrapeziumProfile(String name,
      TransformationMatrix transform,
      Double BottomXDim,
      Double TopXDim,
      Double YDim,
      Double TopXOffset)
  {
    Number[] params = new Number[] {BottomXDim, TopXDim, YDim, TopXOffset};
    return createProfile(name, transform, ParametricProfileTypes.TRAPEZIUM_PROFILE, params);
  }

  /**
   * Creates Circular Profile
   * 
   * @param name The name of the Circular Profile, null allowed
   * @param Radius The radius of the Circular Profile.
   * @return ParametricProfile
   */
  public static ParametricProfile createCircleProfile(String name,
      TransformationMatrix transform,
      Double Radius)
  {
    // This is a single-entry array. Circle profiles report ProfileType.CIRCULAR.
    Number[] params = new Number[] {Radius};
    return createProfile(name, transform, ParametricProfileTypes.CIRCLE_PROFILE, params);
  }

  /**
   * Creates Circle Hollow Profile
   * 
   * @param name The name of the Circle Hollow Profile, null allowed
   * @param Radius The radius of the Circle Hollow Profile.
   * @param WallThickness The wall thickness of the Circle Hollow Profile.
   * @return ParametricProfile
   */
  public static ParametricProfile createCircleHollowProfile(String name,
      TransformationMatrix transform,
      Double Radius,
      Double WallThickness)
  {
    // Also reported as CIRCULAR. WallThickness is at index 1.
    Number[] params = new Number[] {Radius, WallThickness};
    return createProfile(name, transform, ParametricProfileTypes.CIRCLE_HOLLOW_PROFILE, params);
  }

  /**
   * Creates Ellipse Profile
   * 
   * @param name The name of the Ellipse Profile, null allowed
   * @param SemiAxis1 The SemiAxis1(a-axis) of the Ellipse Profile.
   * @param SemiAxis2 The SemiAxis2 (b-axis) of the Ellipse Profile.
   * @return ParametricProfile
   */
  public static ParametricProfile createEllipseProfile(String name,
      TransformationMatrix transform,
      Double SemiAxis1,
      Double SemiAxis2)
  {
    // Ellipses have no dedicated ProfileType and report PARAMETRIC.
    Number[] params = new Number[] {SemiAxis1, SemiAxis2};
    return createProfile(name, transform, ParametricProfileTypes.ELLIPSE_PROFILE, params);
  }

  /**
   * Creates Rounded corners Rectangular Profile
   * 
   * @param name the name of the rounded rectangle profile
   * @param XDim dimension of the rectangle on the local x-axis
   * @param YDim dimension of the rectangle on the local y-axis
   * @param RoundingRadius rounding radius of the profile
   * @return ParametricProfile
   */
  public static ParametricProfile createRoundedRectangleProfile(String name,
      TransformationMatrix transform,
      Double XDim,
      Double YDim,
      Double RoundingRadius)
  {
    // Rounded rectangles report PARAMETRIC, not RECTANGULAR, because getProfileType maps only the
    // plain and hollow rectangle types.
    Number[] params = new Number[] {XDim, YDim, RoundingRadius};
    return createProfile(name, transform, ParametricProfileTypes.ROUNDED_RECTANGLE_PROFILE, params);
  }

  /**
   * CreateCraneRailFProfile
   * 
   * @param name the name of the CraneRailF profile
   * @param OverallHeight the height of the Steel Crane Rail
   * @param HeadWidth the HeadWidth of the Steel Crane Rail
   * @param Radius the Radius of the Steel Crane Rail
   * @param HeadDepth2 the HeadDepth2 of the Steel Crane Rail
   * @param HeadDepth3 the HeadDepth3 of the Steel Crane Rail
   * @param WebThickness the WebThickness of the Steel Crane Rail
   * @param BaseDepth1 the BaseDepth1 of the Steel Crane Rail
   * @param BaseDepth2 the BaseDepth2 of the Steel Crane Rail
   * @param CentreOfGravityInY the CentreOfGravityInY of the Steel Crane Rail
   * @return ParametricProfile
   */
  public static ParametricProfile createCraneRailFProfile(String name,
      TransformationMatrix transform,
      Double OverallHeight,
      Double HeadWidth,
      Double Radius,
      Double HeadDepth2,
      Double HeadDepth3,
      Double WebThickness,
      Double BaseDepth1,
      Double BaseDepth2,
      Double CentreOfGravityInY)
  {
    // Parameter equality uses a 0.001 tolerance, so rails whose values differ by less than that
    // compare equal.
    Number[] params = new Number[] {OverallHeight, HeadWidth, Radius, HeadDepth2, HeadDepth3,
        WebThickness, BaseDepth1, BaseDepth2, CentreOfGravityInY};
    return createProfile(name, transform, ParametricProfileTypes.CRANE_RAIL_F_PROFILE, params);
  }

  /**
   * CreateCraneRailAProfile
   * 
   * @param name the name of the CraneRailA profile
   * @param OverallHeight the height of the Asymmetric Steel Crane Rail
   * @param BaseWidth2 the BaseWidth2 of the Asymmetric Steel Crane Rail
   * @param Radius the Radius of the Asymmetric Steel Crane Rail
   * @param HeadWidth the HeadWidth of the Asymmetric Steel Crane Rail
   * @param HeadDepth2 the HeadDepth2 of the Asymmetric Steel Crane Rail
   * @param HeadDepth3 the HeadDepth3 of the Asymmetric Steel Crane Rail
   * @param WebThickness the WebThickness of the Asymmetric Steel Crane Rail
   * @param BaseWidth4 the BaseWidth4 of the Asymmetric Steel Crane Rail
   * @param BaseDepth1 the BaseDepth1 of the Asymmetric Steel Crane Rail
   * @param BaseDepth2 the BaseDepth2 of the Asymmetric Steel Crane Rail
   * @param BaseDepth3 the BaseDepth3 of the Asymmetric Steel Crane Rail
   * @param CentreOfGravityInY the CentreOfGravityInY of the Asymmetric Steel Crane Rail
   * @return ParametricProfile
   */
  public static ParametricProfile createCraneRailAProfile(String name,
      TransformationMatrix transform,
      Double OverallHeight,
      Double BaseWidth2,
      Double Radius,
      Double HeadWidth,
      Double HeadDepth2,
      Double HeadDepth3,
      Double WebThickness,
      Double BaseWidth4,
      Double BaseDepth1,
      Double BaseDepth2,
      Double BaseDepth3,
      Double CentreOfGravityInY)
  {
    // Twelve entries. The array order, not the argument names, fixes each index, so swapping two
    // Double arguments is caught by neither the compiler nor the count check.
    Number[] params = new Number[] {OverallHeight, BaseWidth2, Radius, HeadWidth, HeadDepth2,
        HeadDepth3, WebThickness, BaseWidth4, BaseDepth1, BaseDepth2, BaseDepth3, CentreOfGravityInY};
    return createProfile(name, transform, ParametricProfileTypes.CRANE_RAIL_A_PROFILE, params);
  }
}
