/*
 * Models a building storey whose derived quantities come from calculators that setCalculators
 * installs. Area sums the bottom areas of contained walls and the areas of contained spaces that
 * are not space groups. The number is the storey's position in elevation order, shifted so that
 * basements are negative. Height is the gap to the storey numbered one higher or, failing that, to
 * the highest contained component, so height depends on number values already being set.
 * Federated-floor relations are filled lazily before the first lookup that asks for them, and
 * readObject restores the properties by field name and reapplies quantity types.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.PropertyValueEqualsFilter;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.renlerex.res.Res;
import com.renlerex.saf.plugins.locationsplugin.LocationsPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;
import com.renlerex.sai.pmi.IIntegerCalculator;
import com.renlerex.sai.pmi.IStringCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

/**
 * SBuildingStorey describes a building storey, with its name, number, elevation, height, area and
 * volume.
 */
public class SBuildingStorey extends SProduct {

  private static final long serialVersionUID = 7363153580192644658L;

  /**
   * Each calculator is a stateless shared instance that casts its component to SBuildingStorey, so
   * it must only be installed on properties owned by a storey or the cast throws
   * ClassCastException.
   */
  private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator() {
    public double calculateValue(IComponent component) {
      return ((SBuildingStorey) component).areaGetValue();
    }
  };

  private static final IStringCalculator LABEL_CALCULATOR = new IStringCalculator() {
    public String calculateValue(IComponent component) {
      return ((SBuildingStorey) component).name.getStringValue();
    }
  };

  private static final IDoubleCalculator BOTTOM_ELEVATION_CALCULATOR = new IDoubleCalculator() {
    public double calculateValue(IComponent component) {
      return ((SBuildingStorey) component).bottomElevationGetValue();
    }
  };

  private static final IIntegerCalculator NUMBER_CALCULATOR = new IIntegerCalculator() {
    public int calculateValue(IComponent component) {
      return ((SBuildingStorey) component).numberGetValue();
    }
  };

  private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator() {
    public double calculateValue(IComponent component) {
      return ((SBuildingStorey) component).storeyHeightGetValue();
    }
  };

  /**
   * Height of the storey.
   */
  public DoubleProperty height = new DoubleProperty(this);

  /**
   * Total floor area of this storey
   */
  public DoubleProperty area = new DoubleProperty(this, 0.0);

  /**
   * Total volume of this storey
   */
  public DoubleProperty volume = new DoubleProperty(this);

  /**
   * Name of the level.
   */
  public StringProperty name = new StringProperty(this);

  /**
   * Attribute number is the level number of the storey.
   */
  public IntegerProperty number = new IntegerProperty(this, 0);

  /**
   * Creates an SBuildingStorey object.
   */
  public SBuildingStorey() {
    super();
    // readObject calls this again after it replaces the property objects, so constructed and
    // deserialized storeys get the same quantity types.
    initQuantityTypes();
  }

