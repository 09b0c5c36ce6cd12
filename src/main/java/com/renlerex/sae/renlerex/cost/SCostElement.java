package com.renlerex.sae.renlerex.cost;

import com.renlerex.sae.renlerex.SEntity;

/**
 * <code>SCostElement</code> is a technical class for handling cost elements.
 */
public class SCostElement extends SEntity {
    
    /**
     * Fixed serialization id. Changing it makes previously serialized instances unreadable.
     */
    static final long serialVersionUID = -6439379680970475785L;
    
    /**
     * Constructor
     */
    public SCostElement() {
        super();
    }
    

}
