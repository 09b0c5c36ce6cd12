package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.REAL;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.step.ifc2x.IFCAXIS1PLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANPOINT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCIRCLE;
import com.renlerex.sae.step.ifc2x.IFCCOMPOSITECURVE;
import com.renlerex.sae.step.ifc2x.IFCCOMPOSITECURVESEGMENT;
import com.renlerex.sae.step.ifc2x.IFCCOMPOSITECURVESEGMENT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCONIC;
import com.renlerex.sae.step.ifc2x.IFCCURVE;
import com.renlerex.sae.step.ifc2x.IFCDIRECTION;
import com.renlerex.sae.step.ifc2x.IFCELEMENTARYSURFACE;
import com.renlerex.sae.step.ifc2x.IFCELLIPSE;
import com.renlerex.sae.step.ifc2x.IFCEXTRUDEDAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCLINE;
import com.renlerex.sae.step.ifc2x.IFCPARAMETERVALUE;
import com.renlerex.sae.step.ifc2x.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPOLYLINE;
import com.renlerex.sae.step.ifc2x.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPROFILEDEF;
import com.renlerex.sae.step.ifc2x.IFCREVOLVEDAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCSURFACE;
import com.renlerex.sae.step.ifc2x.IFCSURFACECURVESWEPTAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCSWEPTDISKSOLID;
import com.renlerex.sae.step.ifc2x.IFCTRIMMEDCURVE;
import com.renlerex.sae.step.ifc2x.IFCTRIMMINGPREFERENCE;
import com.renlerex.sae.step.ifc2x.IFCTRIMMINGSELECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCVECTOR;
import com.renlerex.sae.step.ifc2x.REAL_VECTOR;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Vector3d;

/**
 * Converts IFC2x curves into point polylines and swept solids into an Extrusion made of a profile
 * and a route.
 */
public class Ifc2xInterface extends StepInterface
{
    private final Ifc2xProfileUtils profileUtils = new Ifc2xProfileUtils(this);
    
