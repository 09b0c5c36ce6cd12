/*
 * Dockable view that shows the user-defined relations panel, with a toolbar holding the plugin's
 * relation combo box. One instance is kept in a static field. getInstance creates it lazily, and
 * the constructor also stores itself there, so a view built directly becomes the one getInstance
 * returns. The icon path and toolbar name come from the plugin's resource bundle.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin;

import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.UserDefinedRelationsPanel;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

/**
 * A view for SMC relations
 */
public class SMCRelationsView extends DefaultView {

  private static SMCRelationsView instance = null;

  /**
   * The plugin singleton is captured once at class initialization and shared by every instance for
   * resources and the combo box.
   */
  private static UserDefinedRelationsPlugin plugin = UserDefinedRelationsPlugin.getInstance();

  private UserDefinedRelationsPanel panel;
  private ResourceBundle res = SMCRelationsView.plugin.getResources();

  /**
   * Creates a new SMC Relations View.
   *
   * @param plugin the plugin
   */
  public SMCRelationsView(UserDefinedRelationsPlugin plugin) {
    super("USER_DEFINED_RELATIONS_VIEW", UserDefinedRelationsPlugin.getInstance()
            .getString("SMCRelationsView.NAME"), 1);
    // Stored before the panel is built, so anything the panel constructor calls can already reach
    // this view through getInstance.
    instance = this;
    panel = new UserDefinedRelationsPanel(this);
    String name = res.getString("SMCRelationsView.ICON");
    // getResource returns null for a missing icon, and ImageIcon then throws NullPointerException,
    // so the bundled path must exist on the classpath.
    URL url = SMCRelationsView.class.getResource(name);
    setIcon(new ImageIcon(url));
    setViewPanel(panel);
    setToolBar(createToolBar());
  }

  /**
   * Returns the view instance.
   */
  public static SMCRelationsView getInstance() {
    if (instance == null) {
      instance = new SMCRelationsView(plugin);
    }
    return instance;
  }

  private JToolBar createToolBar() {
    DefaultViewToolBar tb = new DefaultViewToolBar(res.getString("SMCRelationsView.NAME"));
    tb.add(plugin.getRelationComboBox());
    return tb;
  }
}
