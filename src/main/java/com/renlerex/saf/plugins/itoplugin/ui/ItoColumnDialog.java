/*
 * Shows a dialog where the user picks one of a fixed list of column types, edits that type's
 * settings, and gets back a configured ItoColumn. The constructor builds one template column per
 * type and swaps in the edited column where its class matches. It then wraps each column in a
 * ColumnSettingsPanel subclass. The columns array, the settingsPanels array and the radio buttons
 * share one index, held in selectedColumnType. Choosing a radio button switches the CardLayout
 * card and the description text. OK runs the visible panel's validateData, and getItoColumn then
 * calls that panel's commit, which writes the widget values into its column object.
 */
package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertyNameAndFormat;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.javascript.JavaScriptUtils;
import com.renlerex.saf.core.javascript.ui.JavaScriptPane;
import com.renlerex.saf.core.ui.ColumnClassList;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.ui.QuantityTypes;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ClassificationColumn;
import com.renlerex.saf.plugins.itoplugin.data.ComponentTypeColumn;
import com.renlerex.saf.plugins.itoplugin.data.CountColumn;
import com.renlerex.saf.plugins.itoplugin.data.CustomColorColumn;
import com.renlerex.saf.plugins.itoplugin.data.IdentificationTypeColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoColumnValueOperator;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.itoplugin.data.MaterialColumn;
import com.renlerex.saf.plugins.itoplugin.data.PropertyColumn;
import com.renlerex.saf.plugins.itoplugin.data.PropertySetColumn;
import com.renlerex.saf.plugins.itoplugin.data.RelationColumn;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.RelationReference;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for creating a new column or editing an existing one.
 */
