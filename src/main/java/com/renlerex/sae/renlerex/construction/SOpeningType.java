package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * A predefined type for the opening element.
 *
 */
public class SOpeningType extends SType {
    /**
     * Fixed serialization id; changing it breaks reading saved files.
     */
    static final long serialVersionUID = 4599263482312532200L;
}
