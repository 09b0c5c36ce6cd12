/*
 * Turns IFC2x profile definitions from a STEP model into geometry Profile objects and attaches
 * them to extrusions. setProfile unwraps one level of derived profile, combines that profile's
 * operator with an outer transform, and hands the result to getProfile. getProfile picks a builder
 * from the profile's runtime type: parameterized shapes, open curves, closed curves with optional
 * voids, or composites, which call getProfile again for each member. Parameterized builders fold
 * the profile's own 2D placement into the transform and pass converted dimensions to
 * ProfileFactory. Units, curve sampling, placements and transformation operators all come from the
 * Ifc2xInterface stored in the field, and any unmatched input yields null.
 */
package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.REAL;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.step.ifc2x.IFCARBITRARYCLOSEDPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCARBITRARYOPENPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCARBITRARYPROFILEDEFWITHVOIDS;
import com.renlerex.sae.step.ifc2x.IFCASYMMETRICISHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT2D;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR2D;
import com.renlerex.sae.step.ifc2x.IFCCIRCLEHOLLOWPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCCIRCLEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCCOMPOSITEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCCRANERAILASHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCCRANERAILFSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCCSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCCURVE;
import com.renlerex.sae.step.ifc2x.IFCCURVE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCDERIVEDPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCELLIPSEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCISHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCLSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCPARAMETERIZEDPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCPROFILEDEF_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRECTANGLEHOLLOWPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCRECTANGLEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCROUNDEDRECTANGLEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCTRAPEZIUMPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCTSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCUSHAPEPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCZSHAPEPROFILEDEF;

import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Point3d;

/**
 * Methods for creating profiles.
 */
class Ifc2xProfileUtils {

	/**
	 * Shared by every method here for unit conversion, curve sampling, coordinate systems and
	 * transformation operators; it is set only in the constructor.
	 */
	private final Ifc2xInterface ifc2x;
	
	Ifc2xProfileUtils(Ifc2xInterface ifc2x) {
		this.ifc2x = ifc2x;
	}

	/**
	 * A missing label gives a null name rather than an empty string, so the factory receives an
	 * optional name as absent.
	 */
	private String convert(IFCLABEL label){
		return (label != null) ? label.getStringValue() : null;
	}

	/**
	 * Scales through the interface's positive-length conversion and boxes the result, so an unset
	 * optional attribute reaches the factory as null instead of 0.0.
	 */
	private Double convert(IFCPOSITIVELENGTHMEASURE length){
		return (length != null) ? Double.valueOf(ifc2x.convertPositiveLengthMeasure(length)) : null;
	}

	/**
	 * The compiler picks this overload for attributes typed as REAL, and they go through the
	 * interface's general length conversion; null again maps to null.
	 */
	private Double convert(REAL length){
		return (length != null) ? Double.valueOf(ifc2x.convertLengthMeasure(length)) : null;
	}

	/**
	 * Builds the profile for an extrusion and stores it there; profileTransformation may be null,
	 * and the resulting transform is handed to getProfile.
	 */
	void setProfile(Extrusion extrusion, 
	    TransformationMatrix profileTransformation, 
	    Ifc2xInterface iface, 
	    IFCPROFILEDEF ifcProfile) {
		
		// Stays null when there is neither a derived operator nor an outer transform, and the
		// profile is then built with a null transform.
		TransformationMatrix transform = null;
		if (ifcProfile instanceof IFCDERIVEDPROFILEDEF) {
			IFCDERIVEDPROFILEDEF def = (IFCDERIVEDPROFILEDEF)ifcProfile;

			// Only one level of derivation is unwrapped here; if the parent is itself derived,
			// getProfile's derived branch takes over without that inner operator.
			ifcProfile = def.getParentProfile();
			IFCCARTESIANTRANSFORMATIONOPERATOR2D operator = def.getOperator();
			transform = ifc2x.getCartesianTransformationOperator(operator);
		}

		if (profileTransformation != null) {
			if (transform == null) {
				transform = profileTransformation;
			} else {
				// The product is written back into the matrix returned for the operator, so that
				// matrix is changed in place; the operator sits on the right of the outer
				// transform, and swapping the arguments would compose them in the other order.
				transform.mul(profileTransformation, transform); // transform = profileTransformation * transform;
			}
		}

		Profile profile = getProfile(ifcProfile, transform);
		
		// An unsupported profile type or an unreadable curve leaves the extrusion's existing
		// profile untouched instead of clearing it.
		if (profile != null) {
			extrusion.profile.setValue(profile);
		}
	}
	
