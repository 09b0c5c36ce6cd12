package com.renlerex.saf.plugins.userdefinedrelationsplugin;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginBusyStateChangedEvent;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.Java3dPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.ui.HierarchyTree;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.actions.RelateAction;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.actions.RelateToAction;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.actions.RestoreComponentsInSelectionBasketAction;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.actions.RestoreRelationsForSelectedComponentAction;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.actions.UnrelateAction;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.RelatedComponentAndDirection;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.UserDefinedRelationsPanel;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * UserDefinedRelationsPlugin a plugin which provides graphical user interface for user defined
 * relations between components.
 *
 * In this plugin there are several relations defined between components. All user defined relations
 * are shown in a visual interface(table) so the end-user could change them(add new relations or
 * delete existing relations). These relations connect two components and are directed. This means
 * that every relation has one referencing component(origin) and at least one referenced
 * component(endpoint).
 *
 * E.g. A relation Groups connects component A with a number of components. This relation is shown
 * only on component A. Component A should be in _Selection Basket_ when the end-user want to relate
 * it with another component(the components must be drag and dropped to the _Relations Browser_).
 */
public class UserDefinedRelationsPlugin
    extends DefaultPlugIn
    implements ItemListener
{
    /**
     * The only instance; it is assigned in the constructor itself, so the actions built there
     * already receive the plugin.
     */
    private static UserDefinedRelationsPlugin INSTANCE = null;

    private SMCRelationsView view;

    /* a flag which is set when a component is selected in the Model Tree */
    private boolean isCompSelectedInModelTree = false;

    /* a flag which is set when a component is selected in the Relations Browser */
    private boolean isCompSelectedInRelationTable = false;

    private RestoreRelationsForSelectedComponentAction restoreSelectedInTreeAction;
    private RestoreComponentsInSelectionBasketAction restoreComponentsInSelectionBasketAction;
    private RelateToAction relateToAction;
    private UnrelateAction unrelateAction;
    private RelateAction relateAction;

    // all relations names are defined in the enum UserDefinedRelations
    private JComboBox<UserDefinedRelations> relationComboBox;

    private UserDefinedRelationsPlugin()
    {
        // The constructor is private and only getInstance() calls it, so this guard trips only if
        // a second construction is attempted some other way.
        if (INSTANCE != null) {
            throw new IllegalStateException("UserDefinedRelationsPlugin is singleton");
        }
        // INSTANCE is set before the actions are built, because each action takes the plugin in
        // its constructor.
        INSTANCE = this;
        this.relateAction = new RelateAction(INSTANCE);
        this.relateToAction = new RelateToAction(INSTANCE);
        this.unrelateAction = new UnrelateAction(INSTANCE);
        this.restoreSelectedInTreeAction = new RestoreRelationsForSelectedComponentAction(INSTANCE);
        this.restoreComponentsInSelectionBasketAction =
            new RestoreComponentsInSelectionBasketAction(INSTANCE);

        relationComboBox = new JComboBox<>();
        Ui.setPreferredWidth(relationComboBox, 150);
        UserDefinedRelations[] relations = UserDefinedRelations.values();
        // Boolean.getBoolean is true only when the system property "corresponding_components"
        // exists and equals "true", ignoring case. Otherwise CorrespondingComponents is left out
        // of the combo box, and nothing can select it there.
        boolean showCorrespondingComponents = Boolean.getBoolean("corresponding_components");
        for (UserDefinedRelations r : relations) {
            if ((UserDefinedRelations.CorrespondingComponents != r)
                || showCorrespondingComponents) {
                relationComboBox.addItem(r);
            }
        }
        // The listener is added after the items on purpose. Adding the first item to an empty
        // JComboBox selects it and fires an item event, which would otherwise send
        // RelationHasChanged during construction.
        relationComboBox.addItemListener(this);
    }

    /**
     * This plugin is a singleton. For instantiating or getting this plugin this method is called.
     *
     * @return the instance of this plugin.
     */
    public static UserDefinedRelationsPlugin getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new UserDefinedRelationsPlugin();
        }
        return INSTANCE;
    }

    public JComboBox<UserDefinedRelations> getRelationComboBox()
    {
        return relationComboBox;
    }

    /**
     * Whether a component is selected in the Model Tree.
     */
    public boolean isCompSelectedInModelTree()
    {
        return isCompSelectedInModelTree;
    }

    /**
     * Set whether a component is selected in the Model Tree.
     *
     * @param isCompSelectedInModelTree
     *            -- whether a component is selected in the Model Tree
     */
    public void setCompSelectedInModelTree(boolean isCompSelectedInModelTree)
    {
        this.isCompSelectedInModelTree = isCompSelectedInModelTree;
    }

    /**
     * Whether a component is selected in the Relations Browser.
     */
    public boolean isCompSelectedInRelationTable()
    {
        return isCompSelectedInRelationTable;
    }

    /**
     * Set whether a component is selected in the Relations Browser.
     *
     * @param isCompSelectedInRelationTable
     *            -- whether a component is selected in the Relations Browser
     */
    public void setCompSelectedInRelationTable(boolean isCompSelectedInRelationTable)
    {
        this.isCompSelectedInRelationTable = isCompSelectedInRelationTable;
    }

    /**
     * Removes all user defined relations of a specific type for a given set of components.
     *
     * @param itemsToReset
     *            Collection of items which will be restored
     */
    public boolean restoreStateOfRelationTableToDefault(
        Collection<? extends IComponent> itemsToReset)
    {
        // Only relations of the type currently selected in the combo box are reset.
        UserDefinedRelations relationType = (UserDefinedRelations) getRelationComboBox()
            .getSelectedItem();

        boolean modified = false;
        // Every item must be an SEntity or the cast throws. An empty collection leaves the loop
        // unrun and returns false.
        for (IComponent item : itemsToReset) {
            SEntity componentInModelTree = (SEntity) item;


            /* remove all user relations, forward and backward */
            SortedSet<SEntity> userRelatedForward = componentInModelTree.getUserRelated(
                relationType,
                true,
                SEntity.class);
            SortedSet<SEntity> userRelatedBackward = componentInModelTree.getUserRelated(
                relationType,
                false,
                SEntity.class);
            UserDefinedRelationsUtils.changeRelation(
                componentInModelTree,
                relationType,
                UserDefinedRelationsUtils.RelationAction.UserUnrelate,
                userRelatedForward);
            // For a backward relation the other entity is the origin, so that entity is passed as
            // "from" to undo the link.
            for (SEntity sEntity : userRelatedBackward) {
                UserDefinedRelationsUtils.changeRelation(
                    sEntity,
                    relationType,
                    UserDefinedRelationsUtils.RelationAction.UserUnrelate,
                    componentInModelTree);
            }

            /* Reverse the unrelated relations */
            SortedSet<SEntity> userUnrelatedForward = componentInModelTree.getUserUnrelated(
                relationType,
                true,
                SEntity.class);
            SortedSet<SEntity> userUnrelatedBackward = componentInModelTree.getUserUnrelated(
                relationType,
                false,
                SEntity.class);
            UserDefinedRelationsUtils.changeRelation(
                componentInModelTree,
                relationType,
                UserDefinedRelationsUtils.RelationAction.UserRelate,
                userUnrelatedForward);
            // The backward sets are reversed from the other side, as above, so that entity is
            // again the origin.
            for (SEntity sEntity : userUnrelatedBackward) {
                UserDefinedRelationsUtils.changeRelation(
                    sEntity,
                    relationType,
                    UserDefinedRelationsUtils.RelationAction.UserRelate,
                    componentInModelTree);
            }
            // The sets were read before they were changed. The result is true if at least one item
            // had any user relation or user unrelation of this type.
            modified |= (userRelatedForward.isEmpty() == false)
                || (userRelatedBackward.isEmpty() == false)
                || (userUnrelatedForward.isEmpty() == false)
                || (userUnrelatedBackward.isEmpty() == false);
        }
        return modified;
    }

    /**
     * Called on plugin exit. (inherited from DefaultPlugIn)
     */
    @Override
    public void exit()
        throws PlugInExitException
    {}

    public RelateAction getRelateAction()
    {
        return relateAction;
    }

    public RelateToAction getRelateToAction()
    {
        return relateToAction;
    }

    public UnrelateAction getUnrelateAction()
    {
        return this.unrelateAction;
    }

    public RestoreRelationsForSelectedComponentAction getRestoreSelectedInTreeAction()
    {
        return restoreSelectedInTreeAction;
    }

    public RestoreComponentsInSelectionBasketAction getRestoreComponentsInSelectionBasketAction()
    {
        return restoreComponentsInSelectionBasketAction;
    }

    /**
     * Handles several state change events. (Called by other plugin) (inherited from DefaultPlugIn)
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
        // Toolbar availability is recomputed for every event, whatever its type, before the
        // type-specific handling.
        updateToolBarActions();

        // Only model events from ProductModelHandlingPlugin are handled. Model events from any
        // other model handling plugin are ignored.
        if (event instanceof ModelHandlingPluginStateChangedEvent &&
            event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            handleModelEvents((ModelHandlingPluginStateChangedEvent) event);
        }
        else if (event instanceof UserDefinedPluginStateChangedEvent) {
            UserDefinedPluginStateChangedEvent udre = (UserDefinedPluginStateChangedEvent) event;
            UserDefinedPluginStateChangedEvent.Type eventType = udre.getRelationEventType();
            switch (eventType) {
                /* Update componentPanel whenever a new relation is added or deleted */
                case ComponentRelationsChanged:
                    // The user relations are stored in the model, so the model is flagged as
                    // modified before the case falls through to the refresh.
                    ProductModelHandlingPlugin.getInstance().setModelModified(true);
                    // falls through to refresh the relation panel
                case RelationHasChanged:
                    getPanel().refreshRelationPanel();
                    break;
                default:
                    break;
            }

            // FederatedFloors reloads the component set from the model view whenever the event
            // names this relation, whatever the event type.
            if (UserDefinedRelations.FederatedFloors.equals(udre.getRelation())) {
                Set<SEntity> components = SelectionPlugin.getInstance().getModelView()
                    .getComponents();
                getPanel().setComponents(components);
            }
        }
    }

    /**
     * Enables the restore action only if the basket is not empty and the Model Tree node has at
     * least one user relation or user unrelation of the current type, in either direction.
     */
    private boolean enableRestoreBasket()
    {
        boolean result = false;
        Set<IComponent> componentsInSelectionBasket = SelectionPlugin.getInstance().getSelection();
        if (componentsInSelectionBasket.size() == 0) {
            result = false;
        }
        else {
            UserDefinedRelationsPanel panel = getPanel();
            Item[] itemInModelTree = panel.getSelectedNodeInModeltree();
            UserDefinedRelations relationType = getRelationComboBox().getItemAt(
                getRelationComboBox().getSelectedIndex());

            // Only the first selected Model Tree node is checked, and only when it is an SEntity.
            if ((itemInModelTree.length > 0) && (itemInModelTree[0] instanceof SEntity)) {
                SEntity modelTreeEntity = (SEntity) itemInModelTree[0];

                /* Return all the related components for given items */
                SortedSet<Item> userRelatedForward = modelTreeEntity
                    .getUserRelated(relationType, true);
                SortedSet<SEntity> userUnrelatedForward = modelTreeEntity
                    .getUserUnrelated(relationType, true, SEntity.class);
                SortedSet<Item> userRelatedBackward = modelTreeEntity
                    .getUserRelated(relationType, false);
                SortedSet<SEntity> userUnrelatedBackward = modelTreeEntity
                    .getUserUnrelated(relationType, false, SEntity.class);


                result = (userRelatedForward.size() > 0) || (userUnrelatedForward.size() > 0) ||
                    (userRelatedBackward.size() > 0) || (userUnrelatedBackward.size() > 0);
            }
        }
        return result;
    }

    private void handleModelEvents(ModelHandlingPluginStateChangedEvent<?> mhpsce)
    {
        ModelHandlingPluginStateEventTypes type = mhpsce.getType();

        /* clear Storey and LF maps and clear custom relations for
         * all components when model has been modified */
        if ((mhpsce.getPlugin() == ProductModelHandlingPlugin.getInstance())
            && (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
            && (mhpsce.isClassRepresentedInModels(SModel.class))) {
            // This runs before the panel refresh below, so the panel shows the cleared relations.
            resetCustomRelations();
        }

        // This check repeats the plugin test already made in update(), so this method also holds
        // if it is called from elsewhere.
        if ((mhpsce.getPlugin() == ProductModelHandlingPlugin.getInstance()) &&
            ((type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED) ||
             (type == ModelHandlingPluginStateEventTypes.MODEL_OPENED) ||
             (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED))) {
            /*
             * Update the components of the MSTE if an SModel has been added or removed from
             * product model
             */
            if (mhpsce.isClassRepresentedInModels(SModel.class)) {

                Set<SEntity> components = SelectionPlugin.getInstance().getModelView()
                    .getComponents();
                getPanel().setComponents(components);
            }
            // The relation panel is refreshed for open, close and modify events even when no
            // SModel is involved.
            getPanel().refreshRelationPanel();
        }
    }

    /**
     * Method to reset all custom relations upon model modified
     */
    private void resetCustomRelations()
    {
        /* Reset all known logical floors and spaces */
        com.renlerex.saf.plugins.locationsplugin.spacesearcher.SpaceSearcher.
            resetStoreyToSpacesMap();

        /* Remove all relations from all the components of the model */
        SModel model =
            com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin.getInstance().
                getCurrentModel();
        // Without a current model only the storey-to-spaces map is reset.
        if (model != null) {
            Enumeration<SProduct> products = model.getEntities(SProduct.class);
            while (products.hasMoreElements()) {
                SProduct product = products.nextElement();

                /* Reset nearest spaces and logical floor beliefs */
                product.resetNearestSpaces();
                product.resetLogicalFloors();

                /*
                 * removing corresponding component relation
                 * (including all relations which were 1st elevated AND their reverses) in order to
                 * prevent old data corresponding components from confusing users
                 * during datafusions by displaying elevated components
                 */
                SortedSet<Item> forward = product.getRelated(
                    UserDefinedRelations.CorrespondingComponents,
                    true);
                // Only forward CorrespondingComponents links are removed here, and getRelated
                // returns all of them, not just the user-made ones.
                for (Item item : forward) {
                    product.unrelate(UserDefinedRelations.CorrespondingComponents, item);
                }
            }
        }
    }

    /**
     * Returns the basket components that the Model Tree node may be related to with the current
     * type. The result is sorted by the SEntity natural order. It is empty when no SEntity node is
     * selected, or when the type does not allow that node as origin.
     */
    public Set<SEntity> getEligibleComponentsFromSelectionBasket()
    {
        UserDefinedRelationsPanel panel = getPanel();
        Item[] itemInModelTree = panel.getSelectedNodeInModeltree();
        UserDefinedRelations relationType = getRelationComboBox().getItemAt(
            getRelationComboBox().getSelectedIndex());
        Set<IComponent> componentsInSelectionBasket = SelectionPlugin.getInstance().getSelection();
        Set<SEntity> componentsEligibleForRelation = new TreeSet<>();
        if ((itemInModelTree.length > 0) && (itemInModelTree[0] instanceof SEntity)) {
            SEntity modelTreeEntity = (SEntity) itemInModelTree[0];
            SortedSet<Item> related = modelTreeEntity.getRelated(relationType);

            // Eligibility is checked on both ends: the node as origin, and each basket component
            // as target.
            if (relationType.isEligibleFromComponent(modelTreeEntity)) {
                for (IComponent componentInSelectionBasket : componentsInSelectionBasket) {
                    // can't drop a component on itself
                    boolean isModelEntityInSelectionBasket =
                        (modelTreeEntity.equals(componentInSelectionBasket));
                    boolean isRelatedComponentInSelectionBasket =
                        related.contains(componentInSelectionBasket);
                    // The cast requires every basket component to be an SEntity. The node itself
                    // and components already related to it are skipped.
                    if (relationType
                        .isEligibleToComponent((SEntity) componentInSelectionBasket) &&
                        !isModelEntityInSelectionBasket && !isRelatedComponentInSelectionBasket) {
                        componentsEligibleForRelation.add((SEntity) componentInSelectionBasket);
                    }
                }
            }
        }
        return componentsEligibleForRelation;
    }

    /**
     * Checks whether two components are already unrelated.
     *
     * @return whether two components are already unrelated
     */
    public boolean areComponentsAlreadyUnRelated(
        SEntity from,
        SEntity to,
        UserDefinedRelations relationType,
        boolean forward)
    {
        return from.getUserUnrelated(relationType, forward).contains(to);
    }

    /**
     * Manages the availability (enabled, disabled) of the plugin tool bar actions and the
     * relation combo box.
     */
    public void updateToolBarActions()
    {
        final boolean isModel = ProductModelHandlingPlugin.getInstance().isModel();
        // The short-circuit skips the basket scan when no model is open.
        final boolean isSelectionBasketHasComponentsEligibleToRelate = isModel &&
            (getEligibleComponentsFromSelectionBasket().size() > 0);

        /* relation can be added if both components are selected (Model Tree and Selection Basket) */
        getRelateToAction().setEnabled(
            isModel && isCompSelectedInModelTree && isSelectionBasketHasComponentsEligibleToRelate);

        /*
         * relation can be removed if both components are selected (Model Tree and Relations
         * Table)
         */
        getUnrelateAction().setEnabled(
            isModel && isCompSelectedInModelTree && isCompSelectedInRelationTable &&
                canSelectedCompsBeUnRelated());

        // Re-relating needs the same two selections as unrelating, but it also needs a
        // user-unrelated component among the selected rows.
        getRelateAction().setEnabled(
            isModel && isCompSelectedInModelTree && isCompSelectedInRelationTable &&
                canSelectedCompsBeRelated());

        getRestoreSelectedInTreeAction().setEnabled(isModel && isCompSelectedInModelTree);
        // enableRestoreBasket() runs only when the earlier conditions hold, because it queries the
        // panel and the relations.
        getRestoreComponentsInSelectionBasketAction().setEnabled(
            isModel && isCompSelectedInModelTree && enableRestoreBasket());

        getRelationComboBox().setEnabled(isModel);
    }

    /**
     * Determine whether a given relation can be removed, i.e. whether any component selected in
     * the Relations Browser is user related or smc related to the component selected in the
     * Model Tree.
     *
     * @return true if this component can be removed, otherwise false.
     */
    public boolean canSelectedCompsBeUnRelated()
    {
        UserDefinedRelationsPanel panel = getPanel();
        Item[] itemInModelTree = panel.getSelectedNodeInModeltree();
        UserDefinedRelations relationType = getRelationComboBox().getItemAt(
            getRelationComboBox().getSelectedIndex());
        if (itemInModelTree.length > 0) {
            // Unlike the other checks, this cast is not preceded by an instanceof test.
            SEntity modelTreeEntity = (SEntity) itemInModelTree[0];
            RelatedComponentAndDirection[] selectedCompsAndDirs =
                panel.getSelectedComponentInRelationsTable();
            if (selectedCompsAndDirs.length > 0) {

                /* Return all the related components for given items */
                SortedSet<Item> userRelatedForward = modelTreeEntity.getUserRelated(
                    relationType,
                    true);
                SortedSet<Item> userRelatedBackward = modelTreeEntity.getUserRelated(
                    relationType,
                    false);
                SortedSet<Item> smcRelatedForward = modelTreeEntity.getRelated(
                    relationType,
                    true);
                SortedSet<Item> smcRelatedBackward =
                        modelTreeEntity.getRelated(
                        relationType,
                        false);

                // The method returns at the first selected row that is linked in any of the four
                // sets. Rows with no link are passed over.
                for (int i = 0; i < selectedCompsAndDirs.length; i++) {
                    SEntity selectedCompAndDir = selectedCompsAndDirs[i].getComponent();
                    if (userRelatedForward.contains(selectedCompAndDir)
                        || userRelatedBackward.contains(selectedCompAndDir)
                        || smcRelatedForward.contains(selectedCompAndDir)
                        || smcRelatedBackward.contains(selectedCompAndDir)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Determine whether a given relation can be added again, i.e. whether any component selected
     * in the Relations Browser is user unrelated from the component selected in the Model Tree.
     *
     * @return true if this component can be added, otherwise false.
     */
    private boolean canSelectedCompsBeRelated()
    {
        UserDefinedRelationsPanel panel = getPanel();
        Item[] itemInModelTree = panel.getSelectedNodeInModeltree();
        UserDefinedRelations relationType = getRelationComboBox().getItemAt(
            getRelationComboBox().getSelectedIndex());
        RelatedComponentAndDirection[] relatedCompsAndDirs =
            panel.getSelectedComponentInRelationsTable();
        // Requires at least one selected row in the Relations Browser and an SEntity as the first
        // Model Tree node. Otherwise it returns false.
        if ((relatedCompsAndDirs.length > 0) &&
            (itemInModelTree.length > 0) && (itemInModelTree[0] instanceof SEntity)) {
            SEntity modelTreeEntity = (SEntity) itemInModelTree[0];

            /* Return all the user unrelated components for given items */
            SortedSet<SEntity> userUnrelatedForward = modelTreeEntity.getUserUnrelated(
                relationType,
                true,
                SEntity.class);
            SortedSet<SEntity> userUnrelatedBackward = modelTreeEntity.getUserUnrelated(
                relationType,
                false,
                SEntity.class);

            // Only user unrelations count here. A component that still has a plain relation does
            // not enable re-relating.
            for (int i = 0; i < relatedCompsAndDirs.length; i++) {
                SEntity relatedCompAndDir = relatedCompsAndDirs[i].getComponent();

                /*
                 * Enable re-relate action if user unrelated forward or backward
                 */
                if (userUnrelatedForward.contains(relatedCompAndDir)
                    || userUnrelatedBackward.contains(relatedCompAndDir)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Boolean isEnableActions(PluginStateChangedEvent event)
    {
        if (event instanceof PluginBusyStateChangedEvent) {
            if (event.getPlugin() instanceof ProductModelHandlingPlugin) {
                @SuppressWarnings("unchecked")
				ModelHandlingPlugin<SModel> mhp = (ModelHandlingPlugin<SModel>) event.getPlugin();
                // This returns TRUE only when the model plugin is idle and holds a model. The
                // method as a whole is three-valued: null means the event does not decide.
                return (mhp.isBusy() == false) && (mhp.isModel() == true) ? Boolean.TRUE
                                                                         : Boolean.FALSE;
            }
        }
        else if (event instanceof Java3dPluginStateChangedEvent) {
            Java3dPluginStateChangedEvent mste = (Java3dPluginStateChangedEvent) event;
            if (mste.getType() == Java3dPluginStateChangedEvent.Type.GeometryDone) {
                return true;
            }
        }
        return null;
    }

    public UserDefinedRelationsPanel getPanel()
    {
        // Every call runs update() on the panel before returning it, so callers that call
        // getPanel() several times repeat that work.
        UserDefinedRelationsPanel udrp = (UserDefinedRelationsPanel) getView().getViewPanel();
        udrp.update();
        return udrp;
    }

    public SMCRelationsView getView()
    {
        // The view is created on first use and reused after that.
        if (view == null) {
            view = new SMCRelationsView(this);
        }

        return view;
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        // The base name must match the location of the properties files, or getBundle throws
        // MissingResourceException.
        return ResourceBundle.getBundle(
            "com.renlerex.saf.plugins.userdefinedrelationsplugin.res.UserDefinedRelationsPlugin",
            currentLocale);
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Every item event from the combo box is forwarded, whatever its state, so one change of
        // selection sends both a DESELECTED and a SELECTED event.
        if (e.getSource() == relationComboBox) {
            firePlugInStateChangedEvent(new UserDefinedPluginStateChangedEvent(relationComboBox,
                null, this,
                UserDefinedPluginStateChangedEvent.Type.RelationHasChanged));
        }
    }

    /**
     * Used by other plugins to inform the URRP to show a given component and relation.
     *
     * @param relation
     * @param entity
     */
    public void showRelationAndComponent(UserDefinedRelations relation, SEntity entity)
    {
        // This uses the view field directly, so it refers to whatever view getView() has created
        // so far.
        com.renlerex.saf.core.Application.getApplication()
            .getPerspective().showView(view);
        // The relation is selected before the tree is looked up, and the combo box fires
        // RelationHasChanged first. On a non-editable JComboBox, a relation not in the list leaves
        // the selection unchanged.
        this.relationComboBox.setSelectedItem(relation);

        HierarchyTree tree = ((UserDefinedRelationsPanel) this.view.getViewPanel())
            .getCustomRelationsComponentHierarchyPanel()
            .getCurrentTree();
        // If the panel has no current tree, the view is shown without selecting the entity.
        if (tree != null) {
            tree.selectAndScrollToUserObject(entity);
        }
    }

}
