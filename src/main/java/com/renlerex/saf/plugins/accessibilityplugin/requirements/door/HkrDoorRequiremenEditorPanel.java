/*
 * Provides the editor panel for an HkrDoorRequirement: an icon on the left and three length
 * fields, for the sum, the minimum width A and the minimum depth B, each next to a localized
 * label. The constructor that takes a requirement copies it, builds the layout, and then fills the
 * fields from the copy. getRequirement writes the three field values into that copy and returns
 * it. The no-argument constructor builds only the layout and attaches no requirement.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HkrDoorRequiremenEditorPanel extends AccessibilityRequirementEditorPanel
{
    private static final long serialVersionUID = 1L;

    private JLabel iconLabel = null;

    private ValueWithUnitField sumTextField = null;

    private ValueWithUnitField minWidthTextField = null;

    private ValueWithUnitField minDepthTextField = null;

    private JLabel sumLabel = null;

    private JLabel widthLabel = null;

    private JLabel minDepthLabel = null;

    /**
     * Holds the copy made in the constructor, so the caller's requirement stays unchanged until
     * the caller uses the object returned by getRequirement.
     */
    private HkrDoorRequirement requirement;

    public HkrDoorRequiremenEditorPanel()
    {
        super();
        initialize();
    }

    public HkrDoorRequiremenEditorPanel(HkrDoorRequirement requirement)
    {
        super();
        this.requirement = new HkrDoorRequirement(requirement);
        initialize();
        // Runs after initialize, so the fields are filled once they have been created and added to
        // the panel.
        setRequirementValues();
    }

    private void initialize()
    {
        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();

        // Grid plan: the icon sits in column 0 and spans rows 0 to 2, labels go in column 1 and
        // fields in column 2. The sum uses row 0, width row 2 and depth row 3, so row 1 holds no
        // component and depth sits below the icon's span.
        GridBagConstraints minDepthLabelConstraints = new GridBagConstraints();
        minDepthLabelConstraints.gridx = 1;
        minDepthLabelConstraints.anchor = GridBagConstraints.WEST;
        minDepthLabelConstraints.insets = new Insets(0, 5, 0, 5);
        minDepthLabelConstraints.gridy = 3;
        minDepthLabel = new JLabel();
        // The localized label gets the suffix " B", and the width label gets " A", tying each
        // field to the letters of the sum label.
        minDepthLabel.setText(res.getString("DoorRectangleRequirement.MinimumDepth")+" B");
        GridBagConstraints widthLabelConstraints = new GridBagConstraints();
        widthLabelConstraints.gridx = 1;
        widthLabelConstraints.anchor = GridBagConstraints.WEST;
        widthLabelConstraints.insets = new Insets(0, 5, 0, 5);
        widthLabelConstraints.gridy = 2;
        widthLabel = new JLabel();
        widthLabel.setText(res.getString("DoorRectangleRequirement.MinimumWidth")+" A");
        GridBagConstraints sumLabelConstraints = new GridBagConstraints();
        sumLabelConstraints.gridx = 1;
        sumLabelConstraints.anchor = GridBagConstraints.WEST;
        sumLabelConstraints.insets = new Insets(0, 5, 0, 5);
        sumLabelConstraints.gridy = 0;
        sumLabel = new JLabel();
        sumLabel.setText(res.getString("HkrDoorRequirement.SumAPlusB"));

        GridBagConstraints minDepthTextConstraints = new GridBagConstraints();
        minDepthTextConstraints.fill = GridBagConstraints.HORIZONTAL;
        minDepthTextConstraints.gridx = 2;
        minDepthTextConstraints.gridy = 3;
        // Each of the three fields has weightx 1.0, so column 2 absorbs any extra horizontal space
        // and the labels keep their preferred width.
        minDepthTextConstraints.weightx = 1.0;
        GridBagConstraints minWidthTextConstraints = new GridBagConstraints();
        minWidthTextConstraints.fill = GridBagConstraints.HORIZONTAL;
        minWidthTextConstraints.gridx = 2;
        minWidthTextConstraints.gridy = 2;
        minWidthTextConstraints.weightx = 1.0;
        GridBagConstraints sumTextConstraints = new GridBagConstraints();
        sumTextConstraints.fill = GridBagConstraints.HORIZONTAL;
        sumTextConstraints.gridx = 2;
        sumTextConstraints.gridy = 0;
        sumTextConstraints.weightx = 1.0;
        GridBagConstraints iconConstraints = new GridBagConstraints();
        iconConstraints.insets = new Insets(5, 5, 5, 5);
        iconConstraints.gridy = 0;
        iconConstraints.gridheight = 3;
        iconConstraints.fill = GridBagConstraints.HORIZONTAL;
        iconConstraints.gridx = 0;

        this.setLayout(new GridBagLayout());
        // Sets an initial size of 264 by 162 before any components are added.
        this.setSize(new Dimension(264, 162));
        this.add(getIconLabel(), iconConstraints);
        this.add(getSumTextField(), sumTextConstraints);
        this.add(getMinWidthTextField(), minWidthTextConstraints);
        this.add(getMinDepthTextField(), minDepthTextConstraints);
        this.add(sumLabel, sumLabelConstraints);
        this.add(widthLabel, widthLabelConstraints);
        this.add(minDepthLabel, minDepthLabelConstraints);
    }

    /**
     * Overwrites depth, width and depthSum on the held copy from the current field contents and
     * returns that same copy.
     */
    @Override
    public AccessibilityRequirement getRequirement()
    {
        requirement.setDepth(getMinDepthTextField().getDoubleValue());
        requirement.setWidth(getMinWidthTextField().getDoubleValue());
        requirement.setDepthSum(getSumTextField().getDoubleValue());
        return requirement;
    }

    /**
     * Boxes each stored value as a Double so the formatted fields show the requirement's current
     * depth, width and sum.
     */
    private void setRequirementValues()
    {
        getMinDepthTextField().setValue(new Double(requirement.getDepth()));
        getMinWidthTextField().setValue(new Double(requirement.getWidth()));
        getSumTextField().setValue(new Double(requirement.getDepthSum()));
    }

    private JLabel getIconLabel()
    {
        if (iconLabel == null)
        {
            iconLabel = new JLabel();
            iconLabel.setText("");
            // The icon is loaded from the classpath through this class's resource lookup, using an
            // absolute path.
            String path = "/com/renlerex/saf/plugins/accessibilityplugin/res/images/abDoor.gif";
            iconLabel.setIcon(new ImageIcon(HkrDoorRequiremenEditorPanel.class.getResource(path)));
        }
        return iconLabel;
    }

    /**
     * A plain ValueWithUnitField in the current length format, created on first use and reused.
     * Unlike the door rectangle panel, it has no value listener.
     */
    private ValueWithUnitField getSumTextField()
    {
        if (sumTextField == null)
        {
            sumTextField = new ValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        }

        return sumTextField;
    }

    /**
     * Created lazily on first use, in the same length format as the sum field.
     */
    private ValueWithUnitField getMinWidthTextField()
    {
        if (minWidthTextField == null)
        {
            minWidthTextField = new ValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        }

        return minWidthTextField;
    }

    /**
     * Created lazily on first use, in the same length format; getRequirement reads it as the
     * depth.
     */
    private ValueWithUnitField getMinDepthTextField()
    {
        if (minDepthTextField == null)
        {
            minDepthTextField = new ValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        }

        return minDepthTextField;
    }

}
