/*
 * Compartment subtype that adds only a string property named type, owned by this element.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.StringProperty;

public class SSecureCompartment
    extends SCompartment
{
    static final long serialVersionUID = 1440421765447383471L;

    public StringProperty type = new StringProperty( this );

}
