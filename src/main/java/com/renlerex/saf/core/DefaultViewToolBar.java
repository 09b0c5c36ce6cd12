package com.renlerex.saf.core;

import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.util.ColorUtils;
import com.renlerex.saf.core.ui.Theme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * DefaultViewToolBar class is a convenience class for building custom toolbars. It combines the
 * functionality of most important SwingComponents into a single object.
 */
public class DefaultViewToolBar extends JToolBar {
  private static final long serialVersionUID = 1L;
  protected static final Insets MARGINS = new Insets(0, 0, 0, 0);
  protected static final Insets BUTTON_BORDER_INSETS = new Insets(3, 3, 3, 3);

  private boolean themeSupport = false;

  /**
   * The group for toggle buttons.
   */
  private ButtonGroup group = new ButtonGroup();

  /**
   * Creates new DefaultViewToolBar.
   */
  public DefaultViewToolBar() {
    this(null);
  }

  public DefaultViewToolBar(String name, ButtonGroup bg) {
    this(name);
    group = bg;
  }

  public DefaultViewToolBar(String name) {
    super(name, SwingConstants.HORIZONTAL);
    setRollover(false);
    setFloatable(false);
    setOpaque(false);
  }

  public void setThemeSupport(boolean themeSupport) {
    this.themeSupport = themeSupport;
  }

  public void paint(Graphics g) {
    if (this.themeSupport) {
      Color top = Application.getApplication().getApplicationTheme().getPanelTopColor();

      if (ColorUtils.isDarkColor(top)) {
        Graphics2D g2d = (Graphics2D) g;
        int w = getWidth();
        int h = getHeight();
        g2d.setColor(new Color(255, 255, 255, 120));
        g2d.fillRect(0, 0, w, h);
      }
    }
    super.paint(g);
  }

  private boolean canActionBeEnabled(Action action) {
    return !(action instanceof AbstractSafAction)
        || ((AbstractSafAction) action).isEnoughModules();
  }

  /**
   * Adds a separator at the end of the ToolBar.
   */
  @Override
  public void addSeparator() {
    Component[] components = getComponents();
    if (components.length > 0) {
      if (!(components[components.length - 1] instanceof JSeparator)) {
        JToolBar.Separator s = new JToolBar.Separator(null) {
          private static final long serialVersionUID = 1L;

          @Override
          protected void paintComponent(Graphics g) {
            boolean vertical = (getOrientation() == SwingConstants.VERTICAL);
            Dimension size = getSize();
            Color temp = g.getColor();

            Color color = Theme.VIEW_BORDER_COLOR;
            Insets insets = getButtonBorderInsets();

            if (vertical) {
              int x = size.width / 2 - 1;
              g.setColor(color);
              g.drawLine(x, Math.max(2, insets.top), x,
                  size.height - Math.max(2, insets.bottom));
            } else {
              int y = size.height / 2 - 1;
              g.setColor(color);
              g.drawLine(Math.max(2, insets.left), y,
                  size.width - Math.max(2, insets.right), y);
            }

            g.setColor(temp);
          }
        };
        add(s);
      }
    }
  }

  /**
   * Creates a new Button with the given Action and adds it to the ToolBar.
   *
   * @param action the action to be connected to the button
   * @return the created button
   */
  public JButton add(Action action, int index) {
    String shortName = (String) action.getValue("ShortName");
    final ToolBarButton button;

    if (shortName == null) {
      button = new ToolBarButton(action, false, true);
      add(button, index);
    } else {
      button = new ToolBarButton(action, true, true);
      add(button, index);

      // must add the button as a property change listener to the action
      // so the button can be notified if the enabled state of the action
      // should change.
      action.addPropertyChangeListener(button);

      button.setText(shortName);
    }

    return button;
  }

  public Insets getButtonMargin() {
    return MARGINS;
  }

  public Insets getButtonBorderInsets() {
    return BUTTON_BORDER_INSETS;
  }

  public final Border getButtonBorder() {
    Insets i = getButtonBorderInsets();
    return BorderFactory.createEmptyBorder(i.top, i.left, i.bottom, i.right);
  }

  /**
   * Adds the given button to the ToolBar.
   *
   * @param button the button to be added
   */
  public void add(AbstractButton button) {
    add(button, -1);
  }

  public void add(AbstractButton button, int index) {
    if (canActionBeEnabled(button.getAction())) {
      button.setMargin(getButtonMargin());
      button.setBorder(getButtonBorder());
      button.setText("");
      button.setBorderPainted(false);
      button.setFocusPainted(false);
      if (index >= 0) {
        super.add(button, index);
      } else {
        super.add(button);
      }
    }
  }

  @Override
  public JButton add(Action action) {
    return add(action, -1);
  }

  /**
   * Adds the given AbstractToggleAction to the ToolBar. NOTE: do not use this method for adding the
   * default ToggleActions, use the 'addToggles' methods.
   *
   * @param action the action to be connected to the button
   */
  public void add(AbstractToggleAction action) {
    ToolBarToggleButton button = new ToolBarToggleButton(action);
    add(button);
  }

