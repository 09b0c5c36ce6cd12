/*
 * Lets the user select a component in the 3D view by clicking it, either as a tool in a behavior
 * group (key 6) or as a context-menu entry. Clicks and menu invocations both end in
 * selectComponent, which picks the component under the pointer from the scene model and hands it
 * to the inherited apply.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * An action for selecting a component by simple clicking in the 3D view.
 * 
 */
final class SelectComponentAction
    extends PointingBehaviorAction {

	private static final long serialVersionUID = 1L;

    private final String info = Java3dPlugin.getInstance().getResources()
            .getString("SelectComponentAction.INFO");

	/**
	 * Context-menu form: it has no group, and the menu label and tooltip come from the plugin
	 * resources.
	 */
	SelectComponentAction(ThreeDView view) {
		super(view, "SelectComponentAction", 0, null);
		
        ResourceBundle res = Java3dPlugin.getInstance().getResources();
		putValue(SHORT_DESCRIPTION, tryGetString(res,
				"SelectComponentAction.POPUP_SHORT_DESCRIPTION"));
		putValue(NAME, tryGetString(Java3dPlugin.getInstance().getResources(),
				"SelectComponentAction.POPUP_NAME"));
	}

	SelectComponentAction(ThreeDView view, BehaviorActionGroup group) {
		super(view, "SelectComponentAction", 0, group);

        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_6, 0,
            true));
	}

	@Override
	public void performAction(ActionEvent e) {
		// popupEvent is set when the action is run from the context menu, so the selection happens
		// where the menu was opened; otherwise the action is only being activated as a tool and
		// just the status text changes.
		if (popupEvent != null) {
			selectComponent(view, popupEvent);
		} else {
		    Application.getApplication().getStatus().setInfoText(info);
		}

		super.performAction(e);
	}

	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent) {
		// Only left-button clicks select; every other event, such as a drag, falls through to the
		// parent's handling.
		if (isClickEvent(event) && SwingUtilities.isLeftMouseButton(event)) {
			selectComponent(view, event);
		} else {
			super.processMouseEvent(event, lastEvent);
		}
	}

	/**
	 * Selects a component by clicking the 3D viewer.
	 * 
	 * @param view A view.
	 * @param event Event that triggered the action.
	 */
	private void selectComponent(ThreeDView view, MouseEvent event) {
		int x = event.getX();
		int y = event.getY();

		IComponent picked = Java3dPlugin.getInstance().getSceneModel()
				.getPickedComponent(x, y);
		// A miss, or a pick that is not an SEntity, leaves the selection untouched; a hit is
		// wrapped in a one-element set, and without Shift a decomposed part is replaced by its
		// parent.
		if (picked != null) {
			HashSet<IComponent> components = new HashSet<IComponent>();

			if (picked instanceof SEntity) {
				SEntity entity = (SEntity) picked;

				if (!event.isShiftDown()) {
					// If the entity is a decomposed component, select the whole
					// element
					components.add(MarkupUtils
					    .getParentIfDecomposed((SEntity) picked));
				} else {
					components.add(picked);
				}

				SelectComponentAction.this.apply(components, event);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void apply(Collection<IComponent> components, MouseEvent event) {
		super.apply(components, event);
	}
}
