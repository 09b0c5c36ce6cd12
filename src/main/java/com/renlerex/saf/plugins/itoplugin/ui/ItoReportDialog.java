/*
 * Lets the user choose between a plain Excel report and a report built from an Excel template, and
 * stores that choice in the given ItoSettings. The dialog wraps a ReportSettingsPanel holding two
 * grouped radio buttons and an ItoTemplatePanel that is enabled only while the template button is
 * selected. The panel reaches back to the dialog through a reference that the dialog constructor
 * sets right after the superclass constructor returns. Template validity checks and commit both go
 * through that reference to drive the OK button and the save filters. On commit the chosen
 * template is written to the settings and to the recent resources, and saving is narrowed to that
 * template's Excel type.
 */
package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.resource.RecentResourceUtils;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.util.reporting.AbstractExcelReport;
import com.renlerex.saf.core.util.reporting.ui.AbstractCreateReportDialog;
import com.renlerex.saf.core.util.reporting.ui.AbstractTemplatePanel;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.itoplugin.report.ItoReport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

final class ItoReportDialog
    extends AbstractCreateReportDialog<ItoReportDialog.ReportSettingsPanel>
{
    /**
     * One type key for the template panel, the recent-resource lookup, the ResourceFile built for
     * relative paths, and recording the committed template, so all of them refer to the same list.
     */
    private static final String RESOURCE_TYPE = ResourceType.InformationTakeoffTemplate.name();
    private static final long serialVersionUID = 1l;

    /**
     * Template chooser for this dialog: it writes new template files from a bundled default, names
     * them after the settings, and turns the owning dialog's OK button on or off as the selected
     * template becomes valid or invalid.
     */
    private static class ItoTemplatePanel
        extends AbstractTemplatePanel
    {
        private static final long serialVersionUID = 1l;
        private final ItoSettings itoSettings;

        ItoTemplatePanel( Vector<Resource> templateVector, Resource template, ItoSettings itoSettings )
        {
            super( RESOURCE_TYPE, templateVector, template );
            this.itoSettings = itoSettings;
        }

        @Override
        protected void createTemplate( File file )
        {
            if ( file != null ) {
                // The bundled resource name is a localized base name plus the extension implied by
                // the target file: a target ending in xlsx loads "<base>.xlsx", and any other
                // target loads "<base>.xls". Because the name is relative, it resolves against the
                // package of ItoReportDialog.
                String template = ItoPlugin.getInstance().getString( "ItoReportDialog.DefaultTemplate" ) + "." + ( FileTypeFilter
                    .isXlsx( file ) ? "xlsx" : "xls" );
                InputStream is = ItoReportDialog.class.getResourceAsStream( template );
                ItoReport report;
                // Any exception while reading the bundled stream falls back to an empty report in
                // the target's format, so a default template is still written and saved to the
                // chosen file.
                try {
                    report = new ItoReport( is, itoSettings );
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                    report = new ItoReport( itoSettings, FileTypeFilter.isXlsx( file ) ? AbstractExcelReport.Format.xlsx
                        : AbstractExcelReport.Format.xls );
                }
                report.writeDefaultTemplate();
                report.save( this, file, false );
            }
        }

        @Override
        protected String getDefaultTemplateNameNoExtension()
        {
            // Only the localized word is lower-cased. For example, settings named "Walls" with the
            // word "Template" give "Walls_template".
            String text = ItoPlugin.getInstance().getString( "ItoReportDialog.ItoTemplatePanel.Template" ).toLowerCase();
            return itoSettings.getName() + "_" + text;
        }

        @Override
        protected void setIsValidTemplate( boolean validTemplate )
        {
            // The cast assumes this panel only ever sits inside a ReportSettingsPanel. Before it
            // is added to a parent, or before the back reference is set, validity changes are
            // ignored, which is why the dialog constructor sets the initial OK state itself.
            ReportSettingsPanel parent = ( ReportSettingsPanel )getParent();
            if ( parent != null && parent.itoReportDialog != null ) {
                parent.itoReportDialog.getOkButton().setEnabled( validTemplate );
            }
        }

        @Override
        public File getTemplateFolder()
        {
            // Falls back to the plugin's default template folder when the superclass reports none.
            File folder = super.getTemplateFolder();
            if ( folder == null ) {
                folder = ItoPlugin.getInstance().getDefaultTemplateFolder();
            }
            return folder;
        }
    }

    /**
     * Settings panel committed by the dialog. It keeps the plain/template choice and the template
     * list, and writes both to the ItoSettings on commit.
     */
    static class ReportSettingsPanel
        extends CommitablePanel
        implements ItemListener
    {
        private static final long serialVersionUID = 1l;
        private final ItoSettings itoSettings;
        private final JLabel plainReportLabel;
        private final JLabel templateReportLabel;
        private final JRadioButton plainReportRadioButton;
        private AbstractTemplatePanel templatePanel;
        private final JRadioButton templateReportRadioButton;
        /**
         * Null until the dialog calls setItoReportdialog, so it must not be used from the
         * constructor.
         */
        private ItoReportDialog itoReportDialog;

        ReportSettingsPanel( ItoSettings itoSetting )
        {
            itoSettings = itoSetting;
            final ItoPlugin plugin = ItoPlugin.getInstance();

            plainReportLabel = new JLabel( plugin.getString( "ItoReportDialog.plainReportRadioButton.Name" ) );
            plainReportLabel.setToolTipText( plugin.getString( "ItoReportDialog.plainReportRadioButton.Tooltip" ) );
            templateReportLabel = new JLabel( plugin.getString( "ItoReportDialog.templateReportRadioButton.Name" ) );
            templateReportLabel.setToolTipText( plugin.getString( "ItoReportDialog.templateReportRadioButton.Tooltip" ) );

            final ButtonGroup buttonGroup = new ButtonGroup();
            // Both buttons use the EXCEL format. Their visible captions are the separate JLabels
            // placed in the column to their left.
            plainReportRadioButton = new FormatCheckBox( ReportingSettings.ReportFormat.EXCEL );
            plainReportRadioButton.setToolTipText( plugin.getString( "ItoReportDialog.plainReportRadioButton.Tooltip" ) );
            plainReportRadioButton.setFocusPainted( false );
            plainReportRadioButton.addItemListener( this );
            buttonGroup.add( plainReportRadioButton );

            templateReportRadioButton = new FormatCheckBox( ReportingSettings.ReportFormat.EXCEL );
            templateReportRadioButton
                .setToolTipText( plugin.getString( "ItoReportDialog.templateReportRadioButton.Tooltip" ) );
            templateReportRadioButton.setFocusPainted( false );
            templateReportRadioButton.addItemListener( this );
            buttonGroup.add( templateReportRadioButton );

            final Resource template = itoSetting.getTemplateResource();
            final File folder = plugin.getDefaultTemplateFolder();
            final FileTypeFilter filter = FileTypeFilter.ALL_EXCEL_FILES_FILTER;
            final List<Resource> templates = RecentResourceUtils.getRecentResources( folder, filter, RESOURCE_TYPE );
            final Vector<Resource> templateVector = new Vector<Resource>( templates );
            // The current template is added only if the recent list holds neither it nor its
            // absolute form. For example, a relative "t.xlsx" that the list already holds as its
            // absolute path is not added twice.
            if ( template instanceof ResourceFile ) {
                final File file = ( ( ResourceFile )template ).getFile();
                ResourceFile absolute = null;
                if ( file != null && !file.isAbsolute() ) {
                    absolute = new ResourceFile( file.getAbsoluteFile(), RESOURCE_TYPE );
                }
                if ( !templateVector.contains( template ) && !templateVector.contains( absolute ) ) {
                    templateVector.add( template );
                }
            } else if ( !templateVector.contains( template ) ) {
                templateVector.add( template );
            }
            templatePanel = new ItoTemplatePanel( templateVector, template, itoSetting );
            // No button is selected yet, so the panel starts disabled. Selecting a button below
            // fires itemStateChanged, which sets the real state; this only works because both
            // listeners are already registered.
            templatePanel.setEnabled( templateReportRadioButton.isSelected() );

            initialize();
            if ( itoSetting.isPlainReport() ) {
                plainReportRadioButton.setSelected( true );
            } else {
                templateReportRadioButton.setSelected( true );
            }
        }

        @Override
        public void cancel()
        {
        }

        @Override
        public boolean commit()
        {
            // In plain mode the full set of Excel saving filters stays in place. In template mode
            // saving is limited to the one filter matching the template's type, and the template
            // is recorded as the newest recent resource at index 0.
            final boolean templateReport = templateReportRadioButton.isSelected();
            FileTypeFilter[] filters = FileTypeFilter.EXCEL_FILE_FILTERS_FOR_SAVING;
            if ( templateReport ) {
                final Resource template = getTemplate();
                filters = new FileTypeFilter[] { FileTypeFilter.getExcelFilter( template ) };
                if ( template != null ) {
                    itoSettings.setTemplateResourse( template );
                    RecentResource.addRecentResources( RESOURCE_TYPE, 0, template );
                }
            }
            itoReportDialog.setFilters( filters );
            // Stored in both modes, so the plain-report flag always reflects the button state at
            // commit.
            itoSettings.setPlainReport( !templateReport );
            // Always accepts, so committing never keeps the dialog open.
            return true;
        }

        private Resource getTemplate()
        {
            return templatePanel.getTemplate();
        }

        private void initialize()
        {
            final String borderName = ItoPlugin.getInstance().getString( "ItoReportDialog.ReportOptions" );
            setBorder( BorderFactory.createTitledBorder( borderName ) );
            // Rows start at gridy 1 because gridy is incremented before the first row is added,
            // and column 0 is never used. Labels go in column 1 and buttons in column 2; the
            // template panel spans both columns and takes all spare space.
            final GridBagConstraints gbc = new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 );
            setLayout( new GridBagLayout() );

            // Plain report
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 1;
            gbc.gridx = 1;
            gbc.gridy++;
            gbc.insets = new Insets( 5, 5, 5, 5 );
            add( plainReportLabel, gbc );
            gbc.gridx = 2;
            add( plainReportRadioButton, gbc );

            // Template report
            gbc.gridy++;
            gbc.gridx = 1;
            add( templateReportLabel, gbc );
            gbc.gridx = 2;
            add( templateReportRadioButton, gbc );

            // Template
            gbc.gridy++;
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridwidth = 2;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            add( templatePanel, gbc );
        }

        @Override
        public void itemStateChanged( ItemEvent e )
        {
            // Fires on selection and deselection of either button, so it reads the current state
            // rather than the event.
            final boolean enabled = templateReportRadioButton.isSelected();
            templatePanel.setEnabled( enabled );
        }

        void setItoReportdialog( ItoReportDialog itoReportDialog )
        {
            this.itoReportDialog = itoReportDialog;
        }
    }

    /**
     * The superclass receives the stored report title, the plugin's last reporting folder, and the
     * plugin itself.
     */
    ItoReportDialog( ItoSettings itoSetting )
    {
        super( ItoPlugin.getInstance().getString( "ItoReportDialog.TITLE" ), new ReportSettingsPanel( itoSetting ),
            itoSetting.getReportTitle(), ItoPlugin.getInstance().getLastReportingFolder(), ItoPlugin.getInstance() );
        // Must be set before any commit or template validity callback, since both reach the dialog
        // through this link.
        getCommitablePanel().setItoReportdialog( this );
        // In template mode OK starts enabled only if a stored template exists; in plain mode the
        // superclass default is left alone.
        if ( !itoSetting.isPlainReport() ) {
            final Resource template = itoSetting.getTemplateResource();
            getOkButton().setEnabled( template != null && template.exists() );
        }
    }

    ItoSettings getSettings()
    {
        // Returns the same ItoSettings instance that commit writes into.
        return getCommitablePanel().itoSettings;
    }

    public boolean isUseTemplate()
    {
        return getCommitablePanel().templateReportRadioButton.isSelected();
    }
}
