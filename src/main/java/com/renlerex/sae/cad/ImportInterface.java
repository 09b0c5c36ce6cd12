/*
 * Serves as the base for CAD importers: it prepares a target submodel for an import, reuses
 * entities from earlier imports, and looks up or creates types by code. prepareModelForImport
 * finds or creates the current model, picks or creates a submodel tied to the import file through
 * an ExternalFile carrying this interface's role, and names the model file after the import. It
 * then primes the Java3d geometry cache and indexes existing types. getComponentInstance and
 * importType both work on the model returned by getModel and on typeClassToTypeMap, so they expect
 * prepareModelForImport to have run first. close clears the type index so the next import builds
 * it again.
 */
package com.renlerex.sae.cad;

import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.IsMappedBy;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.greenox.AssociatedWith;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.ExternalProgramInterface;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.Involves;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SHasGeometry;
import com.renlerex.sae.renlerex.SRelatesToSpaces;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.classificationplugin.Classifies;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualizes;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * Class providing methods to prepare a data model for import,
 * to create instances for S-types.
 */
public class ImportInterface extends ExternalProgramInterface {

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#start(com.renlerex.sae.redox.ExternalFile)
	 */
	@Override
	public void start(ExternalFile file) {
		// start is not used -> leave it empty
	}

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#exit()
	 */
	@Override
	public void exit() {
		// exit is not used -> leave it empty
	}

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#open(com.renlerex.sae.redox.ExternalFile)
	 */
	@SuppressWarnings("resource")
	@Override
	public void open(ExternalFile file) throws FileNotFoundException {
		// open is not used -> leave it empty
	}

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#close()
	 */
	@Override
	public void close() {
		// Clearing here means the next prepareModelForImport fills the index again from the
		// submodel that is current at that time, so no stale types are carried over from an
		// earlier import.
		typeClassToTypeMap.clear();
	}

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#save(com.renlerex.sae.redox.ExternalFile)
	 */
	@Override
	public void save(ExternalFile file) {
		// save is not used -> leave it empty
	}

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#saveAs(java.io.File)
	 */
	@Override
	public void saveAs(File file) {
		// saveAs is not used -> leave it empty
	}

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#delete()
	 */
	@Override
	public void delete() {
		// delete is not used -> leave it empty
	}

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#createPresentation(com.renlerex.sae.redox.Entity)
	 */
	@Override
	public String createPresentation(Entity entity) {
		// must be implemented by subclass
		return null;
	}

	/**
	 * @return The model this interface is responsible of.
	 */
	public SModel getModel() {
		// A model set earlier but deleted since then is dropped, so the method falls back to the
		// plugin's current model instead of returning a deleted entity.
		if (model != null) {
			if (model.isDeleted()) {
				model = null;
			}
		}
		if (model != null) {
			return model;
		}

		// Without a model-handling plugin instance there is nothing to fall back to, and the
		// method returns null.
		if (ProductModelHandlingPlugin.getInstance() != null) {
			return ProductModelHandlingPlugin.getInstance().getCurrentModel();
		}
		return null;
	}

	/**
	 * prepareModelForImport stores the chosen submodel here, so every later getModel call, and
	 * with it getComponentInstance and importType, targets that submodel.
	 */
	public void setModel(SModel targetModel) {
		model = targetModel;
	}

	private SModel model;

