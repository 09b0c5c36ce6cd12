/*
 * A base class for actions that act on a ThreeDView: it stores the view and takes names and icons
 * from the 3D plugin's resources. Its performAction moves keyboard focus to the view's canvas and
 * fires an ACTION_SELECTED property change. Subclasses call it first, before doing their own work.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

abstract class ThreeDViewAction extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;

    protected final ThreeDView view;

    protected ThreeDViewAction(ThreeDView view, String resourceName, int allowedModes)
    {
        super(resourceName, Java3dPlugin.getInstance().getResources(), allowedModes);
        this.view = view;
    }

    private ThreeDViewAction(ThreeDView view, String resourceName, String tooltipResourceName, String iconResourceName,
        int allowedModes)
    {
        super(resourceName, tooltipResourceName, iconResourceName, Java3dPlugin.getInstance().getResources(),
            allowedModes);
        this.view = view;
    }

    /**
     * Takes the name, tooltip and icon directly instead of looking them up in resources.
     */
    protected ThreeDViewAction(ThreeDView view, String name, String tooltip, Icon icon, int allowedModes)
    {
        super(name, tooltip, icon, allowedModes);
        this.view = view;
    }

    @Override
    public void performAction(ActionEvent actionEvent)
    {
        // Focus goes to the canvas so that later key input reaches the 3D view rather than the
        // control that triggered the action.
        view.getCanvasPanel().getCanvas().requestFocus();
        firePropertyChange("ACTION_SELECTED", Boolean.FALSE, Boolean.TRUE);
    }
}
