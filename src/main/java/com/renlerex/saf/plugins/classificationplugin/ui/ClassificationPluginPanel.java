/*
 * Shows the entities of the current product model grouped by classification in two swappable
 * cards: one tree runs classification → building → storey → reference name → entity, the other
 * runs classification → reference name → entity. Both are IObjectTreeTable instances over a
 * two-column model. Their node classes compute children from ClassificationPlugin and
 * ProductModelHandlingPlugin, and share a weakly held per-classification cache of
 * entity-to-reference maps that UpdateRunnable clears. The model-hierarchy toggle decides which
 * table getActiveTreeTable returns, and most selection-based methods, the popup menu and the
 * visualization read rows through it. Selecting rows enables the selection actions, shows the lead
 * row's object in the component viewer and sends one visualization task grouped by material info.
 * updateData runs an update at once, or stores it until a hierarchy event reports the panel
 * showing.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.IObjectTreeTableSelectionListener;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.classificationplugin.ClassificationVisualizationTask;
import com.renlerex.saf.plugins.classificationplugin.Classifies;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.ClassificationFilter;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.AbstractHyperlinkMenu;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkTableCellRenderer;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IObject;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.TableColumn;

/**
 * 
 * Main view for classification plugin.
 * 
 */
public class ClassificationPluginPanel extends ViewPanel implements HierarchyListener
{
    private static final long serialVersionUID = 1L;
    
