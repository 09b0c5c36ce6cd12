/*
 * Renders table cells as volumes, formatting each value with the volume format supplied by the
 * unit setting plugin singleton.
 */
package com.renlerex.saf.plugins.unitsettingplugin.ui;

import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.text.Format;

/** Volume cell renderer. */
public class VolumeCellRenderer extends FormatCellRenderer {
  private static final long serialVersionUID = 1L;

  @Override
  public Format getFormat() {
    // The format is looked up on each cell render and is not cached in a field.
    return UnitSettingPlugin.getInstance().getVolumeFormat();
  }
}
