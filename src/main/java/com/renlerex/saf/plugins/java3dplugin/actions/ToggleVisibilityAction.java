/*
 * An Alt-key action that flips the 3D visibility of every component of one class in the current
 * model and records an undoable edit for it. performAction first builds the edit, which saves
 * which matching components are shown and which are hidden. It then runs the toggle and hands the
 * edit to the view. The toggle rule is: if any matching component is visible, all of them are
 * hidden; otherwise all are shown. Undo restores the saved states, and redo runs the toggle again
 * against the current scene.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * This action toggles visibility for all components of a certain type.
 *
 */
final class ToggleVisibilityAction extends ThreeDViewAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Component class whose instances this action toggles; it is also given to each edit so that
	 * redo toggles the same set.
	 */
	private final Class clazz;

	/**
	 * Returns the name for this action: the localized action name followed by the localized class name.
	 */
	private static String getName(final Class clazz) {
		final String name = Java3dPlugin.getInstance().getResources().getString("ToggleVisibilityAction.NAME") + " "
				+ SEntity.getLocalizedClassName(clazz);
		return name;
	}
	
	
	private static String getToolTip(final Class clazz) {
		return getName(clazz);
	}

	
	private static final ItemTreeCellRenderer ICON_RENDERER = new ItemTreeCellRenderer();
	
	/**
	 * In the normal layout the large icon is preferred and the leaf icon is used only when no
	 * large icon exists; the compact layout always uses the leaf icon.
	 */
	private static Icon getIcon(Class clazz) {
		if (!Theme.isCompactLayout()) {
			Icon icon = ICON_RENDERER.getLargeIcon(clazz);
			return icon == null ? ICON_RENDERER.getLeafIcon(clazz) : icon;
		} else {
			return ICON_RENDERER.getLeafIcon(clazz);
		}
	}
	
	
	ToggleVisibilityAction(final ThreeDView view, final Class clazz, final int keyCode) {
		super(view, getName(clazz), getToolTip(clazz), getIcon(clazz), 0);		
		this.clazz = clazz;
		
		// The accelerator is Alt plus the given key, and it fires on key release because the last
		// argument is true.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode,
				ActionEvent.ALT_MASK, true));
	}
	


	@Override
	public void performAction(ActionEvent e) {
		super.performAction(e);
		
		// The edit must be built before the toggle, because its constructor records the current
		// visibility; built afterwards, it would save the toggled state and undo would change
		// nothing.
		final UndoableToggleVisibility edit = new UndoableToggleVisibility(this, clazz);
		toggleVisibility(clazz);
		
		view.undoableEditHappened(edit);
	}

	/**
	 * Collects the entities of the type and toggles visibility for them.
	 */
	static void toggleVisibility(Class clazz) {
		
		SModel model = ProductModelHandlingPlugin.getInstance()
				.getCurrentModel();
		
		if (model != null) {
			
			// 512 is only the initial capacity; findAll may add any number of components.
			ArrayList components = new ArrayList(512);
			model.findAll(clazz, components);
			
			if (!components.isEmpty()) {
				
				SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
				
				if (sm != null) {
					
					// If any item is visible, hide all of them; otherwise show all of them.
					boolean isVisible = false;
					// The loop stops at the first visible component; for visibilities false, true,
					// false it stops after the second, so all three are hidden.
					for (Iterator iter = components.iterator(); !isVisible && iter.hasNext(); ) {
						final IComponent comp = (IComponent) iter.next();
						isVisible = sm.isVisible(comp);
					}
					
					// Redo calls this same toggle again; undo restores the states saved before the toggle.
					sm.setVisible(components, !isVisible);
				}
			}
		}
	}


	
	private static final class UndoableToggleVisibility extends Undoable3dEdit {
		private static final long serialVersionUID = 1L;

		final private Class<?> clazz;
		
		/**
		 * Filled once in the constructor and never changed afterwards, so every undo restores the
		 * same snapshot.
		 */
		private final ArrayList shown = new ArrayList();
		private final ArrayList hidden = new ArrayList();
		
		private UndoableToggleVisibility(AbstractSafAction action, final Class<?> clazz) {
			super(action);
			this.clazz = clazz;
			SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
			SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
			// Without a current model or scene model both lists stay empty, and undo then changes
			// no visibility.
			if (model != null && sm != null) {
				ArrayList components = new ArrayList();
				model.findAll((Class) clazz, components);
				for (Iterator iter = components.iterator(); iter.hasNext(); ) {
					final IComponent comp = (IComponent) iter.next();
					(sm.isVisible(comp) ? shown : hidden).add(comp);
				}
			}
		}

		@Override
		public void undo() {
			super.undo();
			SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
			if (sm != null) {
				// Empty lists are skipped, so setVisible is called only for states that were
				// actually recorded.
				if (!shown.isEmpty()) sm.setVisible(shown, true);
				if (!hidden.isEmpty()) sm.setVisible(hidden, false);
			}
		}
		
		@Override
		public void redo() {
			super.redo();
			// Redo recomputes the toggle rather than replaying stored values; after undo has
			// restored the snapshot, this yields the same result as the original toggle.
			toggleVisibility(clazz);
		}
		
		@Override
		public boolean isValid() {
			return true;
		}	
	}
}
