/*
 * Presents the checking results of one constraint as a three-column tree table: the tree column, a
 * hyperlink column and a viewpoint column. The constructor creates the root node once, and
 * setConstraint then swaps its user object and reapplies a filter instead of building a new root.
 * getValueAt returns the node itself for the first two columns. For the viewpoint column it
 * derives a Boolean from the IssueViewpoint of the row's problem state, which is read from the row
 * itself or from the component state of its parent Problem. Editing is rejected.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * The tree table model presenting the checking results for a single rule.
 * The root node is a {@link RuleTreeTableNode} representing the rule.
 */
final class ConstraintTreeTableModel
    extends IObjectTreeTableModel
{
    /**
     * Header of the tree column; getColumnName gives every other column an empty header.
     */
    protected static final String ISSUE_COLUMN_NAME = CheckingPlugin.getInstance().getString(
        "ConstraintTreeTable.Issue");

    /**
     * Column indices used by getColumnClass and getValueAt; COLUMN_COUNT must stay one more than
     * the highest index.
     */
    protected static final int ISSUES = 0;
    protected static final int HYPERLINK = 1;

    protected static final int VIEWPOINT = 2;

    protected static final int COLUMN_COUNT = 3;

    /**
     * Null until setConstraint is first called.
     */
    protected Constraint constraint;

    ConstraintTreeTableModel()
    {
        // constraint is still null at this point, so the root starts with a null user object until
        // setConstraint fills it.
        setRoot(new RuleTreeTableNode(constraint));
    }

    public void setConstraint(
        Constraint constraint,
        ItemFilter filter)
    {
        this.constraint = constraint;
        // The same root is reused for every constraint, so views holding the root keep it;
        // applyFilter, given this model, rebuilds the children for the new user object.
        IObjectTreeTableNode root = (IObjectTreeTableNode) getRoot();
        root.setUserObject(constraint);
        root.applyFilter(filter, this);
    }

    @Override
    public Class getColumnClass(
        int column)
    {
        switch (column) {
            case ISSUES:
                return TREE_COLUMN_CLASS;
            case HYPERLINK:
                return Hyperlink.class;
            case VIEWPOINT:
                return IssueViewpoint.class;
            // Any index outside 0 to 2 falls back to String.
            default:
                return String.class;
        }
    }

    public int getColumnCount()
    {
        return COLUMN_COUNT;
    }

    public String getColumnName(
        int column)
    {
        return column == ISSUES ? ISSUE_COLUMN_NAME : ""; //$NON-NLS-1$
    }

    /**
     * Returns the component state of an Entity row inside the Problem held by its parent node. It
     * gives null for information-components nodes, for a node with no parent, and when the
     * parent's user object isn't a Problem. When the parent does hold a Problem, the row's user
     * object must be an Entity.
     */
    ProblemStateInterface getComponentProblemState(IObjectTreeTableNode node)
    {
        ProblemStateInterface psi = null;
        if (!(node instanceof InformationComponentsTreeTableNode)) {
            IObjectTreeTableNode parentNode = (IObjectTreeTableNode) node.getParent();
            if (parentNode != null) {
                Object parentObject = parentNode.getUserObject();
                Object rowValue = node.getUserObject();
                if (parentObject instanceof Problem) {
                    Problem problem = (Problem) parentObject;
                    psi = problem.getComponentState((Entity) rowValue);
                }
            }
        }
        return psi;
    }

    @Override
    public Object getValueAt(
        Object value,
        int column)
    {
        IObjectTreeTableNode node = (IObjectTreeTableNode) value;
        switch (column) {

            case ISSUES:
                return node;
            case HYPERLINK:
                // Information-components group nodes show no hyperlink; every other row hands the
                // node to the hyperlink cell.
                return node instanceof InformationComponentsTreeTableNode ? null : node;
            case VIEWPOINT: {
                IssueViewpoint issueViewpoint = getIssueViewPoint(node);
                // The cell is TRUE when this row's viewpoint has a snapshot or at least one
                // comment. It is FALSE when the row has neither but a node reached by the
                // depth-first walk does, and null otherwise, which leaves the cell empty.
                if (issueViewpoint != null
                    && (issueViewpoint.getSnapshot() != null || issueViewpoint.getComments() != null && issueViewpoint
                        .getComments().size() != 0)) {
                    return Boolean.TRUE;
                } else if (isChildViewPoint(node)) {
                    return Boolean.FALSE;
                }
            }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * A ProblemStateInterface user object is used directly, while an Entity user object goes
     * through its parent Problem's component state. Information-components nodes and any other
     * user object yield null.
     */
    private IssueViewpoint getIssueViewPoint(IObjectTreeTableNode node)
    {
        ProblemStateInterface psi = null;
        IssueViewpoint issueViewpoint = null;
        Object value = node.getUserObject();
        if (node instanceof InformationComponentsTreeTableNode) {
            return null;
        }
        if (value instanceof ProblemStateInterface) {
            psi = (ProblemStateInterface) value;
            issueViewpoint = IssueViewpoint.getIssueViewpoint(psi);
        } else if (value instanceof Entity) {
            psi = getComponentProblemState(node);
            if (psi != null) {
                issueViewpoint = IssueViewpoint.getIssueViewpoint(psi);
            }
        }
        return issueViewpoint;
    }

    private boolean isChildViewPoint(IObjectTreeTableNode node)
    {
        // The walk covers the whole subtree on every viewpoint cell request whose own row has no
        // content, so its cost grows with the subtree's size.
        Enumeration<TreeNode> children = node.depthFirstEnumeration();

        while (children.hasMoreElements()) {
            TreeNode child = children.nextElement();
            IssueViewpoint issueViewpoint = getIssueViewPoint((IObjectTreeTableNode) child);
            if (issueViewpoint != null
                && (issueViewpoint.getSnapshot() != null || issueViewpoint.getComments() != null && issueViewpoint
                    .getComments().size() != 0)) {
                return true;
            }
        }
        return false;
    }

    public void setValueAt(
        Object value,
        Object newValue,
        int column)
    {
        // The model is read-only.
        throw new UnsupportedOperationException("setValueAt is not supported.");
    }
}
