/*
 * Declares the column layout expected when presentation data is imported from an external table.
 * Each PresentationColumnKey pairs its constant name, used as display name, with a reference name
 * for matching. ALL_REQUIREMENTS lists one string column per key, with source positions 0 to 17 in
 * enum order. Each instance takes a sequence number from a static counter when it is built, and
 * equality compares only that number.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.saf.plugins.externaldataplugin.ColumnDataTypes;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DefaultColumnReference;
import com.renlerex.saf.plugins.unitsettingplugin.UnitType;

/**
 * Presentation data source requirement.
 */
public class PresentationDataSourceRequirement extends DataSourceRequirement {
    private static final long serialVersionUID = 1L;


    /**
     * This enum is used for referencing columns when importing data.
     */
    static public enum PresentationColumnKey {
        /**
         * Enum order matches the source column numbers in ALL_REQUIREMENTS. The importer reads
         * SLIDE_ID as the presentation's tracking-ID prefix and locates every column by these
         * constant names.
         */
        PRESENTATION_NAME("Name"),
        SLIDE_ID("Prefix"),
        SLIDE_TITLE("Title"),
        SLIDE_DESCRIPTION("Description"),
        SLIDE_STATUS("Status"),
        SLIDE_BCF_STATUS("BCF Status"),
        SLIDE_STAGE("Stage"),
        SLIDE_DUE_DATE("Due Date"),
        SLIDE_RESPONSIBILITIES("Responsibilities"),
        SLIDE_LABELS("Labels"),
        SLIDE_COMMENT("Comment"),
        SLIDE_AUTHOR("Author"),
        SLIDE_TIME("Creation Date"),
        /**
         * EMPTY_1 to EMPTY_5 are placeholder keys for source columns 13 to 17; the import code
         * does not read them.
         */
        EMPTY_1("Empty 1"),
        EMPTY_2("Empty 2"),
        EMPTY_3("Empty 3"),
        EMPTY_4("Empty 4"),
        EMPTY_5("Empty 5");

        /** The reference name used for matching the column. */
        private String refName;

        private PresentationColumnKey(String refName) {
            this.refName = refName;
        }

        public String getRefName() {
            return refName;
        }

        /**
         * Returns the constant name, for example SLIDE_TITLE, rather than the reference name, and
         * this becomes the column reference's display name.
         */
        public String getDisplayName() {
            return name();
        }
    }

    /**
     * The column reference holding the key for each column.
     */
    public static class PresentationColumnReference extends DefaultColumnReference {
       private static final long serialVersionUID = 1L;
        /**
         * Passes getDisplayName and getRefName to the parent in that order; for SLIDE_ID these are
         * SLIDE_ID and Prefix.
         */
        public PresentationColumnReference(ColumnDataTypes dataType, PresentationColumnKey key, int sourceColumn, UnitType sourceColumnType) {
            super(dataType, key.getDisplayName(), key.getRefName(), sourceColumn, sourceColumnType);
        }
    }

    /**
     * Every column here is a STRING with a null unit type. Source column numbers run 0 to 17 in
     * the same order as the enum constants.
     */
    public static final PresentationDataSourceRequirement ALL_REQUIREMENTS = new PresentationDataSourceRequirement(
        new ColumnReference[] {
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.PRESENTATION_NAME, 0, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_ID, 1, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_TITLE, 2, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_DESCRIPTION, 3, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_STATUS, 4, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_BCF_STATUS, 5, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_STAGE, 6, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_DUE_DATE, 7, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_RESPONSIBILITIES, 8, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_LABELS, 9, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_COMMENT, 10, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_AUTHOR, 11, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.SLIDE_TIME, 12, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.EMPTY_1, 13, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.EMPTY_2, 14, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.EMPTY_3, 15, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.EMPTY_4, 16, null),
                new PresentationColumnReference(ColumnDataTypes.STRING, PresentationColumnKey.EMPTY_5, 17, null)
        },
        "Column Requirements",
        "Column Requirements");

    /**
     * Two requirements are equal only when they carry the same index number, whatever their
     * columns or names.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PresentationDataSourceRequirement) {
            return ((PresentationDataSourceRequirement) o).index == this.index;
        }
        return false;
    }

    protected PresentationDataSourceRequirement(ColumnReference[] columnReferences, String displayName, String referenceName) {
        super(columnReferences, displayName, referenceName);
        // The field's own initializer runs before this body, so this assignment is the one that
        // sticks. The post-increment gives this instance the counter's current value and then
        // advances the counter by one.
        this.index = currentIndex++;
    }

    private int index = 0;
    /**
     * Counter shared by all instances that hands out index values.
     */
    private static int currentIndex = 0;

}
