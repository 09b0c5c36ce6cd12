package com.renlerex.saf.core.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SizeRequirements;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;
import javax.swing.text.html.StyleSheet;

/**
 * Utility class for showing a temporary popup window with optional image
 * and text.  The window pops up at a given screen location and it goes away
 * when
 * <ul>
 *  <li>the mouse is (clicked) pressed inside the bounds of the window
 *  <li>the window has been visible for 'hideDelay' milliseconds
 * </ul>
 */
public class PopupImage {
    /**
     * Etched line outside, then 5 px of padding on every side.
     */
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(5,5,5,5);
    private static final Border ETCHED_BORDER = BorderFactory.createEtchedBorder();
    private static final Border OUTER_BORDER = new CompoundBorder(ETCHED_BORDER, EMPTY_BORDER);
    private static final int TEXT_LENGHT_MAX = 200;
    private static final int MAX_LINE_COUNT = 10;

    private Color bgColor = Colors.white;
    private final JLabel headerLabel = new JLabel();
    private final JTextPane textArea = new JTextPane();
    private final JLabel dividorLabel = new JLabel();
    private Popup popup = null;
    private TimerTask hideTask = null;
    private Icon image = null;
    private String text = "";
    private String headerText = "";

    /**
     * Paragraph views made by this kit ask for preferredWidth as their preferred width, so text is
     * laid out at the image's width. When no image has been set, preferredWidth is 0 and the
     * minimum span is used instead.
     */
    private final class HTMLEditorKitWithMaxSpan extends HTMLEditorKit {
        private static final long serialVersionUID = 1L;

        @Override
        public ViewFactory getViewFactory() {
            return new HTMLEditorKit.HTMLFactory() {
                @Override
                public View create(Element e) {
                    View v = super.create(e);
                    if (v instanceof ParagraphView) {
                        return new ParagraphView(e) {
                            @Override
                            protected SizeRequirements calculateMinorAxisRequirements(int axis,
                                    SizeRequirements r) {
                                if (r == null) {
                                    r = new SizeRequirements();
                                }
                                // Read at layout time, so a later setImage changes the width of
                                // the next layout.
                                float pref = preferredWidth;
                                float min = layoutPool.getMinimumSpan(axis);
                                r.minimum = (int) min;
                                r.preferred = Math.max(r.minimum, (int) pref);
                                // No upper bound, so the paragraph can still grow past the
                                // preferred width.
                                r.maximum = Integer.MAX_VALUE;
                                r.alignment = 0.5f;
                                return r;
                            }
                        };
                    }
                    return v;
                }
            };
        }
    }


