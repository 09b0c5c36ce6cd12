/*
 * A non-modal dialog shows imported sub-models in a four-column table (model, short name, domain,
 * category), where the user edits short names, domains and categories before they are written back
 * to the models. One shared static listener, registered by initInstance on the IFC, DWG, PDF and
 * model handling plugins, creates and shows the dialog as sub-imports end, adds each new model as
 * a row, and keeps OK disabled from import start to import end. An edit in one row is copied to
 * every other selected row. On OK, any open cell edit is committed, short names are checked for
 * duplicates within the table and against models already in use, and the values are saved only
 * when showMessage accepts the result. The category choices are the categories of all existing
 * sub-models plus those added through the add-category button, sorted, with a "no category" entry
 * first.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;
import com.renlerex.saf.plugins.selectionplugin.ModelView;
import com.renlerex.saf.plugins.selectionplugin.ui.AddCategoryDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * ModelDomainAndCategoryDialog is the dialog which shows the domain and shortNames
 * and the category of the models.
 */
public class ModelDomainAndCategoryDialog extends DuplicateShortNameDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * DialogPluginListener opens the dialog if a model is going to be imported
	 * with "Use modal popup dialogs".
	 */
	private static class DialogPluginListener implements PlugInStateChangedListener
	{
		// The actual dialog.

		private ModelDomainAndCategoryDialog dialog;

		/**
		 * Acts on CAD import events only when modal popup dialogs are enabled: import start
		 * disables OK, each sub-import end shows the dialog if it is hidden and appends the model
		 * passed as the event's first parameter, and import end enables OK again. Events from the
		 * product model handling plugin remove rows whose models were deleted. After any event, an
		 * empty table closes the dialog through cancelPressed, which also clears the held
		 * reference.
		 */
		@Override
		public void plugInChanged(PluginStateChangedEvent changeEvent)
		{
			if (Application.getApplication().showModalPopupDialogs()
					&& (changeEvent instanceof CadPluginStateChangedEvent))
			{
				CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent)changeEvent;

				CadPluginStateEventTypes type = cpsce.getType();

				// Add new models to the table as they appear
				if (type == CadPluginStateEventTypes.IMPORT_STARTED)
				{
					// The dialog is created lazily and reused until OK or cancel clears the
					// reference, so all sub-imports of one import collect in the same table.
					if (dialog == null)
					{
						dialog = new ModelDomainAndCategoryDialog();
					}
					dialog.getOkButton().setEnabled(false);
				}
				else if (type == CadPluginStateEventTypes.SUB_IMPORT_ENDED)
				{
					if (dialog == null)
						dialog = new ModelDomainAndCategoryDialog();
					// Before the dialog is shown, synchronize reloads short names and domains of
					// rows already in the table from their models. The new row is added
					// afterwards, and it reads its values from its model anyway.
					if (!dialog.isVisible())
					{
						Ui.setLocationRelativeToComponent(dialog, Application.getApplication().getFrame(), 0.1, 0.1,
								false);
						dialog.getMappingTableModel().synchronize();
						dialog.setVisible(true);
					}
					// Runs whether or not the dialog was already visible, so each sub-import end
					// adds one row.
					dialog.getMappingTableModel().addModel((SModel)cpsce.getParams()[0]);

				}
				else if ((type == CadPluginStateEventTypes.IMPORT_ENDED) && (dialog != null))
				{
					dialog.getOkButton().setEnabled(true);
				}
			}
			else if ((changeEvent instanceof ModelHandlingPluginStateChangedEvent)
					&& (changeEvent.getPlugin() == ProductModelHandlingPlugin.getInstance()))
			{
				if (dialog != null)
				{
					dialog.getMappingTableModel().removeRowsWithDeletedModels();
				}
			}
			// Runs after every event, including ones neither branch handled; for example, once the
			// last listed model is deleted the row count is 0 and the dialog closes.
			if ((dialog != null) && (dialog.getMappingTableModel().getRowCount() == 0))
			{
				// All models have been deleted
				dialog.cancelPressed();
			}
		}
	}

	// Instance of the plugin listener
	private static DialogPluginListener instance = null;

	// The table showing the domain and short names
	private SafTable mappingTable = null;
	private MappingTableModel mappingTableModel = null;
	private JButton addCategoryButton;
	/**
	 * Plain category names without the "no category" entry; setCategoryElements sorts this list
	 * and rebuilds the combo model from it, and the add action checks it before adding a name.
	 */
	private ArrayList<String> categoryList = new ArrayList<>();
	/**
	 * Backs the category column editor, so the editor's choices follow whatever
	 * setCategoryElements last built.
	 */
	private final DefaultComboBoxModel<String> categoryComboBoxModel = new DefaultComboBoxModel<>();

	/**
	 * Registers one shared listener on the four plugins; the null check makes later calls do
	 * nothing, so the listener is never registered twice.
	 */
	public static void initInstance()
	{
		if (instance == null)
		{
			instance = new DialogPluginListener();
			IfcPlugin.getInstance().addPlugInStateChangedListener(instance);
			DwgPlugin.getInstance().addPlugInStateChangedListener(instance);
			ProductModelHandlingPlugin.getInstance().addPlugInStateChangedListener(instance);
			PdfPlugin.getInstance().addPlugInStateChangedListener(instance);
		}
	}

	/**
	 * Non-modal, so setVisible returns at once and later sub-import events can add rows while the
	 * dialog is open; OK stays disabled until the listener sees the import end.
	 */
	public ModelDomainAndCategoryDialog()
	{
		super(ProductModelHandlingPlugin.getInstance().getString("ModelDomainAndCategoryDialog.TITLE")); //$NON-NLS-1$
		setModal(false);
		initialize();
		getOkButton().setEnabled(false);
	}

	@Override
	protected JComponent getCustomComponent()
	{
		return Ui.createScrollPane(getMappingTable());
	}

	/**
	 * @return The table holding the Domain and Short names.
	 */
	private SafTable getMappingTable()
	{
		// Built once. Renderers and editors are chosen by getColumnClass: SModel for the model
		// column, String for short names and the domain class for domains. The category column
		// reports ModelView so that it gets the category combo editor instead of the default
		// String editor.
		if (mappingTable == null)
		{
			mappingTable = new SafTable(getMappingTableModel());

			// Colored icon and name of a model
			mappingTable.setDefaultRenderer(SModel.class,
										new ModelTableCellRenderer<>(ProductModelHandlingPlugin.getInstance()));
			mappingTable.setDefaultRenderer(BuildingIndustryDomains.class, Ui.getDomainTableCellRenderer());
			mappingTable.setDefaultRenderer(String.class, new ShortNameRenderer());

			// Set the editor for domain column
			JComboBox comboBox = new JComboBox<>(BuildingIndustryDomains.getAllDomains());
			comboBox.setRenderer(Ui.getDomainListCellRenderer());
			DefaultCellEditor domainEditor = new DefaultCellEditor(comboBox);
			mappingTable.setDefaultEditor(BuildingIndustryDomains.class, domainEditor);

			// Set the editor for category column
			JComboBox categoryComboBox = new JComboBox<>(categoryComboBoxModel);
			// Fills categoryComboBoxModel from the current product model before the editor is
			// first used.
			addItemToCategoryComboBox(categoryComboBox);
			categoryComboBox.setRenderer(Ui.getDomainListCellRenderer());
			mappingTable.setDefaultEditor(ModelView.class, new DefaultCellEditor(categoryComboBox));

			// Set preferred size
			mappingTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
			// The add-category button is enabled only while a row is selected; adjusting events
			// are skipped so it updates once per finished selection change.
			mappingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{

				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					if (!e.getValueIsAdjusting())
					{
						addCategoryButton.setEnabled(mappingTable.getSelectedRow() >= 0);
					}
				}
			});
		}
		return mappingTable;
	}

	/**
	 * Collects the categories of every SModel entity in the current product model into a set, so a
	 * category that two models share appears once. With no current model the list becomes empty
	 * and the combo holds only the "no category" entry.
	 */
	private void addItemToCategoryComboBox(JComboBox<String> categoryComboBox)
	{
		SModel rootModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		// Applying the HashSet to avoid duplicate categories
		HashSet<String> categories = new HashSet<>();
		if (rootModel != null)
		{
			Enumeration<SModel> allModels = rootModel.getEntities(SModel.class);

			while (allModels.hasMoreElements())
			{
				SModel m = allModels.nextElement();

				Collections.addAll(categories, m.getCategories());
			}
		}

		categoryList.clear();
		categoryList.addAll(categories);
		setCategoryElements();
	}

	/**
	 * Adds all models to the table.
	 */
	public void addAllModels()
	{

		// Clearing first makes repeated calls replace the rows rather than add to them; each
		// SModel found under the current model then gets one row.
		getMappingTableModel().clear();

		SModel rootModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		if (rootModel != null)
		{
			for (SModel subModel : rootModel.findAll(SModel.class))
			{
				getMappingTableModel().addModel(subModel);
			}
		}
	}

	public void enableOKButton(boolean enabled)
	{
		getOkButton().setEnabled(enabled);
	}

	/**
	 * @return The model for the Mapping Table.
	 */
	private MappingTableModel getMappingTableModel()
	{

		if (mappingTableModel == null)
		{
			mappingTableModel = new MappingTableModel();
		}
		return mappingTableModel;

	}

	/**
	 * Clearing the listener's reference makes the next import event build a new dialog instead of
	 * reusing this one.
	 */
	@Override
	protected void cancelPressed()
	{
		super.cancelPressed();
		instance.dialog = null;
	}

	/**
	 * The superclass's duplicate check and saveValues read from the table model, so any value
	 * still in an open cell editor must be committed first.
	 */
	@Override
	protected void okPressed()
	{
		// Stop editing everywhere since, that table must be finished to set the changes.
		TableCellEditor cellEditor = getMappingTable().getCellEditor();
		if (cellEditor != null)
		{
			cellEditor.stopCellEditing();
		}
		// The values are saved and the dialog closed only when showMessage returns true for the
		// duplicate set; otherwise the dialog stays open with the user's edits.
		if (showMessage(getDuplicateShortNames()))
		{
			getMappingTableModel().saveValues();
			super.okPressed();
			instance.dialog = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.plugins.modelhandling.ui.DuplicateShortNameDialog#getParentComponent()
	 */
	@Override
	protected JComponent getParentComponent()
	{
		return getMappingTable();
	}

	/**
	 * Model for the Mapping table.
	 */
	private final class MappingTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * These indices must match both the header order set in the constructor and the row
		 * vectors built in addModel: model, short name, domain, category.
		 */
		private static final int MODEL_COLUMN = 0;
		private static final int SHORT_NAME_COLUMN = 1;
		private static final int DOMAIN_COLUMN = 2;
		private static final int CATEGORY_COLUMN = 3;

		private MappingTableModel()
		{
			ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
			String[] columnNames = new String[] { res.getString("ModelDomainAndCategoryDialog.TableModel.ModelColumn.NAME"), //$NON-NLS-1$,
					res.getString("ModelDomainAndCategoryDialog.TableModel.ShortNameColumn.NAME"), //$NON-NLS-1$,
					res.getString("ModelDomainAndCategoryDialog.TableModel.DomainColumn.NAME"), //$NON-NLS-1$,
					res.getString("ModelDomainAndCategoryDialog.TableModel.CategoryColumn.NAME") }; //$NON-NLS-1$
			setColumnIdentifiers(columnNames);
		}

		/**
		 * Empties the inherited data vector directly and fires a structure change so the table
		 * refreshes as a whole.
		 */
		private void clear()
		{
			dataVector.clear();
			fireTableStructureChanged();
		}

		/**
		 * Put the updated domain, short name and category values to the model.
		 */
		private void saveValues()
		{
			// modified becomes true when a row's domain or short name differs from its model, when
			// a short name is null, or when any category was picked, the "no category" entry
			// included. The product model is flagged once, after the loop. Example: all rows
			// unchanged except category "X" picked on one row gives modified true and adds "X" to
			// that row's model.
			boolean modified = false;

			for (int i = 0; i < getRowCount(); i++)
			{
				SModel m = (SModel)getValueAt(i, MODEL_COLUMN);
				BuildingIndustryDomains domain = (BuildingIndustryDomains)getValueAt(i, DOMAIN_COLUMN);
				String shortName = (String)getValueAt(i, SHORT_NAME_COLUMN);
				String category = (String)getValueAt(i, CATEGORY_COLUMN);
				ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
				modified |= (domain != m.getDomain());
				modified |= ((shortName == null) || !shortName.equals(m.getShortName()));
				modified |= (category != null);

				m.setDomain(domain);
				m.setShortName(shortName);
				// Picking the "no category" entry adds nothing, and this code only ever adds
				// categories to a model.
				if ((category != null) && !category.equals(res.getString("ModelDomainAndCategoryDialog.NO-CATEGORY")))
				{
					m.addCategories(category);
				}
				Application.getApplication().getFrame().repaint();
			}
			if (modified)
			{
				ProductModelHandlingPlugin.getInstance().setModelModified(true);
			}
		}

		/**
		 * Copies the new value to all other selected rows if the
		 * short name, domain or category is changed.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column)
		{
			// The edited cell is stored first. For the three editable data columns the same value
			// then goes to every other selected row; for example, with rows 0, 2 and 3 selected,
			// typing "A" as the short name in row 2 also sets "A" in rows 0 and 3. These calls go
			// to super, so they do not trigger the copying again.
			super.setValueAt(aValue, row, column);
			if ((column == SHORT_NAME_COLUMN) || (column == DOMAIN_COLUMN) ||
					(column == CATEGORY_COLUMN))
			{
				for (int selectedRow : getMappingTable().getSelectedRows())
				{
					if (selectedRow != row)
					{

						super.setValueAt(aValue, selectedRow, column);
					}
				}
			}
			getMappingTable().repaint();
		}

		/**
		 * Adds a new model to the table with current shortname and domain.
		 * Also fills the existing shortname if there's only one model in
		 * the table and the shortname is empty.
		 * 
		 * @param model The model to be added.
		 */
		private void addModel(SModel model)
		{
			// Fill the shortname for the existing model.
			if ((getRowCount() == 1) && getValueAt(0, SHORT_NAME_COLUMN).toString().length() == 0)
			{
				// When the table holds exactly one row and its short name is empty, that row gets
				// its model's short name before the second row is added.
				Model firstModel = (Model)getValueAt(0, MODEL_COLUMN);
				setValueAt(firstModel.getShortName(), 0, SHORT_NAME_COLUMN);
			}

			// The row holds only the model, short name and domain. DefaultTableModel pads it to
			// the column count, so the category cell stays null until the user picks one, and
			// saveValues treats null as no category change.
			Vector<Object> row = new Vector<Object>(getColumnCount());
			row.add(model);

			BuildingIndustryDomains domain = model.getDomain();
			String shortName = model.getShortName();

			row.add(shortName);
			row.add(domain);

			addRow(row);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case MODEL_COLUMN:
					return SModel.class;
				case SHORT_NAME_COLUMN:
					return String.class;
				case DOMAIN_COLUMN:
					return BuildingIndustryDomains.class;
				case CATEGORY_COLUMN:
					return ModelView.class;
				default:
					return super.getColumnClass(columnIndex);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Every column except the model column can be edited.
			return column != MODEL_COLUMN;
		}

		/**
		 * Removes all rows in which an SModel has been removed.
		 */
		private void removeRowsWithDeletedModels()
		{
			// Goes from the last row down, so removing a row does not shift the rows still to be
			// checked; for example, with rows 1 and 2 deleted, row 2 is removed first and row 1
			// stays at index 1.
			for (int i = getRowCount() - 1; i >= 0; i--)
			{
				Model m = (Model)getValueAt(i, 0);
				if (m.isDeleted())
				{
					removeRow(i);
				}
			}
		}

		/**
		 * Synchronizes the model domains and short names to the ones currently in the product model.
		 * This makes sure that the table doesn't show incorrect data for old models if the user has edited
		 * the product model.
		 */
		private void synchronize()
		{
			// Overwrites the short name and domain in each row with the model's current values,
			// dropping unsaved edits in those two columns. Categories are left as they are.
			for (int i = 0; i < getRowCount(); i++)
			{
				SModel model = (SModel)getValueAt(i, 0);
				BuildingIndustryDomains domain = model.getDomain();
				String shortName = model.getShortName();
				setValueAt(shortName, i, SHORT_NAME_COLUMN);
				setValueAt(domain, i, DOMAIN_COLUMN);
			}
		}
	}

	/**
	 * A panel for the short name cell with the color of the text depending on
	 * whether the name is a duplicate or not. It is also drawn red if the name
	 * is a duplicate of an existing model shortname.
	 */
	private final class ShortNameRenderer extends JPanel implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		private final JLabel label = new JLabel();

		private ShortNameRenderer()
		{
			super(new BorderLayout());
			add(label, BorderLayout.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column)
		{
			// The short name is drawn red when the superclass's isDuplicateShortName reports it
			// and black otherwise; the background follows the table's selection colours.
			if (column == MappingTableModel.SHORT_NAME_COLUMN)
			{
				// Set background
				setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

				// Set foreground
				Color color = Color.BLACK;
				String shortName = (String)value;
				if (isDuplicateShortName(shortName))
				{
					color = Color.RED;
				}
				label.setForeground(color);

				// Set text
				label.setText(shortName);
			}
			return this;
		}
	}

	/**
	 * Groups each row's model under the row's short name (columns 1 and 0) in the given map,
	 * through putToShortNameMap.
	 */
	private void getAllShortNamesInDialog(HashMap<String, ArrayList<SModel>> values)
	{
		MappingTableModel tm = getMappingTableModel();
		for (int row = 0; row < tm.getRowCount(); row++)
		{
			String value = (String)tm.getValueAt(row, 1);
			SModel model = (SModel)tm.getValueAt(row, 0);
			putToShortNameMap(values, value, model);
		}
	}

	/**
	 * A short name is flagged when two table rows carry it. It is also flagged when one row
	 * carries it and another model already using it, per getShortNamesInUse, keeps that name,
	 * either because it has no row or because its row still shows the same name. Example: row
	 * model B is named "ARC" and model A already uses "ARC". If A has no row, "ARC" is flagged; if
	 * A's row was renamed to "ARC2", it is not.
	 */
	@Override
	protected Set<String> getDuplicateShortNames()
	{
		HashSet<String> duplicates = new HashSet<String>();
		HashMap<String, ArrayList<SModel>> currentModelsMap = getShortNamesInUse();
		HashMap<String, ArrayList<SModel>> dialogMap = new HashMap<String, ArrayList<SModel>>();
		getAllShortNamesInDialog(dialogMap);
		for (String key : dialogMap.keySet())
		{
			ArrayList<SModel> models = dialogMap.get(key);
			if (models.size() > 1)
			{
				// Duplicate shortnames in the dialog
				duplicates.add(key);
			}
			else if (models.size() == 1)
			{
				// Only one model with that shortname in the dialog
				// Check if it is used in other models
				ArrayList<SModel> currentModels = currentModelsMap.get(key);
				if (currentModels != null && !currentModels.equals(models))
				{
					for (SModel model : currentModels)
					{
						if (models.contains(model))
						{
							continue;
						}
						String newShortName = getNewShortName(model);
						if (newShortName == null || newShortName.equals(key))
						{
							duplicates.add(key);
							break;
						}
					}
				}
			}
		}
		return duplicates;
	}

	/**
	 * Returns the short name currently shown in the model's row, or null when the model has no
	 * row, which the duplicate check counts as keeping its name.
	 */
	private String getNewShortName(SModel model)
	{
		int row = getModelRowIndex(model);
		if (row != -1)
		{
			return (String)getMappingTableModel().getValueAt(row, 1);
		}
		return null;
	}

	/**
	 * Scans the rows in order with equals and returns the first match, or -1 when the model is not
	 * in the table.
	 */
	private int getModelRowIndex(SModel model)
	{
		MappingTableModel tm = getMappingTableModel();
		int rowIndex = -1;
		for (int row = 0; row < tm.getRowCount(); row++)
		{
			SModel m = (SModel)tm.getValueAt(row, 0);
			if (model.equals(m))
			{
				rowIndex = row;
				break;
			}
		}
		return rowIndex;
	}

	@Override
	protected JPanel getButtonPanel()
	{
		JPanel buttonPanel = super.getButtonPanel();
		// Places the add-category button on the west side of the inherited button panel.
		buttonPanel.add(getAddCategoryButton(), BorderLayout.WEST);
		return buttonPanel;
	}

	private class AddCategoryAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		protected AddCategoryAction()
		{
			super("ModelDomainAndCategoryDialog.ADD-CATEGORY", ProductModelHandlingPlugin.getInstance().getResources(),
					1);
			setEnabled(true);
		}

		/**
		 * Does nothing without a selected row. After the user confirms the AddCategoryDialog, a
		 * non-empty name not already listed is added to the choices. The entered text is set on
		 * the selected row in every case through setValueAt, so other selected rows get it too,
		 * and the combo is rebuilt in sorted order.
		 */
		@Override
		public void performAction(ActionEvent e)
		{
			int selectedRow = getMappingTable().getSelectedRow();

			if (selectedRow != -1)
			{
				AddCategoryDialog addCategoryDialog = new AddCategoryDialog();
				addCategoryDialog.setVisible(true);

				if (addCategoryDialog.getOkButtonPressedCondition())
				{
					String category = addCategoryDialog.getCategoryInputText();

					if (!category.isEmpty() && !categoryList.contains(category))
					{
						categoryComboBoxModel.addElement(category);
						categoryList.add(category);
					}
					getMappingTableModel().setValueAt(category, selectedRow, MappingTableModel.CATEGORY_COLUMN);
					setCategoryElements();
				}
			}
		}
	}

	/**
	 * Sorts case-insensitively and rebuilds the combo model with the "no category" entry first;
	 * for example, ["beta", "Alpha"] becomes ["no category", "Alpha", "beta"].
	 */
	private void setCategoryElements()
	{

		ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();

		Collections.sort(categoryList, String.CASE_INSENSITIVE_ORDER);

		categoryComboBoxModel.removeAllElements();
		categoryComboBoxModel.addElement(res.getString("ModelDomainAndCategoryDialog.NO-CATEGORY"));
		for (String cat : categoryList)
		{
			categoryComboBoxModel.addElement(cat);
		}
	}

	/**
	 * @return the addCategoryButton
	 */
	private JButton getAddCategoryButton()
	{
		// Created on first request and disabled until the table's selection listener sees a
		// selected row.
		if (addCategoryButton == null)
		{
			addCategoryButton = new JButton(new AddCategoryAction());
			addCategoryButton.setEnabled(false);
		}
		return addCategoryButton;
	}

}