	/**
	 * Dispatches on the runtime type, and the first matching branch wins; a null or unmatched
	 * profile passes every instanceof test as false and returns null.
	 */
	Profile getProfile(IFCPROFILEDEF ifcProfile, TransformationMatrix profileTransformation) {
		Profile profile = null;
	
		if (ifcProfile instanceof IFCPARAMETERIZEDPROFILEDEF) {
			profile = getParametrizedProfile((IFCPARAMETERIZEDPROFILEDEF)ifcProfile, profileTransformation);

		} else if (ifcProfile instanceof IFCARBITRARYOPENPROFILEDEF) {
			profile = getOpenProfile((IFCARBITRARYOPENPROFILEDEF)ifcProfile, profileTransformation);

		} else if (ifcProfile instanceof IFCARBITRARYCLOSEDPROFILEDEF) {
			profile = getClosedProfile((IFCARBITRARYCLOSEDPROFILEDEF)ifcProfile, profileTransformation);

		} else if (ifcProfile instanceof IFCCOMPOSITEPROFILEDEF) {
			profile = getCompositeProfile((IFCCOMPOSITEPROFILEDEF)ifcProfile, profileTransformation);
			
		} else if (ifcProfile instanceof IFCDERIVEDPROFILEDEF) {
			// Reached for derived profiles that arrive without going through setProfile, such as
			// members of a composite or nested derivations, and only the parent is followed here.
			final IFCDERIVEDPROFILEDEF ifcDerivedProfile = (IFCDERIVEDPROFILEDEF)ifcProfile;
			ifcProfile = ifcDerivedProfile.getParentProfile();
			// Stops a derived profile that names itself as parent from recursing endlessly; in
			// that case the result stays null.
			if (ifcProfile != ifcDerivedProfile) {
				// TODO We should include the transformation from the cartesian transformation operator to
				// the derived profile.
				profile = getProfile(ifcProfile, profileTransformation);
			}
		}

		return profile;
	}

	/**
	 * Builds every member with the same transform and drops the members that yield null; a single
	 * survivor is returned as it is, so the composite's own name is not used in that case.
	 */
	private com.renlerex.sae.geometry.profile.Profile getCompositeProfile(IFCCOMPOSITEPROFILEDEF ifcProfile, TransformationMatrix profileTransformation) {
		com.renlerex.sae.geometry.profile.Profile result = null;
		
		IFCPROFILEDEF_VECTOR profilesVector = ifcProfile.getProfiles();
		ArrayList profiles = new ArrayList();
		// For example, with three members of which one is an unsupported type, two profiles remain
		// and a composite of two is created.
		for (int i=0; i<profilesVector.size(); i++) {
			com.renlerex.sae.geometry.profile.Profile profile = getProfile((IFCPROFILEDEF)profilesVector.get(i), profileTransformation);
			if (profile != null) {
				profiles.add(profile);
			}
		}

		String name = convert(ifcProfile.getProfileName());
		com.renlerex.sae.geometry.profile.Profile[] profileArray = 
		    (com.renlerex.sae.geometry.profile.Profile[])profiles.toArray(new com.renlerex.sae.geometry.profile.Profile[profiles.size()]);
		// With no surviving members, both tests fail and null is returned, so an empty or fully
		// unsupported composite gives no profile.
		if (profileArray.length == 1) {
			result = profileArray[0];

		} else if (profileArray.length > 0) {
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createCompositeProfile(name, 
			    profileTransformation, 
			    profileArray);
		
		}
			
		return result;
	}
	
