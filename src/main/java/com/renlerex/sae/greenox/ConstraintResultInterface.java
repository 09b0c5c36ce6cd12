package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.IssueSeverity;

/**
 * This interface specifies methods which deal with Constraints Results.
 *
 */
public interface ConstraintResultInterface
{
    /**
     * Returns a DecisionState value
     * @return A DecisionState object enumeration.
     */
    public DecisionState getDecisionState();
    
    /**
     * Returns a flag indicating whether the corresponding objects filterable status is selected 
     * in the current filterable state.
     * 
     * Issues (ProblemStates), Colorings (ConstraintInstance results) and Snapshots (ConstraintInstance results)
     * all use a filterable status as the way to indicate their state.
     *
     * The filterable statuses are the following
     * IssueSeverity.CRITICAL 
     * IssueSeverity.NORMAL
     * DecisionState.UNDEFINED
     * DecisionState.SOLVED
     * DecisionState.ACCEPTED
     *
     * For Entity colorings checking if it has a state with IssueSeverity.NORMAL means 
     * actually that it has got problems with IssueSeverity.NORMAL or IssueSeverity.NONE.
     *
     * If a filterable status is not part of the current filterable state settings the method should return false
     * even if the coloring could be marked with that status.
     *
     * @param severity The severity value of the current selection
     * @param decisionState The decision state value of the current selection
     * @return True if the corresponding instance should be visible in the current filterable selection. False otherwise
     */
    public boolean hasState( IssueSeverity severity, DecisionState decisionState );
    
    /**
     * Returns a ConstraintResultsEnumeration object.
     * @return A ConstraintResultsEnumeration object.
     */
    public ConstraintResultsEnumeration getResult();
    
    /**
     * Returns the severity of a result
     * @return The severity, which is null if undefined
     */
    public IssueSeverity getSeverity();
    
    /**
     * Returns a sorting key that can be used with any Sorter that uses the method to get the 
     * sorting key for each object to be sorted.
     * @return A comparable object that represents the key by which two objects should be compared 
     */
    public Comparable getSorterKey();
}
