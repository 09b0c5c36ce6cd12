/*
 * Lets the user edit a colour and a transparency, and converts them to and from a MaterialInfo.
 * Transparency is held as a 0..100 percent slider. Emission travels unchanged from setMaterialInfo
 * to getMaterialInfo. Subclasses change only the title, through getTitleString, which the
 * constructor calls before initialize.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Modal dialog for a colour and a transparency (0 opaque .. 1 invisible). getButton is
 * OK_BUTTON (1) when the user accepted the values.
 */
public class MaterialSettingDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    private final JColorChooser colorChooser = new JColorChooser();

    /** Transparency in percent. */
    private final JSlider transparencySlider = new JSlider(0, 100, 0);

    /** Emission of the material last set; the dialog does not edit it. */
    private float emission = 0f;

    protected JPanel buttonPanel;

    public MaterialSettingDialog(ApplicationFrame frame)
    {
        super(frame, "");
        // The title is set first: initialize sizes the dialog to fit it.
        setTitle(getTitleString());
        initialize();
    }

    protected String getTitleString()
    {
        return Java3dPlugin.getInstance().getString("MaterialSettingDialog.TITLE");
    }

    @Override
    protected JComponent getCustomComponent()
    {
        // Ticks every 25 percent put labels at 0, 25, 50, 75 and 100.
        transparencySlider.setMajorTickSpacing(25);
        transparencySlider.setPaintTicks(true);
        transparencySlider.setPaintLabels(true);

        JPanel transparencyPanel = new JPanel(new BorderLayout(10, 0));
        transparencyPanel.add(new JLabel(Java3dPlugin.getInstance().getString("MaterialSettingDialog.Transparency")),
                BorderLayout.WEST);
        transparencyPanel.add(transparencySlider, BorderLayout.CENTER);

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.add(colorChooser, BorderLayout.CENTER);
        panel.add(transparencyPanel, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    protected JPanel getButtonPanel()
    {
        // The panel is built on the first call and cached, so later calls return the same panel.
        if (buttonPanel == null)
        {
            buttonPanel = super.getButtonPanel();
        }
        return buttonPanel;
    }

    public Color getColor()
    {
        return colorChooser.getColor();
    }

    public void setColor(Color color)
    {
        colorChooser.setColor(color);
    }

    public float getTransparency()
    {
        // Converts percent to a fraction: a slider at 40 gives 0.4f.
        return transparencySlider.getValue() / 100f;
    }

    public void setTransparency(float transparency)
    {
        // The value is rounded to the nearest percent, so 0.333 shows as 33 and reads back as
        // 0.33. Values outside 0..1 are clamped by the slider's range.
        transparencySlider.setValue(Math.round(transparency * 100));
    }

    public MaterialInfo getMaterialInfo()
    {
        // Gives float components in 0..1; the colour's alpha is not used.
        float[] rgb = getColor().getRGBColorComponents(null);
        return new MaterialInfo(rgb[0], rgb[1], rgb[2], getTransparency(), emission);
    }

    public void setMaterialInfo(MaterialInfo material)
    {
        setColor(material.getColor());
        setTransparency(material.transparency);
        // Emission is not shown anywhere and is only handed back unchanged by getMaterialInfo.
        emission = material.emission;
    }
}
