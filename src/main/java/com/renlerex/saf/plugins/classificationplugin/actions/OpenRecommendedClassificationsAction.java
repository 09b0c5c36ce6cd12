/*
 * Lets the user open recommended classification files. On construction, and again on each plugin
 * state change, the enabled state is set from the session type, the user kind, the current role
 * and the recommended files. When run, the action asks the plugin for recommended files and shows
 * them sorted in a dialog. If there are none, the main user gets the plugin's ordinary open action
 * and everyone else gets a warning. The dialog from the last successful run is kept and exposed
 * through getDialog.
 */
package com.renlerex.saf.plugins.classificationplugin.actions;

import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ui.OpenRecommendedClassificationsDialog;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This action displays the open recommended classifications dialog. The dialog checks if the files exists
 * and, if so, display them and give the user possibility to open those files.
 *   
 */
public class OpenRecommendedClassificationsAction extends AbstractPluginAction<ClassificationPlugin> 
{
    private static final long serialVersionUID = 1L;

    /**
     * Dialog field.
     */
    private OpenRecommendedClassificationsDialog dialog;

    /**
     * Creates an object.
     */
    public OpenRecommendedClassificationsAction( ) {
        super( ClassificationPlugin.getInstance( ), "OpenRecommendedClassificationsAction", 1 );
        // Viewer sessions start disabled and the main user starts enabled. Any other user starts
        // enabled only when the current role holds at least one classification.
        if ( Session.isViewer( ) ) {
            setEnabled( false );
        } else if ( DefaultPlugIn.isSMCMainUser( ) ) {
            setEnabled( true );
        } else {
            setEnabled( RolePlugin.getInstance( ).getCurrentRole( ).getClassifications( false ).size( ) > 0 );
        }
    }

    @Override
    public void performAction( ActionEvent event )
    {
        Vector<StatefulResource> recommendedFiles = plugin.findRecommendedFiles( false );
        
        // With no recommended files the main user falls through to the plugin's open action, which
        // is called with a null event. Other users see a warning anchored on the classification
        // panel.
        if ( recommendedFiles.isEmpty( ) ) {
            if ( DefaultPlugIn.isSMCMainUser( ) ) {
                plugin.getOpenAction( ).actionPerformed( null );
            } else {
                String message = plugin.getString( "OpenRecommendedClassificationsAction." +
                    "NoRecommendedClassifications" );
                JOptionPane.showMessageDialog( plugin.getClassificationPanel( ), message, "", JOptionPane.WARNING_MESSAGE );
            }
        } else {
            // Sorting is in place and uses the natural ordering of StatefulResource, so the dialog
            // lists the files in that order.
            Collections.sort( recommendedFiles );
            dialog = new OpenRecommendedClassificationsDialog( recommendedFiles );
            Ui.centerInContainer( dialog, getWindowComponentFromEvent( event ) );
            dialog.setVisible( true );
        }
    }

	/**
	 * @return the dialog
	 */
	public OpenRecommendedClassificationsDialog getDialog( ) {
		// Null until a run has found at least one file; after that, the dialog from the most
		// recent such run.
		return dialog;
	}

    @Override
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {
        // The main user's enabled state is left as the constructor set it. Anyone else is enabled
        // only when there is at least one recommended file and a model is loaded.
        if (!DefaultPlugIn.isSMCMainUser( )) {
            setEnabled(
                ClassificationPlugin.getInstance( ).findRecommendedFiles( false ).size( ) > 0 &&
                ProductModelHandlingPlugin.getInstance( ).isModel( ) );
        }
    }
}
