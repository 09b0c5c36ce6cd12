package com.renlerex.saf.plugins.compartmentationplugin;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSecureCompartment;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import javax.vecmath.Color3f;

/**
 * Defines a visualization task for compartments.
 */
public class CompartmentVisualizationTask extends VisualizationTask {

    /**
     * The color of a brownish red.
     */
    private static final Color3f COLOR_BROWNISH_RED = new Color3f(0.8f, 0.3f, 0.0f);

    /**
     * The color of all fire compartments.
     */
    private static final Color3f COLOR_RED = new Color3f(1.0f, 0, 0);

    /**
     * The color of all other compartments.
     */
    private static final Color3f COLOR_GREEN = new Color3f(0, 0.6f, 0);

    /**
     * The color of all secure compartments.
     */
    private static final Color3f COLOR_BLUE = new Color3f(0, 0, 1.0f);

    private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 76);

    private static FontMetrics fontMetrics = null;

    /**
     * The metrics are created on first use and then shared by all instances, since the font never
     * changes.
     */
    private static FontMetrics getFontMetrics() {
        if (fontMetrics == null) {
            fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(FONT);
        }
        return fontMetrics;
    }

    /**
     * The compartments to visualize.
     */
    private Collection compartments = null;

    /**
     * The flag whether other existing visualizations should be cleared.
     */
    private boolean clearOtherVisualizations = false;

    /**
     * Creates a new task for visualizing Compartments.
     *
     * @param clearOtherVisualizations clear any previous visualizations
     */
    public CompartmentVisualizationTask(boolean clearOtherVisualizations) {
        this.clearOtherVisualizations = clearOtherVisualizations;
    }

    /**
     * Sets whether other visualizations should be cleared or not.
     *
     * @param clearOtherVisualizations <code>true</code> if other visualizations should be cleared, <code>false</code> otherwise.
     */
    public void setClearOtherVisualizations(boolean clearOtherVisualizations) {
        this.clearOtherVisualizations = clearOtherVisualizations;
    }

    /**
     * Sets the compartments to be visualized.
     *
     * @param compartments The compartments to be visualized.
     */
    public void setCompartments(Collection compartments) {
        this.compartments = compartments;
    }

    /**
     * Visualizes the compartments contained in this visualization task instance.
     *
     * @param v The visualization interface necessary to visualize the compartments.
     */
    @Override
    public void visualize(VisualizationInterface v) {
        if (this.clearOtherVisualizations) {
            /* Remove previous visualizations. */
            v.clearVisualizations();
            v.resetHighlighted();
        }
        // A null or empty collection still clears the old visualizations above when requested, but
        // leaves footprints and visibility untouched.
        if ((this.compartments != null) && !this.compartments.isEmpty()) {
            if (this.clearOtherVisualizations) {
                /* Hide footprints. */
                v.setFootprintsVisible(false);
            }
            HashSet allBoundings = new HashSet(101);
            HashSet allStoreys = new HashSet(31);
            Iterator iter = this.compartments.iterator();
            while (iter.hasNext()) {
                Object next = iter.next();
                // Entries that are not compartments are skipped silently.
                if (next instanceof SCompartment) {
                    SCompartment compartment = (SCompartment) next;
                    /*
                     * Collect all boundings of compartment. And highlight the area of
                     * compartment.
                     */
                    allBoundings.addAll(compartment.getRelated(SBoundedBy.class, true));
                    SortedSet storeys = compartment.getRelated(SContains.class, false, SBuildingStorey.class);
                    allStoreys.addAll(storeys);
                    // The storey set is sorted and only its first entry supplies the elevation; a
                    // compartment contained in no storey is drawn at elevation 0.
                    SBuildingStorey storey = storeys.isEmpty() ? null : (SBuildingStorey) storeys.first();
                    // Get area, and add it to visualization
                    Area area = LayoutPlugin.getArea(compartment);
                    if (!area.isEmpty()) {
                        double elevationBottom = 0.0;
                        if (storey != null) {
                            elevationBottom = QtoUtils.getBottomElevation(storey, false);
                        }
                        // Footprints are shown only in a band of 500 either side of the storey
                        // bottom, so a storey at 3000 shows those between 2500 and 3500.
                        v.setFootprintsVisible(elevationBottom - 500, elevationBottom + 500, true);
                        // Select color
                        Color3f color = getCompartmentColor(compartment);
                        v.addArea(area, elevationBottom, color, 0.7f);
                        // Write use class on top of the area.
                        if (compartment instanceof SFireCompartment) {
                            SFireCompartment fc = (SFireCompartment) compartment;
                            String use = fc.useClass.getStringValue();
                            if ((use != null) && (use.length() > 0)) {
                                // Long use classes are cut to 30 characters plus "...", so a label
                                // never exceeds 33 characters.
                                if (use.length() > 30) {
                                    use = use.substring(0, 30) + "...";
                                }

                                FontMetrics fm = getFontMetrics();
                                // The text is measured at the fixed 76-point font so its width and
                                // height give the label proportions the inscribed rectangle must
                                // fit.
                                int h = fm.getAscent() + fm.getDescent();
                                int w = fm.stringWidth(use);
                                Rectangle2D rect = LayoutPlugin.findLargestInscribedRectangle(area, w, h, 0.5, 0.5);
                                // If no rectangle fits inside the area, the label is skipped.
                                if (rect != null) {
                                    // The label height is 30% of the fitted rectangle height,
                                    // clamped to 50..1000: a height of 400 gives 120, 100 gives
                                    // 50, and 5000 gives 1000.
                                    double size = Math.max(50, Math.min(1000.0, 0.3 * rect.getHeight()));
                                    v.addText(use, FONT, Color.RED, new Point(rect.getCenterX(),
                                            rect.getCenterY(), elevationBottom), size);
                                }
                            }
                        }
                    }
                }
            }
            if (!allBoundings.isEmpty()) {
                if (this.clearOtherVisualizations) {
                    // When clearing, everything is hidden first, so that afterwards only the
                    // boundings and their fills are visible.
                    v.setVisible(false);
                }
                visualizeSurroundingBoundings(v, allBoundings);
            }
            // This runs even when no boundings were found; every wall and column in the collected
            // storeys is then made transparent.
            if (CompartmentationPlugin.getInstance().getVisualizeOtherTransparentAction().isSelected()) {
                visualizeNotBoundings(v, allBoundings, allStoreys);
            }
            // Replacing the collection with an empty set makes a repeated visualize call draw
            // nothing until setCompartments is called again, because the empty check below then
            // fails.
            this.compartments = Collections.EMPTY_SET;
        }
    }

    /**
     * Gets the proper color of a compartment by its type
     *
     * @param compartment The compartment to check
     * @return The detected color, Green by default
     */
    private Color3f getCompartmentColor(SCompartment compartment) {
        // Select default color
        Color3f color = COLOR_GREEN;
        // Select color by compartment type.
        if (compartment instanceof SFireCompartment) {
            color = COLOR_RED;
        } else if (compartment instanceof SSecureCompartment) {
            color = COLOR_BLUE;
        }
        return color;
    }

    /**
     * Sets elements that are not part of boundings transparent. The walls and columns in the
     * given set storeys are taken into account.
     *
     * @param v         Visualization interface to set elements transparent
     * @param boundings Not transparent elements
     * @param storeys   All elements in these storeys are checked
     */
    private void visualizeNotBoundings(VisualizationInterface v, Set boundings, Set storeys) {
        HashSet notBoundings = new HashSet();
        Iterator iter = storeys.iterator();
        while (iter.hasNext()) {
            SBuildingStorey storey = (SBuildingStorey) iter.next();
            SortedSet walls = storey.getRelated(SContains.class, true, SWall.class);
            Iterator wallIterator = walls.iterator();
            while (wallIterator.hasNext()) {
                Object element = wallIterator.next();
                // Elements that bound any visualized compartment stay opaque; the set removes
                // elements found in more than one storey.
                if (!boundings.contains(element)) {
                    notBoundings.add(element);
                }
            }
            SortedSet columns = storey.getRelated(SContains.class, true, SColumn.class);
            Iterator columnIterator = columns.iterator();
            while (columnIterator.hasNext()) {
                Object element = columnIterator.next();
                if (!boundings.contains(element)) {
                    notBoundings.add(element);
                }
            }
        }

        if (!notBoundings.isEmpty()) {
            v.setTransparent(notBoundings);
        }
    }

    /**
     * Visualizes the boundings.
     *
     * @param v         The visualization interface.
     * @param boundings The boundings.
     */
    private void visualizeSurroundingBoundings(VisualizationInterface v, Set boundings) {
        // The full bounding count is an upper bound for this list.
        ArrayList normalBoundings = new ArrayList(boundings.size());
        ArrayList fireBoundings = new ArrayList();
        ArrayList fills = new ArrayList();
        Iterator iter = boundings.iterator();
        while (iter.hasNext()) {
            Object bounding = iter.next();
            // Only walls are searched for openings, so fills such as doors in other bounding types
            // are not made visible.
            if (bounding instanceof SWall) {
                SWall wall = (SWall) bounding;
                SortedSet voids = wall.getRelated(SVoids.class, false, SOpening.class);
                Iterator voidIterator = voids.iterator();
                while (voidIterator.hasNext()) {
                    SOpening opening = (SOpening) voidIterator.next();
                    fills.addAll(opening.getRelated(SFills.class, false));
                }
            }
            // Fire walls get the brownish red color, and every other bounding gets its default
            // color back and is made visible.
            if ((bounding instanceof SElement) && SFireCompartment.isFireWall((SElement) bounding)) {
                fireBoundings.add(bounding);
            } else {
                normalBoundings.add(bounding);
            }
        }
        if (!fireBoundings.isEmpty()) {
            v.setColors(fireBoundings, COLOR_BROWNISH_RED, 0.0f);
        }
        if (!normalBoundings.isEmpty()) {
            v.resetColors(normalBoundings);
            v.setVisible(normalBoundings, true);
        }
        if (!fills.isEmpty()) {
            v.setVisible(fills, true);
        }
    }
}
