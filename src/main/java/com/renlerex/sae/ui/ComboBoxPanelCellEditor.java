/*
 * Table cell editor that shows a whole ComboBoxPanel, combo box plus dots button, in the edited
 * cell. The DefaultCellEditor base is built on the panel's inner combo box, so edits commit
 * through that combo box while the component returned to the table is the panel. The convenience
 * constructors differ only in which panel they build: a CharacterSetChooserPanel from a list
 * model, or a ComboBoxClassDialogPanel from one domain or a domain blacklist.
 */
package com.renlerex.sae.ui;

import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;
import com.renlerex.saf.plugins.modelhandling.ui.ComboBoxClassDialogPanel;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.ListModel;

public class ComboBoxPanelCellEditor extends DefaultCellEditor
{

    private static final long serialVersionUID = 1L;

    private final ComboBoxPanel comboBoxPanel;

    public ComboBoxPanel getComboBoxPanel()
    {
        return comboBoxPanel;
    }

    public ComboBoxPanelCellEditor(ComboBoxPanel comboBoxPanel)
    {
        // DefaultCellEditor attaches its own listeners to the combo box, so choosing a value there
        // ends the edit even though the panel is what the table displays.
        super(comboBoxPanel.getJComboBox());
        this.comboBoxPanel = comboBoxPanel;
    }

    public ComboBoxPanelCellEditor(ListModel listModel,
            ActionListener buttonListener, boolean instructionEditorMode)
    {
        this(new CharacterSetChooserPanel(listModel, instructionEditorMode));
        // Set after delegation because the call to this must come first; the panel exists only
        // once it returns.
        comboBoxPanel.setButtonListener(buttonListener);
    }

    public ComboBoxPanelCellEditor(ListModel listModel,
            boolean instructionEditorMode)

    {
        this(new CharacterSetChooserPanel(listModel, instructionEditorMode));
    }

    public ComboBoxPanelCellEditor(BuildingIndustryDomains domain)

    {
        this(new ComboBoxClassDialogPanel(domain));

    }
    public ComboBoxPanelCellEditor(BuildingIndustryDomains [] blacklistDomains)
    {
        this(blacklistDomains, true, ClassSelectionDialog.ContainerOption.None);
    }

    public ComboBoxPanelCellEditor(BuildingIndustryDomains [] blacklistDomains, boolean addAllClasses)
    {
        this(blacklistDomains, addAllClasses, ClassSelectionDialog.ContainerOption.None);
    }
    
    /** Constructs new editor. If includeBuildingElementType is true, 
     * then building element type is recognized as part of class. */
    public ComboBoxPanelCellEditor(BuildingIndustryDomains [] blacklistDomains, boolean addAllClasses, boolean includeBuildingElementType)
    {
        this(blacklistDomains, addAllClasses, ClassSelectionDialog.ContainerOption.None, includeBuildingElementType);
    }

    public ComboBoxPanelCellEditor(BuildingIndustryDomains [] blacklistDomains, boolean addAllClasses, ClassSelectionDialog.ContainerOption containerSelectability)
    {
        // This path always passes false for includeBuildingElementType.
        this(new ComboBoxClassDialogPanel(blacklistDomains, addAllClasses, containerSelectability, false));
    }

    public ComboBoxPanelCellEditor(BuildingIndustryDomains [] blacklistDomains, boolean addAllClasses, ClassSelectionDialog.ContainerOption containerSelectability, boolean includeBuildingElementType)
    {
        this(new ComboBoxClassDialogPanel(blacklistDomains, addAllClasses, containerSelectability, includeBuildingElementType));
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column)
    {
        // The value is added before it is selected because an uneditable JComboBox ignores
        // setSelectedItem for an object not in its list; the panel's addItem override skips null
        // and values already listed.
        comboBoxPanel.getJComboBox().addItem(value);
        comboBoxPanel.getJComboBox().setSelectedItem(value);
        return comboBoxPanel;
    }
    
    public Object getCellEditorValue()
    {
        // The value written back to the table is whatever the combo box holds when editing stops.
        return comboBoxPanel.getJComboBox().getSelectedItem();
    }
}
