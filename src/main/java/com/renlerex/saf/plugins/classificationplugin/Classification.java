/*
 * Holds one classification scheme as a model entity. It keeps a rule table whose rows hold one
 * value per classification column followed by a name and a color, a table of default names with
 * colors, and a map from names to the ClassificationReference objects that link entities through
 * Classifies relations. apply() takes the current model's entities that pass the filters, groups
 * them by their column values, picks one name per group with the FirstMatch, BestMatch or
 * AllMatching method, relates each entity to a reference of that name, and then re-applies other
 * classifications that point at this one. The inner Swing table models edit the rule rows and
 * default names in place and set isModified when they change them. Custom readObject and
 * writeObject map fields to and from older stream layouts, and transient members are rebuilt
 * lazily because deserialization leaves them null.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SOccupant;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SZone;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.ui.ModifiableTableModel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationDatePickerCellEditor;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationListModel;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationTableCellEditor;
import com.renlerex.saf.plugins.classificationplugin.ui.MultiClassificationTableCellEditor;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.externaldataplugin.ColumnDataTypes;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.DefaultColumnReference;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.sai.pmi.Savable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * An Entity that is also its own ClassificationSource and a Savable document; the annotation
 * suppresses deprecation warnings such as those from the deprecated classes and disciplines fields
 * that readObject and writeObject still use.
 */
@SuppressWarnings("deprecation")
public class Classification extends Entity implements ClassificationSource, Savable {

    /**
     * Fixed stream identity for Java serialization; changing it makes previously saved
     * classifications fail to deserialize.
     */
    private static final long serialVersionUID = 8557647686687364782L;

    /**
     * Mid-gray material returned by getMaterialInfo for a null or empty name, so unclassified
     * entities still get a color.
     */
    private static final MaterialInfo UNCLASSIEFIED_MATERIAL_INFO =
        new MaterialInfo(0.5f, 0.5f, 0.5f, 0, 0);

    public static final String UNCLASSIFIED = ClassificationReference.UNCLASSIFIED.getName();

    /**
     * Analytics event under which apply() reports how many milliseconds a full apply, including
     * the cascade to referring classifications, took.
     */
    private static final String DURATION_EVENT_NAME = "CLASSIFICATION_APPLY_DURATION";

    /**
     * Orders classifications by localized display name, with null sorting before any
     * classification and identical instances comparing equal.
     */
    public final static Comparator<Classification> COMPARATOR = new Comparator<Classification>() {

        @Override
        public int compare(Classification c1, Classification c2) {
            if (c1 == c2) {
                return 0;
            }
            // Null handling comes first so compare never calls getLocalizedName on a null
            // argument.
            if (c1 == null) {
                return -1;
            } else if (c2 == null) {
                return 1;
            }

            return c1.getLocalizedName().compareTo(c2.getLocalizedName());
        }
    };

    /**
     * FirstMatch takes the name of the first matching rule row, BestMatch the matching row with
     * the highest summed column complexity, and AllMatching joins the names of every matching row.
     * The ordinal is what gets persisted, so reordering these constants changes the meaning of
     * stored classifications.
     */
    public enum ClassificationMethod {
        FirstMatch, BestMatch, AllMatching
    }

    /**
     * Column order defines the first entries of every data row: classify, fillColumnValues and the
     * table model all index row cells by column position, so any change here must be mirrored in
     * every row, as addColumn, removeColumn and swapColumns do.
     */
    protected ArrayList<ClassificationColumn> classificationColumns = new ArrayList<>();
    /**
     * Encodes the stored sort as 0 for none, column index plus one for ascending, and its negation
     * for descending; for example setSortOrder(2, DESCENDING) stores -3, which getSortColumn turns
     * back into 2.
     */
    protected int classifiedSortOrder = 0;
    protected String name;
    protected String description = "";

    private String source;
    private String edition;
    private String delimiter;

    /**
     * Rule rows: one cell per classification column, then the classification name, then a
     * MaterialInfo color; row order decides which row wins under FirstMatch and BestMatch ties.
     */
    protected Vector<Vector<Object>> data;
    /**
     * Two-cell rows of name and color; built lazily by getDefaultData from data and references
     * when null.
     */
    private Vector<Vector<Object>> defaultData;

    /**
     * Cache from name to color derived from defaultData; code that replaces default rows or colors
     * sets it to null so the next lookup rebuilds it.
     */
    private transient HashMap<String, MaterialInfo> classificationNameToMaterialInfoMap;

    private boolean showUnclassified;

    private boolean imported = false;

    private transient String[] localizedDefaultClassification = null;
    private transient File file = null;

    /**
     * Index from name to references. In multi-name mode a reference is listed under its full name
     * and under each part name, so one reference can sit in several lists;
     * getClassificationReferences removes those duplicates.
     */
    private HashMap<String, ArrayList<ClassificationReference>> references =
        new HashMap<>(101);
    /**
     * Transient, so deserialization leaves both models null; always reach them through
     * getTableModel and getDefaultNamesTableModel, which recreate them.
     */
    private transient ClassificationTableModel tableModel = new ClassificationTableModel();
    private transient DefaultNamesTableModel defaultNamesTableModel = new DefaultNamesTableModel();

    /**
     * Cached TotalFilter built from filters on first use; setFilters sets it back to null so the
     * next getFilter reflects the new list.
     */
    private transient TotalFilter filter = null;
    private Vector<ClassAndPropertyFilter> filters = new Vector<>();
    /**
     * Only filled inside writeObject and set back to null afterwards; readObject turns them into
     * filters when a stream has no filters field.
     */
    @Deprecated
    private Class<? extends Entity>[] classes = null;
    @Deprecated
    private BuildingIndustryDomains[] disciplines = null;
    private transient boolean isModified = false;
    /**
     * Legacy flag written alongside the method ordinal; readObject falls back to it when a stream
     * carries no classificationMethodOrdinal.
     */
    private boolean useFirstMatchMethod = true;
    private boolean isMultiName = false;
    /**
     * The ordinal is the serialized form of the method; the enum field below is transient and
     * rebuilt from it by getClassificationMethod.
     */
    private int classificationMethodOrdinal = ClassificationMethod.FirstMatch.ordinal();
    private transient ClassificationMethod classificationMethod = ClassificationMethod.FirstMatch;
    private boolean verified = false;
    private boolean datesAsClassificationNames = false;

    public boolean isMultiName() {
        return isMultiName;
    }

    public void setMultiName(boolean isMultiName) {
        this.isMultiName = isMultiName;
    }

    public boolean isDatesAsClassificationNames() {
        return datesAsClassificationNames;
    }

    public void setDatesAsClassificationNames(boolean datesAsClassificationNames) {
        this.datesAsClassificationNames = datesAsClassificationNames;
    }

    /**
     * Rebuilds the transient enum from the stored ordinal, which is needed after deserialization
     * because readObject only restores the ordinal.
     */
    public ClassificationMethod getClassificationMethod() {
        if (classificationMethod == null) {
            classificationMethod = ClassificationMethod.values()[classificationMethodOrdinal];
        }
        return classificationMethod;
    }

    /**
     * A null argument is ignored so the enum and its persisted ordinal always stay in step.
     */
    public void setClassificationMethod(ClassificationMethod classificationMethod) {
        if (classificationMethod != null) {
            this.classificationMethod = classificationMethod;
            this.classificationMethodOrdinal = classificationMethod.ordinal();
        }
    }

    private boolean locked = false;

    private HashMap<String, Object> properties;
    private boolean savable = true;

    /**
     * A viewer session reports every classification as locked, whatever the locked flag says.
     */
    public boolean isLocked() {
        return Session.isViewer() || locked;
    }

    public void lock(boolean locked) {
        this.locked = locked;
    }

    public TotalFilter getFilter() {
        if (filter == null) {
            filter = new TotalFilter(filters);
        }
        return filter;
    }

    /**
     * Returns a new Vector holding the same filter objects, so adding or removing entries has no
     * effect here; use setFilters to change the list.
     */
    public Vector<ClassAndPropertyFilter> getFilters() {
        return new Vector<>(filters);
    }

    /**
     * Replaces the contents rather than the Vector instance, then drops the cached TotalFilter so
     * getFilter rebuilds it from the new list.
     */
    public void setFilters(List<ClassAndPropertyFilter> newFilters) {
        this.filters.clear();
        this.filters.addAll(newFilters);
        this.filter = null;
    }

    /**
     * Falls back to Entity.class when the filters name no component classes, so the result always
     * has at least one element; createDefaultRow and createAutomaticRow rely on index 0 existing.
     */
    public Class<? extends Entity>[] getClasses() {
        Vector<Class<? extends Entity>> vector = FilteringUtils.getComponentClasses(filters);
        if (vector.isEmpty()) {
            vector.add(Entity.class);
        }
        return vector.toArray(new Class[vector.size()]);
    }

    /**
     * True as soon as one reference has the IFC source.
     */
    private boolean isFromIFC() {
        boolean isIFC = false;
        for (ClassificationReference ref : getClassificationReferences()) {
            if (ref.getSource() == ClassificationReference.Source.IFC) {
                isIFC = true;
                break;
            }
        }
        return isIFC;
    }

    /**
     * Collects the distinct runtime classes of every entity classified by any reference of this
     * classification.
     */
    private Class<? extends Entity>[] getClassesFromReferences() {
        HashSet<Class<? extends Entity>> classSet = new HashSet<>();
        for (ClassificationReference ref : getClassificationReferences()) {
            for (Entity entity : ref.getClassifiedEntities()) {
                classSet.add(entity.getClass());
            }
        }

        return classSet.toArray(new Class[classSet.size()]);
    }

    /**
     * For IFC-sourced classifications only, replaces the filters with plain class filters built
     * from the classes of the entities already classified.
     */
    public void setClassesFromIFC() {
        if (isFromIFC()) {
            Class<? extends Entity>[] classes = getClassesFromReferences();
            setFilters(FilteringUtils.convertClassesToClassFilters(classes));
        }
    }

    /**
     * A single include filter for Entity with no property condition, which accepts every entity
     * class.
     */
    private static Vector<ClassAndPropertyFilter> createDefaultFilters() {
        ClassAndPropertyFilter f = new ClassAndPropertyFilter();
        f.setFilterState(ClassAndPropertyFilter.FilterState.include);
        f.setClazz(Entity.class);
        f.setPropertyReference(null);
        Vector<ClassAndPropertyFilter> result = new Vector<>(1);
        result.add(f);
        return result;
    }

