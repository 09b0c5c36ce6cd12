/*
 * Shows the current model's supported entities in a hierarchy panel and offers a right-click menu
 * for editing the selected SModel objects. modelUpdated rebuilds the component set from the
 * current model and hands a copy to the panel through Ui.runInEventQueue. The popup menu rebuilds
 * its material, category and IFC-update state each time it is shown. Category edits all end in
 * applyCategory or removeModelsFromCategory, which mark each model and the whole model as
 * modified. stringToBooleanTreeMap is filled while the category menu is built and read later by
 * the category selection dialog, so a popup show must come before that dialog opens.
 */
package com.renlerex.saf.plugins.selectionplugin;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.SafMenu;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.ifcplugin.actions.IfcUpdateAction;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.material.MaterialSchema;
import com.renlerex.saf.plugins.selectionplugin.ui.CategorySelectionDialog;
import com.renlerex.saf.plugins.selectionplugin.ui.ComponentHierarchyPanel;
import com.renlerex.saf.plugins.selectionplugin.ui.HierarchyTree;
import com.renlerex.saf.plugins.selectionplugin.ui.ModelLocationDialog;
import com.renlerex.saf.plugins.selectionplugin.ui.RenameCategoryDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * A component tree panel for products, with different views
 */
public class ModelView extends DefaultView
{
    /** All components (products or spaces). */
    private final HashSet<SEntity> components = new HashSet<>(1001);
    /**
     * Owns the trees and most of the actions; the toolbar and popup menu reuse its action
     * instances rather than creating their own.
     */
    private final ComponentHierarchyPanel componentHierarchyPanel;
    /**
     * One instance is shared by every popup menu; it opens the dialog through
     * showModelLocationDialog.
     */
    private final ModelLocationsAction modelLocationsAction = new ModelLocationsAction();
    /**
     * Stays null until showModelLocationDialog first runs, so modelUpdated checks it before
     * clearing or hiding it.
     */
    private ModelLocationDialog modelLocationDialog;

    /**
     * Assigned by the popup menu's constructor; show toggles its visibility each time the menu
     * opens.
     */
    private JMenuItem renameCategoryItem;
    private JMenuItem removeCategoryItem;

    /**
     * Maps each category name to whether all selected models carry it. The TreeMap keeps names
     * sorted. createCategoryMenu clears and refills it on every popup show, and
     * CategorySelectionAction passes this same instance to its dialog.
     */
    private Map<String,Boolean> stringToBooleanTreeMap = new TreeMap<>();

    public ModelView()
    {
        super("MODEL_VIEW", SelectionPlugin.getInstance().getResources().getString("ModelView.NAME"),
            0);

        ViewPanel panel = new ViewPanel(this);
        componentHierarchyPanel = new ComponentHierarchyPanel(false);
        panel.add(componentHierarchyPanel, BorderLayout.CENTER);
        setViewPanel(panel);

        setIcon(new ImageIcon(ModelView.class.getResource(
            SelectionPlugin.getInstance().getResources().getString("ModelView.ICON"))));
        // Must run after componentHierarchyPanel is assigned, because createToolBar reads that
        // panel's actions.
        setToolBar(createToolBar());
        // Building the popup also assigns the outer renameCategoryItem and removeCategoryItem
        // fields.
        ModelViewPopupMenu popupMenu = new ModelViewPopupMenu();
        componentHierarchyPanel.setPopupMenu(popupMenu);
        componentHierarchyPanel.setDeleteAction(componentHierarchyPanel.getRemoveFromModelAction());
    }

    /**
     * @return unmodifiable set of spaces or products
     */
    public Set<SEntity> getComponents()
    {
        // This is a live read-only view, so later clears and refills made by modelUpdated show
        // through it.
        return Collections.unmodifiableSet(components);
    }

