/*
 * Checks each product chosen by the source filter against nearby components chosen by the target
 * filter: check() gathers candidates through the model search tree, prunes them, measures each
 * with the selected distance method, and hands the results to problem builders that sort issues
 * into per-storey categories. Settings live in parameter objects built in the constructor, or
 * rebuilt in readObject from streams whose fields differ from those declared here. preCheck must
 * run before check, because it creates visualizationMap, which assignDecisionState writes into.
 * visualize later replays the saved point pairs and footprints, finding the entity through the id
 * after the last ';' of the problem key.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.IntegerParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SRelatesToSpaces;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.accessibilityplugin.visualizations.AreaVisualizationTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.componentdistanceplugin.ComponentDistancePlugin;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dTriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.TransparentVisualizationTask;

import java.awt.Color;
import java.awt.Component;
import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

/**
 * The rule's only per-run state is visualizationMap. Every other field is a user-editable
 * parameter whose name ID equals its field name, which lets readObject match stream fields to
 * parameters.
 */
@SuppressWarnings({ "unused", "deprecation" })
public class ComponentDistanceRule extends DefaultRule
{
	/**
	 * A list of the distance calculation methods, which the user can choose.
	 *
	 */
	public enum DistanceCalculationMethodType
	{
		/**
		 * The boolean marks vertical methods. getVerticalTriangleDistance and
		 * getVerticalDistanceFromPlane throw for any constant built with false. Declaration order
		 * matters: readObject picks index 2 (Overlapping2D) and falls back to index 0 (Minimum2D)
		 * by position in DISTANCE_CALCULATION_METHOD_NAMES.
		 */
		Minimum2D(false),
		Minimum3D(false),
		Overlapping2D(false),
		Above(true),
		Below(true),
		Horizontal(false),
		AboveWithinOffsetFootprint(true),
		BelowWithinOffsetFootprint(true);


		/**
		 * Read directly by the distance methods of the outer class through the field, not only
		 * through isVertical().
		 */
		private final boolean isVertical;


		DistanceCalculationMethodType(boolean isVertical)
		{
			this.isVertical = isVertical;
		}


		/**
		 * The combo models hold name() strings rather than the constants, so this description text
		 * is shown only where a constant itself is rendered; the list renderer shows
		 * getDisplayName instead.
		 */
		@Override
		public String toString()
		{
			return getDescription();
		}


		boolean isVertical()
		{
			return isVertical;
		}


		/**
		 * Returns the icon file name.
		 *
		 * @return The image file name.
		 */
		final String getIconName()
		{
			// For example, Above yields "Above.gif".
			return name() + ".gif";
		}


		String getDisplayName()
		{
			// Looks up the bare constant name, such as "Minimum3D", in this rule's resources; the
			// key sits in the same namespace as the other enums' display-name keys.
			return Constraint.getString(ComponentDistanceRule.class, name());
		}


		private final String getMainResourceKey()
		{
			// For example "DistanceCalculationMethodType.Above", to which the description and
			// example lookups append ".DESCRIPTION" or ".EXAMPLE".
			return "DistanceCalculationMethodType." + name();
		}


		/**
		 * Returns the description for the option
		 *
		 * @return The description.
		 */
		final String getDescription()
		{
			String key = getMainResourceKey() + ".DESCRIPTION";
			return Constraint.getString(ComponentDistanceRule.class, key);
		}


		/**
		 * Returns the example for the option
		 *
		 * @return The example.
		 */
		final String getExample()
		{
			String key = getMainResourceKey() + ".EXAMPLE";
			return Constraint.getString(ComponentDistanceRule.class, key);
		}


		final String getTooltipText()
		{
			// Builds an HTML tooltip: the display name in bold, then the description and the
			// example on separate lines.
			StringBuilder sb = new StringBuilder();
			sb.append("<html><b>");
			sb.append(getDisplayName());
			sb.append("</b><br/>");
			sb.append(getDescription());
			sb.append("<br/>");
			sb.append(getExample());
			sb.append("</html>");
			return sb.toString();
		}

	}

	/**
	 * Values for checking if Components are contained within a valid space grouping.
	 */
	public enum SpaceOrSpaceGroupContainmentType
	{
		/**
		 * Order matches SPACEORSPACEGROUPCONTAINMENTTYPE. getContainmentType falls back to the
		 * first constant when the stored string is not a constant name.
		 */
		IGNORE_SPACE_OR_SPACE_GROUP_CONTAINMENT,
		SPACE,
		SPACE_GROUP;


		@Override
		public String toString()
		{
			return getDescription();
		}


		/**
		 * Returns the localized display name of the option.
		 *
		 * @return The display name.
		 */
		private String getDisplayName()
		{
			// Keyed by the bare name, for example "SPACE_GROUP".
			return Constraint.getString(ComponentDistanceRule.class, name());
		}


		/**
		 * Returns the description for this specific option in the selection list
		 * 
		 * @return The description
		 */
		final String getDescription()
		{
			String key = getMainResourceKey() + ".DESCRIPTION";
			return Constraint.getString(ComponentDistanceRule.class, key);
		}


		/**
		 * Returns the example for this specific option in the selection list
		 * 
		 * @return The example
		 */
		final String getExample()
		{
			String key = getMainResourceKey() + ".EXAMPLE";
			return Constraint.getString(ComponentDistanceRule.class, key);
		}


		/**
		 * Returns the main resource key for the resource keys of this option
		 * 
		 * @return The main resource key
		 */
		private String getMainResourceKey()
		{
			// For example "SpaceOrSpaceGroupContainmentType.SPACE" becomes
			// "SpaceOrSpaceGroupContainmentType.SPACE.DESCRIPTION" in getDescription.
			return "SpaceOrSpaceGroupContainmentType." + name();
		}


