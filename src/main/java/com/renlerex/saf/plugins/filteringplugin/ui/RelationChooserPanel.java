/*
 * Builds a relation property reference from three inputs: a combo of the relations from
 * RelationReference.getRelationReferences, a forward or backward combo over Boolean values, and a
 * table of related component classes. The constructor creates each input through a lazy getter and
 * preselects values from the reference it was given. getPropertyReference reads the three inputs
 * and returns a new RelationPropertyReference on each call. isCurrent reports whether a reference
 * was given; PropertyChooserDialog uses it to choose the card shown first.
 */
package com.renlerex.saf.plugins.filteringplugin.ui;

import com.renlerex.sae.redox.Item;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.RelationPropertyReference;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;
import com.renlerex.saf.plugins.modelhandling.ui.ComponentTypeTable;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.RelationReference;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

public class RelationChooserPanel extends AbstractPropertyChooserPanel {
    private static final long serialVersionUID = 1L;
    /**
     * The reference to preselect, or null; it is read only to fill the inputs and to answer
     * isCurrent.
     */
    private RelationPropertyReference current;
    private JComboBox<RelationReference> relationComboBox = null;
    private JPanel componentTypePanel = null;
    private ComponentTypeTable componentTypeTable = null;
    private JComboBox directionComboBox = null;

    /**
     * Rows are added in call order: relation, direction, then the component type table, which is
     * marked as the last field.
     */
    public RelationChooserPanel(RelationPropertyReference relationPropertyReference) {
        this.current = relationPropertyReference;
        setLayout(new GridBagLayout());
        addComboWithName("RelationChooserPanel.relation", getRelationComboBox(), false);
        addComboWithName("RelationChooserPanel.direction", getDirectionComboBox(), false);
        addComboWithName("RelationChooserPanel.componentType", getComponentTypeTable(), true);
    }

    private void addComboWithName(String key, JComponent component, boolean last) {
        addField(FilteringPlugin.getInstance().getString(key), component, last);
    }

    /**
     * Created on first call; later calls, such as in getPropertyReference, return the same combo
     * box.
     */
    private JComboBox<RelationReference> getRelationComboBox() {
        if (relationComboBox == null) {
            relationComboBox = new JComboBox<>(RelationReference.getRelationReferences());
            if (current != null) {
                // The combo box is not editable, so the relation is selected only if an equal item
                // is in the list.
                relationComboBox.setSelectedItem(current.getRelationReference());
            }
        }
        return relationComboBox;
    }

    private JComboBox getDirectionComboBox() {
        if (directionComboBox == null) {
            // TRUE comes first, so forward is the default when there is no current reference.
            directionComboBox = new JComboBox<>(new Boolean[]{Boolean.TRUE, Boolean.FALSE});
            directionComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {
                    // Shows localized text in place of the Boolean; any value other than TRUE,
                    // including null, is shown as backward.
                    String key = Boolean.TRUE.equals(value)
                        ? "RelationPropertyReference.direction.forward"
                        : "RelationPropertyReference.direction.backward";
                    value = FilteringPlugin.getInstance().getString(key);
                    return super.getListCellRendererComponent(list,
                        value,
                        index,
                        isSelected,
                        cellHasFocus);
                }
            });
            if (current != null) {
                directionComboBox.setSelectedItem(current.getDirection());
            }
        }
        return directionComboBox;
    }

    private JComponent getComponentTypeTable() {
        if (componentTypePanel == null) {
            // Falls back to an empty class array when there is no current reference or it has no
            // related classes.
            Class<?>[] relatedClasses = current != null && current.getRelatedClasses() != null
                ? current.getRelatedClasses() : new Class[0];
            componentTypeTable = new ComponentTypeTable(relatedClasses, true, ClassSelectionDialog.ContainerOption.None);
            componentTypeTable.setTableHeader(null);
            componentTypePanel = componentTypeTable.createPanelWithButtons(8);
        }
        return componentTypePanel;
    }

    @Override
    public boolean isCurrent() {
        return current != null;
    }

    @Override
    public PropertyReference getPropertyReference() {
        RelationReference relationReference = (RelationReference) getRelationComboBox()
            .getSelectedItem();
        // A null selection counts as false, the backward direction.
        boolean direction = Boolean.TRUE.equals(getDirectionComboBox().getSelectedItem());
        // componentTypeTable is set by getComponentTypeTable, which the constructor calls, so it
        // is never null here.
        Class<? extends Item>[] relatedClasses = componentTypeTable.getClassesArray();
        return new RelationPropertyReference(relationReference,
            direction,
            false,
            relatedClasses);
    }
}