    /**
     * Empties and refills the component set, then pushes a copy to the panel and resets the
     * location dialog.
     */
    void modelUpdated()
    {
        // The clear, refill and snapshot all happen under the set's own monitor.
        synchronized(components)
        {
            components.clear();
            // With no current model the set stays empty, and the panel still receives an empty
            // snapshot.
            Model currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if(currentModel != null)
            {
                @SuppressWarnings("unchecked")
                Enumeration<SEntity> entities = currentModel.getEntities(SEntity.class);
                while(entities.hasMoreElements())
                {
                    SEntity component = entities.nextElement();
                    // Entities whose class FilteringPlugin does not support are left out of the
                    // set and the panel.
                    if(FilteringPlugin.isSupportedClass(component.getClass()))
                        components.add(component);
                }
            }
            // The Runnable gets a copy rather than the live set, because it runs through
            // Ui.runInEventQueue and may run after a later modelUpdated has cleared the set.
            final HashSet<SEntity> snapshot = new HashSet<>(components);
            Ui.runInEventQueue(new Runnable()
            {
                @Override
                public void run()
                {
                    componentHierarchyPanel.update(snapshot);
                }
            });
        }
        // Any open location dialog has its data cleared on each update, and it is hidden once no
        // model is loaded.
        if (modelLocationDialog != null)
        {
            modelLocationDialog.clearData();
            if (!ProductModelHandlingPlugin.getInstance().isModel())
            {
                modelLocationDialog.setVisible(false);
            }
        }
    }

    private JToolBar createToolBar()
    {
        DefaultViewToolBar tb = new DefaultViewToolBar(getName());
        // These four toggles switch the panel between containment, class, layer and logical floor
        // trees.
        AbstractToggleAction[] treeActions =
        {
            componentHierarchyPanel.getSwitchToContainmentViewAction(),
            componentHierarchyPanel.getSwitchToClassViewAction(),
            componentHierarchyPanel.getSwitchToLayerViewAction(),
            componentHierarchyPanel.getSwitchToLogicalFloorAction()

        };
        tb.addToggles(treeActions, 0);

        // The three selection actions after the separator are the same instances the popup menu
        // adds.
        tb.addSeparator();
        tb.add(componentHierarchyPanel.getAddToSelectionAction());
        tb.add(componentHierarchyPanel.getRemoveFromSelectionAction());
        tb.add(componentHierarchyPanel.getSetToSelectionFromPanelAction());
        return tb;
    }

    /**
     * The static items are built once in the constructor; the material, category, visibility and
     * IFC-update state is recomputed in show.
     */
    private class ModelViewPopupMenu extends SafPopupMenu
    {
        private static final long serialVersionUID = 1L;

        /**
         * Emptied and refilled on every show, so it is built with no entries.
         */
        private final SafMenu materialMenu = new SafMenu(
            SelectionPlugin.getInstance().getResources().getString("SetMaterialSchemaMenu.NAME"));
        private final SafMenu domainMenu = new SafMenu(
            SelectionPlugin.getInstance().getResources().getString("SetDomainMenu.NAME"));
        /**
         * Filled by createCategoryMenu on every show.
         */
        private final SafMenu categoryMenu = new SafMenu(
            SelectionPlugin.getInstance().getResources().getString("SetCategoryMenu.NAME"));

