/*
 * Accepts an item only when it is an entity with a classification reference that belongs to the
 * named classification and carries the given name. Filters with the same classification and name
 * are equal and hash alike, so duplicates merge in sets and maps. getType reports only the
 * classification, so filters for different names in one classification share a group.
 */
package com.renlerex.saf.plugins.hyperlinkplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.classificationplugin.Classifies;

import java.util.Objects;

/**
 * Accepts the entities classified with the given name in the named classification. Hyperlinks
 * attached by it are grouped under the classification.
 */
public final class ClassificationFilter implements HyperlinkFilter<Item>
{
    private static final long serialVersionUID = 1L;

    private final String classification;
    private final String name;

    public ClassificationFilter(String classification, String name)
    {
        this.classification = classification;
        this.name = name;
    }

    @Override
    public boolean accept(Item item)
    {
        // Non-entities are rejected before any relation lookup is made.
        if (!(item instanceof Entity)) {
            return false;
        }
        // The first matching reference accepts the item. For example, a reference named "B" in
        // classification "A" satisfies new ClassificationFilter("A", "B"), and a reference with no
        // classification is skipped.
        for (ClassificationReference ref : item.getRelated(Classifies.class, false, ClassificationReference.class)) {
            Classification c = ref.getClassification();
            if (c != null && c.getName().equals(classification) && ref.hasName(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getType()
    {
        // This is the grouping key, so every name within one classification yields the same type.
        return classification;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(classification, name);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ClassificationFilter)) {
            return false;
        }
        ClassificationFilter other = (ClassificationFilter) obj;
        return Objects.equals(classification, other.classification) && Objects.equals(name, other.name);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
