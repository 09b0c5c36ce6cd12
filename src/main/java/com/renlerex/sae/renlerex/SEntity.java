package com.renlerex.sae.renlerex;

import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.DirectedRelation;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.redox.TimeConsumingCalculator;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBeamType;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SBuildingType;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SColumnType;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCoveringType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SFurnitureType;
import com.renlerex.sae.renlerex.construction.SLightFixtureType;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SObjectType;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SOpeningType;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRailingType;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSlabType;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceType;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SStairType;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SWindowType;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.renlerex.construction.res.ConstructionRes;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.renlerex.res.Res;
import com.renlerex.sae.renlerex.schedule.SWorkTask;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IIntegerCalculator;
import com.renlerex.sai.pmi.IObjectCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.Icon;

/**
 * @activecomponent Base class for all objects. Contains references and links for
 *                  SObject specified by client. In addition, it contains identifier
 *                  and type attribute, which defined by client. The attributes are
 *                  uID of object and related name space. Also, it preserves
 *                  «simple» geometry (e.g. location) if it is defined by client
 */
public class SEntity extends Entity
{
	private static final ResourceBundle BUILDING_SERVICES_BUNDLE = ResourceBundle
			.getBundle("com.renlerex.sae.renlerex.construction.buildingservices.res.buildingservices");

	/**
	 * Unique identifier for this object
	 */
	private Object uniqueId = null;

	/**
	 * Contains the time when this object was modified e.g. when importing this object from
	 * different formats or moving geometry.
	 */
	protected long modificationTimeLong;

	/**
	 * Type of the object like WALLTYPE.
	 */
	public ObjectProperty<SType> type = new ObjectProperty<SType>(this);
	private static final HashMap<Class<?>, String> nameMap = new HashMap<Class<?>, String>();

	/**
	 * Coordinate system of this object.
	 */
	protected CoordinateSystem coordinateSystem = null;
	private static final HashMap<Class<? extends SEntity>, Class<? extends SType>> typeClassMap = new HashMap<Class<? extends SEntity>, Class<? extends SType>>();

	/**
	 * User given descriptive label for this object.
	 */
	public StringProperty label = new StringProperty(this);

	/**
	 * Description of this object
	 */
	private StringProperty description; // lazy initialization

	/*
	 * Construction status codes
	 */
	public static final int UNDEFINED = 0;
	public static final int NOTSTARTED = 1;
	public static final int UNFINISHED = 2;
	public static final int UNDER_CONSTRUCTION = 3;
	public static final int FINISHED = 4;

	static final long serialVersionUID = 9051303109947978016L;

	/**
	 * Reuse display name so that it's not repeatable calculated, speeds up rule engine
	 */
	protected transient String displayName = null;

	// these are quite time consuming to get, so cache these to speed up
	// later on geometry related calculation
	private transient GEntity quickGeometry = null;
	/**
	 * Sentinel stored in quickGeometry when the lookup found nothing. It tells "looked up, none"
	 * apart from "not looked up yet" (null), and it is never returned to callers.
	 */
	private static GEntity NULL_GEOMETRY = new Extrusion();
	private StringProperty predefinedType = new StringProperty(this);

	private static final IIntegerCalculator INDEX_CALCULATOR = new IndexCalculator(SContains.class);

	public StringProperty getPredefinedType()
	{
		return this.predefinedType;
	}

	public void setPredefinedType(String predefinedType)
	{
		this.predefinedType.setValue(predefinedType);
	}

