/*
 * Compares two sub-models of the loaded product model and reports each component as removed, added
 * or modified, and also builds a table of quantity differences between the two models. The
 * checking framework calls preCheck, then check for every entity that accept lets through, then
 * postCheck. check looks for the entity's peer in the other model through a chain of matching
 * strategies: unique id, shared mapped geometry, storey match, location, filled opening and volume
 * overlap. For a model 1 entity that has a peer, check compares geometry, the properties listed in
 * cpPropertiesTable and the matching property sets, and turns each difference into a problem whose
 * SorterList ranks it by the size of the differences. The two models are looked up lazily from
 * cpModelIndex1 and cpModelIndex2 and cached in transient fields, which preCheck, postCheck and
 * getIrrelevantComment reset, while readObject and clone keep the deprecated settings and the
 * current property table in step.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.cad.IntersectionInformation;
import com.renlerex.sae.cad.Java3dInterface;
import com.renlerex.sae.cad.java3d.J3dInterferenceDetector;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.IsMappedBy;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.IntegerParameter;
import com.renlerex.sae.greenox.IntegerParameterSettingPanel;
import com.renlerex.sae.greenox.MaterialParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.TimeConsumingCalculator;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SZone;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.MultiHashMap;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoubleIdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoublePropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.ui.PropertyChooserDialog;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.DisciplinePluginTask;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * <p>
 * Title: ModelComparisonRule.
 * </p>
 * <p>
 * Description: ModelComparisonRule compares two versions of BIM models. It compares component
 * (elements, spaces) modifications between model 1 and model 2. It can detect three different
 * modifications:
 * <p>
 * <b>Removed component</b>
 * <p>
 * <b>Added component</b>
 * <p>
 * <b>Modified component</b>
 * <p>
 * The issue comment of a modified component describes the reasons why it has been modified, such
 * as modified properties, property sets or geometry.
 * </p>
 */
