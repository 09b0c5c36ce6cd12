/*
 * Shows hyperlinks, hyperlink templates and model entities in a tree table, and lets the user act
 * on them. The caller sets a root node and calls update to refilter it. The tree selection
 * listener keeps the shared action instances enabled or disabled, and when the info flag is set it
 * opens the selected component in the viewer. The mouse listener opens a hyperlink on a
 * multi-select click, points the 3D camera at the selected entities on a double click, and shows
 * the lazily built popup menu. That menu holds the same action objects the listener updates, so
 * their enabled state carries over to the menu items.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.IObjectTreeTableSelectionListener;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.core.ui.AbstractFindReplaceDialog;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.core.ui.SafTreeTable;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.ClassAndIdentityFilter;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;

public class HyperlinkPanel
  extends JPanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Read only by the selection listener; while false, selecting rows never opens anything in the
   * component viewer.
   */
  private boolean showInfo = false;
  /**
   * Gates both the popup menu and the per-selection enabling of its actions, so while false the
   * actions keep whatever enabled state they last had.
   */
  private boolean showPopupMenu = false;

  /**
   * Kept beside the model so update can refilter the same tree; null until setRoot is called, and
   * update skips the filter step while it is null.
   */
  protected IObjectTreeTableNode root;

  protected final IObjectTreeTable treeTable;
  protected final IObjectTreeTableModel treeTableModel = new IObjectTreeTableModel();
  /**
   * Built as an inner class during field initialisation, and its constructor reads a string from
   * HyperlinkPlugin, so the plugin instance must already exist when the panel is created.
   */
  protected final ItemTreeCellRenderer itemTreeCellRenderer = new HyperlinkTreeCellRenderer();

  /**
   * Null until the first popup request; getPopupMenu creates it and then reuses it.
   */
  protected SafPopupMenu popupMenu;

  /**
   * Each action is one shared instance, added to the popup menu and enabled or disabled by the
   * selection listener, so a change made in either place shows in the other.
   */
  private final RemoveHyperlinkAction removeHyperlinkAction = new RemoveHyperlinkAction();
  private final FindReplaceAction findReplaceAction = new FindReplaceAction();
  private final AssignSelectionAction assignSelectionAction = new AssignSelectionAction();
  private final UnAssignSelectionAction unAssignSelectionAction = new UnAssignSelectionAction();

  public HyperlinkPanel()
  {
    super(new BorderLayout());

    // Assigned here rather than in a field initialiser because it needs the model field, which is
    // initialised before the constructor body runs.
    this.treeTable = new SafTreeTable(this.treeTableModel);
    this.treeTable.setLargeModel(true);
    this.treeTable.setTreeCellRenderer(this.itemTreeCellRenderer);
    this.treeTable.setTableHeader(null);
    this.treeTable.addMouseListener(new HyperlinkTreeMouseListener());
    // Multiple intervals let the getSelected methods return several objects, which the remove,
    // assign and unassign actions then iterate over.
    this.treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    add(Ui.createScrollPane(this.treeTable, -1, false), BorderLayout.CENTER);;

    // The listener goes on the tree selection model, so it fires on tree path changes rather than
    // on table row selection events.
    addSelectionListener(new HyperlinkTreeSelectionListener());
  }

  /**
   * If the info flag is set to true, viewer tabs related to the selected item are opened.
   */
  public void setShowInfo(boolean showInfo)
  {
    this.showInfo = showInfo;
  }

  /**
   * If the popupMenu flag is set to true, a popup menu is shown.
   */
  public void setPopupMenu(boolean showPopupMenu)
  {
    this.showPopupMenu = showPopupMenu;
  }

  /**
   * Does not refilter or repaint by itself; callers call update afterwards when a filtered view
   * has to be reset.
   */
  public void setRoot(IObjectTreeTableNode root)
  {
    this.root = root;

    this.treeTableModel.setRoot(root);
  }

  public IObjectTreeTableNode getRoot()
  {
    return this.root;
  }

  /**
   * Re-applies the accept-all filter through the model, so nodes hidden by an earlier filter come
   * back. The find/replace action is enabled only when the current model holds at least one
   * Hyperlink. When there is no current model it keeps its previous state.
   */
  public void update()
  {
    if (this.root != null)
    {
      this.root.applyFilter(ItemFilter.ACCEPT_ALL, this.treeTableModel);
      repaint();
    }

    // Enable/disable the "Find and Replace" action
    SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
    if (model != null)
    {
      this.findReplaceAction.setEnabled(model.find(Hyperlink.class) != null);
    }
  }

  public void expandAll()
  {
    this.treeTable.expandAll();
  }

  IObjectTreeTable getTreeTable()
  {
    return this.treeTable;
  }

  /**
   * Builds the set the double-click handler aims the camera at: entities reached from each
   * selected hyperlink through HyperlinksTo, plus entities selected directly. The HashSet stores
   * an entity that is both linked and selected only once. The result is empty when no hyperlink or
   * entity is selected.
   */
  Collection<SEntity> getSelectedComponents()
  {
    HashSet<SEntity> selected = new HashSet<SEntity>();
    // entities related to the selected hyperlinks
    Collection<Hyperlink> hyperlinks = this.treeTable.getSelectedUserObjects(
      false,
      Hyperlink.class,
      true);
    Iterator<Hyperlink> iter = hyperlinks.iterator();
    while (iter.hasNext())
    {
      Hyperlink hyperlink = iter.next();
      selected.addAll(
        hyperlink.getRelated(
          HyperlinksTo.class,
          true,
          SEntity.class));
    }

    // Now add the selected entities themselves.
    selected.addAll(
      this.treeTable.getSelectedUserObjects(
        false,
        SEntity.class,
        true));
    return selected;
  }

  /**
   * Holds only Hyperlink objects; the selection listener enables assign and unassign when its size
   * is exactly one.
   */
  Vector<Object> getSelectedHyperlinks()
  {
    return new Vector<Object>(this.treeTable.getSelectedUserObjects(
      false,
      Hyperlink.class,
      true));
  }

  /**
   * Hyperlinks come first, then templates. The remove action and the remove-enable check treat
   * either kind as removable.
   */
  Vector<Object> getSelectedHyperlinksAndHyperlinkTemplates()
  {
    Vector<Object> selected = new Vector<Object>();
    selected.addAll(this.treeTable.getSelectedUserObjects(
      false,
      Hyperlink.class,
      true));
    selected.addAll(this.treeTable.getSelectedUserObjects(
      false,
      HyperlinkTemplate.class,
      true));
    return selected;
  }

  /**
   * Package-private so other classes in this package can follow the same tree selection.
   */
  void addSelectionListener(IObjectTreeTableSelectionListener listener)
  {
    this.treeTable.getTreeSelectionModel().addTreeSelectionListener(listener);
  }

  /**
   * Gives the renderer icons for filter, problem and problem category nodes; it returns null for
   * any other object so the renderer falls back to its superclass icon.
   */
  protected Icon getObjectIcon(Object object)
  {
    if (object instanceof ClassAndIdentityFilter)
    {
      ClassAndIdentityFilter ci = (ClassAndIdentityFilter) object;
      return this.itemTreeCellRenderer.getLeafIcon(ci.getFilterClass());
    }
    else if (object instanceof Problem)
    {
      Problem problem = (Problem) object;
      return problem.getIcon();
    }
    else if (object instanceof ProblemCategory)
    {
      ProblemCategory problemCategory = (ProblemCategory) object;
      return problemCategory.getIcon();
    }
    return null;
  }

  // Inner Classes

  private class HyperlinkTreeSelectionListener
    extends IObjectTreeTableSelectionListener
  {
    /**
     * All work is skipped unless the inherited selectionChanged check reports a change for the
     * currently selected rows.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
      int[] rows = HyperlinkPanel.this.treeTable.getSelectedRows();

      if (selectionChanged(rows))
      {
        if (HyperlinkPanel.this.showPopupMenu)
        {
          Vector<Object> selectedHyperlinksAndTemplates =
            HyperlinkPanel.this.getSelectedHyperlinksAndHyperlinkTemplates();
          Vector<Object> selectedHyperlinks =
            HyperlinkPanel.this.getSelectedHyperlinks();

          // The edit action depends on the plugin's unprotected links, not on this panel's
          // selection, and the same action object sits in the popup menu.
          Object[] unprotectedLinks = HyperlinkPlugin.getInstance().getUnprotectedLinks();

          HyperlinkPlugin.getInstance().getView().getEditHyperlinkAction().setEnabled(
            unprotectedLinks.length > 0);
          HyperlinkPanel.this.removeHyperlinkAction.setEnabled(selectedHyperlinksAndTemplates.size() > 0);
          // Example: two hyperlinks selected gives size 2, so assign and unassign are disabled
          // while remove is enabled; a lone template gives size 0 here, yet remove is still
          // enabled because it counts templates.
          boolean hasOnlyOneHyperlink = selectedHyperlinks.size() == 1;
          HyperlinkPanel.this.assignSelectionAction.setEnabled(hasOnlyOneHyperlink);
          HyperlinkPanel.this.unAssignSelectionAction.setEnabled(hasOnlyOneHyperlink);
        }

        // open selected items in information tab
        if (HyperlinkPanel.this.showInfo)
        {
          // Only the single row from getSelectedRow is opened, even when several rows are
          // selected; -1 means nothing is selected.
          int row = HyperlinkPanel.this.treeTable.getSelectedRow();
          if (row >= 0)
          {
            IObjectTreeTableNode node =
              (IObjectTreeTableNode) HyperlinkPanel.this.treeTable.getValueAt(row, 0);

            if (node != null)
            {
              Object userObj = node.getUserObject();
              // Filters, problems and other non-IObject user objects are ignored here.
              if (userObj instanceof IObject)
                ComponentViewerPlugin.getInstance().viewComponent((IObject) userObj, true);
            }
          }
        }
      }
    }
  }

  private final class HyperlinkTreeMouseListener
    extends PopupMenuListener
  {
    @Override
    public void mouseClicked(MouseEvent e)
    {
      try
      {
        // A single click acts only when Utils counts it as a multi-select gesture, which the
        // renderer's tooltip presents as Ctrl+Click; plain clicks just select.
        if (e.getClickCount() == 1)
        {
          if (Utils.isMultiSelectEvent(e))
          {
            // Uses the object under the pointer, not the current selection, so the clicked row is
            // opened even if other rows are selected.
            Object object = HyperlinkPanel.this.treeTable.getUserObjectAtPoint(e.getPoint());

            if (object instanceof Hyperlink)
            {
              ((Hyperlink) object).open();
            }
            else if (object instanceof HyperlinkTemplate
              && HyperlinkPanel.this instanceof HyperlinkAsLeafPanel)
            {
              // A template has no URL of its own until it is bound to an entity, so it can be
              // opened only in the leaf panel and only when that panel's current item is an
              // SEntity.
              Item item =
                ((HyperlinkAsLeafPanel) HyperlinkPanel.this).getCurrentItem();
  
              if (item instanceof SEntity)
              {
                HyperlinkTemplate template = (HyperlinkTemplate) object;
  
                new Hyperlink(template, (SEntity) item).open();
              }
            }
          }
        }
        else if (e.getClickCount() == 2)
        {
          // A double click works on the whole selection rather than the clicked point, so it
          // includes entities linked from every selected hyperlink.
          Collection components = HyperlinkPanel.this.getSelectedComponents();
  
          if (!components.isEmpty())
          {
            Java3dPlugin.getInstance().getCamera().lookAtComponents(components, true);
          }
        }
      }
      catch (Exception ex)
      {
        // Any failure while opening or moving the camera is printed and swallowed, so the
        // superclass handler below still runs.
        ex.printStackTrace();
      }
      // Reached on every click, whether or not it was handled above.
      super.mouseClicked(e);
    }

    @Override
    public void showPopup(MouseEvent e)
    {
      if (HyperlinkPanel.this.showPopupMenu)
      {
        // The menu is built on the first popup and reused afterwards.
        SafPopupMenu menu = HyperlinkPanel.this.getPopupMenu();
        menu.show(HyperlinkPanel.this.treeTable, e.getX(), e.getY());
      }
    }
  }

  private SafPopupMenu getPopupMenu()
  {
    if (this.popupMenu == null)
    {
      this.popupMenu = new SafPopupMenu();
      // The edit action comes from the plugin's view and is shared with it, so its enabled state
      // here follows that object.
      this.popupMenu.add(HyperlinkPlugin.getInstance().getView().getEditHyperlinkAction());
      this.popupMenu.add(this.removeHyperlinkAction);
      this.popupMenu.addSeparator();
      this.popupMenu.add(this.assignSelectionAction);
      this.popupMenu.add(this.unAssignSelectionAction);
      this.popupMenu.addSeparator();
      this.popupMenu.add(this.findReplaceAction);
    }
    return this.popupMenu;
  }

  private final class FindReplaceAction
    extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;
    /**
     * Created on the first run and kept, so the combo box contents and position persist between
     * runs.
     */
    private FindReplaceDialog dialog = null;

    protected FindReplaceAction()
    {
      super(
        "FindReplaceAction",
        HyperlinkPlugin.getInstance().getResources(),
        1);
    }

    @Override
    public void performAction(ActionEvent e)
    {
      if (this.dialog == null)
      {
        this.dialog = new FindReplaceDialog();
        // Centred only when first created; later runs show the dialog wherever it was left.
        Ui.centerInContainer(this.dialog, HyperlinkPanel.this);
      }

      Collection hyperlinks = HyperlinkPanel.this.treeTable.getSelectedUserObjects(
        false,
        Hyperlink.class);
      // Only the first selected hyperlink seeds the dialog; with none selected, the dialog reopens
      // with its earlier entries.
      if (!hyperlinks.isEmpty())
      {
        Hyperlink link = (Hyperlink) hyperlinks.iterator().next();
        this.dialog.init(link);
      }
      this.dialog.setVisible(true);
    }
  }

  private final class AssignSelectionAction
    extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;

    protected AssignSelectionAction()
    {
      super(
        "AssignSelectionAction",
        HyperlinkPlugin.getInstance().getResources(),
        1);
    }

    @Override
    public void performAction(ActionEvent e)
    {
      // The selection basket is the set of components to link to, independent of this panel's tree
      // selection.
      Set<IComponent> selection = SelectionPlugin.getInstance().getSelection();

      if (selection.isEmpty())
      {
        // The action's own name is reused as the dialog title.
        String title = (String) getValue(Action.NAME);
        String message =
          HyperlinkPlugin.getInstance().getString("HyperlinkPanel.EmptySelectionBasket");

        JOptionPane.showMessageDialog(
          HyperlinkPanel.this,
          message,
          title,
          JOptionPane.INFORMATION_MESSAGE);
      }
      else
      {
        Collection hyperlinks = HyperlinkPanel.this.treeTable.getSelectedUserObjects(
          false,
          Hyperlink.class);
        if (!hyperlinks.isEmpty())
        {
          HyperlinkPlugin hp = HyperlinkPlugin.getInstance();

          // The action is enabled only for exactly one selected hyperlink, but the loop assigns
          // every selected hyperlink with the fixed filter.
          Iterator iter = hyperlinks.iterator();
          while (iter.hasNext())
          {
            Hyperlink link = (Hyperlink) iter.next();

            hp.assignHyperlink(link, selection, HyperlinkFilter.FixedFilter.INSTANCE);
          }
        }
      }
    }
  }

  private final class UnAssignSelectionAction
    extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;

    protected UnAssignSelectionAction()
    {
      super(
        "UnAssignSelectionAction",
        HyperlinkPlugin.getInstance().getResources(),
        1);
    }

    @Override
    public void performAction(ActionEvent e)
    {
      // Mirrors the assign action, removing the basket components from each selected hyperlink
      // instead.
      Set<IComponent> selection = SelectionPlugin.getInstance().getSelection();

      if (selection.isEmpty())
      {
        String title = (String) getValue(Action.NAME);
        String message =
          HyperlinkPlugin.getInstance().getString("HyperlinkPanel.EmptySelectionBasket");

        JOptionPane.showMessageDialog(
          HyperlinkPanel.this,
          message,
          title,
          JOptionPane.INFORMATION_MESSAGE);
      }
      else
      {
        Collection hyperlinks = HyperlinkPanel.this.treeTable.getSelectedUserObjects(
          false,
          Hyperlink.class);
        if (!hyperlinks.isEmpty())
        {
          HyperlinkPlugin hp = HyperlinkPlugin.getInstance();

          Iterator iter = hyperlinks.iterator();
          while (iter.hasNext())
          {
            Hyperlink link = (Hyperlink) iter.next();

            // Unassigns with the same fixed filter that the assign action uses.
            hp.unassignHyperlink(link, selection, HyperlinkFilter.FixedFilter.INSTANCE);
          }
        }
      }
    }
  }

  private final class RemoveHyperlinkAction
    extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;

    protected RemoveHyperlinkAction()
    {
      super(
        "RemoveHyperlinkAction",
        HyperlinkPlugin.getInstance().getResources(),
        1);
    }

    @Override
    public void performAction(ActionEvent e)
    {
      // Mixed selections are allowed: each element is dispatched by type, and any other type is
      // skipped.
      Vector<Object> hyperlinks = HyperlinkPanel.this.getSelectedHyperlinksAndHyperlinkTemplates();
      if (!hyperlinks.isEmpty())
      {
        HyperlinkPlugin plugin = HyperlinkPlugin.getInstance();
        for (Object hyperlink : hyperlinks)
        {
          if (hyperlink instanceof Hyperlink)
          {
            plugin.removeHyperlink((Hyperlink) hyperlink);
          }
          else if (hyperlink instanceof HyperlinkTemplate)
          {
            plugin.removeHyperlinkTemplate((HyperlinkTemplate) hyperlink);
          }
        }
      }
    }
  }

  private final class HyperlinkTreeCellRenderer
    extends ItemTreeCellRenderer
  {
    private static final long serialVersionUID = 1L;

    /**
     * The localised Ctrl+Click hint is read once here and appended to every hyperlink tooltip.
     */
    private final String ctrlClick;

    HyperlinkTreeCellRenderer()
    {
      this.ctrlClick =
        HyperlinkPlugin.getInstance().getString("HyperlinkPanel.CtrlClick");
    }
    
    /**
     * Order of precedence: templates get the plugin icon, then the panel's own icons apply, and
     * the superclass icon is used last.
     */
    @Override
    public Icon getObjectIcon(Object object)
    {
      if (object instanceof HyperlinkTemplate)
      {
        return HyperlinkPlugin.getInstance().getIcon();
      }

      Icon icon = HyperlinkPanel.this.getObjectIcon(object);
      return icon != null ? icon : super.getObjectIcon(object);
    }

    @Override
    public String getToolTipText()
    {
      // The tooltip describes the object under the mouse cursor, not the cell being rendered or
      // the selection.
      Object object = HyperlinkPanel.this.treeTable.getUserObjectAtMouseCursor();

      if (object instanceof Hyperlink)
      {
        Hyperlink hyperlink = (Hyperlink) object;
        String url = hyperlink.getUrl();
        return
          "<html>" + // Enable HTML tags
          "<a href=\"" + url + "\">" + hyperlink.getUrl() + "</a>" + // Add the hyperlink
          "<br>" + // Add a line break
          "<b>" + this.ctrlClick + "</b>" + // Add a short notification of Ctrl + Click usage
          "</html>"; // Close the HTML block
      }
      else if (object instanceof HyperlinkTemplate)
      {
        HyperlinkTemplate template = (HyperlinkTemplate) object;
        if (HyperlinkPanel.this instanceof HyperlinkAsLeafPanel)
        {
          Item item = ((HyperlinkAsLeafPanel) HyperlinkPanel.this).getCurrentItem();

          if (item instanceof SEntity)
          {
            SEntity entity = (SEntity) item;
            // A temporary Hyperlink is built only to produce the visible URL text, while the href
            // comes from template.getURL for the same entity.
            Hyperlink hyperlink = new Hyperlink(template, entity);

            return
              "<html>" + // Enable HTML tags
              "<a href=\"" + template.getURL(entity) + "\">" + hyperlink.getUrl() + "</a>" + // Add the hyperlink
              "<br>" + // Add a line break
              "<b>" + this.ctrlClick + "</b>" + // Add a short notification of Ctrl + Click usage
              "</html>"; // Close the HTML block
          }
        }
        else
        {
          // Outside the leaf panel there is no current entity, so the tooltip shows the template's
          // resource location when that resource exists.
          final Resource resource = template.getResource();

          if (resource != null && resource.exists())
          {
            return ResourceUtils.getPrettyLocation(resource, true, true);
          }
        }
      }

      // Used for every other object, and for a template whose entity or resource condition failed.
      return super.getToolTipText();
    }
  }

  /**
   * Only replace-all changes anything; find and single replace leave the model as it is.
   */
  private final class FindReplaceDialog
    extends AbstractFindReplaceDialog
  {
    private static final long serialVersionUID = 1L;

    public FindReplaceDialog()
    {
      super(
        HyperlinkPlugin.getInstance().getString("FindReplaceDialog.TITLE"),
        false,
        false,
        true);
    }

    public void init(Hyperlink link)
    {
      String url = link.getUrl();
      // Each call adds another entry to both combo boxes and selects it, so entries build up over
      // repeated runs.
      this.findComboBox.addItem(url);
      this.findComboBox.setSelectedItem(link.getUrl());
      this.replaceComboBox.addItem(url);
      this.replaceComboBox.setSelectedItem(link.getUrl());
    }

    @Override
    protected void find(String find, boolean matchCase)
    {
      // Not implemented
    }

    @Override
    protected void replace(String find, String replacement, boolean matchCase)
    {
      // Not implemented
    }

    /**
     * Scans every hyperlink in the current model, not just the selected ones, and counts only
     * links whose URL actually changes; a null replacement is skipped. Example: with 5 links where
     * getReplacedString changes 2 URLs and returns the same string for 3, the result is 2. With no
     * current model the result is 0.
     */
    @Override
    protected int replaceAll(String find, String replacement, boolean matchCase)
    {
      int replaceCount = 0;
      ProductModelHandlingPlugin plugin = ProductModelHandlingPlugin.getInstance();
      SModel model = plugin.getCurrentModel();
      HashSet<Hyperlink> modifiedLinks = new HashSet<Hyperlink>();

      if (model != null)
      {
        for (Hyperlink link : model.findAll(Hyperlink.class))
        {
          String url = link.getUrl();
          String newUrl = getReplacedString(url);
          
          if (newUrl != null && !url.equals(newUrl))
          {
            link.setUrl(newUrl);
            ++replaceCount;
            modifiedLinks.add(link);
          }
        }

        // The plugin's model-modified flag is set only when at least one URL changed.
        if (replaceCount > 0)
        {
          plugin.setModelModified(false);
        }
      }

      return replaceCount;
    }
  }
}
