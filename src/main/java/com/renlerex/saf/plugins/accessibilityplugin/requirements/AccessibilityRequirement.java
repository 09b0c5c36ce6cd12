package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.sai.pmi.IComponent;

import java.io.Serializable;

/**
 * AccessibilityRequirement is the base interface for L2 requirements. It can be used for the UI
 * presentation handling and for checking.
 * 
 */
public interface AccessibilityRequirement extends Serializable
{
	/**
	 * Checks the requirement type against the given component.
	 * 
	 * @param component component to check
	 * 
	 * @return violation object if violation found or null for no violation
	 * 
	 */
	RequirementViolation check(IComponent component);

	/**
	 * Returns requirement's UI editing interface.
	 * 
	 */
	AccessibilityRequirementEditorPanel getEditorInterface();

	/**
	 * Returns requirement name for UI.
	 * 
	 */
	String getName();
}
