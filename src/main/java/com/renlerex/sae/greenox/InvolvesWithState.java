package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Involves;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Relates involved Entities to the ProblemStates.
 */
public class InvolvesWithState
        extends Involves
{
    /**
     * Fixed so that streams written earlier stay readable, including ones whose map values are
     * bare DecisionState objects.
     */
    static final long serialVersionUID = -6454204998733409028L;

    /** Maps the 'decisionStates' to the 'involves' entities. */
    final HashMap<Entity,ComponentProblemState>
    decisionState = new HashMap<Entity,ComponentProblemState>( 3 );


    /** Assigns a decision state for a relation between an Issue and an Entity */
    public boolean
    assignDecisionState(
        Entity component,
        DecisionState value )
    {
        // Creates a mapping if none exists, so after this call the entity always has a state.
        ProblemStateInterface problemState = getProblemState( component );
        boolean assignDecisionState = problemState.setDecisionState( value );

        // We notify the model that something has been changed
        Item parent = getParent();
        // The model is marked modified even when the state did not change. If the parent is
        // neither an Issue nor an Entity, nothing is notified.
        if( parent instanceof Issue )
            ((Issue) parent).getModel().setModified();
        else
        if( parent instanceof Entity )
            ((Entity) parent).getModel().setModified();

        return assignDecisionState;
    }


    /** Assigns a severity for a relation between an Issue and an Entity */
    public boolean
    assignSeverity(
        Entity component,
        IssueSeverity value )
    {
        // The cast holds because getProblemState only ever creates ComponentProblemState objects.
        ComponentProblemState problemState =
                (ComponentProblemState)getProblemState( component );

        // We set the severity for the entity.
        boolean severityChanged = problemState.setSeverity( value );

        // We notify the model that something has been changed
        Item parent = getParent();
        if( parent instanceof Issue )
            ((Issue) parent).getModel().setModified();
        else
        if( parent instanceof Entity )
            ((Entity) parent).getModel().setModified();

        return severityChanged;
    }


    @Override
    protected void
    remove( final Item component )
    {
        super.remove( component );

        // Dropping the mapping too keeps the map from holding states for components no longer
        // involved.
        decisionState.remove( component );
    }


    /**
     *  Returns the ProblemState for the specific Entity. If there is no
     *  mapping for that Entity a new one will be instanciated and set to
     *  UNDEFINED.
     */
    public ProblemStateInterface
    getProblemState( Entity entity )
    {
        ComponentProblemState newProblemState =
                decisionState.get( entity );

        if( newProblemState == null ) {
            // If there is no mapping we add a new ProblemState with DecisionState.UNDEFINED
            newProblemState = new ComponentProblemState();
            // Creating a state requires the parent to be a Problem, or this cast fails.
            newProblemState.setProblemAndComponent( (Problem)getParent(),
                                                    entity );
            decisionState.put( entity, newProblemState );
        }

        return newProblemState;
    }


    /** Returns true if this object contains a ProblemState for the specified
      * entity. */
    boolean
    isProblemState( Entity entity )
    {
        // Never creates a mapping, unlike getProblemState. A key mapped to null counts as absent.
        return decisionState.get( entity ) != null;
    }

    /** Sets the problem state of the entity. */
    public void
    setProblemState( Entity entity,
                     ComponentProblemState problemState )
    {
        // Unlike getProblemState, this does not call setProblemAndComponent on the given state.
        decisionState.put( entity, problemState );
    }


    /** Returns the decision state of the entity, UNDEFINED if there is none. */
    public DecisionState
    getDecisionState( Entity entity )
    {
        Object ds = decisionState.get( entity );
        DecisionState newDecisionState;

        // Handles both value kinds the map may hold: a problem state or a bare DecisionState.
        if( ds instanceof ProblemStateInterface )
            newDecisionState = ((ProblemStateInterface) ds).getDecisionState();
        else
            newDecisionState = ds == null
                               ? DecisionState.UNDEFINED
                               : (DecisionState) ds;

        return newDecisionState;
    }





    private void
    readObject( ObjectInputStream ois )
            throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();

        Iterator iter = decisionState.keySet().iterator();

        // put on an existing key is not a structural change, so replacing values here does not
        // break the keySet iteration.
        while( iter.hasNext() ) {
            Entity component = ( Entity ) iter.next();
            Object entity = decisionState.get( component );

            // Links each state back to its problem and entity, since those links are set up again
            // after loading.
            if( entity instanceof ComponentProblemState ) {
                ((ComponentProblemState) entity).setProblemAndComponent(
                        (Problem) getParent(),
                        component );
            } else {
                // Older data stores a bare DecisionState; wrap it in a problem state
                ComponentProblemState problemState =
                        new ComponentProblemState();

                problemState.setProblemAndComponent(
                        (Problem) getParent(),
                        component );

                problemState.setDecisionState( ( DecisionState ) entity );
                decisionState.put( component, problemState );
            }
        }
    }





    private void
    writeObject( ObjectOutputStream stream )
            throws IOException
    {
        // Remove deleted Components beforehand
        Iterator iterator = decisionState.keySet().iterator();
        // This prunes the live map, not a copy, so deleted entities are gone after saving as well.
        while( iterator.hasNext() ) {
            Entity component = (Entity)iterator.next();
            if( component.isDeleted() )
                iterator.remove();
        }

        stream.defaultWriteObject();
    }


    @Override
    public void
    delete()
    {
        // Each state is deleted before the map is cleared and before the superclass deletes this
        // relation. Already deleted states are skipped.
        Iterator iter = decisionState.values().iterator();

        while( iter.hasNext() ) {
            ComponentProblemState cps =
                    (ComponentProblemState) iter.next();

            if( !cps.isDeleted() )
                cps.delete();
        }

        decisionState.clear();

        super.delete();
    }

}
