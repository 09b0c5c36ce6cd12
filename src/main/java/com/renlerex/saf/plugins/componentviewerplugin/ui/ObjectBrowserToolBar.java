package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.sae.ui.ObjectSelectedEvent;
import com.renlerex.sae.ui.ObjectSelectedListener;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IObject;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.vecmath.Color3f;

/**
 * Toolbar for browsing history of selected objects.
 */
public class ObjectBrowserToolBar extends DefaultViewToolBar implements Serializable
{

	//
	// Public static constants.
	//

	public static final Color3f SELECTION_COLOR = new Color3f(0f, 1f, 0f);

	//
	// Private static constants.
	//

	private static final long serialVersionUID = 1L;
	
	//
	// Private inner classes.
	//

	private static class HighlightComponentTask extends VisualizationTask
	{
		private final Entity entity;

		private HighlightComponentTask(Entity entity)
		{
			this.entity = entity;
		}

		public void visualize(VisualizationInterface v)
		{
			// Stays null for entities that are not SEntity, so nothing is changed.
			Collection components = null;
			if (entity == null || entity.isDeleted())
			{
				components = Collections.EMPTY_SET;
			}
			else if (entity instanceof SCompartment)
			{
				// A compartment is shown through the walls that bound it, not through itself.
				components =
					entity.getRelated(SBoundedBy.class, true, SWall.class);
			}
			else if (entity instanceof SEntity)
			{
				components = new ArrayList(1);
				components.add(entity);
			}
			
			// An empty result leaves existing highlights in place. Old highlights are reset only
			// when there is something new to show.
			if (components != null && !components.isEmpty())
			{
				v.resetHighlighted();
				v.setHighlighted(components, SELECTION_COLOR);
			}
		}
	}

	private static class HighlightToggleAction extends AbstractToggleAction
	{

		private static final long serialVersionUID = 1L;

		private HighlightToggleAction()
		{
			super("HighLightComponentsAction",
				ComponentViewerPlugin.getInstance().getResources(), 0);
			setSelected(true);
		}

		@Override
		public void buttonSelectedStateChanged(boolean inSelected)
		{
			// Turning highlighting back on does not restore the previous highlight. The next focus
			// change does that.
			if (!inSelected)
			{
				// Reset highlights.
				Java3dPlugin.getInstance().getSceneModel().resetHighlighted();
			}
		}
	}

	private class ChangeFocusAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private final Object item;

		private ChangeFocusAction(Object inItem)
		{
			item = inItem;
			putValue(Action.NAME,
				item instanceof Item ? ((Item)item).getDisplayName()
					: item.toString());
		}

		public void actionPerformed(ActionEvent evt)
		{
			// Looks up the position when the action fires, because the history may have shifted
			// since the action was built. If the object is gone, nothing happens.
			int index = objects.indexOf(item);
			if (index >= 0)
			{
				currentIndex = index;
				changeFocus();
			}
		}

