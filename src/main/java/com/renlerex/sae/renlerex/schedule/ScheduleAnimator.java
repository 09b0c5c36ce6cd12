package com.renlerex.sae.renlerex.schedule;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SOperatesOn;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Timer;
import javax.vecmath.Color3f;

/**
 * Colours or hides elements by schedule status as a date moves through the span of the task start
 * and end times.
 */
public class ScheduleAnimator {

	private EntitiesAndWorkTasks entitiesAndWorkTasks = new EntitiesAndWorkTasks();
	
	// Highlight.
	Color3f[] appearances =  new Color3f[5];
	/**
	 * Indexed by the status from getScheduleStatus, 0 to 4. null hides the element, and
	 * DEFAULT_COLOR resets it. The check is by identity, so another new Color(0) is applied as a
	 * tint.
	 */
	Color[] interfaceHighlightColors =  new Color[] {
	                     null,
	                     Color.blue,
	                     Color.cyan,
	                     Color.red,
	                     DEFAULT_COLOR // Default color: 0
	                    };

	/** @see ScheduleAnimator#getHighlightColor(int) */
	public static final Color DEFAULT_COLOR = new Color( 0 );

	// Sorted set of SWorkTasks used in animation.
	private SortedSet tasks = new TreeSet();

	// Machine support for animations.
	private Date[] milestones;
	/**
	 * Must be set before showElementStatuses runs, because visualize iterates it.
	 */
	private Collection animatedElements;
	private Date firstDate;
	private Date lastDate;
	private Date currentDate;
	private AnimationTimer timer = new AnimationTimer();

	/**
	 * Forces the next showElementStatuses to repaint even when no milestone was crossed.
	 */
	private boolean updateNeeded = true;

	/** Sets the SWorkTasks that the animator belongs to.
	 * 
	 * @param workTasks the SWorkTasks that the animator is associated with.
	 */
	public void setTasks( Collection workTasks ) {

		// addAll followed by retainAll leaves tasks equal to workTasks. An unchanged set skips the
		// recomputation.
		boolean modified = tasks.addAll( workTasks );	// adds workTasks
		modified |= tasks.retainAll( workTasks );		// removes those not in workTasks

		if( !modified ) return;

		TreeSet milestones = new TreeSet();
		Iterator iter = tasks.iterator();

		while( iter.hasNext() ) {

			SWorkTask task = (SWorkTask)iter.next();

			//check that both times exist
			if( ( !task.startTime.isValue() ) || ( !task.endTime.isValue() ) ) { continue; }
			//collect milestone dates
			milestones.add( task.startTime.getDateValue() );
			milestones.add( task.endTime.getDateValue() );
		}

		// milestones is a SortedSet, so dates are already sorted here.
		this.milestones = (Date[])milestones.toArray( new Date[milestones.size()] );

		//if there are valid tasks
		if( this.milestones.length > 0 ) {

			// copies, so that the milestone dates are not shared
			firstDate = new Date( this.milestones[ 0 ].getTime() );
			lastDate = new Date( this.milestones[ this.milestones.length - 1 ].getTime() );
			currentDate = new Date( firstDate.getTime() );

			// The task set changed, so the entity-to-task relation is rebuilt.
			entitiesAndWorkTasks.set();
		}
	}


	/**
	* Gets the current color by status.
	*/
	public Color getHighlightColor( int status ) {

		return interfaceHighlightColors[ status ];
	}

	/**
	* Sets the default color by status.
	*/
	public void setHighlightColor( int status ) {

		updateNeeded = true;
		setHighlightColor( status, null );
		// The two-argument call checks the 0 to 4 range before this slot is written.
		interfaceHighlightColors[ status ] = DEFAULT_COLOR;
	}

	/**
	* Sets color components.
	* @param status status index, from 0 to 4.
	* @param color the highlight color, or null to hide elements with this status
	*/
	public void setHighlightColor( int status, Color color ) {

		updateNeeded = true;

		if( status < 0 || status > 4 )  {
			throw new RuntimeException( "Status " + status + " out of range." );
		}

		interfaceHighlightColors[ status ] = color;
	}


	/** Gives the first date where execution of some task commences.
	 * 
	 * @return first date
	 */
	public Date getStartDate() { 
		return firstDate != null ? new Date( firstDate.getTime() ) : null; 
	}
	
