package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.LocationUtils;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceNameListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceNumberListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceTypeListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.utils.classification.ClassificationParameterFilter;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.sai.pmi.IComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Implements a constraint that examines whether the spaces matching with the specified
 * criteria contain the required number of components.
 */
public final class NumberOfComponentsInSpace extends DefaultRule implements EntityFilterInterface
{

	private static final long serialVersionUID = 1209774429421567063L;

	private ClassificationParameter cpSpaceClassification =
		new ClassificationParameter(this, "cpSpaceClassification");
	private ClassificationParameter cpComponentClassification =
		new ClassificationParameter(this, "cpComponentClassification");

	// Column identifiers
	private static final String[] COLUMN_IDS = {
		"SpaceClass", "SpaceType", "SpaceName", "SpaceNumber", "Component", "Min", "Max" };
	private TableParameter cpRequirements =
		new TableParameter(this, "cpRequirements", COLUMN_IDS);

	private LengthMeasureParameter cpVerticalTolerance =
		new LengthMeasureParameter(this, "cpVerticalTolerance");
	private LengthMeasureParameter cpHorizontalTolerance =
		new LengthMeasureParameter(this, "cpHorizontalTolerance");

	/** This is required for optimizing the checking. */
	private transient ClassificationParameterFilter cpSpaceClassiFilter = null;

	/** This indicates whether there are any spaces to check in the model. */
	private transient boolean spacesExist;

	/** The column containing the bases (spaces) of the requirement. */
	private static final int SPACE_USAGE_COLUMN = 0;

	private static final int SPACE_TYPE_COLUMN = 1;

	private static final int SPACE_NAME_COLUMN = 2;

	private static final int SPACE_NUMBER_COLUMN = 3;

	/** The column containing the components of the requirement. */
	private static final int COMPONENT_COLUMN = 4;

	/** The column containing the minimum amount of the components of the requirement. */
	private static final int MIN_COLUMN = 5;

	/** The column containing the maximum amount of the components of the requirement. */
	private static final int MAX_COLUMN = 6;

	/**
	 * Plugin constructor.
	 */
	public NumberOfComponentsInSpace()
	{
		cpRequirements.setDataSourceRequirement(
			DataSourceRequirements.REQUIRED_COMPONENTS_IN_SPACE);
	}

	/**
	 * Java deserialization skips this class's constructor, so anything the constructor sets up has
	 * to be repeated here after the saved fields are restored.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
	{
		ois.defaultReadObject();
		// Add the space type, name and number columns to tables saved without them
		DefaultTableParameterModel tm = cpRequirements.getTableModel();
		// A four-column table has only class, component, min and max. Adding nulls at 1, 2 and 3
		// in turn turns [class, comp, min, max] into [class, null, null, null, comp, min, max], so
		// the column constants fit again. The nulls act as wildcards in matches().
		if (tm.getColumnCount() == 4)
		{
			Vector dataVector = tm.getDataVector();
			for (int i = 0 ; i < tm.getRowCount() ; i++)
			{
				Vector row = (Vector)dataVector.get(i);
				row.insertElementAt(null, SPACE_TYPE_COLUMN);
				row.insertElementAt(null, SPACE_NAME_COLUMN);
				row.insertElementAt(null, SPACE_NUMBER_COLUMN);
			}
			// The column IDs are set after the rows are widened, so the model's column count and
			// row width agree once more.
			cpRequirements.setColumnIDs(COLUMN_IDS);
		}

		cpRequirements.setDataSourceRequirement(
			DataSourceRequirements.REQUIRED_COMPONENTS_IN_SPACE);
	}

	/**
	 * This method is used to initialize and modify cell editors of the table.
	 */
	protected void initUiComponents()
	{
		// The column classes here are marker types. JTable picks a cell editor by column class, so
		// each setDefaultEditor call below only works if its key matches the class set for that
		// column.
		DefaultTableParameterModel tm = cpRequirements.getTableModel();
		tm.setColumnClass(SPACE_USAGE_COLUMN, SSpace.class);
		tm.setColumnClass(SPACE_TYPE_COLUMN, SpaceTypeListModel.class);
		tm.setColumnClass(SPACE_NAME_COLUMN, SpaceNameListModel.class);
		tm.setColumnClass(SPACE_NUMBER_COLUMN, SpaceNumberListModel.class);
		tm.setColumnClass(COMPONENT_COLUMN, IComponent.class);
		tm.setColumnClass(MIN_COLUMN, Integer.class);
		tm.setColumnClass(MAX_COLUMN, Integer.class);
		JTable table = cpRequirements.getTable();
		table.setDefaultEditor(
			SSpace.class, cpSpaceClassification.getClassificationTableCellEditor());
		table.setDefaultEditor(SpaceTypeListModel.class, ConstraintUtils.getSpaceTypeCellEditor());
		table.setDefaultEditor(SpaceNameListModel.class, ConstraintUtils.getSpaceNameCellEditor());
		table.setDefaultEditor(SpaceNumberListModel.class,
			ConstraintUtils.getSpaceNumberCellEditor());
		table.setDefaultEditor(
			IComponent.class, cpComponentClassification.getClassificationTableCellEditor());
	}

