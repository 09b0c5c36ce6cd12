/*
 * Asks for a new category name in a small dialog whose text field starts with the given name. OK
 * is enabled only while the trimmed text is non-empty, and Enter confirms under the same test.
 * Confirming stores the trimmed text, hides the dialog and sets a flag, and callers read
 * getOkButtonPressedCondition and getCategoryInputText afterwards. If okPressed never runs, the
 * flag stays false and the text stays null.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implementation of the Category Renaming Dialog component of the Selection Plugin.
 *
 */
public final class RenameCategoryDialog
    extends OkCancelDialog
{
  private static final long serialVersionUID = 1L;



  private JTextField categoryInputField;

  private String categoryInputText;

  /**
   * Set true only by okPressed and never reset, so a reused dialog keeps reporting true.
   */
  private boolean isOkPressed = false;

  private String placeHolderText;



  public boolean getOkButtonPressedCondition()
  {
    return isOkPressed;
  }

  /**
   * @return Returns the categoryInputText.
   */
  public String getCategoryInputText()
  {
    return categoryInputText;
  }

  /**
   * @param categoryInputText The categoryInputText to set.
   */
  private void setCategoryInputText(String categoryInputText)
  {
    this.categoryInputText = categoryInputText;
  }

  /**
   * @return Returns the placeHolderText.
   */
  private String getPlaceHolderText()
  {
    return placeHolderText;
  }

  /**
   * @param placeHolderText The placeHolderText to set.
   */
  private void setPlaceHolderText(String placeHolderText)
  {
    this.placeHolderText = placeHolderText;
  }

  /**
   * Constructor which takes the categories name as an argument.
   *
   * @param placeHolderText the categories name string.
   */
  public RenameCategoryDialog(final String placeHolderText)
  {
    super( //
        SelectionPlugin.getInstance().getResources().getString( //
            "RenameCategoryTitle.NAME" //$NON-NLS-1$
        ) //
    );

    // getCustomComponent reads this value for the field's starting text, so it is stored before
    // initialize().
    setPlaceHolderText(placeHolderText);
    initialize();

    // OK starts disabled even for a non-empty name, because the field's text is set before the
    // document listener is attached and so fires no event; the first edit re-evaluates it.
    getOkButton().setEnabled(false);
    Ui.centerInContainer(this, Application.getApplication().getFrame());
    setPreferredSize(new Dimension(300, getPreferredSize().height));
    pack();
  }

  @Override
  protected JComponent getCustomComponent()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    categoryInputField = new JTextField();
    categoryInputField.setText(getPlaceHolderText());
    categoryInputField.setPreferredSize(new Dimension(300, categoryInputField.getPreferredSize().height));
    // Every insert, removal or attribute change re-checks the OK button, so a field holding only
    // spaces disables it.
    categoryInputField.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e)
      {
        enableOkButton();
      }

      @Override
      public void removeUpdate(DocumentEvent e)
      {
        enableOkButton();
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        enableOkButton();
      }
    });

    categoryInputField.addKeyListener(new KeyAdapter() {

      @Override
      public void keyReleased(KeyEvent e)
      {
        // Checked on key release. Enter confirms with any non-blank text, including the unchanged
        // starting name while OK is still disabled.
        if (
          (e.getKeyCode() == KeyEvent.VK_ENTER) && !categoryInputField.getText().trim().isEmpty()) {
          okPressed();
        }
      }

    });

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(5, 5, 0, 5);
    gbc.ipadx = 0;
    gbc.ipady = 0;

    panel.add(categoryInputField, gbc);

    return panel;
  }

  @Override
  protected void okPressed()
  {
    // The stored name is trimmed, so " Walls " becomes "Walls"; it is stored before the dialog
    // hides.
    setCategoryInputText(categoryInputField.getText().trim());
    setVisible(false);
    isOkPressed = true;
  }

  private void enableOkButton()
  {
    getOkButton().setEnabled(!categoryInputField.getText().trim().isEmpty());
  }

} //renaming category