    /**
     * Returns the curve as a polyline, or null for an unsupported type or a polyline without
     * points. A false sense reverses polylines and lines and flips the agreement of trimmed
     * conics. Full circles, ellipses and composites ignore it.
     */
    Point[] getPointsFromCurve(IFCCURVE curve, boolean sense) {
        Point[] points = null;
        if (curve instanceof IFCPOLYLINE) {
            IFCPOLYLINE pLine = (IFCPOLYLINE)curve;
            IFCCARTESIANPOINT_VECTOR vPoints = pLine.getPoints();
            if (vPoints != null) {
                points = new Point[vPoints.size()];
                for(int i = 0; i < points.length; i++) {
                    IFCCARTESIANPOINT ifcPoint = (IFCCARTESIANPOINT)vPoints.get(i);
                    Point point = getCartesianPoint(ifcPoint);
                    points[i] = point;
                }
                if (!sense) {
                    GeomUtils.reverse(points);
                }
            }
            return points;
        }
        else if (curve instanceof IFCCOMPOSITECURVE) {
            IFCCOMPOSITECURVE cCurve = (IFCCOMPOSITECURVE)curve;
            ArrayList<Point> vPoints = new ArrayList<Point>();
            IFCCOMPOSITECURVESEGMENT_VECTOR segments = cCurve.getSegments();
            if (segments != null) {
                // Each segment uses its own SameSense flag. Where two segments meet, their shared
                // point can appear twice before filterPolyline runs with tolerance 0.01.
                Iterator iter = segments.iterator();
                while(iter.hasNext()) {
                    IFCCOMPOSITECURVESEGMENT segment = (IFCCOMPOSITECURVESEGMENT)iter.next();
                    IFCCURVE sCurve = segment.getParentCurve();
                    Point[] pts = getPointsFromCurve(sCurve, segment.getSameSense().getBooleanValue());
                    if (pts != null) {
                        for(int i = 0; i < pts.length; i++) {
                            vPoints.add(pts[i]);
                        } // for pts
                    } // if pts
                } // while iter
            } // if segments
            Point[] rpts = vPoints.toArray(new Point[vPoints.size()]);
            return GeomUtils.filterPolyline(rpts, 0.01D, false);
        }
        else if (curve instanceof IFCTRIMMEDCURVE) {
            IFCTRIMMEDCURVE tCurve = (IFCTRIMMEDCURVE)curve;
            IFCCURVE basisCurve = tCurve.getBasisCurve();
            Point[] trimPoints = getTrimmedCurvePoints(tCurve);
            IFCTRIMMINGPREFERENCE preference = tCurve.getMasterRepresentation();
            if (trimPoints != null) {
                boolean agreement = tCurve.getSenseAgreement().getBooleanValue();
                if (!sense) {
                    agreement = !agreement;
                }
                // With CARTESIAN preference on a conic, trm and center come from the conic
                // placement. Otherwise center stays at the origin and trm stays the identity.
                Vector3d center = new Vector3d();
                Transform3D trm = new Transform3D();
                if (basisCurve instanceof IFCCONIC &&
                    preference.equals(IFCTRIMMINGPREFERENCE.CARTESIAN)) {
                    IFCCONIC conic = (IFCCONIC)basisCurve;
                    trm = getCoordinateSystem(conic.getPosition());
					trm.get(center);
                }
                double x1 = trimPoints[0].x;
                double y1 = trimPoints[0].y;
                double z1 = trimPoints[0].z;
                double x2 = trimPoints[1].x;
                double y2 = trimPoints[1].y;
                double z2 = trimPoints[1].z;
                // Trim points within 1e-5 in x and y give a full circle; z is not compared.
                // Otherwise the arc runs from the second trim point to the first and is reversed
                // when agreement holds. Circle points are offset by center only, not rotated by
                // trm.
                if (basisCurve instanceof IFCCIRCLE) {
                    IFCCIRCLE circle = (IFCCIRCLE)basisCurve;
                    double radius = convertPositiveLengthMeasure(circle.getRadius());
                    // if start and end points are same 
                    if (Math.abs(x1 - x2) < 1.0E-05D && Math.abs(y1 - y2) < 1.0E-05D) {
                        points = GeomUtils.getCirclePoints(center.x, center.y, radius);
                    }
                    else {
                        points = GeomUtils.getCirclePoints(x2, y2, x1, y1, center.x, center.y, radius, false);
                    }
                    if (agreement) {
                        GeomUtils.reverse(points);
                    }
                }
                else if (basisCurve instanceof IFCELLIPSE) {
                    // The ellipse uses a looser coincidence tolerance of 0.001. It is built at the
                    // origin and then moved by trm, which is the identity unless the preference is
                    // CARTESIAN.
                    IFCELLIPSE ellipse = (IFCELLIPSE)basisCurve;
                    double semiRadius1 = convertPositiveLengthMeasure(ellipse.getSemiAxis1());
                    double semiRadius2 = convertPositiveLengthMeasure(ellipse.getSemiAxis2());
                    // if start and end points are same 
                    if(Math.abs(x1-x2) < 0.001D && Math.abs(y1-y2) < 0.001D) {
                        points = GeomUtils.getEllipsePoints(0.0D, 0.0D, semiRadius1, semiRadius2);
                    }
                    else {
                        points = GeomUtils.getEllipsePoints(x2, y2, x1, y1, 0.0D, 0.0D, semiRadius1, semiRadius2, false);
                    }
                    for(Point point : points) {
                        trm.transform(point);
                    }
                    if (agreement) {
                        GeomUtils.reverse(points);
                    }
                }
                else if (basisCurve instanceof IFCLINE) {
                    // The line case keeps the order getTrimmedCurvePoints produced; neither
                    // agreement nor sense is applied.
                    points = new Point[] { new Point(x1, y1, z1), new Point(x2, y2, z2)};
                }
            }
            // Parameter trim points are computed around the origin in the conic's local frame, so
            // only they get the conic placement here. The CARTESIAN case was placed above, and
            // dropping the PARAMETER check would place it twice.
            if (points != null && basisCurve instanceof IFCCONIC && preference.equals(IFCTRIMMINGPREFERENCE.PARAMETER)) {
                IFCCONIC conic = (IFCCONIC)basisCurve;
                TransformationMatrix trm = getCoordinateSystem(conic.getPosition());
                for(int i = 0; i < points.length; i++) {
                    trm.transform(points[i]);
                }
            }
            return points;
        }
        else if (curve instanceof IFCCIRCLE) {
            IFCCIRCLE circle = (IFCCIRCLE)curve;
            double radius = convertPositiveLengthMeasure(circle.getRadius());
            // Only the x and y of the placement location are used; its rotation and z do not move
            // the points.
            TransformationMatrix transform = getCoordinateSystem(circle.getPosition());
            Point center = transform.getLocation();
            points = GeomUtils.getCirclePoints(center.x, center.y, radius);
            return points;
        }
        else if (curve instanceof IFCELLIPSE) {
            IFCELLIPSE ellipse = (IFCELLIPSE)curve;
            double radius1 = convertPositiveLengthMeasure(ellipse.getSemiAxis1());
            double radius2 = convertPositiveLengthMeasure(ellipse.getSemiAxis2());
            TransformationMatrix transform = getCoordinateSystem(ellipse.getPosition());
            // The ellipse is built at the origin, then the full placement, including rotation, is
            // applied.
            points = GeomUtils.getEllipsePoints(0.0D, 0.0D, radius1, radius2);
            for(Point point : points) {
                transform.transform(point);
            }            
            return points;
        }
        else if (curve instanceof IFCLINE) {
            IFCLINE line = (IFCLINE)curve;
            IFCCARTESIANPOINT cpoint = line.getPnt();
            IFCVECTOR direction = line.getDir();
            
            // A zero magnitude counts as 1 so the two points stay distinct: point (1,0,0) with
            // direction (0,1,0) gives (1,0,0) and (1,1,0).
            double magnitude = convertLengthMeasure(direction.getMagnitude());
            if (magnitude == 0.0D) 
                magnitude = 1.0D;
            
            Point p1 = getCartesianPoint(cpoint);
            Point dir = getDirection(direction.getOrientation());
            dir.scale(magnitude);
            
            Point p2 = new Point();
            p2.add(p1, dir);
            points = sense ? new Point[] { p1, p2 } : new Point[] { p2, p1 };
            return points;
         }
        else
            return null;
    }
    
