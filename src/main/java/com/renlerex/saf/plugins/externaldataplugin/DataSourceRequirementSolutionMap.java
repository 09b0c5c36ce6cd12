package com.renlerex.saf.plugins.externaldataplugin;

import com.renlerex.saf.core.PlugInStateChangedListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Keys are ordered and matched by display name alone, as in DefaultDataSource.compareTo. Two
 * requirements with the same display name share one entry, and put replaces the earlier solution.
 */
public class DataSourceRequirementSolutionMap extends TreeMap<DataSourceRequirement, DataSourceSolution>
{
  /**
   * List of plugin listeners. Transient in order to avoid saving these in the project.
   */
  transient Vector<PlugInStateChangedListener> pluginListeners =
      new Vector<PlugInStateChangedListener>();

  /**
   * The index of the currently selected requirement solution pair.
   */
  private int selectedIndex = 0;

  private static final long serialVersionUID = 456854865091251654L;

  /**
   * {@inheritDoc}
   */
  @Override
  public DataSourceSolution put(DataSourceRequirement requirement, DataSourceSolution solution)
  {
    return super.put(requirement, solution);
  }

  /**
   * Walks the keys in sort order and returns null when selectedIndex is at or beyond the key
   * count.
   */
  public DataSourceRequirement getSelectedDataSourceRequirement()
  {
    int index = 0;
    Iterator<DataSourceRequirement> i = keySet().iterator();
    while (i.hasNext())
    {
      Object item = i.next();
      if (index == selectedIndex)
      {
        return (DataSourceRequirement) item;
      }
      index++;
    }
    return null;
  }

  public DataSourceSolution getSelectedDataSourceSolution()
  {
    DataSourceRequirement requirement = getSelectedDataSourceRequirement();
    return requirement == null ? null : get(requirement);
  }

  /**
   *
   * @return the index of the selected DataSourceRequirement/Solution pair
   */
  public int getSelectedIndex()
  {
    return selectedIndex;
  }

  /**
   * Sets the index of the selected DataSourceRequirement/Solution pair
   * 
   * @param index the index as the n:th map key in key order.
   */
  public void setSelectedIndex(int index)
  {
    // The index is not range-checked, and the event fires even when the index is unchanged.
    selectedIndex = index;
    ExternalDataPluginStateChangedEvent event =
        new ExternalDataPluginStateChangedEvent(this, this, ExternalDataPluginStateEventTypes.DATA_SOURCE_REQUIREMENT_SELECTED);
    fireExternalDataPluginStateChangedEvent(event);
  }

  public void addPluginListener(PlugInStateChangedListener listener)
  {
    pluginListeners.add(listener);
  }

  public void removePluginListener(PlugInStateChangedListener listener)
  {
    pluginListeners.remove(listener);
  }

  /**
   * Passes the changed state event to all listeners.
   * 
   * @param e The event to pass to the registered listeners.
   */
  public void fireExternalDataPluginStateChangedEvent(ExternalDataPluginStateChangedEvent e)
  {
    // Iterates over a snapshot so a listener may add or remove listeners during notification.
    PlugInStateChangedListener[] listeners =
        pluginListeners.toArray(new PlugInStateChangedListener[pluginListeners.size()]);
    for (PlugInStateChangedListener listener : listeners)
    {
      listener.plugInChanged(e);
    }
  }

  /**
   * This method is used for serialization.
   */
  private void readObject(ObjectInputStream ois)
    throws ClassNotFoundException, IOException
  {
    ois.defaultReadObject();
    // Field initializers do not run on deserialization, so without this the transient list would
    // be null.
    pluginListeners = new Vector<PlugInStateChangedListener>();
  }
}
