/*
 * Hides what the user points at in the 3D view (a left-clicked item, the item under the popup-menu
 * position, or a collection passed to apply or applyRectangleOperation) and records each hide as
 * an undoable edit on the view. A pick first looks for a visualization entity. If one is found,
 * every entity sharing its user-data key is captured and the temporary visualization under that
 * key is removed. Otherwise the picked model component goes to a ComponentVisualizationTask with a
 * false flag, which undo replays with true. Unless Shift is held, that component is first lifted
 * to its decomposition root.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

final class HideComponentAction extends PointingBehaviorAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Status-bar hint read once per instance and shown only when the action fires without a popup
     * event.
     */
    private final String info = Java3dPlugin.getInstance().getString("HideComponentAction.INFO");

    /**
     * Popup-menu variant: it has no behavior group, and its menu name and tooltip come from the
     * plugin resource bundle through tryGetString.
     */
    HideComponentAction(ThreeDView view)
    {
        super(view, "HideComponentAction", 0, null);

        ResourceBundle b = Java3dPlugin.getInstance().getResources();
        putValue(Action.SHORT_DESCRIPTION, tryGetString(b, "HideComponentAction.POPUP_SHORT_DESCRIPTION"));
        putValue(Action.NAME, tryGetString(b, "HideComponentAction.POPUP_NAME"));
    }

    /**
     * The grouped variant sets no popup texts. It is bound to the 7 key with no modifiers and
     * fires on key release, which is the third getKeyStroke argument.
     */
    HideComponentAction(ThreeDView view, BehaviorActionGroup group)
    {
        super(view, "HideComponentAction", 0, group);

        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_7, 0, true));
    }

    @Override
    public void performAction(ActionEvent e)
    {
        // A non-null popupEvent means the action came from the context menu, so the hide happens
        // at that menu's mouse position after the markup selection is cleared.
        if (popupEvent != null)
        {
            MarkupAction.unselectMarkup();
            hideComponent(view, popupEvent);
        }
        else
        {
            Application.getApplication().getStatus().setInfoText(info);
        }
        super.performAction(e);
    }

    @Override
    public void processMouseEvent(MouseEvent event, MouseEvent lastEvent)
    {
        // Only a left-button click hides; drags, other buttons and other event kinds go to the
        // base class unchanged.
        if (isClickEvent(event) && SwingUtilities.isLeftMouseButton(event))
        {
            hideComponent(view, event);
        }
        else
        {
            super.processMouseEvent(event, lastEvent);
        }
    }

    private void hideComponent(ThreeDView view, MouseEvent event)
    {
        int x = event.getX();
        int y = event.getY();
        Object shape = Java3dPlugin.getInstance().getSceneModel().getPickedObject(x, y);
        if (shape instanceof VisualizationEntity)
        {
            VisualizationEntity picked = (VisualizationEntity) shape;
            // Entities are grouped by user data. An entity without any serves as its own key, so
            // the match below then catches only the picked entity.
            Object userData = picked.getUserData() != null ? picked.getUserData() : picked;
            final ArrayList<VisualizationEntity> veAll = new ArrayList<VisualizationEntity>();
            final ArrayList<VisualizationEntity> veToHide = new ArrayList<VisualizationEntity>();
            Java3dPlugin.getInstance().getSceneModel().getVisualizationEntities(veAll);
            // The matching entities are captured before the removal below so that undo can
            // visualize each of them again.
            for (VisualizationEntity ve : veAll)
            {
                if (ve == picked || (ve.getUserData() != null && ve.getUserData().equals(userData)))
                {
                    veToHide.add(ve);
                }
            }
            Java3dPlugin.getInstance().getSceneModel().removeTemporaryVisualization(userData);
            view.undoableEditHappened(new UndoableHideVisualization(this, veToHide, userData));
        }
        else
        {
            // Reached when the pick hit no visualization entity. A null result means nothing
            // hideable was hit, and no edit is recorded.
            final IComponent picked = Java3dPlugin.getInstance().getSceneModel().getPickedComponent(x, y);
            if (picked != null)
            {
                IComponent sEntity = picked;
                // Holding Shift hides exactly the picked part; without it, the hide climbs the
                // decomposition chain to its root.
                if (sEntity instanceof SEntity && !event.isShiftDown())
                {
                    sEntity = MarkupUtils.getParentIfDecomposed((SEntity) sEntity);
                }
                final ArrayList<IComponent> components = new ArrayList<IComponent>(1);
                components.add(sEntity);

                VisualizationPlugin.getInstance().visualize(new ComponentVisualizationTask(sEntity, false));
                view.undoableEditHappened(new UndoableHide(this, components));
            }
        }
    }

    @Override
    protected void apply(Collection<IComponent> components, MouseEvent event)
    {
        // An empty collection records no edit, so the undo history gets no empty hide.
        if (!components.isEmpty())
        {

            // The task gets its own copy, while the edit keeps the caller's collection for undo,
            // redo and validity checks.
            ArrayList<IComponent> copy = new ArrayList<IComponent>(components);
            VisualizationPlugin.getInstance().visualize(new ComponentVisualizationTask(copy, false));
            view.undoableEditHappened(new UndoableHide(this, components));
        }
    }

    @Override
    protected void applyRectangleOperation(Collection<IComponent> components, MouseEvent event)
    {
        apply(components, event);
    }

    /**
     * Undo passes a true flag and redo passes false, and each call hands the task a fresh copy of
     * the components.
     */
    private static final class UndoableHide extends Undoable3dEdit
    {
        private static final long serialVersionUID = 1L;

        private final Collection<IComponent> components;

        private UndoableHide(AbstractSafAction action, Collection<IComponent> components)
        {
            super(action);
            this.components = components;
        }

        @Override
        public void undo()
        {
            super.undo();
            ArrayList<IComponent> copy = new ArrayList<IComponent>(components);
            VisualizationPlugin.getInstance().visualize(new ComponentVisualizationTask(copy, true));
        }

        @Override
        public void redo()
        {
            super.redo();
            ArrayList<IComponent> copy = new ArrayList<IComponent>(components);
            VisualizationPlugin.getInstance().visualize(new ComponentVisualizationTask(copy, false));
        }

        @Override
        public boolean isValid()
        {
            // The edit becomes invalid as soon as any one of its components is deleted.
            for (IComponent c : components)
            {
                if (c.isDeleted())
                {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Undo visualizes each captured entity one by one, and redo removes them again in one call
     * through the shared key.
     */
    private static final class UndoableHideVisualization extends Undoable3dEdit
    {
        private static final long serialVersionUID = 1L;

        private final ArrayList<VisualizationEntity> list;
        private final Object key;

        private UndoableHideVisualization(AbstractSafAction action, ArrayList<VisualizationEntity> list, Object key)
        {
            super(action);
            this.list = list;
            this.key = key;
        }

        @Override
        public void undo()
        {
            super.undo();
            for (VisualizationEntity ve : list)
            {
                VisualizationPlugin.getInstance().visualize(ve);
            }
        }

        @Override
        public void redo()
        {
            super.redo();
            Java3dPlugin.getInstance().getSceneModel().removeTemporaryVisualization(key);
        }

        @Override
        public boolean isValid()
        {
            // Valid while at least one entity was captured; the list is fixed at construction.
            return list.size() > 0;
        }
    }
}
