package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.AreaMeasureParameter;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.RatioParameter;
import com.renlerex.sae.greenox.RealParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.ui.ComponentParameter;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.awt.Component;
import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Use this constraint to check whether a component meets slabs and/or roofs or not.
 * This is done by calculating the area a specific component is touching the above or below surfaces
 * and comparing the calculated value to a value defined by the user.
 */
public final class ComponentMustMeetSlabConstraint
	extends DefaultRule
	implements EntityFilterInterface
{
	/**
	 * Upper limit for the reported distance to the nearest surface component.
	 * It is not visible to the user.
	 */
	private static final double MAXIMUM_DISTANCE_TO_NEAR_COMPONENTS = 1000.0;

	private static final long serialVersionUID = 4366839825676820582L;

	private static final String ABOVE = "above";
	private static final String BELOW = "below";

	private FilterParameter cpFilter = new FilterParameter(this, "cpFilter");
	private FilterParameter cpSurfaceFilter = new FilterParameter(this, "cpSurfaceFilter");
	private EnumerationParameter cpLocation =
		new EnumerationParameter(this, "cpLocation", new String[] {ABOVE, BELOW});
	private RatioParameter cpRatio = new RatioParameter(this, "cpRatio");
	private AreaMeasureParameter cpArea = new AreaMeasureParameter(this, "cpArea");
	private LengthMeasureParameter spaceBetweenParameter =
		new LengthMeasureParameter(this, "spaceBetween");
	private LengthMeasureParameter intersectionParameter =
		new LengthMeasureParameter(this, "intersection");
	private BooleanParameter cpSkipTopFloor = new BooleanParameter(this, "cpSkipTopFloor");
	private BooleanParameter cpSkipBottomFloor = new BooleanParameter(this, "cpSkipBottomFloor");

	protected Class<? extends Entity> getCheckedClass()
	{
		return SEntity.class;
	}

	public EntityFilterInterface getEntityFilter()
	{
		return this;
	}

	@Override
	public boolean accept(Entity entity)
	{
		// Only entities that pass the component filter are checked.
		return cpFilter.getFilter().accept(entity);
	}

	protected void initUiComponents()
	{
		cpLocation.setRenderer(new SurfaceComboBoxRenderer());
	}

	@SuppressWarnings("deprecation")
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
	{
		// readFields must be called exactly once per class in readObject, and convertOldParameters
		// does that call.
		convertOldParameters(ois);

		// Re-register the parameters in the current order.
		ConstraintParameter[] params = getControlParameters();
		// The conversion may have replaced parameter objects, so all registered parameters are
		// dropped and the current ones are added in a fixed order.
		for (int i = 0; i < params.length; i++)
			removeControlParameter(params[i]);
		addControlParameter(cpFilter);
		addControlParameter(cpSurfaceFilter);
		addControlParameter(cpLocation);
		addControlParameter(cpRatio);
		addControlParameter(cpArea);
		addControlParameter(spaceBetweenParameter);
		addControlParameter(intersectionParameter);
		addControlParameter(cpSkipTopFloor);
		addControlParameter(cpSkipBottomFloor);
	}

	@SuppressWarnings("deprecation")
	private void convertOldParameters(ObjectInputStream ois)
		throws ClassNotFoundException, IOException
	{
		// The fields of this object may have changed
		// after serialization, so the fields are read one by one with GetField.
		ObjectInputStream.GetField gf = ois.readFields();
		ObjectStreamClass osc = gf.getObjectStreamClass();

		// Note: spaceBetweenParameter may be serialized as null, as an old RealParameter
		// or as a LengthMeasureParameter depending on when it was serialized.
		Object test1 = gf.get("spaceBetweenParameter", null);
		if (test1 == null)
		{
			spaceBetweenParameter = new LengthMeasureParameter(this, "spaceBetween");
		}
		else
		{
			if (test1 instanceof RealParameter)
			{
				// The old value is carried over; values below the minimum of 1.0 become 1.0.
				double val = ((Double)((RealParameter)test1).getValue()).doubleValue();
				spaceBetweenParameter = new LengthMeasureParameter(this, "spaceBetween");
				spaceBetweenParameter.setValue(new Double(Math.max(val, 1.0)));
			}
			else
				spaceBetweenParameter = (LengthMeasureParameter)test1;
		}

		Object test2 = gf.get("intersectionParameter", null);
		if (test2 == null)
		{
			intersectionParameter = new LengthMeasureParameter(this, "intersection");
		}
		else
		{
			if (test2 instanceof RealParameter)
			{
				double val = ((Double)((RealParameter)test2).getValue()).doubleValue();
				intersectionParameter = new LengthMeasureParameter(this, "intersection");
				intersectionParameter.setValue(new Double(Math.max(val, 1.0)));
			}
			else
				intersectionParameter = (LengthMeasureParameter)test2;
		}

		cpSkipTopFloor = (BooleanParameter)gf.get("cpSkipTopFloor", null);
		if (cpSkipTopFloor == null)
		{
			// Old constraint version without this parameter, add default value.
			cpSkipTopFloor = new BooleanParameter(this, "cpSkipTopFloor");
		}

		cpSkipBottomFloor = (BooleanParameter)gf.get("cpSkipBottomFloor", null);
		if (cpSkipBottomFloor == null)
		{
			// Old constraint version without this parameter, add default value.
			cpSkipBottomFloor = new BooleanParameter(this, "cpSkipBottomFloor");
		}

		// This field only exists in old versions:
		if (osc.getField("location") != null)
		{
			cpLocation = (EnumerationParameter)gf.get("location", null);

			// Re-apply the stored selection to the enumeration.
			Object selected = cpLocation.getEnumValue().getSelectedItem();
			cpLocation.getEnumValue().setSelectedItem(selected);

			cpRatio = new RatioParameter(this, "cpRatio");
			cpArea = new AreaMeasureParameter(this, "cpArea");
		}

		// This field only exists in old versions:
		TableParameter cpComponents = null;
		if (osc.getField("cpComponents") != null)
		{
			cpComponents = (TableParameter)gf.get("cpComponents", null);

			cpComponents.setRule(this);

			DefaultTableParameterModel tmComponents = cpComponents.getTableModel();

			// Vector<Table rows> of Vector<Cell value>
			@SuppressWarnings("unchecked")
			Vector<Vector<Object>> tableData = (Vector) cpComponents.getTableModel().getDataVector();

			// Get number of columns from first available row as older constraint versions
			// had the columns in different order or used less columns:
			int columnCount = (tableData.isEmpty() ? 0 : tableData.get(0).size());

			// Read the surface parameters from the first table row.
			cpLocation = new EnumerationParameter(this, "cpLocation", new String[] {ABOVE, BELOW});
			cpRatio = new RatioParameter(this, "cpRatio");
			cpArea = new AreaMeasureParameter(this, "cpArea");

			if (tmComponents.getRowCount() > 0)
			{
				// Example: with 6 columns the surface is in column 3, ratio in 4 and area in 5;
				// with 5 columns the surface is in 2, ratio in 3 and area in 4.
				int surfaceColumn = (columnCount < 6 ? 2 : 3);
				Object locationValue = tmComponents.getValueAt(0, surfaceColumn);
				cpLocation.getEnumValue().setSelectedItem(locationValue);

				// Ratio and area are in the last columns when present:
				if (columnCount > 3)
				{
					Object ratioValue = tmComponents.getValueAt(0, columnCount - 2);
					cpRatio.setValue(ratioValue);
				}

				if (columnCount > 4)
				{
					Object areaValue = tmComponents.getValueAt(0, columnCount - 1);
					cpArea.setValue(areaValue);
				}
			}
		}

		// Old versions have no cpFilter field:
		if (osc.getField("cpFilter") == null)
		{
			cpFilter = new FilterParameter(this, "cpFilter");

			// This field only exists in old versions:
			if (osc.getField("componentType") != null)
			{
				ComponentParameter componentType = (ComponentParameter)gf.get("componentType", null);

				ClassAndPropertyFilter componentFilter = new ClassAndPropertyFilter();
				componentFilter.setClazz((Class)componentType.getEnumValue().getSelectedItem());

				Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>(3);
				filters.add(componentFilter);

				cpFilter.setValue(filters);
			}
			else if (cpComponents != null)
			{
				// This field only exists in old versions:
				EnumerationParameter cpDiscipline = null;
				if (osc.getField("cpDiscipline") != null)
					cpDiscipline = (EnumerationParameter)gf.get("cpDiscipline", null);

				// This field only exists in old versions:
				ClassificationParameter cpComponentClassification = null;
				if (osc.getField("cpComponentClassification") != null)
				{
					cpComponentClassification =
						(ClassificationParameter)gf.get("cpComponentClassification", null);
				}

				cpFilter.convertFilterValue(
					cpDiscipline,
					cpComponentClassification,
					cpComponents,
					0,
					1,
					2);
			}
		}
		else
		{
			// Current serialized format.
			cpLocation = (EnumerationParameter)gf.get("cpLocation", null);
			cpRatio = (RatioParameter)gf.get("cpRatio", null);
			cpArea = (AreaMeasureParameter)gf.get("cpArea", null);

			cpFilter = (FilterParameter)gf.get("cpFilter", null);
		}

		if (osc.getField("cpSurfaceFilter") == null)
		{
			cpSurfaceFilter = new FilterParameter(this, "cpSurfaceFilter");

			// This field only exists in old versions:
			if (osc.getField("componentType") != null)
			{
				// Make filter that takes slabs and, if roofs were to be checked, adds
				// roofs to the list.
				Vector<ClassAndPropertyFilter> surfaceFilters =
					new Vector<ClassAndPropertyFilter>(3);

				ClassAndPropertyFilter slabFilter = new ClassAndPropertyFilter();
				slabFilter.setClazz(SSlab.class);
				surfaceFilters.add(slabFilter);

				// Roofs are added unless an old checkRoofsParameter is present and false.
				boolean addRoofRow = true;

				// This field only exists in old versions:
				if (osc.getField("checkRoofsParameter") != null)
				{
					BooleanParameter checkRoofsParameter =
						(BooleanParameter)gf.get("checkRoofsParameter", null);
					addRoofRow = checkRoofsParameter.getBooleanValue();
				}

				if (addRoofRow)
				{
					ClassAndPropertyFilter roofFilter = new ClassAndPropertyFilter();
					roofFilter.setClazz(SRoof.class);
					surfaceFilters.add(roofFilter);
				}

				cpSurfaceFilter.setValue(surfaceFilters);
			}
			else if (osc.getField("cpSurfaceComponents") != null)
			{
				// This field only exists in old versions:
				TableParameter cpSurfaceComponents =
					(TableParameter)gf.get("cpSurfaceComponents", null);

				// This field only exists in old versions:
				EnumerationParameter cpTouchingDiscipline = null;
				if (osc.getField("cpTouchingDiscipline") != null)
				{
					cpTouchingDiscipline =
						(EnumerationParameter)gf.get("cpTouchingDiscipline", null);
				}

				// This field only exists in old versions:
				ClassificationParameter cpSurfaceClassification = null;
				if (osc.getField("cpSurfaceClassification") != null)
				{
					cpSurfaceClassification =
						(ClassificationParameter)gf.get("cpSurfaceClassification", null);
				}

				cpSurfaceFilter.convertFilterValue(
					cpTouchingDiscipline,
					cpSurfaceClassification,
					cpSurfaceComponents,
					0,
					1,
					2);
			}
		}
		else
			cpSurfaceFilter = (FilterParameter)gf.get("cpSurfaceFilter", null);
	}

	/**
	 * Cache shared with SpaceValidationCheck during a check run.
	 */
	private transient HashMap<Object, Object> fpDescriptors = null;

	private transient SBuildingStorey topFloor = null;
	private transient SBuildingStorey bottomFloor = null;

	/**
	 * Ties on bottom elevation keep the storey found first. Both fields must be null on entry,
	 * which postCheck ensures.
	 */
	private void findTopAndBottomFloors()
	{
		SBuildingStorey[] floors =
			getTargetModel().findAll(SBuildingStorey.class);
		for (int i = 0; i < floors.length; i++)
		{
			SBuildingStorey floor = floors[i];
			if (topFloor == null ||
				floor.bottomElevation.getDoubleValue() > topFloor.bottomElevation.getDoubleValue())
			{
				topFloor = floor;
			}
			if (bottomFloor == null ||
				floor.bottomElevation.getDoubleValue() < bottomFloor.bottomElevation.getDoubleValue())
			{
				bottomFloor = floor;
			}
		}
	}

	@Override
	public void preCheck()
	{
		// The cache lives only from preCheck to postCheck and is passed to every
		// SpaceValidationCheck call in between.
		fpDescriptors = new HashMap<Object, Object>(200);
		if (cpSkipBottomFloor.getBooleanValue() || cpSkipTopFloor.getBooleanValue())
			findTopAndBottomFloors();
	}

	@Override
	public void postCheck()
	{
		// Clearing the floors here lets findTopAndBottomFloors start from null on the next run.
		fpDescriptors = null;
		topFloor = null;
		bottomFloor = null;
	}

	/**
	 * Returns the required covered ratio if the given surface is the selected location.
	 *
	 * @return Required ratio or null if the surface is not selected.
	 */
	private Double getSurfacesRequirement(SEntity entity, String surface)
	{
		// Only the side chosen in cpLocation gets a requirement, so each run checks either above
		// or below, never both.
		Object surfaceValue = cpLocation.getEnumValue().getSelectedItem();
		if (surface.equals(surfaceValue))
			return (Double)cpRatio.getValue();
		else
			return null;
	}

	public void check(Entity entity)
	{
		SEntity sentity = (SEntity)entity;

		// Diagonal of the bounding box.
		Point3d lower = new Point3d();
		Point3d upper = new Point3d();
		ModelSearchTreePlugin.getInstance().getBounds(entity, lower, upper);
		// Squared lengths avoid a square root; the limits below are 50 * 50 = 2500 and 20 * 20 =
		// 400.
		double dist3dsqr = lower.distanceSquared(upper);

		// Horizontal diagonal of the bounding box.
		lower.z = 0.0;
		upper.z = 0.0;
		double dist2dsqr = lower.distanceSquared(upper);

		// 50mm diagonal and 20mm horizontal diagonal minimum
		if (dist3dsqr > 2500.0 && dist2dsqr > 400.0)
		{
			// Checking above, skipping the top floor if requested
			Double aboveReq = getSurfacesRequirement(sentity, ABOVE);
			// topFloor stays null unless a skip option was set in preCheck and the model has
			// storeys, so in those cases nothing is skipped. The storey is compared by identity.
			if (aboveReq != null && (topFloor == null || !cpSkipTopFloor.getBooleanValue() ||
				ConstructionUtils.getStoreyObject(sentity) != topFloor))
			{
				checkEntity(sentity, true, aboveReq.doubleValue(), cpArea.getDoubleValue());
			}

			// Checking below, skipping the bottom floor if requested
			Double belowReq = getSurfacesRequirement(sentity, BELOW);
			if (belowReq != null && (bottomFloor == null || !cpSkipBottomFloor.getBooleanValue() ||
				ConstructionUtils.getStoreyObject(sentity) != bottomFloor))
			{
				checkEntity(sentity, false, belowReq.doubleValue(), cpArea.getDoubleValue());
			}
		}
	}

	/**
	 * Returns true for extruded columns and beams whose direction is slanted, roughly between
	 * 20 and 68 degrees from horizontal.
	 */
	private boolean isSlantedExtrusionColumnOrBeam(SEntity sentity)
	{
		if (sentity instanceof SColumn || sentity instanceof SBeam)
		{
			GEntity geometry = GeomUtils.getGeometry(sentity, Extrusion.class);
			if (geometry instanceof Extrusion)
			{
				Extrusion extrusion = (Extrusion)geometry;
				Point[] route = extrusion.route.getPointListValue(sentity.getGlobalTransformation());

				Vector3d dir = new Vector3d();
				// Only the first two route points set the direction. Example: a route step of (1,
				// 0, 1) normalizes to z = 0.707, about 45 degrees, which counts as slanted.
				dir.sub(route[1], route[0]);
				dir.normalize();
				// Taking the absolute value treats downward and upward routes alike.
				dir.z = Math.abs(dir.z);

				// z of the unit vector is the sine of the angle from horizontal: asin(0.34) is
				// about 20 degrees and asin(0.93) is about 68 degrees.
				if (dir.z > 0.34 && dir.z < 0.93)
					return true;
			}
		}

		return false;
	}

	/**
	 * Returns true for a wall with boundary representation geometry whose volume is less than
	 * 15% of its bottom area times thickness and which has no openings.
	 */
	private boolean isAdornment(SEntity sentity)
	{
		if (sentity instanceof SWall)
		{
			SWall wall = (SWall)sentity;
			GEntity geometry = GeomUtils.getGeometry(wall, BoundaryRepresentation.class);
			if (geometry instanceof BoundaryRepresentation)
			{
				double v1 = wall.volume.getDoubleValue();
				// Example: bottom area 10 and thickness 200 give v2 = 10 * 0.2 = 2, so a volume
				// below 0.3 without openings counts as an adornment.
				double v2 = wall.bottomArea.getDoubleValue() * (wall.thickness.getDoubleValue() / 1000);
				if (v1 < 0.15 * v2 &&
					wall.getRelated(SVoids.class, false, SOpening.class).isEmpty())
				{
					return true;
				}
			}
		}

		return false;
	}

	private void checkEntity(
		SEntity sentity, boolean above, double requirementRatio, double minimumM2)
	{
		// Slanted members and adornments are reported as unchecked instead of being measured.
		if (isSlantedExtrusionColumnOrBeam(sentity) ||
			isAdornment(sentity))
		{
			addToUncheckedComponents(sentity);
			return;
		}

		double space = spaceBetweenParameter.getDoubleValue();
		double inter = intersectionParameter.getDoubleValue();
		HashSet<SEntity> issueComponents = new HashSet<SEntity>();
		try
		{
			//
			// Whole area
			//
			double wholeArea = SpaceValidationCheck.getWholeArea(sentity, fpDescriptors);

			//
			// Covered area
			//
			Area covArea = new Area();
			SpaceValidationCheck.getCoveredArea(
				sentity,
				issueComponents,
				space,
				inter,
				above,
				cpSurfaceFilter.getFilter(),
				fpDescriptors,
				covArea);

			// Remove covered polygons smaller than the minimum area, converted from m2 to mm2.
			double minProfileAreaMM2 = minimumM2 * 1.0e6;

			// Example: a minimum of 0.01 m2 gives 10000 mm2.
			LayoutPlugin.removePolygons(covArea, minProfileAreaMM2, 0.0);

			double coveredArea = LayoutPlugin.getArea(covArea);
			// Rounded to two decimals, so 0.456 becomes 0.46 and a raw ratio of 0.995 meets a
			// requirement of 1.0. A zero whole area with zero coverage gives NaN, which Math.round
			// turns into 0.
			double coveredRatio = Math.round(coveredArea / wholeArea * 100.0) / 100.0;

			// With a zero or negative requirement, only a complete lack of contact is reported.
			if (requirementRatio <= 0.0)
			{
				// If there is no covered area, then it doesn't touch anything.
				if (coveredRatio < 0.0001)
				{
					double nearestDistance = SpaceValidationCheck.addNearComponents(
						sentity, issueComponents, above, cpSurfaceFilter.getFilter(), fpDescriptors);

					createDontTouchIssue(sentity, issueComponents, nearestDistance, above);
				}
			}
			else
			{
				if (coveredRatio < requirementRatio)
				{
					// No surface
					if (coveredRatio < 0.01)
					{
						double nearestDistance = SpaceValidationCheck.addNearComponents(
							sentity, issueComponents, above, cpSurfaceFilter.getFilter(), fpDescriptors);

						createDontTouchIssue(sentity, issueComponents, nearestDistance, above);
					}
					// Small surface
					else if (coveredRatio < requirementRatio)
						createTouchPartiallyIssue(sentity, issueComponents, requirementRatio, coveredArea, wholeArea, above);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while measuring marks this component as unchecked and lets the run go on
			// with the next one.
			e.printStackTrace();
			addToUncheckedComponents(sentity);
		}
	}

	/**
	 * Returns the ID of the entity's geometry, or of its source geometry if it is mapped.
	 * For an entity without geometry, returns the sorted IDs of its decomposed components
	 * separated by commas.
	 *
	 * @param entity The entity for which the source geometry ID is to be returned.
	 * @return the ID for the source geometry
	 */
	private String getSourceGeometryId(SEntity entity)
	{
		GEntity geometry = entity.getGeometry();
		String returnString = null;
		if (geometry != null)
		{
			if (geometry instanceof MappedGeometry)
			{
				MappedGeometry mapped = (MappedGeometry)geometry;
				geometry = mapped.getSource();
			}

			returnString = Integer.toString(geometry.getId());
		}
		else
		{
			SortedSet<SEntity> decomposed = entity.getRelated(SDecomposes.class);
			String[] ids = new String[decomposed.size()];
			int i = 0;
			Iterator<SEntity> iter = decomposed.iterator();
			while (iter.hasNext())
			{
				SEntity component = iter.next();
				// Recurses into parts, which may themselves be decomposed.
				ids[i++] = getSourceGeometryId(component);
			}
			// Sorting makes the result independent of iteration order. IDs sort as strings, so
			// parts "7" and "12" give "12,7". An entity with neither geometry nor parts gives an
			// empty string.
			Arrays.sort(ids);
			StringBuilder buffer = new StringBuilder();
			for (int j = 0; j < ids.length; j++)
			{
				buffer.append(ids[j]);
				if (j < ids.length - 1)
					buffer.append(',');
			}
			returnString = buffer.toString();
		}
		return returnString;
	}

	/**
	 * Creates an issue of type: Component does not touch a slab/roof at all.
	 */
	private void createDontTouchIssue(
		SEntity entity, HashSet<SEntity> issueComponents, double nearestDistance, boolean checkAbove)
	{
		String surface = getString(checkAbove ? ABOVE : BELOW);
		// Capping also limits how many distinct distance values can appear in problem keys.
		if (nearestDistance > MAXIMUM_DISTANCE_TO_NEAR_COMPONENTS)
			nearestDistance = MAXIMUM_DISTANCE_TO_NEAR_COMPONENTS;
		// Components with the same surface, source geometry and capped distance get the same key.
		Object probKey = "DONT_TOUCH" + surface + getSourceGeometryId(entity) + nearestDistance;
		Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
		prob.setSorterKey(new Double(nearestDistance));
		// No nearby surface components gives MAJOR, under 100 gives MINOR, over 500 gives MAJOR,
		// and 100 to 500 stays NORMAL.
		if (issueComponents.isEmpty())
			prob.setSeverity(IssueSeverity.MAJOR);
		else if (nearestDistance < 100.0)
			prob.setSeverity(IssueSeverity.MINOR);
		else if (nearestDistance > 500.0)
			prob.setSeverity(IssueSeverity.MAJOR);

		// A distance that formats as zero in the current length unit is not appended to the name.
		String zeroDist = UnitSettingPlugin.getInstance().getLengthFormat().format(0.0);
		Object[] args = {
			entity.getDisplayName(),
			surface,
			UnitSettingPlugin.getInstance().getLengthFormat().format(nearestDistance)};

		Object[] args2 = {entity.getType(true)};
		String problemName;
		String problemComment;
		if (prob.getInvolvedEntities().isEmpty())
		{
			problemName = entity.getDisplayName();
			problemComment = getString("issueNotTouchingAtAllDesc", args);
		}
		else
		{
			// The problem is shared with similar components.
			problemName = entity.getType(true);
			problemComment = getString("issueNotTouchingAtAllDescSimilar", args);
		}
		// A capped distance of 1000 is never shown.
		if (!issueComponents.isEmpty() && nearestDistance < MAXIMUM_DISTANCE_TO_NEAR_COMPONENTS)
		{
			if (!zeroDist.equals(args[2]))
			{
				problemName += ", " + args[2];
				problemComment += " " + getString("issueDistanceToNearest", args);
			}
		}
		prob.setName(problemName);
		prob.setGeneratedComment(problemComment);
		prob.addEntity(entity);

		// Nearby surface components are added for information.
		Iterator<SEntity> ite = issueComponents.iterator();
		while (ite.hasNext())
		{
			SEntity ent = ite.next();
			prob.addEntity(ent);
			prob.assignDecisionState(ent, DecisionState.INFORMATION);
		}

		String mainCatKey = entity.getClass() + surface + "DONTTOUCHATALL";
		ProblemCategory mainCategory = getCategory(mainCatKey);
		ProblemCategory subCategory = getSubCategory(args2[0] + mainCatKey, mainCategory);
		subCategory.addIssue(prob);
		subCategory.setName(getString("subCat", args2));
		Object[] args3 = {SEntity.getLocalizedClassName(entity.getClass()), surface};
		mainCategory.setName(getString("catDontTouchAtAll", args3));
	}

	/**
	 * Creates an issue of type: Component is touching a surface, but not enough area.
	 */
	private void createTouchPartiallyIssue(SEntity entity, HashSet<SEntity> issueComponents,
		double requirement, double coveredArea, double wholeArea, boolean checkAbove)
	{
		String surface = getString(checkAbove ? ABOVE : BELOW);
		// One key per entity and side, so partial-contact problems are not shared between
		// components.
		Object probKey = entity.toString() + surface;
		Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
		// The unrounded ratio is used here, unlike the rounded ratio in checkEntity.
		double ratio = (coveredArea / wholeArea);
		// Example: a requirement of 0.8 and a ratio of 0.75 give 0.94, which is MINOR; a ratio of
		// 0.2 gives 0.25, which is MAJOR.
		if (ratio / requirement > 0.9)
			prob.setSeverity(IssueSeverity.MINOR);
		else if (ratio / requirement < 0.3)
			prob.setSeverity(IssueSeverity.MAJOR);
		// Negated, so the sort order is the reverse of the relative coverage.
		prob.setSorterKey(new Double(-ratio / requirement));
		Object[] args = {
			entity.getDisplayName(),
			surface,
			UnitSettingPlugin.getInstance().getAreaFormat().format(coveredArea),
			UnitSettingPlugin.getInstance().getPercentFormat().format(ratio)};

		prob.setName(getString("issuePartiallyTouchingName", args));
		prob.addEntity(entity);
		prob.setGeneratedComment(getString("issuePartiallyTouchingDesc", args));

		// Touching surface components are added for information.
		Iterator<SEntity> ite = issueComponents.iterator();
		while (ite.hasNext())
		{
			SEntity ent = ite.next();
			prob.addEntity(ent);
			prob.assignDecisionState(ent, DecisionState.INFORMATION);
		}

		String mainCatKey = entity.getClass() + surface + "PARTIALLYTOUCHING";
		Object[] args2 = {entity.getType(true)};
		ProblemCategory mainCategory = getCategory(mainCatKey);
		ProblemCategory subCategory = getSubCategory(args2[0] + mainCatKey, mainCategory);
		subCategory.addIssue(prob);
		subCategory.setName(getString("subCat", args2));
		Object[] args3 = {SEntity.getLocalizedClassName(entity.getClass()), surface};
		mainCategory.setName(
			getString("catPartiallyTouching", args3));
	}

	private static String getLocalizedSlabLocation(String loc)
	{
		// See if user has chosen one of the original values:
		if (loc.equalsIgnoreCase(ABOVE))
			return getString(ComponentMustMeetSlabConstraint.class, "top");
		else if (loc.equalsIgnoreCase(BELOW))
			return getString(ComponentMustMeetSlabConstraint.class, "bottom");
		else
		{
			// Unknown values are shown as they are.
			return loc;
		}
	}

	/**
	 * Returns whether the constraint can be evaluated with the given parameters.
	 *
	 * @return true if there is no irrelevant comment.
	 */
	public boolean isEvaluationPossible()
	{
		// An empty comment from getIrrelevantComment means the constraint can be evaluated.
		return getIrrelevantComment().length() == 0;
	}

	/**
	 * Returns a non-empty string if the filter parameters make evaluation impossible.
	 *
	 * @return A short readable comment about what is irrelevant about the constraint, or an
	 *         empty string.
	 */
	public String getIrrelevantComment()
	{
		// The component filter is tested first, and its message wins over the surface filter's.
		String message = ConstraintUtils.getCommonIrrelevantComment(cpFilter);
		if (message.length() > 0)
			return message;

		message = ConstraintUtils.getCommonIrrelevantComment(cpSurfaceFilter);
		if (message.length() > 0)
			return message;

		return "";
	}

	/**
	 * Reports a component that could not be checked.
	 */
	private void addToUncheckedComponents(SEntity entity)
	{
		String catKey = "uncheckedComponents";
		// The key holds only the type, so all unchecked components of one type share a problem.
		String probKey = catKey + entity.getType(true);

		Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
		Object[] args = {entity.getType(true)};
		String probName = getString("issueNotCheckedName", args);
		prob.setName(probName);
		prob.addEntity(entity);
		prob.setGeneratedComment(getString("issueNotCheckedDesc", args));

		ProblemCategory probCat = getCategory(catKey);
		probCat.addIssue(prob);
		probCat.setName(getString("catCantCheck"));
	}

	/**
	 * A transient variable for the visualization task.
	 */
	private transient MyVisualizationTask problemVisualizationTask = null;

	@Override
	public void visualize(Problem problem, VisualizerInterface visualizer)
	{
		super.visualize(problem, visualizer);

		// Same visualization for all problems of this rule.
		if (problemVisualizationTask == null)
			problemVisualizationTask = new MyVisualizationTask();

		// The problem is set only while visualizer.visualize runs and is cleared afterwards, so
		// the task never keeps a reference to it.
		problemVisualizationTask.setProblem(problem);
		visualizer.visualize(problemVisualizationTask);
		problemVisualizationTask.setProblem(null);
	}

	/**
	 * The class that implements the visualization of the problem.
	 */
	private class MyVisualizationTask extends VisualizationTask
	{

		/**
		 * The problem currently visualized, must be set and reset to null when finished.
		 */
		private Problem problem = null;

		public void setProblem(Problem problem)
		{
			this.problem = problem;
		}

		public void visualize(VisualizationInterface v)
		{
			HashSet<Entity> realREnts = new HashSet<Entity>(problem.getInvolvedEntities());
			HashSet<Entity> infoEnts = new HashSet<Entity>(problem.getForInformationEntities());
			HashSet<Object> realFills = new HashSet<Object>();
			HashSet<Object> infoFills = new HashSet<Object>();

			// Keep only the entities that are not for information.
			realREnts.removeAll(infoEnts);
			ConstructionUtils.getFillsFromWalls(realREnts, realFills);
			ConstructionUtils.getFillsFromWalls(infoEnts, infoFills);

			// Show fills of the checked components and make information entities transparent.
			v.setVisible(realFills, true);
			v.setTransparent(infoEnts);
			v.setTransparent(infoFills);
		}
	}

	private class SurfaceComboBoxRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(
			JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (value != null)
			{
				if (value instanceof String)
				{
					value = getLocalizedSlabLocation((String)value);
				}
			}
			return super.getListCellRendererComponent(
				list, value, index, isSelected, cellHasFocus);
		}
	}

	@Override
	protected ConstraintSettingsPanel createSettingsPanel()
	{
		DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel(this, true);
		panel.addParameter(cpFilter, 0, 1, false);
		panel.addParameter(cpSurfaceFilter, 1, 1, false);

		panel.addParameter(cpLocation, 0, 1, false);
		panel.addParameter(cpRatio, 0, 1, false);
		panel.addParameter(cpArea, 1, 1, false);

		panel.addParameter(spaceBetweenParameter, 0, 1, false);
		panel.addParameter(intersectionParameter, 1, 1, false);

		panel.addParameter(cpSkipTopFloor, 0, 1, false);
		panel.addParameter(cpSkipBottomFloor, 1, 1, false);
		return panel;
	}
}