	/** Gives the last date where execution of some task terminates.
	 * 
	 * @return last date
	 */
	public Date getEndDate() { 
		return lastDate != null ? new Date( lastDate.getTime() ) : null; 
	}

	/** Defines the collection of elements on which status changes over time.
	 * 
	 * @param elements
	 */
	public void setAnimatedElements( Collection elements ) {

		animatedElements = elements;
		entitiesAndWorkTasks.set(); // all old related tasks are now invalid
	}

	
	// *** Animation commands.


	private boolean isMilestonePassed( Date date ){

		// index is i when the date lies in [milestones[i-1], milestones[i]]. With d0, d1, d2 and a
		// date between d0 and d1, it is 1. A date equal to d1 takes the first match, 1.
		int index = 0;

		//if date is before task start
		if( date.compareTo( firstDate ) < 0 ){

			index = 0;
		}
		// if in between task start and task end
		else if( date.compareTo( lastDate ) <= 0 ){

			// Checks if date falls between some of the milestone"intervals".
			// starts from 1 because 0 is min-value.
			for( int i = 1; i < milestones.length; i++ ) {

				if( date.compareTo( milestones[ i - 1 ] ) >= 0 &&
						date.compareTo( milestones[ i ] ) <= 0 ){

					index = i;
					break;
				}
			} 
		}
		// date is after task end
		else {
			index = milestones.length;
		}
		
		//if milestone is not similar to before
		if( index != nextMilestoneIndex ) {
			
			nextMilestoneIndex = index;
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * -1 means nothing has been shown yet, so the first check always reports a change.
	 */
	private int nextMilestoneIndex = -1;


	/** Mutator for showing the element statuses as they were on a certain date.
	 * 
	 * @param date The date on which the elements' statuses are shown.
	 */
	public void showElementStatuses( Date date ) {

		// Listeners are told of every date, even when the repaint below is skipped.
		fireDateChanged( new DateChangedEvent( this, date ) );	// inform listeners immediately

		if( !isMilestonePassed(date) && !updateNeeded ) return;

		// This must run before updateNeeded is cleared, since it does nothing once the flag is
		// false.
		initializeAppearances();
		updateNeeded = false;

		// Copied because the timer mutates currentDate in place.
		showElementStatusTask.date = new Date( date.getTime() );
		VisualizationPlugin.getInstance().getVisualizer().visualize( showElementStatusTask );
	}



	private final ShowElementStatusTask showElementStatusTask = new ShowElementStatusTask();

	private class ShowElementStatusTask extends VisualizationTask {

		private Date date = null;

		@Override
		public void visualize( VisualizationInterface v ) {

			// Paint corresponding colors depending on values of milestones.
			Iterator iter = animatedElements.iterator();
			while( iter.hasNext() ) {

				SEntity entity = (SEntity)iter.next();
				Collection tasks = (Collection)entitiesAndWorkTasks.relation.get( entity );
				if( tasks == null ) {
					tasks = Collections.EMPTY_SET;
				}
				int status = entity.getScheduleStatus( date, tasks );
				// The status is used as an index into the five colour slots.
				if( interfaceHighlightColors[ status ] == null ) {
					v.setVisible( entity, false );
					continue;
				}
				else if( interfaceHighlightColors[ status ] != DEFAULT_COLOR ) {
					v.setColor( entity, appearances[ status ], 0.6f );
				}
				else {
					v.resetColor( entity );
				}
			}
		}
	}


	/** Pause the animation. */
	public void pause() {
		timer.stop();
	}

	/** Resume a paused animation. */
	public void resume() {
		timer.start();
	}


	/** Step next milestone.
	 * 
	 * @param forward is the direction of the step; true indicates forward step, false backward step.
	 */
	public void step( boolean forward ) {

		pause();

		//if no step has been made, set next index
		int index = nextMilestoneIndex - (forward ? 0 : 2);

		if( index < 0 ) { 
			index = 0;
			nextMilestoneIndex = -1;
		}
		else if( index > milestones.length-1 ) {
			index = milestones.length - 1;
		}

		// Works with date slightly after milestone.
		Date date = new Date( milestones[ index ].getTime() + 100 );
		
		currentDate = date;
		showElementStatuses( date );
	}	// step
	
	public void setCurrentDate( Date date ) {
		currentDate = new Date( date.getTime() );
	}


	/** Defines animation step length in milliseconds.
	 * 
	 * @param step
	 */
	public void setStep( long step ) {
		timer.step = step;
	}


	/**  Play animation from the current date onward.*/
	public void play() {

		if( !timer.isRunning() ) {
			timer.start();
		}
	}


	/** Resets the animations to its starting date, which is the first milestone relating to tasks. */
	public void stepToStart() {
	
	    pause();
		currentDate = new Date( firstDate.getTime() );
		showElementStatuses( currentDate );
	}

	
	/** Steps to the end of the schedule, which is determined by the last milestone.*/
	public void stepToEnd() {

		pause();
		currentDate = new Date( lastDate.getTime() );
		showElementStatuses( currentDate );
	}


	private class AnimationTimer extends Timer {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms of schedule time per tick.
		 */
		long step = 86400000; // one day
	
	    AnimationTimer() {
	
	        // Ticks every 500 ms of real time.
	        super( 500, null );
	
	        addActionListener(
	            new ActionListener() {
	                @Override
	                public void actionPerformed( ActionEvent e ) {
	
	                    // At or past lastDate, lastDate is shown and the timer stops.
	                    currentDate.setTime( currentDate.getTime() + step );
	
	                    if( currentDate.before( lastDate ) ) {
	                        showElementStatuses( currentDate );
	                    }
	                    else {
	                        showElementStatuses( lastDate );
	                        stop();
	                    }
	                }
	            }
	        );
	    }
	}




	// *** Bookkeeping


	class EntitiesAndWorkTasks {

		Hashtable relation = new Hashtable( 200 );
		Hashtable geometryRelation = new Hashtable( 200 );

		void set() {

			// Each setter calls this, so it runs fully only once both tasks and elements exist.
			if( animatedElements == null || tasks == null ) { return; }
			relation.clear(); // empty old content
			geometryRelation.clear();
			Iterator iter = ScheduleAnimator.this.animatedElements.iterator();
			while( iter.hasNext() ) {

				add( (SEntity)iter.next() );
			}
		}

		void add( SEntity entity ) {

			Collection tasks = entity.getRelated( SOperatesOn.class, false, SWorkTask.class );
			// Only entities with at least one related work task are stored; the others are shown
			// with an empty task set.
			if( tasks.size() > 0 ) {
				relation.put( entity, tasks );
			}
			GEntity geometry = entity.getGeometry();
			if( geometry != null ) {
				geometryRelation.put( entity, geometry );
			}
		}
	} // EntitiesAndWorkTasks


        private void initializeAppearances() {

		if( !updateNeeded )
			return;
		else {
			for( int i=0; i < interfaceHighlightColors.length; i++ ) {
				Color color = interfaceHighlightColors[i];
				if( color == null || color == DEFAULT_COLOR )
					appearances[i] = null;
				else
					appearances[i] = new Color3f( 
						new Color( color.getRed(), color.getGreen(), color.getBlue() ) );
			}
		}
	}

	// *** DateChangedListener


	/**
	 * Removes a listener from the animator.
	 * @param l the listener to remove.
	 * @see DateChangedListener
	 * @see DateChangedEvent
	 */
	public synchronized void removeDateChangedListener(DateChangedListener l) {
		
		if (dateChangedListeners == null || !dateChangedListeners.contains(l))
			return;
		
		// Copy-on-write: a new Vector replaces the field, so a fire loop holding the old one is
		// unaffected.
		Vector v = (Vector) dateChangedListeners.clone();
		v.removeElement(l);
		dateChangedListeners = v;
	}


	/**
	 * Adds a listener to the animator. A <code>DateChangedEvent</code> is sent to
	 * all listeners when current date is changed.
	 * @param l the listener to add.
	 * @see DateChangedListener
	 * @see DateChangedEvent
	 */
	public synchronized void addDateChangedListener(DateChangedListener l) {
		
		Vector v = dateChangedListeners == null ? new Vector(2) : (Vector) dateChangedListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			dateChangedListeners = v;
		}
	}

	
	/**
	 * Sends a <code>DateChangedEvent</code> to all registered listeners.
	 * @param e the event to send.
	 * @see DateChangedListener
	 * @see DateChangedEvent
	 */
	protected void fireDateChanged(DateChangedEvent e) {
		if (dateChangedListeners != null) {
			Vector listeners = dateChangedListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
				((DateChangedListener) listeners.elementAt(i)).dateChanged( e );
		}
	}
	

	private transient Vector dateChangedListeners;

}