        private ModelViewPopupMenu()
        {
            categoryMenu.setIcon(Icons.getIcon("/icons/file/open_16x16.png"));

            renameCategoryItem = new JMenuItem(new RenameCategoryAction());
            removeCategoryItem = new JMenuItem(new RemoveCategoryAction());

            // One SetDomainAction per domain, built once because the domain list does not depend
            // on the selection.
            BuildingIndustryDomains[] allDomains = BuildingIndustryDomains.getAllDomains();
            for(int i = 0; i < allDomains.length; i++)
                domainMenu.add(new SetDomainAction(allDomains[i]));

            add(componentHierarchyPanel.getZoomAction());
            addSeparator();

            add(componentHierarchyPanel.getAddToSelectionAction());
            add(componentHierarchyPanel.getRemoveFromSelectionAction());
            add(componentHierarchyPanel.getSetToSelectionFromPanelAction());

            // Viewer sessions get neither the model-changing items here nor the short name,
            // translate, locations, drawing and domain items below. The material menu, category
            // items and hyperlink menu are added in both cases.
            if (!Session.isViewer())
            {
                addSeparator();
                add(ProductModelHandlingPlugin.getInstance().getMultiModelAddAction());
                add(IfcPlugin.getInstance().getIfcUpdateAction());
                add(componentHierarchyPanel.getRemoveFromModelAction());
            }

            addSeparator();
            if (!Session.isViewer())
            {
                add(componentHierarchyPanel.getSetShortNameAction());
                add(componentHierarchyPanel.getTranslateModelFromPanelAction());
                add(modelLocationsAction);
                add(componentHierarchyPanel.getDrawingAction());
                add(domainMenu);
            }
            add(materialMenu);
            addSeparator();
            add(categoryMenu);
            add(renameCategoryItem);
            add(removeCategoryItem);
            addSeparator();
            add(componentHierarchyPanel.getHyperlinkMenu());
        }

        @Override
        public void show(Component parent, int x, int y)
        {
            // The rename and remove items appear only when the panel reports that only categories
            // are selected.
            renameCategoryItem.setVisible(componentHierarchyPanel.isOnlyCategorySelected());
            removeCategoryItem.setVisible(componentHierarchyPanel.isOnlyCategorySelected());

            // Cleared first so that entries from earlier shows do not pile up.
            materialMenu.removeAll();
            SModel[] selectedModels = componentHierarchyPanel.getSelectedModels();
            createCategoryMenu(categoryMenu, selectedModels);

            // The panel's own set-material-schema action being enabled decides whether the whole
            // material menu is usable.
            if(componentHierarchyPanel.getSetMaterialSchemaAction().isEnabled())
            {
                materialMenu.setEnabled(true);
                // A fresh action is created on each show so the checkbox reflects the current
                // selection. It is checked only when at least one model is selected and every
                // selected model uses IFC colours.
                SetUseIfcColorsAction setUseIfcColorsAction = new SetUseIfcColorsAction();
                JCheckBoxMenuItem ifcMenuItem =
                    new JCheckBoxMenuItem(setUseIfcColorsAction);
                ifcMenuItem.setSelected(setUseIfcColorsAction.isIfcColorsUse());
                materialMenu.add(ifcMenuItem);
                materialMenu.addSeparator();
                // Adds one entry per material schema, followed by the panel's own schema action.
                MaterialSchema[] materialSchemas = MaterialSchema.getMaterialSchemas();
                for(int i = 0; i < materialSchemas.length; i++)
                    materialMenu.add(new SetMaterialSchemaAction(materialSchemas[i]));
                materialMenu.add(componentHierarchyPanel.getSetMaterialSchemaAction());
            }
            else
                materialMenu.setEnabled(false);

            boolean isDomainCategoryEnabled = componentHierarchyPanel.isDomainMenuEnabled();

            domainMenu.setEnabled(isDomainCategoryEnabled);
            // The category menu needs both the domain condition and the panel's isModel check.
            categoryMenu.setEnabled(isDomainCategoryEnabled && componentHierarchyPanel.isModel());

            // The IFC update targets the union of the directly selected models and the models
            // under selected category nodes. The set removes duplicates and the result is sorted
            // by display name. For example, selecting model B plus category X holding A and B
            // gives [A, B].
            Set<SModel> modelSet = new HashSet<>(Arrays.asList(selectedModels));
            modelSet.addAll(getModelsOfSelectedCategory());
            SModel[] modelArray = modelSet.toArray(new SModel[modelSet.size()]);
            Arrays.sort(modelArray, IObjectTreeTableNode.DISPLAY_NAME_COMPARATOR);
            IfcUpdateAction ifcUpdateAction = IfcPlugin.getInstance().getIfcUpdateAction();
            ifcUpdateAction.setSelectedModels(modelArray);
            // The update action is disabled when that union is empty.
            ifcUpdateAction.setEnabled(!modelSet.isEmpty());

            super.show(parent, x, y);
        }