  /**
   * Adds the given Actions to the ToolBar.
   *
   * @param actions the actions to be added
   */
  public void add(Action[] actions) {
    for (int i = 0; i < actions.length; i++) {
      add(actions[i]);
    }
  }

  /**
   * Adds the given Actions to the ToolBar so that the button of the action at the index defined
   * with the selected parameter will be selected.
   *
   * @param actions  the actions to be added
   * @param selected the index of the action from which button is initially selected
   */
  public void addToggles(Action[] actions, int selected) {
    for (int i = 0; i < actions.length; i++) {
      if (canActionBeEnabled(actions[i])) {
        ToolBarToggleButton button = new ToolBarToggleButton(actions[i]);
        button.setMargin(getMargin());
        button.setBorder(getButtonBorder());
        group.add(button);
        if (i == selected) {
          group.setSelected(button.getModel(), true);
        }
        add(button);
      }
    }
  }

  /**
   * Adds the given AbstractToggleActions to the ToolBar so that the button of the action at the
   * index defined with the selected parameter will be selected.
   *
   * @param actions  the actions to be added
   * @param selected the index of the action from which button is initially selected
   */
  public void addToggles(AbstractToggleAction[] actions, int selected) {
    for (int i = 0; i < actions.length; i++) {
      if (canActionBeEnabled(actions[i])) {
        ToolBarToggleButton button = new ToolBarToggleButton(actions[i]);
        group.add(button);
        if (i == selected) {
          group.setSelected(button.getModel(), true);
        }
        add(button);
      }
    }
  }

  /**
   * Adds the given ToggleActions to the ToolBar.
   *
   * @param actions the actions to be added
   */
  public void addToggles(AbstractToggleAction[] actions) {
    for (int i = 0; i < actions.length; i++) {
      if (canActionBeEnabled(actions[i])) {
        ToolBarToggleButton button = new ToolBarToggleButton(actions[i]);
        group.add(button);
        add(button);
      }
    }
  }

  /**
   * Adds a single Action to the ToolBar. If multiple actions are added using this method, then a
   * new group should be created, otherwise the selection becomes invalid.
   *
   * @param action   the action to be added
   * @param selected should this button be selected
   * @return the JToggleButton corresponding the given Action
   */
  public JToggleButton addToggle(AbstractToggleAction action, boolean selected) {
    ToolBarToggleButton button = new ToolBarToggleButton(action);

    if (canActionBeEnabled(action)) {
      group.add(button);
      if (selected) {
        group.setSelected(button.getModel(), true);
      }
      add(button);
    }

    return button;
  }

  private static final class ToolBarToggleButton extends JToggleButton {
    private static final long serialVersionUID = 1L;

    private static final Color TOP_COLOR = new Color(15921906);
    private static final Color BOTTOM_COLOR = new Color(13421772);
    private static final Color BORDER_COLOR = Theme.VIEW_BORDER_COLOR;
    private static final int ROUNDING = 6;

    private static JLabel label = new JLabel();
    private static GradientPaint gradient = null;

    private ToolBarToggleButton(Action action) {
      super(action);

      setText("");
      setBorderPainted(false);
      setFocusPainted(false);
      setFocusable(false);
    }

    private ToolBarToggleButton(AbstractToggleAction action) {
      super(action);

      setModel(action.getButtonModel());
      setEnabled(action.isEnabled());

      setText("");
      setBorderPainted(false);
      setFocusPainted(false);
      setFocusable(false);
    }

    @Override
    public void setBorder(Border border) {
      super.setBorder(border);
      label.setBorder(border);
    }

    private static int oldW = 0;
    private static int oldH = 0;

    private static GradientPaint getGradientPaint(int w, int h) {
      if (gradient == null || (w != oldW) || oldH != h) {
        gradient = new GradientPaint(0, 0, TOP_COLOR, w, h, BOTTOM_COLOR, false);
      }

      oldW = w;
      oldH = h;

      return gradient;
    }

    public void paint(Graphics g) {
      if (isSelected()) {
        label.setSize(getSize());
        label.setIcon(getIcon());
        label.setEnabled(isEnabled());

        if (isEnabled()) {
          int w = label.getWidth();
          int h = label.getHeight();
          GradientPaint gradPaint = getGradientPaint(w, h);

          Graphics2D g2 = (Graphics2D) g;
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_ON);

          g2.setPaint(gradPaint);
          g2.fillRoundRect(0, 0, w - 1, h - 1, ROUNDING, ROUNDING);

          label.paint(g2);

          g2.setColor(BORDER_COLOR);
          g2.drawRoundRect(0, 0, w - 1, h - 1, ROUNDING, ROUNDING);
        } else {
          label.paint(g);
        }
      } else {
        super.paint(g);
      }
    }
  }

  /**
   * Returns the ButtonGroup of this object.
   *
   * @return this object's ButtonGroup
   */
  public ButtonGroup getButtonGroup() {
    return group;
  }
}