	/**
	 * Calculates the material information of GEntities. Reuses a single HashSet when collecting the
	 * SDecomposes related parents instead of allocating a new one per call.
	 * 
	 * WARNING: This is NOT THREAD SAFE! This should run in main thread always
	 */
	protected static final class MaterialCalculator implements IObjectCalculator<MaterialInfo>,
			TimeConsumingCalculator
	{
		private final boolean useTransparentImportColorOnly;

		/**
		 *
		 * @param preferTransparentColor if there is an importedMaterialInfo which has transparency == 0,
		 *            use other methods to calculate material (e.g. uses MaterialSchema).
		 */
		public MaterialCalculator(boolean preferTransparentColor)
		{
			this.useTransparentImportColorOnly = preferTransparentColor;
		}

		/**
		 * One set shared by every calculation of this instance. It is cleared before use and again
		 * after use, and calls must not overlap; see the class warning.
		 */
		private final Set<SEntity> DECOMPOSED = new HashSet<SEntity>();

		@Override
		public MaterialInfo calculateValue(IComponent component)
		{
			GEntity gEntity = (GEntity) component;
			Item item = gEntity.getParent();

			// the GEntity may be a child of another GEntity, in that case use the parent's parent
			if (item instanceof GEntity)
			{
				item = item.getParent();
			}

			final SEntity entity = item instanceof SEntity ? (SEntity) item : null;
			SModel model = null;
			boolean useIfcColors = false;
			if (null != entity)
			{
				model = (SModel) entity.getModel();
				useIfcColors = model.isUseIfcColors();
			}
			// use importedMaterialInfo only if the model uses IFC colors
			MaterialInfo material = useIfcColors ? gEntity.getImportedMaterialInfo()
					: null;

			// if there is an importedMaterialInfo which has transparency == 0,
			// use other methods to calculate material (e.g. uses MaterialSchema).
			if (this.useTransparentImportColorOnly)
			{
				if (material != null)
				{
					if (material.transparency == 0)
					{
						material = null;
					}
				}
			}

			if (null == material && null != entity)
			{
				material = model.getMaterialSchema().getMaterial(entity);
				// If only the default MaterialInfo is found, check decomposes for material.
				if (material == MaterialInfo.DEFAULT_MATERIAL)
				{
					DECOMPOSED.clear(); // remove the previous value possibly left there
					entity.getRelated(SDecomposes.class, false, SEntity.class, 1, DECOMPOSED);
					if (!DECOMPOSED.isEmpty())
					{
						// Only one arbitrary element of the set is used when several parents are
						// related.
						SEntity parent = DECOMPOSED.iterator().next();
						material = model.getMaterialSchema().getMaterial(parent);
						DECOMPOSED.clear(); // clear again so the set does not hold references until the next use
					}
				}
			}
			return material;
		}

	}

	/**
	 * This method can be overloaded (including the super-call) in order to set calculators for
	 * attributes of GEntity (e.g. for MaterialInfo, PresentationType and whatever else).
	 */
	protected void setCalculatorsForGeometry(GEntity geometry)
	{
		// Subclasses overriding this should call super so the material calculator stays set.
		geometry.material.setObjectCalculator(MATERIAL_CALCULATOR);
	}

	private static final IObjectCalculator<MaterialInfo> MATERIAL_CALCULATOR = new MaterialCalculator(false);

	public static Comparator<Class<?>> getClassNameComparor()
	{
		return CLASS_NAME_COMPARATOR;
	}

	private static final Comparator<Class<?>> CLASS_NAME_COMPARATOR = new Comparator<Class<?>>()
	{
		@Override
		public int compare(Class<?> o1, Class<?> o2)
		{
			// Sorting is by localized name, so the order changes with the locale and differs from
			// sorting by class name.
			String n1 = getLocalizedClassName(o1);
			String n2 = getLocalizedClassName(o2);
			return n1.compareTo(n2);

		}
	};

	@Override
	public void setCalculators()
	{
		// label and type may be null after deserialization
		if (this.label == null)
		{
			this.label = new StringProperty(this);
		}
		if (this.type == null)
		{
			this.type = new ObjectProperty<SType>(this);
		}

		super.setCalculators();
		this.getIndex().setIntegerCalculator(INDEX_CALCULATOR);

		SortedSet<GEntity> geometries = this.getRelated(SHasGeometry.class, true, GEntity.class);
		for (final GEntity geometry : geometries)
		{
			setCalculatorsForGeometry(geometry);
		}
	}

	/**
	 * Returns the label of this object.
	 * 
	 * @return a label
	 */
	public final String getLabel()
	{
		return this.label != null ? this.label.getValue() : null;
	}

	/**
	 * Returns the description of this object
	 * 
	 * @return the description, or an empty string if the description is null.
	 */
	public String getDescription()
	{
		// The description property is created lazily on first set. Until then the getter returns
		// an empty string, never null.
		return this.description != null ? this.description.getStringValue() : "";
	}

	/**
	 * Sets the description of this object
	 * 
	 * @param description the description
	 */
	public void setDescription(String description)
	{
		if (this.description == null)
		{
			this.description = new StringProperty(this);
		}
		this.description.setStringValue(description);
	}

	/**
	 * Sets the unique identifier of this object.
	 * 
	 * @param sId identifier
	 */
	public void setUniqueId(String sId)
	{
		this.uniqueId = sId;
	}

	/**
	 * Returns the unique identifier of this object.
	 * 
	 * @return an unique id
	 */
	public String getUniqueId()
	{
		return (String) this.uniqueId;
	}

	/**
	 * Returns the time when this object was modified e.g. when importing this object from different
	 * formats or moving geometry.
	 * 
	 * @return a modification time
	 */
	public long getModificationTime()
	{
		return this.modificationTimeLong;
	}

	/**
	 * Sets the time when this object was modified e.g. when importing this object from different
	 * formats or moving geometry.
	 * 
	 * @param time modification time
	 */
	public void setModificationTime(long time)
	{
		this.modificationTimeLong = time;
	}

