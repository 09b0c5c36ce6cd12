/*
 * A Scrollable panel whose first child holds IssueSorterListsPanel.JListWithHeader components of
 * slides. It computes scroll steps that land on a cell edge or a header top instead of moving a
 * fixed distance. Both unit and block increments probe a point one or two cell sizes ahead, find
 * the list under that point, convert it to list coordinates and measure from the current edge to
 * that cell. Width tracking depends on the sign of visibleRows. Height is never tracked.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class is used to implement ScrollableViewPanel. It contains methods to
 * set scrolling increments while holding a slide overview panel.
 */
public class ScrollableViewPanel extends JPanel implements Scrollable
{
    private static final long serialVersionUID = 1L;
    /**
     * Only its sign is used here: a negative value makes the panel track the viewport width.
     */
    private int visibleRows;

    /**
     * Construct the Viewport to be used for holding the slides.
     * 
     * @param visibleRows
     *            The number of visible rows for the view. A negative value makes the view track the viewport width
     */
    public ScrollableViewPanel(int visibleRows)
    {
        this.visibleRows = visibleRows;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        return null;
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        if (orientation == SwingConstants.VERTICAL) {
            // A unit scroll probes one cell ahead and a block scroll probes two. The horizontal
            // probe point sits 5 pixels below the top of the visible rectangle.
            return getVerticalScrollIncrement(visibleRect.x, visibleRect.y, direction, 1);
        }
        else {
            return getHorizontalScrollIncrement(visibleRect.x, visibleRect.y + 5, direction, 1);
        }
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        if (orientation == SwingConstants.VERTICAL) {
            return getVerticalScrollIncrement(visibleRect.x, visibleRect.y, direction, 2);
        }
        else {
            return getHorizontalScrollIncrement(visibleRect.x, visibleRect.y + 5, direction, 2);
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        // With a negative visibleRows the panel is sized to the viewport width, so horizontal
        // scrolling does not occur.
        if (visibleRows < 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    /**
     * Casts child 0 to JPanel. It returns the renderer of the first list only when that panel's
     * first child is a JListWithHeader, and null otherwise.
     */
    private SlideListCellRenderer getRenderer()
    {
        JPanel panel = (JPanel)this.getComponent(0);
        if (panel.getComponentCount() > 0) {
            Component component = panel.getComponent(0);
            if (component != null && component instanceof IssueSorterListsPanel.JListWithHeader) {
                IssueSorterListsPanel.JListWithHeader list =
                    (IssueSorterListsPanel.JListWithHeader)component;
                return (SlideListCellRenderer)list.list.getCellRenderer();
            }
        }
        return null;
    }

    private int getVerticalScrollIncrement(int x, int y, int direction, int steps)
    {
        // Falls back to 100 pixels when no renderer is found.
        int cellHeight = 100;
        SlideListCellRenderer renderer = getRenderer();
        if (renderer != null) {
            cellHeight = renderer.getCellHeight();
        }
        int increment = cellHeight;
        // the point the scrolling is aimed to
        Point nextPoint = new Point(x, y + direction * (increment * steps) + 1);
        if (nextPoint.y < 0) {
            nextPoint.y = 0;
        }

        IssueSorterListsPanel.JListWithHeader nextJListWithHeader =
            (IssueSorterListsPanel.JListWithHeader)this.getComponent(0).getComponentAt(nextPoint);
        if (nextJListWithHeader != null && nextJListWithHeader.list != null) {
            // the list of the point the scrolling is aimed to
            JList<Slide> nextJList = nextJListWithHeader.list;
            // the point the scrolling is aimed to in terms of the list the point is on
            Point nextLocalPoint = SwingUtilities.convertPoint(this, nextPoint, nextJList);
            // the row to scroll to
            int nextIndex = nextJList.locationToIndex(nextLocalPoint);
            // When the view already starts exactly at this list's header and the probe hits cell
            // 0, it jumps to cell 1 or 2 so that the scroll moves past the first cell instead of
            // standing still.
            if (nextIndex == 0 && y == nextJListWithHeader.getBounds().y) {
                nextIndex = 1 * steps;
            }
            // When scrolling up, the result is the distance to the header top for cell 0, or to
            // the cell's top plus one pixel. A null cell rectangle counts as 0.
            if (direction < 0) {
                if (nextIndex == 0) {
                    increment = y - nextJListWithHeader.getBounds().y;
                }
                else {
                    increment = y - (nextJListWithHeader.getBounds().y + nextJList.getBounds().y +
                        (nextJList.getCellBounds(nextIndex, nextIndex) == null ? 0 :
                            nextJList.getCellBounds(nextIndex, nextIndex).y));
                    increment++;
                }
            }
            else {
                // Example when scrolling down: with the header at y 0, the list at y 20 and the
                // target cell at y 300, starting from y 250 the result is 0 + 20 + 300 - 250 - 1 =
                // 69.
                if (nextIndex == 0) {
                    increment = nextJListWithHeader.getBounds().y - y;
                }
                else {
                    increment = nextJListWithHeader.getBounds().y + nextJList.getBounds().y +
                        (nextJList.getCellBounds(nextIndex, nextIndex) == null ? 0 :
                            nextJList.getCellBounds(nextIndex, nextIndex).y) - y;
                    increment -= 1;
                }
            }
            return increment;
        }
        // Returns 0, meaning no scroll, when no list is found under the probe.
        return 0;
    }

    /**
     * The same method as the vertical one, using x positions and the cell width, and it checks for
     * a missing list before measuring.
     */
    private int getHorizontalScrollIncrement(int x, int y, int direction, int steps)
    {
        int cellWidth = 100;
        SlideListCellRenderer renderer = getRenderer();
        if (renderer != null) {
            cellWidth = renderer.getCellWidth();
        }
        int increment = cellWidth;
        // the point the scrolling is aimed to
        Point nextPoint = new Point(x + direction * (increment * steps) + 1, y);
        if (nextPoint.x < 0) {
            nextPoint.x = 0;
        }

        IssueSorterListsPanel.JListWithHeader nextJListWithHeader =
            (IssueSorterListsPanel.JListWithHeader)this.getComponent(0).getComponentAt(nextPoint);
        if (nextJListWithHeader == null || nextJListWithHeader.list == null) {
            return 0;
        }

        // the list of the point the scrolling is aimed to
        JList<Slide> nextJList = nextJListWithHeader.list;
        // the point the scrolling is aimed to in terms of the list the point is on
        Point nextLocalPoint = SwingUtilities.convertPoint(this, nextPoint, nextJList);
        // the column to scroll to
        int nextIndex = nextJList.locationToIndex(nextLocalPoint);
        // At the exact left edge of a header with cell 0 targeted, it skips ahead by steps cells.
        if (nextIndex == 0 && x == nextJListWithHeader.getBounds().x) {
            nextIndex = 1 * steps;
        }
        // When scrolling left, it measures to the header's left edge or to the cell's left edge
        // plus one pixel. When scrolling right, it measures the mirrored distance minus one pixel.
        if (direction < 0) {
            if (nextIndex == 0) {
                increment = x - nextJListWithHeader.getBounds().x;
            }
            else {
                increment = x - (nextJListWithHeader.getBounds().x + nextJList.getBounds().x +
                    (nextJList.getCellBounds(nextIndex, nextIndex) == null ? 0 :
                        nextJList.getCellBounds(nextIndex, nextIndex).x));
                increment++;
            }
        }
        else {
            if (nextIndex == 0) {
                increment = nextJListWithHeader.getBounds().x - x;
            }
            else {
                increment = nextJListWithHeader.getBounds().x + nextJList.getBounds().x +
                    (nextJList.getCellBounds(nextIndex, nextIndex) == null ? 0 :
                        nextJList.getCellBounds(nextIndex, nextIndex).x) - x;
                increment -= 1;
            }
        }

        return increment;
    }
}
