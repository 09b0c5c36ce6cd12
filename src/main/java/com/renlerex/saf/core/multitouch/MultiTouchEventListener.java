/*
 * Callback through which a listener is handed each touch gesture.
 */
package com.renlerex.saf.core.multitouch;

import java.util.EventListener;

/**
 * Listener of touch gestures.
 */
public interface MultiTouchEventListener extends EventListener
{
    void onTouchEvent(TouchGesture gesture);
}
