/*
 * Records the value of each control parameter of a constraint when constructed and can write those
 * values back later. Values are keyed by name ID, and cancel matches them by name against the
 * parameters the constraint returns at that moment.
 */
package com.renlerex.sae.greenox;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for restoring the parameter values back to original values.
 */
public class CancelParametersSupport {

    private Map values = null;

    private Constraint constraint = null;

    public CancelParametersSupport(Constraint constraint) {
        this.constraint = constraint;
        ConstraintParameter[] params = constraint.getControlParameters();
        values = new HashMap(params.length);
        for(int i = 0; i < params.length; i++) {
            values.put(params[i].getNameID(), params[i].cloneValue());
        }
    }

    /**
     * Restores the original parameter's values
     */
    public void cancel() {
        ConstraintParameter[] params = constraint.getControlParameters();
        for(int i = 0; i < params.length; i++) {
            String nameID = params[i].getNameID();
            // A parameter whose name ID was not recorded at construction gets null from the map.
            params[i].setValue(values.get(nameID));
        }

    }

}
