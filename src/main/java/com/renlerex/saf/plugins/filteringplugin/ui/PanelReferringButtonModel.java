package com.renlerex.saf.plugins.filteringplugin.ui;

import java.awt.CardLayout;
import java.awt.Container;

import javax.swing.JToggleButton;

/**
 * This class implements ToggleButtonModel and refers a panel that is related to the button
 * associated to the button model. When a button is pressed, the CardLayout behind the panels is
 * changed.
 */
public class PanelReferringButtonModel
    extends JToggleButton.ToggleButtonModel
{
    private static final long serialVersionUID = 1L;
    final AbstractPropertyChooserPanel panel;
    /**
     * Must equal the constraint the panel was added to its CardLayout parent with.
     */
    private final String cardLayoutConstraint;

    /**
     * Creates new PanelReferringButtonModel.
     *
     * @param panel referred panel
     * @param constraint CardLayout constraint
     */
    public PanelReferringButtonModel(AbstractPropertyChooserPanel panel, String constraint)
    {
        this.panel = panel;
        cardLayoutConstraint = constraint;
    }

    @Override
    public void setSelected(boolean b)
    {
        super.setSelected(b);
        // Runs on deselection too. In a ButtonGroup the previously selected model is deselected
        // inside super.setSelected, so the newly selected card is the one shown last. The panel
        // must already sit in a CardLayout parent, or the cast fails.
        Container parent = panel.getParent();
        CardLayout layout = (CardLayout) parent.getLayout();
        layout.show(parent, cardLayoutConstraint);
    }

    /**
     * Returns the panel referred by the button model.
     *
     * @return panel referred by the button model
     */
    public AbstractPropertyChooserPanel getPanel()
    {
        return panel;
    }
}
