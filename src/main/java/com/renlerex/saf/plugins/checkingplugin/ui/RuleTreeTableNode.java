/*
 * Supplies the children and sort order of each node in the rule tree table. A constraint's
 * children are its main categories, and a category's children are its issues and subcategories. A
 * problem's children are its involved entities, filtered by the current filter and wrapped with
 * their problem state. The problem's information entities are gathered into one
 * InformationComponentsTreeTableNode. create turns these child objects back into nodes, COMPARATOR
 * orders siblings, and toString labels categories with resolved/issue counts.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.EntityStateWrapper;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sai.pmi.IObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Specific tree table node implementation used for the Rule tree table
 * (exotic ProblemState entities as well as InformationComponentsTreeTableNode support).
 */
class RuleTreeTableNode
       extends IObjectTreeTableNode
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Sibling order: an InformationComponentsTreeTableNode comes after other nodes. Problem states
     * are ordered by descending severity, then by sorter key. Entity wrappers, and any tie, are
     * ordered by display name.
     */
    private static final Comparator COMPARATOR = new Comparator()
    {
        @Override
        public int compare( Object o1, Object o2 )
        {
            int diff = 0;
            if ( o1 instanceof InformationComponentsTreeTableNode )
            {
                diff = 1;
            }
            else if ( o2 instanceof InformationComponentsTreeTableNode )
            {
                diff = -1;
            }
            else if ( o1 instanceof ProblemStateInterface && 
                      o2 instanceof ProblemStateInterface )
            {
                ProblemStateInterface p1 = (ProblemStateInterface) o1;
                ProblemStateInterface p2 = (ProblemStateInterface) o2;
                // Negating compareTo puts higher severities first.
                diff = -p1.getSeverity().compareTo( p2.getSeverity() );
                // compare based on sorter key if available and of the same type
                if ( diff == 0 )
                {
                    // sorted descending by key (NB: inverse order for keys!)
                    Comparable s1 = p1.getSorterKey();
                    Comparable s2 = p2.getSorterKey();
                    // Numeric keys are compared as doubles in descending order. For example, with
                    // keys 3 and 7.5, -Double.compare(3, 7.5) is 1, so 7.5 sorts first. Keys of
                    // one other class are compared ascending, and null or mixed keys fall through
                    // to the name comparison.
                    if ( s1 instanceof Number && s2 instanceof Number )
                    {
                        double v1 = ((Number) s1).doubleValue();
                        double v2 = ((Number) s2).doubleValue();
                        diff = -Double.compare( v1, v2 ); 
                    }
                    else if ( s1 != null && s2 != null && s1.getClass() == s2.getClass() )
                    {
                        diff = s1.compareTo( s2 );
                    }
                }
            }
            // step regardless into EntityStateWrapper for final name-based comparison
            else if ( o1 instanceof EntityStateWrapper &&
                      o2 instanceof EntityStateWrapper )
            {
                // Wrappers are unwrapped so that the final name comparison uses the entities'
                // display names.
                o1 = ( (EntityStateWrapper) o1 ).getEntity();
                o2 = ( (EntityStateWrapper) o2 ).getEntity();
            }
            if ( diff == 0 )
            {
                // Every object that reaches this line must be an IObject, or the cast fails.
                diff = ( (IObject) o1 ).getDisplayName().compareTo( ( (IObject) o2 ).getDisplayName() );
            }
            return diff;
        }
    };

    RuleTreeTableNode( Item object )
    {
        super( object );
    }

    @Override
    public String toString()
    {
        String string = "";
        if ( this.userObject instanceof Item )
        {
            Item e = (Item) this.userObject;
            if ( e instanceof ProblemCategory )
            {
                ProblemCategory cat = (ProblemCategory) e;
                // Produces a label such as "Walls [3/5]": resolved problems over issues, both
                // counted under this node's filter.
                string = e.getDisplayName() + " [" + cat.getResolvedProblemsCount( this.filter ) + '/' + 
                                                     cat.getIssuesCount( this.filter ) + ']';
                
            }
            else
            {
                string = e.getDisplayName();
            }
        }
        return string;
    }
    
    /**
     * One static scratch set shared by all nodes. It is cleared at each use, so its contents are
     * valid only within a single getChildren call.
     */
    private static final Set WORK_SET = new HashSet();
    
    @Override
    protected Collection getChildren()
    {
        if ( this.userObject instanceof Constraint )
        {
            return ( (Constraint) this.userObject ).getMainCategories();
        }
        else if ( this.userObject instanceof ProblemCategory )
        {
            return ( (ProblemCategory) this.userObject ).getIssuesAndCategories();
        }
        else if ( this.userObject instanceof Problem )
        {
            Problem problem = (Problem) this.userObject;
            // filter out unrelated entities
            Collection entities = problem.getAllInvolvedEntities();
            // FIXME: Is this a neat way of doing things? This dependence on the filter like that.
            if ( !( this.filter instanceof ConstraintResultsPanel.IssueStateAndClipFilter ) ||
                 !ConstraintResultsPanel.InSelectionFilter.INSTANCE.isEnabled() ||
                 ConstraintResultsPanel.InSelectionFilter.INSTANCE.requireAllComponents )
            {
                for ( Iterator iterator = entities.iterator(); iterator.hasNext(); )
                {
                    Object entity = iterator.next();
                    // An entity is kept when there is no filter, or when the filter accepts both
                    // the entity and its component state in this problem. Otherwise it is removed
                    // from the collection being iterated.
                    if ( this.filter == null
                        || ( this.filter.accept( entity )
                             && this.filter.accept( problem.getComponentState( (Entity) entity ) ) ) )
                        continue;
                    else
                        iterator.remove();
                }
            }

            // filter out information entities (extract as separate tree nodes)
            WORK_SET.clear();
            // The set drops duplicate entities. Because its iteration order is unspecified,
            // sibling order comes only from COMPARATOR.
            WORK_SET.addAll( entities );
            Collection infoComponents = ( (Problem) this.userObject ).getForInformationEntities();
            // Information entities are removed from the set and replaced by a single grouping node
            // for this problem.
            if ( infoComponents.size() > 0 )
            {
                WORK_SET.removeAll( infoComponents );
                WORK_SET.add( new InformationComponentsTreeTableNode( (Problem) this.userObject ) );
            }
            
            ArrayList wrapped = new ArrayList( WORK_SET.size() );
            for ( Iterator iter = WORK_SET.iterator(); iter.hasNext(); )
            {
                Object node = iter.next();
                if ( node instanceof Entity )
                {
                    // Each entity is wrapped with its state in this problem, so the comparator can
                    // treat the entities as EntityStateWrapper objects.
                    wrapped.add( problem.wrapEntityState( (Entity) node ) );
                }
                else if ( node instanceof InformationComponentsTreeTableNode )
                {
                    wrapped.add( node );
                }
            }
            
            return wrapped;
        }
        // Any other user object, including a plain entity, is a leaf.
        return Collections.EMPTY_LIST;
    }

    @Override
    protected IObjectTreeTableNode create( Object item )
    {
        if ( item instanceof InformationComponentsTreeTableNode )
        {
            // The grouping node is already a tree node and is used as it is.
            return (IObjectTreeTableNode) item;
        }
        else if ( item instanceof EntityStateWrapper )
        {
            // The node holds the bare entity, not the wrapper.
            return new RuleTreeTableNode( ( (EntityStateWrapper) item ).getEntity() );
        }
        else
        {
            return new RuleTreeTableNode( (Item) item );
        }
    }

    @Override
    protected Comparator getComparator()
    {
        return COMPARATOR;
    }    
}
