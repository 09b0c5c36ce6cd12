/*
 * Shows an ordered, editable table of PluginTask objects with buttons to insert, remove and move
 * them, and reports changes to a subclass through taskChanged and tasksChanged. setTasks builds
 * the TaskTableModel that the actions, the cell editor and getTasks all share, so it must run
 * before any of them is used. Insertion goes through AllTasksDialog, which offers the default
 * tasks not yet listed plus tasks created by NewTaskAction buttons; chosen rows are merged into
 * the main model, which re-sorts them. Editing a row opens a TaskEditDialog that commits the
 * task's own panel in place, and the cell editor then reports the task as changed.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.GenericPluginTask;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.EnumerationInputTask;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public abstract class PluginTaskEditorPanel extends JPanel {

	/**
	 * Pick-list dialog for InsertTaskAction: a read-only, header-less, multi-select table of
	 * candidate tasks, with one button per NewTaskAction that creates more candidates; the dialog
	 * itself listens to those buttons.
	 */
	private final class AllTasksDialog extends OkCancelDialog implements ActionListener {
		private static final long serialVersionUID = 1L;
		/**
		 * No edit column and not editable, so adding to this model never calls tasksChanged.
		 */
		private final TaskTableModel tableModel = new TaskTableModel(false, false);
		private final SafTable taskTable = new SafTable(tableModel);

		public AllTasksDialog() {
			super(SwingUtilities.getWindowAncestor(PluginTaskEditorPanel.this), Application.getResources().getString(
					"PluginTaskEditorPanel.SELECT_TASKS_FROM_DIALOGBOX"));
			taskTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			taskTable.setEditable(false);
			taskTable.setTableHeader(null);
			taskTable.setDefaultRenderer(PluginTask.class, new TaskCellRenderer());
			initialize();
			setSize(450, 300);
		}

		@Override
		protected JComponent getCustomComponent() {
			ArrayList<NewTaskAction> newTaskActions = getNewTaskActions();

			JPanel panel = new JPanel(new GridBagLayout());
			// The table fills column 0 and spans one grid row per action plus one spare, so with
			// two actions it spans rows 0 to 2 while the buttons sit in rows 0 and 1 of column 1,
			// and the spare row lets the table grow below them.
			GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, newTaskActions.size() + 1, 1, 1, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
			panel.add(Ui.createScrollPane(taskTable, 10), gbc);

			gbc.gridx = 1;
			gbc.insets = new Insets(0, 5, 5, 0);
			gbc.gridheight = 1;
			gbc.weighty = 0;
			gbc.weightx = 0;

			for (NewTaskAction action : newTaskActions) {
				JButton button = new JButton(action);
				// The button runs both its action and this dialog; NewTaskAction.performAction is
				// empty, so tasks are created here through newTasks.
				button.addActionListener(this);
				panel.add(button, gbc);
				gbc.gridy++;
			}

			return panel;
		}

		/**
		 * Adds to the current selection without clearing it, matching rows by contains on the
		 * given collection, that is by equals (and hashCode for a HashSet).
		 */
		private void selectAllTasks(Collection<PluginTask> tasks) {
			taskTable.setRowSelectionAllowed(true);
			taskTable.setColumnSelectionAllowed(false);
			ListSelectionModel selectionModel = taskTable.getSelectionModel();
			// Selects the rows that show one of the given tasks.
			for (int i = 0; i < taskTable.getRowCount(); i++) {
				if (tasks.contains(taskTable.getValueAt(i, 0))) {
					selectionModel.addSelectionInterval(i, i);
				}
			}
		}

		/**
		 * Replaces the candidates and selects every one of them, so the dialog opens with all
		 * offered tasks selected; clearing the list directly fires nothing, and the following
		 * addAll sorts and fires the data-changed event.
		 */
		private void setTasks(HashSet<PluginTask> tasks) {
			this.tableModel.tasks.clear();
			this.tableModel.addAll(tasks, false);
			selectAllTasks(tasks);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JButton) {
				JButton button = (JButton) e.getSource();
				if (button.getAction() instanceof NewTaskAction) {
					NewTaskAction newTaskAction = (NewTaskAction) button.getAction();
					Collection<PluginTask> newTasks = newTaskAction.newTasks(e);
					if (!newTasks.isEmpty()) {
						// The selection is captured as tasks before adding, because addAll
						// re-sorts and refreshes the whole table; the copy into an ArrayList is
						// needed since getSelectedTasks may return an immutable empty list.
						Collection<PluginTask> selected = new ArrayList<>(getSelectedTasks(taskTable));
						this.tableModel.addAll(newTasks, false);
						selected.addAll(newTasks);
						// Reselects the earlier picks plus the new tasks by value, because their
						// row indices may have shifted after sorting.
						selectAllTasks(selected);
					}
				}
			}
		}
	}

	/**
	 * Moves the selected rows of the main table one place up or down, renumbers sort priorities
	 * from the new order and keeps the moved rows selected.
	 */
	private class MoveTasksAction extends AbstractSafAction {

		private static final long serialVersionUID = 1L;
		private final boolean isMoveUp;

		private MoveTasksAction(boolean up) {
			super(up ? "PluginTaskEditorPanel.MoveTasksUpAction" : "PluginTaskEditorPanel.MoveTasksDownAction",
					Application.getResources(), 1);
			this.isMoveUp = up;
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e) {
			int[] rows = mainTaskTable.getSelectedRows();
			if (rows.length > 0) {
				if (isMoveUp) {
					// Ascending order keeps a block of selected rows together: with A, B, C and
					// rows 1 and 2 selected, moving row 1 then row 2 gives B, C, A, while the
					// reverse order would give C, A, B. Moving down walks from the bottom for the
					// same reason.
					for (int i = 0; i < rows.length; i++) {
						move(rows[i]);
					}
				} else {
					for (int i = rows.length - 1; i >= 0; i--) {
						move(rows[i]);
					}
				}

				// Update sort priorities to reflect the order of the tasks chosen in
				// the GUI
				for (int i = 0; i < tableModel.tasks.size(); i++) {
					// Row i gets priority i + 1, counting from the top of the list.
					tableModel.tasks.get(i).setSortPriority(i + 1);
				}

				mainTaskTable.clearSelection();
				for (int i = 0; i < rows.length; i++) {
					// Each moved row is reselected at its new index: rows 1 and 3 moved up become
					// 0 and 2.
					int rowIndex = rows[i] + (isMoveUp ? -1 : 1);
					mainTaskTable.getSelectionModel().addSelectionInterval(rowIndex, rowIndex);
				}
			}
		}

		/**
		 * Swaps the row with its neighbour in the move direction; a target outside 0 to rowCount -
		 * 1 is ignored. Any active editor is removed first so it doesn't stay attached to a row
		 * whose task is about to change.
		 */
		private void move(int row) {
			int newRow = row + (isMoveUp ? -1 : 1);
			if ((newRow >= 0) && (newRow < mainTaskTable.getRowCount())) {
				mainTaskTable.removeEditor();
				tableModel.moveRow(row, row, newRow);
			}
		}
	}

	/**
	 * InsertTaskAction launches the dialog window that lists the default tasks not yet in the
	 * list, and lets the user pick tasks to add. Choices are then added to the main task list.
	 */
	private final class InsertTaskAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;
		/**
		 * Created on first use and then reused, so it is centered only when first created.
		 */
		private AllTasksDialog dialog = null;

		private InsertTaskAction() {
			super("PluginTaskEditorPanel.InsertTaskAction", Application.getResources(), 1);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e) {
			// Duplicate selections are not possible
			HashSet<PluginTask> result = new HashSet<>(getDefaultTasks());
			// Offers only default tasks not already listed; requires setTasks to have supplied
			// defaultTasks and a model.
			result.removeAll(tableModel.tasks);
			if (dialog == null) {
				dialog = new AllTasksDialog();
				Ui.centerInContainer(dialog, SwingUtilities.getWindowAncestor(PluginTaskEditorPanel.this));
			}
			// Does nothing while the dialog is already on screen, so its list is not refilled
			// under the user.
			if (!dialog.isShowing()) {
				dialog.setTasks(result);
				dialog.setVisible(true);
				if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
					// The rows still selected in the dialog are added and reported only when
					// getButton() returns OK_BUTTON.
					tableModel.addAll(getSelectedTasks(dialog.taskTable), true);
					mainTaskTable.setModel(tableModel);
					// Passing true above lets addAll call tasksChanged when the list is editable;
					// the button states are then re-evaluated against the longer list.
					updateControls();
				}
			}
		}
	}

	/**
	 * Extension point for buttons in the insert dialog: subclasses create tasks in newTasks and
	 * return them, or an empty collection when nothing was created; performAction stays empty
	 * because AllTasksDialog calls newTasks from its own listener.
	 */
	public abstract static class NewTaskAction extends AbstractSafAction {

		private static final long serialVersionUID = 1L;

		protected NewTaskAction(String key, ResourceBundle res) {
			super(key, res, 1);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e) {

		}

		/**
		 * Receives the button's event; a non-empty result is added to the dialog's candidates and
		 * selected.
		 */
		protected abstract Collection<PluginTask> newTasks(ActionEvent e);
	}

	private final class AddGenericTaskAction extends NewTaskAction {

		private static final long serialVersionUID = 1L;

		private AddGenericTaskAction() {
			super("PluginTaskEditorPanel.AddGenericTaskAction", Application.getResources());
		}

		@Override
		public Collection<PluginTask> newTasks(ActionEvent e) {
			// The new task starts with the name and description from the resources, which the user
			// can change in the edit dialog before confirming.
			String name = Application.getResources().getString("PluginTaskEditorPanel.TaskName");
			String desc = Application.getResources().getString("PluginTaskEditorPanel.TaskDesc");
			GenericPluginTask currentTask = new GenericPluginTask(name, desc);
			TaskEditDialog dialog = new TaskEditDialog(currentTask, true);

			Window parent = getWindowComponentFromEvent(e);
			Ui.setLocationRelativeToComponent(dialog, parent, 0.5, 0.5, true);
			dialog.setVisible(true);
			// The dialog edits currentTask in place, so on OK that same object is returned; on
			// cancel nothing is added.
			if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
				return Arrays.asList(currentTask);
			}
			return Collections.emptyList();
		}
	}

	private final class AddUserInputTaskAction extends NewTaskAction {

		private static final long serialVersionUID = 1L;

		private AddUserInputTaskAction() {
			super("PluginTaskEditorPanel.AddUserInputTaskAction", Application.getResources());
		}

		@Override
		public Collection<PluginTask> newTasks(ActionEvent e) {
			EnumerationInputTask currentTask = new EnumerationInputTask();
			TaskEditDialog dialog = new TaskEditDialog(currentTask, true);
			Window parent = getWindowComponentFromEvent(e);
			Ui.setLocationRelativeToComponent(dialog, parent, 0.5, 0.5, true);

			dialog.setVisible(true);
			// As for generic tasks, the edited object is returned only when OK was pressed.
			if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
				return Arrays.asList(currentTask);
			}
			return Collections.emptyList();
		}
	}

	private final class RemoveTaskAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;

		private RemoveTaskAction() {
			super("PluginTaskEditorPanel.RemoveTaskAction", Application.getResources(), 1);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e) {
			// Removes every task equal to a selected one; the model then calls tasksChanged.
			Collection<PluginTask> selectedTasks = getSelectedTasks(mainTaskTable);
			if (selectedTasks.size() > 0) {
				tableModel.removeAll(selectedTasks);
				updateControls();
			}
		}
	}

	/**
	 * Renders built-in icon and name for <code>PluginTask</code>s. Otherwise uses the default
	 * renderer.
	 */
	private static final class TaskCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// DefaultTableCellRenderer returns one shared label for all cells, so the tooltip is
			// cleared first; otherwise a task's description would linger on a later cell that
			// holds no task.
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setToolTipText(null);
			if (value instanceof PluginTask) {
				PluginTask task = (PluginTask) value;
				label.setIcon(task.getIcon());
				label.setText(task.getName());
				label.setToolTipText(task.getDescription());
			}
			return label;
		}
	}

	/**
	 * Hosts a task's own custom panel and commits it on OK; used both for new tasks and for listed
	 * ones, with only the title differing.
	 */
	public final class TaskEditDialog extends OkCancelDialog {

		private static final long serialVersionUID = 1L;
		private final PluginTask currentTask;
		private Component commitablePanel;

		/**
		 * Constructs the task edit dialog showing the custom panel of the given task. The panel
		 * is committed when <code>OK</code> is pressed.
		 */
		public TaskEditDialog(PluginTask currentTask, boolean isNew) {
			super(SwingUtilities.getWindowAncestor(PluginTaskEditorPanel.this), Application.getResources().getString(
					isNew ? "PluginTaskEditorPanel.AddTask" : "PluginTaskEditorPanel.EditTask"));
			this.currentTask = currentTask;
			initialize();
			pack();
		}

		@Override
		protected JComponent getCustomComponent() {
			// Kept so okPressed can commit the same panel; a non-null panel must be a JComponent
			// here and a CommitablePanel at OK.
			commitablePanel = currentTask.getCustomPanel();
			return (JComponent) commitablePanel;
		}

		@Override
		protected void okPressed() {
			// The commit runs after the base class has handled OK and only on OK, so cancelling
			// never commits the panel.
			super.okPressed();
			if (commitablePanel != null) {
				((CommitablePanel) commitablePanel).commit();
			}
		}
	}

	/**
	 * One editor shared by both columns of the main table: a double click on the name or a single
	 * click on the edit icon opens a TaskEditDialog for that row's task. OK stops editing, so the
	 * table reads getCellEditorValue, which calls taskChanged; cancel ends editing without that
	 * call.
	 */
	private final class TaskEditor extends AbstractCellEditor implements TableCellEditor {
		private static final String EDIT = "edit";
		private static final long serialVersionUID = 1L;
		private final ActionLabel actionLabel;
		private final JButton button;
		/**
		 * Click threshold for starting an edit: 2 for the name column, 1 for the edit-icon column.
		 */
		private int clickCountToStart;
		private PluginTask currentTask;
		private TaskEditDialog dialog;

		private class EditAction extends AbstractAction {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				dialog = new TaskEditDialog(currentTask, false);
				Ui.setLocationRelativeToComponent(dialog, PluginTaskEditorPanel.this, 0.5, 0.5, true);
				dialog.setVisible(true);
				if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
					fireEditingStopped();
				} else {
					fireEditingCanceled();
				}
			}
		}

		private final EditAction editAction = new EditAction();

		private TaskEditor() {
			button = new JButton(editIcon);
			button.setActionCommand(EDIT);
			button.addActionListener(editAction);
			actionLabel = new ActionLabel(editAction);
			button.setBorderPainted(false);
		}

		@Override
		public Object getCellEditorValue() {
			// Read by the table when editing stops, which the edit dialog's OK path triggers; the
			// returned task then reaches TaskTableModel.setValueAt, which only repaints the row's
			// name cell.
			taskChanged(currentTask);
			return currentTask;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// An unselected cell gets no editor component.
			if (!isSelected) {
				return null;
			}

			// The view row is used directly as the model index, which holds while the table is
			// neither sorted nor filtered; the model must be a TaskTableModel.
			currentTask = ((TaskTableModel) table.getModel()).tasks.get(row);
			// Column 0 shows the name as a clickable label that needs a double click; any other
			// column shows the edit button that needs one click.
			switch (column) {
				case 0:
					actionLabel.setText(currentTask.getName());
					actionLabel.setIcon(currentTask.getIcon());
					actionLabel.setAlignmentX(0f);
					clickCountToStart = 2;
					return actionLabel;
				default:
					button.setText(null);
					button.setIcon(editIcon);
					button.setAlignmentX(0.5f);
					clickCountToStart = 1;
					return button;
			}
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			// Only mouse events start editing. The click threshold comes from the column that was
			// clicked.
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				if (me.getSource() instanceof JTable) {
					// The table calls isCellEditable before getTableCellEditorComponent, so the
					// threshold is recomputed from the clicked column instead of taken from the
					// last prepared component. A single click in column 0 gives 1 >= 2, false; a
					// double click gives true.
					clickCountToStart = ((JTable) me.getSource()).columnAtPoint(me.getPoint()) == 0 ? 2 : 1;
				}
				return (me.getClickCount() >= clickCountToStart);
			}
			// Keyboard and other non-mouse events never start editing.
			return false;
		}
	}

	/**
	 * Backs both tables with a plain list of tasks; column 0 is the task itself and the optional
	 * column 1 the edit icon for editable tasks. moveRow and removeAll call tasksChanged on every
	 * call, addAll only when the model is editable and the caller asks for it.
	 */
	private final class TaskTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final boolean editable;
		private final boolean showEditIcon;
		private final ArrayList<PluginTask> tasks;

		/**
		 * @param showEditIcon Whether to show a column with edit icon for editable tasks or not
		 */
		private TaskTableModel(boolean showEditIcon, boolean editable) {
			this.showEditIcon = showEditIcon;
			this.editable = editable;
			tasks = new ArrayList<>();
		}

		/**
		 * Moves rows start to end so they begin at to; callers pass one row and an adjacent
		 * target. Moving row 3 up gives shift -1 and the range 2 to 3; moving row 2 down gives
		 * shift 1 and the range 2 to 3 as well. The range is then rotated, repainted and reported
		 * through tasksChanged.
		 */
		public void moveRow(int start, int end, int to) {
			int shift = to - start;
			int first, last;
			if (shift < 0) {
				first = to;
				last = end;
			} else {
				first = start;
				last = to + end - start;
			}
			rotate(tasks, first, last, shift);
			fireTableChanged(new TableModelEvent(this, first, last, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
			tasksChanged(tasks);
		}

		private int gcd(int i, int j) {
			return j == 0 ? i : gcd(j, i % j);
		}

		/**
		 * For the adjacent ranges moveRow passes, size is 1 and g comes to 1, so the loop swaps
		 * the two ends once: moving up gives r = 2 and gcd(1, 2) = 1, moving down gives r = 0 and
		 * gcd(1, 0) = 1.
		 */
		private void rotate(ArrayList<PluginTask> tasks, int from, int to, int shift) {
			int size = to - from;
			int r = size - shift;
			int g = gcd(size, r);
			for (int i = 0; i < g; i++) {
				PluginTask selectedPluginTask = tasks.get(to);
				PluginTask movedPluginTask = tasks.get(from);
				tasks.set(from, selectedPluginTask);
				// setValueAt stores nothing and only repaints the cell; the list writes carry the
				// actual change.
				this.setValueAt(selectedPluginTask, from, 0);
				tasks.set(to, movedPluginTask);
				this.setValueAt(movedPluginTask, to, 0);
			}
		}

		/**
		 * Appends and then sorts by PluginTask's natural order, so new tasks take their sorted
		 * place rather than the end, and refreshes the whole table, which is why callers reselect
		 * by task afterwards.
		 */
		private void addAll(Collection<PluginTask> tasks, boolean notifyRuleSet) {
			this.tasks.addAll(tasks);
			Collections.sort(this.tasks);
			fireTableDataChanged();
			if (editable && notifyRuleSet) {
				tasksChanged(this.tasks);
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case 0:
					return PluginTask.class;
				default:
					return Icon.class;
			}
		}

		@Override
		public int getColumnCount() {
			// Only the main table has the second, edit-icon column.
			return showEditIcon ? 2 : 1;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return Application.getResources().getString("PluginTaskEditorPanel.Task");
				default:
					return "";
			}
		}

		@Override
		public int getRowCount() {
			return tasks.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				case 0:
					return tasks.get(rowIndex);
				default:
					// Null leaves the icon cell blank for tasks that cannot be edited.
					return tasks.get(rowIndex).isEditable() ? editIcon : null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Applies to both columns, so a read-only model or task never starts the TaskEditor.
			return editable && tasks.get(rowIndex).isEditable();
		}

		private void removeAll(Collection<PluginTask> tasks) {
			// Drops every element equal to one in the argument, duplicates included; tasksChanged
			// is called without checking whether anything was removed.
			this.tasks.removeAll(tasks);
			this.fireTableDataChanged();
			tasksChanged(this.tasks);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (aValue instanceof PluginTask) {
				fireTableCellUpdated(rowIndex, 0);
			}
		}
	}

	private static final Icon editIcon = Icons.getIcon("/icons/toolbar/edit_16x16.png");
	private static final long serialVersionUID = 1L;

	/**
	 * Reads the task in column 0 of each selected view row, in ascending row order; returns an
	 * immutable empty list when nothing is selected, so callers that add to the result must copy
	 * it.
	 */
	private static Collection<PluginTask> getSelectedTasks(SafTable table) {
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows.length > 0) {
			ArrayList<PluginTask> selected = new ArrayList<>(selectedRows.length);
			for (int row : selectedRows) {
				selected.add((PluginTask) table.getValueAt(row, 0));
			}
			return selected;
		}
		return Collections.emptyList();
	}

	private final InsertTaskAction insertTaskAction = new InsertTaskAction();
	private final SafTable mainTaskTable = new SafTable();
	private final RemoveTaskAction removeTaskAction = new RemoveTaskAction();
	/**
	 * Null until setTasks runs, and replaced by a fresh model on each setTasks call.
	 */
	private TaskTableModel tableModel;
	private Collection<PluginTask> defaultTasks;
	private final AddGenericTaskAction addGenericAction = new AddGenericTaskAction();
	private final MoveTasksAction moveTasksUpAction = new MoveTasksAction(true);
	private final MoveTasksAction moveTasksDownAction = new MoveTasksAction(false);
	private final AddUserInputTaskAction addUserInputTaskAction = new AddUserInputTaskAction();

	/**
	 * Overridable list of creation buttons for the insert dialog; each call builds a new list
	 * holding the same two action instances.
	 */
	protected ArrayList<NewTaskAction> getNewTaskActions() {
		ArrayList<NewTaskAction> actions = new ArrayList<>();
		actions.add(addGenericAction);
		actions.add(addUserInputTaskAction);
		return actions;
	}

	public PluginTaskEditorPanel() {
		super(new GridBagLayout());
		// One editor instance serves both column classes, so the columns share currentTask and the
		// click threshold.
		TaskEditor editor = new TaskEditor();
		mainTaskTable.setDefaultEditor(Icon.class, editor);
		mainTaskTable.setDefaultEditor(PluginTask.class, editor);
		mainTaskTable.setDefaultRenderer(PluginTask.class, new TaskCellRenderer());
		// Each selection change re-evaluates which buttons are enabled.
		mainTaskTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateControls();
			}
		});

		JLabel infoLabel = new JLabel();
		infoLabel.setText(Application.getResources().getString("PluginTaskEditorPanel.Description"));

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		add(infoLabel, gbc);

		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.gridy = 1;
		// The table spans the four button rows to its right.
		gbc.gridheight = 4;
		gbc.weightx = 1;
		gbc.weighty = 1;
		add(Ui.createScrollPane(mainTaskTable, 6), gbc);

		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;

		ToolBarButton addButton = new ToolBarButton(insertTaskAction);
		addButton.setBorderPainted(true);
		add(addButton, gbc);
		gbc.gridy++;

		ToolBarButton removeButton = new ToolBarButton(removeTaskAction);
		removeButton.setBorderPainted(true);
		add(removeButton, gbc);
		gbc.gridy++;

		ToolBarButton moveRowUpButton = new ToolBarButton(moveTasksUpAction);
		moveRowUpButton.setBorderPainted(true);
		add(moveRowUpButton, gbc);
		gbc.gridy++;

		// Only the last button takes extra vertical space, and with fill NONE and the NORTHEAST
		// anchor it stays at the top of its cell, keeping the buttons packed one below another.
		gbc.weighty = 1;

		gbc.insets = new Insets(5, 5, 5, 0);
		ToolBarButton moveRowDownButton = new ToolBarButton(moveTasksDownAction);
		moveRowDownButton.setBorderPainted(true);
		add(moveRowDownButton, gbc);
	}

	/**
	 * Sets the editable tasks used by this editor and enables/disables this panel and the buttons
	 * based on the parameter value.
	 * 
	 * @param tasks the tasks shown in the list
	 * @param defaultTasks the tasks offered for insertion
	 * @param editable whether the list can be edited
	 */
	public void setTasks(Collection<PluginTask> tasks, Collection<PluginTask> defaultTasks, boolean editable) {
		this.defaultTasks = defaultTasks;
		// Each call builds a new model with the edit column, and the actions and editor work on it
		// through the tableModel field.
		tableModel = new TaskTableModel(true, editable);
		mainTaskTable.setModel(tableModel);
		mainTaskTable.setEnabled(editable);
		insertTaskAction.setEnabled(editable);
		moveTasksDownAction.setEnabled(editable);
		moveTasksUpAction.setEnabled(editable);

		updateControls();
		// Loading with false keeps the initial list from being reported through tasksChanged.
		tableModel.addAll(tasks, false);
		// The second column holds only the edit icon and is fixed at 20 pixels.
		TableColumn column = mainTaskTable.getColumn(1);
		column.setMaxWidth(20);
		column.setMinWidth(20);
		column.setPreferredWidth(20);
	}

	protected Collection<PluginTask> getDefaultTasks() {
		return defaultTasks;
	}

	/**
	 * With five rows and rows 0 and 2 selected in an editable table, remove is enabled, up is
	 * disabled since row 0 is at the top, and down is enabled since 2 < 4. getSelectedRows is
	 * ascending, so its first and last entries are the outermost selected rows.
	 */
	private void updateControls() {
		boolean editable = mainTaskTable.isEditable();
		int[] rows = mainTaskTable.getSelectedRows();
		removeTaskAction.setEnabled(editable && (rows.length > 0));
		moveTasksUpAction.setEnabled(editable && (rows.length > 0) && (rows[0] > 0));
		moveTasksDownAction.setEnabled(editable && (rows.length > 0) && (rows[rows.length - 1] < mainTaskTable.getRowCount() - 1));
	}

	/**
	 * Returns the task list editable by this panel.
	 * 
	 * @return a copy of the <code>PluginTask</code>s listed in this panel
	 */
	public List<PluginTask> getTasks() {
		// Changes to the returned list don't reach the table; setTasks must have run first.
		return new ArrayList<>(tableModel.tasks);
	}

	/**
	 * Notified when editing of a task in the table ends.
	 * 
	 * @param pluginTask The edited <code>PluginTask</code>
	 */
	protected abstract void taskChanged(PluginTask pluginTask);

	/**
	 * Notified when the list of tasks changes.
	 * 
	 * @param tasks The listed <code>PluginTask</code>s
	 */
	protected abstract void tasksChanged(List<PluginTask> tasks);
}
