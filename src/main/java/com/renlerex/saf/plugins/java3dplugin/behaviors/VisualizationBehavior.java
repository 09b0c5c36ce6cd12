/*
 * Runs a visualization job on the Java 3D behavior thread while the requesting thread waits.
 * setVisualization() stores a task and an optional collection to look at, then blocks on the
 * task's monitor. Each timed wakeup of processStimulus() does one step: aim the camera at the
 * collection, run the task through the visualizer, notify a waiter on the collection, then notify
 * the task and clear it, which releases setVisualization().
 */
package com.renlerex.saf.plugins.java3dplugin.behaviors;

import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.util.Collection;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.vecmath.Vector3d;

public class VisualizationBehavior extends Behavior {

    private static final WakeupOnElapsedTime TIME_WAKEUP;
    
    private static final WakeupOnElapsedTime TIME_WAKEUP_LONG;
    

    static {
        // Steps are spaced 250 ms apart; the step after running the visualizer waits 500 ms
        // instead.
        TIME_WAKEUP = new WakeupOnElapsedTime(250L);
        TIME_WAKEUP_LONG = new WakeupOnElapsedTime(500L);
    }

    private VisualizationTask task;
    private Collection lookAt;
    private boolean lookAtDone = false;
    private boolean taskDone = false;
    
    
    private final Vector3d up = new Vector3d( 0, 0, 1 );
    /**
     * Stored as the negated unit vector of the given direction, so the default (2,-3,1) becomes
     * about (-0.53,0.80,-0.27).
     */
    private final Vector3d dir = new Vector3d( 2, -3, 1 );

    @Override
    public void initialize() {

        this.wakeupOn( TIME_WAKEUP );
    }

    public VisualizationBehavior() {
        
        this.dir.normalize();
        this.dir.negate();
    }
    
    
    public void setDirection(Vector3d direction) {
        
        this.dir.set( direction );
        this.dir.normalize();
        this.dir.negate();
    }
    
    
    
    @Override
    public void processStimulus(final Enumeration enu) {
        
        // Branches are checked in order. With both fields set, the four wakeups go: look at,
        // visualize, release the collection, release the task. Without a collection, the first and
        // third steps are skipped.
        if( lookAt!=null && !lookAtDone ) {

            // Update the view to the given items
            synchronized(lookAt) {

                // Point the camera at the items
                final CanvasPanel canvasPanel = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();
                // Without a canvas panel the camera step is skipped but still marked done.
                if( canvasPanel != null ) {
                    final Camera camera = canvasPanel.getCamera();
                    camera.lookAtComponents( lookAt, this.dir, this.up, false );
                }
                
                // Update variables           
                this.wakeupOn( TIME_WAKEUP );
                lookAtDone = true;
            }
        }
        else if( task!=null && !taskDone ) {
            
            synchronized( task ) {
                
                // Run the visualization task           
                final VisualizerInterface visualizer = VisualizationPlugin.getInstance().getVisualizer();
                visualizer.visualize( task );
                
                // Update the variables           
                this.wakeupOn( TIME_WAKEUP_LONG );
                taskDone = true;
            }
        }
        else if( lookAt!=null && lookAtDone ) {

             synchronized(lookAt) {
                
                // Update the variables           
                lookAt.notify();
                // Clearing lookAt lets the next wakeup reach the task-release branch.
                lookAt = null;
            }
            this.wakeupOn( TIME_WAKEUP );
        }
        else if( task!=null && taskDone ) {
            
             final VisualizationTask current = task;
             if( current != null ) {
             synchronized( current ) {
                
                // Update the variables           
                current.notify();
                // Nulling task while holding its monitor ends the wait loop in setVisualization()
                // once that thread reacquires the lock.
                task = null;
            }
             }
            this.wakeupOn( TIME_WAKEUP );
        }
        else {
            
            this.wakeupOn( TIME_WAKEUP );
        }
    }
    
    
    public void setVisualization(final VisualizationTask task, final Collection lookAt) {
        
        try {
            synchronized(task) {
                this.task = task;
                this.lookAt = lookAt;
                lookAtDone = false;
                taskDone = false;
                // The loop waits again after spurious wakeups and exits only when
                // processStimulus() has replaced or cleared the task. wait() releases the monitor
                // so that branch can enter it.
                while( this.task == task ) {
                    task.wait();
                }
            }
        }
        catch (InterruptedException ex) {
            
            // On interruption the pending job is dropped, so processStimulus() does nothing
            // further for it, and the interrupt flag is restored for the caller.
            this.task = null;
            this.lookAt = null;
            lookAtDone = false;
            taskDone = false;
            System.err.println( "VisualizationBehavior Interrupted!" );
            Thread.currentThread().interrupt();
        }
    }

}
