/*
 * Displays the results of checking one Constraint as a SwingX tree table of issues, their
 * components and information nodes, and turns the user's row selection into problem states,
 * components and zoom targets. setConstraint hands the constraint and the item filter to the
 * model, which builds the rows; the constructor wires renderers, a header with tooltips, a
 * related-problem highlighter and one mouse adapter that also listens to selection changes. Every
 * selection helper reads the node in column 0 of each selected row: a Problem state is taken as
 * is, an Entity row is resolved through its parent Problem's component state, and
 * InformationComponentsTreeTableNode rows are left out. enableActions, showSelectedInfo and the
 * zoom methods build on these helpers to drive the ConstraintResultsPanel actions, the issue
 * details view, the component viewer and the 3D camera.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.IconHeaderRenderer;
import com.renlerex.saf.core.ui.SafTreeTable;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkTableCellRenderer;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.presentationplugin.IssueDetailsView;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.vecmath.Point3d;

import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableModel;

public class ConstraintTreeTable extends SafTreeTable
{
  private static final long serialVersionUID = 1L;
  private final Color LIGHT_BLUE_COLOR = new Color(165, 210, 255); // highlight color for related
                                                                   // problems
  private Constraint constraint = null;
  /**
   * Package-visible and typed as ConstraintTreeTableModel so setConstraint can rebuild rows
   * through it directly, without casting getTreeTableModel().
   */
  final ConstraintTreeTableModel model;
  private final ItemTreeCellRenderer itemRenderer = new ItemTreeCellRenderer();
  /**
   * Loaded once per table from the resource path named in the plugin's bundle;
   * IssueTreeCellRenderer gives it to every InformationComponentsTreeTableNode row.
   */
  private final ImageIcon informationIcon = new ImageIcon(CheckingPlugin.class.getResource(CheckingPlugin.getInstance()
      .getResources().getString("ConstraintTreeTable.INFORMATION.ICON")));
  /**
   * Passed to the model on every setConstraint call, so it decides which components appear each
   * time rows are rebuilt.
   */
  private final ItemFilter filter;
  /**
   * The panel whose actions enableActions switches on and off; the mouse adapter also receives it.
   */
  public final ConstraintResultsPanel resultsPanel;

  /**
   * Creates an instance of ConstraintTreeTable.
   * @param filter Filter used for filtering out unwanted components
   * @param resultsPanel the panel whose actions this table controls
   */
  ConstraintTreeTable(final ItemFilter filter, final ConstraintResultsPanel resultsPanel)
  {
    // setting highlighting of related problems of the selected rows (unselected rows only)
    HighlightPredicate pred = new HighlightPredicate()
    {
      // Selected rows are never highlighted, so the selection colour always wins; an unselected
      // row turns light blue when its problem is related to any selected problem.
      public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
      {
        if (!adapter.isSelected())
        {
          IObjectTreeTableNode node = (IObjectTreeTableNode) getValueAt(adapter.row, 0);
          return isRelatedProblemSelected(node);
        }
        return false;
      }
    };
    // Paints the matching rows with a light blue background and white text.
    addHighlighter(new ColorHighlighter(pred, LIGHT_BLUE_COLOR, Color.white));

    this.resultsPanel = resultsPanel;
    this.filter = filter;

    // A single handler serves as mouse, mouse-motion and list-selection listener, so clicks,
    // hovering and selection changes all reach the same object.
    RuleTreeTableMouseAdapter treeMouseHandler = new RuleTreeTableMouseAdapter(resultsPanel, this);
    addMouseListener(treeMouseHandler);
    addMouseMotionListener(treeMouseHandler);

    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    getSelectionModel().addListSelectionListener(treeMouseHandler);

    // The column model is created from the tree table model, so the model must be set before
    // columns 0 to 2 are configured below.
    model = new ConstraintTreeTableModel();
    setTreeTableModel(model);
    // Replace the default table header to provide column tooltips
    setTableHeader(new CustomTableHeader(this));
    // With the root hidden, its children appear as the top-level rows.
    setRootVisible(false);

    ResourceBundle res = CheckingPlugin.getInstance().getResources();

    ImageIcon snapshotIcon = new ImageIcon(CheckingPlugin.class.getResource(res
        .getString("ConstraintTreeTable.SNAPSHOT.ICON")));
    ImageIcon graySnapshotScaleIcon = new ImageIcon(CheckingPlugin.class.getResource(res
        .getString("ConstraintTreeTable.SNAPSHOT_GRAYSCALE.ICON")));
    Icon hyperlinkIcon = HyperlinkPlugin.getInstance().getView().getIcon();

    setCellRenderer(new IssueTreeCellRenderer());
    // The viewpoint renderer is chosen by the column class IssueViewpoint, but it reads the cell
    // value itself as a Boolean.
    setDefaultRenderer(Hyperlink.class, new HyperlinkTableCellRenderer());
    setDefaultRenderer(IssueViewpoint.class, new ViewpointCellRenderer(snapshotIcon,
        graySnapshotScaleIcon));

    TableColumnModel tcm = getColumnModel();

    // The header icons follow the tooltip order in CustomTableHeader: column 0 has no icon, column
    // 1 is the hyperlink column and column 2 the viewpoint column.
    tcm
        .getColumn(0)
        .setHeaderRenderer(new IconHeaderRenderer(getTableHeader(), null));
    tcm.getColumn(2).setHeaderRenderer(
        new IconHeaderRenderer(getTableHeader(), snapshotIcon));
    tcm.getColumn(1).setHeaderRenderer(
        new IconHeaderRenderer(getTableHeader(), hyperlinkIcon));

    // Set the hyperlink and viewpoint columns to a fixed size.
    setColumnWidth(1, 21, true);
    setColumnWidth(2, 21, true);
  }


  /**
   * Indicates if some node's related problems are selected. This method is used to highlight
   * related problems when they are related by parent-child relation and can be thus selected from
   * different rows.
   * @param node The node to be inspected
   * @return <code>true</code> if its related problems are selected, <code>false</code> otherwise.
   */
  private boolean isRelatedProblemSelected(IObjectTreeTableNode node)
  {
    // Information nodes are never highlighted. An Entity row has no state object of its own, so
    // the model looks up its component problem state, making it comparable with the states that
    // getSelectedPsis returns.
    if (node != null && !(node instanceof InformationComponentsTreeTableNode))
    {
      Object psi = node.getUserObject();
      if (psi instanceof Entity)
      {
        psi = ((ConstraintTreeTableModel) getTreeTableModel()).getComponentProblemState(node);
      }
      // This runs for every unselected row that is painted, and each selected state recomputes its
      // related set, so the cost grows with visible rows times selection size.
      ArrayList<?> selectedIssues = getSelectedPsis(false);
      for (Object obj : selectedIssues)
      {
        if (obj instanceof ProblemStateInterface)
        {
          ProblemStateInterface p = (ProblemStateInterface) obj;
          // A match is found through the collection's contains check, so one shared related
          // problem between a selected row and this row is enough.
          Collection<ProblemStateInterface> allRelatedProblems = Issue.getAllRelatedProblems(p);
          if (allRelatedProblems.contains(psi))
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static final class CustomTableHeader extends JXTableHeader
  {
    private static final long serialVersionUID = 1L;
    /**
     * Indexed by model column: 0 is the issue column, 1 the hyperlink column and 2 the viewpoint
     * column.
     */
    private static final String columnToolTips[] = {
        CheckingPlugin.getInstance().getString("ConstraintTreeTable.Issue.Tooltip"),
        CheckingPlugin.getInstance().getString("ConstraintTreeTable.Hyperlink.Tooltip"),
        CheckingPlugin.getInstance().getString("ConstraintTreeTable.Viewpoint.Tooltip"), };

    private CustomTableHeader(IObjectTreeTable treeTable)
    {
      super(treeTable.getColumnModel());
      // Links the header to the table, so column widths and painting follow the table.
      setTable(treeTable);
      setReorderingAllowed(false);
    }

    @Override
    public String getToolTipText(MouseEvent e)
    {
      String tip = null;
      int index = columnModel.getColumnIndexAtX(e.getPoint().x);
      // The view index is mapped to a model index, so each tooltip stays with its column even if
      // the view order differs from the model order.
      int realIndex = columnModel.getColumn(index).getModelIndex();
      // A model column past the array end shows no tooltip, because null is returned.
      if (realIndex >= 0 && realIndex < columnToolTips.length)
      {
        tip = columnToolTips[realIndex];
      }
      return tip;
    }
  }


  /**
   * Uses the given constraint in this panel.
   * @param constraint constraint to be used
   */
  public final void setConstraint(Constraint constraint)
  {
    // Selection is cleared only when a different constraint object is set; setting the same
    // instance again keeps the selection while the model rebuilds its rows with the current
    // filter.
    if (constraint != this.constraint)
    {
      clearSelection();
    }
    this.constraint = constraint;
    model.setConstraint(constraint, filter);

    repaint();
  }


  /**
   * Returns the constraint that is used in this panel.
   * @return the constraint that is used in this panel.
   */
  public Constraint getConstraint()
  {
    return constraint;
  }


  /**
   * Gets the {@link ProblemStateInterface} from the tree cell below the mouse pointer
   * @param p The mouse pointer position
   * @return The ProblemStateInterface associated with the given position.
   */
  public ProblemStateInterface getPointedProblemStateInterface(Point p)
  {
    ProblemStateInterface psi = null;
    // Three outcomes: a non-information node holding a state returns that state, an Entity node
    // returns its parent Problem's component state, and anything else returns null.
    int row = rowAtPoint(p);
    IObjectTreeTableNode node = (IObjectTreeTableNode) getValueAt(row, 0);
    if (node != null)
    {
      Object userObject = node.getUserObject();
      if (userObject instanceof ProblemStateInterface &&
          !(node instanceof InformationComponentsTreeTableNode))
      {
        psi = (ProblemStateInterface) userObject;
      }
      else if (userObject instanceof Entity)
      {
        // An Entity row is expected to sit directly under a node whose user object is a Problem;
        // the cast relies on that.
        IObjectTreeTableNode dmtn = (IObjectTreeTableNode) node.getParent();
        Problem problem = (Problem) dmtn.getUserObject();
        psi = problem.getComponentState((Entity) userObject);
      }
    }
    return psi;
  }


  /**
   * Gets the single selected {@link ProblemStateInterface} [if any]
   * @param getSelected if true, the first selected row is used even when several rows are
   *          selected
   * @return The selected ProblemStateInterface or null if there is no single selection.
   */
  ProblemStateInterface getSingleSelectedProblemStateInterface(boolean getSelected)
  {
    ProblemStateInterface psi = null;
    int row = -1;
    // With getSelected false, exactly one row must be selected: with rows 3 and 5 selected the
    // result is null. With getSelected true, the first selected row, here row 3, is resolved.
    if ((getSelected) || (getSelectedRowCount() == 1))
    {
      row = getSelectedRow();
    }
    if (row >= 0)
    {
      IObjectTreeTableNode node = (IObjectTreeTableNode) getValueAt(row, 0);
      Object userObject = node.getUserObject();
      if (userObject instanceof ProblemStateInterface &&
          !(node instanceof InformationComponentsTreeTableNode))
      {
        psi = (ProblemStateInterface) userObject;
      }
      else if (userObject instanceof Entity)
      {
        IObjectTreeTableNode dmtn = (IObjectTreeTableNode) node.getParent();
        Problem problem = (Problem) dmtn.getUserObject();
        psi = problem.getComponentState((Entity) userObject);
      }
    }
    return psi;
  }


  /**
   * Gathers the leaf states below every selected row into one list; a state can be added more than
   * once when a row and its own descendant are both selected.
   */
  ArrayList<ProblemStateInterface> getSelectedPsiLeaves()
  {
    int[] rows = getSelectedRows();
    ArrayList<ProblemStateInterface> leaves = new ArrayList<ProblemStateInterface>();
    for (int i = 0; i < rows.length; i++)
    {
      IObjectTreeTableNode node = (IObjectTreeTableNode) getValueAt(rows[i], 0);
      collectPsiLeaves(node, leaves);
    }
    return leaves;
  }


  /**
   * Walks the whole tree depth first and, for each node whose user object is this exact instance
   * (compared by ==), appends its leaf states to the caller's collection. If the model is not a
   * DefaultTreeTableModel with an IObjectTreeTableNode root, the collection is left unchanged.
   */
  void getPsiLeavesOf(ProblemStateInterface psi, Collection<ProblemStateInterface> leaves)
  {
    TreeTableModel treeTableModel = getTreeTableModel();
    if ((treeTableModel instanceof DefaultTreeTableModel) &&
        (treeTableModel.getRoot() instanceof IObjectTreeTableNode))
    {
      IObjectTreeTableNode node = (IObjectTreeTableNode) treeTableModel.getRoot();

      Enumeration<TreeNode> enu = node.depthFirstEnumeration();

      while (enu.hasMoreElements())
      {
        TreeNode element = enu.nextElement();
        if (element instanceof IObjectTreeTableNode)
        {
          IObjectTreeTableNode abstractTreeTableNode = (IObjectTreeTableNode) element;
          Object userObject = abstractTreeTableNode.getUserObject();
          if (userObject == psi)
          {
            collectPsiLeaves(abstractTreeTableNode, leaves);
          }
        }
      }
    }
  }


  /**
   * Collect the leaves below a node
   * @param leaves : Results
   */
  private void collectPsiLeaves(IObjectTreeTableNode node, Collection<ProblemStateInterface> leaves)
  {
    // At a leaf, an Entity yields its parent Problem's component state and a Problem yields
    // itself; any other leaf object adds nothing.
    if (node.isLeaf())
    {
      Object obj = node.getUserObject();
      ProblemStateInterface psi = null;
      if (obj instanceof Entity)
      {
        IObjectTreeTableNode dmtn = (IObjectTreeTableNode) node.getParent();
        Problem problem = (Problem) dmtn.getUserObject();
        psi = problem.getComponentState((Entity) obj);
      }
      else if (obj instanceof Problem)
      {
        psi = (ProblemStateInterface) obj;
      }
      if (psi != null)
      {
        leaves.add(psi);
      }
    }
    else if (!(node instanceof InformationComponentsTreeTableNode))
    {
      // Children of information nodes are never visited, so components listed for information do
      // not count as leaves.
      Enumeration enu = node.children();
      while (enu.hasMoreElements())
      {
        IObjectTreeTableNode child = (IObjectTreeTableNode) enu.nextElement();
        collectPsiLeaves(child, leaves);
      }
    }
  }


  /**
   * Returns the states of the selected rows with no snapshot filter and no replacement by parent
   * issues; with onlyWithViewpoint true, only states that have a viewpoint are kept.
   */
  public ArrayList<ProblemStateInterface> getSelectedPsis(boolean onlyWithViewpoint)
  {
    return getSelectedPsis(onlyWithViewpoint, false, false);
  }


  private ArrayList<ProblemStateInterface> getSelectedPsis(boolean onlyWithViewpoint,
      boolean onlyWithSnapshot, boolean returnParents)
  {
    ArrayList<ProblemStateInterface> psiList = new ArrayList<ProblemStateInterface>();
    int[] rows = getSelectedRows();
    for (int i = 0; i < rows.length; i++)
    {
      IObjectTreeTableNode node = (IObjectTreeTableNode) getValueAt(rows[i], 0);
      Object obj = node != null ? node.getUserObject() : null;
      // Entity rows are turned into their parent Problem's component state; information rows and
      // rows whose object is not a state produce nothing.
      if (obj instanceof Entity)
      {
        IObjectTreeTableNode dmtn = (IObjectTreeTableNode) node.getParent();
        Problem problem = (Problem) dmtn.getUserObject();
        obj = problem.getComponentState((Entity) obj);
      }
      else if (!(node instanceof InformationComponentsTreeTableNode))
      {
        if (!(obj instanceof ProblemStateInterface))
        {
          obj = null;
        }
      }
      else
      {
        obj = null;
      }
      if (obj != null)
      {
        ProblemStateInterface psi = (ProblemStateInterface) obj;
        // When returnParents is set, each state is replaced by its parent issue if it has one. The
        // list is not deduplicated, so two selected children of one issue add that issue twice.
        if (returnParents)
        {
          ProblemStateInterface parent = Problem.getParentIssue(psi);
          if (parent != null)
          {
            psi = parent;
          }
        }
        // onlyWithSnapshot matters only together with onlyWithViewpoint: (true, true) keeps states
        // whose viewpoint has a snapshot, while (false, true) keeps every state.
        if (!onlyWithViewpoint || (psi.getIssueViewpoint() != null &&
            (!onlyWithSnapshot || (psi.getIssueViewpoint().hasSnapshot()))))
        {
          psiList.add(psi);
        }
      }
    }
    return psiList;
  }


  /**
   * Recursively runs below the node and collects all objects in the subtree to a result set.
   */
  @SuppressWarnings("unchecked")
  private void select(MutableTreeTableNode node, HashSet<IComponent> result)
  {
    // A group adds every Entity related to it through Groups, and an Entity adds itself. The
    // HashSet ignores a component reached both through its group and through a child row.
    Object value = node.getUserObject();
    if (value instanceof SGroup)
    { // group component
      SGroup group = (SGroup) value;
      // select components in this group
      result.addAll(group.getRelated(Groups.class, Entity.class));
    }
    else if (value instanceof Entity)
    { // simple component
      result.add((Entity) value);
    }
    // run through children
    for (Enumeration<? extends MutableTreeTableNode> children = node.children(); children.hasMoreElements();)
    {
      MutableTreeTableNode childNode = children.nextElement();
      // Information children are skipped, so the components they list are not collected.
      if (!(childNode instanceof InformationComponentsTreeTableNode))
      {
        // this is not info node
        select(childNode, result);
      }
    }
  }


  /**
   * Gets all components that are related to the selected PSI. If a group is selected, all objects
   * in the group (subtree is included) are selected.
   */
  public HashSet<IComponent> getSelectedEntities()
  {
    // The information check in select applies only to children, so a selected information row
    // still contributes its own user object if that object is a group or an entity.
    int[] rows = getSelectedRows();
    HashSet<IComponent> result = new HashSet<IComponent>();
    for (int i = 0; i < rows.length; i++)
    {
      IObjectTreeTableNode node = (IObjectTreeTableNode) getValueAt(rows[i], 0);
      select(node, result);
    }
    return result;
  }


  /**
   * Show information about selected table issue: in component viewer and in the
   * IssueDetailsViewPanel.
   */
  @SuppressWarnings("unchecked")
  public void showSelectedInfo()
  {
    // Only the first selected row drives the component viewer: an information row clears the
    // viewer, and an IObject is highlighted in it.
    int firstRow = getSelectedRow();
    IssueDetailsView view = PresentationPlugin.getInstance().getIssueDetailsView();
    if (firstRow >= 0)
    {
      IObjectTreeTableNode node = (IObjectTreeTableNode) getValueAt(firstRow, 0);
      if (node instanceof InformationComponentsTreeTableNode)
      {
        // Clear view
        ComponentViewerPlugin.getInstance().clearView();
      }
      else
      {
        Object rowValue = node.getUserObject();
        if (rowValue instanceof IObject)
        {
          // If a component is selected, forward this to componentviewerplugin for highlighting.
          ComponentViewerPlugin.getInstance().viewComponent((IObject) rowValue, false);
          // show details about this component
          IObjectTreeTableNode parentNode = (IObjectTreeTableNode) node.getParent();
          if (parentNode != null)
          {
            Object object = parentNode.getUserObject();
            if (object instanceof Problem && rowValue instanceof IComponent)
            {
              rowValue = ((Problem) object).getComponentState((Entity) rowValue);
            }
          }
        }
        // The details panel is filled only while it is visible. It receives the parent issues of
        // the selected rows, keeping those whose viewpoint has a snapshot.
        if (view.isVisible())
        {
          // Show the parent issues of the selected rows that have a snapshot.
          ArrayList<ProblemStateInterface> selectedPsis = getSelectedPsis(true, true, true);
          view.getIssueDetailsViewPanel().setProblemStateInterfaces(selectedPsis.toArray(new ProblemStateInterface[selectedPsis.size()]));
        }
        
      }
    }
    else
    {
      // With no selection, the details panel is cleared even when it is hidden.
      view.getIssueDetailsViewPanel().setProblemStateInterfaces(null);
    }
  }


  /**
   * Zooms to selected components.
   */
  public void zoomToSelectedComponents()
  {
    // The constraint fills these two corners when it can compute a box around the selected
    // problems.
    Point3d minPoint = new Point3d();
    Point3d maxPoint = new Point3d();
    
    Collection<Problem> selectedProblems = getSelectedUserObjects(false, Problem.class);
    // The box is tried first; when no Problem is selected or getZoomBox returns false, the camera
    // looks at the selected components instead. A constraint must be set whenever Problem rows are
    // selected, because it is dereferenced here.
    if (!selectedProblems.isEmpty() && constraint.getZoomBox(selectedProblems, minPoint, maxPoint))
    {
      Java3dPlugin.getInstance().getCamera().lookAtBox(minPoint, maxPoint, true);
    }
    else
    {
      HashSet<IComponent> componentSet = getSelectedEntities();
      Java3dPlugin.getInstance().getCamera().lookAtComponents(componentSet, true);
    }
  }


  /**
   * Shows the viewpoint of the single selected row and returns true; it returns false when several
   * rows or none are selected, or when the state has no viewpoint.
   */
  public boolean zoomToSelectedViewpoint()
  {
    ProblemStateInterface psi = getSingleSelectedProblemStateInterface(false);
    if (psi != null)
    {
      IssueViewpoint ivp = psi.getIssueViewpoint();
      if (ivp != null)
      {
        ivp.show();
        return true;
      }
    }
    return false;
  }


  /**
   * Enables actions for current selection.
   */
  public void enableActions()
  {
    // Information rows are excluded, and Entity rows arrive as component states.
    ArrayList<ProblemStateInterface> selectedPsis = getSelectedPsis(false);
    
    boolean hasDetails = false;
    boolean canZoomed = false;
    // Each state is reduced to its parent issue, and the set removes duplicates. For example, two
    // components selected under one issue count as one issue, so that issue's viewpoint is
    // checked.
    HashSet<ProblemStateInterface> psis = new HashSet<ProblemStateInterface>(selectedPsis.size());
    for (ProblemStateInterface psi : selectedPsis)
    {
      ProblemStateInterface parentIssue = Issue.getParentIssue(psi);
      if (parentIssue == null)
      {
        psis.add(psi);
      }
      else
      {
        psis.add(parentIssue);
      }
    }
    // The details action and the zoom-to-viewpoint action depend on exactly one top-level issue
    // being selected.
    if (psis.size() == 1)
    {
      ProblemStateInterface psi = psis.iterator().next();
      IssueViewpoint vp = psi.getIssueViewpoint();
      if (vp != null)
      {
        hasDetails = vp.hasSnapshot() || vp.hasComments();
        canZoomed = vp.hasAnimationKeyFrame() && vp.hasVisualization();
      }
    }
    ConstraintResultsPanel rrp = resultsPanel;
    // Most actions need at least one component, including members of selected groups; zoom to
    // viewpoint depends only on canZoomed.
    boolean isEnabled = !getSelectedEntities().isEmpty();
    
    rrp.getHighlightRejectedComponentAction().setEnabled(isEnabled);
    rrp.getZoomRejectedComponentAction().setEnabled(isEnabled);
    rrp.getSectionAction().setEnabled(isEnabled);
    rrp.getAddComponentsToSelectionAction().setEnabled(isEnabled);
    rrp.getRemoveComponentFromSelectionAction().setEnabled(isEnabled);
    rrp.getSetComponentsToSelectionAction().setEnabled(isEnabled);
    rrp.getResultDetailsAction().setEnabled(isEnabled && hasDetails);
    rrp.getAddViewpointAction().setEnabled(isEnabled);
    rrp.getMarkUnhandledAction().setEnabled(isEnabled);
    rrp.getZoomToViewpointAction().setEnabled(canZoomed);
  }


  /**
   * This class is a cell renderer for viewpoint cell of the component tree.
   */
  private class ViewpointCellRenderer extends DefaultTableCellRenderer
  {
    private static final long serialVersionUID = 1L;
    private final Icon viewpointIcon;
    private final Icon viewpointIconGrayScale;


    private ViewpointCellRenderer(Icon viewpointIcon, Icon viewpointIconGrayScale)
    {
      this.viewpointIcon = viewpointIcon;
      this.viewpointIconGrayScale = viewpointIconGrayScale;
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
      // TRUE shows the coloured snapshot icon, FALSE on a collapsed row shows the grey icon, and
      // an expanded FALSE row or any other value shows no icon.
      if (Boolean.TRUE.equals(value))
      {
        setIcon(viewpointIcon);
      }
      else if (Boolean.FALSE.equals(value) && !((JXTreeTable) table).isExpanded(row))
      {
        setIcon(viewpointIconGrayScale);
      }
      else
      {
        setIcon(null);
      }
      // The value is passed to the superclass as null, so the cell shows only the icon and no
      // text.
      return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    }
  }

  /**
   * This class is a cell renderer for the main column showing the issue hierarchy.
   */
  private class IssueTreeCellRenderer extends DefaultTreeCellRenderer
  {

    private static final long serialVersionUID = 1L;

    private final Font plainFont;
    private final Font boldFont;

    private IssueTreeCellRenderer()
    {
      // Both fonts come from a default JLabel font, so they match the look and feel, and they are
      // made only once.
      JLabel dummy = new JLabel();
      plainFont = dummy.getFont().deriveFont(Font.PLAIN);
      boldFont = dummy.getFont().deriveFont(Font.BOLD);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      // The renderer component is reused for every row, so the font is reset first; otherwise the
      // bold font of an unread row would carry over to the next.
      setFont(plainFont);
      IObjectTreeTableNode node = (IObjectTreeTableNode) value;
      Object userObject = node.getUserObject();
      IObjectTreeTableNode parentNode = (IObjectTreeTableNode) node.getParent();
      Object parentValue = parentNode != null ? parentNode.getUserObject() : null;
      Icon icon = null;
      if (node instanceof InformationComponentsTreeTableNode)
      {
        icon = informationIcon;
      }
      else if (userObject instanceof ProblemStateInterface)
      {
        ProblemStateInterface psi = (ProblemStateInterface) userObject;
        DecisionState state = psi.getDecisionState();
        if (state == DecisionState.ACCEPTED || state == DecisionState.REJECTED)
        {
          // Accepted or rejected states show the decision icon; a ProblemCategory uses the folder
          // variant.
          icon = userObject instanceof ProblemCategory ? state.getFolderIcon() : state.getIcon();
        }
        else
        {
          IssueSeverity severity;
          // An undecided state takes the first severity for which hasState reports an undefined
          // decision, checking MAJOR and then NORMAL, and falls back to MINOR even if neither
          // matches.
          if (psi.hasState(IssueSeverity.MAJOR, DecisionState.UNDEFINED))
          {
            severity = IssueSeverity.MAJOR;
          }
          else if (psi.hasState(IssueSeverity.NORMAL, DecisionState.UNDEFINED))
          {
            severity = IssueSeverity.NORMAL;
          }
          else
          {
            severity = IssueSeverity.MINOR;
          }
          icon = userObject instanceof ProblemCategory ? severity.getCategoryIcon() : severity
              .getIcon();
        }
        // Unread states are shown in bold.
        if (!psi.getReadState())
        {
          setFont(boldFont);
        }
      }
      else if (userObject instanceof Entity)
      {
        Entity entity = (Entity) userObject;
        // The item icon for the component; under a Problem, a decision icon (or, if undecided, the
        // severity icon) is joined in front of it as a CompoundIcon.
        icon = itemRenderer.getObjectLeafIcon(entity);

        // add also status icon
        if (parentValue instanceof Problem)
        {
          Icon stateSeverityIcon = null;
          ProblemStateInterface state = ((Problem) parentValue).getComponentState(entity);
          DecisionState decisionState = ((Problem) parentValue).getDecisionState(entity);
          IssueSeverity severity = state.getSeverity();
          if (decisionState == DecisionState.ACCEPTED || decisionState == DecisionState.REJECTED)
          {
            stateSeverityIcon = decisionState.getIcon();
          }
          else if (severity != null)
          {
            stateSeverityIcon = severity.getIcon();
          }
          if (stateSeverityIcon != null)
          {
            icon = new CompoundIcon(stateSeverityIcon, icon);
          }
        }
      }
      // The same icon is used for the open, closed and leaf states, so expanding a row never
      // changes it; rows that match no case get no icon.
      setOpenIcon(icon);
      setClosedIcon(icon);
      setLeafIcon(icon);
      return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }
  }
}
