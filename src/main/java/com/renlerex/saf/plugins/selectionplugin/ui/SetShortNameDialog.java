/*
 * Lets the user give a new short name to the models selected in a ContainmentTree. The text field
 * starts with the current name. OK, or releasing the Enter key, runs okPressed, which trims the
 * text and checks it for conflicts, possibly asking the user through showMessage. It then writes
 * the name to every selected model and flags the models as modified.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.DuplicateShortNameDialog;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SetShortNameDialog extends DuplicateShortNameDialog
{
  private static final long serialVersionUID = 1L;

  private final JTextField textField;

  private final ContainmentTree tree;

  /**
   * This is the name the dialog opened with. getDuplicateShortNames never reports it, so keeping
   * the same name is not a conflict.
   */
  private final String originalShortName;

  public SetShortNameDialog(String shortName, ContainmentTree tree)
  {
    super(SelectionPlugin.getInstance().getString("SetShortNameAction.DIALOG_TITLE"));

    this.tree = tree;
    originalShortName = shortName;

    textField = new JTextField(shortName);
    setFocusComponent(textField);

    initialize();
  }

  @Override
  protected JComponent getCustomComponent()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0);

    // Releasing Enter goes through okPressed, so it gets the same checks as the OK button.
    textField.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          okPressed();
        }
      }
    });
    panel.add(textField, gbc);

    return panel;
  }

  @Override
  protected void okPressed()
  {
    boolean okPressed = true;
    // These are the selected SModel user objects, and each one gets the new name below.
    Collection modelNodes = tree.getSelectedUserObjects(false, SModel.class);
    String text = textField.getText().trim();
    // More than one selected model also shows the message, because one short name would go to
    // several models. For example, two selected models and the text "A" list "A" even if no other
    // model uses it.
    if (isDuplicateShortName(text) || modelNodes.size() > 1) {
      Vector<String> duplicates = new Vector<String>(1);
      duplicates.add(text);
      // The answer from showMessage decides whether the rename goes ahead; when it is false the
      // dialog stays open.
      okPressed = showMessage(duplicates);
    }
    if (okPressed) {
      if (text != null) {
        Iterator<SModel> iterator = modelNodes.iterator();
        while (iterator.hasNext()) {
          SModel model = iterator.next();
          model.setShortName(text);
          model.setModified();
        }
        // After each model is flagged, the whole set of models is marked as modified in the model
        // handling plugin.
        ProductModelHandlingPlugin.getInstance().setModelModified(true);
      }
      super.okPressed();
    }
  }

  @Override
  protected JComponent getParentComponent()
  {
    return tree;
  }

  @Override
  protected Set<String> getDuplicateShortNames()
  {
    HashSet<String> duplicates = new HashSet<String>();

    String shortName = textField.getText().trim();
    // The text is trimmed before the comparison. Typing " A " over "A" gives "A", which equals the
    // original and is not reported.
    if (!originalShortName.equals(shortName) && getShortNamesInUse().containsKey(shortName)) {
      duplicates.add(shortName);
    }

    return duplicates;
  }
}
