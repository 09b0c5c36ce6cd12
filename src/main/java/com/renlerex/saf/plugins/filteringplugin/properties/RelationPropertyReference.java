/*
 * Filters entities by what they are related to: for an entity, it collects the items reached
 * through one relation, in one direction, one level deep or to any depth, and keeps only those of
 * the chosen classes. The relation is held as a transient RelationReference and rebuilt from its
 * relation class and enum name when deserialized, so writeObject and readObject must stay in step
 * with the serialized fields. Filters built on it can only test whether that related set is empty,
 * which is why no operand value is stored, formatted or serialized.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.database.HasDatabaseProperties;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.RelationReference;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A reference to entities related to the current one.
 *
 */
public class RelationPropertyReference
    extends AbstractPropertyReference
{
    private static final long serialVersionUID = 5876643425108059806L;

    /**
     * Stored together with relationEnumName so that readObject can rebuild the transient
     * relationReference.
     */
    private Class<? extends Relation> relationClass;
    private boolean forward;
    private boolean recurse;
    /**
     * Set only by writeObject, from the first entry of relatedClasses; readObject reads it back
     * only when the stream holds no relatedClasses array.
     */
    private Class<? extends Item> relatedClass;
    private Class<? extends Item>[] relatedClasses;
    private String relationEnumName;
    private transient RelationReference relationReference;

    /**
     * Creates a relation property reference.
     * 
     * @param relationReference  The relation.
     * @param forward  Indicates whether to go forward from this reference or backward.
     * @param recurse  Indicates whether to recurse more than one level.
     */
    public RelationPropertyReference(RelationReference relationReference, boolean forward,
        boolean recurse)
    {
        // Entity.class as the related class keeps every related entity.
        this(relationReference, forward, recurse, Entity.class);
    }

    /**
     *  Creates a relation property reference with a given class of related items.
     * 
     * @param relationReference  The relation.
     * @param forward  Indicates whether to go forward from this reference or backward.
     * @param recurse  Indicates whether to recurse more than one level.
     * @param relatedClass  The class of the related items.
     */
    public RelationPropertyReference(RelationReference relationReference, boolean forward,
        boolean recurse, Class<? extends Item> relatedClass)
    {
        this.relationReference = relationReference;
        this.relationClass = relationReference.getRelationClass();
        this.forward = forward;
        this.recurse = recurse;

        // A null class selects all entities.
        this.relatedClasses = new Class[] { relatedClass != null ? relatedClass : Entity.class };
    }

    /**
     *  Creates a relation property reference with given classes of related items.
     * 
     * @param relationReference  The relation.
     * @param forward  Indicates whether to go forward from this reference or backward.
     * @param recurse  Indicates whether to recurse more than one level.
     * @param relatedClasses  The classes of related items to select.
     */
    public RelationPropertyReference(RelationReference relationReference, boolean forward,
        boolean recurse, Class<? extends Item>[] relatedClasses)
    {
        this.relationReference = relationReference;
        this.relationClass = relationReference.getRelationClass();
        this.forward = forward;
        this.recurse = recurse;
        // The caller's array is kept as is, so changing it later changes equals, hashCode and
        // which entities filterResult keeps.
        this.relatedClasses = relatedClasses;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // The text is the relation's own text, the localized direction in parentheses, then each
        // related class name after a space; recurse is not shown.
        StringBuffer builder = new StringBuffer(relationReference.toString());

        String directionKey =
            forward ? "RelationPropertyReference.direction.forward"
                : "RelationPropertyReference.direction.backward";

        // TODO: recurse
        builder.append(" (")
            .append(FilteringPlugin.getInstance().getString(directionKey))
            .append(")");

        for (int i = 0; i < relatedClasses.length; i++)
        {
            builder.append(" ").append(SEntity.getLocalizedClassName(relatedClasses[i]));
        }
        return builder.toString();
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (forward ? 1231 : 1237);
        result = prime * result + (recurse ? 1231 : 1237);
        result = prime * result + Arrays.hashCode(relatedClasses);
        result = prime * result + ((relationClass == null) ? 0 : relationClass.hashCode());
        // relationReference is transient, so a copy read back by readObject may hash differently
        // unless the rebuilt reference has the same hash code.
        result = prime * result + ((relationReference == null) ? 0 : relationReference.hashCode());
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final RelationPropertyReference other = (RelationPropertyReference)obj;
        if (forward != other.forward)
            return false;
        if (recurse != other.recurse)
            return false;
        if (relatedClasses == null)
        {
            if (other.relatedClasses != null)
                return false;
        }
        else if (!Arrays.equals(relatedClasses, other.relatedClasses))
            return false;
        if (relationClass == null)
        {
            if (other.relationClass != null)
                return false;
        }
        else if (!relationClass.equals(other.relationClass))
            return false;
        if (relationReference == null)
        {
            if (other.relationReference != null)
                return false;
        }
        else if (!relationReference.equals(other.relationReference))
            return false;
        // Repeats the array check above with deep comparison; with arrays of classes both checks
        // give the same answer.
        if (!Arrays.deepEquals(relatedClasses, other.relatedClasses))
            return false;
        return true;
    }

    public RelationReference getRelationReference()
    {
        return relationReference;
    }

    public boolean getDirection()
    {
        return forward;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Class<? extends Item>[] getRelatedClasses()
    {
        return relatedClasses;
    }

    @Override
    public Class<?> getQuantityType()
    {
        // The value is a set of entities, but filters see it as a string quantity.
        return String.class;
    }

    @Override
    public Object getValue(Entity entity)
    {
        // User-defined relations are looked up by enum; other relations by relationClass.
        if (relationReference.isUserDefinedRelation())
        {
            // With one class, getRelated is given that class directly and filterResult is not
            // applied, so the SWall exact-class rule does not apply on this path.
            if (relatedClasses.length == 1)
            {
                // A TreeSet drops duplicates reached by more than one path and keeps the result
                // ordered.
                Set result = new TreeSet();
                entity.getRelated(
                    relationReference.getRelationEnum(),
                    forward,
                    relatedClasses[0],
                    recurse ? Integer.MAX_VALUE : 1,
                    result);
                return result;
            }
            // With several classes, every related Entity is collected first and then narrowed by
            // filterResult.
            Set<Entity> result = new TreeSet<Entity>();
            entity.getRelated(
                relationReference.getRelationEnum(),
                forward,
                Entity.class,
                recurse ? Integer.MAX_VALUE : 1,
                result);
            filterResult(result);
            return result;
        }

        Set<Entity> result = new TreeSet<Entity>();
        entity.getRelated(
            this.relationClass,
            forward,
            Entity.class,
            recurse ? Integer.MAX_VALUE : 1,
            result);

        filterResult(result);
        return result;
    }

    /**
     * Removes each candidate whose class matches none of relatedClasses; a match is the same
     * class, or a subclass of a candidate class other than SWall. For example, with relatedClasses
     * {Entity} nothing is removed, while with {SWall} an instance of an SWall subclass is removed.
     */
    private void filterResult(Set<Entity> candidates)
    {
        Iterator<Entity> iterator = candidates.iterator();
        while (iterator.hasNext())
        {
            Entity object = iterator.next();
            boolean remove = true;
            for (Class<? extends Item> candidateClass : this.relatedClasses)
            {
                Class<? extends Entity> currentClass = object.getClass();
                if (candidateClass == currentClass)
                {
                    remove = false;
                    break;
                }

                // Walls only match their exact class
                if (candidateClass != SWall.class)
                {
                    if (candidateClass.isAssignableFrom(currentClass))
                    {
                        remove = false;
                        break;
                    }
                }
            }

            if (remove)
            {
                // Removing through the iterator is needed because the set is changed while it is
                // being iterated.
                iterator.remove();
            }
        }
    }

    private void writeObject(java.io.ObjectOutputStream oos)
        throws IOException
    {
        // The enum name is saved as text because the reference holding the enum is transient.
        this.relationEnumName =
            (this.relationReference != null && this.relationReference.getRelationEnum() != null)
                ? this.relationReference.getRelationEnum().name()
                : null;

    	if (this.relatedClasses!=null && this.relatedClasses.length > 0)
    	{
    		// Only the first class goes into relatedClass; the full array is written too by
    		// defaultWriteObject.
    		this.relatedClass = this.relatedClasses[0];
    	} 
    	
        // Must run after the two fields above are set so that their values are written.
        oos.defaultWriteObject();
    }

    @SuppressWarnings("unchecked")
    private void readObject(java.io.ObjectInputStream ois)
        throws IOException, ClassNotFoundException
    {
        ois.defaultReadObject();

        // A stream without the array gets a one-element array from relatedClass; if relatedClass
        // is also null, that element stays null.
        if (this.relatedClasses == null)
        {
            this.relatedClasses = new Class[1];
            if (this.relatedClass != null)
            {
                this.relatedClasses[0] = this.relatedClass;
                this.relatedClass = null;
            }
        }
        // Without a saved enum name, the reference is rebuilt from relationClass alone.
        this.relationReference = RelationReference.getRelationReference(relationClass, null);
        if (relationEnumName != null)
        {
            UserDefinedRelations relation = UserDefinedRelations.valueOf(relationEnumName);
            if (relation != null)
            {
                // A saved enum name means a user-defined relation, so the reference is rebuilt
                // with HasDatabaseProperties as its relation class and that enum.
                this.relationReference =
                    RelationReference.getRelationReference(HasDatabaseProperties.class, relation);
            }
        }
    }

    @Override
    public OperatorInterface[] getOperators()
    {
        // Only emptiness tests, because the value is a set of entities and no operand is compared
        // against it.
        return new OperatorInterface[] { Operators.IS_EMPTY, Operators.IS_NOT_EMPTY };
    }

    @Override
    public Object serializeValue(Object value)
    {
        // Neither operators takes an operand, so there is nothing to serialize, and
        // deserializeValue likewise gives null.
        return null;
    }

    @Override
    public Object deserializeValue(Object value)
    {
        return null;
    }

    @Override
    public String getStringValue(Object value)
    {
        return null;
    }

    @Override
    public Object getValues(Entity e)
    {
        // Every branch of getValue returns a new set, so the result here is a one-element array
        // holding that set, which may itself be empty.
        Object value = getValue(e);
        if (value == null)
        {
            return new Object[0];
        }
        return new Object[] { value };
    }
}
