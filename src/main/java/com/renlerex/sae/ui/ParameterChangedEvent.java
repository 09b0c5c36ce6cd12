package com.renlerex.sae.ui;

import com.renlerex.sae.greenox.ConstraintParameter;

import java.util.EventObject;

/**
 * Carries the changed constraint parameter. It is null when built with the source alone.
 */
public class ParameterChangedEvent extends EventObject { 
	
	private static final long serialVersionUID = 1L;

    private final ConstraintParameter parameter;

    /**
     * Create new event with given source and parameter.
     *
     * @param source
     */
    public ParameterChangedEvent(Object source, ConstraintParameter parameter) {
        super(source);
        this.parameter = parameter;
    }

    /**
     * Create new event with given source and null parameter.
     *
     * @param source
     */
    public ParameterChangedEvent(Object source) {
        this(source, null);
    }
    
    /**
     * Get parameter.
     *
     * @return parameter
     */
    public ConstraintParameter getParameter() {
        return parameter;
    }
}
