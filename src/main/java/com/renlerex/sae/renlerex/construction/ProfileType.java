/*
 * Five profile kinds as singleton constants with display names from Res, numbered in creation
 * order from nextOrdinal. nextOrdinal is declared before the constants, so its initializer has
 * already run when they are built. The name is transient and not written to a stream; readResolve
 * swaps a read copy for the constant at its ordinal, which brings the name back. Any ordinal of 5
 * or more maps to ARBITRARY.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.res.Res;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class ProfileType implements Serializable {

    private static final long serialVersionUID = -2332415725987932052L;

    private static int nextOrdinal = 0;
    
    private int ordinal;
    private transient String name;

    public static final ProfileType CIRCULAR =      new ProfileType(Res.getString("ProfileTypeCircular"));
    public static final ProfileType RECTANGULAR =   new ProfileType(Res.getString("ProfileTypeRectangular"));
    public static final ProfileType ARBITRARY =     new ProfileType(Res.getString("ProfileTypeArbitrary"));
    public static final ProfileType PARAMETRIC =    new ProfileType(Res.getString("ProfileTypeParametric"));
    public static final ProfileType COMPOSITE =     new ProfileType(Res.getString("ProfileTypeComposite"));


    private static ProfileType[] VALS = { CIRCULAR, RECTANGULAR, ARBITRARY, PARAMETRIC, COMPOSITE };

    private ProfileType(String aName) {
        this.ordinal = nextOrdinal++;
        this.name = aName;
    }

    private Object readResolve() throws ObjectStreamException {
        return ordinal < VALS.length ? VALS[ordinal] : ARBITRARY;
    }

    public String toString() {
        return name;
    }
    
}
