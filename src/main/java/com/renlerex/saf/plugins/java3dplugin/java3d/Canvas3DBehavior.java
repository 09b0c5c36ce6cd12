/*
 * Java3D behavior that wakes on mouse, key and wheel input, every 10 ms, and every frame, and
 * forwards input and clamped elapsed time to the registered listeners in registration order.
 * initialize arms one OR condition, and processStimulus handles each fired criterion and then
 * re-arms the same condition. Navigation input (drag, wheel, arrow/page/plus/minus keys) calls the
 * contribution culling with the move limits and clears allVisible. The frame and timer wakeups
 * then use isForceLodDone and allVisible to switch between the move limits and, once the scene
 * model has gone unmodified for over 500 ms, the still limits.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.saf.plugins.java3dplugin.Camera;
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
 * <p>
 * Behaviors to be used with Canvas3D.
 * </p>
 */
public final class Canvas3DBehavior
    extends Behavior
{
    /**
     * Milliseconds between timer wakeups; processElapsedTime also uses it as the smallest time
     * step it reports.
     */
    private static final long WAKE_UP_TIME = 10;

    /**
     * One criterion covers button, motion, key and wheel events, so a single wakeup can deliver a
     * mixed batch of AWT events.
     */
    private final WakeupOnAWTEvent wakeupOnAWTEvent =
        new WakeupOnAWTEvent(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK |
                             AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    private final WakeupOnElapsedTime wakeupOnElapsedTime =
        new WakeupOnElapsedTime(WAKE_UP_TIME);
    /**
     * Fires after every rendered frame; the passive flag keeps this criterion from forcing
     * continuous rendering on its own.
     */
    private final WakeupOnElapsedFrames wakeupOnElapsedFrames =
        new WakeupOnElapsedFrames(0, true);

    /**
     * Any one criterion firing wakes the behavior, and the enumeration in processStimulus may hold
     * several fired criteria at once.
     */
    private final WakeupCondition wakeupCondition =
        new WakeupOr(new WakeupCriterion[]
                     {wakeupOnAWTEvent, wakeupOnElapsedTime, wakeupOnElapsedFrames});

    /**
     * Previous events are handed to listeners next to the current one so they can compute deltas;
     * null until the first event of each kind.
     */
    private MouseEvent lastMouseEvent = null;
    private KeyEvent lastKeyEvent = null;
    /**
     * Zero means no timer tick has been seen yet.
     */
    private long lastTimeEvent = 0;

    /**
     * Registration order matters: processMouseEvent may stop before later listeners.
     */
    private final Vector behaviorEventListenerList = new Vector();


    /** Register new input event listener. */
    public void addBehaviorEventListener(final BehaviorEventListener listener)
    {
        // A listener already present by equals is not added again.
        if (!behaviorEventListenerList.contains(listener)) {
            behaviorEventListenerList.add(listener);
        }
    }


    /** Initialize current behavior. */
    public void initialize()
    {
        // A behavior receives nothing until it is armed; processStimulus re-arms after each call.
        wakeupOn(wakeupCondition);
    }


    /**
     * One bit per pressed button at position 1 << button, so button 1 sets 2 and button 3 sets 8.
     */
    private int mouseDownMask = 0;

    /**
     * Flag to indicate, whether it's necessary to perform a forcedLOD after a move event.
     * This happens only once, in the beginning of a move.
     * The forcedLOD must occur before (or in )the first frame AFTER unmovedObjects have been set visible
     */
    private boolean isForceLodDone = true;

    /**
     * Flag to indicate, that rendering is back to normal state, i.e. not in a
     * rendering-performance-improving mode. Only objects which are far enough will
     * be rendered, allowing smooth rotation or other movement of the view.
     */
    private boolean allVisible = true;


    /** Process stimulus. */
    public void processStimulus(final Enumeration enu)
    {
        // With no listeners no criterion is handled, but the condition is still re-armed at the
        // end.
        if (!behaviorEventListenerList.isEmpty()) {

            final int minMovePixels =
                Java3dPlugin.getInstance().minMovePixels.getValue().intValue();
            // Pixel thresholds are passed squared, so a setting of 4 becomes 16.
            final int minMovePixels2 = minMovePixels * minMovePixels;

            final int minStillPixels =
                Java3dPlugin.getInstance().minStillPixels.getValue().intValue();
            final int minStillPixels2 = minStillPixels * minStillPixels;

            final int maxMoveComponents =
                Java3dPlugin.getInstance().maxMoveComponents.getValue().intValue();
            final int maxStillComponents =
                Java3dPlugin.getInstance().maxStillComponents.getValue().intValue();

            try {
                while (enu.hasMoreElements()) {
                    final WakeupCriterion criterion = (WakeupCriterion)enu.nextElement();
                    // The scene model and its culling object are fetched for each criterion; the
                    // model tree must be a Java3dModelTree or the cast throws into the catch
                    // below.
                    final SceneModel sceneModel =
                        Java3dPlugin.getInstance().getSceneModel();
                    final ContributionCulling cc =
                        ((Java3dModelTree)sceneModel.getModelTree()).getContributionCulling();
                    // Frame wakeup: the first one after navigation input only clears
                    // isForceLodDone, and later ones call the culling with visibility false and
                    // the move limits.
                    if (criterion instanceof WakeupOnElapsedFrames) {
                        // objects must be made invisible before rendering time
                        if (!isForceLodDone) {
                            cc.setVisibility(false, maxMoveComponents, minMovePixels2);
                            allVisible = false;
                        }
                        isForceLodDone = false; // forcedLOD will be done next time
                    }
                    else if (criterion instanceof WakeupOnAWTEvent) {
                        final WakeupOnAWTEvent wakeup = (WakeupOnAWTEvent)criterion;
                        final AWTEvent[] awtEvent = wakeup.getAWTEvent();
                        // Only the first navigation batch while everything is visible switches to
                        // the move limits and sets isForceLodDone, so the next frame wakeup skips
                        // its culling call.
                        if (allVisible && hasLodEvent(awtEvent)) {
                            cc.setVisibility(true, maxMoveComponents, minMovePixels2);
                            isForceLodDone = true; // forcedLOD will be done next time
                            allVisible = false;
                        }
                        processAwtEvents(awtEvent);
                    }
                    else if (criterion instanceof WakeupOnElapsedTime) {
                        // Listeners get the time step before the still check, and the still check
                        // runs only while the move limits are active.
                        processElapsedTime();
                        if (!allVisible) {
                            // check if objects should again be set visible
                            final Camera camera = Java3dPlugin.getInstance().getCamera();
                            if (camera != null) {
                                // Full visibility returns only when the scene model was last
                                // modified more than 500 ms ago and a camera exists.
                                if (System.currentTimeMillis() -
                                    sceneModel.getModificationTime() > 500) {
                                    allVisible = true;
                                    cc.setVisibility(true, maxStillComponents,
                                                     minStillPixels2);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // An exception ends handling of the remaining criteria for this wakeup, but the
                // condition below is still re-armed.
                e.printStackTrace();
            }
        }
        // Without this call the behavior would stop receiving any further wakeups.
        wakeupOn(wakeupCondition);
    }

    /**
     * True if the batch holds a wheel event, a mouse drag, or a key press of an arrow, page
     * up/down, or keypad plus/minus key.
     */
    private boolean hasLodEvent(AWTEvent[] events)
    {
        for (int i = 0; i < events.length; i++) {
            if (events[i] instanceof MouseWheelEvent) {
                return true;
            }
            else if (events[i] instanceof MouseEvent) {
                MouseEvent event = (MouseEvent)events[i];
                if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
                    return true;
                }
            }
            else if (events[i] instanceof KeyEvent) {
                KeyEvent event = (KeyEvent)events[i];
                int code = event.getKeyCode();
                if (event.getID() == KeyEvent.KEY_PRESSED &&
                    (code == KeyEvent.VK_UP ||
                     code == KeyEvent.VK_DOWN ||
                     code == KeyEvent.VK_LEFT ||
                     code == KeyEvent.VK_RIGHT ||
                     code == KeyEvent.VK_PAGE_UP ||
                     code == KeyEvent.VK_PAGE_DOWN ||
                     code == KeyEvent.VK_ADD ||
                     code == KeyEvent.VK_SUBTRACT)) {
                    return true;
                }
            }
        }
        return false;
    }


    /** Process AWT events. */
    private void processAwtEvents(final AWTEvent[] events)
    {
        for (int i = 0; i < events.length; i++) {
            if (events[i] instanceof MouseWheelEvent) {
                processMouseWheelEvent((MouseWheelEvent)events[i]);
            }
            else if (events[i] instanceof MouseEvent) {
                processMouseEvent((MouseEvent)events[i]);
            }
            else if (events[i] instanceof KeyEvent) {
                processKeyEvent((KeyEvent)events[i]);
            }
        }
    }


    /** Process mouse events. */
    private void processMouseEvent(final MouseEvent event)
    {
        int button = event.getButton();
        // getButton returns 0 for events with no button, such as moves and drags, which leave the
        // mask unchanged.
        if (button > 0) {
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                mouseDownMask |= 1 << button;
            }
            else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                mouseDownMask &= ~(1 << button);
            }
        }

        // ask for event processing from the other registered event listeners
        for (int i = 0; i < behaviorEventListenerList.size(); i++) {
            final BehaviorEventListener l = (BehaviorEventListener)behaviorEventListenerList.get(i);
            l.processMouseEvent(event, lastMouseEvent);
            // A listener with work in progress keeps the event from the listeners after it.
            if (l.isWorkInProgress()) {// event listener not willing to let other listeners process this event
                break;
            }
        }
        // Stored even when a listener stopped the loop, so every listener sees the same previous
        // event next time.
        lastMouseEvent = event;
    }


    /** Process mouse wheel events. */
    private void processMouseWheelEvent(final MouseWheelEvent event)
    {
        // ask for event processing from the other registered event listeners
        for (int i = 0; i < behaviorEventListenerList.size(); i++) {
            ((BehaviorEventListener)behaviorEventListenerList.get(i)).processMouseWheelEvent(event);
        }
    }


    /** Process key events. */
    private void processKeyEvent(final KeyEvent event)
    {
        // ask for event processing from the other registered event listeners
        for (int i = 0; i < behaviorEventListenerList.size(); i++) {
            ((BehaviorEventListener)behaviorEventListenerList.get(i)).processKeyEvent(event, lastKeyEvent);
        }
        // Recorded after all listeners ran, so each one receives the prior key event as
        // lastKeyEvent.
        lastKeyEvent = event;
    }


    /** Process time events. */
    private void processElapsedTime()
    {
        long time = System.currentTimeMillis();
        // The first tick only records the time; no step is sent.
        if (lastTimeEvent == 0) {
            lastTimeEvent = time;
        }
        else {
            long timeDiff = time - lastTimeEvent;
            // The step is clamped to 10..333 ms, so a 2 ms gap reports 10 and a 1000 ms stall
            // reports 333.
            timeDiff = Math.max(WAKE_UP_TIME, Math.min(timeDiff, 333));
            lastTimeEvent = time;

            // call interaction engine to process time events
            for (int i = 0; i < behaviorEventListenerList.size(); i++) {
                final BehaviorEventListener l =
                    (BehaviorEventListener)behaviorEventListenerList.get(i);
                l.processElapsedTime(timeDiff, lastMouseEvent);
            }
        }
    }

}
