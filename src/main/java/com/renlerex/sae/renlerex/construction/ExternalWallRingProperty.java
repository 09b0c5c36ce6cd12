/*
 * Object-valued property type with no behaviour of its own; it passes parent entity and value
 * straight to ObjectProperty.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ObjectProperty;

class ExternalWallRingProperty extends ObjectProperty {

    static final long serialVersionUID = 6300618519549630306L;

    public ExternalWallRingProperty(Entity parent, Object val) {
        super(parent, val);
    }
}
