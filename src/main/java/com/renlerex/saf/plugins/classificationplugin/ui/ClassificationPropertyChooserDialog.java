/*
 * Modal chooser that decides what a classification column shows: a component, an identification
 * property, a property set value or another classification. The constructor resolves the entity
 * classes to offer and the property of the column being edited, and setClasses then hands them to
 * the base dialog and restores the column name. getSelectedClassificationColumn turns the selected
 * panel into a new column of the matching type. okPressed validates that column and keeps the
 * dialog open until the input passes.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.util.ArrayUtils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.PropertySetChooserPanel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.ClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ComponentClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.PropertyClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.PropertySetClassificationColumn;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.ui.AbstractPropertyChooserPanel;
import com.renlerex.saf.plugins.filteringplugin.ui.ClassificationPanel;
import com.renlerex.saf.plugins.filteringplugin.ui.IdentificationPropertyChooserPanel;
import com.renlerex.saf.plugins.filteringplugin.ui.PanelReferringButtonModel;
import com.renlerex.saf.plugins.filteringplugin.ui.PropertyChooserDialog;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ClassificationPropertyChooserDialog
    extends PropertyChooserDialog
{
    private static final long serialVersionUID = 1L;

    private final PropertyReference property;
    private final List<Class<? extends Entity>> classes;
    private final ClassificationColumn column;

    ClassificationPropertyChooserDialog(
        String title,
        Classification classification,
        ClassificationColumn column)
    {
        super(Application.getApplication().getFrame(), title, true);

        this.column = column;

        Class<? extends Entity>[] classArray =
            classification.getClassificationClasses();

        // A classification bound to the generic Entity class is widened to every class from
        // BuildingIndustryDomains.getAllClasses(), so the panels list concrete types.
        if (ArrayUtils.contains(classArray, Entity.class)) {
            classArray = BuildingIndustryDomains.getAllClasses();
        }

        classes = Arrays.asList(classArray);
        // A null column means a new column, so no property is preselected.
        property =
            column != null
                ? column.getPropertyReference()
                : null;
    }

    /**
     * Builds a new column from whichever panel's radio button is selected: ComponentPanel gives a
     * ComponentClassificationColumn, and the three chooser panels give property, property set or
     * classification columns built from the panel's reference, named from its name field.
     */
    ClassificationColumn getSelectedClassificationColumn()
    {
        // Each button model carries the panel it selects, which is how the selection maps back to
        // a panel.
        PanelReferringButtonModel bm = (PanelReferringButtonModel) buttons.getSelection();

        AbstractPropertyChooserPanel panel = bm.getPanel();

        ClassificationColumn column = null;

        if (panel instanceof ComponentPanel) {
            column = new ComponentClassificationColumn();
        } else if (panel instanceof IdentificationPropertyChooserPanel) {
            column = new PropertyClassificationColumn(panel.getPropertyReference());
        } else if (panel instanceof PropertySetChooserPanel) {
            column =
                new PropertySetClassificationColumn(
                    (PropertySetPropertyReference) panel.getPropertyReference());
        } else if (panel instanceof ClassificationPanel) {
            column =
                new ClassificationClassificationColumn(
                    (ClassificationPropertyReference) panel.getPropertyReference());
        }

        column.setName(panel.getNameFieldText());

        return column;
    }

    /**
     * When an existing column is edited, its name replaces whatever default text the selected
     * panel placed in its name field.
     */
    void setClasses()
    {
        super.setClass(classes, property);
        AbstractPropertyChooserPanel selectedPanel = getSelectedPanel();
        if (column != null) {
            selectedPanel.setNameFieldText(column.getName());
        }
    }

    @Override
    protected void okPressed()
    {
        // The column is built here only for validation; callers build it again through
        // getSelectedClassificationColumn after the dialog closes.
        ClassificationColumn column = getSelectedClassificationColumn();
        String name = column.getName();
        if (column instanceof PropertySetClassificationColumn) {
            PropertySetClassificationColumn psetColumn = (PropertySetClassificationColumn)column;
            // Property set columns need both a property reference and a non-empty name, while
            // every other type needs only a name; returning early keeps the dialog open.
            if (psetColumn.getPropertyReference() == null || name.length() == 0) {
                String message =
                    ClassificationPlugin.getInstance()
                        .getString("ClassificationPropertyChooserDialog.FIELDS_CANNOT_BE_EMPTY");
                String title = "";
                Window windowAncestor = SwingUtilities.getWindowAncestor(this);
                JOptionPane.showMessageDialog(windowAncestor,
                                              message,
                                              title,
                                              JOptionPane.WARNING_MESSAGE);
                return;
            }
        } else {
            if (name.length() == 0) {
                String message =
                    ClassificationPlugin.getInstance()
                        .getString("ClassificationPropertyChooserDialog.EMPTY_FIELD");
                String title = "";
                Window windowAncestor = SwingUtilities.getWindowAncestor(this);
                JOptionPane.showMessageDialog(windowAncestor,
                                              message,
                                              title,
                                              JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // Only input that passed the checks above reaches the base OK handling.
        super.okPressed();
    }

}