	/**
	 * Get the checked class.
	 *
	 * @return Class instance
	 */
	protected Class<? extends Entity> getCheckedClass()
	{
		return SSpace.class;
	}

	/**
	 * Initialize the entity filter for spaces by the classification.
	 */
	@Override
	public void initEntityFilter()
	{
		// Built lazily and only once. The field is transient, so it is null again after
		// deserialization and gets rebuilt on first use.
		if (cpSpaceClassiFilter == null)
		{
			cpSpaceClassiFilter = new ClassificationParameterFilter(
				new Class[]{ SSpace.class }, cpSpaceClassification, cpRequirements,
				SPACE_USAGE_COLUMN);
		}
	}

	/**
	 * This function decides whether the space in question is worth iterating.
	 *
	 * @param entity The entity that is checked.
	 * @return boolean.
	 */
	@Override
	public boolean accept(Entity entity)
	{
		SSpace space = (SSpace)entity;

		// Determine the classifications for the components
		Classification spaceClassification = cpSpaceClassification.getClassificationValue();
		Classification componentClassification = cpComponentClassification.
			getClassificationValue();

		// With either classification unset, every space is rejected. preCheck reports a missing
		// component classification.
		if ((componentClassification != null) && (spaceClassification != null))
		{
			// Resolve the classification values for the space
			String spaceClass = spaceClassification.getClassification(space);
			String type = space.getType(false);
			String name = space.name.getStringValue();
			String number = space.spaceNumber.getStringValue();

			// Find matching rows in the parameter table
			int[] rows = getMatchingRows(spaceClass, type, name, number);

			// Accept the space if we found a row in the requirement table for it
			return (rows.length > 0);
		}

		// A null value from any getter reaches matches() and only satisfies a wildcard pattern in
		// that column.
		return false;
	}

	/**
	 * Function for determining the entity filter for entities.
	 *
	 * @return The entity filter
	 */
	public EntityFilterInterface getEntityFilter()
	{
		return this;
	}

	/**
	 * Return true if the model contains spaces.
	 *
	 * @return True if there are spaces in the model and a requirement is defined.
	 */
	public boolean isEvaluationPossible()
	{
		// A rule with spaces but an empty requirement table is not evaluable. getIrrelevantComment
		// checks the empty table before the missing spaces, so the table message wins when both
		// apply.
		return (getTargetModel().find(SSpace.class) != null)
			&& (cpRequirements.getTableModel().getRowCount() > 0);
	}

	/**
	 * Returns the irrelevant comment of the rule.
	 *
	 * @return Comment string
	 */
	public String getIrrelevantComment()
	{
		String comment = "";
		if (ConstraintUtils.isEmpty(cpRequirements))
		{
			comment = ConstraintUtils.getCommonIrrelevantComment(cpRequirements);
		}
		else if (getTargetModel().find(SSpace.class) == null)
		{
			comment = ConstraintUtils.getCommonIrrelevantComment(new Class[]{ SSpace.class });
		}
		return comment;
	}

	/**
	 * Initialization method before checking the rule.
	 */
	@Override
	public void preCheck()
	{
		super.preCheck();

		// Check that classifications have been selected
		if (cpComponentClassification.getClassificationValue() == null)
		{
			ProblemFactory.createMissingClassificationProblem(this, cpComponentClassification);
		}

		// Check whether there exists any spaces, in case the space classification is set
		if (cpSpaceClassification.getClassificationValue() != null)
		{
			String comment =
				getString("NoComponents.ProblemComment", new Object[] {
					cpSpaceClassification.getClassificationValue(),
					cpSpaceClassification.getName() });
			// spacesExist is only assigned when a space classification is selected. Otherwise it
			// keeps its current value, which is false on a fresh or deserialized instance, and
			// check() then does nothing.
			spacesExist = preCheckCommponents(this, comment);
		}
	}

