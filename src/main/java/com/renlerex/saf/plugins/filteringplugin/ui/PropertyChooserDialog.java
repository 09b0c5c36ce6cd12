/*
 * Lets the user pick one property reference for one or more entity classes, with the choices
 * grouped into cards for identification, location, quantities, space boundary values,
 * classification, property sets and, if asked for, relations. setClass refills the reference
 * vectors from fixed identification types and from FilteringPlugin.getPropertiesForClass, drops
 * references whose quantity type is not allowed, sorts them by display text and then calls
 * fillPanel. fillPanel builds one radio button per card, and each button's
 * PanelReferringButtonModel shows its card when selected. setQuantityTypes only takes effect if it
 * is called before setClass. getPropertyReference and getSelectedPanel rely on setClass having
 * built the button group.
 */
package com.renlerex.saf.plugins.filteringplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.ui.PropertySetChooserPanel;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ui.ComponentPanel;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoubleIdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoublePropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.RelationPropertyReference;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A dialog for choosing an IFC piece of data.
 */
public class PropertyChooserDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Reference groups that setClass clears and rebuilds on every call; fillPanel turns the first
     * four into chooser cards, in this order.
     */
    private final Vector<PropertyReference> identificationRefs = new Vector<PropertyReference>();
    private final Vector<PropertyReference> locationRefs = new Vector<PropertyReference>();
    private final Vector<PropertyReference> quantityRefs = new Vector<PropertyReference>();
    private final Vector<PropertyReference> spaceBoundaryAreaRefs = new Vector<PropertyReference>();
    private final Vector<PropertyReference> classificationRefs = new Vector<PropertyReference>();
    /**
     * Replaced by every fillPanel call; every button in it carries a PanelReferringButtonModel,
     * which getSelectedPanel and getPropertyReference cast the selection to.
     */
    protected ButtonGroup buttons;

    /**
     * Component handed to OkCancelDialog through getCustomComponent; fillPanel empties it and puts
     * the button column WEST and the cards CENTER.
     */
    private JPanel panel;
    private final boolean isClassification;
    /**
     * Null means no filtering; otherwise only references whose quantity type is in this list, plus
     * all property set references, are offered.
     */
    private List<Class<?>> quantityTypes = null;
    /**
     * When true, fillPanel adds a relations card after the property sets card.
     */
    private boolean includeRelations;

    /**
     * Creates a new dialog.
     *
     * @param owner the owner window.
     * @param title the dialog title.
     * @param classificationCategory whether the dialog is used for choosing a classification
     * @param includeRelations if true adds the relations pane to the dialog
     */
    public PropertyChooserDialog(
        Window owner,
        String title,
        boolean classificationCategory,
        boolean includeRelations)
    {
        super(owner, title);
        this.isClassification = classificationCategory;
        this.includeRelations = includeRelations;
        this.panel = new JPanel(new BorderLayout(10, 0));
        initialize();
    }

    /**
     * Create instance of dialog with the default window title.
     *
     * @param owner top level window
     * @param includeRelations if true adds the relations pane to the dialog
     */
    public PropertyChooserDialog(Window owner, boolean includeRelations)
    {
        // Title comes from the plugin's resource strings; classification mode is off.
        this(owner,
            FilteringPlugin.getInstance().getString("PropertyChooserDialog.title"),
            false,
            includeRelations);
    }

    /**
     * Creates a dialog which has a default window title and with {@code false} value for
     * classification category and relations.
     *
     * @param owner window over the dialog will appear
     */
    public PropertyChooserDialog(Window owner)
    {
        this(owner,
            FilteringPlugin.getInstance().getString("PropertyChooserDialog.title"),
            false,
            false);
    }

    /**
     * Creates a new dialog with given owner and title.
     *
     * @param owner the owner of the new dialog.
     * @param title the title of the new dialog.
     */
    public PropertyChooserDialog(Window owner, String title, boolean classificationCategory)
    {
        this(owner, title, classificationCategory, false);
    }

    /**
     * Set the class for which the properties are to be selected.
     *
     * @param classes the class
     * @param current the property or parameter currently selected
     */
    public void setClass(List<Class<? extends Entity>> classes, PropertyReference current)
    {
        // Cleared first so repeated setClass calls do not pile up references from earlier classes.
        identificationRefs.clear();
        locationRefs.clear();
        quantityRefs.clear();
        spaceBoundaryAreaRefs.clear();
        classificationRefs.clear();
        // Every identification type is offered even if none of the classes reports it.
        for (IdentificationType type : IdentificationType.IDENTIFICATION_VALUES) {
            identificationRefs.add(new IdentificationPropertyReference(type));
        }
        // Remembers the location types so that class references of the same type are not offered
        // again under quantities (see the DoubleIdentificationPropertyReference branch below).
        HashSet<IdentificationType> locationTypeSet =
            new HashSet<IdentificationType>(IdentificationType.LOCATION_VALUES.length);
        for (IdentificationType type : IdentificationType.LOCATION_VALUES) {
            if (type.isNumber()) {
                if (type.isArea()) {
                    locationRefs.add(new DoubleIdentificationPropertyReference(type, 2));
                } else {
                    locationRefs.add(new DoubleIdentificationPropertyReference(type, 1));
                }
            } else {
                // Non-numeric location types get a plain identification reference; numeric ones
                // get a double reference, built with 2 for area types and 1 otherwise.
                locationRefs.add(new IdentificationPropertyReference(type));
            }
            locationTypeSet.add(type);
        }

        // References of all classes are merged into the same groups, so a class list of two gives
        // the union of their references.
        for (Class<? extends Entity> clazz : classes) {
            PropertyReference[] references =
                FilteringPlugin.getInstance().getPropertiesForClass(clazz);

            for (PropertyReference ref : references) {
                if (ref instanceof IdentificationPropertyReference) {
                    // Sort the identification reference into the first group whose types match.
                    IdentificationPropertyReference ipRef = (IdentificationPropertyReference) ref;
                    if (!addMatchingTypes(
                        ipRef,
                        IdentificationType.IDENTIFICATION_VALUES,
                        identificationRefs)) {
                        if (!addMatchingTypes(
                            ipRef,
                            IdentificationType.SPACE_BOUNDARY_AREA_VALUES,
                            spaceBoundaryAreaRefs)) {
                            // If the type is in none of the three type arrays, the reference is
                            // dropped.
                            addMatchingTypes(
                                ipRef,
                                IdentificationType.BOUNDING_BOX_VALUES,
                                quantityRefs);
                        }
                    }
                } else if (ref instanceof DoubleIdentificationPropertyReference) {
                    // Location types already have one entry in locationRefs, so only other types
                    // go to quantities.
                    if (!locationTypeSet.contains(((DoubleIdentificationPropertyReference) ref)
                        .getType())) {
                        addQuantityRef(ref);
                    }
                } else if (ref instanceof DoublePropertyReference) {
                    addQuantityRef(ref);
                } else if (ref instanceof ClassificationPropertyReference) {
                    // Duplicate check uses equals of the reference, unlike addQuantityRef, which
                    // compares display text.
                    if (!classificationRefs.contains(ref)) {
                        classificationRefs.add(ref);
                    }
                }
            }
        }

        // Filtering runs before sorting, and fillPanel runs last so the cards are built from the
        // final, filtered and sorted lists.
        filterReferences(
            identificationRefs,
            locationRefs,
            quantityRefs,
            spaceBoundaryAreaRefs,
            classificationRefs);

        sortReferences(
            identificationRefs,
            locationRefs,
            quantityRefs,
            spaceBoundaryAreaRefs,
            classificationRefs);

        fillPanel(classes, current);
    }

    /**
     * Deduplicates by display text rather than equals: if two classes both report a quantity shown
     * as "Volume", only the first one seen is kept.
     */
    private void addQuantityRef(PropertyReference ref)
    {
        String refValue = ref.toString();
        boolean exists = false;

        for (int i = 0; i < quantityRefs.size(); i++) {
            if (quantityRefs.get(i).toString().equals(refValue)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            quantityRefs.add(ref);
        }
    }

    /**
     * Removes through the ListIterator so the vector can shrink while it is walked; property set
     * references are never removed, whatever their quantity type.
     */
    private void filterReferences(Vector<PropertyReference>... refs)
    {
        if (quantityTypes != null) {
            for (Vector<PropertyReference> vector : refs) {
                ListIterator<PropertyReference> iterator = vector.listIterator();
                while (iterator.hasNext()) {
                    PropertyReference ref = iterator.next();
                    if (!(ref instanceof PropertySetPropertyReference)
                        && !quantityTypes.contains(ref.getQuantityType())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Orders each group by display text using String.compareTo, which is case-sensitive, so "Zone"
     * sorts before "area".
     */
    private void sortReferences(Vector<PropertyReference>... refs)
    {
        Comparator<PropertyReference> comparator = new Comparator<PropertyReference>() {
            @Override
            public int compare(PropertyReference o1, PropertyReference o2)
            {
                return o1.toString().compareTo(o2.toString());
            }
        };

        for (Vector<PropertyReference> refList : refs) {
            Collections.sort(refList, comparator);
        }
    }

    /**
     * Set the possibly valid quantity types. The quantity types returned by the chosen property
     * reference are required to be among the quantity types passed to this method. Passing no
     * quantity types to this method signifies that every quantity type is acceptable and requires
     * no further filtering.
     *
     * @param quantityTypes one or more data value classes
     */
    public void setQuantityTypes(Class<?>... quantityTypes)
    {
        // An empty argument list resets to null, meaning no filtering; Arrays.asList gives a
        // fixed-size view backed by the passed array.
        if (quantityTypes.length > 0) {
            this.quantityTypes = Arrays.asList(quantityTypes);
        } else {
            this.quantityTypes = null;
        }
    }

    /**
     * Set the class for which the properties are to be selected.
     *
     * @param clazz the class
     * @param current the property or parameter currently selected
     */
    public void setClass(Class<? extends Entity> clazz, PropertyReference current)
    {
        // Wraps the single class in a one-element list and delegates to the list version.
        ArrayList<Class<? extends Entity>> classes = new ArrayList<Class<? extends Entity>>(1);
        classes.add(clazz);
        this.setClass(classes, current);
    }

    /**
     * Adds matching identification property reference types to the list.
     *
     * @param ipRef Property reference to check.
     * @param types Identification types to add.
     * @param found List into which to add the found references.
     * @return True if the type of the reference is among the given types.
     */
    private boolean addMatchingTypes(
        IdentificationPropertyReference ipRef,
        IdentificationType[] types,
        List<PropertyReference> found)
    {
        // Types are compared with ==, and true is returned even when the reference was already in
        // the list, so the caller stops trying the later groups.
        IdentificationType type = ipRef.getType();
        for (IdentificationType iType : types) {
            if (type == iType) {
                if (!found.contains(ipRef)) {
                    found.add(ipRef);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Fills this dialog's panel.
     */
    private void fillPanel(List<Class<? extends Entity>> classes, PropertyReference current)
    {
        // Clears the previous cards and buttons so each setClass call shows only the current
        // classes.
        panel.removeAll();
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        JPanel cardPanel = new JPanel(new CardLayout());
        FilteringPlugin plugin = FilteringPlugin.getInstance();
        buttonPanel.setBorder(BorderFactory.createTitledBorder(
            plugin.getString("PropertyChooserDialog.PropertyGroup")));
        cardPanel.setBorder(BorderFactory.createTitledBorder(
            plugin.getString("FilteringViewPanel.Property")));
        panel.add(buttonPanel, BorderLayout.WEST);
        panel.add(cardPanel, BorderLayout.CENTER);
        buttons = new ButtonGroup();
        // gridy starts at 0 and is increased after each button, so buttons stack down one column;
        // weightx 1.0 with HORIZONTAL fill stretches them to the column width.
        GridBagConstraints gbc =
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5),
                0,
                0);
        // Parallel to names below: index i of one array matches index i of the other.
        @SuppressWarnings("unchecked")
        Vector<PropertyReference>[] propertyRefVectors =
            new Vector[] { identificationRefs, locationRefs, quantityRefs, spaceBoundaryAreaRefs };
        String[] names = new String[] {
            plugin.getString("PropertyChooserDialog.Identification"),
            plugin.getString("PropertyChooserDialog.Location"),
            plugin.getString("PropertyChooserDialog.Quantities"),
            plugin.getString("PropertyChooserDialog.SpaceBoundaryValues")
        };
        JRadioButton selectedButton = null;
        // In classification mode a component card comes first; it is given whether no current
        // reference was passed, and becomes the default button if it reports itself current.
        if (isClassification) {
            String componentButtonName =
                ClassificationPlugin.getInstance().getString("ComponentPanel.Component");
            JRadioButton componentButton = new JRadioButton(componentButtonName);
            buttonPanel.add(componentButton, gbc);
            ComponentPanel componentPanel = new ComponentPanel(current == null);
            componentButton.setModel(new PanelReferringButtonModel(
                componentPanel,
                componentButtonName));
            buttons.add(componentButton);
            if (componentPanel.isCurrent()) {
                selectedButton = componentButton;
            }
            cardPanel.add(componentPanel, componentButtonName);
            componentButton.setFocusPainted(false);
            ++gbc.gridy;
        }
        for (int i = 0; i < names.length; ++i) {
            // Empty groups get no card or button, because of the isEmpty check.
            if (!propertyRefVectors[i].isEmpty()) {
                IdentificationPropertyChooserPanel chooserPanel =
                    new IdentificationPropertyChooserPanel(
                        propertyRefVectors[i],
                        names[i],
                        current,
                        isClassification);
                cardPanel.add(chooserPanel, names[i]);
                PanelReferringButtonModel bm =
                    new PanelReferringButtonModel(chooserPanel, names[i]);
                JRadioButton button = new JRadioButton(names[i]);
                button.setModel(bm);
                // The first group card becomes the default selection, and any later card whose
                // panel reports itself current overrides it, so the last current card wins.
                if (selectedButton == null || chooserPanel.isCurrent()) {
                    selectedButton = button;
                }
                button.setFocusPainted(false);
                buttonPanel.add(button, gbc);
                buttons.add(button);
                ++gbc.gridy;
            }
        }

        // The classification card is offered only when quantity types are unfiltered or String is
        // among them.
        if (quantityTypes == null || quantityTypes.contains(String.class)) {
            ClassificationPanel classficationPanel =
                new ClassificationPanel(current, isClassification);
            String name = plugin.getString("PropertyChooserDialog.Classification");
            cardPanel.add(classficationPanel, name);
            JRadioButton button = new JRadioButton(name);
            PanelReferringButtonModel bm =
                new PanelReferringButtonModel(classficationPanel, name);
            button.setModel(bm);
            button.setFocusPainted(false);
            buttons.add(button);
            // Unlike the group cards, this card never becomes a default; it takes the selection
            // only when its panel is current.
            if (classficationPanel.isCurrent()) {
                selectedButton = button;
            }
            buttonPanel.add(button, gbc);
            ++gbc.gridy;
        }
        // The property sets card is added in every call and gets the allowed quantity types as an
        // array, or null when unfiltered.
        PropertySetChooserPanel psetPanel =
            new PropertySetChooserPanel(classes, current, isClassification,
                quantityTypes != null ? quantityTypes.toArray(new Class<?>[quantityTypes.size()]) : null);
        String name = plugin.getString("PropertyChooserDialog.PropertySets");
        // addPanel selects this button when nothing was chosen yet, so selectedButton cannot be
        // null after this line.
        selectedButton =  addPanel(buttonPanel, cardPanel, gbc, selectedButton, psetPanel, name);

        //relations
        if (includeRelations) {
            RelationChooserPanel panel = new RelationChooserPanel(
                current instanceof RelationPropertyReference
                    ? (RelationPropertyReference) current
                    : null);
            String name1 = plugin.getString("PropertyChooserDialog.Relations");
            // The relations panel is given the current reference only when that reference is a
            // relation reference.
            selectedButton = addPanel(buttonPanel, cardPanel, gbc, selectedButton, panel, name1);
        }

        // Selecting the button runs PanelReferringButtonModel.setSelected, which brings its card
        // to the front; pack then resizes the dialog to the new content.
        selectedButton.setSelected(true);
        pack();
    }

    /**
     * Adds a card and its radio button and returns the button to select: the new one if its panel
     * is current or nothing was chosen before, otherwise the previous choice.
     */
    private JRadioButton addPanel(JPanel buttonPanel,
        JPanel cardPanel,
        GridBagConstraints gbc,
        JRadioButton selectedButton,
        AbstractPropertyChooserPanel propertyPanel,
        String name)
    {
        cardPanel.add(propertyPanel, name);
        PanelReferringButtonModel bm = new PanelReferringButtonModel(propertyPanel, name);
        JRadioButton button = new JRadioButton(name);
        button.setModel(bm);
        buttons.add(button);
        button.setFocusPainted(false);
        if (propertyPanel.isCurrent() || selectedButton == null) {
            selectedButton = button;
        }
        buttonPanel.add(button, gbc);
        ++gbc.gridy;
        // weighty is raised only after this button is placed, so a row added later with the same
        // constraints takes up the spare vertical space.
        gbc.weighty = 1.0;
        return selectedButton;
    }

    @Override
    protected JComponent getCustomComponent()
    {
        return panel;
    }

    /**
     * Returns the selected chooser panel.
     *
     * @return the selected chooser panel
     */
    protected AbstractPropertyChooserPanel getSelectedPanel()
    {
        // The cast holds because every button added in fillPanel was given a
        // PanelReferringButtonModel.
        PanelReferringButtonModel bm = (PanelReferringButtonModel) buttons.getSelection();
        return bm.panel;
    }

    /**
     * Get the property reference that is selected in this dialog.
     *
     * @return the property reference that is selected in this dialog
     */
    public PropertyReference getPropertyReference()
    {
        PanelReferringButtonModel bm = (PanelReferringButtonModel) buttons.getSelection();
        // The result is whatever the selected card's panel returns for its current input.
        return bm.panel.getPropertyReference();
    }

}