    public Classification(String name) {
        this(name, createDefaultFilters());
    }

    /**
     * Converts the legacy class and discipline arrays into the equivalent filter list.
     */
    public Classification(String name,
        Class<? extends Entity>[] classes,
        BuildingIndustryDomains[] disciplines) {
        this(name, FilteringUtils.convertClassesAndDisciplinesToFilter(disciplines, classes));
    }

    /**
     * New classifications start with four columns (component class, type, layer and name); data is
     * empty, so no rows need extending to match them.
     */
    public Classification(String name, List<ClassAndPropertyFilter> newFilters) {
        this.imported = false;
        this.name = name;
        this.data = new Vector<>();
        this.showUnclassified = false;
        isModified = false;
        classificationColumns.add(new ComponentClassificationColumn());
        classificationColumns.add(new PropertyClassificationColumn(IdentificationType.TYPE));
        classificationColumns.add(new PropertyClassificationColumn(IdentificationType.LAYER));
        classificationColumns.add(new PropertyClassificationColumn(IdentificationType.NAME));
        classificationMethod = ClassificationMethod.FirstMatch;
        setFilters(newFilters);
    }

    /**
     * Copies every persisted setting through set; references are not assigned there, so the copy
     * keeps the empty map from its field initializer and classifies nothing until applied.
     */
    protected Classification(Classification other) {
        set(other);
    }