	/**
	 * Returns a list of row indices from the parameter table which match with
	 * the parameters given to this method.
	 *
	 * @param spaceClass Determined classification value for the space
	 * @param type Determined type value for the space
	 * @param name Determined name string for the space
	 * @param number Determined space number for the space
	 *
	 * @return list of matching row indices
	 */
	private int[] getMatchingRows(String spaceClass, String type, String name, String number)
	{
		// Iterate through the table rows and add matching indices to the list
		ArrayList<Integer> rows = new ArrayList<Integer>();
		TableModel tm = cpRequirements.getTableModel();
		int rowCount = tm.getRowCount();
		// A row applies only if all four space criteria match. One space can match several rows,
		// and each row is checked on its own.
		for (int i = 0 ; i < rowCount ; i++)
		{
			// Add row if all column criteria match
			if (matches(spaceClass, tm.getValueAt(i, SPACE_USAGE_COLUMN)) &&
				matches(type, tm.getValueAt(i, SPACE_TYPE_COLUMN)) &&
				matches(name, tm.getValueAt(i, SPACE_NAME_COLUMN)) &&
				matches(number, tm.getValueAt(i, SPACE_NUMBER_COLUMN)))
			{
				// Use objects for now, convert to int later
				rows.add(new Integer(i));
			}
		}

		// Convert to int[]
		int[] result = new int[rows.size()];
		for (int i = 0 ; i < result.length ; i++)
		{
			result[i] = rows.get(i).intValue();
		}

		return result;
	}

	/**
	 * Compares two strings and returns whether the wildcard or single
	 * asterisk is used as a pattern or if the pattern matches with the
	 * other string.
	 *
	 * @param value First string
	 * @param patternObj Pattern which matches with the string
	 *
	 * @return true or false
	 */
	private static boolean matches(String value, Object patternObj)
	{
		boolean matches = false;
		// Initialize pattern
		String pattern = (patternObj != null) ? patternObj.toString().trim() : null;

		// A null, blank or "*" pattern (after trimming) matches any value, even null. Any other
		// pattern never matches a null value.
		if ((pattern == null) || pattern.equals("") || pattern.equals("*"))
		{
			matches = true;
		}
		else if ((value != null) && Operators.MATCHES.accept(value, pattern))
		{
			matches = true;
		}
		return matches;
	}

	/**
	 * Do the checking for the input space.
	 *
	 * @param entity Entity to check.
	 */
	public void check(Entity entity)
	{
		// In case that there are some spaces for checking
		if (spacesExist)
		{
			SSpace space = (SSpace)entity;

			// Determine the classifications for the component
			Classification spaceClassification = cpSpaceClassification.getClassificationValue();
			Classification componentClassification = cpComponentClassification.
				getClassificationValue();

			if ((componentClassification != null) && (spaceClassification != null))
			{
				// Resolve the classification values for the space
				String spaceClass = spaceClassification.getClassification(space);
				String type = space.getType(false);
				String name = space.name.getStringValue();
				String number = space.spaceNumber.getStringValue();

				// Find matching rows in the requirement table
				int[] rows = getMatchingRows(spaceClass, type, name, number);

				// Iterate through the requirements of the given space
				for (int i = 0 ; i < rows.length ; i++)
				{
					// These are the object that are supposed to be inside the respective space;
					// they may represent either classes or actual classifications
					String componentClass =
						(String)cpRequirements.getValueAt(rows[i], COMPONENT_COLUMN);

					// The casts assume MIN and MAX hold Number values or null.
					// convertDataSourceSolution fills them with Integer.
					Number minNumber = (Number)cpRequirements.getValueAt(rows[i], MIN_COLUMN);
					Number maxNumber = (Number)cpRequirements.getValueAt(rows[i], MAX_COLUMN);

					// A missing minimum means zero and a missing maximum means no limit
					int min = Math.abs((minNumber != null) ? minNumber.intValue() : 0);
					// A missing maximum becomes Integer.MAX_VALUE, so the upper bound never
					// triggers. Negative entries count by magnitude: a minimum of -2 acts as 2.
					int max =
						Math.abs((maxNumber != null) ? maxNumber.intValue() : Integer.MAX_VALUE);

					// Find the components in the space once
					Set<SEntity> components = findComponents(space, componentClass);

					// The problem is raised once per violated row, so a space breaking two rows
					// gets two problems.
					if ((components.size() < min) || (components.size() > max))
					{
						createSpaceProblem(space, getSpaceId(rows[i]), components, componentClass,
							min, max);
					}
				}
			}
		}
	}

	@Override
	protected ConstraintSettingsPanel createSettingsPanel()
	{
		DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel(this, true);
		panel.addParameter(cpSpaceClassification, false);
		panel.addParameter(cpComponentClassification, false);
		panel.addParameter(cpRequirements, false);
		return panel;
	}

