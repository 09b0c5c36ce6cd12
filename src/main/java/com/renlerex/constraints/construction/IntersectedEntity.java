package com.renlerex.constraints.construction;

import com.renlerex.sae.cad.IntersectionInformation;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;

// Wrapper class for intersections.
class IntersectedEntity implements Comparable<IntersectedEntity> {
	
	private final SEntity entity;
	private final IntersectionInformation info;
	
	// The parent entity of the intersection; null when none was given.
	private final SEntity intersectedParentEntity;
	
	/** Creates an intersection with a known parent entity.
	 * @param intersectedParentEntity The parent entity of the intersection.
	 * @param intersected The intersected entity.
	 * @param intersectionInformation Intersection information
	 */
	public IntersectedEntity(SEntity intersectedParentEntity, SEntity intersected,
			IntersectionInformation intersectionInformation) {
		this.intersectedParentEntity = intersectedParentEntity;
		this.entity = intersected;
		this.info = intersectionInformation;
	}
	
	/**
	 * Creates an intersection without a parent entity.
	 */
	IntersectedEntity(SEntity ent, IntersectionInformation intersectionInformation) {
		this.intersectedParentEntity = null;
		this.entity = ent;
		this.info = intersectionInformation;
	}
	
	SEntity getEntity() {
		return entity;
	}
	
	IntersectionInformation getIntersectionInformation() {
		return info;
	}
	
	SEntity getIntersectedParentEntity() {
		return intersectedParentEntity;
	}
	
	/**
	 * Uses only the wrapped entity, matching equals, which ignores the intersection info and the
	 * parent. Two wrappers of one entity with different intersections are equal, so a set keeps
	 * just one of them.
	 */
	@Override
	public int hashCode() {
		return entity.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// A wrapper also equals the very Entity instance it wraps; this compares identity, not
		// Entity.equals.
		if (obj instanceof Entity) {
			return entity == obj;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IntersectedEntity other = (IntersectedEntity) obj;
		if (entity == null) {
			if (other.entity != null) {
				return false;
			}
		} else if (!entity.equals(other.entity)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return entity != null ? entity.toString() : "NULL";
	}

	@Override
	public int compareTo(IntersectedEntity o) {
		// The wrapped entity is compared with the other wrapper's entity.
		return entity.compareTo(o.entity);
	}
	
}
