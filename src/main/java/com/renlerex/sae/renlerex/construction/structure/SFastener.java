/*
 * Fastener element that adds no state or behaviour beyond SElement.
 */
package com.renlerex.sae.renlerex.construction.structure;

import com.renlerex.sae.renlerex.construction.SElement;

/**
 * Element fastener.
 *
 */
public class SFastener
    extends SElement
{
    private static final long serialVersionUID = -7898653968239508847L;
}
