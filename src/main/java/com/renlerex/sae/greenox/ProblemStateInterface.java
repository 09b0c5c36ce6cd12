package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.Model;

import java.util.List;
import java.util.Set;

/**
 * State interface shared by {@link ProblemCategory} and {@link Problem}.
 */
public interface ProblemStateInterface
    extends ConstraintResultInterface
{
    /**
     * _title=getResolutionState
     * @return the resolution state
     */
    boolean getResolutionState();

    /**
     * _title=getReadState
     * @return the read state
     */
    boolean getReadState();

    /**
     * _title=setDecisionState
     * Set the decision state
     * @param state the decisionstate to set
     */
    boolean setDecisionState( DecisionState state );

    /**
     * _title=setReadState
     * Set the read state
     * @param state the readstate to set
     */
    void setReadState( boolean state );

    /**
     * ProblemCategory returns null here until a viewpoint is set or created.
     */
    IssueViewpoint getIssueViewpoint();

    /**
     * ProblemCategory never returns null here; an empty list means there are no viewpoints.
     */
    List<IssueViewpoint> getIssueViewpoints();

    /**
     * ProblemCategory copies the elements rather than keeping the given list.
     */
    void setIssueViewpoints( List<IssueViewpoint> issueViewpoints );

    /**
     * _title=setIssueViewpoint
     * Sets the issue viewpoint
     * @param view the view to set
     */
    public void setIssueViewpoint( IssueViewpoint view );

    /**
     * Categories fill in a location only when their viewpoint has none.
     */
    void initializeEmptyLocation();

    String getLocation();

    void setLocation( String location );

    /**
     * If the property is true, the object is shown in the 3D Presentation view.
     *
     * @return true, if the object is used in 3D presentation.
     */
    boolean isUsedInPresentation();

    /**
     * @param isUsed set this object to be used (true) or not used (false) in 3D presentation
     */
    void setUsedInPresentation( boolean isUsed );

    /**
     * Categories create and complete the coordination on demand, so for them the result is never
     * null.
     */
    IssueCoordination getCoordination();

    void setCoordination( IssueCoordination coordination );

    Model getModel();

    /**
     * @return the components associated with the issue or problem category. Returns an empty set, if none found.
     */
    Set<Entity> getAssociatedComponents();

    /**
     * Returns the components related to this problem.
     */
    Set<Entity> getProblemComponents();

    /**
     * Sets the components associated with the issue.
     *
     * @param components Components to associate.
     */
    void setAssociatedComponents( Set<Entity> components );

    /**
     * @return the hyperlinks of the issue or problem category
     */
    Set<Hyperlink> getHyperlinks();
}
