/*
 * Fixed set of door operation kinds, kept as singleton constants, each with a lookup key and a
 * display name read from ConstructionRes. Callers turn a stored key into a constant with get. Java
 * serialization maps a read stream back to the same constant through its ordinal, so comparing
 * with == still works after reading.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.construction.res.ConstructionRes;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class DoorOperationType implements Serializable {
    
    public static final DoorOperationType SINGLE_SWING_LEFT =                     new DoorOperationType("SINGLE_SWING_LEFT");
    public static final DoorOperationType SINGLE_SWING_RIGHT =                    new DoorOperationType("SINGLE_SWING_RIGHT");
    public static final DoorOperationType DOUBLE_DOOR_SINGLE_SWING =              new DoorOperationType("DOUBLE_DOOR_SINGLE_SWING");  
    public static final DoorOperationType DOUBLE_DOOR_SINGLE_SWING_OPPOSITE_LEFT =  new DoorOperationType("DOUBLE_DOOR_SINGLE_SWING_OPPOSITE_LEFT");
    public static final DoorOperationType DOUBLE_DOOR_SINGLE_SWING_OPPOSITE_RIGHT =  new DoorOperationType("DOUBLE_DOOR_SINGLE_SWING_OPPOSITE_RIGHT");
    public static final DoorOperationType DOUBLE_SWING_LEFT =                     new DoorOperationType("DOUBLE_SWING_LEFT");
    public static final DoorOperationType DOUBLE_SWING_RIGHT =                    new DoorOperationType("DOUBLE_SWING_RIGHT");
    public static final DoorOperationType DOUBLE_DOOR_DOUBLE_SWING =              new DoorOperationType("DOUBLE_DOOR_DOUBLE_SWING");
    public static final DoorOperationType SLIDING_TO_LEFT =                       new DoorOperationType("SLIDING_TO_LEFT");
    public static final DoorOperationType SLIDING_TO_RIGHT =                      new DoorOperationType("SLIDING_TO_RIGHT");
    public static final DoorOperationType DOUBLE_DOOR_SLIDING =                   new DoorOperationType("DOUBLE_DOOR_SLIDING");
    public static final DoorOperationType FOLDING_TO_LEFT =                       new DoorOperationType("FOLDING_TO_LEFT");
    public static final DoorOperationType FOLDING_TO_RIGHT =                      new DoorOperationType("FOLDING_TO_RIGHT");
    public static final DoorOperationType DOUBLE_DOOR_FOLDING =                   new DoorOperationType("DOUBLE_DOOR_FOLDING");
    public static final DoorOperationType REVOLVING =                             new DoorOperationType("REVOLVING");
    public static final DoorOperationType ROLLINGUP =                             new DoorOperationType("ROLLINGUP");
    public static final DoorOperationType USERDEFINED =                           new DoorOperationType("USERDEFINED");
    public static final DoorOperationType NOTDEFINED =                            new DoorOperationType("NOTDEFINED");

    /**
     * Lookup table for get and readResolve. Its order must match the declaration order above,
     * because a constant's ordinal is its creation index and readResolve uses that ordinal as an
     * index here. For example, REVOLVING is created fifteenth, gets ordinal 14, and sits at
     * VALS[14].
     */
    private static final DoorOperationType[] VALS = { SINGLE_SWING_LEFT, SINGLE_SWING_RIGHT, DOUBLE_DOOR_SINGLE_SWING,
            DOUBLE_DOOR_SINGLE_SWING_OPPOSITE_LEFT, DOUBLE_DOOR_SINGLE_SWING_OPPOSITE_RIGHT, DOUBLE_SWING_LEFT, DOUBLE_SWING_RIGHT, DOUBLE_DOOR_DOUBLE_SWING, SLIDING_TO_LEFT,
            SLIDING_TO_RIGHT, DOUBLE_DOOR_SLIDING, FOLDING_TO_LEFT, FOLDING_TO_RIGHT, DOUBLE_DOOR_FOLDING, REVOLVING, ROLLINGUP, USERDEFINED, NOTDEFINED };

    private int ordinal;
    /**
     * Static initializers run in text order, so the constants above are numbered 0 to 17 counting
     * up from this field's default of 0, before the = 0 initializer is reached.
     */
    private static int nextOrdinal = 0;
    private final String key;
    private final String name;

    private static final long serialVersionUID = 669411466224798685L;
    
    /**
     * Linear search by exact, case-sensitive key: get("REVOLVING") returns REVOLVING, while null,
     * "revolving" or any unknown key falls back to NOTDEFINED rather than null.
     */
    public static DoorOperationType get(String key) {
        if(key != null) {
            for(int i = 0; i < VALS.length; i++) {
                if(VALS[i].key.equals(key)) {
                    return VALS[i];
                }
            }
        }
        
        return NOTDEFINED;
    }

    private DoorOperationType(String key) {
        this.ordinal = nextOrdinal++;
        this.key = key;
        // The display name comes from the resource key "DoorOperationType." plus the key, for
        // example "DoorOperationType.REVOLVING".
        this.name = ConstructionRes.getString("DoorOperationType." + key);
    }

    /**
     * Swaps a deserialized copy for the constant at its ordinal, so == stays valid; an ordinal of
     * 18 or more maps to NOTDEFINED.
     */
    private Object readResolve() throws ObjectStreamException {
        return ordinal < VALS.length ? VALS[ordinal] : NOTDEFINED;
    }

    public String toString() {
        return name;
    }
    
    /**
     * Only the three listed constants count; the two DOUBLE_DOOR_SINGLE_SWING_OPPOSITE variants
     * return false.
     */
    public boolean isSingleSwing() {
        return this == SINGLE_SWING_LEFT || this == SINGLE_SWING_RIGHT || this == DOUBLE_DOOR_SINGLE_SWING;
    }

}
