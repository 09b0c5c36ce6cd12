/*
 * Checks building storeys against a table of maximum fire compartment areas, keyed by building
 * fire class and compartment usage type, with separate limits for sprinklered and unsprinklered
 * compartments. The hasFireCompartements flag is set by preCheck and by initEntityFilter and then
 * read by accept, so one of them must run before storeys are filtered. check then handles each
 * accepted storey: for every fire compartment it finds a limit through getLimitArea and compares
 * it with the rounded area. Each finding becomes a problem placed in a category whose sorter key
 * orders it among the others. convertDataSourceSolution fills the same table from an external data
 * source.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPluginTask;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class FireCompartmentAreaConstraint extends DefaultRule implements EntityFilterInterface
{

	static final long                    serialVersionUID                     = 5547072851799497194L;

	/**
	 * Sorter keys for the issue categories: the inadequate-information kinds get 50, 40 and 30 and
	 * the too-large category gets 10, so sorting by key keeps each kind together in this fixed
	 * relative order.
	 */
	private static final Double          NO_DATA_SORTER_KEY                   = 50d;

	private static final Double          NOT_FIRE_COMPARTMENT_SORTER_KEY      = 40d;

	private static final Double          NO_USAGETYPE_CAT_SORTER_KEY          = 30d;

	private static final Double          TOO_LARGE_SORTER_KEY                 = 10d;

	/**
	 * The limit table has four columns in this order; the column index constants below must match
	 * it, because both getLimitArea and convertDataSourceSolution read cells by those indices.
	 */
	TableParameter                       cpFireCompartmentAreas               = new TableParameter(
		this, "fireCompartmentAreas", new String[] { "buildingFileClass", "fireCompartmentType",
			"notSprinklered", "sprinklered" });

	/**
	 * Transient, so it is not kept across serialization; it holds its value only after preCheck or
	 * initEntityFilter has run on the current model.
	 */
	transient boolean                    hasFireCompartements;

	/**
	 * Column indices shared by the source and target tables in convertDataSourceSolution and by
	 * getLimitArea; the two area columns also receive AreaFormat in initUiComponents.
	 */
	private static int                   BUILDING_TYPE_COLUMN                 = 0;

	private static int                   FIRE_COMPARTMENT_TYPE_COLUMN         = 1;

	private static int                   NOT_SPRINKLERED_AREA_COLUMN          = 2;

	private static int                   SPRINKLERED_AREA_COLUMN              = 3;

	public FireCompartmentAreaConstraint()
	{
		this.cpFireCompartmentAreas.setDataSourceRequirement(DataSourceRequirements.FIRE_COMPARTMENT_AREAS);
	}

	// Restores the data source requirement after deserialization
	private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException,
		java.io.IOException
	{
		// defaultReadObject has to run first so that cpFireCompartmentAreas is restored before the
		// requirement is set on it.
		ois.defaultReadObject();
		this.cpFireCompartmentAreas.setDataSourceRequirement(DataSourceRequirements.FIRE_COMPARTMENT_AREAS);
	}

	public EntityFilterInterface getEntityFilter()
	{
		// The rule acts as its own filter, so initEntityFilter and accept decide which storeys
		// reach check.
		return this;
	}

	protected Class<? extends Entity> getCheckedClass()
	{
		return SBuildingStorey.class;
	}

	@Override
	public void initEntityFilter()
	{
		// The count covers the whole target model, so a single fire compartment anywhere makes
		// storeys eligible.
		if (this.getTargetModel().getComponentCount(SFireCompartment.class, true) == 0)
		{
			this.hasFireCompartements = false;
		}
		else
		{
			this.hasFireCompartements = true;
		}
	}

	/**
	 * Accepts only building storeys that have walls, provided the model has fire compartments and
	 * the building fire rating contains some non-space character.
	 */
	@Override
	public boolean accept(Entity entity)
	{
		if (this.hasFireCompartements)
		{
			String fr = this.getBuildingFireRating();
			// A null or blank building rating rejects every storey; preCheck reports that case
			// once as a building-level issue instead.
			return fr != null && !fr.trim().equals("") &&
				!((SBuildingStorey) entity).getRelated(SContains.class, true, SWall.class).isEmpty();
		}
		return false;
	}

	/**
	 * Return the building storeys that have, or contain fire compartments with, problems of the
	 * given state and severity.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Entity> getComponentsWithProblems(DecisionState state, IssueSeverity severity)
	{

		Collection<Problem> problems = this.getProblems();

		HashSet<Entity> stories = new HashSet<Entity>();

		for (Problem problem : problems)
		{
			// A null severity matches problems of every severity.
			if (severity != null && severity != problem.getSeverity())
				continue;

			Collection<Entity> entities;
			// With no state given, every entity except those in the INFORMATION state is
			// collected.
			if (state != null)
			{
				entities = problem.getEntitiesWithState(state);
			}
			else
			{
				entities = problem.getEntitiesWithoutState(DecisionState.INFORMATION);
			}

			for (Entity entity : entities)
			{
				// Problems on fire compartments are mapped to their storeys, and problems on
				// storeys are kept as they are. The set keeps each storey only once.
				if (entity instanceof SFireCompartment)
				{
					stories.addAll(entity.getRelated(SContains.class, false, SBuildingStorey.class));
				}
				else if (entity instanceof SBuildingStorey)
				{
					stories.add(entity);
				}
			}
		}

		return stories;
	}

	protected void initUiComponents()
	{
		DefaultTableParameterModel tableModel = this.cpFireCompartmentAreas.getTableModel();

		// Only the two area columns get a formatter; the class and type columns keep the model's
		// default column class.
		tableModel.setColumnClass(FireCompartmentAreaConstraint.NOT_SPRINKLERED_AREA_COLUMN,
			AreaFormat.class);
		tableModel.setColumnClass(FireCompartmentAreaConstraint.SPRINKLERED_AREA_COLUMN,
			AreaFormat.class);

	}

	@Override
	public void getDefaultPluginTasks(Collection<PluginTask> newTasks)
	{
		super.getDefaultPluginTasks(newTasks);
		// Runs the default tasks first, then adds the fire compartment compartmentation task.
		newTasks.add(new CompartmentationPluginTask(CompartmentationPluginTask.Type.FireCompartment));
	}

	public void convertDataSourceSolution(DataSourceSolution solution, TableParameter parameter)
	{
		DefaultTableParameterModel sourceModel = solution.getTableModel();
		DefaultTableParameterModel targetModel = parameter.getTableModel();

		// Clearing the target first makes the data source replace the table rather than append to
		// it.
		targetModel.setRowCount(0);
		String buildingClass = null;

		for (int i = 0; i < sourceModel.getRowCount(); i++)
		{
			// When a cell is empty, it's value comes from the above cell
			if (sourceModel.getValueAt(i, BUILDING_TYPE_COLUMN) != null)
			{
				// Example: source rows (A, office, 1600, empty) and (empty, storage, 800, 1200)
				// become (A, office, 1600, 1600) and (A, storage, 800, 1200).
				buildingClass = (String) sourceModel.getValueAt(i, BUILDING_TYPE_COLUMN);
			}
			String usageType = (String) sourceModel.getValueAt(i, FIRE_COMPARTMENT_TYPE_COLUMN);
			Double area1 = (Double) sourceModel.getValueAt(i, NOT_SPRINKLERED_AREA_COLUMN);
			Double area2 = (Double) sourceModel.getValueAt(i, SPRINKLERED_AREA_COLUMN);

			// A missing sprinklered limit falls back to the unsprinklered one; a missing
			// unsprinklered limit stays null.
			if (area2 == null)
				area2 = area1;

			// Skip invalid rows.
			if (usageType == null || (area1 == null && area2 == null) || buildingClass == null)
				continue;

			// A row with only a sprinklered area is still kept, with a null unsprinklered cell;
			// getLimitArea then yields -1 for unsprinklered compartments, which produces a
			// missing-limit issue.
			Vector row = new Vector();
			row.add(BUILDING_TYPE_COLUMN, buildingClass);
			row.add(FIRE_COMPARTMENT_TYPE_COLUMN, usageType);
			row.add(NOT_SPRINKLERED_AREA_COLUMN, area1);
			row.add(SPRINKLERED_AREA_COLUMN, area2);
			targetModel.addRow(row);
		}
	}

	public boolean isEvaluationPossible()
	{
		// Evaluation needs at least one wall in the target model, and getIrrelevantComment names
		// walls as the missing class.
		if (this.getTargetModel().getComponentCount(SWall.class, true) > 0)
		{
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public String getIrrelevantComment()
	{
		Class[] classes = { SWall.class };
		return ConstraintUtils.getCommonIrrelevantComment(classes);
	}

	public boolean hasSettingsPanel()
	{
		return true;
	}

	public String getBuildingFireRating()
	{
		String rating = "";
		// The rating comes from the factory's current model, not from getTargetModel. Only the
		// first building enumerated is read, and the result is an empty string when there is no
		// model or no building.
		Model model = ProductModelFactory.getInstance().getModel();
		if (model != null)
		{
			Enumeration<?> entities = model.getEntities(SBuilding.class);
			if (entities.hasMoreElements())
			{
				SBuilding build = (SBuilding) entities.nextElement();
				rating = build.fireRating.getStringValue();
			}
		}
		return rating;
	}

	@Override
	public void preCheck()
	{
		// With no compartments at all, a single building-wide issue is raised and the fire class
		// check is skipped.
		if (this.getTargetModel().getComponentCount(SFireCompartment.class, true) == 0)
		{
			createNoFireCompartmentIssue(null);
			this.hasFireCompartements = false;
			return;
		}

		this.hasFireCompartements = true;

		String fr = this.getBuildingFireRating();
		// A blank rating gets a NO_FIRE_CLASS issue here; because accept rejects every storey in
		// that case, check never sees a storey without a rating.
		if (fr == null || fr.trim().equals(""))
		{
			createNoFireClassIssue();
		}
	}

	public void check(Entity entity)
	{
		SBuildingStorey sto = (SBuildingStorey) entity;

		// A storey with walls but no fire compartments gets its own issue, and its compartments
		// are not checked.
		if (sto.getRelated(SContains.class, true, SFireCompartment.class).size() == 0)
		{
			createNoFireCompartmentIssue(sto);
			return;
		}

		// Get the fire class of the building
		String fireClass = this.getBuildingFireRating();

		// Check the fire compartments
		Iterator<?> iterator = sto.getRelated(SContains.class, true, SFireCompartment.class)
			.iterator();
		// accept admitted this storey, so fireClass is non-blank and getLimitArea can call
		// equalsIgnoreCase on it.
		while (iterator.hasNext())
		{
			SFireCompartment fc = (SFireCompartment) iterator.next();

			// Looking for the usage type of the fire compartment
			String usaget = fc.useClass.getStringValue();

			if (usaget == null || usaget.trim().equals(""))
			{
				createNoTypeIssue(fc);
				continue;
			}

			// -1 is the not-found sentinel returned by getLimitArea.
			double limitArea = this.getLimitArea(usaget, fireClass, fc.sprinklered.getBooleanValue());

			if (limitArea == -1)
			{
				createNoLimitAreaIssue(usaget, fireClass, fc);
				continue;
			}

			// The area is rounded in square meters before the comparison; an area equal to the
			// limit passes, and only a strictly larger area is flagged.
			double myRoundedArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue(fc.area
				.getDoubleValue());
			if (myRoundedArea > limitArea)
			{
				createTooLargeFireCompartmentIssue(fc, myRoundedArea, limitArea);
			}
		}
	}

	private double getLimitArea(String usaget, String fireClass, boolean sprinklered)
	{
		DefaultTableParameterModel tableModel = this.cpFireCompartmentAreas.getTableModel();

		// Matching ignores case, and every matching row is read, so the last matching row that
		// holds a number sets the result; a matching row with a non-numeric cell leaves the
		// earlier value in place.
		double value = -1;
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			String buildingClass = (String) tableModel.getValueAt(i,
				FireCompartmentAreaConstraint.BUILDING_TYPE_COLUMN);
			String usageType = (String) tableModel.getValueAt(i,
				FireCompartmentAreaConstraint.FIRE_COMPARTMENT_TYPE_COLUMN);
			if (fireClass.equalsIgnoreCase(buildingClass) &&
				usaget.equalsIgnoreCase(usageType))
			{

				if (sprinklered)
				{
					Object valueAt = tableModel.getValueAt(i,
						FireCompartmentAreaConstraint.SPRINKLERED_AREA_COLUMN);
					if (valueAt instanceof Number)
					{
						value = ((Number) valueAt).doubleValue();
					}
				}
				else
				{
					Object valueAt = tableModel.getValueAt(i,
						FireCompartmentAreaConstraint.NOT_SPRINKLERED_AREA_COLUMN);
					if (valueAt instanceof Number)
					{
						value = ((Number) valueAt).doubleValue();
					}

				}
			}
		}
		return value;
	}

	// /////////// Issue creation methods
	// ////////////////////////////////////////////////////////////

	private void createNoFireClassIssue()
	{

		String probKey = "NO_FIRE_CLASS";
		Problem prob = this.createProblem(probKey, IssueSeverity.NORMAL);
		prob.setName(this.getString("issueNoBuildingFireClassName"));

		SBuilding build = this.getTargetModel().find(SBuilding.class);

		if (build != null)
		{
			prob.addEntity(build);
		}

		prob.setGeneratedComment(this.getString("issueNoBuildingFireClassDesc"));

		String catKey = "Inadequate_information";
		ProblemCategory probCat = this.getCategory(catKey);
		probCat.setSorterKey(FireCompartmentAreaConstraint.NO_DATA_SORTER_KEY);
		probCat.addIssue(prob);
		probCat.setName(this.getString("catInadequateInformation"));
	}

	private void createNoFireCompartmentIssue(SBuildingStorey sto)
	{
		String probKey = "NOT_FIRE_COMPARTMENT_AT_ALL";
		if (sto != null)
		{
			// Adding the storey's toString makes the key differ for each storey, while the
			// building-wide case uses one fixed key.
			probKey = "NOT_FIRE_COMPARTMENT" + sto.toString();
		}
		Problem prob = this.createProblem(probKey, IssueSeverity.NORMAL);

		if (sto == null)
		{
			prob.setName(this.getString("issueNoFireCompartmentsAtAllName"));
			SBuilding build = this.getTargetModel().find(SBuilding.class);
			if (build != null)
			{
				prob.addEntity(build);
			}
			prob.setGeneratedComment(this.getString("issueNoFireCompartmentsAtAllDesc"));
		}
		else
		{
			Object[] args = { sto.getDisplayName() };

			prob.setName(this.getString("issueNoFireCompartmentsInStoreyName", args));
			prob.addEntity(sto);
			prob.setGeneratedComment(this.getString("issueNoFireCompartmentsInStoreyDesc", args));
		}

		String catKey = "NOT_FIRE_COMPARTMENT";
		String mainCatKey = "Inadequate_information";
		ProblemCategory mainCat = this.getCategory(mainCatKey);
		// This issue is placed in a subcategory under the inadequate-information category, not in
		// that category itself.
		ProblemCategory subCat = this.getSubCategory(catKey, mainCat);
		subCat.setSorterKey(FireCompartmentAreaConstraint.NOT_FIRE_COMPARTMENT_SORTER_KEY);
		subCat.addIssue(prob);
		subCat.setName(this.getString("catNoFireCompartments"));

		mainCat.setName(this.getString("catInadequateInformation"));
	}

	private void createNoTypeIssue(SFireCompartment fc)
	{

		// The same key is used for every compartment without a usage type.
		String probKey = "NOUSAGETYPE";
		Problem prob = this.createProblem(probKey, IssueSeverity.NORMAL);
		prob.setName(this.getString("issueFireCompartmentsWithoutTypeName"));

		prob.addEntity(fc);
		prob.setGeneratedComment(this.getString("issueFireCompartmentsWithoutTypeDesc"));

		String catKey = "NO_USAGETYPE_CAT";
		String mainCatKey = "Inadequate_information";
		ProblemCategory mainCat = this.getCategory(mainCatKey);
		ProblemCategory subCat = this.getSubCategory(catKey, mainCat);
		subCat.setSorterKey(FireCompartmentAreaConstraint.NO_USAGETYPE_CAT_SORTER_KEY);
		subCat.addIssue(prob);
		subCat.setName(this.getString("catNoUsageTypes"));

		mainCat.setName(this.getString("catInadequateInformation"));
	}

	private void createNoLimitAreaIssue(String usaget, String fireClass, SFireCompartment fc)
	{

		// The key joins fire class and usage type, so compartments missing the same table entry
		// share one key.
		String probKey = "NOLIMITAREA" + fireClass + usaget;
		Problem prob = this.createProblem(probKey, IssueSeverity.NORMAL);

		Object[] args = { fireClass, usaget };

		prob.setName(this.getString("issueMissingAreaLimitsName", args));

		prob.addEntity(fc);
		prob.setGeneratedComment(this.getString("issueMissingAreaLimitsDesc", args));

		String catKey = "Inadequate_information";
		ProblemCategory probCat = this.getCategory(catKey);
		probCat.setSorterKey(FireCompartmentAreaConstraint.NO_DATA_SORTER_KEY);
		probCat.addIssue(prob);
		probCat.setName(this.getString("catInadequateInformation"));
	}

	private void createTooLargeFireCompartmentIssue(SFireCompartment fc, double myRoundedArea,
		double limitArea)
	{
		AreaFormat aform = UnitSettingPlugin.getInstance().getAreaFormat();
		String myArea = aform.format(myRoundedArea);

		String usageT = fc.useClass.getStringValue();

		// The key combines usage type and formatted area, so two compartments with the same type
		// and the same displayed area get the same key.
		String probKey = "TOOLARGEFIRECOMPARTMENT_" + usageT + myArea;

		Problem prob = this.createProblem(probKey, IssueSeverity.MAJOR);
		Object[] args = { myArea, usageT, aform.format(limitArea) };

		prob.setName(this.getString("issueTooLargeFireCompartmentName", args));

		prob.addEntity(fc);
		String comment = this.getString("issueTooLargeFireCompartmentDesc", args);

		// For an unsprinklered compartment, a hint is added when the sprinklered limit would cover
		// its area. Example: area 1800, unsprinklered limit 1600 and sprinklered limit 3200 add
		// the hint. A missing sprinklered limit gives -1, which is smaller than any area, so no
		// hint is added.
		if (!fc.sprinklered.getBooleanValue())
		{
			String fireClass = this.getBuildingFireRating();
			double limit = this.getLimitArea(usageT, fireClass, true);
			if (limit >= myRoundedArea)
			{
				comment += " " + this.getString("issueTooLargeFireCompartmentSprinkleredAddDesc");
			}
		}

		prob.setGeneratedComment(comment);

		// Within the too-large category, problems sort by their rounded area.
		prob.setSorterKey(new Double(myRoundedArea));

		String catKey = "TOO_LARGE";
		ProblemCategory probCat = this.getCategory(catKey);
		probCat.setSorterKey(FireCompartmentAreaConstraint.TOO_LARGE_SORTER_KEY);
		probCat.addIssue(prob);
		probCat.setName(this.getString("catTooLargeFireCompartments"));
	}

}
