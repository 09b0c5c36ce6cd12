package com.renlerex.sae.redox;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

public class Category extends Item 
{
	static final long serialVersionUID = -2040752858380185447L;

	// identification
	private int id = 0;
	 
	private String name = "";
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	@Override
	public String getDisplayName() { return getName(); }
	
	private Model model = null;
	

	//saving viewpoints
	protected IssueViewpoint issueViewpoint = null;
	protected ArrayList<IssueViewpoint> issueViewpoints = null;

	/**
	 * Creates a category and assigns it a new ID from the model.
	 * @param model
	 */
	public Category( Model model )
	{
		super();
		this.model = model;
		// Every new category draws a fresh id from the model; compareTo orders by these ids.
		id = model.getNextId();
	}
	
	/**
	 * Returns Model (that contains this Category) object
	 * @return the containing model
	 */
	public Model getModel()
	{
		return model;
	}
	
	/**
	 * Adds given Issue to this Category. If the Issue is marked as deleted 
	 * does nothing. 
	 * If the issue is part of other categories then that relationship
	 * is being removed.  
	 * 
	 * @param issue to add
	 */
	public void addIssue( Issue issue ) 
	{
		// A deleted issue is ignored and keeps its current relations.
		if ( ! issue.isDeleted() ) {			
			// Must run before relate so that the issue ends up referred to by this category alone.
			unrelateOldReferences( issue );
		
			relate( Refers.class, issue );
		}
	}
	
	//
	// Detaches the item from its previous parent categories.
	//
	private void unrelateOldReferences( Item issue ) 
	{
		SortedSet<Item> oldParents = issue.getRelated(Refers.class, false);
		if ( ! oldParents.isEmpty() ) {
			
			// The issue's own side is cleared first, with no back relations. Each former parent
			// other than this one then drops its Refers link but keeps the item through HasParts.
			issue.unrelate(Refers.class, oldParents, false); //no back relations to issue
			
			for( Item parent : oldParents ) {
				if ( parent != this ) {
					// remove reference
					parent.unrelate(Refers.class,issue);
					
					// add issue
					parent.relate(HasParts.class,issue);
				}
			}
		}		
	}
	
	/**
	 * Add subCategory to this <code>Category</code>. Sub category can contain
	 * only 1 parent, so if <code>subCategory</code> have another parent category,
	 * previous references will be unlinked. Also unlinks subCategory from parent items
	 * 
	 * @param subCategory
	 * @see Category#unrelateOldReferences(Item)
	 */
	public void addSubCategory( Category subCategory )
	{
		// Runs even when subCategory is this category, so a self-add still detaches it from its
		// former parents before the error is printed.
		unrelateOldReferences( subCategory );
		
		if ( this != subCategory ) {
			relate( Refers.class, subCategory );
		} else {
			System.err.println("Relating " + subCategory.getDisplayName() + " to itself");
		}
	}
	
	/**
	 * Return all sub-categories within this category.
	 * 
	 * @return a set of Category objects
	 */
	public Set<Category> getSubCategories()
	{
		return getRelated(Refers.class, true, Category.class);
	}
	
	/**
	 * Return direct Issue objects (child objects) inside
	 * the category.
	 * 
	 * @return set of Issues
	 */
	public Set<Issue> getIssues()
	{
		return getIssues( false );
	}

	/**
	 * Return Issue objects inside the category. If called with parameter
	 * <code> false </code> only direct children are returned, with
	 * <code> true </code> issues of all sub categories are included as well.
	 * 
	 * @param recursive
	 * @return set of Issues
	 */
	public Set<Issue> getIssues(boolean recursive)
	{
		// Integer.MAX_VALUE means no depth limit; 1 means direct children only.
		int depth = recursive ? Integer.MAX_VALUE : 1;
		return getRelated(Refers.class, true, Issue.class, depth);
	}

	/**
	 * Returns all bound items of this category. Item type may be:
	 * <ul><li>Category</li><li>Issue<li></ul>
	 * 
	 * @return set of bound Issues and Categories
	 */
	public Set<Item> getIssuesAndCategories()
	{
		return getRelated(Refers.class);
	}

