/*
 * Base for locatable elements. It adds bottom and top elevation properties with calculators, and
 * maps the user-defined NearestSpaces relation onto SRelatesToSpaces relations. Nearest spaces and
 * the federated floor are filled lazily: the first forward SRelatesToSpaces query calls
 * fillNearestSpaces, and the first backward FederatedFloors query calls fillFederatedFloor. Flags
 * record both fills, are saved with the object and are cleared by the reset methods.
 * SRelatesToSpaces results are adjusted by user-related and user-unrelated NearestSpaces entries.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SRelatesToSpaces;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.locationsplugin.LocationsPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

/**
 * <p>
 * SProduct contains the shared properties of savable objects that can be
 * located.</p>
 *
 */
public class SProduct extends SEntity {

    static final long serialVersionUID = 3569205047338433085L;

    public SProduct() {
        initQuantityTypes();
    }

    private void initQuantityTypes() {
        bottomElevation.setQuantityType(1);
        topElevation.setQuantityType(1);
    }

    @Override
    public SortedSet<Item> getRelated(Enum<?> relationType) {
        // NearestSpaces is answered from SRelatesToSpaces relations, not from entries stored under
        // its own enum.
        if (UserDefinedRelations.NearestSpaces.equals(relationType)) {
            return getRelated(SRelatesToSpaces.class);
        }
        return super.getRelated(relationType);
    }

    @Override
    public SortedSet<Item> getRelated(Enum<?> relationType, boolean forward) {
        if (UserDefinedRelations.NearestSpaces.equals(relationType)) {
            return getRelated(SRelatesToSpaces.class, forward);
        } else if (!forward && UserDefinedRelations.FederatedFloors.equals(relationType)) {
            if (!isFederatedFloorPopulated()) {
                fillFederatedFloor();
            }
        }

        return super.getRelated(relationType, forward);
    }

    @Override
    public <T extends Item> SortedSet<T> getRelated(
            Enum<?> relationType,
            boolean forward,
            Class<T> entityClass) {
        if (UserDefinedRelations.NearestSpaces.equals(relationType)) {
            return getRelated(SRelatesToSpaces.class, forward, entityClass);
        } else if (!forward && UserDefinedRelations.FederatedFloors.equals(relationType)) {
            if (!isFederatedFloorPopulated()) {
                fillFederatedFloor();
            }
        }
        return super.getRelated(relationType, forward, entityClass);
    }

    private void fillFederatedFloor() {
        // Buildings and sites are never related to a logical floor, but the flag below is still
        // set so the check is not repeated.
        if (!(this instanceof SBuilding) && !(this instanceof SSite)) {
            SBuildingStorey floor = LocationsPlugin.getInstance().getLogicalFloorSearcher().getLogicalFloor(this);
            if (floor != null) {
                // The floor relates to this product, so the link is backward from here, which is
                // the direction that triggers the fill.
                floor.relate(UserDefinedRelations.FederatedFloors, this);
            }
        }
        this.federatedFloorPopulated = true;
    }

    @Override
    public void relate(Enum<?> relationType, Item related) {
        if (UserDefinedRelations.NearestSpaces.equals(relationType)) {
            // A relation added under NearestSpaces is stored as an SRelatesToSpaces relation.
            relate(SRelatesToSpaces.class, related);
        } else {
            super.relate(relationType, related);
        }
    }

    @Override
    public void userRelate(Enum<?> relationType, Item related) {
        if (UserDefinedRelations.NearestSpaces.equals(relationType)) {
            // If the item is already related through SRelatesToSpaces, no user relation is
            // recorded, so the same space is not added twice.
            if (getRelated(SRelatesToSpaces.class).contains(related)) {
                return;
            }
        }
        super.userRelate(relationType, related);
    }

    @Override
    public <T extends Item> SortedSet<T> getRelated(
            Class<? extends Relation> relationClass,
            boolean forward) {
        boolean isRelatesToSpaces = SRelatesToSpaces.class.equals(relationClass);
        SortedSet<T> related;
        // Filling happens only for a forward SRelatesToSpaces query that has not been filled yet.
        // Backward queries never trigger it.
        if (forward && !isPopulatedNearestSpaces() && isRelatesToSpaces) {
            fillNearestSpaces();
            related = super.getRelated(relationClass, forward);
        } else {
            related = super.getRelated(relationClass, forward);
        }
        if (isRelatesToSpaces) {
            // User adjustments are applied in both directions, every time, whether or not a fill
            // just happened.
            applyUserRelatedToNearestSpaces(related, forward);
        }
        return related;
    }

