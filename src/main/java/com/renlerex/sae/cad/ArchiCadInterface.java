package com.renlerex.sae.cad;

/**
 * ArchiCAD specific functionalities.
 */
public abstract class ArchiCadInterface extends DefaultInterface
{
	/**
	 * Private constructor; the class cannot be instantiated or subclassed.
	 */
	private ArchiCadInterface()
	{
		// These arguments only satisfy the superclass constructor.
		super("null", -1, -1);
	}
}
