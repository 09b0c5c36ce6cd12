package com.renlerex.saf.plugins.selectionplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Action that performs Selection.addToSelection() according to the abstract getIncrement()
 * method. Makes it possible to create Selection change actions on the fly where ever they
 * are needed even if there is no Java class implementing them beforehand. It can also be
 * used to create somewhat more polished specialized Selection changing actions on the fly.
 * Usable only from the Java code.
 */
public abstract class AddToSelectionAction extends AbstractSafAction
{
    /**
     * Serialization version for this serializable action type; change it only when the serialized
     * form must stop being compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A constructor to build a context specific Selection adding action.
     * The name, description and icon can be initialized using
     * the default properties file
     * using AddToSelectionAction.NAME,
     * AddToSelectionAction.DESCRIPTION and
     * AddToSelectionAction.ICON.
     *
     * @param enabledModules the modules that this action should be enabled for.
     */
    protected AddToSelectionAction(int enabledModules)
    {
        // The three keys are looked up in the selection plugin's resource bundle, so a subclass
        // relabels the action only through those properties.
        super("AddToSelectionAction.NAME", "AddToSelectionAction.DESCRIPTION", "AddToSelectionAction.ICON",
            SelectionPlugin.getInstance().getResources(), enabledModules);
    }

    /**
     * A constructor to build a general Selection adding action. The name, description and
     * the icon can be initialized using the default properties file
     * using AddToSelectionAction.NAME,
     * AddToSelectionAction.DESCRIPTION and
     * AddToSelectionAction.ICON.
     */
    public AddToSelectionAction()
    {
        // 0 is passed on as the enabled modules value of the general-purpose action.
        this(0);
    }

    /**
     * Used to define the entities that will be added to the selection.
     *
     * @return the entities that will be added to the selection.
     */
    public abstract Collection getIncrement();

    /**
     * Performs the selection adding action using the Selection plugin's addToSelection method.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        // getIncrement() is called again on every invocation, on the thread that fires the action,
        // so the increment reflects the state at that moment.
        SelectionPlugin.getInstance().addToSelection(getIncrement());
    }
}