    /**
     * Shared by the panel and every child so a press anywhere in the popup hides it.
     */
    private final MouseAdapter mouseHideListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e){
            hide();
        };
    };

    private boolean isVisible = false;

    private int preferredWidth;

    /**
     * Creates a new popup image utility.
     */
    public PopupImage() {
        HTMLEditorKitWithMaxSpan kit = new HTMLEditorKitWithMaxSpan();
        Font font = new JLabel().getFont();
        String family = font.getFamily();
        int size = font.getSize();
        StyleSheet css = new StyleSheet();
        // Makes the HTML body use the default label font, so the text matches the header label.
        css.addRule("body {font-family: " + family + "; font-size: " + size + "pt; font-style: normal; font-weight: normal;}");
        kit.setStyleSheet(css);

        textArea.setBorder(null);
        textArea.setEditable(false);
        textArea.setOpaque(false);
        textArea.setContentType("text/html");
        textArea.addMouseListener(mouseHideListener);
        textArea.setEditorKit(kit);
        textArea.setFont(font);

        headerLabel.addMouseListener(mouseHideListener);
        dividorLabel.addMouseListener(mouseHideListener);
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        dividorLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    }

    /**
     * Sets the background color of the popup
     * @param bgColor the background color of the popup
     */
    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Sets the image to show on the popup
     * @param image the image to show or null
     */
    public void setImage(Icon image) {
        this.image = image;

        // A null image leaves the previous preferredWidth in place.
        if (image != null) {
            preferredWidth = image.getIconWidth();
        }
    }

    /**
     * Sets the text to show on the popup
     * @param text the text to show
     */
    public void setText(String text) {
        if (text == null) {
            this.text = "";
        } else if (text.length() > TEXT_LENGHT_MAX) {
            this.text = text.substring(0, TEXT_LENGHT_MAX) + "...";
        } else {
            this.text = text;
        }

        // Limit the number of lines to MAX_LINE_COUNT.
        int index = 0;
        // Finds the tenth newline and cuts there. A text with 12 lines keeps its first 10 lines
        // followed by "...". The search starts at index 1, so a newline at index 0 is not counted.
        for (int i = 1; i <= MAX_LINE_COUNT; i++) {
            index = this.text.indexOf("\n", index+1);
            if (index == -1) {
                break;
            }

            if (i == MAX_LINE_COUNT) {
                this.text = this.text.substring(0, index) + "...";
            }
        }

    }

    /**
     * Sets the text to show on the header of the popup.
     * @param headerText the text to show.
     */
    public void setHeaderText(String headerText) {
        this.headerText = (headerText == null) ? "" : headerText;
    }

    /**
     * Checks whether the popup is currently visible.
     * @return true if the popup is popped up and is visible, otherwise false
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Force hiding of popup.<br>
     * Note: This method will be called internally when
     * the mouse is pressed in the popup window.<br>
     * <b>May</b> be called from <i>any</i> thread.
     */
    public void hide() {
        // The popup is hidden later on the event thread, so isVisible stays true until that
        // runnable has run.
        if (popup != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    popup.hide();
                    isVisible = false;
                }
            });
        }
    }

    /**
     * Shows the given panel as a popup at the given screen location.  If hideDelay is positive
     *  <code>TIMER</code> is used to hide the popup after hideDelay milliseconds.<br>
     * <b>May</b> be called from <i>any</i> thread.
     * @param panel The panel shown as the popup content
     * @param x The X-coordinate on the screen
     * @param y The Y-coordinate on the screen
     * @param hideDelay the delay in milliseconds until the popup is hidden
     */
    @SuppressWarnings("null")
    public void show(final JPanel panel, final int x, final int y, long hideDelay) {
        // All popup state is changed on the event thread, so calls from different threads take
        // effect in the order they were posted.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Only one popup per instance. Showing again replaces the previous one.
                if (popup != null) {
                    popup.hide();
                }

                popup = PopupFactory.getSharedInstance().getPopup(null, panel, x, y);
                popup.show();
                isVisible = true;
            }
        });


        // The hide task of an earlier showing is cancelled, so it cannot hide this popup.
        if (hideTask != null) {
            hideTask.cancel();
        }
        if (hideDelay > 0) {
            hideTask = new HideTimerTask();
            TIMER.schedule(hideTask, hideDelay);
        }
    }

    /**
     * Shows window at the given point on the screen.<br>
     * The bottom of the popup window is located above the given point.
     * <br>
     * The popup is horizontally centered on the given point.
     * <br>
     * <b>May</b> be called from <i>any</i> thread.
     * @param screenPoint Point on the screen
     * @param hideDelay Time after the window will be hidden
     */
    public void showAbove(Point screenPoint, long hideDelay) {
        showAbove(screenPoint, hideDelay, SwingConstants.CENTER);
    }

    /**
     * Shows window at the given point on the screen.<br>
     * The bottom of the popup window is located above the given point.
     * <br>
     * <b>May</b> be called from <i>any</i> thread.
     * @param screenPoint Point on the screen
     * @param hideDelay Time after the window will be hidden
     * @param horizontanAlignment how the window is horizontally aligned relative to the
     * point. Possible values are {@link SwingConstants#LEFT LEFT}, {@link SwingConstants#RIGHT RIGHT}
     * and {@link SwingConstants#CENTER CENTER}.
     */
    public void showAbove(Point screenPoint, long hideDelay, int horizontanAlignment) {
        // The shared header and text components are changed on the event thread only.
        if (!SwingUtilities.isEventDispatchThread()) {
            Point point = new Point(screenPoint);
            SwingUtilities.invokeLater(() -> showAbove(point, hideDelay, horizontanAlignment));
            return;
        }
        final JPanel panel = createPanel();
        panel.revalidate();

        // Preferred sizes, as the popup lays the panel out at them; the components' current sizes
        // are from the last showing (0 on the first one).
        int width = Math.max(textArea.getPreferredSize().width, headerLabel.getPreferredSize().width);
        int horizontalOffset = -(width/2);

        // Any other value keeps the centred offset set above.
        switch (horizontanAlignment) {
            case SwingConstants.LEFT: {
                horizontalOffset = -width;
                break;
            }
            case SwingConstants.CENTER: {
                horizontalOffset = -(width/2);
                break;
            }
            case SwingConstants.RIGHT: {
                horizontalOffset = 0;
                break;
            }
        }

        // Example: point (500, 400) with width 200, centred, gives x = 500 - 100 - 10 = 390 and y
        // = 370 before the header and text heights are subtracted.
        int x = screenPoint.x + horizontalOffset - 10;
        int y = screenPoint.y - 30;

        if (hasHeader()) {
            y -= headerLabel.getPreferredSize().height;
        }

        if (hasText()) {
            y -= textArea.getPreferredSize().height;
        }

        show(panel, x, y, hideDelay);
    }

    /**
     * Shows window at the given point on the screen.
     * <br>
     * <b>May</b> be called from <i>any</i> thread.
     * @param screenPoint point on the screen
     * @param hideDelay hide delay in milliseconds
     */
    public void showBelow(Point screenPoint, long hideDelay) {
        // The shared header and text components are changed on the event thread only.
        if (!SwingUtilities.isEventDispatchThread()) {
            Point point = new Point(screenPoint);
            SwingUtilities.invokeLater(() -> showBelow(point, hideDelay));
            return;
        }
        JPanel panel = createPanel();
        int x = screenPoint.x;
        // The popup's top-left corner is placed 23 px below the point.
        int y = screenPoint.y + 23;
        show(panel, x, y, hideDelay);
    }

    private boolean hasHeader() {
        // An image with no header text still counts as a header.
        return image != null || headerText.length() > 0;
    }

    private boolean hasText() {
        return text != null && text.length() > 0;
    }

    /**
     * The header, divider and text components are reused. Adding them to a new panel removes them
     * from the previous one.
     */
    private JPanel createPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(bgColor);
        panel.setBorder(OUTER_BORDER);
        panel.addMouseListener(mouseHideListener);
        boolean hasImageLabel = hasHeader();
        boolean hasText = hasText();

        if (hasImageLabel) {
            headerLabel.setIcon(image);
            headerLabel.setText(headerText);
            panel.add(headerLabel, BorderLayout.NORTH);
        } else {
            headerLabel.setIcon(null);
            headerLabel.setText("");
        }

        // The divider appears only when there is something both above and below it.
        if (hasImageLabel && hasText) {
            panel.add(dividorLabel, BorderLayout.CENTER);
        }

        if (hasText) {
            textArea.setText(text);
            panel.add(textArea, BorderLayout.SOUTH);
        } else {
            textArea.setText("");
        }

        return panel;
    }

    /**
     * Shared by all instances. It is created with the default non-daemon thread.
     */
    private static final Timer TIMER = new Timer();

    private final class HideTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, so hiding is passed on to the event thread.
            hide();
        }
    }
}
