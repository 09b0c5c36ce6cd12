package com.renlerex.sae.greenox;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Base of the panels in which a rule shows its own tools next to its results.
 */
public abstract class ConstraintToolsPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @return the tool bar shown with this panel, or null for none
     */
    public JToolBar getToolBar()
    {
        return null;
    }
}
