package com.renlerex.saf.core;

import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.undo.UndoManager;

/**
 * Contract between the application frame and each dockable view. Callers may downcast the panel
 * from getViewPanel to a concrete type, as the checking view's panel is cast to CheckingViewPanel,
 * so an implementation's panel class is part of what it promises. isFixed implies isVisible. The
 * isUpdated flag changes through setUpdated. fireViewStateChangedEvent should reach every listener
 * added and not yet removed.
 */
public interface IView
{
  /**
   * Returns the icon of this view.
   * 
   * @return the icon of this view.
   */
  Icon getIcon();

  /**
   * Returns the name of this view.
   * 
   * @return the name of this view.
   */
  String getName();

  /**
   * Returns the toolbar for this view.
   * 
   * @return The toolbar for this view.
   */
  JToolBar getToolBar();

  /**
   * Returns the panel that is displayed in this view.
   * 
   * @return the panel that is displayed in this view.
   */
  ViewPanel getViewPanel();

  /**
   * Returns the unique ID of this view.
   * 
   * @return the view ID.
   */
  String getUniqueId();

  /**
   * Checks whether this view is visible or not.
   * 
   * @return <code>true</code> if the view is visible, <code>false</code> otherwise.
   */
  boolean isVisible();

  /**
   * Checks whether this view is enabled or no.
   * 
   * @return <code>true</code> if the view is enabled, <code>false</code> otherwise.
   */
  boolean isEnabled();

  /**
   * Checks whether this view is updated (i.e. if the source data has changed since last update and needs to be reloaded).
   * 
   * @return <code>true</code> if the view is updated, <code>false</code> otherwise.
   */
  boolean isUpdated();

  /**
   * Checks whether this view is fixed. This means that the view is visible and it cannot be removed, but it may be undocked.
   * 
   * @return {@code true} if the view is fixed, {@code false} otherwise.
   */
  boolean isFixed();

  /**
   * Returns the UndoManager associated with this view.
   * 
   * @return the UndoManager associated with this view.
   */
  UndoManager getUndoManager();

  /**
   * Removes invalid edits from the view.
   */
  void discardInvalidEdits();

  /**
   * Sets the value of the <code>isUpdated</code> flag.
   * 
   * @param isUpdated
   *          The flag will be set to <code>true</code> if the view is updated, <code>false</code> otherwise.
   */
  void setUpdated(boolean isUpdated);

  /**
   * Adds the specified <code>ViewStateChangedListener</code> to the view.
   * 
   * @param listener
   *          the listener to add.
   */
  void addViewStateChangedListener(ViewStateChangedListener listener);

  /**
   * Removes the specified <code>ViewStateChangedListener</code> from the view.
   * 
   * @param listener
   *          The listener to remove.
   */
  void removeViewStateChangedListener(ViewStateChangedListener listener);

  /**
   * Checks whether this view is a perspective view (i.e. is a view that is part of a perspective). Otherwise, the view is visible
   * as a system view without being part of a perspective.
   * 
   * @return <code>true</code> if the view is a perspective view, <code>false</code> otherwise.
   */
  boolean isPerspectiveVisible();

  /**
   * Determines if the view should be considered opaque (i.e. dock master and text edit undo history should be cleared when this
   * view is activated) when it is activated.
   * 
   * @return true if the view is opaque, false otherwise.
   */
  boolean isOpaqueView();

  /**
   * Notifies the registered listeners of the given view state change.
   * 
   * @param e
   *          the event to fire.
   */
  void fireViewStateChangedEvent(ViewStateChangedEvent e);

  /**
   * Checks whether this view can be undocked.
   * 
   * @return <code>true</code> if the view can be undocked, <code>false</code> otherwise.
   */
  boolean isUndockable();
}
