/*
 * Shows an Action as a clickable label that runs the action on mouse press. It takes its initial
 * enabled state, icon, text and tooltip from the action. It then listens to the action so that
 * later changes to enabled, NAME and SHORT_DESCRIPTION are copied to the label.
 * createActionLabelPanel wraps a large bold label in a panel, or returns an empty panel when a SAF
 * action lacks the modules it needs.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * It is kind of a hybrid component between a JLabel and a JButton: a label that performs its
 * action when pressed.
 */
public class ActionLabel
    extends JLabel
    implements PropertyChangeListener,
               MouseListener {

    private static final long serialVersionUID = 1L;

    private final Action action;

    /**
     * Constructor
     *
     * @param action action
     */
    public ActionLabel(Action action)
    {
        this.action = action;
        setEnabled(this.action.isEnabled());
        Object icon = action.getValue(AbstractSafAction.SMALL_ICON);
        if (icon instanceof Icon) {
            setIcon((Icon) icon);
        }
        // A "LongName" value is preferred over NAME for the initial text. A later NAME change
        // still replaces whichever text was set here.
        Object text = action.getValue("LongName");
        if (text instanceof String) {
            setText((String) text);
        } else {
            text = action.getValue(AbstractSafAction.NAME);
            if (text instanceof String) {
                setText((String) text);
            }
        }
        Object toolTip = action.getValue(AbstractSafAction.SHORT_DESCRIPTION);
        if (toolTip instanceof String) {
            setToolTipText((String) toolTip);
        }

        // The label stays registered on the action, so it tracks the action's changes for as long
        // as the action holds it.
        this.action.addPropertyChangeListener(this);
        addMouseListener(this);
    }

    // Implement PropertyChangeListener
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("enabled".equals(evt.getPropertyName())) {
            // The value is unboxed directly, so a null new value for "enabled" would throw.
            boolean value = (Boolean) evt.getNewValue();
            setEnabled(value);
        }
        if (AbstractSafAction.NAME.equals(evt.getPropertyName())) {
            String value = (String) evt.getNewValue();
            setText(value);
        }
        if (AbstractSafAction.SHORT_DESCRIPTION.equals(evt.getPropertyName())) {
            String value = (String) evt.getNewValue();
            setToolTipText(value);
        }
    }

    // Implement MouseListener
    @Override
    public void mousePressed(MouseEvent e)
    {
        // The action runs on press rather than on click. The event reuses the mouse event's source
        // and ID and carries an empty command string.
        if (action.isEnabled()) {
            action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), ""));
            repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Creates an {@link ActionLabel} inside a panel.
     *
     * @param action action
     * @return JPanel object that holds a label of {@link ActionLabel} type
     */
    public static JPanel createActionLabelPanel(Action action)
    {
        boolean canBeEnabled = true;

        // Actions that are not SAF actions are always shown. A SAF action without enough modules
        // gets an empty panel with no label.
        if (action instanceof AbstractSafAction) {
            AbstractSafAction safAction = (AbstractSafAction)action;
            canBeEnabled = safAction.isEnoughModules();
        }
        JPanel panel = new JPanel();
        if (canBeEnabled)
        {

            panel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            // With both weights set to 1 and anchor NORTH, the label sits at the top centre of the
            // panel, 40 pixels down.
            gbc.gridy = 1;
            gbc.gridx = 1;
            gbc.weighty = 1.0;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(40, 0, 0, 0);

            ActionLabel label = new ActionLabel(action);
            // The font keeps the label's family and becomes 15 pt bold.
            Font font = label.getFont().deriveFont(15.0f).deriveFont(Font.BOLD);
            label.setFont(font);
            label.setForeground(Application.getColor(
                "ActionLabel.foreground", Colors.blue));
            panel.add(label, gbc);
        }
        return panel;
    }
}
