/*
 * Callback for listeners handed a ConstraintCheckedEvent once a constraint has been checked.
 */
package com.renlerex.sae.greenox;

import java.util.EventListener;

public interface ConstraintCheckedListener extends EventListener
{
    public void constraintChecked(ConstraintCheckedEvent e);
}
