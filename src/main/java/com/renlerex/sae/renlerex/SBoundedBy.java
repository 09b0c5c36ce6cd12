/*
 * Directed relation with no members of its own; SDirectedRelation gives its localized display
 * name.
 */
package com.renlerex.sae.renlerex;

public class SBoundedBy extends SDirectedRelation
{
    static final long serialVersionUID = -356195664537741738L;

}
