package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.WithClassFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;

import java.util.Enumeration;

/**
 * Proxy filter that resolves an entity in the current model by its id and unique id.
 */
class SEntityProxy extends WithClassFilter<SEntity> {

	private static final long serialVersionUID = 1617816795940602606L;
	private final String uniqueId;
	private final int id;
	
	/**
	 * @param entity the entity this object is associated with 
	 */
	SEntityProxy(SEntity entity) {
		// The super call needs a class up front; it is narrowed right after to the entity's own
		// runtime class.
		super(SEntity.class);
		uniqueId = entity.getUniqueId(); 
		id = entity.getId();
		Class entityClass = entity.getClass();
		setEntityClass(entityClass);
	}
	
	/**
	 * @return the Component associated with this entity, or null if not found 
	 * in the model
	 */
	SEntity getSEntity() {
		// Resolves against whichever model is current at call time, so after a model switch the
		// same proxy can find nothing and return null.
		SModel model = 
			ProductModelHandlingPlugin.getInstance().getCurrentModel();
		@SuppressWarnings("unchecked")
		Enumeration<SEntity> entities = model.getEntities(this);
		if (entities.hasMoreElements()) {
		  return entities.nextElement();
		}
		System.err.println("Couldn't resolve component: " + uniqueId);
		return null;
	}
	
	/**
	 * @see com.renlerex.sae.redox.WithClassFilter#accept(com.renlerex.sae.redox.Entity)
	 */
	@Override
	public boolean accept(Entity entity) {
		// Both the numeric id and the unique id must match; the cast expects only SEntity
		// instances to reach this method.
		return id == entity.getId() &&
					 uniqueId.equals(((SEntity) entity).getUniqueId());
	}
}
