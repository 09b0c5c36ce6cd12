/*
 * Decorates table cells with alternating row backgrounds, a highlight colour for the rollover cell
 * or for cells matching a given predicate, and blue underlined text for values that look like a
 * URL or a file. The three colours are read once from application settings, with built-in
 * defaults. highlight first lets a MaterialTableCellRenderer with its own cell colour override
 * everything else. Otherwise, in the configured URL column, it unwraps Property values, tests the
 * text, and applies URL styling on top of the usual stripes.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.TimeConsumingCalculator;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.modelhandling.ui.MaterialTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.CompoundHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;

/**
 * 
 * A class that highlights alternate rows of a table and URLs
 */
public class AlternateColorHighlighter extends CompoundHighlighter
{
    /**
     * Static, so these colours are looked up once when the class loads, and later changes to the
     * settings do not affect them.
     */
    public static final Color BASE_COLOR =
        Application.getColor("AlternateColorHighlighter.BaseColor", Color.WHITE);

    public static final Color ALTERNATE_COLOR = Application.getColor(
        "AlternateColorHighlighter.AlternateColor",
        new Color(225, 233, 255));

    public static final Color ROLLOVER_COLOR = Application.getColor(
        "AlternateColorHighlighter.RolloverColor",
        new Color(225, 204, 51));

    private Color UrlForeground = Color.BLUE;

    /**
     * Cached from the font of the first URL cell styled, then reused for every later URL cell even
     * if that cell's font differs.
     */
    private Font underlined = null;

    // the column whose values are checked for URLs and files
    // set to -1 to refer to all columns (e.g. URL in value)
    // set to -2 to ignore URLS (default)
    private final int urlColumn;

    /**
     * -2 matches no column because table column indexes are never negative, so URL styling is off.
     */
    public AlternateColorHighlighter()
    {
        this(-2);
    }

    public AlternateColorHighlighter(int urlColumn)
    {
        // Highlighters apply in order, so the rollover colour comes last and replaces the stripe
        // background on the hovered cell.
        super(new Highlighter[] {
            new ColorHighlighter(HighlightPredicate.EVEN, BASE_COLOR, Color.BLACK),
            new ColorHighlighter(HighlightPredicate.ODD, ALTERNATE_COLOR, Color.BLACK),
            new ColorHighlighter(HighlightPredicate.ROLLOVER_CELL, ROLLOVER_COLOR, Color.BLACK)
        });
        this.urlColumn = urlColumn;
    }

    /**
     * Create an alternate-color highlighter with configurable highlight predicate
     * 
     * @param urlColumn
     * @param predicate
     */
    public AlternateColorHighlighter(int urlColumn, HighlightPredicate predicate)
    {
        // Same stripes, but the third colour goes to whichever cells the given predicate selects
        // instead of the rollover cell.
        super(new Highlighter[] {
            new ColorHighlighter(HighlightPredicate.EVEN, BASE_COLOR, Color.BLACK),
            new ColorHighlighter(HighlightPredicate.ODD, ALTERNATE_COLOR, Color.BLACK),
            new ColorHighlighter(predicate, ROLLOVER_COLOR, Color.BLACK)
        });
        this.urlColumn = urlColumn;
    }

    @Override
    public Component highlight(Component component, ComponentAdapter adapter)
    {
        // A material renderer with a non-null cell colour gets only that background, skipping
        // stripes and rollover. With a null colour it falls through to the plain highlighting at
        // the end and never gets URL styling.
        if (component instanceof MaterialTableCellRenderer) {
            MaterialTableCellRenderer materialRenderer = (MaterialTableCellRenderer) component;
            final Color color = materialRenderer.getCellColor();
            if (color != null) {
                component.setBackground(color);
                return component;
            }
        }
        else if (urlColumn == -1 || adapter.column == urlColumn) {
            Object obj = adapter.getValue();

            // use the property's value unless it is computed by a time consuming calculator
            if (obj instanceof Property
                && !(((Property) obj).getCalculator() instanceof TimeConsumingCalculator)
                && ((Property) obj).isValue()) {
                obj = ((Property) obj).getValue();
            }

            // A null cell leaves value null, which skips the URL test.
            String value = null;
            if (obj != null) {
                value = obj.toString();
            }

            if((value != null) && (Utils.isUrl(value.toString()) || Utils.isFile(value.toString()))) {
                // Stripes are applied first, and then the foreground and font are overwritten, so
                // the URL blue wins over the black text set by the stripe highlighters.
                component = super.highlight(component, adapter);
                component.setForeground(UrlForeground);
                Font f = component.getFont();
                if (underlined == null) {
                    underlined = Ui.getUnderlinedFont(f);
                }
                component.setFont(underlined);
                return component;
            }

        }

        return (super.highlight(component, adapter));
    }

    /**
     * Set the foreground of a Highlighter or all its highlighters
     * 
     * @param h
     * @param fg
     */
    public static void setForeground(Highlighter h, Color fg)
    {
        // A ColorHighlighter is set directly, while a compound one is walked recursively so nested
        // compounds are reached. Any other highlighter type is left unchanged.
        if (h instanceof ColorHighlighter) {
            ((ColorHighlighter) h).setForeground(fg);
        }
        else if (h instanceof CompoundHighlighter) {
            Highlighter[] hs = ((CompoundHighlighter) h).getHighlighters();
            for (Highlighter childH : hs) {
                setForeground(childH, fg);
            }
        }
    }
}
