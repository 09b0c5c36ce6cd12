package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.DirectedRelation;

/**
 * A relation indicating that an object
 * is in some way associated with another object.
 */
public class AssociatedWith extends DirectedRelation {

    /** Serial version uid */
    private static final long serialVersionUID = 5838936747384374145L;
}
