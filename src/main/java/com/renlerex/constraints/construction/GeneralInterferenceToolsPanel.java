/*
 * Shows one row per component class and intersection type, read from the constraint's first
 * calculated report parameter, and lets the user set an accepted, rejected or undefined decision
 * for each row. setTableData copies the report values, resolves each row's class and looks up its
 * decision in a map built lazily from the constraint's problems; the map is cleared after each
 * rebuild. Choosing a value in the shared combo box runs decisionsCombo_actionPerformed, which
 * passes the row's class, type and decision to setDecision. setDecision then assigns that decision
 * to the matching entities in every category's problems. The preparingEditor flag keeps events
 * fired while the editor is being set up from reaching the problems.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintToolsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

// This panel visualizes the decisions that have been made for this constraint.
// If not all entities of a class have the same decision, the state will be 'undefined' in the table, but 
// it will be possible to set the decision for all entities of the selected class. 
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
class GeneralInterferenceToolsPanel extends ConstraintToolsPanel {

	private static final long serialVersionUID = 1L;

	// These indices fix the column order shared by the report copy, the column classes, the
	// renderers and isCellEditable; the first five must match the report table's first five
	// columns.
	private static final int COMPONENT_COLUMN = 0; 
	private static final int TYPE_COLUMN = 1;
	private static final int TOTAL_VOLUME_COLUMN = 2;
	private static final int INTERSECTION_VOLUME_COLUMN = 3;
	private static final int PERCENTAGE_COLUMN = 4;
	private static final int DECISION_COLUMN = 5;

	// Replaced by a new model on every setTableData call.
	private DecisionTableModel tmodel;

	// One combo serves as the cell editor for every decision cell and also carries the listener
	// that writes decisions back to the problems.
	private final JComboBox decisionsCombo = new JComboBox();

	private GeneralInterferenceConstraint constraint;
	private final SafTable table = new SafTable();

	private final JPanel infoPanel = new JPanel();
	private final JPanel jPanel1 = new JPanel();
	private final JLabel infoLabel = new JLabel();

	// Null means the map must be rebuilt from the problems on its next use.
	private HashMap<ClassAndType, DecisionState> decisionStateMap;

	private DefaultCellEditor decisionEditor;
	// True only while the decision editor is loading a cell value into the combo.
	private boolean preparingEditor;

	// Exceptions from jbInit are only printed, so a failed setup still returns a panel.
	public GeneralInterferenceToolsPanel(GeneralInterferenceConstraint cons) {
		super();
		try {
			constraint = cons;
			jbInit();
		} catch (Exception e)  {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// The order of these adds sets the order of the choices in the drop-down.
		decisionsCombo.addItem(DecisionState.ACCEPTED);
		decisionsCombo.addItem(DecisionState.REJECTED);
		decisionsCombo.addItem(DecisionState.UNDEFINED);
		decisionsCombo.setRenderer(new DecisionComboBoxRenderer());
		setLayout(new BorderLayout());

		decisionsCombo.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				decisionsCombo_actionPerformed(e);
			}});
		
		this.setMinimumSize(new Dimension(362, 50));

		infoPanel.setLayout(new BorderLayout());
		jPanel1.setLayout(new GridBagLayout());
		infoLabel.setText(constraint.getString("infoText"));

		this.add(Ui.createScrollPane(table), BorderLayout.CENTER);
		this.add(infoPanel, BorderLayout.NORTH);
		
		infoPanel.add(jPanel1, BorderLayout.WEST);
		jPanel1.add(infoLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		
		// Rebuilding when the panel is added to a visible hierarchy rereads decisions that may
		// have changed since the last build.
		this.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				setTableData();
			}
			@Override
			public void ancestorMoved(AncestorEvent event) {
				
			}
			@Override
			public void ancestorRemoved(AncestorEvent event) {
				
			}
		});

		this.setTableData();
	}
	

	// Rebuilds the whole table model from the first calculated report parameter, which must be a
	// TableParameter. Each run replaces the model and renderers on the same table.
	private void setTableData() {
		ConstraintParameter[] paras = constraint.getCalculatedReportParameters();

		// The report table holds the final statistics
		TableParameter tab = (TableParameter) paras[0];
		DefaultTableParameterModel tabModel = tab.getTableModel();

		// Five columns are copied from the report, and a sixth holds the decision.
		String[] columnNames = new String[6];
		columnNames[COMPONENT_COLUMN] = constraint.getString("reportTable.Component.COLUMN_NAME");
		columnNames[TYPE_COLUMN] = constraint.getString("reportTable.IntTypes.COLUMN_NAME");
		columnNames[TOTAL_VOLUME_COLUMN] = constraint.getString("reportTable.TotCompVol.COLUMN_NAME");
		columnNames[INTERSECTION_VOLUME_COLUMN] = constraint.getString("reportTable.IntVol.COLUMN_NAME");
		columnNames[PERCENTAGE_COLUMN] = constraint.getString("reportTable.Perc.COLUMN_NAME");
		columnNames[DECISION_COLUMN] = constraint.getString("decisionsColumnName");

		Object[][] data = new Object[tabModel.getRowCount()][6];
		for (int i = 0; i < tabModel.getRowCount(); i++) {
			// Only report columns 0 to 4 are copied; for example, a row's intersection volume at
			// report column 3 lands in INTERSECTION_VOLUME_COLUMN.
			for (int j = 0; j < 5; j++) {
				data[i][j] = tabModel.getValueAt(i, j);
			}

			// The class may be given as a string and then needs to be resolved into the corresponding class
			Object oClazz = tabModel.getValueAt(i,0);
			Class clazz;
			if( oClazz instanceof Class ) {
				clazz = (Class)oClazz;
			} else {
				// If the name does not resolve, clazz stays null; ClassAndType accepts a null
				// class, so the lookup finds no entry and the row shows UNDEFINED.
				clazz = BuildingIndustryDomains.getClass( oClazz.toString() );
			}
			
			DecisionState state = getDecisionState(clazz, (String) tabModel.getValueAt(i, TYPE_COLUMN));
			if (state == null) {
				data[i][DECISION_COLUMN] = DecisionState.UNDEFINED;
			} else {
				data[i][DECISION_COLUMN] = state;
			}
		}
		// Clear the cached map so that it is rebuilt on the next update
		decisionStateMap = null;
		tmodel = new DecisionTableModel(columnNames, data);

		// These classes are keys only: they select the renderers registered below, and the cell
		// values are not converted.
		tmodel.setColumnClass(TOTAL_VOLUME_COLUMN, VolumeFormat.class);
		tmodel.setColumnClass(INTERSECTION_VOLUME_COLUMN, VolumeFormat.class);
		tmodel.setColumnClass(PERCENTAGE_COLUMN, PercentFormat.class);
		tmodel.setColumnClass(DECISION_COLUMN, DecisionState.class);

		table.setModel(tmodel);
		// Volume and percentage cells are formatted with the unit settings current at rebuild
		// time.
		table.setDefaultRenderer(VolumeFormat.class, 
				new FormattedTableCellRenderer((UnitFormat)UnitSettingPlugin.getInstance().getVolumeFormat()));
		table.setDefaultRenderer(PercentFormat.class,
				new FormattedTableCellRenderer(UnitSettingPlugin.getInstance().getPercentFormat()));
		table.setDefaultRenderer(DecisionState.class, new DecisionStateTableCellRenderer());
		// The editor around the combo is made once and reused on each rebuild, so no further
		// listeners are added to the combo.
		if (decisionEditor == null) {
			decisionEditor = new DefaultCellEditor(decisionsCombo) {
				@Override
				public Component getTableCellEditorComponent(JTable table, Object value,
						boolean isSelected, int row, int column) {
					preparingEditor = true;
					try {
						return super.getTableCellEditorComponent(table, value, isSelected, row, column);
					} finally {
						preparingEditor = false;
					}
				}
			};
		}
		// Cells in the decision column are edited through decisionsCombo, because the column's
		// class matches this editor's key.
		table.setDefaultEditor(DecisionState.class, decisionEditor);
	}


	// We need to identify unique combinations of class and type to group entities properly for decisions.
	private static class ClassAndType {
		/**
		 * Compared with equals, so a subclass never matches its superclass.
		 */
		private final Class clazz;
		private final String type;

		ClassAndType(Class clazz, String type) {
			this.clazz = clazz;
			this.type = type;
		}

		@Override
		public int hashCode() {
			// Standard 31-based combination; a null field contributes 0, so two keys with null
			// fields hash alike.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// An exact runtime class match is required, so no subclass instance is ever equal.
			if (getClass() != obj.getClass())
				return false;
			ClassAndType other = (ClassAndType) obj;
			if (clazz == null) {
				if (other.clazz != null)
					return false;
			} else if (!clazz.equals(other.clazz))
				return false;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			return true;
		}
	}

	// Lazy loaded map for decisions made in problems related to this constraint
	@SuppressWarnings("unchecked")
	private HashMap<ClassAndType, DecisionState> getDecisionStateMap() {
		// Built on first use and kept until setTableData clears it.
		if (decisionStateMap == null) {
			decisionStateMap = new HashMap<>();
			Collection<Problem> problems = constraint.getProblems();
			for (Problem prob : problems) {
				Collection<SEntity> involved = (Collection) prob.getAllInvolvedEntities();
				Set<SEntity> infoEntities = (Set) prob.getForInformationEntities();
				// This removes the information-only entities from the collection returned by the
				// problem before any decisions are counted.
				involved.removeAll(infoEntities);
				for (SEntity ent : involved) {
					String type = ent.getType(true);
					DecisionState decisionState = prob.getDecisionState(ent);
					// Undefined decisions are skipped, so they never turn a group into a mixed
					// one.
					if (!decisionState.equals(DecisionState.UNDEFINED)) {
						// The key uses the entity's runtime class, the same kind of class that
						// setTableData resolves for each row.
						ClassAndType classAndType = new ClassAndType(ent.getClass(), type);
						DecisionState storedState = decisionStateMap.get(classAndType);
						// The first decision seen is stored. Any later one that differs makes the
						// entry UNDEFINED, and it stays that way: with ACCEPTED, then REJECTED,
						// then ACCEPTED, the entry goes ACCEPTED, UNDEFINED, UNDEFINED.
						if (storedState == null) {
							decisionStateMap.put(classAndType, decisionState);
						} else if (storedState != decisionState) {
							decisionStateMap.put(classAndType, DecisionState.UNDEFINED);
						}
					}
				}
			}
		}
		return decisionStateMap;
	}

	private DecisionState getDecisionState(Class clazz, String type) {
		DecisionState decisionState = getDecisionStateMap().get(new ClassAndType(clazz, type));
		// A missing entry means no entity in the group has a decision yet.
		return decisionState != null ? decisionState : DecisionState.UNDEFINED;
	}

	private final class DecisionStateTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			final JLabel label = (JLabel) super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);
			// Decisions show their icon with text from the constraint's resources, under
			// "DecisionState." followed by the state's string. Any other value shows as an empty
			// cell.
			if (value instanceof DecisionState) {
				final DecisionState decisionState = (DecisionState) value;
				label.setIcon(decisionState.getIcon());
				label.setText(constraint.getString("DecisionState." + decisionState));
			} else {
				label.setIcon(null);
				label.setText("");
			}
			return label;
		}
	}

	// Acts only when a row is selected, its class resolves and the editor is not being prepared.
	// Otherwise the choice is not passed on to any problem.
	void decisionsCombo_actionPerformed(ActionEvent e) {
		int row = table.getSelectedRow();
		// Without the preparingEditor check, simply opening the editor on a cell would write that
		// cell's existing decision back to every matching entity.
		if (row > -1 && !preparingEditor) {
			Object className = table.getValueAt(row, 0);
			if ( className != null ) {
				@SuppressWarnings("deprecation")
				Class clazz = className instanceof Class ? (Class) className : BuildingIndustryDomains.getClass(className.toString());
				if( clazz != null ) {
					// The decision is read from the row's decision cell, not from the combo.
					setDecision(clazz,
							(String) table.getValueAt(row, TYPE_COLUMN), (DecisionState) table.getValueAt(row, DECISION_COLUMN));
				}
			}
		}
	}

	// Assigns the decision to every involved entity of the given class and type.
	private void setDecision(Class clazz, String type, DecisionState decision) {
		// Problems are reached through the categories. Unlike the map build, information-only
		// entities are not removed here, so they receive the decision too.
		@SuppressWarnings("deprecation")
		Collection<ProblemCategory> cats = (Collection) constraint.getCategories();
		for (ProblemCategory cat : cats) {
			@SuppressWarnings("unchecked")
			Collection<Problem> probs = cat.getProblems();
			for (Problem prob : probs) {
				Collection<SEntity> entities = (Collection) prob.getAllInvolvedEntities();
				for (SEntity ent : entities) {
					// An exact class match is needed, which mirrors ClassAndType, so subclasses of
					// clazz are left unchanged.
					if (clazz.equals(ent.getClass())) {
						String t = ent.getType(true);
						if (t.equals(type)) {
							prob.assignDecisionState(ent, decision);
						}
					}
				}
			}
		}
	}

	// Uses the same icon and text rule as the table renderer, so the drop-down and the cell look
	// alike.
	private final class DecisionComboBoxRenderer extends
			DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		public DecisionComboBoxRenderer() {
			setHorizontalAlignment(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value,
				final int index, final boolean isSelected, final boolean cellHasFocus) {
			final JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
			if (value instanceof DecisionState) {
				final DecisionState decisionState = (DecisionState)value;
				label.setIcon(decisionState.getIcon());
				label.setText(constraint.getString("DecisionState." + decisionState));
			} else {
				label.setIcon(null);
				label.setText("");
			}
			return label;
		}

	}

	// Keeps the arrays it is given and writes edits straight into the data array.
	private static class DecisionTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private String[] columnNames;
		private Object[][] data;
		private HashMap columnClasses = new HashMap();

		DecisionTableModel(String[] columnNames, Object[][] dat) {
			data = dat;
			this.columnNames = columnNames;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		public boolean isCellEditable(int row, int col) {
			// Only the decision column is editable, so the combo editor is the only way to change
			// a cell.
			return col == DECISION_COLUMN;
		}

		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}

		public void setColumnClass(int column, Class clazz){
			// The map is keyed by boxed column index and filled by setTableData after the model is
			// built.
			columnClasses.put(new Integer(column), clazz);
		}

		public Class getColumnClass(int column){
			Class clazz = (Class)columnClasses.get(new Integer(column));
			if( clazz != null ){
				return clazz;
			}
			// Columns with no class set, here component and type, fall back to
			// AbstractTableModel's Object class and its default rendering.
			return super.getColumnClass(column);
		}
	}
}
