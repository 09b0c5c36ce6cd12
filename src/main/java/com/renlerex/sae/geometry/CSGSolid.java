/*
 * Represents a constructive solid geometry node that combines two child solids with one
 * CSGOperation, with the second child placed by its own transformation. Setting a child detaches
 * the previous one, hides the new one from separate presentation, makes this node its parent and
 * adds it to the model. setModel adds existing children as well, so children reach the model
 * whether they are set before or after this node joins it. Geometry is built recursively through
 * nested CSGSolid children, and the geometry hash combines the child hashes, the transformation
 * and an operation tag.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.sai.geometry.CsgOperationEnum;
import com.renlerex.sai.geometry.IBrep;
import com.renlerex.sai.geometry.ICsgSolid;
import com.renlerex.sai.geometry.ICurve;
import com.renlerex.sai.geometry.ISolid;
import com.renlerex.sai.geometry.ITransform;
import com.renlerex.sai.pmi.IObject;

import javax.media.j3d.GeometryArray;

public class CSGSolid extends GEntity implements ICsgSolid
{
    static final long serialVersionUID = -6666319664027651818L;

    private ISolid child1;

    private ISolid child2;

    /**
     * A null operation means the geometry is the first child's alone, and the second child is then
     * never read.
     */
    private CSGOperation operation;

    /**
     * This is applied to the second child's geometry when the operation runs, and it is part of
     * the geometry hash.
     */
    private TransformationMatrix child2Transformation = new TransformationMatrix();

    public CSGSolid()
    {
        super(null, null);
    }

    public ISolid getChild1()
    {
        return child1;
    }

    public ISolid getChild2()
    {
        return child2;
    }

    /**
     * Delegates so that the parent, presentation and model bookkeeping in setFirstSolid runs.
     */
    public void setChild1(final ISolid aChild1)
    {
        setFirstSolid(aChild1);
    }

    public void setChild2(final ISolid aChild2)
    {
        setSecondSolid(aChild2);
    }

    @Override
    public ISolid getFirstSolid()
    {
        return child1;
    }

    @Override
    public ISolid getSecondSolid()
    {
        return child2;
    }

    public void setFirstSolid(ISolid aFirstSolid)
    {
        // The old child is detached before the field is overwritten; reversing these steps would
        // leave the old child still pointing at this node.
        resetParent(child1);
        child1 = aFirstSolid;
        prepareChild(aFirstSolid);
    }

    /**
     * Assumes every child is a GEntity; any other ISolid fails the cast.
     */
    private void resetParent(ISolid aSolid)
    {
        if (aSolid != null)
        {
            ((GEntity) aSolid).setParent(null);
        }
    }

    private void prepareChild(ISolid aSolid)
    {
        // The hash is cleared even when the new child is null, because removing a child changes
        // the geometry too.
        resetGeometryHashValue();

        if (aSolid != null)
        {
            ((GEntity) aSolid).setPresentationType(NO_PRESENTATION);
            ((GEntity) aSolid).setParent(this);
            // Assure that the child is added to the model also if the child
            // structure is created
            // after the parent solid is added to the model
            final Model m = getModel();
            if (m != null)
            {
                m.add((Entity) aSolid);
            }
        }
    }

    public void setSecondSolid(ISolid child)
    {
        resetParent(child2);
        child2 = child;
        prepareChild(child);
    }

    @Override
    public void setParent(Item aOwner)
    {
        super.setParent(aOwner);

        if (child1 != null)
        {
            ((Entity) child1).setParent(this);
        }
        if (child2 != null)
        {
            ((Entity) child2).setParent(this);
        }
    }

    @Override
    public CsgOperationEnum getOperation()
    {
        // Maps the operation's class back to the enum; a Union's lazy flag picks between the two
        // union values. The result is null when no operation is set or the class matches none of
        // the branches.
        if (operation instanceof Union)
        {
            Union union = (Union) operation;

            return union.isLazy()
                ? CsgOperationEnum.LAZY_UNION
                : CsgOperationEnum.UNION;
        }
        else if (operation instanceof Difference)
        {
            return CsgOperationEnum.DIFFERENCE;
        }
        else if (operation instanceof Intersection)
        {
            return CsgOperationEnum.INTERSECTION;
        }
        else if (operation instanceof DifferenceUp)
        {
            return CsgOperationEnum.DIFFERENCE_UP;
        }
        else if (operation instanceof DifferenceDown)
        {
            return CsgOperationEnum.DIFFERENCE_DOWN;
        }

        return null;
    }

    @Override
    public void setOperation(CsgOperationEnum operationType)
    {
        // A value that matches no branch, null included, leaves the current operation as it was.
        if (operationType == CsgOperationEnum.UNION)
        {
            operation = new Union(false);
        }
        else if (operationType == CsgOperationEnum.DIFFERENCE)
        {
            operation = new Difference();
        }
        else if (operationType == CsgOperationEnum.INTERSECTION)
        {
            operation = new Intersection();
        }
        else if (operationType == CsgOperationEnum.DIFFERENCE_UP)
        {
            operation = new DifferenceUp();
        }
        else if (operationType == CsgOperationEnum.DIFFERENCE_DOWN)
        {
            operation = new DifferenceDown();
        }
        else if (operationType == CsgOperationEnum.LAZY_UNION)
        {
            operation = new Union(true);
        }
    }

    public void setChild2Transformation(TransformationMatrix aTransformation)
    {
        // The hash is cleared because the transformation takes part in it.
        child2Transformation = aTransformation;
        resetGeometryHashValue();
    }

    public TransformationMatrix getChild2Transformation()
    {
        return child2Transformation;
    }

    @Override
    protected GeometryArray createGeometryArray()
    {
        // The top-level call passes false, so cutGeometryArray is applied only to the results of
        // nested CSG nodes.
        return createGeometryArray(false);
    }

    private GeometryArray createGeometryArray(boolean aCutFlag)
    {
        final GEntity g1 = (GEntity) getChild1();

        // A nested CSGSolid child is rebuilt directly with the cut flag set, rather than through
        // getGeometryArray.
        GeometryArray ga1 =
            g1 instanceof CSGSolid
                ? ((CSGSolid) g1).createGeometryArray(true)
                : g1.getGeometryArray();

        // With no operation the second child is skipped, so it may be null in that case.
        if (operation == null)
        {
            return ga1;
        }

        final GEntity g2 = (GEntity) getChild2();
        GeometryArray ga2 =
            g2 instanceof CSGSolid
                ? ((CSGSolid) g2).createGeometryArray(true)
                : g2.getGeometryArray();
        GeometryArray ga = null;

        // Any exception from the operation or the cut is printed, and the method then returns null
        // instead of throwing.
        try
        {
            ga = operation.operate(ga1, ga2, child2Transformation);

            if (aCutFlag)
            {
                ga = cutGeometryArray(ga);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ga;
    }

    @Override
    public void setTransform(final ITransform trans)
    {}

    @Override
    protected void setModel(Model oModel)
    {
        // Also adds the current children to the new model, which covers children set before the
        // model was assigned.
        super.setModel(oModel);

        if (child1 != null)
        {
            oModel.add((Entity) child1);
        }
        if (child2 != null)
        {
            oModel.add((Entity) child2);
        }

    }

    @Override
    public boolean isSimilar(Object oTheirObject)
    {
        return false;
    }

    @Override
    protected long calculateGeometryHashValue()
    {
        // Starts from 5381 and folds in each child's hash, then the transformation, then a
        // separate constant tag for each operation class. Parts that are null, and an unmatched
        // operation, add nothing.
        long hash = 5381;

        if (child1 != null)
        {
            hash = GeometryCache.getHashValue(
                ((GEntity) child1).getGeometryHashValue(),
                hash);
        }
        if (child2 != null)
        {
            hash = GeometryCache.getHashValue(
                ((GEntity) child2).getGeometryHashValue(),
                hash);
        }
        if (child2Transformation != null)
        {
            hash = GeometryCache.getHashValue(child2Transformation, hash);
        }
        if (operation instanceof Difference)
        {
            hash = GeometryCache.getHashValue(911L, hash);
        }
        else if (operation instanceof Intersection)
        {
            hash = GeometryCache.getHashValue(1777L, hash);
        }
        else if (operation instanceof Union)
        {
            hash = GeometryCache.getHashValue(1999L, hash);
        }
        else if (operation instanceof DifferenceDown)
        {
            hash = GeometryCache.getHashValue(2879L, hash);
        }
        else if (operation instanceof DifferenceUp)
        {
            hash = GeometryCache.getHashValue(2753L, hash);
        }

        return hash;
    }

    @Override
    public boolean geometryEquals(GEntity oTheirObject)
    {
        if (!super.geometryEquals(oTheirObject))
        {
            return false;
        }
        if (isDeleted() && oTheirObject.isDeleted())
        {
            return true;
        }

        final CSGSolid solid = (CSGSolid) oTheirObject;

        // Operations are compared only by class, so two unions that differ in laziness pass this
        // check.
        if (operation == null && solid.operation != null)
        {
            return false;
        }
        if (operation != null && solid.operation == null)
        {
            return false;
        }
        if (operation != null
            && solid.operation != null
            && !operation.getClass().equals(solid.operation.getClass()))
        {
            return false;
        }
        if (!objectsEqual(child2Transformation, solid.child2Transformation))
        {
            return false;
        }
        if (!objectsEqual(child1, solid.child1))
        {
            return false;
        }
        if (!objectsEqual(child2, solid.child2))
        {
            return false;
        }
        return true;
    }

    @Override
    public String getGeometryData()
    {
        return ""; // Not implemented
    }

    @Override
    public IBrep getBrep()
    {
        return null;// Not implemented
    }

    public ICurve getXYProjection()
    {
        return null;// Not implemented
    }

    @Override
    public ITransform getTransform()
    {
        return null;// Not implemented
    }

    @Override
    public IObject getObjectParent()
    {
        return null;
    }

    @Override
    public boolean isValid()
    {
        // Both children must be GEntity instances and both must be valid; a node missing either
        // child is invalid, even when it has no operation.
        if (child1 instanceof GEntity && child2 instanceof GEntity)
        {
            return ((GEntity) child1).isValid() && ((GEntity) child2).isValid();
        }
        else
        {
            return false;
        }
    }

    @Override
    public MaterialInfo getImportedMaterialInfo()
    {
        // Falls back to the first child's material and then the second's, which recurses through
        // nested CSG nodes.
        MaterialInfo info = super.getImportedMaterialInfo();

        if (info == null)
        {
            info =
                child1 instanceof GEntity
                    ? ((GEntity) child1).getImportedMaterialInfo()
                    : null;
            if (info == null)
            {
                info =
                    child2 instanceof GEntity
                        ? ((GEntity) child2).getImportedMaterialInfo()
                        : null;
            }
        }
        return info;
    }

}
