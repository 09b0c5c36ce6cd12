package com.renlerex.sae.step.ifc4import;
import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.step.ifc4.IFCARCINDEX;
import com.renlerex.sae.step.ifc4.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc4.IFCCARTESIANPOINTLIST3D;
import com.renlerex.sae.step.ifc4.IFCCIRCLE;
import com.renlerex.sae.step.ifc4.IFCCOMPOSITECURVE;
import com.renlerex.sae.step.ifc4.IFCCOMPOSITECURVESEGMENT;
import com.renlerex.sae.step.ifc4.IFCCONIC;
import com.renlerex.sae.step.ifc4.IFCCURVE;
import com.renlerex.sae.step.ifc4.IFCDIRECTION;
import com.renlerex.sae.step.ifc4.IFCDOOR;
import com.renlerex.sae.step.ifc4.IFCDOORSTYLE;
import com.renlerex.sae.step.ifc4.IFCELLIPSE;
import com.renlerex.sae.step.ifc4.IFCEXTRUDEDAREASOLID;
import com.renlerex.sae.step.ifc4.IFCINDEXEDPOLYCURVE;
import com.renlerex.sae.step.ifc4.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCLINE;
import com.renlerex.sae.step.ifc4.IFCLINEINDEX;
import com.renlerex.sae.step.ifc4.IFCPARAMETERVALUE;
import com.renlerex.sae.step.ifc4.IFCPOLYLINE;
import com.renlerex.sae.step.ifc4.IFCPRODUCT;
import com.renlerex.sae.step.ifc4.IFCPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCREAL;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc4.IFCSEGMENTINDEXSELECT;
import com.renlerex.sae.step.ifc4.IFCTRIMMEDCURVE;
import com.renlerex.sae.step.ifc4.IFCTRIMMINGPREFERENCE;
import com.renlerex.sae.step.ifc4.IFCTRIMMINGSELECT;
import com.renlerex.sae.step.ifc4.IFCVECTOR;
import com.renlerex.sae.step.ifc4.IFCWINDOW;
import com.renlerex.sae.step.ifc4.IFCWINDOWSTYLE;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Vector3d;

/**
 * Maps IFC4 entities to the geometry model: parametric door and window shapes, curves as point
 * lists, and extruded solids.
 */
public class Ifc4Interface extends StepInterface {

  private final Ifc4ParametricUtils parametricUtils = new Ifc4ParametricUtils(this);
  final Ifc4GeomUtils geomUtils = new Ifc4GeomUtils(this);

