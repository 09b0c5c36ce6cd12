/*
 * Checks each accepted model component's layer against an editable table of allowed layers, keyed
 * by component class and construction type. A component with no layer gets a normal-severity
 * issue, and one whose layer matches none of its applicable rows gets a major one. A check run
 * goes preCheck, then accept and check for each entity, then postCheck, and getReportParameters
 * afterwards builds a cached table counting components per layer, class and type. readObject
 * migrates older saved forms of the table and the space-group option into the current three-column
 * layout.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.ui.ComponentParameter;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.utils.CheckedClassesFilter;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;

public class LayerOfComponentFromAgreedListConstraint
	extends DefaultRule implements ParameterChangedListener, EntityFilterInterface
{
	/**
	 * Kept fixed so that saved constraints of older layouts still reach readObject, which migrates
	 * them.
	 */
	static final long serialVersionUID = 3007801621215091955L;

	/**
	 * Rows hold a component class, a construction-type pattern and a layer-name pattern, in the
	 * column order given by the index constants below.
	 */
	private TableParameter aggreedList = new TableParameter(this, "LayerList",
		new String[] {"componentType", "constructionType", "layer"});
	/**
	 * Only consulted in accept for SSpace entities: when false, spaces that are space groups are
	 * left out of the check.
	 */
	private BooleanParameter cpCheckSpaceGroups = new BooleanParameter(this, "checkSpaceGroups");

	/**
	 * Prefixes of category and problem keys; postCheck tells the two issue kinds apart by testing
	 * which prefix a problem key starts with.
	 */
	private static final String NO_LAYERS = "NoLayers";
	private static final String WRONG_LAYER = "WrongLayer";

	protected static final int COMPONENTTYPECOLUMN = 0;
	protected static final int CONSTRUCTIONTYPECOLUMN = 1;
	protected static final int LAYERCOLUMN = 2;

	/**
	 * Transient, so both are null after deserialization: initEntityFilter rebuilds the filter and
	 * preCheck recreates the vector before check uses it.
	 */
	private transient CheckedClassesFilter checkedClasses = null;
	private transient Vector layerCompCombinations = null;
	/**
	 * Cached report table, reset to null by preCheck so the next getReportParameters call rebuilds
	 * it from the new results.
	 */
	private ConstraintParameter[] conPar = null;

	// columns for the report parameter table
	protected static final int REPLAYERCOLUMN = 0;
	protected static final int REPCLASSCOLUMN = 1;
	protected static final int REPTYPECOLUMN = 2;
	protected static final int REPCOUNTCOLUMN = 3;

	public LayerOfComponentFromAgreedListConstraint()
	{

		aggreedList.setDataSourceRequirement(
			DataSourceRequirements.ALLOWED_CONSTRUCTION_TYPES_AND_LAYERS);
	}

	/**
	 * SEntity rather than a concrete class, because the classes actually checked come from the
	 * table rows through the entity filter.
	 */
	protected Class<? extends Entity> getCheckedClass()
	{
		return SEntity.class;
	}

	public void initEntityFilter()
	{
		// Rebuilt from the table's component-type column each time, so edits to the table take
		// effect at the next call; accept needs this to have run first.
		checkedClasses = new CheckedClassesFilter(aggreedList, COMPONENTTYPECOLUMN);

	}

	public EntityFilterInterface getEntityFilter()
	{
		return this;
	}

	/**
	 * An entity passes when its class is listed in the table, except that a space group is
	 * rejected while the space-group option is off.
	 */
	public boolean accept(Entity entity)
	{
		if (checkedClasses.accept(entity))
		{
			// take care of spaces
			if (!(entity instanceof SSpace))
			{
				return true;
			}
			else
			{
				// check whether we should check the spacegroups
				if (!cpCheckSpaceGroups.getBooleanValue() && (((SSpace)entity).isSpaceGroup()))
				{
					// the space is a SpaceGroup and therefore must not be checked
					return false;
				}
				else
				{
					return true;
				}
			}
		}
		else
		{
			return false;
		}
	}

	protected void initUiComponents()
	{
		// Column classes are set so that the table picks the cell editors registered below per
		// class; the layer column is typed Layer only to select the combo editor, while
		// checkLayerName reads its cells as strings.
		DefaultTableParameterModel tableModel = aggreedList.getTableModel();
		tableModel.setColumnClass(COMPONENTTYPECOLUMN, Class.class);
		tableModel.setColumnClass(CONSTRUCTIONTYPECOLUMN, String.class);
		tableModel.setColumnClass(LAYERCOLUMN, Layer.class);

		// Don't edit the setedefaultvalues unless you know what you are doing.
		// It is things like this that make it hard for others to edit the same file.
		Object[] defaultRow = new Object[] {SWall.class, "*", "*"};

		// A new row starts as a wall with "*" in both pattern columns.
		TableParameterSettingPanel pan = ConstraintUtils.setComponentTableParameterSettingsPanel(
			aggreedList, COMPONENTTYPECOLUMN, defaultRow, false);
		JTable myTable = pan.getTable();

		// The listener is transient, so it is created lazily here rather than kept across
		// serialization.
		if (checkSpaceGroupsEnabledListener == null)
		{
			checkSpaceGroupsEnabledListener = new CheckSpaceGroupsEnabledListener();
		}

		cpCheckSpaceGroups.setSettingParameterPanel(
			new SpaceOptionalBooleanParameterSettingPanel(
				cpCheckSpaceGroups, tableModel, COMPONENTTYPECOLUMN));
		aggreedList.getSettingParameterPanel().addConstraintParameterChangedListener(
			checkSpaceGroupsEnabledListener);
		// Called once by hand to enable the option panel; updateUi further down may disable it
		// again when no row targets SSpace.
		checkSpaceGroupsEnabledListener.parameterChanged(null);

		myTable.setDefaultEditor(Class.class, ConstraintUtils.getDefaultClassTableCellEditor(false));
		myTable.setDefaultEditor(
			String.class, ConstraintUtils.getConstructionTypeCellEditor(tableModel, COMPONENTTYPECOLUMN));
		// The same model serves as both arguments of the combo editor, offering the layer names
		// found in the target model.
		LayerListModel layerListModel = new LayerListModel();
		myTable.setDefaultEditor(
			Layer.class, new ComboBoxPanelCellEditor(layerListModel, layerListModel, true));

		myTable.setDefaultRenderer(Class.class, ConstraintUtils.getDefaultClassTableCellRenderer());

		pan.addConstraintParameterChangedListener(this);

		// Brings the option panel's enabled state in line with the current rows before the filter
		// is rebuilt.
		updateUi();

		this.initEntityFilter();

	}

	/**
	 * Custom deserialization that reads fields by name so several older saved layouts load into
	 * the current one; the transient fields stay null here and are rebuilt by initEntityFilter and
	 * preCheck.
	 */
	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException
	{
		ObjectInputStream.GetField gf = ois.readFields();
		ObjectStreamClass osc = gf.getObjectStreamClass();
		// Default class for migrated rows, replaced by the class picked in the removed
		// single-class parameter when the stream still holds it.
		Class selectedClass = SWall.class;
		// the cpComponentType is now deleted, so existance tested with getField()
		if (osc.getField("componentType") != null)
		{
			ComponentParameter test = (ComponentParameter)gf.get("componentType", null);
			selectedClass = (Class)test.getEnumValue().getSelectedItem();
			removeControlParameter(test);
		}

		aggreedList = (TableParameter)gf.get("aggreedList", null);
		// A table with fewer than two columns is the old layer-only list; each of its rows becomes
		// a full row, for example a row "A-WALL" turns into the selected class, an empty
		// construction type and "A-WALL". The empty type matches every component in
		// isConstructionTypeOk.
		if (aggreedList.getColumnNames().length < 2)
		{
			// set new
			TableParameter oldList = aggreedList;
			aggreedList = new TableParameter(this, "LayerList",
				new String[] {"componentType", "constructionType", "layer"});
			DefaultTableParameterModel newMod = aggreedList.getTableModel();
			DefaultTableParameterModel oldMod = oldList.getTableModel();
			for (int i = 0; i < oldMod.getRowCount(); i++)
			{
				Vector row = new Vector();
				row.add(COMPONENTTYPECOLUMN, selectedClass);
				row.add(CONSTRUCTIONTYPECOLUMN, "");
				row.add(LAYERCOLUMN, oldMod.getValueAt(i, 0));
				newMod.addRow(row);
			}
			removeControlParameter(oldList);
		}
		// this is a new field for early saved constraints, so deal with nullparameter:
		if (osc.getField("cpCheckSpaceGroups") == null)
		{
			// Streams saved before this option existed have no such field, so a fresh parameter is
			// created.
			cpCheckSpaceGroups = new BooleanParameter(this, "checkSpaceGroups");
		}
		else
		{
			cpCheckSpaceGroups = (BooleanParameter)gf.get("cpCheckSpaceGroups", null);
		}

		// if in old model is changed to the more abstract SEntity
		if (!this.getEntityClass().equals(SEntity.class))
		{
			// Older saved constraints may target a narrower entity class; widening to SEntity lets
			// the table rows decide what is checked.
			this.setEntityClass(SEntity.class);
		}

		// we only loaded in old model version, where we want to use new model
		if (aggreedList.getNameID().equals("constructionTypeList"))
		{
			// A table saved under the old name ID is copied into a parameter with the current name
			// and columns, and the old one is unregistered.
			TableParameter newParameter = new TableParameter(this, "LayerList", new String[] {
				"componentType", "constructionType", "layer"});
			newParameter.setValue(aggreedList.getValue());
			removeControlParameter(aggreedList);
			aggreedList = newParameter;
		}

		conPar = (ConstraintParameter[])gf.get("conPar", null);

		// The data-source requirement is set again because the field initializer and constructor
		// do not run during deserialization.
		aggreedList.setDataSourceRequirement(
			DataSourceRequirements.ALLOWED_CONSTRUCTION_TYPES_AND_LAYERS);
	}

	/********************************************************************************************
	 **** ParameterChangedListener
	 ********************************************************************************************/

	public void parameterChanged(ParameterChangedEvent e)
	{
		// Only edits to the agreed table matter here; the event source is expected to be a setting
		// panel.
		ConstraintParameter cp = ((ConstraintParameterSettingPanel)e.getSource()).getParameter();
		if (cp == aggreedList)
		{
			updateUi();
		}
	}

	private void updateUi()
	{
		// The option is enabled only when some row names exactly SSpace, since accept consults it
		// only for spaces.
		DefaultTableParameterModel mod = aggreedList.getTableModel();
		boolean status = false;
		for (int i = 0; i < mod.getRowCount(); i++)
		{
			if (mod.getValueAt(i, COMPONENTTYPECOLUMN) != null &&
				mod.getValueAt(i, COMPONENTTYPECOLUMN).equals(SSpace.class))
			{
				status = true;
				break;
			}
		}
		cpCheckSpaceGroups.getSettingParameterPanel().setEnabled(status);
	}

	public ConstraintParameter[] getControlParameters()
	{
		return new ConstraintParameter[] {aggreedList, cpCheckSpaceGroups};
	}

	/**
	 * Needs at least one layer in the model and at least one instance of a listed class; the loop
	 * stops at the first class that has instances.
	 */
	public boolean isEvaluationPossible()
	{
		Model model = getTargetModel();
		if (model.getComponentCount(Layer.class, true) == 0)
		{
			return false;
		}

		// otherwise check components themselves
		int count = 0;

		// Rebuilt here because this can run before initUiComponents or after table edits.
		this.initEntityFilter();
		if (checkedClasses.getClasses() != null)
		{
			Iterator iter = checkedClasses.getClasses().iterator();
			while (iter.hasNext() && (count == 0))
			{
				Class clazz = (Class)iter.next();

				if (clazz != null)
				{
					count += model.getComponentCount(clazz, true);
				}
			}
		}
		return (count > 0);
	}

	public String getIrrelevantComment()
	{
		Model model = getTargetModel();
		int count = model.getComponentCount(Layer.class, true);
		if (count == 0)
		{
			// A model without layers gets its own message; otherwise the common text lists the
			// classes the filter would check.
			return getString("IRRELEVANT.noLayers");
		}

		this.initEntityFilter();

		Class[] classes =
			checkedClasses.getClasses().toArray(
				new Class[checkedClasses.getClasses().size()]);

		return ConstraintUtils.getCommonIrrelevantComment(classes);
	}

	public void check(Entity entity)
	{
		// get layer of component
		Layer layer = (Layer)IdentificationType.LAYER.getValue(entity);

		// Components without a layer are reported and return early, so they never appear in the
		// report table.
		if (layer == null)
		{
			// component had no layer
			createNoLayerIssue((SEntity)entity);
			return;
		}
		String layerName = layer.name.getStringValue();
		checkLayerName(layerName, (SEntity)entity);

		// Added whether or not the layer passed, so the report counts every layered component that
		// was checked.
		addComponentToReportedList((SEntity)entity, layer);
	}

	/**
	 * Rows apply only when their class equals the entity's exact class and their construction-type
	 * pattern matches; the first applicable row whose layer pattern includes the name passes the
	 * component.
	 */
	private void checkLayerName(String layerName, SEntity ent)
	{
		// the component has a layer, check if the layer is allowed

		boolean status = false;
		boolean typeRowfound = false;
		DefaultTableParameterModel mod = aggreedList.getTableModel();
		for (int i = 0; i < mod.getRowCount(); i++)
		{
			if (mod.getValueAt(i, COMPONENTTYPECOLUMN) != null &&
				mod.getValueAt(i, COMPONENTTYPECOLUMN).equals(ent.getClass()))
			{
				if (isConstructionTypeOk(ent, (String)mod.getValueAt(i, CONSTRUCTIONTYPECOLUMN)))
				{
					typeRowfound = true;
					String acceptLayer = (String)mod.getValueAt(i, LAYERCOLUMN);
					if (acceptLayer != null)
					{
						if (ConstraintUtils.isValueIncluded(acceptLayer, layerName, false))
						{

							// match, the component has a proper layer, break out from loop
							status = true;
							break;
						}
					}
				}
			}
		}
		// now status is the check result. It is true, if the layer is found in the list
		// lets handle the outcome
		if (status)
		{
			// componet is ok, no issues
			return;
		}

		// ok, the rowline with the same component was not found from the table anyway, so there is
		// no limits for the component layer!
		if (!typeRowfound)
		{
			return;
		}

		// A component with applicable rows but no matching layer is reported. The category key
		// holds the class, the subcategory key adds the type, and the problem key adds the layer,
		// for example "WrongLayerclass com.renlerex.sae.renlerex.construction.SWall EW1_ A-WALL".
		String compType = ent.getType(true);

		Object[] args = new Object[] {layerName, compType,
							SEntity.getLocalizedClassName(ent.getClass())};

		String catKey = WRONG_LAYER + ent.getClass().toString();
		ProblemCategory category = getCategory(catKey);
		category.setName(MessageFormat.format(getString("WrongLayerCat"), args));

		String subCatKey = WRONG_LAYER + ent.getClass().toString() + " " + compType;
		ProblemCategory subCat = getCategory(subCatKey);
		subCat.setName(MessageFormat.format(getString("WrongLayerSubCat"), args));
		category.addSubCategory(subCat);

		String problemKey = WRONG_LAYER + ent.getClass().toString() + " " + compType + "_ "
			+ layerName;
		// Argument order here is layer, type, class; postCheck later rewrites the comment with a
		// different argument order.
		Problem problem = createProblem(problemKey, IssueSeverity.MAJOR);

		problem.setName(MessageFormat.format(getString("WrongLayerName"), args));
		problem.addEntity(ent);
		problem.setGeneratedComment(MessageFormat.format(getString("WrongLayerDesc"), args));
		subCat.addIssue(problem);
		return;
	}

	/**
	 * A null or blank criterion matches every construction type; otherwise the entity's type is
	 * tested against the criterion as a pattern.
	 */
	private boolean isConstructionTypeOk(SEntity ent, String type)
	{
		// return true if the contstruction type criteria is null -> everything matches
		if (type == null)
		{
			return true;
		}
		// return true if the contstruction type criteria is empty -> everything matches
		if (type.trim().equals(""))
		{
			return true;
		}
		// now compare the component type with the criteria:

		String myType = ent.getType(true);
		return ConstraintUtils.isValueIncluded(type, myType, false);
	}

	/**
	 * adds a component to the report list. Adds it to the existing combination rowLine or creates
	 * an entirely new rowline if matching combination cannot be found.
	 */
	private void addComponentToReportedList(SEntity comp, Layer la)
	{
		// A linear search over the combinations, each identified by exact class, layer and
		// construction type; a match gets the component added to its set, so the same entity is
		// counted once.
		Enumeration enu = layerCompCombinations.elements();
		String compType = comp.getType(true);
		boolean status = false;
		while (enu.hasMoreElements())
		{
			LayerComponentCombination combo = (LayerComponentCombination)enu.nextElement();

			if (combo.isSimilar(comp.getClass(), la, compType))
			{
				combo.addComps(comp);
				status = true;
				break;
			}
		}
		if (!status)
		{
			// no match was found, so we need to create a new combination line
			LayerComponentCombination combo = new LayerComponentCombination(compType, comp, la);
			layerCompCombinations.add(combo);
		}
	}

	/**
	 * Mirrors the wrong-layer reporting with an empty layer argument and normal severity.
	 */
	private void createNoLayerIssue(SEntity ent)
	{
		String compType = ent.getType(true);

		Object[] args = new Object[] {"", compType,
							SEntity.getLocalizedClassName(ent.getClass())};
		String catKey = NO_LAYERS + ent.getClass().toString();

		ProblemCategory category = getCategory(catKey);
		category.setName(getString("NoLayersCat", args));

		String subCatKey = NO_LAYERS + ent.getClass().toString() + " " + compType;
		ProblemCategory subCat = getCategory(subCatKey);
		subCat.setName(MessageFormat.format(getString("NoLayersSubCat"), args));
		category.addSubCategory(subCat);

		// Like the wrong-layer key, this key holds the class and the component type.
		String problemKey = subCatKey;
		Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);

		problem.setName(MessageFormat.format(getString("NoLayersName"), args));
		problem.addEntity(ent);
		problem.setGeneratedComment(MessageFormat.format(getString("NoLayersDesc"), args));
		subCat.addIssue(problem);

	}

	public void preCheck()
	{
		// Emptied on each run so the counts do not carry over from a previous check.
		if (layerCompCombinations == null)
		{
			layerCompCombinations = new Vector();
		}
		else
		{
			layerCompCombinations.clear();
		}
		conPar = null;

	}

	public void postCheck()
	{
		// put correct values to error categories:
		Iterator categories = getCategories().iterator();

		// Rewrites each problem's comment with the number of entities it now holds, taking class
		// and type from whichever entity the involved set yields first.
		while (categories.hasNext())
		{
			Category category = (Category)categories.next();

			Iterator issues = category.getIssues().iterator();

			while (issues.hasNext())
			{
				Problem problem = (Problem)issues.next();
				int nr_components = problem.getAllInvolvedEntities().size();

				// update issuegeneratedcomment
				if (nr_components > 0)
				{
					SEntity entity =
						(SEntity)problem.getAllInvolvedEntities().toArray()[0];
					String componentClass = entity.getLocalizedClassName();
					String compType = entity.getType(true);
					// updating amount and type with first component of nonreported list

					if (((String)problem.getKey()).startsWith(NO_LAYERS))
					{
						// add error comment to Problem without layer
						Object[] args = new Object[] {Integer.toString(nr_components),
							componentClass, compType};

						// Arguments here are count, class and type.
						problem.setGeneratedComment(
							MessageFormat.format(getString("NoLayersDesc"), args));
					}
					else
					{
						// problem with wrong layer, find the layer
						Layer layer = (Layer)IdentificationType.LAYER.getValue(entity);
						// The layer is looked up again from that first entity, and the count is
						// passed ahead of class, type and layer.
						String layerName = layer.name.getStringValue();
						Object[] args = new Object[] {Integer.toString(nr_components),
							componentClass, compType, layerName};

						problem.setGeneratedComment(
							MessageFormat.format(getString("WrongLayerDesc"), args));
					}
				}
			}
		}
	}

	public ConstraintParameter[] getReportParameters()
	{
		// Returns null until a check has run and could be evaluated; otherwise the table is built
		// once and reused until preCheck clears it.
		if (!isChecked())
		{
			return null;
		}
		if (!isEvaluationPossible())
		{
			return null;
		}
		if (getTargetModel() == null)
		{
			return null;
		}

		if (conPar == null)
		{
			int columnCount = 4;
			LayerComponentCombination[] combos =
				(LayerComponentCombination[])layerCompCombinations.toArray(
					new LayerComponentCombination[layerCompCombinations.size()]);
			// Sorted by layer name, then localized class name, then construction type.
			Arrays.sort(combos, new LayerComponentCombinationComparator());

			Vector dataVector = new Vector();
			for (int i = 0; i < combos.length; i++)
			{
				Vector rowVector = new Vector(columnCount);
				rowVector.ensureCapacity(columnCount);
				rowVector.add(REPLAYERCOLUMN, combos[i].getLayer().name.getStringValue());
				rowVector.add(
					REPCLASSCOLUMN, SEntity.getLocalizedClassName(combos[i].getCompClass()));
				rowVector.add(REPTYPECOLUMN, combos[i].getType());
				// The count column is declared Integer so its cells are treated as numbers rather
				// than text.
				rowVector.add(REPCOUNTCOLUMN, new Integer(combos[i].getAmount()));
				dataVector.add(rowVector);
			}
			TableParameter par = new TableParameter(
				this, "layerReport", new String[] {"Layer", "Component", "Type", "Count"});

			DefaultTableParameterModel mod2 =
				par.getTableModel();
			mod2.setDataVector(dataVector);
			mod2.setColumnClass(REPCOUNTCOLUMN, Integer.class);
			conPar = new ConstraintParameter[1];
			conPar[0] = par;
		}
		return conPar;
	}

	public void convertDataSourceSolution(
		DataSourceSolution solution, TableParameter parameter)
	{

		// Replaces the whole target table with rows from the external source.
		DefaultTableParameterModel sourceModel = solution.getTableModel();
		DefaultTableParameterModel targetModel =
			parameter.getTableModel();

		targetModel.setRowCount(0);

		for (int i = 0; i < sourceModel.getRowCount(); i++)
		{
			String compType = (String)sourceModel.getValueAt(i, COMPONENTTYPECOLUMN);
			String consType = (String)sourceModel.getValueAt(i, CONSTRUCTIONTYPECOLUMN);
			String layer = (String)sourceModel.getValueAt(i, LAYERCOLUMN);

			// A source row is skipped when its component-type name or layer is blank, or when the
			// name resolves to no class; a null construction type becomes an empty one, which
			// matches every type.
			if (compType == null || compType.trim().equals(""))
			{
				continue;
			}
			if (layer == null || layer.trim().equals(""))
			{
				continue;
			}

			Class compClass = BuildingIndustryDomains.getClass(compType);
			if (compClass == null)
			{
				continue;
			}
			if (consType == null)
			{
				consType = "";
			}

			Vector row = new Vector();
			row.add(COMPONENTTYPECOLUMN, compClass);
			row.add(CONSTRUCTIONTYPECOLUMN, consType);
			row.add(LAYERCOLUMN, layer);
			targetModel.addRow(row);
		}
	}

	/**
	 * AbstractComboBoxPanelModel implementation for providing the list of layers that other
	 * components in the model can be linked to.
	 */

	private static class LayerListModel extends AbstractComboBoxPanelModel
	{
		/**
		 * The combo entries are Layer objects from the model, and the value taken from each is its
		 * name string.
		 */
		private static final long serialVersionUID = 1L;

		protected Class getInfoClass()
		{
			return Layer.class;
		}

		protected Object getInfoValue(Object object)
		{
			return ((Layer)object).name.getStringValue();
		}
	}

	/**
	 * Listener that turns on the checkSpaceGroups boolean parameter whenever the agreed list
	 * changes.
	 */
	transient private CheckSpaceGroupsEnabledListener checkSpaceGroupsEnabledListener = null;

	/**
	 * Enables the option panel on every change of the agreed list, whatever the rows contain.
	 */
	private class CheckSpaceGroupsEnabledListener implements ParameterChangedListener
	{
		public void parameterChanged(ParameterChangedEvent e)
		{
			cpCheckSpaceGroups.getSettingParameterPanel().setEnabled(true);
		}
	}

	// class LayerComponentCombination
	class LayerComponentCombination
	{
		/**
		 * Groups the checked components that share one class, layer and construction type, and
		 * holds them in a set so the count ignores repeats.
		 */
		private static final long serialVersionUID = -2401326099671973369L;

		transient String constType;
		transient Class compClass;
		transient Layer layer;
		transient HashSet comps;

		LayerComponentCombination(String constType, SEntity comp, Layer la)
		{
			this.constType = constType;
			compClass = comp.getClass();
			layer = la;
			comps = new HashSet();
			comps.add(comp);
		}

		public int getAmount()
		{
			return comps.size();
		}

		public Layer getLayer()
		{
			return layer;
		}

		public Class getCompClass()
		{
			return compClass;
		}

		public String getType()
		{
			return constType;
		}

		public void addComps(SEntity comp)
		{
			comps.add(comp);
		}

		public boolean isSimilar(Class cc, Layer la, String type)
		{
			return (cc.equals(compClass) && la.equals(layer) && type.equals(constType));
		}
	}

	// class LayerComponentCombinationComparator
	class LayerComponentCombinationComparator implements Comparator
	{
		/**
		 * Entities that are not combinations compare as equal; combinations are ordered by layer
		 * name, then localized class name, then type.
		 */
		public int compare(Object o1, Object o2)
		{
			if (!(o1 instanceof LayerComponentCombination) ||
				!(o2 instanceof LayerComponentCombination))
			{
				return 0;
			}
			LayerComponentCombination sto1 = (LayerComponentCombination)o1;
			LayerComponentCombination sto2 = (LayerComponentCombination)o2;
			String class1 = SEntity.getLocalizedClassName(sto1.getCompClass());
			String class2 = SEntity.getLocalizedClassName(sto2.getCompClass());
			String code1 = sto1.getType();
			String code2 = sto2.getType();
			String layer1 = sto1.getLayer().name.getStringValue();
			String layer2 = sto2.getLayer().name.getStringValue();

			if (layer1.equals(layer2))
			{
				if (class1.equals(class2))
				{
					return code1.compareTo(code2);
				}
				else
				{
					return class1.compareTo(class2);
				}
			}
			else
			{
				return layer1.compareTo(layer2);
			}
		}
	}
}
