package com.renlerex.saf.plugins.selectionplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * The action performs Selection.setSelection() according to the getIncrement()
 * method. It makes it possible to create Selection change actions on the fly
 * where ever they are needed even if there is no Java class implementing them
 * beforehand. It can also be used to create somewhat more polished specialized
 * Selection changing actions on the fly.This action is available in the Java code.
 */
public abstract class SetToSelectionAction extends AbstractSafAction
{
    /**
     * Serialization version for this serializable action type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a context-specific Selection-changing action. The name, description and
     * icon can be initialized using the default properties file.
     *
     * @param enabledModules The modules that this action should be enabled for.
     */
    protected SetToSelectionAction(int enabledModules)
    {
        // The name, description and icon keys are resolved from the selection plugin's resource
        // bundle.
        super("SetToSelectionAction.NAME", "SetToSelectionAction.DESCRIPTION", "SetToSelectionAction.ICON",
            SelectionPlugin.getInstance().getResources(), enabledModules);
    }

    /**
     * Constructs a general Selection-changing action. The name, description and icon can
     * be initialized using the default properties file.
     */
    public SetToSelectionAction()
    {
        // 0 is passed on as the enabled modules value of the general-purpose action.
        this(0);
    }

    /**
     * Called in order to define the entities that will be selected.
     *
     * @return The entities that will be selected.
     */
    public abstract Collection getIncrement();

    /**
     * Performs the action that uses the Selection plugin's setSelection method.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        // This replaces the whole selection with the increment rather than adding to it, and the
        // increment is recomputed on each call.
        SelectionPlugin.getInstance().setSelection(getIncrement());
    }
}