    /**
     * Returns the two trim end points ordered by SenseAgreement. Returns null when either trim
     * list is null or empty, or when either end cannot be resolved. Parameter ends resolve only
     * for line, circle and ellipse basis curves, and circle and ellipse points lie in the curve's
     * local frame.
     */
    public Point[] getTrimmedCurvePoints(IFCTRIMMEDCURVE trimmedCurve) {
        Point point1 = null;
        Point point2 = null;
        Double t1 = null;
        Double t2 = null;
        IFCTRIMMINGSELECT_VECTOR trim1 = trimmedCurve.getTrim1();
        IFCTRIMMINGSELECT_VECTOR trim2 = trimmedCurve.getTrim2();
 
        if ((trim1 != null) && !trim1.isEmpty() && (trim2 != null) && !trim2.isEmpty()) {
            IFCTRIMMINGPREFERENCE preference = trimmedCurve.getMasterRepresentation();
            boolean isPointsPreferred = preference.equals(IFCTRIMMINGPREFERENCE.CARTESIAN);
            // If a trim list holds several values of one kind, the last one wins.
            Iterator iter = trim1.iterator();
            while (iter.hasNext()) {
                Object trim = iter.next();
                if (trim instanceof IFCPARAMETERVALUE) {
                    t1 = new Double(((IFCPARAMETERVALUE)trim).getValue());
                } 
                else if (trim instanceof IFCCARTESIANPOINT) {
                    point1 = getCartesianPoint((IFCCARTESIANPOINT)trim);                    
                }
            }
            Iterator iter1 = trim2.iterator();
            while (iter1.hasNext()) {
                Object trim = iter1.next();
                if (trim instanceof IFCPARAMETERVALUE) {
                    t2 = new Double(((IFCPARAMETERVALUE)trim).getValue());
                } 
                else if (trim instanceof IFCCARTESIANPOINT) {
                    point2 = getCartesianPoint((IFCCARTESIANPOINT)trim);                    
                }
            }
            
            // With CARTESIAN preference a given point beats the parameter. With any other
            // preference, a resolvable parameter overwrites the point below.
            if(isPointsPreferred){ 
            	if(point1!=null)	t1=null;
            	if(point2!=null)	t2=null;
            }
            if (t1 != null ||
                t2 != null
                ) {
                IFCCURVE basisCurve = trimmedCurve.getBasisCurve();
                if (basisCurve instanceof IFCLINE) {
                    IFCLINE line = (IFCLINE)basisCurve;
                    IFCCARTESIANPOINT ifcPoint = line.getPnt();
                    IFCVECTOR ifcDir = line.getDir();
                    Point point;

                    if (ifcPoint != null && ifcDir != null) {
                        // point = Pnt + t * magnitude * orientation; Pnt (0,0,0), orientation
                        // (1,0,0), magnitude 2 and t 3 give (6,0,0). A zero magnitude is kept
                        // here, so every parameter maps to Pnt.
                        double magnitude = convertLengthMeasure(ifcDir.getMagnitude());
                        point = getCartesianPoint(ifcPoint);
                        Point dir = getDirection(ifcDir.getOrientation());
                        if (t1 != null) {
                            point1 = new Point();
                            point1.scaleAdd(t1.doubleValue() * magnitude, dir, point);
                        }

                        if (t2 != null) {
                            point2 = new Point();
                            point2.scaleAdd(t2.doubleValue() * magnitude, dir, point);
                        }
                    }
 
                } 
                else if (basisCurve instanceof IFCCIRCLE) {
                    IFCCIRCLE ifcCircle = (IFCCIRCLE)basisCurve;
                    double x1, y1, x2, y2; 
                    double r = convertPositiveLengthMeasure(ifcCircle.getRadius());
                    if (t1 != null) {
                        // The parameter is converted by planeAngleUnitConverter before Math.cos
                        // and Math.sin, which take radians. Radius 2 at a quarter turn gives about
                        // (0, 2, 0), around the origin.
                        double angle = planeAngleUnitConverter.getInternalValue(t1);
                        x1 = (r * Math.cos(angle));
                        y1 = (r * Math.sin(angle));
                        point1 = new Point(x1, y1, 0.0D);
                    }
                    if (t2 != null) {
						double angle = planeAngleUnitConverter.getInternalValue(t2);
						x2 = (r * Math.cos(angle));
						y2 = (r * Math.sin(angle));
						point2 = new Point(x2, y2, 0.0D);
                    }
                } 
                else if (basisCurve instanceof IFCELLIPSE) {
                    IFCELLIPSE ifcEllipse = (IFCELLIPSE)basisCurve;
                    double x1, y1, x2, y2;  
                    double r1 = convertPositiveLengthMeasure(ifcEllipse.getSemiAxis1());
                    double r2 = convertPositiveLengthMeasure(ifcEllipse.getSemiAxis2());
                    if (t1 != null) {
                        double angle = planeAngleUnitConverter.getInternalValue(t1);
                        // The ellipse parameter maps to (SemiAxis1 cos, SemiAxis2 sin) in the
                        // local frame.
                        x1 = (r1 * Math.cos(angle));
                        y1 = (r2 * Math.sin(angle));
                        point1 = new Point(x1, y1, 0.0D);
                    }
                    if (t2 != null) {
						double angle = planeAngleUnitConverter.getInternalValue(t2);
						x2 = (r1 * Math.cos(angle));
						y2 = (r2 * Math.sin(angle));
						point2 = new Point(x2, y2, 0.0D);
                    }
                }
                 
            }
            Point[] points = null;

            if ((point1 != null) && (point2 != null)) {
                boolean sense = trimmedCurve.getSenseAgreement().getBooleanValue();
                if (sense)
                    points = new Point[] { point1, point2 };
                else
                    points = new Point[] { point2, point1 };
            }
            return points;
        } 
        else
            return null;
    }
    
