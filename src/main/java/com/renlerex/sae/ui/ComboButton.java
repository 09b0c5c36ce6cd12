/*
 * A toolbar holding an action button and a down-arrow button whose popup lists items. Each item
 * may be an AbstractButton, an Action or any other object shown by its toString, and a string
 * equal to SEPARATOR becomes a separator. Choosing a popup entry stores its position in
 * currentIndex, which getCurrentItem reads. setActionButtonProperties then copies that item onto
 * the action button, or swaps the button in when the item is a button. resizeButton pins the bar
 * to an estimated fixed size, and stateChanged paints the bevel border only while either button is
 * under the mouse.
 */
package com.renlerex.sae.ui;

import com.renlerex.icons.Icons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button with a downbutton that shows a popup with buttons/menuitems/strings
 * <pre>
 * ___________________
 * |   _______________\
 * |  |__ButtonAndText |
 * |__|<Actionbtn______|
 *    |   DownButton__|_
 *    | _____________ | |__
 *    |/Icon/Name/____\|  /
 *    |  Icon/Name/___|_/ 
 *  
 * 
 * </pre>
 * After setItems the popup menu is rebuilt only when the down button is pressed.
 */

public class ComboButton extends JToolBar implements ChangeListener
{
	public static String SEPARATOR = "SEPARATOR";
	private static final long serialVersionUID = 1L;
	private final static Insets margins = new Insets(0, 0, 0, 0);
	private boolean popupUpdated = false;
	protected AbstractButton actionButton;
	
	protected ToolBarButton downButton = new ToolBarButton(
		Icons.getIcon("/icons/toolbar/down_16x16.png"));
	
	JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * Popup entries in order; component positions in popupMenu match indexes here, separators
	 * included.
	 */
	List items = null;
	private int currentIndex = 0;

	public ComboButton(AbstractButton button, List items)
	{
		try
		{
			actionButton = button;
			// The list passed in is wrapped, not copied; a null list makes jbInit fill the popup
			// with placeholder entries.
			this.items = items == null ? null : Collections.synchronizedList(items);
			jbInit();
		}
		catch (Exception e)
		{
			// A failure during setup is printed and the constructor still returns, leaving the bar
			// partly built.
			e.printStackTrace();
		}
	}

	public ComboButton(Action[] actions)
	{
	}

