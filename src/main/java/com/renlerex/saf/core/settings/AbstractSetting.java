/*
 * Holds one typed setting with a committed value and a separate edit value, both starting at the
 * default. setEditValue changes only the edit value and fires valueEdited. setValue commits by
 * writing both values and fires valueCommited. resetValue puts both back to the default and fires
 * valueReseted. The UI flags, name and description are plain fields that nothing here checks when
 * values change.
 */
package com.renlerex.saf.core.settings;

import java.util.ArrayList;

/**
 * The default implementation of {@link Setting} interface.
 * 
 * @param <T> Setting value type
 */
public abstract class AbstractSetting<T> implements Setting
{
  protected String key;

  protected T value;

  /**
   * Pending value that has not been committed; getValue(true) reads it, getValue(false) reads the
   * committed one.
   */
  protected T editValue;
  
  protected final T defaultValue;

  protected boolean isEnabled = true;

  protected boolean isHidden = false;

  protected boolean isReadOnly = false;
  
  protected boolean isRestartNeeded = false;
  
  public boolean isRestartNeeded()
  {
    return isRestartNeeded;
  }
  
  public void setRestartNeeded(boolean isRestartNeeded)
  {
    this.isRestartNeeded = isRestartNeeded;
  }

  protected boolean useCustomStrings = false;

  private String description = null;

  private String name = null;

  /**
   * Listeners are called in the order they were added; addSettingChangeListener skips any listener
   * already present by equals.
   */
  private final ArrayList<SettingChangeListener> listeners = new ArrayList<SettingChangeListener>();

  public AbstractSetting(String key, T defaultValue)
  {
    // Keys are lowercased, so "Volume" and "volume" produce the same key; a null key throws
    // NullPointerException here.
    this.key = key.toLowerCase();
    this.value = defaultValue;
    this.editValue = defaultValue;
    this.defaultValue = defaultValue;
  }

  public final String getKey()
  {
    return key;
  }

  public void setHidden(boolean isHidden)
  {
    this.isHidden = isHidden;
  }

  public void setEnabled(boolean enabled)
  {
    this.isEnabled = enabled;
  }

  public void setReadOnly(boolean readonly)
  {
    this.isReadOnly = readonly;
  }

  @Override
  public boolean isEnabled()
  {
    return isEnabled;
  }

  @Override
  public boolean isHidden()
  {
    return isHidden;
  }

  @Override
  public boolean isReadOnly()
  {
    return isReadOnly;
  }

  public void addSettingChangeListener(SettingChangeListener listener)
  {
    if (!listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  protected void fireValueCommited()
  {
    // Notification runs synchronously on the caller's thread, so a slow listener delays the setter
    // that fired it.
    for (int i = 0; i < listeners.size(); i++)
    {
      listeners.get(i).valueCommited(this);
    }
  }

  protected void fireValueReseted()
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      listeners.get(i).valueReseted(this);
    }
  }

  protected void fireValueEdited()
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      listeners.get(i).valueEdited(this);
    }
  }

  public final T getValue(boolean edit)
  {
    return edit ? getEditValue() : getValue();
  }

  public T getValue()
  {
    return value;
  }

  public T getEditValue()
  {
    return editValue;
  }
  
  public T getDefaultValue()
  {
    return defaultValue;
  }

  public void setValue(T value)
  {
    this.value = value;
    // Committing also overwrites the edit value, so any pending edit is discarded.
    this.editValue = value;
    fireValueCommited();
  }

  public void resetValue()
  {
    // Both values return to the default even if an edit was pending; listeners get valueReseted,
    // not valueCommited.
    value = defaultValue;
    editValue = defaultValue;
    fireValueReseted();
  }

  public void setEditValue(T editValue)
  {
    // The committed value stays unchanged until setValue is called.
    this.editValue = editValue;
    fireValueEdited();
  }

  @Override
  public boolean isUseCustomStrings()
  {
    return useCustomStrings;
  }

  @Override
  public void setUseCustomStrings(boolean useCustomStrings)
  {
    this.useCustomStrings = useCustomStrings;
  }

  @Override
  public String getDescription()
  {
    return description;
  }

  @Override
  public void setDescription(String description)
  {
    this.description = description;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String name)
  {
    this.name = name;
  }
}
