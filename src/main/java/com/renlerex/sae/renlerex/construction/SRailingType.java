package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * A predefined type for the railing object.
 *
 */
public class SRailingType extends SType {

    /**
     * Fixed serialization id; changing it breaks reading saved files.
     */
    private static final long serialVersionUID = -8637081711167641371L;
}
