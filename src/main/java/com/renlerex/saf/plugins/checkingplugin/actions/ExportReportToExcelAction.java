/*
 * Exports each tab of the checking report panel to an Excel workbook, one sheet per tab, through
 * the external-data plugin's export routine. The action starts disabled. It becomes enabled only
 * when a selected-result-changed event arrives while the report panel has at least one tab.
 * performAction finds the window from the event and passes it to exportToFile. exportToFile reads
 * tab names and table models by index into parallel arrays and hands them over with the default
 * path set in the constructor.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.ui.ConstraintReportPanel;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.actions.ExportToExcelAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.table.TableModel;

public final class ExportReportToExcelAction
    extends ExportToExcelAction
{

    private static final long serialVersionUID = 5684138356666349847L;

    public ExportReportToExcelAction()
    {
        // The superclass receives the external-data plugin instance, not the checking plugin.
        super(ExternalDataPlugin.getInstance());
        // Stays disabled until reactToPluginEvent sees a report panel that has tabs.
        setEnabled(false);
        // The default export location is the application path registered under the checking report
        // directory key, which getDefaultPath later supplies to the export call.
        super.setDefaultPath(ApplicationPaths.getPath("checking_report_directory", null)); //$NON-NLS-1$
    }

    /**
     * @see com.renlerex.saf.plugins.externaldataplugin.actions.ExportToExcelAction#performAction(java.awt.event.ActionEvent)
     */
    @Override
    public void performAction(ActionEvent e)
    {
        this.exportToFile(getWindowComponentFromEvent(e));
    }

    /**
     * @param parent the parent component
     */
    protected void exportToFile(Component parent)
    {
        ConstraintReportPanel panel =
            (ConstraintReportPanel)CheckingPlugin.getInstance().getReportView().getViewPanel();
        int tabCount = panel.getTabCount();
        // With zero tabs the export call is never made, so nothing is written.
        if (tabCount > 0) {
            TableModel[] models = new TableModel[tabCount];
            String[] sheetNames = new String[tabCount];

            // Index i fills both arrays, so sheetNames[i] names the sheet that holds models[i];
            // three tabs give three sheets in tab order.
            for (int i = 0; i < tabCount; i++) {
                sheetNames[i] = panel.getTabName(i);
                models[i] = panel.getTableModel(i);
            }
            ExternalDataPlugin.getInstance().exportTableToExcel(parent, models, sheetNames,
                getDefaultPath());
        }
    }

    /**
     * @see com.renlerex.saf.core.AbstractPluginAction#reactToPluginEvent(com.renlerex.saf.core.PluginStateChangedEvent)
     * Enables or disables the action based on whether the report view has any tabs when the
     * selected result changes.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        if (event instanceof CheckingPluginStateChangedEvent) {
            CheckingPluginStateChangedEvent cpsce = (CheckingPluginStateChangedEvent)event;
            // Any other checking event type leaves the enabled state unchanged.
            if (CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED.equals(cpsce.getType())) {
                ConstraintReportPanel panel =
                    (ConstraintReportPanel)CheckingPlugin.getInstance().getReportView()
                        .getViewPanel();
                setEnabled(panel.getTabCount() > 0);
            }
        }
    }
}
