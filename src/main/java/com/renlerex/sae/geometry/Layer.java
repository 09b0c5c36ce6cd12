/*
 * Layer is a Group subtype that adds only a serialization identifier.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.Group;

public class Layer extends Group
{
    static final long serialVersionUID = -2112718665191533169L;
}
