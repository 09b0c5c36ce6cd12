/*
 * Builds the dialog that asks for an Excel template before a result summary report is written. The
 * dialog hosts a ReportSettingsPanel, which wraps a template panel listing recent summary-report
 * templates found in the plugin's default template folder. After construction the dialog calls
 * setDialog on the panel, so that commit can pass the chosen template's Excel filter back and the
 * template panel can switch the OK button. When the template panel asks for a new template file, a
 * bundled default template is loaded into a report and written to that file; if loading throws, an
 * empty xlsx report is written instead.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.resource.RecentResourceUtils;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.util.reporting.AbstractExcelReport;
import com.renlerex.saf.core.util.reporting.ui.AbstractCreateReportDialog;
import com.renlerex.saf.core.util.reporting.ui.AbstractTemplatePanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ResultSummaryReport;

import java.awt.BorderLayout;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;

final class ResultSummaryReportDialog
    extends AbstractCreateReportDialog<ResultSummaryReportDialog.ReportSettingsPanel>
{
    private static final long serialVersionUID = 1L;

    static class ReportSettingsPanel
        extends CommitablePanel
    {
        private static final long serialVersionUID = 1L;

        /** Panel that handles the user interaction for selecting the template */
        private AbstractTemplatePanel templatePanel;

        /** Pointer back to the dialog hosting this report settings panel */
        private ResultSummaryReportDialog dialog;

        /**
         * Looks up recent Excel resources of the summary-report template type and copies them into
         * a Vector, the type the template panel takes.
         */
        ReportSettingsPanel(ConstraintControlInterface[] ccis, String title)
        {
            super();

            FileTypeFilter fileTypeFilter = FileTypeFilter.ALL_EXCEL_FILES_FILTER;
            File defaultTemplateFolder = CheckingPlugin.getInstance().getDefaultTemplateFolder();
            String templateType = ResourceType.SummaryReportTemplate.name();
            List<Resource> templateList = RecentResourceUtils.getRecentResources(defaultTemplateFolder,
                                                                                 fileTypeFilter,
                                                                                 templateType);
            Vector<Resource> templateVector = new Vector<Resource>(templateList);
            templatePanel = new ResultSummaryTemplatePanel(templateVector, ccis, title);

            // Must run after templatePanel is assigned, because it sets that panel's border and
            // adds it to this panel.
            initialize();
        }

        /* @see CommitablePanel */
        @Override
        public void cancel()
        {
        }

        private Resource getTemplate()
        {
            return templatePanel.getTemplate();
        }

        @Override
        public boolean commit()
        {
            // Derives the output file filter from the selected template, so the saved report's
            // file type follows the template's; setDialog must have been called first.
            Resource template = templatePanel.getTemplate();
            FileTypeFilter templateFilter = FileTypeFilter.getExcelFilter(template);
            dialog.setFilters(templateFilter);

            return true;
        }

        private void initialize()
        {
            // Set the border title
            String titleText = CheckingPlugin.getInstance().getString("ResultSummaryReportDialog.ExcelTemplate");
            templatePanel.setBorder(BorderFactory.createTitledBorder(titleText));

            setLayout(new BorderLayout());
            add(templatePanel, BorderLayout.CENTER);
        }

        void setDialog(ResultSummaryReportDialog dialog)
        {
            this.dialog = dialog;
        }
    }

    ResultSummaryReportDialog(ConstraintControlInterface[] ccis, String title)
    {
        super(CheckingPlugin.getInstance().getString("ResultSummaryReportDialog.TITLE"),
              new ReportSettingsPanel(ccis, title),
              title,
              CheckingPlugin.getInstance().getLastReportingFolder(),
              CheckingPlugin.getInstance());

        // The panel is created inside the super call, before this dialog exists, so the back link
        // can only be set here.
        getCommitablePanel().setDialog(this);

        File defaultTemplateFolder = CheckingPlugin.getInstance().getDefaultTemplateFolder();
        String templateType = ResourceType.SummaryReportTemplate.name();
        FileTypeFilter excelFilter = FileTypeFilter.ALL_EXCEL_FILES_FILTER;
        // Repeats the panel's template lookup only to decide the starting state of the OK button.
        List<Resource> templateList = RecentResourceUtils.getRecentResources(defaultTemplateFolder,
                                                                             excelFilter,
                                                                             templateType);

        // An empty list, e.g. a template folder with no Excel files, leaves OK disabled until
        // setIsValidTemplate enables it.
        getOkButton().setEnabled(!templateList.isEmpty());
    }

    public Resource getTemplate()
    {
        return getCommitablePanel().getTemplate();
    }

    private static class ResultSummaryTemplatePanel
        extends AbstractTemplatePanel
    {
        private static final long serialVersionUID = 1L;

        private final ConstraintControlInterface[] ccis;
        private final String title;

        ResultSummaryTemplatePanel(Vector<Resource> templateVector,
                                   ConstraintControlInterface[] ccis,
                                   String title)
        {
            // The first recent template is preselected, or nothing when the list is empty.
            super(ResourceType.SummaryReportTemplate.name(),
                  templateVector,
                  templateVector.isEmpty() ? null
                                           : templateVector.firstElement());
            this.ccis = ccis;
            this.title = title;
        }

        @Override
        protected void createTemplate(File file)
        {
            // A null file writes nothing.
            if (file != null)
            {
                // Load the new default template from resources.
                String template =
                    CheckingPlugin.getInstance().getString("ResultSummaryReportDialog.DefaultTemplate")
                                  + "."
                                  + (FileTypeFilter.isXlsx(file) ? "xlsx" : "xls");
                InputStream is = ResultSummaryReportDialog.class.getResourceAsStream(template);

                // Write the default template
                ResultSummaryReport report;
                try
                {
                    report = new ResultSummaryReport(is, this.ccis, this.title);
                }
                catch (Exception ex)
                {
                    // Failed to read the template from the given stream, create an empty file
                    ex.printStackTrace();
                    // Any exception while reading the bundled template leads here, giving an empty
                    // report in xlsx format.
                    report = new ResultSummaryReport(this.ccis, this.title, AbstractExcelReport.Format.xlsx);
                }

                // The default template content is written into whichever report was built, then
                // saved to the chosen file.
                report.writeDefaultTemplate();
                report.save(this, file, false);
            }
        }

        @Override
        protected String getDefaultTemplateNameNoExtension()
        {
            // For title Checks the name is Checks_ followed by the lowercased localized word for
            // template.
            String text =
                CheckingPlugin.getInstance().getString("ResultSummaryReportDialog.Template").toLowerCase();

            return this.title + "_" + text;
        }

        @Override
        protected void setIsValidTemplate(boolean validTemplate)
        {
            // The parent is null until this panel is added in initialize, and dialog stays null
            // until setDialog runs, so the button is only touched once both exist.
            ReportSettingsPanel parent = (ReportSettingsPanel)getParent();
            if (parent != null && parent.dialog != null)
            {
                parent.dialog.getOkButton().setEnabled(validTemplate);
            }
        }

        @Override
        public File getTemplateFolder()
        {
            // Falls back to the plugin's default template folder when the base class has none.
            File folder = super.getTemplateFolder();
            if (folder == null)
            {
                folder = CheckingPlugin.getInstance().getDefaultTemplateFolder();
            }

            return folder;
        }
    }
}
