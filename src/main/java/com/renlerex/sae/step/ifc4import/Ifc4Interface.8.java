package com.renlerex.sae.step.ifc4import;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Halfspace;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT2D;
import com.renlerex.sae.step.ifc4.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc4.IFCBLOCK;
import com.renlerex.sae.step.ifc4.IFCBOOLEANOPERAND;
import com.renlerex.sae.step.ifc4.IFCBOOLEANOPERATOR;
import com.renlerex.sae.step.ifc4.IFCBOOLEANRESULT;
import com.renlerex.sae.step.ifc4.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc4.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc4.IFCCURVE;
import com.renlerex.sae.step.ifc4.IFCDIRECTION;
import com.renlerex.sae.step.ifc4.IFCELEMENTARYSURFACE;
import com.renlerex.sae.step.ifc4.IFCEXTRUDEDAREASOLID;
import com.renlerex.sae.step.ifc4.IFCFACEBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc4.IFCFACETEDBREP;
import com.renlerex.sae.step.ifc4.IFCGRIDPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCHALFSPACESOLID;
import com.renlerex.sae.step.ifc4.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCLOCALPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCOBJECTPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCPLACEMENT;
import com.renlerex.sae.step.ifc4.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCPRODUCT;
import com.renlerex.sae.step.ifc4.IFCPROFILEDEF;
import com.renlerex.sae.step.ifc4.IFCREAL;
import com.renlerex.sae.step.ifc4.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc4.IFCREVOLVEDAREASOLID;
import com.renlerex.sae.step.ifc4.IFCSHELLBASEDSURFACEMODEL;
import com.renlerex.sae.step.ifc4.IFCSURFACE;
import com.renlerex.sae.step.ifc4.IFCSURFACECURVESWEPTAREASOLID;
import com.renlerex.sae.step.ifc4.IFCSWEPTAREASOLID;
import com.renlerex.sae.step.ifc4.IFCSWEPTDISKSOLID;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.sai.geometry.CsgOperationEnum;
import com.renlerex.sai.geometry.ISolid;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc4Interface extends StepInterface
{
    private static final Logger LOG = LoggerFactory.getLogger(Ifc4Interface.class);

    final Ifc4GeomUtils geomUtils = new Ifc4GeomUtils(this);

    /**
     * Builds a circular profile of the disk radius, swept along the directrix. An existing
     * extrusion is refilled in place.
     */
    private Extrusion getExtrudedDiskSolid(Extrusion extrusion, IFCSWEPTDISKSOLID item)
        throws Exception
    {
        if (extrusion == null) {
            extrusion = new Extrusion(null);
        }

        MaterialInfo info = convertToMaterialInfo(item);
        extrusion.setImportedMaterialInfo(info);
        if (extrusion == null) {
            extrusion = new Extrusion();
        }
        IFCLENGTHMEASURE ifcRadius = item.getRadius();
        double radius = convertLengthMeasure(ifcRadius);

        //check for optional value inner radius
        double innerRadius = -1.0d;
        IFCPOSITIVELENGTHMEASURE ifcInnerRadius = item.getInnerRadius();
        if (ifcInnerRadius != null) {
            innerRadius = convertLengthMeasure(ifcInnerRadius);
        }

        // The hollow profile receives the outer radius and the difference of the radii. For
        // example, radius 50 and inner radius 40 pass 50 and 10.
        ParametricProfile profile = (innerRadius > 0.0d) ?
            ProfileFactory.createCircleHollowProfile(null,
                IDENT,
                new Double(radius),
                new Double(radius - innerRadius)) :
            ProfileFactory.createCircleProfile(null, IDENT, new Double(radius));

        extrusion.profile.setValue(profile);

        IFCCURVE directrix = item.getDirectrix();

        Point[] pointsFromCurve = getPointsFromCurve(directrix, true);
        extrusion.route.setValue(pointsFromCurve, true);
        return extrusion;
    }

    /**
     * Material info is not set here because getExtrusion sets it before dispatching.
     */
    private Extrusion getSurfaceCurveSweptAreaSolid(Extrusion extrusion,
                                                    IFCSURFACECURVESWEPTAREASOLID item)
        throws Exception
    {
        if (extrusion == null) {
            extrusion = new Extrusion();
        }
        IFCPROFILEDEF profile = item.getSweptArea();
        IFCCURVE directrix = item.getDirectrix();
        Point[] route = getPointsFromCurve(directrix, true);

        IFCSURFACE referenceSurface = item.getReferenceSurface();
        TransformationMatrix surfaceTransform = null;
        if (referenceSurface instanceof IFCELEMENTARYSURFACE) {
            IFCELEMENTARYSURFACE plane = (IFCELEMENTARYSURFACE)referenceSurface;
            if (plane != null) {
                // Only the orientation of the reference surface is used; its location is zeroed.
                // When the surface is not elementary, the profile is set with a null surface
                // transform.
                surfaceTransform = getCoordinateSystem(plane.getPosition());
                surfaceTransform.setLocation(0.0, 0.0, 0.0);
            }
        }
        geomUtils.setTransformationFromPosition(item, extrusion);
        geomUtils.setProfile(extrusion, surfaceTransform, profile);
        extrusion.route.setValue(route, true);
        return extrusion;
    }

    private Extrusion getExtrusion(Extrusion extrusion, IFCSWEPTAREASOLID item)
        throws Exception
    {
        if (extrusion == null) {
            extrusion = new Extrusion(null);
        }

        // Material is set before dispatch, so every sweep subtype keeps it. A subtype not listed
        // below returns the extrusion with only material set.
        MaterialInfo info = convertToMaterialInfo(item);
        extrusion.setImportedMaterialInfo(info);

        if (item instanceof IFCEXTRUDEDAREASOLID) {
            return getExtrudedAreaSolid(extrusion, (IFCEXTRUDEDAREASOLID)item);
        }

        if (item instanceof IFCREVOLVEDAREASOLID) {
            return geomUtils.getRevolvedAreaSolid(extrusion, (IFCREVOLVEDAREASOLID)item);
        }

        if (item instanceof IFCSURFACECURVESWEPTAREASOLID) {
            return getSurfaceCurveSweptAreaSolid(extrusion, (IFCSURFACECURVESWEPTAREASOLID)item);
        }

        return extrusion;
    }

    /**
     * Flattens a left-leaning chain of DIFFERENCE nodes, such as ((A - v1) - v2) - v3, into A -
     * {v1, v2, v3}. The tree is left unchanged if any node in the chain is not a DIFFERENCE, or if
     * any second child is itself a CSGSolid.
     */
    private void optimizeCSGSolid(CSGSolid rootSolid)
    {
        ISolid child1;
        ISolid child2;
        CSGSolid solid = rootSolid;
        ArrayList voids = new ArrayList();

        while (true) {
            if (solid.getOperation() != CsgOperationEnum.DIFFERENCE) {
                return;
            }

            child1 = solid.getChild1();
            child2 = solid.getChild2();

            if (child2 instanceof CSGSolid) {
                return;
            }

            // Walk down through the first child while it is still a CSG node, collecting each
            // second child as a void. The loop stops at the first non-CSG first child, which
            // becomes the base solid.
            if (child1 instanceof CSGSolid) {
                solid = (CSGSolid)child1;
                voids.add(child2);
            } else {
                voids.add(child2);
                break;
            }
        }

        //Create a binary CSG tree with voids (which are difference operations) as the smaller child
        if (voids.size() > 30) {
            rootSolid.setChild1(child1);
            rootSolid.setChild2(new MultiGeometry(voids));
            rootSolid.resetGeometryHashValue();
        }
    }

    /**
     * Builds or refills a CSG node from an IFC boolean result, recursing into nested results.
     * Existing children are reused only when their class matches the IFC operand type; otherwise a
     * new object is created. Returns null when the result is null.
     */
    private CSGSolid getBooleanGeometry(CSGSolid geometry,
                                        IFCBOOLEANRESULT ifcBooleanResult) throws Exception
    {
        if (geometry == null) {
            geometry = new CSGSolid();
        }

        if (ifcBooleanResult != null) {
            IFCBOOLEANOPERAND param1 = ifcBooleanResult.getFirstOperand();
            IFCBOOLEANOPERAND param2 = ifcBooleanResult.getSecondOperand();

            // Infinite looping
            if (param1 == ifcBooleanResult || param2 == ifcBooleanResult) {
                LOG.error("Infite loop in IFCBOOLEANRESULT on line number " +
                          ifcBooleanResult.getReference());
                return geometry;
            }

            // An operand type not listed below leaves the previous child, or null for a new node,
            // in place.
            ISolid firstOperand = geometry.getFirstSolid();
            //Ifc parameters as first operands
            if (param1 instanceof IFCBOOLEANRESULT) {
                firstOperand = getBooleanGeometry(firstOperand instanceof CSGSolid ?
                                                      (CSGSolid) firstOperand : null,
                                                  (IFCBOOLEANRESULT) param1);
            } else if (param1 instanceof IFCBLOCK) {
                firstOperand = geomUtils.getBlockGeometry(firstOperand instanceof GEntity ?
                                                        (GEntity) firstOperand : null,
                                                    (IFCBLOCK) param1);
            } else if (param1 instanceof IFCEXTRUDEDAREASOLID) {
                firstOperand = getExtrudedAreaSolid(firstOperand instanceof Extrusion ?
                                                        (Extrusion) firstOperand : null,
                                                    (IFCEXTRUDEDAREASOLID) param1);
            } else if (param1 instanceof IFCREVOLVEDAREASOLID) {
                firstOperand = geomUtils.getRevolvedAreaSolid(firstOperand instanceof Extrusion ?
                                                                (Extrusion) firstOperand : null,
                                                            (IFCREVOLVEDAREASOLID) param1);
            } else if (param1 instanceof IFCHALFSPACESOLID) {
                firstOperand =
                    geomUtils.getHalfSpace(firstOperand instanceof Halfspace ? (Halfspace) firstOperand : null,
                                                     (IFCHALFSPACESOLID) param1);
            } else if (param1 instanceof IFCSHELLBASEDSURFACEMODEL ||
                       param1 instanceof IFCFACETEDBREP ||
                       param1 instanceof IFCFACEBASEDSURFACEMODEL) {
                // The surface-model reader takes a collection, so the single operand is wrapped in
                // a one-element vector.
                Vector tmp = new Vector(1);
                tmp.add(param1);
                firstOperand = geomUtils.getSurfaceModelRep(tmp,
                                                    firstOperand instanceof BoundaryRepresentation ?
                                                        (BoundaryRepresentation) firstOperand :
                                                        new BoundaryRepresentation());
            } else if (param1 instanceof IFCSWEPTDISKSOLID) {
                firstOperand = getExtrudedDiskSolid(firstOperand instanceof Extrusion ?
                                                        (Extrusion) firstOperand : null,
                                                    (IFCSWEPTDISKSOLID) param1);
            }
            ISolid secondOperand = geometry.getSecondSolid();
            //Ifc parameters as second operands


            if (param2 instanceof IFCBOOLEANRESULT) {
                secondOperand = getBooleanGeometry(secondOperand instanceof CSGSolid ?
                                                       (CSGSolid) secondOperand : null,
                                                   (IFCBOOLEANRESULT) param2);
            } else if (param2 instanceof IFCBLOCK) {
                secondOperand = geomUtils.getBlockGeometry(secondOperand instanceof GEntity ?
                                                         (GEntity) secondOperand : null,
                                                     (IFCBLOCK) param2);
            } else if (param2 instanceof IFCEXTRUDEDAREASOLID) {
                secondOperand = getExtrudedAreaSolid(secondOperand instanceof Extrusion ?
                                                         (Extrusion) secondOperand : null,
                                                     (IFCEXTRUDEDAREASOLID) param2);
            } else if (param2 instanceof IFCREVOLVEDAREASOLID) {
                secondOperand = geomUtils.getRevolvedAreaSolid(secondOperand instanceof Extrusion ?
                                                                 (Extrusion) secondOperand : null,
                                                             (IFCREVOLVEDAREASOLID) param2);
            } else if (param2 instanceof IFCHALFSPACESOLID) {
                secondOperand =
                    geomUtils.getHalfSpace(secondOperand instanceof Halfspace ? (Halfspace) secondOperand : null,
                                                     (IFCHALFSPACESOLID) param2);
            } else if (param2 instanceof IFCSHELLBASEDSURFACEMODEL ||
                       param2 instanceof IFCFACETEDBREP ||
                       param2 instanceof IFCFACEBASEDSURFACEMODEL) {
                java.util.Vector tmp = new java.util.Vector(1);
                tmp.add(param2);
                secondOperand = geomUtils.getSurfaceModelRep(tmp,
                                                    secondOperand instanceof BoundaryRepresentation ?
                                                        (BoundaryRepresentation) secondOperand :
                                                        new BoundaryRepresentation());

            } else if (param2 instanceof IFCSWEPTDISKSOLID) {
                secondOperand = getExtrudedDiskSolid(secondOperand instanceof Extrusion ?
                                                         (Extrusion) secondOperand : null,
                                                     (IFCSWEPTDISKSOLID) param2);
            }
            // Any operator other than INTERSECTION or UNION, including a missing one, is imported
            // as DIFFERENCE.
            IFCBOOLEANOPERATOR operator = ifcBooleanResult.getOperator();

            if (operator == IFCBOOLEANOPERATOR.INTERSECTION) {
                geometry.setOperation(CsgOperationEnum.INTERSECTION);
            } else if (operator == IFCBOOLEANOPERATOR.UNION) {
                geometry.setOperation(CsgOperationEnum.UNION);
            } else {
                geometry.setOperation(CsgOperationEnum.DIFFERENCE);
            }

            geometry.setChild1(firstOperand);

            // The node takes the frame of the first operand. For a nested CSG operand this is the
            // local transformation of its leftmost leaf; otherwise it is the operand's global
            // transformation.
            TransformationMatrix trm = null;
            if (firstOperand instanceof CSGSolid) {
                CSGSolid sol = (CSGSolid) firstOperand;
                while ((sol.getChild1() instanceof CSGSolid)) {
                    sol = ((CSGSolid) sol.getChild1());
                }
                trm = ((GEntity) sol.getChild1()).getTransformation();
            } else {
                trm = ((GEntity) firstOperand).getGlobalTransformation();
            }

            // The second child's transformation is expressed relative to that frame by multiplying
            // with the inverse. A half-space instead has its transformation replaced by the
            // inverse alone.
            TransformationMatrix invert = new TransformationMatrix(trm);
            invert.invert();
            TransformationMatrix child2Trm =
                ((GEntity) secondOperand).getTransformation();
            if (secondOperand instanceof Halfspace) {
                child2Trm.set(invert);
            } else {
                child2Trm.mul(invert, child2Trm);
            }
            geometry.setChild2Transformation(child2Trm);

            geometry.setChild2(secondOperand);

            geometry.setTransformation(trm);
            // Material comes from the boolean result first, then the first operand, then the
            // second.
            MaterialInfo info = convertToMaterialInfo(ifcBooleanResult);
            if (info == null && param1 instanceof IFCREPRESENTATIONITEM) {
                info = convertToMaterialInfo((IFCREPRESENTATIONITEM) param1); //get material info
            }
            if (info == null && param2 instanceof IFCREPRESENTATIONITEM) {
                info = convertToMaterialInfo((IFCREPRESENTATIONITEM) param2); //get material info
            }
            geometry.setImportedMaterialInfo(info);
            return geometry;
        }
        return null;
    }

    /**
     * Reuses the given entity when it is already a BoundingBox. The IFC corner is shifted by half
     * the X and Y sizes but not Z. For example, corner (0,0,0) with sizes 4, 2, 3 gives location
     * (2,1,0).
     */
    public BoundingBox getBoundingBox(IFCBOUNDINGBOX oBoundingBox, GEntity result)
    {
        IFCCARTESIANPOINT oCaterianPoint = oBoundingBox.getCorner();
        Point oCorner = getCartesianPoint(oCaterianPoint);
        IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = oBoundingBox.getXDim();

        // Each dimension is read through the length-measure conversion by casting the positive
        // measure.
        IFCLENGTHMEASURE oLengthMeasure = (IFCLENGTHMEASURE)oPositiveLengthMeasure;
        double x = convertLengthMeasure(oLengthMeasure);

        oPositiveLengthMeasure = oBoundingBox.getYDim();
        oLengthMeasure = (IFCLENGTHMEASURE)oPositiveLengthMeasure;
        double y = convertLengthMeasure(oLengthMeasure);

        oPositiveLengthMeasure = oBoundingBox.getZDim();
        oLengthMeasure = (IFCLENGTHMEASURE)oPositiveLengthMeasure;
        double z = convertLengthMeasure(oLengthMeasure);

        BoundingBox oBox = result instanceof BoundingBox ? (BoundingBox) result : new BoundingBox(null);
        MaterialInfo info = convertToMaterialInfo(oBoundingBox);
        oBox.setImportedMaterialInfo(info);
        oCorner.x += (x / 2.0);
        oCorner.y += (y / 2.0);

        oBox.setLocation(oCorner);

        oBox.x.setValue(x, true);
        oBox.y.setValue(y, true);
        oBox.z.setValue(z, true);
        return oBox;
    }

    /**
     * Returns null when there is no PlacementRelTo or when it is neither a local nor a grid
     * placement.
     */
    public CoordinateSystem getRefForLocalPlacement(IFCLOCALPLACEMENT oLocalPlacement)
    {
        IFCOBJECTPLACEMENT placementRelTo = oLocalPlacement.getPlacementRelTo();
        CoordinateSystem placementRelToCS = null;
        if (placementRelTo != null) {
            if (placementRelTo instanceof IFCLOCALPLACEMENT) {
                placementRelToCS = getLocalPlacement((IFCLOCALPLACEMENT)placementRelTo, null);
            } else if (placementRelTo instanceof IFCGRIDPLACEMENT) {
                placementRelToCS = getRefForGridPlacement((IFCGRIDPLACEMENT)placementRelTo);
            }
        }
        return placementRelToCS;
    }

    /**
     * An unknown id leaves the entity untouched. A known instance that is not a product, or that
     * has no local placement, gets an identity matrix, which is also added to the model.
     */
    @Override
    public void importIfcCoordinateSystem(String sId, SEntity entity)
    {
        if (stepModel.getIdToInstances().containsKey(sId)) {
            Object instance = stepModel.getIdToInstances().get(sId);
            CoordinateSystem cs = null;
            if (instance instanceof IFCPRODUCT) {
                IFCOBJECTPLACEMENT objectPlacement = ((IFCPRODUCT)instance).getObjectPlacement();

                if (objectPlacement instanceof IFCLOCALPLACEMENT) {
                    //is of type IfcLOCALPLACEMENT
                    cs = getLocalPlacement((IFCLOCALPLACEMENT)objectPlacement, entity);
                }
            }
            if (cs == null) {
                entity.setCoordinateSystem(new TransformationMatrix());
                getModel().add(entity.getCoordinateSystem());
            }

            if (cs != null) {
                entity.setCoordinateSystem(cs);
            }
        }
    }

    /**
     * Caches by placement instance, so a placement shared by many products yields one
     * CoordinateSystem.
     */
    private HashMap placementToCoordinateSystem = new HashMap(1001);

    /**
     * On a cache hit the stored system is returned as is, and the given entity is not updated.
     * Only RelativePlacement is turned into a matrix here; PlacementRelTo is not combined in.
     */
    public CoordinateSystem getLocalPlacement(IFCLOCALPLACEMENT oLocalPlacement, SEntity entity)
    {
        CoordinateSystem placement =
            (CoordinateSystem)placementToCoordinateSystem.get(oLocalPlacement);
        if (placement != null) {
            return placement;
        }

        IFCAXIS2PLACEMENT oAxis2Placement = oLocalPlacement.getRelativePlacement();
        IFCPLACEMENT oPlacement = (IFCPLACEMENT)oAxis2Placement;
        TransformationMatrix tRelativePlacementMatrix = null;

        // Anything that is not a 3D placement is treated as 2D.
        if (oPlacement instanceof IFCAXIS2PLACEMENT3D) {
            tRelativePlacementMatrix = getCoordinateSystem((IFCAXIS2PLACEMENT3D)oPlacement);
        } else {
            tRelativePlacementMatrix = getCoordinateSystem((IFCAXIS2PLACEMENT2D)oPlacement);
        }

        // Reuses the entity's existing coordinate system object when it has one, so references to
        // it stay valid.
        placement = entity != null ? (CoordinateSystem)entity.getCoordinateSystem() : null;
        if (placement == null) {
            placement = new CoordinateSystem(null);
        }

        placement.setTransformation(tRelativePlacementMatrix);
        getModel().add(placement);

        if (entity != null) {
            entity.setCoordinateSystem(placement);
        }
        placementToCoordinateSystem.put(oLocalPlacement, placement);
        return placement;
    }

    /**
     * Returns null for a null placement. The scale is always 1.
     */
    public TransformationMatrix getCoordinateSystem(IFCAXIS2PLACEMENT2D oAxis2Placement2D)
    {
        if (oAxis2Placement2D != null) {
            IFCCARTESIANPOINT oLocation = oAxis2Placement2D.getLocation();
            Point oOrigin = getCartesianPoint(oLocation);

            // Keeps origin coordinates within plus or minus 1e12.
            oOrigin.clamp(-1.0E+12, 1.0E+12);

            IFCDIRECTION oXAxis = oAxis2Placement2D.getRefDirection();
            double[] dXDir = new double[3];

            if (oXAxis != null) {

                // Requires at least two direction ratios. A 2-ratio direction gets Z = 0.
                List<IFCREAL> vDirections = oXAxis.getDirectionRatios();
                REAL xX = vDirections.get(0);
                REAL xY = vDirections.get(1);
                REAL xZ = null;
                if (vDirections.size() > 2) {
                    xZ = vDirections.get(2);
                }
                dXDir[0] = xX.getValue();
                dXDir[1] = xY.getValue();
                if (vDirections.size() > 2) {
                    dXDir[2] = xZ.getValue();
                } else {
                    dXDir[2] = 0.0;
                }
            } else {
                // Without RefDirection the X axis defaults to (1,0,0).
                dXDir[0] = 1.0D;
                dXDir[1] = 0.0D;
                dXDir[2] = 0.0D;

            }

            RotationMatrix rMatrix = new RotationMatrix(dXDir);
            TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0D);
            return tMatrix;
        }
        return null;
    }

    /**
     * Dispatches on the concrete placement type. Returns null for null or any other type.
     */
    public TransformationMatrix getCoordinateSystem(IFCAXIS2PLACEMENT oAxis2Placement)
    {
        Object value = oAxis2Placement;

        if ((value instanceof IFCAXIS2PLACEMENT2D)) {
            return getCoordinateSystem((IFCAXIS2PLACEMENT2D)value);
        }

        if ((value instanceof IFCAXIS2PLACEMENT3D)) {
            return getCoordinateSystem((IFCAXIS2PLACEMENT3D)value);
        }
        return null;
    }

}
