/*
 * Shows a combo box of classes whose chooser is a single-selection ClassSelectionDialog, built
 * from the stored domains and options each time createDialog is called. When the dialog is
 * confirmed, dialogOkPressed adds the chosen class to the combo box and selects it; if nothing was
 * chosen, the combo box stays as it was.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.ui.ComboBoxPanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog.ContainerOption;

public class ComboBoxClassDialogPanel extends ComboBoxPanel
{
    private static final long serialVersionUID = 1L;

    private final BuildingIndustryDomains[] domains;
    private final boolean includeAny;
    private final boolean includeType;
    private final ContainerOption includeContainers;

    public ComboBoxClassDialogPanel(BuildingIndustryDomains domain)
    {
        this(new BuildingIndustryDomains[] { domain }, true, ContainerOption.None, false);
    }

    public ComboBoxClassDialogPanel(BuildingIndustryDomains domains[])
    {
        this(domains, true, ContainerOption.None, false);
    }

    public ComboBoxClassDialogPanel(BuildingIndustryDomains domains[], boolean includeAny)
    {
        this(domains, includeAny, ContainerOption.None, false);
    }

    public ComboBoxClassDialogPanel(BuildingIndustryDomains domains[],
                                    boolean includeAny,
                                    ContainerOption includeContainers,
                                    boolean includeType)
    {
        super(false);

        this.domains = domains;
        this.includeAny = includeAny;
        this.includeContainers = includeContainers;
        this.includeType = includeType;

        // The items are Class objects, so a class list renderer is installed to display them.
        getJComboBox().setRenderer(Ui.getClassListCellRenderer());
    }

    @Override
    protected OkCancelDialog createDialog()
    {
        // Multi-select is off because dialogOkPressed takes only the single class returned by
        // getSelected.
        return new ClassSelectionDialog(domains, false, includeAny, includeContainers, includeType);
    }

    @Override
    protected void dialogOkPressed()
    {
        // The cast holds because createDialog always returns a ClassSelectionDialog.
        Class selected = ((ClassSelectionDialog) getDialog()).getSelected();
        if (selected != null)
        {
            getJComboBox().addItem(selected);
            getJComboBox().setSelectedItem(selected);
        }
    }
}