	/**
	 * Adds Category -> Model relations
	 */
	@Override
	protected void addRelationsToModel() {
		addRelationsTo(model.getRelationsStore());	
	}

	/**
	 * Gets count of Issues objects in this Category (including 
	 * Issues in sub categories)
	 * 
	 * @return integer, that defines the count
	 */
	public int getIssuesCount() {
		return getIssuesCount(null);
	}

	/**
	 * Returns the number of all recursive issue children that match the filter.
	 * 
	 * @param filter the filter
	 * @return number of matching issues
	 */
	public int getIssuesCount(ItemFilter<Object> filter) 
	{ 
		// Counts the issues of this category and all its subcategories. With a null filter, none
		// are dropped.
		Set<Issue> issues = getIssues( true );
		
		if ( filter != null )
		{
			for( Iterator<Issue> iter = issues.iterator(); iter.hasNext(); ) {
				Object child = iter.next();
				if ( !filter.accept(child) ) {
					iter.remove();
				}
			}
		}
		
		return issues.size();
	}
	
	/**
	 * Redefinition of the compareTo operator
	 */
	@Override
	public int compareTo(Object obj) {
		if (obj instanceof Category) {
			// Categories and issues compare by id difference; for example, ids 3 and 7 give -4.
			// Any other object sorts after this one.
			return id - ((Category) obj).getId();
		}
		if (obj instanceof Issue) {
			return id - ((Issue) obj).getId();
		}
		return 1;
	}
	
	@Override
	public void delete()  
	{
		// Viewpoints are cleared only when no Problem presents this category. super.delete runs in
		// every case.
		if ( ! Problem.isPresentedIn(this) ) {
	
	 		if ( issueViewpoints != null ) {			
				for( IssueViewpoint vp : issueViewpoints ) {
					vp.clear();
				}
				
				issueViewpoints.clear();
				issueViewpoints = null;
			}
	 		
	 		if ( issueViewpoint != null ) {
	 			issueViewpoint.clear();
	 			issueViewpoint = null;
	 		}
		}

		super.delete();
	}
	
    
    //method for readObject validation
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException 
	{
        ois.defaultReadObject();
        
        if ( model != null ) {
            // A stored id of 0 means none was saved, so a new one is drawn. A nonzero id is handed
            // to the model through setLastId. Without a model, the id stays as read.
            if ( id == 0 ) {  //a category read without an id has 0
            	id = model.getNextId();
            } else {
            	model.setLastId( id );
            }
        }
        
        // Only in this category
        if ( issueViewpoint != null ) 
        {
        	// The single viewpoint is mirrored into the list so that the list holds at least that
        	// one.
        	if ( issueViewpoints == null ) {
        		issueViewpoints = new ArrayList<IssueViewpoint>(3);
        		issueViewpoints.add(issueViewpoint);      		
        	} else if ( issueViewpoints.isEmpty() ) {
       			issueViewpoints.add(issueViewpoint);
       		}   
           
	        // Viewpoints without a snapshot are dropped, but the list never shrinks below one
	        // entry. Example: [A none, B snapshot, C none] becomes [B].
	        if ( issueViewpoints.size() > 1 ) {
	        	for ( Iterator<IssueViewpoint> iter = issueViewpoints.iterator();
	        		iter.hasNext(); ) 
	        	{
		        	IssueViewpoint ivp = iter.next();
		        	if ( ! ivp.hasSnapshot() && issueViewpoints.size() > 1 ) {
		        		iter.remove(); 
		        	}
	        	}
	        	// If the current viewpoint was dropped, the first remaining one takes its place.
	        	// In the example above, A is replaced by B.
	        	if ( !issueViewpoints.isEmpty() && !issueViewpoints.contains(issueViewpoint) ) {
	        		issueViewpoint = issueViewpoints.get(0);
	        	}
	        }        	
        }
    }

	int getId() {
		return id;
	}
}
