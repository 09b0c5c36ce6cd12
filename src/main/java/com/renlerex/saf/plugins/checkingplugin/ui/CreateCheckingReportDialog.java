/*
 * Builds the dialog that writes a checking report. ReportSettingsPanel combines three sub-panels:
 * ContentPanel chooses the result categories and whether parameters are included,
 * ReportFormatPanel chooses the single output format, and a ReportOptionsPanel holds page setup
 * and image quality controls that ReportFormatPanel switches on or off by format. Each panel reads
 * the shared ReportingSettings when it is built and writes back only on commit. The dialog hands
 * itself to the settings panel after super construction, because commit uses it to set the file
 * filters for the chosen format and to copy the report title into the settings.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.util.reporting.ui.AbstractCreateReportDialog;
import com.renlerex.saf.core.util.reporting.ui.ReportOptionsPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Create report dialog of the checking plugin UI.
 */
public final class CreateCheckingReportDialog
    extends AbstractCreateReportDialog<CreateCheckingReportDialog.ReportSettingsPanel>
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared with all sub-panels; these settings also supply the initial title and path.
     */
    private final ReportingSettings settings;
    private final String defaultFileName;

    /**
     * Internal panel for creating the content.
     */
    private static class ContentPanel
        extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private final ReportingSettings settings;

        /**
         * Built with true; its toggle actions stand for the content flags, one per flag ordinal.
         */
        private final ResultFilteringButtons filteringButtons;

        private JCheckBox reportPararamers;

        ContentPanel(ReportingSettings settings)
        {
            this.settings = settings;
            this.filteringButtons = new ResultFilteringButtons(true);

            // Every action starts cleared, so only the flags stored as enabled end up selected.
            AbstractToggleAction[] actions = filteringButtons.getActions();
            for (AbstractToggleAction action : actions) {
                action.setSelected(false);
            }

            ReportingSettings.RuleReportContentFlags[] flags = settings.getEnabledRuleReportContentFlags();
            for (ReportingSettings.RuleReportContentFlags flag : flags) {
                // Flag ordinals index the actions array, and ordinals past its end are skipped;
                // for example, with three actions a flag of ordinal 3 selects nothing.
                if (flag.ordinal() < actions.length) {
                    actions[flag.ordinal()].setSelected(true);
                }
            }

            CheckingPlugin checkingPlugin = CheckingPlugin.getInstance();
            String text = checkingPlugin.getString("WriteReportAction.Content");
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(text),
                BorderFactory.createEmptyBorder(0, 5, 0, 5)));

            // At least five button panels are expected, each placed in its own row of a single
            // column.
            JComponent[] components = filteringButtons.getButtonPanels();
            setLayout(new GridBagLayout());
            GridBagConstraints gbc =
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0);

            this.add(components[0], gbc);
            gbc.gridy++;
            this.add(components[1], gbc);
            gbc.gridy++;
            this.add(components[2], gbc);
            gbc.gridy++;
            this.add(components[3], gbc);
            gbc.gridy++;
            this.add(components[4], gbc);
            text = checkingPlugin.getString("ReportingDialog.RULE_REPORTS");
            Icon reportIcon = Icons.getIcon("/icons/view/constraint_report_view_16x16.png");
            reportPararamers = new JCheckBox(text);
            reportPararamers.setSelected(settings.isReportParameters());
            // The last row takes all remaining vertical weight, so the rows above stay packed at
            // the top.
            gbc.gridy++;
            gbc.weighty = 1.0;
            this.add(Ui.createBundledIcon(reportPararamers, reportIcon), gbc);
        }

        /**
         * Maps each selected action back to the flag at the same position in values(), so the
         * action order must match the enum order; for example, selecting actions 0 and 2 stores
         * values()[0] and values()[2].
         */
        public void commit()
        {
            AbstractToggleAction[] actions = filteringButtons.getActions();
            int i = 0;
            ReportingSettings.RuleReportContentFlags[] flags = ReportingSettings.RuleReportContentFlags.values();
            ArrayList<ReportingSettings.RuleReportContentFlags> enabled = new ArrayList<>();
            for (AbstractToggleAction action : actions) {
                if (action.isSelected()) {
                    enabled.add(flags[i]);
                }
                i++;
            }
            settings.setEnabledRuleReportContentFlags(enabled.toArray(new ReportingSettings.RuleReportContentFlags[enabled
                .size()]));
            settings.setReportParameters(reportPararamers.isSelected());
        }
    }

    private static class ReportFormatPanel
        extends JPanel
        implements ItemListener
    {
        private static final long serialVersionUID = 1L;

        /**
         * The three boxes share a ButtonGroup, so at most one is selected; the array order of PDF,
         * RTF and Excel decides which box commit scans first.
         */
        private final FormatCheckBox pdfCheckBox = new FormatCheckBox(ReportingSettings.ReportFormat.PDF);

        private final FormatCheckBox rtfCheckBox = new FormatCheckBox(ReportingSettings.ReportFormat.RTF);

        private final FormatCheckBox xlsCheckBox = new FormatCheckBox(ReportingSettings.ReportFormat.EXCEL);

        private final FormatCheckBox[] buttons = {pdfCheckBox, rtfCheckBox, xlsCheckBox};

        private final ReportingSettings settings;

        private final ReportOptionsPanel reportFormatPanel;

        ReportFormatPanel(ReportingSettings settings,
            ReportOptionsPanel reportFormatPanel)
        {
            this.settings = settings;
            this.reportFormatPanel = reportFormatPanel;

            ButtonGroup group = new ButtonGroup();
            group.add(pdfCheckBox);
            group.add(rtfCheckBox);
            group.add(xlsCheckBox);

            // Only the first stored format is used to preselect a box, so the settings must hold
            // at least one format.
            ReportingSettings.ReportFormat format = settings.getFormats()[0];
            pdfCheckBox.setSelected(format == ReportingSettings.ReportFormat.PDF);
            rtfCheckBox.setSelected(format == ReportingSettings.ReportFormat.RTF);
            xlsCheckBox.setSelected(format == ReportingSettings.ReportFormat.EXCEL);
            pdfCheckBox.addItemListener(this);
            rtfCheckBox.addItemListener(this);
            xlsCheckBox.addItemListener(this);

            initialize();
        }

        private void initialize()
        {
            setLayout(new GridBagLayout());

            ResourceBundle res = Application.getResources();
            String text = res.getString("ReportDialog.ReportType");
            setBorder(BorderFactory.createTitledBorder(text));

            GridBagConstraints gbc =
                new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);

            // gridy starts at 0 and is raised before each row, so the PDF/RTF row is row 1, the
            // Excel row is row 2, and row 0 stays empty.
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.gridwidth = 1;
            text = res.getString("ReportDialog.GeneralReport");
            JLabel grLabel = new JLabel(text);
            add(grLabel, gbc);
            gbc.gridx++;
            text = res.getString("ReportDialog.PDF");
            pdfCheckBox.setToolTipText(text);
            add(pdfCheckBox, gbc);
            gbc.gridx++;
            text = res.getString("ReportDialog.RTF");
            rtfCheckBox.setToolTipText(text);
            add(rtfCheckBox, gbc);

            gbc.gridx = 0;
            gbc.gridy++;
            gbc.gridwidth = 1;
            text = res.getString("ReportDialog.OverviewReport");
            JLabel ovrLabel = new JLabel(text);
            add(ovrLabel, gbc);
            gbc.gridx++;
            text = res.getString("ReportDialog.XLS");
            xlsCheckBox.setToolTipText(text);
            add(xlsCheckBox, gbc);

            // An empty filler takes the extra space, so the format rows stay in the top-left
            // corner.
            JPanel fillPanel = new JPanel();
            gbc.gridy++;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0d;
            gbc.weighty = 1.0d;
            add(fillPanel, gbc);

            // Runs once while building, so the options panel matches the preselected format before
            // any item event arrives.
            updateEnabledStates();
        }

        /**
         * Page setup applies only to PDF or RTF, and image quality is disabled only for Excel;
         * selecting Excel therefore disables both, while selecting PDF enables both.
         */
        private void updateEnabledStates()
        {
            boolean pageSetupEnabled = pdfCheckBox.isSelected() || rtfCheckBox.isSelected();
            reportFormatPanel.setPageSetupEnabled(pageSetupEnabled);
            reportFormatPanel.setImageQualityEnabled(!xlsCheckBox.isSelected());
        }

        /**
         * Stores the first selected box's format as the only format; if no box is selected, the
         * settings keep their previous formats.
         */
        private void commit()
        {
            for (FormatCheckBox box : buttons) {
                if (box.isSelected()) {
                    settings.setFormats(new ReportingSettings.ReportFormat[] {box.getFormat()});
                    break;
                }
            }
        }

        /**
         * The Excel filters are the fallback whenever neither PDF nor RTF is selected, including
         * when no box is selected.
         */
        FileTypeFilter[] getFilters()
        {
            if (pdfCheckBox.isSelected()) {
                return new FileTypeFilter[] {FileTypeFilter.PDF_FILE_FILTER};
            } else if (rtfCheckBox.isSelected()) {
                return new FileTypeFilter[] {FileTypeFilter.RTF_FILE_FILTER};
            }
            return FileTypeFilter.EXCEL_FILE_FILTERS_FOR_SAVING;
        }

        /**
         * A group switch fires for both the deselected and the selected box; recomputing from the
         * current states handles both events.
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            updateEnabledStates();
        }
    }

    /** Settings panel is committable for the OK button */
    static class ReportSettingsPanel
        extends CommitablePanel
    {

        private static final long serialVersionUID = 1L;

        private ContentPanel contentPanel;

        private ReportFormatPanel reportOptionsPanel;

        /**
         * Set through setDialog by the dialog constructor; commit dereferences it, so it must be
         * set before commit runs.
         */
        private CreateCheckingReportDialog createCheckingReportDialog;

        private ReportOptionsPanel reportFormatPanel;

        private final ReportingSettings settings;

        ReportSettingsPanel(ReportingSettings settings)
        {
            this.settings = settings;
            setLayout(new BorderLayout(5, 5));
            contentPanel = new ContentPanel(settings);
            reportFormatPanel = new ReportOptionsPanel(settings);
            // The format panel receives the options panel so that it can switch that panel's
            // controls.
            reportOptionsPanel = new ReportFormatPanel(settings, reportFormatPanel);

            add(contentPanel, BorderLayout.WEST);
            add(reportOptionsPanel, BorderLayout.CENTER);
            add(reportFormatPanel, BorderLayout.EAST);
        }

        /**
         * Nothing is written before commit, so cancel has nothing to undo.
         */
        @Override
        public void cancel()
        {
        }

        /**
         * Commits content, then format, then options, and then sets the file filters from the
         * just-committed format before storing the title. It returns true in every case, so this
         * panel never blocks OK.
         */
        @Override
        public boolean commit()
        {
            contentPanel.commit();
            reportOptionsPanel.commit();
            reportFormatPanel.commit();
            createCheckingReportDialog.setFilters(reportOptionsPanel.getFilters());
            settings.setTitle(createCheckingReportDialog.getReportTitle());
            return true;
        }

        private void setDialog(CreateCheckingReportDialog createCheckingReportDialog)
        {
            this.createCheckingReportDialog = createCheckingReportDialog;
        }
    }

    /**
     * Create a new dialog to save checking report.
     * 
     * @param dialogTitle    Title of the dialog.
     * @param settings       Report settings.
     * @param defaultFileName Default file name.
     */
    public CreateCheckingReportDialog(String dialogTitle, ReportingSettings settings, String defaultFileName)
    {
        // The settings panel is built in the super call, before this dialog exists; the initial
        // title and file come from the settings.
        super(dialogTitle, new ReportSettingsPanel(settings), settings.getTitle(), new File(settings.getPath()),
            CheckingPlugin.getInstance());
        this.settings = settings;
        this.defaultFileName = defaultFileName;

        // The panel is linked here because this object can't be passed while the super arguments
        // are being evaluated.
        getCommitablePanel().setDialog(this);
    }

    @Override
    protected String getDefaultFileName()
    {
        return defaultFileName;
    }

    /**
     * @return Report settings.
     */
    public ReportingSettings getSettings()
    {
        return this.settings;
    }

    public ResultFilteringButtons getFilteringButtons()
    {
        // Exposes the content panel's toggle buttons so callers can read or drive the content
        // selection.
        return getCommitablePanel().contentPanel.filteringButtons;
    }
}