        /**
         * Lists every category used anywhere in the current model as a checkbox, then appends the
         * dialog action.
         */
        private void createCategoryMenu(SafMenu categoryMenu, SModel[] models) {
            categoryMenu.removeAll();

            Collection<IObjectTreeTableNode> selectedNodes = getSelectedNodes();

            SModel rootModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            HashSet<String> categories = new HashSet<>();

            // Categories are gathered from all SModel entities of the current model, not just the
            // selected ones.
            Enumeration<SModel> allModels = rootModel.getEntities(SModel.class);
            while(allModels.hasMoreElements()) {
                SModel sModel = allModels.nextElement();
                Collections.addAll(categories, sModel.getCategories());
            }
            // The map is cleared even when no checkboxes follow, so the dialog then receives an
            // empty map.
            stringToBooleanTreeMap.clear();

            // Checkboxes are built only when at least one model is selected and at least one
            // category exists.
            if (models.length > 0 && categories.size() > 0) {
                SetMultimap<String, SModel> multimap = HashMultimap.create();

                // Records, for each category, which selected model nodes carry it; the set
                // multimap counts a model only once per category.
                for (IObjectTreeTableNode node : selectedNodes) {
                    if (node.getUserObject() instanceof SModel) {
                        SModel model = (SModel) node.getUserObject();
                        for (String category : model.getCategories()) {
                            multimap.put(category, model);
                        }
                    }
                }
                String[] categoryArray = categories.toArray(new String[categories.size()]);
                Arrays.sort(categoryArray);
                for (String category : categoryArray) {
                    // A category is checked only when the count equals models.length. For example,
                    // with 3 selected models of which 2 carry "A", "A" is unchecked, and clicking
                    // it adds "A" to all 3.
                    boolean isSelected = multimap.get(category).size() == models.length;
                    stringToBooleanTreeMap.put(category, isSelected);

                    JCheckBoxMenuItem chk = new JCheckBoxMenuItem(category, isSelected);
                    // The listener keeps isSelected from build time: clicking a checked item
                    // removes the category from all models, and clicking an unchecked one adds it
                    // to all.
                    chk.addActionListener(new SetCategoryAction(category, models, isSelected));
                    categoryMenu.add(chk);
                }
                categoryMenu.addSeparator();
            }
            // Always appended; it captures the models and nodes as they are at this show.
            categoryMenu.add(new CategorySelectionAction(models, selectedNodes));
        }
    }

    /**
     * Reads from whichever tree view is current, so the result follows the user's view switches.
     */
    private Collection<IObjectTreeTableNode> getSelectedNodes() {
        // Get selected nodes
        HierarchyTree currentTree = componentHierarchyPanel.getCurrentTree();
        Collection<IObjectTreeTableNode> selectedNodes =
            currentTree.getSelectedNodes(false,
                IObjectTreeTableNode.class, false);
        return selectedNodes;
    }

