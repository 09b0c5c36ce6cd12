/*
 * Lets a table cell hold a set of door accessibility requirements, shown as a button whose text
 * lists them. getTableCellEditorComponent reads the row's two space classes from model columns 0
 * and 1 and the cell's current requirements. Pressing the button builds a RequirementDialog from
 * the editor's full requirement list and that selection. The dialog pairs each requirement index
 * with a PanelToggleCheckBox and an editor panel, lays them out beside a
 * DoorRuleVizualisationPanel whose checkboxes are linked to the dialog's, and highlights the
 * matching drawing part as focus moves. OK hands the ticked panels' requirements back to the
 * editor, which stops editing; any other dialog action cancels it.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorDirectionRequirementEditorPanel;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorDistanceRequirementEditorPanel;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorRectangleRequirementEditorPanel;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.FrontDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.Highlightable;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.HkrDoorRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.PanelToggleCheckBox;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.SideDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.SideDoorRectangleRequirementEditorPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

/**
 * 
 * The requirement cell editor is responsible of presenting the user interface of the Door
 * Accessibility Rule.
 * 
 */
public class DoorRuleRequirementCellEditor extends AbstractCellEditor
        implements TableCellEditor, ActionListener
// ==========================================================================
{
    /**
     * Version 1L
     */
    private static final long serialVersionUID = 1L;

    /**
     * One editor component shared by every row; its text is refreshed on each
     * getTableCellEditorComponent call, and its press opens the dialog through actionPerformed.
     */
    private JButton button;
    /**
     * Non-null only from opening the dialog until the OK or Cancel press that ends it, so
     * actionPerformed does nothing for non-edit actions while no dialog is open.
     */
    private RequirementDialog dialog = null;

    /**
     * Action command of the cell button, which lets actionPerformed tell that button apart from
     * the dialog's OK and Cancel buttons, since it listens to all three.
     */
    protected static final String EDIT = "edit";
    /**
     * Full list of requirement types offered in the dialog. The dialog receives this same array,
     * not a copy, and may replace its entries with previously selected instances, so later dialogs
     * start from those objects.
     */
    private final AccessibilityRequirement[] requirements;
    /**
     * Current cell value: null when nothing is selected, otherwise the array read from the cell or
     * returned by the dialog.
     */
    private AccessibilityRequirement[] selectedRequitements = null;
    /**
     * Table from the last getTableCellEditorComponent call, used only to position the dialog over
     * it.
     */
    private JTable table;
    /**
     * Space classes of the row being edited; they go into the dialog title and to the door
     * direction panel.
     */
    private String spaceClass1 = "";
    private String spaceClass2 = "";

    /**
     * Constructs the requirement cell editor. The available requirements is stored in a local array
     * variable. The button on the table is initialized.
     * 
     * @param requirements
     *            list of requirements to instantiate the GUI
     */
    public DoorRuleRequirementCellEditor(AccessibilityRequirement[] requirements)
    // ---------------------------------------------------------------------------
    {
        this.requirements = requirements;

        /**
         * The button is instantiated. Button will show in the Door Rule's cell.
         */
        button = new JButton();
        // Removing the border and its painting makes the button draw without its usual frame
        // inside the cell.
        button.setBorder(null);
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column)
    // -------------------------------------------------------------------------------------------------
    {
        // Columns 0 and 1 of the model hold the two space classes. A null cell leaves spaceClass1
        // or spaceClass2 empty, because the fields are reset here.
        this.table = table;
        spaceClass1 = "";
        spaceClass2 = "";
        // If the space class data is not null, we take the value from it.
        // That way, the first time the rule is instantiated the value in the name isn't empty
        if (table.getModel().getValueAt(row, 0) != null)
        {
            spaceClass1 = table.getModel().getValueAt(row, 0).toString();
        }

        if (table.getModel().getValueAt(row, 1) != null)
        {
            spaceClass2 = table.getModel().getValueAt(row, 1).toString();
        }

        // The cell may hold a single requirement, an array of them, or null. A single one is
        // wrapped into a one-element array, so the rest of the code sees only arrays; any other
        // type fails the cast below.
        if (value instanceof AccessibilityRequirement)
        {
            value = new AccessibilityRequirement[] { (AccessibilityRequirement)value };
        }
        selectedRequitements = (AccessibilityRequirement[])value;
        // The button text is the list form of the array: for two requirements whose toString gives
        // A and B, it reads [A, B]. A null value gives an empty label.
        button.setText(value != null ? Arrays.asList((Object[])value).toString() : "");
        return button;
    }

    @Override
    public Object getCellEditorValue()
    // ---------------------------------
    {
        // Returns whatever was last stored, either from the cell at edit start or from the
        // dialog's OK. It is null when the cell had no requirements or when nothing was ticked.
        if (selectedRequitements == null)
        {
            return null;
        }
        return selectedRequitements;
    }

    /**
     * Controls whether the possibility to edit (double click) the cell is applicable.
     */
    @Override
    public boolean isCellEditable(EventObject e)
    // ------------------------------------------
    {
        if (e instanceof MouseEvent)
        {
            // Only edit on double click
            return ((MouseEvent)e).getClickCount() == 2;
        }
        // Non-mouse events, such as key presses, fall through to AbstractCellEditor, which allows
        // editing.
        return super.isCellEditable(e);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    // ----------------------------------------
    {
        // Each press of the cell button opens a new dialog, seeded with the full list and the
        // current selection.
        if (EDIT.equals(e.getActionCommand()))
        {
            dialog = new RequirementDialog(requirements, selectedRequitements, spaceClass1,
                    spaceClass2);
            // Both dialog buttons report back to this method, where e.getSource() tells them
            // apart.
            dialog.getOkButton().addActionListener(this);
            dialog.getCancelButton().addActionListener(this);
            // Uses the table stored by getTableCellEditorComponent, so a button press depends on
            // that call having run first.
            Ui.centerInContainer(dialog, table);
            dialog.setVisible(true);
        } else if (dialog != null)
        {
            // Only the OK button copies the dialog's ticked requirements into the cell value. Any
            // other source, such as Cancel, cancels editing.
            if (e.getSource() == dialog.getOkButton())
            {
                selectedRequitements = dialog.getRequirements();
                // fireEditingStopped makes the table read getCellEditorValue and store the result
                // in the model.
                fireEditingStopped();
            } else
            {
                // Cancelling leaves the model untouched; selectedRequitements keeps the value read
                // when editing started.
                fireEditingCanceled();
            }
            // Clearing the reference makes later non-edit actions do nothing until the next dialog
            // opens.
            dialog = null;
        }
    }

    /**
     * 
     * The requirement dialog instantiates the different GUI elements on the Door Rule's user
     * interface.
     * 
     */
    public class RequirementDialog extends OkCancelDialog
    // =============================================================
    {
        /**
         * Version 1L
         */
        private static final long serialVersionUID = 1L;

        /**
         * Built on the first getCustomComponent call and returned unchanged on later ones.
         */
        private JPanel requirementPanel = null;
        /**
         * Drawing of the door, created in getCustomComponent. The focus listener, linkCheckBoxes
         * and the panel getters all dereference it, so it must exist before they run.
         */
        private DoorRuleVizualisationPanel drvPanel;
        /**
         * Kept so that setVisible(false) can remove this same instance from the global focus
         * manager.
         */
        private PropertyChangeListener focusListener;

        /**
         * The same array the editor passed in; slot i pairs with buttons[i] and panels[i]. The
         * layout reads slots 0 to 7, so at least eight entries are needed, in this order: door
         * opens, opposing door, front of door, back of door, hinge side front, handle side back,
         * hinge side back, handle side front.
         */
        private final AccessibilityRequirement[] requirements;
        private final PanelToggleCheckBox[] buttons;
        private final AccessibilityRequirementEditorPanel[] panels;

        /**
         * A contructor for the dialog opened in the Rule's cell.
         * 
         * @param requirements
         *            list of requirements to instantiate the GUI
         * @param selectedReqs
         *            the set of requirements selected earlier by the user
         * @param spaceClass1
         *            the first field of the door rule
         * @param spaceClass2
         *            the second field of the door rule
         */
        public RequirementDialog(final AccessibilityRequirement[] requirements,
                                 final AccessibilityRequirement[] selectedReqs, String spaceClass1,
                                 String spaceClass2)
        // -----------------------------------------------------------------------------------------------------------------
        {
            // The title joins the localized text with both space classes, for example "<title> /
            // Office, Corridor".
            super(AccessibilityPlugin.getInstance().getResources().getString("DoorRuleRequirementDialog.TITLE")
                    + " / " + spaceClass1 + ", " + spaceClass2);

            this.requirements = requirements;
            buttons = new PanelToggleCheckBox[requirements.length];
            panels = new AccessibilityRequirementEditorPanel[requirements.length];

            /**
             * If a HKR door is selected, it needs to be updated on the Front of Door panel, which
             * is represented by the FDR rule class.
             */
            boolean fdrWasSelected = false;
            // fdrWasSelected records whether the earlier selection already held a front-of-door
            // rectangle. hkrSelected records whether it held an HKR door requirement. Both drive
            // the translation below.
            boolean hkrSelected = false;
            if (selectedReqs != null)
            {
                FrontDoorRectangleRequirement fdr = null;
                HkrDoorRequirement hkr = null;
                // No loop here breaks early, so if several entries share a type, the last one seen
                // wins.
                for (int i = 0; i < selectedReqs.length; i++)
                {
                    if (selectedReqs[i] instanceof HkrDoorRequirement)
                    {
                        hkr = ((HkrDoorRequirement)selectedReqs[i]);
                        hkrSelected = true;
                    } else if (selectedReqs[i] instanceof FrontDoorRectangleRequirement)
                    {
                        fdr = ((FrontDoorRectangleRequirement)selectedReqs[i]);
                        fdrWasSelected = true;
                    }
                }
                // With no selected front-of-door rectangle, the one from the full list is used
                // instead (again the last match), and fdrWasSelected is forced to false.
                if (fdr == null)
                {
                    fdrWasSelected = false;
                    for (int i = 0; i < requirements.length; i++)
                    {
                        if (requirements[i] instanceof FrontDoorRectangleRequirement)
                        {
                            fdr = ((FrontDoorRectangleRequirement)requirements[i]);
                        }
                    }
                }
                // Worked case: the earlier selection holds only an HKR with depth sum 1.5. fdr
                // comes from the full list, its depth sum of 0.0 becomes 1.5, and because it was
                // not selected, its depth and width are copied from the HKR too. When both were
                // selected, only a zero depth sum is filled in, and the user's depth and width
                // stay. These setters change the requirement objects themselves.
                if ((hkr != null) && (fdr != null))
                {
                    if (fdr.getDepthSum() == 0.0)
                    {
                        fdr.setDepthSum(hkr.getDepthSum());
                    }
                    if (!fdrWasSelected)
                    {
                        fdr.setDepth(hkr.getDepth());
                        fdr.setWidth(hkr.getWidth());
                    }
                }
            }

            /**
             * The GUI elements are created based on the list of defined requirement classes.
             */
            for (int i = 0; i < requirements.length; i++)
            {
                // Each box starts cleared and is ticked only if a selected requirement matches
                // this slot.
                buttons[i] = new PanelToggleCheckBox();
                buttons[i].setSelected(false);
                if (selectedReqs != null)
                {
                    for (int j = 0; j < selectedReqs.length; j++)
                    {
                        // Side rectangles are matched by isSameType rather than by class; all
                        // other requirements match on exact class. A match puts the selected
                        // instance into the slot, so its panel shows the saved values, and ticks
                        // the box.
                        if (requirements[i] instanceof SideDoorRectangleRequirement)
                        {
                            SideDoorRectangleRequirement sdrr =
                                    (SideDoorRectangleRequirement)requirements[i];
                            if (sdrr.isSameType(selectedReqs[j]))
                            {
                                // This writes into the array shared with the editor.
                                requirements[i] = selectedReqs[j];
                                panels[i] = requirements[i].getEditorInterface();
                                buttons[i].addComponentToEnableOrDisable(panels[i]);
                                buttons[i].setSelected(true);
                            }
                        } else if (selectedReqs[j].getClass().equals(requirements[i].getClass()))
                        {
                            requirements[i] = selectedReqs[j];
                            panels[i] = requirements[i].getEditorInterface();
                            buttons[i].addComponentToEnableOrDisable(panels[i]);
                            buttons[i].setSelected(true);
                        }
                    }
                }

                // Slots with no match get a panel built from the default requirement, registered
                // with the checkbox so that ticking it enables or disables the panel.
                if (panels[i] == null)
                {
                    panels[i] = requirements[i].getEditorInterface();
                    buttons[i].addComponentToEnableOrDisable(panels[i]);
                }
                // Only slot 0 receives the space classes, and only when its panel is a
                // DoorDirectionRequirementEditorPanel.
                if ((i == 0) && (panels[i] instanceof DoorDirectionRequirementEditorPanel))
                {
                    ((DoorDirectionRequirementEditorPanel)panels[i]).setSpaceClass1(spaceClass1);
                    ((DoorDirectionRequirementEditorPanel)panels[i]).setSpaceClass2(spaceClass2);
                }
            }

            /**
             * The HKR door needs to be communicated to the user interface through the Front of Door
             * panel.
             */
            if (!fdrWasSelected && hkrSelected)
            {
                // Ticks front-of-door when an HKR was translated into the front rectangle above,
                // so the restored rule shows as selected.
                this.getFrontOfDoorCheckBox().setSelected(true);
            }

            initialize();

            /**
             * The GUI elements are created and a listener is added to check which panel has focus
             * on the screen at any given time. When a panel gets focus, the respective element
             * in the Door Rule visualization layer below is highlighted.
             */
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .addPropertyChangeListener("permanentFocusOwner",
                            focusListener = new PropertyChangeListener()
                            {
                                // The listener sits on the global focus manager, which holds it
                                // and therefore this dialog until setVisible(false) removes it.
                                // Each event carries the previous and the new permanent focus
                                // owner.
                                @Override
                                public void propertyChange(PropertyChangeEvent e)
                                {
                                    // When focus leaves a component whose parent is Highlightable,
                                    // that parent's highlight is cleared.
                                    if (e.getOldValue() instanceof JComponent)
                                    {
                                        JComponent c = (JComponent)e.getOldValue();
                                        if (c.getParent() instanceof Highlightable)
                                        {
                                            Highlightable parentComponent =
                                                    (Highlightable)c.getParent();
                                            parentComponent.setHighlighted(false);
                                        }
                                    }
                                    if (e.getNewValue() instanceof JComponent)
                                    {
                                        JComponent c = (JComponent)e.getNewValue();
                                        // A focused checkbox highlights the drawing part with the
                                        // same index as the box has in buttons.
                                        if (c instanceof PanelToggleCheckBox)
                                        {
                                            for (int i = 0; i < buttons.length; i++)
                                            {
                                                if (c.equals(buttons[i]))
                                                {
                                                    drvPanel.setHighlightedPanel(i);
                                                    break;
                                                }
                                            }
                                        }
                                        // Focus inside a Highlightable editor panel highlights
                                        // that panel and the drawing part whose index matches the
                                        // panel's slot in panels.
                                        if (c.getParent() instanceof Highlightable)
                                        {
                                            Highlightable parentComponent =
                                                    (Highlightable)c.getParent();
                                            if (parentComponent != null)
                                            {
                                                parentComponent.setHighlighted(true);
                                                for (int i = 0; i < panels.length; i++)
                                                {
                                                    if ((panels[i] instanceof Highlightable)
                                                            && parentComponent.equals((Highlightable)panels[i]))
                                                    {
                                                        drvPanel.setHighlightedPanel(i);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            });
        }

        @Override
        public void setVisible(boolean b)
        {
            super.setVisible(b);
            // OK, Cancel and the window frame all hide the dialog through here.
            if (!b)
            {
                // Removal here stops focus changes in other windows from reaching this closed
                // dialog.
                KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .removePropertyChangeListener("permanentFocusOwner", focusListener);
            }
        }

        /**
         * Overridden only to call super. Declaring it inside this nested class makes it reachable
         * from the enclosing editor, which could not call the protected method inherited from a
         * class in another package.
         */
        @Override
        protected JButton getOkButton()
        // -------------------------------
        {
            return super.getOkButton();
        }

        /**
         * Same reason as getOkButton: it gives the enclosing editor access to the Cancel button.
         */
        @Override
        protected JButton getCancelButton()
        // -----------------------------------
        {
            return super.getCancelButton();
        }

        @Override

        protected JComponent getCustomComponent()
        // ---------------------------------------
        {
            // The panel is built once; repeated calls return the same component.
            if (requirementPanel == null)
            {
                requirementPanel = new JPanel();
                requirementPanel.setLayout(new GridBagLayout());

                /**
                 * Set the visual appearance of the main visualization and panels.
                 */
                Font boldFont = UIManager.getDefaults().getFont("TitledBorder.font")
                        .deriveFont(Font.BOLD);

                requirementPanel.setBorder(BorderFactory.createLineBorder(Color.darkGray));
                GridBagConstraints gc = new GridBagConstraints();
                gc.anchor = GridBagConstraints.NORTHWEST;
                gc.fill = GridBagConstraints.NONE;
                gc.gridx = 0;
                gc.gridy = 0;
                // The drawing sits in column 0 and spans ten rows, so the requirement groups to
                // its right stack beside it.
                gc.weighty = 1.0;
                gc.gridheight = 10;

                drvPanel = new DoorRuleVizualisationPanel(this);
                requirementPanel.add(drvPanel, gc);

                // The three constraint objects are reused across many add calls. GridBagLayout
                // copies the constraints when a component is added, so later changes affect only
                // later adds.
                GridBagConstraints panelConstraints = new GridBagConstraints();
                panelConstraints.gridx = 0;
                panelConstraints.gridy = 0;
                panelConstraints.weightx = 1.0;
                panelConstraints.weighty = 1.0;
                panelConstraints.anchor = GridBagConstraints.NORTHWEST;
                panelConstraints.fill = GridBagConstraints.HORIZONTAL;
                panelConstraints.insets = new java.awt.Insets(5, 5, 5, 5);

                GridBagConstraints buttonConstraints = new GridBagConstraints();
                buttonConstraints.gridx = 0;
                buttonConstraints.gridy = 0;
                buttonConstraints.weighty = 1.0;
                buttonConstraints.anchor = GridBagConstraints.NORTHWEST;
                buttonConstraints.fill = GridBagConstraints.NONE;
                buttonConstraints.insets = new java.awt.Insets(5, 0, 10, 5);

                GridBagConstraints controlConstraints = new GridBagConstraints();
                controlConstraints.weightx = 1.0;
                controlConstraints.weighty = 1.0;
                controlConstraints.gridx = 1;
                controlConstraints.gridy = 0;
                controlConstraints.anchor = GridBagConstraints.NORTHWEST;
                controlConstraints.fill = GridBagConstraints.HORIZONTAL;
                controlConstraints.insets = new java.awt.Insets(5, 0, 10, 5);

                // Call order matters. The open-door and opposing-door builders leave the shared
                // constraints at row 0, which createPullSidePanel relies on for its first row,
                // while createPushSidePanel resets its rows itself.
                JPanel panel = createOpenDoorPanel(boldFont, buttonConstraints, controlConstraints);

                // Grid layout: open door at column 1 and opposing door at column 2 on row 0. The
                // front group spans both columns on row 1, and the back group on row 2 keeps the
                // width of 2.
                panelConstraints.gridx = 1;
                requirementPanel.add(panel, panelConstraints);

                JPanel panel2 =
                        createOpposingDoorPanel(boldFont, buttonConstraints, controlConstraints);

                panelConstraints.gridx = 2;
                requirementPanel.add(panel2, panelConstraints);

                JPanel panel3 = createPullSidePanel(boldFont, buttonConstraints, controlConstraints);
                panelConstraints.gridx = 1;
                panelConstraints.gridy = 1;
                panelConstraints.gridwidth = 2;
                requirementPanel.add(panel3, panelConstraints);
                JPanel panel4 = createPushSidePanel(boldFont, buttonConstraints, controlConstraints);
                panelConstraints.gridx = 1;
                panelConstraints.gridy = 2;
                requirementPanel.add(panel4, panelConstraints);

                // Runs after drvPanel exists, since linking needs the drawing's checkboxes.
                linkCheckBoxes();
            }
            return requirementPanel;
        }

        /**
         * Pairs each of the eight dialog checkboxes with its counterpart on the drawing, using the
         * slot mapping of the checkbox getters.
         */
        private void linkCheckBoxes()
        // ---------------------------
        {
            /**
             * Link the check boxes between the two layers. The user interface is made to reflect
             * the changes in the Door Rule's layer as well.
             */
            LinkAndSyncCheckBoxes(this.getDoorOpensCheckBox(), this.getDrvPanel().getDoorOpensCheckBox());
            LinkAndSyncCheckBoxes(this.getOpposingDoorCheckBox(), this.getDrvPanel().getOpposingDoorCheckBox());
            LinkAndSyncCheckBoxes(this.getFrontOfDoorCheckBox(), this.getDrvPanel().getFrontOfDoorCheckBox());
            LinkAndSyncCheckBoxes(this.getHandleSideFrontCheckBox(), this.getDrvPanel().getHandleSideFrontCheckBox());
            LinkAndSyncCheckBoxes(this.getHingeSideFrontCheckBox(), this.getDrvPanel().getHingeSideFrontCheckBox());
            LinkAndSyncCheckBoxes(this.getBackOfDoorCheckBox(), this.getDrvPanel().getBackOfDoorCheckBox());
            LinkAndSyncCheckBoxes(this.getHandleSideBackCheckBox(), this.getDrvPanel().getHandleSideBackCheckBox());
            LinkAndSyncCheckBoxes(this.getHingeSideBackCheckBox(), this.getDrvPanel().getHingeSideBackCheckBox());
        }

        /**
         * Builds the group titled by BehindDoorRectangleRequirement.TITLE from slots 3, 5 and 6,
         * one row each, with the checkbox in column 0 and its panel in column 1.
         */
        private JPanel createPushSidePanel(Font boldFont, GridBagConstraints buttonConstraints,
                                           GridBagConstraints controlConstraints)
        // -------------------------------------------------------------------------------------------------------
        {
            final JPanel panel4 = new JPanel();
            final TitledBorder border4 = new TitledBorder(
                    AccessibilityPlugin.getInstance().getResources().getString("BehindDoorRectangleRequirement.TITLE"));
            border4.setBorder(new CompoundBorder(new LineBorder(Color.GRAY), new EmptyBorder(0, 10, 0, 10)));
            border4.setTitleFont(boldFont);
            panel4.setBorder(border4);
            panel4.setLayout(new GridBagLayout());

            // Sets its own starting row, so it does not depend on what earlier builders left in
            // the shared constraints.
            buttonConstraints.gridy = 0;
            controlConstraints.gridx = 1;
            controlConstraints.gridy = 0;
            panel4.add(buttons[3], buttonConstraints);
            panel4.add(panels[3], controlConstraints);

            buttonConstraints.gridx = 0;
            buttonConstraints.gridy = 1;
            controlConstraints.gridx = 1;
            controlConstraints.gridy = 1;

            panel4.add(buttons[5], buttonConstraints);
            panel4.add(panels[5], controlConstraints);

            buttonConstraints.gridx = 0;
            buttonConstraints.gridy = 2;
            controlConstraints.gridx = 1;
            controlConstraints.gridy = 2;

            panel4.add(buttons[6], buttonConstraints);
            panel4.add(panels[6], controlConstraints);

            return panel4;
        }

        /**
         * Builds the group titled by FrontDoorRectangleRequirement.TITLE from slots 2, 7 and 4 on
         * rows 0 to 2. Its first row uses whatever the shared constraints hold, which is row 0
         * after the two single-slot builders.
         */
        private JPanel createPullSidePanel(Font boldFont, GridBagConstraints buttonConstraints,
                                           GridBagConstraints controlConstraints)
        // -------------------------------------------------------------------------------------------------------
        {
            final JPanel panel3 = new JPanel();
            final TitledBorder border3 = new TitledBorder(
                    AccessibilityPlugin.getInstance().getResources().getString("FrontDoorRectangleRequirement.TITLE"));
            border3.setBorder(new CompoundBorder(new LineBorder(Color.GRAY), new EmptyBorder(0, 10, 0, 10)));
            border3.setTitleFont(boldFont);
            panel3.setBorder(border3);
            panel3.setLayout(new GridBagLayout());
            panel3.add(buttons[2], buttonConstraints);
            panel3.add(panels[2], controlConstraints);

            buttonConstraints.gridx = 0;
            buttonConstraints.gridy = 1;
            controlConstraints.gridx = 1;
            controlConstraints.gridy = 1;
            panel3.add(buttons[7], buttonConstraints);
            panel3.add(panels[7], controlConstraints);

            buttonConstraints.gridx = 0;
            buttonConstraints.gridy = 2;
            controlConstraints.gridx = 1;
            controlConstraints.gridy = 2;
            panel3.add(buttons[4], buttonConstraints);
            panel3.add(panels[4], controlConstraints);

            return panel3;
        }

        /**
         * A single-row group for slot 1, titled with that requirement's own name rather than a
         * resource string.
         */
        private JPanel createOpposingDoorPanel(Font boldFont, GridBagConstraints buttonConstraints,
                                               GridBagConstraints controlConstraints)
        // -------------------------------------------------------------------------------------------------------
        {
            final JPanel panel2 = new JPanel();
            final TitledBorder border2 = new TitledBorder(requirements[1].getName());
            border2.setTitleFont(boldFont);
            border2.setBorder(new CompoundBorder(new LineBorder(Color.GRAY), new EmptyBorder(0, 10, 0, 10)));
            panel2.setBorder(border2);
            panel2.setLayout(new GridBagLayout());
            panel2.add(buttons[1], buttonConstraints);
            panel2.add(panels[1], controlConstraints);
            return panel2;
        }

        /**
         * A single-row group for slot 0, titled with its requirement's name. Like
         * createOpposingDoorPanel, it leaves the shared constraints unchanged.
         */
        private JPanel createOpenDoorPanel(Font boldFont, GridBagConstraints buttonConstraints,
                                           GridBagConstraints controlConstraints)
        // -------------------------------------------------------------------------------------------------------
        {
            final JPanel panel = new JPanel();
            final TitledBorder border = new TitledBorder(requirements[0].getName());
            border.setTitleFont(boldFont);
            border.setBorder(new CompoundBorder(new LineBorder(Color.GRAY), new EmptyBorder(0, 10, 0, 10)));
            panel.setBorder(border);
            panel.setLayout(new GridBagLayout());
            panel.add(buttons[0], buttonConstraints);
            panel.add(panels[0], controlConstraints);
            return panel;
        }

        /**
         * Gives cb1 its linked box and copies cb1's state into cb2. When cb1 is ticked, its
         * registered components are enabled; an unticked box leaves them as they are.
         */
        private void LinkAndSyncCheckBoxes(PanelToggleCheckBox cb1, JCheckBox cb2)
        // -------------------------------------------------------------------
        {
            cb1.setLinkedCheckBox(cb2);
            cb2.setSelected(cb1.isSelected());
            if (cb1.isSelected())
            {
                for (JComponent c : cb1.getComponentsToDisableOrEnable())
                {
                    c.setEnabled(true);
                }
            }
        }

        /**
         * Builds the cell value from the ticked slots in index order, asking each panel for its
         * edited requirement. A ticked front-of-door rectangle with a positive depth sum also adds
         * a new HkrDoorRequirement right after it, carrying that sum with depth and width 0; for
         * example, a depth sum of 1.5 yields [..., front, HKR with sum 1.5]. Returns null, not an
         * empty array, when nothing is ticked.
         */
        private AccessibilityRequirement[] getRequirements()
        // --------------------------------------------------
        {
            AccessibilityRequirement[] result = null;
            final ArrayList<AccessibilityRequirement> selected =
                    new ArrayList<>(requirements.length);
            for (int i = 0; i < requirements.length; i++)
            {
                if (buttons[i].isSelected())
                {
                    final AccessibilityRequirement req = panels[i].getRequirement();
                    selected.add(req);
                    if (req instanceof FrontDoorRectangleRequirement)
                    {
                        final FrontDoorRectangleRequirement fdr =
                                (FrontDoorRectangleRequirement)req;
                        if (fdr.getDepthSum() > 0)
                        {
                            final HkrDoorRequirement hkr = new HkrDoorRequirement();
                            hkr.setDepthSum(fdr.getDepthSum());
                            hkr.setDepth(0);
                            hkr.setWidth(0);
                            selected.add(hkr);
                        }
                    }
                }
            }
            if (!selected.isEmpty())
            {
                result = selected.toArray(new AccessibilityRequirement[selected.size()]);
            }
            return result;
        }

        /**
         * Each checkbox getter returns one fixed slot of buttons, or null if that slot is empty.
         * Handle side front is slot 7 and hinge side front is slot 4.
         */
        public PanelToggleCheckBox getDoorOpensCheckBox()
        // -----------------------------------------------
        {
            if ((buttons != null) && (buttons[0] != null))
            {
                return buttons[0];
            }
            return null;
        }

        public PanelToggleCheckBox getOpposingDoorCheckBox()
        // ----------------------------------------
        {
            if ((buttons != null) && (buttons[1] != null))
            {
                return buttons[1];
            }
            return null;
        }

        public PanelToggleCheckBox getFrontOfDoorCheckBox()
        // ----------------------------------------
        {
            if ((buttons != null) && (buttons[2] != null))
            {
                return buttons[2];
            }
            return null;
        }

        public PanelToggleCheckBox getBackOfDoorCheckBox()
        // ---------------------------------------
        {
            if ((buttons != null) && (buttons[3] != null))
            {
                return buttons[3];
            }
            return null;
        }

        public PanelToggleCheckBox getHandleSideFrontCheckBox()
        // -----------------------------------------
        {
            if ((buttons != null) && (buttons[7] != null))
            {
                return buttons[7];
            }
            return null;
        }

        public PanelToggleCheckBox getHingeSideFrontCheckBox()
        // ---------------------------------------
        {
            if ((buttons != null) && (buttons[4] != null))
            {
                return buttons[4];
            }
            return null;
        }

        public PanelToggleCheckBox getHandleSideBackCheckBox()
        // ----------------------------------------
        {
            if ((buttons != null) && (buttons[5] != null))
            {
                return buttons[5];
            }
            return null;
        }

        public PanelToggleCheckBox getHingeSideBackCheckBox()
        // -------------------------------------------
        {
            if ((buttons != null) && (buttons[6] != null))
            {
                return buttons[6];
            }
            return null;
        }

        /**
         * Each panel getter first points the panel's repaint target at drvPanel and then returns
         * the panel. It casts the panel to a fixed editor type, so the slot must hold a panel of
         * that type.
         */
        public AccessibilityRequirementEditorPanel getFrontOfDoorPanel()
        // ---------------------------------------------------------------
        {
            if ((panels != null) && (panels[2] != null))
            {
                ((DoorRectangleRequirementEditorPanel)panels[2]).setComponentToRepaint(drvPanel);
                return panels[2];
            }
            return null;
        }

        public AccessibilityRequirementEditorPanel getHandleSideFrontPanel()
        // ----------------------------------------------------------------------
        {
            if ((panels != null) && (panels[7] != null))
            {
                ((SideDoorRectangleRequirementEditorPanel)panels[7]).setComponentToRepaint(drvPanel);
                return panels[7];
            }
            return null;
        }

        public AccessibilityRequirementEditorPanel getHingeSideFrontPanel()
        // --------------------------------------------------------------------
        {
            if ((panels != null) && (panels[4] != null))
            {
                ((SideDoorRectangleRequirementEditorPanel)panels[4]).setComponentToRepaint(drvPanel);
                return panels[4];
            }
            return null;
        }

        public AccessibilityRequirementEditorPanel getBackOfDoorPanel()
        // -------------------------------------------------------------
        {
            if ((panels != null) && (panels[3] != null))
            {
                ((DoorRectangleRequirementEditorPanel)panels[3]).setComponentToRepaint(drvPanel);
                return panels[3];
            }
            return null;
        }

        public AccessibilityRequirementEditorPanel getHandleSideBackPanel()
        // ---------------------------------------------------------------------
        {
            if ((panels != null) && (panels[5] != null))
            {
                ((SideDoorRectangleRequirementEditorPanel)panels[5]).setComponentToRepaint(drvPanel);
                return panels[5];
            }
            return null;
        }

        public AccessibilityRequirementEditorPanel getHingeSideBackPanel()
        // -------------------------------------------------------------------
        {
            if ((panels != null) && (panels[6] != null))
            {
                ((SideDoorRectangleRequirementEditorPanel)panels[6]).setComponentToRepaint(drvPanel);
                return panels[6];
            }
            return null;
        }

        public AccessibilityRequirementEditorPanel getOpposingDoorPanel()
        // --------------------------------------------------------------
        {
            if ((panels != null) && (panels[1] != null))
            {
                ((DoorDistanceRequirementEditorPanel)panels[1]).setComponentToRepaint(drvPanel);
                return panels[1];
            }
            return null;
        }

        /**
         * @return the drvPanel
         */
        public DoorRuleVizualisationPanel getDrvPanel()
        // ---------------------------------------------
        {
            // Null until getCustomComponent has run.
            return drvPanel;
        }
    }

}
