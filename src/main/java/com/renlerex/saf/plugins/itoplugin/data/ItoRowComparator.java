/*
 * Orders rows by comparing their cell values column by column, from a starting column to the last
 * column in the settings. The first column whose two values differ decides the result, and later
 * columns only break ties. Each column's ascending flag sets the sign of the result, and also
 * where empty cells go. Values are compared by rules that depend on their type, and the method
 * returns 0 only when every compared column is equal.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SSpace;

import java.util.Comparator;

/**
 * Class for comparing two rows
 */
final class ItoRowComparator implements Comparator<ItoRow> {
    /**
     * Supplies the column list and each column's ascending flag, read fresh on every compare call.
     */
    private final ItoSettings settings;
    /**
     * Columns before this index are ignored, so rows that differ only there compare as equal.
     */
    private final int startingColumn;

    /**
     * Construct comparator for rows from 0 to last column.
     *
     * @param setting
     */
    ItoRowComparator(final ItoSettings setting) {
        this(setting, 0);
    }

    /**
     * Construct comparator for rows starting from given column.
     *
     * @param setting
     * @param startingColumn
     */
    ItoRowComparator(final ItoSettings setting, final int startingColumn) {
        settings = setting;
        this.startingColumn = startingColumn;
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final ItoRow row1, final ItoRow row2) {
        // Stays 0 when every compared column matches, or when the loop does not run because
        // startingColumn is at or past the column count.
        int value = 0;
        // compare order is by column ordering
        for (int i = startingColumn; i < settings.getColumns().size(); i++) {
            ItoColumn column = settings.getColumns().get(i);

            Object v1 = row1.getValue(i);
            Object v2 = row2.getValue(i);

            if (v1 == v2) {
                continue; // Both values are null or reference same object
            }

            // Null ordering is also reversed for descending columns
            if (v1 == null) {
                // With an ascending column, null against "A" gives 1, so empty cells sort last;
                // with a descending column they sort first.
                value = column.isAscending() ? 1 : -1;
                break;
            }

            if (v2 == null) {
                value = column.isAscending() ? -1 : 1;
                break;
            }

            // Unify classes for comparing
            if (v1.getClass() != v2.getClass()) {
                v1 = v1.toString();
                v2 = v2.toString();
            }

            // At this point both values share one class, so casting v2 the same way as v1 cannot
            // fail.
            if (v1 instanceof Class) {
                String s1 = SEntity.getLocalizedClassName((Class<?>) v1);
                String s2 = SEntity.getLocalizedClassName((Class<?>) v2);
                value = s1.compareTo(s2);
            } else if (v1 instanceof SBuildingStorey) {
                SBuildingStorey f1 = (SBuildingStorey) v1;
                SBuildingStorey f2 = (SBuildingStorey) v2;
                value = SBuildingStorey.STOREY_COMPARATOR.compare(f1, f2);
            } else if (v1 instanceof SSpace) {
                // Spaces are compared by their number, and by display name when the number is null
                // or empty.
                String s1 = ((SSpace) v1).spaceNumber.getStringValue();
                if (s1 == null || s1.length() == 0) {
                    s1 = ((SSpace) v1).getDisplayName();
                }
                String s2 = ((SSpace) v2).spaceNumber.getStringValue();
                if (s2 == null || s2.length() == 0) {
                    s2 = ((SSpace) v2).getDisplayName();
                }
                value = s1.compareTo(s2);
            } else if (v1 instanceof Item) {
                String s1 = ((Item) v1).getDisplayName();
                String s2 = ((Item) v2).getDisplayName();
                value = s1.compareTo(s2);
            } else if (v1 instanceof Comparable<?>) {
                Comparable<Object> c1 = (Comparable) v1;
                Comparable<Object> c2 = (Comparable) v2;
                value = c1.compareTo(c2);
            } else {
                value = v1.toString().compareTo(v2.toString());
            }

            // Equal values move on to the next column; a difference is negated for a descending
            // column and ends the loop.
            if (value == 0) {
                continue;
            } else {
                if (!column.isAscending()) {
                    value = -value;
                }
                break;
            }
        }
        return value;
    }
}
