package com.renlerex.sae.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.res.Messages;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Class that contains utilities for common GUI elements and functionalities. Uncomplicated and more
 * generic UI elements and functionalities should be found in the SAF framework which is more
 * generalised, whereas this is too specific to put there. It would be better to avoid adding more
 * functions here with time, but we'll see...
 *
 */
public class Ui {

    public static final int BIG_ROW = 27;

    /**
     * Adds the given action to the input map with the accelerator it contains with the given input
     * map. An action without an accelerator key is ignored.
     *
     * @param component
     * @param action
     * @param condition
     */
    public static void mapAction(JComponent component, Action action, int condition) {
        // Actions of this kind without enough modules are never bound, so their shortcut does
        // nothing in this component.
        if (action instanceof AbstractSafAction
            && !((AbstractSafAction) action).isEnoughModules()) {
            return;
        }
        // The binding is keyed by the action's NAME value; a second action with the same name
        // replaces the first in the action map.
        if (action.getValue(Action.ACCELERATOR_KEY) instanceof KeyStroke) {
            KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
            Object name = action.getValue(Action.NAME);
            component.getInputMap(condition).put(keyStroke, name);
            component.getActionMap().put(name, action);
        }
    }

    /**
     * Adds the accelerator key text to the action if there exists the accelerator key but the short
     * description
     *
     * @param action
     */
    public static void addAcceleratorToTooltip(Action action) {
        if (action != null && action.getValue(Action.ACCELERATOR_KEY) instanceof KeyStroke) {
            KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
            String oldTooltip = (String) action.getValue(Action.SHORT_DESCRIPTION);
            // A tooltip already ending in ")" is taken to carry the accelerator, so repeated calls
            // do not append it twice. Any tooltip that ends with ")" gets no accelerator.
            if (keyStroke != null && oldTooltip != null && !oldTooltip.endsWith(")")) {
                String acceleratorText = "";
                int modifiers = keyStroke.getModifiers();
                // With a modifier the text reads like "Save (Ctrl+S)", using the platform's
                // modifier names.
                if (modifiers > 0) {
                    acceleratorText = KeyEvent.getKeyModifiersText(modifiers);
                    acceleratorText += "+";
                }
                int keyCode = keyStroke.getKeyCode();
                // Key code 0 means the stroke was built from a typed character, so the character
                // itself is shown.
                if (keyCode != 0) {
                    acceleratorText += KeyEvent.getKeyText(keyCode);
                } else {
                    acceleratorText += keyStroke.getKeyChar();
                }
                Object newTooltip = oldTooltip + " (" + acceleratorText + ")";
                action.putValue(Action.SHORT_DESCRIPTION, newTooltip);
            }
        }
    }

    /**
     * Centers the given window in the screen (if parent is like desktop) or relative to the parent
     *
     * @param window
     */
    public static void centerInScreen(final java.awt.Window window) {
        // The parent is used only when visible; otherwise the window is placed on the primary
        // screen reported by the toolkit.
        Container parent = window.getParent();
        if (parent != null && parent.isVisible()) {
            window.setLocationRelativeTo(parent);
        } else {
            //Position as relative to whole screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int x = (screenSize.width - window.getSize().width) / 2;
            // Dividing by 2.5 instead of 2 places the window above center. Example: screen height
            // 1080, window 400 gives y = 272 instead of 340.
            int y = (int) ((screenSize.height - window.getSize().height) / 2.5);
            window.setLocation(x, y);
        }
    }

    /**
     * Creates a panel with forced border-layout that bundles together a given toggle button and
     * icon.
     *
     * @param button
     * @param icon
     */
    public static JPanel createBundledIcon(JToggleButton button, Icon icon) {
        JLabel label = new JLabel();
        label.setIcon(icon);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(button, BorderLayout.WEST);
        panel.add(label, BorderLayout.CENTER);
        return panel;
    }


    //TODO: isn't there existing this kind of method in SAF?

    /**
     * Creates a new SAF table
     *
     * @param model
     * @return a new SAF table
     */
    public static SafTable createTable(TableModel model) {
        return new SafTable(model);
    }

    /**
     * Creates a scroll pane for the table with alternate row coloring
     *
     * Also removes borders from table and viewport, as they look bad in many cases.
     *
     * @param table
     * @return
     */
    public static JScrollPane createScrollPane(JTable table) {
        table.setBorder(null);

        // The custom viewport sets the table as its view itself, replacing the scroll pane's
        // default viewport.
        AlternateRowViewPort vp = new AlternateRowViewPort(table);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewport(vp);
        scrollPane.setBorder(null);

        return scrollPane;
    }

    /**
     * Creates a scroll pane for the table with alternate row coloring, and sets the preferred
     * viewport size
     *
     * @param table
     * @param visibleRows
     * @return
     */
    public static JScrollPane createScrollPane(JTable table, int visibleRows) {
        return createScrollPane(table, visibleRows, true);
    }