	public ComboButton(AbstractButton button, Object[] items)
	{
		try
		{
			actionButton = button;
			// Arrays.asList gives a fixed-size view backed by the array.
			this.items = items == null ? null : Collections.synchronizedList(Arrays.asList(items));
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setToolTipText(String text)
	{
		actionButton.setToolTipText(text);
		downButton.setToolTipText(text);
	}

	public JMenuItem convertItemToMenuitem(final Object item)
	{
		JMenuItem menuItem = null;
		if (item instanceof AbstractButton)
		{
			final AbstractButton button = (AbstractButton) item;
			// Only the button's Action is reused for the menu item, not the button itself.
			menuItem = new JMenuItem(button.getAction());
		}
		else if (item instanceof Action)
		{
			menuItem = new JMenuItem((Action) item);
		}
		else
		{
			menuItem = new JMenuItem(item.toString());
		}
		return menuItem;
	}

	public AbstractButton getActionButton()
	{
		return actionButton;
	}
	public void setActionButton(final AbstractButton button)
	{
		// Both buttons are removed and re-added so the down button stays to the right of the new
		// action button.
		remove(actionButton);
		remove(downButton);
		actionButton = button;
		actionButton.setBorder(null);
		actionButton.setFocusPainted(false);
		actionButton.setVerticalTextPosition(SwingConstants.CENTER);
		actionButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		add(actionButton, null);
		add(downButton, null);
		revalidate();
		repaint();
	}
	public Object getCurrentItem()
	{
		if (items != null && !items.isEmpty())
		{
			return items.get(currentIndex);
		}
		return null;
	}
	/**
	 * Makes the given item current if it is one of the items.
	 * 
	 * @param item
	 */
	public void setCurrentItem(final Object item)
	{
		// Only the index changes; the action button keeps its look until setActionButtonProperties
		// runs again.
		if (item != null && items.contains(item))
		{
			currentIndex = items.indexOf(item);
		}
	}

	/**
	 * Set properties of the Action button according to the object Object types
	 * could be AbstractButton, Action
	 * 
	 * @param button
	 *            JButton
	 * @param currentItem
	 *            Object
	 */
	public void setActionButtonProperties(final AbstractButton button,
		final Object currentItem)
	{
		if (currentItem instanceof AbstractButton)
		{
			setActionButton((AbstractButton) currentItem);
		}
		else if (currentItem instanceof Action)
		{
			getActionButton().setAction((Action) currentItem);
		}
		else
		{
			// With no current item the text names the index, e.g. index 1 gives "default text 1".
			if (currentItem != null)
				button.setText(currentItem.toString());
			else
				button.setText(
					"default text "
						+ currentIndex);
		}
		resizeButton();
	}
	public void resizeButton()
	{
		// Width is estimated as icon width plus half the font size per character: a 16-pixel icon,
		// text "Save" and font size 12 give 16 + 4*12/2 = 40.
		int actionButtonW = 0;
		if (actionButton.getIcon() != null)
		{
			actionButtonW += actionButton.getIcon().getIconWidth();
		}
		if (actionButton.getText() != null)
		{
			actionButtonW +=
				(actionButton.getText().length()
					* actionButton.getFont().getSize()) / 2;
		}
		// Without an icon the button's current height is used, which stays 0 until it has been
		// laid out.
		final int actionButtonHeight=actionButton.getIcon()!=null?
				actionButton.getIcon().getIconHeight():actionButton.getHeight();
		final int downButtonW =
			downButton.getIcon().getIconWidth();
		final int height =
			Math.max(downButton.getIcon().getIconHeight(),
				actionButtonHeight);
		Insets insets;
		if (getBorder() != null)
		{
			insets = getBorder().getBorderInsets(this);
		}
		else
		{
			insets = null;
		}
		final int borderHeight, borderWidth;
		if (insets != null)
		{
			borderHeight = insets.bottom + insets.top;
			borderWidth = insets.left + insets.right;
		}
		else
		{
			borderHeight = 0;
			borderWidth = 0;
		}
		final Dimension dim;
		dim =
			new Dimension(actionButtonW + downButtonW + borderWidth + 10,
				height + borderHeight + 10);
		// Minimum and maximum are set to the same size so the toolbar layout neither grows nor
		// shrinks the bar; 10 pixels of padding are added in each direction.
		setMinimumSize(dim);
		setMaximumSize(dim);
	}
	public void setBorder(final Border border)
	{
		super.setBorder(border);
	}
	private void reInitPopup()
	{
		popupMenu.removeAll();
		final Iterator iter = items.iterator();
		int count = 0;
		while (iter.hasNext())
		{
			final JMenuItem menuItem = convertItemToMenuitem(iter.next());
			// Checking the menu text means a plain string equal to SEPARATOR, or an Action named
			// that, becomes a separator; count still advances so indexes keep matching the items
			// list.
			if (SEPARATOR.equals(menuItem.getText()))
			{
				popupMenu.addSeparator();
				count++;
				continue;
			}
			// Marks the current entry only when convertItemToMenuitem yields a JCheckBoxMenuItem.
			if ((count == currentIndex)
				&& (menuItem instanceof JCheckBoxMenuItem))
			{
				((JCheckBoxMenuItem) menuItem).setState(true);
			}
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					menuItems_actionPerformed(e);
				}
			});
			popupMenu.add(menuItem);
			count++;
		}
	}

	private void jbInit() throws Exception
	{
		// Uses a heavyweight popup window.
		popupMenu.setLightWeightPopupEnabled(false);
		
		if (items != null)
		{
			reInitPopup();
			// Resetting here keeps the first item current after the popup is built.
			currentIndex = 0;
		}
		else
		{
			final JMenuItem menuItem1 = new JMenuItem("default menuItem 1");
			final JMenuItem menuItem2 = new JMenuItem("default menuItem 2");
			menuItem1.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					menuItems_actionPerformed(e);
				}
			});
			menuItem2.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					menuItems_actionPerformed(e);
				}
			});
			popupMenu.add(menuItem1);
			popupMenu.add(menuItem2);

		}
		actionButton.setBorder(null);
		actionButton.setFocusPainted(false);
		actionButton.setVerticalTextPosition(SwingConstants.CENTER);
		actionButton.setHorizontalTextPosition(SwingConstants.RIGHT);
	
		// Shows the first item, or the placeholder text when there are no items, before the
		// buttons are added.
		setActionButtonProperties(
			actionButton,
			getCurrentItem());
		downButton.setBorder(null);
		downButton.setFocusPainted(false);
		this.setAlignmentX((float) 0.500000000000000);
		this.setAlignmentY((float) 0.500000000000000);
		this.add(actionButton, null);
		this.add(downButton, null);
		actionButton.setMargin(margins);
		downButton.setMargin(margins);
		resizeButton();
		this.validate();
		downButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				downButton_actionPerformed(e);
			}
		});
		actionButton.addChangeListener(this);
		downButton.addChangeListener(this);
		// The bevel border is set but not painted; stateChanged turns painting on while a button
		// is hovered.
		this.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		this.setBorderPainted(false);
		this.setFloatable(false);
		this.setRollover(true);
	}
	void downButton_actionPerformed(final ActionEvent e)
	{
		// setItems clears popupUpdated; the list is also rebuilt before the final show below in
		// every case.
		if (!popupUpdated)
		{
			reInitPopup();
			popupUpdated = true;
		}
		final Point lowerScreenPoint = Ui.getLower();
		final Point upperScreenPoint = Ui.getUpper();
		final Point downBScrLoc = downButton.getLocationOnScreen();
		int posx = -5;
		int posy =
			29;
		// This first show at the default offset (-5, 29) only measures the popup: it is hidden at
		// once so getWidth and getHeight hold real values for the placement checks.
		popupMenu.show(
			downButton,
			posx,
			posy);
		popupMenu.setVisible(false);
		// Example: lowerScreenPoint.x 1280 and popup width 150 give a threshold of 930; a down
		// button at x 1000 is past it, so posx becomes -150 + 16 = -134, lining the popup's right
		// edge up with the icon's right edge, and near the bottom it also opens above the button.
		if (downBScrLoc.x
			>= lowerScreenPoint.x
				- popupMenu.getWidth()
				- 200)
		{
			posx =
				-popupMenu.getWidth()
					+ (downButton.getIcon().getIconWidth());
			if (downBScrLoc.y
				>= lowerScreenPoint.y - popupMenu.getHeight() - 200)
			{
				posy = -5 - popupMenu.getHeight();
			}
		}
		// The middle and left bands only flip the popup above the button when it is within the
		// popup height plus 200 of lowerScreenPoint.y; the x offset stays -5.
		if (downBScrLoc.x
			< lowerScreenPoint.x
				- popupMenu.getWidth()
				- 200
			&& downBScrLoc.x >= upperScreenPoint.x + popupMenu.getWidth()+200
			&& downBScrLoc.y >= lowerScreenPoint.y - popupMenu.getHeight()-200)
		{
			posy = -5 - popupMenu.getHeight();
		}
		if (downBScrLoc.x
			< upperScreenPoint.x
				+ popupMenu.getWidth()
				+ 200
			&& downBScrLoc.y >= lowerScreenPoint.y - popupMenu.getHeight()-200)
		{
			posy = -5 - popupMenu.getHeight();
		}
		reInitPopup();
		popupMenu.show(
			downButton,
			posx,
			posy);
	}
	void menuItems_actionPerformed(final ActionEvent e)
	{
		final JMenuItem source = (JMenuItem) e.getSource();
		// The popup position equals the item's index because reInitPopup adds exactly one
		// component per item, separators included.
		final int index = popupMenu.getComponentIndex(source);
		popupMenu.setVisible(false);
		currentIndex = index;
		setActionButtonProperties(actionButton, getCurrentItem());
		// Keeps a single checked entry by clearing every check box item and then checking the
		// chosen one.
		if (source instanceof JCheckBoxMenuItem)
		{
			final Component[] comps = popupMenu.getComponents();
			for (int i = 0; i < comps.length; i++)
			{
				if (comps[i] instanceof JCheckBoxMenuItem)
				{
					((JCheckBoxMenuItem) comps[i]).setSelected(false);
				}
			}
			((JCheckBoxMenuItem) source).setSelected(true);
		}
	}

	public void setItems(final List items)
	{
		// The down button is disabled for a null or empty list; the popup itself is rebuilt on the
		// next press.
		downButton.setEnabled(items != null && items.size() != 0);
		this.items = items;
		currentIndex = 0;
		popupUpdated = false;
	}

	public void setItems(final Object[] items)
	{
		setItems(Arrays.asList(items));
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(final ChangeEvent e)
	{
		// With rollover disabled on the down button the border is always painted; otherwise it is
		// painted only while either button is hovered.
		final boolean state =
			!downButton.isRolloverEnabled()
				|| downButton.getModel().isRollover()
				|| actionButton.getModel().isRollover();
		this.setBorderPainted(state);
	}

}
