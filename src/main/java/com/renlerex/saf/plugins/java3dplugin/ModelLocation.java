/*
 * Groups model data into spatial clusters and ranks them by how many items each holds.
 * findSortedLocations puts each valid item's box centre into a grid cell a million units wide. It
 * then merges clusters whose boxes intersect until none do, and sorts the result with the most
 * items first. Each ModelLocation keeps a combined box, a total count, and a per-model Count
 * holding that model's own box and item count; add and combine update all three together. An empty
 * result is replaced by one fixed-size dummy location.
 */
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.renlerex.construction.SModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

public final class ModelLocation implements Comparable<ModelLocation>
{
    /**
     * Items whose box is at least this large along its longest axis are left out of the first
     * grouping pass.
     */
    private static final double ZOOM_OBJECT_SIZE_LIMIT = 5000000;

    /**
     * Per-model tally within one location; two are equal when they refer to the same SModel
     * instance, and they order by descending count.
     */
    public static final class Count implements Comparable<Count>
    {
        private int count = 0;
        private final SModel model;
        private final Box box = new Box();

        private Count(SModel model)
        {
            this.model = model;
        }

        public Count(Count other)
        {
            this.model = other.model;
            this.box.set(other.box);
            this.count = other.count;
        }
        
        @Override
        public int hashCode()
        {
            return this.model.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof Count && ((Count)obj).model == this.model;
        }

        @Override
        public int compareTo(Count other)
        {
            // Subtracting this from other puts larger counts first, so counts 3 and 7 sort as 7,
            // 3.
            return other.count - this.count;
        }

        public SModel getModel()
        {
            return this.model;
        }

        public int getCount()
        {
            return this.count;
        }
        
        public void getBoundingBox(Tuple3d lower, Tuple3d upper)
        {
            this.box.get(lower, upper);
        }
    }

    private int totalCount = 0;
    private final Box box = new Box();
    private final HashMap<SModel, Count> countMap = new HashMap<SModel, Count>();
    /**
     * Sorted snapshot of countMap, built lazily by getCounts.
     */
    private Count[] counts = null;

    void add(ModelLocationData data)
    {
        SModel model = (SModel)data.getModel();
        Count count = this.countMap.get(model);
        if (count == null)
        {
            count = new Count(model);
            this.countMap.put(model, count);
        }
        // Both the location box and the model's own box grow by the item's box, so the location
        // box encloses every per-model box.
        this.box.combine(data.getBox());
        count.box.combine(data.getBox());
        ++count.count;
        ++this.totalCount;
    }
    
    public boolean isInside(Tuple3d point)
    {
        return this.box.intersect(point);
    }

    boolean intersects(ModelLocation other)
    {
        return this.box.intersect(other.box);
    }

    void combine(ModelLocation other)
    {
        // Merging adds other's totals and boxes into this one, sums counts for models present in
        // both, and adds new Counts for the rest; other is left unchanged.
        this.totalCount += other.totalCount;
        this.box.combine(other.box);
        for (Count otherCount : other.countMap.values())
        {
            SModel model = otherCount.model;
            Count count = this.countMap.get(model);
            if (count == null)
            {
                count = new Count(model);
                this.countMap.put(model, count);
            }
            count.count += otherCount.count;
            count.box.combine(otherCount.box);
        }
    }

    public Box getBox()
    {
        return this.box;
    }

    public void getCenter(Tuple3d center)
    {
        this.box.getCenter(center);
    }

    public Point3d getCenter()
    {
        Point3d point = new Point3d();
        this.box.getCenter(point);
        return point;
    }

    public void getBoundingBox(Tuple3d lower, Tuple3d upper)
    {
        this.box.get(lower, upper);
    }

    public Count[] getCounts()
    {
        // Built and sorted on the first call, and the same array is returned on later calls.
        if (this.counts == null)
        {
            Collection<Count> values = this.countMap.values();
            this.counts = values.toArray(new Count[values.size()]);
            Arrays.sort(this.counts);
        }
        return this.counts;
    }

    public int getCount()
    {
        return this.totalCount;
    }

    @Override
    public int compareTo(ModelLocation other)
    {
        return other.totalCount - this.totalCount;
    }

    static ModelLocation createDummy()
    {
        ModelLocation dummy = new ModelLocation();
        dummy.box.set(new Point3d(-100000.0, -100000.0, -100000.0), 
            new Point3d(100000.0, 100000.0, 100000.0));
        // The counts array is set directly because the dummy has no countMap entries and no items.
        dummy.counts = new Count[0];
        return dummy;
    }

    public static ModelLocation[] findSortedLocations(Collection<? extends ModelLocationData> treeData)
    {
        HashMap<Point3d, ModelLocation> map = new HashMap<Point3d, ModelLocation>();
        populateLocationMap(treeData, ZOOM_OBJECT_SIZE_LIMIT, map);
        // If every valid item was too large, a second pass without the size limit still produces
        // locations.
        if (map.isEmpty())
        {
            populateLocationMap(treeData, Double.MAX_VALUE, map);
        }
        
        ArrayList<ModelLocation> locations = new ArrayList<ModelLocation>(map.values());
        int nNulls = 0;

        // Merging grows li's box, so a pair checked earlier in a pass may intersect afterwards;
        // passes repeat until one makes no merge.
        boolean combined = true;
        while (combined)
        {
            combined = false;
            for (int i = 0; i < locations.size(); ++i)
            {
                ModelLocation li = locations.get(i);
                if (li != null)
                {
                    for (int j = i + 1; j < locations.size(); ++j)
                    {
                        ModelLocation lj = locations.get(j);
                        if (lj != null && li.intersects(lj))
                        {
                            li.combine(lj);
                            // Merged entries become null instead of being removed so that indices
                            // i and j stay valid; nNulls sizes the result array.
                            locations.set(j, null);
                            ++nNulls;
                            combined = true;
                        }
                    }
                }
            }
        }

        ModelLocation[] result = new ModelLocation[locations.size() - nNulls];
        for (int i = 0, j = 0; i < locations.size(); ++i)
        {
            ModelLocation location = locations.get(i);
            if (location != null)
            {
                result[j++] = location;
            }
        }

        // Sorted by total count, largest first.
        Arrays.sort(result);
        
        // NOTE. dummy always required!
        if (result.length == 0)
        {
            result = new ModelLocation[] { ModelLocation.createDummy() };
        }

        return result;
    }

    private static void populateLocationMap(Collection<? extends ModelLocationData> treeData, double sizeLimit, HashMap<Point3d, ModelLocation> map)
    {
        // One mutable key is reused for lookups; put stores a copy because the key changes for the
        // next item, and a HashMap key must not change after insertion.
        Point3d key = new Point3d();
        for (ModelLocationData data : treeData)
        {
            if (data.isValid() && data.getBox().sizeLinf() < sizeLimit)
            {
                data.getBox().getCenter(key);
                // Scaling by 0.000001 and truncating maps centres into cells a million units wide;
                // a centre at (2500000, 300000, -400000) becomes key (2, 0, 0), since truncation
                // goes toward zero and -0.4 becomes 0.
                key.scale(0.000001);
                key.set((long)key.x, (long)key.y, (long)key.z);
                ModelLocation location = map.get(key);
                if (location == null)
                {
                    location = new ModelLocation();
                    map.put(new Point3d(key), location);
                }
                location.add(data);
            }
        }
    }
}
