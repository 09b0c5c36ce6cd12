package com.renlerex.saf.core.settings;

import java.util.EventListener;

/**
 * Listener of the value changes of a {@link Setting}.
 */
public interface SettingChangeListener extends EventListener
{
  /**
   * The value was committed.
   */
  void valueCommited(Setting setting);

  /**
   * The value was reset to the default.
   */
  void valueReseted(Setting setting);

  /**
   * The pending edit value changed.
   */
  void valueEdited(Setting setting);
}
