/*
 * Acts as a Java3D behavior that wakes on mouse, mouse-motion, key and wheel events, on a 10 ms
 * timer and on every rendered frame, and passes input, time steps and touch gestures to registered
 * BehaviorEventListeners. Alongside this dispatch it drives the model tree's contribution culling.
 * A navigating input switches culling to the move thresholds. Frames keep reapplying them. Once
 * the scene model has not changed for 500 ms, the timer applies the still thresholds. The flags
 * isForceLodDone and allVisible carry this state from one wakeup to the next.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.saf.core.multitouch.MultiTouchEventListener;
import com.renlerex.saf.core.multitouch.TouchGesture;
import com.renlerex.saf.core.multitouch.TouchMessageDealer;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.EngineEventHandler;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.media.j3d.WakeupOr;

/**
 * Java3D specific implementation for EngineEventHandler.
 *
 */
public final class Java3dEventHandler
    extends Behavior
    implements EngineEventHandler, MultiTouchEventListener
{
    /**
     * Period in milliseconds of the timer wakeup, and also the lower clamp for the time step
     * handed to listeners.
     */
    private static final long WAKE_UP_TIME = 10;

    /**
     * The constructor squares both pixel thresholds, so a setting of 4 is stored as 16. They are
     * passed to contribution culling together with the component limits: the move values while
     * navigating, the still values once idle.
     */
    private int minMovePixels;
    private int minStillPixels;
    private int maxMoveComponents;
    private int maxStillComponents;

    /**
     * Registers with the touch dealer so gestures reach onTouchEvent, then reads the default
     * thresholds from the plugin settings.
     */
    public Java3dEventHandler()
    {
        TouchMessageDealer.getInstance().addMultiTouchEventListener(this);

        // Default values
        minMovePixels = Java3dPlugin.getInstance().minMovePixels.getValue().intValue();
        minMovePixels *= minMovePixels;
        minStillPixels = Java3dPlugin.getInstance().minStillPixels.getValue().intValue();
        minStillPixels *= minStillPixels;
        maxMoveComponents = Java3dPlugin.getInstance().maxMoveComponents.getValue().intValue();
        maxStillComponents = Java3dPlugin.getInstance().maxStillComponents.getValue().intValue();
    }

    /**
     * Like the other setters, this stores the argument unchanged, whereas the constructor stores
     * its default squared.
     */
    public void setMinMovePixels(int minMovePixels)
    {
        this.minMovePixels = minMovePixels;
    }

    public void setMinStillPixels(int minStillPixels)
    {
        this.minStillPixels = minStillPixels;
    }

    public void setMaxMoveComponents(int maxMoveCmponents)
    {
        this.maxMoveComponents = maxMoveCmponents;
    }

    public void setMaxStillComponents(int maxStillComponents)
    {
        this.maxStillComponents = maxStillComponents;
    }

    /**
     * The three criteria are combined with OR below, so any one of them wakes the behavior; the
     * same condition object is reused for every re-arm.
     */
    private final WakeupOnAWTEvent wakeupOnAWTEvent =
        new WakeupOnAWTEvent(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
            | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    private final WakeupOnElapsedTime wakeupOnElapsedTime =
        new WakeupOnElapsedTime(WAKE_UP_TIME);
    /**
     * A frame count of 0 with passive set to true fires on each rendered frame without itself
     * keeping the renderer drawing.
     */
    private final WakeupOnElapsedFrames wakeupOnElapsedFrames =
        new WakeupOnElapsedFrames(0, true);

    private final WakeupCondition wakeupCondition = new WakeupOr(
        new WakeupCriterion[] {
            wakeupOnAWTEvent,
            wakeupOnElapsedTime,
            wakeupOnElapsedFrames });

    /**
     * Each new event is handed to listeners together with the previous one of its kind;
     * lastTimeEvent 0 means no timer tick has been seen yet.
     */
    private MouseEvent lastMouseEvent = null;
    private KeyEvent lastKeyEvent = null;
    private long lastTimeEvent = 0;

    private final Vector<BehaviorEventListener> behaviorEventListenerList =
        new Vector<BehaviorEventListener>();

    /**
     * A listener that is already registered is ignored, so each listener gets a given event at
     * most once per dispatch.
     */
    @Override
    public void addBehaviorEventListener(BehaviorEventListener listener)
    {
        if (!behaviorEventListenerList.contains(listener))
            behaviorEventListenerList.add(listener);
    }

    /**
     * Java3D calls this when the behavior becomes live; arming the condition here starts the
     * wakeup cycle.
     */
    @Override
    public void initialize()
    {
        wakeupOn(wakeupCondition);
    }


    // ---------------------------------------------------------//
    // --------- processStimulus and helper methods             //
    // ---------------------------------------------------------//
    private int mouseDownMask = 0;
    /**
     * isForceLodDone lets the first frame after a navigating input pass without a culling call.
     * allVisible is true initially and after the still thresholds are applied.
     */
    private boolean isForceLodDone = true;
    private boolean allVisible = true;

    /**
     * Receives the criteria that fired. With no listeners nothing is processed, but the behavior
     * is still re-armed at the end.
     */
    @Override
    public void processStimulus(Enumeration enu)
    {
        if (!behaviorEventListenerList.isEmpty())
        {
            try
            {
                while (enu.hasMoreElements())
                {
                    WakeupCriterion criterion = (WakeupCriterion) enu.nextElement();
                    
                    Java3dPlugin plugin = Java3dPlugin.getInstance();
                    SceneModel sceneModel = plugin.getSceneModel();
                    // The cast requires the scene model's tree to be a Java3dModelTree; any other
                    // type throws here, and the catch below skips the rest of this wakeup.
                    final ContributionCulling contributionCulling = 
                    		((Java3dModelTree)sceneModel.getModelTree()).getContributionCulling();
                    // Once isForceLodDone is false, every frame calls setVisibility(false, ...)
                    // with the move thresholds and clears allVisible. Only a navigating input
                    // while allVisible holds sets the flag again, which exempts just the next
                    // frame.
                    if (criterion instanceof WakeupOnElapsedFrames)
                    {
                        if(!isForceLodDone)
                        {
                            contributionCulling.setVisibility(false, maxMoveComponents, minMovePixels);
                            allVisible = false;
                        }
                        isForceLodDone = false;
                    }
                    else if (criterion instanceof WakeupOnAWTEvent)
                    {
                        WakeupOnAWTEvent wakeup = (WakeupOnAWTEvent) criterion;
                        AWTEvent[] awtEvent = wakeup.getAWTEvent();

                        // Only a navigating input that arrives while allVisible holds switches
                        // culling to the move thresholds; later inputs are only dispatched.
                        if (allVisible && hasLodEvent(awtEvent))
                        {
                            contributionCulling.setVisibility(true, maxMoveComponents, minMovePixels);
                            isForceLodDone = true;
                            allVisible = false;
                        }
                        // Events reach listeners whether or not they triggered the culling switch
                        // above.
                        processAwtEvents(awtEvent);
                    }
                    else if (criterion instanceof WakeupOnElapsedTime)
                    {
                        // Listeners get their time step before the idle check below.
                        processElapsedTime();
                        if (!allVisible)
                        {
	                		Camera camera = plugin.getCamera();
	                		if (camera != null)
	                		{
	                			// Idle means the scene model's modification time is more than 500
	                			// ms old. For example, a model changed 300 ms ago leaves
	                			// allVisible false until a later tick.
	                			if ((System.currentTimeMillis() - sceneModel.getModificationTime()) > 500)
	                			{
		                			allVisible = true;
		                            contributionCulling.setVisibility(true, maxStillComponents, minStillPixels);
	                			}
	                		}
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // An exception abandons the remaining criteria of this wakeup, but not the re-arm
                // below.
                e.printStackTrace();
            }
        }

        // Java3D wakeup conditions fire once, so without this call the behavior would stop
        // receiving stimuli.
        wakeupOn(wakeupCondition);
    }

    /**
     * Navigating input is any wheel event, a mouse drag, or a press of an arrow key, page up or
     * page down, or keypad plus or minus; the method returns true on the first match.
     */
    private boolean hasLodEvent(AWTEvent[] events)
    {
        for (int i = 0; i < events.length; i++)
        {
            if (events[i] instanceof MouseWheelEvent)
            {
                return true;
            }
            else if (events[i] instanceof MouseEvent)
            {
                MouseEvent event = (MouseEvent) events[i];
                if (event.getID() == MouseEvent.MOUSE_DRAGGED)
                    return true;
            }
            else if (events[i] instanceof KeyEvent)
            {
                KeyEvent event = (KeyEvent) events[i];
                int code = event.getKeyCode();
                if (event.getID() == KeyEvent.KEY_PRESSED &&
                    (code == KeyEvent.VK_UP ||
                     code == KeyEvent.VK_DOWN ||
                     code == KeyEvent.VK_LEFT ||
                     code == KeyEvent.VK_RIGHT ||
                     code == KeyEvent.VK_PAGE_UP ||
                     code == KeyEvent.VK_PAGE_DOWN ||
                     code == KeyEvent.VK_ADD ||
                     code == KeyEvent.VK_SUBTRACT))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gestures reach listeners straight from the touch dealer's call; they bypass processStimulus
     * and change no culling state.
     */
    @Override
    public void onTouchEvent(TouchGesture touchGesture)
    {
    	processTouchEvent(touchGesture);
    }
    
    /**
     * The wheel test must come first because MouseWheelEvent is a subclass of MouseEvent; events
     * of any other type are dropped.
     */
    private void processAwtEvents(AWTEvent[] events)
    {
        for (int i = 0; i < events.length; i++)
        {
            if (events[i] instanceof MouseWheelEvent)
            {
                processMouseWheelEvent((MouseWheelEvent) events[i]);
            }
            else if (events[i] instanceof MouseEvent)
            {
                processMouseEvent((MouseEvent) events[i]);
            }
            else if (events[i] instanceof KeyEvent)
            {
                processKeyEvent((KeyEvent) events[i]);
            }
        }
    }

    private void processMouseEvent(MouseEvent event)
    {
        int button = event.getButton();
        if (button > 0)
        {
            if (event.getID() == MouseEvent.MOUSE_PRESSED)
            {
                mouseDownMask |= 1 << button;
            }
            else if (event.getID() == MouseEvent.MOUSE_RELEASED)
            {
                mouseDownMask &= ~(1 << button);
            }
        }

        // Listeners are asked in registration order. One that reports work in progress keeps the
        // event from later listeners, but lastMouseEvent is still updated.
        for (int i = 0; i < behaviorEventListenerList.size(); i++)
        {
            final BehaviorEventListener l = behaviorEventListenerList.get(i);
            l.processMouseEvent(event, lastMouseEvent);
            if (l.isWorkInProgress())
                break;
        }
        lastMouseEvent = event;
    }

    /**
     * Unlike mouse events, wheel and key events reach every listener.
     */
    private void processMouseWheelEvent(MouseWheelEvent event)
    {
        for (int i = 0; i < behaviorEventListenerList.size(); i++)
        {
            behaviorEventListenerList.get(i).processMouseWheelEvent(event);
        }
    }

    private void processKeyEvent(KeyEvent event)
    {
        for (int i = 0; i < behaviorEventListenerList.size(); i++)
        {
            behaviorEventListenerList.get(i).processKeyEvent(event, lastKeyEvent);
        }
        lastKeyEvent = event;
    }

    /**
     * The first tick only records a timestamp. After that the step is clamped to 10 to 333 ms, so
     * a 3 ms gap reports 10 and a 2 s stall reports 333.
     */
    private void processElapsedTime()
    {
        long time = System.currentTimeMillis();
        if (lastTimeEvent == 0)
        {
            lastTimeEvent = time;
        }
        else
        {
            long timeDiff = time - lastTimeEvent;
            timeDiff = Math.max(WAKE_UP_TIME, Math.min(timeDiff, 333));
            lastTimeEvent = time;

            for (int i = 0; i < behaviorEventListenerList.size(); i++)
            {
                // Listeners also receive the most recent mouse event, which is null before any
                // mouse input.
                behaviorEventListenerList.get(i).processElapsedTime(timeDiff, this.lastMouseEvent);
            }
        }
    }
    
    private void processTouchEvent(TouchGesture touchGesture)
    {
        for (int i = 0; i < behaviorEventListenerList.size(); i++)
        {
            behaviorEventListenerList.get(i).processTouchGesture(touchGesture);
        }
    }

}
