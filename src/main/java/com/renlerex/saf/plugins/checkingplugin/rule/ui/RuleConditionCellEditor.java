/*
 * Table cell editor for a cell whose value is a Collection of RuleCondition objects. The cell
 * shows a borderless button labelled with the collection's text. Pressing it opens a modal-style
 * dialog listing every default condition with a checkbox, an optional icon and its editor panel.
 * The editor listens to its own button and to the dialog's OK and Cancel buttons. OK replaces the
 * cell value with the conditions built from the ticked panels and stops editing. Cancel leaves the
 * value untouched and cancels editing.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor which allows editing a collection of rule conditions.
 */
public class RuleConditionCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	private static final long serialVersionUID = 1L;

	private JButton button;
	/**
	 * Holds the open dialog between the EDIT click and the OK or Cancel click. It is null while no
	 * dialog is open.
	 */
	private RuleConditionDialog dialog = null;

	protected static final String EDIT = "edit";

	/**
	 * One condition per possible entry. Their classes decide which selected conditions map to
	 * which row in the dialog.
	 */
	private final RuleCondition[] defaultConditions;

	/**
	 * Both fields are set in getTableCellEditorComponent and read when the dialog is opened.
	 * getTableCellEditorComponent must therefore run before the button can be pressed.
	 */
	private Collection selectedConditions = null;
	private String dialogName = "";

	/**
	 * Creates a new RuleConditionCellEditor instance using the specified default conditions.
	 */
	public RuleConditionCellEditor(RuleCondition[] defaultConditions)
	{
		this.defaultConditions = defaultConditions;

		button = new JButton();
		button.setBorder(null);
		button.setActionCommand(EDIT);
		button.addActionListener(this);
		button.setBorderPainted(false);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The cell value must be a Collection or null. A null value shows an empty button label.
		selectedConditions = (Collection)value;
		// The column header becomes the dialog title.
		dialogName = table.getColumnName(column);
		button.setText((value != null) ? selectedConditions.toString() : "");
		return button;
	}

	public Object getCellEditorValue()
	{
		return selectedConditions;
	}

	/**
	 * Double click allows changing the value.
	 */
	public boolean isCellEditable(EventObject e)
	{
		// A mouse event starts editing only on a double click. Any other event falls back to the
		// AbstractCellEditor default.
		if(e instanceof MouseEvent)
		{
			return ((MouseEvent)e).getClickCount() == 2;
		}
		return super.isCellEditable(e);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The EDIT command comes only from the cell button. Every other action is treated as a
		// click from the open dialog's buttons.
		if(EDIT.equals(e.getActionCommand()))
		{
			dialog = new RuleConditionDialog(dialogName, defaultConditions, selectedConditions);
			dialog.getOkButton().addActionListener(this);
			dialog.getCancelButton().addActionListener(this);
			Ui.centerInContainer(dialog, Application.getApplication().getFrame());
			dialog.setVisible(true);
		}
		else
		{
			if(dialog != null) //OK and cancel clicks from the open dialog
			{
				if(e.getSource() == dialog.getOkButton())
				{
					// getSelectedRuleConditions returns null when nothing is ticked, so the cell
					// value becomes null, not an empty collection.
					selectedConditions = dialog.getSelectedRuleConditions();
					fireEditingStopped();
				}
				else
				{
					fireEditingCanceled();
				}
				// Clearing the dialog makes any later action from its buttons do nothing.
				dialog = null;
			}
		}
	}

	private static class RuleConditionDialog extends OkCancelDialog
	{
		private static final long serialVersionUID = 1L;

		private JPanel requirementPanel = null;
		private final RuleCondition[] conditions;
		private final JCheckBox[] checkBoxes;
		private final RuleConditionPanel[] panels;
		private final Icon[] icons;

		public RuleConditionDialog(String name, RuleCondition[] defaultConditions, final Collection selectedConditions)
		{
			super(name);
			// conditions is a copy of the editor's defaults, so the replacements below
			// stay within this dialog.
			this.conditions = defaultConditions.clone();

			this.checkBoxes = new JCheckBox[conditions.length];
			this.panels = new RuleConditionPanel[conditions.length];
			this.icons = new Icon[conditions.length];

			// Each row starts unticked. A selected condition whose exact class equals the row's
			// default class takes that row's slot and ticks it. If several selected conditions
			// share that class, the last one in iteration order wins. Subclasses do not match.
			for(int i = 0; i < conditions.length; i++)
			{
				checkBoxes[i] = new JCheckBox();
				checkBoxes[i].setSelected(false);
				if(selectedConditions != null)
				{
					Iterator iter = selectedConditions.iterator();
					while(iter.hasNext())
					{
						RuleCondition selected = (RuleCondition)iter.next();
						if(selected.getClass().equals(defaultConditions[i].getClass()))
						{
							conditions[i] = selected;
							checkBoxes[i].setSelected(true);
						}
					}
				}
				// Icon and editor panel are taken from the condition now in the slot, so a ticked
				// row's panel starts from the selected condition, not the default.
				icons[i] = conditions[i].getIcon();
				panels[i] = conditions[i].getEditorPanel();
			}
			initialize();
		}

		protected JButton getOkButton()
		{
			return super.getOkButton();
		}

		protected JButton getCancelButton()
		{
			return super.getCancelButton();
		}

		protected JComponent getCustomComponent()
		{
			// The row panel is built once and reused. A new scroll pane wraps it on each call.
			if(requirementPanel == null)
			{
				requirementPanel = new JPanel();
				requirementPanel.setLayout(new GridBagLayout());

				for(int i = 0; i < conditions.length; i++)
				{
					GridBagConstraints panelConstraints = new GridBagConstraints();
					panelConstraints.gridx = 0;
					panelConstraints.gridy = i;
					panelConstraints.weightx = 1.0;
					panelConstraints.weighty = 1.0;
					panelConstraints.anchor = GridBagConstraints.NORTHWEST;
					panelConstraints.fill = GridBagConstraints.BOTH;
					// Each condition is a titled sub-panel in row i. Every row after the first
					// gets a 5-pixel gap above it.
					panelConstraints.insets = new Insets(i > 0 ? 5 : 0, 0, 0, 0);

					JPanel panel = new JPanel(new GridBagLayout());
					panel.setBorder(BorderFactory.createTitledBorder(conditions[i].getName()));
					requirementPanel.add(panel, panelConstraints);

					GridBagConstraints checkBoxConstraints = new GridBagConstraints();
					checkBoxConstraints.gridx = 0;
					checkBoxConstraints.gridy = 0;
					checkBoxConstraints.weighty = 1.0;
					checkBoxConstraints.anchor = GridBagConstraints.NORTHWEST;
					checkBoxConstraints.fill = GridBagConstraints.NONE;
					checkBoxConstraints.insets = new Insets(5, 0, 5, 0);
					panel.add(checkBoxes[i], checkBoxConstraints);

					GridBagConstraints iconConstraints = new GridBagConstraints();
					iconConstraints.gridx = 1;
					iconConstraints.gridy = 0;
					iconConstraints.weighty = 1.0;
					iconConstraints.anchor = GridBagConstraints.NORTHWEST;
					iconConstraints.fill = GridBagConstraints.NONE;
					iconConstraints.insets = new Insets(5, 5, 5, 0);
					// The icon column is left empty when a condition has no icon.
					if(icons[i] != null)
					{
						JLabel iconLabel = new JLabel(icons[i]);
						iconLabel.setBorder(BorderFactory.createEtchedBorder());
						panel.add(iconLabel, iconConstraints);
					}

					GridBagConstraints controlConstraints = new GridBagConstraints();
					controlConstraints.gridx = 2;
					controlConstraints.gridy = 0;
					controlConstraints.weightx = 1.0;
					controlConstraints.weighty = 1.0;
					controlConstraints.anchor = GridBagConstraints.NORTHWEST;
					// Only the editor panel column has horizontal weight, so it absorbs extra
					// width.
					controlConstraints.fill = GridBagConstraints.HORIZONTAL;
					controlConstraints.insets = new Insets(5, 5, 5, 5);
					panel.add(panels[i], controlConstraints);
				}
			}

			JScrollPane scrollPane = new JScrollPane(requirementPanel);
			scrollPane.setBorder(null);
			return scrollPane;
		}

		private Collection getSelectedRuleConditions()
		{
			// Collects, in row order, a fresh condition from each ticked row's panel. An empty
			// result is reported as null.
			ArrayList selected = new ArrayList(conditions.length);
			for(int i = 0; i < conditions.length; i++)
			{
				if(checkBoxes[i].isSelected())
					selected.add(panels[i].getRuleCondition());
			}
			return selected.isEmpty() ? null : selected;
		}
	}

}
