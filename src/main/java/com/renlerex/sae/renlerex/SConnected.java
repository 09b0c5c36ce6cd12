/*
 * Undirected relation with no members of its own; SRelation gives its localized display name.
 */
package com.renlerex.sae.renlerex;

public class SConnected extends SRelation
{
    static final long serialVersionUID = -9041618362206175024L;
}
