/*
 * Identifies a relation kind either by a Relation class or by a UserDefinedRelations value, and
 * offers a sorted list of all listed kinds for selection. getRelationReference interns instances
 * in a static map keyed by value equality, so equal class and enum pairs share one object.
 * getRelationReferences builds an array on first use and caches it. The array holds class-based
 * references from RelationColumn plus enum-based ones, sorted by display name.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin;

import com.renlerex.sae.database.HasDatabaseProperties;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.itoplugin.data.RelationColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class RelationReference {
  private final Class<? extends Relation> relation;
  private final UserDefinedRelations enumRelation;
  private static RelationReference[] relationReferences = null;
  /**
   * Maps each interned reference to itself, so a fresh but equal key can retrieve the stored
   * instance; entries are never removed.
   */
  private static HashMap<RelationReference, RelationReference> referenceMap = new HashMap<>();

  public static RelationReference getRelationReference(Class<? extends Relation> relation,
                                                       UserDefinedRelations enumRelation) {
    // This instance serves only as a lookup key and is stored only when no equal reference exists
    // yet. For example, two calls with the same class and a null enum return the same object.
    RelationReference ref = new RelationReference(relation, enumRelation);
    RelationReference stored = referenceMap.get(ref);
    if (stored == null) {
      stored = ref;
      referenceMap.put(stored, stored);
    }
    return stored;
  }

  private RelationReference(Class<? extends Relation> relation, UserDefinedRelations enumRelation) {
    this.relation = relation;
    this.enumRelation = enumRelation;
  }

  /**
   * True for enum-based references; class-based ones carry a null enum.
   */
  public boolean isUserDefinedRelation() {
    return enumRelation != null;
  }

  public Class<? extends Relation> getRelationClass() {
    return relation;
  }

  public UserDefinedRelations getRelationEnum() {
    return enumRelation;
  }

  @Override
  public String toString() {
    // Enum-based references show the enum's localized name and class-based ones the localized
    // class name; this text is also the sort key.
    if (isUserDefinedRelation()) {
      return enumRelation.toString();
    } else {
      return SEntity.getLocalizedClassName(relation);
    }
  }


  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines both fields null-safely, matching the fields equals compares, so equal references
    // hash alike.
    result = prime * result + ((enumRelation == null) ? 0 : enumRelation.hashCode());
    result = prime * result + ((relation == null) ? 0 : relation.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    RelationReference other = (RelationReference) obj;
    // Enum constants are singletons, so identity comparison is enough here.
    if (enumRelation != other.enumRelation) {
      return false;
    }
    if (relation == null) {
      if (other.relation != null) {
        return false;
      }
    } else if (!relation.equals(other.relation)) {
      return false;
    }
    return true;
  }

  public static RelationReference[] getRelationReferences() {
    // Built on the first call and cached; later calls return the same array, so a change made to
    // it by one caller is seen by all later callers.
    if (relationReferences == null) {
      ArrayList<RelationReference> refs = new ArrayList<>();
      // Class-based relations:
      Class<?>[] classes = RelationColumn.getRelationClasses();
      for (Class<?> rc : classes) {
        // The unchecked cast assumes RelationColumn returns only Relation subclasses.
        @SuppressWarnings("unchecked")
        Class<? extends Relation> relationClass = (Class<? extends Relation>) rc;
        RelationReference ref = new RelationReference(relationClass, null);
        refs.add(ref);
      }
      // Add non class-based relations, except for NearestSpaces.
      for (UserDefinedRelations rel : UserDefinedRelations.values()) {
        // NearestSpaces is left out; every other enum value is paired with
        // HasDatabaseProperties.class as its class.
        if (!UserDefinedRelations.NearestSpaces.equals(rel)) {
          RelationReference ref = new RelationReference(HasDatabaseProperties.class, rel);
          refs.add(ref);
        }
      }
      RelationReference[] references = refs.toArray(new RelationReference[refs.size()]);
      // Sort by names of relations
      Arrays.sort(references, new Comparator<RelationReference>() {
        @Override
        public int compare(RelationReference o1, RelationReference o2) {
          // String.compareTo orders by UTF-16 code unit, so case matters: for example, a name
          // starting with "Z" sorts before one starting with "a".
          return o1.toString().compareTo(o2.toString());
        }
      });
      relationReferences = references;
    }
    return relationReferences;
  }

}
