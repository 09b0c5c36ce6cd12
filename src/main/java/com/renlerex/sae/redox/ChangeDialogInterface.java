package com.renlerex.sae.redox;

/**
 * A dialog for changing a value.
 */
public interface ChangeDialogInterface
{
	/**
	 * @return true if the value was changed
	 */
	public boolean showChangeDialog();
}
