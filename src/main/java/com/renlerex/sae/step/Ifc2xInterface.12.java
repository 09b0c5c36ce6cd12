package com.renlerex.sae.step;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundedHalfspace;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Halfspace;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.brep.BrepInfo;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc2x.IFCBOOLEANOPERAND;
import com.renlerex.sae.step.ifc2x.IFCBOOLEANOPERATOR;
import com.renlerex.sae.step.ifc2x.IFCBOOLEANRESULT;
import com.renlerex.sae.step.ifc2x.IFCBOUNDEDCURVE;
import com.renlerex.sae.step.ifc2x.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc2x.IFCBOXEDHALFSPACE;
import com.renlerex.sae.step.ifc2x.IFCCLOSEDSHELL;
import com.renlerex.sae.step.ifc2x.IFCCONNECTEDFACESET;
import com.renlerex.sae.step.ifc2x.IFCCONNECTEDFACESET_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCURVEBOUNDEDPLANE;
import com.renlerex.sae.step.ifc2x.IFCELEMENTARYSURFACE;
import com.renlerex.sae.step.ifc2x.IFCEXTRUDEDAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCFACEBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc2x.IFCFACETEDBREP;
import com.renlerex.sae.step.ifc2x.IFCFACE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCHALFSPACESOLID;
import com.renlerex.sae.step.ifc2x.IFCOPENSHELL;
import com.renlerex.sae.step.ifc2x.IFCPOLYGONALBOUNDEDHALFSPACE;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc2x.IFCREVOLVEDAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCSHELL;
import com.renlerex.sae.step.ifc2x.IFCSHELLBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc2x.IFCSHELL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSURFACE;
import com.renlerex.sae.step.ifc2x.IFCSURFACECURVESWEPTAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCSWEPTAREASOLID;
import com.renlerex.sae.step.ifc2x.IFCSWEPTDISKSOLID;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.geometry.CsgOperationEnum;
import com.renlerex.sai.geometry.ISolid;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc2xInterface extends StepInterface {
  private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

  private boolean isArchiCAD = false;

  /**
   * The material is set before the dispatch. An item of any other swept type returns the extrusion
   * with only the material set.
   */
  private Extrusion getExtrusion(Extrusion extrusion, IFCSWEPTAREASOLID item)
      throws Exception {
    if (extrusion == null) {
      extrusion = new Extrusion(null);
    }

    MaterialInfo info = convertToMaterialInfo(item);
    extrusion.setImportedMaterialInfo(info);
    if (item instanceof IFCEXTRUDEDAREASOLID) {
      return getExtrudedAreaSolid(extrusion, (IFCEXTRUDEDAREASOLID) item);
    }

    if (item instanceof IFCREVOLVEDAREASOLID) {
      return getRevolvedAreaSolid(extrusion, (IFCREVOLVEDAREASOLID) item);
    }

    if (item instanceof IFCSURFACECURVESWEPTAREASOLID) {
      return getSurfaceCurveSweptAreaSolid(extrusion, (IFCSURFACECURVESWEPTAREASOLID) item);
    }

    return extrusion;
  }

  private CSGSolid getBooleanGeometry(CSGSolid geometry, IFCBOOLEANRESULT ifcBooleanResult)
      throws Exception {
    if (geometry == null) {
      geometry = new CSGSolid();
    }

    if (ifcBooleanResult != null) {
      IFCBOOLEANOPERAND param1 = ifcBooleanResult.getFirstOperand();
      IFCBOOLEANOPERAND param2 = ifcBooleanResult.getSecondOperand();

      // Only an operand that refers directly to this same result is caught here. That case is
      // logged and the geometry is returned unchanged, without an operation or children.
      if (param1 != ifcBooleanResult && param2 != ifcBooleanResult) {
        ISolid firstOperand = geometry.getFirstSolid();
        // Each operand reuses the existing child of the same type when there is one; otherwise a
        // new one is built. An operand of any other type leaves the existing child in place, which
        // may be null.
        if (param1 instanceof IFCBOOLEANRESULT) {
          firstOperand =
              getBooleanGeometry(
                  (firstOperand instanceof CSGSolid ? (CSGSolid) firstOperand : null),
                  (IFCBOOLEANRESULT) param1);
        } else if (param1 instanceof IFCEXTRUDEDAREASOLID) {
          firstOperand =
              getExtrudedAreaSolid(
                  (firstOperand instanceof Extrusion ? (Extrusion) firstOperand : null),
                  (IFCEXTRUDEDAREASOLID) param1);
        } else if (param1 instanceof IFCREVOLVEDAREASOLID) {
          firstOperand =
              getRevolvedAreaSolid(
                  (firstOperand instanceof Extrusion ? (Extrusion) firstOperand : null),
                  (IFCREVOLVEDAREASOLID) param1);
        } else if (param1 instanceof IFCHALFSPACESOLID) {
          firstOperand =
              getHalfSpace(
                  (firstOperand instanceof Halfspace ? (Halfspace) firstOperand : null),
                  (IFCHALFSPACESOLID) param1);
        } else if ((param1 instanceof IFCSHELLBASEDSURFACEMODEL)
            || (param1 instanceof IFCFACETEDBREP)
            || (param1 instanceof IFCFACEBASEDSURFACEMODEL)) {
          Vector tmp = new Vector(1);
          tmp.add(param1);
          firstOperand =
              getSurfaceModelRep(
                  tmp,
                  (firstOperand instanceof BoundaryRepresentation
                      ? (BoundaryRepresentation) firstOperand
                      : new BoundaryRepresentation()));
        } else {
          if (param1 instanceof IFCSWEPTDISKSOLID) {
            firstOperand =
                getExtrudedDiskSolid(
                    (firstOperand instanceof Extrusion ? (Extrusion) firstOperand : null),
                    (IFCSWEPTDISKSOLID) param1);
          }
        }

        ISolid secondOperand = geometry.getSecondSolid();
        if (param2 instanceof IFCBOOLEANRESULT) {
          secondOperand =
              getBooleanGeometry(
                  (secondOperand instanceof CSGSolid ? (CSGSolid) secondOperand : null),
                  (IFCBOOLEANRESULT) param2);
        } else if (param2 instanceof IFCEXTRUDEDAREASOLID) {
          secondOperand =
              getExtrudedAreaSolid(
                  (secondOperand instanceof Extrusion ? (Extrusion) secondOperand : null),
                  (IFCEXTRUDEDAREASOLID) param2);
        } else if (param2 instanceof IFCREVOLVEDAREASOLID) {
          secondOperand =
              getRevolvedAreaSolid(
                  (secondOperand instanceof Extrusion ? (Extrusion) secondOperand : null),
                  (IFCREVOLVEDAREASOLID) param2);
        } else if (param2 instanceof IFCHALFSPACESOLID) {
          secondOperand =
              getHalfSpace(
                  (secondOperand instanceof Halfspace ? (Halfspace) secondOperand : null),
                  (IFCHALFSPACESOLID) param2);
        } else if ((param2 instanceof IFCSHELLBASEDSURFACEMODEL)
            || (param2 instanceof IFCFACETEDBREP)
            || (param2 instanceof IFCFACEBASEDSURFACEMODEL)) {
          Vector tmp = new Vector(1);
          tmp.add(param2);
          secondOperand =
              getSurfaceModelRep(
                  tmp,
                  (secondOperand instanceof BoundaryRepresentation
                      ? (BoundaryRepresentation) secondOperand
                      : new BoundaryRepresentation()));
        } else {
          if (param2 instanceof IFCSWEPTDISKSOLID) {
            secondOperand =
                getExtrudedDiskSolid(
                    (secondOperand instanceof Extrusion ? (Extrusion) secondOperand : null),
                    (IFCSWEPTDISKSOLID) param2);
          }
        }

        IFCBOOLEANOPERATOR operator = ifcBooleanResult.getOperator();
        // Any operator other than INTERSECTION or UNION, including null, becomes DIFFERENCE.
        if (operator == IFCBOOLEANOPERATOR.INTERSECTION) {
          geometry.setOperation(CsgOperationEnum.INTERSECTION);
        } else if (operator == IFCBOOLEANOPERATOR.UNION) {
          geometry.setOperation(CsgOperationEnum.UNION);
        } else {
          geometry.setOperation(CsgOperationEnum.DIFFERENCE);
        }

        geometry.setChild1(firstOperand);

        // The boolean node takes the transformation of its first operand. For a nested first
        // operand, this loop walks the child1 chain down to the deepest CSGSolid whose child1 is
        // not a CSGSolid, and uses that leaf's local transformation. A plain first operand uses
        // its global transformation instead.
        TransformationMatrix trm = null;
        if (firstOperand instanceof CSGSolid) {
          CSGSolid sol = (CSGSolid) firstOperand;
          do {
            if (sol.getChild1() instanceof CSGSolid) {
              sol = (CSGSolid) sol.getChild1();
            }
          } while (sol.getChild1() instanceof CSGSolid);

          trm = ((GEntity) sol.getChild1()).getTransformation();
        } else {
          trm = ((GEntity) firstOperand).getGlobalTransformation();
        }

        // Child 2 is expressed relative to the node's transformation, so its own transformation is
        // premultiplied by the inverse of trm: child2Trm = invert * child2Trm.
        TransformationMatrix invert = new TransformationMatrix(trm);
        invert.invert();
        TransformationMatrix child2Trm = ((GEntity) secondOperand).getTransformation();
        // A half-space operand's own transformation is discarded and replaced by the inverse
        // alone.
        if (secondOperand instanceof Halfspace) {
          child2Trm.set(invert);
        } else {
          child2Trm.mul(invert, child2Trm);
        }
        geometry.setChild2Transformation(child2Trm);
        geometry.setChild2(secondOperand);

        geometry.setTransformation(trm);

        // The material comes from the boolean result first, then from the first operand, then from
        // the second.
        MaterialInfo info = convertToMaterialInfo(ifcBooleanResult);
        if (info == null && param1 instanceof IFCREPRESENTATIONITEM) {
          info = convertToMaterialInfo((IFCREPRESENTATIONITEM) param1);
        }

        if (info == null && param2 instanceof IFCREPRESENTATIONITEM) {
          info = convertToMaterialInfo((IFCREPRESENTATIONITEM) param2);
        }

        geometry.setImportedMaterialInfo(info);
        return geometry;
      } else {
        LOG.error("Infite loop in IFCBOOLEANRESULT on line number " + ifcBooleanResult.getReference());
        return geometry;
      }
    }

    // A null result yields null, even when a geometry was passed in.
    return null;
  }

  private Halfspace getHalfSpace(Halfspace hs, IFCHALFSPACESOLID halfspace) {
    IFCSURFACE surface = halfspace.getBaseSurface();

    TransformationMatrix transform = new TransformationMatrix();
    Point3d spacePt = new Point3d();
    boolean isRouteRelative = true;
    Point[] boundingCurve = null;

    Vector3d surfaceNormal = new Vector3d(0, 0, 1);

    if (surface instanceof IFCELEMENTARYSURFACE) {
      IFCELEMENTARYSURFACE es = (IFCELEMENTARYSURFACE) surface;

      IFCAXIS2PLACEMENT3D placement = es.getPosition();

      spacePt = getCartesianPoint(placement.getLocation());
      transform = getCoordinateSystem(placement);
      transform.transform(surfaceNormal);

      // The polygon is enlarged by 1 and placed with the half-space's own position. Each vertex is
      // then projected onto the base plane along that position's up axis. If no intersection is
      // found upward, the down direction is tried. A vertex with neither keeps its placed,
      // unprojected position.
      if (halfspace instanceof IFCPOLYGONALBOUNDEDHALFSPACE) {
        IFCPOLYGONALBOUNDEDHALFSPACE polyBoundHalfSpace = (IFCPOLYGONALBOUNDEDHALFSPACE) halfspace;

        IFCAXIS2PLACEMENT3D position = polyBoundHalfSpace.getPosition();
        TransformationMatrix hsTransform = getCoordinateSystem(position);

        Vector3d up = new Vector3d(0.0, 0.0, 1.0);
        Vector3d down = new Vector3d(0.0, 0.0, -1.0);
        hsTransform.transform(up);
        hsTransform.transform(down);

        transform.mul(hsTransform);

        IFCBOUNDEDCURVE boundary = polyBoundHalfSpace.getPolygonalBoundary();
        boundingCurve = getPointsFromCurve(boundary, false);
        boundingCurve = LayoutPlugin.enlargePolygon(boundingCurve, 1);

        for (int i = 0; i < boundingCurve.length; ++i) {
          // get 3D coords in correct coordinate system
          hsTransform.transform(boundingCurve[i]);

          Point intersectpoint =
              GeomUtils.linePlaneIntersect3d(spacePt, surfaceNormal, boundingCurve[i], up);
          if (intersectpoint != null) {
            boundingCurve[i] = intersectpoint;
          } else {
            intersectpoint =
                GeomUtils.linePlaneIntersect3d(spacePt, surfaceNormal, boundingCurve[i], down);
            if (intersectpoint != null) {
              boundingCurve[i] = intersectpoint;
            }
          }
        }
      } else if (halfspace instanceof IFCBOXEDHALFSPACE) {
        IFCBOXEDHALFSPACE ifcboxedhalfspace = (IFCBOXEDHALFSPACE) halfspace;
        IFCBOUNDINGBOX enclosure = ifcboxedhalfspace.getEnclosure();

        Point corner = getCartesianPoint(enclosure.getCorner());
        double xDim = convertPositiveLengthMeasure(enclosure.getXDim());
        double yDim = convertPositiveLengthMeasure(enclosure.getYDim());

        // create a boundingCurve based on the box parameters
        boundingCurve = new Point[4];
        boundingCurve[0] = new Point(corner.x, corner.y, 0.0);
        boundingCurve[1] = new Point(corner.x + xDim, corner.y, 0.0);
        boundingCurve[2] = new Point(corner.x + xDim, corner.y + yDim, 0.0);
        boundingCurve[3] = new Point(corner.x, corner.y + yDim, 0.0);

        for (int i = 0; i < boundingCurve.length; ++i) {
          // get 3D coords in correct coordinate system
          transform.transform(boundingCurve[i]);
        }

        // Boxed half-spaces keep the surface placement as their transformation, because the flag
        // stays false and the reset below is skipped.
        isRouteRelative = false;
      }
    }

    if (surface instanceof IFCCURVEBOUNDEDPLANE) {
      IFCCURVEBOUNDEDPLANE cbp = (IFCCURVEBOUNDEDPLANE) surface;

      IFCAXIS2PLACEMENT3D placement = cbp.getBasisSurface().getPosition();

      spacePt = getCartesianPoint(placement.getLocation());
      transform = getCoordinateSystem(placement);

      boundingCurve = getPointsFromCurve(cbp.getOuterBoundary(), true);
      Point3d low = new Point3d();
      Point3d up = new Point3d();
      GeomUtils.getBoundingBox(boundingCurve, low, up);
      double cx = low.x + (up.x - low.x) / 2;
      double cy = low.y + (up.y - low.y) / 2;

      // The boundary is scaled by 2% about its bounding-box centre. For example, with centre x =
      // 5, a point at x = 10 moves to 5 + 5 * 1.02 = 10.1.
      for (int i = 0; i < boundingCurve.length; ++i) {
        boundingCurve[i].x -= cx;
        boundingCurve[i].y -= cy;
        boundingCurve[i].x *= 1.02;
        boundingCurve[i].y *= 1.02;
        boundingCurve[i].x += cx;
        boundingCurve[i].y += cy;

        // get 3D coords in correct coordinate system
        transform.transform(boundingCurve[i]);
      }
    }

    // Bounding points are already in final coordinates here, so the transformation is reset to
    // identity to avoid applying it twice.
    if (boundingCurve != null && isRouteRelative) {
      transform.setIdentity();
    }

    // The flag only flips the normal. The bounding points computed above are not changed.
    if (halfspace.getAgreementFlag().getBooleanValue()) {
      // if AgreementFlag, swap the positive and negative sides
      surfaceNormal.negate();
    }

    if (boundingCurve == null) {
      // Reuse depends on an exact class match, so a BoundedHalfspace is never reused as a plain
      // Halfspace, or the other way round. A mismatched old instance is deleted before being
      // replaced.
      if (hs == null || Halfspace.class != hs.getClass()) {
        if (hs != null) {
          hs.delete();
        }
        hs = new Halfspace(surfaceNormal, spacePt, transform);
      } else {
        hs.set(surfaceNormal, spacePt, transform);
      }
    } else {
      if (hs == null || BoundedHalfspace.class != hs.getClass()) {
        if (hs != null) {
          hs.delete();
        }
        hs = new BoundedHalfspace(surfaceNormal, spacePt, transform, boundingCurve);
      } else {
        ((BoundedHalfspace) hs).set(surfaceNormal, spacePt, transform, boundingCurve);
      }
    }

    hs.setRouteRelative(isRouteRelative);

    return hs;
  }

  private BoundaryRepresentation getSurfaceModelRep(Vector items, GEntity result) {
    BrepInfo brepInfo = new BrepInfo();

    Enumeration enu = items.elements();
    while (enu.hasMoreElements()) {
      // Each item is handled in its own try. A failure skips the rest of that item, including its
      // material, and processing continues with the next item.
      try {
        IFCREPRESENTATIONITEM oItem = (IFCREPRESENTATIONITEM) enu.nextElement();

        MaterialInfo material = convertToMaterialInfo(oItem);
        if (oItem instanceof IFCSHELLBASEDSURFACEMODEL) {
          IFCSHELLBASEDSURFACEMODEL item = (IFCSHELLBASEDSURFACEMODEL) oItem;
          IFCSHELL_VECTOR sbsmBoundary = item.getSbsmBoundary();

          getSurfaceModelRep(brepInfo, item);
          if (material == null) {
            material = convertToMaterialInfo(sbsmBoundary);
          }
        } else if (oItem instanceof IFCFACETEDBREP) {

          IFCFACETEDBREP item = (IFCFACETEDBREP) oItem;
          IFCCLOSEDSHELL ifcoutershell = item.getOuter();
          IFCFACE_VECTOR faces = ifcoutershell.getCfsFaces();
          if ((faces != null) && (!faces.isEmpty())) {
            addFacesToBrep(brepInfo, faces);
          }
        } else if (oItem instanceof IFCFACEBASEDSURFACEMODEL) {
          IFCFACEBASEDSURFACEMODEL item = (IFCFACEBASEDSURFACEMODEL) oItem;

          IFCCONNECTEDFACESET_VECTOR faces = item.getFbsmFaces();
          Iterator iter = faces.iterator();
          while (iter.hasNext()) {
            IFCCONNECTEDFACESET facesSet = (IFCCONNECTEDFACESET) iter.next();
            addConnectedFaceSetToBrep(brepInfo, facesSet);
          }
        } else if (oItem instanceof IFCSHELL) {
          addShellToBrep(brepInfo, (IFCSHELL) oItem);
        }

        // This runs once per successful item, even when material is still null.
        brepInfo.addMaterialInfo(material);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    BoundaryRepresentation brep = null;
    // When no points were collected, null is returned and result is left untouched.
    if (brepInfo.isEmpty()) {
      LOG.error("Invalid Boundary Representation. Point list is empty");
    } else {
      // result is reused only when its class is exactly BoundaryRepresentation.
      brep =
          (result != null && BoundaryRepresentation.class == result.getClass()
              ? (BoundaryRepresentation) result
              : new BoundaryRepresentation(null));

      // Duplicate faces are removed only when isArchiCAD is set.
      if (isArchiCAD) {
        brepInfo.cleanDuplicateFacesBrep();
      }

      // Try moving origin
      Point lower = brepInfo.getMinPoint();
      // This compares squared distances, so the threshold is 1e12, meaning a minimum point farther
      // than 1e6 from the origin. For example, a lower point of (2e6, 0, 0) gives 4e12, so every
      // point is shifted back by 2e6. The prepended translation then adds 2e6 again, which leaves
      // the world position unchanged while the stored values stay near the origin.
      if (lower.distanceSquared(new Point()) > 1.0e6 * 1.0e6) {
        for (Point p : brepInfo.getPointList()) {
          p.sub(lower);
        }

        TransformationMatrix current = brep.getTransformation();
        TransformationMatrix translation = new TransformationMatrix();
        translation.setTranslation(new Vector3d(lower));

        // The translation is applied before the existing transformation (translation * current).
        // Reversing this order would place the shift in the wrong frame.
        translation.mul(current);

        brep.setTransformation(translation);
      }

      brep.set(brepInfo);
    }
    return brep;
  }

  private void getSurfaceModelRep(BrepInfo brepInfo, IFCSHELLBASEDSURFACEMODEL ifcShellBasedSurface)
      throws Exception {
    // A null model, or a missing or empty boundary, adds nothing to brepInfo.
    if (ifcShellBasedSurface == null) {
      return;
    }

    IFCSHELL_VECTOR shells = ifcShellBasedSurface.getSbsmBoundary();
    if ((shells == null) || (shells.isEmpty())) {
      return;
    }

    // Add the bounding shells.
    Iterator iter = shells.iterator();
    while (iter.hasNext()) {
      IFCSHELL shell = (IFCSHELL) iter.next();

      addShellToBrep(brepInfo, shell);
    }
  }

  private void addConnectedFaceSetToBrep(BrepInfo brepInfo, IFCCONNECTEDFACESET shell)
      throws Exception {
    if (shell instanceof IFCOPENSHELL) {
      IFCOPENSHELL openshell = (IFCOPENSHELL) shell;
      IFCFACE_VECTOR ifcfaceset = openshell.getCfsFaces();
      if ((ifcfaceset != null) && (!ifcfaceset.isEmpty())) {
        addFacesToBrep(brepInfo, ifcfaceset);
      }

    } else if (shell instanceof IFCCLOSEDSHELL) {
      // This exception ends processing of the enclosing item in the caller's catch, so any face
      // sets after it and that item's material are skipped.
      throw new Exception(
          "Message from SMC import(getSurfaceModelRep): " + "IFCCLOSEDSHELL profile not supported yet");
    } else {
      // Any other face set contributes its faces only when the list is non-empty.
      IFCFACE_VECTOR ifcfaceset = shell.getCfsFaces();
      if ((ifcfaceset != null) && (!ifcfaceset.isEmpty())) {
        addFacesToBrep(brepInfo, ifcfaceset);
      }
    }
  }
}