	/**
	 * @param importFile File to be imported into a submodel.
	 * @param subModel The target submodel where the new Entities will be placed, or null if
	 * 		  the import should create a new submodel.
	 * @return The submodel where the new S-Entities can be created. During the import process, if subModel is
	 * 		not present, a new model will be created among the already loaded models.
	 */
	public SModel prepareModelForImport(File importFile, SModel subModel)
	{
		// A File whose URL cannot be formed is only printed, and null is returned, so callers must
		// handle a null submodel.
		try {
			return prepareModelForImport(importFile.toURI().toURL(), subModel);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public SModel prepareModelForImport(URL importFile, SModel subModel)
	{
		// Returns null without a model-handling plugin, because both the current model and the
		// geometry cache are reached through the plugins.
		if (ProductModelHandlingPlugin.getInstance() == null) {
			return null;
		}
		SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		if (model == null)
		{
			// With no current model, a new one is created and given an ExternalFile named after
			// the model name plus "j3d" with the Java3d role, and the Java3d interface is started
			// on that file.
			model = ProductModelHandlingPlugin.getInstance().getNewAction().newModel();
			ExternalFile eFile = new ExternalFile(new File(model.getName()+"j3d"), Java3dInterface.getInstance().getRole());
			model.addExternalFile(eFile);
			Java3dInterface.getInstance().start(eFile);
		}

		// When no submodel is given, the existing submodels are searched for an ExternalFile that
		// has this interface's role and whose URL string equals importFile.toString(). The break
		// leaves only the inner loop, so the scan continues over the remaining submodels and a
		// later match replaces an earlier one.
		Enumeration<SModel> models = model.getEntities(SModel.class);
		if (subModel == null && models.hasMoreElements())
		{
			// if the import file is already a part of the model.. then submodel should be the corresponding existing submodel
			while (models.hasMoreElements())
			{
				SModel current = models.nextElement();
				ExternalFile[] externalFiles = current.getExternalFiles();
				for (int i = 0; i < externalFiles.length; i ++)
				{
					if (externalFiles[i].getRole().equals(getRole()))
					{
						if (importFile.toString().equals(externalFiles[i].getUrl()))
						{
							subModel = current;
							break;
						}
					}
				}
			}
		}
		else if (subModel != null)
		{
			// A caller-supplied submodel gets the import file attached under this interface's
			// role, so a later import of the same URL finds it in the search above.
			ExternalFile eFile = new ExternalFile(importFile, getRole());
			subModel.addExternalFile(eFile);
		}
		else if (!model.getIsNew()) // if new model created by the import process -> the filename should already be set
		{
			// This case is reached when no submodel is given, the model has no submodels and it
			// was not just created. The current model is wrapped in a new root together with its
			// constraint models, and the root takes over its file and becomes the plugin's current
			// model. The submodel created below then sits beside the old model under that root.
			SModel newRoot = new SModel();
			newRoot.add(model);
			ConstraintModel[] constraintModels = model.getConstraintModels();
			for (int i = 0; i < constraintModels.length; i ++)
			{
				newRoot.add(constraintModels[i]);
			}
			try {
				// If the file cannot be taken over, the error is only printed and the new root is
				// used without a file.
				newRoot.setFile(model.getFile());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ProductModelHandlingPlugin.getInstance().setCurrentModel(newRoot);
			model = newRoot;
		}

		// Reached when neither the caller nor the search supplied a submodel: a fresh one is
		// created under the model, which may be the new root, and tied to the import file.
		if (subModel == null)
		{
			subModel = model.create(SModel.class);
			ExternalFile eFile = new ExternalFile(importFile, getRole());
			subModel.addExternalFile(eFile);
		}
		// Must come before setModelNameFromFile and fillCodeToTypeMap, because both act on
		// getModel().
		setModel(subModel);

		try {
			setModelNameFromFile(importFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		fillCodeToTypeMap();

		// create geometry cache
		SModel root = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		// Accepts only entities that have an IsMappedBy relation, that is geometries used as the
		// source of mapped geometries. Those are collected from the whole current root model, not
		// just the submodel, to seed the geometry cache.
		EntityFilterInterface mappedFilter = new EntityFilterInterface() {

			private static final long serialVersionUID = 1L;

			@Override
            public boolean accept(Entity entity) {
				return entity.hasRelation(IsMappedBy.class);
            }
		};
		Enumeration<GEntity> geoms = root.getEntities(GEntity.class, mappedFilter, false);
        Java3dPlugin.getInstance().getGeometryCache().initWithGeometries(geoms);

        // remove the relations of the layers already in the submodel
        unrelateLayersFromGeometries(subModel);

		subModel.importStart();
		return subModel;
	}

    /**
     * Each Layer of the given model goes through removeRelations, which detaches it from its
     * related entities except for the relation kinds that removeRelations keeps.
     */
    private void unrelateLayersFromGeometries(SModel model)
    {
        Enumeration<Layer> layers = model.getEntities(Layer.class);
        while (layers.hasMoreElements())
        {
            Layer layer = layers.nextElement();
            removeRelations(layer);
        }
    }

	/**
	 * Treats the string as a local path and delegates to the File overload.
	 */
	public void assignExternalFile(String file)
	{
		assignExternalFile(new File(file));
	}

	/**
	 * For file URLs the absolute path is used, falling back to the raw URL path if URI conversion
	 * fails. Other schemes keep only the last path segment. "Untitled" remains if the URL cannot
	 * become a URI at all. The last extension is then replaced by the plugin's default model
	 * extension, e.g. file:/data/plan.ifc becomes /data/plan.<default extension>.
	 */
	protected void setModelNameFromFile(URL file) throws FileNotFoundException
	{
    	String fileName = "Untitled";
    	try {

    		if ("file".equals(file.toURI().getScheme())) {
				File importFile = null;
				try {
					importFile = new File(file.toURI());
				} catch (URISyntaxException e) {
	    			importFile = new File(file.getPath());
				}
	    		fileName = importFile.getAbsolutePath();
			} else {
				File importFile = new File(file.getPath());
				fileName = importFile.getName();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

        if (fileName.indexOf('.') != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        fileName = fileName + '.' +
                ProductModelHandlingPlugin.getInstance().getFileFilter().getDefaultExtension();
		File modelFile = new File(fileName);
		// The submodel always gets the derived file. The plugin's current model gets it, and is
		// registered as a Model resource, only when the plugin has no file for it yet, so an
		// existing model file name is kept.
		getModel().setFile(modelFile);
		SModel currentModel = ProductModelHandlingPlugin.getInstance().
												getCurrentModel();
		if (ProductModelHandlingPlugin.getInstance().getFile(currentModel) == null) {
            ProductModelHandlingPlugin.getInstance().setResource(
                    new ResourceFile(modelFile, ResourceType.Model.name()), currentModel);
            currentModel.setFile(modelFile);
		}

	}

	/**
	 * Sets this interface's external file and, when getModel returns a model (possibly the
	 * plugin's current one), also attaches the file to that model and renames the model file after
	 * it.
	 */
	public void assignExternalFile(File file) {
		ExternalFile eFile = new ExternalFile(file, getRole());
		setExternalFile(eFile);

		if (getModel() != null)
		{
			getModel().addExternalFile(eFile);
			try {
				setModelNameFromFile(file.toURI().toURL());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * The first geometry that maps this one, in sorted-set order, must have an SHasGeometry
     * parent, since first() on an empty set throws. The geometry takes that parent's coordinate
     * system as its origin, leaves its old parent and is attached to the new one. Returns false
     * and changes nothing when no geometry maps it.
     */
    protected boolean moveMappedGeometryReferences(GEntity geometry) {
        // moves the geometry under the parent of the first geometry that maps it
        SortedSet<GEntity> mappedBy = geometry.getRelated(IsMappedBy.class);
        if (mappedBy.size() > 0) {
            GEntity first = mappedBy.first();
            SEntity firstParent = (SEntity) first.getRelated(SHasGeometry.class, false).first();
            geometry.origin.setValue(firstParent.getCoordinateSystem(), true);

            SortedSet<Entity> parents = geometry.getRelated(SHasGeometry.class, false);
            if (!parents.isEmpty()) {
                Entity oldParent = parents.first();
                oldParent.unrelate(SHasGeometry.class, geometry);
            }
            geometry.setParent(firstParent);
            firstParent.setGeometry(geometry);
            return true;
        }
        return false;
    }

    /**
     * For each entity, every geometry that is not a MappedGeometry is deleted. The entity's
     * MappedGeometry is then pointed at the shared source geometry, or created, added to the model
     * and attached when missing. Its origin is set to the entity's coordinate system in both
     * cases, so one source geometry is placed once per entity.
     */
    protected void importMappedGeometries(GEntity geometry, Collection<SEntity> entities) {
        Iterator<SEntity> iter = entities.iterator();
        while (iter.hasNext()) {
            SEntity entity = iter.next();
            GEntity[] geoms = entity.getGeometries();
            int size = geoms.length;
            for (int i = 0; i < size; i++) {
                if (!(geoms[i] instanceof MappedGeometry)) {
                    geoms[i].delete();
                }
            }
            MappedGeometry mapped = entity.getGeometry(MappedGeometry.class);
            if (mapped == null) {
                mapped = new MappedGeometry(entity, geometry);
                getModel().add(mapped);
                mapped.origin.setValue(entity.getCoordinateSystem(), true);
                entity.addGeometry(mapped);
            }
            else {
                mapped.setSource(geometry);
                mapped.origin.setValue(entity.getCoordinateSystem(), true);
            }
        }
    }

    /**
     * Default-constructed transformation used by prepareGeometry to reset a reused mapped geometry
     * and its children.
     */
    protected static final TransformationMatrix IDENT = new TransformationMatrix();

	/**
	 * Looks up an entity from an earlier import by its unique id. If the exact class matches
	 * (subclasses do not count), the entity is reused after its relations, reset properties,
	 * geometry and, for SElement, material are cleared, which keeps its identity across
	 * re-imports. If the class differs, the old entity is deleted and a new one is created,
	 * registered under the id and given that id.
	 */
	protected SEntity getComponentInstance(Class<? extends SEntity> clazz, String unId) {
		SEntity entity = getModel().getImportedObjects().get(unId);
         if (entity != null) {
             if (entity.getClass() == clazz) {
                 removeRelations(entity);
                 removeSetPropertyValues(entity);
                 prepareGeometry(entity);
                 if (entity instanceof SElement) {
                     SElement element = (SElement)entity;
                     element.material.removeValue();
                 }
    			return entity;
    		} else {
    			getModel().deleteImportedEntity(entity, false);
    		}
		}
		entity = getModel().create(clazz);
		getModel().addImportedObject(unId, entity);
		entity.setUniqueId(unId);
		return entity;
	}

    /**
     * A null array from getPropertiesToReset means no property is touched; each listed property is
     * set back to DEFAULT status.
     */
    protected void removeSetPropertyValues(SEntity entity)
    {
        Property<?>[] propertiesToReset = getPropertiesToReset(entity);
        if (propertiesToReset != null)
        {
            for (Property<?> property : propertiesToReset)
            {
                property.setStatus(Property.DEFAULT);
            }
        }
    }

    /**
     * Returning null here makes removeSetPropertyValues a no-op unless a subclass overrides this
     * method with the properties to reset.
     */
    protected Property<?>[] getPropertiesToReset(SEntity entity)
    {
        // should be overridden, otherwise properties are not removed
        return null;
    }

    /**
     * The entity's coordinate system is deleted first. If its geometry is the source of mapped
     * geometries, the entity gives it up: the first mapper that has a parent is deleted, and the
     * geometry takes that mapper's origin and parent. The method returns right after that first
     * replacement, while mappers without a parent are skipped. A plain geometry is only removed
     * from the geometry cache. A valid mapped geometry has its transformation and its
     * MultiGeometry children's transformations reset to IDENT and its relations removed; an
     * invalid one is deleted.
     */
    protected void prepareGeometry(SEntity entity) {
        CoordinateSystem cs = entity.getCoordinateSystem();
        if (cs != null) {
            cs.delete();
            entity.setCoordinateSystem((CoordinateSystem) null);
        }
        GEntity geometry = entity.getGeometry();
        if (geometry != null) {
            SortedSet<MappedGeometry> mappedBy = geometry.getRelated(IsMappedBy.class, MappedGeometry.class);
            if (!mappedBy.isEmpty()) {
                entity.unrelate(SHasGeometry.class, geometry);
                Iterator iterator = mappedBy.iterator();
                while (iterator.hasNext()) {
                    MappedGeometry mapped = (MappedGeometry) iterator.next();
                    SortedSet<Item> newParents = mapped.getRelated(SHasGeometry.class, false);
                    Iterator iterator1 = newParents.iterator();
                    if (iterator1.hasNext()) {
                        Item parent = (Item) iterator1.next();
                        CoordinateSystem origin = mapped.origin.getValue();
                        mapped.delete();
                        Item newParent = newParents.first();
                        geometry.origin.setValue(origin, true);
                        geometry.setParent(newParent);
                        newParent.relate(SHasGeometry.class, geometry);
                    }
                    if (mapped.isDeleted()) {
                        return;
                    }
                }
            }
            else {
                if (!(geometry instanceof MappedGeometry)) {
                    Java3dPlugin.getInstance().getGeometryCache().removeGeometry(geometry);
                }
                else {
                    if (geometry.isValid()) {
                        geometry.setTransformation(IDENT);
                        if (geometry instanceof MultiGeometry) {
                            MultiGeometry multi = (MultiGeometry) geometry;
                            for (GEntity child : multi.getGeometries()) {
                                child.setTransformation(IDENT);
                            }

                        }
                        removeRelations(geometry);
                    } else {
                        geometry.delete();
                    }
                }
            }
        }
    }

    /**
     * Relations are removed in both directions, except exactly SHasGeometry and any subtype of the
     * kept relation classes listed below, so links such as classifications, hyperlinks and space
     * bounds survive a re-import. For Classifies, only references whose source is IFC are
     * detached, so references from other sources stay.
     */
    protected void removeRelations(Entity entity) {
        Class[] relationClasses = entity.getRelationClasses();
        Class relationClass;
        for (int i = 0; i < relationClasses.length; i++) {
            relationClass = relationClasses[i];
            if ((SHasGeometry.class != relationClass) &&
                !Involves.class.isAssignableFrom(relationClass) &&
                !Visualizes.class.isAssignableFrom(relationClass) &&
                !SBoundedBy.class.isAssignableFrom(relationClass) &&
                !HyperlinksTo.class.isAssignableFrom(relationClass) &&
                !Classifies.class.isAssignableFrom(relationClass) &&
                !SRelatesToSpaces.class.isAssignableFrom(relationClass) &&
                !AssociatedWith.class.isAssignableFrom(relationClass)) {
                SortedSet<Relation> related = entity.getRelated(relationClass, true);
                if (related.size() > 0) {
                    entity.unrelate(relationClass, related, true);
                }
                related = entity.getRelated(relationClass, false);
                if (related.size() > 0) {
                    entity.unrelate(relationClass, related, false);
                }
            } else if (Classifies.class.isAssignableFrom(relationClass)) {
                SortedSet<ClassificationReference> refs = entity.getRelated(Classifies.class,false,ClassificationReference.class);
                for (ClassificationReference ref : refs) {
                    if (ref.getSource() == ClassificationReference.Source.IFC) {
                        ref.unrelate(Classifies.class, entity);
                    }
                }
            }
        }
    }

	/**
	 * Maps each concrete type class to a map from type key (code, or code followed by guid) to the
	 * type. It is filled from the model by fillCodeToTypeMap, extended by importType and cleared
	 * by close.
	 */
	public final HashMap<Class<? extends SType>, HashMap<String, SType>> typeClassToTypeMap = new HashMap<>();


	/**
	 * Each type is filed under its runtime class with a key built from its code and unique id. A
	 * type with a non-null unique id is therefore found by importType only when that same guid is
	 * passed. A later type with the same class and key replaces an earlier one.
	 */
	private void fillCodeToTypeMap()
	{
		Enumeration<SType> types = getModel().getEntities(SType.class, Utils.ACCEPT_ALL_FILTER, false);
		while (types.hasMoreElements())
		{
			SType type = types.nextElement();
			String code = type.code.getStringValue();
			String guid = type.getUniqueId();

			String key = getTypeKey(code, guid);

			@SuppressWarnings("unchecked")
			Class<? extends SType> typeClass = (Class<? extends SType>) type.getClass();

			HashMap<String, SType> map = typeClassToTypeMap.get(typeClass);
			if (map == null)
			{
				map = new HashMap<>();
				typeClassToTypeMap.put(typeClass, map);
			}

			map.put(key, type);
		}
	}

	/**
	 * Gets an SType with the given Class and code. Guid is considered null.
	 * If SType with this code does not exist, it is created.
	 */
	@SuppressWarnings("unchecked")
	public <T extends SType> T importType(Class<T> typeClass, String code)
	{
		// Passing a null guid makes the lookup key the code alone.
		return importType(typeClass, code, null);
	}

	/**
	 * Gets an SType with the given Class, code and guid. Guid must be unique, or null.
	 * If SType with this code and guid does not exist, it is created. Otherwise an
	 * existing one is returned.
	 * @param guid The optional guid
	 */
	@SuppressWarnings("unchecked")
	public <T extends SType> T importType(Class<T> typeClass, String code, String guid)
	{
		// The class is used as given, so only types indexed under that exact class match. On a
		// miss, the type is created in the model, indexed, and given the code and, if present, the
		// guid. A second call with the same class, code and guid returns the same instance.
		HashMap<String, SType> map = typeClassToTypeMap.get(typeClass);
		if (map == null)
		{
			map = new HashMap<>();
			typeClassToTypeMap.put(typeClass, map);
		}

		String key = getTypeKey(code, guid);

		T type = (T)map.get(key);
		if (type == null)
		{
			type = getModel().create(typeClass);
			map.put(key, type);
			getModel().add(type);
			type.code.setValue(code, true);
			if (guid != null)
			{
				type.setUniqueId(guid);
			}
		}

		return type;
	}

	/**
	 * The key has no separator: code "A" with guid "7" gives the key "A7", and a null guid leaves
	 * the key as the code alone.
	 */
	private String getTypeKey(String code, String guid)
	{
		if (guid != null)
		{
			return code + guid;
		}
		else
		{
			return code;
		}
	}

	/* (non-Javadoc)
	 * @see com.renlerex.sae.redox.ExternalProgramInterface#removePresentation(com.renlerex.sae.redox.Entity)
	 */
	@Override
	public void removePresentation(Entity entity) {
		// Always throws, naming the runtime class in the message, so any call reaches the caller
		// as an UnsupportedOperationException.
		throw new UnsupportedOperationException("this method shouldn't be called in "+getClass());
	}
}
