package com.renlerex.sae.greenox;

import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;

import java.util.Vector;

import javax.swing.JPanel;

/**
 * 
 * A panel to be extended by concrete classes, containing the possible settings for a
 * ConstraintPlugin. setConstraintValues() should be called on apply to construct the
 * configuration correctly.
 * 
 * 
 */
public abstract class ConstraintSettingsPanel extends JPanel {

    /** Java serialization ID */
    private static final long serialVersionUID = 1;

    /**
     * A list of parameter changed listeners, should be notified each time if apply occurs on this
     * JPanel.
     */
    private transient Vector constraintParameterChangedListeners;

    /**
     * Reads the values from this ConstraintPanel and sets the values for its constraint plugin.
     * This base implementation throws UnsupportedOperationException.
     * 
     * @return boolean
     */
    public boolean setConstraintValues() {
        // Subclasses that are applied must override this, because the base version always throws.
        throw new UnsupportedOperationException(
            "com.renlerex.sae.greenox.ConstraintSettingsPanel#setConstraintValues() not implemented");
    }

    /**
     * Copies the parameter values set in the plugin to this panel and initializes the panel with
     * those values. This base implementation throws UnsupportedOperationException.
     */
    public void cancelParameterValues() {
        // Same rule as setConstraintValues: the base version always throws, so subclasses that
        // support cancel must override it.
        throw new UnsupportedOperationException(
            "com.renlerex.sae.greenox.ConstraintSettingsPanel#cancelParameterValues() not implemented");
    }

    /**
     * MethodChecking is to be implemented by extending classes. sets this ConstraintPanel editable
     * or not based on the parameter editable.
     * 
     * @param editable
     *            boolean
     */
    public abstract void setEditable(boolean editable);

    /**
     * Notifies the parameter changed listeners.
     */
    public void notifyParameterChange() {
        fireParameterChanged(new ParameterChangedEvent(this));
    }

    /**
     * MethodChecking is to remove the constraint parameter changed listener.
     * 
     * @param l
     *            ParameterChangedListener
     */
    public synchronized void removeConstraintParameterChangedListener(ParameterChangedListener l) {
        // Listeners are kept copy-on-write. Add and remove replace the whole Vector instead of
        // changing it, so a fire already iterating the previous Vector is unaffected. A null list
        // or an absent listener returns without copying.
        if (null == constraintParameterChangedListeners) { return; }
        if (!constraintParameterChangedListeners.contains(l)) { return; }
        Vector v = (Vector) constraintParameterChangedListeners.clone();
        v.removeElement(l);
        constraintParameterChangedListeners = v;
    }

    /**
     * MethodChecking is to add the constraint parameter changed listener.
     * 
     * @param l
     *            ParameterChangedListener
     */
    public synchronized void addConstraintParameterChangedListener(ParameterChangedListener l) {
        // Must not allow one listener to be added twice
        Vector v =
                (constraintParameterChangedListeners == null) ? new Vector(2)
                        : (Vector) constraintParameterChangedListeners.clone();
        // Adding a listener that is already registered leaves the list unchanged.
        if (!v.contains(l)) {
            v.addElement(l);
            constraintParameterChangedListeners = v;
        }
    }

    /**
     * MethodChecking is to fire the parameter changed to all the listeners.
     * 
     * @param e
     *            ParameterChangedEvent
     */
    protected void fireParameterChanged(ParameterChangedEvent e) {
        if (constraintParameterChangedListeners != null) {
            // Reads the field once, so listeners added or removed during this loop take effect
            // only on the next fire.
            Vector listeners = constraintParameterChangedListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ParameterChangedListener) listeners.elementAt(i)).parameterChanged(e);
            }
        }
    }
}