    /**
     * For overriding
     */
    public void initializeFilter() {
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    /**
     * Returns null when the stream holds something other than a Classification or any exception
     * occurs while reading; closing the ObjectInputStream also closes the stream it wraps.
     */
    private static Classification openClassification(InputStream is) {
        Classification classification = null;

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(is);

            Object object = ois.readObject();
            if (object instanceof Classification) {
                classification = (Classification)object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return classification;
    }

    /**
     * Returns null for a missing resource or a read failure. A file-backed resource records its
     * File so saving can write back to it; any other resource becomes unsavable when it is
     * protected.
     */
    public static Classification openClassification(Resource resource) {
        Classification classification = null;
        InputStream in = null;
        try {
            if (resource.exists()) {
                in = resource.getInputStream();
                classification = openClassification(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (classification != null && resource instanceof ResourceFile) {
            classification.setFile(((ResourceFile)resource).getFile());
        } else if (classification != null) {
            classification.setSavable(!resource.isProtected());
        }
        return classification;
    }

    /**
     * Returns null unless the file exists and can be read.
     */
    public static Classification openClassification(File file) {
        Classification classification = null;
        if (file != null && file.exists() && file.canRead()) {
            classification = openClassification(new ResourceFile(file, ResourceType.Classification
                .name()));
        }
        return classification;
    }

    /**
     * Copies state from another classification. Each data row becomes a new Vector, so editing
     * cells of the copy leaves the source rows alone, though the cell objects themselves are
     * shared.
     */
    void set(Classification other) {
        this.imported = other.imported;
        this.name = other.name;
        this.description = other.description;
        this.source = other.source;
        this.edition = other.edition;
        this.delimiter = other.delimiter;
        this.isModified = other.isModified;
        this.localizedDefaultClassification = other.localizedDefaultClassification;
        this.savable = other.savable;
        this.showUnclassified = other.showUnclassified;

        data = new Vector<>(other.data.size());
        Iterator<Vector<Object>> iter = other.data.iterator();
        while (iter.hasNext()) {
            data.add(new Vector<>(iter.next()));
        }

        // An empty or missing defaultData becomes null, so the copy rebuilds its default names
        // from its own data on first use.
        if (other.defaultData != null && !other.defaultData.isEmpty()) {
            defaultData = new Vector<>(other.defaultData.size());
            iter = other.defaultData.iterator();
            while (iter.hasNext()) {
                defaultData.add(new Vector<>(iter.next()));
            }
        } else {
            defaultData = null;
        }

        // The copy's color cache is cleared so it is rebuilt from the copied default rows.
        classificationNameToMaterialInfoMap = null;

        this.file = other.file;

        // A new list holding the same column objects, so adding or removing columns on the copy
        // does not affect the source.
        this.classificationColumns = new ArrayList<>(other.classificationColumns);
        this.filters = FilteringUtils.cloneFilters(other.filters);
        this.locked = other.locked;
        this.properties = other.properties != null ? new HashMap<>(other.properties) : null;
        this.classifiedSortOrder = other.classifiedSortOrder;
        this.isMultiName = other.isMultiName;
        this.datesAsClassificationNames = other.datesAsClassificationNames;
        this.classificationMethod = other.classificationMethod;
        this.classificationMethodOrdinal = other.classificationMethodOrdinal;
    }

    /**
     * Goes through the table model so a cell for the new column is inserted into every row and
     * listeners are notified.
     */
    public void addClassificationColumn(ClassificationColumn classificationColumn) {
        getTableModel().addColumn(classificationColumn);
    }

    /**
     * Goes through the table model so the matching cell is removed from every row as well.
     */
    public void removeClassificationColumn(ClassificationColumn classificationColumn) {
        getTableModel().removeColumn(classificationColumn);
    }

    /**
     * @return all the selected classification types of the classification in question
     */
    public List<ClassificationColumn> getClassificationColumns() {
        // Read-only view; column changes must go through the table model so rows stay aligned with
        // the column list.
        return Collections.unmodifiableList(classificationColumns);
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public void setName(String name) {
        // Null or blank names are ignored, so a classification always keeps a non-blank trimmed
        // name once set.
        if (name != null && name.trim().length() > 0) {
            this.name = name.trim();
        }
    }

    public void setDescription(String description) {
        this.description = description != null ? description.trim() : "";
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEdition() {
        return edition;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setSortOrder(int columnIndex, SortOrder sortOrder) {
        // Shifts the index by one so column 0 can still carry a sign; 0 is left meaning no sort.
        columnIndex++;
        this.classifiedSortOrder = (sortOrder == SortOrder.ASCENDING ? columnIndex : -columnIndex);
    }

    public SortOrder getSortOrder() {
        return classifiedSortOrder < 0 ? SortOrder.DESCENDING : SortOrder.ASCENDING;
    }

    /**
     * Returns 0 both when no sort is stored and when column 0 is sorted; getSortOrder reports
     * ASCENDING for the stored value 0.
     */
    public int getSortColumn() {
        return classifiedSortOrder == 0 ? 0 : Math.abs(classifiedSortOrder) - 1;
    }

    /**
     * Null property names are ignored; the map is only created when a first property is stored.
     */
    public void setClassificationProperty(String propertyName, Object propertyValue) {
        if (propertyName != null) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put(propertyName, propertyValue);
        }
    }

    public Object getClassificationProperty(String propertyName) {
        return properties != null && propertyName != null ? properties.get(propertyName) : null;
    }

    /**
     * Returns the sorted union of reference names, default names and rule row names. Names from
     * defaultData are added whole, while reference and rule names are split into parts in
     * multi-name mode.
     */
    public String[] getAllClassifications() {
        TreeSet<String> all = new TreeSet<>();

        Collection<ClassificationReference> refs = getClassificationReferences();
        for (ClassificationReference ref : refs) {
            addNameToCollection(ref.getName(), all);
        }

        Vector<Vector<Object>> defaultData = getDefaultData();
        for (Vector<Object> row : defaultData) {
            Object name = row.get(0);
            if (name != null) {
                all.add(name.toString());
            }
        }

        int classificationsColumn = getTableModel().getClassificationColumnIndex();
        Iterator<Vector<Object>> iter = data.iterator();
        while (iter.hasNext()) {
            Vector<Object> row = iter.next();
            String classification = (String)row.get(classificationsColumn);
            // Names starting with '=' refer to another column and are only resolved per entity in
            // getRowValue, so they are not real classification names.
            if (classification != null && classification.length() > 0
                && classification.charAt(0) != '=') {
                addNameToCollection(classification, all);
            }
        }

        return all.toArray(new String[all.size()]);
    }

    /**
     * In multi-name mode a concatenated name contributes each of its parts instead of the whole
     * string.
     */
    private void addNameToCollection(String concatenatedName, TreeSet<String> all) {
        if (isMultiName) {
            String[] multiNameArray = ClassificationReference.toMultiNameArray(concatenatedName);
            all.addAll(Arrays.asList(multiNameArray));
        } else {
            all.add(concatenatedName);
        }
    }

    /**
     * Gets all the default classifications and returns them as a vector. The default
     * classification names are stored in the hash set and the new ones are added to the vector only
     * if the hash set does not contain the default name in question already.
     * 
     * @return the classification names from default classification list without duplicates.
     */
    public Vector<String> getAllDefaultClassifications() {
        // LinkedHashSet keeps the order of defaultData, which getDefaultData sorted by name when
        // it built it.
        LinkedHashSet<String> defaultNames = new LinkedHashSet<>();

        for (Vector<Object> row : getDefaultData()) {
            String classification = (String)row.get(0);
            if (classification != null && classification.length() > 0
                && classification.charAt(0) != '=' && !defaultNames.contains(classification)) {
                defaultNames.add(classification);
            }
        }

        return new Vector<>(defaultNames);
    }

    /**
     * Takes over the other classification's columns and rows. The row Vectors are added as the
     * same objects, so later cell edits in either classification are seen by both; no table events
     * are fired and isModified is not set.
     */
    public void setData(Classification other) {
        classificationColumns.clear();
        classificationColumns.addAll(other.classificationColumns);

        data.clear();
        data.addAll(other.data);
    }

    /**
     * Calling getDefaultData first guarantees a non-null Vector to clear; the default names table
     * model keeps referring to that same Vector, which is why it is cleared and refilled rather
     * than replaced.
     */
    public void setDefaultData(Classification other) {
        if (this.defaultData == null) {
            getDefaultData();
        }
        this.defaultData.clear();
        classificationNameToMaterialInfoMap = null;
        this.defaultData.addAll(other.getDefaultData());
        // Imported default rows with a null or blank name are dropped, and the table is told about
        // the change only if something was removed.
        removeEmptyNames(getDefaultNamesTableModel());
    }

    /**
     * Walks rows from last to first so removing a row never shifts a row that has not been checked
     * yet.
     */
    private static void removeEmptyNames(DataTableModel tableModel) {
        boolean removed = false;
        Vector<Vector<Object>> data = tableModel.getData();
        for (int row = data.size() - 1; row >= 0; row--) {
            Vector<Object> rowVector = data.elementAt(row);
            String classificationName =
                (String)rowVector.get(tableModel.getClassificationColumnIndex());
            if (classificationName == null || classificationName.trim().length() == 0) {
                data.remove(row);
                removed = true;
            }
        }

        if (removed) {
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Gets the names and their colors from the classification tab and adds them to the list of
     * default names if they do not exist yet.
     * 
     * @return a vector of the names added from the classification tab, and their colors as well
     */
    public Vector<Vector<Object>> getDefaultData() {
        // Built once: first one row per distinct non-empty name from data, taking the name at
        // size-2 and the color at size-1, so the first color seen wins; for example rows named
        // Wall in red and then blue give one Wall row in red. Reference names not seen yet are
        // added with a null color.
        if (defaultData == null) {
            defaultData = new Vector<>();
            HashSet<String> names = new HashSet<>();
            for (Vector<Object> dataRow : data) {
                int nameIndex = dataRow.size() - 2;
                int colorIndex = dataRow.size() - 1;

                String name = (String)dataRow.get(nameIndex);
                if (name != null && name.length() > 0 && name.charAt(0) != '='
                    && !names.contains(name)) {
                    Vector<Object> row = new Vector<>(2);
                    row.add(name);
                    row.add(dataRow.get(colorIndex));
                    defaultData.add(row);
                    names.add(name);
                }
            }

            for (ClassificationReference ref : getClassificationReferences()) {
                String name = ref.getName();
                if (!names.contains(name)) {
                    Vector<Object> row = new Vector<>(2);
                    row.add(name);
                    row.add(null);
                    defaultData.add(row);
                    names.add(name);
                }
            }

            // Sorted by name ascending, with ties broken by the remaining cells, so the default
            // names table opens in alphabetical order.
            Collections.sort(defaultData, new TableDataComparator(0, SortOrder.ASCENDING));
        }
        return defaultData;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShowUnclassified() {
        return showUnclassified;
    }

    public void setShowUnclassified(boolean showUnclassified) {
        this.showUnclassified = showUnclassified;
    }

    void setVerified(boolean verified) {
        this.verified = verified;
    }

    boolean isVerified() {
        return verified;
    }

    /**
     * Does nothing and returns false when no model is open. Otherwise it applies this
     * classification, then the ones that depend on it, and reports the elapsed time; the result is
     * true when any entity's classification or reference changed.
     */
    public boolean apply() {
        boolean modified = false;

        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null) {
            long startTimems = System.currentTimeMillis();

            Collection<Classification> all = ClassificationPlugin.getInstance().getClassifications();

            // The applied list records classifications already run through column references, so a
            // cycle of classifications referring to each other terminates.
            ArrayList<Classification> applied = new ArrayList<>();
            modified |= applyOnlyThis();
            applied.add(this);
            modified |= applyReferring(all, applied);

            long timeTakenms = System.currentTimeMillis() - startTimems;

            AnalyticsPlugin.getInstance().track(DURATION_EVENT_NAME,
                "Execution times", timeTakenms);
        }
        return modified;
    }

    /**
     * Re-applies each other classification that depends on this one. One whose filter uses a
     * ClassificationPropertyReference to this classification is re-applied once per such filter,
     * without being recorded and without cascading. One whose ClassificationClassificationColumn
     * names this classification is applied only if not yet applied, recorded, and then cascades
     * recursively to its own dependents.
     */
    private boolean applyReferring(Collection<Classification> all,
        ArrayList<Classification> applied) {
        boolean modified = false;
        for (Classification other : all) {
            if (other != this) {
                for (ClassAndPropertyFilter f : other.getFilters()) {
                    PropertyReference pref = f.getPropertyReference();
                    if (pref != null && pref instanceof ClassificationPropertyReference) {
                        if (equals(((ClassificationPropertyReference)pref).getClassification())) {
                            modified |= other.applyOnlyThis();
                        }
                    }
                }
                for (ClassificationColumn column : other.getClassificationColumns()) {
                    if (column instanceof ClassificationClassificationColumn) {
                        String refName =
                            ((ClassificationClassificationColumn)column)
                                .getReferredClassification();
                        Classification ref =
                            ClassificationPlugin.getInstance().getClassification(refName);
                        if (!applied.contains(other) && ref == this && ref != null) {
                            modified |= other.applyOnlyThis();
                            applied.add(other);
                            modified |= other.applyReferring(all, applied);
                        }
                    }
                }
            }
        }
        return modified;
    }

    /**
     * Applies only this classification in four steps. It groups the filtered entities by their
     * column values, names each group and sets that name as a SETTING reference on all its
     * members, removes stale links from references whose entities no longer pass the filter, and
     * finally purges deleted references and marks changed models.
     */
    private boolean applyOnlyThis() {
        boolean modified = false;
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null) {
            // create a map for classification entities, this is an
            // optimization to reduce complexity when there are many entities
            Class<?>[] classes = getClassificationClasses();
            HashSet<Model> modifiedModels = new HashSet<>();

            String progressName =
                ClassificationPlugin.getInstance().getString(
                    "Classification.ClassifyingComponents");
            PerspectiveStatus status = Application.getApplication().getStatus();
            // Progress advances once per entity class, not per entity.
            status.startProgress(progressName, classes.length);
            try {
                // NB! we need to save a copy of the current values in hashmap as the map key
                // is a constant object that is reused...
                Object[] tmpValues = new Object[classificationColumns.size()];
                EntityValues tmpEntityValues = new EntityValues(tmpValues, false);
                HashMap<EntityValues, EntityValues> valueMap =
                    new HashMap<EntityValues, EntityValues>();

                for (int i = 0; i < classes.length; i++) {
                    status.updateProgress(progressName, i);
                    // Entities come from the current model per class and are already restricted by
                    // this classification's TotalFilter.
                    Enumeration<?> entities = model.getEntities(classes[i], getFilter());
                    while (entities.hasMoreElements()) {
                        Entity entity = (Entity)entities.nextElement();
                        fillColumnValues(entity, tmpValues);
                        // The lookup key reflects the current entity's values, so entities with
                        // identical column values land in one group; for example a thousand walls
                        // sharing type, layer and name need only one classify call.
                        EntityValues mapped = valueMap.get(tmpEntityValues);
                        if (mapped == null) {
                            // use a new array for values
                            mapped = new EntityValues(tmpValues, true);
                            valueMap.put(mapped, mapped);
                        }
                        mapped.addEntity(entity);
                    }
                }

                for (EntityValues entityValues : valueMap.values()) {
                    String name = null;
                    boolean first = true;
                    // The name is classified from the first entity only and reused for the rest of
                    // the group, which relies on entities with equal column values getting the
                    // same name, including names taken from a referred '=' column.
                    for (Entity entity : entityValues.getEntities()) {
                        if (first) {
                            name = classify(entity, entityValues.getValues(), null);
                            first = false;
                        }
                        // Note that setClassification returns true also when a classification
                        // is removed
                        if (setClassification(entity, name, null, ClassificationReference.Source.SETTING)) {
                            Model subModel = entity.getModel();
                            if (subModel != null) {
                                modifiedModels.add(subModel);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsPlugin.getInstance().track(this.getClass().getSimpleName(),
                    "applyOnlyThis", e);
            } finally {
                status.endProgress(progressName);
            }

            HashSet<Entity> tmp = new HashSet<>();
            for (ClassificationReference ref : getClassificationReferences()) {
                // IFC-sourced references are left untouched by the filter check; only references
                // this code or the user created are pruned.
                if (ref.getSource() != ClassificationReference.Source.IFC) {
                    // One set is reused for every reference, so it must be cleared before each
                    // fill.
                    tmp.clear();
                    ref.getClassifiedEntities(tmp);

                    boolean hasNoValidEntities = true;
                    for (Entity entity : tmp) {
                        // Filtering might have changed so we have to check if previously classified
                        // are still valid targets for this classification
                        if (getFilter().accept(entity)) {
                            hasNoValidEntities = false;
                        } else {
                            ref.unrelate(Classifies.class, entity);
                            modified = true;
                        }
                    }

                    // A reference left with no entity that passes the filter is deleted, including
                    // one that had no entities at all.
                    if (hasNoValidEntities) {
                        ref.delete();
                        modified = true;
                    }
                }
            }

            modified |= !modifiedModels.isEmpty();
            if (modified) {
                // Deleted references are removed from the name lists with the iterator, the only
                // way to remove from an ArrayList while iterating it; emptied lists stay in the
                // map.
                for (ArrayList<ClassificationReference> refs : references.values()) {
                    Iterator<ClassificationReference> iterator = refs.iterator();
                    while (iterator.hasNext()) {
                        ClassificationReference ref = iterator.next();
                        if (ref.isDeleted()) {
                            iterator.remove();
                        }
                    }
                }

                for (Model subModel : modifiedModels) {
                    subModel.setModified();
                }
                ProductModelHandlingPlugin.getInstance().setModelModified(true);

            }
        }

        return modified;
    }

    /**
     * @return All the entities related (Classifies relation) to this classification.
     */
    public HashSet<Entity> getClassificationEntities() {
        // Entities classified by several references appear once because the result is a set.
        HashSet<Entity> result = new HashSet<>(101);
        Collection<ClassificationReference> refs = getClassificationReferences();
        for (ClassificationReference ref : refs) {
            ref.getClassifiedEntities(result);
        }
        return result;
    }

    /**
     * Moves references from the deprecated HasClassificationReferences relations into the
     * references map.
     */
    @SuppressWarnings("unchecked")
    private void convertDeprecatedRelations() {
        // Runs only from initReferences, when a deserialized object has no references map. Each
        // reference is indexed, given its back-pointer to this classification and detached from
        // the old relation.
        Collection<ClassificationReference> refs =
            getRelated(HasClassificationReferences.class, true, ClassificationReference.class);
        for (ClassificationReference ref : refs) {
            addClassificationReference(ref);
            ref.setClassification(this);
            unrelate(HasClassificationReferences.class, ref);
        }
    }

    /**
     * @return ClassificationReference with given name, source and description or null if not found
     */
    private ClassificationReference getClassificationReference(String name,
        ClassificationReference.Source source,
        String description) {
        // Looks in the list stored under name and scans it from the end. The exact name check is
        // needed because in multi-name mode a part name's list can also hold references whose full
        // name differs; a null description matches only a reference whose description is also
        // null.
        initReferences();

        if (!references.isEmpty()) {
            ArrayList<ClassificationReference> refs = references.get(name);
            if (refs != null) {
                for (int i = refs.size() - 1; i >= 0; i--) {
                    ClassificationReference ref = refs.get(i);
                    if (ref.getSource() == source
                        && name.equals(ref.getName())
                        && ((description == null) ? (description == ref.getDescription()) : description
                            .equals(ref.getDescription()))) {
                        return ref;
                    }
                }
            }
        }

        return null;
    }

    /**
     * @return All the classification references related to this classification.
     */
    public Collection<ClassificationReference> getClassificationReferences() {
        // Returns a new set each time, so a reference listed under several names appears once and
        // callers can change the result without touching the index.
        initReferences();

        Collection<ClassificationReference> result;
        if (!references.isEmpty()) {
            result = new HashSet<>(references.size() + 11);
            for (ArrayList<ClassificationReference> refs : references.values()) {
                result.addAll(refs);
            }
        } else {
            result = new HashSet<>();
        }

        return result;
    }

    /**
     * references is only null after deserializing a stream that lacked the field, since field
     * initializers do not run on deserialization; this is where older relations are migrated into
     * the map.
     */
    private void initReferences() {
        if (references == null) {
            references = new HashMap<>(101);
            convertDeprecatedRelations();
        }
    }

    /**
     * @return ClassificationReferences related to the entity, from this classification.
     */
    private HashSet<ClassificationReference> getClassificationReferences(Entity entity) {
        // Returns an empty set for a null entity. The relation lookup can return references owned
        // by other classifications, so those are removed afterwards.
        HashSet<ClassificationReference> result = new HashSet<>();

        if (entity != null) {
            entity.getRelated(Classifies.class, false, ClassificationReference.class,
                1, result);
        }

        if (!result.isEmpty()) {
            Iterator<ClassificationReference> iter = result.iterator();
            while (iter.hasNext()) {
                ClassificationReference ref = iter.next();
                if (ref.getClassification() != this) {
                    iter.remove();
                }
            }
        }

        return result;
    }

    /**
     * One static set shared by every instance to avoid allocating per lookup; all access must hold
     * its monitor, and it is cleared before the lock is released.
     */
    private static final HashSet<ClassificationReference> reusedRefs = new HashSet<>();

    /**
     * @return ClassificationReference related to the given entity and this classification. In case
     *         of multiple references, the one whose source has the lowest ordinal is returned.
     */
    public ClassificationReference getClassificationReference(Entity entity) {
        // When several references of this classification classify the entity, the one whose Source
        // constant comes earliest in the enum wins, so for example a MANUAL and a SETTING
        // reference are ranked by the declaration order of those two constants.
        ClassificationReference result = null;
        synchronized (reusedRefs) {
            entity.getRelated(Classifies.class, false, ClassificationReference.class,
                1, reusedRefs);
            if (!reusedRefs.isEmpty()) {
                for (ClassificationReference ref : reusedRefs) {
                    if (ref.getClassification() == this) {
                        if (result == null || ref.getSource().ordinal() < result.getSource()
                            .ordinal()) {
                            result = ref;
                        }
                    }
                }
                reusedRefs.clear();
            }
        }

        return result;
    }

    /**
     * @return name of the classification reference returned by getClassificationReference(Entity),
     *         or null if not classified.
     */
    public String getClassification(Entity entity) {
        ClassificationReference ref = getClassificationReference(entity);
        return ref != null ? ref.getName() : null;
    }

    /**
     * @return all the names of the classification reference returned by
     *         getClassificationReference(Entity), or null if not classified.
     */
    public String[] getClassifications(Entity entity) {
        ClassificationReference ref = getClassificationReference(entity);
        return ref != null ? ref.getNames() : null;
    }

    /**
     * Mirrors addClassificationReference: removes the reference from its full-name list and, in
     * multi-name mode with more than one part, from each part's list.
     */
    void removeClassificationReference(ClassificationReference ref) {
        if (references != null) {
            removeReferenceByName(ref, ref.getName());
            if (isMultiName()) {
                String[] names = ref.getNames();
                if (names.length > 1) {
                    for (String name : names) {
                        removeReferenceByName(ref, name);
                    }
                }
            }
        }
    }

    /**
     * The key is dropped only when this removal empties its list, so the map holds no empty list
     * created by removal.
     */
    private void removeReferenceByName(ClassificationReference ref, String name) {
        ArrayList<ClassificationReference> refs = references.get(name);

        if (refs != null) {
            if (refs.remove(ref) && refs.isEmpty()) {
                references.remove(name);
            }
        }
    }

    /**
     * Creates the map if needed. The reference is indexed under its full name and, in multi-name
     * mode with more than one part, under each part too, so a two-part reference can appear under
     * up to three keys.
     */
    void addClassificationReference(ClassificationReference ref) {
        if (references == null) {
            references = new HashMap<>(101);
        }
        addReferenceByName(ref, ref.getName());
        if (isMultiName()) {
            String[] names = ref.getNames();
            if (names.length > 1) {
                for (String name : names) {
                    addReferenceByName(ref, name);
                }
            }
        }

    }

    /**
     * Lists are created on first use with room for three references, as most names have few.
     */
    private void addReferenceByName(ClassificationReference ref, String name) {
        ArrayList<ClassificationReference> refs = references.get(name);
        if (refs == null) {
            refs = new ArrayList<>(3);
            references.put(name, refs);
        }
        refs.add(ref);
    }

    /**
     * Deletes every reference of this classification and empties the index before the entity
     * itself is deleted.
     */
    @Override
    public void delete() {
        if (references != null) {
            Collection<ClassificationReference> refs = getClassificationReferences();
            for (ClassificationReference ref : refs) {
                ref.delete();
            }
            references.clear();
        }
        super.delete();
    }

    /**
     * MANUAL references come from explicit user assignments through setClassification without a
     * source argument.
     */
    public void removeManualSettings() {
        removeSettings(ClassificationReference.Source.MANUAL);
    }

    /**
     * SETTING references are the ones apply() creates from the rule table.
     */
    public void removeAutomaticSettings() {
        removeSettings(ClassificationReference.Source.SETTING);
    }

    /**
     * Collects the entities of each matching reference before deleting it, because afterwards the
     * Classifies relation is gone and their models could no longer be found to mark as modified.
     */
    private void removeSettings(ClassificationReference.Source source) {
        boolean modified = false;
        Collection<ClassificationReference> refs = getClassificationReferences();
        Set<Entity> entities = new HashSet<>();
        for (ClassificationReference ref : refs) {
            if (ref.getSource() == source) {
                ref.getRelated(Classifies.class, true, Entity.class, 1, entities);
                ref.delete();
                modified = true;
            }
        }

        if (modified) {
            HashSet<Model> models = new HashSet<>();
            for (Entity entity : entities) {
                models.add(entity.getModel());
            }
            for (Model model : models) {
                model.setModified();
            }
            ProductModelHandlingPlugin.getInstance().setModelModified(true);
        }
    }

    /**
     * @return true if any classification was set and/or removed from entity, otherwise false
     */
    public boolean setClassification(Entity entity,
        String name,
        String desc,
        ClassificationReference.Source source) {
        // Keeps at most one reference of the given source on the entity. Example: an entity with
        // SETTING reference Wall, called with Door, is unlinked from Wall, linked to a Door
        // reference and returns true; called with Wall it returns false at once; called with null
        // or "" it is unlinked and returns true.
        if (name != null) {
            name = name.trim();
        }
        if (desc != null) {
            desc = desc.trim();
        }

        // Ensure no previous classification of the given source will remain
        boolean modified = false;
        Collection<ClassificationReference> refs = getClassificationReferences(entity);
        for (ClassificationReference ref : refs) {
            if (ref.getSource() == source) {
                // Only the name is compared here, so a call that differs from the existing
                // reference only in description leaves it in place and returns false.
                if (name == null || name.length() == 0 || !name.equals(ref.getName())) {
                    ref.unrelate(Classifies.class, entity);
                    modified = true;
                } else {
                    return false;
                }
            }
        }

        ClassificationReference ref;
        if (name != null && name.length() > 0) {
            // References are shared between entities with the same name, source and description; a
            // new one is added to the current model and to the name index before it is related.
            ref = getClassificationReference(name, source, desc);
            if (ref == null) {
                ref = new ClassificationReference(this, name, desc, source);
                ProductModelHandlingPlugin.getInstance().getCurrentModel().add(ref);
                addClassificationReference(ref);
            }
            ref.relate(Classifies.class, entity);
            modified = true;
        }

        // A model that has already been deleted is not marked as modified.
        if (modified && entity != null) {
            if (entity.getModel() != null && !entity.getModel().isDeleted()) {
                entity.getModel().setModified();
            }
        }
        return modified;
    }

    /**
     * Assigns the name as a MANUAL classification to each entity and returns true when at least
     * one of them changed.
     */
    public boolean setClassification(Collection<Entity> objects, String classification) {
        HashSet<Model> modifiedModels = new HashSet<>();
        for (Entity entity : objects) {
            if (setClassification(entity, classification, null, ClassificationReference.Source.MANUAL)) {
                modifiedModels.add(entity.getModel());
            }
        }

        for (Iterator<Model> iterator = modifiedModels.iterator(); iterator.hasNext();) {
            Model model = iterator.next();
            model.setModified();
        }

        return !modifiedModels.isEmpty();
    }

    public void setClassification(Entity entity, String classification) {
        setClassification(entity, classification, null,
            ClassificationReference.Source.MANUAL);
    }

    /**
     * Implements ClassificationSource by returning itself.
     */
    @Override
    public Classification getClassification() {
        return this;
    }

    /**
     * Returns a shallow copy of the row, or null when the index is out of range.
     */
    public Vector<Object> createRowCopy(int row) {
        if (row >= 0 && row < data.size()) {
            return new Vector<>(data.get(row));
        }
        return null;
    }

    /**
     * A blank name gets a null color instead of the gray unclassified material; other names take
     * their color from the default names, which can also be null.
     */
    public Vector<Object> createDefaultNameRow(String name) {
        Vector<Object> values = new Vector<>();
        values.add(name);
        values.add(name != null && name.trim().length() > 0 ? getMaterialInfo(name) : null);
        return values;
    }

    public ListModel getListModel(String[] defaultChoises) {
        return new ClassificationListModel(this, defaultChoises);
    }

    /**
     * Date mode uses a date picker, any other mode the plain editor bound to this classification.
     */
    public TableCellEditor getClassificationTableCellEditor() {
        if (isDatesAsClassificationNames()) {
            return new ClassificationDatePickerCellEditor();
        }
        return new ClassificationTableCellEditor(this);
    }

    /**
     * The multi-name editor takes precedence over the date picker when both modes are on.
     */
    public TableCellEditor getTableCellEditor() {
        return isMultiName ? new MultiClassificationTableCellEditor(this)
            : getClassificationTableCellEditor();
    }

    /**
     * Only the key spaceGrouping is looked up, under Classification.spaceGrouping in the plugin
     * resources, with the key itself as fallback when missing; every other name, including null,
     * is returned unchanged.
     */
    public static String getLocalizedName(String key) {
        if ("spaceGrouping".equals(key)) {
            try {
                return ClassificationPlugin.getInstance().getResources()
                    .getString("Classification." + key);
            } catch (MissingResourceException e) {
                return key;
            }
        } else {
            return key;
        }
    }

    public String getLocalizedName() {
        return getLocalizedName(name);
    }

    @Override
    public String toString() {
        // The LOCKED suffix is shown only for an explicit lock; viewer sessions, where isLocked is
        // always true, show the plain name.
        if (!Session.isViewer() && isLocked()) {
            return getLocalizedName()
                + ClassificationPlugin.getInstance().getString("Classification.LOCKED");
        } else {
            return getLocalizedName();
        }
    }

    /**
     * selectedRows, when given, must be in ascending order: the scan walks the rows once and
     * matches them in sequence, so for {4, 1} row 1 is never tested.
     */
    public String classify(Entity entity, int[] selectedRows) {
        Object[] values = new Object[classificationColumns.size()];
        fillColumnValues(entity, values);
        return classify(entity, values, selectedRows);
    }

    /**
     * Tests rule rows in order against the entity's column values. A row matches only if every
     * column accepts its value; the name comes from the row's name cell through getRowValue.
     * FirstMatch returns the first match, BestMatch the highest total complexity, and AllMatching
     * the joined set of names; with no match the result is null.
     */
    private String classify(Entity entity, Object[] values, int[] selectedRows) {
        String result = null;

        int maxComplexity = -1;
        int rowCount = data.size();
        int selectedRow = 0;
        final ClassificationMethod method = getClassificationMethod();
        HashSet<String> resultSet =
            (method == ClassificationMethod.AllMatching) ? (new HashSet<String>()) : null;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            // Example with selectedRows {1, 4} and six rows: rows 0, 2 and 3 are skipped, rows 1
            // and 4 are tested, and the loop stops at row 5 because every selected row has been
            // used.
            if (selectedRows != null) {
                if (selectedRow >= selectedRows.length) {
                    break;
                }
                if (rowIndex != selectedRows[selectedRow]) {
                    continue;
                }
                selectedRow++;
            }

            int complexity = 0;
            boolean match = true;
            Vector<Object> row = data.get(rowIndex);
            for (int i = 0; i < classificationColumns.size(); i++) {
                ClassificationColumn classificationColumn = classificationColumns.get(i);
                Object rowValue = row.get(i);
                if (!classificationColumn.matchesValue(values[i], rowValue)) {
                    match = false;
                    break;
                }
                // Complexity is only summed for BestMatch, because the other methods never compare
                // rows.
                if (method == ClassificationMethod.BestMatch) {
                    complexity += classificationColumn.getComplexity(rowValue);
                }
            }

            if (match) {
                int nameIndex = getTableModel().getClassificationColumnIndex();
                String name = (String)getRowValue(entity, row, nameIndex);

                switch (method) {
                    case FirstMatch:
                        return name;

                    case BestMatch:
                        // The strict comparison keeps the earlier row on a tie, and starting from
                        // -1 lets a first match of complexity 0 win; for example rows 2 and 5 both
                        // scoring 3 give row 2's name.
                        if (complexity > maxComplexity) {
                            maxComplexity = complexity;
                            result = name;
                        }
                        break;

                    case AllMatching:
                        // Each matching name is split into its parts so the same part from several
                        // rows is collected once.
                        String[] nameArray = ClassificationReference.toMultiNameArray(name);
                        if (nameArray.length > 0) {
                            for (int i = 0; i < nameArray.length; i++) {
                                resultSet.add(nameArray[i]);
                            }
                        }
                        break;
                }
            }
        }
        if (resultSet != null && !resultSet.isEmpty()) {
            String[] names = resultSet.toArray(new String[resultSet.size()]);
            Arrays.sort(names);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                builder.append(name);
                if (i < names.length - 1) {
                    builder.append('\u25b2');
                }
            }
            return builder.toString();
        }

        return result;
    }

    /**
     * Fills one value per column: property columns read through their property reference, as a raw
     * value for numeric properties and as a string otherwise; other columns read directly from an
     * SEntity; anything else gets null.
     */
    private void fillColumnValues(Entity entity, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            ClassificationColumn columnn = classificationColumns.get(i);
            PropertyReference ref = columnn.getPropertyReference();
            if (ref != null && columnn instanceof PropertyClassificationColumn) {
                if (columnn.isNumericProperty()) {
                    values[i] = ref.getValue(entity);
                } else {
                    values[i] = ref.getStringValue(entity);
                }
            } else if (entity instanceof SEntity) {
                values[i] = columnn.getValue((SEntity)entity);
            } else {
                values[i] = null;
            }
        }
    }

    /**
     * Resolves a name cell of the form =n to a value read from column n of the entity. A class
     * cell gives its localized class name; otherwise the entity's live property value is used,
     * dates formatted date-only and non-strings turned into strings. Null becomes "" and any other
     * object is turned into a string.
     */
    private Object getRowValue(Entity entity, Vector<Object> row, int columnIndex) {
        Object value = row.get(columnIndex);

        int size = row.size();
        // Rows with two cells or fewer cannot carry a referred column, so their name cell is used
        // as is.
        if (size > 2) {
            int referredColumnIndex = getReferredColumnIndex(value);
            if (referredColumnIndex >= 0 && referredColumnIndex < size) {
                value = row.get(referredColumnIndex);
                ClassificationColumn column = classificationColumns.get(referredColumnIndex);

                if (value instanceof Class) {
                    value = SEntity.getLocalizedClassName((Class)value);
                } else {
                    value = column.getPropertyReference().getValue(entity);
                    if (value instanceof Date) {
                        value = UnitSettingPlugin.getInstance().getDateOnlyFormat().format(value);
                    } else if (!(value instanceof String)) {
                        value = column.getPropertyReference().getStringValue(entity);
                    }
                }
            }
        }

        if (value == null) {
            value = "";
        } else if (!(value instanceof String)) {
            value = value.toString();
        }

        return value;
    }

    public String classify(Entity entity) {
        return classify(entity, (int[])null);
    }

    public Classification createCopy() {
        return new Classification(this);
    }

    @Override
    public boolean isSavable() {
        return savable;
    }

    @Override
    public void setSavable(boolean savable) {
        this.savable = savable;
    }

    /**
     * Returns a new row, not yet inserted, with one default cell per column followed by an empty
     * name and a null color, matching the layout classify and getDefaultData expect. Component
     * columns get the first filter class, which getClasses guarantees exists.
     */
    public Vector<Object> createDefaultRow() {
        Vector<Object> defaultValues = new Vector<>();
        for (ClassificationColumn column : classificationColumns) {
            if (column instanceof ComponentClassificationColumn) {
                defaultValues.add(getClasses()[0]);
            } else {
                defaultValues.add(column.getDefaultValue());
            }
        }
        defaultValues.add(""); // Name
        defaultValues.add(null); // Color

        return defaultValues;
    }

    /**
     * Builds the same default cells as createDefaultRow, appends the given values, and inserts the
     * row at the end of the table so listeners see it.
     */
    public Vector<Object> createAutomaticRow(Object... values) {
        final ClassificationTableModel tableModel = getTableModel();

        Vector<Object> defaultValues = new Vector<>();
        for (ClassificationColumn column : classificationColumns) {
            if (column instanceof ComponentClassificationColumn) {
                defaultValues.add(getClasses()[0]);
            } else {
                defaultValues.add(column.getDefaultValue());
            }
        }
        for (Object value : values) {
            defaultValues.add(value);
        }

        tableModel.addRow(tableModel.getRowCount(), defaultValues);
        setModified(true);
        return defaultValues;
    }

    /**
     * Recreated on demand because the transient field is null after deserialization.
     */
    public ClassificationTableModel getTableModel() {
        if (tableModel == null) {
            tableModel = new ClassificationTableModel();
        }

        return tableModel;
    }

    public DefaultNamesTableModel getDefaultNamesTableModel() {
        if (defaultNamesTableModel == null) {
            defaultNamesTableModel = new DefaultNamesTableModel();
        }

        return defaultNamesTableModel;
    }

    /**
     * @return index of the column from which the name should be read, or -1 if the column is not a
     *         reference
     */
    private int getReferredColumnIndex(Object value) {
        int columnIndex = -1;
        if (value instanceof String) {
            String sValue = (String)value;
            try {
                sValue = sValue.trim();
                if (sValue.charAt(0) == '=') {
                    sValue = sValue.substring(1);
                    columnIndex = Integer.parseInt(sValue) - 1;
                }
            } catch (Exception e) {
            }
        }

        // Check that columnIndex is within range
        if (columnIndex < 0 || columnIndex > classificationColumns.size() - 1) {
            columnIndex = -1;
        }

        return columnIndex;
    }

    /**
     * These are the classes applyOnlyThis enumerates in the model, one progress step each.
     */
    public Class<? extends Entity>[] getClassificationClasses() {
        return FilteringUtils.getClasses(filters);
    }

    /**
     * Returns the gray constant for null or empty names, otherwise the default name's color. In
     * multi-name mode a miss on the whole name is retried with its first part; the result is null
     * when neither is found.
     */
    public MaterialInfo getMaterialInfo(String classification) {
        if (classification == null || classification.length() == 0) {
            return UNCLASSIEFIED_MATERIAL_INFO;
        }
        MaterialInfo info = getMaterialInfoFromDefaults(classification);
        if (info == null && isMultiName()) {
            classification = ClassificationReference.getFirstName(classification);
            info = getMaterialInfoFromDefaults(classification);
        }
        return info;
    }

    private MaterialInfo getMaterialInfoFromDefaults(String classification) {
        return getClassificationNameToMaterialInfoMap().get(classification);
    }

    /**
     * Builds the cache from default rows, taking the name at size-2 and the color at size-1;
     * single-cell rows are skipped, and a later row with the same name overwrites an earlier one.
     */
    private HashMap<String, MaterialInfo> getClassificationNameToMaterialInfoMap() {
        if (classificationNameToMaterialInfoMap == null) {
            classificationNameToMaterialInfoMap = new HashMap<>();
            for (Vector<Object> row : getDefaultData()) {
                int size = row.size();
                if (size > 1) {
                    String value = (String)row.get(size - 2);
                    MaterialInfo info = (MaterialInfo)row.get(size - 1);
                    classificationNameToMaterialInfoMap.put(value, info);
                }
            }
        }
        return classificationNameToMaterialInfoMap;
    }

    /**
     * Uses the stored classification if there is one, otherwise classifies the entity on the fly
     * for coloring only, without storing a reference.
     */
    public void visualize(Entity entity, VisualizationInterface v) {
        String clazz = getClassification(entity);
        if (clazz == null) {
            clazz = classify(entity);
        }
        MaterialInfo materialInfo = getMaterialInfo(clazz);
        ClassificationVisualizationTask.visualize(entity, materialInfo, v);
    }

    /*
     * Data source methods
     */

    /**
     * @return DataSourceRequirement for default mappings, so that names and colors (material info's
     *         of names) can be imported
     */
    public DataSourceRequirement getDefaultNamesDataSourceRequirement() {
        // Two importable columns: name as text in column 0 and color in column 1, matching the
        // default names table layout.
        ColumnReference[] columnReferences = new ColumnReference[] {
            new DefaultColumnReference(ColumnDataTypes.STRING,
                getDefaultNamesTableModel().getColumnName(DefaultNamesTableModel.NAME_COLUMN),
                "classification", DefaultNamesTableModel.NAME_COLUMN, null),
            new DefaultColumnReference(ColumnDataTypes.COLOR,
                getDefaultNamesTableModel().getColumnName(DefaultNamesTableModel.MATERIAL_COLUMN),
                "color", DefaultNamesTableModel.MATERIAL_COLUMN, null)
        };

        return new DataSourceRequirement(columnReferences,
            ClassificationPlugin.getInstance().getString("defaultReqName"), getName());
    }

    /**
     * One column reference per classification column, built by the column itself, plus the name in
     * the last slot; the array length is the table's column count, which is the number of
     * classification columns plus one.
     */
    public DataSourceRequirement getDataSourceRequirement() {
        List<ClassificationColumn> columns = getClassificationColumns();

        ColumnReference[] columnReferences = new ColumnReference[getTableModel().getColumnCount()];
        int i = 0;
        for (; i < columns.size(); i++) {
            ClassificationColumn classificationColumn = columns.get(i);
            columnReferences[i] = classificationColumn.getColumnReference(i);
        }

        ResourceBundle res = ClassificationPlugin.getInstance().getResources();
        columnReferences[i] =
            new DefaultColumnReference(ColumnDataTypes.STRING,
                res.getString("classificationName"), "classification", i, null);

        return new DataSourceRequirement(columnReferences, res.getString("reqName"), getName());
    }

    /**
     * Replaces every rule row with the imported rows, when there are any. Component cells are
     * mapped to entity classes, falling back to the first filter class or Entity; the cell after
     * the name becomes the color, defaulting to DEFAULT_MATERIAL; the name cell is validated or
     * normalized; and a null is appended. Classes the filters lacked are then added to them.
     */
    public void convertDataSourceSolution(DataSourceSolution dss) {
        if (dss != null) {
            DefaultTableParameterModel tm = dss.getTableModel();
            if (tm.getRowCount() > 0) {
                Vector<Class<? extends Entity>> classes =
                    FilteringUtils.getComponentClasses(filters);
                Vector<Class<? extends Entity>> newClasses = new Vector<>(classes);
                data.clear();
                for (int r = 0; r < tm.getRowCount(); r++) {
                    Vector<Object> row = new Vector<>(tm.getColumnCount());
                    Class<? extends Entity> clazz = null;
                    for (int c = 0; c < tm.getColumnCount(); c++) {
                        Object value = tm.getValueAt(r, c);
                        if (c < classificationColumns.size()
                            && classificationColumns.get(c) instanceof ComponentClassificationColumn) {
                            clazz = BuildingIndustryDomains.getClass((String)value);
                            if (clazz == null) {
                                clazz = classes.isEmpty() ? Entity.class : classes.get(0);
                            }
                            row.add(clazz);
                        } else if (c == classificationColumns.size() + 1) {
                            row.add(value == null ? MaterialInfo.DEFAULT_MATERIAL : value);
                        } else if (c < classificationColumns.size()
                            && classificationColumns.get(c) instanceof ClassificationColumn) {
                            row.add(value);
                        } else {
                            if (value instanceof String) {
                                // In date mode a parsable text is kept as the original string (the
                                // parse result is only a check), and an unparsable one becomes a
                                // null name.
                                if (isDatesAsClassificationNames()) {
                                    DateFormat df =
                                        UnitSettingPlugin.getInstance().getDateOnlyFormat();
                                    try {
                                        df.parse(value.toString());
                                    } catch (ParseException e) {
                                        value = null;
                                    }
                                } else {
                                    value =
                                        ClassificationReference.changeSeparators((String)value,
                                            false);
                                }

                            }
                            row.add(value);
                        }
                    }
                    // Appends a trailing null cell to every imported row.
                    row.add(null);
                    data.add(row);
                    if (clazz != null) {
                        if (!newClasses.contains(clazz)) {
                            newClasses.add(clazz);
                        }
                    }
                }

                // The filters are only rewritten when the import introduced a class, so existing
                // property filters survive imports that add none.
                if (newClasses.size() > classes.size()) {
                    setFilters(FilteringUtils.convertClassesToClassFilters(newClasses));
                }
            }
        }
    }

    /**
     * Replaces all default names with the imported ones when the import has rows, and drops the
     * color cache. Rows are skipped when the name is null, is an unparsable date text in date
     * mode, or repeats an earlier name; Date values are stored as date-only text, and columns
     * after the first two are ignored.
     */
    public void convertDefaultDataSourceSolution(DataSourceSolution dss) {
        if (dss != null) {
            DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
            DefaultTableParameterModel tm = dss.getTableModel();
            if (tm.getRowCount() > 0) {
                getDefaultData().clear();
                classificationNameToMaterialInfoMap = null;
                HashSet<Object> allValues = new HashSet<>();
                for (int r = 0; r < tm.getRowCount(); r++) {
                    Vector<Object> row = new Vector<>(tm.getColumnCount());
                    for (int c = 0; c < tm.getColumnCount(); c++) {
                        Object value = tm.getValueAt(r, c);
                        if (c == 0) {
                            if (value == null) {
                                break;
                            }
                            if (isDatesAsClassificationNames()) {
                                if (value instanceof String) {
                                    try {
                                        df.parse(value.toString());
                                    } catch (ParseException e) {
                                        break;
                                    }
                                }
                            }
                            if (value instanceof Date) {
                                value = df.format(value);
                            }
                            if (allValues.contains(value)) {
                                break;
                            }
                            row.add(value);
                            allValues.add(value);
                        } else if (c == 1) {
                            row.add(value);
                        }
                    }
                    // A row rejected on its first cell is still empty here and is not added.
                    if (row.size() > 0) {
                        getDefaultData().add(row);
                    }
                }
            }
        }
    }

    /**
     * Returns the live index list, not a copy, so callers must not modify it; unknown names give
     * an immutable empty list. Unlike the other lookups it does not migrate older relations first.
     */
    public Collection<ClassificationReference> getClassificationReferences(String name) {
        if (references != null) {
            Collection<ClassificationReference> result = references.get(name);
            if (result != null) {
                return result;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Reads fields by name and only when the stream's class descriptor has them, so streams
     * written before a field existed still load with the defaults set here. Transient members such
     * as the table models and the method enum are left null and rebuilt lazily.
     */
    private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException,
        IOException {
        ObjectInputStream.GetField gf = ois.readFields();

        ObjectStreamClass osc = gf.getObjectStreamClass();
        savable = true;
        if (osc.getField("savable") != null) {
            savable = gf.get("savable", true);
        }
        if (osc.getField("description") != null) {
            description = (String)gf.get("description", null);
        }
        if (description == null) {
            description = "";
        }
        if (osc.getField("source") != null) {
            source = (String)gf.get("source", null);
        }
        if (osc.getField("edition") != null) {
            edition = (String)gf.get("edition", null);
        }

        if (osc.getField("delimiter") != null) {
            delimiter = (String)gf.get("delimiter", null);
        }

        if (osc.getField("data") != null) {
            data = (Vector<Vector<Object>>)gf.get("data", null);
        }
        if (osc.getField("defaultData") != null) {
            defaultData = (Vector<Vector<Object>>)gf.get("defaultData", null);
        }
        showUnclassified = false;
        if (osc.getField("showUnclassified") != null) {
            showUnclassified = gf.get("showUnclassified", false);
        }
        imported = false;
        if (osc.getField("imported") != null) {
            imported = gf.get("imported", false);
        }

        if (osc.getField("references") != null) {
            references = (HashMap<String, ArrayList<ClassificationReference>>)gf.get(
                "references", new HashMap<String, ArrayList<ClassificationReference>>(101));
        }

        isMultiName = false;
        if (osc.getField("isMultiName") != null) {
            isMultiName = gf.get("isMultiName", false);
        }

        datesAsClassificationNames = false;
        if (osc.getField("datesAsClassificationNames") != null) {
            datesAsClassificationNames = gf.get("datesAsClassificationNames", false);
        }
        verified = false;
        if (osc.getField("verified") != null) {
            verified = gf.get("verified", false);
        }

        locked = false;
        if (osc.getField("locked") != null) {
            locked = gf.get("locked", false);
        }

        if (osc.getField("properties") != null) {
            properties = (HashMap<String, Object>)gf.get("properties", null);
        }
        classifiedSortOrder = 0;
        if (osc.getField("classifiedSortOrder") != null) {
            classifiedSortOrder = gf.get("classifiedSortOrder", 0);
        }
        // -1 marks streams without a stored ordinal; these get FirstMatch when the legacy flag was
        // true and BestMatch when it was false or absent.
        classificationMethodOrdinal = -1;
        if (osc.getField("classificationMethodOrdinal") != null) {
            classificationMethodOrdinal = gf.get("classificationMethodOrdinal", -1);
        }
        useFirstMatchMethod = false;
        if (osc.getField("useFirstMatchMethod") != null) {
            useFirstMatchMethod = gf.get("useFirstMatchMethod", false);
        }
        if (classificationMethodOrdinal == -1) {
            classificationMethodOrdinal = useFirstMatchMethod ? ClassificationMethod.FirstMatch
                .ordinal() : ClassificationMethod.BestMatch.ordinal();
        }

        if (osc.getField("classificationColumns") != null) {
            classificationColumns = (ArrayList<ClassificationColumn>)gf.get("classificationColumns",
                null);
        } else {
            classificationColumns = new ArrayList<>();
        }
        // Each stored column is passed through convertForRead, the counterpart of convertForWrite
        // in writeObject.
        for (int i = 0; i < classificationColumns.size(); i++) {
            ClassificationColumn column = classificationColumns.get(i);
            classificationColumns.set(i, ClassificationClassificationColumn.convertForRead(column));
        }

        if (osc.getField("name") != null) {
            name = (String)gf.get("name", null);
        }

        String localizedName = getLocalizedName();
        if (!name.equals("spaceGrouping") && !localizedName.equals(name)) {
            name = localizedName;
        }

        // Streams without a filters field are converted from the legacy disciplines and classes
        // arrays, using empty arrays when those are absent too.
        if (osc.getField("filters") == null) {
            BuildingIndustryDomains[] domains = new BuildingIndustryDomains[0];
            if (osc.getField("disciplines") != null) {
                domains =
                    (BuildingIndustryDomains[])gf.get("disciplines",
                        null);
            }

            @SuppressWarnings("unchecked")
            Class<Entity>[] componentClasses = new Class[0];
            if (osc.getField("classes") != null) {
                componentClasses = (Class<Entity>[])(Class[])gf.get("classes", null);
            }

            filters = FilteringUtils.convertClassesAndDisciplinesToFilter(domains, componentClasses);
        } else {
            filters = (Vector<ClassAndPropertyFilter>)gf.get("filters", null);
        }

        // Guarantees a non-null filter list even when the stream stored null.
        if (filters == null) {
            filters = new Vector<>();
        }
    }

    /**
     * Converts columns for writing and restores the original objects in finally, so this instance
     * is unchanged even if writing fails. Default name colors are copied into matching rule rows,
     * a change that is kept, and the legacy fields are filled for the stream only and reset
     * afterwards.
     */
    private void writeObject(ObjectOutputStream stream) throws java.io.IOException {
        ArrayList<ClassificationColumn> origColumns =
            new ArrayList<>(classificationColumns);
        for (int i = 0; i < classificationColumns.size(); i++) {
            ClassificationColumn column = classificationColumns.get(i);
            classificationColumns.set(i, ClassificationClassificationColumn.convertForWrite(column));
        }

        // Calling getDefaultData also builds the default names when they do not exist yet, so they
        // are written out with the rest.
        Vector<Vector<Object>> inData = getDefaultData();
        for (Vector<Object> row : inData) {

            setDataValues((String)row.get(0), (MaterialInfo)row.get(1));
        }
        // Any method other than BestMatch is stored in the legacy flag as first-match.
        useFirstMatchMethod = getClassificationMethod() != ClassificationMethod.BestMatch;
        classes = FilteringUtils.getClasses(filters);
        disciplines = FilteringUtils.getDisciplines(filters);
        try {
            stream.defaultWriteObject();
        } finally {
            classes = null;
            disciplines = null;
            classificationColumns.clear();
            classificationColumns.addAll(origColumns);
        }
    }

    /**
     * Sets the color cell, which sits right after the name cell, of every rule row whose trimmed
     * name equals the given name; with four columns the name is cell 4 and the color cell 5.
     */
    private void setDataValues(String name, MaterialInfo info) {
        ClassificationTableModel tm = getTableModel();
        int classificationColumn = tm.getClassificationColumnIndex();
        int materialColumn = classificationColumn + 1;
        for (int i = 0; i < data.size(); i++) {
            Vector<Object> rowVector = data.elementAt(i);
            String classificationName = (String)rowVector.get(classificationColumn);
            if (classificationName != null) {
                classificationName = classificationName.trim();
                if (classificationName.equals(name)) {
                    rowVector.setElementAt(info, materialColumn);
                }
            }
        }
    }

    /**
     * Orders rows by one column in the given direction, then breaks ties by the other columns
     * ascending from left to right. Nulls come first before the direction is applied, so
     * descending puts them last; Class cells compare by localized class name.
     */
    private static final class TableDataComparator implements Comparator<Vector<Object>> {

        private final int columnIndex;
        private final SortOrder sortOrder;

        private TableDataComparator(int columnIndex, SortOrder sortOrder) {
            this.columnIndex = columnIndex;
            this.sortOrder = sortOrder;
        }

        private static int comp(Object o1, Object o2, SortOrder sortOrder) {
            int result = 0;
            if (o1 == o2) {
                result = 0;
            } else if (o1 == null) {
                result = -1;
            } else if (o2 == null) {
                result = 1;
            } else {
                if (o1.getClass() == Class.class) {
                    o1 = SEntity.getLocalizedClassName((Class<?>)o1);
                }
                if (o2.getClass() == Class.class) {
                    o2 = SEntity.getLocalizedClassName((Class<?>)o2);
                }

                String s1 = o1.toString();
                String s2 = o2.toString();
                // Case is ignored first and only used to break ties, so "wall" and "Wall" sort
                // next to each other, with "Wall" before "wall".
                result = s1.compareToIgnoreCase(s2);
                if (result == 0) {
                    result = s1.compareTo(s2);
                }
            }
            return sortOrder == SortOrder.ASCENDING ? result : -result;
        }

        @Override
        public int compare(Vector<Object> row1, Vector<Object> row2) {
            Object o1 = row1.get(columnIndex);
            Object o2 = row2.get(columnIndex);
            int result = comp(o1, o2, sortOrder);
            // Tie-breaking runs over row1's length, so both rows are expected to have the same
            // number of cells.
            for (int i = 0; result == 0 && i < row1.size(); i++) {
                if (i != columnIndex) {
                    result = comp(row1.get(i), row2.get(i), SortOrder.ASCENDING);
                }
            }
            return result;
        }
    }

    /**
     * Common Swing model for both tables: rows are Vectors taken from getData, edits mark the
     * owning classification modified, and the material column is the only read-only one.
     */
    private abstract class DataTableModel extends AbstractTableModel
        implements ModifiableTableModel {

        private static final long serialVersionUID = 1L;

        public abstract int getMaterialColumnIndex();

        public abstract int getClassificationColumnIndex();

        protected abstract Vector<Vector<Object>> getData();

        @Override
        public final int getRowCount() {
            Vector<Vector<Object>> data = getData();
            return data.size();
        }

        /**
         * rows must be in ascending order. Moving down swaps from the last selected row backwards
         * and moving up from the first forwards, so each swap only touches rows not yet moved; for
         * example rows {2, 3} moved by 1 in six rows swap 3 with 4, then 2 with 3, shifting the
         * block down one.
         */
        @Override
        public final void moveRows(int[] rows, int amount) {
            if (amount != 0 && rows.length > 0) {
                Vector<Vector<Object>> rowData = getData();
                if (amount > 0 && rows[rows.length - 1] + amount <= rowData.size() - 1) {
                    for (int i = rows.length - 1; i >= 0; i--) {
                        int rowIndex = rows[i];

                        int newRowIndex = rowIndex + amount;

                        Vector<Object> rowVector = rowData.get(rowIndex);
                        Vector<Object> newRowVector = rowData.get(newRowIndex);

                        rowData.set(rowIndex, newRowVector);
                        rowData.set(newRowIndex, rowVector);
                    }
                    Classification.this.isModified = true;
                    fireTableDataChanged();
                } else if (amount < 0 && rows[0] > 0) {
                    for (int i = 0; i < rows.length; i++) {
                        int rowIndex = rows[i];

                        int newRowIndex = rowIndex + amount;

                        Vector<Object> rowVector = rowData.get(rowIndex);
                        Vector<Object> newRowVector = rowData.get(newRowIndex);

                        rowData.set(rowIndex, newRowVector);
                        rowData.set(newRowIndex, rowVector);
                    }
                    Classification.this.isModified = true;
                    fireTableDataChanged();
                }
            }
        }

        @Override
        public final Object getValueAt(int rowIndex, int columnIndex) {
            return getData().get(rowIndex).get(columnIndex);
        }

        @Override
        public final void removeRow(int row) {
            getData().removeElementAt(row);
            Classification.this.isModified = true;
            fireTableRowsDeleted(row, row);
        }

        @Override
        public final void addRow(int row, Vector<Object> rowData) {
            getData().insertElementAt(rowData, row);
            Classification.this.isModified = true;
            fireTableRowsInserted(row, row);
        }

        /**
         * ClassificationTableModel reports -1 as its material column, so every one of its cells is
         * editable.
         */
        @Override
        public final boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex != getMaterialColumnIndex();
        }
    }

    /**
     * Edits the default name rows, name in column 0 and color in column 1, working on the same
     * Vector that getDefaultData returns.
     */
    public final class DefaultNamesTableModel extends DataTableModel {

        private static final long serialVersionUID = 1L;

        public static final int NAME_COLUMN = 0;
        public static final int MATERIAL_COLUMN = 1;

        public DefaultNamesTableModel() {
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == NAME_COLUMN) {
                return String.class;
            } else if (columnIndex == MATERIAL_COLUMN) {
                return MaterialInfo.class;
            } else {
                return super.getColumnClass(columnIndex);
            }
        }

        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex == NAME_COLUMN) {
                return ClassificationPlugin.getInstance().getString("classificationName");
            } else if (columnIndex == MATERIAL_COLUMN) {
                return ClassificationPlugin.getInstance().getString("color");
            } else {
                return "";
            }
        }

        /**
         * A name already used by another default row is rejected with a warning dialog, except
         * when it equals the cell's current value, which is silently ignored; a new name is
         * stored. Color edits also drop the color cache so getMaterialInfo sees the new color;
         * other columns are ignored.
         */
        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column == NAME_COLUMN) {
                Vector<String> defaultClassifications = getAllDefaultClassifications();
                Object currentValue = ((Vector<?>)getData().elementAt(row)).elementAt(column);
                if (!defaultClassifications.contains(value)) {
                    Vector<Object> rowVector = getData().elementAt(row);
                    rowVector.setElementAt(value, column);

                    Classification.this.isModified = true;
                    fireTableCellUpdated(row, column);
                } else {
                    if (currentValue == null || !currentValue.equals(value)) {
                        ClassificationPlugin plugin = ClassificationPlugin.getInstance();
                        String message = plugin.getString("Classification.DefaultNames.Message",
                            value);
                        JOptionPane.showMessageDialog(null,
                            message,
                            "",
                            JOptionPane.WARNING_MESSAGE);
                    }
                }
            } else if (column == MATERIAL_COLUMN) {
                Vector<Object> rowVector = getData().elementAt(row);
                rowVector.setElementAt(value, column);
                getData().setElementAt(rowVector, row);
                Classification.this.classificationNameToMaterialInfoMap = null;
                Classification.this.isModified = true;

                fireTableCellUpdated(row, column);
            }
        }

        @Override
        public int getMaterialColumnIndex() {
            return MATERIAL_COLUMN;
        }

        @Override
        public int getClassificationColumnIndex() {
            return NAME_COLUMN;
        }

        @Override
        protected Vector<Vector<Object>> getData() {
            return getDefaultData();
        }
    }

    /**
     * Edits the rule rows: one table column per classification column plus the name column last;
     * the color cell that follows the name in each row is not exposed.
     */
    public final class ClassificationTableModel extends DataTableModel {

        private static final long serialVersionUID = 1L;

        public ClassificationTableModel() {
        }

        @Override
        public int getColumnCount() {
            // The last column is reserved for the classification name
            return classificationColumns.size() + 1;
        }

        /**
         * Found by equals, so an equal but different column object also matches.
         */
        public int getColumnIndex(ClassificationColumn column) {
            return classificationColumns.indexOf(column);
        }

        @Override
        public int getClassificationColumnIndex() {
            return getColumnCount() - 1;
        }

        @Override
        public int getMaterialColumnIndex() {
            return -1;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            if (column >= 0 && column < getClassificationColumnIndex()) {
                return classificationColumns.get(column).getColumnClass();
            }
            return String.class;
        }

        public void setColumnName(int columnIndex, String name) {
            if (columnIndex >= 0 && columnIndex < classificationColumns.size()) {
                classificationColumns.get(columnIndex).setName(name);

                Classification.this.isModified = true;
                fireTableStructureChanged();
            }
        }

        /**
         * Writes the cell directly with no type or range check; classify reads it back by column
         * position.
         */
        @Override
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> rowVector = data.elementAt(row);
            rowVector.setElementAt(value, column);
            Classification.this.isModified = true;

            fireTableCellUpdated(row, column);
        }

        @Override
        public String getColumnName(int column) {
            if (column >= 0 && column < getClassificationColumnIndex()) {
                return classificationColumns.get(column).getName();
            }

            ClassificationPlugin plugin = ClassificationPlugin.getInstance();
            // The name column header switches to the plural label in multi-name mode.
            return isMultiName() ? plugin.getString("classificationNames") : plugin
                .getString("classificationName");
        }

        public String addColumn(ClassificationColumn column) {
            return addColumn(column, classificationColumns.size());
        }

        /**
         * A column equal to an existing one is not added; that column's name is returned so the
         * caller can report it, and nothing changes. Otherwise the default value is inserted into
         * every row at the same index so cells stay aligned, and null is returned.
         */
        public String addColumn(ClassificationColumn column, int columnIndex) {
            for (ClassificationColumn classificationColumn : classificationColumns) {
                if (column.equals(classificationColumn)) {
                    String name = classificationColumn.getName();
                    return name;
                }
            }
            classificationColumns.add(columnIndex, column);

            Object defaultValue = column.getDefaultValue();
            // Component columns default to the first class of the current filters instead of the
            // column's own default.
            if (column instanceof ComponentClassificationColumn) {
                Class<? extends Entity>[] classes = FilteringUtils.getClasses(filters);
                defaultValue = classes[0];
            }

            for (int i = 0; i < getRowCount(); i++) {
                data.get(i).add(columnIndex, defaultValue);
            }

            Classification.this.isModified = true;
            fireTableStructureChanged();
            return null;
        }

        /**
         * The cell at the removed column's index is removed from every row; an unknown column
         * changes nothing.
         */
        public void removeColumn(ClassificationColumn column) {
            int columnIndex = getColumnIndex(column);
            if (columnIndex != -1) {
                classificationColumns.remove(column);
                for (int i = 0; i < getRowCount(); i++) {
                    data.get(i).removeElementAt(columnIndex);
                }
                Classification.this.isModified = true;
                fireTableStructureChanged();
            }
        }

        /**
         * Only classification columns can be swapped, never the name column; the cells are swapped
         * in every row together with the column objects.
         */
        public void swapColumns(int columnIndex1, int columnIndex2) {
            if (columnIndex1 >= 0 && columnIndex1 < getClassificationColumnIndex()
                && columnIndex2 >= 0 && columnIndex2 < getClassificationColumnIndex()) {
                for (int i = 0; i < getRowCount(); i++) {
                    Vector<Object> vector = data.get(i);
                    Object tmp = vector.get(columnIndex1);
                    vector.set(columnIndex1, vector.get(columnIndex2));
                    vector.set(columnIndex2, tmp);
                }
                ClassificationColumn tmp = classificationColumns.get(columnIndex1);
                classificationColumns.set(columnIndex1, classificationColumns.get(columnIndex2));
                classificationColumns.set(columnIndex2, tmp);
                Classification.this.isModified = true;
                fireTableStructureChanged();
            }
        }

        /**
         * Fails, returning the clashing column's name, when a different existing column equals the
         * new one. When the column type changes, every row's cell is reset to the new column's
         * default because the old values may not fit it; a same-type replacement keeps the values.
         */
        public String replaceColumn(ClassificationColumn column, ClassificationColumn newColumn) {
            int columnIndex = getColumnIndex(column);
            if (columnIndex != -1) {
                for (ClassificationColumn classificationColumn : classificationColumns) {
                    if (classificationColumn != column && newColumn.equals(classificationColumn)) {
                        String name = classificationColumn.getName();
                        return name;
                    }
                }
                classificationColumns.set(columnIndex, newColumn);

                if (column.getClass() != newColumn.getClass()) {
                    Object defaultValue = newColumn.getDefaultValue();
                    if (newColumn instanceof ComponentClassificationColumn) {
                        Class<? extends Entity>[] classes = FilteringUtils.getClasses(filters);
                        defaultValue = classes[0];
                    }

                    for (int i = 0; i < getRowCount(); i++) {
                        Vector<Object> vector = data.get(i);
                        vector.set(columnIndex, defaultValue);
                    }
                }
                Classification.this.isModified = true;
                fireTableStructureChanged();
            }
            return null;
        }

        /**
         * Sorts the rule rows in place; since FirstMatch and BestMatch ties depend on row order,
         * sorting can change which name apply() assigns.
         */
        public void sort(int columnIndex, SortOrder sortOrder) {
            Collections.sort(data, new TableDataComparator(columnIndex, sortOrder));
            Classification.this.isModified = true;
            fireTableDataChanged();
        }

        @Override
        protected Vector<Vector<Object>> getData() {
            return data;
        }
    }

    /**
     * Matches given classes and disciplines
     */
    private static final class ClassesFilter implements EntityFilterInterface {

        private static final long serialVersionUID = 1L;

        /**
         * Exact runtime classes to accept; Entity.class in the set means any class.
         */
        private final HashSet<Class<? extends Entity>> classSet =
            new HashSet<>();
        private final HashSet<BuildingIndustryDomains> disciplineSet =
            new HashSet<>();
        private final boolean isAnyClass;
        private final boolean isAnyDiscipline;

        /**
         * Entity.class among the classes or ANY among the disciplines switches the corresponding
         * check off.
         */
        private ClassesFilter(Class<? extends Entity>[] classes,
            BuildingIndustryDomains[] disciplines) {
            for (int i = 0; i < classes.length; i++) {
                classSet.add(classes[i]);
            }
            for (int i = 0; i < disciplines.length; i++) {
                disciplineSet.add(disciplines[i]);
            }
            isAnyClass = classSet.contains(Entity.class);
            isAnyDiscipline = disciplineSet.contains(BuildingIndustryDomains.ANY);
        }

        /**
         * Null entities are rejected. Disciplines are only checked for entities whose model is an
         * SModel; with any class allowed, only elements, spaces, occupants and zones pass;
         * otherwise the exact runtime class must be in the set, so subclasses of a listed class
         * are rejected.
         */
        @Override
        public boolean accept(Entity entity) {
            if (entity != null) {
                if (!isAnyDiscipline) {
                    Model model = entity.getModel();
                    if (model instanceof SModel) {
                        if (!disciplineSet.contains(((SModel)model).getDomain())) {
                            return false;
                        }
                    }
                }
                if (isAnyClass) {
                    return entity instanceof SElement || entity instanceof SSpace
                        || entity instanceof SOccupant || entity instanceof SZone;
                }
                if (classSet.contains(entity.getClass())) {
                    return true;
                }
            }
            return false;
        }
    }

}