	/**
	 * Gets the material info of this entity's geometry, or material info of decomposed parent
	 * entity if this entity has no geometry available.
	 * 
	 * @return the material info.
	 */
	public MaterialInfo getMaterialInfo()
	{
		MaterialInfo mat = null;
		GEntity geometry = this.getGeometry();

		if (geometry == null)

		{
			SortedSet<SEntity> related = this.getRelated(SDecomposes.class, false, SEntity.class);
			if (!related.isEmpty())
			{
				geometry = related.first().getGeometry();
			}
		}
		if (geometry != null)

		{
			// Only VISIBLE shows the geometry's own material. Any other type gives
			// INVISIBLE_MATERIAL.
			if (geometry.getPresentationType() == GEntity.VISIBLE)
			{
				mat = geometry.material.getValue();
			}
			else
			{
				mat = MaterialInfo.INVISIBLE_MATERIAL;
			}
		}

		// Callers never get null: with no usable geometry at all, the default material is
		// returned.
		if (mat == null)

		{
			mat = MaterialInfo.DEFAULT_MATERIAL;
		}

		return mat;

	}

	/**
	 * Gets the material info of this entity's geometry, or material info of decomposed parent
	 * entity if this entity has no geometry available. The result is overridden to be something
	 * else than the geometry's transparency define what.
	 * 
	 * @param transparencyOverride the transparency value to override the geometry's own, with -1 as
	 *            the value to indicate that no override is needed.
	 * @return the material info.
	 */
	public MaterialInfo getMaterialInfo(float transparencyOverride)
	{
		MaterialInfo mat = getMaterialInfo();

		// Override the transparency if needed.
		if (transparencyOverride != -1 && transparencyOverride != mat.transparency)

		{
			mat = new MaterialInfo(mat.red, mat.green, mat.blue, transparencyOverride,
					mat.emission);
		}
		return mat;
	}

	/**
	 * @return related geometries
	 */
	public GEntity[] getGeometries()
	{
		return this.getRelated(SHasGeometry.class).toArray(new GEntity[0]);
	}

	/**
	 * Returns the geometry of the given type that bounds this object, if it is present,
	 * <code>null</code> otherwise. If several geometries of the given type are related to this object,
	 * one of them is (arbitrarily) selected.
	 */
	public <T extends GEntity> T getGeometry(Class<T> cClass)
	{
		return GeomUtils.getGeometry(this, cClass);
	}

