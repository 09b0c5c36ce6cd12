/*
 * Lists the relation kinds this plug-in lets users define. Each kind has a localized display name
 * and two checks that decide which entities may be the source and the target of the relation. Each
 * constant passes a flag to the constructor, which registers single-parent relations with Item
 * during enum initialization.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.res.ConstructionRes;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

/*
 * This is the enum of relation specifications supported by this
 * plug-in. Each value bears the meaning of the relation. For
 * example, 'CorrespondingComponents' represent corresponding
 * between objects.
 */
public enum UserDefinedRelations {
  /**
   * Links any entity of a supported class to spaces; not single-parent.
   */
  NearestSpaces(false) {
    @Override
    public String toString() {
      return ConstructionRes.getString("SRelatesToSpaces");
    }

    @Override
    public boolean isEligibleFromComponent(SEntity entity) {
      // A null entity is not eligible.
      if (entity != null) {
        // Only supported classes should be eligible.
        return FilteringPlugin.isSupportedClass(entity.getClass());
      }
      return false;
    }

    @Override
    public boolean isEligibleToComponent(SEntity entity) {
      return entity instanceof SSpace;
    }
  },

  /**
   * Single-parent relation from a building storey to any entity of a supported class.
   */
  FederatedFloors(true) {
    @Override
    public String toString() {
      return ConstructionRes.getString("FederatedFloors");
    }

    @Override
    public boolean isEligibleFromComponent(SEntity entity) {
      return entity instanceof SBuildingStorey;
    }

    @Override
    public boolean isEligibleToComponent(SEntity entity) {
      // Only supported classes should be eligible.
      return FilteringPlugin.isSupportedClass(entity.getClass());
    }
  },

  /**
   * Links entities of architecture or inventory models to entities of structural, steel or prefab
   * concrete models.
   */
  CorrespondingComponents(false)  {
    @Override
    public String toString() {
      return ConstructionRes.getString("CorrespondingComponents");
    }

    @Override
    public boolean isEligibleFromComponent(SEntity entity) {
      // Eligibility depends on the domain of the entity's model, which must be an SModel for the
      // cast to succeed.
      BuildingIndustryDomains domain = ((SModel) entity.getModel()).getDomain();
      return BuildingIndustryDomains.ARCHITECTURE.equals(domain) ||
              BuildingIndustryDomains.INVENTORY.equals(domain);
    }

    @Override
    public boolean isEligibleToComponent(SEntity entity) {
      BuildingIndustryDomains domain = ((SModel) entity.getModel()).getDomain();
      return BuildingIndustryDomains.STRUCTURAL_ELEMENTS.equals(domain) ||
              BuildingIndustryDomains.STEEL_STRUCTURE.equals(domain) ||
              BuildingIndustryDomains.PREFAB_CONCRETE.equals(domain);
    }

  };


  /**
   * Private Constructor
   */
  UserDefinedRelations(boolean isSingleParent) {
    // Runs while each constant is constructed, so registration is complete once the enum class is
    // initialized; FederatedFloors is the only constant passing true.
    if (isSingleParent) {
      Item.addSingleParentRelation(this);
    }
  }

  public static UserDefinedRelations getRelationByName(String name) {
    try {
      // valueOf needs the exact, case-sensitive constant name, as in "FederatedFloors";
      // "federatedFloors" yields null instead of an exception, while a null name throws
      // NullPointerException, which is not caught.
      return UserDefinedRelations.valueOf(name);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public abstract boolean isEligibleFromComponent(SEntity entity);
  public abstract boolean isEligibleToComponent(SEntity entity);

}