	/**
	 * Samples the outer curve into points; if sampling yields null, the whole profile is null and
	 * the voids are never read.
	 */
	private com.renlerex.sae.geometry.profile.Profile getClosedProfile(IFCARBITRARYCLOSEDPROFILEDEF ifcProfile, TransformationMatrix profileTransformation) {
		String name = convert(ifcProfile.getProfileName());
		com.renlerex.sae.geometry.Point[] outerCurve = ifc2x.getPointsFromCurve(ifcProfile.getOuterCurve(), true);
		if (outerCurve == null) {
			return null;
		}
		// Stays null unless the profile is the subtype with voids, so the factory receives null
		// rather than an empty array for a plain closed profile.
		com.renlerex.sae.geometry.Point[][] innerCurves = null;
		
		if (ifcProfile instanceof IFCARBITRARYPROFILEDEFWITHVOIDS) {
			IFCARBITRARYPROFILEDEFWITHVOIDS def = (IFCARBITRARYPROFILEDEFWITHVOIDS)ifcProfile;
			IFCCURVE_VECTOR ifccurves = def.getInnerCurves();
			ArrayList holes = new ArrayList();
			for (Iterator iter = ifccurves.iterator(); iter.hasNext();) {
				IFCCURVE ifccurve = (IFCCURVE)iter.next();
				// Each inner curve is sampled with the same flag as the outer curve, and each
				// result is one ring of the hole list.
				com.renlerex.sae.geometry.Point[] poly = ifc2x.getPointsFromCurve(ifccurve, true);

				// Densely sampled holes that lie on a circle are replaced by exact circle points
				if (poly.length > 31) {
					// Only rings of 32 or more points are tested; isCircular writes the fitted
					// centre into this point, and the radius is the distance from that centre to
					// the first sampled point.
					Point3d center = new Point3d();
					if (GeomUtils.isCircular(poly, center)) {
						double radius = center.distance(poly[0]);
						// The new ring is generated from the centre's x and y only, so the exact
						// circle lies in the profile plane whatever z the samples carried.
						poly = GeomUtils.getCirclePoints(center.x, center.y, radius);
					}
				}
				
				// Holes keep the order of the source curve list, and the array built from them has
				// one entry per inner curve.
				holes.add(poly);
			}

			innerCurves = (com.renlerex.sae.geometry.Point[][])
					holes.toArray(new com.renlerex.sae.geometry.Point[holes.size()][]);
		}
			
		com.renlerex.sae.geometry.profile.Profile result = com.renlerex.sae.geometry.profile.ProfileFactory.createArbitraryProfile(name, 
		        profileTransformation, 
		        outerCurve, 
		        innerCurves);
		        		
		return result;
	}

	/**
	 * Turns an open curve into a closed outline with no holes, because it reuses the
	 * arbitrary-profile factory.
	 */
	private com.renlerex.sae.geometry.profile.Profile getOpenProfile(IFCARBITRARYOPENPROFILEDEF ifcProfile, TransformationMatrix profileTransformation) {
		com.renlerex.sae.geometry.Point[] outerCurve = ifc2x.getPointsFromCurve(ifcProfile.getCurve(), true);
		if (outerCurve == null) {
			return null;
		}
		// Ends within 1.0E-3 of each other, as judged by epsilonEquals, count as already closed;
		// for samples (0,0), (10,0), (10,5) the ends differ, so a fourth point equal to (0,0) is
		// appended.
		if (!outerCurve[0].epsilonEquals(outerCurve[outerCurve.length-1], 1.0E-3)) {
			com.renlerex.sae.geometry.Point[] closedPoints = new com.renlerex.sae.geometry.Point[outerCurve.length + 1];
			System.arraycopy(outerCurve, 0, closedPoints, 0, outerCurve.length);
			// The closing entry is the same object as the first point, not a copy, so changing one
			// afterwards changes both.
			closedPoints[closedPoints.length-1] = closedPoints[0];
			outerCurve = closedPoints;
		}
		
		// The name is read only after a curve has been sampled, so a profile whose curve cannot be
		// sampled returns null without reading it.
		String name = convert(ifcProfile.getProfileName());
		
		com.renlerex.sae.geometry.profile.Profile result = com.renlerex.sae.geometry.profile.ProfileFactory.createArbitraryProfile(name, 
		        profileTransformation, 
		        outerCurve, 
		        (com.renlerex.sae.geometry.Point[][])null);
		        		
		return result;
	}

