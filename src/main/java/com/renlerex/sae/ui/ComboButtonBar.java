/*
 * A toolbar pairing a button that performs the currently selected Action with a drop-down button
 * listing all actions in a ScrollPopupMenu. setActions rebuilds the menu, registers the bar as a
 * property listener on each action and selects the first entry. The selection then moves when a
 * menu item is chosen, when setSelectedAction is called, or when an action fires ACTION_SELECTED
 * with TRUE. The Style decides whether the action button shows an icon, text or both, or is
 * hidden.
 */
package com.renlerex.sae.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.ui.res.Messages;
import com.renlerex.saf.core.AbstractSafAction;

import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ComboButtonBar extends JToolBar
	implements
	ChangeListener,
	PropertyChangeListener
{
	public static enum Style
	{
		Empty, Icon, IconAndText, Text;
	}
	/**
	 * Null entries in the actions array stand for separators and are matched by identity.
	 */
	public static final Action SEPARATOR = null;
	public static final String ACTION_SELECTED = "ACTION_SELECTED";
	public static final Style EMPTY = Style.Empty;
	public static final Style ICON = Style.Icon;
	public static final Style ICON_TEXT = Style.IconAndText;
	public static final Style TEXT = Style.Text;

	public static final int ACTION_NOT_FOUND = -1;
	private static final long serialVersionUID = 1L;
	private final static Insets margins = new Insets(0, 0, 0, 0);
	private final ToolBarButton actionButton;
	private ToolBarButton dropDownButton;
	private final ScrollPopupMenu popupMenu;
	private final Style style;
	/**
	 * Longer action names are cut to itemNameLengthMax - 3 characters plus "...", and the cut name
	 * is written back into the Action itself: with 10, "Export drawings" becomes "Export ...".
	 */
	private final int itemNameLengthMax;

	private Action[] actions;
	private int selectedIndex = -1;
	/**
	 * Read whenever setIcon runs, so set it before setActions for menu items to pick it up.
	 */
	private boolean useLargeIcons = false;

	public ComboButtonBar(final Style style)
	{
		this(style, 100);
	}

	public ComboButtonBar(final Style style, final int itemNameLengthMax)
	{
		dropDownButton =
			new ToolBarButton(Icons.getIcon("/icons/toolbar/down_16x16.png"));
		popupMenu = new ScrollPopupMenu();
		setOpaque(false);
		this.style = style;
		this.itemNameLengthMax = itemNameLengthMax;
		final boolean hasIcon = ((style == ICON) || (style == ICON_TEXT));
		final boolean hasText = ((style == TEXT) || (style == ICON_TEXT));
		actionButton = new ToolBarButton(null, hasText, hasIcon);
		actionButton.addChangeListener(this);
		actionButton.setBorder(null);
		actionButton.setVerticalTextPosition(SwingConstants.CENTER);
		actionButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		actionButton.setMargin(margins);
		actionButton.setFocusPainted(false);
		actionButton.setVisible(style != EMPTY);
		add(actionButton, null);
		dropDownButton.addActionListener(new DropDownButtonActionListener());
		dropDownButton.addChangeListener(this);
		dropDownButton.setBorder(null);
		dropDownButton.setEnabled(false);
		dropDownButton.setFocusPainted(false);
		dropDownButton.setMargin(margins);
		final String toolTip =
			Messages.getString("ComboButtonBar.DropDownButton.ToolTip");
		dropDownButton.setToolTipText(toolTip);
		add(dropDownButton, null);
		popupMenu.setLightWeightPopupEnabled(false);
		setBorder(null);
		setBorderPainted(false);
		setFloatable(false);
		setRollover(true);
		validate();
	}

	public boolean isUseLargeIcons()
	{
		return useLargeIcons;
	}
	public void setUseLargeIcons(final boolean useLargeIcons)
	{
		this.useLargeIcons = useLargeIcons;
	}

	@Override
	public java.awt.Dimension getPreferredSize()
	{
		final java.awt.Dimension size = super.getPreferredSize();
		// Width comes from the layout; the height is fixed at 18 pixels whatever the buttons need.
		size.height = 18;
		return size;
	}

	public int findAction(final Action action)
	{
		// Scans from the end by identity, so with duplicates the last index wins; when nothing
		// matches the loop stops at -1, which equals ACTION_NOT_FOUND. setActions must have run
		// first.
		int i = actions.length;
		while (--i > -1)
		{
			if (actions[i] == action)
			{
				break;
			}
		}
		return i;
	}

	public Action[] getActions()
	{
		return actions;
	}

	public Action getRecentAction()
	{
		return (selectedIndex == -1) ? null : actions[selectedIndex];
	}

	public void setActions(final Action[] actions)
	{
		// Detaches from the previous actions so they no longer drive this bar's selection.
		if (this.actions != null)
		{
			for (final Action old : this.actions)
			{
				if (old != SEPARATOR)
				{
					old.removePropertyChangeListener(this);
				}
			}
		}
		this.actions = actions;
		popupMenu.removeAll();
		for (final Action action : actions)
		{
			if (action == SEPARATOR)
			{
				popupMenu.addSeparator();
			}
			else
			{
				// Removing first keeps a single registration even when an action appears twice or
				// was already listened to.
				action.removePropertyChangeListener(this);
				action.addPropertyChangeListener(this);

				String name = (String) action.getValue(Action.NAME);
				if ((name != null) && (name.length() > itemNameLengthMax))
				{
					name = name.substring(0, (itemNameLengthMax - 3)) + "...";
					action.putValue(Action.NAME, name);
				}

				final JMenuItem menuItem = new SelectableMenuItem(action);
				setIcon(action, menuItem);
				popupMenu.add(menuItem);
			}
		}
		if (actions.length > 0)
		{
			// selectedIndex is set before the call, so if the first entry is a separator or the
			// style is Empty it stays 0 even though setSelectedAction fails, and getRecentAction
			// then returns actions[0], which is null for a separator.
			selectedIndex = 0;
			dropDownButton.setEnabled(true);
			setSelectedAction(selectedIndex);
		}
		else
		{
			dropDownButton.setEnabled(false);
			selectedIndex = -1;
		}
	}

	private void setIcon(final Action action, final AbstractButton button)
	{
		// Only AbstractSafAction supplies icons; other actions keep whatever icon setAction gives
		// the button.
		if (action instanceof AbstractSafAction)
		{
			final AbstractSafAction safAction = (AbstractSafAction) action;
			safAction.setIcon(button, useLargeIcons);
		}
	}

	public boolean setSelectedAction(final Action action)
	{
		final int index = findAction(action);
		if (index != ACTION_NOT_FOUND)
		{
			setSelectedAction(index);
		}
		return index != ACTION_NOT_FOUND;
	}

	public boolean setSelectedAction(final int index)
	{
		boolean isSucceeded = false;

		final Action action = actions[index];
		// Separators and the Empty style are refused, leaving the previous selection; index must
		// lie within the array.
		if (action != SEPARATOR && style != EMPTY)
		{
			actionButton.setAction(action);
			setIcon(action, actionButton);
			if (style == ICON)
			{
				// ICON style drops the text that setAction copied from the action's name.
				actionButton.setText("");
			}

			selectedIndex = index;
			isSucceeded = true;
		}

		return isSucceeded;
	}

	public void stateChanged(final ChangeEvent e)
	{
		// Each border is painted only while its button is hovered, and never for the action button
		// in Empty style.
		actionButton.setBorderPainted((style != EMPTY)
			&& actionButton.getModel().isRollover());
		dropDownButton.setBorderPainted(dropDownButton.getModel().isRollover());
	}

	public void propertyChange(final PropertyChangeEvent evt)
	{
		// Lets an action make itself selected; actions not in the current array fail findAction
		// and change nothing.
		if (ACTION_SELECTED.equals(evt.getPropertyName())
			&& Boolean.TRUE.equals(evt.getNewValue()))
		{
			setSelectedAction((Action) evt.getSource());
		}
	}

	private final class DropDownButtonActionListener implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			final Point screenBottomRight = Ui.getLower();
			// Shifts the popup left from the drop-down button by the action button's width plus
			// 18; a 60-pixel action button gives x = -78.
			final int x = -actionButton.getWidth() - 18;
			final int yBottom =
				dropDownButton.getLocationOnScreen().y
					+ dropDownButton.getHeight() + popupMenu.getHeight();
			// Opens below the drop-down button when its bottom, computed from the button's screen
			// y, its height and the popup's current height, stays above Ui.getLower().y; otherwise
			// it opens above by the popup height plus 3.
			final int y =
				((yBottom < screenBottomRight.y)
					? dropDownButton.getHeight() + 2
					: (-popupMenu.getHeight() - 3));
			popupMenu.show(dropDownButton, x, y);
		}
	}

	private final class SelectableMenuItem extends JMenuItem
	{
		private static final long serialVersionUID = 1L;

		public SelectableMenuItem(final Action action)
		{
			super(action);
		}

		protected void fireActionPerformed(final ActionEvent event)
		{
			// Selects the action before listeners run, so action code already sees the bar
			// updated.
			setSelectedAction(getAction());
			super.fireActionPerformed(event);
		}
	}
}
