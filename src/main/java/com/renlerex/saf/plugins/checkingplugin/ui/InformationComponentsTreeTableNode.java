/*
 * A grouping node placed under a Problem whose children are that problem's for-information
 * entities, sorted by display name. Filtering is ignored, so all of those entities appear, each
 * wrapped as a RuleTreeTableNode. The row shows a fixed localized label and never reports itself
 * deleted. ConstraintTreeTableModel checks for this node type to leave its hyperlink and viewpoint
 * cells empty.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.sai.pmi.IObject;

import java.util.Collection;
import java.util.Comparator;
import java.util.ResourceBundle;

/**
 * Tree node to present the {@link Problem#getForInformationEntities()} components as children.
 */
class InformationComponentsTreeTableNode
    extends IObjectTreeTableNode
    implements IObject
{

    private static final long serialVersionUID = 1L;
    private static final ResourceBundle res = CheckingPlugin.getInstance().getResources();

    /** Under this node the for information component nodes are added */
    InformationComponentsTreeTableNode(Problem problem)
    {
        // The Problem becomes the user object, which getChildren casts back.
        super(problem);
    }

    @Override
    protected Collection getChildren()
    {
        Problem problem = (Problem) getUserObject();
        return problem.getForInformationEntities();
    }

    @Override
    protected Collection getChildren(
        ItemFilter filter)
    {
        // The filter is ignored, so every information entity stays visible under any filter.
        return getChildren();
    }

    @Override
    protected IObjectTreeTableNode create(
        Object item)
    {
        // Each child must be an Item and is wrapped as a RuleTreeTableNode.
        return new RuleTreeTableNode((Item) item);
    }

    @Override
    protected Comparator getComparator()
    {
        return DISPLAY_NAME_COMPARATOR;
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    @Override
    public boolean isDeleted()
    {
        return false;
    }

    @Override
    public String getDisplayName()
    {
        // Every instance shows the same resource label.
        return res.getString("ConstraintTreeTableModel.INFO_NODE.NAME");
    }
}