		/**
		 * Returns the tooltip text for the option
		 * 
		 * @return The tooltip text for the option
		 */
		public String getTooltipText()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<html><b>");
			sb.append(getDisplayName());
			sb.append("</b><br/>");
			sb.append(getDescription());
			sb.append("<br/>");
			sb.append(getExample());
			sb.append("</html>");
			return sb.toString();
		}
	}

	/**
	 * Defines the top or bottom surfaces of source component and candidate components.
	 *
	 */
	public enum ComponentSurfaces
	{
		/**
		 * The first word picks the source's plane: BottomToBottom and BottomToTop build it at the
		 * source's bottom, the others at its top. What the second word does to the candidate
		 * depends on Above or Below, as set out in getVerticalDistanceFromPlane.
		 */
		TopToBottom, BottomToTop, TopToTop, BottomToBottom;


		@Override
		public String toString()
		{
			return getDisplayName();
		}


		/**
		 * Returns the icon name for selection box.
		 * 
		 * @return The icon name.
		 */
		final String getIconName()
		{
			// For example TopToTop yields "TopToTop.png".
			return name() + ".png";
		}


		String getDisplayName()
		{
			return Constraint.getString(ComponentDistanceRule.class, name());
		}


		/**
		 * Returns the tooltip text for icon and selection list.
		 * 
		 * @return The tooltip text.
		 */
		final String getTooltipText()
		{
			// Unlike the other enums, the tooltip is only the plain display name, with no HTML
			// description or example.
			return getDisplayName();
		}
	}

	// A fixed value keeps streams written earlier readable by readObject, since the default UID
	// would change whenever the class members change.
	private static final long serialVersionUID = -1399417570892318738L;

	/**
	 * Object used during the constraint execution run.
	 * Used in determining the constructions components for checking in ModelSearchTree.
	 * Changed in the rules configuration.
	 */
	FilterParameter rpSourceComponentFilter;

	/**
	 * Object for checking the candidate entities.
	 * Used in ModelSearchTree searches when looking for checkable components.
	 * Changed in the rules configuration.
	 */
	FilterParameter rpTargetComponentFilter;

	/**
	 * A parameter to switch between minimum and maximum checking.
	 */
	BooleanParameter rpCheckMaximumDistance;

	/**
	 * The minimum amount of the target component. For example, if the CE is '1' and less than '1' features are near, it is a special case.
	 */
	IntegerParameter rpMinimumAmount;

	/**
	 * The maximum distance between the checked features.
	 */
	LengthMeasureParameter rpDistanceMax;

	/**
	 * The minimum distance between the checked features.
	 */
	LengthMeasureParameter rpDistanceMin;

	/**
	 * Whether the components should be in the same space, and if so, whether they should be in a space grouping.
	 */
	EnumerationParameter rpSpaceOrSpaceGroupContainmentIn;

	/**
	 * The types of space groupings which are to be considered valid if the Source Component and Target Component need
	 * to be in the same, valid, space grouping.
	 */
	TableParameter rpSpaceGroupTypeNames;

	/**
	 * The way the distance is calculated between components.
	 */
	EnumerationParameter rpOverlappingProjection;

	/**
	 * The top or bottom surfaces of source component and candidate components.
	 */
	EnumerationParameter rpComponentSurfaces;

	/**
	 * The offset of the footprint. Used only when rpOverlappingProjection is one of <B>Above within offset footprint</B> or <B>Below within offset footprint</B>.
	 */
	LengthMeasureParameter rpHorizontalFootprintOffset;


	// The enumeration parameter stores these name strings, not the constants, so every reader
	// converts back with valueOf.
	private static final Object[] SPACEORSPACEGROUPCONTAINMENTTYPE = new Object[] { SpaceOrSpaceGroupContainmentType.IGNORE_SPACE_OR_SPACE_GROUP_CONTAINMENT.name(),
			SpaceOrSpaceGroupContainmentType.SPACE.name(), SpaceOrSpaceGroupContainmentType.SPACE_GROUP.name() };

	// Both arrays are filled in the static block from values(), so their order follows the enum
	// declaration order.
	private static final Object[] DISTANCE_CALCULATION_METHOD_NAMES;
	private static final Object[] COMPONENT_SURFACES;
	// Each entry is name(); for example DISTANCE_CALCULATION_METHOD_NAMES[0] is "Minimum2D" and
	// COMPONENT_SURFACES[0] is "TopToBottom".
	static
	{
		DistanceCalculationMethodType[] values = DistanceCalculationMethodType.values();
		DISTANCE_CALCULATION_METHOD_NAMES = new Object[values.length];
		for (int i = 0; i < values.length; i++)
		{
			DISTANCE_CALCULATION_METHOD_NAMES[i] = values[i].name();
		}
		ComponentSurfaces[] componentSurfacesValues = ComponentSurfaces.values();
		COMPONENT_SURFACES = new Object[componentSurfacesValues.length];
		for (int i = 0; i < componentSurfacesValues.length; i++)
		{
			COMPONENT_SURFACES[i] = componentSurfacesValues[i].name();
		}
	}
	// IDs of classification parameters that readObject folds into the two filter parameters. Any
	// control parameter still carrying one of these IDs is unregistered at the end of readObject.
	private final static HashSet<String> removedParameterIDs;

	/**
	 * Create list of names which are to be removed from list of ControlParameters
	 */
	static {
		removedParameterIDs = new HashSet<>();
		// Suffix 1 goes with the source filter and suffix 2 with the target filter, matching the
		// conversion in readObject.
		removedParameterIDs.add("rpSelectedClassificationNames1");
		removedParameterIDs.add("rpSelectedClassificationNames2");
		removedParameterIDs.add("rpSelectedClassification1");
		removedParameterIDs.add("rpSelectedClassification2");
		removedParameterIDs.add("rpClassification1");
		removedParameterIDs.add("rpClassification2");
	}
	
	// Pairs a candidate with the point pair its distance method wrote, one point for the source
	// and one for the candidate. Instances are saved in visualizationMap. The candidate is
	// transient, so after deserialization it is null, and visualizeSavedVisualizations then skips
	// its elevation adjustment and draws the stored points as they are.
	private static class CandidateAndPoints implements Serializable
	{

		private static final long serialVersionUID = -5508759184235203964L;
		private final transient Entity candidate;
		private final Point p1;
		private final Point p2;


		private CandidateAndPoints(Entity candidate, Point p1, Point p2)
		{
			this.candidate = candidate;
			this.p1 = p1;
			this.p2 = p2;
		}
	}



	// Maps a problem key to the point pairs drawn as dimension lines for that problem. It is null
	// until preCheck creates it or readObject restores it, and assignDecisionState appends to an
	// existing entry rather than replacing it.
	private HashMap<String, CandidateAndPoints[]> visualizationMap = null;


	// Reads fields by name instead of calling defaultReadObject, so a stream that carries fields
	// not declared here, or lacks current ones, still loads. Missing parameters are recreated,
	// values of undeclared fields are converted into the current parameters, and their control
	// parameters are unregistered.
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
	{
		ObjectInputStream.GetField gf = ois.readFields();
		
		// Each undeclared field is read only when the stream's class descriptor lists it;
		// otherwise the step is skipped.
		if (gf.getObjectStreamClass().getField("rpDiscipline1")!=null) {
			EnumerationParameter rpDiscipline1 = (EnumerationParameter)gf.get("rpDiscipline1", null);
			if (rpDiscipline1!=null)
				removeControlParameter(rpDiscipline1);
		}
		
		if (gf.getObjectStreamClass().getField("rpDiscipline2")!=null) {
			EnumerationParameter rpDiscipline2 = (EnumerationParameter)gf.get("rpDiscipline2", null);
			if (rpDiscipline2!=null)
				removeControlParameter(rpDiscipline2);			
		}
		
		// Fields absent from the stream come back as null here and are rebuilt by the null checks
		// below.
		rpMinimumAmount = (IntegerParameter)gf.get("rpMinimumAmount", null);
		rpDistanceMax = (LengthMeasureParameter)gf.get("rpDistanceMax", null);
		rpDistanceMin = (LengthMeasureParameter)gf.get("rpDistanceMin", null);		
		rpSpaceOrSpaceGroupContainmentIn = (EnumerationParameter)gf.get("rpSpaceOrSpaceGroupContainmentIn", null);
		rpSpaceGroupTypeNames = (TableParameter)gf.get("rpSpaceGroupTypeNames", null);
		rpOverlappingProjection = (EnumerationParameter)gf.get("rpOverlappingProjection", null);
		rpComponentSurfaces = (EnumerationParameter)gf.get("rpComponentSurfaces", null);
		rpCheckMaximumDistance = (BooleanParameter)gf.get("rpCheckMaximumDistance", null);
		rpHorizontalFootprintOffset = (LengthMeasureParameter)gf.get("rpHorizontalFootprintOffset", null);
		rpSourceComponentFilter = (FilterParameter)gf.get("rpSourceComponentFilter", null);
		rpTargetComponentFilter = (FilterParameter)gf.get("rpTargetComponentFilter", null);
		
		// If either filter is missing, both are recreated, so a filter that was present is
		// replaced. Each classification and name-table pair is converted into filter content.
		if (rpSourceComponentFilter==null || rpTargetComponentFilter==null) {
			rpSourceComponentFilter = new FilterParameter(this, "rpSourceComponentFilter");
			rpTargetComponentFilter = new FilterParameter(this, "rpTargetComponentFilter");
			
			if (gf.getObjectStreamClass().getField("rpClassification1")!=null) {
				ClassificationParameter cp = (ClassificationParameter)gf.get("rpClassification1", null);
				TableParameter tp = (TableParameter)gf.get("rpSelectedClassificationNames1", null);
				// Moves the classification selection and the selected names into the source
				// filter, then unregisters both converted parameters so they no longer appear
				// among the control parameters.
				rpSourceComponentFilter.convertFilterValue(null, cp, tp, -1, -1, 0);
				removeControlParameter(tp);
				removeControlParameter(cp);
			}
			
			if (gf.getObjectStreamClass().getField("rpClassification2")!=null) {
				ClassificationParameter cp = (ClassificationParameter)gf.get("rpClassification2", null);
				TableParameter tp = (TableParameter)gf.get("rpSelectedClassificationNames2", null);
				rpTargetComponentFilter.convertFilterValue(null, cp, tp, -1, -1, 0);	
				removeControlParameter(tp);
				removeControlParameter(cp);
			}
		}
		
		// Null checks like this one give every parameter a value before any UI or check code reads
		// it.
		if (rpHorizontalFootprintOffset==null)
			rpHorizontalFootprintOffset = new LengthMeasureParameter(this, "rpHorizontalFootprintOffset");
		
		// Seeds the minimum from the maximum's value, so both modes start with the same threshold;
		// for example, a maximum of 1500 gives a minimum of 1500. rpDistanceMax must already be
		// set by this point.
		if (rpDistanceMin==null) {
			rpDistanceMin = new LengthMeasureParameter(this, "rpDistanceMin");
			rpDistanceMin.setValue(rpDistanceMax.getDoubleValue());
		}
		
		// A true value in the boolean field rpIsOverlappingProjectionRequired maps to index 2,
		// Overlapping2D. Otherwise the new parameter keeps its default selection.
		if (rpOverlappingProjection==null) {
			rpOverlappingProjection = new EnumerationParameter(this, "rpOverlappingProjection", DISTANCE_CALCULATION_METHOD_NAMES);
			
			if (gf.getObjectStreamClass().getField("rpIsOverlappingProjectionRequired")!=null) {
				BooleanParameter isOverlappingProjectionRequired = (BooleanParameter)gf.get("rpIsOverlappingProjectionRequired", null);
				if (isOverlappingProjectionRequired.getBooleanValue()) {
					rpOverlappingProjection.getEnumValue().setSelectedItem(DISTANCE_CALCULATION_METHOD_NAMES[2]);
				}
			}			
		}
		
		// The default surfaces follow the method: Below gets BottomToTop and every other method
		// gets TopToBottom.
		if (rpComponentSurfaces==null) {
			rpComponentSurfaces = new EnumerationParameter(this, "rpComponentSurfaces", COMPONENT_SURFACES);
			
			if (DistanceCalculationMethodType.Below.name().equals(rpOverlappingProjection.getEnumValue().getSelectedItem())) {
				rpComponentSurfaces.getEnumValue().setSelectedItem(ComponentSurfaces.BottomToTop.name());
			} else {
				rpComponentSurfaces.getEnumValue().setSelectedItem(ComponentSurfaces.TopToBottom.name());
			}
		}

		// When the stored model's item count differs from the current option count, the model is
		// refilled with the current names and the previous selection is reapplied. With no
		// previous selection, the same Below-based default as above is used.
		DefaultComboBoxModel rpComponentSurfaceModel = rpComponentSurfaces.getEnumValue();
		if (rpComponentSurfaceModel.getSize()!=COMPONENT_SURFACES.length) {
			Object selected = rpComponentSurfaceModel.getSelectedItem();
			rpComponentSurfaceModel.removeAllElements();

			for(Object obj : COMPONENT_SURFACES) {
				rpComponentSurfaceModel.addElement(obj);
			}
			if (selected!=null) 
				rpComponentSurfaceModel.setSelectedItem(selected);
			else {
				if (DistanceCalculationMethodType.Below.name().equals(rpOverlappingProjection.getEnumValue().getSelectedItem())) {
					rpComponentSurfaceModel.setSelectedItem(ComponentSurfaces.BottomToTop.name());
				} else {
					rpComponentSurfaceModel.setSelectedItem(ComponentSurfaces.TopToBottom.name());
				}
			}
		}

		// Same repair for the method list; with no previous selection, index 0 (Minimum2D) is
		// selected.
		DefaultComboBoxModel dmModel = rpOverlappingProjection.getEnumValue();
		if (dmModel.getSize() != DISTANCE_CALCULATION_METHOD_NAMES.length)
		{
			Object selected = dmModel.getSelectedItem();
			dmModel.removeAllElements();
			
			for (Object obj : DISTANCE_CALCULATION_METHOD_NAMES)
				dmModel.addElement(obj);
			
			if (selected!=null) 
				dmModel.setSelectedItem(selected);
			else
				dmModel.setSelectedItem(DISTANCE_CALCULATION_METHOD_NAMES[0]);
		}
		
		// A true value in the boolean field rpIsComponentsInSameApartment maps to SPACE_GROUP;
		// otherwise the default selection stays.
		if (rpSpaceOrSpaceGroupContainmentIn==null) {
			rpSpaceOrSpaceGroupContainmentIn = new EnumerationParameter(this, "rpSpaceOrSpaceGroupContainmentIn", SPACEORSPACEGROUPCONTAINMENTTYPE);
			
			if (gf.getObjectStreamClass().getField("rpIsComponentsInSameApartment")!=null) {
				BooleanParameter isComponentsInSameApartment = (BooleanParameter)gf.get("rpIsComponentsInSameApartment", null);
				if (isComponentsInSameApartment.getBooleanValue())
					rpSpaceOrSpaceGroupContainmentIn.getEnumValue().setSelectedItem(SpaceOrSpaceGroupContainmentType.SPACE_GROUP.name());
			}			
		}
		
		// The single selection of the enumeration field rpSpaceGroupType becomes the table's only
		// row. Without that field the table starts with one "*" row, the same value addRow falls
		// back to.
		if (rpSpaceGroupTypeNames==null) {
			rpSpaceGroupTypeNames = new TableParameter(this, "rpSpaceGroupTypeNames", new String[]{"SpaceGroupType"});
			if (gf.getObjectStreamClass().getField("rpSpaceGroupType")!=null) {
				EnumerationParameter rpSpaceGroupTypeNamesOld = (EnumerationParameter)gf.get("rpSpaceGroupType", null);
				Object selectedItem = rpSpaceGroupTypeNamesOld.getEnumValue().getSelectedItem();
				rpSpaceGroupTypeNames.getTableModel().addRow(new Object[]{selectedItem.toString()});
			} else 
				rpSpaceGroupTypeNames.getTableModel().addRow(new Object[]{"*"});
		}
		
		if (rpCheckMaximumDistance==null)
			rpCheckMaximumDistance = new BooleanParameter(this, "rpCheckMaximumDistance");
		
		// Restored pairs have a null candidate because that field is transient.
		if (gf.getObjectStreamClass().getField("visualizationMap")!=null) {
			visualizationMap = (HashMap) gf.get("visualizationMap", null);
		}
		
		// Final sweep: any control parameter whose ID is listed in removedParameterIDs is
		// unregistered, including ones the conversions above did not reach.
		for (ConstraintParameter cp : getControlParameters()) {
			if (removedParameterIDs.contains(cp.getNameID())) {
				removeControlParameter(cp);
			}
		}
		
	}


	@Override
	protected ConstraintSettingsPanel createSettingsPanel()
	{
		return new ComponentDistanceRuleSettingsPanel(this);
	}

	// Converts the stored name strings into localized display names with a tooltip. A string that
	// is not a constant name is rendered as Minimum3D, the same fallback getDistanceMethod uses.
	private static final class OverlappingProjectionComboBoxRenderer extends DefaultListCellRenderer
	{

		private static final long serialVersionUID = 1L;


		@Override
		public Component getListCellRendererComponent(JList list,
		        Object value,
		        int index,
		        boolean isSelected,
		        boolean cellHasFocus)
		{
			if (value != null && value instanceof String)
			{
				DistanceCalculationMethodType type = null;
				try
				{
					// valueOf throws IllegalArgumentException for names that match no constant,
					// which leads to the Minimum3D fallback.
					type = DistanceCalculationMethodType.valueOf((String) value);
				}
				catch (IllegalArgumentException e)
				{
					// Unexpected on this value
					type = DistanceCalculationMethodType.Minimum3D;
				}
				if (type != null)
				{
					setToolTipText(type.getTooltipText());
					value = type.getDisplayName();
				}
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	// Same conversion for the containment option. It has no catch around valueOf, so only names of
	// existing constants are expected in the model.
	private static final class SpaceOrSpaceGroupContainmentInComboBoxRenderer extends DefaultListCellRenderer
	{

		private static final long serialVersionUID = 1L;


		@Override
		public Component getListCellRendererComponent(JList list,
		        Object value,
		        int index,
		        boolean isSelected,
		        boolean cellHasFocus)
		{
			if (value != null && value instanceof String)
			{
				SpaceOrSpaceGroupContainmentType type = SpaceOrSpaceGroupContainmentType.valueOf((String) value);
				if (type != null)
				{
					setToolTipText(type.getTooltipText());
					value = type.getDisplayName();
				}
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	// Same conversion for the surface option; its tooltip is just the display name.
	private static final class ComponentSurfacesInComboBoxRenderer extends DefaultListCellRenderer
	{

		private static final long serialVersionUID = 1L;


		@Override
		public Component getListCellRendererComponent(JList list,
		        Object value,
		        int index,
		        boolean isSelected,
		        boolean cellHasFocus)
		{
			if (value != null && value instanceof String)
			{
				ComponentSurfaces type = ComponentSurfaces.valueOf((String) value);
				if (type != null)
				{
					setToolTipText(type.getTooltipText());
					value = type.getDisplayName();
				}
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}


	// Wires the UI: renderers for the three enumeration combos, a row-adding panel for the
	// space-group table, and a cell editor for its single column. Without a "spaceGrouping"
	// classification the cells fall back to a plain text field editor.
	protected void initUiComponents()
	{
		rpOverlappingProjection.setRenderer(new OverlappingProjectionComboBoxRenderer());
		rpSpaceOrSpaceGroupContainmentIn.setRenderer(new SpaceOrSpaceGroupContainmentInComboBoxRenderer());
		rpComponentSurfaces.setRenderer(new ComponentSurfacesInComboBoxRenderer());
		
		// Custom settings panel, which fills new rows with a default space grouping classification
		rpSpaceGroupTypeNames.setSettingParameterPanel(new ClassificationNameTableParameterSettingPanel(rpSpaceGroupTypeNames, "spaceGrouping"));
		// Declaring the column's class as Classification is what makes the
		// setDefaultEditor(Classification.class, ...) calls below apply to this column.
		rpSpaceGroupTypeNames.getTableModel().setColumnClass(COLUMN_CDR_SPACE_GROUP_NAMES_COLUMN, Classification.class);
		rpSpaceGroupTypeNames.getTable().setTableHeader(null);
		Classification spaceGroupingClassification = ClassificationPlugin.getInstance().getClassification("spaceGrouping");
		if (spaceGroupingClassification != null)
		{
			TableCellEditor editor = spaceGroupingClassification.getClassificationTableCellEditor();
			rpSpaceGroupTypeNames.getTable().setDefaultEditor(Classification.class, editor);
		}
		else
		{
			rpSpaceGroupTypeNames.getTable().setDefaultEditor(Classification.class, new DefaultCellEditor(new JTextField()));
		}
	}


	// Table panel whose new rows start with the first value of a classification, found either by
	// plugin key or through a parameter; with neither source, or an empty classification, a new
	// row holds "*".
	private static final class ClassificationNameTableParameterSettingPanel extends TableParameterSettingPanel
	{

		private final ClassificationParameter classificationParameter;
		private final String classKey;


		/**
		 * Exactly one source is set in each constructor; addRow checks classKey first.
		 */
		private ClassificationNameTableParameterSettingPanel(TableParameter p, ClassificationParameter classificationParameter)
		{
			super(p);
			this.classificationParameter = classificationParameter;
			this.classKey = null;
		}


		private ClassificationNameTableParameterSettingPanel(TableParameter p, String classKey)
		{
			super(p);
			this.classificationParameter = null;
			this.classKey = classKey;
		}


		/**
		 * For example, with classification values ["A", "B"] and row 2 selected, a row holding "A"
		 * is inserted at index 2 and the selected row moves down; with nothing selected the row is
		 * appended. notifyParameterChange runs last, so listeners see the finished table.
		 */
		public void addRow()
		{
			String value = "*";
			Classification classification = null;
			if (classKey != null)
			{
				classification = ClassificationPlugin.getInstance().getClassification(classKey);
			}
			else if (classificationParameter != null)
			{
				classification = classificationParameter.getClassification();
			}
			if (classification != null)
			{
				String[] all = classification.getAllClassifications();
				if (all.length > 0)
				{
					value = all[0];
				}
			}
			DefaultTableParameterModel dp = getParameter().getTableModel();
			Vector<Object> newRow = new Vector<>(1);
			newRow.add(value);
			int selectedRow = getTable().getSelectedRow();
			if (selectedRow != -1)
			{
				dp.insertRow(selectedRow, newRow);
			}
			else
			{
				dp.addRow(newRow);
			}
			notifyParameterChange();
		}
	}


	/**
	 * Index of the column holding the space group type names.
	 */
	static final int COLUMN_CDR_SPACE_GROUP_NAMES_COLUMN = 0;

	/**
	 * Constructor.
	 */
	public ComponentDistanceRule()
	{
		// Every parameter gets this rule as owner and its own field name as ID. Values come from
		// the parameter classes' defaults, while readObject seeds some of them from fields in the
		// stream.
		rpSourceComponentFilter = new FilterParameter(this, "rpSourceComponentFilter");
		rpTargetComponentFilter = new FilterParameter(this, "rpTargetComponentFilter");
		rpCheckMaximumDistance = new BooleanParameter(this, "rpCheckMaximumDistance");
		rpMinimumAmount = new IntegerParameter(this, "rpMinimumAmount");
		rpDistanceMax = new LengthMeasureParameter(this, "rpDistanceMax");
		rpDistanceMin = new LengthMeasureParameter(this, "rpDistanceMin");
		rpSpaceOrSpaceGroupContainmentIn = new EnumerationParameter(this, "rpSpaceOrSpaceGroupContainmentIn", SPACEORSPACEGROUPCONTAINMENTTYPE);
		rpSpaceGroupTypeNames = new TableParameter(this, "rpSpaceGroupTypeNames", new String[] { "SpaceGroupType" });
		rpOverlappingProjection = new EnumerationParameter(this, "rpOverlappingProjection", DISTANCE_CALCULATION_METHOD_NAMES);
		rpComponentSurfaces = new EnumerationParameter(this, "rpComponentSurfaces", COMPONENT_SURFACES);
		rpHorizontalFootprintOffset = new LengthMeasureParameter(this, "rpHorizontalFootprintOffset");
	}

	// Entities handed to check are expected to be SProduct, since the problem builders cast the
	// source to SProduct to find its storey.
	protected Class<?> getCheckedClass()
	{
		return SProduct.class;
	}

	/**
	 * Filter to check whether an IfcSpace is a valid Space Group
	 * 
	 */
	private final class SpaceGroupFilter implements EntityFilterInterface
	{

		private static final long serialVersionUID = 1L;
		/**
		 * Patterns are read from the table once, when the filter is built; later table edits do
		 * not change this instance.
		 */
		private final String[] groupType;


		private SpaceGroupFilter()
		{
			// List of space grouping group types to be treated as valid
			groupType = getAcceptedSpaceGroupTypes();
		}


		@Override
		public boolean accept(Entity entity)
		{
			// Accepts only spaces flagged as space groups whose group type matches at least one
			// pattern under Operators.MATCHES; a missing type is passed as null.
			if (entity instanceof SSpace)
			{
				SSpace space = (SSpace) entity;
				if (space.isSpaceGroup())
				{
					String gType = space.spaceGroupType.getValue() != null ? space.spaceGroupType.getValue().toString() : null;
					for (int i = 0; i < groupType.length; i++)
					{
						if (Operators.MATCHES.accept(gType, groupType[i]))
						{
							return true;
						}
					}
				}
			}
			return false;
		}
	}


	@Override
	public void preCheck()
	{
		// Runs once before the checks. When containment requires spaces or space groups and the
		// model has none that qualify, a model-level problem is reported, but checking still goes
		// on.
		SpaceOrSpaceGroupContainmentType spaceOption = getContainmentType();
		if (spaceOption == SpaceOrSpaceGroupContainmentType.SPACE)
		{
			if (!(getTargetModel().getEntities(SSpace.class).hasMoreElements()))
			{
				requiredSpaceAreMissing();
			}
		}
		else if (spaceOption == SpaceOrSpaceGroupContainmentType.SPACE_GROUP)
		{
			boolean targetHasRelevantSpaceGroups = getTargetModel().getEntities(SSpace.class, new SpaceGroupFilter()).hasMoreElements();
			if (!targetHasRelevantSpaceGroups)
			{
				requiredSpaceGroupAreMissing();
			}
		}
		// Must exist before check runs, because assignDecisionState reads and writes this map
		// without a null check; recreating it also drops pairs left over from an earlier run.
		visualizationMap = new HashMap<>();
	}


	// Collects the trimmed, non-empty cell strings. For example, the rows " Apartment ", "" and
	// null give ["Apartment"].
	private String[] getAcceptedSpaceGroupTypes()
	{
		DefaultTableParameterModel rpSpaceGroupTypeNamesModel = rpSpaceGroupTypeNames.getTableModel();
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < rpSpaceGroupTypeNamesModel.getRowCount(); i++)
		{
			Object value = rpSpaceGroupTypeNamesModel.getValueAt(i, COLUMN_CDR_SPACE_GROUP_NAMES_COLUMN);
			if (value != null)
			{
				String string = value.toString().trim();
				if (string.length() > 0)
				{
					list.add(string);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}


	// Reports missing space groups and lists every accepted pattern in the comment. The problem is
	// attached to architecture-domain models, or to every model when none has that domain.
	private void requiredSpaceGroupAreMissing()
	{
		String mainCatKey = getString("requiredSpaceGroupAreMissing.CategoryName");
		String problemKey = getString("requiredSpaceGroupAreMissing.ProblemName");
		Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
		problem.setName(problemKey);
		StringBuilder comment = new StringBuilder(getString("requiredSpaceGroupAreMissing.ProblemComment"));
		for (String type : getAcceptedSpaceGroupTypes())
		{
			comment.append("\n- ").append(type);
		}
		problem.setGeneratedComment(comment.toString());
		ProblemCategory mainCat = getCategory(mainCatKey);
		mainCat.setName(mainCatKey);
		mainCat.addIssue(problem);
		boolean modelAdded = false;
		SModel[] models = getTargetModel().findAll(SModel.class, Utils.ACCEPT_ALL_FILTER, false);
		for (int i = 0; i < models.length; i++)
		{
			if (models[i].getDomain() == BuildingIndustryDomains.ARCHITECTURE)
			{
				problem.addEntity(models[i]);
				modelAdded = true;
			}
		}
		if (!modelAdded)
		{
			for (int i = 0; i < models.length; i++)
			{
				problem.addEntity(models[i]);
			}
		}
	}


	// Same reporting and model attachment as requiredSpaceGroupAreMissing, without the pattern
	// list.
	private void requiredSpaceAreMissing()
	{
		String mainCatKey = getString("requiredSpacesAreMissing.CategoryName");
		String problemKey = getString("requiredSpacesAreMissing.ProblemName");
		Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
		problem.setName(problemKey);
		problem.setGeneratedComment(getString("requiredSpacesAreMissing.ProblemComment"));
		ProblemCategory mainCat = getCategory(mainCatKey);
		mainCat.setName(mainCatKey);
		mainCat.addIssue(problem);
		boolean modelAdded = false;
		SModel[] models = getTargetModel().findAll(SModel.class, Utils.ACCEPT_ALL_FILTER, false);
		for (int i = 0; i < models.length; i++)
		{
			if (models[i].getDomain() == BuildingIndustryDomains.ARCHITECTURE)
			{
				problem.addEntity(models[i]);
				modelAdded = true;
			}
		}
		if (!modelAdded)
		{
			for (int i = 0; i < models.length; i++)
			{
				problem.addEntity(models[i]);
			}
		}
	}


	private SpaceOrSpaceGroupContainmentType getContainmentType()
	{
		// The stored string is converted back to a constant. A string that is not a constant name
		// falls back to IGNORE_SPACE_OR_SPACE_GROUP_CONTAINMENT.
		String selected = rpSpaceOrSpaceGroupContainmentIn.getEnumValue().getSelectedItem().toString();
		SpaceOrSpaceGroupContainmentType spaceOption;
		try
		{
			spaceOption = SpaceOrSpaceGroupContainmentType.valueOf(selected);
		}
		catch (Throwable e)
		{
			spaceOption = SpaceOrSpaceGroupContainmentType.IGNORE_SPACE_OR_SPACE_GROUP_CONTAINMENT;
		}
		return spaceOption;
	}


	// Per source entity: find candidates, remove the entity itself and anything linked to it by
	// decomposition, then measure and report. The containment spaces found here are passed along
	// so the later space filtering and problem texts use the same set.
	public void check(Entity entity)
	{
		Collection<SSpace> spaces = Collections.<SSpace> emptyList();
		SpaceOrSpaceGroupContainmentType spaceOption = getContainmentType();
		if (spaceOption != SpaceOrSpaceGroupContainmentType.IGNORE_SPACE_OR_SPACE_GROUP_CONTAINMENT)
		{
			spaces = getSpaceOrSpaceGroup(entity, spaceOption);
		}

		LinkedHashSet<SEntity> candidates = new LinkedHashSet<>();
		// With containing spaces, the search runs inside each space using a fixed tolerance of 500
		// on both axes. The LinkedHashSet merges candidates found in several spaces and keeps them
		// in the order found.
		if (!spaces.isEmpty())
		{
			// We are checking the components that are inside the spaces.
			double tolerance = 500;
			for (SSpace space : spaces)
			{
				ModelSearchTreePlugin.getInstance().search(space, rpTargetComponentFilter.getFilter(), tolerance, tolerance, candidates);
			}
		}
		else
		{
			// Without spaces, the search box starts as the entity's bounding box and is widened
			// per method. The tolerance is twice the threshold, but at least 100: a threshold of
			// 300 gives 600, and a threshold of 20 gives 100.
			Point lower = new Point();
			Point upper = new Point();
			ModelSearchTreePlugin.getInstance().getBounds(entity, lower, upper);

			double xyTol = Math.max(100.0, Math.abs(2.0 * getDistance()));

			DistanceCalculationMethodType method = getDistanceMethod();
			// Above and Below stretch the box only upward or downward by the tolerance, with no
			// horizontal margin; the within-offset variants use the footprint offset as the
			// horizontal margin instead. Minimum3D stretches both ways. Minimum2D, Overlapping2D
			// and Horizontal keep the box height and use the tolerance horizontally. For example,
			// Above with a threshold of 300 raises upper.z by 600 and sets the margin to 0.
			switch (method)
			{
				case Above:
				{
					upper.z += xyTol;
					xyTol = 0;
					break;
				}
				case AboveWithinOffsetFootprint:
				{
					upper.z += xyTol;
					xyTol = rpHorizontalFootprintOffset.getDoubleValue();
					break;
				}
				case Below:
				{
					lower.z -= xyTol;
					xyTol = 0;
					break;
				}
				case BelowWithinOffsetFootprint:
				{
					lower.z -= xyTol;
					xyTol = rpHorizontalFootprintOffset.getDoubleValue();
					break;
				}
				case Minimum3D:
				{
					// Expand the search area vertically
					lower.z -= xyTol;
					upper.z += xyTol;
					break;
				}
				default:
				{
					break;
				}
			}
			ModelSearchTreePlugin.getInstance().search(lower, upper, rpTargetComponentFilter.getFilter(), xyTol, 0, candidates);
		}
		// The entity can pass the target filter itself, so it is removed before it would be
		// measured against itself.
		candidates.remove(entity);

		removeDecomposeRelatedCandidates(entity, candidates);

		checkCandidateDistances((SEntity) entity, candidates, spaces, spaceOption);

	}


	private double getDistance()
	{
		// The active threshold follows the mode: the maximum distance when rpCheckMaximumDistance
		// is set, otherwise the minimum.
		boolean maximum = rpCheckMaximumDistance.getBooleanValue();
		if (maximum)
		{
			return rpDistanceMax.getDoubleValue();
		}
		else
		{
			return rpDistanceMin.getDoubleValue();
		}
	}


	private void removeDecomposeRelatedCandidates(final Entity entity, Collection<SEntity> candidates)
	{
		// Removes candidates decomposing or decomposed by the entity, or sharing a decomposition with it
		Iterator<SEntity> iter = candidates.iterator();
		while (iter.hasNext())
		{
			SEntity candidate = iter.next();
			// A direct decomposition link in either direction removes the candidate outright.
			if (candidate.getRelated(SDecomposes.class).contains(entity) || entity.getRelated(SDecomposes.class).contains(candidate))
			{
				iter.remove();
			}
			else
			{
				// Otherwise, the entity's decomposition-related set is cut down to the members it
				// shares with the candidate's set; any shared member removes the candidate.
				// retainAll changes relatedToEnt, which is fetched again for each candidate.
				@SuppressWarnings("unchecked")
				SortedSet<SEntity> relatedToEnt = entity.getRelated(SDecomposes.class, false, SEntity.class, Integer.MAX_VALUE);
				@SuppressWarnings("unchecked")
				SortedSet<SEntity> relatedToCand = candidate.getRelated(SDecomposes.class, false, SEntity.class, Integer.MAX_VALUE);
				relatedToEnt.retainAll(relatedToCand);
				if (relatedToEnt.size() > 0)
				{
					iter.remove();
				}
			}
		}
	}


	DistanceCalculationMethodType getDistanceMethod()
	{
		DistanceCalculationMethodType result = null;
		try
		{
			// The selection is read afresh on every call, so the many callers during one check all
			// see the current setting.
			String selected = rpOverlappingProjection.getEnumValue().getSelectedItem().toString();
			result = DistanceCalculationMethodType.valueOf(selected);
		}
		catch (IllegalArgumentException e)
		{
			// Unexpected on this value
			result = DistanceCalculationMethodType.Minimum3D;
		}
		return result;
	}


	ComponentSurfaces getComponentSurfacesValue()
	{
		ComponentSurfaces result = null;
		try
		{
			// A string that is not a constant name falls back to TopToBottom.
			String selected = rpComponentSurfaces.getEnumValue().getSelectedItem().toString();
			result = ComponentSurfaces.valueOf(selected);
		}
		catch (IllegalArgumentException e)
		{
			// Unexpected on this value
			result = ComponentSurfaces.TopToBottom;
		}
		return result;
	}


	private void checkCandidateDistances(SEntity entity,
			Collection<SEntity> candidates,
	        Collection<SSpace> spaces,
	        SpaceOrSpaceGroupContainmentType spaceOption)
	{
		ArrayList<CandidateAndPoints> validCandidates = new ArrayList<>();
		ArrayList<CandidateAndPoints> invalidCandidates = new ArrayList<>();

		LengthFormat fmt = UnitSettingPlugin.getInstance().getLengthFormat();

		// here comes the actual distance checking process for creating the list of close components
		for (SEntity candidate : candidates)
		{
			Point p1 = new Point();
			Point p2 = new Point();
			// A negative distance means the method could not measure this pair, for example
			// footprints missing or vertical ranges that do not overlap. Such a candidate lands in
			// neither list and never appears in any problem.
			double distance = getDistance(entity, candidate, p1, p2);
			if (distance >= 0)
			{
				distance = fmt.getFormatValue(distance);
				double distanceRequired = getDistance();
				// Both comparisons include the limit. With a threshold of 1000, a distance of
				// exactly 1000 counts as close enough in maximum mode, and as far enough in
				// minimum mode.
				if (rpCheckMaximumDistance.getBooleanValue())
				{
					if (distance <= distanceRequired)
					{
						validCandidates.add(new CandidateAndPoints(candidate, p1, p2));
					}
					else
					{
						invalidCandidates.add(new CandidateAndPoints(candidate, p1, p2));
					}
				}
				else
				{
					if (distance >= distanceRequired)
					{
						validCandidates.add(new CandidateAndPoints(candidate, p1, p2));
					}
					else
					{
						invalidCandidates.add(new CandidateAndPoints(candidate, p1, p2));
					}
				}
			}
		}

		// In maximum mode the lists mean close enough and too far; in minimum mode
		// invalidCandidates holds components that are too close.
		if (rpCheckMaximumDistance.getBooleanValue())
		{
			// Check if there was the required amount of close enough components
			checkTooFarCandidates(entity, validCandidates, invalidCandidates, spaces, spaceOption);
		}
		else
		{
			if (invalidCandidates.isEmpty())
			{
				// it passed the minimum distance check, so no problem should be created
			}
			else
			{
				// Remove too close components if they are not in the same space or space grouping
				if (spaceOption != SpaceOrSpaceGroupContainmentType.IGNORE_SPACE_OR_SPACE_GROUP_CONTAINMENT)
				{
					// removeCandidatesInWrongSpace removes elements in invalidCandidates, if they're not in same space (group)
					removeCandidatesInWrongSpace(invalidCandidates, spaces, spaceOption);
				}
				// If any too close components remain, report them
				if (!invalidCandidates.isEmpty())
				{
					componentsTooCloseProblem(entity, spaces, invalidCandidates);
				}
			}
		}
	}


	// Draws one dimension line per saved pair of this problem. Pairs that epsilonEquals treats as
	// equal within 1.0 are skipped, so zero distances such as overlapping footprints draw nothing.
	private void visualizeSavedVisualizations(String key, VisualizerInterface visualizer)
	{
		if (visualizationMap != null)
		{
			CandidateAndPoints[] candpAndPoints = visualizationMap.get(key);
			if (candpAndPoints != null && candpAndPoints.length > 0)
			{
				for (CandidateAndPoints cand : candpAndPoints)
				{
					if (cand.p1!=null && cand.p2!=null && !cand.p1.epsilonEquals(cand.p2, 1.0)) {
					
						Point p1 = cand.p1;
						Point p2 = cand.p2;
						
						// Problem keys embed the method name, so this finds 2D results. Their
						// points sit at the source's level; if that lies outside the candidate's
						// elevation range, copies are moved to 1.0 above the candidate's bottom so
						// the line touches it, and the stored pair stays unchanged.
						if (cand.candidate!=null && 
							(key.contains(DistanceCalculationMethodType.Overlapping2D.name()) || key.contains(DistanceCalculationMethodType.Minimum2D.name()))) {
							
							double bottomElevation = QtoUtils.getBottomElevation((SEntity)cand.candidate, false);
							double topElevation = QtoUtils.getTopElevation((SEntity)cand.candidate, false);
							
							// check if the points are inside the candidates elevation
							if (cand.p1.z<bottomElevation || cand.p1.z>topElevation || cand.p2.z<bottomElevation || cand.p2.z>topElevation) {
								p1=new Point(cand.p1);
								p2=new Point(cand.p2);
								
								p1.z=bottomElevation+1.0;
								p2.z=bottomElevation+1.0;								
							}
						}
						
						DimensionVisualizationTask task = new DimensionVisualizationTask(p1, p2);
						visualizer.visualize(task);
					}
				}
			}
		}
	}
	
	
	@Override
	public void visualize(Problem problem, VisualizerInterface visualizer)
	{
		// Draws the base visualization first, then the saved dimension lines, then the problem's
		// own entities solid and the informational ones transparent.
		super.visualize(problem, visualizer);

		String key = problem.getKey().toString();
		visualizeSavedVisualizations(key, visualizer);

		Collection<Entity> entities = problem.getAllInvolvedEntities();
		Collection<Entity> infoEntitities = problem.getForInformationEntities();
		// Informational entities are taken out of the solid set so each entity is drawn only one
		// way.
		entities.removeAll(infoEntitities);
		if (!entities.isEmpty())
		{
			visualizer.visualize(new ComponentVisualizationTask(entities, true));
		}
		if (!infoEntitities.isEmpty())
		{
			TransparentVisualizationTask task = new TransparentVisualizationTask(infoEntitities);
			visualizer.visualize(task);
		}

		// Keys built by this rule end with ";" followed by the entity id; for example
		// "TooCloseComponentsAbove;42" gives id 42, whose footprint is then drawn. Keys without
		// ';' skip the footprint.
		int index = key.lastIndexOf(';');
		if (index >= 0)
		{
			String idString = key.substring(index + 1);
			Entity comp = getTargetModel().find(Integer.parseInt(idString));
			visualizeFootprint(comp, visualizer);
		}

	}


	// Draws, in red, the region the method tests: the offset footprint for the within-offset
	// methods, the edge band for Overlapping2D, or, for Minimum2D, the footprint grown by the
	// threshold over the gray original. Other methods draw nothing. Double.MAX_VALUE marks that no
	// elevation was set, so the entity's bottom elevation is used.
	private void visualizeFootprint(Entity entity, VisualizerInterface visualizer)
	{
		Area redArea = null;
		Area shadowArea = null;
		DistanceCalculationMethodType distanceMethod = getDistanceMethod();
		double presetElevation = Double.MAX_VALUE;
		switch (distanceMethod)
		{
			case AboveWithinOffsetFootprint:
			case BelowWithinOffsetFootprint:
			{
				redArea = new Area();
				presetElevation = getOffsetArea(entity, redArea);
				break;
			}
			case Overlapping2D:
			{
				redArea = getOverlappingArea(entity);
				break;
			}
			case Minimum2D:
			{
				redArea = LayoutPlugin.getAreaCopy(entity);
				LayoutPlugin.resizeArea(redArea, getDistance(), true);
				shadowArea = LayoutPlugin.getAreaCopy(entity);
				break;
			}
			default:
			{
				break;
			}
		}
		if (redArea != null)
		{
			AreaVisualizationTask task = new AreaVisualizationTask();
			if (shadowArea != null)
			{
				task.addAreaAndColor(shadowArea, new Color3f(Color.GRAY));
			}
			task.addAreaAndColor(redArea, new Color3f(Color.RED));
			double elevation = presetElevation != Double.MAX_VALUE ? presetElevation : QtoUtils.getBottomElevation((SEntity) entity, false);
			task.setElevation(elevation);
			visualizer.visualize(task);
		}
	}


	// Fills redArea with the entity's footprint grown by the footprint offset and returns the
	// bounding-box z of the surface the source plane uses: the bottom for BottomToBottom and
	// BottomToTop, otherwise the top.
	private double getOffsetArea(Entity entity, Area redArea)
	{
		redArea.add(LayoutPlugin.getArea(entity));
		LayoutPlugin.resizeArea(redArea, rpHorizontalFootprintOffset.getDoubleValue());
		ComponentSurfaces surface = getComponentSurfacesValue();
		boolean bottomSurface = surface == ComponentSurfaces.BottomToBottom || surface == ComponentSurfaces.BottomToTop;
		Point3d lower = new Point3d();
		Point3d upper = new Point3d();
		ModelSearchTreePlugin.getInstance().getBounds(entity, lower, upper);
		return bottomSurface ? lower.z : upper.z;
	}


	private void componentsTooCloseProblem(Entity entity, Collection<SSpace> nearestSpaces, ArrayList<CandidateAndPoints> candidates)
	{
		// Get storey
		SEntity storey = ConstructionUtils.getNearestStorey((SProduct) entity);
		if (storey == null)
		{
			storey = ConstructionUtils.getStoreyObject((SEntity) entity);
		}

		// Create problem
		String subCategoryKey = "TooCloseComponents";
		String distanceMethod = getDistanceMethod().name();
		// For example, method Minimum3D and entity id 42 give "TooCloseComponentsMinimum3D;42",
		// which visualize later parses for the id.
		String problemKey = subCategoryKey + distanceMethod + ";" + entity.getId();
		Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
		problem.addEntity(entity);

		// Marks each too-close component and saves its point pair under the same key, so visualize
		// can draw it.
		assignDecisionState(problemKey, problem, candidates, DecisionState.UNDEFINED);

		StringBuilder name = new StringBuilder();


		name.append(entity.getDisplayName());
		problem.setName(name.toString());
		LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
		// Positional arguments for the message pattern, in this order: the number of too-close
		// components, the storey name, the entity name and the formatted threshold.
		Object[] args = new Object[] { new Integer(candidates.size()), storey.getDisplayName(), name.toString(), format.format(getDistance()) };

		StringBuilder comment = new StringBuilder();
		comment.append(getString("TooCloseComponents.ProblemComment", args));
		for (CandidateAndPoints candidate : candidates)
		{
			comment.append("\n- ");
			comment.append(candidate.candidate.getDisplayName());
			appendDistance(comment, candidate.p1, candidate.p2);
		}
		problem.setGeneratedComment(comment.toString());

		for (SSpace space : nearestSpaces)
		{
			problem.assignDecisionState(space, DecisionState.INFORMATION);
		}

		// Create category
		ProblemCategory subCategory = getCategory(subCategoryKey + storey.getId());
		subCategory.setName(getString(subCategoryKey + ".CategoryName"));
		subCategory.addIssue(problem);
		// Create storey category
		ProblemCategory mainCategory = getCategory("STOREY" + storey.getId());
		mainCategory.setName(storey.getDisplayName());
		mainCategory.addSubCategory(subCategory);
	}


	// Prints the straight-line length between the stored points rather than the value measured in
	// checkCandidateDistances, so for 2D methods, where both points share one z, it is the planar
	// length.
	private void appendDistance(StringBuilder comment, Point p1, Point p2)
	{
		LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
		double distance = p1.distance(p2);
		comment.append("  ").append(getString("TooCloseComponents.Distance.Name"));
		comment.append("  ").append(format.format(distance));
	}


	private void checkTooFarCandidates(Entity entity,
			ArrayList<CandidateAndPoints> closeEnoughCandidates,
	        ArrayList<CandidateAndPoints> tooFarCandidates,
	        Collection<SSpace> targetSpaces,
	        SpaceOrSpaceGroupContainmentType spaceOption)
	{
		// Without containment, the number of close candidates is compared with the minimum amount;
		// for example, a minimum of 2 with one close candidate reports TooFewComponents, and zero
		// close candidates reports NoCloseComponents. A minimum of 0 never reports.
		if (spaceOption == SpaceOrSpaceGroupContainmentType.IGNORE_SPACE_OR_SPACE_GROUP_CONTAINMENT)
		{
			if (closeEnoughCandidates.size() < rpMinimumAmount.getIntValue())
			{
				// If not even one of the (whole set of the) candidates is
				// (were) physically close enough, or not enough of them...
				createProblem(entity, closeEnoughCandidates, tooFarCandidates);
			}
		}
		else
		{
			// With containment, a source outside any qualifying space or group gets no problem.
			// Otherwise both lists are first cut to candidates sharing one of its spaces or
			// groups, and only then counted.
			if (targetSpaces.isEmpty())
			{
				// Do nothing
			}
			else
			{
				removeCandidatesInWrongSpace(tooFarCandidates, targetSpaces, spaceOption);
				removeCandidatesInWrongSpace(closeEnoughCandidates, targetSpaces, spaceOption);
				if (closeEnoughCandidates.size() < rpMinimumAmount.getIntValue())
				{
					createTooFewComponentsInApartmentProblem(entity, targetSpaces, closeEnoughCandidates, tooFarCandidates);
				}
			}
		}
	}

	private void removeCandidatesInWrongSpace(ArrayList<CandidateAndPoints> candidates,
	        Collection<SSpace> spaces,
	        SpaceOrSpaceGroupContainmentType spaceOption)
	{
		Iterator<CandidateAndPoints> iter = candidates.iterator();
		while (iter.hasNext())
		{
			CandidateAndPoints candidateAndPoints = iter.next();
			// The candidate's own spaces or groups are found with the same option as the source's;
			// an empty overlap with the source's collection drops it.
			Collection<SSpace> candSpaces = getSpaceOrSpaceGroup(candidateAndPoints.candidate, spaceOption);
			candSpaces.retainAll(spaces);
			if (candSpaces.isEmpty())
			{
				iter.remove();
			}
		}
	}


	private boolean isValidSpaceGroupType(SSpace space)
	{
		// Patterns are read from the table on every call, so a changed table takes effect without
		// rebuilding anything.
		Object spaceGroupType = space.spaceGroupType.getValue();
		if (spaceGroupType != null)
		{
			spaceGroupType = spaceGroupType.toString();
		}
		String[] gType = getAcceptedSpaceGroupTypes();
		for (String pattern : gType)
		{
			if (Operators.MATCHES.accept(spaceGroupType, pattern))
			{
				return true;
			}
		}
		return false;
	}


	private Collection<SSpace> getNearestSpaces(Entity entity)
	{
		// A space counts as its own nearest space. Other entities use their SRelatesToSpaces
		// relations, and anything that is not an SEntity has none.
		if (entity instanceof SSpace)
		{
			ArrayList<SSpace> result = new ArrayList<>();
			result.add((SSpace) entity);
			return result;
		}
		if (entity instanceof SEntity)
		{
			return entity.getRelated(SRelatesToSpaces.class, true, SSpace.class);
		}
		return Collections.emptyList();
	}


	// Removes only entries flagged as space groups, changing the passed collection in place, so
	// that SPACE containment compares plain spaces.
	private void removeSpaceGroups(Collection<SSpace> spaces)
	{
		if (!spaces.isEmpty())
		{
			Iterator<SSpace> iter = spaces.iterator();
			while (iter.hasNext())
			{
				SSpace space = iter.next();
				if (space.isSpaceGroup())
				{
					iter.remove();
				}
			}
		}

	}


	// Collects groups reached through Groups relations that pass the accepted patterns; the
	// HashSet merges a group that several spaces share.
	private Collection<SSpace> getSpaceGroups(Collection<SSpace> spaces)
	{
		HashSet<SSpace> result = new HashSet<>();
		for (SSpace space : spaces)
		{
			@SuppressWarnings("unchecked")
			Collection<SSpace> groups = space.getRelated(Groups.class, false, SSpace.class);
			for (SSpace group : groups)
			{
				if (isValidSpaceGroupType(group))
				{
					result.add(group);
				}
			}
		}
		return result;
	}


	// SPACE_GROUP maps the nearest spaces to their valid groups; any other option keeps only the
	// plain spaces.
	public Collection<SSpace> getSpaceOrSpaceGroup(Entity candidate, SpaceOrSpaceGroupContainmentType spaceOption)
	{
		Collection<SSpace> spaces = getNearestSpaces(candidate);
		if (spaceOption == SpaceOrSpaceGroupContainmentType.SPACE_GROUP)
		{
			spaces = getSpaceGroups(spaces);
		}
		else
		{
			removeSpaceGroups(spaces);
		}
		return spaces;
	}

	private void assignDecisionState(String problemKey,
	        Problem problem,
	        Collection<CandidateAndPoints> candidates,
	        DecisionState state)
	{
		// Existing pairs under the same key are kept and new ones appended, so two calls with one
		// key, such as the too-far and close lists, end up drawn together.
		ArrayList<CandidateAndPoints> candPoints = new ArrayList<>(candidates.size());
		CandidateAndPoints[] saved = visualizationMap.get(problemKey);
		if (saved != null)
		{
			Collections.addAll(candPoints, saved);
		}
		for (CandidateAndPoints candidateAndPoints : candidates)
		{
			problem.assignDecisionState(candidateAndPoints.candidate, state);
			if (candidateAndPoints.p1 != null && candidateAndPoints.p2 != null)
			{
				candPoints.add(candidateAndPoints);
			}
		}
		if (!candPoints.isEmpty())
		{
			// Save state of CandidateAndPoints object:
			visualizationMap.put(problemKey, candPoints.toArray(new CandidateAndPoints[candPoints.size()]));
		}
	}


	private void createTooFewComponentsInApartmentProblem(Entity entity,
			Collection<SSpace> bestSpaceGroups,
			Collection<CandidateAndPoints> closeComponentsInApartment,
			ArrayList<CandidateAndPoints> tooFarCandidates)
	{
		// Get containing spaces
		Collection<SSpace> nearestSpaces = !bestSpaceGroups.isEmpty() ? bestSpaceGroups : entity.getRelated(SRelatesToSpaces.class, true, SSpace.class);

		SEntity storey = ConstructionUtils.getNearestStorey((SProduct) entity);
		if (storey == null)
		{
			storey = ConstructionUtils.getStoreyObject((SEntity) entity);
		}

		// Create problem
		String subCategoryKey = "TooFewComponentsInApartment:" + (!nearestSpaces.isEmpty() ? ConstraintUtils.createKeyFromCollection(nearestSpaces.toArray(new SSpace[nearestSpaces.size()])) : "") + ":";
		String distanceMethod = getDistanceMethod().name();
		String problemKey = subCategoryKey + "." + distanceMethod + ";" + entity.getId();
		Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
		// Severity rises to MAJOR when no too-far components remain in the same space or group,
		// that is, when nothing of the target kind was found there at all.
		if (tooFarCandidates.size() > 0)
		{
			problem.setSeverity(IssueSeverity.NORMAL);
		}
		else
		{
			problem.setSeverity(IssueSeverity.MAJOR);
		}
		problem.addEntity(entity);

		// Even if the problem generated for the wrong amount of close
		// components inside the same space (grouping), the close, good
		// components responsible for it are marked
		assignDecisionState(problemKey, problem, closeComponentsInApartment, DecisionState.UNDEFINED);

		StringBuilder name = new StringBuilder();
		name.append(entity.getDisplayName());
		problem.setName(name.toString());
		LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
		// Five positional arguments: the close count, the storey name, the entity name, the
		// formatted threshold and the minimum amount.
		Object[] args = new Object[] { new Integer(closeComponentsInApartment.size()), storey.getDisplayName(), name.toString(), format.format(getDistance()), rpMinimumAmount.getIntValue() };

		StringBuilder comment = new StringBuilder();
		comment.append(getString("TooFewComponentsInApartment.ProblemComment", args));
		for (CandidateAndPoints candidate : closeComponentsInApartment)
		{
			comment.append("\n- ");
			comment.append(candidate.candidate.getDisplayName());
			appendDistance(comment, candidate.p1, candidate.p2);
		}
		problem.setGeneratedComment(comment.toString());

		for (SSpace space : nearestSpaces)
		{
			problem.assignDecisionState(space, DecisionState.INFORMATION);
		}

		// Too-far components are marked only for information, but their point pairs are still
		// saved, so their distances are drawn alongside the close ones.
		assignDecisionState(problemKey, problem, tooFarCandidates, DecisionState.INFORMATION);

		// Create category
		ProblemCategory subCategory = getCategory(subCategoryKey + storey.getId());
		subCategory.setName(getString("TooFewComponentsInApartment.CategoryName", new Object[] { ConstraintUtils.collectionToString(nearestSpaces, true) }));
		subCategory.addIssue(problem);
		// Create storey category
		ProblemCategory mainCategory = getCategory("STOREY" + storey.getId());
		mainCategory.setName(storey.getDisplayName());
		mainCategory.addSubCategory(subCategory);
	}


	// With no close candidate the problem is NoCloseComponents and lists the too-far ones;
	// otherwise it is TooFewComponents and lists the close ones. For example,
	// "NoCloseComponents.Minimum3D;42". Both lists are marked and saved for visualization.
	private void createProblem(Entity entity,
	        ArrayList<CandidateAndPoints> closeCandidates, ArrayList<CandidateAndPoints> tooFarCandidates)
	{
		// Get storey
		SEntity storey = ConstructionUtils.getNearestStorey((SProduct) entity);
		if (storey == null)
		{
			storey = ConstructionUtils.getStoreyObject((SEntity) entity);
		}

		// Create problem

		String subCategoryKey = closeCandidates.isEmpty() ? "NoCloseComponents" : "TooFewComponents";
		String distanceMethod = getDistanceMethod().name();
		String problemKey = subCategoryKey + "." + distanceMethod + ";" + entity.getId();
		Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
		problem.addEntity(entity);

		assignDecisionState(problemKey, problem, tooFarCandidates, DecisionState.UNDEFINED);
		assignDecisionState(problemKey, problem, closeCandidates, DecisionState.INFORMATION);

		StringBuilder name = new StringBuilder();


		LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
		StringBuilder comment = new StringBuilder();
		if (subCategoryKey.contains("NoCloseComponents"))
		{
			name.append(entity.getDisplayName());
			problem.setName(name.toString());
			Object[] argsNoCloseComponents = new Object[] { format.format(getDistance()), name.toString() };
			comment.append(getString("NoCloseComponents.ProblemComment", argsNoCloseComponents));
			for (CandidateAndPoints candidate : tooFarCandidates)
			{
				comment.append("\n- ");
				comment.append(candidate.candidate.getDisplayName());
				appendDistance(comment, candidate.p1, candidate.p2);
			}
		}
		else if (subCategoryKey.contains("TooFewComponents"))
		{
			name.append(entity.getDisplayName());
			problem.setName(name.toString());
			// This pattern takes the name first, unlike the no-close pattern, which starts with
			// the threshold.
			Object[] args = new Object[] { name.toString(), new Integer(closeCandidates.size()), format.format(getDistance()), rpMinimumAmount.getIntValue() };
			comment.append(getString("TooFewComponents.ProblemComment", args));
			for (CandidateAndPoints candidate : closeCandidates)
			{
				comment.append("\n- ");
				comment.append(candidate.candidate.getDisplayName());
				appendDistance(comment, candidate.p1, candidate.p2);
			}
		}
		problem.setGeneratedComment(comment.toString());

		// Create category
		ProblemCategory subCategory = getCategory(subCategoryKey + storey.getId());
		subCategory.setName(getString(subCategoryKey + ".CategoryName"));
		subCategory.addIssue(problem);
		// Create storey category
		ProblemCategory mainCategory = getCategory("STOREY" + storey.getId());
		mainCategory.setName(storey.getDisplayName());
		mainCategory.addSubCategory(subCategory);
	}


	private double getDistance(SEntity entity, SEntity candidate, Point p1, Point p2)
	{
		double distance = 0.0;
		double level = 0.0;
		// Dispatches on the selected method. Every branch writes the point pair into p1 and p2,
		// and a negative result tells the caller that no measurement was made.
		switch (getDistanceMethod())
		{
			case Above:
			case AboveWithinOffsetFootprint:
			case Below:
			case BelowWithinOffsetFootprint:
			{
				distance = getVerticalTriangleDistance(entity, candidate, getDistanceMethod(), p1, p2);
				break;
			}
			case Horizontal:
			{
				distance = getHorizontalTriangleDistance(entity, candidate, p1, p2);
				break;
			}
			case Overlapping2D:
			{
				// getBounds first writes the source's bound into p1, and that z is kept as level.
				// The 2D routine then overwrites both points, and both are set back to level so
				// the dimension line lies at the source's level.
				Java3dPlugin.getInstance().getSceneModel().getBounds(entity, p1, null);
				level = p1.z;
				distance = getOverlappingDistance(entity, candidate, p1, p2);
				p2.z = level;
				p1.z = level;
				break;
			}
			case Minimum2D:
			{
				Java3dPlugin.getInstance().getSceneModel().getBounds(entity, p1, null);
				level = p1.z;
				distance = getPolygonDistance(entity, candidate, p1, p2);
				p2.z = level;
				p1.z = level;
				break;
			}
			default:
			{
				distance = getTriangleDistance(entity, candidate, p1, p2);
				break;
			}
		}
		return distance;
	}


	private double getPolygonDistance(Entity entity, Entity candidate, Point p1, Point p2)
	{
		Point[] footprint1 = LayoutPlugin.getFootprint(entity);
		Point[] footprint2 = LayoutPlugin.getFootprint(candidate);
		// Returns -1 when either footprint is empty. Overlap is tested cheaply by checking a first
		// vertex against the other polygon, then confirmed with a real area intersection; overlap
		// gives 0 with both points on the entity's first vertex.
		if (footprint1.length != 0 && footprint2.length != 0)
		{
			// The footprints overlap, so the distance is zero
			if (GeomUtils2D.pointInPolygon(footprint1[0], footprint2) || GeomUtils2D.pointInPolygon(footprint2[0], footprint1))
			{
				Area area = LayoutPlugin.getAreaCopy(entity);
				area.intersect(LayoutPlugin.getArea(candidate));
				if (!area.isEmpty())
				{
					p1.set(footprint1[0]);
					p2.set(footprint1[0]);
					return 0;
				}
			}
			
			// The polygon routine returns a squared distance and fills the closest points; for
			// example, a squared result of 250000 gives 500.
			return Math.sqrt(GeomUtils2D.polygonPolygonDistanceSqr(footprint1, footprint2, p1, p2));
		}
		return -1;
	}


	private double getTriangleDistance(Entity entity1, Entity entity2, Point p1, Point p2)
	{
		// Minimum3D measures the shortest distance between the two entities' 3D geometry through
		// the component distance plugin.
		return ComponentDistancePlugin.getInstance().getThreeDdistance((SEntity)entity1, (SEntity)entity2, p1, p2, ComponentDistancePlugin.DistanceType.Minimum3D);
	}


	private double getOverlappingDistance(Entity entity, Entity candidate, Point p1, Point p2)
	{
		// A candidate outside the edge band returns Double.MAX_VALUE, which fails the maximum test
		// and passes the minimum test. Inside the band, the plain footprint distance is used.
		Area overlappingArea = getOverlappingArea(entity);
		overlappingArea.intersect(LayoutPlugin.getArea(candidate));
		if (overlappingArea.isEmpty())
		{
			return Double.MAX_VALUE;
		}
		return getPolygonDistance(entity, candidate, p1, p2);
	}


	// The band is the footprint united with one rectangle per consecutive vertex pair i, i+1, each
	// built from the threshold; a footprint of n points gives n-1 rectangles.
	private Area getOverlappingArea(Entity entity)
	{
		Point[] footprint = LayoutPlugin.getFootprint(entity);
		Area entityArea = LayoutPlugin.getAreaCopy(entity);
		double enlargement = getDistance();
		Tuple3d[] rectangle = new Point[] { new Point(), new Point(), new Point(), new Point() };
		ArrayList<Area> segmentAreas = new ArrayList<>();
		for (int i = 0; i < footprint.length - 1; i++)
		{
			Point current = footprint[i];
			Point next = footprint[i + 1];
			GeomUtils2D.getSegmentRectangle(current, next, enlargement, 0, rectangle);
			Area segmentArea = LayoutPlugin.polygonToArea(rectangle);
			segmentAreas.add(segmentArea);
		}
		LayoutPlugin.areaUnion(entityArea, segmentAreas);
		return entityArea;
	}


	/**
	 * Returns vertical distance between two entities calculated from their top
	 * and bottom surfaces.
	 * 
	 * @param entity
	 *            the first entity
	 * @param candidate
	 *            the second entity
	 * @param distanceMethod
	 *            - the distance type (D.Above or D.Below, D.AboveWithinOffsetFootprint, or D.BelowWithinOffsetFootprint)
	 * @param p1
	 *            the point on the plane
	 * @param p2
	 *            the corresponding point on the other entity
	 * @return the distance between the two entities
	 */
	double getVerticalTriangleDistance(SEntity entity, SEntity candidate, DistanceCalculationMethodType distanceMethod, Point p1, Point p2)
	{
		// Only constants built with true may reach this method.
		if (!distanceMethod.isVertical)
			throw new IllegalArgumentException("Distance Method should be vertical. It is:" + distanceMethod);

		Point3d lower = new Point3d();
		Point3d upper = new Point3d();
		Java3dPlugin.getInstance().getSceneModel().getBounds(entity, lower, upper);
		Point3d candidateLower = new Point3d();
		Point3d candidateUpper = new Point3d();
		Java3dPlugin.getInstance().getSceneModel().getBounds(candidate, candidateLower, candidateUpper);

		double distance = -1;

		// Touching pairs are skipped with -1. For Above, the source's bottom is compared with the
		// candidate's top; for example, 3000.0 and 3000.5 differ by less than 1.0. For Below, the
		// source's top is compared with the candidate's bottom.
		if (distanceMethod == DistanceCalculationMethodType.Above || distanceMethod == DistanceCalculationMethodType.AboveWithinOffsetFootprint)
		{
			if (Math.abs(lower.z - candidateUpper.z) < 1.0)
				return distance;
		}
		else if (distanceMethod == DistanceCalculationMethodType.Below || distanceMethod == DistanceCalculationMethodType.BelowWithinOffsetFootprint)
		{
			if (Math.abs(upper.z - candidateLower.z) < 1.0)
				return distance;
		}

		ComponentSurfaces surface = getComponentSurfacesValue();
		// && binds tighter than ||, so this branch covers exactly Above with TopToBottom and Below
		// with BottomToTop; the within-offset methods never take it. It measures only when the
		// footprints overlap, otherwise -1 is returned.
		if (distanceMethod == DistanceCalculationMethodType.Above && surface == ComponentSurfaces.TopToBottom || distanceMethod == DistanceCalculationMethodType.Below &&
				surface == ComponentSurfaces.BottomToTop)
		{
			Area area1 = LayoutPlugin.getArea(entity);
			Area area2 = LayoutPlugin.getArea(candidate);
			Area intersectionArea = new Area(area1);
			intersectionArea.intersect(area2);
			if (!intersectionArea.isEmpty())
			{
				distance = ComponentDistancePlugin.getInstance().getThreeDdistance(entity, candidate, p1, p2,
				        distanceMethod == DistanceCalculationMethodType.Above ? ComponentDistancePlugin.DistanceType.Above : ComponentDistancePlugin.DistanceType.Below);

			}
		}
		else
		{
			// Every other combination uses the plane-based measure, with the footprint offset only
			// for the within-offset methods. A null result leaves -1.
			boolean isVerticalWithoutOffset = distanceMethod == DistanceCalculationMethodType.Above || distanceMethod == DistanceCalculationMethodType.Below;
			double offset = isVerticalWithoutOffset ? 0 : rpHorizontalFootprintOffset.getDoubleValue();
			GeomUtils.VerticalDistanceInfo info = getVerticalDistanceFromPlane(entity, candidate, distanceMethod, offset);
			if (info != null)
			{
				p1.set(info.getP1());
				p2.set(info.getP2());
				return info.getAbsDist();
			}
		}
		return distance;
	}


	GeomUtils.VerticalDistanceInfo getVerticalDistanceFromPlane(SEntity entity, SEntity candidate, DistanceCalculationMethodType distanceMethod, double offset)
	{
		if (!distanceMethod.isVertical)
			throw new IllegalArgumentException("Distance Method should be vertical. It is:" + distanceMethod);

		Area area1 = LayoutPlugin.getArea(entity);
		Area area2 = LayoutPlugin.getArea(candidate);
		// The area is copied before resizing, so the area returned by getArea itself is not grown.
		if (offset != 0)
		{
			area1 = new Area(area1);
			LayoutPlugin.resizeArea(area1, offset, true);
		}
		Area intersectionArea = new Area(area1);
		intersectionArea.intersect(area2);
		// Without any footprint overlap, null is returned and the candidate is not measured.
		if (!intersectionArea.isEmpty())
		{
			ComponentSurfaces surface = getComponentSurfacesValue();
			boolean bottomSurface = surface == ComponentSurfaces.BottomToBottom || surface == ComponentSurfaces.BottomToTop;
			TriangleIterator iter1 = getIteratorFromPlane(area1, entity, bottomSurface);
			if (iter1 != null)
			{
				TriangleIterator iter2 = null;
				switch (distanceMethod)
				{
					case Above:
					case AboveWithinOffsetFootprint:
					{
						// For Above, TopToBottom and BottomToBottom measure against the
						// candidate's full triangles, while BottomToTop and TopToTop use a plane
						// at the candidate's top. For Below, TopToBottom and BottomToBottom use a
						// plane at the candidate's bottom, while BottomToTop and TopToTop use full
						// triangles.
						switch (surface)
						{
							case BottomToBottom:
							{
								// Deliberate fall-through
							}
							case TopToBottom:
							{
								iter2 = Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(candidate);
								break;
							}
							case BottomToTop:
							{
								// Deliberate fall-through
							}
							case TopToTop:
							{
								iter2 = getIteratorFromPlane(area2, candidate, false);
								break;
							}
							default:
							{
								break;
							}
						}
						break;
					}
					case Below:
					case BelowWithinOffsetFootprint:
					{
						switch (surface)
						{
							case BottomToBottom:
							{
								// Deliberate fall-through
							}
							case TopToBottom:
							{
								iter2 = getIteratorFromPlane(area2, candidate, true);
								break;
							}
							case BottomToTop:
							{
								// Deliberate fall-through
							}
							case TopToTop:
							{
								iter2 = Java3dPlugin.getInstance().getSceneModel().getTriangleIterator(candidate);
								break;
							}
							default:
							{
								break;
							}
						}
						break;
					}
					default:
					{
						break;
					}
				}
				GeomUtils.VerticalDistanceInfo info = GeomUtils.verticalDistance(iter1, iter2);

				// Check order of "above" and "below", if needed
				boolean validInfo;
				// Above requires the candidate (second argument) above the source plane, and Below
				// requires the source above the candidate. A result in the wrong order gives null,
				// so the candidate is not measured.
				if (distanceMethod == DistanceCalculationMethodType.AboveWithinOffsetFootprint || distanceMethod == DistanceCalculationMethodType.Above)
				{
					validInfo = info.getOrder() == GeomUtils.VerticalDistanceOrder.SecondAbove;
				}
				else
				{
					validInfo = info.getOrder() == GeomUtils.VerticalDistanceOrder.FirstAbove;
				}
				if (validInfo)
				{
					return info;
				}
			}
		}
		return null;
	}


	// Turns an area into a horizontal triangle set: the largest polygon, plus every hole found in
	// the area, is lifted to the entity's bottom or top bounding z and triangulated. Returns null
	// when the area yields no polygon.
	private TriangleIterator getIteratorFromPlane(Area area1, SEntity entity, boolean bottomSurface)
	{
		// Get inner polygon from those derived from Area:
		List<Point[]> polygons = new ArrayList<>();
		List<Point[]> holes = new ArrayList<>();
		LayoutPlugin.areaToPolygons(area1, polygons, holes);
		if (polygons.size() > 0)
		{
			// Get the biggest one and set its Z-coordinate to the chosen surface of the entity
			Point[] profile = LayoutPlugin.getLargestPolygon(polygons, 0.0);
			Point3d lower = new Point3d();
			Point3d upper = new Point3d();
			ModelSearchTreePlugin.getInstance().getBounds(entity, lower, upper);
			double z = bottomSurface ? lower.z : upper.z;
			for (Point p : profile)
			{
				p.z = z;
			}
			for (Point[] hole : holes)
			{
				for (Point p : hole)
				{
					p.z = z;
				}
			}
			GeometryArray ga = GeometryFactory.getInstance().createPolygon(profile, holes, null);
			return new Java3dTriangleIterator(ga, null);
		}
		return null;
	}


	private double getHorizontalTriangleDistance(SEntity entity, SEntity candidate, Point p1, Point p2)
	{
		Point3d lower = new Point3d();
		Point3d upper = new Point3d();
		Java3dPlugin.getInstance().getSceneModel().getBounds(entity, lower, upper);
		Point3d candidateLower = new Point3d();
		Point3d candidateUpper = new Point3d();
		Java3dPlugin.getInstance().getSceneModel().getBounds(candidate, candidateLower, candidateUpper);
		// Only components whose vertical ranges overlap are measured; touching ranges count as
		// overlapping. For example, a source from 0 to 3000 and a candidate from 3100 to 6000 give
		// -1.
		if (lower.z > candidateUpper.z || upper.z < candidateLower.z)
		{
			return -1;
		}
		else
		{
			return ComponentDistancePlugin.getInstance().getThreeDdistance(entity, candidate, p1, p2, ComponentDistancePlugin.DistanceType.Horizontal);
		}
	}


	/**
	 * Returns the entity filter to be used - if the filter uses materials, classifications,
	 * location or containment, the constraint environment must use the model search tree.
	 * 
	 * @return An entity filter object.
	 */
	public EntityFilterInterface getEntityFilter()
	{
		// The source filter decides which entities check is called for; the target filter is
		// applied separately, inside check.
		return rpSourceComponentFilter.getFilter();
	}
	

/**
 * Returns whether the rule needs to be evaluated.
 * If the check should not be run then comment explains why.
 *
 * @return false if the rule is not to be evaluated, true otherwise
 */
	public boolean isEvaluationPossible() {
		// An empty comment means both filters are usable.
		return getIrrelevantComment().length() == 0;
	}
	
	/**
	 *  Returns the comment to store if the check is not run.
	 *
	 * @return the comment stating why the check was not run
	 */	
	public String getIrrelevantComment() {
		// The source filter's message takes precedence; the target filter is consulted only when
		// the source filter has none.
		String message = ConstraintUtils.getCommonIrrelevantComment(rpSourceComponentFilter);
		if (message.length() > 0) {
			return message;
		}
		message = ConstraintUtils.getCommonIrrelevantComment(rpTargetComponentFilter);
		if (message.length() > 0) {
			return message;
		}
		return "";
	}	
}
