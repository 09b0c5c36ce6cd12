package com.renlerex.saf.core;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A JMenu with a heavyweight popup that only adds actions whose required modules are available.
 */
public class SafMenu
    extends JMenu
{
    /**
     * Serial UID for serializing this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create a new empty menu
     * 
     * @param name Name of the menu
     */
    public SafMenu(String name)
    {
        super(name);
        // Heavyweight popup, so the menu is not hidden behind heavyweight components.
        getPopupMenu().setLightWeightPopupEnabled(false);
    }

    /**
     * Add actions. If action is null, a separator is added instead.
     * 
     * @param actions array of Action instances.
     */
    public final void add(Action[] actions)
    {
        for (int i = 0; i < actions.length; i++)
        {
            if (actions[i] == null)
            {
                // A null entry becomes a separator.
                addSeparator();
            }
            else
            {
                add(actions[i]);
            }
        }
    }

    /*
     * @see javax.swing.JMenu#add(javax.swing.Action)
     */
    @Override
    public final JMenuItem add(Action action)
    {
        final boolean isCurrentConfigurationOk;
        if (action instanceof AbstractSafAction)
        {
            AbstractSafAction safAction = (AbstractSafAction)action;
            // SAF actions need enough modules. Any other action only needs to be non-null.
            isCurrentConfigurationOk = safAction.isEnoughModules();
        }
        else
        {
            isCurrentConfigurationOk = action != null;
        }
        if (isCurrentConfigurationOk)
        {
            return super.add(action);
        }
        else
        {
            // A rejected action yields a fresh item that is never added to the menu, so callers
            // still get a non-null result.
            return new JMenuItem();
        }
    }
}
