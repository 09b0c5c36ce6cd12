/*
 * A filter parameter bound to one issue severity, whose name ID is picked from that severity. It
 * reuses the inherited setting panel and adds the severity icon to its name label, and it looks up
 * its texts under the name ID.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.res.SaeRes;

import java.awt.Component;

import javax.swing.JLabel;

final class SeverityFilterParameter extends FilterParameter {
  
  private static final long serialVersionUID = -6824904620427472415L;
  
  private final IssueSeverity severity;
  
  public SeverityFilterParameter(Constraint rule, IssueSeverity severity) {
    // Any severity other than MAJOR gets the minor name ID.
    super(rule, severity == IssueSeverity.MAJOR ? "MajorSeverityFilter" : "MinorSeverityFilter");
    this.severity = severity;    
  }
  
  @Override
  public ConstraintParameterSettingPanel<FilterParameter> getSettingParameterPanel() {
    ConstraintParameterSettingPanel<FilterParameter> panel = super.getSettingParameterPanel();
    
    // The name component must be a JLabel for the cast, and the icon is set again on every call.
    Component nameComponent = panel.getNameComponent();
    ((JLabel) nameComponent).setIcon(severity.getIcon());
    
    return panel;
  }

  @Override
  public String getString(String key) {
    // For example, key "label" becomes "MajorSeverityFilter.label".
    return SaeRes.getString(getNameID() + "." + key);
  }
}
