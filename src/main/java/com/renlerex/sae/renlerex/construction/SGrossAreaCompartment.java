/*
 * Subclass of SCompartment adding nothing beyond its serialVersionUID.
 */
package com.renlerex.sae.renlerex.construction;

/**
 * SGrossAreaCompartment : SCompartment
 * 
 */
public class SGrossAreaCompartment extends SCompartment {
	static final long serialVersionUID = -9047903610903099205L;

}
