package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Area;
import java.util.Collection;

import javax.vecmath.Color3f;
import javax.vecmath.Tuple3d;

/**
 * Basic visualization interface, used for adding temporary visualizations to the
 * model view.
 *
 *<p> This interface is implemented by the Java3dVisualizer class which is
 *         associated with the model view.
 */
public interface VisualizationInterface
{
    /**
     * Set the current color for subsequence visualizations.
     */
    public void setColor(Color3f color);

    /**
     * Set the current transparency used for subsequence visualizations.
     * 
     * @param transparency
     *            A value between 0 (opaque) and 1 (transparent).
     */
    public void setTransparency(float transparency);

    /**
     * Line thickness setting, alongside setColor and setTransparency. addLine and addLines take
     * their own thickness argument instead.
     */
    public void setLineThickness(float thickness);

    /**
     * Set the font for viewing object labels.
     * 
     * @param newFont the new font for the labels
     */
    public void setFont(Font newFont);

    /**
     * Add the area shape to the model view. If this succeeds, a reference
     * to the visualization is kept, and called whenever a clear method clears
     * all visualizations.
     *
     * @param component Component
     * @param shape Area shape in XY-coordinates
     * @param height Height for extruding the shape
     */
    public void addArea(IComponent component, Area shape, double height);

    /**
     * Add the area shape to the model view. If this succeeds, a reference
     * to the visualization is kept, and called whenever a clear method clears
     * all visualizations.
     *
     * @param shape Area shape in XY-coordinates
     * @param height Height for extruding the shape
     * @param color Color
     * @param transparency Transparency as a relative value between
     *                     0 (not transparent) and 1 (full transparent)
     */
    public void addArea(Area shape, double height, Color3f color, float transparency);

    /**
     * Add a line to the model view. If this succeeds, a reference
     * to the visualization is kept, and called whenever a clear method clears
     * all visualizations.
     *
     * @param p1 Start point
     * @param p2 End point
     * @param color Color
     * @param thickness Line thickness (0 - 1 means no polygons)
     * @param transparency Transparency as a relative value between
     *                     0 (not transparent) and 1 (full transparent)
     */
    public void addLine(Tuple3d p1, Tuple3d p2, Color3f color, float thickness, float transparency);

    /**
     * Add a polygon to the model view. If this succeeds, a reference
     * to the visualization is kept, and called whenever a clear method clears
     * all visualizations. The normal orientation depends on the order of the vertices
     * and follows the right-hand rule.
     *
     * @param verts Polygon corners
     * @param color Color
     * @param transparency Transparency as a relative value between
     *                     0 (not transparent) and 1 (full transparent)
     * @param emission Lighting defines how much light is (theoretically) emitted
     *                 by the visual
     */
    public void addPolygon(Tuple3d[] verts, Color3f color, float transparency, float emission);

    /**
     * A set of line segments. The start-/endpoints are passed as the first index (first
     * and second value) instead of index 0-1 (x,y,z). To add a polylines, just
     * pass the previous end as the next start point.
     *
     * @param points Pairs of start/endpoints
     * @param color Color
     * @param thickness Line thickness (0 - 1 means no polygons)
     * @param transparency Transparency (0=opaque, 1=invisible)
     */
    public void addLines(Tuple3d[][] points, Color3f color, float thickness, float transparency);

    /**
     * Add a text label to the model view. If this succeeds, a reference
     * to the visualization is kept, and called whenever a clear method clears
     * all visualizations.
     *
     * @param text The text itself
     * @param font Font (for size and style)
     * @param textColor Color
     * @param position Position
     * @param angle Angle in degrees, positive is counter-clockwise
     */
    public void addText(String text, Font font, Color textColor, Tuple3d position, double angle);

    /**
     * Add a text label to the model view. If this succeeds, a reference
     * to the visualization is kept, and called whenever a clear method clears
     * all visualizations.
     *
     * @param text The text itself
     * @param position Position
     * @param up Vector pointing up
     * @param lookat Vector for text reading direction
     * @param scaling Scaling
     */
    public void addText(String text, Tuple3d position, Tuple3d up, Tuple3d lookat,
                        double scaling);

    /**
     * Clear all current visualizations. This includes all visualizations that
     * were created through high-level methods ("add..." methods).
     */
    public void clearVisualizations();

    /**
     * Assign the color to the display entity associated with the component id.
     *
     * @param component Component
     * @param color Color
     */
    public void setColor(IComponent component, Color3f color);