    /**
     * The route is a two-point line from the origin along the extrusion direction.
     */
    private Extrusion getExtrudedAreaSolid(Extrusion extrusion, IFCEXTRUDEDAREASOLID item) throws Exception {
        if (extrusion == null) 
            extrusion = new Extrusion();

        IFCPROFILEDEF profile = item.getSweptArea();
        IFCDIRECTION direction = item.getExtrudedDirection();
        
        REAL_VECTOR v = direction.getDirectionRatios();
        // A two-ratio direction lies in the XY plane with z 0.
        double x = ((REAL)v.elementAt(0)).getValue();
        double y = ((REAL)v.elementAt(1)).getValue();
        double z = 0.0D;
        if (v.size() > 2) 
            z = ((REAL)v.elementAt(2)).getValue();
        
        Vector3d direct = new Vector3d(x, y, z);
        Vector3d up = new Vector3d(0.0D, 0.0D, 1.0D);
        // If the direction deviates from +Z by more than 1e-5 rad, the profile is pre-rotated by
        // -angle about up × direction. For a direction opposite to +Z the cross product is zero,
        // normalize yields NaN and no pre-rotation is set.
        double angle = up.angle(direct);
        TransformationMatrix profilePre = null;
        if (angle > 1.0E-05D) {     
            Vector3d axis = new Vector3d();
            axis.cross(up, direct);
            axis.normalize();
            if (!Double.isNaN(axis.x)) {
                AxisAngle4d aa = new AxisAngle4d(axis, -angle);
                profilePre = new TransformationMatrix();
                profilePre.set(aa);
            }
        }
        
        profileUtils.setProfile(extrusion, profilePre, this, profile);

        IFCAXIS2PLACEMENT3D position = item.getPosition();
        TransformationMatrix transform = getCoordinateSystem(position);
        extrusion.setTransformation(transform);

        // The route end is the ratios times depth, so its length equals depth only for unit
        // ratios. A zero depth leaves the unscaled ratios as the route end.
        double depth = convertLengthMeasure(item.getDepth().getValue());
        if (depth != 0) 
            direct.scale(depth);
        
        Point[] sweepdir = new Point[] { new Point(), new Point(direct)};
        extrusion.route.setValue(sweepdir, true);
        
        return extrusion;
    }
    
