package com.renlerex.sae.renlerex.construction.structure;

import com.renlerex.sae.renlerex.construction.SElement;

/**
 * Represents a one-dimensional linear structural member, such as a beam.
 *
 */
public class SMember
    extends SElement
{
    private static final long serialVersionUID = -3120436335045585531L;
}
