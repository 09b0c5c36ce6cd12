/*
 * Checks, for each building storey, how many of its contained spaces match the rows of a
 * user-edited requirement table and raises an issue when a matched combination has too many, too
 * few or no spaces, and one issue for every space that matches no row. preCheck turns the table
 * into requiredValues by keeping rows whose storey pattern fits some storey and merging rows of
 * the same pattern; check then runs once per storey against that shared list, and postCheck clears
 * it and rewrites the wording of extra-space issues, so the three must run in that order. The
 * space-group selection decides whether group spaces, ordinary spaces or both are counted, in the
 * check and in the report alike. readObject upgrades older stored forms of the parameters,
 * getReportParameters builds a per-storey count table of the whole model, and
 * convertDataSourceSolution fills the requirement table from an external data source.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceNameListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceNumberListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceTypeListModel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * ConstraintDescription<br>
 * This constraint checks the number of spaces of certain type on each building storey.<br>
 * <br>
 * The checked values and the required amounts are defined using a table
 * control parameter.<br>
 * The constraint supports space groups, and there is a control parameter selecting if also spaces
 * within groups are checked, or if only space groups are checked.
 * <p>
 * It is possible to give only classification filter value for constraint, then all
 * spaces of all types are checked.
 */
public final class SpaceCountsOnEachBuildingStoreyConstraint
		extends DefaultRule implements ParameterChangedListener, EntityFilterInterface {

	static final long serialVersionUID = -520828974388839565L;

	/**
	 * Requirement rows built by preCheck, one six-slot vector per row in the column order below:
	 * trimmed storey pattern, classification, type, name and number, where an empty criterion
	 * accepts anything, and a positive Integer count. It is null until the first preCheck and is
	 * emptied by postCheck.
	 */
	private transient Vector<Vector<Object>> requiredValues;

	/**
	 * Column positions shared by the parameter table, the requiredValues rows and, for the first
	 * two positions, the report rows.
	 */
	private static final int BUILDINGSTOREYCOLUMN = 0;

	private static final int SPACECLASSICOLUMN = 1;

	private static final int SPACETYPECOLUMN = 2;

	private static final int SPACENAMECOLUMN = 3;

	private static final int SPACENUMBERCOLUMN = 4;

	private static final int SPACECOUNTCOLUMN = 5;

	/**
	 * Set when an accepted table row has a non-blank type (or name, for isNameUsed); cleared by
	 * parameterChanged. getReportParameters reads both flags to decide which report columns exist.
	 */
	private transient boolean isTypeUsed = false;

	private transient boolean isNameUsed = false;

	/**
	 * Prefixes for category and problem keys; each is joined with the storey text, so a storey
	 * gets one subcategory per issue kind.
	 */
	private static final String TOO_MANY_SPACES = "tooManySpaces";

	private static final String TOO_FEW_SPACES = "tooFewSpaces";

	private static final String NO_SPACES = "noSpaces";

	private static final String EXTRA_SPACES = "extraSpaces";

	/**
	 * Stored with the rule; readObject treats a value below 1, including a stream without this
	 * field, as the older table layout and converts it.
	 */
	public int versionInStream = 1;

	/**
	 * Declare ControlParameter of this constraint.
	 */
	private TableParameter cpReqValues =
			new TableParameter(this, "requiredValues",
			                   new String[]{"buildingStorey", "spaceClassi", "spaceType", "spaceName", "spaceNumber", "count"});

	/**
	 * Selection values of the space-group setting. check and the report compare against the first
	 * and third only, so ALSO_SPACEGROUPS counts both ordinary spaces and group spaces.
	 */
	private static Object[] alternatives = {"NO_SPACE_GROUPS", "ALSO_SPACEGROUPS", "ONLY_SPACEGROUPS"};

	private EnumerationParameter cpSpaceGroupsCheck =
			new EnumerationParameter(this, "spaceGroupsCheck", alternatives);

	/**
	 * The classification parameter for this rule..
	 */
	private ClassificationParameter rpClassification =
			new ClassificationParameter(this, "rpClassification");

	/**
	 * The same data source requirement is set again at the end of readObject, because
	 * deserialization runs neither this constructor nor the field initializers.
	 */
	public SpaceCountsOnEachBuildingStoreyConstraint() {
		cpReqValues.setDataSourceRequirement(DataSourceRequirements.SPACE_LIST);
	}

	/**
	 * check casts its entity to SBuildingStorey, which depends on this class being the checked
	 * one.
	 */
	protected Class<?> getCheckedClass() {
		return SBuildingStorey.class;
	}

	public EntityFilterInterface getEntityFilter() {
		return this;
	}

	/**
	 * No entity is filtered out; the storey pattern matching happens in preCheck and check
	 * instead.
	 */
	@Override
	public boolean accept(final Entity entity) {
		return true;
	}

	/**
	 * Restores fields one by one from the stream so that older forms with missing or different
	 * fields still load. Since deserialization skips this class's initializers, every parameter
	 * field has to be assigned here, from the stream or freshly created.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ObjectInputStream.GetField gf = ois.readFields();
		ObjectStreamClass osc = gf.getObjectStreamClass();

		rpClassification = (ClassificationParameter) gf.get("rpClassification", null);
		if (rpClassification == null) {
			rpClassification = new ClassificationParameter(this, "rpClassification");
		}

		// Stays null when the stream holds no table; the null branch below then creates an empty
		// six-column table.
		cpReqValues = (TableParameter) gf.get("cpReqValues", null);

		// for upgrading older version parameters

		versionInStream = gf.get("versionInStream", 0);
		// Older layout: only old column 2 is carried over, into the name column 3 of a new
		// six-column table; all other cells of each row start empty. For example, a row whose
		// column 2 held "Office" becomes a row with spaceName "Office" and no count, so preCheck
		// drops it until a count is entered.
		if (versionInStream < 1) {
			DefaultTableParameterModel model = cpReqValues.getTableModel();

			// first, dispose the old parameters
			removeControlParameter(cpReqValues);

			// then initialize new versions of them
			cpReqValues = new TableParameter(this, "requiredValues",
			                                 new String[]{"buildingStorey", "spaceClassi", "spaceType", "spaceName", "spaceNumber", "count"});
			DefaultTableParameterModel newMod = cpReqValues.getTableModel();
			// Creates as many empty rows as the old table had before copying the single column
			// into them.
			newMod.setRowCount(model.getRowCount());

			for (int i = 0; i < model.getRowCount(); i++) {
				newMod.setValueAt(model.getValueAt(i, 2), i, 3);
			}

			versionInStream = 1;
		}

		if (cpReqValues == null) {
			cpReqValues =
					new TableParameter(this, "requiredValues",
					                   new String[]{"buildingStorey", "spaceClassi", "spaceType", "spaceName", "spaceNumber", "count"});
		}
		else if (cpReqValues.getTableModel().getColumnCount() < 6) {
			// Five-column tables lack the classification column: each row is rebuilt by inserting
			// "*" at position 1 and shifting old columns 1-4 to 2-5. For example [storey, type,
			// name, number, 3] becomes [storey, "*", type, name, number, 3].
			ArrayList<Object> rows = new ArrayList<Object>();
			for (int i = 0; i < cpReqValues.getTableModel().getRowCount(); i++) {
				Vector<Object> row = new Vector<Object>();
				row.add(0, cpReqValues.getTableModel().getValueAt(i, 0));
				row.add(1, "*");
				row.add(2, cpReqValues.getTableModel().getValueAt(i, 1));
				row.add(3, cpReqValues.getTableModel().getValueAt(i, 2));
				row.add(4, cpReqValues.getTableModel().getValueAt(i, 3));
				row.add(5, cpReqValues.getTableModel().getValueAt(i, 4));
				rows.add(row);
			}

			// first, dispose the old parameters
			removeControlParameter(cpReqValues);

			// then initialize new versions of them
			cpReqValues =
					new TableParameter(this, "requiredValues",
					                   new String[]{"buildingStorey", "spaceClassi", "spaceType", "spaceName", "spaceNumber", "count"});

			// insert rows
			DefaultTableParameterModel mod = cpReqValues.getTableModel();
			for (int i = 0; i < rows.size(); i++) {
				mod.addRow((Vector) rows.get(i));
			}
		}

		// Stays true unless an older stream stored the boolean group setting as false. Each field
		// name is first looked up in the stream's class description, because asking GetField for a
		// name the stream lacks throws IllegalArgumentException instead of returning a default.
		boolean checkSpaceGroups = true;
		if (osc.getField("cpCheckSpaceGroups") != null) {
			BooleanParameter checkGroupsParameter = (BooleanParameter) gf.get("cpCheckSpaceGroups", null);
			checkSpaceGroups = checkGroupsParameter.getBooleanValue();
			//dispose parameter
			removeControlParameter(checkGroupsParameter);
		}
		if (osc.getField("cpSpaceGroupsCheck") != null) {
			cpSpaceGroupsCheck = (EnumerationParameter) gf.get("cpSpaceGroupsCheck", null);
		}
		else {
			cpSpaceGroupsCheck = new EnumerationParameter(this, "spaceGroupsCheck", alternatives);

			// Only a stored false needs translating; a stored true keeps whatever the new
			// enumeration parameter selects at creation.
			if (!checkSpaceGroups) {
				cpSpaceGroupsCheck.getEnumValue().setSelectedItem("NO_SPACE_GROUPS");
			}
		}

		// Needed here as in the constructor, since the constructor is not run for a deserialized
		// instance and a replaced table would lack the requirement.
		cpReqValues.setDataSourceRequirement(DataSourceRequirements.SPACE_LIST);
	}

	/**
	 * Each column class set here selects the JTable default editor registered below for that
	 * class, so the two lists must stay in step. The storey column gets a combo box of the model's
	 * storeys, the classification column the classification parameter's editor, and the group
	 * setting shows the resource text "spaceGroupsCheck.<value>.NAME" rather than the raw value.
	 */
	protected void initUiComponents() {
		cpReqValues.getTableModel().setColumnClass(BUILDINGSTOREYCOLUMN, SBuildingStorey.class);
		cpReqValues.getTableModel().setColumnClass(SPACECLASSICOLUMN, Classification.class);
		cpReqValues.getTableModel().setColumnClass(SPACETYPECOLUMN, SpaceTypeListModel.class);
		cpReqValues.getTableModel().setColumnClass(SPACENAMECOLUMN, SpaceNameListModel.class);
		cpReqValues.getTableModel().setColumnClass(SPACENUMBERCOLUMN, SpaceNumberListModel.class);
		cpReqValues.getTableModel().setColumnClass(SPACECOUNTCOLUMN, Integer.class);

		JTable table =
				((TableParameterSettingPanel) cpReqValues.getSettingParameterPanel()).getTable();

		StoreyListModel storeyListModel = new StoreyListModel();
		TableCellEditor editor = rpClassification.getClassificationTableCellEditor();
		table.setDefaultEditor(Classification.class, editor);
		table.setDefaultEditor(SpaceTypeListModel.class, ConstraintUtils.getSpaceTypeCellEditor());
		table.setDefaultEditor(SpaceNameListModel.class, ConstraintUtils.getSpaceNameCellEditor());
		table.setDefaultEditor(SpaceNumberListModel.class, ConstraintUtils.getSpaceNumberCellEditor());
		table.setDefaultEditor(SBuildingStorey.class, new ComboBoxPanelCellEditor(storeyListModel, storeyListModel, true));
		cpSpaceGroupsCheck.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(final JList list, Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
				value = getString("spaceGroupsCheck." + value + ".NAME");
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
	}

	/**
	 * Combo box model for the storey column: lists SBuildingStorey entities and shows each by its
	 * display name.
	 */
	private static class StoreyListModel extends AbstractComboBoxPanelModel {
		private static final long serialVersionUID = 1L;

		protected Class<?> getInfoClass() {
			return SBuildingStorey.class;
		}

		protected Object getInfoValue(final Object object) {
			return ((SBuildingStorey) object).getDisplayName();
		}
	}

	/**
	 * Any parameter change clears both flags; they are set again by the next preCheck or report
	 * build from the current table.
	 */
	public void parameterChanged(final ParameterChangedEvent e) {
		isNameUsed = false;
		isTypeUsed = false;
	}

	@Override
	public void preCheck() {
		// Created once and reused; postCheck only empties it.
		if (requiredValues == null) {
			requiredValues = new Vector<Vector<Object>>();
		}

		// Without a chosen classification, the first row whose classification cell is not a
		// match-any value raises one missing-classification problem, then the scan stops.
		if (rpClassification.getClassification() == null) {
			DefaultTableParameterModel tm = cpReqValues.getTableModel();
			for (int i = 0; i < tm.getRowCount(); i++) {
				String classification = (String) tm.getValueAt(i, SPACECLASSICOLUMN);
				if (!ConstraintUtils.isMatchAnyString(classification)) {
					ProblemFactory.createMissingClassificationProblem(this, rpClassification);
					break;
				}
			}
		}

		Model targetModel = getTargetModel();
		DefaultTableParameterModel tableModel = cpReqValues.getTableModel();
		// Each table row is accepted only if some storey of the target model matches its storey
		// pattern; rows matching no storey are dropped. The stored key stays the trimmed pattern,
		// so check matches it again against every storey.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			SBuildingStorey storey = null;
			String spaceClassi = null;
			String spaceType = null;
			String spaceName = null;
			String spaceNumber = null;
			Integer reqAmount = null;

			// Get building storey name and try to match it to IFC building storey entities
			String name = (String) tableModel.getValueAt(i, BUILDINGSTOREYCOLUMN);
			if (name != null) {
				name = name.trim();
			}

			Enumeration<SBuildingStorey> allStoreys = targetModel.getEntities(SBuildingStorey.class);
			while (allStoreys.hasMoreElements()) {
				SBuildingStorey testStorey = allStoreys.nextElement();
				if (nameMatches(testStorey, name)) {
					storey = testStorey;
					break;
				}
			}

			// The storey entity must be found at this point
			if (storey != null) {
				// A row needs at least one of the four criteria cells non-empty; this test is on
				// the untrimmed text, so a cell holding only spaces passes it.
				boolean specOk = false;
				try {
					spaceClassi = (String) tableModel.getValueAt(i, SPACECLASSICOLUMN);
					spaceType = (String) tableModel.getValueAt(i, SPACETYPECOLUMN);
					spaceName = (String) tableModel.getValueAt(i, SPACENAMECOLUMN);
					spaceNumber = (String) tableModel.getValueAt(i, SPACENUMBERCOLUMN);
					if (spaceClassi == null) {
						spaceClassi = "";
					}
					if (spaceType == null) {
						spaceType = "";
					}
					if (spaceName == null) {
						spaceName = "";
					}
					if (spaceNumber == null) {
						spaceNumber = "";
					}
					if (!spaceClassi.equals("")) {
						specOk = true;
					}
					if (!spaceType.equals("")) {
						specOk = true;
					}
					if (!spaceName.equals("")) {
						specOk = true;
					}
					if (!spaceNumber.equals("")) {
						specOk = true;
					}
					// Unlike specOk, the flags use the trimmed text.
					if (!spaceType.trim().equals("")) {
						isTypeUsed = true;
					}
					if (!spaceName.trim().equals("")) {
						isNameUsed = true;
					}

					// The count starts at -1: an Integer cell is used as is, a String cell is
					// parsed, and any other value keeps -1. If parsing throws, the catch below
					// also leaves -1, and a failed cast of a criteria cell leaves the count null
					// with specOk possibly false.
					reqAmount = new Integer(-1);
					if (tableModel.getValueAt(i, SPACECOUNTCOLUMN) instanceof Integer) {
						reqAmount = (Integer) tableModel.getValueAt(i, SPACECOUNTCOLUMN);
					}
					else if (tableModel.getValueAt(i, SPACECOUNTCOLUMN) instanceof String) {
						reqAmount = new Integer(Integer.parseInt((String) tableModel.getValueAt(i, SPACECOUNTCOLUMN)));
					}
				}
				catch (Exception e) {
					e.printStackTrace(); //NOPMD
				}
				// Only rows with some criterion and a count above zero become requirements; a
				// count of 0 or less leaves the row out.
				if (specOk && reqAmount != null && reqAmount.intValue() > 0) {
					addRowToRequireVector(name, spaceClassi.trim(), spaceType.trim(), spaceName.trim(), spaceNumber.trim(),
					                      reqAmount);
				}
			}
		}
	}

	/**
	 * Uses the entity's name attribute and falls back to the display name when that is null; the
	 * pattern semantics are those of Operators.MATCHES.
	 */
	private boolean nameMatches(final SBuildingStorey storey, final String namePattern) {
		String storeyName = storey.name.getStringValue();
		if (storeyName == null) {
			storeyName = storey.getDisplayName();
		}

		return Operators.MATCHES.accept(storeyName, namePattern);
	}

	/**
	 * Merges a new requirement into the first existing row that has the same storey pattern text
	 * and whose own four criteria are each empty or equal to the new ones, adding the counts;
	 * otherwise appends a new row. For example an existing ("1*", "", "Office", "", "", 2) absorbs
	 * ("1*", "A", "Office", "", "", 3) and becomes count 5, while an existing classification "A"
	 * does not absorb a new empty one.
	 */
	private void addRowToRequireVector(final String namePattern, final String spaceClassi, final String spaceType,
			final String spaceName, final String spaceNumber, final Integer reqAmount) {
		Enumeration<Vector<Object>> enu = requiredValues.elements();
		boolean rowExists = false;
		while (enu.hasMoreElements()) {
			Vector<Object> rowVector = enu.nextElement();
			if (rowVector.get(BUILDINGSTOREYCOLUMN).equals(namePattern)) {
				boolean classiOk = false;
				boolean typeOk = false;
				boolean nameOk = false;
				boolean numberOk = false;

				if (rowVector.get(SPACECLASSICOLUMN).equals("")) {
					classiOk = true;
				}
				else if (rowVector.get(SPACECLASSICOLUMN).equals(spaceClassi)) {
					classiOk = true;
				}
				if (rowVector.get(SPACETYPECOLUMN).equals("")) {
					typeOk = true;
				}
				else if (rowVector.get(SPACETYPECOLUMN).equals(spaceType)) {
					typeOk = true;
				}
				if (rowVector.get(SPACENAMECOLUMN).equals("")) {
					nameOk = true;
				}
				else if (rowVector.get(SPACENAMECOLUMN).equals(spaceName)) {
					nameOk = true;
				}
				if (rowVector.get(SPACENUMBERCOLUMN).equals("")) {
					numberOk = true;
				}
				else if (rowVector.get(SPACENUMBERCOLUMN).equals(spaceNumber)) {
					numberOk = true;
				}
				// Now we have potential combination.
				if (classiOk && typeOk && nameOk && numberOk) {
					// The stored count is an Integer, since only addRowToRequireVector writes
					// these rows.
					int count = ((Integer) rowVector.get(SPACECOUNTCOLUMN)).intValue() + reqAmount.intValue();
					rowVector.set(SPACECOUNTCOLUMN, new Integer(count));
					rowExists = true;
					break;
				}
			}
		}
		if (!rowExists) {
			Vector<Object> rowVector = new Vector<Object>();
			rowVector.add(BUILDINGSTOREYCOLUMN, namePattern);
			rowVector.add(SPACECLASSICOLUMN, spaceClassi);
			rowVector.add(SPACETYPECOLUMN, spaceType);
			rowVector.add(SPACENAMECOLUMN, spaceName);
			rowVector.add(SPACENUMBERCOLUMN, spaceNumber);
			rowVector.add(SPACECOUNTCOLUMN, reqAmount);

			requiredValues.add(rowVector);
		}
	}

	@Override
	public void postCheck() {
		// Emptied so that the next preCheck starts its merging from an empty list.
		requiredValues.clear();

		// Rewrite the descriptions of extra space issues with the storey and the number of involved spaces
		Iterator<?> categoryIterator = getCategories().iterator();
		while (categoryIterator.hasNext()) {
			Category cat = (Category) categoryIterator.next();
			Iterator<?> subCategoryIterator = cat.getSubCategories().iterator();
			while (subCategoryIterator.hasNext()) {
				Category subCat = (Category) subCategoryIterator.next();
				// The extra-space subcategory is found by comparing its name with the text of the
				// extraSpacesSubCat key; only the first such subcategory in each category is
				// rewritten.
				if (subCat.getName().equals(getString("extraSpacesSubCat"))) {
					Iterator<Issue> issueIterator = subCat.getIssues().iterator();
					while (issueIterator.hasNext()) {
						Problem prob = (Problem) issueIterator.next();
						// The involved count is reduced by one for the storey entity that
						// createExtraSpaceIssue adds to every such problem next to its space.
						Object[] args = {cat.getName(), String.valueOf(prob.getAllInvolvedEntities().size() - 1), prob.getName(), ""}; //NOPMD
						prob.setGeneratedComment(getString("extraSpacesDesc", args));
					}

					break;
				}
			}
		}
	}

	/**
	 * The evaluation is possible if the target contains building storeys and spaces and the
	 * parameter table contains data.<br>
	 * It is possible to give only classification filter value for constraint, then all
	 * spaces of all types are checked.
	 */
	public boolean isEvaluationPossible() {
		// Evaluation needs at least one storey, at least one space and at least one table row;
		// filled rows are not checked for validity here.
		boolean possible = true;
		Model model = getTargetModel();

		if (model.getComponentCount(SBuildingStorey.class, true) == 0
				|| model.getComponentCount(SSpace.class, true) == 0) {
			possible = false;
		}
		else if (cpReqValues.getTableModel().getRowCount() == 0) {
			possible = false;
		}
		return possible;
	}

	/**
	 * Tests the same conditions in the same order as isEvaluationPossible, so the last branch
	 * stands for an empty requirement table.
	 */
	public String getIrrelevantComment() {
		String comment = "";
		Model model = getTargetModel();

		if (model.getComponentCount(SBuildingStorey.class, true) == 0) {
			comment = getString("IRRELEVANT.NoStoreys");
		}
		else if (model.getComponentCount(SSpace.class, true) == 0) {
			comment = ConstraintUtils.getCommonIrrelevantComment(new Class[]{SSpace.class});
		}
		else {
			comment = getString("IRRELEVANT.NoRows");
		}

		return comment;
	}

	/**
	 * Checks the counts of the spaces contained in the given building storey.
	 */
	public void check(final Entity entity) {
		// Works in three passes: sort each contained space into a bucket of the first requirement
		// row it satisfies or into the extra list, compare each requirement row that fits this
		// storey with its bucket's size, then report the extra spaces. requiredValues must already
		// have been built by preCheck.
		SBuildingStorey storey = (SBuildingStorey) entity;

		ArrayList<SpaceTypesOnStorey> spaceTypes = new ArrayList<SpaceTypesOnStorey>();
		ArrayList<SSpace> extraSpaces = new ArrayList<SSpace>();

		// NO_SPACE_GROUPS excludes group spaces, ONLY_SPACEGROUPS excludes ordinary spaces, and
		// ALSO_SPACEGROUPS keeps both.
		boolean checkGroups = true;
		if (cpSpaceGroupsCheck.getEnumValue().getSelectedItem().equals("NO_SPACE_GROUPS")) {
			checkGroups = false;
		}

		boolean checkNormalSpaces = true;
		if (cpSpaceGroupsCheck.getEnumValue().getSelectedItem().equals("ONLY_SPACEGROUPS")) {
			checkNormalSpaces = false;
		}

		for (SSpace aSpace : storey.getRelated(SContains.class, true, SSpace.class)) {
			boolean isInList = false;

			boolean isGroup = aSpace.isSpaceGroup();
			// && binds tighter than ||, so a space is skipped when it is a group and groups are
			// excluded, or an ordinary space and ordinary spaces are excluded.
			if (isGroup && !checkGroups || !isGroup && !checkNormalSpaces) {
				continue;
			}
			// Classification
			// Ensure that some name exists for a space
			Classification usageClassi = rpClassification.getClassification();
			String spaceClassi = null;
			if (usageClassi != null) {
				spaceClassi = usageClassi.getClassification(aSpace);
			}
			// "Undefined" gives a non-null value both when no classification is chosen and when
			// the classification yields none for this space.
			if (spaceClassi == null) {
				spaceClassi = "Undefined";
			}
			// Space values are trimmed because requirement criteria were trimmed in preCheck.
			String spaceType = aSpace.getType(true);
			String spaceName = aSpace.name.getStringValue();
			String spaceNumber = aSpace.spaceNumber.getStringValue();
			spaceType = spaceType == null ? "" : spaceType.trim();
			spaceName = spaceName == null ? "" : spaceName.trim();
			spaceNumber = spaceNumber == null ? "" : spaceNumber.trim();

			String reqSpaceClassi = "";
			String reqSpaceType = "";
			String reqSpaceName = "";
			String reqSpaceNumber = "";
			// A space is counted under the first row that accepts it, so with overlapping rows on
			// one storey a later row never receives a space an earlier row took. After a break the
			// reqSpace variables hold that row's criteria.
			for (Vector<Object> values : requiredValues) {
				String namePattern = (String) values.get(BUILDINGSTOREYCOLUMN);
				if (!nameMatches(storey, namePattern)) {
					continue;
				}

				reqSpaceClassi = (String) values.get(SPACECLASSICOLUMN);
				reqSpaceType = (String) values.get(SPACETYPECOLUMN);
				reqSpaceName = (String) values.get(SPACENAMECOLUMN);
				reqSpaceNumber = (String) values.get(SPACENUMBERCOLUMN);

				// Classification
				boolean classiOk = ConstraintUtils.isValueIncluded(reqSpaceClassi, spaceClassi, false);
				// An empty criterion accepts any value, whatever isValueIncluded returns for it.
				if (reqSpaceClassi.equals("")) {
					classiOk = true;
				}
				// Space type.
				boolean typeOk = ConstraintUtils.isValueIncluded(reqSpaceType, spaceType, false);
				if (reqSpaceType.equals("")) {
					typeOk = true;
				}
				// Space Name
				boolean nameOk = ConstraintUtils.isValueIncluded(reqSpaceName, spaceName, false);
				if (reqSpaceName.equals("")) {
					nameOk = true;
				}
				// Space Number
				boolean numberOk = ConstraintUtils.isValueIncluded(reqSpaceNumber, spaceNumber, false);
				if (reqSpaceNumber.equals("")) {
					numberOk = true;
				}
				// Now we have potential combination.
				if (classiOk && typeOk && nameOk && numberOk) {
					isInList = true;
					break;
				}
			}
			if (isInList) {
				SpaceTypesOnStorey item = null;
				Iterator<SpaceTypesOnStorey> itemIte = spaceTypes.iterator();
				while (itemIte.hasNext()) {
					SpaceTypesOnStorey testItem = itemIte.next();
					// Buckets are keyed by the matching row's criteria, not the space's own
					// values, so spaces of different names accepted by one row share one bucket.
					if (testItem.isSimilar(storey, reqSpaceClassi, reqSpaceType, reqSpaceName, reqSpaceNumber)) {
						testItem.addSpace(aSpace);
						item = testItem;
						break;
					}
				}
				if (item == null) {
					item = new SpaceTypesOnStorey(storey, reqSpaceClassi, reqSpaceType, reqSpaceName, reqSpaceNumber, aSpace);
					spaceTypes.add(item);
				}
			}
			else {
				extraSpaces.add(aSpace);
			}
		}
		// Traverse required values and check.
		for (Vector<Object> values : requiredValues) {
			String spaceClassi = (String) values.get(SPACECLASSICOLUMN);
			String spaceType = (String) values.get(SPACETYPECOLUMN);
			String spaceName = (String) values.get(SPACENAMECOLUMN);
			String spaceNumber = (String) values.get(SPACENUMBERCOLUMN);
			// Rows for other storey patterns are still read here but skipped by the match test
			// below.
			int requiredAmount = ((Integer) values.get(SPACECOUNTCOLUMN)).intValue();
			int currentAmount = 0;

			if (nameMatches(storey, (String) values.get(BUILDINGSTOREYCOLUMN))) {
				SpaceTypesOnStorey foundItem = null;
				Iterator<SpaceTypesOnStorey> itemIte = spaceTypes.iterator();
				while (itemIte.hasNext()) {
					SpaceTypesOnStorey testItem = itemIte.next();
					if (testItem.isSimilar(storey, spaceClassi, spaceType, spaceName, spaceNumber)) {
						currentAmount = testItem.getAmount();
						foundItem = testItem;
						break;
					}
				}
				// With no bucket the set stays empty and the issue lists only the storey.
				HashSet<SSpace> spa = new HashSet<SSpace>();
				if (foundItem != null) {
					spa = foundItem.getSpaces();
				}
				// Example with a required count of 3: 5 found gives too many, 0 found gives no
				// spaces, 2 found gives too few, 3 found gives no issue.
				if (currentAmount > requiredAmount) {
					createTooManySpacesIssue(spaceClassi, storey, spaceType, spaceName, spaceNumber, currentAmount,
					                         requiredAmount, spa);
				}
				if (currentAmount < requiredAmount && currentAmount == 0) {
					createNoSpacesIssue(spaceClassi, storey, spaceType, spaceName, spaceNumber, currentAmount, requiredAmount,
					                    spa);
				}
				else if (currentAmount < requiredAmount) {
					createTooFewSpacesIssue(spaceClassi, storey, spaceType, spaceName, spaceNumber, currentAmount, requiredAmount,
					                        spa);
				}
				foundItem = null;
			}
		}

		// Every contained space that passed the group filter but matched no row yields its own
		// issue.
		for (SSpace aSpace : extraSpaces) {
			createExtraSpaceIssue(storey, aSpace);
		}
	}

	/**
	 * Creates too many spaces issue.
	 */

	private void createTooManySpacesIssue(final String classificationName, final SBuildingStorey storey,
			final String spaceType, final String spaceName, final String spaceNumber, final int currentAmount,
			final int requiredAmount, final HashSet<?> spaces) {
		// Arguments passed to the resource texts: 0 storey display name, 1 required count, 2 space
		// identity, 3 found count, 4 classification name.
		String spaceIde = getIssueNameString(spaceType, spaceName, spaceNumber, classificationName);
		Object[] args = {storey.getDisplayName(),
		                 String.valueOf(requiredAmount),
		                 spaceIde,
		                 String.valueOf(currentAmount),
		                 classificationName};

		// Issues of every kind for one storey share this category, and each call sets its name
		// again, so it carries the text of the last issue created for the storey.
		String catKey = storey.toString();
		ProblemCategory category = getCategory(catKey);
		category.setName(getString("tooManySpacesCat", args));

		String subCatKey = TOO_MANY_SPACES + storey.toString();
		ProblemCategory subCat = getCategory(subCatKey);
		subCat.setName(getString("tooManySpacesSubCat", args));

		category.addSubCategory(subCat);

		// The problem key combines kind, storey display name and identity, so two rows that give
		// the same identity on one storey produce the same key.
		String problemKey = TOO_MANY_SPACES + args[0] + spaceIde;
		Problem problem = createProblem(problemKey, IssueSeverity.MAJOR);
		problem.setName(getString("tooManySpacesName", args));
		problem.setGeneratedComment(getString("tooManySpacesDesc", args));
		problem.addEntity(storey);

		Iterator<?> spaceIterator = spaces.iterator();
		while (spaceIterator.hasNext()) {
			SSpace aSpace = (SSpace) spaceIterator.next();
			problem.addEntity(aSpace);
			// Listed spaces are marked as information, while the storey itself gets no decision
			// state here.
			problem.assignDecisionState(aSpace, DecisionState.INFORMATION);
		}

		subCat.addIssue(problem);
	}

	/**
	 * Creates too few spaces issue.
	 */
	private void createTooFewSpacesIssue(final String classificationName, final SBuildingStorey storey, final String spaceType,
			final String spaceName, final String spaceNumber, final int currentAmount, final int requiredAmount,
			final HashSet<?> spaces) {
		// Same argument layout as the too-many issue, used with the tooFewSpaces texts.
		String spaceIde = getIssueNameString(spaceType, spaceName, spaceNumber, classificationName);
		Object[] args = {storey.getDisplayName(), //NOPMD
		                 String.valueOf(requiredAmount),
		                 spaceIde,
		                 String.valueOf(currentAmount),
		                 classificationName};

		String catKey = storey.toString();
		ProblemCategory category = getCategory(catKey);
		category.setName(getString("tooFewSpacesCat", args));

		String subCatKey = TOO_FEW_SPACES + storey.toString();
		ProblemCategory subCat = getCategory(subCatKey);
		subCat.setName(getString("tooFewSpacesSubCat", args));

		category.addSubCategory(subCat);

		String problemKey = TOO_FEW_SPACES + args[0] + spaceIde;
		Problem problem = createProblem(problemKey, IssueSeverity.MAJOR);
		problem.setName(getString("tooFewSpacesName", args));
		problem.setGeneratedComment(getString("tooFewSpacesDesc", args));
		problem.addEntity(storey);

		Iterator<?> spaceIterator = spaces.iterator();
		while (spaceIterator.hasNext()) {
			SSpace aSpace = (SSpace) spaceIterator.next();
			problem.addEntity(aSpace);
			problem.assignDecisionState(aSpace, DecisionState.INFORMATION);
		}

		subCat.addIssue(problem);
	}

	private void createNoSpacesIssue(final String classificationName, final SBuildingStorey storey, final String spaceType,
			final String spaceName, final String spaceNumber, final int currentAmount, final int requiredAmount,
			final HashSet<?> spaces) {
		// Used when a requirement row has no accepted space at all on the storey, so the space set
		// is usually empty.
		String spaceIde = getIssueNameString(spaceType, spaceName, spaceNumber, classificationName);
		Object[] args = {storey.getDisplayName(), //NOPMD
		                 String.valueOf(requiredAmount),
		                 spaceIde,
		                 String.valueOf(currentAmount),
		                 classificationName};

		String catKey = storey.toString();
		ProblemCategory category = getCategory(catKey);
		category.setName(getString("noSpacesCat", args));

		String subCatKey = NO_SPACES + storey.toString();
		ProblemCategory subCat = getCategory(subCatKey);
		subCat.setName(getString("noSpacesSubCat", args));

		category.addSubCategory(subCat);

		String problemKey = NO_SPACES + args[0] + spaceIde;
		Problem problem = createProblem(problemKey, IssueSeverity.MAJOR);
		problem.setName(getString("noSpacesName", args));
		problem.setGeneratedComment(getString("noSpacesDesc", args));
		problem.addEntity(storey);

		Iterator<?> spaceIterator = spaces.iterator();
		while (spaceIterator.hasNext()) {
			SSpace aSpace = (SSpace) spaceIterator.next();
			problem.addEntity(aSpace);
			problem.assignDecisionState(aSpace, DecisionState.INFORMATION);
		}

		subCat.addIssue(problem);
	}

	private void createExtraSpaceIssue(final SBuildingStorey storey, final SSpace aSpace) {
		// The identity comes from type and name only; with an empty classification the fallback
		// leaves it empty, so a space with neither gets the undefined type text.
		String spaceIde = getIssueNameString(aSpace.getType(true), ConstraintUtils.getSpaceName(aSpace), "", "");
		// The count slots are empty here; postCheck later rewrites this comment with the number of
		// involved spaces.
		Object[] args = {storey.getDisplayName(), //NOPMD
		                 "",
		                 spaceIde,
		                 ""};

		String catKey = storey.toString();
		ProblemCategory category = getCategory(catKey);
		category.setName(getString("extraSpacesCat", args));

		String subCatKey = EXTRA_SPACES + storey.toString();
		ProblemCategory subCat = getCategory(subCatKey);
		subCat.setName(getString("extraSpacesSubCat", args));

		category.addSubCategory(subCat);

		String problemKey = EXTRA_SPACES + args[0] + spaceIde;
		Problem problem = createProblem(problemKey, IssueSeverity.MAJOR);
		problem.setName(getString("extraSpacesName", args));
		problem.setGeneratedComment(getString("extraSpacesDesc", args));

		problem.addEntity(storey);
		problem.addEntity(aSpace);

		subCat.addIssue(problem);
	}

	/**
	 * Picks the first non-blank of name, type and number, then the classification unless it is a
	 * match-any value, then the undefined type text. For example name "  " and type "Office" give
	 * "Office"; the chosen name is returned untrimmed.
	 */
	private String getIssueNameString(final String type, final String name, final String number,
			final String classificationName) {
		String ide = "";

		if ((name != null) && (name.trim().length() > 0)) {
			ide = name;
		}
		else if ((type != null) && (type.length() > 0)) {
			ide = type;
		}
		else if ((number != null) && (number.length() > 0)) {
			ide = number;
		}
		if (ide.length() == 0 && !ConstraintUtils.isMatchAnyString(classificationName)) {
			ide = classificationName;
		}
		if (ide.length() == 0) {
			ide = ConstraintUtils.getUndefinedType();
		}

		return ide;
	}

	/**
	 * Column 1 shows type, or name when only names are used; column 2 shows name only when both
	 * are used; the first column is the storey and the last is the count. With both flags and 4
	 * columns: Storey, SpaceType, SpaceName, Count; with neither and 3 columns: Storey, SpaceType,
	 * Count. The tooltip array is left with null entries.
	 */
	private Vector<String[]> getTableHeaders(final int columnCount) {
		String[] headNames = new String[columnCount];
		String[] headTooltips = new String[columnCount];

		if (isTypeUsed) {
			headNames[SPACECLASSICOLUMN] = "SpaceType";
			if (isNameUsed) {
				headNames[SPACETYPECOLUMN] = "SpaceName";
			}
		}
		else if (isNameUsed) {
			headNames[SPACECLASSICOLUMN] = "SpaceName";
		}
		else {
			headNames[SPACECLASSICOLUMN] = "SpaceType";
		}
		headNames[BUILDINGSTOREYCOLUMN] = "Storey";
		headNames[columnCount - 1] = "Count";
		Vector<String[]> retVec = new Vector<String[]>();
		retVec.add(0, headNames);
		retVec.add(1, headTooltips);
		return retVec;
	}

	/**
	 * Returns the count report of spaces found in the model.
	 */
	public ConstraintParameter[] getReportParameters() {
		// No report without a checked target model
		if (!isChecked() || getTargetModel() == null) {
			// Null means no report; the check must have been run on a target model first.
			return null;
		}
		TableParameter par;
		int columnCount = 2;
		DefaultTableParameterModel tableModel = cpReqValues.getTableModel();

		// Go thru requiredvalues to see if there is any
		// space type
		int length = tableModel.getRowCount();
		// Indexes 2 and 3 are the type and name columns; the flags are only set to true here,
		// never cleared, so values from preCheck remain.
		for (int i = 0; i < length; i++) {
			String type = (String) tableModel.getValueAt(i, 2);
			String name = (String) tableModel.getValueAt(i, 3);
			if (type != null && !type.trim().equals("")) {
				isTypeUsed = true;
			}
			if (name != null && !name.trim().equals("")) {
				isNameUsed = true;
			}
			if (isTypeUsed && isNameUsed) {
				break;
			}
		}
		if (isTypeUsed) {
			columnCount = columnCount + 1;
		}
		if (isNameUsed) {
			columnCount = columnCount + 1;
		}
		// At least three columns, so even without type or name there is one value column between
		// storey and count.
		if (columnCount == 2) {
			columnCount = 3;
		}

		Vector<String[]> tableColumnIdentifiers = getTableHeaders(columnCount);

		String[] tableHeaderNames = (tableColumnIdentifiers.get(0));
		ArrayList<SpaceTypesOnStorey> spaceTypes = new ArrayList<SpaceTypesOnStorey>();
		// Collect data
		Enumeration<?> enu = getTargetModel().getEntities(SSpace.class);
		while (enu.hasMoreElements()) {
			SSpace aSpace = (SSpace) enu.nextElement();
			boolean isGroup = aSpace.isSpaceGroup();

			boolean checkGroups = true;
			if (cpSpaceGroupsCheck.getEnumValue().getSelectedItem().equals("NO_SPACE_GROUPS")) {
				checkGroups = false;
			}

			boolean checkOnlySpaces = true;
			if (cpSpaceGroupsCheck.getEnumValue().getSelectedItem().equals("ONLY_SPACEGROUPS")) {
				checkOnlySpaces = false;
			}
			if (isGroup && !checkGroups || !isGroup && !checkOnlySpaces) {
				continue;
			}

			String sname = ConstraintUtils.getSpaceName(aSpace);
			String stype = aSpace.getType(true);

			// Blanking unused values makes spaces that differ only there fall into the same
			// bucket.
			if (!isTypeUsed) {
				stype = "";
			}
			if (!isNameUsed) {
				sname = "";
			}

			SBuildingStorey storey = null;
			// Only the first containing storey is used; spaces contained in no storey are left out
			// of the report.
			if (aSpace.getRelated(SContains.class, false, SBuildingStorey.class).size() > 0) {
				storey = aSpace.getRelated(SContains.class, false, SBuildingStorey.class).first();
			}
			if (storey == null) {
				continue; // Allow only space within building storeys
			}

			SpaceTypesOnStorey item = null;
			Iterator<SpaceTypesOnStorey> itemIte = spaceTypes.iterator();
			while (itemIte.hasNext()) {
				SpaceTypesOnStorey testItem = itemIte.next();
				if (testItem.isSimilar(storey, "", stype, sname, "")) {
					testItem.addSpace(aSpace);
					item = testItem;
					break;
				}
			}
			if (item == null) {
				item = new SpaceTypesOnStorey(storey, "", stype, sname, "", aSpace);
				spaceTypes.add(item);
			}
		}

		SpaceTypesOnStorey[] valueArray = spaceTypes.toArray(new SpaceTypesOnStorey[spaceTypes.size()]);
		// Grouping below relies on rows of the same storey display name lying next to each other
		// after this sort.
		Arrays.sort(valueArray, new SpaceCountsOnEachBuildingStoreyReportComparator());

		ArrayList<ArrayList<Object>> dataVector = new ArrayList<ArrayList<Object>>();
		String currentKeys = "";
		String oldKeys = "";
		int sumOfSimilars = 0;
		int totalNumber = 0;

		ArrayList<Object> dataRow;
		for (int i = 0; i < valueArray.length; i++) {
			currentKeys = valueArray[i].getStorey().getDisplayName();
			// A change of storey name after the first row closes the previous group with a total
			// row. For example storey A with buckets of 2 and 3 and storey B with 4 give: A 2,
			// blank 3, Total 5, B 4, Total 4, Building total 9.
			if (!oldKeys.equals("") && !currentKeys.equals(oldKeys)) {
				// Traverse to diifferent group. Total line for previous group and empty line for next
				// row.
				dataRow = new ArrayList<Object>();
				dataRow.add(BUILDINGSTOREYCOLUMN, getString("repTotal"));
				dataRow.add(SPACECLASSICOLUMN, "");
				if (columnCount == 4) {
					dataRow.add(SPACETYPECOLUMN, "");
				}
				dataRow.add(columnCount - 1, new Integer(sumOfSimilars));
				dataVector.add(dataRow);
				totalNumber += sumOfSimilars;
				sumOfSimilars = 0;
			}

			dataRow = new ArrayList<Object>();
			// A zero running sum marks the first row of a group, which alone shows the storey
			// name.
			if (sumOfSimilars == 0) {
				dataRow.add(BUILDINGSTOREYCOLUMN, currentKeys);
			}
			else {
				dataRow.add(BUILDINGSTOREYCOLUMN, " ");
			}

			if (isTypeUsed) { // Check if the type column will be used in table.
				dataRow.add(SPACECLASSICOLUMN, valueArray[i].getSpaceType());
				if (isNameUsed) {
					dataRow.add(SPACETYPECOLUMN, valueArray[i].getSpaceName());
				}
			}
			else {
				if (isNameUsed) {
					dataRow.add(SPACECLASSICOLUMN, valueArray[i].getSpaceName());
				}
				else {
					dataRow.add(SPACECLASSICOLUMN, valueArray[i].getSpaceType());
				}
			}
			dataRow.add(columnCount - 1, new Integer(valueArray[i].getAmount()));

			sumOfSimilars += valueArray[i].getAmount();

			dataVector.add(dataRow);
			oldKeys = currentKeys;
		}
		// The last group's total and the building total are appended after the loop; with no
		// spaces the report still holds both rows with 0.
		dataRow = new ArrayList<Object>();
		dataRow.add(BUILDINGSTOREYCOLUMN, getString("repTotal"));
		dataRow.add(SPACECLASSICOLUMN, "");
		if (columnCount == 4) {
			dataRow.add(SPACETYPECOLUMN, "");
		}
		dataRow.add(columnCount - 1, new Integer(sumOfSimilars));
		dataVector.add(dataRow);
		totalNumber += sumOfSimilars;

		dataRow = new ArrayList<Object>();
		dataRow.add(BUILDINGSTOREYCOLUMN, getString("repBuildingTotal"));
		dataRow.add(SPACECLASSICOLUMN, " ");
		if (columnCount == 4) {
			dataRow.add(SPACETYPECOLUMN, "");
		}
		dataRow.add(columnCount - 1, new Integer(totalNumber));
		dataVector.add(dataRow);

		// Copies the rows into a rectangular array; each row was built with exactly columnCount
		// entries.
		Object[][] data = new Object[dataVector.size()][columnCount];
		for (int i = 0; i < data.length; i++) {
			dataRow = dataVector.get(i);
			for (int j = 0; j < columnCount; j++) {
				data[i][j] = dataRow.get(j);
			}
		}

		par = new TableParameter(this, "report", tableHeaderNames);
		par.getTableModel().setDataVector(data, par.getColumnNames());
		// The report parameter is not kept among the control parameters of the rule.
		removeControlParameter(par);
		return new ConstraintParameter[]{par};
	}

	/**
	 * Converts building storey tool solution to rule parameters.
	 */
	public void convertDataSourceSolution(final DataSourceSolution solution, final TableParameter parameter) {
		// Copies rows of the six-column source table into the parameter table, replacing its
		// contents. A blank storey cell takes the storey of the previous kept row, a non-String
		// storey drops the row, and a row is kept only with a storey and a non-blank type, name or
		// number, so a classification alone is not enough. For example ("1st", "", "Office", "",
		// "", 2) followed by ("", "", "Lobby", "", "", 1) gives the second row storey "1st".
		DefaultTableParameterModel sourceModel = solution.getTableModel();
		DefaultTableParameterModel targetModel = parameter.getTableModel();

		targetModel.setRowCount(0);
		String oldStorey = null;

		for (int i = 0; i < sourceModel.getRowCount(); i++) {
			// check possible storey on the row, if row is empty use last non-empty string
			Object testStorey = sourceModel.getValueAt(i, 0);
			String storey;
			if ((testStorey != null) && (!testStorey.equals(""))) {
				if (testStorey instanceof String) {
					storey = (String) testStorey;
				}
				else {
					storey = null;
				}
			}
			else {
				storey = oldStorey;
			}
			String classi = (String) sourceModel.getValueAt(i, 1);
			String type = (String) sourceModel.getValueAt(i, 2);
			String name = (String) sourceModel.getValueAt(i, 3);
			String number = (String) sourceModel.getValueAt(i, 4);
			// The count is copied as given and may be null; preCheck later ignores rows without a
			// positive count.
			Integer count = (Integer) sourceModel.getValueAt(i, 5);

			if (classi == null) {
				classi = "";
			}
			if (type == null) {
				type = "";
			}
			if (name == null) {
				name = "";
			}
			if (number == null) {
				number = "";
			}

			if (storey != null && !storey.trim().equals("") &&
					(!type.trim().equals("") || !name.trim().equals("") || !number.trim().equals(""))) {
				Vector<Object> row = new Vector<Object>();
				row.add(BUILDINGSTOREYCOLUMN, storey);
				row.add(SPACECLASSICOLUMN, classi);
				row.add(SPACETYPECOLUMN, type);
				row.add(SPACENAMECOLUMN, name);
				row.add(SPACENUMBERCOLUMN, number);
				row.add(SPACECOUNTCOLUMN, count);
				targetModel.addRow(row);
				oldStorey = storey;
			}
		}
	}

	@Override
	public ConstraintParameter[] getControlParameters() {
		// The report table is not among these, since getReportParameters removes it after creating
		// it.
		return new ConstraintParameter[]{cpSpaceGroupsCheck, rpClassification, cpReqValues};
	}
}
