/*
 * Makes transparent, borderless, non-focusable buttons with zero margins for tool bars. The
 * setIcon override shrinks ImageIcons taller than 16 pixels, except exactly 32, to 16x16 by
 * replacing the image inside the icon object it is given. The setText override drops null or empty
 * text, and all text while displayText is false. This filter also applies to text arriving through
 * a "ShortName" property change.
 */
package com.renlerex.sae.ui;

import java.awt.Image;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ToolBarButton extends JButton implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private static final Insets MARGINS = new Insets(0, 0, 0, 0);

    private boolean displayIcon = true;

    private boolean displayText = true;


    /**
     * Creates a button without border that cannot be focused.
     */
    public ToolBarButton() {
        // Both flags off, so every later setText call on this button is ignored.
        displayIcon = false;
        displayText = false;
        setOpaque(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setFocusable(false);
    }

    public ToolBarButton(Action action) {
        super(action);
        setOpaque(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setFocusable(false);
        setMargin(MARGINS);
    }


    /**
     * Creates the button with the given <tt>Action</tt>. The text is displayed if requested or if the action has no
     * small icon value.
     *
     * @param action the action associated with the button.
     */
    public ToolBarButton(Action action, boolean displayText,
            boolean displayIcon) {
        // Field initializers have not run yet inside super(action), so displayText is still false
        // there and the action's name is dropped; the text is set again below.
        super(action);

        setOpaque(false);
        this.displayIcon = displayIcon;
        // Text is forced on when the action has no small icon, so a button with displayText false
        // and no SMALL_ICON still shows its name.
        this.displayText = displayText
                || (action != null && action.getValue(Action.SMALL_ICON) == null);

        setBorderPainted(false);
        setFocusPainted(false);
        setFocusable(false);
        setMargin(MARGINS);
        if (!this.displayText) {
            this.setText("");
        }
        else if (action != null && action.getValue(Action.NAME) != null) {
            // Restores the action's name, which the setText override dropped during super(action).
            this.setText((String) action.getValue(Action.NAME));
        }
        if (!displayIcon) {
            // Clears whatever icon the action supplied during construction.
            this.setIcon(null);
        }
    }


    /**
     * Creates the button with the given icon. The text is placed below the icon and the focus is not painted.
     *
     * @param icon the icon image to use.
     */
    public ToolBarButton(Icon icon) {
        super(icon);
        setOpaque(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setFocusable(false);
        setMargin(MARGINS);
        // Text sits below the icon, centred horizontally.
        setVerticalTextPosition(JButton.BOTTOM);
        setHorizontalTextPosition(JButton.CENTER);
    }


    public ToolBarButton(String imageFile) {
        this(new ImageIcon(imageFile));
    }


    public ToolBarButton(URL location) {
        this(new ImageIcon(location));
    }


    public ToolBarButton(String imageFile, String text) {
        this(new ImageIcon(imageFile));
        // displayText is true by now, so any non-empty text is shown under the icon.
        this.setText(text);
    }


    public ToolBarButton(URL location, String text) {
        this(new ImageIcon(location));
        this.setText(text);
    }


    @Override
    public void setIcon(Icon defaultIcon) {
        if (defaultIcon != null) {
            if (defaultIcon instanceof ImageIcon) {
                Image image = ((ImageIcon) defaultIcon).getImage();
                // Only height is tested: a 24-pixel-tall icon becomes 16x16 whatever its width,
                // while 16 and 32 are kept as they are.
                if (defaultIcon.getIconHeight() > 16
                        && defaultIcon.getIconHeight() != 32) {
                    image = image.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
                    ((ImageIcon) defaultIcon).setImage(image);
                }
            }
        }
        super.setIcon(defaultIcon);
    }


    @Override
    public void setText(String text) {
        if (displayText) {
            // Null or empty text never replaces the current text.
            if (text != null && text.length() > 0) {
                super.setText(text);
            }
        }

    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if ("ShortName".equals(evt.getPropertyName())) {
            // Goes through the setText filter, so an empty short name keeps the old text.
            setText((String) evt.getNewValue());
        }

    }
}