    /**
     * 
     * Updates classification data.
     * 
     */
    private final class UpdateRunnable implements Runnable
    {
        /**
         * Only the event thread does the work. Called from any other thread, run re-posts the same
         * instance with invokeLater and returns, so the cache clearing, filtering and repaint
         * below never touch Swing state off that thread.
         */
        @Override
        public void run()
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(this);
            }
            else
            {
                // The cache is emptied before either tree is filtered again. Any
                // getEntityToReferenceMap call made after this point therefore rebuilds its map
                // from the classification's current references instead of returning one built
                // before the update.
                classificationToEntityReferenceMap.clear();
                // Apply filter to the tree.
                {
                    // The hierarchy root gets a null filter, and then the first visible row is
                    // expanded so the top level of that tree is open after every update.
                    IObjectTreeTableNode root = (IObjectTreeTableNode)hierarchyTreeTableModel.getRoot();
                    root.applyFilter(null, hierarchyTreeTableModel);
                    getHierarchyTable().expandRow(0);
                }
                // Apply filter to the tree.
                {
                    // The classification tree gets the same null-filter pass, but no row is
                    // expanded in it.
                    IObjectTreeTableNode categoryRoot = 
                            (IObjectTreeTableNode)classificationTreeTableModel.getRoot();
                    categoryRoot.applyFilter(null, classificationTreeTableModel);
                }
                repaint();
            }
        }
    }
    
    /**
     * 
     * Model for the classification tree. This model extends the default model
     * by adding hyperlinks to the tree.
     * 
     */
    private static class ClassificationTreeTableModel extends IObjectTreeTableModel
    {
        /**
         * Column 0 carries the tree. Column 1 repeats the row object and is drawn as a hyperlink
         * cell; initTable looks this column up by HYPERLINK_COLUMN and limits it to 16 pixels.
         */
        private static final int TREE_COLUMN      = 0;
        private static final int HYPERLINK_COLUMN = 1;

        public ClassificationTreeTableModel(IObjectTreeTableNode root)
        {
            super(root);
        }
        
        /**
         * Fixed at two columns to match TREE_COLUMN and HYPERLINK_COLUMN. Both trees of the panel
         * use this model class, each with its own super root.
         */
        public int getColumnCount()
        {
            return 2;
        }
        
        @Override
        public Object getValueAt(Object object, int column)
        {
            // Only the tree column asks the base model for its value. Every other column index
            // returns the row object itself, so the hyperlink renderer receives the node rather
            // than a derived value.
            switch (column)
            {
            case TREE_COLUMN:
                return super.getValueAt(object, column);
            default:
                return object;
            }
        }
        
        /**
         * Reporting Hyperlink.class for column 1 lets the table look up the
         * HyperlinkTableCellRenderer that initTable registers under that class; other columns keep
         * the base model's class.
         */
        @Override
        public Class<?> getColumnClass(int column)
        {
            switch (column)
            {
            case HYPERLINK_COLUMN:
                return Hyperlink.class;
            default:
                return super.getColumnClass(column);
            }
        }
    }
    
    /**
     * 
     * Hyperlink menu for the classification plugin.
     * 
     */
    private class ClassificationHyperlinkMenu extends AbstractHyperlinkMenu
    {
        private static final long serialVersionUID = 1L;

        /**
         * The menu counts as usable only when getSelectedItems finds at least one item in the
         * visible table.
         */
        @Override
        protected boolean isValidSelection()
        {
            Collection<Item> selectedEntities = getSelectedItems();
            return !selectedEntities.isEmpty();
        }

        /**
         * Walks the selected rows of the visible table. A reference-name row expands to every
         * SProduct or SGroup beneath it, an SEntity row adds itself, and rows of any other kind
         * add nothing. The result is a list, so an entity reached through two rows appears twice.
         */
        @Override
        protected Collection<Item> getSelectedItems()
        {
            ArrayList<Item> items = new ArrayList<Item>();
            IObjectTreeTable tree = getActiveTreeTable();
            int[] rows = tree.getSelectedRows();
            for (int i = 0; i < rows.length; i++)
            {
                IObjectTreeTableNode node = (IObjectTreeTableNode)tree.getValueAt(rows[i], ClassificationTreeTableModel.TREE_COLUMN);
                Object object = node.getUserObject();
                if (object instanceof ReferenceAndName)
                {
                    // getUserObjects stops at the first product or group on each branch, so
                    // nothing nested below such a node is collected on its own.
                    Collection<SEntity> ents = new ArrayList<SEntity>();
                    getUserObjects(node, ents, true);
                    items.addAll(ents);
                }
                else
                {
                    if (object instanceof SEntity)
                    {
                        items.add((Item)object);
                    }
                }
            }
            return items;
        }

        /**
         * Unlike getSelectedItems, this takes only the user object of each selected row itself,
         * without expanding children. Entity user objects are kept, and classification-name rows
         * other than Unclassified give their reference.
         */
        public Collection<Item> getSelectedNodeValues()
        {
            IObjectTreeTable tree = getActiveTreeTable();
            int[] rows = tree.getSelectedRows();
            ArrayList<Item> nodes = new ArrayList<Item>(rows.length);
            for (int i = 0; i < rows.length; i++)
            {
                IObjectTreeTableNode node = (IObjectTreeTableNode)tree.getValueAt(rows[i],
                        ClassificationTreeTableModel.TREE_COLUMN);
                Object userObject = node.getUserObject();
                // Entity rows keep their own object, while a reference-name row gives its
                // ClassificationReference, which getSelectedFilters needs to build a filter from.
                if (userObject instanceof Entity)
                {
                    nodes.add((Entity)userObject);
                }
                else if (userObject instanceof ReferenceAndName
                        && ((ReferenceAndName)userObject).reference != ClassificationReference.UNCLASSIFIED)
                {
                    nodes.add(((ReferenceAndName)userObject).reference);
                }
            }
            return nodes;
        }
        
        @Override
        protected Collection<HyperlinkFilter<Item>> getSelectedFilters()
        {
            HashSet<HyperlinkFilter<Item>> filters = new HashSet<HyperlinkFilter<Item>>();
            // Only ClassificationReference values from getSelectedNodeValues become filters, so
            // selected entity rows add none. The Unclassified row never reaches this loop because
            // getSelectedNodeValues drops it.
            Collection<Item> items = getSelectedNodeValues();
            for (Item item : items)
            {
                // Each filter pairs the name of the reference's classification with the
                // reference's own name, so two rows under the same classification and name produce
                // filters with equal arguments.
                if (item instanceof ClassificationReference)
                {
                    ClassificationReference ref = (ClassificationReference)item;
                    String classification = ref.getClassification().getName();
                    String name = ref.getName();
                    ClassificationFilter f = new ClassificationFilter(classification, name);
                    filters.add(f);
                }
            }
            return filters;
        }
        
    }

    /**
     * Built on the first getPopupMenu call and then shared by both tables.
     */
    private SafPopupMenu                                 popupMenu                              = null;
    
    /**
     * The scroll panes and tables are created lazily by their getters. The constructor calls both
     * scroll-pane getters while adding the cards, so all four fields are set once construction is
     * done.
     */
    private JScrollPane                                  hierarchyScrollPane                    = null;
    private IObjectTreeTable                             hierarchyTable                         = null;
    private JScrollPane                                  classificationScrollPane               = null;
    private IObjectTreeTable                             classificationTable                    = null;
    
    /**
     * Each model gets its own super root. The classification model lists classification →
     * reference name → entity, and the hierarchy model lists classification → building → storey →
     * reference name → entity.
     */
    private final IObjectTreeTableModel                  classificationTreeTableModel           = new ClassificationTreeTableModel(
            new ClassificationSuperRootNode());
    private final IObjectTreeTableModel                  hierarchyTreeTableModel                = new ClassificationTreeTableModel(
            new HierarchySuperRootNode());
    
    /**
     * The selected state of this toggle alone decides which table getActiveTreeTable returns; the
     * classification toggle is never read for that choice.
     */
    private final ShowModelHierarchyToggleAction         showModelHierarchyToggleAction         = new ShowModelHierarchyToggleAction();
    private final ShowClassificationHierarchyToggleAction showClassificationHierarchyToggleAction = new ShowClassificationHierarchyToggleAction();
    /**
     * Left null until getVisualizationToggleAction creates it already selected.
     */
    private VisualizationToggleAction visualizationToggleAction;
    /**
     * The three selection actions are enabled and disabled together by SelectionListener, and each
     * takes its increment from getSelectedUserObjects.
     */
    private final AddToSelectionAction                   addToSelectionAction                   = new AddToSelectionTreeAction();
    private final RemoveFromSelectionAction              removeFromSelectionAction              = new RemoveFromSelectionTreeAction();
    private final SetToSelectionAction                   setToSelectionAction                   = new SetToSelectionTreeAction();
    /**
     * Caches one entity-to-reference map per classification. The key is held weakly by the
     * WeakHashMap and the map by a WeakReference, so an entry can disappear when nothing else
     * holds it. getEntityToReferenceMap then rebuilds it, and UpdateRunnable clears the whole
     * cache.
     */
    private WeakHashMap<Classification, WeakReference<HashMap<Entity, ClassificationReference>>> classificationToEntityReferenceMap                      = new WeakHashMap<Classification, WeakReference<HashMap<Entity, ClassificationReference>>>();
    
    public ClassificationPluginPanel()
    {
        super(ClassificationPlugin.getInstance().getView());
        
        // No rows are selected yet, so the actions stay off until SelectionListener sees a
        // non-empty selection.
        addToSelectionAction.setEnabled(false);
        removeFromSelectionAction.setEnabled(false);
        setToSelectionAction.setEnabled(false);
        
        // Init hierarchy scroll pane.
        addCard(getHierarchyScrollPane(), getHierarchyScrollPane().getName());
        // Init classification scroll pane.
        addCard(getClassificationScrollPane(), getClassificationScrollPane().getName());
        
        // Deferred updates are run once the panel is shown.
        addHierarchyListener(this);
    }

    /**
     * Updates the trees, or defers the update until the panel is shown when a model
     * exists and the panel is not showing.
     */
    public void updateData()
    {
        // When the panel is hidden and a model is loaded, only a new UpdateRunnable is stored. It
        // replaces any earlier pending one, and hierarchyChanged runs it once the panel is shown.
        // A showing panel, or a hidden one without a model, is updated straight away.
        if (!isShowing() && ProductModelHandlingPlugin.getInstance().isModel())
        {
            updateRunnable = new UpdateRunnable();
        }
        else
        {
            new UpdateRunnable().run();
        }
    }

    // Show.
    
    /** @return Show components hierarchy action. */
    public AbstractToggleAction getShowModelHierarchyToggleAction()
    {
        return showModelHierarchyToggleAction;
    }

    /** @return Show classification hierarchy action. */
    public AbstractToggleAction getShowClassificationHierarchyToggleAction()
    {
        return showClassificationHierarchyToggleAction;
    }

    /** @return Visualization toggle action. */
    public AbstractToggleAction getVisualizationToggleAction()
    {
        // Created on first request and switched on, so visualization is active unless the user
        // turns it off.
        if (visualizationToggleAction == null)
        {
            visualizationToggleAction = new VisualizationToggleAction();
            visualizationToggleAction.setSelected(true);
        }
        return visualizationToggleAction;
    }

    /** @return Add to selection action. */
    public Action getAddToSelectionAction()
    {
        return addToSelectionAction;
    }

    /** @return Remove from selection action. */
    public Action getRemoveFromSelectionAction()
    {
        return removeFromSelectionAction;
    }

    /** @return Set to selection action. */
    public Action getSetToSelectionAction()
    {
        return setToSelectionAction;
    }
    
    private IObjectTreeTable getActiveTreeTable()
    {
        // Returns the hierarchy table whenever the model-hierarchy toggle is selected, and the
        // classification table in every other case, including when neither toggle is selected.
        if (showModelHierarchyToggleAction.isSelected())
        {
            return getHierarchyTable();
        }
        else
        {
            return getClassificationTable();
        }
    }
    
    public int[] getSelectedRows()
    {
        // These row indices refer to the table from getActiveTreeTable, so they change meaning
        // when the card is switched.
        return getActiveTreeTable().getSelectedRows();
    }
    
    /**
     * @param showDialog to create a dialog if the required information cannot be
     *        retrieved otherwise
     * @return first classification in first selected row. If there is no single
     *         classification class for the selected nodes, returns null
     */
    public Classification getSelectedClassification(boolean showDialog, boolean showLocked)
    {
        Classification result = null;
        int[] rows = getActiveTreeTable().getSelectedRows();
        if (rows.length > 0)
        {
            // Each row's classification is found by climbing to the nearest Classification
            // ancestor. Locked classifications are skipped unless showLocked is set, and rows with
            // no classification above them are ignored. Example: two rows under A give A. Rows
            // under A and then B reset the result to null and stop, which opens the dialog when
            // showDialog is set.
            for (int i = 0; i < rows.length; i++)
            {
                IObjectTreeTableNode node = (IObjectTreeTableNode)getActiveTreeTable().getValueAt(rows[i], 0);
                Classification c = getClassification(node);
                if (c != null && (showLocked || !c.isLocked()))
                {
                    // The comparison is by identity, so every counted row must lead to the same
                    // Classification object.
                    if (result == null || result == c)
                    {
                        result = c;
                    }
                    else
                    {
                        // More than one classification class among the selected nodes, return now.
                        result = null;
                        break;
                    }
                }
            }
        }
        else
        {
            Collection<Classification> c;
            ClassificationPlugin p = ClassificationPlugin.getInstance();
            // No selected nodes, choose the first classification
            // if it is the only classification.
            c = showLocked ? p.getClassifications() : p.getNonLockedClassifications();
            // With zero or several candidate classifications the result stays null at this point.
            if (c.size() == 1)
            {
                result = c.iterator().next();
            }
        }
        if (result == null && showDialog)
        {
            // The dialog receives the same showLocked flag and is centred over this panel. Its
            // button is read right after setVisible returns.
            ChooseClassificationDialog dialog = new ChooseClassificationDialog(showLocked);
            Ui.centerInContainer(dialog, this);
            dialog.setVisible(true);
            // OK_BUTTON is the confirming button. Any other way of closing the dialog leaves the
            // result unchanged, usually null.
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
            {
                result = (Classification)dialog.getComboBox().getSelectedItem();
            }
        }
        return result;
    }
    
    /**
     * @param showDialog to create a dialog if the required information cannot be
     *        retrieved otherwise
     * @return classifications in all selected rows. 
     */
    public Classification[] getSelectedClassifications(boolean showDialog, boolean showLocked)
    {
        // Distinct classifications are collected in a set, so many rows under A and a few under B
        // give just A and B, in no fixed order. Locked classifications are left out unless
        // showLocked is set.
        HashSet<Classification> result = new HashSet<Classification>();
        int[] rows = getActiveTreeTable().getSelectedRows();
        if (rows.length > 0)
        {
            for (int i = 0; i < rows.length; i++)
            {
                IObjectTreeTableNode node = (IObjectTreeTableNode)getActiveTreeTable().getValueAt(rows[i], 0);
                Classification c = getClassification(node);
                if (c != null && (showLocked || !c.isLocked()))
                {
                    result.add(c);
                }
            }
        }
        else
        {
            Collection<Classification> c;
            ClassificationPlugin p = ClassificationPlugin.getInstance();
            // No selected nodes, return the first classification if it is 
            // the only classification.
            c = showLocked ? p.getClassifications() : p.getNonLockedClassifications();
            if (c.size() == 1)
            {
                result.add(c.iterator().next());
            }
        }
        // Only an empty result opens the dialog, and a null combo selection is not added, so the
        // returned array can be empty.
        if (result.isEmpty() && showDialog)
        {
            ChooseClassificationDialog dialog = new ChooseClassificationDialog(showLocked);
            Ui.centerInContainer(dialog, this);
            dialog.setVisible(true);
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
            {
                Classification c = (Classification)dialog.getComboBox().getSelectedItem(); 
                if (c != null)
                {
                    result.add(c);
                }
            }
        }
        // The array takes its order from the HashSet's iteration.
        return result.toArray(new Classification[result.size()]);
    }
    
    private Classification getClassification(IObjectTreeTableNode node)
    {
        // Recurses up through the parents until a node's user object is a Classification. A storey
        // or entity row in the hierarchy tree resolves to the HierarchyRootNode above it. Both
        // super roots end the climb with null, because their user objects are null or a plain
        // string.
        if (node.getUserObject() instanceof Classification)
        {
            return (Classification)node.getUserObject();
        }
        
        IObjectTreeTableNode parent = (IObjectTreeTableNode)node.getParent();
        if (parent != null)
        {
            return getClassification(parent);
        }
        
        return null;
    }
    
    private ReferenceAndName getReferenceAndName(IObjectTreeTableNode node)
    {
        ReferenceAndName result = null;
        // Walks from the node up through its parents and returns the first ReferenceAndName it
        // meets, so an entity leaf maps to its reference-name row. Classification, building and
        // storey rows have no such row at or above them, so they give null.
        while (node != null && result == null)
        {
            Object userObject = node.getUserObject();
            if (userObject instanceof ReferenceAndName)
            {
                result = (ReferenceAndName)userObject;
                break;
            }
            node = (IObjectTreeTableNode)node.getParent();
        }
        return result;
    }
    
    private HashMap<Entity, ClassificationReference> getEntityToReferenceMap(
            Classification classification)
    {
        // Create a map between SEntity and ClassificationReference to cut time when 
        // displaying thousands of components.
        WeakReference<HashMap<Entity, ClassificationReference>> entityToReferenceMapRef = classificationToEntityReferenceMap.get(classification);
        // The cached WeakReference may be missing or already cleared; either case falls through to
        // a rebuild.
        HashMap<Entity, ClassificationReference> entityToReferenceMap = entityToReferenceMapRef == null ? null : entityToReferenceMapRef.get();
        if (entityToReferenceMap == null)
        {
            Collection<ClassificationReference> references = classification.getClassificationReferences();
            entityToReferenceMap = new HashMap<Entity, ClassificationReference>();
            // The weak reference is stored before the map is filled. The local strong variable
            // keeps the map alive during the loop and for as long as the caller holds the returned
            // map.
            entityToReferenceMapRef = new WeakReference<HashMap<Entity, ClassificationReference>>(entityToReferenceMap);
            classificationToEntityReferenceMap.put(classification, entityToReferenceMapRef);
            // One set is reused for every reference. It is cleared before each getRelated call
            // that adds the entities related to that reference through Classifies.
            Set<Entity> entities = new HashSet<Entity>();
            for (ClassificationReference reference : references)
            {
                entities.clear();
                reference.getRelated(Classifies.class, true, Entity.class, 1, entities);
                for (Entity entity : entities)
                {
                    ClassificationReference currentReference = entityToReferenceMap.get(entity);
                    // When several references classify one entity, the reference whose source has
                    // the smallest ordinal is kept, and on equal ordinals the earlier one stays.
                    // Example: references with source ordinals 2 and then 0 for the same entity
                    // leave the ordinal-0 reference in the map.
                    if (currentReference == null
                            || reference.getSource().ordinal() < currentReference.getSource()
                                    .ordinal())
                    {
                        entityToReferenceMap.put(entity, reference);
                    }
                }
            }
        }
        return entityToReferenceMap;
    }

    private Map<MaterialInfo, Collection<SEntity>> getMaterialInfoToEntitiesMap()
    {
        // Returns an immutable empty map when nothing is selected or no model is loaded.
        // Otherwise, classification, building and storey rows are expanded through their
        // descendants down to reference-name rows. Every other row uses the reference-name row at
        // or above it. Entities are grouped by the material info of their reference name, and the
        // lookups are cached in referenceToMaterial across all selected rows.
        Map<MaterialInfo, Collection<SEntity>> infoToEntities = Collections.emptyMap();
        int[] rows = getActiveTreeTable().getSelectedRows();
        if (rows.length > 0 && ProductModelHandlingPlugin.getInstance().getCurrentModel() != null)
        {
            HashMap<ReferenceAndName, MaterialInfo> referenceToMaterial = new HashMap<ReferenceAndName, MaterialInfo>();
            infoToEntities = new HashMap<MaterialInfo, Collection<SEntity>>();
            for (int i = 0; i < rows.length; i++)
            {
                IObjectTreeTableNode node = (IObjectTreeTableNode)getActiveTreeTable().getValueAt(rows[i], 0);
                // In the hierarchy tree a classification row leads to buildings and storeys before
                // any reference names. fillInfoToEntitiesFromChildren therefore recurses instead
                // of handing the row straight to fillInfoToEntitiesFromNode.
                if (node.getUserObject() instanceof Classification
                        || node.getUserObject() instanceof SBuilding
                        || node.getUserObject() instanceof SBuildingStorey)
                {
                    fillInfoToEntitiesFromChildren(node, infoToEntities, referenceToMaterial);
                }
                else
                {
                    fillInfoToEntitiesFromNode(infoToEntities, referenceToMaterial, node);
                }
            }

        }
        return infoToEntities;
    }

    private void fillInfoToEntitiesFromNode(Map<MaterialInfo, Collection<SEntity>> infoToEntities,
            HashMap<ReferenceAndName, MaterialInfo> referenceToMaterial, IObjectTreeTableNode node)
    {
        // A row with no reference-name row at or above it adds nothing. Otherwise its products and
        // groups are appended to the list for that reference's material info; a selected leaf adds
        // only its own entity.
        ReferenceAndName refAndName = getReferenceAndName(node);
        if (refAndName != null)
        {
            Collection<SEntity> list = fillMapsFromReferenceAndName(refAndName, infoToEntities,
                    referenceToMaterial);
            getUserObjects(node, list, true);
        }
    }

    private void fillInfoToEntitiesFromChildren(IObjectTreeTableNode node,
            Map<MaterialInfo, Collection<SEntity>> infoToEntities,
            HashMap<ReferenceAndName, MaterialInfo> referenceToMaterial)
    {
        // Recurses through building and storey children until reference-name children are reached,
        // and ignores children of any other kind. Under a classification row of the classification
        // tree, the children are already reference-name rows, so one level is enough.
        for (int i = 0; i < node.getChildCount(); i++)
        {
            IObjectTreeTableNode child = (IObjectTreeTableNode)node.getChildAt(i);
            if (child.getUserObject() instanceof ReferenceAndName)
            {
                fillInfoToEntitiesFromNode(infoToEntities, referenceToMaterial, child);
            }
            else if (child.getUserObject() instanceof SBuildingStorey
                    || child.getUserObject() instanceof SBuilding)
            {
                fillInfoToEntitiesFromChildren(child, infoToEntities, referenceToMaterial);
            }
        }
    }

    private Collection<SEntity> fillMapsFromReferenceAndName(ReferenceAndName refAndName,
            Map<MaterialInfo, Collection<SEntity>> infoToEntities,
            HashMap<ReferenceAndName, MaterialInfo> referenceToMaterial)
    {
        // referenceToMaterial treats two names as the same key when the name and the
        // classification name match, so repeated reference names are looked up once. When the
        // reference has no classification, the info stays null and those entities are grouped
        // under a null key, which HashMap accepts.
        MaterialInfo info = referenceToMaterial.get(refAndName);
        if (info == null && refAndName.reference.getClassification() != null)
        {
            info = refAndName.reference.getClassification().getMaterialInfo(refAndName.name);
            referenceToMaterial.put(refAndName, info);
        }
        // The list is created on first use, so reference names that share one material info append
        // to the same list.
        Collection<SEntity> list = infoToEntities.get(info);
        if (list == null)
        {
            list = new ArrayList<SEntity>();
            infoToEntities.put(info, list);
        }
        return list;
    }

    public Collection getSelectedUserObjects()
    {
        // A HashSet collects every SProduct and SGroup at or beneath each selected row of the
        // visible table. Selecting a reference row together with one of its leaves therefore
        // yields that entity once. The set stays empty when nothing is selected or no model is
        // loaded.
        Collection objects = new HashSet();
        int[] rows = getActiveTreeTable().getSelectedRows();
        if (rows.length > 0 && ProductModelHandlingPlugin.getInstance().getCurrentModel() != null)
        {
            for (int i = 0; i < rows.length; i++)
            {
                IObjectTreeTableNode node = (IObjectTreeTableNode)getActiveTreeTable().getValueAt(rows[i], 0);
                getUserObjects(node, objects, true);
            }
        }
        return objects;
    }

    private void getUserObjects(IObjectTreeTableNode node, Collection<SEntity> objects,
                                boolean recursive)
    {
        Object obj = node.getUserObject();
        // A product or group adds itself and ends that branch. Any other node is searched through
        // all of its children, but only when recursive is set.
        if (obj instanceof SProduct || obj instanceof SGroup)
        {
            objects.add((SEntity)obj);
        }
        else if (recursive)
        {
            for (int i = 0; i < node.getChildCount(); i++)
            {
                getUserObjects((IObjectTreeTableNode)node.getChildAt(i), objects, recursive);
            }
        }
    }

    private JScrollPane getHierarchyScrollPane()
    {
        if (hierarchyScrollPane == null)
        {
            hierarchyScrollPane = Ui.createScrollPane(
                    getHierarchyTable(), -1, false);
            // The name doubles as the card key: the constructor's addCard and
            // ShowModelHierarchyToggleAction's showCard both read it through getName, so changing
            // it here changes both together.
            hierarchyScrollPane.setName("hierarchyScrollPane");
        }
        return hierarchyScrollPane;
    }

    private IObjectTreeTable getHierarchyTable()
    {
        if (hierarchyTable == null)
        {
            hierarchyTable = new IObjectTreeTable(hierarchyTreeTableModel);
            initTable(hierarchyTable);
        }
        return hierarchyTable;
    }

    private JScrollPane getClassificationScrollPane()
    {
        if (classificationScrollPane == null)
        {
            classificationScrollPane = Ui.createScrollPane(
                    getClassificationTable(), -1, false);
            // This name is the card key read by both addCard and
            // ShowClassificationHierarchyToggleAction's showCard.
            classificationScrollPane.setName("classificationScrollPane");
        }
        return classificationScrollPane;
    }

    IObjectTreeTable getClassificationTable()
    {
        // Package-private, unlike the other getters. It builds and configures the table on first
        // call, which the constructor triggers through getClassificationScrollPane.
        if (classificationTable == null)
        {
            classificationTable = new IObjectTreeTable(classificationTreeTableModel);
            initTable(classificationTable);
        }
        return classificationTable;
    }

    /**
     * Applies the same setup to both tables: multiple-interval selection, the hyperlink renderer,
     * the classification-aware tree renderer, no header, a hyperlink column at most 16 pixels
     * wide, and a selection listener bound to that particular table.
     */
    private void initTable(IObjectTreeTable treeTable)
    {
        // Configure table and tree.
        treeTable.setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        treeTable.setDefaultRenderer(Hyperlink.class, new HyperlinkTableCellRenderer());
        treeTable.setObjectTreeCellRenderer(new ClassificationTreeRenderer());
        treeTable.setTableHeader(null);
        TableColumn hlinkColumn = treeTable.getColumn(ClassificationTreeTableModel.HYPERLINK_COLUMN);
        // The hyperlink column is capped at the width of a 16-pixel icon so the tree column keeps
        // the remaining space.
        hlinkColumn.setMaxWidth(16);
        treeTable.setShowVerticalLines(false);
        treeTable.setColumnMargin(0);
        
        // Add selection listener.
        treeTable.getTreeSelectionModel().addTreeSelectionListener(
                new SelectionListener(treeTable));
        
        treeTable.addMouseListener(new PopupMenuListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double-click aims the 3D camera at the products and groups under the selected
                // rows of the visible table. Nothing happens when the selection yields none or the
                // 3D plugin has no camera; PopupMenuListener decides when showPopup is called
                // instead.
                if (e.getClickCount() == 2)
                {
                    Collection objects = getSelectedUserObjects();
                    if (objects != null && !objects.isEmpty())
                    {
                        Camera camera = Java3dPlugin.getInstance().getCamera();
                        if (camera != null)
                        {
                            camera.lookAtComponents(objects, true);
                        }
                    }
                }
            }
            
            @Override
            public void showPopup(MouseEvent e)
            {
                // The shared popup menu opens at the click point on the component that received
                // the event.
                getPopupMenu().show(e.getComponent(),
                        e.getX(), e.getY());
            }
        });
    }
    
    private class ClassificationTreeRenderer extends ItemTreeCellRenderer
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * Both icons are loaded once per renderer instance from classpath resources, and each
         * table's initTable call creates its own renderer.
         */
        private final ImageIcon IFC_ICON = Icons.getIcon("/icons/file/classification_ifc_16x16.png");
        
        private final ImageIcon CLASSIFICATION_ICON = Icons.getIcon("/icons/file/classification_16x16.png");

        @Override
        protected Icon getObjectIcon(Object object)
        {
            // A classification shows one of two icons depending on whether it was imported; any
            // other object gets the base renderer's icon.
            if (object instanceof Classification)
            {
                Classification classification = (Classification)object;
                
                return classification.isImported() ?
                               IFC_ICON :
                               CLASSIFICATION_ICON;
            }
            
            return super.getObjectIcon(object);
        }
        
        @Override
        public String getToolTipText()
        {
            String name = null;
            // The tooltip follows the row under the mouse in the visible table, not the cell being
            // rendered. It shows the classification's absolute file path only when the file
            // exists, and otherwise returns null, which Swing treats as no tooltip.
            Object userObject = getActiveTreeTable().getUserObjectAtMouseCursor();
            if (userObject instanceof Classification)
            {
                Classification classification = (Classification)userObject;
                File file = classification.getFile();
                if (file != null && file.exists())
                {
                    name = file.getAbsolutePath();
                }
            }
            return name;
        }
    }
    
    /** @return Popup menu. */
    private SafPopupMenu getPopupMenu()
    {
        // Built once with three groups: the selection actions, the plugin's settings action, and
        // its close action, followed by a hyperlink submenu. The same instance serves both tables.
        if (popupMenu == null)
        {
            ClassificationPlugin plugin = ClassificationPlugin.getInstance();
            popupMenu = new SafPopupMenu();
            popupMenu.add(getAddToSelectionAction());
            popupMenu.add(getRemoveFromSelectionAction());
            popupMenu.add(getSetToSelectionAction());
            popupMenu.addSeparator();
            popupMenu.add(plugin.getShowSettingsDialogAction());
            popupMenu.addSeparator();
            popupMenu.add(plugin.getCloseAction());
            popupMenu.addSeparator();
            popupMenu.add(new ClassificationHyperlinkMenu());
        }
        return popupMenu;
    }

    public void visualizeSelected()
    {
        // Returns at once while the visualization toggle is off, so selection changes then send
        // nothing to the visualizer.
        if (getVisualizationToggleAction().isSelected())
        {
            // Find out user objects from nodes to be visualized.
            ArrayList<ClassificationVisualizationTask> tasks = new ArrayList<ClassificationVisualizationTask>();
            // With no selection or no model, this map is empty, and a task is still built from it
            // and sent.
            Map<MaterialInfo, Collection<SEntity>> userObjectsMap = getMaterialInfoToEntitiesMap();
            // tasks.isEmpty() is evaluated before the add, so this first and only task is
            // constructed with true.
            tasks.add(new ClassificationVisualizationTask(userObjectsMap, tasks.isEmpty()));

            // The list holds exactly that one task here, so each call with visualization on hands
            // the visualizer one task.
            if (!tasks.isEmpty())
            {
                VisualizerInterface viz = VisualizationPlugin.getInstance().getVisualizer();

                // Pass the tasks to the visualizer.
                Iterator<ClassificationVisualizationTask> iter = tasks.iterator();
                while (iter.hasNext())
                {
                    viz.visualize(iter.next());
                }
            }
        }
    }
    
    /**
     * Selection listener for the tree.
     * 
     */
    private final class SelectionListener extends IObjectTreeTableSelectionListener
    {
        /**
         * The table whose rows this listener reads. It is fixed at creation because initTable
         * gives each table its own listener.
         */
        private final IObjectTreeTable treeTable;

        public SelectionListener(IObjectTreeTable treeTable)
        {
            this.treeTable = treeTable;
        }
        
        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
            int[] rows = treeTable.getSelectedRows();
            // selectionChanged comes from IObjectTreeTableSelectionListener; the block below runs
            // only when it returns true for these rows, while the toolbar is updated on every
            // event.
            if (selectionChanged(rows))
            {
                // Any selected row enables all three selection actions, and an empty selection
                // disables them.
                boolean selected = rows != null && rows.length > 0;
                addToSelectionAction.setEnabled(selected);
                removeFromSelectionAction.setEnabled(selected);
                setToSelectionAction.setEnabled(selected);
                if (selected)
                {
                    // Select component in component viewer.
                    int row = treeTable.getSelectedRow();
                    // Only the lead row reported by getSelectedRow goes to the component viewer,
                    // and -1 means there is none.
                    if (row >= 0)
                    {
                        IObjectTreeTableNode node = (IObjectTreeTableNode)treeTable.getValueAt(
                            row, 0);
                        if (node != null)
                        {
                            Object userObj = node.getUserObject();
                            // A reference-name row is replaced by its ClassificationReference, and
                            // only values that are IObject instances are shown in the component
                            // viewer.
                            if (userObj instanceof ReferenceAndName)
                            {
                                userObj = ((ReferenceAndName)userObj).reference;
                            }
                            if (userObj instanceof IObject)
                            {
                                ComponentViewerPlugin.getInstance().viewComponent(
                                    (IObject)userObj, false);
                            }
                        }
                    }
                    
                    // Visualize selected component.
                    visualizeSelected();
                }
            }
            
            // Update toolbar.
            ClassificationPlugin.getInstance().updateToolbar();
        }
    }
    
    /**
     * 
     * Super root node for the tree.
     * 
     */
    private final class HierarchySuperRootNode extends IObjectTreeTableNode
    {   
        public HierarchySuperRootNode()
        {
            // The hierarchy tree's top node holds no user object, which also ends
            // getClassification's climb with null.
            super(null);
        }
        
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // Every child item is a Classification from getChildren and becomes a
            // HierarchyRootNode.
            return new HierarchyRootNode((Classification)item);
        }
        
        @Override
        protected Collection getChildren()
        {
            // Lists every classification of the plugin, locked or not.
            return ClassificationPlugin.getInstance().getClassifications();
        }
    }
    
    private final class HierarchyRootNode extends IObjectTreeTableNode
    {   
        public HierarchyRootNode(Classification classification)
        {
            super(classification);
        }
        
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // Children are buildings. Each becomes a ContainerNode that carries this row's
            // classification down to the storeys and reference names below it.
            return new ContainerNode((Classification)userObject, (SEntity)item);
        }
        
        @Override
        protected Collection getChildren()
        {
            // Every SBuilding in the current model, copied into a new list; with no model the
            // classification row has no children.
            Collection<SBuilding> children = Collections.emptyList();
            Model m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (m != null)
            {
                children = new ArrayList<SBuilding>(
                    Arrays.asList(m.findAll(SBuilding.class)));
            }
            return children;
        }
        
        @Override
        public String toString()
        {
            // A locked classification shows the plugin's localized locked marker after its
            // localized name.
            return ((Classification)userObject).getLocalizedName()
                    + (((Classification)userObject).isLocked() ? ClassificationPlugin.getInstance().getString( "Classification.LOCKED" ) : "" );
        }
    }

    private static final Comparator<Object> CONTAINER_NODE_COMPARATOR = new Comparator<Object>()
    {
        @Override
        public int compare(Object first, Object second)
        {
            // The actual comparison is based on user objects.
            int result = 0;
            // Orders siblings as follows. Two storeys use the storey comparator, and two
            // ClassificationReference values go by name with UNCLASSIFIED after all others. Any
            // other pair goes by display name. Example: references named Wall, then UNCLASSIFIED,
            // then Beam sort to Beam, Wall, UNCLASSIFIED.
            if (first instanceof SBuildingStorey && second instanceof SBuildingStorey)
            {
                SBuildingStorey sto0 = (SBuildingStorey)first;
                SBuildingStorey sto1 = (SBuildingStorey)second;
                result = SBuildingStorey.STOREY_COMPARATOR.compare(sto0, sto1);
            }
            else if (first instanceof ClassificationReference
                    && second instanceof ClassificationReference)
            {
                ClassificationReference ref0 = (ClassificationReference)first;
                ClassificationReference ref1 = (ClassificationReference)second;
                // UNCLASSIFIED is tested by identity with the shared constant, so only that
                // instance is pushed to the end.
                if (ref0 == ClassificationReference.UNCLASSIFIED)
                {
                    result = 1; // ref0 is bigger (i.e. Unclassified goes last).
                }
                else if (ref1 == ClassificationReference.UNCLASSIFIED)
                {
                    result = -1; // ref1 is bigger.
                }
                else
                {
                    result = ref0.getName().compareTo(ref1.getName());
                }
            }
            else
            {
                result = IObjectTreeTableNode.DISPLAY_NAME_COMPARATOR.compare(first, second);
            }
            return result;
        }
    };
    
    private final class ContainerNode extends IObjectTreeTableNode
    {
        private final Classification classification;
        
        public ContainerNode(Classification classification, SEntity container)
        {
            // The container is either a building or a storey, and it is stored as the node's user
            // object.
            super(container);
            this.classification = classification;
        }
        
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // Storeys become nested ContainerNodes. Any other item is a ReferenceAndName from a
            // storey's getChildren and becomes a StoreyClassificationNode tied to this storey.
            if (item instanceof SBuildingStorey)
            {
                return new ContainerNode(classification, (SEntity)item);
            }
            else
            {
                return new StoreyClassificationNode(classification, (SEntity)userObject,
                        (ReferenceAndName)item);
            }
        }
        
        @Override
        protected Collection getChildren()
        {
            SEntity container = (SEntity)getUserObject();
            // A building lists the storeys it is related to through SContains. A storey lists
            // reference names, and any other container gives an empty set.
            if (container instanceof SBuilding)
            {
                return container.getRelated(SContains.class, true, SBuildingStorey.class, 1);
            }
            if (container instanceof SBuildingStorey)
            {
                // Builds the distinct reference names of the storey's SContains entities that pass
                // the classification filter. A multi-name classification adds one entry per name.
                // Because ReferenceAndName equality uses the name and the classification name, two
                // references both named Wall give a single Wall row.
                HashSet<ReferenceAndName> set = new HashSet<ReferenceAndName>();
                SortedSet<SEntity> entities = container.getRelated(SContains.class, true,
                        SEntity.class, 1);
                boolean addUnclassifiedReference = false;
                for (SEntity entity : entities)
                {
                    // Entities rejected by the classification's filter count neither as classified
                    // nor as unclassified.
                    if (classification.getFilter().accept(entity))
                    {
                        ClassificationReference ref = classification.getClassificationReference(entity);
                        if (ref != null)
                        {
                            if (classification.isMultiName())
                            {
                                String[] names = ref.getNames();
                                for (String name : names)
                                {
                                    set.add(new ReferenceAndName(ref, name));
                                }
                            }
                            else
                            {
                                set.add(new ReferenceAndName(ref, ref.getName()));
                            }
                        }
                        else
                        {
                            // The Unclassified row is added at most once per storey, and only when
                            // some accepted entity has no reference and the classification shows
                            // unclassified entities.
                            if (!addUnclassifiedReference && classification.isShowUnclassified())
                            {
                                addUnclassifiedReference = true;
                            }
                        }
                    }
                }
                if (addUnclassifiedReference)
                {
                    ReferenceAndName unclassifiedReference = new ReferenceAndName(
                        ClassificationReference.UNCLASSIFIED,
                        ClassificationReference.UNCLASSIFIED.getName());
                    set.add(unclassifiedReference);
                }
                return set;
            }
            // Containers that are neither buildings nor storeys get no children.
            return Collections.EMPTY_SET;
        }
        
        @Override
        protected Comparator getComparator()
        {
            // Storeys, reference rows and other siblings are ordered by CONTAINER_NODE_COMPARATOR.
            return CONTAINER_NODE_COMPARATOR;
        }
    }
    
    private final class StoreyClassificationNode extends IObjectTreeTableNode
    {
        /**
         * The storey whose SContains entities this reference-name row lists.
         */
        private final SEntity container;

        /**
         * Passed down from the HierarchyRootNode through the ContainerNodes, and used for the
         * filter, the references and the cached entity map.
         */
        private final Classification classification;
        
        public StoreyClassificationNode(Classification classification, SEntity container,
                ReferenceAndName item)
        {
            super(item);
            this.classification = classification;
            this.container = container;
        }
        
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // Entities are shown as leaves, so the hierarchy ends at this level.
            return new IObjectTreeTableLeafNode(item);
        }
        
        @Override
        protected Collection getChildren()
        {
            ReferenceAndName ref = (ReferenceAndName)userObject;
            // Entities are gathered class by class over the classification's classification
            // classes. The entities set is refilled and cleared for each class, while children
            // accumulates across classes and drops duplicates.
            Class[] classes = classification.getClassificationClasses();
            HashSet<Entity> children = new HashSet<Entity>();
            HashSet<Entity> entities = new HashSet<Entity>();
            HashMap<Entity, ClassificationReference> entityToReferenceMap = 
                getEntityToReferenceMap(classification);
            for (int i = 0; i < classes.length; i++)
            {
                container.getRelated(SContains.class, true, classes[i], 1, entities);
                // The Unclassified row lists the accepted entities of the current class for which
                // getClassificationReference returns null, and only when the classification shows
                // unclassified entities.
                if (ref.reference == ClassificationReference.UNCLASSIFIED)
                {
                    if (classification.isShowUnclassified())
                    {
                        for (Entity entity : entities)
                        {
                            if (classification.getFilter().accept(entity))
                            {
                                ClassificationReference ref2 = 
                                    classification.getClassificationReference(entity);
                                if (ref2 == null)
                                {
                                    children.add(entity);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // A named row takes the entities of every reference with that name that lie in
                    // this storey. It keeps only those whose preferred reference in the cached map
                    // also has the name, so each entity appears only under the names of the
                    // reference chosen for it.
                    String refName = ref.name;
                    Collection<ClassificationReference> refs = 
                        classification.getClassificationReferences(refName);
                    for (ClassificationReference ref2 : refs)
                    {
                        for (Entity entity : ref2.getClassifiedEntities())
                        {
                            // Membership in the storey's set limits the listed entities to those
                            // the storey contains directly for the current class.
                            if (entities.contains(entity))
                            {
                                ClassificationReference ref3 = entityToReferenceMap.get(entity);
                                if (ref3 != null && ref3.hasName(refName))
                                {
                                    children.add(entity);
                                }
                            }
                        }
                    }
                }
                entities.clear();
            }
            return children;
        }
    }
    
    /**
     * 
     * Super root node for the tree.
     * 
     */
    private final class ClassificationSuperRootNode extends IObjectTreeTableNode
    {   
        public ClassificationSuperRootNode()
        {
            // The plain string user object ends getClassification's climb with null for this root.
            super("Classification Root");
        }
        
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // Every child item is a Classification and becomes a ClassificationRootNode.
            return new ClassificationRootNode((Classification)item);
        }
        
        @Override
        protected Collection getChildren()
        {
            // Lists every classification of the plugin, locked or not; ClassificationRootNode then
            // hides rows when no model is loaded.
            return ClassificationPlugin.getInstance().getClassifications();
        }
    }
    
    public static final Comparator<ReferenceAndName> CLASSIFICATION_COMPARATOR = new Comparator<ReferenceAndName>()
    {
        @Override
        public int compare(ReferenceAndName ref1, ReferenceAndName ref2)
        {
            int result = 0;
            // The same object compares as 0 before any other test.
            if (ref1 == ref2)
            {
                result = 0;
            }
            else
            {
                // An UNCLASSIFIED entry sorts after every other, and the rest go by name. Example:
                // Slab, then UNCLASSIFIED, then Column order to Column, Slab, UNCLASSIFIED.
                if (ref1.reference == ClassificationReference.UNCLASSIFIED)
                {
                    result = 1; // ref1 is bigger (i.e. Unclassified goes last).
                }
                else if (ref2.reference == ClassificationReference.UNCLASSIFIED)
                {
                    result = -1; // ref2 is bigger.
                }
                else
                {
                    result = ref1.name.compareTo(ref2.name);
                }
            }
            return result;
        }
    };
    
    /**
     * Pairs a reference with one of its names, so a multi-name classification turns one reference
     * into several instances. Equality and hashing use only the name and the classification's
     * name, never the reference object itself. A set of these therefore collapses all references
     * of one classification that share a name.
     */
    private static class ReferenceAndName
    {
        private final ClassificationReference reference;
        private final String                  name;

        ReferenceAndName(ClassificationReference reference, String name)
        {
            this.reference = reference;
            this.name = name;
        }
        
        @Override
        public String toString()
        {
            // Tree rows display just the name, without the classification.
            return name;
        }

        @Override
        public int hashCode()
        {
            // Combines the name hash and the classification-name hash with the usual factor of 31,
            // using the same fields as equals.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            try
            {
                // Any Throwable raised while reading the classification is printed, and the hash
                // then keeps only the name part, 31 plus the name's hash.
                result = prime * result + (((reference.getClassification() != null) && (reference.getClassification().getName() != null)) ? reference.getClassification().getName().hashCode() : 0);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Two instances are equal when their names match and their references either both lack
            // a classification or belong to classifications with the same name.
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            ReferenceAndName other = (ReferenceAndName)obj;
            if (name == null)
            {
                if (other.name != null)
                {
                    return false;
                }
            }
            else
                if (!name.equals(other.name))
                {
                    return false;
                }
            // The classification comparison repeats the null-tolerant pattern used for the name,
            // with both classification names null counting as equal.
            if (reference.getClassification() == null)
            {
                if (other.reference.getClassification() != null)
                {
                    return false;
                }
            }
            else
                if (reference.getClassification().getName() == null)
                {
                    if (other.reference.getClassification().getName() != null)
                    {
                        return false;
                    }
                }
                else
                    if (!reference.getClassification().getName().equals(
                            other.reference.getClassification().getName()))
                    {
                        return false;
                    }
            return true;
        }
    }
    
    private final class ClassificationRootNode extends IObjectTreeTableNode
    {
        public ClassificationRootNode(Classification classification)
        {
            // The user object is the classification that ClassificationNode children read back
            // through getParent.
            super(classification);
        }
        
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // Every child item is a ReferenceAndName built in getChildren.
            return new ClassificationNode((ReferenceAndName)item);
        }
        
        @Override
        protected Collection getChildren()
        {
            // Without a model the row has no children. Otherwise the names come from the values of
            // the cached entity map, that is, from references chosen as some entity's preferred
            // reference. A reference that classifies nothing, or loses every entity to one with a
            // lower source ordinal, gets no row.
            Collection<ReferenceAndName> children = Collections.emptyList();
            Model m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (m != null)
            {
                Classification classification = (Classification)userObject;
                HashMap<Entity, ClassificationReference> entityToReferenceMap = 
                    getEntityToReferenceMap(classification);
                HashSet<ReferenceAndName> set = new HashSet<ReferenceAndName>();
                for (ClassificationReference ref : entityToReferenceMap.values())
                {
                    if (classification.isMultiName())
                    {
                        String[] names = ref.getNames();
                        for (String name : names)
                        {
                            set.add(new ReferenceAndName(ref, name));
                        }
                    }
                    else
                    {
                        set.add(new ReferenceAndName(ref, ref.getName()));
                    }
                }
                // The Unclassified row is added as soon as one filter-accepted entity is missing
                // from the map; the scan stops at that first hit.
                if (classification.isShowUnclassified())
                {
                    SEntity entity;
                    for (Enumeration<SEntity> enu = m.getEntities(SEntity.class, classification.getFilter());
                            enu.hasMoreElements();)
                    {
                        entity = enu.nextElement();
                        if (!entityToReferenceMap.keySet().contains(entity))
                        {
                            ReferenceAndName unclassifiedReference = new ReferenceAndName(
                                ClassificationReference.UNCLASSIFIED, ClassificationReference.UNCLASSIFIED.getName());
                            set.add(unclassifiedReference);
                            break;
                        }
                    }
                }
                children = set;
            }
            return children;
        }
        
        @Override
        public void applyFilter(ItemFilter filter, IObjectTreeTableModel model)
        {
            // Delegates unchanged to the base implementation.
            super.applyFilter(filter, model);
        }
        
        @Override
        public String toString()
        {
            return getUserObject().toString();
        }
        
        @Override
        protected Comparator getComparator()
        {
            // Reference-name rows are sorted by CLASSIFICATION_COMPARATOR, which puts UNCLASSIFIED
            // last.
            return CLASSIFICATION_COMPARATOR;
        }
    }
    
    private final class ClassificationNode extends IObjectTreeTableNode
    {
        public ClassificationNode(ReferenceAndName ref)
        {
            super(ref);
        }
        
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new IObjectTreeTableLeafNode(item);
        }
        
        @Override
        protected Collection getChildren()
        {
            Collection<Entity> children = Collections.emptyList();
            Model m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (m != null)
            {
                // The parent is cast to ClassificationRootNode, so these nodes must sit directly
                // below a classification row.
                ClassificationRootNode parent = (ClassificationRootNode)getParent();
                Classification classification = (Classification)parent.getUserObject();
                HashMap<Entity, ClassificationReference> entityToReferenceMap = 
                    getEntityToReferenceMap(classification);
                ReferenceAndName ref = (ReferenceAndName)userObject;
                children = new HashSet<Entity>();
                // The Unclassified row lists every filter-accepted SEntity of the model that is
                // absent from the cached map, and only when the classification shows unclassified
                // entities.
                if (ref.reference == ClassificationReference.UNCLASSIFIED)
                {
                    if (classification.isShowUnclassified())
                    {
                        for (Enumeration<SEntity> enu = m.getEntities(SEntity.class, classification
                                .getFilter()); enu.hasMoreElements();)
                        {
                            SEntity entity = enu.nextElement();
                            if (!entityToReferenceMap.keySet().contains(entity))
                            {
                                children.add(entity);
                            }
                        }
                    }
                }
                else
                {
                    // Example: entity E is classified by R1, named Wall, with source ordinal 1,
                    // and by R2, named only Door, with ordinal 0. The map keeps R2, so E reached
                    // through R1 under Wall fails hasName for Wall and is listed only under Door.
                    String refName = ref.name;
                    Collection<ClassificationReference> refs = 
                        classification.getClassificationReferences(refName);
                    for (ClassificationReference ref2 : refs)
                    {
                        for (Entity entity : ref2.getClassifiedEntities())
                        {
                            ClassificationReference ref3 = entityToReferenceMap.get(entity);
                            if (ref3 != null && ref3.hasName(refName))
                            {
                                children.add(entity);
                            }
                        }
                    }
                }
            }
            return children;
        }
    }
    
    /**
     * 
     * Toggle action for showing the component hierarchy.
     * 
     */
    private final class ShowModelHierarchyToggleAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;
        
        private ShowModelHierarchyToggleAction()
        {
            // Set up from the plugin's resources under this action's own key.
            super("ShowModelHierarchyToggleAction", ClassificationPlugin.getInstance().getResources(), 0);
        }
        
        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            // On selection, the hierarchy card is shown and its root gets a null filter;
            // deselection does nothing here.
            if (selected)
            {
                showCard(getHierarchyScrollPane().getName());
                
                // Apply filter to the tree.
                IObjectTreeTableNode root = (IObjectTreeTableNode)hierarchyTreeTableModel.getRoot();
                root.applyFilter(null, hierarchyTreeTableModel);
            }
        }
    }
    
    /**
     * 
     * Toggle action for showing the classification hierarchy.
     * 
     */
    private final class ShowClassificationHierarchyToggleAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;
        
        private ShowClassificationHierarchyToggleAction()
        {
            super("ShowClassificationHierarchyToggleAction", ClassificationPlugin.getInstance().getResources(), 0);
        }
        
        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            // On selection, the classification card is shown and its root gets a null filter;
            // deselection does nothing here.
            if (selected)
            {
                showCard(getClassificationScrollPane().getName());
                
                // Apply filter to the tree.
                IObjectTreeTableNode root = (IObjectTreeTableNode)classificationTreeTableModel.getRoot();
                root.applyFilter(null, classificationTreeTableModel);
            }
        }
    }
    
    /**
     * 
     * Toggle action for visualizing.
     * 
     */
    private final class VisualizationToggleAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;
        
        private VisualizationToggleAction()
        {
            super("VisualizationToggleAction", ClassificationPlugin.getInstance().getResources(), 0);
        }
        
        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            // Runs for both states, and visualizeSelected itself returns at once when the toggle
            // has been switched off.
            visualizeSelected();
        }
    }
    
    /**
     * 
     * Action for adding to component viewer selection.
     * 
     */
    private final class AddToSelectionTreeAction extends AddToSelectionAction
    {
        private static final long serialVersionUID = 1L;
        
        @Override
        public Collection getIncrement()
        {
            // The add, remove and set actions all take the products and groups at or under the
            // selected rows of the visible table.
            return getSelectedUserObjects();
        }
    }
    
    /** Action for removing from component viewer selection. */
    private final class RemoveFromSelectionTreeAction extends RemoveFromSelectionAction 
    {
        private static final long serialVersionUID = 1L;
        
        @Override
        public Collection getIncrement()
        {
            return getSelectedUserObjects();
        }
    }
    
    /**
     * 
     * Action for setting component viewer selection to the selected tree items.
     * 
     */
    private final class SetToSelectionTreeAction extends SetToSelectionAction 
    {
        private static final long serialVersionUID = 1L;
        
        @Override
        public Collection getIncrement()
        {
            return getSelectedUserObjects();
        }
    }
    
    // Other.
    
    /**
     * Select the given Classification in classification hierarchy.
     * 
     * @param classification
     */
    public void setSelectedClassification(Classification classification)
    {
        // The constructor sets classificationTable through getClassificationScrollPane, so the
        // field is set here. The selection is made in the classification table even while the
        // hierarchy card is showing.
        classificationTable.selectAndScrollToUserObject(classification);
    }

    /**
     * Register runnable to update the panel when it is made visible again.
     */
    private UpdateRunnable updateRunnable = null;
    
    @Override
    public void hierarchyChanged(HierarchyEvent e)
    {
        // A stored update runs only when the event reports a change in showing state and the panel
        // is now showing. Other events, such as the panel being hidden, leave it pending, so each
        // stored UpdateRunnable runs at most once.
        if (updateRunnable != null && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
            && isShowing())
        {
            updateRunnable.run();
            updateRunnable = null; // Prevent additional hierarchy events.
        }
    }
}