  private void initQuantityTypes() {
    area.setQuantityType(2);
    volume.setQuantityType(3);
    height.setQuantityType(1);
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public void setCalculators() {
    super.setCalculators();
    area.setDoubleCalculator(AREA_CALCULATOR);

    // The label property is null-checked because calling setStringCalculator on null would throw.
    if (label != null) {
      label.setStringCalculator(LABEL_CALCULATOR);
    }

    bottomElevation.setDoubleCalculator(BOTTOM_ELEVATION_CALCULATOR);
    number.setIntegerCalculator(NUMBER_CALCULATOR);
    // The index shares the number calculator, so a storey's index always equals its computed
    // storey number.
    getIndex().setIntegerCalculator(NUMBER_CALCULATOR);
    height.setDoubleCalculator(HEIGHT_CALCULATOR);

  }

  /**
   * Returns the z coordinate of the storey placement, or 0 if there is none.
   */
  public double bottomElevationGetValue() {
    // Without a coordinate system the storey counts as elevation 0, which can make numberGetValue
    // start its numbering at 0.
    if (coordinateSystem != null) {
      return coordinateSystem.getTransformation().getLocation().z;
    }
    return 0.0;
  }

  /**
   * Returns storey number of this storey
   */
  private int numberGetValue() {
    Model mod = getModel();
    SBuildingStorey[] stos;
    // The false direction finds containers of this storey; only the first containing building is
    // used, and with no building every storey in the model takes part in the numbering.
    SortedSet<SBuilding> buildings = getRelated(SContains.class, false, SBuilding.class);
    if (!buildings.isEmpty()) {
      SBuilding building = buildings.iterator().next();
      SortedSet<SBuildingStorey> storeys =
          building.getRelated(SContains.class, true, SBuildingStorey.class);
      stos = storeys.toArray(new SBuildingStorey[storeys.size()]);
    } else {
      stos = mod.findAll(SBuildingStorey.class);
    }
    // Sorting by elevation and then by name gives the order in which numbers are handed out. For
    // elevations -3, 0, 3 and 6 there is one negative storey, so numbering starts at -1 and gives
    // -1, 0, 1, 2. For 0 and 3 it gives 0, 1. For 2.5 and 5 it gives 1, 2. For -3 and 3 it gives
    // -1, 0.
    Arrays.sort(stos, STOREY_COMPARATOR);
    int i;
    boolean hasZeroElevation = false;
    int numberOfNegativeStoreys = 0;
    for (i = 0; i < stos.length; i++) {
      // This reads the bottomElevation property, which goes through BOTTOM_ELEVATION_CALCULATOR,
      // rather than reading the coordinate system directly.
      double myEle = stos[i].bottomElevation.getDoubleValue();
      if (myEle == 0.0) {
        hasZeroElevation = true;
      }
      if (myEle < 0.0) {
        numberOfNegativeStoreys++;
      }
    }
    int firstNumber = 1;
    // if there are basement storeys, lowest is -numberOfNegativeStoreys
    if (numberOfNegativeStoreys > 0) {
      firstNumber = 0 - (numberOfNegativeStoreys);
    } else if (hasZeroElevation) // no basement floors, starts at 0
    {
      firstNumber = 0;
    }
    for (i = 0; i < stos.length; i++) {
      if (stos[i].equals(this)) {
        return firstNumber;
      }
      firstNumber++;
    }
    // Reached only when this storey is not in the sorted list, for example when its building does
    // not list it as contained.
    return 0;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public String getDisplayName() {
    if (isDeleted()) {
      return "Deleted! :" + toString();
    }

    // The name wins unless it is empty or exactly "Undefined". This test is case-sensitive and
    // does not trim, unlike storeyName, so "undefined" or "  " is shown as it is. Without a usable
    // name, storeyName is used if the number has a value, and otherwise the class name followed by
    // the index.
    if (name.isValue() && !name.getStringValue().equals("") && !name.getStringValue().equals("Undefined")) {
      return getSubModelIndicator() + name.getStringValue();
    } else if (number.isValue()) {
      return getSubModelIndicator() + storeyName();
    } else {
      return getSubModelIndicator() + getLocalizedClassName() + "." + getIndex().getValue();
    }

  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public SortedSet<Item> getRelated(Enum<?> relationType) {
    // Each getRelated variant fills federated floors before delegating, so that super already sees
    // the relation set when it reads it. This one-argument form fills them regardless of
    // direction, while the other forms do so only for forward lookups.
    if (!isFederatedFloorPopulated() && UserDefinedRelations.FederatedFloors.equals(relationType)) {
      fillFederatedFloors();
    }
    return super.getRelated(relationType);
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public SortedSet<Item> getUserRelated(Enum<?> relationType, boolean forward) {
    if (forward && !isFederatedFloorPopulated() && UserDefinedRelations.FederatedFloors.equals(relationType)) {
      fillFederatedFloors();
    }
    return super.getUserRelated(relationType, forward);
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public <T extends Item> void getRelated(Enum<?> relationType, boolean forward,
      Class<T> entityClass, int depth, Set<T> result) {
    if (forward && !isFederatedFloorPopulated() && UserDefinedRelations.FederatedFloors.equals(relationType)) {
      fillFederatedFloors();
    }
    super.getRelated(relationType, forward, entityClass, depth, result);
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public <T extends Item> SortedSet<T> getRelated(Enum<?> relationType, boolean forward,
      Class<T> entityClass) {
    if (forward && !isFederatedFloorPopulated() && UserDefinedRelations.FederatedFloors.equals(relationType)) {
      fillFederatedFloors();
    }
    return super.getRelated(relationType, forward, entityClass);
  }

  private void fillFederatedFloors() {
    // The populated flag is set even when this storey is not the leading floor, so later lookups
    // on this storey never call the floor searcher again.
    if (LocationsPlugin.getInstance().getLogicalFloorSearcher().isLeadingFloor(this)) {
      LocationsPlugin.getInstance().getLogicalFloorSearcher().fillFloors();
    }
    setFederatedFloorPopulated(true);
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public void setFederatedFloorPopulated(boolean federatedFloorPopulated) {
    super.setFederatedFloorPopulated(federatedFloorPopulated);
  }

  /**
   * Gets floor area
   */
  private double areaGetValue() {
    /*
     * storey area is bottom area of all contained walls + area of all contained spaces that are
     * not space groups
     */
    SortedSet walls = getRelated(SContains.class, SWall.class);
    // Contained walls and spaces are fetched as raw sets and cast per element. Example: walls with
    // bottom areas 2.0 and 3.0, a space of 40.0 and a space group of 40.0 give 45.0, because the
    // group is skipped.
    SortedSet spaces = getRelated(SContains.class, SSpace.class);

    double total = 0.0;
    SWall item;
    SSpace sitem;

    for (Iterator ite = walls.iterator(); ite.hasNext();) {
      item = (SWall) ite.next();
      total += item.bottomArea.getDoubleValue();
    }

    for (Iterator ite = spaces.iterator(); ite.hasNext();) {
      sitem = (SSpace) ite.next();
      if (!sitem.isSpaceGroup()) {
        total += sitem.area.getDoubleValue();
      }
    }

    return total;
  }

  /**
   * Name of storey
   */
  public String storeyName() {
    String storeyName = name.getStringValue();
    // The fallback applies to null, blank (after trimming) or any case of "Undefined". For
    // example, a blank name with number -1 becomes the localized FLOOR text followed by " -1".
    if (storeyName == null || storeyName.trim().equals("") || storeyName.equalsIgnoreCase("Undefined")) {
      storeyName = Res.getString("FLOOR") + " " + number.getIntValue();
    }
    return storeyName;
  }

  protected double storeyHeightGetValue() {
    double thisElev = bottomElevation.getDoubleValue();
    double nextElev = thisElev;
    // The next storey is found by number + 1 (or by jumping over 0), so this result depends on
    // storey numbers already being computed.
    SBuildingStorey nextStorey = getNextStorey(true);

    if (nextStorey == null) {
      // Another way for storey height which does not depend on other
      // storeys
      @SuppressWarnings("unchecked")
      Class<SEntity>[][] topFloorClasses = new Class[][] {
          new Class[] {SSlab.class, SRoof.class, SWall.class, SSpace.class}, new Class[] {SEntity.class}};
      Collection<SEntity> comps = new HashSet<SEntity>();
      for (Class<SEntity>[] classes : topFloorClasses) {
        for (Class<SEntity> clazz : classes) {
          comps.addAll(getRelated(SContains.class, true, clazz));
        }
        if (comps.size() > 0) {
          Iterator<SEntity> iter = comps.iterator();
          while (iter.hasNext()) {
            SEntity entity = iter.next();
            double compTopElev = QtoUtils.getTopElevation(entity, false);
            if (compTopElev != 0.0) {
              nextElev = Math.max(nextElev, compTopElev);
            }
          }
        }
        if (nextElev > thisElev) {
          break;
        }
      }
    } else {
      nextElev = nextStorey.bottomElevation.getDoubleValue();
    }
    // Math.abs keeps the height non-negative even if the neighbour found by number lies below this
    // storey.
    return Math.abs(nextElev - thisElev);
  }

  /**
   * Receives a streamed object and reads all properties SERIALIZE.
   */
  @SuppressWarnings("cast")
  private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    // Properties are read by name. If a field is absent from the stream, gf.get returns the
    // default, leaving that property null.
    ObjectInputStream.GetField gf = ois.readFields();
    area = (DoubleProperty) gf.get("area", null);
    name = (StringProperty) gf.get("name", null);
    number = (IntegerProperty) gf.get("number", null);
    volume = (DoubleProperty) gf.get("volume", null);
    // height may be stored in an older field named z
    if (gf.getObjectStreamClass().getField("z") != null) {
      height = (DoubleProperty) gf.get("z", null);
    } else {
      height = (DoubleProperty) gf.get("height", null);
    }

    readRenamedFields(gf);
    // restore quantity types after loading
    initQuantityTypes();
  } // readObject()

  /**
   * comparator for storeys
   */
  public static Comparator<SBuildingStorey> STOREY_COMPARATOR = new Comparator<SBuildingStorey>() {
    // A null argument compares as equal to anything.
    public int compare(SBuildingStorey storey1, SBuildingStorey storey2) {
      if (storey1 == null || storey2 == null) {
        return 0;
      }
      // Elevations are compared exactly, so only storeys at the same elevation are ordered by name.
      int value =
          Double.compare(storey1.bottomElevation.getDoubleValue(), storey2.bottomElevation.getDoubleValue());
      if (value == 0) {
        String name1 = storey1.name.getStringValue();
        String name2 = storey2.name.getStringValue();
        // If either name is null, storeys at the same elevation stay equal.
        if (name1 != null && name2 != null) {
          value = name1.compareTo(name2);
        } // if

      }
      return value;
    } // compare()
  }; // STOREY_COMPARATOR

  /**
   * Gets next storey upwards or downwards depending on given parameter.
   * 
   * @param upwards if true, gets next storey upwards, otherwise downwards.
   * @return next storey or null, if not found.
   */
  public SBuildingStorey getNextStorey(boolean upwards) {
    // Example: for storey -1 searching upwards, number 0 is tried first. If no storey has number
    // 0, number 1 is tried next, so a numbering without a zeroth floor still links -1 to 1.
    int myNumber = number.getIntValue();
    int searchedNumber = myNumber - 1;
    if (upwards) {
      searchedNumber = myNumber + 1;
    }
    SBuildingStorey nextSto = null;
    // Only the first containing building is searched, matching on the stored number property of
    // its contained storeys.
    if (getRelated(SContains.class, false, SBuilding.class).size() > 0) {
      SBuilding build = getRelated(SContains.class, false, SBuilding.class).first();
      SBuildingStorey sto;
      for (Iterator ite = build.getRelated(SContains.class, true, SBuildingStorey.class).iterator(); ite.hasNext();) {
        sto = (SBuildingStorey) ite.next();
        if (sto.number.getIntValue() == searchedNumber) {
          nextSto = sto;
          break;
        }
      }
      if (nextSto == null && searchedNumber == 0) // may have to jump 0th
      // floor
      {
        if (upwards) {
          searchedNumber = 1;
        } else {
          searchedNumber = -1;
        }
        for (Iterator ite = build.getRelated(SContains.class, true, SBuildingStorey.class).iterator(); ite.hasNext();) {
          sto = (SBuildingStorey) ite.next();
          if (sto.number.getIntValue() == searchedNumber) {
            nextSto = sto;
            break;
          }
        }
      }
    } else {
      // If there is no building, the whole model is searched by the number property, with the
      // same step over 0.
      SModel model = (SModel) getModel();
      PropertyValueEqualsFilter filter =
          new PropertyValueEqualsFilter("number", new Integer(searchedNumber), true);
      Object found = model.find(SBuildingStorey.class, filter);
      if (found != null) {
        nextSto = (SBuildingStorey) found;
      }
      if (nextSto == null && searchedNumber == 0) // may have to jump 0th
      // floor
      {
        if (upwards) {
          searchedNumber = 1;
        } else {
          searchedNumber = -1;
        }
        filter = new PropertyValueEqualsFilter("number", new Integer(searchedNumber), true);
        found = model.find(SBuildingStorey.class, filter);
        if (found != null) {
          nextSto = (SBuildingStorey) found;
        }
      }
    }

    return nextSto;
  }

  /**
   * Created lazily on the first call to getBuildingStoreyComparator and then shared by all
   * callers.
   */
  private static Comparator buildingStoreyComparator = null;

  /**
   * Get comparator for comparing building storeys by number in model
   * 
   * @return comparator for comparing two building storeys
   */
  public static Comparator getBuildingStoreyComparator() {
    if (buildingStoreyComparator == null) {
      buildingStoreyComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
          // Nulls sort first, storeys sort by ascending number, and any other pair is ordered by
          // toString.
          if (o1 == o2) {
            return 0;
          } else if (o1 == null) {
            return -1;
          } else if (o2 == null) {
            return 1;
          } else if (o1 instanceof SBuildingStorey && o2 instanceof SBuildingStorey) {
            // compare by number property
            SBuildingStorey s1 = (SBuildingStorey) o1;
            SBuildingStorey s2 = (SBuildingStorey) o2;
            return s1.number.getIntValue() - s2.number.getIntValue();
          } else {
            // if the objects are not building storeys, compare
            // by their string names
            return o1.toString().compareTo(o2.toString());
          }
        }
      };
    }
    return buildingStoreyComparator;
  }
}
