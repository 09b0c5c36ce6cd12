package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.checkingplugin.rule.LocationUtils;
import com.renlerex.sai.pmi.IComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * An Item which retains the problems component association, location and viewpoints. Each 
 * component separately inside a Problem is tracked.
 *
 */
public class ComponentProblemState extends Item 
            implements ProblemStateInterface
{
    // Serial version UID
    private static final long     serialVersionUID = -6584120863653653334L;    
    // A collection of all IssueViewpoints associated with this Problem
    private IssueViewpoint        issueViewpoint = null;
    /**
     * Null until the first viewpoint is added. setIssueViewpoint and getInitializedIssueViewPoint
     * also put the primary viewpoint into this list.
     */
    private ArrayList<IssueViewpoint> issueViewpoints = null;
    private DecisionState         decisionState;
        
    /** The severity of the issue, <code>null</code> if not set. */
    private IssueSeverity         severity       = null;
    
    /**
     * Not serialized, like problem below; after deserialization setProblemAndComponent must
     * restore both before toString, getSorterKey, getModel or getProblemComponents are used.
     */
    private transient IComponent  component;
    private transient Problem      problem;
    
    // This is placed here only for backward compatibility, we read it from
    // the primary issueViewpoint and store it here. In write we set the value to
    // the primary issueViewpoint.
    private String                location;
    /**
     * Copied onto the primary viewpoint in writeObject. For streams without this field, readObject
     * reads it back from that viewpoint.
     */
    private boolean isUsedInPresentation = true;    
    /**
     * Null until getCoordination creates one, or until readObject builds one from the primary
     * viewpoint.
     */
    private IssueCoordination     coordination = null;
    
    /**
     * Sets correct values for transient fields problem and component.
     */
    public void setProblemAndComponent( Problem problem, IComponent component )
    {
        this.problem = problem;
        this.component = component;
    }
    
    /**
     * Hyperlinks come only from a component that is an Item. Any other component, or none, gives
     * an empty immutable set.
     */
    public Set<Hyperlink> getHyperlinks()
    {
        IComponent c = getComponent();
         if ( c instanceof Item )
         {
             return ( ( Item ) c ).getHyperlinks();             
         }
        
        return Collections.emptySet();
    }
    /*
     * (non-Javadoc)
     *
     * @see com.renlerex.sae.greenox.ProblemStateInterface#getProblem()
     */
    public Problem getProblem()
    {
        return problem;
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ProblemStateInterface#getIssueViewpoint()
     */
    public IssueViewpoint getIssueViewpoint()
    {
        return issueViewpoint;
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ProblemStateInterface#getReadState()
     */
    public boolean getReadState() 
    {
        // Read state is never stored here, so this is always false and setReadState has no effect.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ProblemStateInterface#getResolutionState()
     */
    public boolean getResolutionState()
    {
        // A component problem state always reports itself as resolved.
        return true;
    }
    
    public String toString()
    {
        // Needs both problem and component set, or this throws NullPointerException.
        return "Component  " + component.getDisplayName() + " of " + problem.getName(); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ProblemStateInterface#setDecisionState(com.renlerex.sae.greenox.DecisionState)
     */
    public boolean setDecisionState( DecisionState decisionState )
    {
        // Compared by identity. The return value tells the caller whether anything changed.
        if ( this.decisionState != decisionState )
        {
            this.decisionState = decisionState;
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ProblemStateInterface#setIssueViewpoint(com.renlerex.sae.greenox.IssueViewpoint)
     */
    public void setIssueViewpoint( IssueViewpoint iview )
    {
        // Only a different viewpoint is taken. The previous primary viewpoint stays in the list.
        if (issueViewpoint != iview)
        {
            this.issueViewpoint = iview;
            addIssueViewPoint( iview );
        }
    }
    
    /**
     * Adds an Issue Viewpoint to the list of viewpoints
     *
     * @param issueViewpoint the IssueViewpoint to add to the list
     */
    public void addIssueViewPoint( IssueViewpoint issueViewpoint )
    {
        if ( issueViewpoint != null )
        {
            // Initializing the viewpoint list.
            if ( issueViewpoints == null )
            {
                // The list is created on first use. Duplicates are rejected by equals, so adding
                // the same viewpoint twice keeps one entry.
                issueViewpoints = new ArrayList<>(3);
            }
            
            // Adding the viewpoint
            if ( !issueViewpoints.contains( issueViewpoint ) && issueViewpoint != null )
            {
                issueViewpoints.add( issueViewpoint );
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ProblemStateInterface#setReadState(boolean)
     */
    public void setReadState( boolean read )
    {
         // read state is not stored
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.renlerex.sae.greenox.ProblemStateInterface#getDecisionState()
     */
    public DecisionState getDecisionState()
    {
        // A missing decision is reported as UNDEFINED, so callers never get null.
        return ( decisionState == null )
                ? DecisionState.UNDEFINED : decisionState;
    }
    
    
    /*
     * (non-Javadoc)
     *
     * @see com.renlerex.sae.greenox.ProblemStateInterface#getResult()
     */
    public ConstraintResultsEnumeration getResult()
    {
        // Every component problem state counts as an issue result.
        return ConstraintResultsEnumeration.ISSUES;
    }
    
    public IssueSeverity getSeverity()
    {
        return severity;
    }
    
    public boolean setSeverity( IssueSeverity severity )
    {
        // Compared by identity. Returns true only when the severity actually changed.
        if ( this.severity != severity )
        {
            this.severity = severity;
            return true;
        }
        return false;
    }
    
    public IComponent getComponent()
    {
        return component;
    }

    /**
     * Compares component problem states by their problems. If several component problem states
     * have the same problem, the component id is used to distinguish the component problem states.
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo( Object object )
    {
        if ( object instanceof ComponentProblemState )
        {
            ComponentProblemState problemState = ( ComponentProblemState ) object;
            
            // Ordered by problem first, and by component id within the same problem. Both problems
            // and components are compared by identity, and a null one sorts first. Objects of any
            // other type always compare as -1.
            if ( problem == problemState.problem )
            {
                if ( component == problemState.component )
                {
                    return 0;
                }
                
                if ( component == null )
                {
                    return -1;
                }
                else if ( problemState.component == null )
                {
                    return 1;
                }
                
                return ( component.getId() - problemState.component.getId() );
            }
            else
            {
                if ( problem == null )
                {
                    return -1;
                }
                else if ( problemState.problem == null )
                {
                    return 1;
                }
                
                return problem.compareTo( problemState.problem );
            }
        }
                
        return -1;
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ConstraintResultInterface#getSorterKey()
     */
    public Comparable getSorterKey()
    {
        // Sorts by component display name, so the component must be set.
        return component.getDisplayName();
    }

    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ConstraintResultInterface#hasState(IssueSeverity, DecisionState)
     */
    public boolean hasState( IssueSeverity severity, DecisionState decisionState )
    {
        // The severity matches if either side is null. The decision state must match exactly, and
        // a missing decision counts as UNDEFINED.
        IssueSeverity mySeverity = getSeverity();
        // a null severity on either side matches any severity
        return ( severity == null 
              || mySeverity == null
              || mySeverity == severity )
            && ( getDecisionState() == decisionState );
    }

    /**
     * The relations between problem state and the model are added actually from within Problem class to get
     * them properly under the Problem.
     */
    protected void addRelationsToModel()
    {
    }
    
    /**
     * Adds the relations between model and problem states.
     */
    void reallyAddRelationsToModel()
    {
        // Without a problem no relations are added, because the relations store is reached through
        // the problem's model.
        if ( problem != null )
        {
            addRelationsTo( problem.getModel().getRelationsStore() );
        }
    }

    
    /**
     * Clears the viewpoints
     * 
     * @see com.renlerex.sae.redox.Item#delete()
     */
    public void delete()
    {
        // Viewpoints are cleared only when Problem.isPresentedIn returns false. super.delete runs
        // in either case.
        if ( !Problem.isPresentedIn( this ) )
        {
            if ( issueViewpoints != null )
            {
                for ( IssueViewpoint vp : issueViewpoints )
                {
                    vp.clear();
                }
                issueViewpoints.clear();
                issueViewpoints = null;
            }

            // The primary viewpoint is cleared separately because it can exist without the list.
            // If it is also in the list, it is cleared twice.
            if ( issueViewpoint != null )
            {
                issueViewpoint.clear();
                issueViewpoint = null;
            }
        }
        super.delete();
    }
    
    private IssueViewpoint getInitializedIssueViewPoint()
    {
        // Creates the primary viewpoint lazily and registers it in the list, so callers never get
        // null.
        if ( issueViewpoint == null )
        {
            issueViewpoint = new IssueViewpoint();
            addIssueViewPoint( issueViewpoint );
        }
        
        return issueViewpoint;
    }
    
    /**
     * Initializes the empty location of primary issue viewpont by information about the associated component.
     */
    public void initializeEmptyLocation()
    {
        IssueViewpoint vp = getInitializedIssueViewPoint();
        String location = vp.getLocation();
        
        // Only an empty location is filled. A component that is not an SEntity leaves it null.
        if ( location == null )
        {
            // LocationUtils.getLocation takes a collection, so the single component is wrapped in
            // a set.
            HashSet<SEntity> components = new HashSet<>();

            if( component instanceof SEntity )
            {
                SEntity entity = (SEntity)component;
                components.add( entity );
                
                location = LocationUtils.getLocation( components );
                vp.setLocation( location );
            }
        }
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.greenox.ProblemStateInterface#getIssueViewpoints()
     */
    public List<IssueViewpoint> getIssueViewpoints()
    {
        // With no viewpoints this returns an empty immutable list. Otherwise it returns the
        // internal list itself, not a copy.
        if ( issueViewpoints == null )
        {
            return Collections.emptyList();
        }
        
        return issueViewpoints;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.greenox.ProblemStateInterface#setIssueViewpoints(java.util.List)
     */
    public void setIssueViewpoints( List<IssueViewpoint> issueViewpoints )
    {
        if ( this.issueViewpoints == null )
        {
            // The given list is copied, so later changes to it are not seen here. The primary
            // viewpoint is left as it is. A null argument throws NullPointerException.
            this.issueViewpoints = new ArrayList<>( issueViewpoints );
        }
        else
        {
            this.issueViewpoints.clear();
            this.issueViewpoints.addAll( issueViewpoints );
        }
    }
    
    
    /**
     * Returns the location, read from the primary issue viewpoint if not yet known.
     *
     * @param initializeDefault If true the empty location is initialized by information about the associated component.
     *
     * @return The location
     */
    public String getLocation( boolean initializeDefault )
    {
        // Once a location is cached, it is returned without looking at the viewpoint again.
        if ( location != null )  
        {
            return location;
        }
        
        if ( initializeDefault )
        {
            initializeEmptyLocation();
        }
        // A null location is cached as null, so the next call reads the viewpoint again.
        location = getInitializedIssueViewPoint().getLocation();
        return location;
    }
    
    /**
     * Sets a string which describes the locations.
     *
     * @param location The location to set
     */
    public void setLocation( String location )
    {
        // Written to both the viewpoint and the cache, so getLocation and the viewpoint agree.
        getInitializedIssueViewPoint().setLocation( location );
        this.location = location;
    }

    /**
     * Returns a string which describes the location.
     *
     * @return The location
     */
    public String getLocation()
    {
        // Calling this can create the primary viewpoint and fill its location from the component.
        return getLocation( true );
    }
    
    
    private void readObject( java.io.ObjectInputStream ois )
            throws ClassNotFoundException, IOException
    {
        /*
         * Fields are read one by one so that defaults can be supplied for fields missing from older streams
         */
        ObjectInputStream.GetField gf = ois.readFields();
        location = ( String ) gf.get( "location", null ); //$NON-NLS-1$
        decisionState = ( DecisionState ) gf.get( "decisionState", null ); //$NON-NLS-1$
        issueViewpoint = ( IssueViewpoint ) gf.get( "issueViewpoint", issueViewpoint ); //$NON-NLS-1$
        issueViewpoints = ( ArrayList<IssueViewpoint> ) gf.get( "issueViewpoints", null ); //$NON-NLS-1$
        // Streams without a severity field get NORMAL. A stored null stays null.
        severity = ( IssueSeverity ) gf.get( "severity", IssueSeverity.NORMAL );        //$NON-NLS-1$
        isUsedInPresentation = gf.get( "isUsedInPresentation", true ); //$NON-NLS-1$
        // update from old issueviewpoint
        if ( gf.defaulted( "isUsedInPresentation" ) && issueViewpoint != null ) //$NON-NLS-1$
        {
            isUsedInPresentation = issueViewpoint.isUsedInPresentation();
        }
        
        // Makes sure the primary viewpoint is in the list when the list is missing or empty.
        if ( issueViewpoint != null )
        {
            if ( issueViewpoints == null )
            {
                issueViewpoints = new ArrayList<>( 3 );
                issueViewpoints.add( issueViewpoint );
            }
            else if ( issueViewpoints.isEmpty() )
            {
                issueViewpoints.add( issueViewpoint );
            }
            
            
            // Viewpoints without a snapshot are dropped, but at least one is always kept. Example:
            // of three viewpoints without snapshots, the first two are removed and the last one
            // stays.
            if ( issueViewpoints.size() > 1 )
            {
                for ( Iterator<IssueViewpoint> iter = issueViewpoints.iterator(); iter.hasNext(); )
                {
                    IssueViewpoint ivp = iter.next();
                    
                    if ( !ivp.hasSnapshot() && issueViewpoints.size() > 1 )
                    {
                        iter.remove();
                    }
                }
                
                // if iviewpoint still exists check if we still have related or replace it with another one
                if ( !issueViewpoints.isEmpty() && !issueViewpoints.contains( issueViewpoint ) )
                {
                    issueViewpoint = issueViewpoints.get( 0 );
                }
            }
        }
        
        // Older streams stored no coordination, so one is built from the primary viewpoint.
        coordination = ( IssueCoordination ) gf.get( "coordination", null ); //$NON-NLS-1$
        // old c&s which doesn't stored coordination, build new using iviewpoint data
        if ( ( issueViewpoint != null ) & ( coordination == null ) )
        {
            coordination = new IssueCoordination( issueViewpoint );
        }
    }
    
    
    private void writeObject( java.io.ObjectOutputStream stream ) throws IOException
    {
        // The flag is copied onto the primary viewpoint after the fields have been written.
        stream.defaultWriteObject();
        if ( issueViewpoint != null )
        {
            issueViewpoint.setUsedInPresentation( isUsedInPresentation );
        }
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ProblemStateInterface#isUsedInPresentation()
     */
    public boolean isUsedInPresentation()
    {
        return isUsedInPresentation;
    }
    
    /* (non-Javadoc)
     * @see com.renlerex.sae.greenox.ProblemStateInterface#setUsedInPresentation(boolean)
     */
    public void setUsedInPresentation( boolean isUsed )
    {
        isUsedInPresentation = isUsed;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.renlerex.sae.greenox.ProblemStateInterface#getCoordination()
     */
    public IssueCoordination getCoordination()
    {
        // Created lazily. On every call an empty title or a missing date is filled from the parent
        // problem.
        if ( coordination == null )
        {
            coordination = new IssueCoordination();
        }
        
        // an empty title is filled with the name of the parent problem
        String title = coordination.getTitle();
        if ( ( title == null || title.isEmpty() ) && getProblem() != null )
        {
            coordination.setTitle( getProblem().getName() );
        }
         
        // a missing date is filled with the date of the parent problem
        if ( coordination.getDate() == null && getProblem() != null )
        {
            // This expects the parent problem's coordination to carry a date.
            Date createdDate = getProblem().getCoordination().getDate();
            coordination.setTimeStamp( createdDate.getTime() );
        }
        
        return coordination;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.greenox.ProblemStateInterface#setCoordination(com.renlerex.sae.redox.IssueCoordination)
     */
    public void setCoordination( IssueCoordination coord )
    {
        // Null is accepted. The next getCoordination then creates a fresh one.
        coordination = coord;
    }
    
    @Override
    public Model getModel()
    {
        // Needs the transient problem to be set.
        return problem.getModel();
    }

    @Override
    public Set<Entity> getAssociatedComponents()
    {
        return getRelated( AssociatedWith.class, true, Entity.class );
    }

    @Override
    public Set<Entity> getProblemComponents()
    {
        // A one-element set holding this state's component. A null component cannot be added to a
        // TreeSet.
        TreeSet<Entity> set = new TreeSet<>();
        set.add( (Entity) getComponent() );
        return set;
    }

    @Override
    public void setAssociatedComponents( Set<Entity> components )
    {
        // All current associations are removed first, so the given set replaces them rather than
        // being added to them.
        for ( Entity component : getAssociatedComponents() )
        {
            unrelate( AssociatedWith.class, component );
        }
        
        for ( Entity component : components )
        {
            this.relate( AssociatedWith.class, component );
        }
    }
}
