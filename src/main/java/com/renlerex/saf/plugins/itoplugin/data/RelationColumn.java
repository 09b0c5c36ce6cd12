package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.database.HasDatabaseProperties;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SConnectedTo;
import com.renlerex.sae.renlerex.SConnects;
import com.renlerex.sae.renlerex.SConnectsPathElements;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SCoversElements;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SDefinesByType;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SOccupiesSpaces;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.SRelatesToSpaces;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.buildingservices.SServes;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.RelationReference;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.sai.pmi.IComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class is data model for RelationColumn
 */
public final class RelationColumn extends ItoColumn {

    private static final long serialVersionUID = -4133707810392728941L;

    /**
     * This class is serialized, but the reference is not. readObject rebuilds the reference from
     * this class.
     */
    private Class<? extends Relation> relationClass;
    private Class<? extends Item> relatedClass;

    private transient RelationReference relationReference;

    /**
     * Null picks the direction per component. TRUE or FALSE fixes it for every component.
     */
    private Boolean direction = null;

    /**
     * Creates a new data model for column RelationshipColumn.
     *
     * @param relationReference The reference for the relation.
     * @param relatedClass The related class for the column.
     */
    public RelationColumn(final RelationReference relationReference,
                          final Class<? extends Item> relatedClass) {
        super(relationReference.toString());

        setGrouping(false);

        setRelationReference(relationReference);
        this.relatedClass = relatedClass;
    }

    /**
     * Sets the reference for the relation. The <code>relationClass</code>
     * property is updated accordingly.
     *
     * @param relationReference The new relation reference.
     */
    public void setRelationReference(final RelationReference relationReference) {
        // The relation class is kept in step with the reference, because only the class survives
        // serialization.
        relationClass = relationReference.getRelationClass();
        this.relationReference = relationReference;
    }

    /**
     * Sets the related class for the column. Unless the class is <code>Entity</code>, the
     * related components must be exactly of this class.
     *
     * @param relatedClass The new related class.
     */
    public void setRelatedClass(final Class<? extends Item> relatedClass) {
        this.relatedClass = relatedClass;
    }

    /**
     * Gets the reference for the relation.
     *
     * @return The reference for the relation.
     */
    public RelationReference getRelationReference() {
        return relationReference;
    }

    /**
     * Gets the related class for the column. Unless the class is <code>Entity</code>, the
     * related components must be exactly of this class.
     *
     * @return The related class for the column.
     */
    public Class<? extends Item> getRelatedClass() {
        return relatedClass;
    }


    /**
     * The direction of the relationship. Null tells that the direction is automatically selected,
     * being usually the topological direction.
     *
     * @return the direction of the relationship, or null if the direction is not explicitly
     *         selected.
     */
    public Boolean getDirection() {
        return direction;
    }

