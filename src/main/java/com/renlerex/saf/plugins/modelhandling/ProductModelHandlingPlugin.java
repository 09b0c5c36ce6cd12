/*
 * Opens and maintains product models (SModel) on top of the generic model-handling base, and adds
 * file-type filters, icons, event reactions and per-domain material settings. Static initializers
 * build the file filters once, when the class loads. The constructor registers the only instance
 * that getInstance returns. updateModel and update react to model loads and plugin events, and can
 * run repair passes that system properties switch on. The software-to-domain and
 * domain-to-material-schema mappings are read lazily from user preferences into cached fields,
 * changed through setters, and written back under the newest keys in exit().
 */
package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.database.HasDatabaseProperties;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.IsMappedBy;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.actions.MultiModelOpenAction;
import com.renlerex.saf.plugins.modelhandling.actions.SetModelSecurityAction;
import com.renlerex.saf.plugins.modelhandling.material.MaterialSchema;
import com.renlerex.saf.plugins.modelhandling.ui.DomainAndMaterialSchemaSettingsPanel;
import com.renlerex.saf.plugins.modelhandling.ui.DomainToMaterialSettingsPanel;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.sai.pmi.IModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.Action;
import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ProductModelHandlingPlugin handles the SModel, a Renlerex model for products.
 * It opens product models and keeps the related settings and mappings.
 */

@SuppressWarnings({
    "PMD.TooManyMethods",
    "PMD.TooManyFields"})