    private void applyUserRelatedToNearestSpaces(Collection related, boolean forward) {
        // Uses super to read the raw NearestSpaces entries. The overridden getRelated would route
        // back to SRelatesToSpaces and recurse without end.
        SortedSet userRelated = super.getRelated(UserDefinedRelations.NearestSpaces, forward);
        SortedSet userUnrelated = super.getUserUnrelated(UserDefinedRelations.NearestSpaces, forward);
        // Additions are applied before removals, so an item marked user-unrelated is dropped even
        // if it is also user-related. Example: {A, B} plus user-related {C} minus unrelated {B}
        // gives {A, C}.
        related.addAll(userRelated);
        related.removeAll(userUnrelated);
    }

    @Override
    public <T extends Item> void getRelated(
            Enum<?> relationType,
            boolean forward,
            Class<T> entityClass,
            int depth,
            Set<T> result) {
        if (UserDefinedRelations.NearestSpaces.equals(relationType)) {
            // Recursive NearestSpaces queries are sent to the relation-class version below, which
            // handles SRelatesToSpaces.
            getRelated(SRelatesToSpaces.class, forward, entityClass, depth, result);
        } else if (!forward && UserDefinedRelations.FederatedFloors.equals(relationType)) {
            if (!isFederatedFloorPopulated()) {
                fillFederatedFloor();
            }
            super.getRelated(relationType, forward, entityClass, depth, result);
        } else {
            super.getRelated(relationType, forward, entityClass, depth, result);
        }
    }

    @Override
    public <T extends Item> void getRelated(
            Class<? extends Relation> relationClass,
            boolean forward,
            Class<T> entityClass,
            int depth,
            Set<T> result) {
        boolean isRelatesToSpacesRelation = SRelatesToSpaces.class.equals(relationClass);
        if (forward && !isPopulatedNearestSpaces() && isRelatesToSpacesRelation) {
            fillNearestSpaces();
        }
        if (isRelatesToSpacesRelation) {
            // SRelatesToSpaces is walked by this class's own traversal, so the fill and user
            // adjustments apply at each level.
            getRecursiveRelatesToSpacesRelated(forward, entityClass, depth, result);
        } else {
            super.getRelated(relationClass, forward, entityClass, depth, result);
        }
    }

    protected <T extends Item> void getRecursiveRelatesToSpacesRelated(
            boolean forward,
            Class<T> entityClass,
            int depth,
            Set<T> result) {
        // Depth limits the levels: 0 returns nothing and 1 returns only direct relations. Only
        // SProduct items are added and followed. An item already in result makes add return false,
        // so cycles are not walked again.
        if (depth > 0) {
            SortedSet<T> related = getRelated(SRelatesToSpaces.class, forward, entityClass);
            for (Item item : related) {
                if (item instanceof SProduct && result.add((T) item)) {
                    ((SProduct) item).getRecursiveRelatesToSpacesRelated(
                            forward,
                            entityClass,
                            depth - 1,
                            result);
                }
            }
        }
    }

    public void resetNearestSpaces() {
        // Clearing the flag after the relations are removed makes the next forward query fill
        // again.
        unrelateAll(SRelatesToSpaces.class);
        nearestSpacesPopulated = false;
    }

    public void resetLogicalFloors() {
        // Runs only once the floor has been filled. The getRelated call below therefore cannot
        // start a new lazy fill while links are being removed.
        if (federatedFloorPopulated) {
            SortedSet<Item> related = getRelated(UserDefinedRelations.FederatedFloors, false);
            for (Item item : related) {
                // Links stored on the floor side are removed through each floor. Forward links
                // from this product are removed next.
                item.unrelate(UserDefinedRelations.FederatedFloors, this);
            }

            SortedSet<Item> forward = getRelated(UserDefinedRelations.FederatedFloors, true);
            for (Item item : forward) {
                this.unrelate(UserDefinedRelations.FederatedFloors, item);
            }
        }
        // Cleared even when nothing was filled, so the next backward FederatedFloors query looks
        // the floor up again.
        this.federatedFloorPopulated = false;
    }

    /**
     * Flag for nearest spaces calculation.
     */
    private boolean nearestSpacesPopulated = false;
    /**
     * True once fillFederatedFloor has run. It is saved with the object and cleared by
     * resetLogicalFloors.
     */
    private boolean federatedFloorPopulated = false;

    /**
     * Set nearest space relations populated flag.
     *
     * @param populated Flag to be set.
     */
    /*package*/
    void setNearestSpacesPopulated(boolean populated) {
        nearestSpacesPopulated = populated;
    }

    /**
     * Checks populated status for SRelatesToSpaces relations for this entity.
     *
     * @return The populated status.
     */
    public boolean isPopulatedNearestSpaces() {
        return nearestSpacesPopulated;
    }

    /**
     * Helper method for filling the space relations. Uses locations plugin to
     * calculate the nearest spaces and relates them to this entity.
     */
    protected void fillNearestSpaces() {
        Collection<SSpace> nearSpaces = LocationsPlugin.getInstance().getNearSpaces(this);
        if (!nearSpaces.isEmpty()) {
            for (SSpace space : nearSpaces) {
                relate(SRelatesToSpaces.class, space);
            }
        }
        // Set even when no spaces are found, so an empty result is not computed again.
        nearestSpacesPopulated = true;
    }

