/*
 * Lets a table cell hold a property reference, shown as a left-aligned button whose click opens a
 * chooser dialog limited to the component classes of a filter parameter. When editing starts,
 * getTableCellEditorComponent loads the cell value onto the button and copies the filter's classes
 * into a shared list. mouseClicked later reads that list and widens it to every domain class when
 * Entity itself is present. It keeps the dialog's reference only when the dialog was closed with
 * OK. getCellEditorValue returns whatever reference was stored last, and each button update fires
 * editing stopped so the table reads it.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.ui.PropertyChooserDialog;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * The cell editor of ComparedPropertyConstraintCellEditor.
 *
 */
final public class ComparedPropertyConstraintCellEditor extends AbstractCellEditor implements
    TableCellEditor, MouseListener {
    private static final long serialVersionUID = 1L;

    /**
     * The one button reused as the editor component for every edited cell; its text and tooltip
     * mirror the current value.
     */
    private final JButton editPropertyButton = new JButton();

    /**
     * Created anew on every click and kept as the last dialog shown.
     */
    private PropertyChooserDialog dialog;

    /**
     * Classes offered by the chooser; refilled from the filter each time editing starts, and
     * possibly widened by mouseClicked.
     */
    private final List<Class<? extends Entity>> classes = new ArrayList<Class<? extends Entity>>();
    /**
     * Filter whose component classes decide which classes the chooser offers.
     */
    private FilterParameter cpComponentFilter;
    /**
     * Value handed back to the table; null when the cell held null and no property was accepted.
     */
    private PropertyReference currentProperty;

    /**
     * Constructor of ComparedPropertyConstraintCellEditor class.
     *
     */
    public ComparedPropertyConstraintCellEditor(FilterParameter cpComponentFilter) {

        this.cpComponentFilter = cpComponentFilter;

        editPropertyButton.setFocusPainted(false);
        // The editor listens to its own button, so a click on the cell opens the chooser.
        editPropertyButton.addMouseListener(this);
        editPropertyButton.setHorizontalAlignment(SwingConstants.LEFT);
    }

    /**
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue() {
        return currentProperty;
    }

    /**
     * Returns the component to be used for editing.
     *
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected,
        int row, int column) {

        editPropertyButton.setHorizontalAlignment(SwingConstants.LEFT);

        setValueToButton(value);

        // A value that is not a PropertyReference throws ClassCastException here; null passes
        // through.
        this.currentProperty = (PropertyReference) value;

        Collection<Class<? extends Entity>> componentClasses = cpComponentFilter.getComponentClasses();

        // Clearing first drops classes from an earlier cell and any classes added by the Entity
        // widening.
        classes.clear();
        classes.addAll(componentClasses);

        return editPropertyButton;
    }

    /**
     * Sets the value object as the text and tooltip of the button and stops editing.
     *
     */
    private void setValueToButton(Object value) {

        // A null value shows empty text and removes the tooltip.
        if (value != null) {
            editPropertyButton.setText(value.toString());
            editPropertyButton.setToolTipText(value.toString());
        } else {
            editPropertyButton.setText("");
            editPropertyButton.setToolTipText(null);
        }

        // Notifies listeners after every load or accepted choice, so the table reads
        // getCellEditorValue at once.
        fireEditingStopped();
    }

    /**
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        dialog = new PropertyChooserDialog(Application.getApplication().getFrame(), false);

        // If classes contains the Entity class, we need to add all the possible classes.
        if (classes.contains(Entity.class)) {
            // Appends each domain class not yet listed, keeping order and skipping duplicates; a
            // list of just Entity ends as Entity followed by the domain classes.
            for (Class c : BuildingIndustryDomains.getAllClasses()) {
                if (!classes.contains(c)) {
                    classes.add(c);
                }
            }
        }

        dialog.setClass(classes, currentProperty);
        Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
        dialog.setVisible(true);

        PropertyReference reference = dialog.getPropertyReference();

        // Apply the selected property depending on the button the dialog was closed with.
        if (reference != null && dialog.getButton() == OkCancelDialog.OK_BUTTON) {
            // A null reference or any button other than OK leaves the stored property and the
            // button text as they were.
            currentProperty = reference;
            setValueToButton(currentProperty);
        }
    }

    /**
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Not implemented
    }

    /**
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Not implemented
    }

    /**
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        // Not implemented
    }

    /**
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited(MouseEvent e) {
        // Not implemented
    }
}
