package com.renlerex.saf.plugins.selectionplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Action that performs Selection.removeFromSelection according to the getIncrement()
 * method. Makes it possible to create Selection change actions on the fly where ever they
 * are needed even if there is no Java class implementing them beforehand. It can also be
 * used to create somewhat more polished specialized remove from selection actions on
 * the fly. Usable only from the Java code.
 */
public abstract class RemoveFromSelectionAction extends AbstractSafAction
{
    /**
     * Serialization version for this serializable action type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A constructor to create a context specific Selection remove action.
     * The name, description and icon can be initialized using
     * the default properties file
     * using RemoveFromSelectionAction.NAME,
     * RemoveFromSelectionAction.DESCRIPTION and
     * RemoveFromSelectionAction.ICON.
     *
     * @param enabledModules the modules that this action should be enabled for.
     */
    protected RemoveFromSelectionAction(int enabledModules)
    {
        // The name, description and icon keys are resolved from the selection plugin's resource
        // bundle.
        super("RemoveFromSelectionAction.NAME", "RemoveFromSelectionAction.DESCRIPTION",
            "RemoveFromSelectionAction.ICON", SelectionPlugin.getInstance().getResources(), enabledModules);
    }

    /**
     * A constructor to create a general Selection remove action. The name, description
     * and icon can be initialized using the default properties file using
     * RemoveFromSelectionAction.NAME,
     * RemoveFromSelectionAction.DESCRIPTION and
     * RemoveFromSelectionAction.ICON.
     */
    public RemoveFromSelectionAction()
    {
        // 0 is passed on as the enabled modules value of the general-purpose action.
        this(0);
    }

    /**
     * Defines the entities that will be removed from the selection.
     *
     * @return the entities that will be removed from the selection.
     */
    public abstract Collection getIncrement();

    /**
     * Performs the action. Removes the entities returned by the getIncrement()
     * method from the selection.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        // The increment is recomputed on each invocation, and the call runs on the thread that
        // fired the action.
        SelectionPlugin.getInstance().removeFromSelection(getIncrement());
    }
}
