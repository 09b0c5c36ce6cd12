/*
 * Renders MaterialInfo cells with the material colour as the background and a transparency
 * percentage as the text, and renders any other value on the default background, with null
 * replaced by a configurable text. After each call, cellColor holds the background that was
 * chosen, or null for non-material values, so code using the renderer can read it.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default table cell render to represent material colour as background colour and
 * transparency as text.
 */
public class MaterialTableCellRenderer
        extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;
    private static final String TRANSPARENCY = ModelHandlingPlugin
        .getResources(ModelHandlingPlugin.class)
        .getString("MaterialTableCellRenderer.TRANSPARENCY")
        + ": ";

    /**
     * Captured at construction so that non-material cells can go back to the original background
     * after a material cell has changed it.
     */
    private final Color defaultBackground;

    protected Color cellColor = null;

    /**
     * Stays null until setNullText is called, and then null cell values show this text.
     */
    private String nullText = null;

    public Color getCellColor()
    {
        return this.cellColor;
    }


    public MaterialTableCellRenderer()
    {
        super();
        this.defaultBackground = getBackground();
        setHorizontalAlignment(CENTER);
    }

    /**
     * Component rendering cell value.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        if (value instanceof MaterialInfo) {
            MaterialInfo material = (MaterialInfo)value;
            // Only a positive transparency produces text; for example, 0.25 shows as the label
            // followed by ": 25%", because the percent format multiplies by 100. A transparency of
            // zero or less leaves the cell text empty.
            if (material.transparency > 0) {

                value = TRANSPARENCY + NumberFormat.getPercentInstance().format(
                    material.transparency);
            } else {
                value = "";
            }

            Color color = material.getColor();
            if (isSelected) {
                Color darker = color.darker();
                setBackground(darker);
                this.cellColor = darker;
                // Clearing isSelected stops the base renderer from painting the table's selection
                // colour over the material colour; the darker shade marks the selected cell
                // instead.
                isSelected = false;
            } else {
                setBackground(color);
                this.cellColor = color;
            }
        } else {
            if (value == null) {
                value = this.nullText;
            }
            setBackground(this.defaultBackground);
            this.cellColor = null;
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
            row, column);
    }

    public void setNullText(String nullText)
    {
        this.nullText = nullText;
    }
}