    /**
     * Creates a scroll pane for the table with alternate row coloring, and sets the preferred
     * viewport size
     *
     * @param table
     * @param visibleRows
     * @param bordered
     * @return
     */
    public static JScrollPane createScrollPane(JTable table, int visibleRows, boolean bordered) {
        // Only the preferred height changes, to the sum of the first visibleRows row heights; the
        // width keeps its current preferred value. Example: 5 rows of 16 px give 80. Zero or
        // negative leaves the size alone.
        if (visibleRows > 0) {
            int height = 0;
            for (int i = 0; i < visibleRows; i++) {
                height += table.getRowHeight(i);
            }
            Dimension size = new Dimension(table.getPreferredScrollableViewportSize().width,
                height);
            table.setPreferredScrollableViewportSize(size);
        }
        JScrollPane sp = createScrollPane(table);
        if (!bordered) {
            sp.setBorder(BorderFactory.createEmptyBorder());
        }
        return sp;
    }

    /**
     * Sets preferred width of the component
     *
     * @param component
     * @param width
     */
    public static void setPreferredWidth(JComponent component, int width) {
        // setPreferredSize pins both dimensions, so the height is frozen at its current preferred
        // value and later content changes no longer alter it.
        Dimension preferredSize = component.getPreferredSize();
        preferredSize.width = width;
        component.setPreferredSize(preferredSize);
    }

    /**
     * A viewport that fills the empty space below a table's rows with continuing, fading alternate
     * stripes.
     */
    private static class AlternateRowViewPort extends JViewport {

        private static final long serialVersionUID = 1L;

        private final int rowHeight;
        private final JTable table;

        public AlternateRowViewPort(JTable table) {
            this.table = table;

            // The row height is read once, here. Later changes to the table's row height are not
            // followed by the stripes, and rows of differing heights are assumed to be uniform.
            rowHeight = table.getRowHeight();

            setView(table);
            setBackground(table.getBackground());
        }

        @Override
        protected void paintChildren(Graphics g) {
            // A row height of zero would divide by zero in the row count below, so then nothing is
            // striped.
            if (rowHeight > 0) {
                Color color = AlternateColorHighlighter.ALTERNATE_COLOR;
                g.setColor(color);
                int w = getWidth();
                int h = getHeight();
                int rowCount = table.getRowCount();
                int y = rowCount * rowHeight;
                // Only whole rows that fit below the table are striped; a partial row at the
                // bottom stays plain. When the table is taller than the viewport the count is zero
                // or negative and the loop does nothing.
                int remainingRows = (h - y) / rowHeight;
                int rowIndex = rowCount;
                for (int i = 0; i < remainingRows; i++) {
                    // rowIndex continues from the table's own row count, so the stripe pattern
                    // carries on the table's odd/even rows without a break.
                    if ((rowIndex % 2) == 1) {

                        // Each filler row fades from ALTERNATE_COLOR toward white as it nears the
                        // bottom. ratio runs from 0 toward 1 but never reaches it, so each channel
                        // stays within 0..255. Example: a channel of 230 with 10 filler rows gives
                        // 242 at i = 5 (0.5 * 230 + 127.5, truncated).
                        double ratio = i / (double) remainingRows;
                        double alphaMinus = 1f - ratio;
                        double alpha = ratio * 255f;
                        int red = (int) (alphaMinus * color.getRed() + alpha);
                        int green = (int) (alphaMinus * color.getGreen() + alpha);
                        int blue = (int) (alphaMinus * color.getBlue() + alpha);
                        g.setColor(new Color(red, green, blue));
                        g.fillRect(0, y, w, rowHeight);
                    }
                    y += rowHeight;
                    rowIndex++;
                }
            }
            // Stripes are drawn first and the table is painted over them, so only the empty area
            // below the last row shows them.
            super.paintChildren(g);
        }
    }

    /**
     * Gets scrollpane ancestor of a component
     *
     * @param c
     * @return the scrollpane ancestor or <code>null</code> if none
     */
    public static JScrollPane getScrollPaneAncestor(Component c) {
        // The search starts at the parent, so c itself is never returned; the nearest enclosing
        // scroll pane wins.
        for (Container p = c.getParent(); p != null; p = p.getParent()) {
            if (p instanceof JScrollPane) {
                return (JScrollPane) p;
            }
        }
        return null;
    }

