/*
 * Shows a dialog where the user picks a classification name and chooses whether it applies to the
 * tree selection or to the selection set. The name comes from an editable combo box filled from
 * the classification's known values. The constructor stores the classification and both candidate
 * collections, and the lazily built panels later read them. Each getter creates its component
 * once, caches it in a field and returns the same instance after that. OK stays disabled until a
 * radio button fires. Callers then read getClassification() and getSelection(). The extra reset
 * button removes the classification's manual settings after the user confirms.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Customization dialog for classification.
 */
public final class CustomizationDialog
    extends OkCancelDialog
    implements ActionListener
{
    private static final long serialVersionUID = 1L;

    private JPanel jPanel = null;
    private JPanel jPanel2 = null;
    private JPanel jPanel3 = null;
    private JRadioButton selectionSetRadioButton = null;
    private JRadioButton treeSelectionRadioButton = null;
    private JComboBox classificationComboBox = null;
    private JButton resetButton = null;
    
    /**
     * The two possible targets; getSelection() returns one of them, and their sizes set the radio
     * button enablement and the counts in the labels.
     */
    private final Collection treeSpaces;
    private final Collection selectionSetSpaces;
    private final Classification classification;

    public CustomizationDialog(Classification classification, Collection selectionSetSpaces,
                               Collection treeSpaces) {
        super(ClassificationPlugin.getInstance().getResources().getString(
                "CustomizationDialog.TITLE"));

        // The panel builders read these fields, so they are assigned before initialize() runs.
        this.classification = classification;
        this.selectionSetSpaces = selectionSetSpaces;
        this.treeSpaces = treeSpaces;

        initialize();

        // When both collections are empty, both radio buttons are also disabled because each is
        // enabled only for a non-empty collection, so nothing can fire actionPerformed and OK
        // stays disabled.
        if (this.treeSpaces.isEmpty() && selectionSetSpaces.isEmpty()) {
            // Nothing is selected in the tree nor in the selection set. Disable the combo box.
            getClassificationComboBox().setEnabled(false);
        }

        // Do not allow OK button until selection has been clicked
        getOkButton().setEnabled(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.renlerex.sae.ui.OkCancelDialog#getCustomComponent()
     */
    @Override
    protected JComponent getCustomComponent() {
        // Builds the panel only once. It has three rows: the title label in row 0, the selection
        // panel in row 1 and the name panel in row 2.
        if (jPanel == null) {
            final GridBagConstraints titleConstraints = new GridBagConstraints();
            titleConstraints.gridx = 0;
            titleConstraints.gridy = 0;
            titleConstraints.fill = GridBagConstraints.BOTH;
            titleConstraints.anchor = GridBagConstraints.NORTHWEST;
            titleConstraints.weightx = 1.0d;
            titleConstraints.weighty = 1.0d;

            final GridBagConstraints jPanel2Constraints = new GridBagConstraints();
            jPanel2Constraints.gridx = 0;
            jPanel2Constraints.gridy = 1;
            jPanel2Constraints.fill = GridBagConstraints.BOTH;
            jPanel2Constraints.anchor = GridBagConstraints.NORTHWEST;
            jPanel2Constraints.weightx = 1.0d;
            jPanel2Constraints.weighty = 1.0d;
            // The 10-pixel top inset separates this row from the title above it; row 2 gets the
            // same gap.
            jPanel2Constraints.insets = new Insets(10, 0, 0, 0);

            final GridBagConstraints jPanel3Constraints = new GridBagConstraints();
            jPanel3Constraints.gridx = 0;
            jPanel3Constraints.gridy = 2;
            jPanel3Constraints.fill = GridBagConstraints.BOTH;
            jPanel3Constraints.anchor = GridBagConstraints.NORTHWEST;
            jPanel3Constraints.weightx = 1.0d;
            jPanel3Constraints.weighty = 1.0d;
            jPanel3Constraints.insets = new Insets(10, 0, 0, 0);

            final JLabel titleLabel = new JLabel(classification.getLocalizedName());
            titleLabel.setIcon(ClassificationPlugin.getInstance().getView().getIcon());

            jPanel = new javax.swing.JPanel(new GridBagLayout());
            jPanel.add(titleLabel, titleConstraints);
            // Add order does not decide placement: gridy does, so jPanel2 (gridy 1) appears above
            // jPanel3 (gridy 2) even though jPanel3 is added first.
            jPanel.add(getJPanel3(), jPanel3Constraints);
            jPanel.add(getJPanel2(), jPanel2Constraints);
        }

        return jPanel;
    }

    /**
     * This method initializes jPanel2
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel2() {
        // Two rows: row 0 holds the selection-set radio button and its label, row 1 the tree radio
        // button and its label, with the labels in column 1.
        if (jPanel2 == null) {
            final String title = ClassificationPlugin.getInstance().getResources().getString(
                    "CustomizationDialog.SELECTION");
            final TitledBorder titledBorder = BorderFactory.createTitledBorder(title);

            final GridBagConstraints treeSelectionConstraints = new GridBagConstraints();
            treeSelectionConstraints.gridx = 0;
            treeSelectionConstraints.gridy = 1;
            treeSelectionConstraints.anchor = GridBagConstraints.NORTHWEST;
            treeSelectionConstraints.insets = new Insets(5, 10, 10, 0);
            treeSelectionConstraints.weightx = 1.0d;

            final GridBagConstraints selectionSetConstraints = new GridBagConstraints();
            selectionSetConstraints.gridx = 0;
            selectionSetConstraints.gridy = 0;
            selectionSetConstraints.anchor = GridBagConstraints.NORTHWEST;
            selectionSetConstraints.insets = new Insets(10, 10, 0, 0);
            selectionSetConstraints.weightx = 1.0d;

            final GridBagConstraints classificationViewConstraints = new GridBagConstraints();
            classificationViewConstraints.gridx = 1;
            classificationViewConstraints.gridy = 1;
            classificationViewConstraints.anchor = GridBagConstraints.WEST;
            classificationViewConstraints.insets = new Insets(5, 5, 10, 10);
            classificationViewConstraints.weightx = 1.0d;

            final GridBagConstraints selectionViewConstraints = new GridBagConstraints();
            selectionViewConstraints.gridx = 1;
            selectionViewConstraints.gridy = 0;
            selectionViewConstraints.anchor = GridBagConstraints.WEST;
            selectionViewConstraints.insets = new Insets(10, 5, 0, 10);
            selectionViewConstraints.weightx = 1.0d;

            final String selectedLabel = ClassificationPlugin.getInstance().getResources()
                .getString("CustomizationDialog.SELECTED");

            final SelectionView selectionView = SelectionPlugin.getInstance().getSelectionView();
            // The label text is the view name followed by the count in parentheses; with 3 items
            // in selectionSetSpaces it reads name + " (3 " + the SELECTED resource text + ")".
            final JLabel selectionViewLabel = new JLabel(selectionView.getName() + " ("
                + selectionSetSpaces.size() + " " + selectedLabel + ")", selectionView.getIcon(),
                    SwingConstants.LEFT);

            final DefaultView classificationView = ClassificationPlugin.getInstance().getView();
            final JLabel classificatioViewLabel = new JLabel(classificationView.getName() + " ("
                + treeSpaces.size() + " " + selectedLabel + ")", classificationView.getIcon(),
                    SwingConstants.LEFT);

            jPanel2 = new JPanel();
            jPanel2.setLayout(new GridBagLayout());
            jPanel2.setBorder(titledBorder);
            jPanel2.add(getTreeSelectionRadioButton(), treeSelectionConstraints);
            jPanel2.add(getSelectionSetRadioButton(), selectionSetConstraints);
            jPanel2.add(selectionViewLabel, selectionViewConstraints);
            jPanel2.add(classificatioViewLabel, classificationViewConstraints);

            // Grouping makes the two radio buttons mutually exclusive; neither starts selected,
            // which is why OK begins disabled.
            final ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(getSelectionSetRadioButton());
            buttonGroup.add(getTreeSelectionRadioButton());
        }

        return jPanel2;
    }

    /**
     * This method initializes jPanel3
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel3() {
        // A single titled row that holds the classification combo box, stretched to fill the
        // panel.
        if (jPanel3 == null) {
            jPanel3 = new JPanel();
            jPanel3.setLayout(new GridBagLayout());

            final String title = ClassificationPlugin.getInstance().getResources().getString(
                    "CustomizationDialog.CLASSIFICATION_NAME");
            jPanel3.setBorder(BorderFactory.createTitledBorder(title));

            final GridBagConstraints comboBoxConstraints = new GridBagConstraints();
            comboBoxConstraints.gridx = 0;
            comboBoxConstraints.gridy = 1;
            comboBoxConstraints.insets = new Insets(10, 10, 10, 10);
            comboBoxConstraints.fill = GridBagConstraints.BOTH;
            comboBoxConstraints.anchor = GridBagConstraints.NORTHWEST;
            comboBoxConstraints.weightx = 1.0d;
            comboBoxConstraints.weighty = 1.0d;

            jPanel3.add(getClassificationComboBox(), comboBoxConstraints);
        }

        return jPanel3;
    }

    private JButton getResetButton() {
        if (resetButton == null) {
            resetButton = new JButton(ClassificationPlugin.getInstance().getResources().getString(
                    "CustomizationDialog.REMOVE_ALL"));
            // Asks the user to confirm with the localized classification name put into the
            // resource message. Only on OK does it remove the manual settings and then end through
            // cancelPressed(), the same way as Cancel. Choosing Cancel in the confirmation leaves
            // everything unchanged.
            resetButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    final ResourceBundle res = ClassificationPlugin.getInstance().getResources();
                    final String title = res.getString("CustomizationDialog.TITLE");
                    final Object[] args = { classification.getLocalizedName() };
                    final String message = MessageFormat.format(res
                        .getString("CustomizationDialog.DO_YOU_WANT_TO_REMOVE_ALL_MANUAL_SETTINGS"), args);
                    final int option = JOptionPane.showConfirmDialog(CustomizationDialog.this,
                            message, title, JOptionPane.OK_CANCEL_OPTION);
                    if (option == JOptionPane.OK_OPTION) {
                        classification.removeManualSettings();
                        cancelPressed();
                    }
                }
            });
        }
        return resetButton;
    }

    /**
     * Override the getButtons() method to place the reset button into the default button panel
     * which is created by the abstract OkCancelDialog class.
     * 
     * @see com.renlerex.sae.ui.OkCancelDialog#getButtons()
     */
    @Override
    protected Vector getButtons() {
        // Takes the superclass button list and puts the reset button at index 0, so it comes
        // before the existing buttons.
        final Vector buttons = super.getButtons();
        // place the reset button before the ok and cancel buttons
        buttons.insertElementAt(getResetButton(), 0);
        return buttons;
    }

    private JRadioButton getSelectionSetRadioButton() {
        if (selectionSetRadioButton == null) {
            selectionSetRadioButton = new JRadioButton();
            // Enabled only when there is something to apply to; this dialog is the listener, so a
            // click enables OK.
            selectionSetRadioButton.setEnabled(selectionSetSpaces.size() > 0);
            selectionSetRadioButton.addActionListener(this);
        }
        return selectionSetRadioButton;
    }

    private JRadioButton getTreeSelectionRadioButton() {
        if (treeSelectionRadioButton == null) {
            treeSelectionRadioButton = new JRadioButton();
            // Same rule as the selection-set button, based on the tree collection.
            treeSelectionRadioButton.setEnabled(treeSpaces.size() > 0);
            treeSelectionRadioButton.addActionListener(this);
        }
        return treeSelectionRadioButton;
    }

    /**
     * Editable, so the user can type a name that getAllClassifications() did not return.
     */
    public JComboBox getClassificationComboBox() {
        if (classificationComboBox == null) {
            final String[] classifications = classification.getAllClassifications();
            classificationComboBox = new JComboBox(classifications);
            classificationComboBox.setEditable(true);
        }
        // Runs on every call, not only on creation, so the preferred width is set to 300 again
        // each time.
        Ui.setPreferredWidth(classificationComboBox, 300);
        return classificationComboBox;
    }

    public String getClassification() {
        // With a non-empty list the first entry is preselected. With an empty list and nothing
        // typed, this returns null.
        return (String)getClassificationComboBox().getSelectedItem();
    }

    public Collection getSelection() {
        // Returns the tree collection only when its radio button is selected; in every other case,
        // including when neither button is selected, it returns the selection-set collection.
        return getTreeSelectionRadioButton().isSelected() ? treeSpaces : selectionSetSpaces;
    }

    /**
     * Shared by both radio buttons. Any click enables OK, and nothing disables it again.
     */
    public void actionPerformed(ActionEvent e) {
        getOkButton().setEnabled(true);
    }
}
