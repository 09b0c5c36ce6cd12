package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Refers;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.checkingplugin.Reporting;
import com.renlerex.saf.plugins.checkingplugin.rule.LocationUtils;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;

import org.jdom.Element;

import java.util.Base64;

/**
 * Category of {@link Problem}s and possibly other {@link ProblemCategory}s.
 */
@SuppressWarnings("serial")
public class ProblemCategory
    extends Category
    implements ProblemStateInterface, Serializable
{
    /**
     * Must stay unchanged so previously serialized categories still load; readObject handles
     * fields that older streams lack.
     */
    static final long serialVersionUID = 2689934066440576314L;

    /**
     * Null means getSorterKey falls back to the display name.
     */
    private Comparable sorterKey = null;

    /**
     * For backwards compatibility: If location is not equal to null, the value of the location is returned by
     * getLocation() instead of the location of the {@link IssueViewpoint}.
     */
    private String location;

    /**
     * Whether this category is used in presentation. If missing from older serialized data, the value is taken
     * from the issue viewpoint.
     */
    private boolean isUsedInPresentation = true;

    /**
     * For backwards compatibility, if the coordination information is missing, it is reconstructed from issueViewpoint.
     */
    private IssueCoordination coordination = null;

    /**
     * Creates a category in the given model.
     *
     * @param model The model this {@link ProblemCategory} belongs to
     */
    public ProblemCategory( Model model )
    {
        super( model );
    }

    /**
     * Return the decision state of this category.
     */
    @Override
    public DecisionState getDecisionState()
    {
        // Any child in UNDEFINED makes the whole category UNDEFINED; otherwise the result is the
        // greatest child state in DecisionState order. An empty category yields UNDEFINED.
        DecisionState res = DecisionState.UNDEFINED;
        for ( Object o : getIssuesAndCategories() ) {
            ProblemStateInterface problem = (ProblemStateInterface) o;
            DecisionState state = problem.getDecisionState();
            if ( state.compareTo( res ) > 0 ) {
                res = state;
            }
            // Stops at the first UNDEFINED child, since no later child can change the answer.
            if ( state == DecisionState.UNDEFINED ) {
                return DecisionState.UNDEFINED;
            }
        }
        return res;
    }

    /**
     * @param issueSeverity Severities to check
     * @param decisionState Decision states to check
     * @return true if this category has an issue with a matching severity and/or decision state
     */
    @Override
    public boolean hasState( IssueSeverity issueSeverity, DecisionState decisionState )
    {
        // True as soon as any child matches, searching depth-first through nested categories.
        for ( Object o : getIssuesAndCategories() ) {
            ProblemStateInterface problem = (ProblemStateInterface) o;
            // Only a direct self-reference is caught; it is reported on stderr and contributes
            // nothing.
            if ( problem == this ) {
                // skip a self-reference to avoid endless recursion
                System.err.print( "Cycle in category relations" );
            }
            else if ( problem.hasState( issueSeverity, decisionState ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the resolution state of the category.
     */
    @Override
    public boolean getResolutionState()
    {
        // False at the first unresolved related item; a category with nothing related counts as
        // resolved.
        for ( Object o : getRelated( Refers.class ) ) {
            boolean res = ( (ProblemStateInterface) o ).getResolutionState();
            if ( !res ) {
                return res;
            }
        }
        return true;
    }

    /**
     * @return the read state of the category. If at least one {@link Problem} or {@link ProblemCategory} has read state false,
     * the result is false.
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public boolean getReadState()
    {
        // Related objects that are neither a Problem nor a ProblemCategory are ignored; an empty
        // category counts as read.
        for ( Object object : getRelated( Refers.class ) ) {
            if ( object instanceof Problem ) {
                Problem problem = (Problem) object;
                boolean state = problem.getReadState();
                if ( !state ) {
                    return false;
                }
            }
            else if ( object instanceof ProblemCategory ) {
                ProblemCategory category = (ProblemCategory) object;
                boolean state = category.getReadState();
                if ( !state ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Set the same decision state to all sub-categories and issues inside this category.
     * @return true, if at least one of the decision states was changed
     */
    @Override
    public boolean setDecisionState( DecisionState state )
    {
        boolean modified = false;
        for ( Object o : getIssuesAndCategories() ) {
            ProblemStateInterface problem = (ProblemStateInterface) o;
            // The non-short-circuit |= makes sure every child is updated even after one has
            // already reported a change.
            modified |= problem.setDecisionState( state );
        }
        return modified;
    }

    /**
     * Set the read state of the issues and categories inside this category.
     */
    @Override
    public void setReadState( boolean state )
    {
        // Nested categories receive the state too and pass it down to their own issues.
        for ( Object object : getRelated( Refers.class ) ) {
            if ( object instanceof ProblemStateInterface ) {
                ProblemStateInterface issue = (ProblemStateInterface) object;
                issue.setReadState( state );
            }
        }
    }

    /**
     * @return Issues related to the category
     */
    public Set<Problem> getProblems()
    {
        return getRelated( Refers.class, true, Problem.class, Integer.MAX_VALUE );
    }

    /**
     * Add all entities in the category to the set(s). The order of entities is not defined.
     *
     * @param entities set receiving the entities whose decision state is not DecisionState.INFORMATION
     * @param infoEntities set of entities with `DecisionState.INFORMATION` or <code>null</code> if those are not needed
     * @param filter Filter that specifies which entities are accepted or <code>null</code> if all entities are accepted
     */
    public void getEntities( Set entities, Set infoEntities, ItemFilter filter )
    {
        // The filter is applied twice: first to each child, then to each entity of an accepted
        // issue.
        for ( Object o : getIssuesAndCategories() ) {
            ProblemStateInterface problem = (ProblemStateInterface) o;
            if ( filter != null && !filter.accept( problem ) ) {
                continue;
            }
            if ( problem instanceof Problem ) {
                Problem current = (Problem) problem;
                Collection col = current.getAllInvolvedEntities();
                Iterator iterator = col.iterator();
                while ( iterator.hasNext() ) {
                    Entity entity = (Entity) iterator.next();
                    if ( filter != null && !filter.accept( entity ) ) {
                        continue;
                    }
                    // The decision state is taken per entity, so one issue can put some of its
                    // entities in each set.
                    DecisionState decisionState = current.getDecisionState( entity );
                    if ( decisionState != DecisionState.INFORMATION ) {
                        entities.add( entity );
                    }
                    else if ( infoEntities != null ) {
                        infoEntities.add( entity );
                    }
                }
            }
            else if ( problem instanceof ProblemCategory ) {
                ProblemCategory current = (ProblemCategory) problem;
                // Nested categories add to the same sets, so the result covers the whole subtree.
                current.getEntities( entities, infoEntities, filter );
            }
        }
    }

    /**
     * Serialize this {@link ProblemCategory} into a DOM {@link Element}.
     *
     * @param reportFiller  Report model creator providing methods for storing necessary information to the report.
     */
    public Element getDOMElement( ReportFiller reportFiller )
        throws IOException
    {
        // Element order is Title, Description and ViewPoints, then CategoryInfo, then matching
        // subcategories, then Issues.
        Element categoryElement = new SafElement( "Category" );
        Element categoryInfoElement = new SafElement( "CategoryInfo" );
        categoryInfoElement.addContent(
            new SafElement( "CategoryName" ).addContent( getName() ) );
        categoryInfoElement.addContent(
            new SafElement( "Severity" ).addContent( getSeverity().getName() ) );

        // getCoordination fills in a missing title from the name and a missing date from the
        // model, so this call may change the stored coordination.
        String title = getCoordination().getTitle();
        if ( title != null && !title.isEmpty() ) {
            categoryElement.addContent( new SafElement( "Title" ).setText( title ) );
        }
        String desc = getCoordination().getDescription();
        if ( desc != null && !desc.isEmpty() ) {
            categoryElement
                .addContent( new SafElement( "Description" ).setText( desc ) );
        }

        List<IssueViewpoint> issueViewpoints = getIssueViewpoints();
        if ( issueViewpoints != null && issueViewpoints.size() > 0 ) {
            Element viewpointsElement = new SafElement( "ViewPoints" );
            categoryElement.addContent( viewpointsElement );
            for ( IssueViewpoint iView : issueViewpoints ) {
                Element viewpointElement = new SafElement( "ViewPoint" );
                Snapshot snapshot = iView.getSnapshot();
                if ( snapshot != null ) {
                    // The snapshot's PNG bytes are embedded as Base64 text in the Image element.
                    Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] { '\n' });
                    String encoded = encoder.encodeToString( snapshot.getPngBytes() );
                    viewpointElement.addContent(
                        new SafElement( "Image" ).addContent( encoded ) );
                }
                // Author and date visibility come from the global presentation settings and are
                // read again for every viewpoint.
                boolean showAuthor = PresentationPlugin.getInstance().isShowAuthorInReports();
                boolean showDate = PresentationPlugin.getInstance().isShowDateInReports();
                String comment = iView.getComments().toString( showAuthor, showDate );
                if ( comment != null ) {
                    viewpointElement.addContent( new SafElement( "UserComment" ).addContent( comment ) );
                }
                viewpointsElement.addContent( viewpointElement );
            }
        }
        categoryElement.addContent( categoryInfoElement );
        Object[] subCategories = reportFiller.sortCollection( getSubCategories() );
        for ( int i = 0; i < subCategories.length; i++ ) {
            ProblemCategory subCategory = (ProblemCategory) subCategories[i];
            // Subcategories with no child matching the report filters are left out entirely.
            if ( Reporting.hasMatchingChildren( subCategory ) ) {
                categoryElement.addContent( subCategory.getDOMElement( reportFiller ) );
            }
        }

        // The Issues element is always written, even when no issue passes the filters.
        Element issuesElement = new SafElement( "Issues" );
        categoryElement.addContent( issuesElement );
        Object[] problems = reportFiller.sortCollection( getIssues( false ) );
        for ( int i = 0; i < problems.length; i++ ) {
            Problem prob = (Problem) problems[i];
            if ( Reporting.matchesFilters( prob ) ) {
                issuesElement.addContent( prob.getDOMElement( reportFiller ) );
            }
        }

        return categoryElement;
    }

    /**
     * Returns resolved problems count according to given filter.
     *
     * @param filter ItemFilter
     * @return Number of resolved problems
     */
    public int getResolvedProblemsCount( ItemFilter filter )
    {
        // The set counts a problem once even if the iteration yields it more than once; a null
        // filter accepts every resolved problem.
        HashSet set = new HashSet();
        Iterator issuesIter = getIssues( true ).iterator();
        while ( issuesIter.hasNext() ) {
            Problem prob = (Problem) issuesIter.next();
            if ( prob.getResolutionState() && ( filter == null || filter.accept( prob ) ) ) {
                set.add( prob );
            }
        }
        return set.size();
    }

    /**
     * Get severity of the category (most severe in the category)
     */
    @Override
    public IssueSeverity getSeverity()
    {
        // Starts at MINOR, so an empty category reports MINOR; otherwise the result is the highest
        // child severity in IssueSeverity order.
        IssueSeverity max = IssueSeverity.MINOR;
        for ( Object o : getIssuesAndCategories() ) {
            ProblemStateInterface problem = (ProblemStateInterface) o;
            IssueSeverity current = problem.getSeverity();
            if ( current.compareTo( max ) > 0 ) {
                max = problem.getSeverity();
            }
        }
        return max;
    }

    /**
     * A category has no check result of its own, so this always returns null.
     */
    @Override
    public ConstraintResultsEnumeration getResult()
    {
        return null;
    }

    /**
     * Return information that is used to sort problem categories. It can either be the same as display name or e.g.
     * message details. The object has to implement Comparable.
     *
     * @return sort key
     */
    @Override
    public Comparable getSorterKey()
    {
        // Setting the key back to null restores the display-name fallback.
        if ( sorterKey == null ) {
            return getDisplayName();
        }
        return sorterKey;
    }

    /**
     * Set the key for sorting problems.
     */
    public void setSorterKey( Comparable sorterKey )
    {
        this.sorterKey = sorterKey;
    }

    /**
     * Gets the {@link IssueViewpoint} of this object. Can be null.
     */
    @Override
    public IssueViewpoint getIssueViewpoint()
    {
        return issueViewpoint;
    }

    /**
     * Sets the {@link IssueViewpoint} of this object.
     */
    @Override
    public void setIssueViewpoint( IssueViewpoint issueViewpoint )
    {
        // Identity comparison, so passing the current viewpoint again does nothing. A replaced
        // viewpoint stays in the list, and null clears the current one but leaves the list
        // untouched.
        if ( this.issueViewpoint != issueViewpoint ) {
            this.issueViewpoint = issueViewpoint;
            addIssueViewPoint( issueViewpoint );
        }
    }

    /**
     * Adds the viewpoint to the list of viewpoints unless it is null or already listed.
     *
     * @param issueViewpoint the viewpoint to add
     */
    public void addIssueViewPoint( IssueViewpoint issueViewpoint )
    {
        if ( issueViewpoint != null ) {
            // Initialize issueViewpoints ArrayList
            if ( issueViewpoints == null ) {
                // The list is created lazily, so a category without viewpoints keeps it null.
                issueViewpoints = new ArrayList<IssueViewpoint>( 3 );
            }
            // Add issueViewPoint to the list
            if ( !issueViewpoints.contains( issueViewpoint ) && issueViewpoint != null ) {
                issueViewpoints.add( issueViewpoint );
            }
        }
    }

    /**
     * If issue viewpoint is not set, this method adds one.
     * @return Always an existing issueviewpoint for this category.
     */
    private IssueViewpoint getInitializedIssueViewPoint()
    {
        // The new viewpoint is made current and added to the list, so it also appears in
        // getIssueViewpoints.
        if ( issueViewpoint == null ) {
            issueViewpoint = new IssueViewpoint();
            addIssueViewPoint( issueViewpoint );
        }
        return issueViewpoint;
    }

    /**
     * Initialize an empty location. If this category contains exactly one problem,
     * the location of that problem is used. Otherwise the location is calculated
     * from the entities of this category.
     */
    @Override
    public void initializeEmptyLocation()
    {
        // Creates a viewpoint if none exists, so afterwards the category always has one.
        IssueViewpoint vp = getInitializedIssueViewPoint();
        String location = vp.getLocation();
        // An existing location is never overwritten.
        if ( location == null ) {
            Set<Problem> problems = getProblems();
            // With zero or several problems, the location is derived from the entities of the
            // whole subtree. INFORMATION entities are excluded because no infoEntities set is
            // passed.
            if ( problems.size() == 1 ) {
                Problem problem = problems.iterator().next();
                location = problem.getLocation();
            }
            else {
                HashSet<? extends SEntity> components = new HashSet<>();
                getEntities( components, null, ItemFilter.ACCEPT_ALL );
                location = LocationUtils.getLocation( components );
            }
            vp.setLocation( location );
        }
    }

    /**
     * Returns the icon of this category.
     */
    public Icon getIcon()
    {
        DecisionState state = getDecisionState();
        // Accepted and rejected categories show the decision's folder icon regardless of severity.
        if ( state == DecisionState.ACCEPTED || state == DecisionState.REJECTED ) {
            return state.getFolderIcon();
        }

        IssueSeverity severity;

        // Otherwise the icon reflects the most severe issue that is still undecided: MAJOR, then
        // NORMAL, else MINOR.
        if ( hasState( IssueSeverity.MAJOR, DecisionState.UNDEFINED ) ) {
            severity = IssueSeverity.MAJOR;
        }
        else if ( hasState( IssueSeverity.NORMAL, DecisionState.UNDEFINED ) ) {
            severity = IssueSeverity.NORMAL;
        }
        else {
            severity = IssueSeverity.MINOR;
        }
        return severity.getCategoryIcon();
    }

    /**
     * Gets the list of issue viewpoints for this category. Returns an empty list, if no viewpoints
     * are defined. Never returns null.
     *
     * @return the list of viewpoints
     */
    @Override
    public List<IssueViewpoint> getIssueViewpoints()
    {
        if ( issueViewpoints == null ) {
            // The empty list is immutable. When a list exists it is returned as is, so changes
            // made to it affect this category.
            return Collections.emptyList();
        }
        return issueViewpoints;
    }

    /**
     * Sets the list of viewpoints for this category. The list may be empty.
     *
     * @param issueViewpoints the list of viewpoints
     */
    @Override
    public void setIssueViewpoints( final List<IssueViewpoint> issueViewpoints )
    {
        // Copies the given elements instead of keeping the given list. A null argument throws
        // NullPointerException, and the current viewpoint is not changed.
        if ( this.issueViewpoints == null ) {
            this.issueViewpoints = new ArrayList<IssueViewpoint>( issueViewpoints );
        }
        else {
            this.issueViewpoints.clear();
            this.issueViewpoints.addAll( issueViewpoints );
        }
    }

    /**
     * Get location of this problem category.
     *
     * This location is used to center view to this category when the category is selected. A default
     * value is initialized if there is no explicit location.
     *
     * @param initializeDefault
     *            Initialize location, if not yet initialized
     */
    public String getLocation( boolean initializeDefault )
    {
        // for backwards compatibility values defined in this object are used first
        if ( location != null ) {
            // The own field takes precedence over the viewpoint and, once set, is returned on
            // every later call.
            return location;
        }
        // With initializeDefault false, a missing location stays null and the next call checks the
        // viewpoint again.
        if ( initializeDefault ) {
            initializeEmptyLocation();
        }
        // Caches the viewpoint's location in the field. getInitializedIssueViewPoint creates a
        // viewpoint if needed, even when initializeDefault is false.
        location = getInitializedIssueViewPoint().getLocation();
        return location;
    }

    /**
     * Set location for problem category.
     */
    @Override
    public void setLocation( String location )
    {
        // Both are written so the cached field never hides a newer viewpoint location.
        getInitializedIssueViewPoint().setLocation( location );
        this.location = location;
    }

    /**
     * @return Location of the category or <code>null</code> if not located
     */
    @Override
    public String getLocation()
    {
        return getLocation( true );
    }

    /**
     * @return the hyperlinks of this category, together with the hyperlinks of the constraint of the first problem,
     * if there is one.
     */
    @Override
    public Set<Hyperlink> getHyperlinks()
    {
        // Only the first problem from getProblems contributes its constraint's hyperlinks, so the
        // result depends on that set's iteration order.
        Set<Problem> problems = getProblems();
        Constraint constraint = null;
        Iterator iterator = problems.iterator();
        if ( iterator.hasNext() ) {
            Problem problem = (Problem) iterator.next();
            constraint = problem.getConstraint();
        }
        if ( constraint != null ) {
            Set<Hyperlink> hyperlinks = super.getHyperlinks();
            hyperlinks.addAll( constraint.getHyperlinks() );
            return hyperlinks;
        }
        // Without a problem or a constraint, only the category's own hyperlinks are returned.
        return super.getHyperlinks();
    }

    /**
     * Custom java serialization reader method needed for backwards compatibility.
     */
    private void readObject( ObjectInputStream stream )
        throws IOException, ClassNotFoundException
    {
        // Fields are read by name instead of through defaultReadObject, so data written without
        // some of them still loads. A field added to this class must also be read here; otherwise
        // it gets the Java default, not its initializer.
        ObjectInputStream.GetField gf = stream.readFields();

        location = (String) gf.get( "location", null );
        sorterKey = (Comparable) gf.get( "sorterKey", null );
        isUsedInPresentation = gf.get( "isUsedInPresentation", true );
        // defaulted means the stream had no such field; the flag is then taken from the inherited
        // issueViewpoint when there is one.
        if ( gf.defaulted( "isUsedInPresentation" ) && issueViewpoint != null ) {
            isUsedInPresentation = issueViewpoint.isUsedInPresentation();
        }
        coordination = (IssueCoordination) gf.get( "coordination", null );
        // Data without a coordination gets one rebuilt from the viewpoint. Without a viewpoint the
        // field stays null until getCoordination creates one.
        if ( issueViewpoint != null & coordination == null ) {
            coordination = new IssueCoordination( issueViewpoint );
        }
    }

    /**
     * Custom java serialization writer method needed for backwards compatibility.
     */
    private void writeObject( ObjectOutputStream stream )
        throws IOException
    {
        // Writes all non-transient fields, so readObject can find each of them by name.
        stream.defaultWriteObject();
        // Mirrors the flag into the viewpoint, the value readObject falls back to when the field
        // is absent.
        if ( issueViewpoint != null ) {
            issueViewpoint.setUsedInPresentation( isUsedInPresentation );
        }
    }

    /**
     * @return true if this category shows up in 3D presentation
     */
    @Override
    public boolean isUsedInPresentation()
    {
        return isUsedInPresentation;
    }

    /**
     * @param isUsed set whether this category shows up in 3D presentation
     */
    @Override
    public void setUsedInPresentation( boolean isUsed )
    {
        isUsedInPresentation = isUsed;
    }

    /**
     * Get coordination related data.
     */
    @Override
    public IssueCoordination getCoordination()
    {
        // This getter fills gaps lazily and changes the stored coordination: an empty title
        // becomes the name, and a missing date becomes the model's checked date.
        if ( coordination == null ) {
            coordination = new IssueCoordination();
        }
        if ( coordination.getTitle().isEmpty() ) {
            coordination.setTitle( getName() );
        }
        if ( coordination.getDate() == null ) {
            // The model must be a ConstraintModel with a non-null checked date at this point.
            ConstraintModel checkerModel = (ConstraintModel) getModel();
            Date createdDate = checkerModel.getCheckedDate();
            coordination.setTimeStamp( createdDate.getTime() );
        }
        return coordination;
    }

    /**
     * Set coordination related data
     */
    @Override
    public void setCoordination( IssueCoordination coord )
    {
        coordination = coord;
    }

    /**
     * @return the components associated with the issue/issue category. Returns an empty set, if none found.
     */
    @Override
    public Set<Entity> getAssociatedComponents()
    {
        return getRelated( AssociatedWith.class, true, Entity.class );
    }

    /**
     * @return The components in a problem category.
     */
    @Override
    public Set<Entity> getProblemComponents()
    {
        return getComponentsForCategory();
    }

    /**
     * Gets the components of a problem category. For the issue category,
     * all the components related to the leaf issues are returned.
     *
     * @return components of a problem category
     */
    private final Set<Entity> getComponentsForCategory()
    {
        // TreeSet orders by Entity's natural ordering and drops entities that compare equal; the
        // components of every problem in the subtree are merged.
        TreeSet<Entity> result = new TreeSet<Entity>();
        for ( Problem problem : getProblemsForCategory() ) {
            result.addAll( problem.getProblemComponents() );
        }
        return result;
    }

    /**
     * @return set of problems below this category including own problems as well as problems of the subcategories and their
     * subcategories.
     */
    private final Set<Problem> getProblemsForCategory()
    {
        // Own problems come first, then those of every nested category, recursively to any depth.
        Set<Problem> problems = getRelated( Refers.class, true, Problem.class );
        // find all subcategories of this category
        Set<ProblemCategory> cats = getRelated( Refers.class, true, ProblemCategory.class );
        for ( ProblemCategory cat : cats ) {
            problems.addAll( cat.getProblemsForCategory() );
            // continue recursively
        }
        return problems;
    }

    /**
     *  Sets the components associated with the issue.
     *
     * @param components Components to associate.
     */
    @Override
    public void setAssociatedComponents( Set<Entity> components )
    {
        // All existing associations are removed before the new ones are added, so afterwards
        // exactly the given components are associated.
        for ( Entity component : getAssociatedComponents() ) {
            unrelate( AssociatedWith.class, component );
        }
        for ( Entity component : components ) {
            relate( AssociatedWith.class, component );
        }
    }
}