    private Extrusion getExtrudedDiskSolid(Extrusion extrusion, IFCSWEPTDISKSOLID item) throws Exception {
        if (extrusion == null) 
            extrusion = new Extrusion(null);
        
        MaterialInfo info = convertToMaterialInfo(item);
        extrusion.setImportedMaterialInfo(info);
        
        if (extrusion == null) 
            extrusion = new Extrusion();
        
        IFCLENGTHMEASURE ifcRadius = item.getRadius().getValue();
        double radius = convertLengthMeasure(ifcRadius);
        IFCPOSITIVELENGTHMEASURE ifcInnerRadius = item.getInnerRadius();
        // -1 marks a missing inner radius. Only a positive one gives a hollow profile, with wall
        // thickness radius - innerRadius; radius 50 and inner 40 give 10.
        double innerRadius = -1.0D;
        if (ifcInnerRadius != null)
            innerRadius = convertLengthMeasure(ifcInnerRadius.getValue());

        ParametricProfile profile = null;
        if (innerRadius > 0.0D) {
            profile = ProfileFactory.createCircleHollowProfile(null, IDENT, new Double(radius), new Double(radius - innerRadius));
        }
        else 
            profile = ProfileFactory.createCircleProfile(null, IDENT, new Double(radius));
        
        extrusion.profile.setValue(profile);

        IFCCURVE directrix = item.getDirectrix();
        // The directrix is always read with sense true.
        Point[] pointsFromCurve = getPointsFromCurve(directrix, true);
        extrusion.route.setValue(pointsFromCurve, true);

        return extrusion;
    }
    
    private Extrusion getSurfaceCurveSweptAreaSolid(Extrusion extrusion, IFCSURFACECURVESWEPTAREASOLID item) throws Exception {
        if (extrusion == null) 
            extrusion = new Extrusion();
        
        IFCPROFILEDEF profile = item.getSweptArea();
        IFCCURVE directrix = item.getDirectrix();
        Point[] route = getPointsFromCurve(directrix, true);
        IFCSURFACE referenceSurface = item.getReferenceSurface();
        TransformationMatrix surfaceTransform = null;
        if (referenceSurface instanceof IFCELEMENTARYSURFACE) {
            IFCELEMENTARYSURFACE plane = (IFCELEMENTARYSURFACE)referenceSurface;
            if (plane != null) {
                surfaceTransform = getCoordinateSystem(plane.getPosition());
                // Zeroing the location leaves only the surface orientation for the profile. A
                // non-elementary surface gives the profile no pre-transform.
                surfaceTransform.setLocation(0.0D, 0.0D, 0.0D);
            }
        }
        IFCAXIS2PLACEMENT3D position = item.getPosition();
        TransformationMatrix transform = getCoordinateSystem(position);
        extrusion.setTransformation(transform);
        
        profileUtils.setProfile(extrusion, surfaceTransform, this, profile);

        extrusion.route.setValue(route, true);

        return extrusion;
    }
    
