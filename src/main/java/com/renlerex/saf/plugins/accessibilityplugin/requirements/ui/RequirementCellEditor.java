/*
 * Edits a table cell holding accessibility requirements through a borderless button that lists the
 * current selection and, when pressed, opens a dialog with one checkbox and one editor panel for
 * each offered requirement type. The editor listens both to its own button and to the dialog's OK
 * and Cancel buttons, and tells them apart by the "edit" action command. OK replaces the cell
 * value with the dialog's checked requirements and stops editing, while Cancel cancels it. A cell
 * may hold null, a single requirement or an array, and getCellEditorValue hands back null or an
 * array.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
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
import javax.swing.table.TableCellEditor;

/**
 * The cell editor for AccessibilityRequirements.
 */
public class RequirementCellEditor
    extends AbstractCellEditor
    implements TableCellEditor, ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * The one component returned for every edited cell; its text is rebuilt in
     * getTableCellEditorComponent and pressing it opens the dialog.
     */
    private JButton button;

    /**
     * Set when the dialog opens and reset to null after OK or Cancel, so dialog-button events
     * arriving with no dialog open are ignored.
     */
    private RequirementDialog dialog = null;

    protected static final String EDIT = "edit";
    /**
     * Offered requirement types in dialog order; the dialog writes matched selections back into
     * this same array, so a later dialog starts each type from the last chosen instance.
     */
    private final AccessibilityRequirement[] requirements;
    /**
     * Current cell value, either null or an array of requirements.
     */
    private AccessibilityRequirement[] selectedRequitements = null;
    /**
     * Table of the latest edit, used only to centre the dialog.
     */
    private JTable table;

    public RequirementCellEditor( AccessibilityRequirement[] requirements )
    {
        this.requirements = requirements;
        button = new JButton();
        button.setBorder( null );
        button.setActionCommand( EDIT );
        button.addActionListener( this );
        button.setBorderPainted( false );
    }

    @Override
    public Component getTableCellEditorComponent( JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  int row,
                                                  int column )
    {
        this.table = table;
        // A lone requirement is wrapped so the value is handled as an array; any value other than
        // null, a requirement or a requirement array makes the cast below throw
        // ClassCastException.
        if ( value instanceof AccessibilityRequirement )
        {
            value = new AccessibilityRequirement[]{ (AccessibilityRequirement)value };
        }
        selectedRequitements = (AccessibilityRequirement[])value;
        // The text is the list's toString, e.g. two requirements print as "[A, B]" using their own
        // toString; null shows an empty button.
        button.setText( value != null ? Arrays.asList( (Object[])value ).toString() : "" );
        return button;
    }

    @Override
    public Object getCellEditorValue()
    {
        return selectedRequitements;
    }

    @Override
    public boolean isCellEditable( EventObject e )
    {
        // Non-mouse events fall back to AbstractCellEditor, which accepts them; mouse events start
        // editing only on exactly two clicks.
        if ( ! ( e instanceof MouseEvent ) )
        {
            return super.isCellEditable( e );
        }

        return ( (MouseEvent)e ).getClickCount() == 2;
    }

    public void actionPerformed( ActionEvent e )
    {
        if ( EDIT.equals( e.getActionCommand() ) )
        {
            // The dialog is rebuilt on each press from the offered types and the current value;
            // its OK and Cancel buttons report to this editor, so their action command must differ
            // from "edit".
            dialog = new RequirementDialog( requirements, selectedRequitements );
            dialog.getOkButton().addActionListener( this );
            dialog.getCancelButton().addActionListener( this );

            Ui.centerInContainer( dialog, table );

            dialog.setVisible( true );
        }
        else if ( dialog != null )
        {
            // Any dialog event that does not come from the OK button, Cancel included, cancels the
            // edit and keeps the old value.
            if ( e.getSource() == dialog.getOkButton() )
            {
                // Null when every box is unchecked, which clears the cell.
                selectedRequitements = dialog.getRequirements();
                fireEditingStopped();
            }
            else
            {
                fireEditingCanceled();
            }
            dialog = null;
        }
    }

    /**
     * Shows each offered requirement in a titled panel with a checkbox for inclusion next to the
     * requirement's own editor panel.
     */
    private class RequirementDialog
        extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;
        private JPanel requirementPanel = null;
        private final AccessibilityRequirement[] requirements;
        private final JCheckBox[] buttons;
        private final AccessibilityRequirementEditorPanel[] panels;

        public RequirementDialog( AccessibilityRequirement[] requirements,
                                  AccessibilityRequirement[] reqs )
        {
            super( AccessibilityPlugin.getInstance()
                                      .getResources()
                                      .getString( "RequirementDialog.TITLE" ) );

            this.requirements = requirements;
            buttons = new JCheckBox[requirements.length];
            panels = new AccessibilityRequirementEditorPanel[requirements.length];

            for ( int i = 0; i < requirements.length; ++i )
            {
                buttons[i] = new JCheckBox();

                if ( reqs == null )
                {
                    if ( i == 0 )
                    {
                        buttons[i].setSelected( false );
                    }
                }
                else
                {
                    buttons[i].setSelected( false );
                    // Types are matched by exact runtime class; if several selected requirements
                    // share a class, the last one wins.
                    for ( int j = 0; j < reqs.length; ++j )
                    {
                        if ( reqs[j].getClass().equals( requirements[i].getClass() ) )
                        {
                            requirements[i] = reqs[j];
                            buttons[i].setSelected( true );
                        }
                    }
                }
                // Taken after the swap above, so a selected type shows the editor of the chosen
                // instance.
                panels[i] = requirements[i].getEditorInterface();
            }

            initialize();
        }

        /**
         * Redeclaring the protected accessors in this package lets the enclosing editor call them,
         * which it could not do through OkCancelDialog in its other package.
         */
        @Override
        protected JButton getOkButton()
        {
            return super.getOkButton();
        }

        @Override
        protected JButton getCancelButton()
        {
            return super.getCancelButton();
        }

        @Override
        protected JComponent getCustomComponent()
        {

            // Built once and cached, so later calls return the same panel.
            if ( requirementPanel == null )
            {
                requirementPanel = new JPanel();
                requirementPanel.setLayout( new GridBagLayout() );

                for ( int i = 0; i < requirements.length; ++i )
                {
                    // Each requirement gets its own row, stretched both ways, with a 5-pixel gap
                    // above every row but the first.
                    GridBagConstraints panelConstraints = new GridBagConstraints();
                    panelConstraints.gridx = 0;
                    panelConstraints.gridy = i;

                    panelConstraints.weightx = 1.0;
                    panelConstraints.weighty = 1.0;

                    panelConstraints.anchor = GridBagConstraints.NORTHWEST;
                    panelConstraints.fill = GridBagConstraints.BOTH;
                    panelConstraints.insets = new Insets( i > 0 ? 5 : 0, 0, 0, 0 );

                    // The checkbox sits top-left in column 0, while the editor panel fills column
                    // 1 horizontally and takes all extra width.
                    GridBagConstraints buttonConstraints = new GridBagConstraints();
                    buttonConstraints.gridx = 0;
                    buttonConstraints.gridy = 0;
                    buttonConstraints.weighty = 1.0;
                    buttonConstraints.anchor = GridBagConstraints.NORTHWEST;
                    buttonConstraints.fill = GridBagConstraints.NONE;
                    buttonConstraints.insets = new Insets( 5, 0, 0, 0 );

                    GridBagConstraints controlConstraints = new GridBagConstraints();
                    controlConstraints.weightx = 1.0;
                    controlConstraints.weighty = 1.0;
                    controlConstraints.gridx = 1;
                    controlConstraints.gridy = 0;
                    controlConstraints.anchor = GridBagConstraints.NORTHWEST;
                    controlConstraints.fill = GridBagConstraints.HORIZONTAL;

                    JPanel panel = new JPanel();
                    panel.setBorder( BorderFactory.createTitledBorder( requirements[i].getName() ) );
                    panel.setLayout( new GridBagLayout() );
                    panel.add( buttons[i], buttonConstraints );
                    panel.add( panels[i], controlConstraints );

                    requirementPanel.add( panel, panelConstraints );
                }
            }
            return requirementPanel;
        }

        /**
         * Collects the requirement from each checked panel in dialog order, and returns null
         * rather than an empty array when nothing is checked.
         */
        private AccessibilityRequirement[] getRequirements()
        {
            AccessibilityRequirement[] result = null;
            ArrayList selected = new ArrayList( requirements.length );
            for ( int i = 0; i < requirements.length; ++i )
            {
                if ( buttons[i].isSelected() )
                {
                    AccessibilityRequirement req = panels[i].getRequirement();
                    selected.add( req );
                }
            }
            if ( !selected.isEmpty() )
            {
                result = (AccessibilityRequirement[])selected.toArray( new AccessibilityRequirement[selected.size()] );
            }
            return result;
        }
    }
}
