/*
 * Shows one labelled length field for the minimum door distance and edits the
 * DoorDistanceRequirement it is given, which getEditorInterface passes as a copy. The field is
 * created lazily by getDistanceField, so initialize, setEnabled, setHighlighted and getRequirement
 * all share one field and one listener. The field value reaches the requirement only when
 * getRequirement is called. Changes to the field repaint the component set through
 * setComponentToRepaint, if any.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Editor panel for editing the minimum distance between adjacent doors opening towards the same
 * direction.
 *
 */
public class DoorDistanceRequirementEditorPanel
    extends AccessibilityRequirementEditorPanel
    implements Highlightable
{
    private static final long serialVersionUID = 1L;

    /**
     * Changed only inside getRequirement; until then it keeps the distance it had when the panel
     * was built.
     */
    private final DoorDistanceRequirement requirement;
    private PositiveValueWithUnitField distanceField = null;
    /**
     * Null until setComponentToRepaint is called, and while it is null, value changes repaint
     * nothing.
     */
    private JComponent componentToRepaint = null;
    private JLabel distanceLabel = null;

    /**
     * Creates an Accessibility Requirement editor panel for editing the minimum distance between
     * adjacent doors opening towards the same direction.
     *
     * @param requirement
     *            Required door distance
     */
    public DoorDistanceRequirementEditorPanel(DoorDistanceRequirement requirement)
    {
        this.requirement = requirement;
        // Must follow the assignment above, because initialize creates the field and reads its
        // starting value from the requirement.
        initialize();
    }

    /**
     * This method initializes the editor panel.
     */
    private void initialize()
    {
        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();
        distanceLabel = new JLabel();
        distanceLabel.setText(res.getString("DoorDistanceRequirement.MinimumDistance"));

        // The label goes in column 0 with a 5-pixel gap on its right; the field goes in column 1
        // and takes all extra width through weightx 1.0.
        GridBagConstraints widthLabelConstraints = new GridBagConstraints();
        widthLabelConstraints.gridx = 0;
        widthLabelConstraints.gridy = 0;
        widthLabelConstraints.anchor = GridBagConstraints.WEST;
        widthLabelConstraints.insets = new Insets(0, 0, 0, 5);

        GridBagConstraints widthConstraints = new GridBagConstraints();
        widthConstraints.fill = GridBagConstraints.HORIZONTAL;
        widthConstraints.gridx = 1;
        widthConstraints.gridy = 0;
        widthConstraints.weightx = 1.0;
        widthConstraints.anchor = GridBagConstraints.NORTHWEST;

        this.setLayout(new GridBagLayout());
        this.add(distanceLabel, widthLabelConstraints);
        this.add(getDistanceField(), widthConstraints);
    }

    /**
     * Copies the field's current value into the requirement on every call, so a caller who keeps
     * the returned object sees later edits only after calling this again.
     */
    @Override
    public AccessibilityRequirement getRequirement()
    {
        // Setting the values for the rules has to be done before returning them
        requirement.setDistance(getDistanceField().getDoubleValue());
        return requirement;
    }

    /**
     * Private distance field getter method. Helps with scoping of change listener.
     *
     * @return GUI field.
     */
    private ValueWithUnitField getDistanceField()
    {
        // Builds the field on first use only, so any caller can be first without creating a second
        // field or listener.
        if (distanceField == null)
        {
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            distanceField = new PositiveValueWithUnitField(lf);
            distanceField.setValue(new Double(requirement.getDistance()));
            // Starts disabled; it becomes editable only when setEnabled(true) is called on the
            // panel.
            distanceField.setEnabled(false);
            // Listens only to the "value" property, so other property changes do not trigger a
            // repaint.
            distanceField.addPropertyChangeListener("value", new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    // property change means field has been modified
                    if (componentToRepaint != null)
                    {
                        componentToRepaint.repaint();
                    }
                }
            });
        }
        return distanceField;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        getDistanceField().setEnabled(enabled);
    }

    @Override
    public void setHighlighted(boolean highlighted)
    {
        // Only the field's background changes: yellow when highlighted, otherwise white.
        Color background = Color.WHITE;
        if (highlighted)
        {
            background = Color.YELLOW;
        }
        // Set highlight state
        getDistanceField().setBackground(background);
    }

    public void setComponentToRepaint(JComponent c)
    {
        componentToRepaint = c;
    }
}
