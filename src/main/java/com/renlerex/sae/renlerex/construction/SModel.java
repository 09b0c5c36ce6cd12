/*
 * Keeps a construction product model: the import bookkeeping that maps unique ids to entities,
 * model-wide settings such as material schema, domain, IFC color override, update strategy,
 * coordinate systems, hyperlink templates, selection sets and categories, and a volume property
 * worked out by a nested calculator. An import runs as importStart, then lookups or creations
 * through getEntityWithGuid and addImportedObject, then importEnd. importEnd gives doors and
 * windows their opening geometry, deletes supported components that have no geometry and are not
 * decomposed, trims unreferenced coordinate systems, hangs loose coordinate roots under the
 * model's own system, moves shared mapping sources to the root model and releases the held
 * property methods. Custom serialization reads only the fields present in the stream, moves older
 * per-type flags into typeSourceMap and rebuilds the global coordinate settings from a string.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Cuts;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.IsMappedBy;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.VolumeCalculator;
import com.renlerex.sae.greenox.CheckingProjectInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.ExternalProgramInterface;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.redox.SelectionSet;
import com.renlerex.sae.redox.TimeConsumingCalculator;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SCoversElements;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SDefinesByType;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SHasGeometry;
import com.renlerex.sae.renlerex.SOperatesOn;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SSequences;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrier;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrierFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SDuct;
import com.renlerex.sae.renlerex.construction.buildingservices.SDuctFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SPipe;
import com.renlerex.sae.renlerex.construction.buildingservices.SPipeFitting;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.util.filters.ClassesFilter;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.classificationplugin.Classifies;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.material.MaterialSchema;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.VisualizationEntityTask;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;
import com.renlerex.sai.pmi.IObjectCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.vecmath.Color3f;

public class SModel extends Model implements CheckingProjectInterface
{
	/**
	 * Property name and extension property set name under which getCategoryProperty stores the
	 * category array.
	 */
	private static final String CATEGORIES = "Categories";
	private static final String ADDITIONAL_DATA = "Additional Data";
	/**
	 * A fixed stream id means changed field layouts still load; readObject handles fields that are
	 * present or absent.
	 */
	static final long serialVersionUID = -44880968867462232L;

	/**
	 * Reads a JVM system property as a double. It returns defaultValue when the property is unset,
	 * or when parsing throws, after printing the message to stderr. For example,
	 * -Dmodel-volume-merge-tolerance=abc yields 5000. A value that parses is echoed to stdout.
	 */
	private static double getDouble(String name, double defaultValue)
    {
	    try
	    {
		    String propertyValue = System.getProperty(name);
		    if (propertyValue == null)
		    {
			    return defaultValue;
		    }
		    
		    double value = Double.parseDouble(propertyValue);
		    System.out.println("VM parameter " + name + " = " + value);
		    return value;
	    }
	    catch (Exception e)
	    {
		    System.err.println("VM parameter " + name + " " + e.getMessage());
		    return defaultValue;
	    }
    }
	
	/**
	 * All five limits are read once, at class load, so setting the system properties later has no
	 * effect; Integer.getInteger falls back to 20 silently on a missing or non-integer value.
	 */
	private static final int MAX_LAYERS = Integer.getInteger("model-volume-max-layers", 20);
	private static final double MIN_LAYER_HEIGHT = getDouble("model-volume-min-layer-height", 1000);
	private static final double CLEANING_TOLERANCE = getDouble("model-volume-clean-tolerace", 100);
	private static final double MERGING_TOLERANCE = getDouble("model-volume-merge-tolerance", 5000);
	private static final double MIN_POLYGON_AREA = getDouble("model-volume-min-polygon", 1.0);
	
	/**
	 * One parameter object is shared by calculateValue and visualizeProperties, so the drawn
	 * layers match the computed volume.
	 */
	private static final VolumeCalculator.Parameters VOLUME_PARAMETERS =
	        new VolumeCalculator.Parameters(MAX_LAYERS, MIN_LAYER_HEIGHT, CLEANING_TOLERANCE, MERGING_TOLERANCE,
	                MIN_POLYGON_AREA);
	
	/**
	 * Stateless singleton attached to the volume property by setCalculators; it takes the entities
	 * chosen by getBestFilter and passes them to the layered volume calculation.
	 */
	private static class ModelVolumeCalculator implements IDoubleCalculator, TimeConsumingCalculator
	{
		private static final ModelVolumeCalculator instance = new ModelVolumeCalculator();
		
		@Override
		public double calculateValue(IComponent component)
		{
			try
			{
				Property.setCurrentProperty(null);
				// The component must be an SModel; any other type throws ClassCastException, which
				// ends in the fallback below.
				SModel model = (SModel) component;
				EntityFilterInterface filter = getBestFilter(model);
				ArrayList<SEntity> entities = new ArrayList<>();
				model.findAll(SEntity.class, filter, true, entities);
				// Only entities of the class group picked by getBestFilter take part, so a model
				// with walls ignores its pipes entirely.
				return VolumeCalculator.calculateLayeredVolume(entities, VOLUME_PARAMETERS);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure in filtering or in the layered calculation falls back to the volume
				// of the current 3D scene model instead of propagating.
				return Java3dPlugin.getInstance().getSceneModel().getVolume();
			}
		}

		/**
		 * Picks the first non-empty tier: structural classes, then building services classes, then
		 * SElement. Example: a model with one wall and many pipes yields [SWall] only; a model
		 * with only pipes and duct fittings yields [SPipe, SDuctFitting]. If no tier matches, the
		 * filter is built from an empty list.
		 */
		private EntityFilterInterface getBestFilter(SModel model)
        {
	        ArrayList<Class> list = new ArrayList<>();
	        
	        addClasses(model, list, SSpace.class, SSlab.class, SWall.class, SColumn.class, SBeam.class);
	        if (list.isEmpty())
	        {
	            addClasses(model, list, SDuct.class, SPipe.class, SCableCarrier.class, SPipeFitting.class,
	                    SDuctFitting.class, SCableCarrierFitting.class);
	        }
	        if (list.isEmpty())
	        {
	        	addClasses(model, list, SElement.class);
	        }

	        return new ClassesFilter(list);
        }

		/**
		 * Appends, in argument order, each class for which model.find returns a non-null entity.
		 */
		private void addClasses(SModel model, ArrayList<Class> result, Class... classes)
        {
	        for (Class clazz : classes)
	        {
	            if (model.find(clazz) != null)
	            {
	                result.add(clazz);
	            }
	        }
        }
	}

	/**
	 * Imported objects map. Used for easy finding of imported objects.
	 */
	private transient Map<String, SEntity> importedObjects = null;

	/**
	 * Null until getMaterialSchema or setMaterialSchema fills it.
	 */
	private MaterialSchema materialSchema = null;
	private BuildingIndustryDomains domain = null;
	/**
	 * Null until the first addSelectionSet; delete clears each set and drops the collection.
	 */
	private Collection<SelectionSet<IComponent>> selectionSets = null;

    /**
     * Tri-state stored as an int: 0 defers to the plugin, 1 and 2 are explicit true and false
     * overrides.
     */
    private static final int USE_IFC_COLORS_NO_OVERRIDE = 0;
    private static final int USE_IFC_COLORS_OVERRIDE_TRUE = USE_IFC_COLORS_NO_OVERRIDE + 1; 
    private static final int USE_IFC_COLORS_OVERRIDE_FALSE = USE_IFC_COLORS_OVERRIDE_TRUE + 1;
	/**
	 * A stream without this field leaves 0, meaning no override.
	 */
	private int useIfcColors = USE_IFC_COLORS_NO_OVERRIDE;

	/**
	 * Null until getApplicationName replaces it with an empty string or a caller sets it.
	 */
	private String applicationName = null;	
	/**
	 * Created on demand by getCoordinateSystem; importEnd always keeps it as the single root.
	 */
	private CoordinateSystem coordinateSystem = null;
	/**
	 * Holds the ordinal of an UpdateStrategy, with -1 meaning not set; because the ordinal is what
	 * gets saved, the order of UpdateStrategy constants decides how stored models read back.
	 */
	private int updateStrategyOrdinal = -1;
	/**
	 * Transient, so templates are not saved with the model and start out null after loading.
	 */
	private transient List<HyperlinkTemplate> hyperlinkTemplates = null;
	

	/**
	 * Volume of construction model.
	 */
	public DoubleProperty volume = new DoubleProperty(this, 0.0, 3);

	/**
	 * Transient; writeObject saves it through the string field below and readObject parses it
	 * back.
	 */
	private transient GlobalCoordinateSettings globalCoordinateSettings = null;
	private String globalCoordinateSettingSerialized = null;

	/**
	 * Both constructors call setCalculators, so every newly built model has the volume calculator
	 * attached.
	 */
	public SModel()
	{
	    setCalculators();
	}

	/**
	 * Constructor.
	 * @param sName name for SModel
	 */
	public SModel(String sName)
	{
		super(sName);
		setCalculators();
	}

	@Override
	public void setCalculators()
	{
	    // The base calculators are set first, then the volume calculator is added on top.
	    super.setCalculators();
	    volume.setDoubleCalculator(ModelVolumeCalculator.instance);
	}

	/**
	 * Returns the coordinate system of this model, creating it when missing.
	 * @return coordinate system
	 */
	public CoordinateSystem getCoordinateSystem()
	{
		// Created on first use and added to the model, so it is stored and enumerated like other
		// entities.
		if (coordinateSystem == null)
		{
			coordinateSystem = new CoordinateSystem(this);
			this.add(coordinateSystem);
		}
		return coordinateSystem;
	}

	/**
	 * Returns material schema used by this model.
	 * @return material schema
	 */
	public MaterialSchema getMaterialSchema()
	{
		// The plugin's choice is cached; if it returns null, the next call asks again.
		if (materialSchema == null)
		{
		    // First time.
		    materialSchema = ProductModelHandlingPlugin.getInstance().getBestMaterialSchema(this);
		}
		 
		return materialSchema;
	}
	
	public boolean isUseIfcColors()
	{
	    // With no override the plugin decides for this model; otherwise the stored flag answers,
	    // e.g. 1 gives true and 2 gives false.
	    switch (useIfcColors) {
	    case USE_IFC_COLORS_NO_OVERRIDE:
	        return ProductModelHandlingPlugin.getInstance().isUseIfcColors(this);
	    default:
	        return useIfcColors == USE_IFC_COLORS_OVERRIDE_TRUE;
	    }
	}

    public void setUseIfcColors(boolean useIfcColors)
    {
        // Once called, the model holds an explicit override; this setter offers no way back to the
        // plugin default. The 3D materials are refreshed right away because the color source
        // changes.
        this.useIfcColors = useIfcColors ? USE_IFC_COLORS_OVERRIDE_TRUE : USE_IFC_COLORS_OVERRIDE_FALSE;
        updateMaterialsIn3d();
    }

	/**
	 * Returns BuildingIndustryDomains. Domain is determined based on method
	 * ProductModelHandlingPlugin.getInstance().getBestBuildingIndustryDomain(this).
	 * 
	 * @return domain
	 */
	public BuildingIndustryDomains getDomain()
	{
		// The plugin's choice is cached; setDomain replaces it and marks the model modified.
		if (domain == null)
		{
		    // First time.
		    domain = ProductModelHandlingPlugin.getInstance().getBestBuildingIndustryDomain(this);
		}
		
		return domain;
	}
	
	/**
	 * Returns application name. If not set, returns empty string.
	 * @return application name
	 */
	public String getApplicationName()
	{
		// After the first call the field holds an empty string rather than null.
		if (applicationName == null)
		{
		    // First time, remember the empty name.
		    applicationName = "";
		}
		
		return applicationName;
	}
	/**
	 * Sets BuildingIndustryDomains used by this model.
	 * @param domain domain
	 */
	public void setDomain(BuildingIndustryDomains domain)
	{
		this.domain = domain;
		setModified();
	}
	
	/**
	 * Sets application name.
	 * @param name application name or null
	 */
	public void setApplicationName(String name)
	{
		applicationName = name;
	}

    /**
     * Returns true only when the stored ordinal changes; e.g. from -1, setting UPDATE returns
     * true, and setting UPDATE again returns false. The strategy must not be null.
     */
    public boolean setUpdateStrategy(UpdateStrategy strategy) {
        if (updateStrategyOrdinal != strategy.ordinal()) {
            updateStrategyOrdinal = strategy.ordinal();
            return true;
        }

        return false;
    }

    public UpdateStrategy getUpdateStrategy() {
        // -1 maps to null; any other stored ordinal must lie within the current constants of
        // UpdateStrategy.
        return updateStrategyOrdinal < 0 ? null : UpdateStrategy.values()[updateStrategyOrdinal];
    }

	/**
	 * Sets a new {@link MaterialSchema} used by this model, and updates 3D view
	 * to show new materials.
	 *
	 * <p>The update of materials may take some time if the model is large.
	 *
	 * @param materialSchema the new material schema
	 */
	public void setMaterialSchema(MaterialSchema materialSchema)
	{
		// The schema is stored before the refresh, so the material calculators see the new schema.
		this.materialSchema = materialSchema;
		updateMaterialsIn3d();
	}
	
	/**
	 * Rendering is stopped for the bulk change and restarted in finally, even if an entity throws
	 * outside the inner try. For each SEntity with VISIBLE geometry, the geometry's material
	 * calculator is run again, and only a result that differs from the current material is written
	 * back and pushed to the scene.
	 */
	private void updateMaterialsIn3d()
	{
	    try
	    {
	        Java3dPlugin.getInstance().stopRendering();
	        Enumeration enu = getEntities(SEntity.class);
	        
	        while (enu.hasMoreElements())
	        {
	            SEntity sentity = (SEntity) enu.nextElement();
	            GEntity geometry = sentity.getGeometry();
	            // Only presentation type VISIBLE is refreshed.
	            if (geometry != null && geometry.getPresentationType() == GEntity.VISIBLE)
	            {
	                // The material property's calculator is assumed to be an IObjectCalculator;
	                // the cast fails otherwise.
	                IObjectCalculator calculator = (IObjectCalculator) geometry.material.getCalculator();
	                MaterialInfo material = (MaterialInfo) calculator.calculateValue(geometry);
	                MaterialInfo currentMaterial = geometry.material.getValue();
	                // Skipping equal materials avoids needless scene updates on large models.
	                if (!material.equals(currentMaterial))
	                {
	                    // calculator gives material not same as yet present
	                    try
	                    {
	                        // setting it using geometry.material forces geometry.material try to find
	                        // a material from same materialSchema as it may initialy have found e.g.
	                        // from internal IFC-model
	                        geometry.material.setValue(material, true);
	                        // now set em in 3D shown
	                        Java3dPlugin.getInstance().getSceneModel().setMaterialInfo(sentity, material);
	                    }
	                    catch (Exception ex)
	                    {
	                        // A failure on one entity is printed and the loop continues with the
	                        // next entity.
	                        ex.printStackTrace();
	                    }
	                }
	            }
	        }
	    }
	    finally
	    {
	        Java3dPlugin.getInstance().startRendering();
	    }
	}

	/**
	 * Reads the fields by name. Each one is copied only when the stream's class descriptor lists
	 * it, so models written with older layouts keep Java defaults (null or 0) for missing fields;
	 * the later steps fill in those defaults and migrate old data.
	 */
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {

		ObjectInputStream.GetField gf = ois.readFields();

		ObjectStreamClass osc = gf.getObjectStreamClass();

		if (osc.getField("domain") != null)
		{
		    domain = (BuildingIndustryDomains) gf.get("domain", null);
		}

		if (osc.getField("materialSchema") != null)
		{
		    materialSchema = (MaterialSchema) gf.get("materialSchema", null);
		}
		
		if (osc.getField("applicationName") != null)
		{
			applicationName = (String) gf.get("applicationName", null);
		}

		if (osc.getField("coordinateSystem") != null)
		{
		    coordinateSystem = (CoordinateSystem) gf.get("coordinateSystem", null);
		}

		if (osc.getField("useIfcColors") != null)
		{
		    // Missing in old streams means no override, the same as the encoded 0.
		    useIfcColors = gf.get("useIfcColors", USE_IFC_COLORS_NO_OVERRIDE);
		}

		if (osc.getField("selectionSets") != null)
		{
		    selectionSets = (Collection<SelectionSet<IComponent>>) gf.get("selectionSets", null);
		}

		// only read values from file if defined values existed in file
		if (osc.getField("typeSourceMap") != null)
		{
		    // readin mapping for types to source
		    typeSourceMap = (HashMap<Class<?>, Boolean>) gf.get("typeSourceMap", null);
		}

		// If the stream has neither the map nor the older per-type fields, the map ends up empty.
		if (typeSourceMap == null) {
	        // Older streams stored one boolean per type instead of the map. Their values are moved
	        // in, with door, window and roof defaulting to false and the other types to true when
	        // their field is absent. A stream with neither form leaves an empty map.
	        typeSourceMap = new HashMap<Class<?>, Boolean>();
			if (gf.getObjectStreamClass().getField("fileTypeOrderWallType") != null) {
				// deserialization of previous implementation
				typeSourceMap.put(SWall.class, gf.get("fileTypeOrderWallType", true));
				typeSourceMap.put(SSlab.class, gf.get("fileTypeOrderSlabType", true));
				typeSourceMap.put(SRoof.class, gf.get("fileTypeOrderRoofType", false));
				typeSourceMap.put(SBeam.class, gf.get("fileTypeOrderBeamType", true));
				typeSourceMap.put(SColumn.class, gf.get("fileTypeOrderColumnType", true));
				typeSourceMap.put(SDoor.class, gf.get("fileTypeOrderDoorType", false));
				typeSourceMap.put(SWindow.class, gf.get("fileTypeOrderWindowType", false));
				typeSourceMap.put(SObject.class, gf.get("fileTypeOrderObjectType", true));
				typeSourceMap.put(SSpace.class, gf.get("fileTypeOrderSpaceType", true));
			}
		}

		if (osc.getField("volume") != null)
		{
		    volume = (DoubleProperty) gf.get("volume", null);
		}

		// Covers streams without a volume field, because the declaration initializer does not run
		// during deserialization.
		if (volume == null)
		{
		    volume = new DoubleProperty(this, 0.0, 3);
		}
		
		// A stream without this field gets UPDATE, so old models report UPDATE rather than null
		// from getUpdateStrategy.
		updateStrategyOrdinal = gf.get("updateStrategyOrdinal", UpdateStrategy.UPDATE.ordinal());

		// Re-relate space boundaries of old models.
		Enumeration enu = getEntities(SSpace.class);
		// Each boundary found through SBoundedBy with the false flag is unrelated and related
		// again with the true flag; the related items must be SSpaceBoundary instances or the cast
		// fails.
		for (;enu.hasMoreElements();)
		{
			SSpace sp = (SSpace) enu.nextElement();
			Iterator ite = sp.getRelated(SBoundedBy.class, false).iterator();
			while (ite.hasNext())
			{
				SSpaceBoundary spBound = (SSpaceBoundary) ite.next();
				sp.unrelate(SBoundedBy.class, spBound, false);
				sp.relate(SBoundedBy.class, spBound, true);
			}
		}
        // Only the root model (no owning model) runs this, calling moveMappingSourcesToRoot on
        // each SModel that getEntities returns.
        if (getModel() == null)
        {
            Enumeration<SModel> submodels = getEntities(SModel.class);
            while (submodels.hasMoreElements())
            {
                submodels.nextElement().moveMappingSourcesToRoot();
            }
        }
		// The string exists only to carry the transient settings through the stream: it is parsed
		// here and then cleared.
		globalCoordinateSettingSerialized = (String) gf.get("globalCoordinateSettingSerialized", null);
		globalCoordinateSettings = globalCoordinateSettingSerialized != null ? GlobalCoordinateSettings.deserialize( globalCoordinateSettingSerialized ) : null;
		globalCoordinateSettingSerialized = null;
	}

	private void writeObject(ObjectOutputStream stream)
            throws IOException
    {
		// The transient settings are turned into the string just before the default write, so the
		// saved string always matches the current settings.
		globalCoordinateSettingSerialized = globalCoordinateSettings != null ? globalCoordinateSettings.serialize() : null;
        stream.defaultWriteObject();
    }
	
	/**
	 * Get global coordinate settings. Used in import and export.
	 * 
	 */
	public GlobalCoordinateSettings getGlobalCoordinateSettings()
	{
		return globalCoordinateSettings;
	}

	/**
	 * Set global coordinate settings.
	 * 
	 * @param globalCoordinateSettings the settings, or null
	 */
	public void setGlobalCoordinateSettings(GlobalCoordinateSettings globalCoordinateSettings) {
		this.globalCoordinateSettings = globalCoordinateSettings;
	}
	
	/**
	 * Maps each old relation class to its replacement, SSequences to SDefinesByType and
	 * SOperatesOn to SCoversElements; a new map is built on every call.
	 */
	@Override
	protected Map<Class<? extends Relation>, Class<? extends Relation>> getDeprecatedRelationsMap()
	{
	    Map<Class<? extends Relation>, Class<? extends Relation>> map =
	            new HashMap<Class<? extends Relation>, Class<? extends Relation>>();
	    map.put(SSequences.class, SDefinesByType.class);
	    map.put(SOperatesOn.class, SCoversElements.class);
	    return map;
	}
	
	/**
	 * Resets every SEntity this model enumerates, then recurses into each SModel it enumerates so
	 * that submodels are reset too.
	 */
	public void resetDisplayNamesAndQuickGeometries()
	{
		Enumeration components = getEntities(SEntity.class);
		while (components.hasMoreElements())
		{
			SEntity component = (SEntity) components.nextElement();
			component.resetDisplayName();
			component.resetQuickGeometry();
		}
		
		Enumeration models = getEntities(SModel.class);
		while (models.hasMoreElements())
		{
			SModel model = (SModel) models.nextElement();
			model.resetDisplayNamesAndQuickGeometries();
		}
	}
	
	@Override
	public void setShortName(String shortName)
	{
		super.setShortName(shortName);
		// component short name used in display names (e.g. for wall)
		resetDisplayNamesAndQuickGeometries();
	}
	
    /**
     * The list is created on first add; adding the same template twice keeps both entries.
     */
    public void addHyperlinkTemplate(HyperlinkTemplate template)
    {
        if (hyperlinkTemplates == null)
        {
        	hyperlinkTemplates = new ArrayList<HyperlinkTemplate>();
        }
        hyperlinkTemplates.add(template);
    }
    
    public void removeHyperlinkTemplate(HyperlinkTemplate template)
    {
        if (hyperlinkTemplates != null)
        {
        	hyperlinkTemplates.remove(template);
        }
    }
    
    /**
     * A null argument leaves the current list unchanged rather than clearing it; otherwise the
     * contents are copied, so later changes to the caller's list do not affect this model.
     */
    public void setHyperlinkTemplates(List<HyperlinkTemplate> hyperlinkTemplates)
    {
        if (hyperlinkTemplates == null)
        {
            // Do nothing
        }
        else if (this.hyperlinkTemplates == null)
        {
        	this.hyperlinkTemplates = new ArrayList<HyperlinkTemplate>(hyperlinkTemplates);
        }
        else
        {
        	this.hyperlinkTemplates.clear();
        	this.hyperlinkTemplates.addAll(hyperlinkTemplates);
        }
    }
    
    /**
     * Returns list of {@link HyperlinkTemplate}s.
     * @return list of templates
     */
    public List<HyperlinkTemplate> getHyperlinkTemplates()
    {
        // Callers get a read-only view of the live list, or a shared empty list when no template
        // was ever added.
        if (hyperlinkTemplates != null)
        {
            return Collections.unmodifiableList(hyperlinkTemplates);
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Deletes geometries that nothing uses. Parents are set first, so a CSG or multi-geometry
     * owned only through SHasGeometry is not taken as loose. A non-mapped geometry qualifies when
     * nothing maps it, it has no parent and no SHasGeometry relation. Its children are detached
     * first, and it is spared if another geometry has it as a child. Deletion waits until the
     * enumeration ends.
     */
    public void removeUnusedMappingSources()
    {
        Collection<GEntity> toRemove = new ArrayList<GEntity>();
        setParentsForSolidsAndMultiGeometries();
        HashSet<GEntity> children = new HashSet<GEntity>();
        Enumeration<GEntity> geoms = getEntities(GEntity.class, Utils.ACCEPT_ALL_FILTER, false);
        while (geoms.hasMoreElements())
        {
            GEntity ge = geoms.nextElement();
            if (!(ge instanceof MappedGeometry))
            {
                SortedSet<Item> mapped = ge.getRelated(IsMappedBy.class, true);
                if (mapped.isEmpty() && ge.getParent() == null
                        && ge.getRelated(SHasGeometry.class, false).isEmpty())
                {
                    // clearChildren runs before collectChildren for the same geometry, so a
                    // candidate's former children are not protected by it and can be deleted too
                    // if they qualify on their own.
                    clearChildren(ge);
                    toRemove.add(ge);
                }
                collectChildren(ge, children);
            }
        }
        for (GEntity ge : toRemove)
        {
            if (!children.contains(ge))
            {
                ge.delete();
            }
        }
    }
    
    /**
     * A CSG solid or multi-geometry without a parent gets the first entity related to it through
     * SHasGeometry; with no such entity, setParent(null) leaves it parentless.
     */
    private void setParentsForSolidsAndMultiGeometries()
    {
        Enumeration<GEntity> geoms = getEntities(GEntity.class, Utils.ACCEPT_ALL_FILTER, false);
        while (geoms.hasMoreElements())
        {
            GEntity ge = geoms.nextElement();
            if (ge instanceof CSGSolid || ge instanceof MultiGeometry)
            {
                Item parent = ge.getParent();
                if (parent == null)
                {
                    SortedSet<Item> parents = ge.getRelated(SHasGeometry.class, false);
                    if (!parents.isEmpty())
                    {
                        parent = parents.first();
                    }
                }
                ge.setParent(parent);
            }
        }
    }
    
    /**
     * A multi-geometry gets an empty list. A CSG solid detaches both operands and recurses only
     * into operands that are CSG solids, so a multi-geometry operand keeps its own list.
     */
    private void clearChildren(GEntity ge)
    {
        if (ge instanceof MultiGeometry)
        {
            List<GEntity> emptyList = Collections.emptyList();
            ((MultiGeometry) ge).setGeometries(emptyList);
        }
        else if (ge instanceof CSGSolid)
        {
            CSGSolid csg = (CSGSolid) ge;
            GEntity child1 = (GEntity) csg.getChild1();
            GEntity child2 = (GEntity) csg.getChild2();
            csg.setChild1(null);
            csg.setChild2(null);
            if (child1 instanceof CSGSolid)
            {
                clearChildren(child1);
            }
            if (child2 instanceof CSGSolid)
            {
                clearChildren(child2);
            }
        }
    }
    
    /**
     * Recursively gathers every operand of CSG solids and every member of multi-geometries; a CSG
     * solid already cleared adds null, which a HashSet accepts.
     */
    private void collectChildren(GEntity ge, HashSet<GEntity> children)
    {
        if (ge instanceof CSGSolid)
        {
            CSGSolid csg = (CSGSolid) ge;
            GEntity child1 = (GEntity) csg.getChild1();
            GEntity child2 = (GEntity) csg.getChild2();
            children.add(child1);
            children.add(child2);
            collectChildren(child1, children);
            collectChildren(child2, children);
        }
        else if (ge instanceof MultiGeometry)
        {
            MultiGeometry mg = (MultiGeometry) ge;
            Collection<GEntity> geometries = mg.getGeometries();
            children.addAll(geometries);
            for (GEntity g : geometries)
            {
                collectChildren(g, children);
            }
        }
    }
    
    /**
     * Holds property methods during the import.
     */
    public void importStart()
	{
		// Must be paired with importEnd, which releases the hold in its finally block.
		Property.holdMethods();
	}

	/**
	 * Finishes the import: removes components without geometry, cleans coordinate systems
	 * and releases the held property methods.
	 */
	public void importEnd()
	{
		// If importStart was not called, the hold is taken here so the clean-up runs with methods
		// held; either way the finally block releases it.
		boolean holdStatus = Property.getMethodHold();
		if (!holdStatus)
		{
			Property.holdMethods();
		}
		// Runs before the geometry check, so doors and windows that receive their opening's
		// geometry are not counted as geometry-less and deleted.
		assignOpeningGeometriesToDoorsAndWindows();

		ArrayList<SEntity> componentsToDelete = new ArrayList<SEntity>();
		HashSet<Entity> decomposedBy = new HashSet<Entity>();

		HashSet<CoordinateSystem> referredCoordinateSystems = new HashSet<CoordinateSystem>();
		// The model's own coordinate system is always counted as referenced and so survives the
		// clean-up.
		referredCoordinateSystems.add(getCoordinateSystem());
		
		try
		{
			// Check that supported components have geometry
			Enumeration enu = getEntities(SEntity.class);
			for (; enu.hasMoreElements();)
			{
			    SEntity component = (SEntity) enu.nextElement();
			    CoordinateSystem cs = component.getCoordinateSystem();
			    if (cs != null)
			    {
			        referredCoordinateSystems.add(cs);
			    }
				// Only classes the filtering plugin supports are checked; other components are
				// kept whether or not they have geometry.
				if (FilteringPlugin.getInstance().isSupportedClass(component.getClass()))
				{
					SortedSet geometries = component.getRelated(SHasGeometry.class, true);
					if (geometries.isEmpty())
					{
						// A geometry-less component is deleted only if nothing is found through
						// SDecomposes in the true direction at depth 1; the set is cleared so
						// results from the previous component do not carry over.
						decomposedBy.clear();
						component.getRelated(SDecomposes.class, true, Entity.class, 1,
								decomposedBy);
						if (decomposedBy.isEmpty()) {
							componentsToDelete.add(component);
						}
					}
					else
					{
					    Relation relation = component.findRelation(SHasGeometry.class);
					    Collection<Property<?>> to = relation.getTo();
					    for (Property<?> property : to)
                        {
					        property.removeValue();
                        }
					}
				}
			}
			// Coordinate systems still in use by components are known by now, so unreferenced ones
			// can be deleted before the components themselves.
			cleanCoordinateSystemReferences(referredCoordinateSystems);
			
			if (!componentsToDelete.isEmpty())
			{
				System.out.println("Deleting " + componentsToDelete.size()
						+ " components without geometry");
			}
			
			// Deletion happens after the enumeration, and with deleteChildren true it also removes
			// voids, fillings and parts of each component.
			for (Iterator iter = componentsToDelete.iterator(); iter.hasNext();)
			{
				SEntity component = (SEntity) iter.next();
				deleteImportedEntity(component, true);
			}

			// ensure there is one root cs
			ensureOneRootCoordinateSystem();
			moveMappingSourcesToRoot();

			// Dropping the map means the next getImportedObjects call rebuilds it from the
			// entities still in the model.
			importedObjects = null;
		}
		finally
		{
			Property.releaseMethods();
		}
	}

    /**
     * The first pass clears origins that point to deleted systems and marks live origins as
     * referenced. The second deletes coordinate systems that are not GEntity and not referenced.
     * Example: unreferenced A with origin B keeps B, because the first pass adds B whether or not
     * A is used, while A is deleted.
     */
    private void cleanCoordinateSystemReferences(HashSet<CoordinateSystem> referredCoordinateSystems)
    {
        Enumeration<CoordinateSystem> css = getEntities(CoordinateSystem.class);
        while (css.hasMoreElements())
        {
            CoordinateSystem cs = css.nextElement();
            CoordinateSystem origin = cs.origin.getValue();
            if (origin != null)
            {
                if (origin.isDeleted())
                {
                    cs.origin.setValue(null);
                }
                else
                {
                    referredCoordinateSystems.add(origin);
                }
            }
        }
        
        ArrayList<CoordinateSystem> toDelete = new ArrayList<CoordinateSystem>();
        Enumeration<CoordinateSystem> css1 = getEntities(CoordinateSystem.class);
        while (css1.hasMoreElements())
        {
            CoordinateSystem cs = css1.nextElement();
            if (!(cs instanceof GEntity))
            {
                if (!referredCoordinateSystems.contains(cs))
                {
                    toDelete.add(cs);
                }
            }
        }
        
        for (CoordinateSystem cs : toDelete)
        {
            cs.delete();
        }
    }

    /**
     * A geometry that something maps but that is still owned by a model entity is moved out. Its
     * transformation, imported material and layer are captured before detaching, and a
     * MappedGeometry to it takes its place under the parent. The new mapped geometries join this
     * model and the sources join the root model only after the enumeration, skipping any deleted
     * meanwhile.
     */
    private void moveMappingSourcesToRoot()
    {
        ArrayList<GEntity> toMove = new ArrayList<GEntity>();
        ArrayList<MappedGeometry> newMappedGeoms = new ArrayList<MappedGeometry>();
        Enumeration<GEntity> geoms = getEntities(GEntity.class, null, false);
        while (geoms.hasMoreElements())
        {
            GEntity geom = geoms.nextElement();
            if (!(geom instanceof MappedGeometry))
            {
                SortedSet<Item> mapped = geom.getRelated(IsMappedBy.class);
                Item parent = geom.getParent();
                if (!mapped.isEmpty() && parent instanceof Entity
                        && ((Entity) parent).getModel() != null)
                {
                    TransformationMatrix matrix = geom.getTransformation();
                    MaterialInfo importedMaterialInfo = geom.getImportedMaterialInfo();
                    Layer layer = geom.getLayer();
                    // The source is detached before the MappedGeometry is built, so it no longer
                    // hangs under its old parent.
                    geom.setParent(null);
                    toMove.add(geom);
                    MappedGeometry mappedGeom = new MappedGeometry((Entity) parent, geom);
                    mappedGeom.setImportedMaterialInfo(importedMaterialInfo);
                    mappedGeom.setTransformation(matrix);
                    mappedGeom.setParent(parent);
                    if (layer != null)
                    {
                        // The layer grouping moves from the source to the new mapped geometry, so
                        // layer visibility still applies to what is drawn.
                        layer.relate(Groups.class, mappedGeom);
                        layer.unrelate(Groups.class, geom);
                    }
                    newMappedGeoms.add(mappedGeom);
                    if (parent instanceof SEntity)
                    {
                        SEntity sEntity = (SEntity) parent;
                        // The mapped geometry is placed in the owning entity's coordinate system,
                        // and the entity's SHasGeometry link moves from the source to it.
                        mappedGeom.origin.setValue(sEntity.getCoordinateSystem(), true);
                        sEntity.unrelate(SHasGeometry.class, geom);
                        sEntity.setGeometry(mappedGeom);
                    }
                    else if (parent instanceof MultiGeometry)
                    {
                        MultiGeometry multiGeometry = (MultiGeometry) parent;
                        multiGeometry.replaceGeometry(geom, mappedGeom);
                    }
                }
            }
        }
        
        for (MappedGeometry mappedGeometry : newMappedGeoms)
        {
            if (!mappedGeometry.isDeleted())
            {
                this.add(mappedGeometry);
            }
        }
        Model root = getRootModel();
        for (GEntity geom : toMove)
        {
            if (!geom.isDeleted())
            {
                // The source loses its origin and cached hash, so it is shared in the root model
                // in its own local frame.
                geom.origin.setValue(null);
                geom.resetGeometryHashValue();
                root.add(geom);
            }
        }
    }
	
	/**
	 * Some ifc files have multiple root coordinatesystems which give problems with connectivity
     * checks, geometry location solutions and exporters.
	 * <p>
	 * This makes the main model coordinate system always the parent of all coordinate systems in entities
	 * located directly under this model. 
	 */
	public void ensureOneRootCoordinateSystem() {
		// Collects the root coordinate system of each SEntity, leaves out the model's own system
		// so it never gets itself as origin, and hangs each remaining root without an origin under
		// the model system, propagating the change. Example: imported roots R1 and R2 plus model
		// system M end with R1 and R2 both having origin M.
		HashSet<CoordinateSystem> css = new HashSet<CoordinateSystem>(501);
		getRootCoordinateSystems(SEntity.class, css);
		css.remove(getCoordinateSystem()); // root should not change. Needed for global/local calculations.
		Iterator<CoordinateSystem> iter = css.iterator();
		while (iter.hasNext()) {
			CoordinateSystem cs = iter.next();
			if (cs.origin != null && cs.origin.getValue() == null)
			{
				cs.origin.setValue(getCoordinateSystem(), true);
				cs.origin.propagateChange(true);
			}
		}
	}

	/**
	 * Entities of clazz are cast to SEntity, so clazz must be SEntity or a subclass; several
	 * entities sharing a root add it once.
	 */
	private void getRootCoordinateSystems(Class<?> clazz, HashSet<CoordinateSystem> css) {
		Enumeration<?> iter = getEntities(clazz);
		while (iter.hasMoreElements()) {
			SEntity entity = (SEntity) iter.nextElement();
			CoordinateSystem cs = entity.getCoordinateSystem();
			if (cs != null) {
				css.add(cs.getRootCoordinateSystem());
			}
		}
	}

	/**
	 * Returns the map from entity class to a boolean flag telling the source of the type.
	 */
	public HashMap<Class<?>, Boolean> getTypeSourceMap()
	{
		return typeSourceMap;
	}
	
	/**
	 * Sets the map from entity class to a boolean flag telling the source of the type.
	 */
	public void setTypeSourceMap(HashMap<Class<?>, Boolean> typeSources)
	{
		typeSourceMap = typeSources;
	}

	/**
	 * Saved with the model, so a reopened model keeps the type source settings of its import.
	 */
	private HashMap<Class<?>, Boolean> typeSourceMap = null;

    /**
     * Does nothing for null or already deleted entities, and only prints for entities without a
     * unique id. Compartments are never deleted, and neither are their children. Otherwise each
     * geometry is deleted along with any geometry that cuts it. With deleteChildren, related
     * voids, fillings, parts and, by type, bounded boundaries, contained elements or group members
     * are deleted recursively before the entity. Its id then leaves the import map.
     */
    public void deleteImportedEntity(SEntity entity, boolean deleteChildren)
    {
        if (entity == null)
        {
            System.out.println("SModel:deleteImportedEntity, trying to delete NULL");
        }
        else if (!entity.isDeleted())
        {
            String uid = entity.getUniqueId();
            if (uid == null)
            {
                System.out.println("SModel:deleteImportedEntity, trying to delete " + entity.toString()
                        + " , which has no UniqueId.");
            }
            else
            {
                if (entity instanceof SCompartment)
                {
                    // compartments are not deleted
                }
                else
                {
                    GEntity[] geos = entity.getGeometries();
                    for (int i = 0; i < geos.length; i++)
                    {
                        // The cutting geometries are read before the geometry is deleted, while
                        // the relation can still be followed.
                        SortedSet cuts = geos[i].getRelated(Cuts.class, false);
                        deleteGeometry(geos[i]);                        
                        Iterator iter = cuts.iterator();
                        while (iter.hasNext())
                        {
                            GEntity cutting = (GEntity) iter.next();
                            deleteGeometry(cutting);
                        }
                    }
                    if (deleteChildren)
                    {
						// A set, so that no entity is deleted twice
                        HashSet<SEntity> children = new HashSet<>();
                        entity.getRelated(SVoids.class, false, SEntity.class, 1, children);
                        entity.getRelated(SPartiallyVoids.class, false, SEntity.class, 1, children);
                        entity.getRelated(SFills.class, false, SEntity.class, 1, children);
                        entity.getRelated(SDecomposes.class, true, SEntity.class, 1, children);
                        if (entity instanceof SSpace)
                        {
                            entity.getRelated(SBoundedBy.class, true, SEntity.class, 1, children);
                        }
                        else if (entity instanceof SBuildingStorey || entity instanceof SBuilding)
                        {
                            entity.getRelated(SContains.class, true, SEntity.class, 1, children);
                        }
                        else if (entity instanceof SGroup)
                        {
                            entity.getRelated(Groups.class, true, SEntity.class, 1, children);
                        }
                        Iterator iter = children.iterator();
                        while (iter.hasNext())
                        {
                            deleteImportedEntity((SEntity) iter.next(), deleteChildren);
                        }
                    }
                    entity.delete();
                    if (importedObjects != null)
                    {
                        importedObjects.remove(uid);
                    }
                }
            }
        }
    }

    /**
     * A geometry that MappedGeometries point to is kept alive: the first mapped instance owned by
     * an SEntity or a multi-geometry is deleted and the source takes its place, and other mapped
     * instances keep pointing to the source. A geometry nobody maps is removed from its external
     * presentation and deleted.
     */
    private void deleteGeometry(GEntity geometry)
    {
        if (geometry != null)
        {
            SortedSet<MappedGeometry> mappedBy = geometry.getRelated(IsMappedBy.class, true, MappedGeometry.class);                       
            if (mappedBy.size() > 0)
            {
                // geometry is a mapping source, need to keep it alive
                for (MappedGeometry mapped : mappedBy)
                {
                    Item ip = mapped.getParent();
                    if (ip instanceof SEntity)
                    {
                        SEntity parent = (SEntity) ip;
                        removeGeometryPresentation(mapped);
                        mapped.delete();
                        // The source is unlinked from its current parent and re-placed in the new
                        // owner's coordinate system before being added as that owner's geometry.
                        geometry.getParent().unrelate(SHasGeometry.class, geometry);
                        geometry.origin.setValue(parent.getCoordinateSystem(), true);
                        parent.addGeometry(geometry);
                        break;
                    }
                    else if (ip instanceof MultiGeometry)
                    {
                        MultiGeometry parent = (MultiGeometry) ip;
                        parent.replaceGeometry(mapped, geometry);
                        removeGeometryPresentation(mapped);
                        mapped.delete();
                        break;
                    }
                }
            }
            else
            {
                removeGeometryPresentation(geometry);
                geometry.delete();
            }
        }
    }
    
    /**
     * Removes the geometry from its external program's display, if one is attached.
     */
    private void removeGeometryPresentation(GEntity gentity)
    {
        ExternalProgramInterface iFace = gentity.getExternalProgramInterface();
        if (iFace != null)
        {
            iFace.removePresentation(gentity);
        }
    }
    
	/**
	 * Scans storeys for the first whose unique id equals the given id; each storey's id must be
	 * non-null. The entity is related to it by SContains and is given, or keeps, a coordinate
	 * system whose origin is the storey's system. If no storey matches, nothing changes.
	 */
	public void relateToBuildingStorey(SEntity oEntity, String buildingStoreyUnID)
	{
		Class cAppClass = SBuildingStorey.class;
		Class cAppRelationClass = SContains.class;
		
		if (cAppClass != null && cAppRelationClass != null)
		{
			Entity[] floors = findAll(cAppClass);
			for (int i = 0; i < floors.length; i++)
			{
				SBuildingStorey storey = (SBuildingStorey) floors[i];
				
				if (storey.getUniqueId().equals(buildingStoreyUnID))
				{
					storey.relate(cAppRelationClass, oEntity, true);
					CoordinateSystem cs = oEntity.getCoordinateSystem();
					if (cs == null)
					{
					    cs = new CoordinateSystem(oEntity);
					    cs.origin.setValue(storey.getCoordinateSystem(), true);
					    add(cs);
					    oEntity.setCoordinateSystem(cs);
					}
					cs.origin.setValue(storey.getCoordinateSystem(), true);
					return;
				}
			}
		}
	}
	
	/**
	 * Try to find component (with wanted guid) from imported components, creating it if not found.
	 * 
	 * @param guid
	 *            unique id to be found
	 * @param clazz Class of created entity if not found.
	 * @return the found or created component, null if clazz is null
	 */
	public SEntity getEntityWithGuid(String guid, Class clazz)
	{
		// Lookup goes through getImportedObjects, which may rebuild the map first. A missing guid
		// creates an entity of clazz, which must be an SEntity type, and registers it. An existing
		// guid returns the stored entity even if its class differs from clazz.
		if (clazz == null)
		{
			return null;
		}
		SEntity entity = getImportedObjects().get(guid);
		if (entity == null) {
			entity = (SEntity) create(clazz);
			entity.setUniqueId(guid);
			importedObjects.put(guid, entity);
		}
		return entity;
	}
	

	/**
	 * Find doors and windows that have no geometry and set geometry to them of their
	 * opening in which they are.
	 */
	public void assignOpeningGeometriesToDoorsAndWindows()
	{
		// For each opening, only the first entity filling it is looked at. A door or window
		// without geometry gets a MappedGeometry to the opening's geometry, keeping the opening's
		// transformation and coordinate system. A mapped opening geometry is unwrapped one level,
		// so the new mapping points at the real source rather than at another mapping.
		Enumeration<SOpening> openings = getEntities(SOpening.class);
		while (openings.hasMoreElements())
		{
			SOpening opening = openings.nextElement();
			SortedSet ents = opening.getRelated(SFills.class, false);
			if (ents.size() > 0)
			{
				Iterator<Item> fillings = opening.getRelated(SFills.class, false).iterator();
				if (fillings.hasNext())
				{
					SEntity doorWindow = (SEntity) fillings.next();
					if ((doorWindow instanceof SDoor || doorWindow instanceof SWindow) && doorWindow.getGeometry() == null)
					{
						GEntity geo = opening.getGeometry();
						if (geo != null)
						{
							// The transformation is taken before unwrapping, so the door keeps the
							// opening's placement rather than the source's own.
							TransformationMatrix matrix = geo.getTransformation();
							if (geo instanceof MappedGeometry)
							{
								geo = ((MappedGeometry) geo).getSource();
							}
							MappedGeometry mg = new MappedGeometry(doorWindow, geo);
							mg.setTransformation(matrix);
							mg.origin.setValue(opening.getCoordinateSystem(), true);
							add( mg );
							doorWindow.addGeometry( mg );
						}
					}
				}
			}
		}
	}
	
	/**
	 * The import map and selection sets are emptied before the base deletion.
	 */
	@Override
	public void delete()
	{
		if (importedObjects != null)
		{
			importedObjects.clear();
			importedObjects = null;
		}	
		
        if (selectionSets != null)
        {
            for (SelectionSet<IComponent> set : selectionSets)
            {
                set.clear();
            }
            selectionSets = null;
        }
		
		super.delete();
		
	}
	
	/**
	 * Returns true only when a non-null set that is present is removed, and marks the model
	 * modified in that case.
	 */
	public boolean removeSelectionSet(SelectionSet<IComponent> sset)
	{
		if (sset != null && selectionSets != null && selectionSets.contains(sset))
		{
			if (selectionSets == null)
			{
				selectionSets = new ArrayList<SelectionSet<IComponent>>();
			}
			if (selectionSets.remove(sset))
			{
				setModified(true);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Null and sets already present, by equals, are rejected with false; a successful add marks
	 * the model modified.
	 */
	public boolean addSelectionSet(SelectionSet<IComponent> sset)
	{
		if (selectionSets == null)
		{
			selectionSets = new ArrayList<SelectionSet<IComponent>>();
		}
		if (sset != null && !selectionSets.contains(sset))
		{
			selectionSets.add(sset);
			setModified(true);
			return true;
		}
		return false;
	}
	
	/**
	 * A new array is built on each call, so callers cannot change the stored collection through
	 * it; with no sets it is empty.
	 */
	public SelectionSet<IComponent>[] getSelectionSets()
	{
		if (selectionSets != null)
		{
			return selectionSets.toArray(new SelectionSet[selectionSets.size()]);	
		}
		else
		{
			return new SelectionSet[0];
		}
	}

	/**
	 * Constraint models owned by another constraint model are skipped, so only top-level ones are
	 * returned; e.g. a model C with nested D yields just C.
	 */
	@Override
	public ConstraintModel[] getConstraintModels()
	{
		ArrayList<ConstraintModel> constraintModels = new ArrayList<ConstraintModel>();
		Enumeration enu = getEntities(ConstraintModel.class);
		while (enu.hasMoreElements())
		{
			ConstraintModel current = (ConstraintModel) enu.nextElement();
			Model parentModel = current.getModel();
			if (parentModel instanceof ConstraintModel)
			{
				continue;
			}
			else
			{
				constraintModels.add(current);
			}
		}
		return constraintModels.toArray(new ConstraintModel[constraintModels.size()]);
	}

	@Override
	public void addConstraintModel(ConstraintModel csetModel)
	{
		this.add(csetModel);
	}

	@Override
	public void removeConstraintModel(ConstraintModel csetModel)
	{
		// Removing deletes the constraint model outright rather than only detaching it.
		csetModel.delete();
	}
	
	@Override
	public Model getProductModel()
	{
		// This model serves as its own product model for the checking interface.
		return this;
	}
    
    /**
     * Set imported objects.
     * Using given map directly, if its a HashMap, copying is prevented.
     * 
     * @param importedObjects map from unique id to entity
     */
    public final void setImportedObjects(Map<String, SEntity> importedObjects)
    {
    	// A HashMap argument is kept as is, so later changes by the caller show up here; any other
    	// map is copied into the existing or a new HashMap. The argument must not be null, since
    	// putAll would throw.
    	if (importedObjects instanceof HashMap)
    	{
    		this.importedObjects = importedObjects;
    	}
    	else
    	{
    		if (this.importedObjects == null)
    		{
    			this.importedObjects = new HashMap<String, SEntity>();
    		}
    		this.importedObjects.clear();
    		this.importedObjects.putAll(importedObjects);
    	}
    }
	 
	/**
	 * An empty map, including one just emptied by a caller, is refilled from every SEntity with a
	 * non-null unique id. The live field is returned, so changes to it change the model's map.
	 */
	public final Map<String, SEntity> getImportedObjects()
	{
		// Rebuild the map from the model entities when it is empty.
		if (importedObjects == null)
		{
			importedObjects = new HashMap<String, SEntity>();
		}
		if (importedObjects.isEmpty())
		{
			Enumeration<SEntity> entities = getEntities(SEntity.class);
			while (entities.hasMoreElements())
			{
				SEntity ent = entities.nextElement();
				String uid = ent.getUniqueId();
				if (uid != null)
				{
					importedObjects.put(uid, ent);
				}
			}
		}
		return importedObjects;
	}

	/**
	 * Adds imported object to the model's imported objects map.
	 *
	 * @param unId unique id
	 * @param entity imported entity
	 */
	public synchronized void addImportedObject(String unId, SEntity entity)
	{
		// The map is created inside the synchronized method, so concurrent first calls share one
		// map.
		if (importedObjects == null)
		{
			importedObjects = new HashMap<String, SEntity>();
		}
		// Synchronized because importers may add objects from several threads.
		synchronized (importedObjects)
		{
			importedObjects.put(unId, entity);
		}
	}
	
	@Override
	public boolean isVisualizableProperty(Property property)
	{
	    // Adds the volume property to whatever the base model can visualize.
	    return super.isVisualizableProperty(property) || (property == volume);
	}

	@Override
	public void visualizeProperties(Set<Property<?>> properties, String key)
	{
		// Uses the same class filter and parameters as ModelVolumeCalculator, so the drawn layers
		// match the computed volume; a task is sent only when layers were produced.
		super.visualizeProperties(properties, key);
		if (properties.contains(volume))
		{
            EntityFilterInterface filter = ModelVolumeCalculator.instance.getBestFilter(this);
            ArrayList<SEntity> entities = new ArrayList<>();
            findAll(SEntity.class, filter, true, entities);
            
        	Collection<VisualizationEntity> visualizations = VolumeCalculator.createLayeredVolumeVisualization(
					entities, VOLUME_PARAMETERS, new Color3f( 0, 0, 1 ), 0.95f, 1);

			if (!visualizations.isEmpty())
            {
		        VisualizationPlugin.getInstance().visualize(
		                new VisualizationEntityTask(visualizations));
            }
		}
	}
    
    /**
     * Copies the IFC classifications of types to the entities defined by those types
     * which do not already have a classification value.
     */
    public void mergeIfcClassifications()
    {
		// For each type, each IFC-sourced classification reference is copied to the entities the
		// type defines, but only where the entity has no value in that classification. If a type
		// has two IFC references in one classification, the first in set order wins, because the
		// second sees a value already set.
		Enumeration<SType> types = getEntities(SType.class);

		while (types.hasMoreElements())
		{
			SType type = types.nextElement();
			SortedSet<ClassificationReference> references = type.getRelated(Classifies.class, false, ClassificationReference.class);
			for (ClassificationReference classificationReference : references)
			{
				if (classificationReference.getSource() == ClassificationReference.Source.IFC)
				{
					Classification classification = classificationReference.getClassification();
					String typeClassificationName = classificationReference.getName();
					String typeClassificationDescription = classificationReference.getDescription();
					Set<SEntity> sentities = type.getRelated(SDefinesByType.class, true, SEntity.class);
					for (SEntity sentity : sentities)
					{
						String current = classification.getClassification(sentity);
						if (current == null)
						{
							classification.setClassification(sentity, typeClassificationName, typeClassificationDescription, ClassificationReference.Source.IFC);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean isUseUserInfo()
	{
	    // User information is always enabled for this model.
	    return true;
	}

	/**
	 * Creates the property set and the categories property on first use, so even a read through
	 * getCategories adds them to the model. An existing categories property is assumed to hold a
	 * String array.
	 */
	private ObjectProperty<String[]> getCategoryProperty()
	{
		PropertySet pset = (PropertySet) getExtensionProperty(ADDITIONAL_DATA);
		if (pset == null)
		{
			pset = new PropertySet(this);
			addExtensionProperty(ADDITIONAL_DATA, pset);
		}

		Property<?> property = pset.getProperty(CATEGORIES);
		if (property == null)
		{
			property = new ObjectProperty<String[]>(this);
			pset.addProperty(CATEGORIES, property);
		}
		return (ObjectProperty<String[]>) property;
	}

	/**
	 * Called with no arguments, the varargs array is empty, so an empty array is stored rather
	 * than null.
	 */
	private void setCategoriesPropertyValue(String... categories)
	{
		getCategoryProperty().setValue(categories);
	}

	/**
	 * Set the categories or clear them.
	 * 
	 * @param categories
	 *            The categories to set.
	 */
	public void setCategories(String... categories)
	{
		// Null clears to an empty array; otherwise values are trimmed, blank and null ones
		// dropped, duplicates removed and the rest sorted.
		if (categories == null)
		{
			setCategoriesPropertyValue();
		}
		else
		{
			setCategoriesPropertyValue(sortAndRemoveDuplicates(categories));
		}
	}

	/**
	 * Trims, drops null and blank entries, removes duplicates and sorts in natural String order;
	 * e.g. {" b", "a", "b", null, " "} gives {"a", "b"}.
	 */
	private String[] sortAndRemoveDuplicates(String[] categories)
    {
		HashSet<String> set = new HashSet<>();
		for (String c : categories)
		{
		    if (c != null && !c.trim().isEmpty())
			{
				set.add(c.trim());
			}
		}
		String[] result = set.toArray(new String[set.size()]);
		Arrays.sort(result);
	    return result;
    }

	/**
	 * Get the categories.
	 * 
	 * @return The categories. An empty array if no categories set.
	 */
	public String[] getCategories()
	{
		String[] value = getCategoryProperty().getValue();
		// Never returns null: an unset property gives a new empty array.
		return value != null ? value : new String[0];
	}

	/**
	 * Add categories that are not already listed. Null values or empty strings are not added.
	 * 
	 * @param newCategories
	 *            The categories to add.
	 */
	public void addCategories(String... newCategories)
	{
		// Existing and new categories are merged and normalized together, so the result stays
		// sorted and free of duplicates; a null argument changes nothing.
		if (newCategories != null)
		{
			ArrayList<String> cats = new ArrayList<>(Arrays.asList(getCategories()));
			cats.addAll(Arrays.asList(newCategories));
			setCategoriesPropertyValue(sortAndRemoveDuplicates(cats.toArray(new String[cats.size()])));
		}
	}

	/**
	 * @param toRemove Remove the categories from the allowed categories. Use what you give as is.
	 */
	public void removeCategories(String ...toRemove)
	{
		// Only exact matches by equals are removed, with no trimming, so " a" does not remove "a";
		// the remaining order stays sorted. The argument must not be null.
		if (toRemove.length > 0)
		{
			ArrayList<String> cats = new ArrayList<>(Arrays.asList(getCategories()));
			cats.removeAll(Arrays.asList(toRemove));
			setCategoriesPropertyValue(cats.toArray(new String[cats.size()]));
		}
	}
}
