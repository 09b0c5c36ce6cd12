/*
 * Checks model components against a table of required property sets and properties, and records
 * issues for missing sets, missing properties, missing or forbidden values, and values that a
 * row's condition rejects. Each row names a component class, a set name, a property name, an
 * existence rule, a value condition and an optional material. preCheck must run before check,
 * because it fills validRows for each row and records whole-class issues that let check skip rows
 * no component can satisfy. The same table drives the Swing cell editors, a tools panel that
 * colours accepted components in the 3D view, a per-class report of property names, and a
 * converter from data source tables.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintToolsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.DateUtils;
import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.core.ui.DefaultModifiableTableModel;
import com.renlerex.saf.core.ui.SafDatePicker;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter.SpaceTypeFilter;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.MaterialSettingDialog;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.MaterialTableCellRenderer;
import com.renlerex.saf.plugins.selectionplugin.ui.ContainmentTree;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.vecmath.Color3f;

/**
 * The rule keeps its state in two control parameters: rpFilter chooses which components are
 * checked, and cpRequiredPropertySets holds the requirement rows. readObject reads both by field
 * name and registers them again, so any new field that must survive deserialization needs the same
 * handling there.
 */
public class RequiredPropertySets extends DefaultRule
{
	private static final long serialVersionUID = -6455886664250272518L;
	
	/**
	 * The order of these ids matches the column index constants below, which every getValueAt call
	 * in the rule uses. Reordering this array without changing the constants would make every row
	 * be read from the wrong cells. readObject also resets a reshaped table to these six ids.
	 */
	private static final String[] COLUMN_IDS = { "componentType", "propertySetName", "propertyName", "valueExists", "valueCondition", "visualization" };
	
	private FilterParameter rpFilter = new FilterParameter(this, "rpFilter");
	
	private TableParameter cpRequiredPropertySets = new TableParameter(this, "requiredPropertySets", COLUMN_IDS);
	
	private static final int COMPONENTTYPECOLUMN = 0;
	
	private static final int PROPERTYSETCOLUMN = 1;
	
	private static final int PROPERTYCOLUMN = 2;
	
	private static final int VALUEEXISTSCOLUMN = 3;
	
	protected static final int VALUECONDITIONSSCOLUMN = 4;
	
	protected static final int VISUALIZATIONCOLUMN = 5;
	
	/**
	 * The existence rule is stored in VALUEEXISTSCOLUMN as one of these literal strings. check
	 * compares cells against them with equals. The renderers show localized text through
	 * getLocalizedExistsCondition, and convertValueExists maps data source text onto them.
	 */
	private static final String OPTIONAL = "optional";
	private static final String MUSTHAVE = "mustHave";
	private static final String MUSTNOTHAVE = "mustNotHave";
	
	/**
	 * Holds one flag per table row, filled by preCheck and read by check at the same index. check
	 * therefore requires that the row count has not grown since preCheck ran. The field is
	 * transient, so it stays null after deserialization until preCheck runs again.
	 */
	private transient boolean[] validRows = null;
	
	/**
	 * The constructor binds the table to the REQUIRED_PROPERTYSETS data source layout. Java does
	 * not run this constructor when a serializable object is read back, so readObject repeats the
	 * same call.
	 */
	public RequiredPropertySets()
	{
		cpRequiredPropertySets.setDataSourceRequirement(DataSourceRequirements.REQUIRED_PROPERTYSETS);
	}
	
	@Override
	protected Class<? extends Entity> getCheckedClass()
	{
		// This method returns only the common supertype. The narrowing to each row's class happens
		// in check, which compares every entity's exact class with the row's class cell.
		return SEntity.class;
	}
	
	@Override
	protected void collectComponentsFromModelWithFilter(Collection<Entity> components)
	{
		super.collectComponentsFromModelWithFilter(components);
		// when a property set is missing from a whole class, collect all components of the listed classes
		DefaultTableParameterModel tm = cpRequiredPropertySets.getTableModel();
		EntityFilterInterface filter = getEntityFilter();
		// After the base collection, every whole-class or per-component missing-set problem adds
		// all components of every row class, taken from every loaded model through the entity
		// filter. This keeps the report aware of components whose problem is attached only to
		// buildings.
		for (Problem problem : getProblems())
		{
			// The prefix matches keys built by createNoPropertySet. Those keys differ only in
			// their trailing true or false, so both per-component and whole-class problems take
			// this path.
			if (problem.getKey().toString().startsWith("NO_PROPERTYSET"))
			{
				List<SModel> models = ProductModelHandlingPlugin.getInstance().getModels();
				for (SModel model : models)
				{
					for (int r = 0; r < tm.getRowCount(); r++)
					{
						Class clazz = (Class)tm.getValueAt(r, COMPONENTTYPECOLUMN);
						model.findAll(clazz, filter, true, components);
					}
				}
			}
		}
	}
	