public final class ModelComparisonRule
        extends DefaultRule
        implements EntityFilterInterface {
    /**
     * Column ids of the deprecated cpPropertySets table. Each row holds a property set name and a
     * property name, read through PROPERTY_SET_COLUMN and PROPERTY_COLUMN.
     */
    private static final String[] PROPERTY_SET_TABLE_COLUMN_IDS = new String[] { "PropertySet", //$NON-NLS-1$
            "Property", //$NON-NLS-1$
    };

    /**
     * Kept fixed so that stored rule settings still deserialize through the custom readObject
     * below.
     */
    private static final long serialVersionUID = -1361023481116016257L;

    /**
     * Column indexes into cpComponents, the report configuration table. Column 0 holds a component
     * class and column 1 an optional PropertyReference whose per-component value the Reporter sums
     * into a difference column.
     */
    private static final int CLASSCOLUMN = 0;
    private static final int PROPERTYCOLUMN = 1;

    /**
     * Column indexes of cpPropertySets. Both columns hold strings, which
     * addAllPropertysetNameAndPropertyName turns into PropertySetPropertyReference rows.
     */
    static final int PROPERTY_SET_COLUMN = 0;
    static final int PROPERTY_COLUMN = 1;

    /**
     * Tolerances for epsilonEquals on the translation and on the rotation matrix of a component's
     * transform, shared by the mapped-geometry and the location peer searches. Example:
     * translations (100, 0, 0) and (108, 0, 0) differ by 8 in one coordinate and match under 10.0,
     * while a rotation element that differs by 0.002 fails under 0.001.
     */
    private static final double LOCATION_TOLERANCE = 10.0d;
    private static final double ROTATION_TOLERANCE = 0.001d;

    /**
     * Largest allowed relative deviation between an intersection volume and each of the two
     * component volumes in findPeerEntityUsingIntersections. That method traces an example.
     */
    private static final double INTERSECTION_TOLERANCE = 0.4d;

    /**
     * Default materials of cpModelMaterial1 and cpModelMaterial2, which visualize uses to tell
     * components of model 1 from those of model 2.
     */
    private static final MaterialInfo DEFAULT_VISUALIZATION_MATERIAL1 = new MaterialInfo(1.0f,
            0.0f,
            0.0f,
            0.6f,
            0f);
    private static final MaterialInfo DEFAULT_VISUALIZATION_MATERIAL2 = new MaterialInfo(0.0f,
            0.0f,
            1.0f,
            0.6f,
            0f);

    /**
     * Stored sub-model ids that pick the two compared models. 0 means no explicit choice, and
     * getModel then falls back to the first or second non-empty model.
     */
    IntegerParameter cpModelIndex1 = new IntegerParameter(this, "cpModelIndex1"); //$NON-NLS-1$

    IntegerParameter cpModelIndex2 = new IntegerParameter(this, "cpModelIndex2"); //$NON-NLS-1$

    MaterialParameter cpModelMaterial1 = new MaterialParameter(this,
            "cpModelMaterial1", //$NON-NLS-1$
            DEFAULT_VISUALIZATION_MATERIAL1);

    MaterialParameter cpModelMaterial2 = new MaterialParameter(this,
            "cpModelMaterial2", //$NON-NLS-1$
            DEFAULT_VISUALIZATION_MATERIAL2);

    /**
     * When true, peers are matched by unique id alone and findPeerEntity skips every geometric
     * fallback. Components whose ids differ between the models are then reported as one removed
     * and one added component.
     */
    BooleanParameter cpIdentifyComponentsWithGUID = new BooleanParameter(this,
            "cpIdentifyComponentsWithGUID"); //$NON-NLS-1$

    /**
     * Report configuration: a row with both a class and a property reference yields a difference
     * column. The constructor seeds a single Entity row with no property, which getReportedClasses
     * skips, so the report stays empty until a property is chosen.
     */
    TableParameter cpComponents = new TableParameter(this,
            "cpComponents", //$NON-NLS-1$
            new String[] { "first", "second" }); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Switches compareGeometries on in check. Properties and property sets are compared whatever
     * this flag says.
     */
    BooleanParameter cpCompareGeometries = new BooleanParameter(this,
            "cpCompareGeometries"); //$NON-NLS-1$

    /**
     * check does not read these four flags. createComparedPropertiesTable turns them into
     * cpPropertiesTable rows when stored settings lack that table, and clone rewrites them from
     * the table.
     */
    @Deprecated
    BooleanParameter cpCompareLocations = new BooleanParameter(this,
            "cpCompareLocations"); //$NON-NLS-1$

    @Deprecated
    BooleanParameter cpCompareProperties = new BooleanParameter(this,
            "cpCompareProperties"); //$NON-NLS-1$

    @Deprecated
    BooleanParameter cpCompareQuantities = new BooleanParameter(this,
            "cpCompareQuantities"); //$NON-NLS-1$

    @Deprecated
    BooleanParameter cpComparePsets = new BooleanParameter(this,
            "cpComparePsets"); //$NON-NLS-1$

    /**
     * One PropertyReference per row, and every row is compared. PropertySetPropertyReference rows
     * give set and property name patterns that comparePsets matches with MATCHES_CASE, and every
     * other non-null row goes to compareIdentification.
     */
    TableParameter cpPropertiesTable = new TableParameter(this,
            "cpPropertiesTable", //$NON-NLS-1$
            new String[] { "values" //$NON-NLS-1$
            });
    
    /**
     * Rows of (Boolean enabled, ReportColumnEnumeration). The enabled rows, in table order, become
     * both the leading report columns and the sort keys of ComponentInfoComparator.
     */
    TableParameter cpReportColumns = new TableParameter(this,
    		"cpReportColumns", //$NON-NLS-1$
    		new String[]{"first", "second"}); //$NON-NLS-1$ //$NON-NLS-2$
    

    /**
     * (set name, property name) rows. clone rebuilds them from the PropertySetPropertyReference
     * rows of cpPropertiesTable, and createComparedPropertiesTable reads them back when the stored
     * table is missing.
     */
    @Deprecated
    TableParameter cpPropertySets = new TableParameter(this,
            "cpPropertySets", //$NON-NLS-1$
            PROPERTY_SET_TABLE_COLUMN_IDS);

    /**
     * Created in initComponentFilter rather than at declaration, so that readObject can run the
     * same creation and defaulting when the stream holds no filter.
     */
    FilterParameter cpComponentFilter;

    /**
     * Field initialisers have already created the tables when this body runs. The Entity row names
     * a class but no property, so getReportedClasses ignores it until the user picks a property.
     */
    public ModelComparisonRule() {
        cpComponents.getTableModel().addRow(new Object[] { Entity.class });
        addDefaultReportColumns();
                
        initComponentFilter();
    }

    /** Component type, construction type and location switched on, name switched off. */
    private void addDefaultReportColumns() {
        // Row order here is the order of the report's leading columns and of the report sort keys:
        // component type, construction type, location, then the switched-off name column.
        cpReportColumns.getTableModel().addRow(new Object[]{Boolean.TRUE, ReportColumnEnumeration.COMPONENT_TYPE});
        cpReportColumns.getTableModel().addRow(new Object[]{Boolean.TRUE, ReportColumnEnumeration.CONSTRUCTION_TYPE});
        cpReportColumns.getTableModel().addRow(new Object[]{Boolean.TRUE, ReportColumnEnumeration.LOCATION});
        cpReportColumns.getTableModel().addRow(new Object[]{Boolean.FALSE, ReportColumnEnumeration.NAME});
    }

    /**
     * Runs from the constructor and from readObject. A filter that already holds entries keeps
     * them. An empty filter gets two class-only entries, any Entity and SBuildingStorey, each with
     * no property and no operator, so they match by class alone.
     */
    private void initComponentFilter() {
        if (cpComponentFilter == null) {
            cpComponentFilter = new FilterParameter(this, "cpComponentFilter"); //$NON-NLS-1$
        }
        // Default settings
        Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
        cpComponentFilter.getFilters(filters);
        if (filters.isEmpty()){
            // Default filter is any + floor
            ClassAndPropertyFilter capfAny = new ClassAndPropertyFilter();
            capfAny.setClazz(Entity.class);
            capfAny.setPropertyReference(null);
            capfAny.setOperator(null);
            filters.add(capfAny);
            
            ClassAndPropertyFilter capfFloor = new ClassAndPropertyFilter();
            capfFloor.setClazz(SBuildingStorey.class);
            capfFloor.setPropertyReference(null);
            capfFloor.setOperator(null);
            filters.add(capfFloor);
            cpComponentFilter.setValue(filters);
        }
    }

    /**
     * accept and check cast every entity to SEntity, which relies on this class.
     */
    protected Class<? extends Entity> getCheckedClass() {
        return SEntity.class;
    }

    /**
     * @return Returns <code>true</code>, if the entity is comparable and accepted by the
     *         <i>cpComponentFilter</i> filter.
     */
    @Override
    public boolean accept(Entity entity) {
        // isComparable runs before the user filter. A window or door is therefore checked, but an
        // opening it fills is excluded before the filter is consulted.
        return isComparable((SEntity) entity) && cpComponentFilter.getFilter().accept(entity);
    }

    /**
     * The rule is its own filter, so accept above decides which entities reach check.
     */
    public EntityFilterInterface getEntityFilter() {
        // Filter out non elements etc.
        return this;
    }

    /**
     * The second model panel gets the first model's parameter so its list offers only models of
     * the first model's domain. The last argument (0 or 1) selects the fallback index and the
     * "first" or "second model" label used by ModelIndexRenderer.
     */
    protected void initUiComponents() {
        cpModelIndex1.setSettingParameterPanel(new ModelIndexParameterSettingPanel(cpModelIndex1,
                null,
                0));
        cpModelIndex2.setSettingParameterPanel(new ModelIndexParameterSettingPanel(cpModelIndex2,
                cpModelIndex1,
                1));

        TableParameterSettingPanel panel2 = ConstraintUtils.setComponentTableParameterSettingsPanel(cpComponents,
                0,
                null,
                false,
                true);
        JTable table2 = panel2.getTable();
        DefaultTableParameterModel reportTm = (DefaultTableParameterModel) table2.getModel();

        // Force regular interfaces to be used for specific columns
        reportTm.setColumnClass(CLASSCOLUMN, Class.class);
        reportTm.setColumnClass(PROPERTYCOLUMN, PropertyReference.class);

        // The report sums values, so PROPERTY_CELL_EDITOR offers only the Count reference and the
        // numeric properties of the class in the same row.
        table2.setDefaultEditor(Class.class, ConstraintUtils.getDefaultClassTableCellEditor(true));
        table2.setDefaultEditor(PropertyReference.class, PROPERTY_CELL_EDITOR);
        table2.setDefaultRenderer(Class.class, ConstraintUtils.getDefaultClassTableCellRenderer());
        table2.setDefaultRenderer(PropertyReference.class, new DefaultTableCellRenderer());

        cpPropertiesTable.setSettingParameterPanel(new PropertiesTableParameterSettingsPanel(cpPropertiesTable));

        JTable comparedPropertyTable = cpPropertiesTable.getTable();
        comparedPropertyTable.setTableHeader(null);

        // Column 0 must report PropertyReference as its class for the editor registered next to be
        // used on its cells.
        cpPropertiesTable.getTableModel().setColumnClass(0, PropertyReference.class);
        comparedPropertyTable.setDefaultEditor(PropertyReference.class,
                new ComparedPropertyConstraintCellEditor(cpComponentFilter));

        // With Boolean as the column class, JTable's default renderer and editor show the enabled
        // flag as a check box.
        cpReportColumns.getTableModel().setColumnClass(0, Boolean.class);
        cpReportColumns.getTableModel().setColumnClass(1, ReportColumnEnumeration.class);
    }

    /**
     * Replaces the plain row addition with a property chooser. The offered classes come from
     * cpComponentFilter, so only properties of the filtered component classes can be added.
     */
    private class PropertiesTableParameterSettingsPanel
            extends TableParameterSettingPanel {

        public PropertiesTableParameterSettingsPanel(TableParameter tableParameter) {
            super(tableParameter);
        }

        public void addRow() {
            // Copied into a list because the chooser receives a list, and because an Entity entry
            // expands it below with every class of BuildingIndustryDomains.
            Collection<Class<? extends Entity>> componentClasses = cpComponentFilter.getComponentClasses();
            List<Class<? extends Entity>> classes = new ArrayList<Class<? extends Entity>>();
            classes.addAll(componentClasses);

            PropertyChooserDialog propertyChooserDialog = new PropertyChooserDialog(Application.getApplication().getFrame(),
                    false);
            if (classes.contains(Entity.class)) {
                for (Class c : BuildingIndustryDomains.getAllClasses()) {
                    if (!classes.contains(c)) {
                        classes.add(c);
                    }
                }
            }
            // null means the chooser opens with no property preselected.
            PropertyReference currentProperty = null;

            propertyChooserDialog.setClass(classes, currentProperty);

            Container parent = cpPropertiesTable.getSettingParameterPanel()
                    .getValueComponent()
                    .getParent();
            if (parent != null) {
                Ui.centerInContainer(propertyChooserDialog, parent);
            }
            propertyChooserDialog.setVisible(true);
            PropertyReference reference = propertyChooserDialog.getPropertyReference();
            // A row is added only when the user picked a reference and pressed OK. Cancel, or OK
            // with nothing picked, leaves the table as it was, yet notifyParameterChange runs in
            // every case.
            if (reference != null && propertyChooserDialog.getButton() == OkCancelDialog.OK_BUTTON) {
                currentProperty = reference;
                DefaultTableParameterModel tm = cpPropertiesTable.getTableModel();
                Vector<PropertyReference> row = new Vector<PropertyReference>();
                row.add(currentProperty);
                tm.addRow(row);
            } else if (propertyChooserDialog.getButton() == OkCancelDialog.CANCEL_BUTTON) {
                propertyChooserDialog.setVisible(false);
            }
            notifyParameterChange();
        }
    }

    /**
     * Reads each field by name from the GetField object, so a stream that lacks some fields still
     * loads. A missing field reads as null and is then recreated with its default below.
     */
    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        ObjectInputStream.GetField gf = ois.readFields();
        ObjectStreamClass osc = gf.getObjectStreamClass();

        cpModelIndex1 = (IntegerParameter) gf.get("cpModelIndex1", null); //$NON-NLS-1$
        cpModelIndex2 = (IntegerParameter) gf.get("cpModelIndex2", null); //$NON-NLS-1$

        cpModelMaterial1 = (MaterialParameter) gf.get("cpModelMaterial1", null); //$NON-NLS-1$
        cpModelMaterial2 = (MaterialParameter) gf.get("cpModelMaterial2", null); //$NON-NLS-1$

        // Streams without this flag get a new parameter, which leaves matching by unique id plus
        // all geometric fallbacks.
        cpIdentifyComponentsWithGUID = (BooleanParameter) gf.get("cpIdentifyComponentsWithGUID", //$NON-NLS-1$
                null);
        if (cpIdentifyComponentsWithGUID == null) {
            cpIdentifyComponentsWithGUID = new BooleanParameter(this,
                    "cpIdentifyComponentsWithGUID"); //$NON-NLS-1$
        }

        cpComponents = (TableParameter) gf.get("cpComponents", null); //$NON-NLS-1$
        cpCompareGeometries = (BooleanParameter) gf.get("cpCompareGeometries", null); //$NON-NLS-1$
        // Streams without report column settings get the default four rows, so the Reporter always
        // has a column table to read.
        cpReportColumns = (TableParameter) gf.get("cpReportColumns", null);
        if (cpReportColumns == null) {
            cpReportColumns = new TableParameter(this,
                    "cpReportColumns", //$NON-NLS-1$
                    new String[]{"first", "second"}); //$NON-NLS-1$ //$NON-NLS-2$
            addDefaultReportColumns();
        }
        cpComponentFilter = (FilterParameter) gf.get("cpComponentFilter", null); //$NON-NLS-1$

        // Read here already because convertOldRulesetValuesToNewRuleset tests cpComparePsets
        // before it reads the field a second time.
        cpComparePsets = (BooleanParameter) gf.get("cpComparePsets", null); //$NON-NLS-1$

        // Must run before the conversion: createComparedPropertiesTable may call addAllQuantities,
        // which reads the filter classes.
        initComponentFilter();

        convertOldRulesetValuesToNewRuleset(gf, osc);
    }

    /**
     * Brings stored settings into the current form: it creates cpPropertySets when absent, derives
     * cpPropertiesTable from the deprecated flags when that table is absent, and merges old
     * cpReportedProperties rows into cpComponents.
     */
    private void convertOldRulesetValuesToNewRuleset(ObjectInputStream.GetField gf,
            ObjectStreamClass osc)
            throws IOException {
        // With no stored cpPropertySets, an empty table is created. When property set comparison
        // was on, one row with "*" for both names is added, and createComparedPropertiesTable
        // later turns it into a reference.
        if (osc.getField("cpPropertySets") == null) { //$NON-NLS-1$
            cpPropertySets = new TableParameter(this,
                    "cpPropertySets", //$NON-NLS-1$
                    PROPERTY_SET_TABLE_COLUMN_IDS);
            if (cpComparePsets.getBooleanValue()) {
                addDefaultValueToPropertySetTable();
            }

        } else {
            cpPropertySets = (TableParameter) gf.get("cpPropertySets", null); //$NON-NLS-1$
        }
        cpPropertiesTable = (TableParameter) gf.get("cpPropertiesTable", null); //$NON-NLS-1$
        cpCompareProperties = (BooleanParameter) gf.get("cpCompareProperties", null); //$NON-NLS-1$
        cpCompareLocations = (BooleanParameter) gf.get("cpCompareLocations", null); //$NON-NLS-1$
        cpCompareQuantities = (BooleanParameter) gf.get("cpCompareQuantities", null); //$NON-NLS-1$
        cpComparePsets = (BooleanParameter) gf.get("cpComparePsets", null); //$NON-NLS-1$

        // Must follow the four flag reads above, since the rows it builds depend on them.
        createComparedPropertiesTable(gf);

        // Check old reported properties table data and add it to current table
        if (osc.getField("cpReportedProperties") != null) { //$NON-NLS-1$
            DefaultTableParameterModel newTableModel = cpComponents.getTableModel();
            // Ensures the class-and-property column layout before old rows are appended.
            newTableModel.setColumnCount(2);
            TableParameter param = (TableParameter) gf.get("cpReportedProperties", null); //$NON-NLS-1$
            DefaultTableParameterModel oldTableModel = param.getTableModel();

            /*
             * Add each old row to the current table. A current row without a property reference
             * whose class equals the class of the old row is removed first.
             */
            Vector dataVector = oldTableModel.getDataVector();
            // For each old row, the first current row that has no property and the same class is
            // dropped before the old row is appended. Example: the current (Entity, null) and an
            // old (Entity, some reference) leave only (Entity, some reference).
            Iterator iter = dataVector.iterator();
            while (iter.hasNext()) {
                Vector row = (Vector) iter.next();
                for (int i = 0; i < newTableModel.getRowCount(); i++) {
                    Object property = newTableModel.getValueAt(i, 1);
                    Object component = newTableModel.getValueAt(i, 0);
                    if (property == null && component != null && component.equals(row.get(0))) {
                        newTableModel.removeRow(i);
                        break;
                    }
                }

                newTableModel.addRow(row);
            }
        }
    }

    /**
     * Runs only when the stream has no cpPropertiesTable. Rows are added in this order:
     * identification values, location values, quantities, then property set references. Each
     * helper skips rows that are already present, so a reference produced by two flags appears
     * once.
     */
    private void createComparedPropertiesTable(ObjectInputStream.GetField gf) {
        if (gf.getObjectStreamClass().getField("cpPropertiesTable") == null) { //$NON-NLS-1$
            cpPropertiesTable = new TableParameter(this,
                    "cpPropertiesTable", //$NON-NLS-1$
                    new String[] { "values" //$NON-NLS-1$
                    });

            Vector<Vector<PropertyReference>> refRows = new Vector<Vector<PropertyReference>>();

            if (cpCompareProperties != null && cpCompareProperties.getBooleanValue()) {
                addAllIdentificationType(refRows, IdentificationType.IDENTIFICATION_VALUES);
            }
            if (cpCompareLocations != null && cpCompareLocations.getBooleanValue()) {
                addAllIdentificationType(refRows, IdentificationType.LOCATION_VALUES);
            }
            if (cpCompareQuantities != null && cpCompareQuantities.getBooleanValue()) {
                addAllQuantities(refRows);
            }
            if (cpComparePsets != null && cpComparePsets.getBooleanValue()) {
                addAllPropertysetNameAndPropertyName(refRows);
            }

            DefaultTableParameterModel cpPropertiesTableModel = cpPropertiesTable.getTableModel();
            Vector<String> columnNames = new Vector<String>(1);
            // Replaces the data and the column header together, and the header text comes from the
            // localized resources.
            columnNames.add(getString("cpPropertiesTable.NAME"));
            cpPropertiesTableModel.setDataVector(refRows, columnNames);
        }
    }

    /**
     * One String-typed PropertySetPropertyReference per cpPropertySets row, each wrapped in a
     * one-cell row. A row equal to an existing one is not added again.
     */
    private void addAllPropertysetNameAndPropertyName(Vector<Vector<PropertyReference>> refRows) {
        Vector<PropertyReference> propertySetRefs = new Vector<PropertyReference>();
        for (int i = 0; i < cpPropertySets.getTableModel().getRowCount(); i++) {

            String propertySetName = (String) cpPropertySets.getValueAt(i, PROPERTY_SET_COLUMN);
            String propertyName = (String) cpPropertySets.getValueAt(i, PROPERTY_COLUMN);

            PropertySetPropertyReference propertSetPropertyReference = new PropertySetPropertyReference(propertySetName,
                    propertyName,
                    String.class);
            propertySetRefs.add(propertSetPropertyReference);
        }
        for (PropertyReference propRef : propertySetRefs) {
            Vector<PropertyReference> row = new Vector<PropertyReference>();
            row.add(propRef);
            if (!refRows.contains(row)) {
                refRows.add(row);
            }
        }

    }

    /**
     * Before the superclass copies the fields, the deprecated flags and cpPropertySets are rebuilt
     * from cpPropertiesTable, so the copy carries both forms of the settings.
     */
    @Override
    public Object clone() {
        storeCompareQuantitiesForBackwardCombatibility();
        return super.clone();
    }

    /**
     * Clears the deprecated settings, then walks cpPropertiesTable. Identification, location and
     * quantity references switch the matching flag on. Property set references become (set,
     * property) rows that replace the cpPropertySets data.
     */
    private void storeCompareQuantitiesForBackwardCombatibility() {
        if (cpPropertiesTable != null) {
            clearPropertySetsTableAndUncheckCheckboxes();
            DefaultTableParameterModel cpPropertiesTableModel = cpPropertiesTable.getTableModel();
            int rowCount = cpPropertiesTableModel.getRowCount();

            Vector<Vector<String>> propertySetRefs = new Vector<Vector<String>>();

            List<IdentificationType> locationValues = new ArrayList<IdentificationType>();
            locationValues = Arrays.asList(IdentificationType.LOCATION_VALUES);

            List<IdentificationType> identificationValues = new ArrayList<IdentificationType>();
            identificationValues = Arrays.asList(IdentificationType.IDENTIFICATION_VALUES);

            for (int row = 0; row < rowCount; row++) {

                PropertyReference propRef = (PropertyReference) cpPropertiesTableModel.getValueAt(row,
                        0);
                // One identification type can switch on both the property flag and the location
                // flag when it is listed in both value arrays.
                if (propRef instanceof IdentificationPropertyReference) {
                    IdentificationPropertyReference idProRef = (IdentificationPropertyReference) propRef;
                    if (identificationValues.contains(idProRef.getType())) {
                        cpCompareProperties.setValue(Boolean.TRUE);
                    }
                    if (locationValues.contains(idProRef.getType())) {
                        cpCompareLocations.setValue(Boolean.TRUE);
                    }
                } else if (propRef instanceof DoubleIdentificationPropertyReference) {
                    DoubleIdentificationPropertyReference dipr = (DoubleIdentificationPropertyReference) propRef;
                    if (locationValues.contains(dipr.getType())) {
                        cpCompareLocations.setValue(Boolean.TRUE);
                    }
                } else if (propRef instanceof DoublePropertyReference) {
                    cpCompareQuantities.setValue(Boolean.TRUE);
                } else if (propRef instanceof PropertySetPropertyReference) {
                    PropertySetPropertyReference propertySetPropertyReference = (PropertySetPropertyReference) propRef;
                    String propertySet = propertySetPropertyReference.getPropertySet();
                    String property = propertySetPropertyReference.getProperty();

                    Vector<String> psetRow = new Vector<String>();

                    psetRow.add(propertySet);
                    psetRow.add(property);

                    propertySetRefs.add(psetRow);
                }
            }

            Vector<String> columnNames = new Vector<String>();
            columnNames.add(getString("cpPropertySets.PropertySet.COLUMN_NAME"));
            columnNames.add(getString("cpPropertySets.Property.COLUMN_NAME"));

            DefaultTableParameterModel tm = cpPropertySets.getTableModel();
            tm.setDataVector(propertySetRefs, columnNames);

        }
    }

    /**
     * Empties the data vector in place and hands it back to the model. All four flags are set
     * false, so only the references still in cpPropertiesTable switch them on again.
     */
    private void clearPropertySetsTableAndUncheckCheckboxes() {
        DefaultTableParameterModel propertySetTableModel = cpPropertySets.getTableModel();
        Vector<String> dataVector = (Vector) propertySetTableModel.getDataVector();
        dataVector.clear();
        propertySetTableModel.setDataVector(dataVector);

        cpCompareQuantities.setValue(Boolean.FALSE);
        cpCompareLocations.setValue(Boolean.FALSE);
        cpCompareProperties.setValue(Boolean.FALSE);
        cpComparePsets.setValue(Boolean.FALSE);

    }

    /**
     * Collects quantity references for every class in cpComponentFilter, with Entity expanded to
     * all domain classes. It keeps DoubleIdentificationPropertyReference entries that are not
     * location types and every DoublePropertyReference, each once, then appends them as one-cell
     * rows not already in refRows.
     */
    private void addAllQuantities(Vector<Vector<PropertyReference>> refRows) {
        HashSet<IdentificationType> locationTypeSet = new HashSet<IdentificationType>();
        for (IdentificationType type : IdentificationType.LOCATION_VALUES) {
            locationTypeSet.add(type);
        }

        Vector<PropertyReference> quantityRefs = new Vector<PropertyReference>();

        Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
        cpComponentFilter.getFilters(filters);
        if (filters != null && filters.size() > 0) {
            List<Class<? extends Entity>> classes = new ArrayList<Class<? extends Entity>>(1);
            for (ClassAndPropertyFilter cpf : filters) {
                classes.add(cpf.getClazz());
            }
            if (classes != null && classes.size() > 0) {
                if (classes.contains(Entity.class)) {
                    for (Class c : BuildingIndustryDomains.getAllClasses()) {
                        if (!classes.contains(c)) {
                            classes.add(c);
                        }
                    }

                }
                for (Class<? extends Entity> clazz : classes) {
                    PropertyReference[] references = FilteringPlugin.getInstance()
                            .getPropertiesForClass(clazz);
                    for (PropertyReference ref : references) {
                        // Location types are left out here because addAllIdentificationType adds
                        // them for the location flag.
                        if (ref instanceof DoubleIdentificationPropertyReference) {
                            DoubleIdentificationPropertyReference dprQuantity = (DoubleIdentificationPropertyReference) ref;
                            if (!locationTypeSet.contains(dprQuantity.getType())) {
                                if (!quantityRefs.contains(dprQuantity)) {
                                    quantityRefs.add(ref);
                                }

                            }
                        } else {
                            if (ref instanceof DoublePropertyReference && !quantityRefs.contains(ref)) {
                                quantityRefs.add(ref);
                            }
                        }
                    }
                }
                for (PropertyReference qr : quantityRefs) {
                    Vector<PropertyReference> row = new Vector<PropertyReference>();
                    row.add(qr);
                    if (!refRows.contains(row)) {
                        refRows.add(row);
                    }
                }
            }
        }
    }

    /**
     * Turns identification types into one-cell rows and skips the types in ignoredTypes. Integer
     * and non-numeric types become IdentificationPropertyReference, and other numeric types become
     * DoubleIdentificationPropertyReference, with a separate setting for area types.
     */
    private static void addAllIdentificationType(Vector<Vector<PropertyReference>> refRows,
            IdentificationType[] identificationValues) {
        List<IdentificationType> ignoredTypes = Arrays.asList(new IdentificationType[] {
                IdentificationType.MODEL,
                IdentificationType.GUID,
                IdentificationType.BAT_ID,
                IdentificationType.SPACE_GROUP_TYPE,
                IdentificationType.ELEVATION_DIFF_TO_NEXT_STOREY,
                IdentificationType.SHORT_NAME,
                IdentificationType.DISPLAY_NAME,
                IdentificationType.NEAREST_SPACE
                });
        for (IdentificationType type : identificationValues) {
            if (!ignoredTypes.contains(type)) {
                Vector<PropertyReference> row = new Vector<PropertyReference>();
                if (type.isNumber()) {
                    if (type.isInteger()) {
                        row.add(new IdentificationPropertyReference(type));
                    } else {
                        if (type.isArea()) {
                            row.add(new DoubleIdentificationPropertyReference(type, 2));
                        } else {
                            row.add(new DoubleIdentificationPropertyReference(type, 1));
                        }
                    }
                } else {
                    row.add(new IdentificationPropertyReference(type));
                }
                if (!refRows.contains(row)) {
                    refRows.add(row);
                }
            }
        }
    }

    /**
     * Used only when converting stored settings whose property set comparison was on. It sets a
     * single row with "*" as both the set name and the property name.
     */
    @Deprecated
    private void addDefaultValueToPropertySetTable() {
        @SuppressWarnings("hiding")
        Vector<Vector<String>> rows = new Vector<Vector<String>>(1);
        Vector<String> row = new Vector<String>(1);
        row.add("*");
        row.add("*");
        rows.add(row);
        cpPropertySets.setValue(rows);
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void getDefaultPluginTasks(Collection<PluginTask> newTasks) {
        // Requests a discipline task for the filter's domains, or a domain-free task when the
        // filter names none.
        Collection<BuildingIndustryDomains> domains = cpComponentFilter.getDomains();
        if (domains.isEmpty()) {
            newTasks.add(new DisciplinePluginTask(2));
        } else {
            newTasks.add(new DisciplinePluginTask(domains.toArray(new BuildingIndustryDomains[domains.size()]),
                    2));
        }
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel() {
        return new ModelComparisonRuleSettingsPanel(this);
    }

    /**
     * Evaluation is possible exactly when no reason against it is found. Because
     * getIrrelevantComment clears the cached models, every call looks both models up again.
     */
    public boolean isEvaluationPossible() {
        return getIrrelevantComment().length() == 0;
    }

    /**
     * Missing models take priority. The message lists the filter's domains unless getDomainFilter
     * returned ACCEPT_ALL_FILTER. Only when both models exist are the common filter problems
     * reported.
     */
    public String getIrrelevantComment() {
        String comment = ""; //$NON-NLS-1$
        // Reset cached models so that they are looked up again.
        model1 = null;
        model2 = null;
        if (getModel1() == null || getModel2() == null) {
            // An identity test: getDomainFilter returns that exact constant whenever no domain
            // restriction applies.
            if (getDomainFilter() == Utils.ACCEPT_ALL_FILTER) {
                comment = getString("irrelevantCommentModelsAny");
            } else {
                comment = getString("irrelevantCommentModels",
                        new Object[] { cpComponentFilter.getDomains() });
            }
        }
        if (comment.isEmpty()) {
            comment = ConstraintUtils.getCommonIrrelevantComment(cpComponentFilter);
        }
        return comment;
    }

    /**
     * Accepts sub-models whose domain is among the filter's domains. An empty domain set, or one
     * containing ANY, gives ACCEPT_ALL_FILTER instead.
     */
    private EntityFilterInterface getDomainFilter() {
        final Collection<BuildingIndustryDomains> domains = cpComponentFilter.getDomains();
        EntityFilterInterface filter = Utils.ACCEPT_ALL_FILTER;
        if (!domains.isEmpty() && !domains.contains(BuildingIndustryDomains.ANY)) {
            filter = new EntityFilterInterface() {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean accept(Entity entity) {
                    return domains.contains(((SModel) entity).getDomain());
                }
            };
        }
        return filter;
    }

    /**
     * Transient caches of the resolved models and of the storey comparator built from them.
     * preCheck resets all three, so a check run uses the models that are current at that time.
     */
    private transient SModel model1 = null;
    private transient SModel model2 = null;
    private transient StoreyComparator storeyComparator;

    /**
     * Model 1 falls back to the first non-empty sub-model accepted by the domain filter.
     */
    private SModel getModel1() {
        if (model1 == null) {
            Integer id = (Integer) cpModelIndex1.getValue();
            model1 = getModel(id.intValue(), 0);
        }
        return model1;
    }

    /**
     * Model 2 is searched only among sub-models of model 1's domain and falls back to the second
     * non-empty one. It stays null while model 1 is missing.
     */
    private SModel getModel2() {
        if (model2 == null) {
            SModel reference = getModel1();
            if (reference != null) {
                Integer id = (Integer) cpModelIndex2.getValue();
                model2 = getModel(id.intValue(), 1, reference.getDomain());
            }
        }
        return model2;
    }

    private SModel getModel(int id, int preferred) {
        return getModel(id, preferred, getDomainFilter());
    }

    /**
     * Takes the sub-models accepted by filter, compacts the non-empty ones to the front of the
     * array in place, then returns the one with the given id, or the one at index preferred when
     * id is 0 or not found. Fewer than two non-empty models gives null.
     */
    private SModel getModel(int id, int preferred, EntityFilterInterface filter) {
        SModel result = null;
        SModel model = ProductModelFactory.getInstance().getModel();
        if (model != null) {
            SModel[] subModels = model.findAll(SModel.class, filter);

            // Compact array to select only those models that contain elements.
            int nValidModels = 0;
            for (int i = 0; i < subModels.length; i++) {
                SModel subModel = subModels[i];
                if (subModel.getComponentCount() > 0) {
                    subModels[nValidModels++] = subModel;
                }
            }
            // Example: sub-models with ids 5 (10 components), 7 (0) and 9 (4) compact to [5, 9].
            // An id of 9 returns that model. An id of 7 is no longer listed, so preferred 0 gives
            // model 5 and preferred 1 gives model 9.
            if (nValidModels > 1) {
                if (id > 0) {
                    for (int i = 0; i < nValidModels; i++) {
                        SModel subModel = subModels[i];
                        if (subModel.getId() == id) {
                            result = subModels[i];
                            break;
                        }
                    }
                }
                if (result == null) {
                    result = subModels[preferred];
                }
            }
        }
        return result;
    }

    /**
     * Built lazily because its constructor reads the storey names of both models, which must
     * already be resolvable.
     */
    private StoreyComparator getStoreyComparator() {
        if (storeyComparator == null) {
            storeyComparator = new StoreyComparator();
        }
        return storeyComparator;
    }

    /**
     * Any model other than model 1, not only model 2, maps to model 1.
     */
    private final SModel getPeerModel(SModel model) {
        return model == getModel1() ? getModel2() : getModel1();
    }

    /**
     * For a mapped instance, the shared source geometry is returned, so two instances of one
     * mapped source give the same object.
     */
    private final GEntity getSourceGeometry(SEntity entity) {
        GEntity geometry = entity.getGeometry();
        if (geometry instanceof MappedGeometry) {
            MappedGeometry mapped = (MappedGeometry) geometry;
            geometry = mapped.getSource();
        }
        return geometry;
    }

    /**
     * Elements, spaces, storeys, buildings, sites and zones are compared. An opening counts only
     * while no SFills relation fills it, so a window or door stands in for its opening.
     */
    private boolean isComparable(SEntity entity) {
        boolean result = false;
        if (entity instanceof SElement || entity instanceof SSpace) {
            if (entity instanceof SOpening) {
                // Only openings that are not filled are compared
                if (entity.getRelated(SFills.class, false).isEmpty()) {
                    return true;
                }
                return false;
            }
            result = true;
        } else if (entity instanceof SBuildingStorey || entity instanceof SBuilding
                || entity instanceof SSite || entity instanceof SZone) {
            result = true;
        }
        return result;
    }

    private void compareLayers() {
    }

    private void compareSystems() {
    }

    /**
     * Clears the caches so this run resolves the models and storey names afresh. The time stamps
     * are compared as strings, and when model 1's sorts after model 2's a MAJOR time stamp problem
     * is added. A missing stamp on either side skips this test.
     */
    @Override
    public void preCheck() {
        model1 = null;
        model2 = null;
        storeyComparator = null;
        compareLayers();
        compareSystems();
        String ifcFileName = "IFC_FILE_NAME";
        String timeStamp = "TIME_STAMP";
        String timeStamp1 = (String) getModel1().getPropertyValue(ifcFileName, timeStamp);
        String timeStamp2 = (String) getModel2().getPropertyValue(ifcFileName, timeStamp);
        if (timeStamp1 != null && timeStamp2 != null && timeStamp1.compareTo(timeStamp2) > 0) {
            createTimeStampProblem(timeStamp1, timeStamp2);
        }
    }

    /**
     * Entry point for each accepted entity: it finds the peer first, then either records a removed
     * or added component or compares the pair.
     */
    public void check(Entity entity) {
        SEntity sentity = (SEntity) entity;
        SModel model = (SModel) entity.getModel();
        SEntity peerEntity = findPeerEntity(sentity);

        // Without a peer, an entity of model 1 is reported as removed and one of model 2 as added.
        // Entities of any other model produce nothing.
        if (peerEntity == null) {
            if (model == getModel1()) {
                createRemovedComponentProblem(sentity);
            } else if (model == getModel2()) {
                createAddedComponentProblem(sentity);
            }
            return;
        } else if (model == getModel1()) {
            SorterList sorterList = new SorterList();
            String geoDesc = null;
            String proDesc, psetDesc = null;
            // All three comparisons add their sorters to the same SorterList, which becomes the
            // problem's sort key. A modified problem is created only when at least one of them
            // returns a description.
            if (cpCompareGeometries.getBooleanValue()) {
                geoDesc = compareGeometries(sentity, peerEntity, sorterList);
            }
            proDesc = compareProperties(sentity, peerEntity, sorterList);
            psetDesc = comparePsets(sentity, peerEntity, sorterList);
            if (geoDesc != null || proDesc != null || psetDesc != null) {
                createModifiedComponentProblem(sentity,
                        peerEntity,
                        geoDesc,
                        proDesc,
                        psetDesc,
                        sorterList);
            }
        }
    }

    /**
     * Drops the model references after the run. The storey comparator is left to the next preCheck
     * to reset.
     */
    @Override
    public void postCheck() {
        model1 = null;
        model2 = null;
    }

    /**
     * Unique id is tried first, and it is the only strategy when cpIdentifyComponentsWithGUID is
     * set. Otherwise each later strategy runs only while nothing has been found, and the first
     * result is kept. findPeerEntityUsingOpenings calls back into this method for the filled
     * opening.
     */
    private SEntity findPeerEntity(SEntity sentity) {
        SEntity peerEntity = findPeerEntityUsingUniqueId(sentity);
        if (!cpIdentifyComponentsWithGUID.getBooleanValue()) {
            if (peerEntity == null) {
                peerEntity = findPeerEntityUsingMappedGeometry(sentity);
            }
            if (peerEntity == null && sentity instanceof SBuildingStorey) {
                peerEntity = findPeerBuildingStorey((SBuildingStorey) sentity);
            }
            if (peerEntity == null) {
                 peerEntity = findPeerEntityUsingLocation(sentity);
            }
            if (peerEntity == null) {
                peerEntity = findPeerEntityUsingOpenings(sentity);
            }
            if (peerEntity == null) {
                peerEntity = findPeerEntityUsingIntersections(sentity);
            }
        }
        return peerEntity;
    }

    /**
     * Returns the localized geometry comment and adds a VolumeDiffSorter when the volumes differ
     * after rounding, or when the shapes differ at equal volume. Otherwise it returns null.
     */
    private String compareGeometries(SEntity entity1, SEntity entity2, SorterList sorters) {
        String comment = null;
        GEntity geometry = getSourceGeometry(entity1);
        GEntity peerGeometry = getSourceGeometry(entity2);
        // The same source object on both sides means both are instances of one mapped geometry, so
        // no comparison is needed.
        if (geometry != peerGeometry) { // Here checks pointer equality
            double volume1 = getVolume(entity1);
            double volume2 = getVolume(entity2);
            double diff = Math.abs(volume1 - volume2);
            
            // Round the volume difference according to the volume unit settings
            diff = UnitSettingPlugin.getInstance().getVolumeFormat().getUnitType().getRoundedInternalValue(diff);
            // With equal volumes, three successively stricter tests must all report a difference
            // before diff is set to 1.0: geometryEquals, the geometry hash and volumetric
            // equality. The 1.0 only marks the difference, and it also becomes the sorter value.
            if (diff == 0.0 && !geometry.geometryEquals(peerGeometry)) {
                if (GeomUtils.calculateGeometryHashValue(entity1) != GeomUtils.calculateGeometryHashValue(entity2)) {
                    if (!GeomUtils.checkComponentsVolumetricEquality(entity1, entity2)) {
                        diff = 1.0;
                    }                 
                }
            }
            if (diff > 0) {
                comment = getString("issueModifiedGeometryComment");
                sorters.addSorter(new VolumeDiffSorter(diff));
            }
        }
        return comment;
    }

    /**
     * Appends comment on a new line, creating the buffer on first use. A null comment returns the
     * buffer unchanged, so callers get null when nothing was added.
     */
    private static StringBuffer addComment(String comment, StringBuffer buffer) {
        if (comment != null) {
            if (buffer == null) {
                buffer = new StringBuffer();
            } else {
                buffer.append("\n");
            }
            buffer.append(comment);
        }
        return buffer;
    }

    /**
     * Static scratch collections shared by every comparePsets(SEntity, SEntity) call.
     * collectPsetData fills them, and the end of comparePsets clears them, so they are empty
     * whenever a comparison starts.
     */
    private static final ArrayList psetNameList1 = new ArrayList();
    private static final ArrayList psetNameList2 = new ArrayList();

    private static final MultiHashMap psetMap1 = new MultiHashMap(101, 3, true);
    private static final MultiHashMap psetMap2 = new MultiHashMap(101, 3, true);

    /**
     * Groups the entity's property sets whose names match a compared set pattern under their name.
     * Several sets with one name stay together in one list. The name list gets each name once and
     * is sorted, so comments follow name order.
     */
    private void collectPsetData(SEntity entity, ArrayList psetNameList, MultiHashMap psetMap) {
        Iterator iter = entity.getExtensionProperties();
        while (iter.hasNext()) {
            PropertySet pset = (PropertySet) iter.next();
            String name = pset.getName();
            if (isComparablePset(name)) {
                psetMap.put(name, pset);
            }
        }
        psetNameList.addAll(psetMap.keySet());
        Collections.sort(psetNameList);
    }

    /**
     * First walks entity 1's set names, reporting sets missing from entity 2 or comparing the
     * lists of sets that share a name. It then walks entity 2's names to report sets that entity 1
     * lacks. The shared collections are cleared afterwards.
     */
    private String comparePsets(SEntity entity1, SEntity entity2, SorterList sorterList) {
        StringBuffer commentBuffer = null;
        collectPsetData(entity1, psetNameList1, psetMap1);
        collectPsetData(entity2, psetNameList2, psetMap2);

        for (Iterator iter = psetNameList1.iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            List psets1 = psetMap1.getList(name);
            List psets2 = psetMap2.getList(name);
            if (psets2 == null) {
                Object[] args = new Object[] { name };
                String comment = getString("issueRemovedPsetIdentificationComment", args);
                commentBuffer = addComment(comment, commentBuffer);
            } else {
                String comment = comparePsetsLists(name,
                        psets1,
                        psets2,
                        sorterList);
                commentBuffer = addComment(comment, commentBuffer);
            }
        }

        for (Iterator nameIter2 = psetNameList2.iterator(); nameIter2.hasNext();) {
            String name = (String) nameIter2.next();
            List psets1 = psetMap1.getList(name);
            List psets2 = psetMap2.getList(name);
            // A name absent from entity 1's map but present for entity 2 means property sets with
            // that name were added.
            if (psets1 == null && psets2 != null && !psets2.isEmpty()) {
                Object[] args = new Object[] { name };
                String comment = getString("issueAddedPsetIdentificationComment", args);
                commentBuffer = addComment(comment, commentBuffer);
            }
        }

        psetMap1.clear();
        psetMap2.clear();
        psetNameList1.clear();
        psetNameList2.clear();

        return commentBuffer == null ? null : commentBuffer.toString();
    }

    /**
     * True when the set's and the property's display names both match the patterns of one
     * PropertySetPropertyReference row. The reference list is rebuilt on every call.
     */
    private boolean isComparablePset(PropertySet pset, Property<?> property) {
        String psetName = pset.getDisplayName();
        String pName = property.getDisplayName();

        Vector<PropertyReference> allComparedPropertyReferences = getAllComparedPropertyReferences();
        for (PropertyReference propRef : allComparedPropertyReferences) {
            if (propRef instanceof PropertySetPropertyReference) {
                PropertySetPropertyReference pspr = (PropertySetPropertyReference) propRef;
                String propertySetName = pspr.getPropertySet();
                if (Operators.MATCHES_CASE.accept(psetName, propertySetName)) {
                    String propertyName = pspr.getProperty();
                    if (Operators.MATCHES_CASE.accept(pName, propertyName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches the set name against the set patterns only. collectPsetData uses it to choose which
     * sets are compared at all.
     */
    private boolean isComparablePset(String psetName) {

        Vector<PropertyReference> allComparedPropertyReferences = getAllComparedPropertyReferences();
        for (PropertyReference propRef : allComparedPropertyReferences) {
            if (propRef instanceof PropertySetPropertyReference) {
                PropertySetPropertyReference pspr = (PropertySetPropertyReference) propRef;
                String propertySetName = pspr.getPropertySet();
                if (Operators.MATCHES_CASE.accept(psetName, propertySetName)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Changes both lists: each set of psets1 is removed together with the first set of psets2 that
     * compares equal. If the remaining counts differ, one added or removed comment is given. If
     * they are equal, the leftovers are compared pairwise in list order.
     */
    @SuppressWarnings("unchecked")
    private String comparePsetsLists(String name,
            List psets1,
            List psets2,
            SorterList sorterList) {
        ListIterator psets1Iter = psets1.listIterator();
        while (psets1Iter.hasNext()) {
            PropertySet pset1 = (PropertySet) psets1Iter.next();
            ListIterator psets2Iter = psets2.listIterator();
            while (psets2Iter.hasNext()) {
                PropertySet pset2 = (PropertySet) psets2Iter.next();
                String comment = comparePsets(pset1, pset2, sorterList);
                if (comment == null) {
                    psets1Iter.remove();
                    psets2Iter.remove();
                    break;
                }
            }
        }

        StringBuffer commentBuffer = null;
        // Example: [A, B] against [A', C, D] with A equal to A' leaves [B] against [C, D], which
        // gives one added comment. B, C and D are then not compared property by property.
        if (psets1.size() < psets2.size()) {
            Object[] args = new Object[] { name };
            String comment = getString("issueAddedPsetIdentificationComment", args); //$NON-NLS-1$
            commentBuffer = addComment(comment, commentBuffer);
        } else if (psets1.size() > psets2.size()) {
            Object[] args = new Object[] { name };
            String comment = getString("issueRemovedPsetIdentificationComment", args); //$NON-NLS-1$
            commentBuffer = addComment(comment, commentBuffer);
        } else {
            // Assume the order has not changed, and compare PropertySets in order
            if (psets1.size() > 0) {
                ListIterator psets1Walk = psets1.listIterator();
                ListIterator psets2Iter = psets2.listIterator();
                while (psets1Walk.hasNext() && psets2Iter.hasNext()) {
                    PropertySet pset1 = (PropertySet) psets1Walk.next();
                    PropertySet pset2 = (PropertySet) psets2Iter.next();
                    String comment = comparePsets(pset1, pset2, sorterList);
                    if (comment != null) {
                        commentBuffer = addComment(comment, commentBuffer);
                    }
                }
            }
        }
        return commentBuffer == null ? null : commentBuffer.toString();
    }

    /**
     * Collects the comparable properties of each set by name and sorts them by display name. It
     * reports properties missing from pset2 as removed, compares nested sets recursively and
     * compares plain values, then reports pset2-only properties as added.
     */
    @SuppressWarnings("unchecked")
    private String comparePsets(PropertySet pset1, PropertySet pset2, SorterList sorterList) {
        StringBuffer commentBuffer = null;
        // Each call has its own collections, so a nested comparison leaves the caller's intact.
        ArrayList propertyList1 = new ArrayList();
        ArrayList propertyList2 = new ArrayList();
        HashMap propertyMap1 = new HashMap();
        HashMap propertyMap2 = new HashMap();

        Iterator iter = pset1.getProperties();
        while (iter.hasNext()) {
            Property p = (Property) iter.next();
            if (isComparablePset(pset1, p)) {
                propertyMap1.put(p.getName(), p);
                propertyList1.add(p);
            }
        }
        Iterator pset2Iter = pset2.getProperties();
        while (pset2Iter.hasNext()) {
            Property p = (Property) pset2Iter.next();
            if (isComparablePset(pset2, p)) {
                propertyMap2.put(p.getName(), p);
                propertyList2.add(p);
            }
        }

        Collections.sort(propertyList1, Item.DISPLAY_NAME_COMPARATOR);
        Collections.sort(propertyList2, Item.DISPLAY_NAME_COMPARATOR);

        Iterator list1Iter = propertyList1.iterator();
        while (list1Iter.hasNext()) {
            Property p1 = (Property) list1Iter.next();
            String name = p1.getName();
            Property p2 = (Property) propertyMap2.get(name);
            if (p2 == null) {
                Object[] args = new Object[] { pset1.getName() + '.' + name };
                String comment = getString("issueRemovedIdentificationComment", args);
                commentBuffer = addComment(comment, commentBuffer);
                continue;
            } else if (p1 instanceof PropertySet && p2 instanceof PropertySet) {
                String comment = comparePsets((PropertySet) p1, (PropertySet) p2, sorterList);
                commentBuffer = addComment(comment, commentBuffer);
                continue;
            } else if (!(p1 instanceof PropertySet || p2 instanceof PropertySet)
                    // Time consuming values are compared only when calculated
                    && (!(p1.getCalculator() instanceof TimeConsumingCalculator) ||
                    p1.getStatus() >= 3)
                    && (!(p2.getCalculator() instanceof TimeConsumingCalculator) ||
                    p2.getStatus() >= 3)) {
                // Values are compared in the form ComponentViewerUtils.formatPropertyValue gives
                // them, and the comment names the property as set.property.
                Object value1 = ComponentViewerUtils.formatPropertyValue(p1, p1.getValue());
                Object value2 = ComponentViewerUtils.formatPropertyValue(p2, p2.getValue());

                String nameTmp = pset1.getName() + '.' + name;
                String compareComment = compareValues(nameTmp,
                        value1,
                        value2,
                        getString("issueModifiedIdentificationComment"),
                        sorterList);
                commentBuffer = addComment(compareComment, commentBuffer);

            }
        }
        Iterator list2Iter = propertyList2.iterator();
        while (list2Iter.hasNext()) {
            Property p2 = (Property) list2Iter.next();
            String name = p2.getName();
            Property p1 = (Property) propertyMap1.get(name);
            if (p1 == null) {
                Object[] args = new Object[] { pset2.getName() + '.' + name };
                String comment = getString("issueAddedIdentificationComment", args);
                commentBuffer = addComment(comment, commentBuffer);
            }
        }
        return commentBuffer != null ? commentBuffer.toString() : null;
    }

    /**
     * Compares every non-null, non-property-set reference of cpPropertiesTable and joins the
     * comments line by line. Property set references are left to comparePsets.
     */
    @SuppressWarnings({ "unchecked" })
    private String compareProperties(SEntity entity1, SEntity entity2, SorterList sorterList) {
        StringBuffer commentBuffer = null;

        Vector<PropertyReference> allComparedPropertyReferences = getAllComparedPropertyReferences();

        for (PropertyReference propertyReference : allComparedPropertyReferences) {
            // Ignore all selected propertysetreferrences - they are checked in comparePsets.
            if (!(propertyReference instanceof PropertySetPropertyReference)) {
                if (propertyReference != null) {
                    String comment = compareIdentification(entity1,
                            entity2,
                            getString("issueModifiedIdentificationComment"),
                            propertyReference,
                            sorterList);
                    commentBuffer = addComment(comment, commentBuffer);
                }
            }
        }
        return commentBuffer != null ? commentBuffer.toString() : null;
    }

    /**
     * Builds a new list from column 0 of cpPropertiesTable on every call. Empty cells come through
     * as null entries.
     */
    private Vector<PropertyReference> getAllComparedPropertyReferences() {
        DefaultTableParameterModel tm = cpPropertiesTable.getTableModel();
        int rowCount = tm.getRowCount();
        Vector<PropertyReference> propertyReferenceVector = new Vector<PropertyReference>();
        for (int row = 0; row < rowCount; row++) {

            PropertyReference propRef = (PropertyReference) tm.getValueAt(row, 0);
            propertyReferenceVector.add(propRef);
        }
        return propertyReferenceVector;
    }

    /**
     * The reference's toString names the compared value in the comment and keys its
     * PropertyDiffSorter. Both entities are read through getStringValue.
     */
    private String compareIdentification(SEntity entity1,
            SEntity entity2,
            String pattern,
            PropertyReference reference,
            SorterList sorterList) {

        String name = reference.toString();
        Object value1 = reference.getStringValue(entity1);
        Object value2 = reference.getStringValue(entity2);
        return compareValues(name, value1, value2, pattern, sorterList);
    }

    /**
     * Returns null when the values are equal. Otherwise it replaces null or blank values with the
     * localized "undefined", adds a PropertyDiffSorter and formats pattern with the name and both
     * values.
     */
    private String compareValues(String name,
            Object value1,
            Object value2,
            String pattern,
            SorterList sorterList) {
        String comment = null;
        // The same reference, including both null, or equal objects give no comment. null against
        // a value counts as a difference.
        if (value1 != value2 && (value1 == null || value2 == null || !value1.equals(value2))) {
            if (value1 == null || (value1 instanceof String && ((String) value1).trim().length() == 0)) {
                value1 = getString("undefined");
            }
            if (value2 == null || (value2 instanceof String && ((String) value2).trim().length() == 0)) {
                value2 = getString("undefined");
            }
            // Sort magnitude: Double minus Double, for example 5.0 and 3.0 give 2.0, or String
            // compareTo, where "a" against "c" gives -2. Mixed types, including a value replaced
            // by "undefined" against a Double, give 0.
            double diff = 0.0;
            if (value1 instanceof Double && value2 instanceof Double) {
                diff = ((Double) value1).doubleValue() - ((Double) value2).doubleValue();
            } else if (value1 instanceof String && value2 instanceof String) {
                diff = value1.toString().compareTo(value2.toString());
            }
            PropertyDiffSorter sorter = new PropertyDiffSorter(name, diff);
            sorterList.addSorter(sorter);

            Object[] args = new Object[] { name, value1, value2 };
            comment = MessageFormat.format(pattern, args);
        }
        return comment;
    }

    /**
     * Only elements and spaces have a volume here. Every other entity gets 0, which also stops the
     * intersection search for it.
     */
    private double getVolume(SEntity sentity) {
        double volume = 0.0d;
        if (sentity instanceof SElement) {
            SElement element = (SElement) sentity;
            volume = element.volume.getDoubleValue();
        } else if (sentity instanceof SSpace) {
            SSpace space = (SSpace) sentity;
            volume = space.volume.getDoubleValue();
        }
        return volume;
    }

    /**
     * Looks in the peer model for an entity of exactly the same class whose unique id is equal. A
     * null or empty id finds nothing.
     */
    private SEntity findPeerEntityUsingUniqueId(SEntity entity) {
        SEntity peerEntity = null;
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null && uniqueId.length() > 0) {
            SModel model = (SModel) entity.getModel();
            SModel peerModel = getPeerModel(model);
            // The filter is a shared static object, so its id is set right before the search that
            // reads it.
            UNIQUEID_FILTER.uniqueId = uniqueId;
            peerEntity = (SEntity) peerModel.find(entity.getClass(), UNIQUEID_FILTER);
        }
        return peerEntity;
    }

    /**
     * Returns the first storey of the peer model that StoreyComparator rates as equal. Enumeration
     * order decides between several equal candidates.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    SEntity findPeerBuildingStorey(SBuildingStorey storey) {
        SModel peerModel = getPeerModel((SModel) storey.getModel());
        Enumeration storeys = peerModel.getEntities(SBuildingStorey.class);
        while (storeys.hasMoreElements()) {
            SBuildingStorey peerCandidate = (SBuildingStorey) storeys.nextElement();
            if (getStoreyComparator().compare(storey, peerCandidate) == 0) {
                return peerCandidate;
            }
        }
        return null;
    }

    /**
     * Static scratch objects. The geometry set is cleared after each use, and the vectors and
     * matrices hold the transform parts of the entity and of a candidate, overwritten on each call
     * by both location-based searches.
     */
    private static final HashSet GEOMETRY_SET = new HashSet();
    private static final Vector3d LOCATION = new Vector3d();
    private static final Matrix3d ROTATION = new Matrix3d();
    private static final Vector3d OTHER_LOCATION = new Vector3d();
    private static final Matrix3d OTHER_ROTATION = new Matrix3d();

    /**
     * Finds entities whose geometry maps the same source as this entity's geometry, or maps this
     * entity's own geometry. The first candidate of the same class from another model whose
     * transform lies within both tolerances is the peer.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private SEntity findPeerEntityUsingMappedGeometry(SEntity entity) {
        SEntity peerEntity = null;
        GEntity geometry = entity.getGeometry();
        if (geometry instanceof MappedGeometry) {
            MappedGeometry mapped = (MappedGeometry) geometry;
            GEntity source = mapped.getSource();
            // Gathers the mapped geometries of the shared source. The entity's own mapping is
            // removed and the source itself added, so a peer that uses the unmapped source also
            // counts.
            source.getRelated(IsMappedBy.class, true, MappedGeometry.class, 1, GEOMETRY_SET);
            GEOMETRY_SET.remove(mapped);
            GEOMETRY_SET.add(source);
        } else if (geometry != null) {
            geometry.getRelated(IsMappedBy.class, true, MappedGeometry.class, 1, GEOMETRY_SET);
        }
        if (!GEOMETRY_SET.isEmpty()) {
            Model model = entity.getModel();
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            Transform3D transform = sm.getTransform(entity);
            transform.get(ROTATION, LOCATION);

            Iterator iter = GEOMETRY_SET.iterator();
            while (iter.hasNext() && peerEntity == null) {
                GEntity otherGentity = (GEntity) iter.next();
                Item parent = otherGentity.getParent();
                if (parent instanceof SEntity) {
                    SEntity other = (SEntity) parent;
                    // The candidate must have exactly the entity's class and must belong to
                    // another model. Only then are the transforms compared.
                    if (other != null && other.getClass() == entity.getClass()) {
                        Model peerModel = other.getModel();
                        if (peerModel != model) {
                            Transform3D otherTransform = sm.getTransform(other);
                            otherTransform.get(OTHER_ROTATION, OTHER_LOCATION);
                            if (LOCATION.epsilonEquals(OTHER_LOCATION, LOCATION_TOLERANCE)
                                    && ROTATION.epsilonEquals(OTHER_ROTATION, ROTATION_TOLERANCE)) {
                                peerEntity = other;
                            }
                        }
                    }
                }
            }
        }

        GEOMETRY_SET.clear();
        return peerEntity;
    }

    private static final HashSet NEAR_COMPONENTS = new HashSet();

    /**
     * Only boundary-representation geometries are searched. The model search tree returns nearby
     * entities of the same class from other models, and the first whose transform is within both
     * tolerances wins. HashSet iteration order decides between several that qualify.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private SEntity findPeerEntityUsingLocation(SEntity sentity) {
        SEntity peerEntity = null;
        GEntity geometry = getSourceGeometry(sentity);
        if (geometry instanceof BoundaryRepresentation) {
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            Transform3D transform = sm.getTransform(sentity);
            transform.get(ROTATION, LOCATION);

            int modelId = ((SModel) sentity.getModel()).getId();
            // CLASS_FILTER is shared and static, so its class and excluded model id are set right
            // before the search.
            CLASS_FILTER.clazz = sentity.getClass();
            CLASS_FILTER.modelId = modelId;
            ModelSearchTreePlugin.getInstance()
                    .search(sentity,
                            CLASS_FILTER,
                            0.0,
                            0.0,
                            NEAR_COMPONENTS);
            Iterator iter = NEAR_COMPONENTS.iterator();
            while (iter.hasNext() && peerEntity == null) {
                SEntity other = (SEntity) iter.next();
                GEntity peerGeometry = getSourceGeometry(other);
                if (peerGeometry instanceof BoundaryRepresentation) {
                    Transform3D otherTransform = sm.getTransform(other);
                    otherTransform.get(OTHER_ROTATION, OTHER_LOCATION);
                    if (LOCATION.epsilonEquals(OTHER_LOCATION, LOCATION_TOLERANCE)
                            && ROTATION.epsilonEquals(OTHER_ROTATION, ROTATION_TOLERANCE)) {
                        peerEntity = other;
                    }
                }
            }
            NEAR_COMPONENTS.clear();
        }
        return peerEntity;
    }

    private static final HashSet OPENINGS_OR_FILLS = new HashSet();

    /**
     * A window or door is matched through the opening it fills: the opening's peer is found by the
     * full findPeerEntity chain, and the peer opening's filling of the same class is taken.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private SEntity findPeerEntityUsingOpenings(SEntity sentity) {
        SEntity peerEntity = null;
        if (sentity instanceof SWindow || sentity instanceof SDoor) {
            sentity.getRelated(SFills.class, true, SOpening.class, 1, OPENINGS_OR_FILLS);
            if (!OPENINGS_OR_FILLS.isEmpty()) {
                SOpening opening = (SOpening) OPENINGS_OR_FILLS.iterator().next();
                // Emptied before the recursive lookup so that the set is clean when it collects
                // the peer opening's fills.
                OPENINGS_OR_FILLS.clear();
                SEntity peerOpening = findPeerEntity(opening);
                if (peerOpening != null) {
                    peerOpening.getRelated(SFills.class,
                            false,
                            sentity.getClass(),
                            1,
                            OPENINGS_OR_FILLS);
                    if (!OPENINGS_OR_FILLS.isEmpty()) {
                        peerEntity = (SEntity) OPENINGS_OR_FILLS.iterator().next();
                        OPENINGS_OR_FILLS.clear();
                    }
                }
            }
        }
        return peerEntity;
    }

    /**
     * Looks for a same-class component of another model whose overlap with this one is close to
     * both volumes. Entities without volume are skipped.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private SEntity findPeerEntityUsingIntersections(SEntity sentity) {
        SEntity peerEntity = null;
        double volume = getVolume(sentity);
        if (volume > 0) {
            J3dInterferenceDetector detector = Java3dInterface.getInstance()
                    .getInterferenceDetector();
            HashSet<IntersectionInformation> candidates = new HashSet<IntersectionInformation>();
            int modelId = ((SModel) sentity.getModel()).getId();
            CLASS_FILTER.clazz = sentity.getClass();
            CLASS_FILTER.modelId = modelId;
            detector.getIntersections(sentity, CLASS_FILTER, candidates);
            Iterator iter = candidates.iterator();
            while (iter.hasNext() && peerEntity == null) {
                IntersectionInformation ii = (IntersectionInformation) iter.next();
                double iiVolume = ii.getVolume(2);
                GEntity intersected[] = ii.getIntersected(sentity);
                for (int intersectedIndex = 0; intersectedIndex < intersected.length
                        && peerEntity == null; intersectedIndex++) {
                    SEntity peerCandidate = (SEntity) intersected[intersectedIndex].getParent();
                    double intersectedVolume = getVolume(peerCandidate);
                    // Both ratios must lie within 0.4 of 1. Example: volumes 10 and 12 with an
                    // overlap of 8 give 0.2 and about 0.33, so they match. An overlap of 5 gives
                    // 0.5 and does not.
                    if (Math.abs(1.0d - iiVolume / volume) < INTERSECTION_TOLERANCE
                            && Math.abs(1.0d - iiVolume / intersectedVolume) < INTERSECTION_TOLERANCE) {
                        // A candidate that already has a unique-id peer belongs to another pair
                        // and is passed over.
                        if (findPeerEntityUsingUniqueId(peerCandidate) == null) {
                            peerEntity = peerCandidate;
                        }
                    }
                }
            }
        }
        return peerEntity;
    }

    /**
     * Files the pair under MODIFIED. The sub-category key adds the class name and GEO, PRO and
     * PSET for each changed aspect, and the sub-category name reads "class: geometry, properties".
     * A type level follows, showing "type1 -> type2" when the type changed.
     */
    private void createModifiedComponentProblem(SEntity entity1,
            SEntity entity2,
            String geoDesc,
            String proDesc,
            String psetDesc,
            SorterList sorterList) {
        String catKey = "MODIFIED"; //$NON-NLS-1$
        String localizedClassName = entity1.getLocalizedClassName();
        String type1 = entity1.getType(true);
        String type2 = entity2.getType(true);
        String type = type1.equals(type2) ? type1 : type1 + " -> " + type2; //$NON-NLS-1$
        Object[] args = new Object[] { entity1.getDisplayName(), entity2.getDisplayName() };
        StringBuilder subCatKeyBuffer = new StringBuilder(catKey).append(localizedClassName);
        StringBuilder subCatNameBuffer = new StringBuilder(localizedClassName).append(':');
        StringBuilder problemCommentBuffer = new StringBuilder(getString("issueModifiedComment",
                args)); //$NON-NLS-1$
        boolean first = true;
        if (geoDesc != null) {
            problemCommentBuffer.append("\n").append(geoDesc); //$NON-NLS-1$
            subCatKeyBuffer.append("GEO"); //$NON-NLS-1$
            subCatNameBuffer.append(first ? " " : ", ").append(getString("geometryCatName")); //$NON-NLS-1$
            first = false;
        }
        if (proDesc != null) {
            problemCommentBuffer.append("\n").append(proDesc); //$NON-NLS-1$
            subCatKeyBuffer.append("PRO"); //$NON-NLS-1$
            subCatNameBuffer.append(first ? " " : ", ").append(getString("propertyCatName")); //$NON-NLS-1$
            first = false;
        }
        if (psetDesc != null) {
            problemCommentBuffer.append("\n").append(psetDesc); //$NON-NLS-1$
            subCatKeyBuffer.append("PSET"); //$NON-NLS-1$
            subCatNameBuffer.append(first ? " " : ", ").append(getString("psetCatName")); //$NON-NLS-1$
            first = false;
        }
        ProblemCategory mainCat = getCategory(catKey);
        // Main category sort keys order the report: modified first (1), removed (2), then added
        // (3).
        mainCat.setSorterKey(new Integer(1));
        mainCat.setName(getString("modifiedCatName")); //$NON-NLS-1$

        String subCatKey = subCatKeyBuffer.toString();
        ProblemCategory subCat = getSubCategory(subCatKey, mainCat);
        subCat.setName(subCatNameBuffer.toString());

        ProblemCategory subSubCat = subCat;
        String subSubCatKey = subCatKey;
        // Storeys, buildings, sites and zones get no type level, so their problems sit directly
        // under the aspect sub-category.
        if (!(entity1 instanceof SBuildingStorey || entity1 instanceof SBuilding
                || entity1 instanceof SSite || entity1 instanceof SZone)) {
            subSubCatKey += type;
            subSubCat = getSubCategory(subSubCatKey, subCat);
            subSubCat.setName(type);
        }

        // The key ends with the model 1 entity's id, so every pair gets its own problem.
        String probKey = subSubCatKey + entity1.getId();
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        // The SorterList ranks problems by how many differences they have and by how large those
        // differences are.
        prob.setSorterKey(sorterList);

        prob.setName(entity1.getDisplayName() + " - " + entity2.getDisplayName()); //$NON-NLS-1$
        prob.setGeneratedComment(problemCommentBuffer.toString());
        prob.addEntity(entity1);
        prob.addEntity(entity2);
        subSubCat.addIssue(prob);
    }

    /**
     * Requests the problem by a key made of class and type, so removed components are grouped per
     * class and type. Storeys use the class name as their type.
     */
    private void createRemovedComponentProblem(SEntity sentity) {
        String catKey = "REMOVED"; //$NON-NLS-1$
        ProblemCategory mainCat = getCategory(catKey);
        mainCat.setSorterKey(new Integer(2));
        mainCat.setName(getString("removedCatName")); //$NON-NLS-1$

        String localizedClassName = sentity.getLocalizedClassName();
        String subCatKey = catKey + localizedClassName;
        ProblemCategory subCat = getSubCategory(subCatKey, mainCat);
        subCat.setName(localizedClassName);

        String type = sentity instanceof SBuildingStorey ? localizedClassName : sentity.getType(true);
        String probKey = subCatKey + type;
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        prob.addEntity(sentity);
        // Counted after adding, so the name "type [n]" and the sort key give the number of
        // entities the problem holds at this point.
        Integer nEnts = new Integer(prob.getInvolvedEntities().size());
        Object[] args = new Object[] { nEnts, localizedClassName, type };
        prob.setSorterKey(nEnts);
        prob.setName(type + " [" + nEnts + "]"); //$NON-NLS-1$ //$NON-NLS-2$

        String comment = sentity instanceof SBuildingStorey ? getString("issueRemovedComment", args)
                : getString("issueRemovedTypeComment", args);
        prob.setGeneratedComment(comment);
        subCat.addIssue(prob);
    }

    /**
     * Builds the added component problem in the same layout as removed ones, under the ADDED main
     * category.
     */
    private void createAddedComponentProblem(SEntity sentity) {
        String catKey = "ADDED"; //$NON-NLS-1$
        ProblemCategory mainCat = getCategory(catKey);
        mainCat.setSorterKey(new Integer(3));
        mainCat.setName(getString("addedCatName")); //$NON-NLS-1$

        String localizedClassName = sentity.getLocalizedClassName();
        String subCatKey = catKey + localizedClassName;
        ProblemCategory subCat = getSubCategory(subCatKey, mainCat);
        subCat.setName(localizedClassName);

        String type = sentity instanceof SBuildingStorey ? localizedClassName : sentity.getType(true);
        String probKey = subCatKey + type;
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        prob.addEntity(sentity);
        Integer nEnts = new Integer(prob.getInvolvedEntities().size());
        Object[] args = new Object[] { nEnts, localizedClassName, type };
        prob.setSorterKey(nEnts);
        prob.setName(type + " [" + nEnts + "]"); //$NON-NLS-1$ //$NON-NLS-2$

        String comment = sentity instanceof SBuildingStorey ? getString("issueAddedComment", args)
                : getString("issueAddedTypeComment", args);
        prob.setGeneratedComment(comment);
        subCat.addIssue(prob);
    }

    /**
     * One fixed-key problem with both models attached. Its name shows both time stamps.
     */
    private void createTimeStampProblem(String timeStamp1, String timeStamp2) {
        String catKey = "TIMESTAMP";
        ProblemCategory mainCat = getCategory(catKey);
        mainCat.setSorterKey(new Integer(3));
        mainCat.setName(getString("incorrectTimestamp"));

        String probKey = "TIMESTAMP_PROBLEM";
        Problem prob = createProblem(probKey, IssueSeverity.MAJOR);
        prob.addEntity(getModel1());
        prob.addEntity(getModel2());
        prob.setName(getString("issueTimestampName", new Object[] { timeStamp1, timeStamp2 }));
        prob.setGeneratedComment(getString("issueTimestampComment"));
        mainCat.addIssue(prob);
    }

    /**
     * Pseudo-property that yields 1 for every entity. Summing it in ComponentInfo therefore counts
     * components, and the Reporter shows its result as an integer.
     */
    private static class CountPropertyReference
            implements
                PropertyReference {

        private static final long serialVersionUID = -3368543607366296335L;
        private static final CountPropertyReference INSTANCE = new CountPropertyReference();

        private static final Double ONE = new Double(1);

        @Override
        public Object deserializeValue(Object value) {
            return value;
        }

        @Override
        public OperatorInterface[] getOperators() {
            return null;
        }

        public TableCellEditor getTableCellEditor(Class<?> clazz, OperatorInterface operator) {
            return null;
        }

        @Override
        public Object getValue(Entity entity) {
            return ONE;
        }

        @Override
        public Object serializeValue(Object value) {
            return value;
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            return null;
        }

        @Override
        public String toString() {
            return Constraint.getString(ModelComparisonRule.class, "CountPropertyReference.Count");
        }

        /**
         * Deserialization returns the singleton, so the identity test against INSTANCE in the
         * Reporter still holds for stored settings.
         */
        Object readResolve() throws ObjectStreamException {
            return INSTANCE;
        }

        @Override
        public String getStringValue(Object value) {
            return value != null ? value.toString() : ""; //$NON-NLS-1$
        }

        @Override
        public Class<?> getQuantityType() {
            return Double.class;
        }

        public Object getValues(Entity entity) {
            return ONE;
        }
    }

    /**
     * Shared static editor for the property column of cpComponents. Every edit rebuilds its
     * choices: Count first, then the DoublePropertyReference entries of the class in the edited
     * row. A row without a class offers Count only.
     */
    private static final TableCellEditor PROPERTY_CELL_EDITOR = new DefaultCellEditor(new JComboBox()) {

        private static final long serialVersionUID = 1L;
        private Vector numericProperties = new Vector();

        private JTable table;

        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {
            this.table = table;
            JComboBox cb = (JComboBox) getComponent();
            numericProperties.clear();
            numericProperties.add(CountPropertyReference.INSTANCE);
            Class clazz = (Class) table.getValueAt(row, CLASSCOLUMN);
            if (clazz != null) {
                PropertyReference[] properties = FilteringPlugin.getInstance()
                        .getPropertiesForClass(clazz);
                for (int i = 0; i < properties.length; i++) {
                    if (properties[i] instanceof DoublePropertyReference) {
                        numericProperties.add(properties[i]);
                    }
                }
            }
            cb.setModel(new DefaultComboBoxModel(numericProperties));
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        /**
         * Stops editing and repaints the table.
         * 
         * @return Returns <code>true</code> if editing was successfully stopped
         */
        @Override
        public boolean stopCellEditing() {
            // Repaints the table after editing ends so that the new value is shown.
            boolean returnValue = super.stopCellEditing();
            if (table != null) {
                table.repaint();
            }
            return returnValue;
        }
    };

    /**
     * Builds a new Reporter on each call, so the report reflects the current models and table
     * settings.
     */
    public ConstraintParameter[] getReportParameters() {
        Reporter reporter = new Reporter();
        return reporter.getReportParameters();
    }

    /**
     * Colours the problem's components, material 1 for those of model 1 and material 2 for all
     * others.
     */
    @Override
    public void visualize(Problem problem, VisualizerInterface v) {
        Set components = problem.getInvolvedEntities();
        if (!components.isEmpty()) {
            MaterialInfo material1 = cpModelMaterial1.getMaterialValue();
            MaterialInfo material2 = cpModelMaterial2.getMaterialValue();
            v.visualize(new MaterialVisualizationTask(getModel1(),
                    components,
                    material1,
                    material2));
        }
    }

    /**
     * Colour defaults are red and blue with no transparency, used when a material is null. A given
     * material overwrites the colour and supplies the transparency. Only elements and spaces are
     * coloured.
     */
    private static class MaterialVisualizationTask
            extends VisualizationTask {

        private final Collection components;
        private final Color3f color1 = new Color3f(1.0f, 0.0f, 0.0f);
        private final Color3f color2 = new Color3f(0.0f, 0.0f, 1.0f);
        private final float transparency1;
        private final float transparency2;
        private final SModel model1;

        private MaterialVisualizationTask(SModel model1,
                Collection components,
                MaterialInfo material1,
                MaterialInfo material2) {
            this.model1 = model1;
            this.components = components;
            if (material1 != null) {
                material1.getColor(color1);
                transparency1 = material1.transparency;
            } else {
                transparency1 = 0f;
            }
            if (material2 != null) {
                material2.getColor(color2);
                transparency2 = material2.transparency;
            } else {
                transparency2 = 0f;
            }
        }

        public void visualize(VisualizationInterface v) {
            Iterator iter = components.iterator();
            while (iter.hasNext()) {
                IComponent component = (IComponent) iter.next();
                if (component instanceof SElement || component instanceof SSpace) {
                    if (component.getIModel() == model1) {
                        v.setColor(component, color1, transparency1);
                    } else {
                        v.setColor(component, color2, transparency2);
                    }
                }
            }
        }
    }

    /**
     * Builds the quantity difference report. Components of the reported classes from both models
     * are grouped by class and by the enabled columns, each group's property values are summed as
     * model 2 minus model 1, and the groups become sorted table rows.
     */
    private class Reporter {
        /**
         * One report group. Class, storey, type code and name form its key, and components holds
         * members from both models.
         */
        class ComponentInfo {
            final Class componentClass;
            final SBuildingStorey storey;
            final String componentType;
            final HashSet components = new HashSet();
            final String name;

            ComponentInfo(Class compClass,
                    SBuildingStorey sto,
                    String componentTypeCode,
                    String componentName,
                    SEntity component) {
                componentClass = compClass;
                storey = sto;
                componentType = componentTypeCode;
                components.add(component);
                name = componentName;
            }

            void addComponent(SEntity ent) {
                components.add(ent);
            }

            String getLocation() {
                return storey != null ? storey.storeyName()
                        : ConstraintUtils.getUndefinedType();
            }

            /**
             * Model 1 values are subtracted and model 2 values added. Members of other models are
             * skipped, and a null value counts as 0. Example: Count over 3 components in model 1
             * and 5 in model 2 gives 2.
             */
            double getPropertyDiffValue(PropertyReference prop) {
                double sum = 0;
                Iterator ite = components.iterator();
                while (ite.hasNext()) {
                    SEntity ent = (SEntity) ite.next();
                    Model model = ent.getModel();
                    boolean add;
                    if (model == getModel1()) {
                        add = false;
                    } else if (model == getModel2()) {
                        add = true;
                    } else {
                        continue;
                    }
                    Number number = (Number) prop.getValue(ent);
                    double inc = number == null ? 0 : number.doubleValue();
                    if (add) {
                        sum += inc;
                    } else {
                        sum -= inc;
                    }
                }
                return sum;
            }

            private boolean matches(Class clazz, SBuildingStorey storey, String code, String name) {
                // Groups must have the same class and equal storeys. When the construction type or
                // name column is off, the caller passes the literal "", and the identity test then
                // lets any stored type or name match.
                return componentClass == clazz && (code == "" || componentType.equals(code))
                        && (name == "" || this.name.equals(name))
                        && getStoreyComparator().compare(storey, this.storey) == 0;
            }
        }

        /**
         * Compares groups column by column in the order of the enabled report columns, returning
         * the first non-zero result. With no columns enabled, every group is equal.
         */
        class ComponentInfoComparator
                implements
                    Comparator {
            private final ReportColumnEnumeration[] reportColumns;

            public ComponentInfoComparator(ReportColumnEnumeration[] reportColumns) {
                this.reportColumns = reportColumns;
            }

            private int compareByComponentType(ComponentInfo inf1, ComponentInfo inf2) {
                String class1 = SEntity.getLocalizedClassName(inf1.componentClass);
                String class2 = SEntity.getLocalizedClassName(inf2.componentClass);
                return class1.compareTo(class2);
            }

            private int compareByLocation(ComponentInfo inf1, ComponentInfo inf2) {
                SBuildingStorey sto1 = inf1.storey;
                SBuildingStorey sto2 = inf2.storey;
                return getStoreyComparator().compare(sto1, sto2);
            }

            private int compareByConstructionType(ComponentInfo inf1, ComponentInfo inf2) {
                return inf1.componentType.compareTo(inf2.componentType);
            }

            private int compareByName(ComponentInfo inf1, ComponentInfo inf2) {
                return inf1.name.compareTo(inf2.name);
            }

            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof ComponentInfo && o2 instanceof ComponentInfo) {
                    ComponentInfo inf1 = (ComponentInfo) o1;
                    ComponentInfo inf2 = (ComponentInfo) o2;

                    // Perform the comparison according to the column order specified in reportColumns
                    if (reportColumns.length == 0) {
                        return 0;
                    }
                    int diff;
                    
                    for (int i = 0; i < reportColumns.length; i++) {
                        if (reportColumns[i] == ReportColumnEnumeration.COMPONENT_TYPE) {
                            diff = compareByComponentType(inf1, inf2);
                        } else if (reportColumns[i] == ReportColumnEnumeration.LOCATION) {
                            diff = compareByLocation(inf1, inf2);
                        } else if (reportColumns[i] == ReportColumnEnumeration.CONSTRUCTION_TYPE) {
                            diff = compareByConstructionType(inf1, inf2);
                        } else if (reportColumns[i] == ReportColumnEnumeration.NAME) {
                            diff = compareByName(inf1, inf2);
                        } else {
                            diff = 0;
                        }
                        if (diff != 0) {
                            return diff;
                        }
                    }
                }
                return 0;
            }
        }

        /**
         * Distinct toString texts of the property references in cpComponents, in table order. The
         * text names the column, so two references with the same text share one column.
         */
        private String[] getValueNames() {
            ArrayList names = new ArrayList();
            DefaultTableParameterModel mod = cpComponents.getTableModel();
            for (int i = 0; i < mod.getRowCount(); i++) {
                if (mod.getValueAt(i, PROPERTYCOLUMN) instanceof PropertyReference) {
                    String name = ((PropertyReference) mod.getValueAt(i, PROPERTYCOLUMN)).toString();
                    if (!(names.contains(name))) {
                        names.add(name);
                    }
                }
            }
            return (String[]) names.toArray(new String[names.size()]);
        }

        /**
         * Distinct classes from rows that also name a property. A class row without a property
         * contributes no components.
         */
        private Class[] getReportedClasses() {
            ArrayList classes = new ArrayList();
            DefaultTableParameterModel mod = cpComponents.getTableModel();
            for (int i = 0; i < mod.getRowCount(); i++) {
                Object obj = mod.getValueAt(i, CLASSCOLUMN);
                if (obj instanceof Class && mod.getValueAt(i, PROPERTYCOLUMN) != null
                        && !(classes.contains(obj))) {
                    classes.add(obj);
                }
            }
            return (Class[]) classes.toArray(new Class[classes.size()]);
        }

        /**
         * Adds every entity of each reported class that the filtering plugin supports.
         */
        private void getComponents(SModel model, Vector components) {
            Class[] reportedClasses = getReportedClasses();

            for (int i = 0; i < reportedClasses.length; i++) {
                Enumeration enu = model.getEntities(reportedClasses[i]);
                while (enu.hasMoreElements()) {
                    Object nextElement = enu.nextElement();
                    if (FilteringPlugin.isSupportedClass(nextElement.getClass())) {
                        components.add(nextElement);
                    }
                }
            }
        }

        /**
         * Finds each row whose class is assignable from the group's class, sums its property into
         * the column with the same name, and lets later rows overwrite earlier ones. Columns left
         * empty get Double 0, which the report shows blank.
         */
        private Number[] getPropertySumValues(ComponentInfo info, String[] names) {
            Number[] returnedValues = new Number[names.length];
            DefaultTableParameterModel mod = cpComponents.getTableModel();
            for (int i = 0; i < mod.getRowCount(); i++) {
                if (mod.getValueAt(i, CLASSCOLUMN) instanceof Class
                        && mod.getValueAt(i, PROPERTYCOLUMN) instanceof PropertyReference
                        && ((Class) mod.getValueAt(i, CLASSCOLUMN)).isAssignableFrom(info.componentClass)) {
                    PropertyReference propOb = (PropertyReference) mod.getValueAt(i, PROPERTYCOLUMN);
                    int index = -1;
                    for (int j = 0; j < names.length; j++) {
                        if (propOb.toString().equals(names[j])) {
                            index = j;
                            break;
                        }
                    }
                    if (index != -1) {
                        Number value = getPropertyDiffValue(info, propOb);
                        returnedValues[index] = value;
                    }
                }
            }
            for (int i = 0; i < returnedValues.length; i++) {
                if (returnedValues[i] == null) {
                    returnedValues[i] = new Double(0); // no integer type!
                }
            }
            return returnedValues;
        }

        /**
         * Count sums become Integer. Other sums are rounded by quantity type in fixed internal
         * units: millimetre, square metre or cubic metre.
         */
        private Number getPropertyDiffValue(ComponentInfo info, PropertyReference propOb) {
            double sum = info.getPropertyDiffValue(propOb);
            // What value will be returned to the UI table.
            if (CountPropertyReference.INSTANCE == propOb) {
                return new Integer((int) sum);
            } else {
                // Round the value according to its quantity type.

                Class< ? > type = Double.class;

                if (propOb instanceof DoublePropertyReference) {
                    type = ((DoublePropertyReference) propOb).getQuantityType();
                }

                double retVal = sum;

                if (type == LengthFormat.class) {
                    retVal = LengthUnitType.MILLIMETER.getRoundedInternalValue(sum);
                } else if (type == AreaFormat.class) {
                    retVal = AreaUnitType.SQUARE_METER.getRoundedInternalValue(sum);
                } else if (type == VolumeFormat.class) {
                    retVal = VolumeUnitType.CUBIC_METER.getRoundedInternalValue(sum);
                }

                return new Double(retVal);
            }

        }

        private Class getPropertyUnitClass(ComponentInfo info, PropertyReference propOb) {
            if (propOb instanceof CountPropertyReference) {
                return Integer.class;
            } else if (propOb instanceof DoublePropertyReference) {
                return ((DoublePropertyReference) propOb).getQuantityType();
            }
            return UnitFormat.class;
        }

        /**
         * For each column, the first row with that property whose class equals a group's class
         * exactly decides the unit class. A column with no such row gets null.
         */
        private Class[] getPropertyUnitClasses(ComponentInfo[] compInfoArray, String[] columnNames) {
            Class returnedValues[] = new Class[columnNames.length];
            DefaultTableParameterModel mod = cpComponents.getTableModel();
            for (int i = 0; i < columnNames.length; i++) {
                boolean status = false;
                for (int j = 0; j < mod.getRowCount(); j++) {
                    if (mod.getValueAt(j, CLASSCOLUMN) instanceof Class
                            && mod.getValueAt(j, PROPERTYCOLUMN) instanceof PropertyReference) {
                        PropertyReference propOb = (PropertyReference) mod.getValueAt(j,
                                PROPERTYCOLUMN);
                        if (propOb.toString().equals(columnNames[i])) {
                            Class compClass = (Class) mod.getValueAt(j, CLASSCOLUMN);
                            for (int k = 0; k < compInfoArray.length; k++) {
                                if (compClass == compInfoArray[k].componentClass) {
                                    returnedValues[i] = getPropertyUnitClass(compInfoArray[k],
                                            propOb);
                                    status = true;
                                    break;
                                }
                            }
                        }
                        if (status) {
                            break;
                        }
                    }
                }
            }
            return returnedValues;
        }

        /**
         * The enabled report columns, in table order.
         */
        private ReportColumnEnumeration[] getConfigurableColumns(){
            DefaultTableParameterModel columnsTM = cpReportColumns.getTableModel();
            int rowCount = columnsTM.getRowCount();
            ArrayList columns = new ArrayList(rowCount);
            for (int i = 0; i < rowCount; i++) {
                if (Boolean.TRUE.equals(columnsTM.getValueAt(i, 0))) {
                    columns.add(columnsTM.getValueAt(i, 1));
                }
            }
            return (ReportColumnEnumeration[]) columns.toArray(new ReportColumnEnumeration[columns.size()]);
        }

        private boolean contains(Object[] array, Object object) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == object) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Returns a single table parameter holding the report, or none when either model is
         * missing.
         */
        public ConstraintParameter[] getReportParameters() {
            ArrayList compInfos = new ArrayList();
            // Collect entities 
            Vector reportedComps = new Vector();

            if (getModel1() != null && getModel2() != null) {
                getComponents(getModel1(), reportedComps);
                getComponents(getModel2(), reportedComps);
                // Determine report parameters, i.e. columns 
                ReportColumnEnumeration[] configurableColumns = getConfigurableColumns();
                int numberOfConfigurableColumns = configurableColumns.length;
                boolean consTypeColumnOn = contains(configurableColumns, ReportColumnEnumeration.CONSTRUCTION_TYPE);
                boolean nameColumnOn = contains(configurableColumns, ReportColumnEnumeration.NAME);
                boolean locationColumnOn = contains(configurableColumns, ReportColumnEnumeration.LOCATION);
                
                for (Iterator ite = reportedComps.iterator(); ite.hasNext();) {
                    SEntity ent = (SEntity) ite.next();
                    // A switched-off column contributes "" for all components, so they are not
                    // split by that column.
                    String code = consTypeColumnOn ? ent.getType(true) : "";
                    String name = nameColumnOn ? IdentificationType.NAME.getStringValue(ent) : "";
                    if (name == null) {
                        name = "";
                    }
                    SEntity storeyObject = ConstructionUtils.getStoreyObject(ent);
                    SBuildingStorey storey = null;
                    // The storey takes part in grouping only when the location column is on.
                    // Otherwise it is null for all components.
                    if (storeyObject instanceof SBuildingStorey && locationColumnOn) {
                        storey = (SBuildingStorey) storeyObject;
                    }

                    ComponentInfo info = null;
                    // Linear search for an existing group. The first match takes the component,
                    // and otherwise a new group starts.
                    for (Iterator currentInfos = compInfos.iterator(); currentInfos.hasNext();) {
                        ComponentInfo testInfo = (ComponentInfo) currentInfos.next();
                        if (testInfo.matches(ent.getClass(), storey, code, name)) {
                            info = testInfo;
                            info.addComponent(ent);
                            break;
                        }
                    }
                    if (info == null) {
                        info = new ComponentInfo(ent.getClass(), storey, code, name, ent);
                        compInfos.add(info);
                    }
                }

                ComponentInfo[] compInfoArray = (ComponentInfo[]) compInfos.toArray(new ComponentInfo[compInfos.size()]);

                ComponentInfoComparator componentInfoComparator = new ComponentInfoComparator(configurableColumns);
                Arrays.sort(compInfoArray, componentInfoComparator);

                String[] valueColumnNames = getValueNames();

                int numberOfValueColumns = valueColumnNames.length;

                String[] columns = new String[numberOfConfigurableColumns + numberOfValueColumns];
                String[] columnTooltips = new String[numberOfConfigurableColumns + numberOfValueColumns];

                for (int i = 0; i < numberOfConfigurableColumns; i++) {
                    columns[i] = configurableColumns[i].getName();
                    columnTooltips[i] = configurableColumns[i].getToolTip();
                }

                // The localized pattern wraps each property name in its column header, and the
                // same text serves as its tooltip.
                MessageFormat columnNameFormat = new MessageFormat(getString("rpDifferenceColumnName"));
                for (int i = numberOfConfigurableColumns, j = 0; i < numberOfConfigurableColumns + numberOfValueColumns; i++, j++) {
                    String st = columnNameFormat.format(new Object[] { valueColumnNames[j] });
                    columns[i] = st;
                    columnTooltips[i] = st;
                }

                Vector data = new Vector(compInfoArray.length);
                String currentCompType = ""; //$NON-NLS-1$
                String currentStoreyName = ""; //$NON-NLS-1$
                String currentCode = ""; //$NON-NLS-1$
                String currentName = ""; //$NON-NLS-1$

                SEntity currentStorey = null;
                for (int i = 0; i < compInfoArray.length; i++) {

                    Object[] rowData = new Object[numberOfConfigurableColumns + numberOfValueColumns];

                    //current data for comparison
                    String newCompType = SEntity.getLocalizedClassName(compInfoArray[i].componentClass);
                    String newStoreyName = compInfoArray[i].getLocation();
                    SEntity newStorey = compInfoArray[i].storey;
                    String newCode = compInfoArray[i].componentType;
                    String newName = compInfoArray[i].name;

                    // A cell is filled only when it differs from the last kept row or when the
                    // cell to its left was filled in this row. Example: (Wall, Storey 1) then
                    // (Wall, Storey 2) shows the second row as (blank, Storey 2), and once a left
                    // column changes, every cell to its right is written.
                    for (int colIndex = 0; colIndex < numberOfConfigurableColumns; colIndex++) {
                        Object currentDatum = ""; //$NON-NLS-1$
                        boolean newData = false;
                        if (configurableColumns[colIndex] == ReportColumnEnumeration.COMPONENT_TYPE) {
                            newData = !newCompType.equals(currentCompType);
                            currentDatum = newCompType;
                        } else if (configurableColumns[colIndex] == ReportColumnEnumeration.LOCATION) {
                            // A location counts as new only when the storey name differs and
                            // StoreyComparator also rates the storeys unequal.
                            newData = !newStoreyName.equals(currentStoreyName)
                            && getStoreyComparator().compare(newStorey, currentStorey) != 0;
                            currentDatum = newStoreyName;
                        } else if (configurableColumns[colIndex] == ReportColumnEnumeration.CONSTRUCTION_TYPE) {
                            newData = !newCode.equals(currentCode);
                            currentDatum = newCode;
                        } else if (configurableColumns[colIndex] == ReportColumnEnumeration.NAME) {
                            newData = !newName.equals(currentName);
                            currentDatum = newName;
                        }
                        if (newData || (colIndex > 0 && rowData[colIndex - 1] != null
                                && !"".equals(rowData[colIndex - 1]))) {
                            rowData[colIndex] = currentDatum;
                        }
                    }
                    Number[] valueStrings = getPropertySumValues(compInfoArray[i], valueColumnNames);

                    // Zero differences are shown blank, and a row whose values are all zero is
                    // dropped.
                    boolean nonZero = false;
                    for (int valueColIndex = numberOfConfigurableColumns; valueColIndex < numberOfConfigurableColumns + numberOfValueColumns; valueColIndex++) {
                        Number vv = valueStrings[valueColIndex - numberOfConfigurableColumns];
                        if (vv.doubleValue() == 0d) {
                            rowData[valueColIndex] = ""; //$NON-NLS-1$
                        } else {
                            rowData[valueColIndex] = vv;
                            nonZero = true;
                        }
                    }
                    // Only kept rows update the current values, so a dropped row does not affect
                    // which cells later rows blank.
                    if (nonZero) {
                        data.add(new Vector(Arrays.asList(rowData)));
                        currentCompType = newCompType;
                        currentStoreyName = newStoreyName;
                        currentCode = newCode;
                        currentName = newName;
                        currentStorey = newStorey;
                    }

                }
                DefaultTableParameterModel mod = new DefaultTableParameterModel(data,
                        new Vector(Arrays.asList(columns)));
                TableParameter par = new TableParameter(ModelComparisonRule.this,
                        "rpReport", new String[0]); //$NON-NLS-1$
                par.setTableModel(mod);
                removeControlParameter(par);

                // Leading columns are String. Value columns take their unit class, so the
                // renderers registered below format them in the user's units.
                for (int colIndex = 0; colIndex < numberOfConfigurableColumns; colIndex++) {
                    mod.setColumnClass(colIndex, String.class);
                }
                Class[] columnClasses = getPropertyUnitClasses(compInfoArray, valueColumnNames);
                for (int valueColIndex = numberOfConfigurableColumns; valueColIndex < numberOfConfigurableColumns + numberOfValueColumns; valueColIndex++) {
                    mod.setColumnClass(valueColIndex,
                            columnClasses[valueColIndex - numberOfConfigurableColumns]);
                }
                JTable table = ((TableParameterSettingPanel) par.getSettingParameterPanel()).getTable();

                table.setDefaultRenderer(LengthFormat.class,
                        new FormattedReportTableCellRenderer((UnitFormat) UnitSettingPlugin.getInstance()
                                .getLengthFormat()));
                table.setDefaultRenderer(AreaFormat.class,
                        new FormattedReportTableCellRenderer((UnitFormat) UnitSettingPlugin.getInstance()
                                .getAreaFormat()));
                table.setDefaultRenderer(VolumeFormat.class,
                        new FormattedReportTableCellRenderer((UnitFormat) UnitSettingPlugin.getInstance()
                                .getVolumeFormat()));
                table.setDefaultRenderer(PercentFormat.class,
                        new FormattedReportTableCellRenderer(UnitSettingPlugin.getInstance()
                                .getPercentFormat()));

                ConstraintParameter[] conPar = new ConstraintParameter[1];
                conPar[0] = par;
                return conPar;
            } else {
                return new ConstraintParameter[0];
            }
        }
    }

    /**
     * Orders two sorters for the same property by descending difference. Sorters for different
     * properties, or of other types, compare as 0.
     */
    private static class PropertyDiffSorter
            implements
                Comparable,
                Serializable {
        private static final long serialVersionUID = -7396236198997530825L;
        private final Object propertyId;
        private final double diff;

        private PropertyDiffSorter(Object propertyId, double diff) {
            this.propertyId = propertyId;
            this.diff = diff;
        }

        @Override
        public int compareTo(Object arg0) {
            if (arg0 instanceof PropertyDiffSorter) {
                PropertyDiffSorter other = (PropertyDiffSorter) arg0;
                if (other.propertyId.equals(propertyId)) {
                    return -Double.compare(diff, other.diff);
                }
            }
            return 0;
        }
    }

    /**
     * Orders larger volume differences first. Anything other than a VolumeDiffSorter compares as
     * 0.
     */
    private static class VolumeDiffSorter
            implements
                Comparable,
                Serializable {
        private final double volumeDiff;
        private static final long serialVersionUID = -1243974756688126631L;

        VolumeDiffSorter(double diff) {
            this.volumeDiff = diff;
        }

        @Override
        public int compareTo(Object arg0) {
            if (arg0 instanceof VolumeDiffSorter) {
                return -Double.compare(volumeDiff, ((VolumeDiffSorter) arg0).volumeDiff);
            }
            return 0;
        }
    }

    /**
     * Sort key of a modified problem, holding one sorter per reported difference.
     */
    @SuppressWarnings("PMD.ClassNamingConventions")
    private static class SorterList
            implements
                Comparable,
                Serializable {
        private static final long serialVersionUID = -7971917650296839756L;
        private final ArrayList sorters = new ArrayList();

        private void addSorter(Comparable sorter) {
            sorters.add(sorter);
        }

        @Override
        public int compareTo(Object arg0) {
            if (arg0 instanceof SorterList) {
                SorterList other = (SorterList) arg0;
                // More sorters sort first: 3 against 2 gives -1. When the counts are equal, every
                // pair of sorters is compared and the result with the largest magnitude is kept.
                int diff = -(sorters.size() - other.sorters.size());
                if (diff == 0) {
                    Iterator iter = sorters.iterator();
                    while (iter.hasNext()) {
                        Comparable comp1 = (Comparable) iter.next();
                        Iterator iterator = other.sorters.iterator();
                        while (iterator.hasNext()) {
                            Comparable comp2 = (Comparable) iterator.next();
                            int d = comp1.compareTo(comp2);
                            if (Math.abs(d) > Math.abs(diff)) {
                                diff = d;
                            }
                        }
                    }
                }
                return diff;
            }
            return 0;
        }
    }

    /**
     * Shared static filters whose fields are set immediately before each search that uses them.
     */
    private static final SameClassFilter CLASS_FILTER = new SameClassFilter();
    private static final UniqueIdFilter UNIQUEID_FILTER = new UniqueIdFilter();

    /**
     * Accepts SEntity instances whose unique id equals the stored one. A null stored id matches
     * nothing.
     */
    private static class UniqueIdFilter
            implements
                EntityFilterInterface {

        private static final long serialVersionUID = 1L;
        private String uniqueId = null;

        @Override
        public boolean accept(Entity entity) {
            if (entity instanceof SEntity) {
                SEntity sentity = (SEntity) entity;
                String uId = sentity.getUniqueId();
                return uId != null && uId.equals(uniqueId);
            }
            return false;
        }
    }

    /**
     * A geometry entity is replaced by its parent. An entity is accepted when it has exactly the
     * stored class and lies in a model other than the stored model id.
     */
    private static class SameClassFilter
            implements
                EntityFilterInterface {

        private static final long serialVersionUID = 1L;
        private Class clazz = null;
        private int modelId = 0;

        @Override
        public boolean accept(Entity entity) {
            if (entity instanceof GEntity) {
                GEntity gentity = (GEntity) entity;
                entity = (Entity) gentity.getParent();
            }
            SModel model = (SModel) entity.getModel();
            int mId = model.getId();
            return modelId != mId && entity.getClass() == clazz;
        }
    }

    /**
     * Combo box of model ids for one model parameter, with 0 as its first entry. The list is
     * refreshed whenever the mouse enters the box's parent. A selection is written to the
     * parameter and reported through notifyParameterChange.
     */
    private class ModelIndexParameterSettingPanel
            extends IntegerParameterSettingPanel
            implements
                ItemListener,
                HierarchyListener {
        private JComboBox modelCB = new JComboBox();
        private final Integer ZERO = new Integer(0);
        private IntegerParameter referenceParameter;

        public ModelIndexParameterSettingPanel(IntegerParameter parameter,
                IntegerParameter referenceParameter,
                int prefrerred) {
            super(parameter);
            this.referenceParameter = referenceParameter;
            // Runs after the superclass constructor, when modelCB exists, although the box does
            // not hold the stored value yet at this point.
            setIntegerValue(((Integer) parameter.getValue()).intValue());
            // Always has at least one item
            modelCB.addItem(ZERO);
            modelCB.setSelectedIndex(0);
            modelCB.setRenderer(new ModelIndexRenderer(prefrerred));
            modelCB.addHierarchyListener(this);
            modelCB.addItemListener(this);
        }

        protected Component createValueComponent() {
            return modelCB;
        }

        /**
         * Returns 0 followed by the ids of the target model's sub-models. For the second model,
         * those are restricted to the first model's domain, or to the filter's domains when no
         * first model resolves. With no root model, only 0 is returned.
         */
        private Integer[] getModelIds() {
            Model root = ModelComparisonRule.this.getModel() != null
                    ? ModelComparisonRule.this.getModel().getRootModel() : null;
            Integer[] result;
            if (root != null && root.getModel() != null) {
                SModel model = (SModel) ModelComparisonRule.this.getTargetModel();
                EntityFilterInterface filter = null;
                if (referenceParameter != null) {
                    int id = referenceParameter.getIntValue();
                    SModel m = ModelComparisonRule.this.getModel(id, 0);
                    if (m != null) {
                        filter = m.getDomain();
                    }
                }
                if (filter == null) {
                    filter = ModelComparisonRule.this.getDomainFilter();
                }
                SModel[] subModels = model.findAll(SModel.class, filter);
                result = new Integer[subModels.length + 1];
                result[0] = ZERO;
                for (int i = 0; i < subModels.length; i++) {
                    SModel subModel = subModels[i];
                    result[i + 1] = new Integer(subModel.getId());
                }
            } else {
                result = new Integer[] { ZERO };
            }
            return result;
        }

        /**
         * Rebuilds the items when the id list changed in length, content or order, then reselects
         * the given value if it is still listed. An unchanged list only updates the selection.
         */
        private void updateCBValues(Object selected) {
            Integer[] modelIds = getModelIds();
            int itemCount = modelCB.getItemCount();
            Object selectedItem = modelCB.getSelectedItem();
            boolean modified = true;
            if (itemCount == modelIds.length) {
                // Different order or something is considered as modified.
                modified = false;
                for (int i = 0; i < itemCount && !modified; i++) {
                    if (!modelIds[i].equals(modelCB.getItemAt(i))) {
                        modified = true;
                    }
                }
            }
            if (modified) {
                boolean selectedOK = false;
                // The listener is detached while items are replaced, so the intermediate
                // selections do not write into the parameter.
                modelCB.removeItemListener(this);
                modelCB.removeAllItems();
                for (int i = 0; i < modelIds.length; i++) {
                    modelCB.addItem(modelIds[i]);
                    selectedOK |= modelIds[i].equals(selected);
                }
                modelCB.addItemListener(this);
                if (selectedOK) {
                    modelCB.setSelectedItem(selected);
                }
            } else if (!selectedItem.equals(selected)) {
                modelCB.setSelectedItem(selected);
            }
        }

        public void cancel() {
            modelCB.setSelectedItem(parameter.getValue());
        }

        public void setIntegerValue(int intValue) {
            Integer value = new Integer(intValue);
            // The superclass constructor may call this before the field initialiser has created
            // modelCB, which is why a null box is skipped.
            if (modelCB != null) {
                modelCB.setSelectedItem(value);
            }
        }

        public int getIntegerValue() {
            return ((Integer) modelCB.getSelectedItem()).intValue();
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Only a selection that differs from the stored value updates the parameter.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                Integer value = (Integer) parameter.getValue();
                Object newValue = modelCB.getSelectedItem();
                if (newValue != null && !newValue.equals(value)) {
                    parameter.setValue(newValue);
                    notifyParameterChange();
                }
            }
        }

        private final MouseAdapter MOUSE_ADAPTER = new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                updateCBValues(ModelIndexParameterSettingPanel.this.parameter.getValue());
            }
        };

        /**
         * Once the box has a parent, mouse entry on that parent triggers a refresh of the model
         * list.
         */
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) > 0
                    && modelCB.getParent() != null) {
                modelCB.getParent().addMouseListener(MOUSE_ADAPTER);
            }
        }
    }

    /**
     * Id 0 shows "first model" or "second model" depending on the panel's index. Any other id
     * shows the display name of the model getModel resolves for it.
     */
    private class ModelIndexRenderer
            extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;
        private final int prefredded;

        private ModelIndexRenderer(int prefredded) {
            this.prefredded = prefredded;
        }

        @Override
        public Component getListCellRendererComponent(JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            int id = value != null ? ((Integer) value).intValue() : 0;
            value = prefredded == 0 ? Constraint.getString(ModelComparisonRule.class, "firstModel")
                    : Constraint.getString(ModelComparisonRule.class, "secondModel");
            if (id > 0) {
                SModel model = ModelComparisonRule.this.getModel(id, prefredded);
                if (model != null) {
                    value = model.getDisplayName();
                }
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Decides storey equality between the two models by unique id, name and bottom elevation.
     * Names are used only when both models have named storeys with at least one name in common.
     */
    @SuppressWarnings({ "rawtypes", "unchecked", "synthetic-access" })
    class StoreyComparator
            implements
                Comparator {

        private final boolean useStoreyNames;

        StoreyComparator() {
            HashSet storeyNames1 = getStoreyNames(getModel1());
            HashSet storeyNames2 = getStoreyNames(getModel2());
            boolean useStoreyNames = false;
            if (storeyNames1.size() > 0 && storeyNames2.size() > 0) {
                // Only this local set is narrowed to the shared names.
                storeyNames1.retainAll(storeyNames2);
                useStoreyNames = storeyNames1.size() > 0;
            }
            this.useStoreyNames = useStoreyNames;
        }

        private HashSet getStoreyNames(SModel model) {
            HashSet storeyNames = new HashSet();
            Enumeration storeys = model.getEntities(SBuildingStorey.class);
            while (storeys.hasMoreElements()) {
                SBuildingStorey storey = (SBuildingStorey) storeys.nextElement();
                Object name = storey.name.getValue();
                if (name != null && name.toString().trim().length() > 0) {
                    storeyNames.add(name);
                }
            }
            return storeyNames;
        }

        // A null storey sorts before any storey. An equal non-null unique id means equal.
        // Otherwise the name difference and the bottom elevation difference are combined.
        private int compare(SBuildingStorey sto1, SBuildingStorey sto2) {
            if (sto1 == sto2) {
                return 0;
            } else if (sto1 == null) {
                return -1;
            } else if (sto2 == null) {
                return 1;
            } else if (sto1.getUniqueId() != null && sto1.getUniqueId().equals(sto2.getUniqueId())) {
                return 0;
            } else {
                int nameDiff = 0;
                if (useStoreyNames && sto1.name.isValue() && sto2.name.isValue()) {
                    nameDiff = sto1.name.getStringValue().compareTo(sto2.name.getStringValue());
                }
                double ele1 = QtoUtils.getBottomElevation(sto1, false);
                double ele2 = QtoUtils.getBottomElevation(sto2, false);
                // The difference is truncated to an int, so bottom elevations 3000.0 and 2999.5
                // give 0.
                int elevationDiff = (int) (ele1 - ele2);

                // When both name and elevation differ, elevation decides the order. A name
                // difference alone decides when the elevations agree, and otherwise the elevation
                // difference is returned.
                if (nameDiff != 0 && elevationDiff != 0) {
                    return elevationDiff;
                } else if (nameDiff != 0) {
                    return nameDiff;
                } else {
                    return elevationDiff;
                }

            }
        }

        // A storey against null sorts after it and null against a storey before it. Any other
        // combination of non-storey arguments compares as 0.
        @Override
        public int compare(Object arg0, Object arg1) {
            if (arg0 instanceof SBuildingStorey && arg1 instanceof SBuildingStorey) {
                return compare((SBuildingStorey) arg0, (SBuildingStorey) arg1);
            }
            if (arg0 instanceof SBuildingStorey && arg1 == null) {
                return 1;
            }
            if (arg0 == null && arg1 instanceof SBuildingStorey) {
                return -1;
            }
            return 0;
        }
    }
    
    /**
     * <p>Inner enumeration class: data columns to be included in the report if selected by the user.
     */
    private static class ReportColumnEnumeration
    implements 
        Serializable {
        
        private static final long serialVersionUID = -3267038418663386332L;
        private final transient String localizedName;
        private final transient String localizedToolTip;

        /**
         * Ordinals follow the order in which the constants below are declared, LOCATION 0 to NAME
         * 3, and VALS must list them in that same order.
         */
        private static int nextOrdinal = 0;
        private final int ordinal = nextOrdinal++;

        private static final ReportColumnEnumeration LOCATION = new ReportColumnEnumeration(
                Constraint.getString(ModelComparisonRule.class, "rpLocationColumnName"),
                Constraint.getString(ModelComparisonRule.class, "rpLocationColumnTooltip"));
        private static final ReportColumnEnumeration COMPONENT_TYPE = new ReportColumnEnumeration(
                Constraint.getString(ModelComparisonRule.class, "rpComponentTypeColumnName"),
                Constraint.getString(ModelComparisonRule.class, "rpComponentTypeColumnTooltip")); 
        private static final ReportColumnEnumeration CONSTRUCTION_TYPE = new ReportColumnEnumeration(
                Constraint.getString(ModelComparisonRule.class, "rpConstructionTypeColumnName"),
                Constraint.getString(ModelComparisonRule.class, "rpConstructionTypeColumnTooltip")); 
        private static final ReportColumnEnumeration NAME = new ReportColumnEnumeration(
                Constraint.getString(ModelComparisonRule.class, "rpNameTypeColumnName"),
                Constraint.getString(ModelComparisonRule.class, "rpNameTypeColumnTooltip")); 
        
        /**
         * readResolve maps a stored ordinal back through this array, so its order must match the
         * declaration order above.
         */
        private static ReportColumnEnumeration[] VALS = {
            LOCATION, COMPONENT_TYPE, CONSTRUCTION_TYPE, NAME
        };

        private ReportColumnEnumeration(String localizedName, String localizedToolTip) {
            this.localizedName = localizedName;
            this.localizedToolTip = localizedToolTip;
        }

        private String getName() {
            return localizedName;
        }

        private String getToolTip() {
            return localizedToolTip;
        }

        @Override
        public String toString() {
            return getName();
        }

        /**
         * The localized strings are transient, so a deserialized value is replaced by the constant
         * with the same ordinal. An unknown ordinal falls back to COMPONENT_TYPE.
         */
        Object readResolve() throws ObjectStreamException {
            return ordinal < VALS.length ? VALS[ordinal] : COMPONENT_TYPE;
        }
    }
    
}
