/*
 * Receives ParameterChangedEvent notifications through one callback method.
 */
package com.renlerex.sae.ui;

import java.util.EventListener;

public interface ParameterChangedListener extends EventListener {

    public void parameterChanged(ParameterChangedEvent e);

}
