/*
 * Checks columns, beams and members whose extrusion has a parametric profile of the type selected
 * in cpProfile, and reports openings lying outside an allowed strip of the element. accept filters
 * by class and profile type; check collects the openings that void or partially void the element,
 * keeps those whose route runs nearly parallel to the profile's first outline edge, and hands them
 * to checkOpenings. getValidAreas builds the strips from the global outline and route, inset by
 * cpDistanceEnd and cpDistanceTop. checkOpenings subtracts the first strip from each opening's
 * projected area and files one problem listing the openings that have area left over. visualize
 * redraws a problem from the same strips.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.SolidOps;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.ParametricProfileTypes;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.structure.SMember;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.TransparentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.VisualizationEntityTask;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

public class ElementHoleValidationRule extends DefaultRule implements EntityFilterInterface {

   private static final long serialVersionUID = 1482111780599339983L;

   /**
    * Choices offered by cpProfile; getValidAreas has a branch for each of these five types and
    * returns null for any other.
    */
   private static final ParametricProfileTypes[] PROFILE_CHOICES = { //
      ParametricProfileTypes.RECTANGLE_PROFILE, //
      ParametricProfileTypes.L_PROFILE, //
      ParametricProfileTypes.NON_UNIFORM_L_PROFILE, //
      ParametricProfileTypes.T_PROFILE, //
      ParametricProfileTypes.NON_UNIFORM_T_PROFILE
   };

   /**
    * Selected profile type; both accept and getValidAreas compare an element's profile type
    * against it, so a run checks elements of this one type only.
    */
   private final EnumerationParameter cpProfile = new EnumerationParameter(this, //
      "cpProfile", PROFILE_CHOICES);
   /**
    * Distance trimmed off each end of the element's length when the allowed strips are built.
    */
   private final LengthMeasureParameter cpDistanceEnd = new LengthMeasureParameter(this, //
      "cpDistanceEnd");
   /**
    * Distance by which each allowed strip is pulled in along the profile edge it lies on.
    */
   private final LengthMeasureParameter cpDistanceTop = new LengthMeasureParameter(this, //
      "cpDistanceTop");

   /**
    * Prefix both for the problem key, with the element's display name appended, and for the
    * message key OpeningInWrongLocation.COMMENT.
    */
   private static final String OPENINGS_IN_WRONG_LOCATION = "OpeningInWrongLocation";

   @Override
   protected Class<? extends Entity> getCheckedClass() {
      return SElement.class;
   }

   @Override
   public EntityFilterInterface getEntityFilter() {
      // Returning this makes accept the filter that decides which elements are checked and which
      // count in isEvaluationPossible.
      return this;
   }

   @Override
   public boolean isEvaluationPossible() {
      // Evaluation is possible when at least one SElement in the target model passes accept.
      return getTargetModel().findAll(SElement.class,  getEntityFilter()).length > 0;
   }

   @Override
   public String getIrrelevantComment() {
      // The single message argument is the string form of the selected profile type.
      return getString("IrrelevantComment", //
         new Object[] { cpProfile.getEnumValue().getSelectedItem().toString() });
   }

   @Override
   public boolean accept(Entity entity) {
      // Only these three kinds are considered, and the cast to SElement relies on each of them
      // being one; an element without an extrusion, or with a non-parametric profile, is rejected.
      if (entity instanceof SColumn || entity instanceof SBeam || entity instanceof SMember) {
         SElement element = (SElement)entity;
         ParametricProfile profile = getParametricProfile(element);
         if (profile != null) {
            ParametricProfileTypes parametricProfileType = profile.getParametricProfileType();
            return parametricProfileType == cpProfile.getEnumValue().getSelectedItem();
         }
      }
      return false;
   }

   /**
    * Returns the profile of the element's Extrusion geometry when it is a ParametricProfile, and
    * null both when there is no extrusion and when the profile is of another kind.
    */
   private static ParametricProfile getParametricProfile(SEntity element) {
      Extrusion ext = GeomUtils.getGeometry(element, Extrusion.class);
      if (ext != null) {
        Profile profile = ext.profile.getProfile();
        if (profile instanceof ParametricProfile) {
           return (ParametricProfile)profile;
        }
      }
      return null;
   }

   private static Set searchOpenings(SElement element, ParametricProfile profile) {
      // The set is filled from both void relationships; it is returned early when empty, so no
      // outline is computed for an element without openings.
      SortedSet openings = element.getRelated(SVoids.class, false, SOpening.class);
      openings.addAll(element.getRelated(SPartiallyVoids.class, false, SOpening.class));
      if (openings.isEmpty()) {
         return openings;
      }

      // dir1 is the unit direction from the first to the second point of the profile's global
      // outline, the reference each opening route is compared with.
      Point[] curve = getGlobalCurve(element, profile);
      Vector3d dir1 = new Vector3d();
      Vector3d dir2 = new Vector3d();
      Vector3d cross = new Vector3d();
      dir1.sub(curve[1], curve[0]);
      dir1.normalize();
      Iterator iter = openings.iterator();
      while (iter.hasNext()) {
         SOpening opening = (SOpening)iter.next();
         // An SOpening is passed where an SElement is expected; a null route means the opening has
         // no Extrusion.
         Point[] route = getGlobalRoute(opening);
         if (route != null) {
            dir2.sub(route[1], route[0]);
            dir2.normalize();
            // With both vectors of unit length the squared cross length equals sin² of the angle
            // between them, so an opening is kept only when that is at most 0.1, about 18.4
            // degrees from parallel or antiparallel; at 30 degrees sin² is 0.25 and the opening is
            // removed through the iterator, which keeps iteration valid while the set shrinks.
            cross.cross(dir1, dir2);
            if (cross.lengthSquared() > 0.1) {
               iter.remove();
            }
         } else { // If the route was not found, remove the opening
            iter.remove();
         }
      }
      return openings;
   }

   @Override
   public void check(Entity entity) {
      SElement element = (SElement)entity;
      // Elements without a parametric profile produce no problem.
      ParametricProfile parametricProfile = getParametricProfile(element);
      if (parametricProfile != null) {
         Set openings = searchOpenings(element, parametricProfile);
         // Don't bother checking the correctness of the opening geometry if there are no
         // openings
         if (!openings.isEmpty()) {
            checkOpenings(element, openings, parametricProfile);
         }
      }
   }

   /**
    * Unit normal of the plane through the first three points; v2 × v1 points opposite to the
    * right-hand normal of the winding polygon[0], polygon[1], polygon[2]. The three points must
    * not be collinear, or the cross product has zero length and gives no usable normal.
    */
   private Vector3d getNormal(Point[] polygon) {
      Vector3d v1 = new Vector3d();
      Vector3d v2 = new Vector3d();
      Vector3d normal = new Vector3d();
      v1.sub(polygon[1], polygon[0]);
      v2.sub(polygon[2], polygon[0]);
      normal.cross(v2, v1);
      normal.normalize();
      return normal;
   }

   private void checkOpenings(SElement element, Set openings, ParametricProfile parametricProfile) {
      // Only the first valid area is used
      Point[][] polygons = getValidAreas(element);
      HashSet problemOpenings = new HashSet();
      if (polygons != null && polygons.length > 0) {
         // An opening lying only in the second strip still has area left after the subtraction
         // below and is reported.
         Point[] polygon = polygons[0];
         Vector3d normal = getNormal(polygon);
         Point planePoint = new Point(polygon[0]);
         // Transforming in place alters the points of the polygon array, which getValidAreas
         // builds fresh on each call, so no stored geometry is changed.
         Transform3D trm = SolidOps.createTransform(planePoint, normal);
         trm.invert(); // Needed to get the area on XY plane
         for (int i = 0; i < polygon.length; i++) {
            trm.transform(polygon[i]);
         }
         Area polygonArea = LayoutPlugin.polygonToArea(polygon);

         Iterator iter = openings.iterator();
         while (iter.hasNext()) {
            SOpening opening = (SOpening)iter.next();
            // Each opening is projected with the same plane point and normal as the strip, so the
            // two Areas are comparable; an opening wholly inside the strip leaves an empty Area,
            // and any remainder means part of it lies outside.
            Area openingArea = LayoutPlugin.getAreaOnPlane(opening, planePoint, normal);
            openingArea.subtract(polygonArea);
            if (!openingArea.isEmpty()) {
               problemOpenings.add(opening);
            }
         }
         if (!problemOpenings.isEmpty()) {
            // Removing the offending openings from the caller's set leaves only the acceptable
            // ones, which createProblem records as information.
            openings.removeAll(problemOpenings);
            createProblem(element, problemOpenings, openings, parametricProfile);
         }
      }
   }

   private void createProblem(SElement element, Set problemOpenings, Set otherOpenings, //
      ParametricProfile parametricProfile) {
      // A missing or empty profile name falls back to the undefined-type label, which then also
      // names the category.
      String profileName = parametricProfile.getName();
      if (profileName == null || profileName.length() == 0) {
         profileName = ConstraintUtils.getUndefinedType();
      }
      // Message arguments in order: element display name, number of offending openings, profile
      // name.
      Object[] args = { element.getDisplayName(), new Integer(problemOpenings.size()), profileName };
      Problem problem = createProblem(OPENINGS_IN_WRONG_LOCATION + element.getDisplayName(), //
         IssueSeverity.NORMAL);
      problem.setName(element.getDisplayName());
      problem.addEntity(element);
      problem.addInvolvedEntities(problemOpenings);
      // Offending openings are plain involved entities, while the acceptable ones are marked
      // INFORMATION; visualize separates the two groups again through getForInformationEntities.
      problem.addInvolvedEntities(otherOpenings, DecisionState.INFORMATION);
      problem.setGeneratedComment(getString(OPENINGS_IN_WRONG_LOCATION + ".COMMENT", args));
      // Problems are grouped into one category per profile name.
      ProblemCategory category = getCategory(profileName);
      category.setName(profileName);
      category.addIssue(problem);
   }

   /**
    * Route points of the element's extrusion in global coordinates, or null when it has no
    * Extrusion; callers use only the first two points.
    */
   private static Point[] getGlobalRoute(SElement element) {
      Point[] route = null;
      Extrusion ext = GeomUtils.getGeometry(element, Extrusion.class);
      if (ext != null) {
         TransformationMatrix global = element.getGlobalTransformation();
         route = ext.route.getPointListValue(global);
      }
      return route;
   }

   private static Point[] getGlobalCurve(SElement element, ParametricProfile profile) {
      // Each outline point is copied before it is transformed, so the points returned by
      // getOuterCurve keep their profile coordinates.
      TransformationMatrix global = element.getGlobalTransformation();
      Point[] curve = profile.getOuterCurve();
      Point[] copy = new Point[curve.length];
      for (int i = 0; i < copy.length; i++) {
         copy[i] = new Point(curve[i]);
         global.transform(copy[i]);
      }
      return copy;
   }

   /**
    * Flattens each closed polygon into pairs of segment end points, closing it through the modulo
    * wrap; a four-point strip p0..p3 gives eight points p0,p1, p1,p2, p2,p3, p3,p0.
    */
   private static Point[] polygonToSegmentPoints(Point[][] polygons) {
      ArrayList points = new ArrayList();
      for (int k = 0; k < polygons.length; k++) {
         for (int i = 0; i < polygons[k].length; i++) {
            int j = (i + 1) % polygons[k].length;
            points.add(polygons[k][i]);
            points.add(polygons[k][j]);
         }
      }
      return (Point[])points.toArray(new Point[points.size()]);
   }

   @Override
   public void visualize(Problem problem, VisualizerInterface visualizer) {
      Set elements = problem.getInvolvedEntities();
      Set info = problem.getForInformationEntities();
      // Removing the information entities leaves the element and the offending openings.
      elements.removeAll(info);
      if (!elements.isEmpty()) { // visualizing the valid area
         SElement element = null;
         Iterator iter = elements.iterator();
         // The non-opening entry is taken as the element and removed, so afterwards elements holds
         // only the offending openings drawn red below; with several non-openings the last one
         // seen is kept.
         while (iter.hasNext()) {
            Object obj = iter.next();
            if (!(obj instanceof SOpening)) {
               element = (SElement)obj;
               iter.remove();
            }
         }
         // The element is drawn transparent so the strips and openings inside it stay visible.
         visualizer.visualize(new TransparentVisualizationTask(element));
         Point[][] polygons = getValidAreas(element);
         if (polygons != null && polygons.length > 0) {
            Color3f green = new Color3f(0f, 1f, 0f);
            Color3f black = new Color3f(0f, 0f, 0f);
            Point[] points = polygonToSegmentPoints(polygons);
            VisualizationEntityTask task = new VisualizationEntityTask();
            // Allowed strips are filled green at half transparency, with their edges outlined in
            // black from the segment pairs.
            task.add(new PolygonEntity(polygons, null, green, 0.5f, 1.0f));
            task.add(new LineArrayEntity(points, black, 0.0f, 1.0f));
            visualizer.visualize(task);
         }
      }
      if (!elements.isEmpty()) {
         Color3f red = new Color3f(1f, 0f, 0f);
         // Offending openings are drawn red at 0.55 transparency.
         ComponentVisualizationTask task = new ComponentVisualizationTask(elements, red);
         task.setTransparency(0.55f);
         visualizer.visualize(task);
      }
      if (!info.isEmpty()) {
         // Acceptable openings are drawn blue and more transparent than the offending ones.
         Color3f green = new Color3f(0f, 0f, 1f);
         ComponentVisualizationTask task = new ComponentVisualizationTask(info, green);
         task.setTransparency(0.85f);
         visualizer.visualize(task);
      }
   }

   private Point[][] getValidAreas(SElement element) {
      Point[][] result = (Point[][])null;
      // Returns null unless the element's profile is parametric and of the selected type, so if
      // cpProfile changes after a check, visualize shows no strips for that problem.
      ParametricProfile profile = getParametricProfile(element);
      if (profile != null) {
         ParametricProfileTypes profileType = profile.getParametricProfileType();
         if (profileType == cpProfile.getEnumValue().getSelectedItem()) {
            Point[] curve = getGlobalCurve(element, profile);
            // The route is not null here, since a parametric profile implies an Extrusion;
            // route[0] to route[1] gives dirLen, the full length vector before it is normalized.
            Point[] route = getGlobalRoute(element);
            Vector3d dirLen = new Vector3d();
            dirLen.sub(route[1], route[0]);
            Vector3d dirUp = new Vector3d();
            Vector3d dirSide = new Vector3d();
            // Each branch starts a quad as the degenerate edge a,b,b,a of the outline and moves
            // its last two corners by the full length so it spans the element. With dirLen then
            // rescaled to cpDistanceEnd, corners 0 and 1 move forward and corners 2 and 3 move
            // back; a route 6000 long with an end distance of 200 leaves the strip from 200 to
            // 5800.
            if (profileType == ParametricProfileTypes.NON_UNIFORM_L_PROFILE
                  || profileType == ParametricProfileTypes.L_PROFILE) {
               // For L profiles dirUp runs along the edge from curve[3] to curve[4], and dirSide
               // is the full vector from curve[4] to curve[5]; both strips start on that same
               // edge.
               dirUp.sub(curve[4], curve[3]);
               dirSide.sub(curve[5], curve[4]);
               // the horizontal bar
               Point[] rect1 = {
                  new Point(curve[3]), new Point(curve[4]), //
                  new Point(curve[4]), new Point(curve[3]) };

               Point[] rect2 = { // the vertical bar
                  new Point(curve[3]), new Point(curve[4]), //
                  new Point(curve[4]), new Point(curve[3]) };

               rect1[2].add(dirLen); // walk along the length
               rect1[3].add(dirLen); // walk along the length
               rect2[2].add(dirLen); // walk along the length
               rect2[3].add(dirLen); // walk along the length

               dirLen.normalize(); // to have unit length
               dirLen.scale(cpDistanceEnd.getDoubleValue());
               dirUp.normalize(); // to have unit length
               dirUp.scale(cpDistanceTop.getDoubleValue());

               rect1[0].add(dirLen); // shift in
               rect1[1].add(dirLen); // shift in
               rect1[2].sub(dirLen); // shift back
               rect1[3].sub(dirLen); // shift back
               rect2[0].add(dirLen); // shift in
               rect2[1].add(dirLen); // shift in
               rect2[2].sub(dirLen); // shift back
               rect2[3].sub(dirLen); // shift back

               // Corners 1 and 2 sit at the curve[4] end, so subtracting dirUp shortens each strip
               // by the top distance; an edge 300 long with a top distance of 50 keeps the 250
               // nearest curve[3].
               rect1[1].sub(dirUp); // shift down the horizontal
               rect1[2].sub(dirUp); // shift down the horizontal
               rect2[1].sub(dirUp); // shift down the horizontal
               rect2[2].sub(dirUp); // shift down the horizontal
               // rect2 is then translated by the unscaled curve[4] to curve[5] vector, so its
               // curve[4] end lands on curve[5].
               rect2[0].add(dirSide); // shift to the side
               rect2[1].add(dirSide); // shift to the side
               rect2[2].add(dirSide); // shift to the side
               rect2[3].add(dirSide); // shift to the side

               result = new Point[][] { rect1, rect2 };
            } else if (profileType == ParametricProfileTypes.T_PROFILE) {
               // For T profiles dirUp runs from curve[2] to curve[1]; rect1 lies on the edge
               // curve[2] to curve[1] and rect2 on the edge curve[7] to curve[0].
               dirUp.sub(curve[1], curve[2]);
               // partial SBeam geometry - upper part 
               Point[] rect1 = { 
                  new Point(curve[2]), new Point(curve[1]), //
                  new Point(curve[1]), new Point(curve[2]) };
               
               // partial SBeam geometry - lower part  
               Point[] rect2 = { 
                  new Point(curve[7]), new Point(curve[0]), //
                  new Point(curve[0]), new Point(curve[7]) };

               // upper part
               rect1[2].add(dirLen); // walk along the length
               rect1[3].add(dirLen); // walk along the length

               // lower part
               rect2[2].add(dirLen); // walk along the length
               rect2[3].add(dirLen); // walk along the length

               dirLen.normalize(); // shift in the allowed tolerance distance (length)
               dirLen.scale(cpDistanceEnd.getDoubleValue());
               dirUp.normalize(); // shift in the allowed tolerance distance (height)
               dirUp.scale(cpDistanceTop.getDoubleValue());

               // upper part
               rect1[0].add(dirLen); // shift in
               rect1[1].add(dirLen); // shift in
               rect1[2].sub(dirLen); // shift back
               rect1[3].sub(dirLen); // shift back
               // rect1's corners 1 and 2 start at curve[1], and subtracting dirUp moves them back
               // toward curve[2] by the top distance.
               rect1[1].sub(dirUp); // shift up
               rect1[2].sub(dirUp); // shift up

               // lower part
               rect2[0].add(dirLen); // shift in
               rect2[1].add(dirLen); // shift in
               rect2[2].sub(dirLen); // shift back
               rect2[3].sub(dirLen); // shift back
               // rect2's corners 1 and 2 start at curve[0] and move by the same vector, opposite
               // to dirUp.
               rect2[1].sub(dirUp); // shift down
               rect2[2].sub(dirUp); // shift down

               result = new Point[][] { rect1, rect2 };
            } else if (profileType == ParametricProfileTypes.NON_UNIFORM_T_PROFILE) {
               // Same construction as for T_PROFILE, from the same outline indices.
               dirUp.sub(curve[1], curve[2]);
               // partial SBeam geometry - upper part 
               Point[] rect1 = {
                  new Point(curve[2]), new Point(curve[1]), //
                  new Point(curve[1]), new Point(curve[2]) };
               
               // partial SBeam geometry - lower part 
               Point[] rect2 = { 
                  new Point(curve[7]), new Point(curve[0]), //
                  new Point(curve[0]), new Point(curve[7]) };

               // upper part
               rect1[2].add(dirLen); // walk along the length
               rect1[3].add(dirLen); // walk along the length

               // lower part
               rect2[2].add(dirLen); // walk along the length
               rect2[3].add(dirLen); // walk along the length

               dirLen.normalize(); // shift in the allowed tolerance distance (length)
               dirLen.scale(cpDistanceEnd.getDoubleValue());
               dirUp.normalize(); // shift in the allowed tolerance distance (height)
               dirUp.scale(cpDistanceTop.getDoubleValue());

               // upper part
               rect1[0].add(dirLen); // shift in
               rect1[1].add(dirLen); // shift in
               rect1[2].sub(dirLen); // shift back
               rect1[3].sub(dirLen); // shift back
               rect1[1].sub(dirUp); // shift up
               rect1[2].sub(dirUp); // shift up

               // lower part
               rect2[0].add(dirLen); // shift in
               rect2[1].add(dirLen); // shift in
               rect2[2].sub(dirLen); // shift back
               rect2[3].sub(dirLen); // shift back
               rect2[1].sub(dirUp); // shift down
               rect2[2].sub(dirUp); // shift down

               result = new Point[][] { rect1, rect2 };
            } else if (profileType == ParametricProfileTypes.RECTANGLE_PROFILE) {
               // dirUp runs from curve[1] to curve[2]; rect1 lies on the edge curve[0] to curve[3]
               // and rect2 on the edge curve[1] to curve[2].
               dirUp.sub(curve[2], curve[1]);
               // upper part
               Point[] rect1 = {
                  new Point(curve[0]), new Point(curve[3]), //
                  new Point(curve[3]), new Point(curve[0]) };

               // lower part
               Point[] rect2 = { //
                  new Point(curve[1]), new Point(curve[2]), //
                  new Point(curve[2]), new Point(curve[1]) };

               // upper part 
               rect1[2].add(dirLen); // walk along the length
               rect1[3].add(dirLen); // walk along the length

               // lower part 
               rect2[2].add(dirLen); // walk along the length
               rect2[3].add(dirLen); // walk along the length

               dirLen.normalize(); // shift in the allowed tolerance distance (length)
               dirLen.scale(cpDistanceEnd.getDoubleValue());
               dirUp.normalize(); // shift in the allowed tolerance distance (height)
               dirUp.scale(cpDistanceTop.getDoubleValue());
               // upper part 
               rect1[0].add(dirLen); // shift in
               rect1[1].add(dirLen); // shift in
               rect1[2].sub(dirLen); // shift back
               rect1[3].sub(dirLen); // shift back
               // Corners taken from curve[0] or curve[1] move by +dirUp and those from curve[3] or
               // curve[2] by -dirUp, so when the edge curve[0] to curve[3] runs the same way as
               // curve[1] to curve[2], each strip is trimmed at both ends; an edge 400 long with a
               // top distance of 50 keeps the middle 300.
               rect1[0].add(dirUp); // shift up
               rect1[1].sub(dirUp); // shift down
               rect1[2].sub(dirUp); // shift down
               rect1[3].add(dirUp); // shift up

               // lower part 
               rect2[0].add(dirLen); // shift in
               rect2[1].add(dirLen); // shift in
               rect2[2].sub(dirLen); // shift back
               rect2[3].sub(dirLen); // shift back
               rect2[0].add(dirUp); // shift up
               rect2[1].sub(dirUp); // shift down
               rect2[2].sub(dirUp); // shift down
               rect2[3].add(dirUp); // shift up

               result = new Point[][] { rect1, rect2 };
            }
         }
      }
      // Null when the profile is missing or not of the selected type; otherwise two strips, of
      // which checkOpenings tests only the first.
      return result;
   }
}