  /**
   * Returns the parametric shape of the product with this id, or null when none is built. Matching
   * sibling ids are added to relatedIds.
   */
  public GEntity getProductParametricShape(
      String id, Collection relatedIds) {
    GEntity geometry = null;
    try {
      if (stepModel.getIdToInstances().containsKey(id)) {
        IFCPRODUCT product = (IFCPRODUCT) stepModel.getIdToInstances().get(id);
        if (product != null) {
          for (Object relation : product.getIsDefinedBy()) {
            if (relation instanceof IFCRELDEFINESBYTYPE) {
              IFCRELDEFINESBYTYPE defineByType = (IFCRELDEFINESBYTYPE) relation;
              Object relatingType = defineByType.getRelatingType();
              if (relatingType != null) {
                if (relatingType instanceof IFCDOORSTYLE) {
                  IFCDOORSTYLE doorStyle = (IFCDOORSTYLE) relatingType;
                  geometry = parametricUtils.getDoorParametricGeometry(((IFCDOOR) product), doorStyle);
                } else if (relatingType instanceof IFCWINDOWSTYLE) {
                  IFCWINDOWSTYLE doorStyle = (IFCWINDOWSTYLE) relatingType;
                  geometry = parametricUtils.getWindowParametricGeometry(((IFCWINDOW) product), doorStyle);
                }
              }
              // Siblings are collected only once a parametric shape exists.
              if (geometry != null) {
                for (Object relatedObject : defineByType.getRelatedObjects()) {
                  if (relatedObject instanceof IFCDOOR) {
                    IFCDOOR door1 = ((IFCDOOR) product);
                    IFCDOOR door2 = (IFCDOOR) relatedObject;
                    // A sibling matches when its overall height and width each differ from this
                    // product's by less than 0.001.
                    if (Math.abs(
                        getPositiveLengthMeasure(door1.getOverallHeight(), 0.0) - getPositiveLengthMeasure(
                            door2.getOverallHeight(), 1.0)) < 0.001
                        && Math.abs(
                        getPositiveLengthMeasure(door1.getOverallWidth(), 0.0) - getPositiveLengthMeasure(
                            door2.getOverallWidth(), 1.0)) < 0.001) {
                      String relId = door2.getGlobalId().getStringValue();
                      // By the inverse relation, RelatedObjects also lists this product, so its
                      // own id is skipped.
                      if (id.compareTo(relId) != 0) {
                        relatedIds.add(relId);
                      }
                    }
                  } else if (relatedObject instanceof IFCWINDOW) {
                    IFCWINDOW window1 = ((IFCWINDOW) product);
                    IFCWINDOW window2 = (IFCWINDOW) relatedObject;
                    if (Math.abs(
                        getPositiveLengthMeasure(window1.getOverallHeight(), 0.0) - getPositiveLengthMeasure(
                            window2.getOverallHeight(), 1.0)) < 0.001
                        && Math.abs(
                        getPositiveLengthMeasure(window1.getOverallWidth(), 0.0) - getPositiveLengthMeasure(
                            window2.getOverallWidth(), 1.0)) < 0.001) {
                      String relId = window2.getGlobalId().getStringValue();
                      if (id.compareTo(relId) != 0) {
                        relatedIds.add(relId);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return geometry;
  }

  /**
   * Returns the curve as a point list in the direction given by sense, or null for curve types not
   * handled here.
   */
  Point[] getPointsFromCurve(IFCCURVE curve, boolean sense) {
    Point[] points = null;
    if (curve instanceof IFCPOLYLINE) {
      IFCPOLYLINE pLine = (IFCPOLYLINE) curve;
      List<IFCCARTESIANPOINT> vPoints = pLine.getPoints();
      points = new Point[vPoints.size()];
      for (int i = 0; i < points.length; i++) {
        IFCCARTESIANPOINT ifcPoint = vPoints.get(i);
        Point point = getCartesianPoint(ifcPoint);
        points[i] = point;
      }
      if (!sense) {
        GeomUtils.reverse(points);
      }
      return points;
    }
    if (curve instanceof IFCINDEXEDPOLYCURVE) {
      return getPointsFromIndexedPolyCurve(curve, sense, points);
    }
    if (curve instanceof IFCCOMPOSITECURVE) {
      IFCCOMPOSITECURVE cCurve = (IFCCOMPOSITECURVE) curve;
      // Adjacent segments usually share an end point, so the joined list can repeat it before
      // filtering.
      ArrayList<Point> vPoints = new ArrayList<>();
      List<IFCCOMPOSITECURVESEGMENT> segments = cCurve.getSegments();
      Iterator iter = segments.iterator();
      while (iter.hasNext()) {
        IFCCOMPOSITECURVESEGMENT segment = (IFCCOMPOSITECURVESEGMENT) iter.next();
        IFCCURVE sCurve = segment.getParentCurve();
        // Each segment follows its own SameSense flag, not the sense passed to this call.
        Point[] pts = getPointsFromCurve(sCurve, segment.getSameSense().getBooleanValue());
        if (pts != null) {
          for (int i = 0; i < pts.length; i++) {
            vPoints.add(pts[i]);
          }
        }
      }
      Point[] rpts = vPoints.toArray(new Point[vPoints.size()]);
      return GeomUtils.filterPolyline(rpts, 0.01, false);
    }
    if (curve instanceof IFCTRIMMEDCURVE) {
      IFCTRIMMEDCURVE tCurve = (IFCTRIMMEDCURVE) curve;
      IFCCURVE basisCurve = tCurve.getBasisCurve();
      Point[] trimPoints = getTrimmedCurvePoints(tCurve);
      IFCTRIMMINGPREFERENCE preference = tCurve.getMasterRepresentation();
      if (trimPoints != null) {
        // The effective direction combines SenseAgreement with sense: false and false gives true.
        boolean agreement = tCurve.getSenseAgreement().getBooleanValue();
        if (!sense) {
          agreement = !agreement;
        }
        Vector3d center = new Vector3d();
        // With cartesian trimming, the trim points are already placed, so the arc is built around
        // the placed center. Otherwise the center stays at the origin and the whole arc is placed
        // below.
        if (basisCurve instanceof IFCCONIC
            && preference.equals(IFCTRIMMINGPREFERENCE.CARTESIAN)) {
          IFCCONIC conic = (IFCCONIC) basisCurve;
          Transform3D trm = getCoordinateSystem(conic.getPosition());
          trm.get(center);
        }
        // Arcs use only x and y; z is kept only for a trimmed line.
        double x1 = trimPoints[0].getX(), y1 = trimPoints[0].getY(), z1 = trimPoints[0].getZ();
        double x2 = trimPoints[1].getX(), y2 = trimPoints[1].getY(), z2 = trimPoints[1].getZ();
        if (basisCurve instanceof IFCCIRCLE) {
          IFCCIRCLE circle = (IFCCIRCLE) basisCurve;
          double radius = convertPositiveLengthMeasure(circle.getRadius());
          // Equal trim points mean a closed curve, so a full circle is produced.
          if (Math.abs(x1 - x2) < 1e-05
              && Math.abs(y1 - y2) < 1e-05) {
            points = GeomUtils.getCirclePoints(center.x, center.y, radius);
          } else {
            points = GeomUtils.getCirclePoints(x2, y2, x1, y1, center.x, center.y, radius, false);
          }
          if (agreement) {
            GeomUtils.reverse(points);
          }
        } else if (basisCurve instanceof IFCELLIPSE) {
          IFCELLIPSE ellipse = (IFCELLIPSE) basisCurve;
          double semiRadius1 = convertPositiveLengthMeasure(ellipse.getSemiAxis1());
          double semiRadius2 = convertPositiveLengthMeasure(ellipse.getSemiAxis2());
          if (Math.abs(x1 - x2) < 0.001
              && Math.abs(y1 - y2) < 0.001) {
            points = GeomUtils.getEllipsePoints(center.x, center.y, semiRadius1, semiRadius2);
          } else {
            points = GeomUtils.getEllipsePoints(
                x2, y2, x1, y1, center.x, center.y, semiRadius1, semiRadius2, false);
          }
          if (agreement) {
            GeomUtils.reverse(points);
          }
        } else if (basisCurve instanceof IFCLINE) {
          points = new Point[]{new Point(x1, y1, z1), new Point(x2, y2, z2)};
        }
      }
      // Parameter trim points lie in the conic's local frame, so the finished arc is moved into
      // its position.
      if (points != null && basisCurve instanceof IFCCONIC
          && preference.equals(IFCTRIMMINGPREFERENCE.PARAMETER)) {
        IFCCONIC conic = (IFCCONIC) basisCurve;
        TransformationMatrix trm = getCoordinateSystem(conic.getPosition());
        for (int i = 0; i < points.length; i++) {
          trm.transform(points[i]);
        }
      }
      return points;
    }
    // An untrimmed circle or ellipse is a full loop around the placement location; sense is not
    // used.
    if (curve instanceof IFCCIRCLE) {
      IFCCIRCLE circle = (IFCCIRCLE) curve;
      double radius = convertPositiveLengthMeasure(circle.getRadius());
      TransformationMatrix transform = getCoordinateSystem(circle.getPosition());
      Point center = transform.getLocation();
      points = GeomUtils.getCirclePoints(center.x, center.y, radius);
      return points;
    }
    if (curve instanceof IFCELLIPSE) {
      IFCELLIPSE ellipse = (IFCELLIPSE) curve;
      double radius1 = convertPositiveLengthMeasure(ellipse.getSemiAxis1());
      double radius2 = convertPositiveLengthMeasure(ellipse.getSemiAxis2());
      TransformationMatrix transform = getCoordinateSystem(ellipse.getPosition());
      Point center = transform.getLocation();
      points = GeomUtils.getEllipsePoints(center.x, center.y, radius1, radius2);
      return points;
    }
    if (curve instanceof IFCLINE) {
      IFCLINE line = (IFCLINE) curve;
      IFCCARTESIANPOINT cpoint = line.getPnt();
      IFCVECTOR direction = line.getDir();
      double magnitude = convertLengthMeasure(direction.getMagnitude());
      // A zero magnitude is treated as 1 so the two end points differ. Example: point (1,0,0),
      // direction (0,1,0), magnitude 2 gives (1,0,0) and (1,2,0).
      if (magnitude == 0.0) {
        magnitude = 1.0;
      }
      Point p1 = getCartesianPoint(cpoint);
      Point dir = getDirection(direction.getOrientation());
      dir.scale(magnitude);
      Point p2 = new Point();
      p2.add(p1, dir);
      points = sense ? new Point[]{p1, p2} : new Point[]{p2, p1};
      return points;
    }
    return null;
  }

  /**
   * Segment indices are 1-based into the coordinate list. Index 1 selects cartPoints[0].
   */
  private Point[] getPointsFromIndexedPolyCurve(IFCCURVE curve, boolean sense, Point[] points) {
    IFCINDEXEDPOLYCURVE indexedPLine = (IFCINDEXEDPOLYCURVE) curve;
    IFCCARTESIANPOINTLIST3D vPoints = (IFCCARTESIANPOINTLIST3D) indexedPLine.getPoints();
    List<List<IFCLENGTHMEASURE>> coordList = vPoints.getCoordList();
    Point[] cartPoints = new Point[coordList.size()];
    for (int i = 0; i < coordList.size(); i++) {
      List<IFCLENGTHMEASURE> ifcPoint = coordList.get(i);
      Point point = getCartesianPoint(ifcPoint);
      cartPoints[i] = point;
    }
    if (!sense) {
      GeomUtils.reverse(points);
    }
    List<IFCSEGMENTINDEXSELECT> segments = indexedPLine.getSegments();
    List<Point> result = new ArrayList<>();
    for (Iterator<IFCSEGMENTINDEXSELECT> iter = segments.iterator(); iter.hasNext(); ) {
      IFCSEGMENTINDEXSELECT segment = iter.next();
      if (segment instanceof IFCLINEINDEX) {
        IFCLINEINDEX lineIndex = (IFCLINEINDEX) segment;
        for (Iterator<?> lineIter = lineIndex.iterator(); lineIter.hasNext(); ) {
          int index = ((INTEGER) lineIter.next()).getValue();
          // Out-of-range line indices are skipped.
          if (index > 0 && index <= cartPoints.length) {
            result.add(cartPoints[index - 1]);
          }
        }
      } else if (segment instanceof IFCARCINDEX) {
        IFCARCINDEX arcIndex = (IFCARCINDEX) segment;
        // Only a three-index arc is built as an arc; other sizes are joined as straight points.
        if (arcIndex.size() == 3) {
          Point p1 = cartPoints[((INTEGER) arcIndex.get(0)).getValue() - 1];
          Point p2 = cartPoints[((INTEGER) arcIndex.get(1)).getValue() - 1];
          Point p3 = cartPoints[((INTEGER) arcIndex.get(2)).getValue() - 1];
          Point center = new Point();
          if (GeomUtils2D.circleCenter(p1, p2, p3, center)) {
            double radius = GeomUtils2D.length(center, p1);
            if (radius > 0) {
              // The arc runs from p1 to p3 around the circle through all three points, and takes
              // p1's height.
              Point[] circlePoints = GeomUtils.getCirclePoints(p1.getX(), p1.getY(), p3.getX(), p3.getY(),
                  center.getX(), center.getY(), radius, true);
              GeomUtils.liftPoints(circlePoints, p1.getZ());
              result.addAll(Arrays.asList(circlePoints));
            }
          } else { // the points are on the same line
            result.add(p1);
            result.add(p2);
            result.add(p3);
          }
        } else {
          for (Iterator<?> arcIter = arcIndex.iterator(); arcIter.hasNext(); ) {
            int index = ((INTEGER) arcIter.next()).getValue();
            if (index > 0 && index <= cartPoints.length) {
              result.add(cartPoints[index - 1]);
            }
          }
        }
      }
    }
    return result.toArray(new Point[result.size()]);
  }

  /**
   * Returns the two trim points ordered by SenseAgreement. Returns null when either trim list is
   * empty or an end cannot be resolved.
   */
  public Point[] getTrimmedCurvePoints(IFCTRIMMEDCURVE trimmedCurve) {
    Point point1 = null;
    Point point2 = null;
    Double t1 = null;
    Double t2 = null;
    List<IFCTRIMMINGSELECT> trim1 = trimmedCurve.getTrim1();
    List<IFCTRIMMINGSELECT> trim2 = trimmedCurve.getTrim2();
    if (trim1.isEmpty() || trim2.isEmpty()) {
      return null;
    }
    IFCTRIMMINGPREFERENCE preference = trimmedCurve.getMasterRepresentation();
    boolean isPointsPreferred = preference.equals(IFCTRIMMINGPREFERENCE.CARTESIAN);

    // If a trim list holds several values of one kind, the last one wins.
    for (Iterator iter = trim1.iterator(); iter.hasNext(); ) {
      Object trim = iter.next();
      if (trim instanceof IFCPARAMETERVALUE) {
        t1 = new Double(((IFCPARAMETERVALUE) trim).getValue());
      } else if (trim instanceof IFCCARTESIANPOINT) {
        point1 = getCartesianPoint((IFCCARTESIANPOINT) trim);
      }
    }
    for (Iterator iter1 = trim2.iterator(); iter1.hasNext(); ) {
      Object trim = iter1.next();
      if (trim instanceof IFCPARAMETERVALUE) {
        t2 = new Double(((IFCPARAMETERVALUE) trim).getValue());
      } else if (trim instanceof IFCCARTESIANPOINT) {
        point2 = getCartesianPoint((IFCCARTESIANPOINT) trim);
      }
    }
    // When cartesian trimming is preferred, a given point overrides the parameter for that end.
    // Otherwise a parameter, once converted below, replaces the point.
    if (isPointsPreferred) {
      if (point1 != null) {
        t1 = null;
      }
      if (point2 != null) {
        t2 = null;
      }
    }
    if (t1 != null || t2 != null) {
      IFCCURVE basisCurve = trimmedCurve.getBasisCurve();
      if (basisCurve instanceof IFCLINE) {
        IFCLINE line = (IFCLINE) basisCurve;
        IFCCARTESIANPOINT ifcPoint = line.getPnt();
        IFCVECTOR ifcDir = line.getDir();
        if (ifcPoint != null && ifcDir != null) {
          double magnitude = convertLengthMeasure(ifcDir.getMagnitude());
          Point point = getCartesianPoint(ifcPoint);
          Point dir = getDirection(ifcDir.getOrientation());
          if (t1 != null) {
            point1 = new Point();
            // The point lies t * magnitude along the direction from the line's point. Example: t =
            // 2 with magnitude 1.5 gives 3 units along dir.
            point1.scaleAdd(t1 * magnitude, dir, point);
          }
          if (t2 != null) {
            point2 = new Point();
            point2.scaleAdd(t2 * magnitude, dir, point);
          }
        }
      } else if (basisCurve instanceof IFCCIRCLE) {
        IFCCIRCLE ifcCircle = (IFCCIRCLE) basisCurve;
        double r = convertPositiveLengthMeasure(ifcCircle.getRadius());
        if (t1 != null) {
          // On a circle the parameter is an angle in the model's plane angle unit. The point lies
          // in the conic's local frame, centered at the origin with z = 0. Example: r = 2 at a
          // quarter turn gives (0, 2, 0).
          double angle = planeAngleUnitConverter.getInternalValue(t1);
          double x1 = r * Math.cos(angle);
          double y1 = r * Math.sin(angle);
          point1 = new Point(x1, y1, 0);
        }
        if (t2 != null) {
          double angle = planeAngleUnitConverter.getInternalValue(t2);
          double x2 = r * Math.cos(angle);
          double y2 = r * Math.sin(angle);
          point2 = new Point(x2, y2, 0);
        }
      } else if (basisCurve instanceof IFCELLIPSE) {
        IFCELLIPSE ifcEllipse = (IFCELLIPSE) basisCurve;
        double r1 = convertPositiveLengthMeasure(ifcEllipse.getSemiAxis1());
        double r2 = convertPositiveLengthMeasure(ifcEllipse.getSemiAxis2());
        if (t1 != null) {
          // An ellipse parameter maps to (r1 cos a, r2 sin a) in the local frame.
          double angle = planeAngleUnitConverter.getInternalValue(t1);
          double x1 = r1 * Math.cos(angle);
          double y1 = r2 * Math.sin(angle);
          point1 = new Point(x1, y1, 0);
        }
        if (t2 != null) {
          double angle = planeAngleUnitConverter.getInternalValue(t2);
          double x2 = r1 * Math.cos(angle);
          double y2 = r2 * Math.sin(angle);
          point2 = new Point(x2, y2, 0);
        }
      }
    }

    Point[] points = null;
    if (point1 != null && point2 != null) {
      boolean sense = trimmedCurve.getSenseAgreement().getBooleanValue();
      if (sense) {
        points = new Point[]{point1, point2};
      } else {
        points = new Point[]{point2, point1};
      }
    }
    return points;
  }

  /**
   * Fills the given extrusion, or a new one when it is null, from the swept profile, placement,
   * direction and depth.
   */
  private Extrusion getExtrudedAreaSolid(
      Extrusion extrusion, IFCEXTRUDEDAREASOLID item) throws Exception {
    if (extrusion == null) {
      extrusion = new Extrusion();
    }
    IFCPROFILEDEF profile = item.getSweptArea();
    IFCDIRECTION direction = item.getExtrudedDirection();
    List<IFCREAL> v = direction.getDirectionRatios();
    // Two direction ratios mean a 2D direction, so z is 0.
    double x = v.get(0).getValue();
    double y = v.get(1).getValue();
    double z = 0.0;
    if (v.size() > 2) {
      z = v.get(2).getValue();
    }

    Vector3d direct = new Vector3d(x, y, z);
    Vector3d up = new Vector3d(0, 0, 1);
    double angle = up.angle(direct);

    // the profile gets a rotation only when the extrusion is not along the z axis
    TransformationMatrix profilePre = null;
    // Example: direction (1,0,0) is π/2 from +Z, and the rotation axis is up × direct = (0,1,0).
    if (angle > 1e-05) {
      Vector3d axis = new Vector3d();
      axis.cross(up, direct);
      axis.normalize();
      // A direction opposite to +Z gives a zero cross product, and normalizing it yields NaN, so
      // no rotation is applied.
      if (!Double.isNaN(axis.x)) {
        AxisAngle4d aa = new AxisAngle4d(axis, -angle);
        profilePre = new TransformationMatrix();
        profilePre.set(aa);
      }
    }
    geomUtils.setProfile(extrusion, profilePre, profile);
    geomUtils.setTransformationFromPosition(item, extrusion);

    double depth = convertLengthMeasure(item.getDepth());

    // A zero depth leaves the direction unscaled, so the route length is the direction's own
    // length.
    if (depth != 0.0) {
      direct.scale(depth);
    }
    // The route runs from the origin to the scaled direction.
    Point[] sweepdir = {new Point(), new Point(direct)};
    extrusion.route.setValue(sweepdir, true);
    return extrusion;
  }

}
