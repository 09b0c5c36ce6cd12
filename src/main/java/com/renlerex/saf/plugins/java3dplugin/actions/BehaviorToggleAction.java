/*
 * Base for 3D view toolbar modes that can be toggled and that receive view input events.
 * Activating one without a pending popup event makes it the selected listener of its group, so the
 * group sends it the later events. All event hooks are empty by default for subclasses to
 * override. Right-click handling builds a context menu from toolbar actions around the subclass's
 * own entries and shows it later on the Swing event thread.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public abstract class BehaviorToggleAction
	extends AbstractToggleAction
	implements BehaviorEventListener
{
	private static final long serialVersionUID = 1L;

	protected final ThreeDView view;

	private final BehaviorActionGroup group;

	/**
	 * Set just before a popup menu entry runs this action; performAction reads it and then clears
	 * it.
	 */
	protected MouseEvent popupEvent = null;
	
	protected final JPopupMenu popupMenu = new JPopupMenu();
	
	protected BehaviorToggleAction(ThreeDView view, String nameKey, ResourceBundle resources, int modifiers,
		BehaviorActionGroup group)
	{
		super(nameKey, resources, modifiers);
		this.view = view;
		this.group = group;
		// Makes the menu open in its own native popup window instead of being painted inside the
		// window's layered pane.
		popupMenu.setLightWeightPopupEnabled(false);
	}

	protected BehaviorActionGroup getGroup()
	{
		return group;
	}

	void setPopupMouseEvent(MouseEvent popupMouseEvent)
	{
		this.popupEvent = popupMouseEvent;
	}
	
	@Override
	public void buttonSelectedStateChanged(boolean state)
	{
	}

	@Override
	public void performAction(ActionEvent e)
	{
		// Selection happens only for a grouped action run from the toolbar or a shortcut, not from
		// a popup entry.
		if (group != null && popupEvent == null) {
			group.setSelectedListener(this);
			firePropertyChange("ACTION_SELECTED", false, true);
		}
		view.requestFocus();
		// Cleared so that the next run from the toolbar or a shortcut selects this action again.
		popupEvent = null;
		super.performAction(e);
	}
	
	@Override
	public void processElapsedTime(long timeInMs, MouseEvent lastEvent)
	{
	}

	@Override
	public void processKeyEvent(KeyEvent event, KeyEvent lastEvent)
	{
	}

	@Override
	public void processMouseWheelEvent(MouseWheelEvent event)
	{
	}

	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent)
	{
	}

	@Override
	public void listenerChanged()
	{
	}

	@Override
	public boolean isWorkInProgress()
	{
		return false;
	}

	protected void addMenuActions(ThreeDView view, MouseEvent popupMouseEvent,
		JPopupMenu popupMenu)
	{
	}
	
	/**
	 * Compares by identity and only sets a different cursor object.
	 */
	protected final void setCursor(Cursor cursor)
	{
		if (view.getCanvasPanel().getCursor() != cursor) {
			view.getCanvasPanel().setCursor(cursor);
		}
	}

	protected final Cursor getCursor()
	{
		return view.getCanvasPanel().getCursor();
	}
	
	protected void showPopupMenu(MouseEvent event)
	{
		view.requestFocus();

		// Rebuilt on every request because the entries depend on the view and the clicked event.
		popupMenu.removeAll();
		
		ThreeDViewToolbar toolBar = view.getThreeDViewToolbar();
		
		// Order is toolbar top entries, then this action's own, then toolbar bottom entries.
		toolBar.addMenuTopActions(view, event, popupMenu);
		addMenuActions(view, event, popupMenu);
		toolBar.addMenuBottomActions(view, event, popupMenu);
		
		// Copied into finals so the deferred runnable shows the menu at the click position.
		final int x = event.getX();
		final int y = event.getY();
		
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run()
			{
				// The snapshot preparation runs right before the menu appears, in the same
				// deferred task.
				Snapshot.prepare3DSnapshot();
				popupMenu.show(view.getCanvasPanel(), x, y);				
			}
		});
	}
}