    /**
     * Assign colors to the display entities associated with the component id.
     *
     * @param components Components
     * @param color Color
     */
    public void setColors(Collection components, Color3f color);

    /**
     * Assign color and transparency to the display entity associated with the component id.
     *
     * @param component Component
     * @param color Color
     * @param transparency Transparency
     */
    public void setColor(IComponent component, Color3f color, float transparency);

    /**
     * Assign colors and transparency to the display entities associated with the component id.
     *
     * @param components Components
     * @param color Color
     * @param transparency Transparency
     */
    public void setColors(Collection components, Color3f color, float transparency);

    /**
     * Resets the color of the display entity associated with the component.
     *
     * @param component IComponent
     */
    public void resetColor(IComponent component);

    /**
     * Resets all colors and transparencies back to the default color in render mode and
     * sets component visibility to default.
     */
    public void resetDefaultColorsAndVisibility();

    /**
     * Resets colors of the display entities associated with the components.
     *
     * @param components Components
     */
    public void resetColors(Collection components);


    /**
     * Set the object to transparent, that is, the default transparency value.
     *
     * @param component The component
     */
    public void setTransparent(IComponent component);

    /**
     * Set the objects to transparent, that is, the default transparency value.
     *
     * @param components Components
     */
    public void setTransparent(Collection components);

    /**
     * Set the object to the given transparency value.
     *
     * @param component The component
     * @param transparency Transparency
     */
    public void setTransparent(IComponent component, float transparency);

    /**
     * Set the objects to the given transparency value.
     *
     * @param components Components
     * @param transparency Transparency
     */
    public void setTransparent(Collection components, float transparency);

    /**
     * Make the footprint areas of the components visible or invisible. Affects
     * the first two axes of any footprint view.
     *
     * @param component Component
     * @param visible Whether to make visible or invisible
     */
    public void setFootprintsVisible(IComponent component, boolean visible);

    /**
     * Make the footprint areas at the coordinate location visible or invisible. Affects
     * the first two axes of any footprint view.
     *
     * @param x x position
     * @param y y position
     * @param visible Whether to make visible or invisible
     */
    public void setFootprintsVisible(double x, double y, boolean visible);

    /**
     * Make the footprint areas of the components visible or invisible. Affects
     * the first two axes of any footprint view.
     *
     * @param components Components
     * @param visible Whether to make visible or invisible
     */
    public void setFootprintsVisible(Collection components, boolean visible);

    /**
     * Make the footprint area of the component visible. Affects
     * the first two axes of any footprint view.
     *
     * @param component Component
     */
    public void setFootprintsVisible(IComponent component);

    /**
     * Make the footprint areas at the coordinate location visible. Affects
     * the first two axes of any footprint view.
     *
     * @param x x position
     * @param y y position
     */
    public void setFootprintsVisible(double x, double y);

    /**
     * Make the footprint areas of the components visible. Affects
     * the first two axes of any footprint view.
     *
     * @param components Components
     */
    public void setFootprintsVisible(Collection components);

    /**
     * Make all footprint areas visible or invisible
     *
     * @param visible Whether to make visible or invisible
     */
    public void setFootprintsVisible(boolean visible);


    /**
     * Make the components visible or invisible.
     *
     * @param visible Whether to make visible or invisible
     */
    public void setVisible(boolean visible);

    /**
     * Make the component visible or invisible.
     *
     * @param component Component
     * @param visible Whether to make visible or invisible
     */
    public void setVisible(IComponent component, boolean visible);

    /**
     * Make the components visible or invisible.
     *
     * @param components Components
     * @param visible Whether to make visible or invisible
     */
    public void setVisible(Collection components, boolean visible);

    /**
     * Highlight the components using a clearly visible color.
     *
     * @param components Components
     * @param color Color
     */
    public void setHighlighted(Collection components, Color3f color);

    /**
     * Remove highlight.
     */
    public void resetHighlighted();

    /**
     * Stop rendering (i.e. updating) the screen.
     */
    public void stopRendering();

    /**
     * Start rendering (i.e. updating) the screen again.
     */
    public void startRendering();


    /**
     * Applies a stored Visualization, such as one returned by
     * VisualizationPlugin.createVisualization, to the model view.
     */
    public void visualize(Visualization visualization);

    /**
     * Passes this interface to the task, which draws itself through the add and set methods above.
     */
    public void visualize(VisualizationTask task);

    /**
     * Adds a single visualization entity to the model view.
     */
    public void visualize(VisualizationEntity entity);
}
