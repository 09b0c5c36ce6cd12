/*
 * Brings a given view into the current perspective from a menu or toolbar. The constructor fills
 * the action's name and tooltip from localized resource patterns formatted with the view's name,
 * and adds the view's icon if it has one. actionPerformed asks the application's perspective panel
 * to show the view, and asks again if the panel is still empty afterwards.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.Perspective;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Action to show the selected view
 */
public class ShowViewAction
    extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    private final IView       view;

    /**
     * Constructor
     * 
     * @param view
     */
    public ShowViewAction( IView view )
    {
        this.view = view;

        String name =
            MessageFormat.format( Application.getResources().getString( "ShowViewAction.NAME" ), view.getName() );
        String desc =
            MessageFormat.format( Application.getResources().getString( "ShowViewAction.SHORT_DESCRIPTION" ),
                view.getName() );
        // Only the name is upper-cased; the tooltip keeps the resource's casing.
        putValue( Action.NAME, name != null ? name.toUpperCase() : name );
        putValue( Action.SHORT_DESCRIPTION, desc );

        Icon icon = view.getIcon();
        if( icon != null )
        {
            putValue( Action.SMALL_ICON, icon );
        }
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        // A disabled view makes the action do nothing.
        if( view.isEnabled() )
        {
            Perspective perspective = Application.getApplication().getPerspective();
            PerspectivePanel perspectivePanel = perspective.getPerspectivePanel();
            // The second argument is the negation of isUndockable, so an undockable view is first
            // shown with false there.
            perspectivePanel.showView(view, !view.isUndockable(), false);
            // If the panel holds no view after the first call, the view is shown again with the
            // second argument true, so the perspective is not left blank.
            if ( perspectivePanel.isEmpty() ) // all views closed
            {
                perspectivePanel.showView( view, true, false );   
            }
        }
    }
}
