/*
 * A Box that adds only its own serial version identifier.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.Entity;

public class BoundingBox extends Box {
    static final long serialVersionUID = -22123398176888909L;

    public BoundingBox(Entity parent) {
        super(parent);
    }
}
