/*
 * Edits one ItoSettings: its name, HTML description, grouping flag, filter table and list of
 * plugin tasks. The constructor stores the settings before building the task editor panel, because
 * that panel reads them while it is being constructed; the filter panel is built afterwards.
 * Controls are filled from the settings in getCustomComponent. okPressed copies every control's
 * value back into the settings and hands them to the plugin as the current model. Default tasks
 * depend on the live filters, which yield the domains for a single discipline task. The OK button
 * follows whether the name field holds non-blank text.
 */
package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.FilterTablePanel;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.PluginTaskEditorPanel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.RulesetPluginTask;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.DisciplinePluginTask;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ItoSettingsDialog
    extends OkCancelDialog
{

    /**
     * Non-static inner class, because it reads the outer dialog's settings and filter panel.
     */
    private final class ItoPluginTaskEditorPanel
        extends PluginTaskEditorPanel
    {
        /**
         * Adds one ruleset task chosen from a file dialog, then lets the user edit it when the
         * task is editable.
         */
        private final class AddRulesetTaskAction
            extends NewTaskAction
        {
            private static final long serialVersionUID = 1l;

            private AddRulesetTaskAction()
            {
                super( "ItoSettingsDialog.AddRulesetTaskAction", ItoPlugin.getInstance().getResources() );
                setEnabled( true );
            }

            @Override
            public Collection<PluginTask> newTasks( ActionEvent e )
            {
                String title = ItoPlugin.getInstance().getString( "ItoSettingsDialog.AddRulesetTaskAction.TITLE" );
                final SafOpenDialog fc =
                    new SafOpenDialog( ItoSettingsDialog.this, title, ResourceType.Ruleset.name(),
                        CheckingPlugin.RULE_SET_FILTER );
                // Only one ruleset at a time. The chooser opens in the checking plugin's default
                // model path.
                fc.setMultiSelectionEnabled( false );
                final CheckingPlugin checkingPlugin = CheckingPlugin.getInstance();
                fc.setDefaultDirectory( checkingPlugin.getDefaultModelPath() );
                if ( fc.showOpenDialog() == JFileChooser.APPROVE_OPTION ) {
                    Resource resource = fc.getSelectedResource();
                    RulesetPluginTask currentTask = new RulesetPluginTask( resource );
                    // Non-editable tasks are added straight away, without showing an edit dialog.
                    if ( !currentTask.isEditable() ) {
                        return Arrays.<PluginTask> asList( currentTask );
                    }

                    TaskEditDialog dialog = new TaskEditDialog( currentTask, true );
                    // Centres the edit dialog over the window that fired the action.
                    Ui.setLocationRelativeToComponent( dialog, getWindowComponentFromEvent( e ), 0.5, 0.5, true );
                    dialog.setVisible( true );
                    // An editable task is added only when the edit dialog reports OK_BUTTON. Any
                    // other result discards it.
                    if ( dialog.getButton() == OkCancelDialog.OK_BUTTON ) {
                        return Arrays.<PluginTask> asList( currentTask );
                    }
                }
                // Reached when the chooser is cancelled or the edit dialog is not confirmed with
                // OK; an empty collection adds nothing.
                return Collections.emptyList();
            }
        }

        private static final long serialVersionUID = 1l;
        private final AddRulesetTaskAction addRulesetTaskAction;

        private ItoPluginTaskEditorPanel()
        {
            addRulesetTaskAction = new AddRulesetTaskAction();
            // The outer constructor assigns settings before creating this panel, so this check
            // only skips a null settings argument.
            if ( settings != null ) {
                setTasks( settings.getPluginTasks(), new ArrayList<PluginTask>(), true );
            }
        }

        @Override
        protected Collection<PluginTask> getDefaultTasks()
        {
            // Collects the settings' default tasks and strips every DisciplinePluginTask. It then
            // adds one new discipline task built from the domains of the current filters, unless
            // those domains include ANY. For example, filters limited to two domains yield one
            // task for those two, while filters that include ANY yield none.
            final HashSet<PluginTask> set = new HashSet<PluginTask>();
            settings.getDefaultPluginTasks( set );
            Iterator<PluginTask> iter = set.iterator();
            while ( iter.hasNext() ) {
                if ( iter.next() instanceof DisciplinePluginTask ) {
                    iter.remove();
                }
            }
            Collection<BuildingIndustryDomains> domains = FilteringUtils.getDomains( itoFilter.getFilters() );
            if ( !domains.contains( BuildingIndustryDomains.ANY ) ) {
                set.add( new DisciplinePluginTask( domains ) );
            }
            return set;
        }

        @Override
        protected ArrayList<NewTaskAction> getNewTaskActions()
        {
            // Keeps the superclass actions and appends the ruleset action after them.
            ArrayList<NewTaskAction> newTaskActions = super.getNewTaskActions();
            newTaskActions.add( addRulesetTaskAction );
            return newTaskActions;
        }

        /**
         * Task edits need no immediate reaction; the result is read only in okPressed.
         */
        @Override
        protected void taskChanged( PluginTask currentTask )
        {

        }

        @Override
        protected void tasksChanged( List<PluginTask> tasks )
        {

        }
    }

    private static final long serialVersionUID = 1l;
    private final HtmlEditorPanel descriptionPanel = new HtmlEditorPanel( true );
    private JRadioButton disableGroupingRadioButton;
    private final FilterTablePanel itoFilter;
    private JRadioButton enableGroupingRadioButton;

    private final ItoSettings settings;

    /**
     * Name field. Its text also decides whether OK is enabled.
     */
    private final JTextField settingsTF = new JTextField();
    private final ItoPluginTaskEditorPanel pluginTaskEditorPanel;

    public ItoSettingsDialog( ItoSettings settings )
    {
        super( ItoPlugin.getInstance().getString( "ItoSettingsDialog.TITLE" ) );
        this.settings = settings;
        pluginTaskEditorPanel = new ItoPluginTaskEditorPanel();

        itoFilter =
            new FilterTablePanel( settings.getFilters(), new JLabel( ItoPlugin.getInstance().getString(
                "ItoSettingsDialog.Filter.Description" ) ), ClassSelectionDialog.ContainerOption.Classifiable_Containers );
        // All four filter actions are switched on, so the filter table can be edited, loaded,
        // saved and pruned.
        itoFilter.getAddFilterAction().setEnabled( true );
        itoFilter.getOpenFilterAction().setEnabled( true );
        itoFilter.getSaveFilterAsAction().setEnabled( true );
        itoFilter.getRemoveFilterAction().setEnabled( true );
        descriptionPanel.setEditable( true );
        descriptionPanel.setPromptText( SaeRes.getString( "Default.Description" ) );
        initialize();
        settingsTF.addKeyListener( new KeyAdapter() {
            @Override
            public void keyReleased( KeyEvent e )
            {
                // Checks the trimmed text: a name of only spaces disables OK.
                getOkButton().setEnabled( settingsTF.getText().trim().length() > 0 );
            }
        } );
    }

    /**
     * Refills the name, description and grouping controls from the settings on each call. The
     * grouping buttons are created here, so those fields stay null until this runs.
     */
    @Override
    protected JComponent getCustomComponent()
    {
        final ItoPlugin plugin = ItoPlugin.getInstance();
        settingsTF.setText( settings.getName() );
        JLabel nameLabel = new JLabel( plugin.getString( "ItoSettingsDialog.Name" ) );

        descriptionPanel.setText( settings.getDescription() );
        JLabel descriptionLabel = new JLabel( plugin.getString( "ItoSettingsDialog.Description" ) );

        enableGroupingRadioButton =
            new JRadioButton( plugin.getString( "ItoSettingsDialog.enableGroupingRadioButton.Name" ) );
        enableGroupingRadioButton.setToolTipText( plugin
            .getString( "ItoSettingsDialog.enableGroupingRadioButton.Tooltip" ) );
        enableGroupingRadioButton.setFocusable( false );
        disableGroupingRadioButton =
            new JRadioButton( plugin.getString( "ItoSettingsDialog.disableGroupingRadioButton.Name" ) );
        disableGroupingRadioButton.setToolTipText( plugin.getString( "ItoSettingsDialog.disableGroupingRadioButton.Tooltip" ) );
        disableGroupingRadioButton.setFocusable( false );
        final ButtonGroup groupingButtonGroup = new ButtonGroup();
        groupingButtonGroup.add( enableGroupingRadioButton );
        groupingButtonGroup.add( disableGroupingRadioButton );
        // Exactly one grouping button ends up selected, matching the stored flag.
        enableGroupingRadioButton.setSelected( settings.isUseGrouping() );
        disableGroupingRadioButton.setSelected( !settings.isUseGrouping() );

        final JLabel filterLabel = new JLabel( plugin.getString( "ItoSettingsDialog.Filter.Name" ) );
        filterLabel.setToolTipText( plugin.getString( "ItoSettingsDialog.Filter.Tooltip" ) );

        final JLabel pluginTaskLabel = new JLabel( plugin.getString( "ItoSettingsDialog.ItoPluginTasks.Label" ) );
        pluginTaskLabel.setToolTipText( plugin.getString( "ItoSettingsDialog.ItoPluginTasks.Tooltip" ) );

        final JPanel buttonPanel = new JPanel( new GridBagLayout() );
        final GridBagConstraints buttonGbc = new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 0, 0, 30 ), 0, 0 );
        buttonPanel.add( enableGroupingRadioButton, buttonGbc );
        buttonGbc.gridx = 0;
        buttonGbc.gridy++;
        buttonGbc.insets.top = 5;
        buttonGbc.weightx = 1.0;
        buttonPanel.add( disableGroupingRadioButton, buttonGbc );

        JPanel mainPanel = new JPanel( new GridBagLayout() );
        // Labels fill rows 0, 1, 3 and 4 of column 0. Row 2 holds the unlabelled grouping buttons.
        // The 30-pixel top inset set here also applies to the task label below.
        GridBagConstraints left =
            new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets( 0, 0, 10, 10 ), 0, 0 );
        mainPanel.add( nameLabel, left );
        left.gridy++;
        mainPanel.add( descriptionLabel, left );
        left.gridy = 3;
        left.insets.top = 30;
        mainPanel.add( filterLabel, left );
        left.gridy++;
        mainPanel.add( pluginTaskLabel, left );

        // Column 1 stretches horizontally. Rows with weighty 1.0 (description, filter and tasks)
        // share the spare height, while the name field and the grouping buttons keep their
        // preferred height.
        GridBagConstraints right =
            new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets( 0, 0, 10, 0 ), 0, 0 );
        Ui.setPreferredWidth( settingsTF, 300 );
        mainPanel.add( settingsTF, right );
        right.gridy++;
        right.weighty = 1.0;
        mainPanel.add( descriptionPanel, right );
        right.gridx = 1;
        right.weighty = 0.0;
        right.gridy++;
        mainPanel.add( buttonPanel, right );
        right.gridy++;
        right.weighty = 1.0;
        mainPanel.add( itoFilter, right );
        right.gridy++;
        // The last row drops the bottom gap.
        right.insets.bottom = 0;
        mainPanel.add( pluginTaskEditorPanel, right );
        return mainPanel;
    }

    @Override
    protected void okPressed()
    {
        // The superclass runs first; after that the name is stored exactly as typed, without
        // trimming. The settings are passed to setCurrentModel before their filters are replaced
        // with the filter table's contents.
        super.okPressed();
        settings.setName( settingsTF.getText() );
        settings.setDescription( descriptionPanel.getText() );
        settings.setUseGrouping( enableGroupingRadioButton.isSelected() );
        settings.setPluginTasks( pluginTaskEditorPanel.getTasks() );
        ItoPlugin.getInstance().setCurrentModel( settings );
        settings.setFilters( itoFilter.getFilters() );
    }
}