    /**
     * Centers a component in another component. If the parent is large enough then it is centered
     * horizontally and vertically. If not the parent is fully covered.
     *
     * @param component the component to move
     * @param container the component to center into
     */
    public static void centerInContainer(Component component, Component container) {
        // getLocationOnScreen throws for components that are not showing, so nothing is moved
        // unless the container is on screen.
        if (container != null && container.isShowing()) {
            // If the component is inside a JScrollPane viewport then window coordinates are tricky:
            // getLocationOnScreen might give negative coordinates and the scroll pane size instead
            // of the current viewport size
            JScrollPane scrollPaneAncestor = getScrollPaneAncestor(container);
            // Inside a scroll pane, the visible scroll pane is used as the reference area instead
            // of the scrolled content.
            if (scrollPaneAncestor != null && scrollPaneAncestor.isShowing()) {
                container = scrollPaneAncestor;
            }

            Window window;
            if (container instanceof Window) {
                window = (Window) container;
            } else {
                // How to get a Window if not the parent itself
                window = SwingUtilities.getWindowAncestor(container);
                if (window == null) {
                    // Without a window ancestor, JOptionPane's shared root frame serves as the
                    // reference window.
                    window = JOptionPane.getRootFrame();
                }
            }

            Dimension frameSize = window.getSize();
            Point frameTopLeft = window.getLocationOnScreen();

            Point parentTopLeft = container.getLocationOnScreen();
            Dimension parentSize = container.getSize();

            Dimension ownSize = component.getSize();

            int x = parentTopLeft.x;
            // Horizontal centering only happens when the component is narrower than the window;
            // otherwise x stays at the container's left edge.
            if (frameSize.width > ownSize.width) {
                x += (parentSize.width - ownSize.width) / 2;
                // The right edge is kept inside the window first; failing that, the left edge is
                // kept at or right of the container. Example: container x = 100, width 200,
                // component 300, window x = 0, width 800 gives 50, which becomes 100.
                if (x > frameTopLeft.x + frameSize.width - ownSize.width) {
                    x = frameTopLeft.x + frameSize.width - ownSize.width;
                } else if (x < parentTopLeft.x) {
                    x = parentTopLeft.x;
                }
            }

            int y = parentTopLeft.y;
            if (frameSize.height > ownSize.height) {
                y += (parentSize.height - ownSize.height) / 2;
                // Vertically the component is clamped only to the window's bottom, not to the
                // container's top. Example: container at y = 100, height 100, component height 300
                // gives y = 0.
                y = Math.min(y, frameTopLeft.y + frameSize.height - ownSize.height);
            }

            // If dual monitors i.e. multiple local graphics devices should ensure limiting y
            // coordinate so that window opens in a place where whole window is visible
            if (window != null) {
                // Clamp to the monitor holding the window: bottom first, then top, so the top edge
                // wins for a component taller than the monitor.
                GraphicsConfiguration gc = window.getGraphicsConfiguration();
                Rectangle gcBounds = gc.getBounds();
                y = Math.min(y, (int) gcBounds.getMaxY() - ownSize.height);
                y = Math.max(y, (int) gcBounds.getMinY());
            }

            //Within frame but monitor-aware
            component.setLocation(x, y);
        }
    }

    /**
     * Creates HTML document having the text and width limited to given number of pixels
     *
     * @param text
     * @param limitedWidth
     * @return HTML
     */
    public static String createHtmlDocWithLimitedWidth(String text, int limitedWidth) {
        // A null text gives an empty paragraph. Text is inserted as is, so any markup in it is
        // rendered. Example: width 300 gives the style "width: 300px;".
        if (text == null) {
            text = "";
        }
        return "<html><body><p style=\"width: " + limitedWidth + "px;\">" + text + "</body></html>";
    }

    /**
     * Sets bounds for the given component. Bounds are configured with the given points.
     *
     * @param component to be located and sized
     * @param upperLeft
     * @param lowerRight
     */
    public static void setLocationAndSize(Component component, Point upperLeft, Point lowerRight) {
        component.setLocation(upperLeft);
        // Size is the corner difference; lowerRight above or left of upperLeft gives a negative
        // size.
        component.setSize(lowerRight.x - upperLeft.x, lowerRight.y - upperLeft.y);
    }

    /**
     * Sets bounds for the given component. Bounds are configured with the points constructed from
     * the initial and the final points. Both x and y coordinates of the points (initial and final)
     * are interpolated between the initial and the final points. The percentage factors affect the
     * interpolation so that the given factors, 1.0 being max, is used as the percentage value
     * determining how close to final coordinates, an interpolated coordinate is. The factors for
     * initial and final points are configured separately.
     *
     * Any component that is already visible should get setLocation and setSize calls only at the
     * final stage (i.e. after UViewer is opened), otherwise the components may end up in invalid
     * locations.
     *
     * @param component to be located and sized
     * @param startUpperLeft
     * @param startLowerRight
     * @param startXPercentageFactor
     * @param startYPercentageFactor
     * @param endXPercentageFactor
     * @param endYPercentageFactor
     */
    public static void setLocationAndSize(Component component,
                                          Point startUpperLeft,
                                          Point startLowerRight,
                                          double startXPercentageFactor,
                                          double startYPercentageFactor,
                                          double endXPercentageFactor,
                                          double endYPercentageFactor) {
        // Factors are fractions of the start rectangle, with both corners measured from
        // startUpperLeft; casts truncate. Example: (0,0)-(1000,800) with 0.1, 0.1, 0.9, 0.9 gives
        // (100,80)-(900,720), size 800x640.
        Point upperLeft = new Point(
            (int) (startUpperLeft.x
                + (startXPercentageFactor
                * (startLowerRight.x - startUpperLeft.x))),
            (int) (startUpperLeft.y
                + (startYPercentageFactor
                * (startLowerRight.y - startUpperLeft.y))));
        Point lowerRight = new Point(
            (int) (startUpperLeft.x
                + (endXPercentageFactor
                * (startLowerRight.x - startUpperLeft.x))),
            (int) (startUpperLeft.y
                + (endYPercentageFactor
                * (startLowerRight.y - startUpperLeft.y))));
        setLocationAndSize(component, upperLeft, lowerRight);
    }

