/*
 * Combo-box editor panel for a requirement whose classification is missing. Its dialog only shows
 * the missing-classification message built from the name given at construction, and pressing OK
 * changes nothing. createDialog builds the inner dialog, which reads cName from the enclosing
 * panel when it builds its label.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import com.renlerex.sae.ui.ComboBoxPanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editor panel whose dialog tells that a classification is missing.
 */
final class EmptyClassificationEditorPanel extends ComboBoxPanel {

  private static final long serialVersionUID = 1L;
  private String cName = "";
  
  private class EmptyClassificationDialog extends OkCancelDialog
  {

    private static final long serialVersionUID = 1L;
    
    public EmptyClassificationDialog(String title)
    {
      super(title);
      initialize();
    }
    
    @Override
    protected JComponent getCustomComponent()
    {
      JPanel p = new JPanel();
      p.add(new JLabel(ProblemFactory.getClassificationMissingComment(cName)));
      
      return p;
    }
    
  }
  
  EmptyClassificationEditorPanel(String name)
  {
    super(false);
    // Set in the constructor, before any dialog exists, because the dialog's label text is built
    // from this field.
    cName = name;
  }
      
  @Override
  protected void dialogOkPressed()
  {
    return;
  }
  
  @Override
  protected OkCancelDialog createDialog()
  {
    return new EmptyClassificationDialog(
        AccessibilityPlugin.getInstance().getString("EmptyClassificationEditorPanel.MISSING"));
  }
}
