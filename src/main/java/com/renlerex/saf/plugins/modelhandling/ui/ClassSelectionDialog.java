/*
 * Shows an OK/Cancel dialog with a one-column tree table for picking entity classes grouped by
 * building-industry domain, optionally preceded by an "any entity" row, a type row and a
 * containers group. The table is built lazily: getTreeTable wraps a DomainTreeTableModel whose
 * RootNode creates the top-level nodes from the constructor flags, and DomainNode and
 * ContainerNode expand into sorted ClassNode leaves. Callers read the result through getSelected,
 * getSelectedDomains or getSelectedClasses, each mapping selected rows back to nodes through
 * column 0. KeySelector adds first-letter jumping that cycles through matching classes, and Enter
 * or a double-click on a leaf confirms the dialog.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.core.ui.SafTreeTable;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Selection dialog for selecting an entity (building model object) class.
 */
public class ClassSelectionDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Domains shown under the hidden root; RootNode.getChildren creates one DomainNode per entry,
     * in array order.
     */
    private final BuildingIndustryDomains[] domains;

    /**
     * Controls the containers group: None omits it, All_Containers lists every container class,
     * and Classifiable_Containers lists only the classifiable ones (see
     * ContainerNode.getChildren).
     */
    public static enum ContainerOption
    {
        All_Containers,
        Classifiable_Containers,
        None
    }

    private SafTreeTable treeTable = null;
    private DomainTreeTableModel treeTableModel = null;
    private JScrollPane treeTableScrollPane = null;
    private final boolean multiSelect;
    private final boolean includeAny;
    private final boolean includeType;
    private final ContainerOption containerOption;

    /**
     * Static because it is evaluated as the argument to super(...), before any instance field is
     * assigned; the flag selects between the single and multi title resource keys.
     */
    private static String getTitle(boolean multi)
    {
        ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
        return res.getString(multi ? "ClassSelectionDialog.MULTI_TITLE" : "ClassSelectionDialog.SINGLE_TITLE");
    }

    /**
     * Uses all domains, includes the "any entity" row, and omits the containers group and the type
     * row.
     */
    public ClassSelectionDialog(boolean multiSelect)
    {
        this(BuildingIndustryDomains.getAllDomains(), multiSelect, true, ContainerOption.None, false);
    }

    public ClassSelectionDialog(boolean multiSelect, boolean includeAny)
    {
        this(BuildingIndustryDomains.getAllDomains(), multiSelect, includeAny, ContainerOption.None, false);
    }

    /**
     * Wraps the single domain in a one-element array so the rest of the dialog handles one domain
     * like many.
     */
    public ClassSelectionDialog(BuildingIndustryDomains domain, boolean multiSelect)
    {
        this(new BuildingIndustryDomains[] { domain }, multiSelect, true, ContainerOption.None, false);
    }

    public ClassSelectionDialog(BuildingIndustryDomains[] domains, boolean multiSelect)
    {
        this(domains, multiSelect, true, ContainerOption.None, false);
    }

    public ClassSelectionDialog(BuildingIndustryDomains[] domains, boolean multiSelect,
        boolean includeAny)
    {
        this(domains, multiSelect, includeAny, ContainerOption.None, false);
    }

    /**
     * Full constructor that all the others delegate to.
     */
    public ClassSelectionDialog(BuildingIndustryDomains[] domains,
                                boolean multiSelect,
                                boolean includeAny,
                                ContainerOption containerOption,
                                boolean includeType)
    {
        super(getTitle(multiSelect));

        // Fields are assigned before initialize() and getTreeTable() run, because the lazily built
        // table reads multiSelect for its selection mode and RootNode reads the include flags,
        // containerOption and domains when it creates its children.
        this.domains = domains;
        this.multiSelect = multiSelect;
        this.includeAny = includeAny;
        this.containerOption = containerOption;
        this.includeType = includeType;

        initialize();

        setFocusComponent(getTreeTable());
        setSize(240, 320);

        // Shows the next tip callout once the window is actually opened.
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                TipManager.showNextCallout(ClassSelectionDialog.this, true);
            }
        });
    }

    /**
     * Scans the selected rows in order and stops at the first row that yields a class: a type or
     * class row gives its own class, and a domain row gives the first entry of getDomainClasses
     * (the domain's own order, not the sorted display order), or is skipped if the domain has no
     * classes. Returns null if no row yields a class.
     */
    public Class<?> getSelected()
    {
        Class<?> result = null;

        int[] rows = getTreeTable().getSelectedRows();
        for (int i = 0; i < rows.length; ++i)
        {
            IObjectTreeTableNode node = (IObjectTreeTableNode) getTreeTable().getValueAt(rows[i], 0);
            if (node instanceof TypeNode)
            {
                TypeNode typeNode = (TypeNode) node;
                result = (Class) typeNode.getUserObject();
                break;
            }
            else if (node instanceof ClassNode)
            {
                ClassNode classNode = (ClassNode) node;
                result = (Class) classNode.getUserObject();
                break;
            }
            else if (node instanceof DomainNode)
            {
                DomainNode domainNode = (DomainNode) node;
                BuildingIndustryDomains domain = (BuildingIndustryDomains) domainNode.getUserObject();
                Class<?>[] domainClasses = domain.getDomainClasses();
                if (domainClasses.length > 0)
                {
                    result = domainClasses[0];
                    break;
                }
            }
            else if (node instanceof ContainerNode)
            {
                ContainerNode containerNode = (ContainerNode) node;
                TreeTableNode childNode = containerNode.getChildAt(0);
                if (childNode instanceof ClassNode)
                {
                    ClassNode classNode = (ClassNode) childNode;
                    result = (Class) classNode.getUserObject();
                }
            }
        }

        return result;
    }

    /**
     * Collects the distinct domains behind the selection: a domain row adds itself and a class row
     * adds its parent domain; class rows under the root or the containers group add nothing. The
     * array order follows HashSet iteration and is not sorted.
     */
    public BuildingIndustryDomains[] getSelectedDomains()
    {
        HashSet<BuildingIndustryDomains> result = new HashSet<BuildingIndustryDomains>();

        int[] rows = getTreeTable().getSelectedRows();
        for (int i = 0; i < rows.length; ++i)
        {
            IObjectTreeTableNode node = (IObjectTreeTableNode) getTreeTable().getValueAt(rows[i], 0);
            if (node instanceof DomainNode)
            {
                DomainNode domainNode = (DomainNode) node;
                BuildingIndustryDomains domain = (BuildingIndustryDomains) domainNode.getUserObject();

                result.add(domain);
            }
            else if (node instanceof ClassNode)
            {
                TreeTableNode parent = node.getParent();
                if (parent instanceof DomainNode)
                {
                    result.add((BuildingIndustryDomains) parent.getUserObject());
                }
            }
        }

        return result.toArray(new BuildingIndustryDomains[result.size()]);
    }

    /**
     * Returns the union of all selected classes: a class row adds its class, a domain row adds
     * every class of the domain, and a container row adds every container class it lists; type
     * rows are ignored. For example, selecting domain D with classes {A, B} together with the row
     * for B yields [A, B], because the set drops the duplicate and the result is sorted by class
     * name.
     */
    public Class<? extends Entity>[] getSelectedClasses()
    {
        HashSet<Class<? extends Entity>> result = new HashSet<Class<? extends Entity>>();

        int[] rows = getTreeTable().getSelectedRows();
        for (int i = 0; i < rows.length; ++i)
        {
            IObjectTreeTableNode node = (IObjectTreeTableNode) getTreeTable().getValueAt(rows[i], 0);

            if (node instanceof ClassNode)
            {
                ClassNode classNode = (ClassNode) node;
                result.add((Class<? extends Entity>) classNode.getUserObject());
            }
            else if (node instanceof DomainNode)
            {
                DomainNode domainNode = (DomainNode) node;
                BuildingIndustryDomains domain = (BuildingIndustryDomains) domainNode.getUserObject();

                Class<? extends Entity>[] domainClasses = domain.getDomainClasses();
                for (int j = 0; j < domainClasses.length; ++j)
                {
                    result.add(domainClasses[j]);
                }
            }
            else if (node instanceof ContainerNode)
            {
                ContainerNode containerNode = (ContainerNode) node;

                // getChildren yields raw user objects rather than nodes, so each one is checked
                // for being a Class before it is added.
                for (Object childUserObject : containerNode.getChildren())
                {
                    if (childUserObject instanceof Class<?>)
                    {
                        result.add((Class<? extends Entity>) childUserObject);
                    }
                }
            }
        }

        // A raw Class array is needed here because Java cannot create a generic array directly.
        Class<? extends Entity>[] resultArray = result.toArray(new Class[result.size()]);
        Arrays.sort(resultArray, SEntity.getClassNameComparor());
        return resultArray;
    }

    @Override
    protected JComponent getCustomComponent()
    {
        return getTreeTableScrollPane();
    }

    /**
     * This method initializes treeTableScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getTreeTableScrollPane()
    {
        // Created once and reused, so the dialog embeds the same scroll pane and table on every
        // call.
        if (treeTableScrollPane == null)
        {
            treeTableScrollPane = Ui.createScrollPane(getTreeTable());
        }
        return treeTableScrollPane;
    }

    /**
     * Jumps to the next class whose localized name starts with the typed character. lastNodes
     * records the classes already visited for the current character, so repeated presses cycle
     * through the matches; when no unvisited match is left, the list is cleared and the search
     * wraps to the top. For example, with "Beam" and "Brick", pressing b selects Beam, then Brick,
     * then Beam again.
     */
    private final class KeySelector extends KeyAdapter
    {
        private final ArrayList<Object> lastNodes = new ArrayList<Object>();
        private String lastPrefix = "";

        @Override
        public void keyPressed(KeyEvent e)
        {
            String prefix = Character.toString(e.getKeyChar()).toLowerCase();

            // Typing a different character starts a new cycle, forgetting the classes visited for
            // the previous one.
            if (!lastPrefix.equals(prefix))
            {
                lastPrefix = prefix;
                lastNodes.clear();
            }

            // The path must start at the root to form a valid TreePath; getSelection appends nodes
            // as it descends and removes them when it backtracks, so on success the path runs from
            // the root to the match.
            ArrayList<TreeTableNode> path = new ArrayList<TreeTableNode>();
            path.add(treeTable.getRoot());
            boolean found = getSelection(prefix, (TreeTableNode) treeTable.getRoot(), path);
            // Nothing unvisited matched but earlier matches exist, so the visited list is cleared
            // and the search is repeated from the top to wrap around.
            if (!found && !lastNodes.isEmpty())
            {
                lastNodes.clear();
                found = getSelection(prefix, (TreeTableNode) treeTable.getRoot(), path);
            }
            if (found)
            {
                lastNodes.add(path.get(path.size() - 1).getUserObject());
                TreePath treePath = new TreePath(path.toArray());
                // Collapses all branches first, so that after selecting and scrolling, the
                // branches opened for earlier matches do not stay open.
                treeTable.collapseAll();
                treeTable.getTreeSelectionModel().setSelectionPath(treePath);
                treeTable.scrollPathToVisible(treePath);
            }

            // Enter confirms only when a row is selected; consuming the event keeps the table's
            // own Enter handling from also acting on it.
            if (e.getKeyCode() == KeyEvent.VK_ENTER && treeTable.getSelectedRowCount() > 0)
            {
                e.consume();
                okPressed();
            }
        }

        /**
         * Searches the tree depth-first in child order. A child whose user object is a Class is
         * tested against the prefix and the visited list, and any other child (domain or
         * containers group) is searched recursively. On a match it returns true and leaves the
         * path ending at that child.
         */
        private boolean getSelection(String prefix, TreeTableNode node, ArrayList<TreeTableNode> path)
        {
            boolean found = false;
            for (int i = 0; i < node.getChildCount(); ++i)
            {
                TreeTableNode child = node.getChildAt(i);

                path.add(child);
                if (child.getUserObject() instanceof Class)
                {
                    Class<?> clazz = (Class<?>) child.getUserObject();
                    String name = SEntity.getLocalizedClassName(clazz);
                    // Visited entries are compared by class rather than by node, so a class listed
                    // both in a domain and in the containers group counts as visited once.
                    if (name.toLowerCase().startsWith(prefix) && !lastNodes.contains(child.getUserObject()))
                    {
                        found = true;
                    }
                }
                else
                {
                    found = getSelection(prefix, child, path);
                }
                if (found) break;
                path.remove(path.size() - 1);
            }
            return found;
        }
    }

    /**
     * The hidden root. getChildren already returns finished nodes, so create passes each item
     * through unchanged, and sortChildren keeps the insertion order: the any row, the type row,
     * the containers group, then the domains.
     */
    private class RootNode extends IObjectTreeTableNode
    {
        public RootNode()
        {
            super("");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return (IObjectTreeTableNode) item;
        }

        @Override
        protected Object[] sortChildren(@SuppressWarnings("rawtypes") Collection children)
        {
            return children.toArray(new Object[children.size()]);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Collection getChildren()
        {
            ArrayList list = new ArrayList();

            if (includeAny) list.add(new ClassNode(Entity.class));
            if (includeType) list.add(new TypeNode(SType.class));
            if (containerOption != ContainerOption.None) list.add(new ContainerNode());

            if (domains.length == 1)
            {
                list.add(new DomainNode(domains[0]));
            }
            else
            {
                for (int i = 0; i < domains.length; ++i)
                {
                    list.add(new DomainNode(domains[i]));
                }
            }

            return list;
        }
    }

    /**
     * This method initializes treeTable
     *
     * @return com.renlerex.saf.core.ui.SafTreeTable
     */
    private SafTreeTable getTreeTable()
    {
        // Built once. The header is removed and the root hidden, so RootNode's children appear as
        // the top-level rows, and the selection mode follows multiSelect.
        if (treeTable == null)
        {
            treeTable = new SafTreeTable(getTreeTableModel());
            treeTable.setTableHeader(null);
            treeTable.setCellRenderer(new TreeRenderer());
            treeTable.setRootVisible(false);
            treeTable.setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
            treeTable.setTreeTableModel(getTreeTableModel());
            treeTable.addKeyListener(new KeySelector());
            treeTable.setTip(ProductModelHandlingPlugin.getInstance().getString("ClassSelectionDialog.TIP"), 100,
                new Point(25, 25));

            // A double-click confirms only on a leaf (a class or type row), so double-clicking a
            // domain or the containers group does not close the dialog. The row is read from the
            // selection, which the first press of the double-click has already set.
            treeTable.addMouseListener(new java.awt.event.MouseAdapter()
            {
                @Override
                public void mousePressed(java.awt.event.MouseEvent e)
                {
                    if (e.getClickCount() == 2)
                    {
                        int selectedRow = treeTable.getSelectedRow();
                        IObjectTreeTableNode node = (IObjectTreeTableNode) treeTable.getValueAt(selectedRow, 0);
                        if (node != null && node.isLeaf())
                        {
                            okPressed();
                        }
                    }
                }
            });
        }
        return treeTable;
    }

    /**
     * This method initializes treeTableModel
     *
     * @return DomainTreeTableModel
     */
    private DomainTreeTableModel getTreeTableModel()
    {
        // Created once with a RootNode as its root; getTreeTable passes this same model to the
        // table.
        if (treeTableModel == null)
        {
            treeTableModel = new DomainTreeTableModel();
            IObjectTreeTableNode root = new RootNode();
            treeTableModel.setRoot(root);
        }
        return treeTableModel;
    }

    /**
     * Its children are the domain's classes, wrapped in ClassNode by create and ordered by the
     * class-name comparator.
     */
    @SuppressWarnings("unchecked")
    private class DomainNode extends IObjectTreeTableNode
    {
        private DomainNode(BuildingIndustryDomains domain)
        {
            super(domain);
        }

        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new ClassNode((Class<?>) item);
        }

        @Override
        protected Collection getChildren()
        {
            Class<?>[] domainClasses = ((BuildingIndustryDomains) userObject).getDomainClasses();
            return Arrays.asList(domainClasses);
        }

        @Override
        protected Comparator getComparator()
        {
            return SEntity.getClassNameComparor();
        }
    }

    /**
     * Its user object is a fixed string that is never shown; TreeRenderer takes the visible label
     * from a resource. The list it returns depends on containerOption.
     */
    private final class ContainerNode extends IObjectTreeTableNode
    {
        private ContainerNode()
        {
            super("Containers");
        }

        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new ClassNode((Class<?>) item);
        }

        @Override
        protected Collection<?> getChildren()
        {
            if (containerOption == ContainerOption.All_Containers)
            {
                return Arrays.asList(BuildingIndustryDomains.getContainerClasses());
            }
            else
            {
                return Arrays.asList(BuildingIndustryDomains.getClassifiableContainerClasses());
            }
        }

        @Override
        protected Comparator<?> getComparator()
        {
            return SEntity.getClassNameComparor();
        }
    }

    /**
     * Leaf wrapping an entity class; its user object is the Class that the getter methods return.
     */
    private class ClassNode extends IObjectTreeTableLeafNode
    {
        private ClassNode(Class clazz)
        {
            super(clazz);
        }
    }

    /**
     * Kept as a separate leaf type so that getSelected can return SType while getSelectedClasses
     * ignores the row.
     */
    private class TypeNode extends IObjectTreeTableLeafNode
    {
        private TypeNode(Class clazz)
        {
            super(clazz);
        }
    }

    /**
     * Single column, and every column reports the tree column class, so column 0 renders the tree
     * that the getters read with getValueAt(row, 0).
     */
    private class DomainTreeTableModel extends IObjectTreeTableModel
    {
        @Override
        public int getColumnCount()
        {
            return 1;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Class getColumnClass(int column)
        {
            return TREE_COLUMN_CLASS;
        }
    }

    /**
     * Sets the icon and text from the node kind and returns this renderer itself; the shared
     * static ItemTreeCellRenderer is used only to look up leaf icons by class.
     */
    private static class TreeRenderer extends DefaultTreeCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private static ItemTreeCellRenderer itemRenderer = new ItemTreeCellRenderer();

        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            if (value instanceof ContainerNode)
            {
                setIcon(null);
                setText(ProductModelHandlingPlugin.getInstance().getString("ClassSelectionDialog.Container"));
            }
            else if (value instanceof DomainNode)
            {
                DomainNode node = (DomainNode) value;
                BuildingIndustryDomains domain = (BuildingIndustryDomains) node.getUserObject();
                setIcon(domain.getIcon());
                setText(domain.toString());
            }
            else if (value instanceof ClassNode)
            {
                ClassNode node = (ClassNode) value;
                Class clazz = (Class) node.getUserObject();
                setIcon(itemRenderer.getLeafIcon(clazz));
                setText(SEntity.getLocalizedClassName(clazz));
            }
            else if (value instanceof TypeNode)
            {
                TypeNode node = (TypeNode) value;
                Class clazz = (Class) node.getUserObject();
                setIcon(itemRenderer.getLeafIcon(clazz));
                setText(SEntity.getLocalizedClassName(clazz));
            }
            return this;
        }
    }
}
