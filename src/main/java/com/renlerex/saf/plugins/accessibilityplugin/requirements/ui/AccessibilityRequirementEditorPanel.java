package com.renlerex.saf.plugins.accessibilityplugin.requirements.ui;

import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;

import javax.swing.JPanel;

/**
 * An editor panel for an accessibility requirement.
 */
public abstract class AccessibilityRequirementEditorPanel extends JPanel
// =======================================================
{
    /**
     * Version 1L
     */
    private static final long serialVersionUID = 1L;

    /**
     * Return the edited accessibility requirement
     * 
     * @return the edited requirement
     */
    public abstract AccessibilityRequirement getRequirement();

}
