package com.renlerex.saf.core;

import com.renlerex.sae.redox.Session;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Provides a simple ready-to-use implementation of IView.
 */
public class DefaultView implements IView
    {

    private Icon icon = null;
    private String name = null;
    private final String uniqueId;
    private JToolBar toolBar = null;
    private ViewPanel viewPanel = null;
    private ArrayList listeners;
    private boolean updated = false;
    private final int modules;
    /**
     * UndoManager limit 500: the oldest edits are dropped beyond that count.
     */
    private final ViewUndoManager undoManager = new ViewUndoManager();
    private final UndoAction undoAction;
    private final RedoAction redoAction;
    private boolean fixed = false;
    private boolean isOpaqueView = true;

    /**
     * Every undo, redo and discard refreshes the undo and redo actions so their enabled state
     * matches the manager.
     */
    private final class ViewUndoManager extends UndoManager
        {
        ViewUndoManager()
            {
            setLimit(500);
            }

        private static final long serialVersionUID = 1L;

        @Override
        public synchronized void undo() throws CannotUndoException
            {
            super.undo();
            synchronizeUndoAndRedoActions();
            }

        @Override
        public synchronized void redo() throws CannotRedoException
            {
            super.redo();
            synchronizeUndoAndRedoActions();
            }

        @Override
        public synchronized void discardAllEdits()
            {
            super.discardAllEdits();
            synchronizeUndoAndRedoActions();
            }

        public void discardInvalidEdits()
            {
            // Walking from newest to oldest keeps the indices not yet visited valid after each
            // single-edit trim; edits that are not AbstractSafUndoableEdit are always kept.
            for (int i = edits.size() - 1; i >= 0; i--)
                {
                UndoableEdit edit = edits.get(i);
                if (edit instanceof AbstractSafUndoableEdit
                    && !((AbstractSafUndoableEdit)edit).isValid())
                    {
                    this.trimEdits(i, i);
                    }
                }
            synchronizeUndoAndRedoActions();
            }
        }

    /**
     * aModules is a bit mask checked by isEnabled; a value of zero or less keeps the view always
     * enabled.
     */
    public DefaultView(String aUniqueId, String aName, int aModules)
        {
        uniqueId = aUniqueId;
        name = aName;
        modules = aModules;
        undoAction = new UndoAction(this, aModules);
        redoAction = new RedoAction(this, aModules);
        if (aModules == 2)
            {
            System.out.println(getClass() + " MODULES IS 2!!!!!!!!!!!!!!!!!!!!!!!");
            }

        }

    public void setOpaqueView(boolean isOpaqueView)
        {
        this.isOpaqueView = isOpaqueView;
        }

    public boolean isOpaqueView()
        {
        return isOpaqueView;
        }

    public void setIcon(Icon aIcon)
        {
        icon = aIcon;
        }

    /**
     * Set the tool bar.
     * 
     * @param aToolBar
     *            a JToolBar for the view
     */
    public void setToolBar(JToolBar aToolBar)
        {
        toolBar = aToolBar;
        IView viewThatChanged = this;
        fireViewStateChangedEvent(new ViewStateChangedEvent(this, viewThatChanged,
                ViewStateChangedEventTypes.TOOLBAR_MODIFIED));
        }
    
    /**
     * Set the content panel of the view.
     * @param aViewPanel the content panel
     */
    public void setViewPanel(ViewPanel aViewPanel)
        {
        viewPanel = aViewPanel;
        // aViewPanel must not be null; the panel takes the current view name, and a later setName
        // does not rename it.
        viewPanel.setName(name);
        }

    /**
     * Sets the name of the view.
     */
    public void setName(String aName)
        {
        name = aName;
        }

    /**
     * @see com.renlerex.saf.core.IView#getIcon
     */
    public Icon getIcon()
        {
        return icon;
        }

    /**
     * @see com.renlerex.saf.core.IView#getName
     */
    public String getName()
        {
        return name;
        }

    /**
     * @see com.renlerex.saf.core.IView#getToolBar
     */
    public JToolBar getToolBar()
        {
        return toolBar;
        }

    /**
     * @see com.renlerex.saf.core.IView#getViewPanel
     */
    public ViewPanel getViewPanel()
        {
        return viewPanel;
        }

    public String getUniqueId()
        {
        return uniqueId;
        }

    /**
     * @see com.renlerex.saf.core.IView#isUpdated()
     */
    public boolean isUpdated()
        {
        return updated;
        }

    /**
     * @see com.renlerex.saf.core.IView#isVisible()
     */
    public boolean isVisible()
        {
        ViewPanel vp = getViewPanel();
        // The panel must exist, have its visible flag set and actually be showing on screen.
        return vp != null && vp.isVisible() && vp.isShowing();
        }
    
    /**
     * Changes the updated status.
     * @param aUpdated the new updated status
     */
    public void setUpdated(boolean aUpdated)
        {
        updated = aUpdated;
        // Only setting true fires VIEW_UPDATED; clearing the flag is silent.
        if (aUpdated)
            {
            IView viewThatChanged = this;
            ViewStateChangedEvent event = new ViewStateChangedEvent(this, viewThatChanged,
                    ViewStateChangedEventTypes.VIEW_UPDATED);
            fireViewStateChangedEvent(event);
            }
        }

    /**
     * Adds a listener for the changes in the view.
     * @param aListener the listener to add.
     */
    public void addViewStateChangedListener(ViewStateChangedListener aListener)
        {
        // The list is created on first add; firing and removing do nothing while it is null.
        if (listeners == null)
            listeners = new ArrayList(3);
        if (listeners.contains(aListener) == false)
            listeners.add(aListener);
        }

    /**
     * Fires a view change event to all the changed listeners.
     * @param aEvent the event to fire.
     */
    public void fireViewStateChangedEvent(ViewStateChangedEvent aEvent)
        {
        if (listeners == null) return;

        // A listener must not add or remove listeners from inside viewChanged, since the ArrayList
        // iterator is fail-fast.
        for (Iterator iter = listeners.iterator(); iter.hasNext();)
            {
            ViewStateChangedListener l = (ViewStateChangedListener) iter.next();
            l.viewChanged(aEvent);
            }
        }

    /**
     * Removes the listener.
     * @param aListener the listener to remove.
     */
    public void removeViewStateChangedListener(ViewStateChangedListener aListener)
        {
        if (listeners != null)
            {
            listeners.remove(aListener);
            }
        }

    /**
     * @see com.renlerex.saf.core.IView#isEnabled()
     */
    public boolean isEnabled()
        {
        boolean enabled = true;
        // Every bit of modules must be present: with modules 5, session modules 7 give 7 & 5 = 5,
        // enabled, but 4 give 4 & 5 = 4, disabled.
        if (modules > 0) enabled = (Session.getModules() & modules) == modules;
        return enabled;

        }

    @Deprecated
    /**
     * Shows this view in the current perspective; the argument is ignored.
     * @param aBoolean ignored
     */
    public void setVisible(boolean aBoolean)
        {
        // The argument is ignored, so false also shows the view; the application must have a
        // current perspective.
        Application.getApplication().getPerspective().showView(this);
        }

    private void synchronizeUndoAndRedoActions()
        {
        undoAction.update();
        redoAction.update();
        }

    public UndoManager getUndoManager()
        {
        return undoManager;
        }

    public void discardInvalidEdits()
        {
        undoManager.discardInvalidEdits();
        }

    public UndoAction getUndoAction()
        {
        return undoAction;
        }

    public RedoAction getRedoAction()
        {
        return redoAction;
        }

    public void undoableEditHappened(AbstractSafUndoableEdit aUndoableEdit)
        {
        // The view panel is the event source; adding the edit drops any redoable edits, then the
        // actions are refreshed.
        undoManager.undoableEditHappened(new UndoableEditEvent(getViewPanel(), aUndoableEdit));
        synchronizeUndoAndRedoActions();
        }

    /**
     * Sets the fixed (locked) state of the view.
     * @param aFixed true if locking is to be set, otherwise unlocking.
     */
    public void setFixed(boolean aFixed)
        {
        fixed = aFixed;
        }

    /**
     * Tells if the view is fixed.
     * @return - true if the view is fixed/locked, false otherwise.
     */
    public boolean isFixed()
        {
        return fixed;
        }

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.saf.core.IView#isPerspectiveVisible()
     */
    public boolean isPerspectiveVisible()
        {
        // Identity comparison: this reports membership in the current perspective, not whether the
        // view is on screen.
        IView[] allViews = Application.getApplication().getPerspective().getViews();
        for (IView iView : allViews)
            {
            if (iView == this)
                {
                return true;
                }
            }
        return false;
        }

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.saf.core.IView#isUndockable()
     */
    public boolean isUndockable()
        {
        // Subclasses override this to keep a view docked.
        return true; // Opt for undockability by default
        }
    }