	/**
	 * The result starts from the base rule's components. Whole-class problems from
	 * createNoPropertySet and createNoProperty are attached to buildings only, so for each
	 * building this walks every contained SEntity at any depth. It adds each one whose exact class
	 * equals a row class and for which getProperty finds no property. A null severity accepts
	 * every problem. A null state takes the entities not marked INFORMATION.
	 */
	@Override
	public Collection<Entity> getComponentsWithProblems(DecisionState state, IssueSeverity severity)
	{
		// The above returns all components that have problems.
		// Also such components that don't have a required property are included, but only for informative purposes.
		HashSet<Entity> components = new HashSet<Entity>(super.getComponentsWithProblems(state, severity));
		DefaultTableParameterModel tm = cpRequiredPropertySets.getTableModel();
		
		for (final Problem problem : getProblems())
		{
			if (severity != null && severity != problem.getSeverity())
			{
				continue;
			}
			Collection<Entity> entities;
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
				if (entity instanceof SBuilding)
				{
					final SortedSet<SEntity> contained = entity.getRelated(SContains.class, true, SEntity.class,
							Integer.MAX_VALUE);
					for (SEntity ent : contained)
					{
						// when refreshing, we will know where the missing property
						// really is (e.g. in buildingstorey) and can thus add that
						// component into our list for the report, even the actual created
						// problem is attached to the whole building.
						for (int r = 0; r < tm.getRowCount(); r++)
						{
							Class<?> clazz = (Class)tm.getValueAt(r, COMPONENTTYPECOLUMN);
							// The class test uses equals, so subclasses of a row's class are not
							// added. A row whose set matches but whose property is missing still
							// counts, because getProperty returns null in that case.
							if (ent.getClass().equals(clazz)
									&& getProperty(ent, (String)tm.getValueAt(r, PROPERTYSETCOLUMN),
											(String)tm.getValueAt(r, PROPERTYCOLUMN)) == null)
							{
								components.add(ent);
							}
						}
					}
				}
			}
			
		}
		return components;
	}
	
	@Override
	public EntityFilterInterface getEntityFilter()
	{
		return rpFilter.getFilter();
	}
	
	@Override
	protected void initUiComponents()
	{
		// A new row defaults to a space with blank set and property names, optional existence and
		// no material. Its condition is a StringCondition whose no-argument constructor leaves the
		// pattern "*".
		Object[] defValues = new Object[] { SSpace.class, "", "", OPTIONAL, new StringCondition(), null };
		
		TableParameterSettingPanel pan = ConstraintUtils.setComponentTableParameterSettingsPanel(
				cpRequiredPropertySets, COMPONENTTYPECOLUMN, defValues, false, true);
		
		cpRequiredPropertySets.setSettingParameterPanel(pan);

		JTable myTable = cpRequiredPropertySets.getTable();
		DefaultTableParameterModel tableModel = (DefaultTableParameterModel)myTable.getModel();
		
		// Each column gets its own class so that the editors and renderers registered by class
		// below reach exactly one column. The condition column is tagged EnumerationCondition
		// whatever condition object the cell actually holds.
		tableModel.setColumnClass(COMPONENTTYPECOLUMN, Class.class);
		tableModel.setColumnClass(PROPERTYSETCOLUMN, PropertySet.class);
		tableModel.setColumnClass(PROPERTYCOLUMN, Property.class);
		tableModel.setColumnClass(VALUEEXISTSCOLUMN, String.class);
		tableModel.setColumnClass(VALUECONDITIONSSCOLUMN, EnumerationCondition.class);
		tableModel.setColumnClass(VISUALIZATIONCOLUMN, MaterialInfo.class);
		
		ExistenceTableRenderer existsTableRenderer = new ExistenceTableRenderer();
		ExistenceComboBoxRenderer existsCBRenderer = new ExistenceComboBoxRenderer();
		
		JComboBox existsCB = new JComboBox();
		existsCB.setRenderer(existsCBRenderer);
		existsCB.addItem(OPTIONAL);
		existsCB.addItem(MUSTHAVE);
		existsCB.addItem(MUSTNOTHAVE);
		DefaultCellEditor existsEditor = new DefaultCellEditor(existsCB);
		
		myTable.addMouseListener(new TableEditorMouseAdapter());
		
		// This editor refuses every edit request. The condition and material cells are therefore
		// changed only through the double-click dialogs in TableEditorMouseAdapter.
		DefaultCellEditor disabledEditor = new DefaultCellEditor(new JTextField())
		{
			private static final long serialVersionUID = 1L;
			
			@Override
			public boolean isCellEditable(EventObject anEvent)
			{
				return false;
			}
		};
		
		// There are two separate list models, one for set names and one for property names. Each
		// PropertyListEditor points its model at the row's component class just before it shows
		// its component.
		PropertyListModel psetListModel = new PropertyListModel(PropertySet.class);
		PropertyListModel propertyListModel = new PropertyListModel(Property.class);
		
		myTable.setDefaultEditor(PropertySet.class, new PropertyListEditor(psetListModel, tableModel,
				COMPONENTTYPECOLUMN));
		myTable.setDefaultEditor(Property.class, new PropertyListEditor(propertyListModel, tableModel,
				COMPONENTTYPECOLUMN));
		myTable.setDefaultEditor(Class.class, ConstraintUtils.getDefaultClassTableCellEditor(true));
		myTable.setDefaultEditor(String.class, existsEditor);
		myTable.setDefaultEditor(EnumerationCondition.class, disabledEditor);
		myTable.setDefaultEditor(MaterialInfo.class, disabledEditor);
		
		myTable.setDefaultRenderer(Class.class, ConstraintUtils.getDefaultClassTableCellRenderer());
		myTable.setDefaultRenderer(String.class, existsTableRenderer);
		myTable.setDefaultRenderer(MaterialInfo.class, new MaterialTableCellRenderer());
		
		setIsCheckDecomposedParts(true);
	}
	
	/**
	 * readObject reads fields by name, so streams with different field sets can still load. When
	 * the stream has no rpFilter field, it derives the filter from the table rows and reshapes
	 * those rows to the six current columns. Otherwise it takes the stored filter and leaves the
	 * table unchanged. In every case it then registers the two parameters again.
	 */
	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
	{
		ObjectInputStream.GetField gf = ois.readFields();
		
		ObjectStreamClass osc = gf.getObjectStreamClass();
		EnumerationParameter cpSpaceGroupsCheck = null;
		
		// The stream's field list is checked first, so cpSpaceGroupsCheck is read only when the
		// stream actually carries that field. Otherwise it stays null and the space-group options
		// below are skipped.
		if (osc.getField("cpSpaceGroupsCheck") != null)
		{
			cpSpaceGroupsCheck = (EnumerationParameter)gf.get("cpSpaceGroupsCheck", null);
		}
		
		// This value can be null when the stream has no table field. The branch below then creates
		// an empty table instead of converting rows.
		cpRequiredPropertySets = (TableParameter)gf.get("cpRequiredPropertySets", null);
		
		if (gf.getObjectStreamClass().getField("rpFilter") == null)
		{
			// old format without a filter parameter: convert it
			rpFilter = new FilterParameter(this, "rpFilter");
			// Each row adds one or more ClassAndPropertyFilter objects here. The finished vector
			// becomes rpFilter's value after the loop.
			Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>(3);
			
			if (cpRequiredPropertySets == null)
			{
				// might be the specific case where initialization is called in the readObject method
				cpRequiredPropertySets = new TableParameter(this, "requiredPropertySets", COLUMN_IDS);
			}
			else
			{
				cpRequiredPropertySets.setRule(this);
				// convert the edited table
				DefaultTableParameterModel tableModel = cpRequiredPropertySets.getTableModel();
				// handle spacegroups
				boolean hasSpaceRow = false;
				// In this branch, the cell at PROPERTYSETCOLUMN is read as a component selector
				// and not as a set name. It is either a SpaceTypeFilter or a type text, and it is
				// turned into filters for the row's class.
				for (int i = 0; i < tableModel.getRowCount(); i++)
				{
					Object value = tableModel.getValueAt(i, PROPERTYSETCOLUMN);
					Object obj = tableModel.getValueAt(i, COMPONENTTYPECOLUMN);
					Class<? extends Entity> clazz = null;
					if (obj instanceof Class)
					{
						clazz = (Class)obj;
					}
					
					// A SpaceTypeFilter yields one MATCHES filter for each non-empty part: number,
					// type and name. For example, a number and a name with an empty type give two
					// filters. If all three parts are empty, a single plain class filter is used
					// instead.
					if (clazz == SSpace.class)
					{
						// first the value should cast to SpaceTypeFilter
						if (value instanceof SpaceTypeFilter)
						{
							SpaceTypeFilter oldSpaceTypeFilter = (SpaceTypeFilter)value;
							String spaceNumber = oldSpaceTypeFilter.getNumber();
							if (spaceNumber != null && spaceNumber.length() > 0)
							{
								ClassAndPropertyFilter spaceNumberFilter = new ClassAndPropertyFilter();
								spaceNumberFilter.setClazz(clazz);
								spaceNumberFilter.setPropertyReference(new IdentificationPropertyReference(
										IdentificationType.NUMBER));
								spaceNumberFilter.setOperator(Operators.MATCHES);
								spaceNumberFilter.setTargetValue(spaceNumber);
								filters.add(spaceNumberFilter);
							}
							
							String spaceTargetType = oldSpaceTypeFilter.getTargetType();
							if (spaceTargetType != null && spaceTargetType.length() > 0)
							{
								ClassAndPropertyFilter spaceTypeFilter = new ClassAndPropertyFilter();
								spaceTypeFilter.setClazz(SSpace.class);
								spaceTypeFilter.setPropertyReference(new IdentificationPropertyReference(
										IdentificationType.TYPE));
								spaceTypeFilter.setOperator(Operators.MATCHES);
								spaceTypeFilter.setTargetValue(spaceTargetType);
								filters.add(spaceTypeFilter);
							}
							
							String spaceName = oldSpaceTypeFilter.getName();
							if (spaceName != null && spaceName.length() > 0)
							{
								ClassAndPropertyFilter spaceNameFilter = new ClassAndPropertyFilter();
								spaceNameFilter.setClazz(clazz);
								spaceNameFilter.setPropertyReference(new IdentificationPropertyReference(
										IdentificationType.NAME));
								spaceNameFilter.setOperator(Operators.MATCHES);
								spaceNameFilter.setTargetValue(spaceName);
								filters.add(spaceNameFilter);
							}
							
							// The plain class filter is added when all three parts are null or
							// empty, so a space row always supplies at least one filter.
							if ((spaceNumber == null || spaceNumber.length() == 0)
									&& (spaceTargetType == null || spaceTargetType.length() == 0)
									&& (spaceName == null || spaceName.length() == 0))
							{
								ClassAndPropertyFilter spaceFilter = new ClassAndPropertyFilter();
								spaceFilter.setClazz(clazz);
								filters.add(spaceFilter);
							}
							
							hasSpaceRow = true;
						}
						else if (value != null)
						{
							// simple target type filter
							ClassAndPropertyFilter typeFilter = new ClassAndPropertyFilter();
							// Any other non-null value gives one class filter. A TYPE MATCHES test
							// is added to it only when the value's text is non-empty.
							typeFilter.setClazz(clazz);
							
							// the if-check is needed to avoid empty filter that will never match anything
							if (value.toString().length() > 0)
							{
								typeFilter
										.setPropertyReference(new IdentificationPropertyReference(IdentificationType.TYPE));
								typeFilter.setOperator(Operators.MATCHES);
								typeFilter.setTargetValue(value.toString());
							}
							
							filters.add(typeFilter);
							hasSpaceRow = true;
						}
						
						// The space-group choice is applied only while that parameter's value
						// component is enabled. NO_SPACE_GROUPS adds an include filter with
						// SPACE_GROUP_TYPE IS_UNDEFINED. ONLY_SPACEGROUPS adds the same test as an
						// exclude filter, placed after a plain class filter. hasSpaceRow is
						// declared outside the loop, so an earlier space row suppresses the
						// plain-class fallbacks of later rows, and only the final else branch sets
						// it.
						if (cpSpaceGroupsCheck != null
								&& cpSpaceGroupsCheck.getSettingParameterPanel().getValueComponent().isEnabled())
						{
							Object spaceGroupOption = cpSpaceGroupsCheck.getEnumValue().getSelectedItem();
							if ("ALSO_SPACEGROUPS".equals(spaceGroupOption) && !hasSpaceRow)
							{
								ClassAndPropertyFilter spaceFilter = new ClassAndPropertyFilter();
								spaceFilter.setClazz(clazz);
								filters.add(spaceFilter);
							}
							else if ("NO_SPACE_GROUPS".equals(spaceGroupOption))
							{
								ClassAndPropertyFilter spaceGroupFilter = new ClassAndPropertyFilter();
								spaceGroupFilter.setClazz(clazz);
								spaceGroupFilter.setPropertyReference(new IdentificationPropertyReference(
										IdentificationType.SPACE_GROUP_TYPE));
								spaceGroupFilter.setOperator(Operators.IS_UNDEFINED);
								filters.add(spaceGroupFilter);
							}
							else if ("ONLY_SPACEGROUPS".equals(spaceGroupOption))
							{
								ClassAndPropertyFilter spaceGroupFilter = new ClassAndPropertyFilter();
								spaceGroupFilter.setFilterState(ClassAndPropertyFilter.FilterState.exclude);
								spaceGroupFilter.setClazz(clazz);
								spaceGroupFilter.setPropertyReference(new IdentificationPropertyReference(
										IdentificationType.SPACE_GROUP_TYPE));
								spaceGroupFilter.setOperator(Operators.IS_UNDEFINED);
								
								// needed to make sure the class itself is included
								// this is a problem only if the space category rows is after the space groupp filter
								if (!hasSpaceRow)
								{
									ClassAndPropertyFilter spaceFilter = new ClassAndPropertyFilter();
									spaceFilter.setClazz(clazz);
									filters.add(spaceFilter);
								}
								filters.add(spaceGroupFilter);
							}
						}
						else if (!hasSpaceRow)
						{
							// do not ignore the class itself without any filter targetdate
							ClassAndPropertyFilter spaceFilter = new ClassAndPropertyFilter();
							spaceFilter.setClazz(clazz);
							filters.add(spaceFilter);
							hasSpaceRow = true;
						}
					}
					else
					{
						// Rows of any other class give one class filter. It is narrowed by a TYPE
						// MATCHES test when the selector cell holds non-empty text.
						ClassAndPropertyFilter typeFilter = new ClassAndPropertyFilter();
						typeFilter.setClazz(clazz);
						if (value != null && value.toString().length() > 0)
						{
							typeFilter.setPropertyReference(new IdentificationPropertyReference(IdentificationType.TYPE));
							typeFilter.setOperator(Operators.MATCHES);
							typeFilter.setTargetValue(value.toString());
						}
						filters.add(typeFilter);
					}
				}
				
				rpFilter.setValue(filters);
				
				// remove the part validation column from conversions from previous versions
				int columnCount = tableModel.getColumnCount();
				
				if (columnCount == 7 || columnCount == 6)
				{
					@SuppressWarnings("rawtypes")
					Vector<Vector<Object>> rows = (Vector) tableModel.getDataVector();
					for (int i = 0; i < rows.size(); i++)
					{
						rows.get(i).remove(1); // leave the class
					}
				}
				
				if (columnCount == 5)
				{
					@SuppressWarnings("rawtypes")
					Vector<Vector<Object>> dataVector = (Vector) tableModel.getDataVector();
					for (int i = 0; i < tableModel.getRowCount(); i++)
					{
						Vector<Object> row = dataVector.get(i);
						row.add(null);
					}
				}
				
				// The model's column identifiers are reset to the six current ids after the row
				// vectors have been reshaped above.
				cpRequiredPropertySets.setColumnIDs(COLUMN_IDS);
				
				// replace PropertyConditions with PropertyConditionInterfaces
				for (int i = 0; i < tableModel.getRowCount(); i++)
				{
					// Index 4 is VALUECONDITIONSSCOLUMN. Stored PropertyCondition objects are
					// replaced by the result of their convert method, which is null when none of
					// their type flags is set. Rows whose class is Entity.class are changed to
					// SSpace.class. Without that change, check would apply those rows to every
					// entity, because it treats Entity.class as matching any class.
					Object condition = tableModel.getValueAt(i, 4);
					
					if (condition instanceof PropertyCondition)
					{
						PropertyConditionInterface newCondition = ((PropertyCondition)condition).convert();
						tableModel.setValueAt(newCondition, i, VALUECONDITIONSSCOLUMN);
					}
					
					// convert Entity to SSpace since Entity is too unspecified now
					Object clazz = tableModel.getValueAt(i, 0);
					if (clazz == Entity.class)
					{
						tableModel.setValueAt(SSpace.class, i, 0);
					}
				}
			}
		}
		else
		{
			// Streams that carry rpFilter take it exactly as stored, and the table read above is
			// used without conversion.
			rpFilter = (FilterParameter)gf.get("rpFilter", null);
		}
		
		// The following contraption is needed in order for the new control parameters
		// to appear on the UI. And there is propably no better way to do this...
		for (ConstraintParameter cp : getControlParameters())
		{
			removeControlParameter(cp);
		}
		// Registration order puts rpFilter before the table. The data source requirement is set
		// again because the constructor did not run for an object restored from a stream.
		addControlParameter(rpFilter);
		addControlParameter(cpRequiredPropertySets);
		cpRequiredPropertySets.setDataSourceRequirement(DataSourceRequirements.REQUIRED_PROPERTYSETS);
	}
	
	protected TableParameter getTableParameter()
	{
		return cpRequiredPropertySets;
	}
	
	@Override
	public boolean hasToolsPanel()
	{
		// The tools panel is offered only under the same conditions as evaluation: a loaded target
		// model, a relevant filter, a non-empty table, and a row class with at least one filtered
		// component.
		return isEvaluationPossible();
	}
	
	@Override
	public ConstraintToolsPanel getToolsPanel()
	{
		return new RequiredPropertySetsToolsPanel();
	}
	
	private final class TableEditorMouseAdapter extends MouseAdapter
	{
		// opens the value condition or visualization dialog on a double-click
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// The dialogs open only on a left double-click, and only while the table is not filled
			// from a data source solution. Rows that come from a data source cannot be edited
			// here. The cell used is the table's selection at the moment of the click.
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
					&& cpRequiredPropertySets.getDataSourceSolution() == null)
			{
				TableParameterSettingPanel pan1 = (TableParameterSettingPanel)cpRequiredPropertySets
						.getSettingParameterPanel();
				JTable reqTable = pan1.getTable();
				int column = reqTable.getSelectedColumn();
				int row = reqTable.getSelectedRow();
				if (column == VALUECONDITIONSSCOLUMN)
				{
					PropertyConditionInterface req = (PropertyConditionInterface)cpRequiredPropertySets.getValueAt(row,
							column);
					ValueConditionDialog dialog = new ValueConditionDialog(req, RequiredPropertySets.this, row);
					Ui.centerInContainer(dialog, reqTable);
					dialog.setVisible(true);
					// synchronize the panel and the actual table
					((DefaultTableModel)reqTable.getModel()).fireTableCellUpdated(row, column);
				}
				else if (column == VISUALIZATIONCOLUMN)
				{
					MaterialInfo material = (MaterialInfo)cpRequiredPropertySets.getValueAt(row, column);
					if (material == null)
						material = MaterialInfo.DEFAULT_MATERIAL; // should be saved below
					
					MaterialSettingDialog dialog = Java3dPlugin.getInstance().getMaterialSettingDialog();
					
					dialog.setMaterialInfo(material);
					dialog.setVisible(true);
					// The chosen material is written to the rule's table model only when OK is
					// pressed. Cancelling leaves the cell unchanged, including a null cell whose
					// default was shown in the dialog.
					if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
					{
						material = dialog.getMaterialInfo();
						DefaultTableParameterModel tm = cpRequiredPropertySets.getTableModel();
						tm.setValueAt(material, row, column);
					}
				}
			}
		}
	}
	
	/**
	 * This is a read-only view with three columns over the rule's table, using the same row
	 * indices. As a result, the rows selected in the tools table index the rule table directly in
	 * valueChanged.
	 */
	private final class ToolPanelTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private final String propertyColumnName = getString("requiredPropertySets.propertyName.COLUMN_NAME");
		private final String conditionColumnName = getString("requiredPropertySets.valueCondition.COLUMN_NAME");
		private final String visualizationColumnName = getString("requiredPropertySets.visualization.COLUMN_NAME");

		@Override
		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public String getColumnName(int column)
		{
			String name = "";
			switch (column)
			{
			case 0:
				name = this.propertyColumnName;
				break;
			case 1:
				name = this.conditionColumnName;
				break;
			case 2:
				name = this.visualizationColumnName;
				break;
			default:
				break;
			}
			return name;
		}

		@Override
		public Class getColumnClass(int column)
		{
			Class clazz = null;
			switch (column)
			{
			case 0:
				clazz = Object.class;
				break;
			case 1:
				clazz = Object.class;
				break;
			case 2:
				clazz = MaterialInfo.class;
				break;
			default:
				break;
			}

			return clazz;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			Object value = null;
			switch (column)
			{
			case 0:
				// For example, a set cell A and a property cell B display as A.B. An empty
				// property name displays as A followed by a dot. A null cell prints as null
				// through string concatenation.
				Object pset = cpRequiredPropertySets.getValueAt(row, PROPERTYSETCOLUMN);
				Object prop = cpRequiredPropertySets.getValueAt(row, PROPERTYCOLUMN);
				value = pset + "." + prop;
				break;
			case 1:
				value = cpRequiredPropertySets.getValueAt(row, VALUECONDITIONSSCOLUMN);
				break;
			case 2:
				value = cpRequiredPropertySets.getValueAt(row, VISUALIZATIONCOLUMN);
				break;
			default:
				break;
			}
			return value;
		}

		@Override
		public int getRowCount()
		{
			return cpRequiredPropertySets.getTableModel().getRowCount();
		}
	}
	
	/**
	 * Tools panel for property set checking.
	 */
	private final class RequiredPropertySetsToolsPanel extends ConstraintToolsPanel implements ListSelectionListener
	{
		private static final long serialVersionUID = 1L;
		
		private ContainmentTree tree = null;
		
		private JTable table = null;
		
		/**
		 * getTable runs before the table field is read at the end of the constructor, which is why
		 * the field is non-null there. Selecting row 0 fires valueChanged, so the first
		 * requirement is visualized as soon as the panel is built.
		 */
		private RequiredPropertySetsToolsPanel()
		{
			JScrollPane tableScrollPane = Ui.createScrollPane(getTable());
			tableScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			JScrollPane treeScrollPane = new JScrollPane(getTree());
			treeScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			setLayout(new BorderLayout());
			add(tableScrollPane, BorderLayout.NORTH);
			add(treeScrollPane, BorderLayout.CENTER);
			if (table.getRowCount() > 0)
				table.getSelectionModel().setSelectionInterval(0, 0);
		}
		
		private JTable getTable()
		{
			if (table == null)
			{
				table = new SafTable(new ToolPanelTableModel());
				table.setDefaultRenderer(MaterialInfo.class, new MaterialTableCellRenderer());
				table.setPreferredScrollableViewportSize(new Dimension(200, 100));
				table.getSelectionModel().addListSelectionListener(this);
			}

			return table;
		}

		@SuppressWarnings("rawtypes")
		private ContainmentTree getTree()
		{
			// The tree lists every component of the distinct row classes in the target model,
			// without applying the rule's entity filter. Null classes and Entity.class rows are
			// skipped. Without a target model, the tree is created but stays empty.
			if (tree == null)
			{
				tree = new ContainmentTree(false, this);
				tree.setPreferredScrollableViewportSize(new Dimension(200, 100));
				
				// Set components.
				if (getTargetModel() != null)
				{
					HashSet<Class> classes = new HashSet<Class>();
					int rowCount = cpRequiredPropertySets.getTable().getRowCount();
					for (int i = 0; i < rowCount; i++)
					{
						classes.add((Class)cpRequiredPropertySets.getValueAt(i, COMPONENTTYPECOLUMN));
					}
					
					// Find the entities for which evaluation should be done.
					HashSet<Entity> components = new HashSet<Entity>(501);
					Iterator iter = classes.iterator();
					while (iter.hasNext())
					{
						Class clazz = (Class)iter.next();
						if (clazz != null && clazz != Entity.class)
						{
							HashSet<Entity> tmp = new HashSet<Entity>(101);
							getTargetModel().findAll(clazz, tmp);
							components.addAll(tmp);
						}
					}
					
					tree.setComponents(components);
				}
			}
			return tree;
		}
		
		/**
		 * Handles the list selection changed events in the properties table.
		 * @param e the ListSelectionEvent.
		 */
		@Override
		@SuppressWarnings("rawtypes")
		public void valueChanged(ListSelectionEvent e)
		{
			// Intermediate selection events are ignored, so the scene is rebuilt only once a
			// selection change is finished.
			if (e.getValueIsAdjusting())
				return;
			
			// The whole scene and the footprint are hidden first, so only the components accepted
			// for the rows selected now remain visible.
			Java3dPlugin.getInstance().getSceneModel().setAllVisible(false);
			Java3dPlugin.getInstance().getSceneModel().getFootPrintNode().setVisible(false);
			
			// Visualize the selected ones.
			Collection components = getTree().getSelectedUserObjects(true);
			DefaultTableParameterModel tm = cpRequiredPropertySets.getTableModel();
			int[] selectedRows = getTable().getSelectedRows();
			for (int r = 0; r < selectedRows.length; r++)
			{
				int i = selectedRows[r];
				Class clazz = (Class)tm.getValueAt(i, COMPONENTTYPECOLUMN);
				String psetName = (String)tm.getValueAt(i, PROPERTYSETCOLUMN);
				String propName = (String)tm.getValueAt(i, PROPERTYCOLUMN);
				PropertyConditionInterface req = (PropertyConditionInterface)tm.getValueAt(i, VALUECONDITIONSSCOLUMN);
				MaterialInfo material = (MaterialInfo)tm.getValueAt(i, VISUALIZATIONCOLUMN);

				ArrayList<Entity> vizList = new ArrayList<Entity>(501);
				// A row without a condition visualizes nothing. accept is called even when the
				// condition's ignoreChecking is set, so visualize-only rows still colour
				// components here. A failing isPropertyAndSet also records a missing-set or
				// missing-property problem on the rule as a side effect.
				if (req != null)
				{
					Iterator iter = components.iterator();
					while (iter.hasNext())
					{
						SEntity entity = (SEntity)iter.next();
						
						// Finally check if is ok.
						if (entity.getClass() == clazz && isPropertyAndSet(entity, psetName, propName))
						{
							Object propValue = getPropertyValue(entity, psetName, propName);
							if (req.accept(propValue, entity))
							{
								vizList.add(entity);
							}
						}
					}
				}
				
				if (!vizList.isEmpty())
				{
					ComponentVisualizationTask task = null;
					
					// A row material supplies the colour and transparency of the task. Without a
					// material, the visualizer's default appearance is used.
					if (material != null)
					{
						Color3f c = new Color3f();
						material.getColor(c);
						
						task = new ComponentVisualizationTask(vizList, c);
						
						task.setTransparency(material.transparency);
					}
					else
					{
						task = new ComponentVisualizationTask(vizList);
					}
					
					VisualizationPlugin.getInstance().getVisualizer().visualize(task);
					
					Java3dPlugin.getInstance().getSceneModel().getFootPrintNode().setVisible((Collection) vizList);
					
					vizList = new ArrayList<Entity>(501);
				}
			}
		}
	}

	/**
	 * The test is a prefix test against each constant, tried in a fixed order. For example, an
	 * empty string gives the optional text, "must" gives mustExists because MUSTHAVE is tested
	 * before MUSTNOTHAVE, and "mustNot" gives mustNotExists. Any other text is returned unchanged.
	 */
	protected String getLocalizedExistsCondition(String cond)
	{
		if (OPTIONAL.startsWith(cond))
		{
			return getString(OPTIONAL);
		}
		if (MUSTHAVE.startsWith(cond))
		{
			return getString("mustExists");
		}
		if (MUSTNOTHAVE.startsWith(cond))
		{
			return getString("mustNotExists");
		}
		return cond;
	}

	@Override
	public boolean isEvaluationPossible()
	{
		// An irrelevance message from the filter, or an empty requirement table, makes evaluation
		// impossible before any model is consulted.
		if (ConstraintUtils.getCommonIrrelevantComment(rpFilter).length() > 0
				|| ConstraintUtils.isEmpty(cpRequiredPropertySets))
		{
			return false;
		}

		// Enable super class evaluation possibility and tools panel if target model loaded and there is at least one
		// component to check.
		if (getTargetModel() != null)
		{
			DefaultTableParameterModel tm = cpRequiredPropertySets.getTableModel();
			for (int i = 0; i < tm.getRowCount(); i++)
			{
				Class<Entity> clazz = (Class)tm.getValueAt(i, COMPONENTTYPECOLUMN);
				// The loop stops at the first row class that has at least one component passing
				// the entity filter. Rows with other classes are not needed for the answer.
				if (getTargetModel().getComponentCount(clazz, getEntityFilter(), true) > 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getIrrelevantComment()
	{
		// Messages are tried in the same order as isEvaluationPossible: the filter first, then the
		// table. The generic nothing-to-check text is used only when neither of them complains.
		String message = ConstraintUtils.getCommonIrrelevantComment(rpFilter);
		if (message.length() > 0)
		{
			return message;
		}
		message = ConstraintUtils.getCommonIrrelevantComment(cpRequiredPropertySets);
		if (message.length() > 0)
		{
			return message;
		}
		Object[] args = { rpFilter.getName(), cpRequiredPropertySets.getName() };
		return getString("irrelevantNothingToCheck", args);
	}

	@Override
	public void preCheck()
	{
		// check if a it makes sence to go deeper in (or is completely bogus)
		DefaultTableParameterModel tm = cpRequiredPropertySets.getTableModel();
		int rowCount = tm.getRowCount();
		// validRows is rebuilt with exactly the current row count, matching the indexing in check.
		// isPropertyAndSetAtAll records whole-class issues while it runs, so this pass alone can
		// produce MAJOR problems.
		validRows = new boolean[rowCount];
		for (int i = 0; i < rowCount; i++)
		{
			Class<?> compClass = (Class)tm.getValueAt(i, COMPONENTTYPECOLUMN);
			String psetName = (String)tm.getValueAt(i, PROPERTYSETCOLUMN);
			String propName = (String)tm.getValueAt(i, PROPERTYCOLUMN);
			validRows[i] = isPropertyAndSetAtAll(compClass, psetName, propName);
		}
	}

	public void check(Entity entity)
	{
		DefaultTableParameterModel tm = cpRequiredPropertySets.getTableModel();
		int rowCount = tm.getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			// check first if the value is legitimate, otherwise ignore
			String psetName = (String)tm.getValueAt(i, PROPERTYSETCOLUMN);
			String propName = (String)tm.getValueAt(i, PROPERTYCOLUMN);

			Class<?> clazz = (Class)tm.getValueAt(i, COMPONENTTYPECOLUMN);
			// A row class of Entity.class matches every entity. Any other class must equal the
			// entity's exact class, so subclasses do not match. Rows marked invalid by preCheck
			// are skipped here without another issue being recorded.
			if (validRows[i] && clazz != null && (clazz == entity.getClass() || clazz == Entity.class))
			{
				Entity component = entity;
				
				// For example, with mustHave, a present set and property but a blank string value
				// gives a no-value issue, because getPropertyValue turns blank strings into null.
				// With mustNotHave, a present value gives a forbidden-value issue and is still
				// passed to the condition below.
				String valueRequired = (String)tm.getValueAt(i, VALUEEXISTSCOLUMN);
				boolean isOptional = OPTIONAL.equals(valueRequired);
				boolean propertyOk = isPropertyAndSet(component, psetName, propName);
				if (propertyOk)
				{
					Object propValue = getPropertyValue(component, psetName, propName);
					if (valueRequired.equals(MUSTHAVE) && (propValue == null))
					{
						createNoValueIssue(component, psetName, propName);
					}
					else if (valueRequired.equals(MUSTNOTHAVE) && (propValue != null))
					{
						createForbiddenValueIssue(component, psetName, propName);
					}
					PropertyConditionInterface propCond = (PropertyConditionInterface)tm.getValueAt(i,
							VALUECONDITIONSSCOLUMN);
					// A condition runs only on a present value and only when it is not marked
					// visualize-only. An absent value on an optional row therefore passes
					// silently, and a missing mustHave value is reported once as a no-value issue,
					// not also by the condition.
					if (propValue != null && propCond != null && !propCond.ignoreChecking())
					{
						propCond.check(this, component, valueRequired, psetName, propName, propValue);
					}
				}
			}
		}
	}

	private boolean isPropertyAndSetAtAll(Class<?> clazz, String psetName, String propName)
	{
		// Rows with a null class, set name or property name, or a set name that is blank after
		// trimming, are invalid. They record no issue.
		if (clazz == null || psetName == null || propName == null)
		{
			return false;// ignore because more general should be or is done already
		}
		// If property name is empty, check only for presence of property set.
		psetName = psetName.trim();
		propName = propName.trim();

		if (psetName.length() == 0)
		{
			return false;// ignore because there was no property set name to look for
		}

		// An empty property name means that finding the set on any one entity is enough. Otherwise
		// the first entity that has the named property makes the row valid.
		boolean checkPropName = !propName.isEmpty();
		Enumeration<?> enu = getTargetModel().getEntities(clazz);
		if (enu.hasMoreElements())
		{
			boolean propSetStatus = false;
			ArrayList<PropertySet> psets = new ArrayList<PropertySet>(3);
			while (enu.hasMoreElements())
			{
				Entity ent = (Entity)enu.nextElement();
				psets.clear();
				getPropertySet(ent, psetName, psets);
				if (!psets.isEmpty())
				{
					propSetStatus = true;
					if (!checkPropName)
					{
						return true; // the property set exists, which is enough here
					}
				}
				Property<?> prop = getProperty(ent, psetName, propName);
				if (prop != null)
				{
					return true; // if one is ok, more general should be good?
				}
			}

			// This point is reached only when no entity passed. The kind of whole-class issue
			// depends on whether any entity had the set. For example, three walls where one has
			// the set but none has the property give a whole-class NO_PROPERTY issue, and none
			// having the set gives NO_PROPERTYSET. A class with no entities returns false without
			// any issue.
			if (propSetStatus)
			{
				createNoProperty(clazz, psetName, propName, null);// no property in any component of that model
			}
			else
			{
				createNoPropertySet(clazz, psetName, null); // no property set in any component of that model
			}
		}
		return false;
	}

	/*
	 * Checks whether the component itself has the propSetName and then the property name if it is not empty.
	 */
	private boolean isPropertyAndSet(Entity ent, String propSetName, String propName)
	{
		// The result is true only when a set matches and, for a non-empty property name, that
		// property is found. A missing set or a missing property records a per-component issue
		// against this entity.
		boolean result = false;
		ArrayList<PropertySet> psets = new ArrayList<PropertySet>(3);
		getPropertySet(ent, propSetName, psets);
		if (psets.isEmpty())
		{
			createNoPropertySet(ent.getClass(), propSetName, ent);
		}
		else if (!propName.isEmpty())
		{
			// we get the full set but check thye property to be at least defined
			Property prop = getProperty(ent, propSetName, propName);
			if (prop != null)
			{
				result = true;
			}
			else
			{
				createNoProperty(ent.getClass(), propSetName, propName, ent);
			}
		}
		return result;
	}

	/*
	 * Extracts the actual property value.
	 */
	private Object getPropertyValue(Entity ent, String propSetName, String propName)
	{
		// A blank string value is treated as missing, so a mustHave row reports it. A collection
		// with exactly one element is unwrapped so that conditions see the element. For example, a
		// list holding A yields A, while a list of two elements stays a collection.
		Object value = null;
		Property<?> prop = getProperty(ent, propSetName, propName);
		if (prop != null)
		{
			value = prop.getValue();
			if (value instanceof String && ((String)value).trim().length() == 0)
			{
				value = null; // to be like missing value
			}
			else if (value instanceof Collection && ((Collection)value).size() == 1)
			{
				value = ((Collection)value).iterator().next();
			}
		}
		return value;
	}

	/*
	 * Finds a particular property in the component.
	 * @param ent the component entity
	 * @param propSetName the property set name
	 * @param propName the property name
	 * @return null or the property if found
	 */
	private Property getProperty(Entity ent, String propSetName, String propName)
	{
		// it is possible to have several properties in the same component, which have the same name but belong to
		// different PropertySets
		ArrayList<PropertySet> psets = new ArrayList<PropertySet>(3);
		// Several sets can match the name. Sets and their properties are searched in order, and
		// the first property whose name matches through isValueIncluded is returned.
		getPropertySet(ent, propSetName, psets);
		if (!psets.isEmpty())
		{
			Iterator<PropertySet> psetIter = psets.iterator();
			while (psetIter.hasNext())
			{
				PropertySet pset = psetIter.next();
				for (Iterator<?> propIter = pset.getProperties(); propIter.hasNext();)
				{
					Property prop = (Property)propIter.next();
					String propRealName = prop.getName();
					if (ConstraintUtils.isValueIncluded(propName, propRealName, false))
					{
						return prop;
					}
				}
			}
		}
		return null;
	}

	/*
	 * Collects the property sets with the given name
	 */
	private void getPropertySet(Entity ent, String propSetName, ArrayList<PropertySet> psets)
	{
		// Only direct extension properties that are PropertySet instances are examined. Nested
		// sets are not searched. Matches are appended to the caller's list, so callers pass a
		// fresh or cleared list.
		for (Iterator<Property<?>> psetIter = ent.getExtensionProperties(); psetIter.hasNext();)
		{
			Property<?> property = psetIter.next();
			if (property instanceof PropertySet)
			{
				PropertySet pset = (PropertySet)property;
				String psetName = pset.getName();
				if (ConstraintUtils.isValueIncluded(propSetName, psetName, false))
				{
					psets.add(pset);
				}
			}
		}
	}

	private void createNoValueIssue(Entity ent, String propSetName, String propName)
	{
		String locClassName = SEntity.getLocalizedClassName(ent.getClass());

		// The key is NO_VALUE followed by the localized class name, the set name and the property
		// name. Components missing the same value under one class therefore share one key and are
		// filed in one NO_PROPERTY_VALUE subcategory per class.
		String probKey = "NO_VALUE" + locClassName + propSetName + propName;
		Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
		Object[] args = new Object[] { locClassName, propSetName, propName };
		prob.setName(getString("issueNoValueName", args));
		prob.addEntity(ent);
		String probComment = getString("issueNoValueComment", args);
		prob.setGeneratedComment(probComment);

		String mainCatKey = "NO_PROPERTY_VALUE";
		ProblemCategory mainCategory = getCategory(mainCatKey);
		ProblemCategory subCategory = getSubCategory("NO_PROPERTY_VALUE" + locClassName, mainCategory);
		subCategory.addIssue(prob);
		subCategory.setName(getString("categoryComponents", args));
		mainCategory.setName(getString("categoryMissingValues"));
	}

	private void createForbiddenValueIssue(Entity ent, String propSetName, String propName)
	{
		String locClassName = SEntity.getLocalizedClassName(ent.getClass());

		// The key and category layout mirror createNoValueIssue, under FORBIDDEN_VALUE, for
		// components that hold a value their row declares mustNotHave.
		String probKey = "FORBIDDEN_VALUE" + locClassName + propSetName + propName;
		Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
		Object[] args = new Object[] { locClassName, propSetName, propName };
		prob.setName(getString("issueHasValueName", args));
		prob.addEntity(ent);
		String probComment = getString("issueHasValueComment", args);
		prob.setGeneratedComment(probComment);

		String mainCatKey = "FORBIDDEN_VALUE";
		ProblemCategory mainCategory = getCategory(mainCatKey);
		ProblemCategory subCategory = getSubCategory("FORBIDDEN_VALUE" + locClassName, mainCategory);
		subCategory.addIssue(prob);
		subCategory.setName(getString("categoryComponents", args));
		mainCategory.setName(getString("categoryHasValues"));
	}

	private void createNoPropertySet(Class<?> clazz, String propSetName, Entity ent)
	{
		String locClassName = SEntity.getLocalizedClassName(clazz);

		// A null entity means the whole class lacks the set. Such a problem is MAJOR and is
		// attached to each building whose domain is checked, not to components. The key ends with
		// true or false, so whole-class and per-component problems for the same class and set are
		// keyed apart.
		boolean wholeClass = ent == null;
		String probKey = "NO_PROPERTYSET" + locClassName + propSetName + wholeClass;
		Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
		if (wholeClass)
		{
			prob.setSeverity(IssueSeverity.MAJOR);
		}

		Object[] args = new Object[] { locClassName, propSetName };
		prob.setName(getString("issueNoPropertySetName", args));

		if (wholeClass)
		{
			// The domains come from the rule's filter. isCheckedDiscipline accepts every building
			// when that collection is empty or contains ANY.
			Collection<BuildingIndustryDomains> disciplines = rpFilter.getDomains();
			Enumeration<SBuilding> enu = getTargetModel().getEntities(SBuilding.class);
			while (enu.hasMoreElements())
			{
				SBuilding building = enu.nextElement();
				if (isCheckedDiscipline(building, disciplines))
				{
					prob.addEntity(building);
				}
			}
		}
		else
		{
			prob.addEntity(ent);
		}

		String probComment = getString("issueNoPropertySetAtAllComment", args);
		if (!wholeClass)
		{
			probComment = getString("issueNoPropertySetComment", args);
		}
		prob.setGeneratedComment(probComment);

		String mainCatKey = "NO_PROPERTY_SETS";
		ProblemCategory mainCategory = getCategory(mainCatKey);
		ProblemCategory subCategory = getSubCategory("NO_PROPERTY_SETS" + locClassName, mainCategory);
		subCategory.addIssue(prob);
		subCategory.setName(getString("categoryComponents", args));
		mainCategory.setName(getString("categoryMissingPropertySets"));
	}

	private static boolean isCheckedDiscipline(SEntity entity, Collection<BuildingIndustryDomains> disciplines)
	{
		// Otherwise the building's DOMAIN identification value must be one of the selected
		// domains.
		return disciplines.isEmpty()
				|| disciplines.contains(BuildingIndustryDomains.ANY)
				|| disciplines.contains(IdentificationType.DOMAIN.getValue(entity));
	}

	private void createNoProperty(Class<?> clazz, String propSetName, String propName, Entity ent)
	{
		String locClassName = SEntity.getLocalizedClassName(clazz);

		// This follows the same whole-class or per-component split as createNoPropertySet. The key
		// adds the property name before the trailing flag, and problems go under the NO_PROPERTIES
		// category.
		boolean wholeClass = ent == null;
		String probKey = "NO_PROPERTY" + locClassName + propSetName + propName + wholeClass;
		Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
		if (wholeClass)
		{
			prob.setSeverity(IssueSeverity.MAJOR);
		}

		Object[] args = new Object[] { locClassName, propSetName, propName };
		prob.setName(getString("issueNoPropertyName", args));

		if (wholeClass)
		{
			Collection<BuildingIndustryDomains> disciplines = rpFilter.getDomains();
			Enumeration<SBuilding> enu = getTargetModel().getEntities(SBuilding.class);
			while (enu.hasMoreElements())
			{
				SBuilding building = enu.nextElement();
				if (isCheckedDiscipline(building, disciplines))
				{
					prob.addEntity(building);
				}
			}
		}
		else
		{
			prob.addEntity(ent);
		}

		String probComment = getString("issueNoPropertyAtAllComment", args);
		if (!wholeClass)
		{
			probComment = getString("issueNoPropertyComment", args);
		}
		prob.setGeneratedComment(probComment);

		String mainCatKey = "NO_PROPERTIES";
		ProblemCategory mainCategory = getCategory(mainCatKey);
		ProblemCategory subCategory = getSubCategory("NO_PROPERTIES" + locClassName, mainCategory);
		subCategory.addIssue(prob);
		subCategory.setName(getString("categoryComponents", args));
		mainCategory.setName(getString("categoryMissingProperties"));
	}

	private static String convertValueExists(String exists)
	{
		// The order of the tests matters: "must not" is tested before "must", so "must not exist"
		// becomes mustNotHave and "must exist" becomes mustHave. "true" in any case gives
		// mustHave, text starting with "false" gives mustNotHave, and null or anything else gives
		// optional.
		if (exists == null)
		{
			return OPTIONAL;
		}
		else if (exists.equalsIgnoreCase("true"))
		{
			return MUSTHAVE;
		}
		else if (exists.toLowerCase().startsWith("false"))
		{
			return MUSTNOTHAVE;
		}
		else if (exists.toLowerCase().startsWith("must not"))
		{
			return MUSTNOTHAVE;
		}
		else if (exists.toLowerCase().startsWith("must"))
		{
			return MUSTHAVE;
		}
		else
		{
			return OPTIONAL;
		}
	}

	/**
	 * Fills the rule table from the data source solution.
	 */
	public void convertDataSourceSolution(DataSourceSolution solution, TableParameter parameter)
	{
		// Fourteen source columns are read by position through the incrementing counter, so their
		// order must match the data source layout. The target table is emptied first, so a
		// conversion replaces every existing row.
		DefaultTableParameterModel source = solution.getTableModel();
		DefaultTableParameterModel target = parameter.getTableModel();
		// first, remove existing rows
		target.setRowCount(0);

		for (int row = 0; row < source.getRowCount(); row++)
		{
			int column = 0;
			String componentType = (String)source.getValueAt(row, column++);
			String setName = (String)source.getValueAt(row, column++);
			String propName = (String)source.getValueAt(row, column++);
			String exists = (String)source.getValueAt(row, column++);
			String enumeration = (String)source.getValueAt(row, column++);
			MaterialInfo info = (MaterialInfo)source.getValueAt(row, column++);
			Boolean visualizeOnly = (Boolean)source.getValueAt(row, column++);
			
			String stringValues = (String)source.getValueAt(row, column++);
			
			String quantity = (String)source.getValueAt(row, column++);
			String operator = (String)source.getValueAt(row, column++);
			Number numericValue = (Number)source.getValueAt(row, column++);
			String operator2 = (String)source.getValueAt(row, column++);
			Number numericValue2 = (Number)source.getValueAt(row, column++);
			String dividedBy = (String)source.getValueAt(row, column++);
			
			// The class text is resolved through the domain class lookup. Failing that, a trimmed,
			// case-insensitive match with the localized name of Entity gives Entity.class. Rows
			// with an unresolved class or a blank set name are skipped, and a null property name
			// becomes empty text.
			Class<?> compClass = BuildingIndustryDomains.getClass(componentType);
			if (compClass == null && componentType != null
					&& componentType.trim().equalsIgnoreCase(SEntity.getLocalizedClassName(Entity.class)))
			{
				compClass = Entity.class;
			}
			if (compClass == null)
			{
				continue;
			}
			
			if (setName == null || setName.trim().length() == 0)
			{
				continue;
			}

			if (propName == null)
			{
				propName = "";
			}
			exists = convertValueExists(exists);
			
			PropertyConditionInterface cond = convertToCondition(enumeration, visualizeOnly, stringValues, quantity,
					operator, numericValue, operator2, numericValue2, dividedBy);

			Vector<Object> rowVec = new Vector<Object>();
			rowVec.add(compClass);
			rowVec.add(setName);
			rowVec.add(propName);
			rowVec.add(exists);
			rowVec.add(cond);
			rowVec.add(info);
			target.addRow(rowVec);
		}
	}

	/*
	 * Handles the translated data source table
	 */
	private PropertyConditionInterface convertToCondition(String conditionType, Boolean visualizeOnly,
			String stringValues, String quantity, String operator, Number numericValue, String operator2,
			Number numericValue2, String dividedBy)
	{
		// The type text matches either an English keyword or its localized name, ignoring case.
		// Any other text, including null, becomes an EnumerationCondition split from that text
		// itself. For example, "a;b" gives an enumeration of a and b, and null gives an empty
		// enumeration that accepts nothing.
		PropertyConditionInterface cond = null;

		if ("Date".equalsIgnoreCase(conditionType) || getString("dateValueType").equalsIgnoreCase(conditionType))
		{
			cond = new NumericCondition(DateFormat.class, operator, numericValue, operator2, numericValue2);
		}
		else if ("Numeric".equalsIgnoreCase(conditionType)
				|| getString("numericValueType").equalsIgnoreCase(conditionType))
		{
			cond = new NumericCondition(quantity, operator, numericValue, operator2, numericValue2, dividedBy);
		}
		else if ("Boolean".equalsIgnoreCase(conditionType)
				|| getString("booleanValueType").equalsIgnoreCase(conditionType))
		{
			cond = new BooleanCondition(stringValues);
		}
		else if ("Text".equalsIgnoreCase(conditionType) || getString("stringValueType").equalsIgnoreCase(conditionType))
		{
			cond = new StringCondition(stringValues);
		}
		else if ("Enumeration".equalsIgnoreCase(conditionType)
				|| getString("enumerationValueType").equalsIgnoreCase(conditionType))
		{
			cond = new EnumerationCondition(stringValues);
		}
		else
		// previous version where condition was saved (one which is shown on screen)
		{
			cond = new EnumerationCondition(conditionType);
		}

		// A true visualizeOnly marks the condition so that check skips it, while the tools panel
		// still uses it to choose what to colour.
		cond.setIgnoreChecking(Boolean.TRUE.equals(visualizeOnly));
		return cond;
	}

	/*
	 * Lists the property sets and properties found for each checked component class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ConstraintParameter[] getReportParameters()
	{
		// The method returns null without a target model. Otherwise it builds one two-column table
		// for each distinct row class, with classes ordered by SEntity's class name comparator.
		if (getTargetModel() == null)
		{
			return null;
		}

		HashSet<Class<?>> classes = new HashSet<Class<?>>();
		DefaultTableParameterModel tm = cpRequiredPropertySets.getTableModel();
		int rowCount = tm.getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			Object componentColumn = tm.getValueAt(i, COMPONENTTYPECOLUMN);
			if (componentColumn != null)
			{
				Class<?> compClass = (Class)componentColumn;
				classes.add(compClass);
			}
		}

		Class<?>[] classesToReport = classes.toArray(new Class[classes.size()]);
		Arrays.sort(classesToReport, SEntity.getClassNameComparor());

		ConstraintParameter[] reportParameters = new ConstraintParameter[classesToReport.length];
		for (int i = 0; i < classesToReport.length; i++)
		{
			Enumeration ents = getTargetModel().getEntities(classesToReport[i]);
			HashSet sets = new HashSet();
			while (ents.hasMoreElements())
			{
				Entity ent = (Entity)ents.nextElement();
				Iterator ite = ent.getExtensionProperties();
				while (ite.hasNext())
				{
					Object testProp = ite.next();
					if (testProp instanceof PropertySet)
					{
						// merge the properties of property sets with the same name
						boolean newSet = true;
						// Sets with equal names on different entities of the class are merged into
						// one ClassPropertySet. The report therefore lists the union of property
						// names found under each set name.
						String name = ((PropertySet)testProp).getName();
						Iterator propIte = sets.iterator();
						while (propIte.hasNext())
						{
							ClassPropertySet ps = (ClassPropertySet)propIte.next();
							if (ps.getName().equals(name))
							{
								newSet = false;
								ps.addProperties(((PropertySet)testProp).getProperties());
								break;
							}
						}
						if (newSet)
						{
							ClassPropertySet nps = new ClassPropertySet((PropertySet)testProp);
							sets.add(nps);
						}
					}
				}
			}

			TableParameter par = new TableParameter(this, "reportTable", new String[] { "PropertySet", "propertyName" });
			Object[] args = new Object[] { SEntity.getLocalizedClassName(classesToReport[i]) };
			par.setDisplayName(new LocalizedString("en", getString("reportTable.NAME", args)));
			DefaultTableParameterModel mod = par.getTableModel();

			ClassPropertySet[] propSets = (ClassPropertySet[])sets.toArray(new ClassPropertySet[sets.size()]);
			// Sets are ordered by name, and each set's property names are sorted, so the rows come
			// out ordered by set name and then by property name.
			Arrays.sort(propSets, new ClassPropertySetComparator());
			for (int j = 0; j < propSets.length; j++)
			{
				String psetName = propSets[j].name;
				String[] propNames = propSets[j].getPropertyNamesinOrder();
				for (int k = 0; k < propNames.length; k++)
				{
					String propertyName = propNames[k];
					Vector row = new Vector(2);
					row.add(psetName);
					row.add(propertyName);
					mod.addRow(row);
					// the set name is shown only on its first row
					psetName = "";
				}
			}
			// Each report table is taken out of this rule's control parameters, so it is returned
			// only through this array.
			removeControlParameter(par);
			reportParameters[i] = par;
		}
		return reportParameters;
	}

	// Containers for the report
	private static final class ClassPropertySet
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Holds one set name and the union of property names seen under that name across a class's
		 * entities. The HashSet drops repeated names.
		 */
		String name;
		HashSet propertyNames;

		@SuppressWarnings("unchecked")
		ClassPropertySet(PropertySet set)
		{
			name = set.getName();
			propertyNames = new HashSet();
			for (Iterator ite = set.getProperties(); ite.hasNext();)
			{
				propertyNames.add(((Property)ite.next()).getName());
			}
		}

		public String getName()
		{
			return name;
		}

		public void addPropertyName(String name)
		{
			propertyNames.add(name);
		}

		public HashSet getPropertyNames()
		{
			return propertyNames;
		}

		public String[] getPropertyNamesinOrder()
		{
			String[] names = (String[])propertyNames.toArray(new String[propertyNames.size()]);
			Arrays.sort(names);
			return names;
		}

		@SuppressWarnings({ "unchecked" })
		public void addProperties(Iterator propIte)
		{
			while (propIte.hasNext())
			{
				Property prop = (Property)propIte.next();
				String newName = prop.getName();
				if (!propertyNames.contains(newName))
				{
					addPropertyName(newName);
				}
			}
		}
	}

	private static final class ClassPropertySetComparator implements Comparator
	{
		ClassPropertySetComparator()
		{}

		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof ClassPropertySet && o2 instanceof ClassPropertySet)
			{
				String set1 = ((ClassPropertySet)o1).getName();
				String set2 = ((ClassPropertySet)o2).getName();
				// The comparison is String.compareTo, so uppercase names sort before lowercase
				// ones. Objects that are not ClassPropertySet compare as equal.
				return set1.compareTo(set2);
			}
			return 0;
		}
	}

	// Inner classes
	@SuppressWarnings("rawtypes")
	private class ExistenceTableRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column)
		{
			if (value != null && value instanceof String)
			{
				// Only the displayed text is localized. The cell still holds one of the three
				// constant strings that check compares against.
				value = getLocalizedExistsCondition((String)value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	@SuppressWarnings("rawtypes")
	private class ExistenceComboBoxRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			if (value != null && value instanceof String)
			{
				// The existence combo box uses the same localization for its list entries, so its
				// choices read like the table cells while it still stores the constants.
				value = getLocalizedExistsCondition((String)value);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * This is a combo editor for set-name and property-name cells. listModel is passed as both of
	 * the base editor's first two arguments, and PropertyListModel is an ActionListener whose
	 * actionPerformed rebuilds the list.
	 */
	private static class PropertyListEditor extends ComboBoxPanelCellEditor
	{
		private static final long serialVersionUID = 1L;

		private final PropertyListModel listModel;
		private final TableModel tableModel;
		private final int typeColumn;

		/**
		 * @param listModel the model of the combo box list. 
		 * @param tableModel the model of the table containing this cell editor.
		 * @param classColumn the column where the component class is found.
		 */
		private PropertyListEditor(PropertyListModel listModel, TableModel tableModel, int classColumn)
		{
			super(listModel, listModel, true);
			this.listModel = listModel;
			this.tableModel = tableModel;
			this.typeColumn = classColumn;
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// One editor instance serves every row of its column. The shared model is pointed at
			// this row's class before the base editor builds its component, so a rebuild lists
			// names for the row being edited.
			listModel.clazz = (Class)tableModel.getValueAt(row, typeColumn);
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
	
	private static class PropertyListModel extends AbstractListModel implements ActionListener
	{
		private static final long serialVersionUID = 1L;

		/**
		 * values keeps the display order, and valueSet gives constant-time duplicate checks while
		 * the list is filled.
		 */
		private final ArrayList values = new ArrayList();
		private final HashSet valueSet = new HashSet();

		private Class clazz = null;
		private final Class propertyClass;

		/**
		 * @param propertyClass either PropertySet.class or Property.class. 
		 */
		@SuppressWarnings("unchecked")
		private PropertyListModel(Class propertyClass)
		{
			this.propertyClass = propertyClass;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// The old entries are removed, with a removal event, before the model is refilled from
			// the current product model. The new names are then sorted and announced in one
			// addition event. With no model or no class, the list stays empty.
			int size = getSize();
			if (size > 0)
			{
				values.clear();
				valueSet.clear();
				fireIntervalRemoved(this, 0, size - 1);
			}

			Model model = (Model)ProductModelFactory.getInstance().getModel();
			if (model != null && clazz != null)
			{
				Enumeration enu = model.getEntities(clazz);
				while (enu.hasMoreElements())
				{
					Entity entity = (Entity)enu.nextElement();
					for (Iterator iter = entity.getExtensionProperties(); iter.hasNext();)
					{
						Object obj = iter.next();
						if (obj instanceof Property)
						{
							addPropertyNames((Property)obj);
						}
					}
				}
			}

			size = getSize();
			if (size > 0)
			{
				Collections.sort(values);
				fireIntervalAdded(this, 0, size - 1);
			}
		}
		
		/**
		 * In set mode, set names are collected, including nested ones. The SMC_CLASSIFICATION set
		 * returns early, so neither it nor its contents are listed. In property mode, names of
		 * non-set properties are collected. Both modes descend into every other set.
		 */
		private void addPropertyNames(Property property)
		{
			Object value = null;
			if (propertyClass == PropertySet.class)
			{
				if (property instanceof PropertySet)
				{
					value = property.getName();
					if ("SMC_CLASSIFICATION".equals(value))
					{
						// Don't add the classification property set.
						return;
					}
				}
			}
			else if (!(property instanceof PropertySet))
			{
				if (propertyClass.isInstance(property))
				{
					value = property.getName();
				}
			}

			if (property instanceof PropertySet)
			{
				PropertySet pset = (PropertySet)property;
				Iterator iterator = pset.getProperties();
				while (iterator.hasNext())
				{
					addPropertyNames((Property)iterator.next());
				}
			}

			if (value != null && !valueSet.contains(value))
			{
				valueSet.add(value);
				values.add(value);
			}
		}

		@Override
		public int getSize()
		{
			return values.size();
		}
		
		@Override
		public Object getElementAt(int index)
		{
			return values.get(index);
		}
	}
	
	/**
	 * Condition on a property value.
	 */
	@SuppressWarnings("serial")
	static interface PropertyConditionInterface extends Serializable
	{
		/*
		 * this is invoked as the last condition check
		 */
		void check(RequiredPropertySets rule, Entity ent, String valueRequired, String propSetName, String propName,
				Object propValue);
		
		PropertyConditionEditor getEditor();
		
		String formatValue(Object value);
		
		/**
		 * Called by AbstractPropertyCondition.check during checking and by the tools panel's
		 * valueChanged. The tools panel calls it whatever ignoreChecking says.
		 */
		boolean accept(Object propValue, Entity entity);
		
		/**
		 * When true, RequiredPropertySets.check skips this condition. Data source rows set it from
		 * their visualize-only flag.
		 */
		boolean ignoreChecking();
		
		void setIgnoreChecking(boolean ignore);
		
	}
	
	/**
	 * Editor component of a property value condition.
	 */
	static interface PropertyConditionEditor
	{
		JComponent getComponent();
		
		PropertyConditionInterface commit();
	}
		
	/**
	 * This class gives the conditions shared issue reporting and the visualize-only flag.
	 * Subclasses supply accept, getEditor and their display text, and may override
	 * getResultPropertyValue to transform values before comparison.
	 */
	static abstract class AbstractPropertyCondition implements PropertyConditionInterface
	{
		private static final long serialVersionUID = 4138257195351743433L;
		protected boolean ignoreChecking = false;
		
		@Override
		public boolean ignoreChecking()
		{
			return ignoreChecking;
		}
		
		@Override
		public void setIgnoreChecking(boolean ignore)
		{
			ignoreChecking = ignore;
		}
		
		/**
		 * For non-primary value types such as area and volume.
		 */
		protected Object getResultPropertyValue(Entity ent, Object propValue)
		{
			return propValue;
		}
		
		/**
		 * Performs the given condition check to the entities's property value.
		 */
		@Override
		public void check(RequiredPropertySets rule, Entity ent, String valueRequired, String propSetName,
				String propName, Object propValue)
		{
			if (!accept(propValue, ent))
			{
				// The reported value passes through getResultPropertyValue, so a numeric condition
				// with a divisor reports the divided value. The key includes the formatted value,
				// so for example wrong values 3 and 4 for one property give two separate keys.
				propValue = getResultPropertyValue(ent, propValue);
				String locClassName = SEntity.getLocalizedClassName(ent.getClass());

				String formattedValue = formatValue(propValue);
				
				String probKey = "WRONG_VALUE" + locClassName + propSetName + propName + formattedValue;
				Problem prob = rule.createProblem(probKey, IssueSeverity.NORMAL);
				Object[] args = new Object[] { locClassName, propSetName, propName, formattedValue,
						toString() };
				prob.setName(rule.getString("issueWrongTypeValueName", args));

				// A sorter key is set only for comparable values, which lets problems with numeric
				// or text values be ordered by value.
				if (propValue instanceof Comparable)
				{
					Comparable sorterKey = (Comparable)propValue;
					prob.setSorterKey(sorterKey);
				}

				prob.addEntity(ent);
				String probComment = rule.getString("issueWrongTypeValueComment", args);
				prob.setGeneratedComment(probComment);

				String mainCatKey = "WRONG_VALUE";
				ProblemCategory mainCategory = rule.getCategory(mainCatKey);
				ProblemCategory subCategory = rule.getSubCategory("WRONG_VALUE" + locClassName, mainCategory);
				subCategory.addIssue(prob);
				subCategory.setName(rule.getString("categoryComponents", args));
				mainCategory.setName(rule.getString("categoryWrongTypeValues"));
			}
		}
		
		String getString(String key)
		{
			// The conditions are static classes without access to the rule's own lookup, so they
			// read RequiredPropertySets' resource bundle directly.
			return Constraint.getResourceBundle(RequiredPropertySets.class).getString(key);
		}
		
		@Override
		public String formatValue(Object value)
		{
			return (value != null) ? value.toString() : "";
		}
	}
	
	/**
	 * Property value condition where the property value must match one value of a given list.
	 */
	final static class EnumerationCondition extends AbstractPropertyCondition
	{
		private static final long serialVersionUID = 2875439850435039961L;

		/**
		 * After setEnumerationValues, this list is free of duplicates and sorted.
		 */
		private Vector<String> enumerationValues = null;
		private transient EnumerationConditionEditor editor = null;
		
		EnumerationCondition(Vector<String> values)
		{
			setEnumerationValues(values);
		}

		/*
		 * The old version targetValue string; for converting
		 */
		EnumerationCondition(String enumeration)
		{
			// For example, " b; a ;b" tokenizes to b, a and b after trimming, and
			// setEnumerationValues keeps a and b in that order. StringTokenizer skips empty tokens
			// between adjacent semicolons. Null or blank text gives an empty list.
			ArrayList<String> values = new ArrayList<String>();
			if (enumeration != null && !enumeration.trim().equals(""))
			{
				StringTokenizer token = new StringTokenizer(enumeration, ";");
				while (token.hasMoreTokens())
				{
					values.add(token.nextToken().trim());
				}
			}
			setEnumerationValues(values);
		}
		
		@SuppressWarnings("unchecked")
		private void setEnumerationValues(Collection<String> values)
		{
			// Remove duplicate values and sort the rest.
			HashSet<String> set = new HashSet<String>(values);
			enumerationValues = new Vector<String>(set);
			Collections.sort(enumerationValues);
		}
		
		Vector<String> getEnumerationValues()
		{
			return enumerationValues;
		}
		
		@Override
		public boolean accept(Object propValue, Entity entity)
		{
			// Each listed value is tried with isValueIncluded against the value's text, stopping
			// at the first match. A null property value is passed on as null, and an empty list
			// rejects everything.
			boolean ok = false;
			String propertyValue = propValue != null ? propValue.toString() : null;
			Iterator<String> iter = enumerationValues.iterator();
			while (!ok && iter.hasNext())
			{
				String value = iter.next();
				if (ConstraintUtils.isValueIncluded(value, propertyValue, false))
				{
					ok = true;
				}
			}
			return ok;
		}
		
		@Override
		public String toString()
		{
			String string = getString("enumerationValueType");
			// Parentheses around the display text mark a visualize-only condition. The other
			// conditions use the same convention.
			return ignoreChecking() ? "(" + string + ")" : string;
		}
		
		private class EnumerationConditionEditor implements PropertyConditionEditor
		{
			/**
			 * The editor's table, model and panel are created lazily on first use. commit builds a
			 * new condition from the rows and leaves the edited condition unchanged.
			 */
			private JPanel enumerationPanel = null;
			private DefaultTableModel listModel = null;
			private SafTable table = null;
			
			private final EnumerationCondition condition;
			
			public EnumerationConditionEditor(EnumerationCondition condition2)
			{
				this.condition = condition2;
			}
			
			private SafTable getTable()
			{
				if (table == null)
				{
					table = new SafTable()
					{
						private static final long serialVersionUID = 1L;
						
						@SuppressWarnings("unchecked")
						@Override
						public Vector<Object> getDataRow()
						{
							// Supplies a row with one cell holding empty text, matching the single
							// column of the list model.
							Vector<Object> row = new Vector<Object>(1);
							row.add("");
							return row;
						}
					};
					table.setModel(getListModel());
				}
				return table;
			}
			
			private DefaultTableModel getListModel()
			{
				if (listModel == null)
				{
					listModel = new DefaultModifiableTableModel(1);
					String name = getString("EnumerationConditionEditor.acceptableValues");
					listModel.setColumnIdentifiers(new Object[] { name });
					Vector<String> values = condition.getEnumerationValues();
					for (String string : values)
					{
						listModel.addRow(new Object[] { string });
					}
				}
				return listModel;
			}
			
			private JPanel getEnumerationPanel()
			{
				if (enumerationPanel == null)
				{
					enumerationPanel = getTable().createPanelWithToolBar(true, false, false, -1);
					enumerationPanel.setName("enumerationPanel");
					enumerationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				}
				return enumerationPanel;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public PropertyConditionInterface commit()
			{
				Vector<String> enuvalues = new Vector<String>();
				DefaultTableModel tm = getListModel();
				for (int i = 0; i < tm.getRowCount(); i++)
				{
					String value = (String)tm.getValueAt(i, 0);
					enuvalues.add(value);
				}
				return new EnumerationCondition(enuvalues);
			}
			
			@Override
			public JComponent getComponent()
			{
				return getEnumerationPanel();
			}
		}
		
		@Override
		public PropertyConditionEditor getEditor()
		{
			// The editor is cached in a transient field, so a condition restored from a stream
			// builds a new one on first use.
			if (editor == null)
			{
				editor = new EnumerationConditionEditor(this);
			}
			return editor;
		}
		
	}
	
	/**
	 * Property value condition where the property value string must match the given string pattern.
	 */
	static class StringCondition extends AbstractPropertyCondition
	{
		private static final long serialVersionUID = -8415427510058686111L;

		/**
		 * The no-argument constructor leaves the pattern at this value. The string constructor may
		 * store null or empty text, which accept treats as allowing any string.
		 */
		private String pattern = "*";
		private transient PropertyConditionEditor editor = null;
		
		public StringCondition(String stringValues)
		{
			pattern = stringValues;
		}

		public StringCondition()
		{
			;
		}

		@Override
		public String toString()
		{
			boolean noPattern = (pattern == null) || (pattern.length() == 0);
			String string = "X = " + (noPattern ? getString("stringValueType") : pattern);
			return ignoreChecking() ? "(" + string + ")" : string;
		}
		
		@Override
		public PropertyConditionEditor getEditor()
		{
			if (editor == null)
			{
				editor = new StringConditionEditor(this);
			}
			return editor;
		}
		
		private class StringConditionEditor implements PropertyConditionEditor
		{
			private JPanel conditionPanel = null;
			private JTextField patternField = null;
			
			private final StringCondition condition;
			
			public StringConditionEditor(StringCondition condition2)
			{
				this.condition = condition2;
			}
			
			@SuppressWarnings("synthetic-access")
			@Override
			public PropertyConditionInterface commit()
			{
				// The field's text is taken as the pattern as is. Empty text yields a condition
				// that accepts any string value.
				StringCondition stringCondition = new StringCondition();
				stringCondition.pattern = getPatternField().getText();
				return stringCondition;
			}
			
			@Override
			public JComponent getComponent()
			{
				return getConditionPanel();
			}

			@SuppressWarnings("synthetic-access")
			private JLabel createLabel(String key)
			{
				return new JLabel(getString(key));
			}

			private JTextField getPatternField()
			{
				if (patternField == null)
				{
					patternField = new JTextField();
					if (condition.pattern != null)
					{
						patternField.setText(condition.pattern);
					}
				}
				return patternField;
			}

			private JPanel getConditionPanel()
			{
				if (conditionPanel == null)
				{
					// The label sits in column 0 and the pattern field in column 1. Only the field
					// takes horizontal weight, so it stretches with the dialog.
					conditionPanel = new JPanel(new GridBagLayout());

					Insets insets = new Insets(5, 10, 5, 10);

					GridBagConstraints labelConstraints = new GridBagConstraints();
					labelConstraints.gridx = 0;
					labelConstraints.gridy = 0;
					labelConstraints.weighty = 1.0;
					labelConstraints.insets = insets;
					labelConstraints.anchor = GridBagConstraints.NORTHWEST;

					GridBagConstraints fieldsConstraints = new GridBagConstraints();
					fieldsConstraints.gridx = 1;
					fieldsConstraints.gridy = 0;
					fieldsConstraints.fill = GridBagConstraints.HORIZONTAL;
					fieldsConstraints.weightx = 1.0;
					fieldsConstraints.weighty = 1.0;
					fieldsConstraints.insets = insets;
					fieldsConstraints.anchor = GridBagConstraints.NORTHWEST;
					
					conditionPanel.add(createLabel("StringConditionEditor.PATTERN"), labelConstraints);
					conditionPanel.add(getPatternField(), fieldsConstraints);
				}
				return conditionPanel;
			}
		}
		
		@Override
		public boolean accept(Object propValue, Entity entity)
		{
			boolean ok = false;
			// Only String values can pass. A numeric or Boolean property value fails even when the
			// pattern is empty.
			if (propValue instanceof String)
			{
				if (pattern != null && pattern.length() > 0)
				{
					ok = Operators.MATCHES.accept(propValue, pattern);
				}
				else
				{
					ok = true;
				}
			}
			return ok;
		}
	}
	
	/**
	 * Property value condition where the property value must be true or false. A null target value means that both true
	 * and false are acceptable.
	 */
	static class BooleanCondition extends AbstractPropertyCondition
	{
		private static final long serialVersionUID = 8043671846256124531L;
		
		/**
		 * A null value here means that either Boolean value is acceptable.
		 */
		private Boolean targetValue = null;
		private transient PropertyConditionEditor editor = null;
		
		public BooleanCondition(String stringValues)
		{
			// The text is compared, ignoring case, with the localized true and false labels. Any
			// other text, or null, leaves the target null.
			if (getString("BooleanConditionEditor.FALSE").equalsIgnoreCase(stringValues))
			{
				targetValue = Boolean.FALSE;
			}
			else if (getString("BooleanConditionEditor.TRUE").equalsIgnoreCase(stringValues))
			{
				targetValue = Boolean.TRUE;
			}
		}

		public BooleanCondition()
		{
			;
		}

		@Override
		public String toString()
		{
			String valueString;
			if (targetValue == null)
			{
				valueString = getString("BooleanConditionEditor.TRUE_OR_FALSE");
			}
			else if (Boolean.TRUE.equals(targetValue))
			{
				valueString = getString("BooleanConditionEditor.TRUE");
			}
			else
			{
				valueString = getString("BooleanConditionEditor.FALSE");
			}
			
			String string = "X = " + valueString;
			return ignoreChecking() ? "(" + string + ")" : string;
		}
		
		@Override
		public PropertyConditionEditor getEditor()
		{
			if (editor == null)
			{
				editor = new BooleanConditionEditor(this);
			}
			return editor;
		}
		
		private class BooleanConditionEditor implements PropertyConditionEditor
		{
			private JPanel conditionPanel = null;
			private JRadioButton trueRadioButton;
			private JRadioButton falseRadioButton;
			private JRadioButton trueOrFalseRadioButton;
			
			private final BooleanCondition condition;
			
			public BooleanConditionEditor(BooleanCondition condition2)
			{
				this.condition = condition2;
			}
			
			@SuppressWarnings("synthetic-access")
			@Override
			public PropertyConditionInterface commit()
			{
				// A new condition is returned and the edited condition's cached editor is dropped,
				// so the next getEditor call builds fresh controls from that condition's own
				// target value.
				BooleanCondition returnCondition = new BooleanCondition();
				if (getTrueOrFalseRadioButton().isSelected())
				{
					returnCondition.targetValue = null;
				}
				else if (getTrueRadioButton().isSelected())
				{
					returnCondition.targetValue = Boolean.TRUE;
				}
				else
				{
					returnCondition.targetValue = Boolean.FALSE;
				}
				condition.editor = null;
				return returnCondition;
			}
			
			@Override
			public JComponent getComponent()
			{
				return getConditionPanel();
			}
			
			private JPanel getConditionPanel()
			{
				if (conditionPanel == null)
				{
					conditionPanel = new JPanel(new GridBagLayout());

					ButtonGroup group = new ButtonGroup();
					group.add(getTrueRadioButton());
					group.add(getFalseRadioButton());
					group.add(getTrueOrFalseRadioButton());
					
					// The null test comes first because the next branch unboxes targetValue, which
					// would fail on null.
					if (condition.targetValue == null)
					{
						getTrueOrFalseRadioButton().setSelected(true);
					}
					else if (condition.targetValue)
					{
						getTrueRadioButton().setSelected(true);
					}
					else
					{
						getFalseRadioButton().setSelected(true);
					}
					
					Insets insets = new Insets(5, 5, 5, 5);
					// The three options are stacked in one column. Only the last option takes
					// vertical weight, which keeps the buttons together at the top.
					conditionPanel.add(getTrueRadioButton(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
					conditionPanel.add(getFalseRadioButton(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
					conditionPanel.add(getTrueOrFalseRadioButton(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				}
				return conditionPanel;
			}
			
			private JRadioButton getTrueRadioButton()
			{
				if (trueRadioButton == null)
				{
					trueRadioButton = new JRadioButton(getString("BooleanConditionEditor.TRUE"));
				}
				return trueRadioButton;
			}
			
			private JRadioButton getFalseRadioButton()
			{
				if (falseRadioButton == null)
				{
					falseRadioButton = new JRadioButton(getString("BooleanConditionEditor.FALSE"));
				}
				return falseRadioButton;
			}
			
			private JRadioButton getTrueOrFalseRadioButton()
			{
				if (trueOrFalseRadioButton == null)
				{
					trueOrFalseRadioButton = new JRadioButton(getString("BooleanConditionEditor.TRUE_OR_FALSE"));
				}
				return trueOrFalseRadioButton;
			}
		}
		
		@Override
		public boolean accept(Object propValue, Entity entity)
		{
			// For example, a TRUE target accepts Boolean.TRUE only, and a text value "true" fails
			// because equals compares across types. A null target accepts any Boolean and nothing
			// else.
			boolean ok = false;
			if (targetValue == null)
			{
				ok = (propValue instanceof Boolean);
			}
			else
			{
				ok = targetValue.equals(propValue);
			}
			return ok;
		}
	}

	/**
	 * These unit symbols tell getTargetValue which format to parse with and which unitType to
	 * record. A symbol outside these three sets gives no target value.
	 */
	private static final HashSet<String> LENGTH_UNITS = new HashSet<String>(Arrays.asList(new String[] { "mm", "cm",
			"m", "ft", "'", "ft-", "'-", "in", "inch", "\"" }));

	private static final HashSet<String> AREA_UNITS = new HashSet<String>(Arrays.asList(new String[] { "mm2", "cm2",
			"m2", "sq ft", "ft2", "'2", "sq in", "sq inch", "in2", "inch2", "\"2" }));

	private static final HashSet<String> VOLUME_UNITS = new HashSet<String>(Arrays.asList(new String[] { "mm3", "cm3",
			"m3", "cu ft", "ft3", "'3", "cu in", "cu inch", "in3", "inch3", "\"3", "l", "liters", "liter", "gal",
			"gallons", "gallon" }));

	/**
	 * Numeric distance condition. The checked value is always in the internal unit. If targetOperator equals null then
	 * the condition accepts any value. See {@link OperatorInterface} for various possible operators.
	 */
	final static class NumericCondition extends AbstractPropertyCondition
	{
		private static final long serialVersionUID = 2985923745788211205L;

		private OperatorInterface operator = null;
		
		/**
		 * For date conditions, the stored value goes through DateUtils.convertDateToUTCDate. It
		 * should therefore be read and written only through getTargetValue1 and setTargetValue1,
		 * which apply the matching conversions.
		 */
		private Double targetValue;  // This is Double or Date long value
		private OperatorInterface operator2 = null;
		private Double targetValue2; // This is Double or Date long value
		/**
		 * unitType selects the display and parse format. DateFormat.class marks a date condition,
		 * and null falls back to the plain decimal format.
		 */
		private Class unitType = null;
		/**
		 * AreaUnitType or VolumeUnitType divides the value by the component's area or volume. Any
		 * other class, including the LengthUnitType that getQuantityClass returns by default,
		 * leaves the value undivided.
		 */
		private Class dividor = null;
		private transient PropertyConditionEditor editor = null;

		/**
		 * The leading null in each array is the "none" choice in the editor's combo boxes.
		 * getUnitName renders it as a blank.
		 */
		private static final Object[] UNITS = new Object[] { null, LengthUnitType.class, AreaUnitType.class,
				VolumeUnitType.class };

		private static final Object[] OPERATORS = new Object[] { null, Operators.EQUALS, Operators.GREATER,
				Operators.SMALLER, Operators.AT_LEAST, Operators.AT_MOST };

		private static final Object[] DIVIDORS = new Object[] { null, AreaUnitType.class, VolumeUnitType.class };

		public NumericCondition()
		{
			;
		}
		

		public NumericCondition(Class<?> unitType)
		{
			this.unitType = unitType;
		}

		@SuppressWarnings("boxing")
		public NumericCondition(String unit, String operator, Number numericValue, String operator2,
				Number numericValue2, String dividedBy)
		{
			// getTargetValue sets unitType as a side effect from the unit symbol. Both target
			// values are parsed with the same symbol, so they share one unit.
			this.operator = getOperator(operator);
			if (numericValue != null)
			{
				setTargetValue1(getTargetValue(unit, numericValue));
			}
			if (numericValue2 != null)
			{
				setTargetValue2(getTargetValue(unit, numericValue2));
			}
			this.operator2 = getOperator(operator2);
			this.dividor = getQuantityClass(dividedBy);
		}

		public NumericCondition(Class<DateFormat> unitType, String operator1, Number targetValue1, String operator2,
				Number targetValue2)
		{
			// unitType is assigned before the setters run, so isDate is already true and both
			// target values get the UTC conversion.
			this.unitType = unitType;
			this.operator = getOperator(operator1);
			this.operator2 = getOperator(operator2);

			setTargetValue1((targetValue1 != null) ? Double.valueOf(targetValue1.doubleValue()) : null);
			setTargetValue2((targetValue2 != null) ? Double.valueOf(targetValue2.doubleValue()) : null);
		}

		/*
		 * @param unit the unit symbol of the value @param value the numeric value without unit
		 */
		@SuppressWarnings("boxing")
		private Double getTargetValue(String unit, Number value)
		{
			// For example, 2.5 with the unit m is formatted with the plugin's decimal format,
			// becomes "2.5 m", and is parsed by the length format into the internal unit, with
			// unitType set to length. A null or unknown unit returns null and leaves unitType
			// unchanged. A parse failure is printed and also returns null.
			Double dValue = null;
			UnitSettingPlugin usp = UnitSettingPlugin.getInstance();
			String formattedValue = usp.getDecimalFormat().format(value.doubleValue())
					+ " " + ((unit != null) ? unit : "");    
			
			try
			{
				if (LENGTH_UNITS.contains(unit))
				{
					dValue = usp.getLengthFormat().parse(formattedValue);
					this.unitType = LengthUnitType.class;
				}
				else if (AREA_UNITS.contains(unit))
				{
					dValue = usp.getAreaFormat().parse(formattedValue);
					this.unitType = AreaUnitType.class;
				}
				else if (VOLUME_UNITS.contains(unit))
				{
					dValue = usp.getVolumeFormat().parse(formattedValue);
					this.unitType = VolumeUnitType.class;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return dValue;
		}
		
		/*
		 * This part handles the translated and saved condition
		 */
		private Class<?> getQuantityClass(String quantity)
		{
			// Null or unmatched text yields LengthUnitType. The other classes are chosen only when
			// the text equals a localized quantity name, ignoring case.
			Class<?> clazz = LengthUnitType.class;

			if (getString("NumericCondition.LENGTH_UNIT_NAME").equalsIgnoreCase(quantity))
			{
				clazz = LengthUnitType.class;
			}
			else
			{
				if (getString("NumericCondition.AREA_UNIT_NAME").equalsIgnoreCase(quantity))
				{
					clazz = AreaUnitType.class;
				}
				else
				{
					if (getString("NumericCondition.VOLUME_UNIT_NAME").equalsIgnoreCase(quantity))
					{
						clazz = VolumeUnitType.class;
					}
					else
					{
						if (getString("NumericCondition.DATE_UNIT_NAME").equalsIgnoreCase(quantity))
						{
							clazz = DateFormat.class;
						}
					}
				}
			}
			return clazz;
		}

		/*
		 * This part handles the translated and saved operator
		 */
		private OperatorInterface getOperator(String operatorDesc)
		{
			// The two-character forms are tested before "<" and ">" because they contain them. For
			// example, ">= 5" gives AT_LEAST, not GREATER. Text containing "eq" gives EQUALS, and
			// anything else gives null, meaning no comparison.
			if (operatorDesc != null)
			{
				if (operatorDesc.contains(">="))
				{
					return Operators.AT_LEAST;
				}
				else if (operatorDesc.contains("<="))
				{
					return Operators.AT_MOST;
				}
				else if (operatorDesc.contains("<"))
				{
					return Operators.SMALLER;
				}
				else if (operatorDesc.contains(">"))
				{
					return Operators.GREATER;
				}
				else if (operatorDesc.contains("eq"))
				{
					return Operators.EQUALS;
				}
			}
			return null;
		}
		
		/**
		 * A Date becomes its milliseconds value, so date targets and date property values are
		 * compared as plain numbers.
		 */
		private static Double getDoubleValue(Object value)
		{
			// Distances are saved as Doubles
			if (value instanceof Double)
			{
				return (Double)value;
			}
			else if (value instanceof Number)
			{
				return Double.valueOf(((Number)value).doubleValue());
			}
			else if (value instanceof Date)
			{
				return new Double(((Date)value).getTime());
			}
			return null;
		}

		/**
		 * For example, "> 10" with "< 20" is neither a repeat nor an outward pair, so both must
		 * hold, which is a range. "< 10" with "> 20" is joined by or, which accepts values outside
		 * the range. The same operator twice, or any EQUALS, is also joined by or.
		 */
		private boolean isOr()
		{
			// Lt1 or lt2 or ge1 or ge2 or lt final. Don't allow illogical always-true conditions like le or gt when the
			// other condition is the opposite like gt or le.
			boolean or = false;
			if (operator != null && operator2 != null)
			{
				or = operator == operator2
						|| operator == Operators.EQUALS
						|| operator2 == Operators.EQUALS
						|| operator == Operators.SMALLER
						|| operator == Operators.AT_MOST
						|| operator2 == Operators.GREATER
						|| operator2 == Operators.AT_LEAST;
			}
			return or;
		}

		@Override
		public String formatValue(Object value)
		{
			// Numbers and dates are formatted through the condition's unit format. A date
			// condition therefore reports values with the date-only format, and other conditions
			// report them in the chosen unit.
			if (value == null)
			{
				return super.formatValue(value);
			}
			else if ((value instanceof Number) || (value instanceof Date))
			{
				return getFormat().format(value);
			}
			return value.toString();
		}
		
		private String getUnitName(Class<?> clazz)
		{
			String name = " ";
			if (clazz == LengthUnitType.class)
			{
				name = getString("NumericCondition.LENGTH_UNIT_NAME");
			}
			else if (clazz == AreaUnitType.class)
			{
				name = getString("NumericCondition.AREA_UNIT_NAME");
			}			
			else if (clazz == VolumeUnitType.class)
			{
				name = getString("NumericCondition.VOLUME_UNIT_NAME");
			}
			else if (clazz == DateFormat.class)
			{
				name = getString("NumericCondition.DATE_UNIT_NAME");
			}
			return name;
		}
		
		@Override
		protected Object getResultPropertyValue(Entity entity, Object propValue)
		{
			// For example, a value of 300 on a space whose area is 20, with an area divisor,
			// becomes 15.0. Area division applies only to spaces, walls and slabs, and volume
			// division only to elements. A divisor of exactly 1.0, or one that is not positive,
			// leaves the value as it is, which also avoids dividing by zero.
			if (propValue instanceof Number)
			{
				Number number = (Number)propValue;
				propValue = getDoubleValue(number);
				
				double div = 1.0;
				if (dividor == AreaUnitType.class)
				{
					if (entity instanceof SSpace)
					{
						SSpace space = (SSpace)entity;
						div = space.area.getDoubleValue();
					}
					else if (entity instanceof SWall)
					{
						SWall wall = (SWall)entity;
						div = wall.area.getDoubleValue();
					}
					else if (entity instanceof SSlab)
					{
						SSlab slab = (SSlab)entity;
						div = slab.area.getDoubleValue();
					}
				}
				else if (dividor == VolumeUnitType.class && (entity instanceof SElement))
				{
					SElement element = (SElement)entity;
					div = element.volume.getDoubleValue();
				}
				
				if (div != 1.0 && div > 0.0)
				{
					// the value is divided by the area or volume of the component
					double divided = number.doubleValue() / div;
					propValue = Double.valueOf(divided);
				}
			}
			return propValue;
		}
		
		@Override
		public boolean accept(Object propValue, Entity entity)
		{
			boolean ok = false;
			// Numeric text such as "12.5" is parsed into a Double. Text that does not parse stays
			// a String and is rejected below.
			if (propValue instanceof String)
			{
				try
				{
					propValue = Double.parseDouble(propValue.toString());
				}
				catch (Exception ee)
				{
					;// Ok
				}
			}
			
			// IFC cannnot represent a timestamp (with hours/min/sec and timezone), so the decomposers report date
			// properties as java.lang.Date, even though the actual value might be only a date (day/month/year). SMC then interprets this as dateTime
			// property so the date property-values must have their time part constrained to the default time to give equal comparison results.
			if (propValue instanceof Date)
			{
				Date date = (Date)propValue;
				long time = date.getTime();
				time = DateUtils.startOfDayInMillis(time);
				propValue = new Double(time);
			}

			if (propValue instanceof Number)
			{
				// Without a first operator or target value, any number is accepted. Non-numeric
				// values are rejected even then. The divisor is applied only when an actual
				// comparison follows.
				if (operator == null || getTargetValue1() == null)
				{
					ok = true;
				}
				else
				{
					propValue = getResultPropertyValue(entity, propValue);
					boolean op1 = operator.accept(propValue, getTargetValue1());
					if (operator2 == null || getTargetValue2() == null)
					{
						ok = op1;
					}
					else
					{
						boolean op2 = operator2.accept(propValue, getTargetValue2());
						if (isOr())
						{
							ok = (op1 || op2);
						}
						else
						{
							ok = (op1 && op2);
						}
					}
				}
			}
			return ok;
		}
		
		@Override
		public String toString()
		{
			// For example, the result reads " X > 10 and X < 20", with targets shown in the unit
			// format. A condition without a first comparison renders as empty text, or as "()"
			// when it is visualize-only.
			StringBuilder buffer = new StringBuilder();
			
			if (this.ignoreChecking())
			{
				buffer.append("(");
			}
			
			if (operator != null && getTargetValue1() != null)
			{
				buffer.append(" X ").append(operator).append(" ");
				Format fmt = getFormat();
				
				if (fmt != null)
				{
					buffer.append((fmt.format(getTargetValue1())));
				}
				else
				{
					buffer.append(getTargetValue1().toString());
				}
				if (operator2 != null && getTargetValue2() != null)
				{
					if (isOr())
					{
						buffer.append(" ").append(getString("or"));
					}
					else
					{
						buffer.append(" ").append(getString("and"));
					}
					buffer.append(" X ").append(operator2).append(" ");
					
					if (fmt != null)
					{
						buffer.append((fmt.format(getTargetValue2())));
					}
					else
					{
						buffer.append(getTargetValue2().toString());
					}
				}
			}
			
			if (this.ignoreChecking())
			{
				buffer.append(")");
			}
			
			return buffer.toString();
		}
		
		@Override
		public PropertyConditionEditor getEditor()
		{
			if (editor == null)
			{
				editor = new NumericConditionEditor(this);
			}
			return editor;
		}

		private Format getFormat(Class<?> unitType)
		{
			// A date condition uses the date-only format whatever class is passed in. Otherwise
			// the format follows the unit, and null or an unknown class uses the plain decimal
			// format.
			if (isDate())
			{
				return UnitSettingPlugin.getInstance().getDateOnlyFormat();
			}
			else
			{
				if (unitType == LengthUnitType.class)
				{
					return UnitSettingPlugin.getInstance().getLengthFormat();
				}
				else if (unitType == AreaUnitType.class)
				{
					return UnitSettingPlugin.getInstance().getAreaFormat();
				}
				else if (unitType == VolumeUnitType.class)
				{
					return UnitSettingPlugin.getInstance().getVolumeFormat();
				}
				return UnitSettingPlugin.getInstance().getDecimalFormat(); // just the plain number format
			}
		}
		
		private Format getFormat()
		{
			return getFormat(unitType);
		}

		public boolean isDate()
		{
			return unitType == DateFormat.class;
		}
		
		/**
		 * The editor builds its panel and combo boxes lazily from the condition it was created
		 * for. commit creates a new NumericCondition and leaves that condition unchanged.
		 */
		private class NumericConditionEditor implements PropertyConditionEditor, ItemListener
		{
			/**
			 * One renderer is shared by the unit and divisor combo boxes and shows the localized
			 * quantity names from getUnitName.
			 */
			private final ListCellRenderer UNIT_TYPE_CELL_RENDERER = new DefaultListCellRenderer()
			{
				private static final long serialVersionUID = 1L;
				
				@SuppressWarnings("synthetic-access")
				@Override
				public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus)
				{
					value = getUnitName((Class<?>)value);
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus); 
				}
			};
			
			private JPanel conditionPanel = null;
			private JComboBox unitComboBox = null;
			private JComboBox operatorComboBox1 = null;
			private JComponent valueField1 = null;
			private JComboBox operatorComboBox2 = null;
			private JComponent valueField2 = null;
			private JComboBox valueDividedByComboBox = null;
			
			private final NumericCondition condition;

			@SuppressWarnings("synthetic-access")
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Changing an operator toggles which value fields are enabled. Changing the unit
				// swaps the value fields' format. Divisor changes need no reaction here.
				if (e.getSource() == getOperatorComboBox1() || e.getSource() == getOperatorComboBox2())
				{
					setValueFieldEnabledStatus();
				}
				else if (e.getSource() != getValueDividedByComboBox() && e.getSource() == getUnitComboBox())
				{
					setValueFieldFormat();
				}
			}
			
			public NumericConditionEditor(NumericCondition condition2)
			{
				this.condition = condition2;
			}

			private JLabel createLabel(String key)
			{
				return new JLabel(getString(key));
			}

			private JComboBox getUnitComboBox()
			{
				if (unitComboBox == null)
				{
					unitComboBox = new JComboBox(UNITS);
					unitComboBox.setSelectedItem(condition.unitType);
					unitComboBox.setRenderer(UNIT_TYPE_CELL_RENDERER);
					unitComboBox.addItemListener(this);
				}
				return unitComboBox;
			}

			
			private JComboBox getOperatorComboBox1()
			{
				if (operatorComboBox1 == null)
				{
					operatorComboBox1 = new JComboBox(OPERATORS);
					operatorComboBox1.setSelectedItem(condition.operator);
					operatorComboBox1.addItemListener(this);
				}
				return operatorComboBox1;
			}

			private JComponent getValueField1()
			{
				if (valueField1 == null)
				{
					// A date condition edits its targets with date pickers, and other conditions
					// use unit-aware fields with the current format. The initial values come from
					// the getters, so dates appear converted back from UTC.
					if (condition.isDate())
					{
						SafDatePicker field = new SafDatePicker();
						if (condition.getTargetValue1() != null)
						{
							long time = condition.getTargetValue1().longValue(); 
							field.setDate(new Date(time));
						}
						valueField1 = field;
					}
					else
					{
						ValueWithUnitField field = new ValueWithUnitField(condition.getFormat());
						if (condition.getTargetValue1() != null)
						{
							field.setValue(condition.getTargetValue1());// this is a Double
						}
						valueField1 = field;
					}
				}
				return valueField1;
			}

			private JComboBox getOperatorComboBox2()
			{
				if (operatorComboBox2 == null)
				{
					operatorComboBox2 = new JComboBox(OPERATORS);
					operatorComboBox2.setSelectedItem(condition.operator2);
					operatorComboBox2.addItemListener(this);
				}
				return operatorComboBox2;
			}

			private JComponent getValueField2()
			{
				if (valueField2 == null)
				{
					if (condition.isDate())
					{
						SafDatePicker field = new SafDatePicker();
						if (condition.getTargetValue2() != null)
						{
							long time = condition.getTargetValue2().longValue(); 
							field.setDate(new Date(time));
						}
						valueField2 = field;
					}
					else
					{
						ValueWithUnitField field = new ValueWithUnitField(condition.getFormat());
						if (condition.getTargetValue2() != null)
						{
							field.setValue(condition.getTargetValue2());// this is a Double
						}
						valueField2 = field;
					}
				}
				return valueField2;
			}

			private JComboBox getValueDividedByComboBox()
			{
				if (valueDividedByComboBox == null)
				{
					valueDividedByComboBox = new JComboBox(DIVIDORS);
					valueDividedByComboBox.setSelectedItem(condition.dividor);
					valueDividedByComboBox.setRenderer(UNIT_TYPE_CELL_RENDERER);
					valueDividedByComboBox.addItemListener(this);
				}
				return valueDividedByComboBox;
			}
			
			private void setValueFieldEnabledStatus()
			{
				Object operator1 = getOperatorComboBox1().getSelectedItem();
				Object operator2 = getOperatorComboBox2().getSelectedItem();
				
				// The second field requires both operators, matching accept, which ignores the
				// second comparison when the first operator is missing.
				getValueField1().setEnabled((operator1 != null));
				getValueField2().setEnabled((operator1 != null) && (operator2 != null));
			}
			
			@SuppressWarnings("synthetic-access")
			private void setValueFieldFormat()
			{
				// The format comes from the unit selected right now, not the stored unitType, so
				// typed values are parsed in the newly chosen unit. Date pickers are left
				// untouched.
				Format format = getFormat((Class)getUnitComboBox().getSelectedItem());
				DefaultFormatterFactory factory = new DefaultFormatterFactory(new InternationalFormatter(format));
				
				JComponent field1 = getValueField1();
				if (field1 instanceof ValueWithUnitField)
				{
					((ValueWithUnitField)field1).setFormatterFactory(factory);
				}
				
				JComponent field2 = getValueField2();
				if (field2 instanceof ValueWithUnitField)
				{
					((ValueWithUnitField)field2)
							.setFormatterFactory(factory);
				}
			}

			private void commitEdit(JComponent field)
			{
				try
				{
					// Only enabled fields commit their typed text. A parse failure is printed and
					// does not stop the commit.
					if (field.isEnabled())
					{
						if (field instanceof ValueWithUnitField)
						{
							((ValueWithUnitField)field).commitEdit();
						}
						else
						{
							if (field instanceof SafDatePicker)
							{
								((SafDatePicker)field).commitEdit();
							}
						}
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			
			private Double getValue(JComponent field)
			{
				if (field instanceof ValueWithUnitField)
				{
					return NumericCondition.getDoubleValue(((ValueWithUnitField)field).getValue());
				}
				else
				{
					if (field instanceof SafDatePicker)
					{
						Date date = ((SafDatePicker)field).getDate();
						if (date != null)
						{
							return new Double(date.getTime());
						}
					}
				}
				return null;
			}
			
			@SuppressWarnings("synthetic-access")
			@Override
			public PropertyConditionInterface commit()
			{
				// unitType is assigned before the target setters so that a date condition's values
				// get the UTC conversion. A date condition never keeps a divisor. Values in
				// disabled fields are still stored, but accept ignores them when their operator is
				// missing.
				NumericCondition newCondition = new NumericCondition();
				newCondition.operator = (OperatorInterface)getOperatorComboBox1().getSelectedItem();
				newCondition.operator2 = (OperatorInterface)getOperatorComboBox2().getSelectedItem();
				
				if (condition.isDate())
				{
					newCondition.unitType = DateFormat.class;
					newCondition.dividor = null;					
				}
				else
				{
					newCondition.unitType = (Class)getUnitComboBox().getSelectedItem();
					newCondition.dividor = (Class)getValueDividedByComboBox().getSelectedItem();					
				}
				
				commitEdit(getValueField1());
				newCondition.setTargetValue1(getValue(getValueField1()));

				commitEdit(getValueField2());
				newCondition.setTargetValue2(getValue(getValueField2()));
				
				return newCondition;
			}
			
			@Override
			public JComponent getComponent()
			{
				return getConditionPanel();
			}

			private JPanel getConditionPanel()
			{
				if (conditionPanel == null)
				{
					conditionPanel = new JPanel(new GridBagLayout());

					int gridY = 0;
					
					// unitType here is the edited condition's own. Date conditions leave out the
					// unit and divisor rows and add a filler panel that takes the vertical weight.
					if (unitType != DateFormat.class)
					{
						GridBagConstraints unitLabelConstraints = new GridBagConstraints();
						unitLabelConstraints.gridx = 0;
						unitLabelConstraints.gridy = gridY;
						unitLabelConstraints.insets = new Insets(10, 10, 0, 0);
						unitLabelConstraints.anchor = GridBagConstraints.WEST;
						
						GridBagConstraints unitCbConstraints = new GridBagConstraints();
						unitCbConstraints.gridx = 1;
						unitCbConstraints.gridy = gridY;
						unitCbConstraints.gridwidth = 2;
						unitCbConstraints.fill = GridBagConstraints.HORIZONTAL;
						unitCbConstraints.insets = new Insets(5, 5, 0, 10);
						
						conditionPanel.add(createLabel("NumericConditionEditor.UNIT"), unitLabelConstraints);
						conditionPanel.add(getUnitComboBox(), unitCbConstraints);
						gridY++;
					}

					GridBagConstraints operatorLabelConstraints1 = new GridBagConstraints();
					operatorLabelConstraints1.gridx = 0;
					operatorLabelConstraints1.gridy = gridY;
					operatorLabelConstraints1.insets = new Insets(5, 10, 0, 0);
					operatorLabelConstraints1.anchor = GridBagConstraints.WEST;
					
					GridBagConstraints operatorCbConstraints1 = new GridBagConstraints();
					operatorCbConstraints1.gridx = 1;
					operatorCbConstraints1.gridy = gridY;
					operatorCbConstraints1.fill = GridBagConstraints.HORIZONTAL;
					operatorCbConstraints1.insets = new Insets(5, 5, 0, 0);
					
					GridBagConstraints valueFieldConstraints1 = new GridBagConstraints();
					valueFieldConstraints1.gridx = 2;
					valueFieldConstraints1.gridy = gridY;
					valueFieldConstraints1.weightx = 1.0;
					valueFieldConstraints1.fill = GridBagConstraints.HORIZONTAL;
					valueFieldConstraints1.insets = new Insets(5, 5, 0, 10);

					conditionPanel.add(createLabel("NumericConditionEditor.OPERATOR_1"), operatorLabelConstraints1);
					conditionPanel.add(getOperatorComboBox1(), operatorCbConstraints1);
					conditionPanel.add(getValueField1(), valueFieldConstraints1);
					
					gridY++;
					
					GridBagConstraints operatorLabelConstraints2 = new GridBagConstraints();
					operatorLabelConstraints2.gridx = 0;
					operatorLabelConstraints2.gridy = gridY;
					operatorLabelConstraints2.insets = new Insets(5, 10, 0, 0);
					operatorLabelConstraints2.anchor = GridBagConstraints.WEST;
					
					GridBagConstraints operatorCbConstraints2 = new GridBagConstraints();
					operatorCbConstraints2.gridx = 1;
					operatorCbConstraints2.gridy = gridY;
					operatorCbConstraints2.fill = GridBagConstraints.HORIZONTAL;
					operatorCbConstraints2.insets = new Insets(5, 5, 0, 0);
					
					GridBagConstraints valueFieldConstraints2 = new GridBagConstraints();
					valueFieldConstraints2.gridx = 2;
					valueFieldConstraints2.gridy = gridY;
					valueFieldConstraints2.weightx = 1.0;
					valueFieldConstraints2.fill = GridBagConstraints.HORIZONTAL;
					valueFieldConstraints2.insets = new Insets(5, 5, 0, 10);

					conditionPanel.add(createLabel("NumericConditionEditor.OPERATOR_2"), operatorLabelConstraints2);
					conditionPanel.add(getOperatorComboBox2(), operatorCbConstraints2);
					conditionPanel.add(getValueField2(), valueFieldConstraints2);

					gridY++;
					
					if (unitType != DateFormat.class)
					{
						GridBagConstraints dividorLabelConstraints = new GridBagConstraints();
						dividorLabelConstraints.gridx = 0;
						dividorLabelConstraints.gridy = gridY;
						dividorLabelConstraints.insets = new Insets(10, 10, 10, 0);
						dividorLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
						
						GridBagConstraints dividorFieldConstraints = new GridBagConstraints();
						dividorFieldConstraints.gridx = 1;
						dividorFieldConstraints.gridy = gridY;
						dividorFieldConstraints.gridwidth = 2;
						dividorFieldConstraints.weighty = 1.0;
						dividorFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
						dividorFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
						dividorFieldConstraints.insets = new Insets(10, 5, 10, 10);
						
						conditionPanel.add(createLabel("NumericConditionEditor.DIVIDED_BY"), dividorLabelConstraints);
						conditionPanel.add(getValueDividedByComboBox(), dividorFieldConstraints);
					}
					else
					{
						GridBagConstraints fillerGbc = new GridBagConstraints();
						fillerGbc.gridx = 0;
						fillerGbc.gridy = gridY;
						fillerGbc.weighty = 1.0;
						
						conditionPanel.add(new JPanel(), fillerGbc);
					}
					
					setValueFieldEnabledStatus();
				}
				return conditionPanel;
			}

		}

		public Double getTargetValue1()
		{
			// special case for dates; note that this could be also null
			if (targetValue != null && isDate())
			{
				return new Double(DateUtils.convertDateFromUTCDate(targetValue.longValue()));
			}
			else
			{
				return targetValue;
			}
		}

		public void setTargetValue1(Double value)
		{
			// The conversion depends on isDate, so unitType must already be set when this setter
			// runs.
			if (isDate() && value != null)
			{
				this.targetValue = new Double(DateUtils.convertDateToUTCDate(value.longValue()));
			}
			else
			{
				this.targetValue = value;
			}
		}

		public Double getTargetValue2()
		{
			// special case for dates; note that this could be also null
			if (targetValue2 != null && isDate())
			{
				return new Double(DateUtils.convertDateFromUTCDate(targetValue2.longValue()));
			}
			else
			{
				return targetValue2;
			}
		}

		public void setTargetValue2(Double value)
		{
			if (isDate() && value != null)
			{
				this.targetValue2 = new Double(DateUtils.convertDateToUTCDate(value.longValue()));
			}
			else
			{
				this.targetValue2 = value;
			}
		}
		
	}
	
 	/*
 	 * Old condition format, converted to PropertyConditionInterface when an old rule is read.
 	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private class PropertyCondition implements Serializable
	{
		private static final long serialVersionUID = 7424793638077602728L;
		// Only one of these flags is expected to be set. convert and toString both test them in a
		// fixed order.
		private boolean isEnumeration = false;
		private boolean isString = false;
		private boolean isBoolean = false;
		private boolean isNumeric = false;

		private Vector enumerationValues = null;

		private PropertyCondition(boolean isString, boolean isBoolean, boolean isEnumeration, boolean isNumeric,
				Vector booleanValues)
		{
			this.isString = isString;
			this.isBoolean = isBoolean;
			this.isEnumeration = isEnumeration;
			this.isNumeric = isNumeric;
			if (booleanValues != null)
			{
				this.enumerationValues = booleanValues;
			}
		}

		public PropertyConditionInterface convert()
		{
			// The first set flag decides the result, in the order enumeration, string, boolean,
			// numeric. Only the enumeration keeps its values, and the other types come back with
			// default settings. With no flag set, convert returns null, which check treats as
			// having no condition.
			if (isEnumeration)
			{
				return new EnumerationCondition(enumerationValues);
			}
			if (isString)
			{
				return new StringCondition();
			}
			if (isBoolean)
			{
				return new BooleanCondition();
			}
			if (isNumeric)
			{
				return new NumericCondition();
			}
			return null;
		}

		/*
		 * Shows the condition in the table cell
		 */
		@Override
		public String toString()
		{
			// Only the enumeration and numeric flags have their own labels. A boolean or unflagged
			// condition shows the string type label.
			if (isEnumeration)
			{
				return getString("enumerationValueType");
			}
			if (isNumeric)
			{
				return getString("numericValueType");
			}
			return getString("stringValueType");
		}
	}
	


}
