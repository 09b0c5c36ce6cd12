package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.REAL;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.brep.BrepInfo;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT2D;
import com.renlerex.sae.step.ifc2x.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc2x.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANPOINT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR3D;
import com.renlerex.sae.step.ifc2x.IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM;
import com.renlerex.sae.step.ifc2x.IFCCLOSEDSHELL;
import com.renlerex.sae.step.ifc2x.IFCDIRECTION;
import com.renlerex.sae.step.ifc2x.IFCEDGELOOP;
import com.renlerex.sae.step.ifc2x.IFCFACE;
import com.renlerex.sae.step.ifc2x.IFCFACEBOUND;
import com.renlerex.sae.step.ifc2x.IFCFACEBOUND_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCFACEOUTERBOUND;
import com.renlerex.sae.step.ifc2x.IFCFACE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCGRIDPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCLOCALPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCLOOP;
import com.renlerex.sae.step.ifc2x.IFCOBJECTPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCOPENSHELL;
import com.renlerex.sae.step.ifc2x.IFCPLACEMENT;
import com.renlerex.sae.step.ifc2x.IFCPOLYLOOP;
import com.renlerex.sae.step.ifc2x.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCSHELL;
import com.renlerex.sae.step.ifc2x.IFCVERTEXLOOP;
import com.renlerex.sae.step.ifc2x.REAL_VECTOR;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class Ifc2xInterface extends StepInterface
{

	/**
	 * An open shell and a closed shell are handled alike. Null or empty face sets add nothing.
	 */
	private void addShellToBrep(BrepInfo brepInfo, IFCSHELL shell) throws Exception
	{
		if (shell instanceof IFCOPENSHELL)
		{
			IFCOPENSHELL openshell = (IFCOPENSHELL)shell;
			IFCFACE_VECTOR ifcfaceset = openshell.getCfsFaces();
			if ((ifcfaceset != null) && (!ifcfaceset.isEmpty())) {
				addFacesToBrep(brepInfo, ifcfaceset);
			}
		}
		if (shell instanceof IFCCLOSEDSHELL)
		{
			IFCCLOSEDSHELL closedShell = (IFCCLOSEDSHELL)shell;
			IFCFACE_VECTOR ifcfaceset = closedShell.getCfsFaces();
			if ((ifcfaceset != null) && (!ifcfaceset.isEmpty())) {
				addFacesToBrep(brepInfo, ifcfaceset);
			}
		}
	}

	private int addFaceToBrep(ArrayList<Point> points, IFCFACEBOUND ifcfacebound)
	{
		int size = 0;
		IFCLOOP bound = ifcfacebound.getBound();
		if ((bound instanceof IFCPOLYLOOP))
		{
			IFCPOLYLOOP ifcpolyloop = (IFCPOLYLOOP)bound;
			IFCCARTESIANPOINT_VECTOR polygon = ifcpolyloop.getPolygon();
			// Loops with fewer than 3 points are skipped and report size 0.
			if (polygon.size() > 2)
			{
				size = polygon.size();
				int nAdded = 0;
				// A false orientation appends the points in reverse, flipping the loop's winding.
				boolean booleanValue = ifcfacebound.getOrientation().getBooleanValue();
				if (booleanValue)
				{
					for (int i = 0; i < size; i++) {
						IFCCARTESIANPOINT point = (IFCCARTESIANPOINT)polygon.get(i);
						// Null points and points with fewer than two coordinates are dropped, so
						// the run can be shorter than the polygon.
						if ((point != null) && (point.getCoordinates().size() > 1))
						{
							points.add(getCartesianPoint(point));
							nAdded++;
						}
					}
				}
				else {
					for (int i = size - 1; i >= 0; i--) {
						IFCCARTESIANPOINT point = (IFCCARTESIANPOINT)polygon.get(i);
						if ((point != null) && (point.getCoordinates().size() > 1))
						{
							points.add(getCartesianPoint(point));
							nAdded++;
						}
					}
				}
				size = nAdded;
				// The subList is a view of the tail just appended, so rotating it reorders those
				// points in place to start at a convex vertex.
				if (size > 4)
				{
					List subList = points.subList(points.size() - size, points.size());
					GeomUtils.rotatePolygonToConvexPoint(subList);
				}
				else if (size < 3) {
					for (int i = 0; i < size; i++) {
						points.remove(points.size() - 1);
					}
				}
			}
		} else if ((bound instanceof IFCVERTEXLOOP) || (bound instanceof IFCEDGELOOP)) {}
		// Number of points appended. Vertex and edge loops contribute none.
		return size;
	}

	private void addFacesToBrep(BrepInfo brepInfo, IFCFACE_VECTOR ifcfaceset)
	{
		Iterator iter1 = ifcfaceset.iterator();
		while (iter1.hasNext())
		{
			IFCFACE ifcface = (IFCFACE)iter1.next();
			IFCFACEBOUND_VECTOR facebounds = ifcface.getBounds();
			int numContours = 0;
			// move the outer bound to the front of the bound list
			for (int i = 1; i < facebounds.size(); i++)
			{
				Object ifcfacebound = facebounds.get(i);
				if ((ifcfacebound instanceof IFCFACEOUTERBOUND))
				{
					Object first = facebounds.get(0);
					facebounds.set(0, ifcfacebound);
					facebounds.set(i, first);
					break;
				}
			}
			Iterator iter2 = facebounds.iterator();
			while (iter2.hasNext())
			{
				IFCFACEBOUND ifcfacebound = (IFCFACEBOUND)iter2.next();
				// Each accepted bound adds one point count to the strip list. Each face adds its
				// contour count to the contour list. Example: outer loop of 4 and a hole of 3 give
				// strips 4,3 and contour 2. Faces with no usable bound add nothing.
				int size = addFaceToBrep(brepInfo.getPointList(), ifcfacebound);
				if (size > 2)
				{
					brepInfo.getStripList().add(Integer.valueOf(size));
					numContours++;
				}
			}
			if (numContours > 0) {
				brepInfo.getContourList().add(Integer.valueOf(numContours));
			}
		}
	}

	public BoundingBox getBoundingBox(IFCBOUNDINGBOX oBoundingBox, GEntity result)
	{
		IFCCARTESIANPOINT oCaterianPoint = oBoundingBox.getCorner();
		Point oCorner = getCartesianPoint(oCaterianPoint);

		IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = oBoundingBox.getXDim();
		IFCLENGTHMEASURE oLengthMeasure = oPositiveLengthMeasure.getValue();
		double x = convertLengthMeasure(oLengthMeasure);

		oPositiveLengthMeasure = oBoundingBox.getYDim();
		oLengthMeasure = oPositiveLengthMeasure.getValue();
		double y = convertLengthMeasure(oLengthMeasure);

		oPositiveLengthMeasure = oBoundingBox.getZDim();
		oLengthMeasure = oPositiveLengthMeasure.getValue();
		double z = convertLengthMeasure(oLengthMeasure);

		// Fills the caller's box when one is passed, otherwise a new one.
		BoundingBox oBox = (result instanceof BoundingBox) ? (BoundingBox)result : new BoundingBox(null);

		MaterialInfo info = convertToMaterialInfo(oBoundingBox);
		oBox.setImportedMaterialInfo(info);

		// Location becomes the centre of the box footprint in X and Y with Z left at the corner.
		// Example: corner (0,0,0), dims 2,4,3 give location (1,2,0).
		oCorner.x += x / 2.0D;
		oCorner.y += y / 2.0D;
		oBox.setLocation(oCorner);

		oBox.x.setValue(x, true);
		oBox.y.setValue(y, true);
		oBox.z.setValue(z, true);

		return oBox;
	}

	/**
	 * Returns null when there is no PlacementRelTo or it is neither local nor grid. Local parents
	 * go through the cache in getLocalPlacement.
	 */
	public CoordinateSystem getRefForLocalPlacement(IFCLOCALPLACEMENT oLocalPlacement)
	{
		IFCOBJECTPLACEMENT placementRelTo = oLocalPlacement.getPlacementRelTo();

		CoordinateSystem placementRelToCS = null;
		if (placementRelTo != null)
		{
			if ((placementRelTo instanceof IFCLOCALPLACEMENT)) {
				placementRelToCS = getLocalPlacement((IFCLOCALPLACEMENT)placementRelTo, null);
			} else if ((placementRelTo instanceof IFCGRIDPLACEMENT)) {
				placementRelToCS = getRefForGridPlacement((IFCGRIDPLACEMENT)placementRelTo);
			}
		}
		return placementRelToCS;
	}

	@Override
	public void importIfcCoordinateSystem(String sId, SEntity entity)
	{
		if (this.stepModel.getIdToInstances().containsKey(sId))
		{
			Object instance = this.stepModel.getIdToInstances().get(sId);
			CoordinateSystem cs = null;

			if ((instance instanceof IFCPRODUCT))
			{
				IFCPRODUCT product = (IFCPRODUCT)instance;
				IFCOBJECTPLACEMENT objectPlacement = product.getObjectPlacement();
				if ((objectPlacement instanceof IFCLOCALPLACEMENT))
				{
					IFCLOCALPLACEMENT localPlacement = (IFCLOCALPLACEMENT)objectPlacement;
					cs = getLocalPlacement(localPlacement, entity);
				}
			}
			// Products without a local placement get an identity transformation, which is added to
			// the model. Ids not in the model leave the entity untouched.
			if (cs == null)
			{
				entity.setCoordinateSystem(new TransformationMatrix());
				getModel().add(entity.getCoordinateSystem());
			}
			if (cs != null) {
				entity.setCoordinateSystem(cs);
			}
		}
	}

	/**
	 * Maps each local placement to one CoordinateSystem, so a placement shared by many products is
	 * built and added to the model only once.
	 */
	private HashMap placementToCoordinateSystem = new HashMap(1001);

	/**
	 * Results are cached per placement instance. On a cache hit the entity is returned unchanged
	 * and is not assigned. Callers such as importIfcCoordinateSystem set it themselves.
	 */
	public CoordinateSystem getLocalPlacement(IFCLOCALPLACEMENT oLocalPlacement, SEntity entity)
	{
		CoordinateSystem placement = (CoordinateSystem)this.placementToCoordinateSystem.get(oLocalPlacement);
		if (placement != null) {
			return placement;
		}
		IFCAXIS2PLACEMENT oAxis2Placement = oLocalPlacement.getRelativePlacement();
		// Anything that is not a 3D placement is cast to the 2D type.
		IFCPLACEMENT oPlacement = (IFCPLACEMENT)oAxis2Placement;

		TransformationMatrix tRelativePlacementMatrix = null;
		if ((oPlacement instanceof IFCAXIS2PLACEMENT3D)) {
			tRelativePlacementMatrix = getCoordinateSystem((IFCAXIS2PLACEMENT3D)oPlacement);
		}
		else {
			tRelativePlacementMatrix = getCoordinateSystem((IFCAXIS2PLACEMENT2D)oPlacement);
		}
		// An existing coordinate system on the entity is reused and its transformation
		// overwritten, so other references to that object see the new placement.
		placement = entity != null ? entity.getCoordinateSystem() : null;
		if (placement == null) {
			placement = new CoordinateSystem(null);
		}
		placement.setTransformation(tRelativePlacementMatrix);
		getModel().add(placement);

		if (entity != null) {
			entity.setCoordinateSystem(placement);
		}
		this.placementToCoordinateSystem.put(oLocalPlacement, placement);
		return placement;
	}

	public TransformationMatrix getCoordinateSystem(IFCAXIS2PLACEMENT2D oAxis2Placement2D)
	{
		IFCCARTESIANPOINT oLocation = oAxis2Placement2D.getLocation();
		Point oOrigin = getCartesianPoint(oLocation);
		// Origin coordinates are limited to ±1e12.
		oOrigin.clamp(-1.0E+012D, 1.0E+012D);
		IFCDIRECTION oXAxis = oAxis2Placement2D.getRefDirection();

		// A two-component RefDirection gets 0 as Z. An absent one means (1,0,0). Unlike the 3D
		// case there is no zero-vector fallback.
		double[] dXDir = new double[3];
		if (oXAxis != null)
		{
			REAL_VECTOR vDirections = oXAxis.getDirectionRatios();
			REAL xX = (REAL)vDirections.elementAt(0);
			REAL xY = (REAL)vDirections.elementAt(1);
			REAL xZ = null;
			if (vDirections.size() > 2) {
				xZ = (REAL)vDirections.elementAt(2);
			}
			dXDir[0] = xX.getValue();
			dXDir[1] = xY.getValue();
			if (vDirections.size() > 2)
				dXDir[2] = xZ.getValue();
			else {
				dXDir[2] = 0.0D;
			}
		}
		else
		{
			dXDir[0] = 1.0D;
			dXDir[1] = 0.0D;
			dXDir[2] = 0.0D;
		}
		RotationMatrix rMatrix = new RotationMatrix(dXDir);
		TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0D);

		return tMatrix;
	}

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

	public TransformationMatrix getCoordinateSystem(IFCAXIS2PLACEMENT3D oAxis2Placement3D)
	{
		IFCDIRECTION oXAxis = oAxis2Placement3D.getRefDirection();
		Vector3d xAxis = new Vector3d();
		if (oXAxis != null)
		{
			REAL_VECTOR vXDirections = oXAxis.getDirectionRatios();
			REAL xX = (REAL)vXDirections.elementAt(0);
			REAL xY = (REAL)vXDirections.elementAt(1);
			REAL xZ = vXDirections.size() > 2 ? (REAL)vXDirections.elementAt(2) : null;

			xAxis.x = xX.getValue();
			xAxis.y = xY.getValue();
			xAxis.z = (xZ != null ? xZ.getValue() : 0.0D);
		}
		// An absent or all-zero RefDirection falls back to (1,0,0).
		if ((xAxis.x == 0.0D) && (xAxis.y == 0.0D) && (xAxis.z == 0.0D)) {
			xAxis.x = 1.0D;
		}
		IFCDIRECTION oZAxis = oAxis2Placement3D.getAxis();
		Vector3d zAxis = new Vector3d();
		REAL_VECTOR vZDirections = null;

		if (oZAxis != null) {
			vZDirections = oZAxis.getDirectionRatios();
		}
		if ((vZDirections != null) && (!vZDirections.isEmpty()))
		{
			REAL zX = (REAL)vZDirections.elementAt(0);
			REAL zY = (REAL)vZDirections.elementAt(1);
			REAL zZ = vZDirections.size() > 2 ? (REAL)vZDirections.elementAt(2) : null;

			zAxis.x = zX.getValue();
			zAxis.y = zY.getValue();
			// A two-component Axis gets Z=1 as its third value, while a two-component RefDirection
			// gets 0.
			zAxis.z = (zZ != null ? zZ.getValue() : 1.0D);
		}
		// A zero Z defaults to (0,0,1). Only when X is exactly (0,0,1) does it become (1,0,0), so
		// the two axes never start out identical.
		if ((zAxis.x == 0.0D) && (zAxis.y == 0.0D) && (zAxis.z == 0.0D)) {
			if ((xAxis.x == 0.0D) && (xAxis.y == 0.0D) && (xAxis.z == 1.0D)) {
				zAxis.x = 1.0D;
			}
			else {
				zAxis.z = 1.0D;
			}
		}
		// The dot product is taken on the direction ratios as read, so the 0.005 and 0.999 limits
		// apply to the raw vectors. Above 0.005 the axes are not taken as perpendicular and X is
		// rebuilt from Z, which is kept as given.
		double absDot = Math.abs(xAxis.dot(zAxis));
		if (absDot > 0.005D)
		{
			// X nearly parallel to Z: any X derived from it would be degenerate, so X is built as
			// Y cross Z from a helper Y of (0,1,0). If that helper is itself parallel to Z,
			// (1,0,0) is used.
			if (absDot > 0.999D)
			{
				Vector3d yAxis = new Vector3d(0.0D, 1.0D, 0.0D);
				if (Math.abs(yAxis.dot(zAxis)) > 0.999D) {
					yAxis.set(1.0D, 0.0D, 0.0D);
				}
				xAxis.cross(yAxis, zAxis);
			}
			else
			{
				// Y = Z cross X, then X = Y cross Z removes X's component along Z. Example:
				// X=(1,0,0.5), Z=(0,0,1) gives Y=(0,1,0), then X=(1,0,0).
				Vector3d yAxis = new Vector3d();
				yAxis.cross(zAxis, xAxis);
				xAxis.cross(yAxis, zAxis);
			}
		}
		RotationMatrix rMatrix = new RotationMatrix(xAxis, zAxis);
		IFCCARTESIANPOINT oLocation = oAxis2Placement3D.getLocation();
		Point oOrigin = getCartesianPoint(oLocation);
		oOrigin.clamp(-1.0E+012D, 1.0E+012D);
		return new TransformationMatrix(rMatrix, oOrigin, 1.0D);
	}

	/**
	 * Axis1, Axis2 and Axis3 become the matrix columns as given, with no orthogonalising,
	 * defaulting to the unit axes.
	 */
	TransformationMatrix getCartesianTransformationOperator(IFCCARTESIANTRANSFORMATIONOPERATOR oTransOperator)
	{
		IFCCARTESIANPOINT oLocation = oTransOperator.getLocalOrigin();
		Point oOrigin = getCartesianPoint(oLocation);
		oOrigin.clamp(-1.0E+012D, 1.0E+012D);

		double scaleX = 1.0D;double scaleY = 1.0D;double scaleZ = 1.0D;

		double[] dXDir = new double[3];
		dXDir[0] = 1.0D;
		dXDir[1] = 0.0D;
		dXDir[2] = 0.0D;

		double[] dYDir = new double[3];
		dYDir[0] = 0.0D;
		dYDir[1] = 1.0D;
		dYDir[2] = 0.0D;

		double[] dZDir = new double[3];
		dZDir[0] = 0.0D;
		dZDir[1] = 0.0D;
		dZDir[2] = 1.0D;

		IFCDIRECTION oXAxis = oTransOperator.getAxis1();
		if (oXAxis != null)
		{
			REAL_VECTOR vXDirections = oXAxis.getDirectionRatios();
			REAL xX = (REAL)vXDirections.elementAt(0);
			REAL xY = (REAL)vXDirections.elementAt(1);
			REAL xZ = null;
			if (vXDirections.size() > 2) {
				xZ = (REAL)vXDirections.elementAt(2);
			}
			dXDir[0] = xX.getValue();
			dXDir[1] = xY.getValue();
			if (vXDirections.size() > 2)
				dXDir[2] = xZ.getValue();
			else {
				dXDir[2] = 0.0D;
			}
		}
		IFCDIRECTION oYAxis = oTransOperator.getAxis2();
		if (oYAxis != null)
		{
			REAL_VECTOR vYDirections = oYAxis.getDirectionRatios();
			REAL yX = (REAL)vYDirections.elementAt(0);
			REAL yY = (REAL)vYDirections.elementAt(1);
			REAL yZ = null;
			if (vYDirections.size() > 2) {
				yZ = (REAL)vYDirections.elementAt(2);
			}
			dYDir[0] = yX.getValue();
			dYDir[1] = yY.getValue();
			if (vYDirections.size() > 2)
				dYDir[2] = yZ.getValue();
			else {
				dYDir[2] = 0.0D;
			}
		}
		// Scale applies to all three axes, and non-uniform operators then override Y and Z.
		// Example: Scale 2 and Scale2 3 on a 3D non-uniform operator give (2,3,2).
		REAL scale = oTransOperator.getScale();
		if (scale != null)
		{
			scaleX = scale.getValue();
			scaleY = scaleX;
			scaleZ = scaleX;
		}

		if ((oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM))
		{
			IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM nonUniformOperator2d = (IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM)oTransOperator;
			REAL scale2 = nonUniformOperator2d.getScale2();
			if (scale2 != null) {
				scaleY = scale2.getValue();
			}
		}

		if ((oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR3D))
		{
			IFCCARTESIANTRANSFORMATIONOPERATOR3D oTransOperator3D = (IFCCARTESIANTRANSFORMATIONOPERATOR3D)oTransOperator;

			IFCDIRECTION oZAxis = oTransOperator3D.getAxis3();
			if (oZAxis != null)
			{
				REAL_VECTOR vZDirections = oZAxis.getDirectionRatios();
				REAL zX = (REAL)vZDirections.elementAt(0);
				REAL zY = (REAL)vZDirections.elementAt(1);
				REAL zZ = null;
				if (vZDirections.size() > 2) {
					zZ = (REAL)vZDirections.elementAt(2);
				}
				dZDir[0] = zX.getValue();
				dZDir[1] = zY.getValue();
				if (vZDirections.size() > 2)
					dZDir[2] = zZ.getValue();
				else {
					// A two-component Axis3 gets 1 as its third value.
					dZDir[2] = 1.0D;
				}
			}
		}
		if ((oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM))
		{
			IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM oTransOperator3DNonUnif = (IFCCARTESIANTRANSFORMATIONOPERATOR3DNONUNIFORM)oTransOperator;
			REAL scale2 = oTransOperator3DNonUnif.getScale2();
			if (scale2 != null) {
				scaleY = scale2.getValue();
			}
			REAL scale3 = oTransOperator3DNonUnif.getScale3();
			if (scale3 != null) {
				scaleZ = scale3.getValue();
			}
		}

		if ((oTransOperator instanceof IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM))
		{
			IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM oTransOperator2DNonUnif = (IFCCARTESIANTRANSFORMATIONOPERATOR2DNONUNIFORM)oTransOperator;
			REAL scale2 = oTransOperator2DNonUnif.getScale2();
			if (scale2 != null) {
				scaleY = scale2.getValue();
			}
		}
		Matrix3d rMatrix = new Matrix3d();
		rMatrix.setColumn(0, dXDir);
		rMatrix.setColumn(1, dYDir);
		rMatrix.setColumn(2, dZDir);

		// Scale is applied through setScale, not through the constructor's factor.
		TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0D);
		tMatrix.setScale(scaleX, scaleY, scaleZ);

		return tMatrix;
	}
}