    /**
     * Sets location and size for the given component. The given percentage factors are used to
     * construct the points so that same factors are used for initial point and final point.
     *
     * Any component that is already visible should get setLocation and setSize calls only at the
     * final stage (i.e. after UViewer is opened), otherwise the components may end up in invalid
     * locations.
     *
     * @param component to be located and sized
     * @param upperLeftXPercentageFactor
     * @param upperLeftYPercentageFactor
     * @param lowerRightXPercentageFactor
     * @param lowerRightYPercentageFactor
     */
    public static void setLocationAndSize(Component component,
                                          double upperLeftXPercentageFactor,
                                          double upperLeftYPercentageFactor,
                                          double lowerRightXPercentageFactor,
                                          double lowerRightYPercentageFactor) {
        // Corners come from the shared available screen area, the whole primary screen unless
        // setAvailableScreenArea was called.
        Point upperLeft = getUpper();
        Point lowerRight = getLower();
        setLocationAndSize(component,
            upperLeft,
            lowerRight,
            upperLeftXPercentageFactor,
            upperLeftYPercentageFactor,
            lowerRightXPercentageFactor,
            lowerRightYPercentageFactor);
    }


    /* Available screen area */
    //An alternative solution would be to use only screen insets.
    private static Point upper = new Point(0, 0);
    private static Point lower;

    static {
        // The whole screen is available until another area is set
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Until setAvailableScreenArea is called, the area is the whole primary screen as reported
        // at class load.
        lower = new Point(screenSize.width, screenSize.height);
    }

    /**
     * Sets size area available for some UIs and their components.
     *
     * @param upperLeft
     * @param lowerRight
     */
    public static void setAvailableScreenArea(Point upperLeft, Point lowerRight) {
        // The given points themselves are stored, not copies, and getUpper and getLower return
        // them as is. Changing any of these Point objects moves the shared area.
        upper = upperLeft;
        lower = lowerRight;
    }

    /**
     * Gets the upper left point of the rectangle containing the earlier set area available for some
     * UIs and their components.
     *
     * @return the upper left point
     */
    public static Point getUpper() {
        return upper;
    }

    /**
     * Gets the lower right point of the rectangle containing the earlier set area available for
     * some UIs and their components.
     *
     * @return the lower right point
     */
    public static Point getLower() {
        return lower;
    }

    /**
     * Sets location for the component in such way that the given percentage factors are used to
     * find which location components' upper, left, most corner has within the available screen
     * area.
     *
     * @param component
     * @param xFactor a percentage factor indicating distance from left side of screen
     *        (between 0 and 1).
     * @param yFactor a percentage factor indicating distance from upper side of screen
     *        (between 0 and 1).
     */
    public static void setLocationRelativeToScreen(Component component, double xFactor,
                                                   double yFactor) {
        // Factors place the component within the available area so that 0 is the left/top edge and
        // 1 is flush right/bottom. Example: area width 1920, component 400, xFactor 0.5 gives x =
        // 760 from upper.x.
        int width = lower.x - upper.x;
        int height = lower.y - upper.y;
        Dimension size = component.getSize();
        component.setLocation(upper.x + (int) ((width - size.width) * xFactor),
            upper.y + (int) ((height - size.height) * yFactor));
    }

    /**
     *
     * Sets location for the component in such way that the given percentage factors are used to
     * find which location components' upper, left, most corner has within the given area.
     *
     *
     * @param component
     * @param upper
     * @param lower
     * @param xFactor
     * @param yFactor
     * @param center whether components' new location should be used as pivot location (center) or
     *        upper, left, most corner on components' when it is moved. The latter might not take
     *        component inside the given rectangle i.e. the component may extend outside the given
     *        rectangle.
     */
    public static void setLocationRelativeToArea(Component component, Point upper, Point lower,
                                                 double xFactor, double yFactor, boolean center) {
        final int areaWidth = lower.x - upper.x;
        final int areaHeight = lower.y - upper.y;
        // With center true the component's own size is taken off the area, so factor 0.5 centers
        // it and 1 aligns it to the far edge. Example: area 1000, component 200, factor 0.5 gives
        // 400. With false the same input gives 500, the left edge at the midpoint.
        final int wOffset = center ? component.getWidth() : 0;
        final int hOffset = center ? component.getHeight() : 0;
        component.setLocation((int) (upper.x + (xFactor * (areaWidth - wOffset))),
            (int) (upper.y + (yFactor * (areaHeight - hOffset))));
    }

    /**
     * See
     * {@link #setLocationRelativeToArea(Component, Point, Point, double, double, boolean)}
     *
     * @param component
     * @param upper
     * @param lower
     * @param xFactor
     * @param yFactor
     */
    public static void setLocationRelativeToArea(Component component, Point upper, Point lower,
                                                 double xFactor, double yFactor) {
        setLocationRelativeToArea(component, upper, lower, xFactor, yFactor, false);
    }

    /**
     * Calculates area from given reference component rectangle and calls
     * {@link #setLocationRelativeToArea(Component, Point, Point, double, double, boolean)}.
     *
     * Unlike {@link #setLocationRelativeToArea(Component, Point, Point, double, double, boolean)}
     * You should call setLocation only if the component is NOT yet fully visible i.e. it is within
     * "load" time stage (e.g. default constructor or method making it visible). In other cases move
     * should be handled case by case because components already visible sometimes don't check the
     * new location before re-drawing itself, ending the component appearing outside the reference
     * component rectangle.
     *
     * @param component
     * @param reference
     * @param xFactor
     * @param yFactor
     * @param center
     */
    public static void setLocationRelativeToComponent(Component component, Component reference,
                                                      double xFactor, double yFactor,
                                                      boolean center) {
        // The reference must be showing, since getLocationOnScreen throws otherwise. The area is
        // in screen coordinates, which matches setLocation on top-level windows.
        Point upper = reference.getLocationOnScreen();
        Point lower = new Point(upper.x + reference.getWidth(), upper.y + reference.getHeight());
        setLocationRelativeToArea(component, upper, lower, xFactor, yFactor, center);
    }

