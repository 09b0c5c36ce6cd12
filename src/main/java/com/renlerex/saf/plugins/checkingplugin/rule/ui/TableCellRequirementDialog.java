/*
 * Builds an OK/Cancel dialog with one label and one editor per requirement, choosing each editor
 * from the requirement's type string and filling it with the requirement's current value. The
 * constructor builds both component arrays index by index. getCustomComponent lays them out as a
 * two-column grid, and getValue reads the editors back in the same order into a new
 * TableCellRequirementArray. Editors for space types, names and numbers use list models kept in
 * static fields, so every dialog reuses the same three models.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.ui;

import com.renlerex.sae.ui.CharacterSetChooserPanel;
import com.renlerex.sae.ui.ComboBoxPanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Dialog that is shown for a single rule template. This dialog creates the
 * editors for the requirements of the rule and returns the values of editors
 * as a TableCellRequirementArray for the rule.
 * 
 */
public class TableCellRequirementDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Index i of the editors and labels arrays belongs to requirement i, which getValue relies on
     * when it pairs values with requirements.
     */
    private final TableCellRequirementArray requirements;
    private final Component[] editors;
    private final Component[] labels;

    private final ResourceBundle res;

    /**
     * May be null, and then SPACE_USAGE requirements get a plain text field instead of a chooser.
     */
    private final Classification classification;
    
    public TableCellRequirementDialog(String title, TableCellRequirementArray requirements, ResourceBundle res)
    {
    	this(title, requirements, null, res);
    }
    
    public TableCellRequirementDialog(String title, TableCellRequirementArray requirements, Classification classification, ResourceBundle res)
    {
        super( Application.getApplication().getFrame(), title );
        this.requirements = requirements;
        this.classification = classification;
        this.res = res;

        int nReqs = requirements.length();
        editors = new Component[nReqs];
        labels = new Component[nReqs];
        // All editors and labels are built before initialize() is called, so both arrays are
        // complete when the dialog content is assembled.
        for (int i = 0; i < nReqs; i++)
        {
            TableCellRequirement req = requirements.getRequirement(i);
            editors[i] = getEditorComponent(req);
            labels[i] = getLabel(req);
        }

        initialize();
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        // Labels go in column 0 with zero horizontal weight, so they keep their preferred width,
        // and row i holds requirement i.
        Insets labelInsets = new Insets(5, 0, 5, 5);
        for (int i = 0; i < labels.length; i++)
        {
            panel.add(labels[i], new GridBagConstraints(0, i, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, labelInsets, 0, 0));
        }

        // Editors go in column 1 with weight 1, so they take all extra width, and the 10-pixel
        // left inset keeps them apart from the labels.
        Insets editorInsets = new Insets(5, 10, 5, 5);
        for (int i = 0; i < editors.length; i++)
        {
            panel.add(editors[i], new GridBagConstraints(1, i, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, editorInsets, 0, 0));
        }

        return panel;
    }

    /**
     * When the bundle has no entry for the name key, the key itself is shown, so a missing
     * translation still gives a readable label.
     */
    protected Component getLabel(TableCellRequirement req)
    {
        String text;
        
        try {
        	text = res.getString(req.nameKey);
        } catch (MissingResourceException e) {
        	text = req.nameKey;
        }		
        
        return new JLabel(text);
    }
    
    
    /**
     * Each model is created on the first call to its getter below and kept from then on, so all
     * dialogs share one instance of each.
     */
    private static SpaceTypeListModel spaceTypeListModel = null;
    private static SpaceNameListModel spaceNameListModel = null;
    private static SpaceNumberListModel spaceNumberListModel = null;

    public static SpaceTypeListModel getSpaceTypeListModel() 
    {
    	if (spaceTypeListModel == null) {
    		spaceTypeListModel = new SpaceTypeListModel();
    	}
    	return spaceTypeListModel;
    }

    public static SpaceNameListModel getSpaceNameListModel()
    {
    	if (spaceNameListModel == null) {
    		spaceNameListModel = new SpaceNameListModel();
    	}
    	return spaceNameListModel;
    }

	public static SpaceNumberListModel getSpaceNumberListModel()
	{
		if (spaceNumberListModel == null) {
			spaceNumberListModel = new SpaceNumberListModel();
		}
		return spaceNumberListModel;
	}
    
    /**
     * Picks the editor by type string, then copies the current value in only if its class fits the
     * editor. Example: BOOLEAN with Boolean.TRUE gives a ticked check box, while BOOLEAN with a
     * String value gives an unticked one. An unknown or null type ends as an empty JLabel, for
     * which getValue returns null.
     */
    protected Component getEditorComponent(TableCellRequirement req)
    {
        Component editor = null;
        
        if ("STRING".equals(req.type)) {
            editor = new JTextField();
        } else if ("BOOLEAN".equals(req.type)) {
            editor = new JCheckBox();
        } else if ("LENGTH".equals(req.type)) {
            editor = new ValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        } else if ("AREA".equals(req.type)) {
            editor = new ValueWithUnitField(UnitSettingPlugin.getInstance().getAreaFormat());
        } else if ("VOLUME".equals(req.type)) {
            editor = new ValueWithUnitField(UnitSettingPlugin.getInstance().getVolumeFormat());
        } else if ("SPACE_TYPE".equals(req.type)) {
        	editor = new CharacterSetChooserPanel(getSpaceTypeListModel(), getSpaceTypeListModel(), true);
        } else if ("SPACE_NAME".equals(req.type)) {
        	editor = new CharacterSetChooserPanel(getSpaceNameListModel(), getSpaceNameListModel(), true);
        } else if ("SPACE_NUMBER".equals(req.type)) {
        	editor = new CharacterSetChooserPanel(getSpaceNumberListModel(), getSpaceNumberListModel(), true);
        } else if ("SPACE_USAGE".equals(req.type)) {
        	// Without a classification there is no list of usages to choose from, so the usage is
        	// typed as free text.
        	if (classification == null) {
            	editor = new JTextField();        		
        	} else {
        		editor = new CharacterSetChooserPanel(classification.getListModel(new String[0]), true);
        	}
        } 
        	
	    // JFormattedTextField is tested before JTextField because it is a subclass of JTextField
	    // and takes setValue rather than setText; a value that is not a Number leaves the field
	    // empty.
	    if (editor instanceof JFormattedTextField) {
            JFormattedTextField textComponent = (JFormattedTextField)editor;
            if (req.value instanceof Number) {
            	textComponent.setValue(req.value);
            }
            textComponent.setColumns(30);
        } else if (editor instanceof JTextField && req.value instanceof String) {
            JTextField textComponent = (JTextField)editor;
            textComponent.setText((String)req.value);
            textComponent.setColumns(30);
        } else if (editor instanceof JCheckBox && req.value instanceof Boolean) {
            ((JCheckBox)editor).setSelected(((Boolean)req.value).booleanValue());
        } else if (editor instanceof ComboBoxPanel && req.value != null) {
            ((ComboBoxPanel) editor).getJComboBox().addItem(req.value);
            ((ComboBoxPanel) editor).getJComboBox().setSelectedItem(req.value);
        }
        
        if (editor == null) {
            editor = new JLabel();
        }

        return editor;
    }

    /**
     * JFormattedTextField is tested before JTextComponent because it is also a text component, and
     * its parsed value is wanted rather than its text. Any other editor, such as the JLabel
     * fallback, yields null.
     */
    protected Serializable getValue(Component editor)
    {
        Serializable value = null;

        if (editor instanceof JFormattedTextField) {
        	value = (Serializable)((JFormattedTextField)editor).getValue();
        } else if (editor instanceof JTextComponent) {
        	value = ((JTextComponent)editor).getText();
        }else if (editor instanceof JCheckBox) {
        	value = ((JCheckBox)editor).isSelected() ? Boolean.TRUE : Boolean.FALSE;
        } else if (editor instanceof ComboBoxPanel) {
        	Object item = ((ComboBoxPanel)editor).getJComboBox().getSelectedItem();
        	// A selected item that is not Serializable is dropped, and the value stays null.
        	if ( item instanceof Serializable ) {
        	    value = (Serializable)item;        		
        	}
        }

        return value;
    }
    
    /**
     * Returns a new array built from the original requirements and one collected value per editor,
     * in requirement order.
     */
    public TableCellRequirementArray getValue()
    {
        int nReqs = requirements.length();
        Serializable[] values = new Serializable[nReqs];
        for (int i = 0; i < nReqs; i++) {
            values[i] = getValue(editors[i]);
        }
        return new TableCellRequirementArray(requirements, values);
    }
}