	/**
	 * @return the global coordinates
	 */
	public TransformationMatrix getGlobalTransformation()
	{
		// Geometry takes precedence over the coordinate system. The result is null when the entity
		// has neither.
		GEntity geometry = this.getGeometry();
		if (geometry != null)
		{
			return geometry.getGlobalTransformation();
		}
		else if (this.coordinateSystem != null)
		{
			return this.coordinateSystem.getGlobalTransformation();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Search for a suitable geometry and return it accordingly.<br>
	 * The result is cached; a non-bounding-box geometry is preferred over a bounding box.
	 * 
	 * If you need a geometry of a specific type, use {@link #getGeometry(Class)}.
	 * 
	 * @return the geometry
	 */
	public GEntity getGeometry()
	{
		// The cache is used only while no property is current. Otherwise the relation lookup runs
		// again, so a calculation in progress always reads SHasGeometry itself and never gets the
		// cached value.
		if (this.quickGeometry != null && Property.getCurrentProperty() == null)
		{
			// A cached geometry that has been deleted is dropped and the lookup is repeated, so
			// removing geometry elsewhere needs no explicit reset.
			if (!this.quickGeometry.isDeleted())
			{
				return this.quickGeometry != NULL_GEOMETRY ? this.quickGeometry : null;
			}
			this.quickGeometry = null;
		}
		GEntity geometry = null;
		GEntity bbGeometry = null;
		HashSet<GEntity> geometries = new HashSet<GEntity>(1); // we usually have only one geometry
		this.getRelated(SHasGeometry.class, true, GEntity.class, 1, geometries);

		if (geometries.size() != 0)
		{
			// With several geometries, the first non-bounding-box one in HashSet iteration order
			// wins, so the choice among them is arbitrary. If all are bounding boxes, the last one
			// iterated is used.
			if (geometries.size() != 1)
			{
				for (GEntity current : geometries)
				{
					if (current instanceof BoundingBox)
					{
						bbGeometry = current;
					}
					else
					{
						// skip loop if found
						geometry = current;
						break;
					}
				}
			}
			else
			{
				geometry = geometries.iterator().next();
			}
			// has found something, so set that if no other geometries found, but BB.
			if (geometry == null)
			{
				geometry = bbGeometry;
			}
		}
		// Caches misses too, so an entity without geometry does not repeat the relation query on
		// every call.
		this.quickGeometry = (geometry != null) ? geometry : NULL_GEOMETRY;
		return geometry;
	}

	/**
	 * Adds a new geometry to existing object<br>
	 * No condition check is done for number of geometries.
	 * 
	 * @param oGeometry the geometry
	 */
	public void addGeometry(GEntity oGeometry)
	{
		this.quickGeometry = null;
		// The current property is cleared while the relation is created and restored afterwards,
		// so relate runs with no property current.
		Property<?> current = Property.getCurrentProperty();
		oGeometry.setParent(this);
		if (current != null)
		{
			Property.setCurrentProperty(null);
		}

		this.relate(SHasGeometry.class, oGeometry);

		if (current != null)
		{
			Property.setCurrentProperty(current);
		}

		setCalculatorsForGeometry(oGeometry);

	}

	/**
	 * Allow calling object to reset the quick geometry mode if needed.<br>
	 * 
	 */
	public void resetQuickGeometry()
	{
		this.quickGeometry = null;
	}

	/**
	 * Removes geometry or bounding box/one or all of them. Aka clears all related relation and object
	 * of this SEntity to given geometry.
	 */
	public void removeGeometry()
	{
		this.quickGeometry = null;

		for (GEntity geom : this.getRelated(SHasGeometry.class, true, GEntity.class))
		{
			// Related geometries are deleted outright, not merely unrelated as in setGeometry.
			geom.delete();
		}
	}

	/**
	 * Changes the geometries related to this entity.
	 * 
	 * @param geometry geometries
	 */
	public void setGeometry(GEntity geometry)
	{
		SortedSet<GEntity> geoms = this.getRelated(SHasGeometry.class, true, GEntity.class);
		if (geometry != null)
		{
			// The geometry being set is kept out of the removal set, so it is not unrelated and
			// detached if it was already related.
			geoms.remove(geometry);
		}
		this.unrelate(SHasGeometry.class, geoms);
		for (GEntity element : geoms)
		{
			// Unrelated geometries are only detached here, not deleted. removeGeometry deletes
			// them instead.
			element.setParent(null);
		}

		if (geometry != null)
		{
			this.addGeometry(geometry);
		}

		// Primes the cache directly. After addGeometry has cleared it, the given geometry, or the
		// sentinel when null, becomes the cached result.
		this.quickGeometry = (geometry != null) ? geometry : NULL_GEOMETRY;
	}

	/**
	 * Sets coordinate system of this object.
	 * 
	 * @param origin origin
	 */
	public void setCoordinateSystem(SEntity origin)
	{
		this.setCoordinateSystem();
		// Creates this entity's own system if needed, then sets its origin to the given entity's
		// coordinate system.
		this.coordinateSystem.origin.setValue(origin.getCoordinateSystem(), true);
	}

	/**
	 * Sets value for the Coordinate system.
	 * Instantiates a CoordinateSystem
	 */
	public void setCoordinateSystem()
	{
		// Created at most once and registered with the model, so getModel() must be non-null on
		// first call.
		if (this.coordinateSystem == null)
		{
			this.coordinateSystem = new CoordinateSystem(this);
			this.getModel().add(this.coordinateSystem);
		}
	}

	/**
	 * Sets coordinate system of this object.
	 * 
	 * @param oSystem coordinate system
	 */
	public void setCoordinateSystem(CoordinateSystem oSystem)
	{
		this.coordinateSystem = oSystem;
	}

	/**
	 * Sets coordinate system of this object.
	 * 
	 * @param tMatrix transformation matrix
	 */
	public void setCoordinateSystem(TransformationMatrix tMatrix)
	{
		if (this.coordinateSystem == null)
		{
			this.coordinateSystem = new CoordinateSystem(this, tMatrix);
			this.getModel().add(this.coordinateSystem);
		}
		else
		{
			// reuse the existing system instead of creating a new one
			this.coordinateSystem.setTransformation(tMatrix);
		}
	}

	/**
	 * Returns coordinate system of this object.
	 * 
	 * @return coordinate system
	 */
	public CoordinateSystem getCoordinateSystem()
	{
		return this.coordinateSystem;
	}

	/**
	 * Properties that shouldWriteProperty rejects are nulled only for the duration of
	 * defaultWriteObject and then put back. The restore must come after the write, or the live
	 * object keeps null fields. setCalculators recreates them on the reading side.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException
	{
		StringProperty tmpLabel = this.label;
		ObjectProperty<SType> tmpType = this.type;

		// Temporarily remove not used back references.
		if (!shouldWriteProperty(this.label))
		{
			this.label = null;
		}

		if (!shouldWriteProperty(this.type))
		{
			this.type = null;
		}
		try
		{
			stream.defaultWriteObject();
		}
		finally
		{
			// Set back the removed references.
			this.type = tmpType;
			this.label = tmpLabel;
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(java.io.ObjectInputStream ois) throws java.lang.ClassNotFoundException,
			java.io.IOException
	{

		ObjectInputStream.GetField gf = ois.readFields();

		// Streams may hold the id either as a plain String or as a StringProperty. Both end up as
		// a String. Any other type leaves uniqueId null.
		Object uid = gf.get("uniqueId", null);

		if (uid instanceof String)
		{
			this.uniqueId = (String) uid;
		}
		else if (uid instanceof StringProperty)
		{
			this.uniqueId = ((StringProperty) uid).getStringValue();
		}

		this.coordinateSystem = (CoordinateSystem) gf.get("coordinateSystem", null);
		this.label = (StringProperty) gf.get("label", null);
		this.type = (ObjectProperty<SType>) gf.get("type", null);
		// can be null
		this.description = (StringProperty) gf.get("description", null);

		ObjectStreamField osf = gf.getObjectStreamClass().getField("modificationTimeLong");
		if (osf != null)
		{
			this.modificationTimeLong = gf.get("modificationTimeLong", 0l);
		}
		else
		{
			// older streams store the modification time as a double in "modificationTime"
			osf = gf.getObjectStreamClass().getField("modificationTime");
			if (osf != null)
			{
				// The older double value is truncated toward zero by the cast. Streams with
				// neither field get 0.
				this.modificationTimeLong = (long) gf.get("modificationTime", 0d);
			}
			else
			{
				this.modificationTimeLong = 0;
			}
		}

		// Transient caches (displayName, quickGeometry) are not read here and start out null after
		// deserialization.
		this.predefinedType = (StringProperty) gf.get("predefinedType", null);
		// avoid NPE if predefinedType is missing from the stream
		if (this.predefinedType == null)
		{
			this.predefinedType = new StringProperty(this);
		}
	}

	/**
	 * Returns status of the object at the given date. <br>
	 * This method is optimized way of finding status of object of a specific date. It should be
	 * use if SEntity doesn't change in a status calculation.
	 * 
	 * @param aDate "as-of" date for the status
	 * @return one of the construction status codes
	 * @see #getScheduleStatus(Date,Collection)
	 */
	public int getScheduleStatus(Date aDate)
	{
		SortedSet tasks = this.getRelated(SOperatesOn.class, false, SWorkTask.class);

		return getScheduleStatus(aDate, tasks);
	}

	/**
	 * Returns status of the object at the given date. <br>
	 * This method gives status related to the SEntity of slightly different time or where model is
	 * modified and tasks get changed. If you need an optimized status check, use
	 * {@link #getScheduleStatus(Date)}
	 * 
	 * @param aDate "as-of" date for the status
	 * @param tasks are tasks related to current object which are stored in Collection.
	 * @return one of the construction status codes
	 */
	public int getScheduleStatus(Date aDate, Collection tasks)
	{

		// An empty collection gives UNDEFINED. Tasks lacking a start or end date change no flag.
		// If no task has both dates, the flags keep their initial values and FINISHED is returned.
		if (tasks.size() < 1)
		{
			return UNDEFINED;
		}

		else
		{
			// indicates that at least one task is started at "aDate"
			boolean startedStatus = false;

			// indicates that all tasks is finished at "aDate"
			boolean finishedStatus = true;

			// Indicates that at least one task is started, but not finished
			boolean underConstructionStatus = false;

			Iterator ite = tasks.iterator();

			while (ite.hasNext())
			{
				SWorkTask item = (SWorkTask) ite.next();

				// for each task the current start and end are fetched
				Date startTime = item.startTime.getDateValue();
				Date endTime = item.endTime.getDateValue();

				// tasks without a start or end time are left out of the status

				if ((startTime != null) && (endTime != null))
				{
					// The bounds are inclusive: aDate equal to startTime counts as started, and
					// aDate equal to endTime counts as finished. Example: tasks A (already ended)
					// and B (starts later) give finished=false, underConstruction=false,
					// started=true, so the result is UNFINISHED.
					boolean taskStarted = aDate.compareTo(startTime) >= 0;
					boolean taskFinished = aDate.compareTo(endTime) >= 0;

					// Logical AND
					finishedStatus &= taskFinished;

					// Logical or
					startedStatus |= taskStarted;

					// For each task, checks if the task is started but not
					// finished
					underConstructionStatus |= (taskStarted & !taskFinished);
				}
			}

			// The tests are ordered FINISHED, UNDER_CONSTRUCTION, NOTSTARTED, then UNFINISHED. A
			// single task in progress outweighs any number of finished ones.
			if (finishedStatus)
			{
				// if ALL objects tasks are finished before the "as-of" date
				return FINISHED;
			}
			else
			{
				// At least one of the object's tasks is started, but not
				// finished
				if (underConstructionStatus)
				{
					return UNDER_CONSTRUCTION;
				}
				else
				{
					// None of the object's tasks had started
					if (!startedStatus)
					{
						return NOTSTARTED;

					}
					else
					{
						// Some of the object's tasks had finished,
						// none is in progress and not all had finished
						return UNFINISHED;

					}
				}
			}

		}
	}

	static
	{
		// Lookup is by exact class with no inheritance. A subclass of SWall that is not listed
		// here gets SType, not SWallType.
		typeClassMap.put(SBeam.class, SBeamType.class);
		typeClassMap.put(SColumn.class, SColumnType.class);
		typeClassMap.put(SCovering.class, SCoveringType.class);
		typeClassMap.put(SDoor.class, SDoorType.class);
		typeClassMap.put(SFurniture.class, SFurnitureType.class);
		typeClassMap.put(SLightFixture.class, SLightFixtureType.class);
		typeClassMap.put(SObject.class, SObjectType.class);
		typeClassMap.put(SOpening.class, SOpeningType.class);
		typeClassMap.put(SRailing.class, SRailingType.class);
		typeClassMap.put(SRoof.class, SRoofType.class);
		typeClassMap.put(SSlab.class, SSlabType.class);
		typeClassMap.put(SSpace.class, SSpaceType.class);
		typeClassMap.put(SBuilding.class, SBuildingType.class);
		typeClassMap.put(SStair.class, SStairType.class);
		typeClassMap.put(SWall.class, SWallType.class);
		typeClassMap.put(SWindow.class, SWindowType.class);
	}

	/**
	 * The type class of this {@link SEntity}, ie. the type SEntity can have as their property (
	 * {@link #type}). If the class does not directly (no inheritance) have a type class,
	 * {@link SType} is returned.
	 * 
	 * @return the {@link SType} class.
	 */
	public final Class<? extends SType> getTypeClass()
	{
		return getTypeClass(this.getClass());
	}

	/**
	 * Get the type class of the Class given, ie. the {@link SType} class entityClass enables
	 * Entities to possess as their Property of {@link #type}.
	 * 
	 * @param entityClass the Class of {@link SEntity} we want to get the type class of.
	 * @return the {@link SType} class corresponding to the entityClass given or {@link SType} if not
	 *         known.
	 */
	public static Class<? extends SType> getTypeClass(Class<?> entityClass)
	{
		Class<? extends SType> typeClass = typeClassMap.get(entityClass);
		return (typeClass != null) ? typeClass : SType.class;
	}

	/**
	 * Returns the localized name of the given class.
	 * 
	 * @param clazz the class to get name from
	 * @return the localized name
	 */
	public static String getLocalizedClassName(Class<?> clazz)
	{
		// A null class and Entity itself both read as the generic "any class" name.
		if ((clazz == null) || (Entity.class == clazz))
		{
			return Res.getString("AnyClass");
		}
		else
		{
			// Results are cached per class, including the untranslated fallback, so each class
			// hits the resource bundles only once.
			String result = nameMap.get(clazz);
			if (result == null)
			{
				String className = clazz.getName();
				int lastDot = className.lastIndexOf(".");
				// Only the simple name is used as the resource key, for example "a.b.SWall"
				// becomes "SWall".
				className = className.substring(lastDot + 1);

				try
				{
					// The branches are ordered and the first match picks the bundle. A class
					// matching several tests is looked up only in the earliest one.
					if (SType.class.isAssignableFrom(clazz))
					{
						result = Res.getString(className);
					}
					else if (SDistributionElement.class.isAssignableFrom(clazz))
					{
						result = BUILDING_SERVICES_BUNDLE.getString(className);
					}
					else if (SEntity.class.isAssignableFrom(clazz)
							|| DirectedRelation.class.isAssignableFrom(clazz))
					{
						result = ConstructionRes.getString(className);
					}
					else if (Relation.class.isAssignableFrom(clazz))
					{
						// Non-directed relation keys are upper-cased, so a relation class named
						// SContains is looked up as "SCONTAINS".
						result = Res.getString(className.toUpperCase());
					}
					else if (GEntity.class.isAssignableFrom(clazz))
					{
						// Try to find the name from sae module.
						result = SaeRes.getString(className);
					}
					else
					{
						result = Res.getString(className);
					}
				} catch (Exception e)
				{
					// Missing names leave untranslated.
				}
				if (result == null)
				{
					// Fallback to untranslated name.
					result = className;
				}
				nameMap.put(clazz, result);
			}
			return result;
		}
	}

	/**
	 * Returns the localized name of the class of this entity.
	 * 
	 * @return the localized name
	 */
	public String getLocalizedClassName()
	{
		return getLocalizedClassName(this.getClass());
	}

	/**
	 * Return object's container if there is one, <code>null</code> otherwise.
	 * Only parents of SProduct class are considered.
	 * 
	 * @return container
	 */
	public SProduct getContainer()
	{
		SortedSet<SProduct> parents = this.getRelated(SContains.class, false, SProduct.class);
		SProduct parent = null;
		if (!parents.isEmpty())
		{
			parent = parents.first();
		}
		// if parent is understood to be a space, go one level further up
		// (recursively)
		if (parent instanceof SSpace)
		{
			parent = parent.getContainer();
		}
		if (parent == null)
		{
			// check the container of the decomposed parent
			SortedSet<SProduct> decomposing = this.getRelated(SDecomposes.class, false,
					SProduct.class);
			if (!decomposing.isEmpty())
			{
				parent = decomposing.first().getContainer();
			}
		}
		return parent;
	}

	/**
	 * Calling resetDisplayName will cause recalculation of the display name when getDisplayName is
	 * called. This is needed when the naming of this SEntity should change
	 * Ex. when space changes, all naming-affected objects should call this resetname
	 */
	public void resetDisplayName()
	{
		this.displayName = null;
	}

	@Override
	public String getDisplayName()
	{
		// Deleted entities get a marker name that is never cached, so displayName keeps its last
		// live value.
		if (this.isDeleted())
		{
			return "Deleted! :" + this.toString();
		}

		if (this.displayName != null)
		{
			return this.displayName;
		}

		int parentIndex = Integer.MAX_VALUE;
		int thisIndex = this.getIndex().getIntValue();
		SortedSet<SProduct> parents = this.getRelated(SContains.class, false, SProduct.class);
		SProduct immediateParent = parents.isEmpty() ? null : parents.first();
		SProduct parent = this.getContainer();
		boolean isBuildingStorey = parent instanceof SBuildingStorey;

		if (PdfUtils.isPdfEntity(this))
		{
			this.displayName = getSubModelIndicator() + PdfUtils.getPdfDisplayName(this);
			return this.displayName;
		}
		if (isBuildingStorey)
		{
			parentIndex = ((SBuildingStorey) parent).number.getIntValue();
		}
		else if (parent != null)
		{
			parentIndex = parent.getIndex().getIntValue();
		}
		// If no index was assigned to this object, compute the index here
		// using linear search through the model
		if (thisIndex < 0)
		{
			// Without an assigned index, the position among this class's entities in model order
			// is used. If the entity is not found, the result equals the number of entities
			// enumerated.
			int ind = 0;
			Enumeration<? extends SEntity> ents = this
					.getModel()
					.getEntities(this.getClass(), Utils.ACCEPT_ALL_FILTER, false);
			while (ents.hasMoreElements() && !ents.nextElement().equals(this))
			{
				++ind;
			}
			thisIndex = ind;
		}

		String subModelIndicator = getSubModelIndicator();

		// show just this index
		if (parentIndex == Integer.MAX_VALUE)
		{
			this.displayName = subModelIndicator
					+ this.getLocalizedClassName() + '.' + thisIndex;
		}
		// show parent's index and this index
		else
		{
			final StringBuilder builder = new StringBuilder(subModelIndicator);
			builder.append(getLocalizedClassName())
					.append('.');
			// For a storey container the storey number is shown, plus the immediate parent's index
			// when that parent is not the storey. Example: storey 2, parent index 5, own index 7
			// gives "Wall.2.5.7". For any other container, BUILDING_PREFIX replaces the parent's
			// index.
			if (isBuildingStorey)
			{
				builder.append(parentIndex);
				if (immediateParent != parent && immediateParent != null)
				{
					builder.append(".").append(immediateParent.getIndex().getValue().toString());
				}
			}
			else
			{
				builder.append(Res.getString("BUILDING_PREFIX"));
			}

			// For decomposed parts, the decomposition path replaces this entity's own index.
			if (!appendDecomposedPartIndex(builder))
			{
				builder.append('.').append(thisIndex);
			}

			this.displayName = builder.toString();
		}
		return this.displayName;
	}

	/**
	 * Recurses to the top of the decomposition chain. The topmost parent's index is written first,
	 * then each level's 1-based part position. Example: parent index 3 and this is its second part
	 * gives ".3.2". Returns false when this entity decomposes nothing.
	 */
	private boolean appendDecomposedPartIndex(final StringBuilder builder)
	{
		SortedSet<SEntity> parents = getRelated(SDecomposes.class, false, SEntity.class);
		if (!parents.isEmpty())
		{
			SEntity parent = parents.first();
			int index = getDecomposedPartIndex(parent);
			boolean moreParents = parent.appendDecomposedPartIndex(builder);
			if (!moreParents)
			{
				builder.append('.').append(parent.getIndex().getIntValue());
			}

			builder.append('.').append(index);
			return true;
		}
		return false;
	}

	/**
	 * 1-based position among the parent's parts of this exact class, in the relation's sorted
	 * order. If this entity is not among them, the result is the count plus one.
	 */
	private int getDecomposedPartIndex(SEntity parent)
	{
		int index = 1;
		for (SEntity sibling : parent.getRelated(SDecomposes.class, this.getClass()))
		{
			if (this == sibling)
			{
				break;
			}
			index++;
		}
		return index;
	}

	public Icon getIcon()
	{
		return itemTreeCellRenderer.getObjectLeafIcon(this);
	}

	protected String getSubModelIndicator()
	{
		String subModelIndicator = getModel().getShortName();
		// An empty short name gives an empty prefix. Otherwise it is wrapped, for example "(A) ".
		if (subModelIndicator.length() > 0)
		{
			subModelIndicator = '(' + subModelIndicator + ") ";
		}
		return subModelIndicator;
	}

	private static final ItemTreeCellRenderer itemTreeCellRenderer = new ItemTreeCellRenderer();

	/**
	 * Method returns the type of this SEntity as a string, if the Type is defined
	 * 
	 * @param returnPrettyType states if the returned type is raw or pretty. If pretty, the Null type
	 *            is returned as Undefined.
	 * @return the type (which should be type.code) as written as a String, pretty or raw. Raw may be
	 *         Null
	 */
	public String getType(boolean returnPrettyType)
	{
		// Here type still refers to the field. The local declared on the next line shadows it for
		// the rest of the method.
		SType typeObject = type == null ? null : type.getValue();
		String type = null;
		if (typeObject != null)
		{
			type = typeObject.code.getStringValue();
			// a code consisting only of whitespace is treated as no type
			if (type != null)
			{
				if (type.trim().length() == 0)
				{
					type = null;
				}
			}
		}
		if (returnPrettyType && type == null)
		{
			type = Res.getString("UNDEFINED");
		}
		return type;
	}

	/**
	 * @return systems that this object belongs to its goupings. Mostly this should be a single-object
	 *         list anyway.
	 */
	public SSystem getSystem()
	{
		SSystem system = null;

		SortedSet<SSystem> systems = this.getRelated(Groups.class, false, SSystem.class);
		if (!systems.isEmpty())
		{
			system = systems.first();
		}
		return system;
	}

	/**
	 * Returns a layer where this element is visualized.
	 * 
	 * For decomposed elements, the one with the least alphabetical named layer is chosen.
	 * 
	 * @return layer where this object is visualized.
	 */
	public Layer getLayer()
	{
		Layer result = null;

		GEntity gent = getGeometry();
		// Without own geometry, the layer comes from the decomposed parts. The layer with the
		// alphabetically smallest name wins, and a current result with a null name is replaced by
		// any later layer.
		if (gent == null)
		{
			HashSet<SEntity> decomposed = new HashSet<SEntity>();
			getRelated(SDecomposes.class, true, SEntity.class, 1, decomposed);
			Iterator<SEntity> iterator = decomposed.iterator();
			while (iterator.hasNext())
			{
				SEntity element = iterator.next();
				gent = element.getGeometry();
				if (gent != null)
				{
					Layer layer = gent.getLayer();
					if (layer != null)
					{
						if (result == null || result.name.getStringValue() == null ||
								(layer.name.getStringValue() != null &&
								result.name.getStringValue().compareTo(layer.name.getStringValue()) > 0))
						{
							result = layer;
						}
					}
				}
			}
		}
		else
		{
			result = gent.getLayer();
		}
		return result;
	}

	/**
	 * Return all relation classes having relations for this object.
	 * Take special care about SDefinesByType relations because their other premise is SType
	 * 
	 * @return the relation classes associated with this object
	 */
	@SuppressWarnings("unchecked")
	public Class<? extends Relation>[] getUIRelationClasses()
	{
		Class<? extends Relation>[] allClasses = getRelationClasses();
		HashSet<Class<? extends Relation>> retClasses = new HashSet<Class<? extends Relation>>();

		for (Class<? extends Relation> clazz : allClasses)
		{
			// SDefinesByType is looked up against Entity and only in one direction, since its
			// other side is an SType. All other relations count if they link an SEntity in either
			// direction.
			if (SDefinesByType.class == clazz && !getRelated(clazz, false, Entity.class).isEmpty())
			{
				retClasses.add(clazz);
			}
			else
				if (!getRelated(clazz, true, SEntity.class).isEmpty() ||
						!getRelated(clazz, false, SEntity.class).isEmpty())
			{
				retClasses.add(clazz);
			}
		}

		return retClasses.toArray(new Class[retClasses.size()]);
	}

}