    /* NOTE
     * On Mac OS Java doesn't show file selection dialog with relative path: it always uses the
     * default folder that UViewer happens to have. The way to resolve this is to be sure that full
     * path is used, this doesn't affect that dialogs don't respect recently user-used
     * folders...
     */

    /**
     * Asks user expected output file name.
     *
     * @param directory
     * @param title
     * @param filters
     * @param type
     * @return name of the file or null if dialog is cancelled
     */
    public static File getFile(Component parentComponent, File directory, String title,
                               FileTypeFilter[] filters, int type) {
        FileChooserExtension fileChooser = new FileChooserExtension(title, directory, filters);
        Container parent = fileChooser.getParent();
        centerInContainer(fileChooser, parent);
        String extension = "";
        // With null or empty filters no filter is set and the extension stays empty.
        if (filters != null && filters.length > 0) {
            for (FileTypeFilter filter : filters) {
                fileChooser.addChoosableFileFilter(filter);
            }
            // The default extension always comes from filters[0], chosen before the dialog opens.
            FileTypeFilter selectedFilter = filters[0];
            fileChooser.setFileFilter(selectedFilter);
            extension = selectedFilter.getDefaultExtension();
        }
        fileChooser.setDialogTitle(title);
        fileChooser.setDialogType(type);
        fileChooser.setMultiSelectionEnabled(false);
        // A null approve text keeps the button text that belongs to the dialog type.
        int option = fileChooser.showDialog(parentComponent, null);
        if (option == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // The returned file keeps the chosen folder and name, with the default extension added
            // only when the name has none.
            file = new File(fileChooser.getSelectedFile().getParent(),
                addExtensionWhenNeeded(file.getName(), extension));
            return file;
        } else {
            return null;
        }
    }

    /**
     * Asks user expected name of file using the given parameters.
     *
     * @param parent
     * @param title of the dialog
     * @param filter restricting selection to those compatible with the filter
     * @param type
     * @param approveButtonText
     * @param startDirectory
     * @return
     */
    public static File getFileWithCustomButton(Component parent, String title,
                                               FileTypeFilter filter, int type,
                                               String approveButtonText, String startDirectory) {
        // new File(String) throws for a null path, so startDirectory must not be null here.
        return getFileWithCustomButton(parent,
            title,
            filter,
            type,
            approveButtonText,
            new File(startDirectory));
    }

    /**
     * Asks user expected name of file using the given parameters.
     *
     * @param parent
     * @param title of the dialog
     * @param filter restricting selection to those compatible with the filter
     * @param type
     * @param approveButtonText
     * @param startDirectory
     * @return
     */
    public static File getFileWithCustomButton(Component parent, String title,
                                               FileTypeFilter filter, int type,
                                               String approveButtonText, File startDirectory) {
        return getFileWithCustomButton(parent,
            title,
            filter,
            type,
            approveButtonText,
            startDirectory,
            null);
    }

    /**
     * Asks user expected name of file using the given parameters.
     *
     * @param parent
     * @param title of the dialog
     * @param filter restricting selection to those compatible with the filter
     * @param type
     * @param approveButtonText
     * @param startDirectory
     * @param initialFile
     * @return
     */
    public static File getFileWithCustomButton(Component parent, String title,
                                               FileTypeFilter filter, int type,
                                               String approveButtonText, File startDirectory,
                                               File initialFile) {
        File workingDirectory = startDirectory;
        /*
         * Ensure that directory to be used is absolute, needed at least on Mac
         */
        if (Utils.isMac) {
            // Relative start folders are made absolute on Mac (see the note above getFile); a null
            // startDirectory fails here on Mac.
            if (!workingDirectory.isAbsolute()) {
                workingDirectory = new File(workingDirectory.getAbsolutePath());
            }
        }
        JFileChooser fileChooser = new JFileChooser(workingDirectory);
        // The filter is required: its default extension is added to names typed without one.
        String extension = filter.getDefaultExtension();
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle(title);
        fileChooser.setDialogType(type);
        fileChooser.setMultiSelectionEnabled(false);
        if (initialFile != null) {
            fileChooser.setSelectedFile(initialFile);
        }
        if (approveButtonText != null) {
            fileChooser.setApproveButtonText(approveButtonText);
        }
        int option = fileChooser.showDialog(parent, null);
        if (option == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            file = new File(fileChooser.getSelectedFile().getParent(),
                addExtensionWhenNeeded(file.getName(), extension));
            return file;
        } else {
            return null;
        }
    }