final class ItoColumnDialog
    extends OkCancelDialog
    implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Resolved once when the class is loaded, from the plugin's resource strings; createTitle
     * combines them with the column name.
     */
    private static final String EDIT_TITLE = ItoPlugin.getInstance().getString( "ItoColumnDialog.Edit.TITLE" );
    private static final String NEW_TITLE = ItoPlugin.getInstance().getString( "ItoColumnDialog.New.TITLE" );

    /**
     * Built lazily by getTypeSettingsPanel, getColumnTypePanel and getDescriptionPanel; each stays
     * null until first requested.
     */
    private JPanel typeSettingsPanel = null;
    private JPanel columnTypePanel = null;
    private JPanel descriptionPanel = null;

    private HtmlEditorPanel descriptionTextArea;

    /**
     * Index shared by columns, settingsPanels and columnRadioButtons. It stays 0 (component type)
     * unless the constructor matches an edited column, and actionPerformed updates it on each
     * radio button click.
     */
    private int selectedColumnType = 0;
    /**
     * One column per type, in the same order as the panels built in the constructor; the panel at
     * index i casts columns[i] to its own column class, so the two lists must stay aligned.
     */
    private final ItoColumn[] columns;
    private final ColumnSettingsPanel[] settingsPanels;
    private JRadioButton[] columnRadioButtons;

    /**
     * Read by every ColumnSettingsPanel for the grouping switch and the list of existing columns.
     */
    private final ItoSettings settings;

    /**
     * Creates the new dialog and initializes it based on the contents of
     * {@code editedColumn}. If {@code editedColumn} is null, the default values
     * of a newly created column will be used.
     *
     * @param editedColumn column to base the dialog contents on. Can be null
     * @param settings project ito settings for default values when creating new column
     */
    ItoColumnDialog(ItoColumn editedColumn, ItoSettings settings) {
		// The title comes from a static helper because no instance state is usable before the
		// superclass constructor returns.
		super(createTitle(editedColumn));

		// Must be assigned before any panel is built below, because the ColumnSettingsPanel
		// constructor reads settings.
		this.settings = settings;
		
		// The first registered classification, if there is one, seeds the template classification
		// column; with none registered, the template gets a null name.
		Classification defaultClassification = null;
		Collection<Classification> classifications = ClassificationPlugin.getInstance().getClassifications();
		if (!classifications.isEmpty()) {
			defaultClassification = classifications.iterator().next();
		}
		
		List<ItoColumn> listOfItoColumns = new ArrayList<>();

		boolean isScriptingEnabled = false;
		// Insertion order fixes each type's index: 0 component type, 1 count, 2 identification, 3
		// location, 4 quantity, 5 space boundary areas, 6 property set, 7 material, 8
		// classification, 9 hyperlink, 10 relation, 11 custom color, and 12 script when scripting
		// is on.
		listOfItoColumns.add( new ComponentTypeColumn() );
		listOfItoColumns.add( new CountColumn() );
		listOfItoColumns.add( new IdentificationTypeColumn( IdentificationType.TYPE ) );
		listOfItoColumns.add( new IdentificationTypeColumn( IdentificationType.STOREY ) );
		listOfItoColumns.add( new PropertyColumn( "area" ) );
		listOfItoColumns.add( new IdentificationTypeColumn(
			IdentificationType.WALL_SPACE_BOUNDARY_AREA ) );
		listOfItoColumns.add(
			new PropertySetColumn( "Pset_WallCommon", "Reference", String.class ) );
		listOfItoColumns.add( new MaterialColumn() );
		listOfItoColumns.add( new ClassificationColumn( defaultClassification != null ?
		                                                defaultClassification.getName() : null ) );
		listOfItoColumns.add( new IdentificationTypeColumn(
				IdentificationType.ADDRESS ) );
		listOfItoColumns.add( new RelationColumn(
				RelationReference.getRelationReference( SContains.class, null ), Entity.class ) );
		listOfItoColumns.add( new CustomColorColumn() );

		// The script template is appended last, so it exists at index 12 only when JavaScript
		// editing is enabled; otherwise the arrays hold 12 entries.
		if (JavaScriptUtils.isJavaScriptEditingEnabled()) {
			isScriptingEnabled = true;
			// Its property name carries the default getValue script source that the script editor
			// starts with.
			listOfItoColumns.add(new PropertySetColumn("__SCRIPT:JS", "function getValue(row, components) {\n\treturn 0;\n}", String.class));
		}

		columns = listOfItoColumns.toArray(new ItoColumn[listOfItoColumns.size()]);
		// The address template at index 9 is edited by HyperlinkColumnPanel, so it takes that
		// panel's display name as its default column name.
		columns[9].setName( ItoPlugin.getInstance().getString( "ItoColumnDialog."
			+ HyperlinkColumnPanel.class.getSimpleName() + ".NAME" ));

		// Chooses the index of the type matching the edited column; with no edited column the
		// dialog starts at index 0.
		if (editedColumn != null) {
            // Exact class check: IdentificationTypeColumn backs four templates, so its column type
            // picks the index instead of its class. A column type outside these four cases leaves
            // the index at 0.
            if (editedColumn.getClass() == IdentificationTypeColumn.class) {
                IdentificationTypeColumn itc = (IdentificationTypeColumn) editedColumn;
                switch (itc.getColumnType()) {
                    case IDENTIFICATION:
                        selectedColumnType = 2;
                        break;
                    case LOCATION:
                        selectedColumnType = 3;
                        break;
                    case SPACE_BOUNDARY_VALUES:
                        selectedColumnType = 5;
                        break;
                    case HYPERLINK:
                        selectedColumnType = 9;
                        break;
                }
            } else if (editedColumn.isScripted() && isScriptingEnabled) {
              selectedColumnType = 12;
            } else {
                // Takes the first template of exactly the same class; for example, a
                // MaterialColumn gives 7. Subclasses don't match, and no match leaves the index at
                // 0.
                for (int i = 0; i < columns.length; i++) {
                    if (editedColumn.getClass() == columns[i].getClass()) {
                        selectedColumnType = i;
                        break;
                    }
                }
            }

            // The edited instance replaces the template only when the classes match exactly, so
            // its panel edits and later returns that same object. Otherwise the user starts from
            // the fresh template at the chosen index.
            if (columns[selectedColumnType].getClass() == editedColumn.getClass()) {
                columns[selectedColumnType] = editedColumn;
            }
        }

		// i walks the columns in template order. Each cast relies on that order, and a swapped-in
		// edited column always has the template's class, so the casts hold.
		int i = 0;
		List<ColumnSettingsPanel> listOfColumnSettingsPanel = new ArrayList<>();
		listOfColumnSettingsPanel.add( new ComponentTypeColumnPanel( (ComponentTypeColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new CountColumnPanel( (CountColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new IdentificationColumnPanel( (IdentificationTypeColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new LocationColumnPanel( (IdentificationTypeColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new QuantityColumnPanel( (PropertyColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add(
			new SpaceBoundaryAreasColumnPanel( (IdentificationTypeColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new PropertySetColumnPanel( (PropertySetColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new MaterialColumnPanel( (MaterialColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new ClassificationColumnPanel( (ClassificationColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new HyperlinkColumnPanel( (IdentificationTypeColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new RelationColumnPanel( (RelationColumn) columns[i++] ) );
		listOfColumnSettingsPanel.add( new CustomColorColumnPanel( (CustomColorColumn) columns[i++] ) );

		// The script panel takes index 12 only when the script template exists, keeping both
		// arrays the same length.
		if (isScriptingEnabled) {
			listOfColumnSettingsPanel.add( new ScriptColumnPanel( (PropertySetColumn) columns[i++] ));
		}
		settingsPanels = listOfColumnSettingsPanel.toArray( new ColumnSettingsPanel[listOfColumnSettingsPanel.size()] );

		// Called last because the lazy UI getters read settingsPanels and selectedColumnType, and
		// both are set by this point.
		initialize();
	}

    /**
	 * @see com.renlerex.sae.ui.OkCancelDialog#okPressed()
	 */
    @Override
	protected void okPressed() {
        // Only the visible panel is checked. On failure the dialog stays open, and the panel has
        // already shown its error message.
        if (settingsPanels[selectedColumnType].validateData()) {
            super.okPressed();
        }
    }

	/**
	 * @return column defined by the user
	 */
	ItoColumn getItoColumn() {
		// Writes the widgets into the panel's column and returns that object, which is the edited
		// column itself when the constructor swapped it in. Each call commits again.
		settingsPanels[selectedColumnType].commit();
		return settingsPanels[selectedColumnType].column;
	}

	// ------------ UI -----------------------------

	@Override
	public void actionPerformed(ActionEvent e) {
		// Finds the index of the selected button. Buttons are built from settingsPanels in the
		// same order, so this index also addresses the matching panel and card.
		JRadioButton[] buttons = getColumnRadioButtons();

		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isSelected()) {
				selectedColumnType = i;
				break;
			}
		}

		getDescriptionTextArea().setText( settingsPanels[selectedColumnType].getDescription() );

		CardLayout layout = (CardLayout) getTypeSettingsPanel().getLayout();
		// Cards are registered under each button's text, so display names must differ for each
		// type to get its own card.
		layout.show( getTypeSettingsPanel(), getColumnRadioButtons()[selectedColumnType].getText() );
	}

	@Override
	protected JComponent getCustomComponent() {
		// Left cell: the type list spans both rows and grows only vertically.
		GridBagConstraints left = new GridBagConstraints();
		left.anchor = GridBagConstraints.NORTHWEST;
		left.fill = GridBagConstraints.BOTH;
		left.gridx = 0;
		left.gridy = 0;
		left.weighty = 1;
		left.gridheight = 2;

		left.insets = new Insets( 0, 0, 0, 0 );

		// Right column: the settings panel on row 0 takes all spare width and height.
		GridBagConstraints right = new GridBagConstraints();
		right.anchor = GridBagConstraints.NORTHWEST;
		right.fill = GridBagConstraints.BOTH;
		right.gridx = 1;
		right.gridy = 0;
		right.weightx = 1;
		right.weighty = 1;
		right.insets = new Insets( 0, 5, 0, 0 );

		JPanel panel = new JPanel( new GridBagLayout() );
		panel.add( getColumnTypePanel(), left );
		panel.add( getTypeSettingsPanel(), right );

		// Reusing the same constraints object works because GridBagLayout copies the constraints
		// when a component is added. Row 1 gets weighty 0, so the description keeps its preferred
		// height.
		right.gridy = 1;
		right.weighty = 0;
		right.insets = new Insets( 5, 5, 0, 0 );

		panel.add( getDescriptionPanel(), right );
		return panel;
	}

	private HtmlEditorPanel getDescriptionTextArea() {
		if (descriptionTextArea == null) {

			// Given the default label font, no background and no scroll border, so the description
			// reads like plain text.
			descriptionTextArea = new HtmlEditorPanel(false);
			descriptionTextArea.setMinimumSize( new Dimension( 50, 50 ) );

			descriptionTextArea.setFont( new JLabel().getFont() );
			descriptionTextArea.setOpaque( false );
			descriptionTextArea.getScrollPane().setBorder( null );
			descriptionTextArea.setBorder( BorderFactory.createEmptyBorder( 5, 10, 5, 10 ) );
			// The initial text follows the type selected in the constructor; actionPerformed
			// replaces it on each switch.
			descriptionTextArea.setText( settingsPanels[selectedColumnType].getDescription() );
		}
		return descriptionTextArea;
	}

	private JPanel getColumnTypePanel() {
		if (columnTypePanel == null) {
			columnTypePanel = new JPanel( new GridBagLayout() );
			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.ColumnType" );
			columnTypePanel.setBorder( BorderFactory.createTitledBorder( text ) );
			JRadioButton[] buttons = getColumnRadioButtons();
			for (int i = 0; i < buttons.length; i++) {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				// Only the last button takes vertical weight, so the buttons stay packed at the
				// top with the spare space below them.
				gbc.weighty = i < buttons.length - 1 ? 0 : 1;
				gbc.gridx = 0;
				gbc.gridy = i;
				gbc.insets = new Insets( 5, 0, 5, 0 );

				columnTypePanel.add( buttons[i], gbc );
			}
		}
		return columnTypePanel;
	}

	private JPanel getDescriptionPanel() {
		if (descriptionPanel == null) {
			descriptionPanel = new JPanel( new BorderLayout() );
			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.ColumnDescription" );
			descriptionPanel.setBorder( BorderFactory.createTitledBorder( text ) );
			descriptionPanel.add( getDescriptionTextArea(), BorderLayout.CENTER );
		}
		return descriptionPanel;
	}

	private JPanel getTypeSettingsPanel() {
		if (typeSettingsPanel == null) {
			CardLayout layout = new CardLayout();
			typeSettingsPanel = new JPanel( layout );
			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.ColumnSettings" );
			typeSettingsPanel.setBorder( BorderFactory.createTitledBorder( text ) );

			// Adds one card per panel, keyed by the button text at the same index; the card shown
			// first matches selectedColumnType.
			for (int i = 0; i < settingsPanels.length; i++) {
				typeSettingsPanel.add( settingsPanels[i], getColumnRadioButtons()[i].getText() );
			}

			layout.show( typeSettingsPanel, getColumnRadioButtons()[selectedColumnType].getText() );

		}
		return typeSettingsPanel;
	}

	private JRadioButton[] getColumnRadioButtons() {
		if (columnRadioButtons == null) {
			ButtonGroup group = new ButtonGroup();
			// Sized from settingsPanels so buttons and panels stay one-to-one; the ButtonGroup
			// keeps a single button selected.
			columnRadioButtons = new JRadioButton[settingsPanels.length];
			for (int i = 0; i < columnRadioButtons.length; i++) {
				columnRadioButtons[i] = new JRadioButton( settingsPanels[i].getDisplayName() );
				columnRadioButtons[i].addActionListener( this );
				columnRadioButtons[i].setFocusPainted( false );
				group.add( columnRadioButtons[i] );
			}
			// Preselects the type chosen in the constructor. setSelected fires no ActionEvent, so
			// actionPerformed does not run here.
			columnRadioButtons[selectedColumnType].setSelected( true );
		}
		return columnRadioButtons;
	}

	/**
	 * Panel for editing the settings of one column type.
	 */
	private abstract class ColumnSettingsPanel
		extends JPanel
		implements ChangeListener, ItemListener
	{
	    private static final long serialVersionUID = 1L;

	    /**
	     * The sorting combo holds these resource keys themselves. Its renderer localizes them, and
	     * commit compares the selection by reference against SORT_ASCENDING.
	     */
	    private static final String SORT_ASCENDING = "ItoColumnDialog.SortAscending";
	    private static final String SORT_DESCENDING = "ItoColumnDialog.SortDescending";

		/**
		 * The column this panel writes to in commit: either a template or the edited column.
		 */
		protected final ItoColumn column;
		private JTextField nameField;
		protected final JCheckBox groupingCheckBox;
		protected final JComboBox operatorComboBox;
		private final JComboBox sortingComboBox;
		private final JCheckBox editableCheckBox;
		private final JComboBox referredColumnComboBox;

		private final JLabel nameLabel;
		private final JLabel groupingLabel;
		protected final JLabel operatorLabel;
		private final JLabel sortingLabel;
		private final JLabel editableLabel;
		private final JLabel referredLabel;

		/**
		 * Shared cursors for addField. Each call puts a label in column 0 and its editor in column
		 * 1 on the current row, then moves both down one row.
		 */
		private final GridBagConstraints left;
		private final GridBagConstraints right;

		/**
		 * Create a new panel.
		 *
		 * @param column column that holds the settings. Not null
		 */
		private ColumnSettingsPanel(ItoColumn column) {
			// Builds the common widgets from the column's current values. Subclasses then add
			// their own editors and choose which common rows to show, and in what order, through
			// the add*UI methods.
			this.column = column;
    		ItoPlugin plugin = ItoPlugin.getInstance();

    		nameField = new JTextField( column.getName() );

			groupingCheckBox = new JCheckBox( "", column.isUsedInGrouping() );
			String groupingTooltip = plugin.getString( "ItoColumnDialog.Grouping.Tooltip" );
			groupingCheckBox.setToolTipText( groupingTooltip );
			groupingCheckBox.addItemListener( this );
			editableCheckBox = new JCheckBox( "", column.isEditable() );

			// With grouping off in the project settings, the grouping box and the operator combo
			// stay disabled, because setOperatorEnabledState only changes them when grouping is
			// on.
			groupingCheckBox.setEnabled( settings.isUseGrouping() );
			groupingCheckBox.setFocusable( false );

			operatorComboBox = new JComboBox( ItoColumnValueOperator.values() );
			operatorComboBox.setFocusable( false );
			operatorComboBox.setEnabled( settings.isUseGrouping() );

			// A null operator leaves the combo on its first entry, which commit then writes back
			// to the column.
			if (column.getOperator() != null) {
				operatorComboBox.setSelectedItem( column.getOperator() );
			}

			sortingComboBox = new JComboBox( new String[] { SORT_ASCENDING, SORT_DESCENDING } );
			sortingComboBox.setSelectedItem( column.isAscending() ? SORT_ASCENDING : SORT_DESCENDING );
			sortingComboBox.setFocusable( false );
			// The items are resource keys; show their localized text
			sortingComboBox.setRenderer( new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					value = ItoPlugin.getInstance().getString( value.toString() );
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				}
			} );

			// Offers existing columns as reference targets. This column and any column that
			// already refers to another are excluded. For a custom color column every remaining
			// column qualifies; for other types only relation columns, identification columns of
			// type SYSTEM and location columns do.
			Vector<ItoColumn> allColumns = new Vector(settings.getColumns());
			Vector<ItoColumn> refComboValues = new Vector();
			for(ItoColumn col : allColumns) {
				if ((col != column) && (col.getReferredColumn() == null)) {
					if (column instanceof CustomColorColumn) {
						refComboValues.add(col);
					}
					else if (col instanceof RelationColumn) {
						refComboValues.add(col);
					}
					else if (col instanceof IdentificationTypeColumn &&
							((IdentificationTypeColumn) col).getIdentificationType() == IdentificationType.SYSTEM) {
						refComboValues.add(col);
					}
					else if (col instanceof IdentificationTypeColumn &&
							((IdentificationTypeColumn) col).getColumnType() == IdentificationTypeColumn.ColumnType.LOCATION ) {
						refComboValues.add(col);
					}
				}
			}
			// null is the "no reference" entry and always comes last. When it is the only entry,
			// the combo and its label are disabled.
			refComboValues.add(null);
			referredColumnComboBox = new JComboBox<ItoColumn>( refComboValues );
			referredColumnComboBox.setFocusable( false );

			// A stored reference is reselected only if it is still among the project columns (by
			// equals); otherwise the panel starts with no reference.
			ItoColumn value = column.getReferredColumn();
			if ( allColumns.contains(value)) {
				referredColumnComboBox.setSelectedItem( value );
			}
			else {
				referredColumnComboBox.setSelectedItem( null );
			}

			// Listening starts after the initial selection, so building the panel does not rename
			// the column.
			referredColumnComboBox.addItemListener( this );
			referredColumnComboBox.setEnabled( refComboValues.size() > 1 );

			nameLabel = new JLabel( plugin.getString( "ItoColumnDialog.Name" ) );
			operatorLabel = new JLabel(plugin.getString( "ItoColumnDialog.Function" ));
			groupingLabel = new JLabel(plugin.getString( "ItoColumnDialog.Grouping" ));
			groupingLabel.setToolTipText( plugin.getString( "ItoColumnDialog.Grouping.Tooltip" ) );
			sortingLabel = new JLabel(plugin.getString( "ItoColumnDialog.Sorting" ));
			editableLabel = new JLabel(plugin.getString( "ItoColumnDialog.Editable" ));
			referredLabel = new JLabel(plugin.getString( "ItoColumnDialog.Referred" ));
			referredLabel.setEnabled( refComboValues.size() > 1 );

			new JLabel(plugin.getString( "ItoColumnDialog.Editable" ));

			setLayout( new GridBagLayout() );

			left = new GridBagConstraints();
			left.anchor = GridBagConstraints.NORTHWEST;
			left.fill = GridBagConstraints.HORIZONTAL;
			left.gridx = 0;
			left.gridy = 0;
			left.insets = new Insets( 5, 10, 5, 0 );

			right = new GridBagConstraints();
			right.anchor = GridBagConstraints.NORTHWEST;
			right.fill = GridBagConstraints.HORIZONTAL;
			right.gridx = 1;
			right.gridy = 0;
			right.weightx = 1;
			right.insets = new Insets( 5, 5, 5, 10 );
			// Runs from the superclass constructor, so an override executes before the subclass's
			// own fields are assigned. PropertySetColumnPanel checks its format editor for null to
			// cope with that.
			setOperatorEnabledState();
		}

		/**
		 * Checks if column settings in this panel are valid.
		 *
		 * @return true if column settings are valid
		 */
		boolean validateData() {
			// Rejects only a null or empty name; whitespace-only text passes.
			if (nameField.getText() != null && !nameField.getText().isEmpty()) {
			    return true;
			}

			String msg = ItoPlugin.getInstance().getString( "ItoColumnDialog.EmptyName.Msg" );
			String title = ItoPlugin.getInstance().getString( "ItoColumnDialog.EmptyName.Title" );
			// Shows the error over this panel and moves focus back to the name field.
			JOptionPane.showMessageDialog( this, msg, title, JOptionPane.ERROR_MESSAGE );
			nameField.requestFocus();
			return false;
		}

		/**
		 * The resource key is derived from the concrete subclass name, e.g.
		 * ItoColumnDialog.CountColumnPanel.SHORT_DESCRIPTION, so renaming a subclass changes the
		 * key it looks up.
		 */
		private String getDescription() {
			return ItoPlugin.getInstance().getString(
			    "ItoColumnDialog." + this.getClass().getSimpleName() + ".SHORT_DESCRIPTION" );
		}

		/**
		 * Same key scheme with .NAME. The result is also the radio button text and the CardLayout
		 * key.
		 */
		private String getDisplayName() {
			return ItoPlugin.getInstance().getString(
			    "ItoColumnDialog." + this.getClass().getSimpleName() + ".NAME" );
		}

		/**
		 * Places one label/editor row. A JScrollPane editor spans both grid columns from x=0 and
		 * fills both ways; other editors sit in column 1 and fill horizontally. last=true gives
		 * that row all the spare height, keeping the earlier rows at the top. A null label or
		 * component leaves its cell empty but still uses up the row.
		 */
		protected void addField(JLabel label, JComponent component, boolean last) {
			if (component instanceof JScrollPane) {
				right.fill = GridBagConstraints.BOTH;
				right.gridwidth = 2;
				right.insets.left = 10;
				right.gridx = 0;
			} else {
				right.fill = GridBagConstraints.HORIZONTAL;
				right.gridwidth = 1;
				right.gridx = 1;
				right.insets.left = 5;
			}

			if (last) {
				left.weighty = 1;
				right.weighty = 1;
			} else {
				left.weighty = 0;
				right.weighty = 0;
			}

			if (label != null) {
				add( label, left );
			}
			if (component != null) {
				// All editors share a preferred width of 300, set through Ui.
				Ui.setPreferredWidth( component, 300 );
				add( component, right );
			}
			left.gridy++;
			right.gridy++;
		}

		/**
		 * Fills in a suggested name, adding the referred column's name in parentheses; for
		 * example, text "A" with a referred column named "B" gives "A (B)". It overwrites whatever
		 * the user typed in the name field.
		 */
		protected void rename( String text ) {
			ItoColumn ref = (ItoColumn) referredColumnComboBox.getSelectedItem();
			if (ref != null) {
				text = text + " (" + ref.getName() + ")";
			}

			nameField.setText( text );
		}

		protected void addNameUI() {
			addField( nameLabel, nameField, false );
		}

		/**
		 * These wrappers pair each shared editor with its label; the callers decide the row order
		 * and which row is last.
		 */
		protected void addReferredUI( boolean last ) {
			addField( referredLabel, referredColumnComboBox, last );
		}

		protected void addGroupingUI( boolean last ) {
			addField( groupingLabel, groupingCheckBox, last );
		}

		protected void addOperatorUI( boolean last ) {
			addField( operatorLabel, operatorComboBox, last );
		}

		protected void addSortingUI( boolean last ) {
			addField( sortingLabel, sortingComboBox, last );
		}

		protected void addEditableUI( boolean last ){
			addField( editableLabel, editableCheckBox, last );
		}

		/**
		 * Does nothing here; ClassificationColumnPanel overrides it and registers it on the
		 * grouping box.
		 */
		@Override
		public void stateChanged(ChangeEvent e) {
		}

		/**
		 * Raised by the grouping box, the reference combo and each subclass editor. Subclasses
		 * call this first and then rename the column.
		 */
		@Override
        public void itemStateChanged(ItemEvent e) {
			setOperatorEnabledState();
		}

		/**
		 * The operator is editable only while the column is not used for grouping, and only when
		 * grouping is enabled in the settings.
		 */
		protected void setOperatorEnabledState() {
			if (settings.isUseGrouping()) {
				boolean enabled = !groupingCheckBox.isSelected();
				operatorLabel.setEnabled( enabled );
				operatorComboBox.setEnabled( enabled );
			}
		}

		/**
		 * Copies every common widget into the column; subclasses call this first and then store
		 * their own editors.
		 */
		protected void commit() {
		    column.setName( nameField.getText() );
			column.setGrouping( groupingCheckBox.isSelected() );
			column.setEditable( editableCheckBox.isSelected() );
			column.setOperator( (ItoColumnValueOperator) operatorComboBox.getSelectedItem() );
			// The reference comparison holds because the combo's items are these same constant
			// strings.
			column.setAscending( SORT_ASCENDING == sortingComboBox.getSelectedItem() );
			// A null selection clears the reference.
			column.setReferredColumn( (ItoColumn) referredColumnComboBox.getSelectedItem() );
		}
	}

	private final class ComponentTypeColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private ComponentTypeColumnPanel(ComponentTypeColumn column) {
			super( column );

			// Component type columns offer only name, sort order and grouping; grouping is last
			// and takes the spare height.
			addNameUI();
			addSortingUI( false );
			addGroupingUI( true );
		}
	}

	private final class CountColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private CountColumnPanel(CountColumn column) {
			super( column );

			// Count columns offer just a name and a sort order.
			addNameUI();
			addSortingUI( true );
		}
	}

	private final class IdentificationColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JComboBox identificationEditor;

		private IdentificationColumnPanel(IdentificationTypeColumn column) {
			super( column );

			// Choices come from IdentificationType.IDENTIFICATION_VALUES. The column's current
			// type is preselected before listening starts.
			identificationEditor = new JComboBox( IdentificationType.IDENTIFICATION_VALUES );
			identificationEditor.setSelectedItem( column.getIdentificationType() );
			identificationEditor.addItemListener( this );
			identificationEditor.setFocusable( false );

			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.Identification" );
			addNameUI();
			addReferredUI( false );
			addField( new JLabel( text ), identificationEditor, false );
			addSortingUI( false );
			addGroupingUI( true );
		}

		@Override
		protected void commit() {
			super.commit();
			IdentificationType it = (IdentificationType) identificationEditor.getSelectedItem();
			((IdentificationTypeColumn) column).setIdentificationType( it );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged( e );
			// Renames after every item event, including grouping and reference changes, using the
			// selected type's text.
			rename( identificationEditor.getSelectedItem().toString() );
		}
	}

	private final class LocationColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JComboBox locationEditor;

		private LocationColumnPanel(IdentificationTypeColumn column) {
			super( column );

			locationEditor = new JComboBox( IdentificationType.LOCATION_VALUES );
			locationEditor.setSelectedItem( column.getIdentificationType() );
			locationEditor.addItemListener( this );
			locationEditor.setFocusable( false );

			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.Location" );
			addNameUI();
			addReferredUI( false );
			addField( new JLabel( text ), locationEditor, false );
			addSortingUI( false );
			addGroupingUI( false );
			// Unlike identification, location columns also offer an operator row, placed last.
			addOperatorUI( true );
		}

		@Override
		protected void commit() {
			super.commit();
			IdentificationType it = (IdentificationType) locationEditor.getSelectedItem();
			((IdentificationTypeColumn) column).setIdentificationType( it );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged( e );
			rename( locationEditor.getSelectedItem().toString() );
		}
	}

	private final class SpaceBoundaryAreasColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JComboBox spaceBoundaryAreaEditor;

		private SpaceBoundaryAreasColumnPanel(IdentificationTypeColumn column) {
			super( column );

			spaceBoundaryAreaEditor = new JComboBox(
				IdentificationType.SPACE_BOUNDARY_AREA_VALUES );
			// Preselects the column's current area type from SPACE_BOUNDARY_AREA_VALUES; listening
			// is added afterwards.
			spaceBoundaryAreaEditor.setSelectedItem( column.getIdentificationType() );
			spaceBoundaryAreaEditor.addItemListener( this );
			spaceBoundaryAreaEditor.setFocusable( false );

			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.Area" );
			addNameUI();
			addReferredUI( false );
			addField( new JLabel( text ), spaceBoundaryAreaEditor, false );
			addSortingUI( false );
			addGroupingUI( false );
			addOperatorUI( true );
		}

		@Override
		protected void commit() {
			super.commit();
			IdentificationType it = (IdentificationType) spaceBoundaryAreaEditor.getSelectedItem();
			((IdentificationTypeColumn) column).setIdentificationType( it );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged( e );
			rename( spaceBoundaryAreaEditor.getSelectedItem().toString() );
		}
	}

	private final class QuantityColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JComboBox quantityEditor;

		private QuantityColumnPanel(PropertyColumn column) {
			super( column );

			quantityEditor = new JComboBox( QuantityTypes.VALUES );
			// Items are property field names. The renderer shows their localized names, and commit
			// stores the raw name.
			quantityEditor.setSelectedItem( column.getFieldName() );
			quantityEditor.addItemListener( this );
			quantityEditor.setRenderer( new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
					if (value instanceof String) {
						value = QuantityTypes.getLocalizedName( (String) value );
					}
					return super.getListCellRendererComponent( list, value, index, isSelected,
					    cellHasFocus );
				}
			} );

			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.Quantity" );
			addNameUI();
			addReferredUI( false );
			addField( new JLabel( text ), quantityEditor, false );
			addSortingUI( false );
			addGroupingUI( false );
			addOperatorUI( true );
		}

		@Override
		protected void commit() {
			super.commit();
			String fieldName = (String) quantityEditor.getSelectedItem();
			((PropertyColumn) column).setFieldName( fieldName );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged( e );
			String property = (String) quantityEditor.getSelectedItem();
			// The suggested name uses the localized quantity name, not the raw field name.
			String text = QuantityTypes.getLocalizedName( property );
			rename( text );
		}
	}

	private final class PropertySetColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Maps each property set name to its sorted property names and formats. initPropertyNames
		 * fills it once from the model; the initial capacity is 101.
		 */
		private final HashMap<String, TreeSet<PropertyNameAndFormat>> propertyNamesMap = new HashMap<String, TreeSet<PropertyNameAndFormat>>(
			101 );

		private final JComboBox<String> psetNameEditor;
		private final JComboBox<PropertyNameAndFormat> propertyNameEditor;
		private final ColumnClassList columnClassEditor;

		private PropertySetColumnPanel(PropertySetColumn column) {
			super( column );

			initPropertyNames();

			// Sorted set names feed the editable set combo. The property list first comes from the
			// alphabetically first set, then refreshPropertyNameEditor replaces it with the
			// column's own set.
			Set<String> keySet = propertyNamesMap.keySet();
			String[] psetNames = keySet.toArray( new String[keySet.size()] );
			Arrays.sort( psetNames );

			TreeSet<PropertyNameAndFormat> propertyNames = psetNames.length > 0 ? propertyNamesMap.get( psetNames[0] ) : new TreeSet<PropertyNameAndFormat>();

			psetNameEditor = new JComboBox(psetNames);
			// Editable, so a set name not found in the model can be typed in and is kept as a
			// String.
			psetNameEditor.setEditable( true );
			psetNameEditor.setSelectedItem( column.getPropertySetName() );
			psetNameEditor.addItemListener( this );

			propertyNameEditor = new JComboBox(propertyNames.toArray( new PropertyNameAndFormat[propertyNames.size()] ));
			propertyNameEditor.setEditable( true );
			refreshPropertyNameEditor(column.getPropertySetName());
			// The initial selection is built from the column's property name and its column class.
			PropertyNameAndFormat propertyNameAndFormat = new PropertyNameAndFormat( column
				.getPropertyName(), column.getColumnClass() );
			// An editable combo shows this pair as the selection even when it is not in the list.
			propertyNameEditor.setSelectedItem( propertyNameAndFormat );
			propertyNameEditor.addItemListener( this );

			// The format list starts at the column's class, and each change re-evaluates whether
			// the operator may be used.
			columnClassEditor = new ColumnClassList( column.getColumnClass(), true, true );
			columnClassEditor.addItemListener( new ItemListener() {
				@Override
                public void itemStateChanged(ItemEvent e) {
					setOperatorEnabledState();
				}
			} );

			String text1 = Application.getResources().getString(
			    "ItoColumnDialog.PropertySetName" );
			String text2 = Application.getResources().getString( "ItoColumnDialog.PropertyName" );
			String text3 = Application.getResources().getString( "ItoColumnDialog.Format" );

			addNameUI();
			addReferredUI( false );
			addField( new JLabel( text1 ), psetNameEditor, false );
			addField( new JLabel( text2 ), propertyNameEditor, false );
			addField( new JLabel( text3 ), columnClassEditor, false );
			addSortingUI( false );
			addGroupingUI( false );
			addOperatorUI( true );
			// Called again now that columnClassEditor exists; the call from the superclass
			// constructor ran without it.
			setOperatorEnabledState();
		}

		@Override
		protected void commit() {
			super.commit();

			// The set selection may be a typed String. Null set or property names are stored as
			// empty strings.
			String psetName = (String) psetNameEditor.getSelectedItem();
			PropertyNameAndFormat propertyNameAndFormat = (PropertyNameAndFormat) propertyNameEditor.getSelectedItem();
			String propertyName = propertyNameAndFormat != null ? propertyNameAndFormat.getName() : null;
			PropertySetColumn psetColumn = (PropertySetColumn) column;
			psetColumn.setPropertySetName( psetName != null ? psetName : "" );
			psetColumn.setPropertyName( propertyName != null ? propertyName : "" );
			psetColumn.setColumnClass( (Class) columnClassEditor.getSelectedItem() );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged( e );
			String pset = psetNameEditor.getSelectedItem() == null ? ""
				: (String) psetNameEditor.getSelectedItem();

			// Changing the set reloads the property list and selects its first entry. For a set
			// not found in the model, the list is left empty.
			if (e.getSource() == psetNameEditor) {
				refreshPropertyNameEditor( pset );

				if(propertyNameEditor.getItemCount() > 0)
				{
					propertyNameEditor.setSelectedIndex(0);
				}
			}

			PropertyNameAndFormat selectedItem = convertToPropertyNameAndFormat(
				propertyNameEditor.getSelectedItem() );
			// The suggested name is the set name, a dot, and the property item's text; with no
			// property selected it is just the set name.
			rename( selectedItem == null ? pset : (pset + "." + selectedItem) );
		}

		/**
		 * Normalises the property combo's selection. A PropertyNameAndFormat also moves the format
		 * list to its format. A typed String is paired with the current format, or String if none
		 * is chosen, and put back into the combo, so later reads find a PropertyNameAndFormat.
		 */
		private PropertyNameAndFormat convertToPropertyNameAndFormat(Object selectedItem) {
			if (selectedItem == null) {
				return null;
			} else if (selectedItem instanceof PropertyNameAndFormat) {
				PropertyNameAndFormat propertyNameAndFormat = (PropertyNameAndFormat) selectedItem;
				columnClassEditor.setSelectedItem( propertyNameAndFormat.getFormat() );
				return propertyNameAndFormat;
			} else {
				// Typed-in name: use the selected format, or String if none
				String name = (String) selectedItem;
				Class<?> clazz;

                if (columnClassEditor.getSelectedItem() == null) {
                    clazz = String.class;
                    columnClassEditor.setSelectedItem( clazz );
                }
                else {
                    clazz = (Class) columnClassEditor.getSelectedItem();
                }

				PropertyNameAndFormat propertyNameAndFormat = new PropertyNameAndFormat( name,
				    clazz );
				propertyNameEditor.setSelectedItem( propertyNameAndFormat );
				return propertyNameAndFormat;
			}
		}

		/**
		 * Adds a format rule to the base check: String and Boolean columns never get an operator.
		 * With grouping on in the settings and the box unchecked, format Double leaves the
		 * operator enabled, while format String disables it.
		 */
		@Override
		public void setOperatorEnabledState() {
			if (settings.isUseGrouping()) {
				boolean enabled = !groupingCheckBox.isSelected();
				// Null while the superclass constructor runs this override.
				if (columnClassEditor != null) {
					Class<?> selectedFormat = (Class) columnClassEditor.getSelectedItem();
					enabled &= (selectedFormat != String.class && selectedFormat != Boolean.class);
				}
				operatorLabel.setEnabled( enabled );
				operatorComboBox.setEnabled( enabled );
			}
		}

		private void refreshPropertyNameEditor(String pset) {
			// An unknown or null set name yields no entries and leaves the combo empty.
			TreeSet<PropertyNameAndFormat> propertyNames = propertyNamesMap.get( pset );
			propertyNameEditor.removeAllItems();
			if (propertyNames != null && !propertyNames.isEmpty()) {
				for (PropertyNameAndFormat name : propertyNames) {
					propertyNameEditor.addItem( name );
				}
			}
		}

		/**
		 * Collects the property sets on every SEntity in the current model, merging names from
		 * sets that share a name across entities. Without a model the map stays empty and the set
		 * combo has no choices.
		 */
		private void initPropertyNames() {
			Model model = ProductModelFactory.getInstance().getModel();
			if (model != null) {
				Enumeration<?> enu = model.getEntities( SEntity.class );
				while (enu.hasMoreElements()) {
					Entity entity = (Entity) enu.nextElement();
					Iterator<Property<?>> iter = entity.getExtensionProperties();
					while (iter.hasNext()) {
						Property<?> property = iter.next();
						if (property instanceof PropertySet) {
							PropertySet pset = (PropertySet) property;
							String name = pset.getName();
							// Property sets named SMC_CLASSIFICATION are left out of the choices.
							if (!"SMC_CLASSIFICATION".equals( name)) {
								TreeSet<PropertyNameAndFormat> names = PropertyNameAndFormat
									.createPropertyNameAndFormats( pset );
								TreeSet<PropertyNameAndFormat> current = propertyNamesMap.get( name );
								if (current != null) {
									current.addAll( names );
								} else {
									propertyNamesMap.put( name, names );
								}
							}
						}
					}
				}
			}
		}
	}

	private final class MaterialColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JComboBox layerNameEditor;
		/**
		 * Text used in the suggested name when the "*" (all layers) choice is selected.
		 */
		private final String allLayers = ItoPlugin.getInstance().getString(
			"ItoColumnDialog.TotalThickness" );

		private MaterialColumnPanel(MaterialColumn column) {
			super( column );

			// Editable, so a layer name missing from the model can be typed in.
			layerNameEditor = new JComboBox(getMaterialNames() );
			layerNameEditor.setEditable( true );
			layerNameEditor.setSelectedItem( column.getLayerName() );
			layerNameEditor.addItemListener( this );

			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.MaterialThickness" );
			addNameUI();
			addReferredUI( false );
			addField( new JLabel( text ), layerNameEditor, false );
			addSortingUI( false );
			addGroupingUI( false );
			addOperatorUI( true );
		}

		@Override
		protected void commit() {
			super.commit();
			String layerName = (String) layerNameEditor.getSelectedItem();
			((MaterialColumn) column).setLayerName( layerName );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged( e );
			String text = (String) layerNameEditor.getSelectedItem();
			// A null or "*" selection is named after the total thickness text; an empty typed name
			// suggests nothing.
			if (text == null || text.equals( "*" )) {
				text = allLayers;
			}

			if (text.length() > 0) {
				rename( text );
			}
		}

		/**
		 * Gathers the distinct material names from the material lists of every SElement, adds "*",
		 * and sorts them naturally. "*" sorts ahead of letters and digits, so it comes first for
		 * ordinary names.
		 */
		private Vector<String> getMaterialNames() {
			HashSet<String> nameSet = new HashSet<String>();
			Model model = ProductModelFactory.getInstance().getModel();
			if (model != null) {
				Enumeration<?> enu = model.getEntities( SElement.class );
				while (enu.hasMoreElements()) {
					SElement element = (SElement) enu.nextElement();
					List<?> list = element.material.getValue();
					if (list != null && !list.isEmpty()) {
						Iterator<?> iter = list.iterator();
						while (iter.hasNext()) {
							SMaterial material = (SMaterial) iter.next();
							String name = material.name.getStringValue();
							if (name != null) {
								nameSet.add( name );
							}
						}
					}
				}
			}
			nameSet.add( "*" );
			Vector<String> vector = new Vector<String>( nameSet );
			Collections.sort( vector );
			return vector;
		}
	}
	
	private final class HyperlinkColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JComboBox identificationEditor;

		private HyperlinkColumnPanel(IdentificationTypeColumn column) {
			super( column );

			// Same layout as IdentificationColumnPanel, but the choices are limited to
			// IdentificationType.HYPERLINK_VALUES.
			identificationEditor = new JComboBox( IdentificationType.HYPERLINK_VALUES );
			identificationEditor.setSelectedItem( column.getIdentificationType() );
			identificationEditor.addItemListener( this );
			identificationEditor.setFocusable( false );

			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.Identification" );
			addNameUI();
			addReferredUI( false );
			addField( new JLabel( text ), identificationEditor, false );
			addSortingUI( false );
			addGroupingUI( true );
		}

		@Override
		protected void commit() {
			super.commit();
			IdentificationType it = (IdentificationType) identificationEditor.getSelectedItem();
			((IdentificationTypeColumn) column).setIdentificationType( it );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged(e);
			rename(identificationEditor.getSelectedItem().toString());
		}

	}


	private final class RelationColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JComboBox<RelationReference> relationEditor;
		private final JComboBox relatedEditor;
		private final JComboBox directionEditor;

		private final String automatic = ItoPlugin.getInstance().getString(
			"ItoColumnDialog.Automatic" );
		private final String forward = ItoPlugin.getInstance().getString( "ItoColumnDialog.Forward" );
		private final String backward = ItoPlugin.getInstance()
			.getString( "ItoColumnDialog.Backward" );
		/**
		 * Icons shown next to the forward and backward direction choices.
		 */
		private final Icon forwardIcon = Icons.getIcon( "/icons/toolbar/relation_forward_16x16.png" );
		private final Icon backwardIcon = Icons.getIcon( "/icons/toolbar/relation_backward_16x16.png" );

		private RelationColumnPanel(RelationColumn column) {
			super( column );

			// Relation choices come from RelationReference.getRelationReferences(); any Class item
			// is shown by its localized class name.
			relationEditor = new JComboBox<RelationReference>(RelationReference
				.getRelationReferences() );
			relationEditor.setSelectedItem( column.getRelationReference() );
			relationEditor.addItemListener( this );
			relationEditor.setRenderer( new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					if (value instanceof Class) {
						value = SEntity.getLocalizedClassName( (Class) value );
					}
					return super.getListCellRendererComponent( list, value, index, isSelected,
					    cellHasFocus );
				}

			} );

			// Three-state direction: null shows as automatic, TRUE as forward and FALSE as
			// backward. commit stores the Boolean as it is, null included.
			directionEditor = new JComboBox( new Boolean[] { null, Boolean.TRUE, Boolean.FALSE } );
			directionEditor.setSelectedItem( column.getDirection() );
			directionEditor.addItemListener( this );
			directionEditor.setRenderer( new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					JLabel label = (JLabel) super.getListCellRendererComponent( list, value, index,
					    isSelected, cellHasFocus );
					if (value == null) {
						label.setText( automatic );
						label.setIcon( null );
					} else if (Boolean.TRUE.equals( value )) {
						label.setText( forward );
						label.setIcon( forwardIcon );
					} else if (Boolean.FALSE.equals( value )) {
						label.setText( backward );
						label.setIcon( backwardIcon );
					}
					return label;
				}
			} );

			// Related class choices come from RelationColumn and are rendered by Ui's class
			// renderer.
			relatedEditor = new JComboBox( RelationColumn.getRelatedClasses() );
			relatedEditor.setSelectedItem( column.getRelatedClass() );
			relatedEditor.addItemListener( this );
			relatedEditor.setRenderer( Ui.getClassListCellRenderer() );

			String text = ItoPlugin.getInstance().getString( "ItoColumnDialog.Relation" );
			addNameUI();
			addReferredUI(false);
			addField( new JLabel( text ), relationEditor, false );
			text = ItoPlugin.getInstance().getString( "ItoColumnDialog.Related" );
			addField( new JLabel( text ), relatedEditor, false );
			text = ItoPlugin.getInstance().getString( "ItoColumnDialog.Direction" );
			addField( new JLabel( text ), directionEditor, false );
			addSortingUI( false );
			addGroupingUI( true );
		}

		@Override
		protected void commit() {
			super.commit();
			((RelationColumn) column).setRelationReference( (RelationReference) relationEditor
				.getSelectedItem() );
			((RelationColumn) column).setRelatedClass( (Class) relatedEditor.getSelectedItem() );
			((RelationColumn) column).setDirection( (Boolean) directionEditor.getSelectedItem() );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged( e );
			// A related class other than Entity renames the column to its localized class name,
			// while picking Entity keeps the current name. A relation change renames it to the
			// reference's text; direction changes don't rename.
			if (e.getSource() == relatedEditor) {
				Class<?> selectedClass = (Class) relatedEditor.getSelectedItem();
				if (selectedClass != Entity.class) {
					rename( SEntity.getLocalizedClassName( selectedClass ) );
				}
			} else if (e.getSource() == relationEditor) {
				RelationReference ref = (RelationReference) relationEditor.getSelectedItem();
				rename( ref.toString() );
			}

		}
	}

	private final class ClassificationColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JComboBox classificationEditor;
		private final JCheckBox valuesToOneRowCheckbox;
		private final JLabel valuesToOneRowLabel = new JLabel( ItoPlugin.getInstance().getString(
			"ItoColumnDialog.ValuesToOneRow.NAME" ) );

		private ClassificationColumnPanel(ClassificationColumn column) {
			super( column );

			// Registered classifications, sorted with Classification.COMPARATOR.
			Vector<Classification> classifications = new Vector<Classification>( ClassificationPlugin
				.getInstance().getClassifications() );
			Collections.sort( classifications, Classification.COMPARATOR );
			classificationEditor = new JComboBox( classifications );
			Object selected = ClassificationPlugin.getInstance().getClassification(
			    column.getClassification() );
			// Add selection back if it is not available
			if (selected == null) {
				// The stored value, possibly null, is appended as-is and selected; commit later
				// writes it back through toString.
				selected = column.getClassification();
				classificationEditor.addItem( selected );
			}
			classificationEditor.setSelectedItem( selected );
			classificationEditor.addItemListener( this );
			classificationEditor.setFocusable( false );

			ItoPlugin plugin = ItoPlugin.getInstance();
			String tooltip = plugin.getString( "ItoColumnDialog.ValuesToOneRow.SHORT_DESCRIPTION" );
			valuesToOneRowCheckbox = new JCheckBox( "", column.isValuesToOneRow() );
			valuesToOneRowCheckbox.setToolTipText( tooltip );
			valuesToOneRowLabel.setToolTipText( tooltip );

			addNameUI();
			addReferredUI( false );
			addField( new JLabel( plugin.getString( "ItoColumnDialog.Classification" ) ),
			    classificationEditor, false );
			addSortingUI( false );
			addEditableUI( false );
			addGroupingUI( false );
			addField( valuesToOneRowLabel, valuesToOneRowCheckbox, false );
			// An empty filler row marked last takes the spare height, keeping the real rows at the
			// top.
			addField( new JLabel(  ), new JPanel(), true );

			// The checkbox shows only for multi-name classifications and is enabled only while the
			// column is used for grouping.
			setValuesToOneRowVisibility();
			setValuesToOneRowEnabledState( column.isUsedInGrouping() );
			// Grouping box changes drive the enabled state through stateChanged.
			groupingCheckBox.addChangeListener( this );
		}

		@Override
		protected void commit() {
			super.commit();

			// A Classification is stored by its name, a fallback String by its text, and null
			// stays null.
			Object selected = classificationEditor.getSelectedItem();
			if (selected instanceof Classification) {
				selected = ((Classification) selected).getName();
			}

			ClassificationColumn classificationColumn = (ClassificationColumn) column;
			classificationColumn.setClassification( (selected != null) ? selected.toString() : null );
			classificationColumn.setValuesToOneRow( valuesToOneRowCheckbox.isSelected() );
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged( e );
			Object selectedItem = classificationEditor.getSelectedItem();
			// A fallback String selection neither renames the column nor changes the checkbox
			// visibility.
			if (selectedItem instanceof Classification) {
				setValuesToOneRowVisibility();
				rename( ((Classification) selectedItem).toString() );
			}
		}

		private void setValuesToOneRowVisibility() {
			Object selectedItem = classificationEditor.getSelectedItem();
			boolean isMultiClassification = selectedItem instanceof Classification
				&& ((Classification) selectedItem).isMultiName();
			valuesToOneRowLabel.setVisible( isMultiClassification );
			valuesToOneRowCheckbox.setVisible( isMultiClassification );
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			super.stateChanged( e );
			// Guards against calls made before the editor is assigned.
			if (classificationEditor != null) {
				setValuesToOneRowEnabledState( groupingCheckBox.isSelected() );
			}
		}

		private void setValuesToOneRowEnabledState(boolean enabledState) {
			valuesToOneRowLabel.setEnabled( enabledState );
			valuesToOneRowCheckbox.setEnabled( enabledState );
		}
	}


	private final class CustomColorColumnPanel
		extends ColumnSettingsPanel
	{
		private static final long serialVersionUID = 1L;

		private final JSlider transparencySlider;

		private CustomColorColumnPanel(CustomColorColumn column) {
			super( column );

			// The default JSlider range is 0 to 100. Major ticks every 25 label 0, 25, 50, 75 and
			// 100, with minor ticks every 5.
			transparencySlider = new JSlider();
			transparencySlider.setMajorTickSpacing( 25 );
			transparencySlider.setMinorTickSpacing( 5 );
			transparencySlider.setPaintLabels( true );
			transparencySlider.setPaintTicks( true );
			transparencySlider.setValue( column.getTransparency() );
			String sliderText = ItoPlugin.getInstance().getString( "ItoColumnDialog.Transparency" );

			addNameUI();
			addReferredUI( false );
			addField( new JLabel(sliderText), transparencySlider, false );
			// Custom color columns offer no sorting, grouping or operator rows, and editable is
			// the last row.
			addEditableUI( true );
		}

		@Override
		protected void commit() {
			super.commit();
			CustomColorColumn colorColumn = (CustomColorColumn) column;
			int value = transparencySlider.getValue();
			// Writes the transparency only when the slider differs from the stored value.
			if(value!=colorColumn.getTransparency())
			{
				colorColumn.setTransparency( value );
			}
		}
	}

	private final class ScriptColumnPanel
	extends ColumnSettingsPanel
{
		private static final long serialVersionUID = 1L;

		private final JComboBox columnClassEditor;

		private final JavaScriptPane scriptPanel;

		private ScriptColumnPanel(PropertySetColumn column) {
			super( column );

			addNameUI();

			// A label-only row serves as a heading. The editor goes on the next row with
			// last=true, so it takes the spare height, and the format row follows below it.
			addField( new JLabel("JavaScript"), null, false);

			// The script source is read from the column's property name through
			// JavaScriptUtils.decryptJavaScript.
			scriptPanel = new JavaScriptPane(JavaScriptUtils.decryptJavaScript(column.getPropertyName()));
			addField(null, scriptPanel, true);

			String text3 = Application.getResources().getString( "ItoColumnDialog.Format" );
			// No listener is attached, so a format change takes effect only at commit.
			columnClassEditor = new ColumnClassList(column.getColumnClass(), true, true);

			addField( new JLabel(text3), columnClassEditor, false );
		}

		@Override
		boolean validateData() {
			if (super.validateData()) {
				return JavaScriptUtils.validate(PropertySetColumn.ValueGetter.class, scriptPanel.getScript(), "function getValue(row, components)", this);
			} else {
				return false;
			}
		}

		@Override
		protected void commit() {
			super.commit();

			PropertySetColumn column = (PropertySetColumn) this.column;
			// Stores the script in the property name through encryptJavaScript, mirroring the
			// decryptJavaScript read in the constructor.
			column.setPropertyName( JavaScriptUtils.encryptJavaScript(scriptPanel.getScript()));
			column.setColumnClass((Class) columnClassEditor.getSelectedItem());
		}
	}

	/**
	 * Shortens and formats the column name to the title of the dialog
	 * @param column {@link ItoColumn} to get the name for
	 * @return shortened column name
	 */
	private static String createTitle( ItoColumn column ) {
		// A new column gives NEW_TITLE, and a column named "Area" gives EDIT_TITLE + " - Area";
		// longer names are first limited to 25 characters by Utils.
		if ( column == null ) {
			return NEW_TITLE;
		}
		else {
			String colName = column.getName();
			colName = Utils.shortenStringToMaxLength( colName, 25 );
			return EDIT_TITLE + " - " + colName;
		}
	}
}
