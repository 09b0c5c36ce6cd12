package com.renlerex.sae.renlerex;

/**
 * Marker entity for user input.
 */
public final class UserInput extends SEntity
{
    /**
     * Changing this value makes existing serialized UserInput data unreadable.
     */
    private static final long serialVersionUID = 7532856026907668553L;
}
