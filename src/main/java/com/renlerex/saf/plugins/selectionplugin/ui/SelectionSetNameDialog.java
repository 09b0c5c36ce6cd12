/*
 * Name prompt for creating or renaming a selection set: it pre-fills and selects a default name,
 * and after each key release it disables OK and paints the text red while the name is empty or
 * already taken. Both package constructors build the widgets through the private one, then fill
 * the taken names from a name list or from existing sets. Callers read the result with
 * getSelectionSetName().
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.redox.SelectionSet;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class SelectionSetNameDialog
    extends OkCancelDialog
    implements KeyListener
{
    private static final long serialVersionUID = 1L;

    private final JLabel nameLabel;

    private final JTextField nameField;

    /**
     * Names that are rejected; the HashSet lookup is exact and case-sensitive.
     */
    private final HashSet<String> currentNames = new HashSet<String>();

    /**
     * Captured before any recolouring, so a valid name can restore the field's original colour.
     */
    private final Color defaultFG;

    private SelectionSetNameDialog(String defaultName, String title)
    {
        super(title);

        this.nameLabel = new JLabel(SelectionPlugin.getInstance().getString("SelectionSetNameDialog.nameLabel.Name")); //$NON-NLS-1$
        this.nameField = new JTextField(defaultName);
        this.nameField.setColumns(20);
        this.defaultFG = this.nameField.getForeground();

        // The whole default text is selected, so typing replaces it instead of appending to it.
        this.nameField.select(0, defaultName.length());
        this.nameField.addKeyListener(this);

        initialize();
    }

    SelectionSetNameDialog(String defaultName, String title, Collection<String> currentNames)
    {
        this(defaultName, title);
        for (String name: currentNames) {
            this.currentNames.add(name);
        }
    }

    SelectionSetNameDialog(String defaultName, String title, SelectionSet<IComponent>[] sets)
    {
        this(defaultName, title);
        for (SelectionSet<IComponent> selectionSet : sets) {
            this.currentNames.add(selectionSet.getName());
        }
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1;

        panel.add(this.nameLabel, gbc);

        gbc.gridy++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // Only the field gets a 5 pixel left inset, and weightx with horizontal fill lets it take
        // the spare width.
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(this.nameField, gbc);

        return panel;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        boolean valid = this.isValidName();
        this.getOkButton().setEnabled(valid);
        this.nameField.setForeground(valid ? this.defaultFG : Color.RED);
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    private boolean isValidName()
    {
        String currentName = nameField.getText();
        // With taken names {"Set 1"}, typing "Set 1" disables OK and turns the text red, "Set 2"
        // is accepted, and an empty field is always rejected.
        return currentName != null && currentName.length() > 0 && !this.currentNames.contains(currentName);
    }

    String getSelectionSetName()
    {
        return this.nameField.getText();
    }
}