	/**
	 * Gets the text identifying a required space.
	 *
	 * @param row table row
	 * @return text for the space
	 */
	private String getSpaceId(int row)
	{
		String spaceClass = (String)cpRequirements.getValueAt(row, SPACE_USAGE_COLUMN);
		String type = (String)cpRequirements.getValueAt(row, SPACE_TYPE_COLUMN);
		String name = (String)cpRequirements.getValueAt(row, SPACE_NAME_COLUMN);
		String number = (String)cpRequirements.getValueAt(row, SPACE_NUMBER_COLUMN);

		StringBuilder string = new StringBuilder();
		// Blank and "*" criteria match every space, so they are left out of the label. Example:
		// class "Office", type "*", name blank, number "101" gives "Office, 101".
		if (spaceClass != null && spaceClass.trim().length() > 0 && !spaceClass.equals("*"))
		{
			if (string.length() > 0)
			{
				string.append(", ");
			}
			string.append(spaceClass.trim());
		}
		if (type != null && type.trim().length() > 0 && !type.equals("*"))
		{
			if (string.length() > 0)
			{
				string.append(", ");
			}
			string.append(type.trim());
		}
		if (name != null && name.trim().length() > 0 && !name.equals("*"))
		{
			if (string.length() > 0)
			{
				string.append(", ");
			}
			string.append(name.trim());
		}
		if (number != null && number.trim().length() > 0 && !number.equals("*"))
		{
			if (string.length() > 0)
			{
				string.append(", ");
			}
			string.append(number.trim());
		}
		return string.toString();
	}

	/**
	 * Finds components of given class that are in the given
	 * space. This is implemented by the nearest spaces relation
	 * of the space.
	 *
	 * @param space space to be checked
	 * @param pattern pattern or wildcard string, defining the desired class
	 * @return set of all matching components in the space
	 */
	private Set<SEntity> findComponents(SSpace space, String pattern)
	{
		Classification classification = cpComponentClassification.getClassificationValue();

		// Find the components related through the nearest spaces relation
		Set<SEntity> components = space.getRelated(
			UserDefinedRelations.NearestSpaces, false, SEntity.class);

		// Filter the components by the classification
		Iterator<SEntity> iter = components.iterator();
		// Non-matching components are removed through the iterator, which allows the set to be
		// changed while it is being iterated. The entities left are the ones counted against min
		// and max.
		while (iter.hasNext())
		{
			SEntity component = iter.next();
			String compClass = classification.getClassification(component);
			// Same wildcard rule as matches(), but compClass is passed on even when null.
			if (pattern == null || pattern.equals("") || pattern.equals("*") ||
				Operators.MATCHES.accept(compClass, pattern))
			{
				// The class matches
			}
			else
			{
				// The class does not match
				iter.remove();
			}
		}
		return components;
	}

