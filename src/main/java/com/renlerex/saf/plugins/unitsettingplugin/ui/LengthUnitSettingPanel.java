/*
 * Settings panel for length units that disables whichever precision control does not apply to the
 * chosen unit. The constructor takes the group's first three settings as unit, decimal and
 * fractions, and listens on the unit combo box. On each selection, the decimal control and its
 * label are enabled for decimal units. The fractions control and its label are enabled for the two
 * fractional-inch units.
 */
package com.renlerex.saf.plugins.unitsettingplugin.ui;

import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Panel containing some default setting components (labels and widgets)
 */
public final class LengthUnitSettingPanel extends SettingsPanel implements ActionListener {
  private static final long serialVersionUID = 1L;

  private final Setting unitSetting;
  private final Setting decimalSetting;
  private final Setting fractionsSetting;

  public LengthUnitSettingPanel(SettingGroup group, ResourceBundle res, String resPrefix) {
    super(group, res, resPrefix);

    // Relies on the group iterating its settings in this order and holding at least three; with
    // fewer, next throws NoSuchElementException.
    Iterator<Setting> iterator = group.getSettings().iterator();
    unitSetting = iterator.next();
    decimalSetting = iterator.next();
    fractionsSetting = iterator.next();

    ((JComboBox) settingsMap.get(unitSetting)).addActionListener(this);
    // Called once with a null event, which is never read, so the enabled states match the unit
    // selected before any user change.
    actionPerformed(null);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The unit control must be a JComboBox whose items are LengthUnitType values, or these casts
    // fail.
    JComboBox jComboBox = (JComboBox) settingsMap.get(unitSetting);
    LengthUnitType unit = (LengthUnitType) jComboBox.getSelectedItem();
    // Enables either the decimal or the fractions setting depending on the selected unit.
    boolean US = unit == LengthUnitType.FRACTIONAL_INCHES
            || unit == LengthUnitType.FEET_AND_FRACTIONAL_INCHES;

    ((JComponent) settingsMap.get(decimalSetting)).setEnabled(!US);
    ((JComponent) settingsMap.get(fractionsSetting)).setEnabled(US);
    ((JComponent) labelsMap.get(decimalSetting)).setEnabled(!US);
    ((JComponent) labelsMap.get(fractionsSetting)).setEnabled(US);
  }

}