public class ProductModelHandlingPlugin
    extends ModelHandlingPlugin<SModel>
{
    private static final Logger LOG = LoggerFactory.getLogger(ProductModelHandlingPlugin.class);
    // Set once by the constructor, which throws if it is already set. getInstance returns null
    // until the plugin has been constructed.
    private static ProductModelHandlingPlugin instance;

    // Null until getSoftwareToDomainMappings loads it or the setter assigns it. exit() serializes
    // whatever this cache holds at that time.
    private SoftwareToDomainMapping[] softwareToDomainMappings = null;

    // Lazy cache filled by getDomainToMaterialSchemaMappings. setMaterialSchema and
    // setUseIfcColors change its entries in place, and exit() writes them back.
    private DomainToMaterialSchemaMapping[] domainToMaterialSchemaMapping = null;
    // Three generations of preference keys. The readers try the _2 key first, then _1, then _0,
    // and writes go only to the _2 key. DOMAIN_MAPPING_KEY_0 also marks old-format data for the
    // material mapping conversion.
    private static final String DOMAIN_MAPPING_KEY_0 = "DOMAIN_MAPPING";
    private static final String DOMAIN_MAPPING_KEY_1 = "SW_TO_DOMAIN";
    private static final String DOMAIN_MAPPING_KEY_2 = "SW_TO_DOMAIN_2";
    // Read in the same newest-first order as the domain mapping keys. Only
    // DOMAIN_TO_MATERIAL_MAPPING_KEY_2 is written, in exit().
    private static final String DOMAIN_TO_MATERIAL_MAPPING_KEY_0 = "DOMAIN_TO_MATERIAL";
    private static final String DOMAIN_TO_MATERIAL_MAPPING_KEY_1 = "DOMAIN_TO_MATERIAL_1";
    private static final String DOMAIN_TO_MATERIAL_MAPPING_KEY_2 = "DOMAIN_TO_MATERIAL_2";
    // Read from the resource bundle of ModelHandlingPlugin once, at class initialization, and
    // returned unchanged by getMaterialSchemaFolderName.
    private static final String MATERIAL_SCHEMA_FOLDER_NAME =
        getResources(ModelHandlingPlugin.class).getString("MATERIALS.SCHEMA.DIR");
    public static final String MATERIAL_SCHEMA_EXTENSION = "material";

    // Each action gets every plugin event through update(), so it can enable or disable itself
    // from the plugin state.
    private final MultiModelOpenAction multiModelOpenAction =
        new MultiModelOpenAction(this, MultiModelOpenAction.Type.open);
    private final MultiModelOpenAction multiModelAddAction =
        new MultiModelOpenAction(this, MultiModelOpenAction.Type.add);
    private final SetModelSecurityAction setModelSecurityAction =
        new SetModelSecurityAction(this);

    /**
     * Thread to calculate model volume
     */
    private SwingWorker modelVolumeCalculator;

    // These filters start empty and are filled with extensions and descriptions in the static
    // block that follows the flag fields.
    public static final FileTypeFilter SMC_FILTER = new FileTypeFilter();
    public static final FileTypeFilter DWG_FILTER = new FileTypeFilter();
    public static final FileTypeFilter PDF_FILTER = new FileTypeFilter();
    public static final FileTypeFilter IFC_FILTER = new FileTypeFilter();
    public static final FileTypeFilter SMV_FILTER = new FileTypeFilter();
    public static final FileTypeFilter SMCT_FILTER = new FileTypeFilter();
    public static final FileTypeFilter ADD_FILE_FILTER = new FileTypeFilter();
    public static final FileTypeFilter SMC_AND_IFC_FILTER = new FileTypeFilter();

    /** Contains all possible file types that can be opened */
    public static final FileTypeFilter OPEN_FILE_FILTER = new FileTypeFilter();

    // Maps an external-file role name to the filter for that format. Insertion order sets the
    // priority that getImportedFile and getImportedFileFilter follow.
    private static final Map<String, FileTypeFilter> ROLE_FILTER_MAP =
        new LinkedHashMap<String, FileTypeFilter>();

    static {
        // Put order IFC, DWG, PDF is the lookup order: a model with both an IFC and a DWG external
        // file reports the IFC one.
        ROLE_FILTER_MAP.put("IFC", IFC_FILTER);
        ROLE_FILTER_MAP.put("DWG", DWG_FILTER);
        ROLE_FILTER_MAP.put("PDF", PDF_FILTER);
    }

    /*
     * If true, layers with the same name are merged, to undo damage done by bad
     * exports from CAD tools that split the layer into multiple layers.
     */
    private static final boolean mergeRedundantLayers =
        Boolean.getBoolean("MergeRedundantLayers");

    /*
     * If true, mapped geometries that lack a source geometry are related to a
     * source with the same geometry hash, or deleted if no such source exists.
     */
    private static final boolean findSourcesFromMappedGeometries =
        Boolean.getBoolean("FindSourcesFromMappedGeometries");
    
    /*
     * If true, traverse all relations in the model file(s), and clear all 
     * relations (other than HasDatabaseProperties relations) that refer to entities
     * that are no longer in any model.
     */
    private static final boolean removeEntitiesWithoutModelFromRelations =
        Boolean.getBoolean("RemoveEntitiesWithoutModelFromRelations");

    static {
        // Shared description for the combined open and add filters, taken from the
        // ModelHandlingPlugin resource bundle.
        String model = getResources(ModelHandlingPlugin.class).getString("OpenModelAction.MODEL");

        // The viewer check and the plugin availability checks below run only once, at class load,
        // so a plugin that becomes available later does not change these filters.
        OPEN_FILE_FILTER.addExtension("ifc");
        // smv works only in the viewer currently
        if (Session.isViewer() ) {
            OPEN_FILE_FILTER.addExtension("smv");
        }
        // The native formats smc and smct are always openable, together with the archive forms zip
        // and ifczip.
        OPEN_FILE_FILTER.addExtensions("smc", "smct", "zip", "ifczip");
        // DWG and PDF are offered only when their plugins reported themselves available while this
        // class was being initialized.
        if (DwgPlugin.getInstance().isAvailable()) {
            OPEN_FILE_FILTER.addExtension("dwg");
        }
        if (PdfPlugin.getInstance().isAvailable()) {
            OPEN_FILE_FILTER.addExtension("pdf");
        }
        OPEN_FILE_FILTER.setDescription(model);

        // The add filter holds only import formats: adding to an open model never accepts the
        // native smc, smct or smv files.
        ADD_FILE_FILTER.addExtensions("ifc", "zip", "ifczip");
        ADD_FILE_FILTER.setDescription(model);

        if (DwgPlugin.getInstance().isAvailable()) {
            ADD_FILE_FILTER.addExtension("dwg");
        }
        if (PdfPlugin.getInstance().isAvailable()) {
            ADD_FILE_FILTER.addExtension("pdf");
        }
        ADD_FILE_FILTER.setDescription(model);

        // IFC_FILTER also accepts zip and ifczip, so archives count as IFC in getRecentFileIcon,
        // in the role lookups and in updateImportedFile.
        IFC_FILTER.addExtensions("ifc", "zip", "ifczip");
        IFC_FILTER.setDescription("IFC");

        SMC_FILTER.addExtension("smc");
        SMC_FILTER.setDescription("SMC");

        SMV_FILTER.addExtension("smv");
        SMV_FILTER.setDescription("SMV");

        SMCT_FILTER.addExtension("smct");
        SMCT_FILTER.setDescription("SMCT");

        DWG_FILTER.addExtension("dwg");
        DWG_FILTER.setDescription("DWG");

        PDF_FILTER.addExtension("pdf");
        PDF_FILTER.setDescription("PDF");
    }

    /**
     * Returns true if the supplied file is an SMC, SMV or SMCT file.
     *
     * @param file File which we want to check against all file types accepted by the plugin
     * @return true, if the given file is supported by the plugin
     */
    public static boolean isValidFile(File file)
    {
        // Accepts only the three native formats. An IFC, DWG or PDF file returns false here even
        // though OPEN_FILE_FILTER accepts it.
        return (SMC_FILTER.accept(file) || SMV_FILTER.accept(file) || SMCT_FILTER.accept(file));
    }

    /**
     * Returns true if the supplied resource is an SMC, SMV or SMCT file.
     *
     * @param res Resource which we want to check against all resource types accepted by the plugin
     * @return true, if the given resource is supported by the plugin
     */
    public static boolean isValidResource(Resource res)
    {
        // A file-backed resource goes through the File-based check. Any other resource is matched
        // by its name alone against the same three filters.
        if (res instanceof ResourceFile) {
            return isValidFile(((ResourceFile)res).getFile());
        } else {
            return SMC_FILTER.acceptName(res.getName()) ||
                   SMV_FILTER.acceptName(res.getName()) ||
                   SMCT_FILTER.acceptName(res.getName());
        }
    }

    /**
     * Creates the singleton instance of the plugin, enables file locking and
     * registers the model icon for the open dialog.
     *
     * @param modelFactory the factory used to create product models
     */
    public ProductModelHandlingPlugin(ProductModelFactory modelFactory) {
        // The base constructor runs before the instance check. A second construction still runs
        // the base setup and then fails with IllegalStateException.
        super(modelFactory);

        if (instance != null) {
            throw new IllegalStateException("ProductModelHandlingPlugin is singleton");
        }

        // Registered before the remaining setup, so getInstance already returns this object while
        // the constructor finishes.
        instance = this;

        // Turn on file locking
        setFileLocksEnabled(true);

        // Register the model icon for the open dialog
        SafOpenDialog.registerIcon(ResourceType.Model.name(), ".smc", Ui.getFrameIcon());

        setSaveState(true);
        setModulesNeededToSave(0);
    }

    @Override
    public boolean canModelActionsBeEnabled() {
        // The base checks come first. Then any busy plugin blocks model actions, this one included
        // while calculateModelVolume has setBusy(true).
        if (!super.canModelActionsBeEnabled()) {
            return false;
        }

        // No model related actions are allowed if any plugin is busy.
        for (PlugInInterface plugIn : Application.getApplication().getPlugIns()) {
            if (plugIn.isBusy()) {
                LOG.debug("Model actions disabled, since " + plugIn.getClass().getSimpleName()
                                  + " is busy");
                return false;
            }
        }

        return true;
    }

    @Override
    public String getResourceType() {
        // The same resource type name is used when the constructor registers the model icon with
        // the open dialog.
        return ResourceType.Model.name();
    }

    public MultiModelOpenAction getMultiModelOpenAction() {
        return multiModelOpenAction;
    }

    public MultiModelOpenAction getMultiModelAddAction() {
        return multiModelAddAction;
    }

    public static ProductModelHandlingPlugin getInstance()
    {
        return instance;
    }

    public static String getMaterialSchemaFolderName() {
        return MATERIAL_SCHEMA_FOLDER_NAME;
    }

    @Override
    protected File getDefaultModelPath() {
        // The folder name comes from the SAMPLES.DIR resource string. A relative value is resolved
        // by File against the working directory.
        return new File(getString("SAMPLES.DIR"));
    }

    @Override
    public Icon getRecentFileIcon(File file) {
        // Checks run in the order IFC, DWG (only when that plugin is available), then PDF. Native
        // and all other files get the base class icon.
        if (IFC_FILTER.accept(file)) {
            return (Icon) IfcPlugin.getInstance().getImportIFCAction().getValue(Action.SMALL_ICON);
        } else if (DwgPlugin.getInstance().isAvailable() && DWG_FILTER.accept(file)) {
            return (Icon) DwgPlugin.getInstance().getImportDwgAction().getValue(Action.SMALL_ICON);
        } else if (PDF_FILTER.accept(file)) {
            return (Icon) PdfPlugin.getInstance().getImportPdfAction().getValue(Action.SMALL_ICON);
        }
        else {
            return super.getRecentFileIcon(file);
        }
    }

    @Override
    public void updateModel(SModel model, Object source)
    {
        // The base update runs first. The three repair passes then run only when their system
        // properties were "true" (case-insensitive) at class load, because Boolean.getBoolean
        // reads them once into the static flags.
        super.updateModel(model, source);
        if (model != null) {
            model.resetDisplayNamesAndQuickGeometries();
            // The SModel instances that findAll returns are gathered once and shared by the
            // enabled passes, which run in order: merge layers, find mapped-geometry sources, then
            // prune relations.
            SModel[] models = model.findAll(SModel.class);
            if (mergeRedundantLayers) {
                mergeRedundantLayers(model, models);
            }
            if (findSourcesFromMappedGeometries) {
                findSourcesForMappedGeometries(model, models);
            }
            if (removeEntitiesWithoutModelFromRelations) {
                // Prune models
                removeEntitiesWithoutModelFromRelations(models);
                
                // Prune ConstraintModels
                ConstraintModel[] cModels = model.getConstraintModels();
                // The constraint models are pruned only when the relation-pruning flag is set,
                // right after the product models.
                for (ConstraintModel cModel : cModels) {
                    removeEntitiesWithoutModelFromConstraintModel(cModel);
                }
            }
        }
    }

    /**
     * Recursively traverses the ConstraintModel structure starting from the given
     * <code>ConstraintModel</code>, removing all relations (other than HasDatabaseProperties
     * relations) that refer to entities that are not found in any model anymore.
     * 
     * @param cModel The <code>ConstraintModel</code>.
     */
    private void removeEntitiesWithoutModelFromConstraintModel(ConstraintModel cModel)
    {
        // Recurses into nested ConstraintModels. Entities that are neither a ConstraintModel nor a
        // Constraint are skipped.
        Enumeration<Entity> enu = cModel.getEntities();
        while (enu.hasMoreElements()) {
            Entity element = enu.nextElement();
            if (element instanceof ConstraintModel) {
                removeEntitiesWithoutModelFromConstraintModel((ConstraintModel)element);
            } else if (element instanceof Constraint) {
                removeEntitiesWithoutModelFromConstraint((Constraint)element);
            }
        }
    }

    /**
     * Removes all relations (other than HasDatabaseProperties relations) from all 
     * problem components of the Constraint that don't belong to any model anymore. 
     * 
     * @param c The Constraint
     */
    private void removeEntitiesWithoutModelFromConstraint(Constraint c)
    {
        // Only the relations of the problem components are pruned. The Constraint and Problem
        // objects keep their own relations.
        Collection<Problem> problems = c.getProblems();
        for (Problem problem : problems) {
            Set<Entity> problemComponents = problem.getProblemComponents();
            for (Entity entity : problemComponents) {
                removeItemsWithoutModelsFromRelations(entity);
            }
        }
    }

    /**
     * Removes all relations (other than HasDatabaseProperties relations) from all 
     * entities of the given models that don't belong to any model anymore. 
     * 
     * @param models The Models
     */
    private void removeEntitiesWithoutModelFromRelations(SModel[] models)
    {
        // Prunes the relations of every entity enumerated in each model.
        for (SModel m : models) {
            Enumeration<Entity> entities = m.getEntities();
            while (entities.hasMoreElements()) {        
                Entity entity = entities.nextElement();
                removeItemsWithoutModelsFromRelations(entity);
            }
        }
    }
    
    /**
     * Removes all relations (other than HasDatabaseProperties relations) of the item
     * that refer to entities that don't belong to any model anymore, or all of them
     * if the item itself is such an entity.
     * 
     * @param item The item, which is processed.
     */
    @SuppressWarnings("unchecked")
    private void removeItemsWithoutModelsFromRelations(Item item)
    {
        // A relation is dropped when either end is an Entity with no model. Example: an entity
        // still in a model that is related to one whose getModel() is null loses only that link,
        // while an entity with no model loses all its links. HasDatabaseProperties relations are
        // always kept.
        Class<? extends Relation>[] relationClasses = item.getRelationClasses();
        boolean itemWithoutModel = item instanceof Entity && ((Entity)item).getModel()==null;
        // Remove relations of the Item. Traverse the relations in both directions. 
        for (Class<? extends Relation> c : relationClasses) {
            if (c!=HasDatabaseProperties.class) {
                // Forward
                SortedSet<Item> forward = item.getRelated(c, true);
                // Forward pass: this item is the source, so it unrelates the target itself.
                for (Item f : forward) {
                    if (itemWithoutModel || f instanceof Entity && ((Entity)f).getModel()==null) {
                        item.unrelate(c, f);
                    }
                }
                // Backward
                SortedSet<Item> backward = item.getRelated(c, false);
                // Backward pass: this item is the target, so the unrelate call is made on the
                // other end, b.
                for (Item b : backward) {
                    if (itemWithoutModel || b instanceof Entity && ((Entity)b).getModel()==null) {
                        b.unrelate(c, item);
                    }
                }
            }
        }
    }
    
    
    // Merges layers only within one SModel: the first layer met with a given name keeps it, and
    // later same-named layers hand their Groups relations to it. Layers with equal names in
    // different models stay separate.
    private SModel[] mergeRedundantLayers(SModel model, SModel[] models)
    {
        // The progress total comes from getComponentCount for Layer, and every enumerated layer
        // advances it by one.
        int layerCount = model.getComponentCount(Layer.class, true);
        String progressName = "Merging Layers";
        PerspectiveStatus status = Application.getApplication().getStatus();
        status.startProgress(progressName, layerCount);

        ArrayList<Layer> toDelete = new ArrayList<Layer>();
        int layerNr = 0;
        for (SModel sm : models) {
            // The map is created again for each model, which keeps the merge per model.
            HashMap<String, Layer> nameToLayerMap = new HashMap<String, Layer>();
            Enumeration<Layer> layers = sm.getEntities(Layer.class);
            while (layers.hasMoreElements()) {
                Layer layer = layers.nextElement();
                String name = layer.name.getStringValue();
                Layer existing = nameToLayerMap.get(name);
                status.updateProgress(progressName, layerNr++);
                if (existing != null) {
                    // Example: if layer "A" comes second in a model, its grouped items are
                    // unrelated from it and related to the first "A", and the second "A" is queued
                    // for deletion.
                    SortedSet<Item> related = layer.getRelated(Groups.class);
                    for (Item item : related) {
                        layer.unrelate(Groups.class, item);
                        existing.relate(Groups.class, item);
                    }
                    // Every duplicate is queued for deletion, after its groups (if any) were moved.
                    toDelete.add(layer);
                } else {
                    nameToLayerMap.put(name, layer);
                }
            }
        }
        status.endProgress(progressName);

        // Second pass over the queued duplicates. The progress total here is the queue length.
        progressName = "Deleting Empty Layers";
        status = Application.getApplication().getStatus();
        layerCount = model.getComponentCount(Layer.class, true);
        status.startProgress(progressName, toDelete.size());
        layerNr = 0;

        for (Layer layer : toDelete) {
            status.updateProgress(progressName, layerNr++);
            // A queued layer is deleted only if no Groups relation remains on it, so a layer that
            // still has groups survives.
            if (layer.getRelated(Groups.class).isEmpty()) {
                layer.delete();
            }
        }
        status.endProgress(progressName);
        return models;
    }

    private void findSourcesForMappedGeometries(SModel root, SModel[] models)
    {
        // Builds the lookup from geometry hash to source for every non-mapped GEntity under the
        // root. If two sources share a hash, the one that comes later in the array replaces the
        // earlier one.
        GEntity[] mappingSources = root.findAll(GEntity.class, null, true);
        HashMap<Long, GEntity> keyToSource = new HashMap<Long, GEntity>();

        for (GEntity source : mappingSources) {
            if (!(source instanceof MappedGeometry)) {
                long hashValue = source.getGeometryHashValue();
                keyToSource.put(hashValue, source);
            }
        }

        for (SModel m : models) {
            LOG.info("Fixing mapped geometries of " + m.getDisplayName());
            Enumeration<MappedGeometry> mgs = m.getEntities(MappedGeometry.class);
            while (mgs.hasMoreElements()) {
                MappedGeometry mg = mgs.nextElement();
                // Only mapped geometries that have no source are repaired. A match by equal hash
                // gets an IsMappedBy relation from the source, and with no match the mapped
                // geometry is deleted.
                if (mg.getSource() == null) {
                    try {
                        long hashValue = mg.getGeometryHashValue();
                        GEntity source = keyToSource.get(hashValue);

                        if (source != null) {
                            source.relate(IsMappedBy.class, mg);
                        } else {
                            // The log label is the parent's unique id when the parent is an
                            // SEntity, and otherwise its toString.
                            String id = (mg.getParent() instanceof SEntity) ?
                                ((SEntity) mg.getParent()).getUniqueId() : mg.getParent().toString();
                            LOG.info("\tDeleting mapped geometry of " + id);
                            mg.delete();
                        }
                    } catch (Exception e) {
                        LOG.error("Problems getting the hashValue for " + mg, e);
                    }
                }
            }
        }
    }

    /**
     * Responsible of reacting to important events happening in the system.
     *
     * @param event PlugInStateChangedEvent news about event taking place
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
        // The base handling runs first. Then all three actions see every event, whichever plugin
        // sent it.
        super.update(event);
        
        getMultiModelOpenAction().reactToPluginEvent(event);
        getMultiModelAddAction().reactToPluginEvent(event);
        getSetModelSecurityAction().reactToPluginEvent(event);

        if (event instanceof CadPluginStateChangedEvent) {
            CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent) event;
            // On the end of a CAD update, the first event parameter is taken to be the collection
            // of updated SModels. Unused coordinate systems are pruned from those models and the
            // status text is cleared.
            if (CadPluginStateEventTypes.UPDATE_ENDED.equals(cpsce.getType())) {
                @SuppressWarnings("unchecked")
                Collection<SModel> models =
                    (Collection<SModel>) cpsce.getParams()[0];
                clearModelsOfUnneededComponents(models);
                Application.getApplication().getStatus().setInfoText("");
            }
        }

        // Events from this plugin are handled here. Checking-plugin events are handled only in the
        // else branch, when the event comes from another plugin.
        if (event.getPlugin() == this) {
            // Discard the undo history of all views when no model is open.
            if (!isModel()) {
                // With no model open, the undo history of every view is discarded, so no stale
                // edits stay on the undo stacks.
                for (IView view : Application.getApplication().getPerspective().getViews()) {
                    view.getUndoManager().discardAllEdits();
                }
            }

            if (event instanceof ModelHandlingPluginStateChangedEvent) {
                ModelHandlingPluginStateEventTypes type =
                    ((ModelHandlingPluginStateChangedEvent) event).getType();
                
                if (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
                    for (IView view : Application.getApplication().getPerspective().getViews()) {
                        // After a model change, each view drops the undo edits that are no longer
                        // valid.
                        view.discardInvalidEdits();
                    }
                }
                else if (type == ModelHandlingPluginStateEventTypes.CAN_MODEL_BE_CLOSED) {
                    // if user has pressed CANCEL in the dialog, ...
                    if (!Application.getApplication().showSavingDialog(false)) {
                        // ... we must cancel the event to discontinue the closing of the current model
                        event.cancel();
                    }
                } else if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED ||
                           type == ModelHandlingPluginStateEventTypes.MODEL_OPENED) {
                    // Opening or closing a model resets the info text and the "Location"
                    // indicator, then clears the view runnables and the plugin tasks. Closing also
                    // clears the presentation resolutions, stages and responsibilities.
                    Application.getApplication().getStatus().setInfoText("");
                    Application.getApplication().getStatus().updateIndicator("Location", "");

                    if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED) {
                        PresentationUtils.clearResolutionsStagesAndResponsibilities();
                    }
                    Application.getApplication().getPerspective().getPerspectivePanel()
                        .clearViewRunnables();
                    Application.getApplication().getPerspective().clearPluginTasks();
                }
            }
        } else if (event instanceof CheckingPluginStateChangedEvent) {
            CheckingPluginStateChangedEvent cpsce = (CheckingPluginStateChangedEvent) event;
            // A checking run triggers the background volume calculation for the current model, but
            // only if a model is open.
            if (cpsce.getType() == CheckingPluginStateEventTypes.CHECKING_STARTED) {
                if (isModel()) {
                    calculateModelVolume(getCurrentModel());
                }
            }
        }
    }

    // Matches by exact class, so subclasses of CoordinateSystem are never candidates for deletion.
    private static class CoordinateSystemFilter
        implements EntityFilterInterface
    {
        private static final long serialVersionUID = 1L;
        @Override
        public boolean accept(Entity entity)
        {
            // Using equals on the Class objects rather than instanceof is what keeps subclasses
            // out.
            return entity.getClass().equals(CoordinateSystem.class);
        }
    }

    // Deletes coordinate systems that nothing in the same model refers to. An entity refers to one
    // through its own coordinate system, and a coordinate system refers to one through its origin.
    private void clearModelsOfUnneededComponents(Collection<SModel> models)
    {
        HashSet<CoordinateSystem> referencedCss = new HashSet<CoordinateSystem>();
        for (Iterator<SModel> iterator = models.iterator(); iterator.hasNext();) {
            SModel model = iterator.next();
            boolean toDelete = true;
            // Repeats until a pass deletes nothing. Example: if B has origin A and nothing uses B,
            // pass one deletes B (A still counts as used by B), pass two deletes A, and pass three
            // finds none and stops.
            while (toDelete) {
                // References are collected per model and per pass, so a system used only in
                // another model, or only by a system deleted in an earlier pass, does not protect
                // one in this model.
                referencedCss.clear();
                Enumeration<Entity> entities = model.getEntities(Entity.class);
                while (entities.hasMoreElements()) {
                    Entity entity = entities.nextElement();
                    CoordinateSystem cs = null;
                    if (entity instanceof SEntity) {
                        cs = ((SEntity) entity).getCoordinateSystem();
                    } else if (entity instanceof CoordinateSystem) {
                        cs = ((CoordinateSystem) entity).origin.getValue();
                    } else if (entity instanceof SModel) {
                        cs = ((SModel) entity).getCoordinateSystem();
                    }
                    if (cs != null) {
                        referencedCss.add(cs);
                    }
                }
                Collection<CoordinateSystem> unreferencedCss =
                    new HashSet<CoordinateSystem>();
                // Collects the candidate systems of exact class CoordinateSystem into a fresh set.
                // The referenced ones are then removed from it.
                model.findAll(CoordinateSystem.class, new CoordinateSystemFilter(),
                        false, unreferencedCss);
                unreferencedCss.removeAll(referencedCss);
                // The loop continues only if this pass found something to delete.
                toDelete = !unreferencedCss.isEmpty();
                for (CoordinateSystem cs : unreferencedCss) {
                    cs.delete();
                }
            }
        }
    }

    public SetModelSecurityAction getSetModelSecurityAction() {
        return setModelSecurityAction;
    }

    //######################
    // Settings panels
    //######################

    @Override
    public PluginSettingsPanel[] getSettingsPanels() {
        // Each call builds new panel instances.
        return new PluginSettingsPanel[] {
            new DomainAndMaterialSchemaSettingsPanel(),
            new DomainToMaterialSettingsPanel()
        };
    }

    @Override
    public boolean hasSettingsPanels() {
        return true;
    }

    public MaterialSchema getBestMaterialSchema(IModel model) {
        // Picks the model's best domain and then that domain's schema. getMaterialSchema falls
        // back to the default schema, so the result is never null when the default schema is not
        // null.
        BuildingIndustryDomains domain = getBestBuildingIndustryDomain(model);
        return getMaterialSchema(domain);
    }

    public boolean isUseIfcColors(IModel model) {
        BuildingIndustryDomains domain = getBestBuildingIndustryDomain(model);
        return isUseIfcColors(domain);
    }

    // The IModel is cast to SModel, so any other IModel implementation throws ClassCastException.
    // When no mapping matches, or the matching mapping has a null domain, the result is
    // ARCHITECTURE.
    public BuildingIndustryDomains getBestBuildingIndustryDomain(IModel model)
    {
        BuildingIndustryDomains result = null;
        SModel smodel = (SModel) model;

        SoftwareToDomainMapping[] mappings = getSoftwareToDomainMappings();
        SoftwareToDomainMapping mapping =
        SoftwareToDomainMapping.getMatchingDomainMapping(smodel, mappings);
        if (mapping != null) {
            result = mapping.getDomain();
        }

        if (result == null) {
            result = BuildingIndustryDomains.ARCHITECTURE;
        }

        return result;
    }

    private DomainToMaterialSchemaMapping[] getDomainToMaterialSchemaMappings() {
        // Loads once. Later calls return the cached array, including any in-place changes made
        // through the setters.
        if (domainToMaterialSchemaMapping == null) {

            Collection mappings =
            readCollectionFromPreferences(DOMAIN_TO_MATERIAL_MAPPING_KEY_2);

            if (mappings == null) {
                mappings = readCollectionFromPreferences(DOMAIN_TO_MATERIAL_MAPPING_KEY_1);
            }

            if (mappings == null) {
                mappings = readCollectionFromPreferences(DOMAIN_TO_MATERIAL_MAPPING_KEY_0);
            }

            // Domains missing from stored data get fresh entries. Example: 5 stored mappings and 7
            // known domains give two new entries, appended for the domains not yet present. The
            // completion runs only when the counts differ.
            if (mappings != null) {
                /*
                 * If some domains are missing from the stored mappings,
                 * create and add new entries for them.
                 */
                BuildingIndustryDomains[] allDomains = BuildingIndustryDomains.getAllDomains();
                int nrDomains = allDomains.length;

                if (nrDomains != mappings.size()) {
                    HashSet currentDomains = new HashSet();

                    for (Iterator iterator = mappings.iterator(); iterator.hasNext();) {
                        DomainToMaterialSchemaMapping mapping =
                        (DomainToMaterialSchemaMapping) iterator.next();

                        currentDomains.add(mapping.getDomain());
                    }

                    for (int i = 0; i < allDomains.length; i++) {
                        if (!currentDomains.contains(allDomains[i])) {
                            mappings.add(new DomainToMaterialSchemaMapping(allDomains[i]));
                        }
                    }
                }

                // The completed collection becomes the cache that the lookups and exit() use.
                domainToMaterialSchemaMapping = (DomainToMaterialSchemaMapping[]) mappings.toArray(
                new DomainToMaterialSchemaMapping[mappings.size()]);
            } else {
                // Try to convert the data of the previous version of
                // MaterialSchemaMapping into the current one
                if (userPref.getByteArray(DOMAIN_MAPPING_KEY_0, null) != null) {
                    // Reached when no collection could be read under any key but raw bytes exist
                    // under DOMAIN_MAPPING_KEY_0. Conversion is tried, and with no bytes the
                    // defaults are used.
                    domainToMaterialSchemaMapping = convertFromOldMapping();
                } else {
                    domainToMaterialSchemaMapping = DomainToMaterialSchemaMapping.DEFAULT_MAPPINGS;
                }
            }
        }

        return domainToMaterialSchemaMapping;
    }

    @SuppressWarnings("unchecked")
    private DomainToMaterialSchemaMapping[] convertFromOldMapping() {
        // For each default domain, the schema file is copied from the first old entry with an
        // equal domain. The array returned is DEFAULT_MAPPINGS itself, with the schema files set
        // on its entries.
        Collection mappings = readCollectionFromPreferences(DOMAIN_MAPPING_KEY_0);
        DomainToMaterialSchemaMapping[] defaultMappings =
            DomainToMaterialSchemaMapping.DEFAULT_MAPPINGS;

        if (mappings != null && mappings.size() > 0) {
            SoftwareToDisciplineAndMaterialSchemaMapping[] oldMappings =
                (SoftwareToDisciplineAndMaterialSchemaMapping[])
                    mappings.toArray(new SoftwareToDisciplineAndMaterialSchemaMapping[mappings
                        .size()]);

            for (int i = 0; i < defaultMappings.length; i++) {
                for (int j = 0; j < oldMappings.length; j++) {
                    if (defaultMappings[i].getDomain().equals(oldMappings[j].getDomain())) {
                        defaultMappings[i].setMaterialSchemaFile(oldMappings[j]
                            .getMaterialSchemaFile());
                        break;
                    }
                }
            }
        }

        return defaultMappings;
    }

    public MaterialSchema getMaterialSchema(BuildingIndustryDomains domain) {
        // A domain without a mapping, or a mapping without a schema, falls back to
        // MaterialSchema.getDefaultSchema().
        DomainToMaterialSchemaMapping mapping = getDomainToMaterialSchemaMapping(domain);
        MaterialSchema schema = null;

        if (mapping != null) {
            schema = mapping.getMaterialSchema();
        }

        if (schema == null) {
            schema = MaterialSchema.getDefaultSchema();
        }

        return schema;
    }

    public void setMaterialSchema(BuildingIndustryDomains domain, MaterialSchema schema) {
        // Has no effect for a domain without a mapping. The change lives in the cached mapping and
        // is persisted by exit().
        DomainToMaterialSchemaMapping mapping = getDomainToMaterialSchemaMapping(domain);

        if (mapping != null) {
            mapping.setMaterialSchema(schema);
        }
    }

    public boolean isUseIfcColors(BuildingIndustryDomains domain) {
        DomainToMaterialSchemaMapping mapping = getDomainToMaterialSchemaMapping(domain);
        // IFC colors are used by default when the domain has no mapping.
        return mapping != null ? mapping.isUseIfcColors() : true;
    }

    public void setUseIfcColors(BuildingIndustryDomains domain, boolean useIfcColors) {
        // Has no effect for a domain without a mapping, like setMaterialSchema.
        DomainToMaterialSchemaMapping mapping = getDomainToMaterialSchemaMapping(domain);

        if (mapping != null) {
            mapping.setUseIfcColors(useIfcColors);
        }
    }

    private DomainToMaterialSchemaMapping getDomainToMaterialSchemaMapping(
        BuildingIndustryDomains domain) {
        // Linear search that returns the first mapping with an equal domain. It loads the cache on
        // first use.
        DomainToMaterialSchemaMapping[] mappings = getDomainToMaterialSchemaMappings();

        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i].getDomain().equals(domain)) {
                return mappings[i];
            }
        }

        return null;
    }

    public SoftwareToDomainMapping[] getSoftwareToDomainMappings() {
        // Loads once, newest key first. If none of the three keys yields a collection, the
        // defaults are used.
        if (softwareToDomainMappings == null) {
            Collection mappings =
                readCollectionFromPreferences(DOMAIN_MAPPING_KEY_2);

            if (mappings == null) {
                mappings =
                    readCollectionFromPreferences(DOMAIN_MAPPING_KEY_1);
            }
            if (mappings == null) {
                mappings =
                    readCollectionFromPreferences(DOMAIN_MAPPING_KEY_0);
            }

            if (mappings == null) {
                softwareToDomainMappings = SoftwareToDomainMapping.DEFAULT_MAPPINGS;
            } else {
                /*
                 * Add the default disciplines to the list of disciplines in case
                 * new ones have been added
                 */
                LinkedHashSet set = new LinkedHashSet(mappings);
                set.addAll(Arrays.asList(SoftwareToDomainMapping.DEFAULT_MAPPINGS));

                softwareToDomainMappings = new SoftwareToDomainMapping[set.size()];

                int i = 0;
                for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                    Object mapping = iterator.next();

                    if (mapping instanceof SoftwareToDomainMapping) {
                        softwareToDomainMappings[i] = (SoftwareToDomainMapping) mapping;
                    } else if (mapping instanceof SoftwareToDisciplineAndMaterialSchemaMapping) {
                        softwareToDomainMappings[i] = new SoftwareToDomainMapping(
                            (SoftwareToDisciplineAndMaterialSchemaMapping) mapping);
                    } else {
                        // data is lost
                        softwareToDomainMappings[i] = new SoftwareToDomainMapping();
                    }
                    i++;
                }
            }
        }
        return softwareToDomainMappings;
    }

    /**
     * Start calculating the model volume
     *
     * @param smodel The model
     */
    @SuppressWarnings({
        "PMD.SystemPrintln",
        "PMD.ConfusingTernary"})
    public void calculateModelVolume(final SModel smodel)
    {
        // Only one calculation runs at a time. A call made while the worker exists is ignored
        // until the worker clears the field in its finally block.
        if (modelVolumeCalculator == null) {
            modelVolumeCalculator = new SwingWorker("Model volume calculator") {
                @Override
                public Object construct()
                {                    
                    LOG.debug("Starting to calculate volume");
                    // Setting busy makes canModelActionsBeEnabled return false for the whole
                    // calculation.
                    ProductModelHandlingPlugin.this.setBusy(true);
                    long time = System.currentTimeMillis();
                    ProductModelHandlingPluginStateChangedEvent event =
                        new ProductModelHandlingPluginStateChangedEvent( this, 
                            ProductModelHandlingPlugin.this,
                            ProductModelHandlingPluginStateChangedEvent.EVENT_TYPE.VOLUME_CALCULATION_STARTED);
                    ProductModelHandlingPlugin.this.firePlugInStateChangedEvent(event);
                    try {
                        // A deleted model is skipped. Otherwise reading the volume value forces it
                        // to be computed on this worker thread.
                        if (!smodel.isDeleted()) {
                            // This makes sure that the volume value has
                            // been properly calculated
                            smodel.volume.getValue();
                        }
                    } finally {
                        // The finally block ensures the end event, the busy reset and the field
                        // reset happen even if the calculation throws.
                        event = new ProductModelHandlingPluginStateChangedEvent( this, 
                            ProductModelHandlingPlugin.this,
                            ProductModelHandlingPluginStateChangedEvent.EVENT_TYPE.VOLUME_CALCULATION_ENDED);
                        // Busy is cleared before the end event is fired, so listeners that recheck
                        // the action state already see the plugin as idle.
                        ProductModelHandlingPlugin.this.setBusy(false);
                        ProductModelHandlingPlugin.this.firePlugInStateChangedEvent(event);
                        LOG.debug("Volume calculation ended, time = " +
                                    (System.currentTimeMillis() - time));
                        modelVolumeCalculator = null;
                    }
                    return null;
                }
            };
            modelVolumeCalculator.start();
        }
    }

    /**
     * Read a serialized collection from preferences.
     *
     * @param key The preference key
     * @return The collection, or null if it is not stored or cannot be read
     */
    private Collection readCollectionFromPreferences(String key) {
        // Returns null when the key is absent or the bytes cannot be deserialized. Both failure
        // kinds are logged, which lets callers fall back to the older keys.
        byte[] byteArray = userPref.getByteArray(key, null);
        Collection collection = null;

        if (byteArray != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bis);
                collection = (Collection) ois.readObject();
                ois.close();
            } catch (IOException e) {
                LOG.error("Problem reading collections", e);
            } catch (ClassNotFoundException e) {
                LOG.error("Problem reading collections", e);
            }
        }
        return collection;
    }

    //##############
    // Exit
    //##############

    public void setSoftwareToDisciplineAndMaterialSchemaMappings(SoftwareToDomainMapping[] mappings) {
        // Replaces the cached array directly. The new mappings are persisted when exit() runs.
        softwareToDomainMappings = mappings;
    }

    @Override
    public void exit() throws PlugInExitException {
        // Each getter loads or defaults its cache before saving, so both keys get a value. Saving
        // happens before the base exit.
        saveArrayListToPreferences(getSoftwareToDomainMappings(), DOMAIN_MAPPING_KEY_2);
        saveArrayListToPreferences(getDomainToMaterialSchemaMappings(), DOMAIN_TO_MATERIAL_MAPPING_KEY_2);

        super.exit();
    }

    private void saveArrayListToPreferences(@SuppressWarnings("rawtypes") Object[] array, String key)
    {
        try {
            // Written as an ArrayList, so readCollectionFromPreferences reads it back as a
            // Collection. 300 is only the initial buffer size.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(300);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(new ArrayList(Arrays.asList(array)));
            oos.close();
            userPref.putByteArray(key, bos.toByteArray());
        } catch (IOException e) {
            LOG.error("Problem writing collections", e);
        }
    }

    public static ExternalFile getImportedFile(SModel model) {
        // Returns the external file of the first role, in IFC, DWG, PDF order, that the model has,
        // or null if it has none.
        for (String role : ROLE_FILTER_MAP.keySet()) {
            ExternalFile eFile = model.getExternalFile(role);
            if (eFile != null) {
                return eFile;
            }
        }
        return null;
    }

    public static FileTypeFilter getImportedFileFilter(SModel model) {
        for (String role : ROLE_FILTER_MAP.keySet()) {
            // Returns the filter for the first role the model has an external file for. IFC_FILTER
            // is the fallback.
            if (model.getExternalFile(role) != null) {
                return ROLE_FILTER_MAP.get(role);
            }
        }
        return IFC_FILTER;
    }

    // For each role whose filter accepts the file, a different existing file of that role makes a
    // new ExternalFile get added. A role whose filter rejects the file has its external file
    // removed. Example: a.ifc replaced by b.ifc adds b.ifc and returns true, while a.ifc replaced
    // by b.dwg removes the IFC entry, adds nothing and returns false.
    public static boolean updateImportedFile(SModel model, File file) {
        boolean fileUpdated = false;

        for (String role : ROLE_FILTER_MAP.keySet()) {
            ExternalFile externalFile = model.getExternalFile(role);
            FileTypeFilter filter = ROLE_FILTER_MAP.get(role);

            if (filter.accept(file)) {
                if (externalFile != null && !externalFile.getFile().equals(file)) {
                    ExternalFile newExternalFile = new ExternalFile(file, role);
                    try {
                    	// If the timestamp cannot be read, a warning is logged and the new
                    	// external file is still added.
                    	newExternalFile.setTimeStamp(file.lastModified());
                    } catch (Exception e) {
                        LOG.warn("Failed to get last modified time from file");
                    }
                    model.addExternalFile(newExternalFile);
                    fileUpdated = true;
                }
            } else if (externalFile != null) {
                model.removeExternalFile(externalFile);
            }
        }

        return fileUpdated;
    }

    @Override
    public Collection<StatefulResource> getRecommendedFiles() {
        // Always an empty list, so this plugin recommends no files.
        return Collections.emptyList();
    }
}