	/**
	 * Resolves the profile's own placement first, then builds the shape from its converted
	 * dimensions in the branch that matches its type.
	 */
	private com.renlerex.sae.geometry.profile.Profile getParametrizedProfile(IFCPARAMETERIZEDPROFILEDEF ifcProfile, TransformationMatrix profileTransformation) {
		com.renlerex.sae.geometry.profile.Profile result = null;
		
		IFCAXIS2PLACEMENT2D position = ifcProfile.getPosition();
	
		// With no position, or a position that converts to null, the outer transform is used as it
		// stands and may itself be null.
		if (position != null) {
			TransformationMatrix parametricTransform = ifc2x.getCoordinateSystem(position);
			if (parametricTransform != null) {
				if (profileTransformation != null) {
					// The placement matrix is updated in place to outer times placement, so the
					// placement sits nearest the profile points, as the derived operator does in
					// setProfile.
					parametricTransform.mul(profileTransformation, parametricTransform);
				}
				profileTransformation = parametricTransform;
			}
		}
		
		// This test comes before the I-shape test, so that if the asymmetric class extends the
		// I-shape class it is not taken by the simpler branch.
		if (ifcProfile instanceof IFCASYMMETRICISHAPEPROFILEDEF) {
			IFCASYMMETRICISHAPEPROFILEDEF def = (IFCASYMMETRICISHAPEPROFILEDEF)ifcProfile;
	
			String name = convert(def.getProfileName());
			Double OverallWidth = convert(def.getOverallWidth());
			Double OverallDepth = convert(def.getOverallDepth());
			Double WebThickness = convert(def.getWebThickness());
			Double FlangeThickness = convert(def.getFlangeThickness());
			Double FilletRadius = convert(def.getFilletRadius());
			Double TopFlangeWidth = convert(def.getTopFlangeWidth());
			Double TopFlangeThickness = convert(def.getTopFlangeThickness());
			Double TopFlangeFilletRadius = convert(def.getTopFlangeFilletRadius());
			Double CentreOfGravityInY = convert(def.getCentreOfGravityInY());
			
			// Alone among the I-shape branches, this one passes the top flange values and the
			// centre of gravity in Y as well.
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createAsymmetricIProfile(name, 
			        profileTransformation, 
			        OverallWidth, 
			        OverallDepth, 
			        WebThickness, 
			        FlangeThickness, 
			        FilletRadius, 
			        TopFlangeWidth, 
			        TopFlangeThickness, 
			        TopFlangeFilletRadius, 
			        CentreOfGravityInY);
		} else if (ifcProfile instanceof IFCISHAPEPROFILEDEF) {
			IFCISHAPEPROFILEDEF def = (IFCISHAPEPROFILEDEF)ifcProfile;
	
			String name = convert(def.getProfileName());
			Double OverallWidth = convert(def.getOverallWidth());
			Double OverallDepth = convert(def.getOverallDepth());
			Double WebThickness = convert(def.getWebThickness());
			Double FlangeThickness = convert(def.getFlangeThickness());
			Double FilletRadius = convert(def.getFilletRadius());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createIProfile(name, 
			        profileTransformation, 
			        OverallWidth, 
			        OverallDepth, 
			        WebThickness, 
			        FlangeThickness,
			        FilletRadius);
			
		} else if (ifcProfile instanceof IFCLSHAPEPROFILEDEF) {
			IFCLSHAPEPROFILEDEF def = (IFCLSHAPEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double Depth = convert(def.getDepth());
			Double Width = convert(def.getWidth());
			Double Thickness = convert(def.getThickness());
			Double FilletRadius = convert(def.getFilletRadius());
			Double EdgeRadius = convert(def.getEdgeRadius());
			Double LegSlope = convert(def.getLegSlope());
			Double CentreOfGravityInX = convert(def.getCentreOfGravityInX());
			Double CentreOfGravityInY = convert(def.getCentreOfGravityInY());
			
			// The factory takes Depth before Width, which is not the order the attributes are read
			// in, so keep the positions aligned when editing.
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createLProfile(name, 
			        profileTransformation, 
			        Depth, 
			        Width, 
			        Thickness, 
			        FilletRadius, 
			        EdgeRadius, 
			        LegSlope, 
			        CentreOfGravityInX, 
			        CentreOfGravityInY);
			
		} else if (ifcProfile instanceof IFCUSHAPEPROFILEDEF) {
			IFCUSHAPEPROFILEDEF def = (IFCUSHAPEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double FlangeWidth = convert(def.getFlangeWidth());
			Double Depth = convert(def.getDepth());
			Double FlangeThickness = convert(def.getFlangeThickness());
			Double WebThickness = convert(def.getWebThickness());
			Double FilletRadius = convert(def.getFilletRadius());
			Double EdgeRadius = convert(def.getEdgeRadius());
			Double FlangeSlope = convert(def.getFlangeSlope());
			Double CentreOfGravityInX = convert(def.getCentreOfGravityInX());
			
			// The arguments follow the factory's order (Depth, FlangeWidth, WebThickness,
			// FlangeThickness, ...), not the order the values were read.
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createUProfile(name, 
			        profileTransformation, 
			        Depth,
			        FlangeWidth,
			        WebThickness, 
			        FlangeThickness, 
			        FilletRadius,
			        EdgeRadius,
			        FlangeSlope,
			        CentreOfGravityInX);
			
		} else if (ifcProfile instanceof IFCCSHAPEPROFILEDEF) {
			IFCCSHAPEPROFILEDEF def = (IFCCSHAPEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double Width = convert(def.getWidth());
			Double Depth = convert(def.getDepth());
			Double WallThickness = convert(def.getWallThickness());
			Double Girth = convert(def.getGirth());
			Double CentreOfGravityInX = convert(def.getCentreOfGravityInX());
			Double InternalFilletRadius = convert(def.getInternalFilletRadius());
			
			// Depth and Width swap places here as well, and InternalFilletRadius comes before
			// CentreOfGravityInX, the reverse of the reading order.
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createCProfile(name, 
			        profileTransformation, 
			        Depth, 
			        Width, 
			        WallThickness,
			        Girth,
			        InternalFilletRadius,
			        CentreOfGravityInX);
			
		} else if (ifcProfile instanceof IFCZSHAPEPROFILEDEF) {
			IFCZSHAPEPROFILEDEF def = (IFCZSHAPEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double FlangeWidth = convert(def.getFlangeWidth());
			Double Depth = convert(def.getDepth());
			Double FlangeThickness = convert(def.getFlangeThickness());
			Double WebThickness = convert(def.getWebThickness());
			Double FilletRadius = convert(def.getFilletRadius());
			Double EdgeRadius = convert(def.getEdgeRadius());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createZProfile(name, 
			        profileTransformation, 
			        Depth,
			        FlangeWidth,
			        WebThickness, 
			        FlangeThickness, 
			        FilletRadius,
			        EdgeRadius);
			
		} else if (ifcProfile instanceof IFCTSHAPEPROFILEDEF) {
			IFCTSHAPEPROFILEDEF def = (IFCTSHAPEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double FlangeWidth = convert(def.getFlangeWidth());
			Double Depth = convert(def.getDepth());
			Double FlangeThickness = convert(def.getFlangeThickness());
			Double WebThickness = convert(def.getWebThickness());
			Double FilletRadius = convert(def.getFilletRadius());
			Double FlangeEdgeRadius = convert(def.getFlangeEdgeRadius());
			Double WebEdgeRadius = convert(def.getWebEdgeRadius());
			Double WebSlope = convert(def.getWebSlope());
			Double CentreOfGravityInY = convert(def.getCentreOfGravityInY());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createTProfile(name, 
			        profileTransformation, 
			        Depth,
			        FlangeWidth,
			        WebThickness, 
			        FlangeThickness, 
			        FilletRadius,
			        FlangeEdgeRadius,
			        WebEdgeRadius, 
			        WebSlope,
			        CentreOfGravityInY);
			
		} else if (ifcProfile instanceof IFCCRANERAILFSHAPEPROFILEDEF) {
			IFCCRANERAILFSHAPEPROFILEDEF def = (IFCCRANERAILFSHAPEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double HeadWidth = convert(def.getHeadWidth());
			Double Radius = convert(def.getRadius());
			Double OverallHeight = convert(def.getOverallHeight());
			Double WebThickness = convert(def.getWebThickness());
			Double BaseDepth1 = convert(def.getBaseDepth1());
			Double BaseDepth2 = convert(def.getBaseDepth2());
			Double HeadDepth3 = convert(def.getHeadDepth3());
			Double HeadDepth2 = convert(def.getHeadDepth2());
			Double CentreOfGravityInY = convert(def.getCentreOfGravityInY());
			
			// The factory wants OverallHeight first and HeadDepth2 before HeadDepth3, so the
			// call's order differs from the reading order.
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createCraneRailFProfile(name, 
			        profileTransformation, 
			        OverallHeight,
			        HeadWidth,
			        Radius, 
			        HeadDepth2, 
			        HeadDepth3, 
			        WebThickness,
			        BaseDepth1,
			        BaseDepth2,
			        CentreOfGravityInY);
			
		} else if (ifcProfile instanceof IFCCRANERAILASHAPEPROFILEDEF) {
			IFCCRANERAILASHAPEPROFILEDEF def = (IFCCRANERAILASHAPEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double OverallHeight = convert(def.getOverallHeight());
			Double HeadWidth = convert(def.getHeadWidth());
			Double BaseWidth2 = convert(def.getBaseWidth2());
			Double Radius = convert(def.getRadius());
			Double BaseWidth4 = convert(def.getBaseWidth4());
			Double WebThickness = convert(def.getWebThickness());
			Double BaseDepth1 = convert(def.getBaseDepth1());
			Double BaseDepth3 = convert(def.getBaseDepth3());
			Double BaseDepth2 = convert(def.getBaseDepth2());
			Double HeadDepth2 = convert(def.getHeadDepth2());
			Double HeadDepth3 = convert(def.getHeadDepth3());
			Double CentreOfGravityInY = convert(def.getCentreOfGravityInY());
			
			// Thirteen values are passed in the factory's positional order, which mixes the head,
			// base and web values; a misplaced argument would still compile because all are
			// Double.
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createCraneRailAProfile(name, 
			        profileTransformation, 
			        OverallHeight,
			        BaseWidth2,
			        Radius, 
			        HeadWidth, 
			        HeadDepth2, 
			        HeadDepth3, 
			        WebThickness,
			        BaseWidth4,
			        BaseDepth1, 
			        BaseDepth2, 
			        BaseDepth3, 
			        CentreOfGravityInY);
			
		} else if (ifcProfile instanceof IFCCIRCLEHOLLOWPROFILEDEF) {
			// This test comes before the solid circle test, so that if the hollow class extends
			// the circle class it is not built as a solid disc.
			IFCCIRCLEHOLLOWPROFILEDEF def = (IFCCIRCLEHOLLOWPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double Radius = convert(def.getRadius());
			Double WallThickness = convert(def.getWallThickness());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createCircleHollowProfile(name, 
			        profileTransformation, 
			        Radius,
			        WallThickness);
			
		} else if (ifcProfile instanceof IFCRECTANGLEHOLLOWPROFILEDEF) {
			// This test comes before the plain rectangle test, for the same reason as the hollow
			// circle.
			IFCRECTANGLEHOLLOWPROFILEDEF def = (IFCRECTANGLEHOLLOWPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double XDim = convert(def.getXDim());
			Double YDim = convert(def.getYDim());
			Double WallThickness = convert(def.getWallThickness());
			Double InnerFilletRadius = convert(def.getInnerFilletRadius());
			Double OuterFilletRadius = convert(def.getOuterFilletRadius());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createRectangleHollowProfile(name, 
			        profileTransformation, 
			        XDim, 
			        YDim,
			        WallThickness,
			        InnerFilletRadius, 
			        OuterFilletRadius);
			
		} else if (ifcProfile instanceof IFCCIRCLEPROFILEDEF) {
			IFCCIRCLEPROFILEDEF def = (IFCCIRCLEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double Radius = convert(def.getRadius());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createCircleProfile(name, 
			        profileTransformation, 
			        Radius);
			
		} else if (ifcProfile instanceof IFCELLIPSEPROFILEDEF) {
			IFCELLIPSEPROFILEDEF def = (IFCELLIPSEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double SemiAxis1 = convert(def.getSemiAxis1());
			Double SemiAxis2 = convert(def.getSemiAxis2());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createEllipseProfile(name, 
			        profileTransformation, 
			        SemiAxis1, 
			        SemiAxis2);
			
		} else if (ifcProfile instanceof IFCROUNDEDRECTANGLEPROFILEDEF) {
			// The rounded rectangle is tested before the plain rectangle, so that if its class
			// extends the rectangle class the rounding radius is not lost.
			IFCROUNDEDRECTANGLEPROFILEDEF def = (IFCROUNDEDRECTANGLEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double XDim = convert(def.getXDim());
			Double YDim = convert(def.getYDim());
			Double RoundingRadius = convert(def.getRoundingRadius());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createRoundedRectangleProfile(name, 
			        profileTransformation, 
			        XDim, 
			        YDim,
			        RoundingRadius);
			
		} else if (ifcProfile instanceof IFCRECTANGLEPROFILEDEF) {
			IFCRECTANGLEPROFILEDEF def = (IFCRECTANGLEPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double XDim = convert(def.getXDim());
			Double YDim = convert(def.getYDim());
			
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createRectangleProfile(name, 
			        profileTransformation, 
			        XDim, 
			        YDim);
			
		} else if (ifcProfile instanceof IFCTRAPEZIUMPROFILEDEF) {
			IFCTRAPEZIUMPROFILEDEF def = (IFCTRAPEZIUMPROFILEDEF)ifcProfile;

			String name = convert(def.getProfileName());
			Double BottomXDim = convert(def.getBottomXDim());
			Double TopXDim = convert(def.getTopXDim());
			Double YDim = convert(def.getYDim());
			Double TopXOffset = convert(def.getTopXOffset());
			
			// The trapezium reads TopXOffset as a length, and the values are passed in the order
			// they were read.
			result = com.renlerex.sae.geometry.profile.ProfileFactory.createTrapeziumProfile(name, 
					profileTransformation, 
					BottomXDim,
					TopXDim,
					YDim,
					TopXOffset);
		}
		
		// Null here means the parameterized subtype matched no branch, and callers treat that as
		// having no profile.
		return result;
	}

}