    /**
     * Set the direction of the relationship.
     *
     * @param direction The direction of the relationship. Null tells that the direction is
     *          automatically selected, being usually the topological direction.
     */
    public void setDirection(final Boolean direction) {
        this.direction = direction;
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#createCopy()
     */
    @Override
    protected ItoColumn createCopy() {
        RelationColumn copy = new RelationColumn(relationReference, relatedClass);
        // The constructor takes no direction, so it is copied here.
        copy.direction = direction;
        copyValues(copy);
        return copy;
    }

    /**
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#getColumnClass()
     */
    @Override
    public Class<?> getColumnClass() {
        return Entity.class;
    }

    @Override
    public Object getValue(final IComponent component) {
        // Always null. This column produces its values per row, not per component.
        return null;
    }

    /**
     * Maps each row component through the referred column and keeps only results that are
     * components. With no referred column the list is empty.
     */
    private ArrayList<IComponent> getReferreredColumnComponents(final ItoRow r) {
        ArrayList<IComponent> result = new ArrayList<IComponent>();
        ItoColumn referredColumn = getReferredColumn();
        if (referredColumn != null) {
            for (IComponent component : r.getComponents()) {
                Object c = referredColumn.getValue(component);
                if (c instanceof IComponent) {
                    result.add((IComponent)c);
                }
            }
        }
        return result;
    }

    /**
     * Gets the value for the column relation column.
     *
     * @param r The row of which value is asked.
     *
     * @return The single component of the row, or otherwise a <code>String</code>
     *          representation of the object classes and counts.
     */
    Object getRelationColumnValue(final ItoRow r) {
        // One component is returned itself. Several give text such as "Wall(3)" when all share a
        // class, or "Door(1), Wall(2)" otherwise. An empty list gives an empty string.
        Object value = null;

        ArrayList<IComponent> components = r.getComponents();
        if (getReferredColumn() != null) {
            components = getReferreredColumnComponents(r);
        }

        if (components.size() == 1) {
            value = components.get(0);
        } else {
            HashMap<Class<?>, Integer> map = new HashMap<Class<?>, Integer>();

            for (IComponent component : components) {
                Class<?> clazz = component.getClass();
                Integer count = map.get(clazz);
                if (count == null) {
                    count = new Integer(0);
                }
                map.put(clazz, new Integer(count.intValue() + 1));
            }

            if (map.size() == 1) {
                // The map has one key, so the first component's class names them all.
                Class<?> clazz = components.get(0).getClass();
                value = SEntity.getLocalizedClassName(clazz) + "(" + components.size() + ")";
            } else {
                StringBuilder sb = new StringBuilder();
                ArrayList<Class<?>> classList = new ArrayList<Class<?>>(map.keySet());
                // Sorting by class name makes the text independent of the HashMap order.
                Collections.sort(classList, SEntity.getClassNameComparor());
                Iterator<Class<?>> iter = classList.iterator();
                while (iter.hasNext()) {
                    Class<?> clazz = iter.next();
                    sb.append(SEntity.getLocalizedClassName(clazz));
                    sb.append('(').append(map.get(clazz)).append(')');

                    if (iter.hasNext()) {
                        sb.append(", ");
                    }
                }
                value = sb.toString();
            }
        }

        return value;
    }

    /**
     * Gets the related objects of a row belonging to this column. Searches for
     * entities through the relation and keeps only entities of exactly the related
     * class if <code>relatedClass</code> is not <code>Entity</code>.
     *
     * @param r The row of which contents is asked.
     *
     * @return The related <code>Entity</code> objects.
     */
    public Collection<IComponent> getRelated(final ItoRow r) {
        ArrayList<IComponent> components = r.getComponents();
        if (getReferredColumn() != null) {
            components = getReferreredColumnComponents(r);
        }
        // The set collects results from every component and drops entities reached more than once.
        HashSet result = new HashSet();
        boolean userDefined = relationReference.isUserDefinedRelation();
        for (IComponent component : components) {
            if (component instanceof Item) {
                Item item = ((Item) component);
                // An explicit direction overrides the per-component default.
                boolean dir = (direction == null) ?
                        getRelationDirection(component, relationReference) : direction;

                // User-defined relations are looked up by their enum, built-in ones by relation
                // class.
                if (userDefined) {
                    item.getRelated(relationReference.getRelationEnum(), dir, relatedClass
                            , 1, result);
                } else {
                    item.getRelated(relationClass, dir, relatedClass, 1, result);
                }

            }
        }

        // Entity accepts any result. Any other class must match exactly, so subclasses are
        // removed.
        if (relatedClass != Entity.class) {
            for (Iterator<?> iter = result.iterator(); iter.hasNext(); ) {
                Object obj = iter.next();
                if (obj.getClass() != relatedClass) {
                    iter.remove();
                }
            }
        }
        return result;
    }

    private Boolean getRelationDirection(final IComponent component,
                                         final RelationReference reference) {
        // Built-in relations use the class-based rules below.
        if (!reference.isUserDefinedRelation()) {
            return getRelationDirection(component, reference.getRelationClass());
        }

        switch (reference.getRelationEnum()) {
        case FederatedFloors:
            // FederatedFloors runs forward only from a storey. Every other user-defined relation
            // runs forward.
            return component instanceof SBuildingStorey;
        case NearestSpaces:
            return true;
        default:
            return true;
        }
    }

    private static boolean getRelationDirection(final IComponent component,
                                                final Class<?> relationClass) {
        // Relation classes not listed here, e.g. SDecomposes, always run forward.
        boolean direction = true;
        if (relationClass == HyperlinksTo.class) {
            direction = component instanceof Hyperlink;
        } else if (relationClass == SVoids.class || relationClass == SPartiallyVoids.class) {
            direction = component instanceof SOpening;
        } else if (relationClass == SFills.class) {
            direction = !(component instanceof SOpening);
        } else if (relationClass == SProvides.class) {
            direction = !(component instanceof SSpaceBoundary);
        } else if (relationClass == SBoundedBy.class) {
            direction = component instanceof SSpace;
        } else if (relationClass == Groups.class) {
            direction = component instanceof SGroup || component instanceof SSpace;
        } else if (relationClass == SContainsReferenced.class) {
            direction = component instanceof SSpace;
        } else if (relationClass == SOccupiesSpaces.class) {
            direction = !(component instanceof SSpace);
        } else if (relationClass == SContains.class) {
            // SContains runs forward from the container kinds listed here, and backward from
            // anything else.
            direction = component instanceof SSpace || component instanceof SBuildingStorey ||
                    component instanceof SSite || component instanceof SBuilding;
        } else if (relationClass == SServes.class) {
            direction = component instanceof SSystem;
        } else if (relationClass == SCoversElements.class) {
            direction = !(component instanceof SCovering);
        }
        return direction;
    }

    /**
     * Reads the data to the object.
     *
     * @param stream The stream where the data is read.
     *
     * @throws IOException if an I/O error occurs while reading a stream element.
     * @throws ClassNotFoundException if the defined object class of serialized data cannot be found.
     */
    private void readObject(final ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // The reference is rebuilt after the default fields are read. HasDatabaseProperties maps
        // to the FederatedFloors user-defined relation, and every other class gets a reference
        // with no enum.
        stream.defaultReadObject();

        if (HasDatabaseProperties.class.equals(relationClass)) {
            relationReference = RelationReference
                    .getRelationReference(HasDatabaseProperties.class,
                            UserDefinedRelations.FederatedFloors);
        } else {
            relationReference = RelationReference.getRelationReference(relationClass, null);
        }
    }

    private static Class<?>[] relationClasses = null;

    /**
     * Gets the array of relation classes for this type of column.
     *
     * @return The classes of the relations which are supported by this column.
     */
    public static Class<?>[] getRelationClasses() {
        // Built on the first call and sorted by class name. Every caller gets the same array
        // instance, so a change made by one is seen by all.
        if (relationClasses == null) {
            relationClasses = new Class<?>[] {
                    Groups.class,
                    SBoundedBy.class,
                    SDecomposes.class,
                    SFills.class,
                    SProvides.class,
                    SVoids.class,
                    SPartiallyVoids.class,
                    HyperlinksTo.class,
                    SContains.class,
                    SOccupiesSpaces.class,
                    SContainsReferenced.class,
                    SConnects.class,
                    SConnectsPathElements.class,
                    SServes.class,
                    SConnectedTo.class,
                    SRelatesToSpaces.class,
                    SCoversElements.class,
                    SDefinesByType.class
                    };

            Arrays.sort(relationClasses, SEntity.getClassNameComparor());
        }
        return relationClasses;
    }

    private static Class<?>[] relatedClasses = null;

    /**
     * Gets the array of related classes for this type of column.
     *
     * @return The related classes which the column supports.
     */
    public static Class<?>[] getRelatedClasses() {
        if (relatedClasses == null) {
            Class<?>[] allClasses = BuildingIndustryDomains.getAllClasses();
            Class<?>[] containerClasses = BuildingIndustryDomains.
                                            getClassifiableContainerClasses();

            // Layout is Entity, then Hyperlink, then the container classes, then all classes. E.g.
            // 3 container and 10 other classes give length 15, with the other classes starting at
            // index 5.
            relatedClasses = new Class<?>[2 + containerClasses.length + allClasses.length];
            relatedClasses[0] = Entity.class;
            relatedClasses[1] = Hyperlink.class;

            System.arraycopy(containerClasses, 0,
                    relatedClasses, 2, containerClasses.length);

            System.arraycopy(allClasses, 0,
                    relatedClasses, 2 + containerClasses.length, allClasses.length);
        }
        return relatedClasses;
    }
}