    public boolean isFederatedFloorPopulated() {
        return federatedFloorPopulated;
    }

    /*package*/
    void setFederatedFloorPopulated(boolean federatedFloorPopulated) {
        this.federatedFloorPopulated = federatedFloorPopulated;
    }

    /**
     * Read by name in readObject, and null when the stream has no such field.
     */
    public String bimToolId = null;

    /**
     * Both elevations are recreated if null, in readObject and in setCalculators, before
     * calculators or quantity types touch them.
     */
    public DoubleProperty bottomElevation = new DoubleProperty(this);
    public DoubleProperty topElevation = new DoubleProperty(this);

    private static final IDoubleCalculator BOTTOM_ELEVATION_CALCULATOR = new IDoubleCalculator() {

        @Override
        public double calculateValue(IComponent component) {
            return QtoUtils.getBottomElevation(((SProduct) component), true);
        }
    };

    private static final IDoubleCalculator TOP_ELEVATION_CALCULATOR = new IDoubleCalculator() {

        @Override
        public double calculateValue(IComponent component) {
            return QtoUtils.getTopElevation(((SProduct) component), true);
        }
    };

    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        ObjectInputStream.GetField gf = ois.readFields();

        // Old streams can carry cadComponentID. Its value is copied into the label only when it is
        // non-empty and the label has no value yet.
        if (gf.getObjectStreamClass().getField("cadComponentID") != null) {
            StringProperty cadComponentID = (StringProperty) gf.get("cadComponentID", null);
            if (cadComponentID != null) {
                String cadId = cadComponentID.getStringValue();
                if ((cadId != null) && (cadId.length() > 0) && label.checkValue() == null) {
                    label.setValue(cadId);
                }
            }
        }

        // Field initializers do not run during deserialization, so the default passed here is
        // null. The null check comes after readRenamedFields, so a missing value from either field
        // name still ends with a fresh property.
        this.bottomElevation = (DoubleProperty) gf.get("bottomElevation", this.bottomElevation);
        readRenamedFields(gf);
        if (this.bottomElevation == null) {
            this.bottomElevation = new DoubleProperty(this);
        }
        this.topElevation = (DoubleProperty) gf.get("topElevation", this.topElevation);
        if (this.topElevation == null) {
            this.topElevation = new DoubleProperty(this);
        }

        this.bimToolId = (String) gf.get("bimToolId", (String) null);

        // Both flags default to false, so older objects fill their relations lazily again.
        this.nearestSpacesPopulated = gf.get("nearestSpacesPopulated", false);
        this.federatedFloorPopulated = gf.get("federatedFloorPopulated", false);
        initQuantityTypes();
    }

    private void writeObject(
            ObjectOutputStream stream)
            throws IOException {
        // References are kept so that properties skipped for writing can be nulled for
        // defaultWriteObject. The finally block restores them even when writing throws.
        DoubleProperty tmpBottomElevation = this.bottomElevation;
        DoubleProperty tmpTopElevation = this.topElevation;

        if (!shouldWriteProperty(this.bottomElevation)) {
            this.bottomElevation = null;
        }
        if (!shouldWriteProperty(this.topElevation)) {
            this.topElevation = null;
        }

        try {
            stream.defaultWriteObject();
        } finally {
            this.bottomElevation = tmpBottomElevation;
            this.topElevation = tmpTopElevation;
        }
    }

    @Override
    public void setCalculators() {
        super.setCalculators();
        // Properties left null by writeObject or by an older stream are recreated before
        // calculators are attached.
        if (this.bottomElevation == null) {
            this.bottomElevation = new DoubleProperty(this);
        }
        if (this.topElevation == null) {
            this.topElevation = new DoubleProperty(this);
        }

        this.bottomElevation.setDoubleCalculator(BOTTOM_ELEVATION_CALCULATOR);
        this.topElevation.setDoubleCalculator(TOP_ELEVATION_CALCULATOR);
    }

    /**
     * Handles fields renamed since older save files: a stored
     * "comparativeElevation" value is read into bottomElevation. Returns true
     * if modifications were made.
     */
    protected boolean readRenamedFields(ObjectInputStream.GetField gf)
            throws IOException {
        // Returns true only when the old comparativeElevation field is present; readObject ignores
        // the result.
        boolean change = false;
        ObjectStreamClass osc = gf.getObjectStreamClass();
        if (osc.getField("comparativeElevation") != null) {
            this.bottomElevation = (DoubleProperty) gf.get("comparativeElevation", this.bottomElevation);
            change = true;
        }

        return change;
    }
}
