/*
 * Mouse handler that turns drags near a component's edges into bounds changes. mouseMoved records
 * which edges lie within EDGE pixels of the pointer as a bit mask and shows the matching cursor.
 * mousePressed stores the screen point and bounds, mouseDragged recomputes the bounds from them
 * and the snapped movement, and mouseReleased ends the drag. A single instance holds this state,
 * so it follows one drag at a time across all the components registered with it.
 */
package com.renlerex.saf.core.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Lets the user resize registered components, such as undecorated windows, by dragging their
 * edges. The size changes in steps of the snap size.
 */
public class ComponentResizer extends MouseAdapter
{
    /**
     * Width in pixels of the band inside each edge that starts a resize.
     */
    private static final int EDGE = 5;

    private Dimension snapSize = new Dimension(1, 1);

    /**
     * Bit mask of the edges under the pointer at the last mouseMoved. 0 means none.
     */
    private int direction = 0;
    /**
     * Screen point where the drag began. It is null while no resize is in progress.
     */
    private Point pressed;
    /**
     * Bounds at the press. Every drag step is computed from them, so rounding does not accumulate.
     */
    private Rectangle bounds;

    private static final int NORTH = 1;
    private static final int WEST = 2;
    private static final int SOUTH = 4;
    private static final int EAST = 8;

    /**
     * Indexed by direction. For example, NORTH|WEST = 3 gives NW_RESIZE_CURSOR and SOUTH|EAST = 12
     * gives SE_RESIZE_CURSOR. Opposite edges at once can only occur on a component smaller than
     * twice EDGE, and they map to the default cursor.
     */
    private static final int[] CURSORS = { Cursor.DEFAULT_CURSOR, Cursor.N_RESIZE_CURSOR,
        Cursor.W_RESIZE_CURSOR, Cursor.NW_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR,
        Cursor.DEFAULT_CURSOR, Cursor.SW_RESIZE_CURSOR, Cursor.DEFAULT_CURSOR,
        Cursor.E_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR, Cursor.DEFAULT_CURSOR,
        Cursor.DEFAULT_CURSOR, Cursor.SE_RESIZE_CURSOR, Cursor.DEFAULT_CURSOR,
        Cursor.DEFAULT_CURSOR, Cursor.DEFAULT_CURSOR };

    public void setSnapSize(Dimension snapSize)
    {
        this.snapSize = snapSize;
    }

    public void registerComponent(Component component)
    {
        // Motion events pick the edge and the cursor, and button events start and end the drag, so
        // both listeners are needed.
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        Component c = e.getComponent();
        int d = 0;
        if (e.getY() < EDGE)
            d |= NORTH;
        if (e.getX() < EDGE)
            d |= WEST;
        if (e.getY() >= c.getHeight() - EDGE)
            d |= SOUTH;
        if (e.getX() >= c.getWidth() - EDGE)
            d |= EAST;
        direction = d;
        c.setCursor(Cursor.getPredefinedCursor(CURSORS[d]));
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        // The pointer may leave the component during a drag, so the resize cursor is kept until
        // the release.
        if (pressed == null)
        {
            e.getComponent().setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // A press away from the edges starts no resize, so the drags that follow are ignored.
        if (direction != 0)
        {
            // Screen coordinates are used because the component itself moves while its west or
            // north edge is dragged.
            pressed = e.getLocationOnScreen();
            bounds = e.getComponent().getBounds();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        pressed = null;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        if (pressed == null)
        {
            return;
        }
        Component c = e.getComponent();
        Point p = e.getLocationOnScreen();
        int dx = snap(p.x - pressed.x, snapSize.width);
        int dy = snap(p.y - pressed.y, snapSize.height);
        Dimension min = c.getMinimumSize();
        Rectangle r = new Rectangle(bounds);
        if ((direction & WEST) != 0)
        {
            // Capping dx keeps the width at its minimum while the right edge stays put. With width
            // 300 and minimum 100, the left edge can move right by at most 200.
            dx = Math.min(dx, r.width - min.width);
            r.x += dx;
            r.width -= dx;
        }
        else if ((direction & EAST) != 0)
        {
            // East and south edges change only the size, clamped to the minimum.
            r.width = Math.max(min.width, r.width + dx);
        }
        if ((direction & NORTH) != 0)
        {
            dy = Math.min(dy, r.height - min.height);
            r.y += dy;
            r.height -= dy;
        }
        else if ((direction & SOUTH) != 0)
        {
            r.height = Math.max(min.height, r.height + dy);
        }
        c.setBounds(r);
        c.validate();
    }

    private static int snap(int delta, int step)
    {
        // Rounds to the nearest multiple of step. Delta -7 with step 5 gives round(-1.4) = -1, so
        // -5.
        return Math.round((float)delta / step) * step;
    }
}
