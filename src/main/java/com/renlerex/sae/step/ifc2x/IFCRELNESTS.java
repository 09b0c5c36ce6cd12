/*
 * Decomposition subclass with no fields; it reads the relating and related objects exactly as its
 * parent does.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELNESTS extends IFCRELDECOMPOSES {
}