    private class ModelLocationsAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected ModelLocationsAction()
        {
            super("ModelLocationsAction", SelectionPlugin.getInstance().getResources(), 1);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            showModelLocationDialog(e);
        }
    }

    /**
     * Sets the given domain on every selected model; it does nothing when nothing is selected.
     */
    private class SetDomainAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        private BuildingIndustryDomains domain;

        private SetDomainAction(BuildingIndustryDomains domain)
        {
            this.domain = domain;
            putValue(AbstractAction.NAME, domain.toString());
            putValue(AbstractAction.SMALL_ICON, domain.getIcon());
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            SModel[] selectedModels = componentHierarchyPanel.getSelectedModels();
            if(selectedModels.length > 0)
            {
                for(int i = 0; i < selectedModels.length; i++)
                    selectedModels[i].setDomain(domain);
                // After the change, the first selected model is shown in the component viewer and
                // the model is flagged modified.
                ComponentViewerPlugin.getInstance().viewComponent(selectedModels[0], false);
                ProductModelHandlingPlugin.getInstance().setModelModified(true);
            }
        }
    }

    /**
     * Applies one material schema to the selected models.
     */
    private class SetMaterialSchemaAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        private final MaterialSchema materialSchema;

        private SetMaterialSchemaAction(MaterialSchema materialSchema)
        {
            this.materialSchema = materialSchema;
            putValue(AbstractAction.NAME, materialSchema.toString());
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            SModel[] selectedModels = componentHierarchyPanel.getSelectedModels(true, false);
            if(selectedModels.length > 0)
            {
                for(int i = 0; i < selectedModels.length; i++)
                {
                    selectedModels[i].setMaterialSchema(materialSchema);
                    // Choosing a schema also turns IFC colours off for each model, so the IFC
                    // checkbox reads unchecked on the next show.
                    selectedModels[i].setUseIfcColors(false);
                }
                ComponentViewerPlugin.getInstance().viewComponent(selectedModels[0], false);
                ProductModelHandlingPlugin.getInstance().setModelModified(false);
            }
        }
    }

    private class SetUseIfcColorsAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private SetUseIfcColorsAction()
        {
            putValue(AbstractAction.NAME, SelectionPlugin.getInstance().getResources().
                getString("UseIfcColors.NAME"));
            setEnabled(enabled);
        }

        /**
         * Returns true only if the selection is non-empty and every model uses IFC colours. The
         * loop stops at the first model that does not, leaving result false.
         */
        private boolean isIfcColorsUse()
        {
            SModel[] selectedModels = componentHierarchyPanel.getSelectedModels();
            boolean result = selectedModels.length > 0;
            for(int i = 0; result && i < selectedModels.length; i++)
            {
                result &= selectedModels[i].isUseIfcColors();
            }
            return result;
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            SModel[] selectedModels = componentHierarchyPanel.getSelectedModels(true, false);
            if(selectedModels.length > 0)
            {
                // Toggles as a group: if all models use IFC colours, all are switched off;
                // otherwise all are switched on. For example, with 2 of 3 using them,
                // isIfcColorsUse is false, so all 3 are set to true.
                boolean ifcColorsUse = isIfcColorsUse();
                for(int i = 0; i < selectedModels.length; i++)
                    selectedModels[i].setUseIfcColors(!ifcColorsUse);
                ComponentViewerPlugin.getInstance().viewComponent(selectedModels[0], false);
                ProductModelHandlingPlugin.getInstance().setModelModified(false);
            }
        }
    }

    /**
     * Adds or removes one category on a fixed array of models, depending on the checkbox state
     * captured when the menu was built.
     */
    private final class SetCategoryAction implements ActionListener {
        private final String category;
        private final SModel[] models;
        private boolean isSelected;

        public SetCategoryAction(String category, SModel[] models, boolean isSelected) {
            this.category = category;
            this.models = models;
            this.isSelected = isSelected;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(!isSelected) {
                applyCategory(category, models);
            } else {
                removeModelsFromCategory(category, models);
            }
        }

    }

    /**
     * Strips the relevant categories from the currently selected nodes through
     * removeCategoryOfSelectedNodes.
     */
    private class RemoveCategoryAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        public RemoveCategoryAction()
        {
            super("RemoveCategoryAction", SelectionPlugin.getInstance().getResources(), 1);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            removeCategoryOfSelectedNodes(
                getSelectedNodes());
        }
    }

    private class RenameCategoryAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        public RenameCategoryAction()
        {
            super("RenameCategoryAction", SelectionPlugin.getInstance().getResources(), 1);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // The dialog is prefilled with the node's text when exactly one node is selected, and
            // left empty otherwise.
            String placeHolder = getSelectedNodes().size() == 1
                ? getSelectedNodes().iterator().next().toString()
                : "";
            RenameCategoryDialog renameCategoryDialog = new RenameCategoryDialog(placeHolder);

            renameCategoryDialog.setVisible(true);

            if(renameCategoryDialog.getOkButtonPressedCondition()) {
                String newCategoryName = renameCategoryDialog.getCategoryInputText();

                // Names that are empty or only whitespace are ignored, and nothing changes.
                if(!newCategoryName.trim().isEmpty()) {
                    List<SModel> listOfModels = new ArrayList<>();
                    Collection<IObjectTreeTableNode> selectedNodes = getSelectedNodes();
                    String oldCategoryName = "";
                    // Collects the SModel children of every selected node. oldCategoryName ends up
                    // holding the text of the last node visited.
                    for (IObjectTreeTableNode node : selectedNodes) {
                        oldCategoryName = node.toString();

                        for (int i = 0; i < node.getChildCount(); i++) {
                            TreeTableNode  child = node.getChildAt(i);

                            if (child.getUserObject() instanceof SModel) {
                                SModel sModel = (SModel) child.getUserObject();
                                listOfModels.add(sModel);
                            }
                        }
                    }
                    SModel[] models = listOfModels.toArray(new SModel[listOfModels.size()]);
                    // A single node renamed to its own name is skipped. Otherwise the old
                    // categories are removed before the new one is added. For example, renaming
                    // nodes "A" and "B" to "A" merges the children of both into "A".
                    if (!oldCategoryName.equals(newCategoryName) || selectedNodes.size() > 1) {
                        removeCategoryOfSelectedNodes(selectedNodes);
                        applyCategory(newCategoryName, models);
                    }
                    listOfModels.clear();
                }
            }
        }
    }

    /**
     * Opens a dialog to choose categories for the models and nodes captured when the popup was
     * built.
     */
    private class CategorySelectionAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        private SModel[] models;
        private Collection<IObjectTreeTableNode> selectedNodes;

        public CategorySelectionAction(SModel[] models,
                                       Collection<IObjectTreeTableNode> selectedNodes)
        {
            super("CategorySelectionAction", SelectionPlugin.getInstance().getResources(), 1);
            this.models = models;
            this.selectedNodes = selectedNodes;

            // Disabled whenever any selected node is a category, so its nodes are expected to hold
            // models.
            setEnabled(!componentHierarchyPanel.isAnySelectedNodeACategory());
        }

        @Override
        public void performAction(ActionEvent e) {
            // The dialog reads the shared map as last filled by createCategoryMenu.
            CategorySelectionDialog categorySelectionDialog =
                new CategorySelectionDialog(stringToBooleanTreeMap);
            categorySelectionDialog.setVisible(true);

            List<String> selectedCategories = categorySelectionDialog.getSelectedCategories();
            List<String> unselectedCategories = categorySelectionDialog.getUnselectedCategories();

            if(categorySelectionDialog.getOkButtonPressedCondition())
            {
                // With some categories chosen, the models first lose their parent category and any
                // unchosen ones, and then receive each chosen category. With none chosen, only the
                // unchosen ones are removed.
                if(selectedCategories.size() > 0) {
                    removeCategoryOfSelectedNodes(selectedNodes);
                    removeModelsFromUnselectedCategories(selectedNodes, unselectedCategories);

                    for (String cat : selectedCategories) {
                        applyCategory(cat, models);
                    }
                }
                else removeModelsFromUnselectedCategories(selectedNodes, unselectedCategories);
            }
        }
    }

    /**
     * Each model is marked modified individually, and then the whole model is flagged as modified
     * once.
     */
    private void applyCategory(String category, SModel[] models) {
        for (SModel m : models) {
            m.addCategories(category);
            m.setModified();
        }
        ProductModelHandlingPlugin.getInstance().setModelModified(true);
    }

    private void removeModelsFromCategory(String category, SModel[] models) {
        for (SModel model : models) {
            model.removeCategories(category);
            model.setModified();
        }
        ProductModelHandlingPlugin.getInstance().setModelModified(true);
    }

    /**
     * Pairs every unselected category with every selected node's model. For example, 2 categories
     * and 3 nodes give 6 pairs. Each node's user object is cast to SModel.
     */
    private void removeModelsFromUnselectedCategories(Collection<IObjectTreeTableNode> selectedNodes,
                                                     List<String> unselectedCategories)
    {
        SetMultimap<String, SModel> multimap = HashMultimap.create();

        for(String unselectedCat : unselectedCategories) {
            for (IObjectTreeTableNode node : selectedNodes) {
                SModel model = (SModel) node.getUserObject();
                multimap.put(unselectedCat, model);
            }
        }
        removeModelsFromCategory(multimap);
    }

    /**
     * Category nodes give all of their children that node's text as the category to remove. Model
     * nodes give their parent's text. The resulting pairs are removed as one batch.
     */
    private void removeCategoryOfSelectedNodes(Collection<IObjectTreeTableNode> selectedNodes)
    {
        SetMultimap<String, SModel> multimap = HashMultimap.create();

        for (IObjectTreeTableNode node : selectedNodes) {
            for (int i = 0; i < node.getChildCount(); i++) {
                TreeTableNode child = node.getChildAt(i);

                // The condition is about the whole selection, not this node: if any selected node
                // is a category, every child of every selected node is paired with its node's
                // text.
                if(componentHierarchyPanel.isAnySelectedNodeACategory()) {
                    String category = node.toString();
                    SModel model = (SModel) child.getUserObject();
                    multimap.put(category, model);
                }
            }

            // Model nodes sitting directly under the tree root are skipped.
            if (node.getUserObject() instanceof SModel &&
                node.getParent() != componentHierarchyPanel.getCurrentTree().getRoot()) {
                SModel model = (SModel) node.getUserObject();
                String category = node.getParent().toString();
                multimap.put(category, model);
            }
        }
        removeModelsFromCategory(multimap);
    }

    /**
     * Groups models by category so the removal runs once per category; an empty multimap does
     * nothing.
     */
    private void removeModelsFromCategory(SetMultimap<String, SModel>categoryToModels)
    {
        if(!categoryToModels.isEmpty())
            for (String category : categoryToModels.keySet())
            {
                Set<SModel> setOfModels = categoryToModels.get(category);
                SModel[] models = setOfModels.toArray(new SModel[setOfModels.size()]);
                removeModelsFromCategory(category, models);
            }
    }

    /**
     * Does nothing in viewer sessions. The dialog is created on first use, reused after that, and
     * centred on the event's window before each showing.
     */
    public void showModelLocationDialog(ActionEvent e)
    {
        if (Session.isViewer())
        {
            return;
        }
        if (modelLocationDialog == null)
        {
            modelLocationDialog = new ModelLocationDialog();
        }
        Ui.centerInContainer(modelLocationDialog, AbstractSafAction.getWindowComponentFromEvent(e));
        modelLocationDialog.setVisible(true);
    }

    /**
     * A category node contributes all of its children. A model node contributes itself only when
     * its parent is not the tree root. The set keeps a model only once even when it is reached
     * both ways.
     */
    private Set<SModel> getModelsOfSelectedCategory()
    {
        Set<SModel> models = new HashSet<>();
        Collection<IObjectTreeTableNode> selectedNodes = getSelectedNodes();

        for (IObjectTreeTableNode node : selectedNodes)
        {
            if (componentHierarchyPanel.isCategory(node))
            {
                for (int i = 0; i < node.getChildCount(); i++)
                {
                    TreeTableNode child = node.getChildAt(i);
                    SModel model = (SModel) child.getUserObject();
                    models.add(model);
                }
            }
            else
            {
                if (node.getUserObject() instanceof SModel &&
                    node.getParent() != componentHierarchyPanel.getCurrentTree().getRoot())
                {
                    SModel model = (SModel) node.getUserObject();
                    models.add(model);
                }
            }
        }
        return models;
    }
}
