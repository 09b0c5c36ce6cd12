/*
 * Wraps one entity with a fixed decision state and severity as a leaf constraint result: it
 * reports no children, and hasState matches against the two stored values.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueSeverity;

import java.util.Collection;
import java.util.Collections;

public class EntityStateWrapper implements ConstraintResultInterface
{
    private final Entity entity;
    private final DecisionState state;
    private final IssueSeverity severity;

    /**
     * Package-private, so only code in this package creates wrappers; all three fields are final
     * and set only here.
     */
    EntityStateWrapper(Entity entity, DecisionState state, IssueSeverity severity)
    {
        this.entity = entity;
        this.state = state;
        this.severity = severity;
    }

    /**
     * Returns an empty collection; this wrapper has no children.
     */
    public Collection getResultChildren()
    {
        // The shared immutable empty list, so adding to it throws UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DecisionState getDecisionState()
    {
        return state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasState( IssueSeverity issueSeverity, DecisionState decisionState )
    {
        // A null argument matches anything, so hasState(null, null) is always true; non-null
        // arguments are compared by identity with ==.
        return (issueSeverity == null || issueSeverity == severity) &&
               (decisionState == null || decisionState == state);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConstraintResultsEnumeration getResult()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IssueSeverity getSeverity()
    {
        return severity;
    }

    public Entity getEntity()
    {
        return entity;
    }

    @Override
    public Comparable getSorterKey()
    {
        //Ignored for these temporary objects
        return null;
    }
}