    private static String addExtensionWhenNeeded(String fileName, String extension) {
        // Any name containing a dot counts as already having an extension. Example: "report" with
        // "pdf" gives "report.pdf", but "report.txt" and "my.report" are kept unchanged.
        int pointPosition = fileName.lastIndexOf(".");
        if (pointPosition == -1) {
            return fileName + "." + extension;
        }
        String restString = fileName.substring(pointPosition);
        if (restString.trim().equals("")) {
            return fileName + "." + extension;
        }
        return fileName;

    }

    /**
     * Asks user to result folder location
     *
     * @param parent
     * @param title
     * @param approveButtonText
     * @return
     *
     * @param startDirectory
     */
    public static File getDirectory(Component parent, String title, String approveButtonText,
                                    File startDirectory) {
        // A null start folder makes JFileChooser open in the user's default folder.
        JFileChooser fileChooser = new JFileChooser(startDirectory);
        fileChooser.setDialogTitle(title);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);

        if (approveButtonText != null) {
            fileChooser.setApproveButtonText(approveButtonText);
        }

        int option = fileChooser.showDialog(parent, null);
        if (option == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile();
        }
        return null;
    }

    /* ++++++++ Frame icons ++++++++ */

    private static ImageIcon renlerexIcon = null;
    private static Image[] frameIcons = null;

    /**
     * Gets default icon for frames
     *
     * @return
     */
    public static ImageIcon getFrameIcon() {
        // Loaded once and cached; every later call returns the same instance.
        if (renlerexIcon == null) {
            renlerexIcon = Icons.getIcon("/icons/file/smc_16x16.png");
        }
        return renlerexIcon;
    }

    /**
     * Gets the default icons for frames
     *
     * @return
     */

    public static Image[] getFrameIcons() {
        // The icon set is fixed on the first call by Session.isViewer(); later calls return the
        // same array. Eight sizes, 16 to 256 px, let the platform pick the closest size for each
        // use.
        if (frameIcons == null) {
            Toolkit kit = Toolkit.getDefaultToolkit();
            if (!Session.isViewer()) {
                frameIcons = new Image[] {
                    getFrameIcon().getImage(),
                    kit.getImage(Ui.class.getResource("image/smc24x24.png")),
                    kit.getImage(Ui.class.getResource("image/smc32x32.png")),
                    kit.getImage(Ui.class.getResource("image/smc48x48.png")),
                    kit.getImage(Ui.class.getResource("image/smc64x64.png")),
                    kit.getImage(Ui.class.getResource("image/smc96x96.png")),
                    kit.getImage(Ui.class.getResource("image/smc128x128.png")),
                    kit.getImage(Ui.class.getResource("image/smc256x256.png"))};
            } else {
                frameIcons = new Image[] {
                    getFrameIcon().getImage(),
                    kit.getImage(Ui.class.getResource("image/smc24x24.png")),
                    kit.getImage(Ui.class.getResource("image/smv32x32.png")),
                    kit.getImage(Ui.class.getResource("image/smv48x48.png")),
                    kit.getImage(Ui.class.getResource("image/smv64x64.png")),
                    kit.getImage(Ui.class.getResource("image/smv96x96.png")),
                    kit.getImage(Ui.class.getResource("image/smv128x128.png")),
                    kit.getImage(Ui.class.getResource("image/smv256x256.png"))};
            }
        }
        return frameIcons;
    }

    /**
     * Gets default icon for frames
     *
     * @deprecated use {@link #getFrameIcon()} instead
     */
    @Deprecated
    public static ImageIcon getSmcFrameIcon() {
        return getFrameIcon();
    }

    /* ++++++++ Message dialogs ++++++++ */

    /**
     * Creates 2 alternative message dialog
     *
     * @param text1
     * @param text2
     * @param prompt
     * @param tittle
     * @return
     */
    public static int askUser2Alternatives(final String text1, final String text2,
                                           final String prompt, final String tittle) {
        JOptionPane option = new JOptionPane();
        option.setIcon(getFrameIcon());

        // The frame only serves as the dialog's owner, carrying the product icon.
        JFrame frame = new JFrame();
        frame.setIconImage(getFrameIcon().getImage());

        Object[] optionValues = new Object[] {text1, text2};
        // Returns 0 or 1 for the chosen text, or JOptionPane.CLOSED_OPTION when the dialog is
        // closed; text1 is the default button.
        int result = JOptionPane.showOptionDialog(frame, prompt,
            tittle, JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null, optionValues, optionValues[0]);
        frame.dispose();
        option.setVisible(false);
        return result;
    }

    /**
     * @param parent component
     * @param text1
     * @param text2
     * @param prompt
     * @param tittle
     * @return an integer indicating the option chosen by the user
     */
    public static int askUser2Alternatives(Component parent, String text1, String text2,
                                           String prompt, String tittle) {
        JOptionPane option = new JOptionPane();
        option.setIcon(getFrameIcon());
        Object[] optionValues = new Object[] {text1, text2};
        int result = JOptionPane.showOptionDialog(parent, prompt,
            tittle, JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null, optionValues, optionValues[0]);
        option.setVisible(false);
        return result;
    }

    /**
     * @param text1
     * @param text2
     * @param text3
     * @param prompt
     * @param tittle
     * @return an integer indicating the option chosen by the user
     */
    public static int askUser3Alternatives(final String text1, final String text2,
                                           final String text3,
                                           final String prompt, final String tittle) {
        JOptionPane option = new JOptionPane();
        option.setIcon(getFrameIcon());

        Object[] optionValues = new Object[] {text1, text2, text3};
        // With no parent, JOptionPane places the dialog using its shared root frame.
        int result = JOptionPane.showOptionDialog(null, prompt,
            tittle, JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, optionValues, optionValues[0]);

        option.setVisible(false);
        return result;
    }

    /**
     * @param parent
     * @param text1
     * @param text2
     * @param text3
     * @param prompt
     * @param tittle
     * @return an integer indicating the option chosen by the user
     */
    public static int askUser3Alternatives(Component parent, String text1, String text2,
                                           String text3, String prompt, String tittle) {
        JOptionPane option = new JOptionPane();
        option.setIcon(getFrameIcon());

        Object[] optionValues = new Object[] {text1, text2, text3};
        int result = JOptionPane.showOptionDialog(parent, prompt,
            tittle, JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, optionValues, optionValues[0]);

        option.setVisible(false);
        return result;
    }

    /* ++++++++ Renderers ++++++++ */

    private static DomainRenderer domainRenderer = null;

    // TODO: do we need cell renderers to one common solution or can we use several different renderers
    //any time we need them?

    /**
     *
     * @return a special purpose list cell renderer to be used with a list containing Domains.
     */
    private static DomainRenderer getDomainRenderer() {
        if (domainRenderer == null) {
            domainRenderer = new DomainRenderer();
        }
        return domainRenderer;
    }

    /**
     *
     * @return List cell renderer for Domains
     */
    public static ListCellRenderer getDomainListCellRenderer() {
        return getDomainRenderer();
    }

    /**
     *
     * @return Table cell renderer for Domains
     */
    public static TableCellRenderer getDomainTableCellRenderer() {
        return getDomainRenderer();
    }

    /**
     * One shared instance serves every list and table using it, so icon, text and colors are reset
     * on each call.
     */
    private static class DomainRenderer extends DefaultTableCellRenderer
        implements ListCellRenderer {

        private static final long serialVersionUID = 1L;

        // TODO: Alternating color into Renderes - great safacility item!

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                // Unselected list rows alternate colors by index parity, with odd rows getting the
                // alternate color.
                setBackground((index % 2) == 1
                    ? AlternateColorHighlighter.ALTERNATE_COLOR
                    : AlternateColorHighlighter.BASE_COLOR);
                setForeground(list.getForeground());
            }

            if (value instanceof BuildingIndustryDomains) {
                BuildingIndustryDomains domain = (BuildingIndustryDomains) value;
                setText(domain.toString());
                setIcon(domain.getIcon());
            } else {
                if (value != null) {
                    setIcon(null);
                    setText(value.toString());
                } else {
                    setIcon(null);
                    setText("");
                }
            }
            setBorder(null);
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setOpaque(true);

            return this;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            if (value instanceof BuildingIndustryDomains) {
                BuildingIndustryDomains domain = (BuildingIndustryDomains) value;
                value = domain.toString();
                setIcon(domain.getIcon());
            } else {
                // In tables, values that are not domains render as empty cells, whereas lists show
                // their toString text.
                value = null;
                setIcon(null);
            }
            setEnabled(table.isEnabled());
            setBorder(null);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                column);
        }
    }

    private static String getLocalizedClassName(Class clazz) {
        String name = null;
        // The exact Entity class is checked first and shown with the generic "any" label. GEntity
        // subtypes use their own lookup; every other class goes to SEntity.
        if (clazz.equals(Entity.class)) {
            name = Messages.getString("Ui.ANY");
        } else {
            if (GEntity.class.isAssignableFrom(clazz)) {
                name = GEntity.getLocalizedClassName(clazz);
            } else {
                name = SEntity.getLocalizedClassName(clazz);
            }
        }
        return name;
    }

    private static ClassRenderer classRenderer = null;

    /**
     *
     * @return a special purpose list cell renderer to be used with a list containing class names.
     */
    private static ClassRenderer getClassRenderer() {
        if (classRenderer == null) {
            classRenderer = new ClassRenderer();
        }
        return classRenderer;
    }

    /**
     *
     * @return List cell renderer for classes. TODO the name is wrong.
     */
    public static ListCellRenderer getClassListCellRenderer() {
        return getClassRenderer();
    }

    /**
     *
     * @return Table cell renderer for classes.
     */
    public static TableCellRenderer getClassTableCellRenderer() {
        return getClassRenderer();
    }

    private static class ClassRenderer extends DefaultTableCellRenderer implements ListCellRenderer {

        private static final long serialVersionUID = 1L;


        /**
         * Shared by all ClassRenderer use, only for looking up class icons.
         */
        private static ItemTreeCellRenderer itemTreeCellRenderer = new ItemTreeCellRenderer();

        private static Icon getIcon(Class clazz) {
            // Entity itself gets no icon, matching its generic "any" label.
            return Entity.class == clazz ? null : itemTreeCellRenderer.getLeafIcon(clazz);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            if (value instanceof Class) {
                setIcon(getIcon((Class) value));
                setText(getLocalizedClassName((Class) value));
            } else {
                if (value != null) {
                    setIcon(null);
                    setText(value.toString());
                } else {
                    setIcon(null);
                    setText("");
                }
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setOpaque(true);

            return this;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            if (value instanceof Class) {
                setIcon(getIcon((Class) value));
                value = getLocalizedClassName((Class) value);
            } else {
                setIcon(null);
                // Unlike DomainRenderer, non-Class values still show their toString text in
                // tables.
                value = value != null ? value.toString() : null;
            }
            setEnabled(table.isEnabled());
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                column);
        }
    }

    /**
     * Editor for construction types whose class is either fixed or taken per row from a type
     * column.
     */
    private static class ConstructionTypeEditor extends ComboBoxPanelCellEditor {

        private static final long serialVersionUID = 1L;

        private final ConstructionTypeListModel typeListModel;
        private final TableModel tableModel;
        private final int typeColumn;
        private final Class clazz;

        public ConstructionTypeEditor(TableModel tableModel, int typeColumn) {
            this(new ConstructionTypeListModel(), tableModel, typeColumn, null);
        }

        private ConstructionTypeEditor(ConstructionTypeListModel listModel,
                                       TableModel tableModel, int typeColumn, Class clazz) {
            super(listModel, listModel, true);
            this.typeListModel = listModel;
            this.tableModel = tableModel;
            this.typeColumn = typeColumn;
            this.clazz = clazz;
        }

        public ConstructionTypeEditor(TableModel tableModel, Class clazz) {
            this(new ConstructionTypeListModel(), tableModel, -1, clazz);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            // With no fixed class, the value in typeColumn of the edited row must be a Class, or
            // the cast fails. typeColumn -1 is only used together with a fixed class.
            Class rowClass = clazz != null ? clazz : (Class) this.tableModel.getValueAt(row,
                this.typeColumn);
            // The shared list model's class is set before the editor component is built, so the
            // combo choices follow the row being edited.
            this.typeListModel.clazz = rowClass;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    private static class ConstructionTypeListModel extends AbstractComboBoxPanelModel {

        private static final long serialVersionUID = 1L;

        private Class clazz = null;

        @Override
        protected Class getInfoClass() {
            return clazz;
        }

        @Override
        protected Object getInfoValue(Object object) {
            String type = null;
            // With no class set, or a value that is not an SEntity, the type shown is null.
            if (clazz != null && object instanceof SEntity) {
                type = ((SEntity) object).getType(true);
            }
            return type;
        }
    }

    /**
     * Gets ComboBoxPanelCellEditor for construction type columns.
     *
     * @param tableModel
     * @param classcolumn
     * @return editor
     */
    public static ComboBoxPanelCellEditor getConstructionTypeCellEditor(TableModel tableModel,
                                                                        int classcolumn) {
        return new ConstructionTypeEditor(tableModel, classcolumn);
    }

    /**
     * Gets ComboBoxPanelCellEditor for construction type columns.
     *
     * @param tableModel
     * @param clazz
     * @return editor
     */
    public static ComboBoxPanelCellEditor getConstructionTypeCellEditor(TableModel tableModel,
                                                                        Class clazz) {
        return new ConstructionTypeEditor(tableModel, clazz);
    }

    /**
     * Gets an underlined version of given font
     *
     * @param font
     * @return an underlined version, if not already
     */
    public static Font getUnderlinedFont(Font font) {
        Map attrs = font.getAttributes();
        // The result is underlined whether or not the given font already was.
        attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        Font underlined = font.deriveFont(attrs);
        return underlined;
    }

    /* ++++++++ Fields used at runtime ++++++++ */

    /* Maximum window size */
    private static Rectangle maximumWindowRectangle = null;

    /**
     * Gets the maximum screen rectangle
     *
     * @return maximum screen rectangle
     */
    public static Rectangle getMaximumScreenRectangle() {
        // Computed once; monitors added or moved later are not reflected.
        if (maximumWindowRectangle == null) {
            // The union starts as (0,0,0,0), so the origin is always included. Example: 1920x1080
            // at (0,0) plus 1280x1024 at (1920,0) gives (0,0,3200,1080), which includes corners no
            // monitor covers.
            Rectangle bounds = new Rectangle();
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();
            for (GraphicsDevice g : gs) {
                GraphicsConfiguration gc = g.getDefaultConfiguration();
                bounds.add(gc.getBounds());
            }
            maximumWindowRectangle = bounds;
        }
        return maximumWindowRectangle;
    }

    /**
     * Wrapper to check how the given runnable should be applied i.e. should it be called directly
     * or added to the end of EDT.
     *
     * @param runnable
     */
    public static void runInEventQueue(Runnable runnable) {
        // Runs at once on the event dispatch thread; otherwise it is queued and this returns
        // before the runnable has run.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Creates JComboBox with the given items containing 0..n items. If items param is null
     * constructor with zero arguments is used. Otherwise constructor with array is used.
     *
     * @param items
     * @param editable indicates whether the combo box should be editable or not
     * @return a combo box
     */
    public static JComboBox createComboBox(Object[] items, boolean editable) {
        JComboBox comboBox = items == null ? new JComboBox() : new JComboBox(items);
        comboBox.setEditable(editable);
        // Every combo box gets a fixed preferred width of 300 px, with its height pinned as it is
        // now.
        setPreferredWidth(comboBox, 300);
        return comboBox;
    }
}
