/*
 * Toggles transparency of the component under a click or popup position, or of a collection passed
 * to apply or applyRectangleOperation, and records each toggle as an undoable edit. On each run,
 * ToggleTransparencyTask decides what to do: if any component differs from its material at default
 * transparency, all become transparent; otherwise all get their colors reset. The task also
 * remembers which components it changed. UndoableTransparent keeps the latest task so undo can
 * invert exactly that run, and redo builds a fresh task so the decision is made again against
 * current materials.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Toggles transparency of picked components in the 3D view.
 */
final class MakeComponentTransparentAction extends PointingBehaviorAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Unlike tryGetString, ResourceBundle.getString throws MissingResourceException for an absent
     * key, here at construction time.
     */
    private final String info = Java3dPlugin.getInstance().getResources().getString("MakeComponentTransparentAction.INFO");

    MakeComponentTransparentAction(ThreeDView view)
    {
        super(view, "MakeComponentTransparentAction", 0, null);

        ResourceBundle b = Java3dPlugin.getInstance().getResources();
        putValue(Action.SHORT_DESCRIPTION, tryGetString(b, "MakeComponentTransparentAction.POPUP_SHORT_DESCRIPTION"));
        putValue(Action.NAME, tryGetString(b, "MakeComponentTransparentAction.POPUP_NAME"));
    }

    /**
     * The grouped variant sets no name, tooltip or accelerator.
     */
    MakeComponentTransparentAction(ThreeDView view, BehaviorActionGroup group)
    {
        super(view, "MakeComponentTransparentAction", 0, group);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        // From the popup menu the toggle applies at the menu's mouse position; otherwise only the
        // hint is shown.
        if (popupEvent != null)
        {
            makeTransparent(view, popupEvent);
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
        // Only a left click toggles; everything else is handled by the base class.
        if (isClickEvent(event) && SwingUtilities.isLeftMouseButton(event))
        {
            makeTransparent(view, event);
        }
        else
        {
            super.processMouseEvent(event, lastEvent);
        }
    }

    @Override
    protected void apply(Collection<IComponent> components, MouseEvent event)
    {
        // An empty input records no edit.
        if (!components.isEmpty())
        {
            // The same task object is run and then stored in the edit, because undo needs the
            // madeTransparent set filled during this run.
            ToggleTransparencyTask task = new ToggleTransparencyTask(components);
            VisualizationPlugin.getInstance().getVisualizer().visualize(task);
            view.undoableEditHappened(new UndoableTransparent(this, components, task));
        }
    }

    @Override
    protected void applyRectangleOperation(Collection<IComponent> components, MouseEvent event)
    {
        apply(components, event);
    }

    private void makeTransparent(ThreeDView view, MouseEvent event)
    {
        int x = event.getX();
        int y = event.getY();
        final IComponent picked = Java3dPlugin.getInstance().getSceneModel().getPickedComponent(x, y);
        if (picked != null)
        {
            IComponent c = picked;
            // Shift toggles just the picked part; otherwise the decomposition root is toggled.
            if (c instanceof SEntity && !event.isShiftDown())
            {
                c = MarkupUtils.getParentIfDecomposed((SEntity) c);
            }
            final ArrayList<IComponent> components = new ArrayList<IComponent>(1);
            components.add(c);

            ToggleTransparencyTask task = new ToggleTransparencyTask(components);
            VisualizationPlugin.getInstance().getVisualizer().visualize(task);
            view.undoableEditHappened(new UndoableTransparent(this, components, task));
        }
    }

    private static final class ToggleTransparencyTask extends VisualizationTask
    {
        private final Collection<IComponent> components;

        /** Components that this run made transparent; empty when the run reset the colors. */
        private final Collection<IComponent> madeTransparent = new ArrayList<IComponent>();

        private ToggleTransparencyTask(java.util.Collection<IComponent> components)
        {
            this.components = components;
        }

        /**
         * Inverts the last run. If it reset colors, nothing was recorded and the whole set is made
         * transparent again. Otherwise only the components that run changed get their colors
         * reset, so items that were already transparent stay that way.
         */
        private void revert(VisualizationInterface v)
        {
            if (madeTransparent.isEmpty())
            {
                v.setTransparent(components);
            }
            else
            {
                v.resetColors(madeTransparent);
            }
        }

        @Override
        public void visualize(VisualizationInterface v)
        {
            // Example: with A opaque and B already at default transparency, madeTransparent
            // becomes {A}. Both are then set transparent, and a later revert resets only A.
            for (IComponent c : components)
            {
                MaterialInfo current = Java3dPlugin.getInstance().getSceneModel().getMaterialInfo(c);
                MaterialInfo transparent = new MaterialInfo(current, MaterialInfo.DEFAULT_TRANSPARENCY);
                // A component whose material already equals its default-transparency version
                // counts as transparent and is not recorded.
                if (!current.equals(transparent))
                {
                    madeTransparent.add(c);
                }
            }
            // One non-transparent component is enough to make the whole set transparent; colors
            // are reset only when every component is already transparent.
            if (!madeTransparent.isEmpty())
            {
                v.setTransparent(components);
            }
            else
            {
                v.resetColors(components);
            }
        }
    }

    /**
     * Redo reruns the toggle; undo reverts what the last run of the toggle changed.
     */
    private static final class UndoableTransparent extends Undoable3dEdit
    {
        private static final long serialVersionUID = 1L;

        private final Collection<IComponent> components;

        /**
         * Replaced on each redo, so undo always inverts the most recent run. As a transient field
         * it is not serialized with the edit.
         */
        private transient ToggleTransparencyTask task;

        private UndoableTransparent(AbstractSafAction action, Collection<IComponent> components,
                ToggleTransparencyTask task)
        {
            super(action);
            this.components = components;
            this.task = task;
        }

        @Override
        public void undo()
        {
            super.undo();
            // Copied into a final local so the anonymous task inverts the run that was current
            // when undo was called, even if redo replaces the field later.
            final ToggleTransparencyTask done = task;
            VisualizationPlugin.getInstance().visualize(new VisualizationTask()
            {
                @Override
                public void visualize(VisualizationInterface v)
                {
                    done.revert(v);
                }
            });
        }

        @Override
        public void redo()
        {
            super.redo();
            // A new task starts with an empty madeTransparent set and makes the toggle decision
            // again against current materials.
            task = new ToggleTransparencyTask(components);
            VisualizationPlugin.getInstance().visualize(task);
        }

        @Override
        public boolean isValid()
        {
            // Invalid once any component is deleted.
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
}
