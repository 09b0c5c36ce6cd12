package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.AbstractSafAction;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup menu. Separators are only added if the last item is not a separator.
 */
public class SafPopupMenu
	extends JPopupMenu
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Heavyweight popups get their own native window, so the menu can appear above heavyweight
	 * components.
	 */
	public SafPopupMenu()
	{
		// use heavyweight popups
		setLightWeightPopupEnabled(false);
	}
	
	/**
	 * @param actions Actions, Action[] Each action is checked on if it requires the modules
	 *            available in the current license and is not added if it doesn't
	 */
	public final void add(Action[] actions)
	{
		for (int i = 0; i < actions.length; i++) {
			add(actions[i]);
		}
	}
	
	/**
	 * Adds all given menu items.
	 * 
	 * @param items Menu items, JMenuItem[]
	 */
	public final void add(JMenuItem[] items)
	{
		for (int i = 0; i < items.length; i++) {
			add(items[i]);
		}
	}
	
	@Override
	public final JMenuItem add(Action action)
	{
		// Null actions, and AbstractSafAction instances without enough modules, are not added. A
		// detached JMenuItem is returned so callers never receive null.
		boolean ok = action != null;
		if (action instanceof AbstractSafAction) {
			ok = ((AbstractSafAction)action).isEnoughModules();
		}
		
		if (ok) {
			return super.add(action);
		}
		
		return new JMenuItem();
	}
	
	@Override
	public void addSeparator()
	{
		// Check that there are no subsequent separators
		int count = getComponentCount();
		Component prev = (count > 0 ? getComponent(count - 1) : null);
		if (!(prev instanceof Separator)) {
			super.addSeparator();
		}
	}
}