		@Override
		public String toString()
		{
			return item instanceof IObject ? ((IObject)item).getDisplayName()
				: item.toString();
		}
	}

	private class PrevAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private PrevAction()
		{
			super("ObjectBrowserToolBar.PrevAction.NAME",
				"ObjectBrowserToolBar.PrevAction.SHORT_DESCRIPTION",
				"ObjectBrowserToolBar.PrevAction.SMALL_ICON",
				ComponentViewerPlugin.getInstance().getResources(), 0);
		}

		public void performAction(ActionEvent inEvent)
		{
			// Steps back one entry, never below the first.
			currentIndex--;
			if (currentIndex < 0)
			{
				currentIndex = 0;
			}
			changeFocus();
		}
	}

	private class NextAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private NextAction()
		{
			super("ObjectBrowserToolBar.NextAction.NAME",
				"ObjectBrowserToolBar.NextAction.SHORT_DESCRIPTION",
				"ObjectBrowserToolBar.NextAction.SMALL_ICON",
				ComponentViewerPlugin.getInstance().getResources(), 0);
		}

		public void performAction(ActionEvent inEvent)
		{
			currentIndex++;
			// Bumps the index and clamps it to the last entry. On an empty history this leaves -1,
			// which changeFocus treats as no selection.
			if (currentIndex + 1 >= objects.size())
			{
				currentIndex = objects.size() - 1;
			}
			changeFocus();
		}
	}

	//
	// Private members.
	//

	/**
	 * Holds the current index of the objects vector
	 */
	private int currentIndex = 0;

	/**
	 * Holds selected objects.
	 */
	private final Vector objects = new Vector();

	/**
	 * Max size of the object history
	 */
	private final int maxSize = 20;
	
	/**
	 * Holds ComboBox for backward navigation 
	 */
	private final ComboButtonBar backwardComboButtonBar =
			new ComboButtonBar(ComboButtonBar.EMPTY);

	/**
	 * Holds ComboBox for forward navigation
	 */
	private final ComboButtonBar forwardComboButtonBar =
		new ComboButtonBar(ComboButtonBar.EMPTY);
	
	/**
	 * Holds Next button
	 */
	private final ToolBarButton nextButton;
	
	/**
	 * Holds Previous button
	 */
	private final ToolBarButton prevButton;
	
	/**
	 * Holds highlight toggle-action
	 */
	private final HighlightToggleAction highlightToggleAction =
			new HighlightToggleAction();

	/**
	 * Holds current object label
	 */
	private final JLabel objectLabel = new JLabel();

	/**
	 * Holds listeners
	 */
	private transient Vector objectSelectedListeners;

	/**
	 * Holds the actions for the selected objects.
	 */
	private final AbstractAction[] selectionActions;

	//
	// Public methods.
	//

	ObjectBrowserToolBar(DefaultComponentViewerPanel inParent)
	{
		super("componentViewerToolBar");

		// History navigation buttons.
		prevButton = new ToolBarButton(new PrevAction());
		add(prevButton);
		
		//Backward navigation history
		add(backwardComboButtonBar);
		
		nextButton = new ToolBarButton(new NextAction());
		add(nextButton);
		
		//Forward navigation history
		add(forwardComboButtonBar);
		addSeparator();

		// Highlight toggle button.
		add(highlightToggleAction);
		addSeparator();


		// Add the selection actions to the toolbar.
		selectionActions = inParent.getSelectionActions();
		for (int i = 0; i < selectionActions.length; i++)
		{
			add(selectionActions[i]);
		}

		// Enable rollover.
		setRollover(true);
		// The history starts empty here, so both navigation directions start disabled.
		enableButtons();
	}
	

	public void clearAll()
	{
		objects.removeAllElements();
		// -1 makes changeFocus skip the listener notification and highlighting, so clearing sends
		// no selection event.
		currentIndex = -1;
		objectLabel.setText("");
		changeFocus();
	}

	/**
	 * Adds s selected object.
	 * 
	 * @param inObject
	 *            The selected object.
	 */
	public void addObject(Object inObject)
	{
		addObject(inObject, highlightToggleAction.isSelected());
	}

	/**
	 * Adds s selected object.
	 * 
	 * @param inObject
	 *            The selected object.
	 * @param inHighlight
	 *            <code>true</code> if the selection should be highlighted.
	 *            Otherwise, <code>false</code>.
	 */
	public void addObject(Object inObject, boolean inHighlight)
	{
		// At 20 entries the oldest one is evicted first.
		if (objects.size() >= maxSize)
		{
			//Remove the first one
			removeObject(objects.get(0));
		}
		// Walks backwards so that removing an entry does not shift the entries still to be
		// checked.
		for (int y = objects.size(); y > 0; y--)
		{
			if (objects.size() > 0 && objects.get(y - 1) != null
				&& objects.get(y - 1) instanceof Entity
				&& ((Entity)objects.get(y - 1)).isDeleted())
			{
				removeObject(objects.get(y - 1));
			}
		}
		// Adding after stepping back drops everything past the current entry, as in browser
		// history.
		if (currentIndex < objects.size() - 1)
		{
			//Remove the following ones
			for (int i = objects.size() - 1; i > currentIndex; i--)
			{
				removeObject(objects.get(i));
			}
		}
		// The duplicate check runs after the forward entries are cut, so re-adding the current
		// object still discards them.
		if (getObject() != null && getObject().equals(inObject))
		{
			return;
		}
		// A null object is never stored, but the index still moves to the last entry and focus is
		// refreshed.
		if (inObject != null)
		{
			objects.add(inObject);
		}
		currentIndex = objects.size() - 1;
		changeFocus(inHighlight);
	}

	/**
	 * Removes the given object in the history & changes the current object if the object to be removed is
	 * currently in the view
	 * 
	 * @param inObjectToRemove
	 *            The object to be removed.
	 */
	public void removeObject(Object inObjectToRemove)
	{
		int iIndex = objects.indexOf(inObjectToRemove);
		if (iIndex >= 0)
		{
			objects.remove(inObjectToRemove);
			// An earlier entry shifts the current one down by one position.
			if (iIndex < currentIndex)
			{
				currentIndex--;
			}
			// Keeps currentIndex within the shrunken list. Removing the last entry makes it -1.
			if (currentIndex >= objects.size() - 1)
			{
				currentIndex = objects.size() - 1;
			}
			// Refocuses only when the removed position matches the clamped current index.
			if (iIndex == currentIndex)
			{
				changeFocus();
			}
		}
	}

	/**
	 * Returns the current selected object given by the current position index.
	 * Returns <code>null</code>, if there are no selected objects.
	 * 
	 * @return The current selected object, or <code>null</code>.
	 */
	public Object getObject()
	{
		if (currentIndex >= 0 && objects.size() > 0)
		{
			return objects.get(currentIndex);
		}
		return null;
	}

	/**
	 * @return object history
	 */
	public Object[] getObjects()
	{
		return objects.toArray();
	}
	
	/**
	 * Enables the navigation buttons if required.
	 */
	protected void enableButtons()
	{

		// Back navigation needs an entry before the current one. Forward navigation needs one
		// after it.
		boolean enableTest = currentIndex > 0;
		prevButton.setEnabled(enableTest);
		backwardComboButtonBar.setEnabled(enableTest);
		
		enableTest = currentIndex < objects.size() - 1;
		nextButton.setEnabled(enableTest);
		forwardComboButtonBar.setEnabled(enableTest);
	}

	/**
	 * Changes the currently selected object, and notifies listeners of this
	 * change.
	 */
	private void changeFocus()
	{
		changeFocus(highlightToggleAction.isSelected());
	}

	/**
	 * Changes the currently selected object.
	 * 
	 * @param inHighlight
	 *            <code>true</code> if the selection should be highlighted.
	 *            Otherwise, <code>false</code>.
	 */
	protected void changeFocus(boolean inHighlight)
	{
		enableButtons();
		Object iObject = null;
		// With a negative index only the buttons are updated. The combo lists keep their old
		// actions.
		if (currentIndex >= 0)
		{
			List forward =
				(currentIndex + 1 < objects.size()  ? 
					objects.subList(currentIndex + 1, objects.size()) : 
					Collections.EMPTY_LIST);
			forwardComboButtonBar.setActions(convertListToActions(forward));
			
			// Holds the entries before the current one. Here currentIndex is above 0, so the start
			// is 0 and every earlier entry is included.
			List backward =
				(currentIndex > 0 ? 
					objects.subList(Math.min(0, currentIndex - 1),
						currentIndex) : 
					Collections.EMPTY_LIST);
			if (backward.size() > 0)
			{
				// subList is a view, so it is copied first. Reversing the view would reorder the
				// history itself. Reversing puts the nearest earlier entry first.
				backward = new ArrayList(backward);
				Collections.reverse(backward);
			}
			backwardComboButtonBar.setActions(convertListToActions(backward));
			
			iObject = getObject();

			// Notify of changed object selection.
			fireObjectSelected(new ObjectSelectedEvent(this, iObject));
			if (inHighlight && (iObject instanceof SEntity))
			{
				highlightComponent((Entity)iObject);
			}
		}
	}
	
	private Action[] convertListToActions(List inObjects)
	{
		Action[] actions = new Action[inObjects.size()];
		int i = 0;
		for (Iterator itObjs = inObjects.iterator(); itObjs.hasNext();)
		{
			Object obj = itObjs.next();
			actions[i++] = new ChangeFocusAction(obj);
		}
		return actions;
	}

	/**
	 * Highlights the given entity.
	 * 
	 * @param inEntity
	 *            The entity to be highlighted.
	 */
	private void highlightComponent(Entity inEntity)
	{
		VisualizerInterface v =
			VisualizationPlugin.getInstance().getVisualizer();
		v.visualize(new HighlightComponentTask(inEntity));
	}

	/**
	 * Removes an {@link ObjectSelectedListener}.
	 * 
	 * @param l
	 *            Listener to be removed.
	 */
	public synchronized void removeObjectSelectedListener(ObjectSelectedListener l)
	{
		if (objectSelectedListeners != null && objectSelectedListeners.contains(l))
		{
			// Copy-on-write: fireObjectSelected iterates a snapshot without locking. A listener
			// removed during firing still receives that event.
			Vector v = (Vector)objectSelectedListeners.clone();
			v.removeElement(l);
			objectSelectedListeners = v;
		}
	}

	/**
	 * Adds a listener to receive {@link ObjectSelectedEvent}s.
	 * 
	 * @param l
	 *            New listener.
	 */
	public synchronized void addObjectSelectedListener(ObjectSelectedListener l)
	{
		// A listener that is already registered is not added twice, and the field is left
		// untouched.
		Vector v = (objectSelectedListeners == null) ? (new Vector(2)) : (Vector)objectSelectedListeners
			.clone();
		if (!v.contains(l))
		{
			v.addElement(l);
			objectSelectedListeners = v;
		}
	}

	/**
	 * Notifies {@link ObjectSelectedListener}s of an {@link ObjectSelectedEvent}.
	 */
	protected void fireObjectSelected(ObjectSelectedEvent o)
	{
		// The field is transient, so after deserialization it is null and no listeners are
		// notified until one is added again.
		if (objectSelectedListeners != null)
		{
			Vector listeners = objectSelectedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
			{
				((ObjectSelectedListener)listeners.elementAt(i)).objectSelected(o);
			}
		}
	}
	
	/**
	 * Updates the state of the toolbar to reflect outside changes.
	 */
	public void update()
	{
		// Selection actions need both a loaded model and a non-empty history. The highlight toggle
		// needs only a model.
		boolean selected = !objects.isEmpty();
		boolean model = ProductModelHandlingPlugin.getInstance().isModel();
		highlightToggleAction.setEnabled(model);
		for (AbstractAction action : selectionActions)
		{
			action.setEnabled(model && selected);
		}
	}
}
