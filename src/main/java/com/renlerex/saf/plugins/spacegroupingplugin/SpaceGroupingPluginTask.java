/*
 * Defines a plugin task that counts as complete once the current product model has at least one
 * space with a value in the "spaceGrouping" classification. Completeness is recomputed by
 * checkIsComplete whenever a space grouping or classification plugin state event arrives.
 * Triggering the task builds a new wizard dialog, so its buttons reflect whether that
 * classification is loaded at that moment. Without the classification, the wizard offers to open a
 * classification file. With it, the wizard offers the plugin's settings action and the space
 * grouping view. A click on any of those buttons also closes the dialog.
 */
package com.renlerex.saf.plugins.spacegroupingplugin;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SpaceGroupingPluginTask
    extends PluginTask
{
    private static final long serialVersionUID = 1324791769108964443L;

    @Override
    public PluginTask clone( Map<Entity, Entity> oldToNewRuleMap )
    {
        // Builds a fresh task and copies this task's state into it through set.
        SpaceGroupingPluginTask copy = new SpaceGroupingPluginTask();
        copy.set( this );
        return copy;
    }

    @Override
    public void plugInChanged( PluginStateChangedEvent changeEvent )
    {
        // Other plugin events are ignored; these two trigger a fresh check against the current
        // model.
        if( changeEvent instanceof SpaceGroupingPluginStateChangedEvent
            || changeEvent instanceof ClassificationPluginStateChangedEvent )
        {
            checkIsComplete();
        }
    }

    /**
     * Dialog that shows the task's icon, name and description above the action buttons. It also
     * listens to its own buttons, so a click on any action button hides it.
     */
    private final class SpaceGroupingWizard
        extends OkCancelDialog
        implements ActionListener
    {
        private static final long serialVersionUID = 1;

        /**
         * Action that brings the classification view forward and lets the user pick classification
         * files to open. A space grouping file is preselected when the chooser's current directory
         * holds one.
         */
        private final class OpenSpaceGroupingClassification
            extends AbstractSafAction
        {
            private static final long serialVersionUID = 1;

            private OpenSpaceGroupingClassification()
            {
                super( "SpaceGroupingPluginTask.OpenSpaceGroupingClassification",
                    SpaceGroupingPlugin.getInstance().getResources(),
                    1 );
                setEnabled( true );
            }

            @Override
            public void performAction( ActionEvent e )
            {
                ClassificationPlugin cp = ClassificationPlugin.getInstance();
                Application.getApplication().getPerspective().showView( cp.getView() );

                // The file dialog is parented to the classification panel when that panel is on
                // screen, otherwise to the main frame; the same parent is passed on to
                // openClassifications.
                Component parent = cp.getClassificationPanel().isShowing() ?
                    cp.getClassificationPanel() :
                    Application.getApplication().getFrame();
                SafOpenDialog dialog = new SafOpenDialog( parent,
                    SpaceGroupingPlugin.getInstance().getString(
                        "SpaceGroupingPluginTask.OpenSpaceGroupingClassification" ),
                    ResourceType.Classification.name(),
                    ClassificationPlugin.CLASSIFICATION_FILTER );
                dialog.setDefaultDirectory( cp.getClassificationFolder() );

                // Preselect a space grouping classification file if one is present
                JFileChooser chooser = dialog.getFileChooser();
                // Only the chooser's current directory is searched, and the search stops at the
                // first name with either suffix. File.listFiles gives no guaranteed order, so with
                // several matches which one is preselected is not fixed.
                File dir = chooser.getCurrentDirectory();
                if( dir != null )
                {
                    loop: for ( File file : dir.listFiles() )
                    {
                        if( file.getName().endsWith( "spaceGrouping.classification" ) ||
                            file.getName().endsWith( "Tilaryhmittely.classification" ) )
                        {
                            chooser.setSelectedFile( file );
                            break loop;
                        }
                    }
                }
                // Nothing is opened unless the user approves and the dialog returns a non-null
                // selection.
                if( dialog.showOpenDialog() == JFileChooser.APPROVE_OPTION )
                {
                    List<Resource> selectedResources = dialog.getSelectedResources();
                    if( selectedResources != null )
                        cp.openClassifications( parent, selectedResources );
                }
            }
        }

        /**
         * Action that shows the space grouping view, doing nothing while no "spaceGrouping"
         * classification is loaded.
         */
        private final class ShowSpaceGroupingView
            extends AbstractSafAction
        {
            private static final long serialVersionUID = 1;

            protected ShowSpaceGroupingView()
            {
                super( "SpaceGroupingPluginTask.ShowSpaceGroupingView",
                    SpaceGroupingPlugin.getInstance().getResources(),
                    1 );
                setEnabled( true );
            }

            @Override
            public void performAction( ActionEvent e )
            {
                if( ClassificationPlugin.getInstance().getClassification(
                    "spaceGrouping" ) != null )
                    Application.getApplication().getPerspective().showView(
                        SpaceGroupingPlugin.getInstance().getView() );
            }
        }

        /**
         * Buttons are created lazily by their getters and then reused, so actionPerformed can
         * recognise them by identity.
         */
        private JButton openClassificationButton = null;
        private JButton spaceGroupingViewButton = null;
        private JButton spaceGroupingSettingButton = null;

        /**
         * Both actions are created once per wizard instance.
         */
        private final OpenSpaceGroupingClassification openSpaceGroupingClassificationAction =
            new OpenSpaceGroupingClassification();
        private final ShowSpaceGroupingView openSpaceGroupingViewAction =
            new ShowSpaceGroupingView();

        public SpaceGroupingWizard()
        {
            super( Application.getApplication().getFrame(), SpaceGroupingPlugin.getInstance()
                .getString( "SpaceGroupingPluginTask.TITLE" ) );
            initialize();
            this.pack();
            this.setResizable( false );
        }

        /**
         * Always returns three buttons: the open-classification button when no "spaceGrouping"
         * classification is loaded or the settings button when one is, then the view button, then
         * cancel. Example: with the classification loaded the dialog shows settings, view and
         * cancel.
         */
        @Override
        protected Vector<JButton> getButtons()
        {
            Vector<JButton> buttons = new Vector<JButton>();

            if( ClassificationPlugin.getInstance().getClassification(
                "spaceGrouping" ) == null )
                buttons.add( ( getOpenClassificationButton() ) );
            else
                buttons.add( ( getSpaceGroupingSettingButton() ) );
            buttons.add( getOpenSpaceGroupingView() );
            buttons.add( getCancelButton() );

            return buttons;
        }
        /**
         * Content is taken from the outer SpaceGroupingPluginTask: its icon and name on top, its
         * description in an HTML panel below.
         */
        @Override
        protected JComponent getCustomComponent()
        {
            JPanel panel = new JPanel( new BorderLayout( 10, 10 ) );

            JLabel nameLabel = new JLabel( SpaceGroupingPluginTask.this.getIcon(), SwingConstants.LEFT );
            nameLabel.setText( SpaceGroupingPluginTask.this.getName() );
            panel.add( nameLabel, BorderLayout.NORTH );

            HtmlEditorPanel descriptionPanel = new HtmlEditorPanel( false, true );
            descriptionPanel.setText( SpaceGroupingPluginTask.this.getDescription() );
            panel.add( descriptionPanel, BorderLayout.CENTER );

            return panel;
        }

        private JButton getOpenClassificationButton()
        {
            if( openClassificationButton == null )
            {
                openClassificationButton = new JButton( openSpaceGroupingClassificationAction );
                openClassificationButton.addActionListener( this );
            }
            return openClassificationButton;
        }

        private JButton getSpaceGroupingSettingButton()
        {
            if( spaceGroupingSettingButton == null )
            {
                // Wraps the action returned by the plugin's getShowPreferencesAction, so the
                // button runs that action and then also reaches actionPerformed.
                spaceGroupingSettingButton = new JButton( SpaceGroupingPlugin.getInstance()
                    .getShowPreferencesAction() );
                spaceGroupingSettingButton.addActionListener( this );
            }
            return spaceGroupingSettingButton;
        }

        private JButton getOpenSpaceGroupingView()
        {
            if( spaceGroupingViewButton == null )
            {
                spaceGroupingViewButton = new JButton( openSpaceGroupingViewAction );
                spaceGroupingViewButton.addActionListener( this );
                // The enabled state is fixed when the button is first built. Because a new wizard
                // is made per trigger, it reflects the classification state at the moment the
                // dialog opens.
                if( ClassificationPlugin.getInstance().getClassification(
                    "spaceGrouping" ) == null )
                    spaceGroupingViewButton.setEnabled( false );
                else
                    spaceGroupingViewButton.setEnabled( true );
            }
            return spaceGroupingViewButton;
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Calling the getters here can create a button that was never shown, but such a new
            // button can never be the event source. So only real clicks on the action buttons hide
            // the dialog; the cancel button is not matched here.
            if( e.getSource() == getOpenClassificationButton() ||
                e.getSource() == getOpenSpaceGroupingView() ||
                e.getSource() == getSpaceGroupingSettingButton() )
                setVisible( false );
        }

    }

    /**
     * Scans the current model's spaces and stops at the first one to which the "spaceGrouping"
     * classification assigns a value. With no open model or no such classification it returns
     * false. Example: if only the second of three spaces is classified, the loop ends after two
     * spaces and returns true.
     */
    private boolean hasClassifiedSpace()
    {
        boolean found = false;
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        Classification classification =
            ClassificationPlugin.getInstance().getClassification(
                "spaceGrouping" );

        if( model != null && classification != null )
        {
            Enumeration<SSpace> spaces = model.getEntities( SSpace.class );
            while( !found && spaces.hasMoreElements() )
            {
                SSpace space = spaces.nextElement();
                found |= ( classification.getClassification( space ) != null );
            }
        }
        return found;
    }

    @Override
    public void checkIsComplete()
    {
        // Completion is recomputed from the model on each call rather than cached.
        this.setComplete( hasClassifiedSpace() );
    }

    @Override
    public Icon getIcon()
    {
        // The task shows the same icon as the space grouping view.
        return SpaceGroupingPlugin.getInstance().getView().getIcon();
    }

    @Override
    public String getType()
    {
        return SpaceGroupingPlugin.getInstance().getString( "SpaceGroupingPluginTask.TYPE" );
    }

    @Override
    protected String getDefaultName()
    {
        return SpaceGroupingPlugin.getInstance().getString( "SpaceGroupingPluginTask.NAME" );
    }

    @Override
    protected String getDefaultDescription()
    {
        return SpaceGroupingPlugin.getInstance().getString(
            "SpaceGroupingPluginTask.SHORT_DESCRIPTION" );
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // A new wizard is built on each trigger so its buttons match the current classification
        // state; it is centred on the main frame before being shown.
        SpaceGroupingWizard spaceGroupingDialog = new SpaceGroupingWizard();
        Component parent = Application.getApplication().getFrame();
        Ui.centerInContainer( spaceGroupingDialog, parent );
        spaceGroupingDialog.setVisible( true );
    }

    /**
     * Every instance returns the same hash code, consistent with equals, which treats any two
     * instances of the same runtime class as equal.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        return prime;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        if( getClass() != obj.getClass() )
            return false;
        return true;
    }

    /**
     * Fixed default sort priority used when ordering plugin tasks.
     */
    @Override
    protected int getDefaultSortPriority()
    {
        return 3000;
    }
}