    /**
     * Approximates the revolved solid as an extrusion of the profile along the arc the origin
     * traces around the axis.
     */
    private Extrusion getRevolvedAreaSolid(Extrusion extrusion, IFCREVOLVEDAREASOLID ifcrevolvedareasolid) throws Exception {
        if (extrusion == null)
            extrusion = new Extrusion();
 
        IFCPROFILEDEF profile = ifcrevolvedareasolid.getSweptArea();
        
        profileUtils.setProfile(extrusion, null, this, profile);

        IFCAXIS2PLACEMENT3D position = ifcrevolvedareasolid.getPosition();
        TransformationMatrix transform = getCoordinateSystem(position);
        extrusion.setTransformation(transform);
        
        IFCAXIS1PLACEMENT ifcrotationaxis = ifcrevolvedareasolid.getAxis();
        IFCCARTESIANPOINT ifcpivot = ifcrotationaxis.getLocation();
        IFCDIRECTION ifcdir = ifcrotationaxis.getAxis();
        Vector3d routePosition = new Vector3d(getCartesianPoint(ifcpivot));
        // A missing axis direction defaults to +X.
        Vector3d axis = ((ifcdir != null) ? new Vector3d(getDirection(ifcdir)) : new Vector3d(1.0D, 0.0D, 0.0D));
        IFCPLANEANGLEMEASURE ifcAngle = ifcrevolvedareasolid.getAngle();
        // The angle is clamped to one full turn, and anything within 0.01 rad of it counts as a
        // full circle.
        double totalAngle = Math.min(Math.PI * 2d, convertPlaneAngleMeasure(ifcAngle));
        boolean isFullCircle = Math.PI*2d-totalAngle < 0.01d;
        double angleRatio = totalAngle / (Math.PI*2d); // portion of full circle
        
        // create route
        int nRoutePoints = Math.max(9, (int)(angleRatio*31)); // add points on route
        // There are at least 9 route points, 31 for a full turn, plus two extra. Example: a half
        // turn gives 0.5*31 = 15.5, truncated to 15, so the route has 17 points.
        Point[] route = new Point[nRoutePoints+2];
        TransformationMatrix mat = new TransformationMatrix();
        mat.setTranslation(routePosition);
        // rotation around the revolution axis, angle set per route point
        AxisAngle4d axisAngle = new AxisAngle4d(axis, 0.0d);
        for (int i=0;i<route.length;++i) {
            // A full circle spaces the points evenly from 0 to totalAngle, so the first and last
            // points coincide. A partial arc ends exactly at 0 and totalAngle, with a companion
            // point 2π/10000 rad inside each end so the first and last segments lie nearly along
            // the arc's end tangents. The points between are spaced totalAngle/(nRoutePoints-1)
            // apart; for a half turn that is π/14.
            if (isFullCircle) {
                axisAngle.angle = totalAngle/(route.length-1) * i; // full circle        
            } else {
                if (i==0) {
                    axisAngle.angle = 0.0d;                                    
                } else if (i==1) {
                    axisAngle.angle = Math.PI*2d/10000d;                                    
                } else if (i==route.length-2) {
                    axisAngle.angle = totalAngle/(nRoutePoints-1) * (i-1);
                    axisAngle.angle -= Math.PI*2d/10000d;                                    
                } else if (i==route.length-1) {
                    axisAngle.angle = totalAngle;                    
                } else {
                    axisAngle.angle = totalAngle/(nRoutePoints-1) * (i-1); // partial circle       
                }
            } // if isFullCircle
            mat.setRotation(axisAngle);
            // This is the origin's x and y offset from the pivot, with z set to 0. setRotation
            // keeps the translation set before the loop, so the point turns about the pivot; at
            // angle 0 it is (0, 0, pivot z).
            route[i] = new Point(-routePosition.x, -routePosition.y, 0.0d);
            mat.transform(route[i]);
        }

        extrusion.route.setValue(route,true);

        return extrusion;
    }
    
}
