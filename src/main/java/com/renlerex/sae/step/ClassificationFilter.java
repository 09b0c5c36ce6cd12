/*
 * Entity filter that accepts only SClassification entities whose source and notation values equal
 * its two public fields.
 */
package com.renlerex.sae.step;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SClassification;

import java.util.Objects;

/**
 * Accepts the classification of the given source and notation.
 */
public class ClassificationFilter implements EntityFilterInterface
{
    static final long serialVersionUID = 1L;

    public String source;
    public String notation;

    public boolean accept(Entity e)
    {
        if (!(e instanceof SClassification))
        {
            return false;
        }
        SClassification classification = (SClassification) e;
        // Objects.equals makes a null field match only a null value: with source null, any
        // classification whose source value is set is rejected.
        return Objects.equals(source, classification.source.getValue())
                && Objects.equals(notation, classification.notation.getValue());
    }
}
