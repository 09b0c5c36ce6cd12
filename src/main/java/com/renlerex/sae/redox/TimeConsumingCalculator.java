package com.renlerex.sae.redox;

/**
 * Marks a value calculator whose calculation takes long, so its values are not calculated on
 * the fly.
 */
public interface TimeConsumingCalculator
{
}