	/**
	 * Creates a problem at the priority according to how much the amount of entities differs
	 * from the target amount. All objects of the given amount are related to the problem.
	 *
	 * @param space Space
	 * @param spaceId Id text for the space
	 * @param components Components
	 * @param componentClass Component object class name
	 * @param min Minimum number of components
	 * @param max Maximum number of components
	 */
	private void createSpaceProblem(
		SSpace space, String spaceId, Set<SEntity> components, String componentClass, int min,
		int max)
	{
		ProblemCategory category = null;
		String key = "";
		String location = "";

		// Init problem priority to normal
		IssueSeverity severiry = IssueSeverity.NORMAL;

		// Create storey category
		SEntity storey = ConstructionUtils.getStoreyObject(space);
		// Categories nest as storey, then requirement label, then space. Each level's key adds to
		// the one before, so a space name under two different storeys still gets separate
		// subcategories.
		if (storey != null)
		{
			key = key + storey.getDisplayName();
			category = getCategory(key);
			category.setName(storey.getDisplayName());
			location = location + storey.getDisplayName() + "\n";
		}

		// Create space id category (not required)
		if ((spaceId != null) && !spaceId.equals("") && !spaceId.equals("*"))
		{
			key = key + spaceId;
			if (category == null)
			{
				category = getCategory(key);
			}
			else
			{
				category = getSubCategory(key, category);
			}
			category.setName(spaceId);
		}

		// Create space category
		key = key + space.getDisplayName();
		if (category == null)
		{
			category = getCategory(key);
		}
		else
		{
			category = getSubCategory(key, category);
		}
		category.setName(space.getDisplayName());

		// check() only calls this when the count is out of range, so one of the branches below
		// always replaces this key.
		String problemKey = key;

		// Check which way the amount of components differs from tolerance
		if (components.size() < min)
		{
			if (components.size() == 0)
			{
				problemKey = "NotAtAllProblem";
				severiry = IssueSeverity.MAJOR;
			}
			else
			{
				problemKey = "NotEnoughProblem";
				// The "exactly one short" test comes first, so min 2 with 1 found is MINOR even
				// though 1 <= 2/2. With min 6: 5 found is MINOR, 4 is NORMAL, 3 or fewer is MAJOR.
				// Integer division makes min 5 give MAJOR at 2 or fewer.
				if ((min - components.size()) == 1)
				{
					severiry = IssueSeverity.MINOR;
				}
				else if (components.size() <= min / 2)
				{
					severiry = IssueSeverity.MAJOR;
				}
			}
		}
		else if (components.size() > max)
		{
			if (max == 0)
			{
				problemKey = "ShouldNotHaveProblem";
				severiry = IssueSeverity.MAJOR;
			}
			else
			{
				problemKey = "TooManyProblem";
				// With max 3: 4 found is MINOR, 5 is NORMAL, 6 or more (at least twice max) is
				// MAJOR.
				if ((components.size() - max) == 1)
				{
					severiry = IssueSeverity.MINOR;
				}
				else if (components.size() >= 2 * max)
				{
					severiry = IssueSeverity.MAJOR;
				}
			}
		}

		if (componentClass == null)
		{
			componentClass = "*";
		}

		// Create information for the problem comment and name
		Object[] args = {
			space.getDisplayName(), spaceId, componentClass, Integer.toString(components.size()),
			Integer.toString(min), Integer.toString(max) };

		// The key includes the outcome, component pattern, count and limits, so different results
		// for the same space and row give different problem keys.
		key = key + problemKey + "." + componentClass + "." + components.size() + "." + min + "."
			+ max;

		Problem prob = createProblem(key, severiry);
		prob.setSorterKey(problemKey + "." + components.size());
		prob.setName(getString(problemKey + ".ProblemName", args));
		prob.setGeneratedComment(getString(problemKey + ".ProblemComment", args));
		// The location shows the storey name on its own line above the space name when a storey
		// exists.
		prob.setLocation(location + space.getDisplayName());

		// Add the space to the location of the problem
		Set<SSpace> spaces = new HashSet<SSpace>(1);
		spaces.add(space);
		LocationUtils.createRelationsBetweenProblemAndLocations(prob, spaces);

		prob.addEntity(space);
		prob.addInvolvedEntities(components);

		category.addIssue(prob);
	}

	/** Copies the rows of the data source solution into the requirement table. */
	public void convertDataSourceSolution(DataSourceSolution solution, TableParameter parameter)
	{
		if (parameter.equals(cpRequirements))
		{
			DefaultTableParameterModel sourceModel = solution.getTableModel();
			DefaultTableParameterModel targetModel = parameter.getTableModel();

			// Existing rows are discarded, so the solution replaces the table rather than merging
			// into it.
			targetModel.setRowCount(0);

			for (int i = 0 ; i < sourceModel.getRowCount() ; i++)
			{
				// Take values from the solution model
				String space = (String)sourceModel.getValueAt(i, SPACE_USAGE_COLUMN);
				String spaceType = (String)sourceModel.getValueAt(i, SPACE_TYPE_COLUMN);
				String spaceName = (String)sourceModel.getValueAt(i, SPACE_NAME_COLUMN);
				String spaceNumber = (String)sourceModel.getValueAt(i, SPACE_NUMBER_COLUMN);
				String component = (String)sourceModel.getValueAt(i, COMPONENT_COLUMN);
				Integer min = (Integer)sourceModel.getValueAt(i, MIN_COLUMN);
				Integer max = (Integer)sourceModel.getValueAt(i, MAX_COLUMN);

				// Add the values to the new row
				Vector<Object> row = new Vector<Object>(COLUMN_IDS.length);
				// Vector.add(index, value) needs index <= size. These adds must stay in ascending
				// column order, and the source model is read with the same column indices.
				row.add(SPACE_USAGE_COLUMN, space);
				row.add(SPACE_TYPE_COLUMN, spaceType);
				row.add(SPACE_NAME_COLUMN, spaceName);
				row.add(SPACE_NUMBER_COLUMN, spaceNumber);
				row.add(COMPONENT_COLUMN, component);
				row.add(MIN_COLUMN, min);
				row.add(MAX_COLUMN, max);

				targetModel.addRow(row);
			}
		}
	}
}
