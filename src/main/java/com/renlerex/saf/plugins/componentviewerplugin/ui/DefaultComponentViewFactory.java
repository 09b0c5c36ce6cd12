/*
 * Builds the tabbed detail view for whatever object the component viewer is showing. The object's
 * type decides which tab builders run, and each builder adds its tab to the shared
 * DefaultComponentViewerPanel, so tabs appear in call order. getPanel must run before anything
 * else, because it creates the panel and the relation panel that the builders write into and
 * subscribes the panel to its toolbar. The createView methods then choose objects through that
 * toolbar. Table tabs draw from a pool of reusable table-and-scroll-pane pairs that share static
 * renderers and a background value calculator, and selecting rows in them drives 3D property
 * visualization.
 */
package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.lowagie.text.html.HtmlEncoder;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.InvolvesWithState;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.Refers;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SOccupant;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.UserInput;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingElementPart;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCeiling;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SDiscreteAccessory;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SGrid;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSecureCompartment;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.STransportElement;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.renlerex.construction.structure.SAssembly;
import com.renlerex.sae.renlerex.construction.structure.SFastener;
import com.renlerex.sae.renlerex.construction.structure.SFooting;
import com.renlerex.sae.renlerex.construction.structure.SMember;
import com.renlerex.sae.renlerex.construction.structure.SPile;
import com.renlerex.sae.renlerex.construction.structure.SPlate;
import com.renlerex.sae.renlerex.construction.structure.SReinforcingElement;
import com.renlerex.sae.ui.ExcelAdapter;
import com.renlerex.sae.ui.ObjectSelectedEvent;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingPluginUI;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewFactory;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerUtils;
import com.renlerex.saf.plugins.componentviewerplugin.PropertyValueAndInheritance;
import com.renlerex.saf.plugins.componentviewerplugin.PropertyValueAndInheritanceUtils;
import com.renlerex.saf.plugins.componentviewerplugin.actions.MarkAcceptedAction;
import com.renlerex.saf.plugins.componentviewerplugin.actions.MarkRejectedAction;
import com.renlerex.saf.plugins.componentviewerplugin.actions.SelectResultsFromSameRuleAction;
import com.renlerex.saf.plugins.componentviewerplugin.actions.UnmarkAction;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkContainer;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkAsLeafPanel;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkAsRootPanel;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkContainerPanel;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkPanel;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.TransparentVisualizationTask;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class DefaultComponentViewFactory
    implements ComponentViewFactory
{
    /**
     * Shared result for types that show no quantities. One instance can be shared because a
     * zero-length array has nothing in it to change.
     */
    private static final Property[] NO_QUANTITIES = new Property[0];

    /**
     * Holds the localized strings for tab titles, message formats and property names. It is read
     * once when the class loads, so the plugin instance must already exist by then.
     */
    private static final ResourceBundle res = ComponentViewerPlugin.getInstance().getResources();

    /**
     * One relations panel is reused for every object shown. It is created in getPanel, so
     * createRelationTab depends on getPanel having run first.
     */
    private RelationPanel relationPanel = null;

    /**
     * Single description editor reused by createDescriptionTab; each call replaces its text and
     * appends any extra HTML.
     */
    private final HtmlEditorPanel descriptionPanel = new HtmlEditorPanel(false);

    /**
     * Created on first use by createEntityViewerTab and then pointed at each later entity.
     */
    private EntityViewerPanel entityViewerPanel = null;

    /**
     * Set by getPanel. Every create...Tab method adds tabs to it, so getPanel must be called
     * before any of them.
     */
    protected DefaultComponentViewerPanel panel;

    /**
     * Pool of tables handed out by getStoredTable. The pool only grows, up to the largest number
     * of pooled tables that were on tabs at the same time.
     */
    private final ArrayList<TableInScrollPane> tables = new ArrayList<>();

    /**
     * Formats a rule's extra HTML when the rule has no help URL. The WITH_HELP variant below is
     * chosen when it has one (see getAdditionalHtml).
     */
    private static final MessageFormat RULE_DESCRIPTION_FORMAT =
        new MessageFormat(res.getString("DefaultComponentViewFactory.RULE_DESCRIPTION_FORMAT"));

    private static final MessageFormat RULE_DESCRIPTION_FORMAT_WITH_HELP =
        new MessageFormat(res.getString(
            "DefaultComponentViewFactory.RULE_DESCRIPTION_FORMAT_WITH_HELP"));

    /**
     * Creates the panel on the first call and returns the same one afterwards. The panel listens
     * for object-selected events from its own toolbar, so choosing an object there reaches the
     * panel. The single relation panel is built here as well.
     */
    @Override
    public DefaultComponentViewerPanel getPanel()
    {
        if (panel == null) {
            panel = new DefaultComponentViewerPanel(this);
            panel.getToolBar().addObjectSelectedListener(panel);
            relationPanel = new RelationPanel();
        }
        return panel;
    }

    /**
     * Returns the quantity properties shown for the specific component class.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Property<?>[] getQuantityProperties(IComponent component)
    {
        // The branches are tested from top to bottom and the first instanceof that matches wins. A
        // branch for a subtype must therefore stand above any branch for a type it extends, or it
        // is never reached. Each branch either lists fields of the matching type or uses
        // NO_QUANTITIES.
        Property<?>[] props = null;
        if (component instanceof SBeam) {
            SBeam beam = (SBeam) component;
            props =
                new Property[] {
                    beam.length,
                    beam.profWidth,
                    beam.profHeight,
                    beam.bottomArea,
                    beam.volume };
        }
        else if (component instanceof SBuildingStorey) {
            SBuildingStorey storey = (SBuildingStorey) component;
            props = new Property[] { storey.height };
        }
        else if (component instanceof SColumn) {
            SColumn column = (SColumn) component;
            props =
                new Property[] {
                    column.length,
                    column.bottomArea,
                    column.diameter,
                    column.profHeight,
                    column.profWidth,
                    column.skinArea,
                    column.volume };
        }
        else if (component instanceof SDoor) {
            SDoor door = (SDoor) component;
            props =
                new Property[] {
                    door.area,
                    door.height,
                    door.width,
                    door.frameLength };
        }
        else if (component instanceof SFurniture) {
            SFurniture furniture = (SFurniture) component;
            props = new Property[] { furniture.bottomArea, furniture.volume };
        }
        else if (component instanceof SLightFixture) {
            props = NO_QUANTITIES;
        }
        else if (component instanceof SObject) {
            SObject object = (SObject) component;
            props = new Property[] { object.bottomArea, object.volume };
        }
        else if (component instanceof SOpening) {
            SOpening opening = (SOpening) component;
            props =
                new Property[] {
                    opening.area,
                    opening.height,
                    opening.width };
        }
        else if (component instanceof SRoof) {
            SRoof roof = (SRoof) component;
            props =
                new Property[] {
                    roof.area,
                    roof.perimeter,
                    roof.thickness,
                    roof.volume };
        }
        else if (component instanceof SSlab) {
            SSlab slab = (SSlab) component;
            props =
                new Property[] {
                    slab.area,
                    slab.grossArea,
                    slab.areaOfOpenings,
                    slab.perimeter,
                    slab.perimeterOfOpenings,
                    slab.thickness,
                    slab.volume };
        }
        else if (component instanceof SSpace) {
            SSpace space = (SSpace) component;
            props =
                new Property[] {
                    space.area,
                    space.height,
                    space.perimeter,
                    space.doorArea,
                    space.windowArea,
                    space.volume };
        }
        else if (component instanceof SSpaceBoundary) {
            SSpaceBoundary sb = (SSpaceBoundary) component;
            props = new Property[] { sb.area };
        }
        else if (component instanceof SStair) {
            SStair stair = (SStair) component;
            props = new Property[] { stair.bottomArea, stair.volume };
        }
        else if (component instanceof SRamp) {

            SRamp ramp = (SRamp) component;
            //@formatter:off
            props = new Property[]
            {
                ramp.bottomArea,
                ramp.volume,
                ramp.height,
                ramp.angle
            };
            //@formatter:on
        }
        else if (component instanceof SWall) {
            SWall wall = (SWall) component;
            //@formatter:off
            props = new Property[]
            {
                wall.area,
                wall.minArea,
                wall.grossArea,
                wall.minGrossArea,
                wall.areaOfDoors,
                wall.areaOfWindows,
                wall.areaOfOpenings,
                wall.bottomArea,
                wall.height,
                wall.minHeight,
                wall.length,
                wall.minLength,
                wall.thickness,
                wall.minThickness,
                wall.volume
            };
            //@formatter:on
        }
        else if (component instanceof SWindow) {
            SWindow window = (SWindow) component;
            props =
                new Property[] {
                    window.area,
                    window.height,
                    window.width,
                    window.frameLength };
        }
        else if (component instanceof SBuilding) {
            SBuilding building = (SBuilding) component;
            props = new Property[] { building.grossArea };
        }
        else if (component instanceof SGrossAreaCompartment) {
            SGrossAreaCompartment compartment = (SGrossAreaCompartment) component;
            props =
                new Property[] {
                    compartment.area,
                    compartment.volume,
                    compartment.height };
        }
        else if (component instanceof SFireCompartment) {
            SFireCompartment compartment = (SFireCompartment) component;
            //@formatter:off
            props = new Property[]
            {
                compartment.area,
                compartment.volume,
                compartment.height,
                compartment.useClass,
                compartment.sprinklered
            };
            //@formatter:on
        }
        else if (component instanceof SSecureCompartment) {
            SSecureCompartment compartment = (SSecureCompartment) component;
            //@formatter:off
            props = new Property[]
            {
                compartment.area,
                compartment.volume,
                compartment.height,
                compartment.type
            };
            //@formatter:on
        }
        else if (component instanceof SGrid) {
            props = NO_QUANTITIES;
        }
        else if (component instanceof SRailing) {
            SRailing railing = (SRailing) component;
            props = new Property[] { railing.bottomArea, railing.height };
        }
        else if (component instanceof SReinforcingElement) {
            props = NO_QUANTITIES;
        }
        else if (component instanceof SDistributionElement) {
            props = NO_QUANTITIES;
        }
        else if (component instanceof SGroup) {
            props = NO_QUANTITIES;
        }
        else if (component instanceof SSite) {
            props = NO_QUANTITIES;
        }
        else if (component instanceof SProject) {
            props = NO_QUANTITIES;
        }
        else if (component instanceof SPile) {
            SPile pile = (SPile) component;

            //@formatter:off
            props = new Property[]
            {
                pile.length,
                pile.bottomArea,
                pile.profHeight,
                pile.profWidth,
                pile.volume
            };
            //@formatter:on
        }
        else if (component instanceof SPlate) {

            SPlate plate = (SPlate) component;
            props = new Property[] { plate.volume };
        }
        else if (component instanceof SFastener) {
            SFastener fastener = (SFastener) component;
            props = new Property[] { fastener.volume };
        }
        else if (component instanceof SMember) {
            SMember member = (SMember) component;
            props = new Property[] { member.volume };
        }
        else if (component instanceof SFooting) {
            SFooting footing = (SFooting) component;

            //@formatter:off
            props = new Property[]
            {
                footing.height,
                footing.bottomArea,
                footing.profHeight,
                footing.profWidth,
                footing.volume
            };
            //@formatter:on
        }
        else if (component instanceof SBuildingElementPart) {
            SBuildingElementPart part = (SBuildingElementPart) component;

            props = new Property[] { part.volume };
        }
        else if (component instanceof SCeiling) {
            SCeiling ceiling = (SCeiling) component;

            //@formatter:off
            props = new Property[]
            {
                ceiling.area,
                ceiling.thickness,
                ceiling.volume
            };
            //@formatter:on
        }
        else if (component instanceof SCovering) {
            SCovering covering = (SCovering) component;

            props = new Property[] { covering.volume };
        }
        else if (component instanceof SDiscreteAccessory) {
            SDiscreteAccessory discreteAccessory = (SDiscreteAccessory) component;

            props = new Property[] { discreteAccessory.volume };
        }
        else if (component instanceof SOccupant) {

            props = NO_QUANTITIES;
        }
        else if (component instanceof STransportElement) {
            STransportElement transportElement = (STransportElement) component;

            props = new Property[] { transportElement.height, transportElement.bottomArea };
        }
        else if (component instanceof SAssembly) {
            SAssembly assembly = (SAssembly) component;

            props = new Property[] { assembly.volume };
        }
        else if (component instanceof SModel) {
            SModel sModel = (SModel) component;
            // A model lists its volume only in entity viewer mode. Otherwise it gets an empty
            // list, and createQuantityTab then adds no tab for it.
            props =
                ComponentViewerPlugin.getInstance().getIsEntityViewerMode()
                    ? new Property[] { sModel.volume }
                    : NO_QUANTITIES;
        }
        else if (component instanceof UserInput) {
            props = NO_QUANTITIES;
        }
        else if (component instanceof SType) {
            props = NO_QUANTITIES;
        }
        else if (PdfUtils.isPdfEntity(component)) {
            props = NO_QUANTITIES;
        }
        else {
            // Unmatched types are reported on standard error and get an empty array. Every path
            // assigns a non-null array, so the method never returns null.
            System.err.println("Quantity properties for class " + component.getClass()
                + " not defined in " + getClass());
            props = new Property[0];
        }
        return props;
    }

    /**
     * Builds a location table with one row per location identification type. No tab appears when
     * the entity has no coordinate system or when no location types apply to it.
     */
    protected void createLocationTab(SEntity entity)
    {
        if (entity.getCoordinateSystem() != null) {
            IdentificationType[] types = IdentificationType.getLocationTypes(entity);

            if (types != null && types.length > 0) {
                // The model starts with zero rows and appends one per type, so row order follows
                // the array returned by getLocationTypes.
                ComponentViewTableModel tm = new ComponentViewTableModel(0);
                for (int i = 0; i < types.length; i++) {
                    tm.addRow(types[i].getRow(entity));
                }
                panel.addTab(res.getString("DefaultComponentViewFactory.LOCATION_TAB"),
                    getTable(tm).getScrollPane());
            }
        }
    }

    /**
     * Single-column table model whose rows are the Problem objects of the list it was built with.
     * It reads from that list directly rather than from a copy.
     */
    private static final class ComponentIssuesTableModel
        extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        private final ArrayList<Problem> issues;

        public ComponentIssuesTableModel(ArrayList<Problem> issues)
        {
            this.issues = issues;
        }

        @Override
        public int getRowCount()
        {
            return issues.size();
        }

        @Override
        public int getColumnCount()
        {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Indexes outside the list give null, which the renderer shows as an empty cell with
            // no icon or tooltip.
            return rowIndex >= 0 && rowIndex < issues.size() ? issues.get(rowIndex) : null;
        }

        @Override
        public String getColumnName(int columnIndex)
        {
            // The column title is the same localized text as the issues tab title.
            return res.getString("DefaultComponentViewFactory.ISSUES_TAB");
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            // Declaring Problem as the column class makes the table use the
            // ComponentIssuesTableCellRenderer registered for Problem.class in its constructor.
            return Problem.class;
        }
    }

    /**
     * Table to show component issues.
     */
    public static final class ComponentIssuesTable
        extends SafTable
    {
        private static final long serialVersionUID = 1L;

        /**
         * One popup per table, built once with actions bound to this table.
         */
        private final IssuePopup issuesPopup = new IssuePopup();

        public static final class ComponentIssuesTableCellRenderer
            extends DefaultTableCellRenderer
        {
            private static final long serialVersionUID = 1L;

            /**
             * Shows the name of a {@link Problem} with an icon according to its
             * {@link DecisionState} or severity, and a tooltip listing its categories and rule
             * sets.
             */
            @Override
            public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
            {
                // The superclass call sets colours, selection and border; the text, icon and
                // tooltip are then replaced below.
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                if (value instanceof Problem) {
                    Problem problem = (Problem) value;

                    setText(problem.getName());

                    // Accepted and rejected issues show their decision icon. Any other decision
                    // state falls back to the icon of the problem's severity.
                    DecisionState state = problem.getDecisionState();
                    if (state == DecisionState.ACCEPTED || state == DecisionState.REJECTED) {
                        setIcon(state.getIcon());
                    }
                    else {
                        setIcon(problem.getSeverity().getIcon());
                    }

                    // The tooltip is built by prepending lines, so the problem's own name ends up
                    // as the last line.
                    StringBuilder tooltip = new StringBuilder(listElem(problem.getDisplayName()));
                    // Add categories as well.
                    SortedSet<Item> cats = problem.getRelated(Refers.class, false);
                    // Walks up the category chain by following the first Refers target at each
                    // level until a level has none. Each category is inserted before what is
                    // already there. Example: problem P in category B, whose parent is A, gives
                    // the lines A, B, P from top to bottom.
                    while (!cats.isEmpty()) {
                        tooltip.insert(0, listElem(cats.first().getDisplayName()));
                        cats = cats.first().getRelated(Refers.class, false);
                    }

                    // Add constraint sets
                    Constraint constraint = CheckingPluginUI.getConstraint(problem);
                    // The rule and each enclosing constraint set are then prepended while the
                    // parent is still a constraint set, so the outermost set heads the tooltip.
                    // Example: set S1 containing set S2 containing rule R gives S1, S2, R, then
                    // the categories, then P.
                    if (constraint != null) {
                        Model model = constraint.getModel();
                        tooltip.insert(0, listElem(constraint.getDisplayName()));
                        while (model != null && model instanceof ConstraintModel) {
                            tooltip.insert(0, listElem(model.getDisplayName()));
                            model = model.getModel();
                        }
                    }

                    // Use HTML
                    setToolTipText("<html><body>" + tooltip.toString() + "</body></html>");
                }
                else {
                    // For non-problem values all three are cleared, so a reused renderer shows
                    // nothing left over from the previous cell.
                    setIcon(null);
                    setText("");
                    setToolTipText(null);
                }

                return this;
            }

            /**
             * Formats one tooltip line as a dash, the value and an HTML line break.
             */
            private static String listElem(String value)
            {
                return "- " + value + "<br/>";
            }
        }

        /**
         * Installs its own model, Problem renderer and mouse listener. The rows are the given list
         * as passed in.
         */
        public ComponentIssuesTable(ArrayList<Problem> allIssues)
        {
            setModel(new ComponentIssuesTableModel(allIssues));
            setDefaultRenderer(Problem.class, new ComponentIssuesTableCellRenderer());

            addMouseListener(new IssueMouseListener());
        }

        // Popup menu layer
        private final class IssuePopup
            extends SafPopupMenu
        {
            private static final long serialVersionUID = 1L;

            /**
             * Kept in a field so the mouse listener can enable or disable it each time the popup
             * opens.
             */
            private SelectResultsFromSameRuleAction selectResultsAction =
                new SelectResultsFromSameRuleAction(ComponentIssuesTable.this);

            private IssuePopup()
            {
                // Accept, reject and unmark all act on this table's selection; their behaviour
                // lives in the action classes.
                add(new MarkAcceptedAction(ComponentIssuesTable.this));
                add(new MarkRejectedAction(ComponentIssuesTable.this));
                add(new UnmarkAction(ComponentIssuesTable.this));

                addSeparator();

                add(selectResultsAction);
            }

            private SelectResultsFromSameRuleAction getSelectResultsAction()
            {
                return selectResultsAction;
            }
        }

        // Mouse listener layer
        private final class IssueMouseListener
            extends PopupMenuListener
        {
            @Override
            public void showPopup(MouseEvent e)
            {
                // The select-same-rule action is enabled only when isOneRuleInSelection reports a
                // single rule in the selection. This is re-evaluated every time the popup is
                // shown.
                SelectResultsFromSameRuleAction selectResultsAction =
                    issuesPopup.getSelectResultsAction();
                boolean oneInSelection = selectResultsAction.isOneRuleInSelection();
                selectResultsAction.setEnabled(oneInSelection);

                issuesPopup.show(e.getComponent(), e.getX(), e.getY());
            }

            /**
             * Selects the clicked constraint issue in the checking results view and selects and
             * looks at the components involved in the constraint issue in the 3D view.
             *
             * @param e The event containing info about the click.
             */
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // With exactly one selected row the click acts on that problem. With several rows
                // it shows all their involved entities together, and with none it does nothing.
                int rowAmount = getSelectedRows().length;
                if (rowAmount == 1) {
                    Problem problem =
                        (Problem) ComponentIssuesTable.this.getValueAt(
                            ComponentIssuesTable.this.getSelectedRow(), 0);

                    // Swing reports a double click as a click with count 1 followed by one with
                    // count 2. A double click therefore first selects the problem in the checking
                    // view and then turns the 3D camera to the problem's involved entities.
                    if (e.getClickCount() == 1) {
                        CheckingPluginUI.select(problem);
                    }
                    else if (e.getClickCount() == 2) {
                        Java3dPlugin.getInstance().getCamera().lookAtComponents(
                            problem.getInvolvedEntities(), true);
                    }
                }
                else if (rowAmount > 1) {
                    // With several rows selected, hands the visualization plugin a task that shows
                    // only the entities of the selected problems.
                    VisualizationPlugin.getInstance().visualize(
                        new SelectedVisualizationTask());
                }
            }

            /**
             * A class that is passed to the visualization plugin so that it knows
             * which elements to set visible and invisible.
             */
            private final class SelectedVisualizationTask
                extends VisualizationTask
            {
                /**
                 * Snapshot of the entities taken when the task is constructed, not when visualize
                 * later runs.
                 */
                private final Collection<Entity> components;

                private SelectedVisualizationTask()
                {
                    components = getAllEntitiesFromSelectedProblems();
                }

                /**
                 * Unions getAllInvolvedEntities over every selected row. The set keeps only one
                 * copy of an entity shared by several problems.
                 */
                private HashSet<Entity> getAllEntitiesFromSelectedProblems()
                {
                    int[] selectedRows = getSelectedRows();
                    HashSet<Entity> allEntities = new HashSet<>();

                    for (int row : selectedRows) {
                        Problem prob = (Problem) getValueAt(row, 0);
                        allEntities.addAll(prob.getAllInvolvedEntities());
                    }

                    return allEntities;
                }

                @Override
                public void visualize(VisualizationInterface v)
                {
                    // With an empty set the current visualization is left unchanged. Otherwise
                    // everything is hidden and earlier visualizations are cleared. Then only the
                    // collected entities are shown, and the toolbar's current object is
                    // highlighted in the selection colour.
                    if (!components.isEmpty()) {
                        v.setVisible(false);
                        v.clearVisualizations();
                        v.setVisible(components, true);

                        ObjectBrowserToolBar tb =
                            (ObjectBrowserToolBar) ComponentViewerPlugin.getInstance().getView().getToolBar();

                        Vector<Object> infoComponent = new Vector<>(1);
                        infoComponent.add(tb.getObject());
                        v.setHighlighted(infoComponent, ObjectBrowserToolBar.SELECTION_COLOR);
                    }
                }
            }
        }
    }

    /**
     * Adds an issues tab only when the entity has at least one issue in which it is not merely an
     * information entity. The table is built directly instead of being taken from the pool.
     */
    protected void createIssuesTab(SEntity entity)
    {
        ArrayList<Problem> allIssues = getIssues(entity);
        if (!allIssues.isEmpty()) {
            ComponentIssuesTable table = new ComponentIssuesTable(allIssues);
            panel.addTab(res.getString("DefaultComponentViewFactory.ISSUES_TAB"),
                Ui.createScrollPane(table, -1, false));
        }
    }

    /**
     * Gathers the problems linked to the entity through InvolvesWithState, then drops those that
     * list the entity among their for-information entities.
     */
    private ArrayList<Problem> getIssues(SEntity entity)
    {
        ArrayList<Problem> allIssues = new ArrayList<>();
        allIssues.addAll(entity.getRelated(InvolvesWithState.class, false, Problem.class));

        // Remove the issues in which the entity is involved only for information.
        Iterator<Problem> problems = allIssues.iterator();
        // Removing through the iterator lets entries go while the list is being walked. Removing
        // from the list itself here would make the next iterator step throw
        // ConcurrentModificationException.
        while (problems.hasNext()) {
            Problem problem = problems.next();

            Set<Entity> infoComponents = problem.getForInformationEntities();
            if (infoComponents.contains(entity)) {
                problems.remove();
            }
        }
        return allIssues;
    }

    /**
     * The material list comes from the material property of an element or of a type; other
     * components get no tab. An empty list still gives a tab, because only null is skipped.
     */
    protected void createMaterialTab(IComponent component)
    {
        List<SMaterial> materials = null;
        if (component instanceof SElement) {
            SElement se = (SElement) component;
            materials = se.material.getValue();
        }
        else if (component instanceof SType) {
            SType st = (SType) component;
            materials = st.material.getValue();
        }
        if (materials != null) {
            boolean showThickness = true;
            if (component instanceof SColumn) {
                // Material thickness is not shown for columns.
                showThickness = false;
            }
            else if (component instanceof SBeam) {
                // Material thickness is not shown for beams.
                showThickness = false;
            }
            // The model is told to leave out thickness; that flag is false only for columns and
            // beams.
            panel.addTab(res.getString("DefaultComponentViewFactory.MATERIAL_TAB"),
                getTable(
                    new MaterialTableModel(materials, showThickness)).getScrollPane());
        }
    }

    /**
     * Builds the whole tab set for the object. A null or deleted object leaves the panel as it is.
     */
    @SuppressWarnings("deprecation")
    protected void createComponentTabs(IObject component)
    {
        if (component != null) {
            if (!component.isDeleted()) {
                try {
                    // The panel is hidden while tabs are added. The finally block makes it visible
                    // again even if a tab builder throws.
                    panel.setVisible(false);
                    // The static type here is IObject, so this calls the IObject overload and not
                    // the reflective createDefaultTabs(IComponent).
                    createDefaultTabs(component);
                    createDevelopmentTabs(component);
                }
                finally {
                    panel.setVisible(true);
                }
            }
        }
    }

    /**
     * Runs only in entity viewer mode. Any entity gets an entity viewer tab, and items that are
     * not SEntity get a relations tab; SEntity objects already receive one among their default
     * tabs.
     */
    private void createDevelopmentTabs(IObject component)
    {
        if (ComponentViewerPlugin.getInstance().getIsEntityViewerMode()) {
            if (component instanceof Entity) {
                createEntityViewerTab((Entity) component);
            }
            if (!(component instanceof SEntity) && component instanceof Item && true) {
                createRelationTab(component);
            }
        }
    }

    /**
     * The object's type picks one branch, and the tabs appear in the order of the calls inside it.
     * SEntity is tested first, so a class that is also an SEntity gets that full set whichever
     * later branch it would match.
     */
    private void createDefaultTabs(IObject component)
    {
        if (component instanceof SEntity) {
            createIdentificationTab((Entity) component);
            createLocationTab((SEntity) component);
            createIssuesTab((SEntity) component);
            createQuantityTab((IComponent) component);
            createMaterialTab((IComponent) component);
            createProfileTab((SEntity) component);
            createRelationTab(component);
            createSpaceBoundaryTab(component);
            createSpaceBoundaryAreasTab(component);
            createClassificationTab(component);
            createHyperlinkTab(component);
            createPsetTabs((Entity) component);
        }
        else if (component instanceof SModel) {
            // Models get identification, quantities, property sets and hyperlinks, but no
            // description.
            createIdentificationTab((Entity) component);
            createQuantityTab((IComponent) component);
            createPsetTabs((Entity) component);
            createHyperlinkTab(component);
        }
        else if (component instanceof Layer) {
            createIdentificationTab((Entity) component);
        }
        else if (component instanceof Classification) {
            createClassificationTab(component);
            createHyperlinkTab(component);
        }
        else if (component instanceof Hyperlink) {
            createIdentificationTab((Entity) component);
            createRelationTab(component);
            createHyperlinkTab(component);
        }
        else if (component instanceof Issue
            || component instanceof Category
            || component instanceof Layer
            || component instanceof Constraint || component instanceof ConstraintModel) {
            // Issues, categories, rules and constraint sets start with a description.
            // createDescriptionTab clears the panel's tabs, so it has to be the first tab added in
            // a branch.
            createDescriptionTab(component);
            createHyperlinkTab(component);
        }
        else if (component instanceof HyperlinkContainer) {
            createHyperlinkTab(component);
        }
        else if (component instanceof SType) {
            // Types get identification, property sets and materials, with no quantities tab.
            createIdentificationTab((Entity) component);
            createPsetTabs((Entity) component);
            createMaterialTab((IComponent) component);
        }
        else {
            // Defaults for all others.
            createDescriptionTab(component);
            // All other objects get a description tab, plus property set tabs when they are
            // entities.
            if (component instanceof Entity) {
                createPsetTabs((Entity) component);
            }
        }
    }

    /**
     * Applies to SSpace and its subclasses. The table has one row per listed area type, in array
     * order.
     */
    private void createSpaceBoundaryAreasTab(IObject component)
    {
        if (component instanceof SSpace) {
            SSpace space = (SSpace) component;
            IdentificationType[] types =
                new IdentificationType[] {
                    IdentificationType.REF_PERIMETER_NET_AREA,
                    IdentificationType.WALL_SPACE_BOUNDARY_AREA,
                    IdentificationType.WINDOW_SPACE_BOUNDARY_AREA,
                    IdentificationType.DOOR_SPACE_BOUNDARY_AREA,
                    IdentificationType.COLUMN_SPACE_BOUNDARY_AREA,
                    IdentificationType.BEAM_SPACE_BOUNDARY_AREA,
                    IdentificationType.FLOOR_SPACE_BOUNDARY_AREA,
                    IdentificationType.CEILING_SPACE_BOUNDARY_AREA };
            String tabName = res.getString("DefaultComponentViewFactory.SPACE_BOUNDARY_AREAS_TAB");
            panel.addTab(tabName, getTable(new ComponentViewTableModel(space, types)).getScrollPane());
        }

    }

    /**
     * Compares exact classes, so a subclass of SSpace gets the area table above but not this
     * boundaries panel.
     */
    private void createSpaceBoundaryTab(IObject component)
    {
        if (component.getClass() == SSpace.class) {
            String tabName = res.getString("DefaultComponentViewFactory.SPACE_BOUNDARIES_TAB");
            panel.addTab(tabName, new SpaceBoundaryPanel((SSpace) component));
        }

    }

    /**
     * Products and groups use the SEntity constructor, and classifications and references use
     * their own; anything else gets no tab. The tab title is the panel's own name.
     */
    private void createClassificationTab(IObject component)
    {
        ClassificationPanel tab = null;
        if (component instanceof SProduct || component instanceof SGroup) {
            tab = new ClassificationPanel((SEntity) component);
        }
        else if (component instanceof Classification) {
            tab = new ClassificationPanel((Classification) component);
        }
        else if (component instanceof ClassificationReference) {
            tab = new ClassificationPanel((ClassificationReference) component);
        }
        if (tab != null) {
            panel.addTab(tab.getName(), tab);
        }
    }

    /**
     * Containers show their links, and a hyperlink shows the tree rooted at it. Any other item is
     * shown through the leaf panel built around that item. The tree is fully expanded before the
     * tab is added.
     */
    private void createHyperlinkTab(IObject component)
    {
        if (component instanceof Item || component instanceof HyperlinkContainer) {
            String tabName = res.getString("DefaultComponentViewFactory.HYPERLINKS_TAB");

            HyperlinkPanel hPanel;
            if (component instanceof HyperlinkContainer) {
                hPanel = new HyperlinkContainerPanel((HyperlinkContainer) component);
            }
            else if (component instanceof Hyperlink) {
                // Get the whole tree.
                Hyperlink hyperlink = (Hyperlink) component;
                hPanel = new HyperlinkAsRootPanel(hyperlink);
            }
            else {
                hPanel = new HyperlinkAsLeafPanel((Item) component);
            }
            hPanel.expandAll();

            // When the tree root has no children, the tab is added with gray as its colour. On Mac
            // the tab is always added without a colour.
            if (!Utils.isMac && hPanel.getRoot().getChildCount() <= 0) {
                panel.addTab(tabName, hPanel, Color.gray);
            }
            else {
                panel.addTab(tabName, hPanel);
            }
        }
    }

    /**
     * Returns the name of the given property in the current locale. Returns the property name if
     * the localized version is not found.
     *
     * @param property the property whose name is looked up
     * @return the name of the given property in the current locale. Returns the property name if
     *         the localized version is not found.
     */
    private String getLocalizedPropertyName(Property<?> property)
    {
        // Starts from the raw property name. ResourceBundle.getString throws
        // MissingResourceException for an unknown key and NullPointerException for a null one.
        // Both are caught below, so in those cases the raw name is returned.
        String name = property.getName();
        try {
            String resName = res.getString(name);
            if (resName != null) {
                name = resName;
            }
        }
        catch (Exception e) {
            // If exception is thrown then no resource for property name, fall back to property
            // name.
        }
        return name;
    }

    /**
     * Shared because the comparator holds no state.
     */
    private static final PropertyValueAndInheritanceComparator propertyValueAndInheritanceComparator =
        new PropertyValueAndInheritanceComparator();

    /**
     * Orders property entries by property name with String.compareTo, so upper-case letters sort
     * before lower-case ones. For example, "Width" comes before "area" because 'W' is 87 and 'a'
     * is 97. A pair in which either name is null compares as equal.
     */
    private static class PropertyValueAndInheritanceComparator
        implements Comparator<PropertyValueAndInheritance>
    {
        @Override
        public int compare(PropertyValueAndInheritance o1, PropertyValueAndInheritance o2)
        {
            String s1, s2;

            s1 = o1.getProperty().getName();
            s2 = o2.getProperty().getName();

            if (s1 != null && s2 != null) {
                return s1.compareTo(s2);
            }
            else {
                return 0;
            }

        }
    }

    /**
     * Adds one tab per property set found among the entity's extension properties, ordered by
     * display name. Each tab holds a name column and a value column with inheritance-aware
     * renderers.
     */
    private void createPsetTabs(Entity entity)
    {
        Iterator<Property<?>> properties = entity.getExtensionProperties();

        ArrayList<PropertySet> psetList = new ArrayList<>();
        while (properties.hasNext()) {
            Object property = properties.next();

            if (property instanceof PropertySet) {
                PropertySet pset = (PropertySet) property;
                // The name is compared exactly, so a set whose name differs only in letter case is
                // still shown.
                if (!"Additional Data".equals(pset.getName())) {
                    psetList.add(pset);
                }
            }
        }
        Collections.sort(psetList, Item.DISPLAY_NAME_COMPARATOR);

        Iterator<PropertySet> iter = psetList.iterator();
        while (iter.hasNext()) {
            PropertySet pset = iter.next();

            // Works out, for each property in the set, its value and whether it comes from the
            // instance, from the type, or overrides the type.
            PropertyValueAndInheritanceUtils utils =
                new PropertyValueAndInheritanceUtils(entity, pset);

            List<PropertyValueAndInheritance> list = utils.getPropertiesAndInheritances();
            InfoViewTableModel tm = new InfoViewTableModel(list);

            TableInScrollPane tableInScrollPane = getTable(tm);

            // Custom cell renderers for the property names and formatted property values.
            TableColumn nameColumn = tableInScrollPane.getTable().getColumn(0);
            TableColumn valueColumn = tableInScrollPane.getTable().getColumn(1);
            // These renderers are installed on the two columns of this table only, on top of the
            // class-based defaults set when the pooled table was built.
            nameColumn.setCellRenderer(NAME_CELL_RENDERER);
            valueColumn.setCellRenderer(VALUE_CELL_RENDERER);

            Collections.sort(list, propertyValueAndInheritanceComparator);

            JLabel label = new JLabel();
            String name = getLocalizedPropertyName(pset);
            Font italic = label.getFont().deriveFont(Font.ITALIC);

            JTabbedPane tabbedPane = panel.getTabbedPane();

            JLabel lableForTabNameTitle = new JLabel(name);
            lableForTabNameTitle.setFont(italic);
            // Set color to the tab name title.
            Color tabColor =
                ComponentViewerPlugin.getInstance().getPropertySetSourceColor(
                    pset.getSource());
            lableForTabNameTitle.setForeground(tabColor);

            // On Mac the tab is added without the source colour; elsewhere the title is drawn in
            // the colour of the set's source.
            if (Utils.isMac) {
                panel.addTab(lableForTabNameTitle.getText(), tableInScrollPane.getScrollPane());
            }
            else {
                panel.addTab(lableForTabNameTitle.getText(), tableInScrollPane.getScrollPane(), tabColor);
            }
            // Use the italic title label for tabs containing values inherited from the type.
            int index = tabbedPane.indexOfTab(name);
            // Looks the new tab up by its title. If any property in the set has the Type state,
            // the plain title is replaced by the italic, coloured label. One such property is
            // enough; later ones only set the same label again.
            if (index >= 0) {
                for (PropertyValueAndInheritance propertyValueAndInheritance : list) {
                    if (propertyValueAndInheritance.getState() == PropertyValueAndInheritance.InheritanceState.Type) {
                        tabbedPane.setTabComponentAt(index, lableForTabNameTitle);
                    }
                }
            }
        }
    }

    /**
     * The profile comes from a space boundary's own profile or from the entity's extrusion
     * geometry. Other geometry yields no profile and therefore no tab.
     */
    private void createProfileTab(SEntity entity)
    {
        Profile profile = null;

        if (entity instanceof SSpaceBoundary) {
            SSpaceBoundary spaceBoundary = (SSpaceBoundary) entity;
            profile = spaceBoundary.profile.getProfile();
        }
        else {
            Extrusion ext = GeomUtils.getGeometry(entity, Extrusion.class);
            if (ext != null) {
                profile = ext.profile.getProfile();
            }
        }

        // A tab needs either a profile with a non-empty name or any parametric profile, even an
        // unnamed one; a null profile matches neither test. When the name is null, the name row
        // holds null.
        if ((profile != null && profile.getName() != null && profile.getName().length() > 0)
            || profile instanceof ParametricProfile) {
            ComponentViewTableModel tm = new ComponentViewTableModel(0);

            String typeString = res.getString("IdentificationType.TYPE");
            // Parametric profiles show their localized parametric type; other profiles show the
            // toString of their profile type.
            String type =
                (profile instanceof ParametricProfile) ? ((ParametricProfile) profile)
                    .getParametricProfileType().getLocalizedType() : profile.getProfileType().toString();
            Vector<String> typeRow = new Vector<>(2);
            typeRow.add(typeString);
            typeRow.add(type);
            tm.addRow(typeRow);

            String nameString = res.getString("IdentificationType.NAME");
            String name = profile.getName();
            Vector<String> nameRow = new Vector<>(2);
            nameRow.add(nameString);
            nameRow.add(name);
            tm.addRow(nameRow);

            if (profile instanceof ParametricProfile) {
                ParametricProfile pp = (ParametricProfile) profile;
                String[] names = pp.getParametricProfileType().getLocalizedParameterNames();
                String[] values = pp.getFormattedParameterValues();

                // One row per parameter, pairing names[i] with values[i]. The values array must be
                // at least as long as the names array.
                for (int i = 0; i < names.length; i++) {
                    Vector<String> row = new Vector<>(2);
                    row.add(names[i]);
                    row.add(values[i]);
                    tm.addRow(row);
                }
            }

            String tabName = res.getString("DefaultComponentViewFactory.PROFILE_TAB");
            panel.addTab(tabName, getTable(tm).getScrollPane());
        }
    }

    protected void createQuantityTab(IComponent component)
    {
        Property<?>[] props = getQuantityProperties(component);
        // A tab is added for any non-empty quantity list, and also for elements and spaces whose
        // list is empty, because those always get three bounding-box rows. Example: an element
        // whose branch gives NO_QUANTITIES gets a tab holding only bounding-box height, length and
        // width. A grid that is neither an element nor a space gets no tab.
        if ((props != null) && (props.length > 0 || (component instanceof SElement)
            || (component instanceof SSpace))) {
            String tabName = res.getString("DefaultComponentViewFactory.QUANTITIES_TAB");

            ComponentViewTableModel tableModel = new ComponentViewTableModel(props);

            // Add bounding box dimensions to elements and spaces.
            if ((component instanceof SElement) || (component instanceof SSpace)) {
                tableModel.addRow(
                    IdentificationType.BOUNDING_BOX_HEIGHT.getRow((Entity) component));
                tableModel.addRow(
                    IdentificationType.BOUNDING_BOX_LENGTH.getRow((Entity) component));
                tableModel.addRow(
                    IdentificationType.BOUNDING_BOX_WIDTH.getRow((Entity) component));
            }

            panel.addTab(tabName, getTable(tableModel).getScrollPane());
        }
    }

    /**
     * Only items get this tab. The single shared relation panel is pointed at the new item and
     * added to the panel again.
     */
    protected void createRelationTab(IObject object)
    {
        if (object instanceof Item) {
            relationPanel.setComponent((Item) object);
            String tabName = res.getString("DefaultComponentViewFactory.RELATIONS_TAB");
            panel.addTab(tabName, relationPanel);
        }
    }

    /**
     * Checks the viewer mode again, so the call does nothing outside entity viewer mode.
     */
    protected void createEntityViewerTab(Entity entity)
    {
        if (ComponentViewerPlugin.getInstance().getIsEntityViewerMode()) {
            if (entityViewerPanel == null) {
                entityViewerPanel = new EntityViewerPanel();
            }

            entityViewerPanel.setComponent(entity);

            panel.addTab(ComponentViewerPlugin.getInstance().getResources().getString(
                "EntityViewer.NAME"), entityViewerPanel);
        }
    }

    /**
     * Removes every tab already in the panel before adding the description, so it must come before
     * any other tab of the same build. The text is set from getDescription, and getAdditionalHtml
     * is appended after it.
     */
    protected void createDescriptionTab(IObject object)
    {
        panel.removeTabs();
        String tabName = res.getString("DefaultComponentViewFactory.DESCRIPTION_TAB");
        panel.addTab(tabName, descriptionPanel);
        descriptionPanel.setText(getDescription(object));
        descriptionPanel.addHtmlToEnd(getAdditionalHtml(object));
    }

    /**
     * Format for a checked top-level constraint set. It takes the check date and two model
     * versions, in the order of the args built in getAdditionalHtml.
     */
    private final MessageFormat CHECKED_CSET_DESCRIPTION_FORMAT =
        new MessageFormat(res.getString("DefaultComponentViewFactory.CHECKED_CSET_FORMAT"));

    /**
     * Returns null when the object is none of the handled kinds, or when a problem has no comment
     * text.
     */
    protected String getDescription(IObject object)
    {
        String description = null;

        if (object instanceof Constraint) {
            Constraint constraint = (Constraint) object;
            // A rule's description is its explanation with the surrounding white space removed.
            description = constraint.getExplanation().trim();
        }
        else if (object instanceof ConstraintModel) {
            ConstraintModel cset = (ConstraintModel) object;
            // For a constraint set both cases use the set's own description.
            if (cset.isChecked() && !(cset.getModel() instanceof ConstraintModel)) {
                description = cset.getDescription();
            }
            else {
                description = cset.getDescription();
            }

        }
        else if (object instanceof ProblemStateInterface) {
            ProblemStateInterface psi = (ProblemStateInterface) object;

            String desc = null;
            // Objects whose class is exactly Problem use the generated comment. Subclasses and
            // other implementations read the comments of their issue viewpoint, or get null when
            // they have none.
            if (Problem.class.equals(psi.getClass())) {
                desc = ((Problem) object).getGeneratedComment();
            }
            else {
                IssueViewpoint viewpoint = psi.getIssueViewpoint();
                desc =
                    viewpoint != null ? viewpoint.getComments().toString() : null;
            }

            if (desc != null && desc.length() > 0) {
                String location = psi.getLocation();

                // With a location, the comment and the HTML-encoded location are put into the
                // localized problem format, so characters such as < and & in the location show as
                // text. Without a location, the comment is used alone.
                if (location != null && location.length() > 0) {
                    String fmt =
                        res.getString("DefaultComponentViewFactory.PROBLEM_DESCRIPTION_FORMAT");

                    location = HtmlEncoder.encode(location);
                    description = MessageFormat.format(fmt, desc, location);
                }
                else {
                    description = desc;
                }
            }
        }

        return description;
    }

    /**
     * Returns HTML to append after the description. It is null for anything other than rules and
     * checked top-level constraint sets.
     */
    private String getAdditionalHtml(IObject object)
    {
        String description = null;

        if (object instanceof Constraint) {
            Constraint constraint = (Constraint) object;

            URL url = constraint.getHelpUrl();
            String urlString = (url != null) ? url.toExternalForm() : null;

            // The args follow the placeholders of the rule formats: author, release date, support
            // tag, then the help URL as text. The URL argument is null when there is no help URL,
            // and the plain format is chosen in that case.
            Object[] args =
                {
                constraint.getAuthor(),
                constraint.getReleaseDate(),
                constraint.getSupportTag(),
                urlString };

            MessageFormat format =
                (urlString == null) ? RULE_DESCRIPTION_FORMAT : RULE_DESCRIPTION_FORMAT_WITH_HELP;

            description = format.format(args);
        }
        else if (object instanceof ConstraintModel) {
            ConstraintModel cset = (ConstraintModel) object;
            // If the model is checked and it's the top level model, add the check date and
            // target model versions.
            if (cset.isChecked() && !(cset.getModel() instanceof ConstraintModel)) {
                // Passes the checked date, the value of getVersionOfTargetModel and the target
                // model's getVersion, in that order.
                Object[] args =
                    {
                    cset.getCheckedDate(),
                    cset.getVersionOfTargetModel(),
                    cset.getTargetModel().getVersion()
                    };

                description = CHECKED_CSET_DESCRIPTION_FORMAT.format(args);
            }
        }

        return description;
    }

    /**
     * Rows come from the identification types that apply to the entity, one row per type in array
     * order.
     */
    protected void createIdentificationTab(Entity entity)
    {
        IdentificationType[] types = IdentificationType.getTypes(entity);

        ComponentViewTableModel tm = new ComponentViewTableModel(entity, types);
        panel.addTab(res.getString("DefaultComponentViewFactory.IDENTIFICATION_TAB"),
            getTable(tm).getScrollPane());

    }

    /**
     * Dumps the item's fields by reflection: the field name goes in column 0 and the current value
     * of the Property the field holds goes in column 1. A field holding null shows a null value,
     * and the tab is titled "props". This overload is chosen only where the argument's static type
     * is IComponent. The table comes from getStoredTable, which installs m only when it has to
     * build a new table.
     */
    protected void createDefaultTabs(IComponent component)
    {
        ComponentViewTableModel m = new ComponentViewTableModel(0);

        boolean earlyDig = true;
        Field[] fields =
            ((Entity) component).getItemFields(earlyDig);

        // Sizes the model to one row per field first, so setValueAt can fill the rows by index.
        m.setRowCount(fields.length);
        for (int i = 0; i < fields.length; i++) {
            try {
                @SuppressWarnings("unchecked")
                Property<?> prop = (Property<Object>) fields[i].get(component);
                Object value = ((prop != null) ? prop.getValue() : null);
                String name = fields[i].getName();
                m.setValueAt(name, i, 0);
                m.setValueAt(value, i, 1);
            }
            catch (IllegalArgumentException e) {
                // A field that cannot be read prints its stack trace, and its row stays empty.
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        TableInScrollPane tisp = getStoredTable(m);

        panel.addTab("props", tisp.getScrollPane());
    }

    /**
     * Only passes the object to the toolbar; the panel was subscribed to that toolbar in getPanel.
     */
    @Override
    public void createView(IObject component, boolean highlight)
    {
        ((ObjectBrowserToolBar) ComponentViewerPlugin.getInstance().getView().getToolBar()).addObject(
            component, highlight);
    }

    /**
     * The key names a resource whose localized text is the tab title to prefer. A null or empty
     * key leaves the tab choice unchanged.
     */
    @Override
    public void createView(IObject component, boolean highlight, String preferredTabKey)
    {
        createView(component, highlight);
        if (preferredTabKey != null && !preferredTabKey.isEmpty()) {
            panel.selectBestTab(res.getString(preferredTabKey));
        }
    }

    /**
     * If the toolbar already holds this object, the panel is told directly that the object was
     * selected, which rebuilds its tabs. Otherwise the object is added to the toolbar.
     */
    @Override
    public void createView(IObject component)
    {
        ObjectBrowserToolBar tb =
            (ObjectBrowserToolBar) ComponentViewerPlugin.getInstance().getView().getToolBar();
        if (tb.getObject() == component) {
            panel.objectSelected(new ObjectSelectedEvent(this, component));
        }
        else {
            tb.addObject(component);
        }
    }

    /**
     * Clears the components view panel.
     */
    @Override
    public void clearView()
    {
        // First sends the panel a selection event carrying null, then clears the toolbar's
        // objects.
        panel.objectSelected(new ObjectSelectedEvent(this, null));
        ((ObjectBrowserToolBar) ComponentViewerPlugin.getInstance().getView().getToolBar()).clearAll();
    }

    /**
     * Takes a pooled table and installs the model on it, whether the table was reused or newly
     * built.
     */
    private TableInScrollPane getTable(TableModel m)
    {
        TableInScrollPane tips = getStoredTable(m);
        tips.getTable().setModel(m);
        return tips;
    }

    /**
     * Reuses the first pooled table whose scroll pane has no parent, meaning it is on no tab.
     * Otherwise it builds a new table with the given model and adds it to the pool. On reuse the
     * model is not installed here; getTable does that.
     */
    private TableInScrollPane getStoredTable(TableModel m)
    {
        TableInScrollPane tisp = null;
        Iterator<TableInScrollPane> iter = tables.iterator();
        while (iter.hasNext()) {
            TableInScrollPane current = iter.next();

            if (current.getScrollPane().getParent() == null) {
                tisp = current;
                break;
            }
        }
        if (tisp == null) {
            tisp = new TableInScrollPane(m);
            tables.add(tisp);
        }
        return tisp;
    }

    /**
     * One value renderer instance shared by every pooled table and every property set tab.
     */
    private static final ValueCellRenderer VALUE_CELL_RENDERER = new ValueCellRenderer();

    private static final class ValueCellRenderer
        extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * Holds the label from the latest call so getFont can read its font.
         */
        private JLabel label;

        /**
         * Cached on the first inheritance-mode call from the label's font, after the superclass
         * has applied the table font. The italic form is derived once from it.
         */
        private Font defaultFont = null;

        private Font italic = null;

        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            label =
                (JLabel) super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            // Special handling for property value inheritance mode.
            if (table.getModel() instanceof InfoViewTableModel
                && value instanceof PropertyValueAndInheritance) {
                // Reached only for InfoViewTableModel tables whose cell holds a
                // PropertyValueAndInheritance. The cell shows the formatted property value, in
                // italic when it comes from the type or is overridden.
                PropertyValueAndInheritance propertyValueAndInheritance =
                    (PropertyValueAndInheritance) value;
                Property<?> property =
                    propertyValueAndInheritance.getProperty();
                value = getFormattedValue(property);

                // Use italic font if the value comes from the type.
                PropertyValueAndInheritance.InheritanceState state =
                    propertyValueAndInheritance.getState();
                label.setFont(getFont(state));
                // Use strikeThrough font for type property value if property value is different from
                // type property value.
                if (state == PropertyValueAndInheritance.InheritanceState.Overridden) {
                    // Overridden values render as HTML: the instance value in normal style with
                    // the label's font family and size, then the type's value in brackets with a
                    // line through it. Example: instance 300 over type 250 reads "300 (250)" with
                    // 250 struck out.
                    Object typeValue =
                        getFormattedValue(propertyValueAndInheritance.getTypeProperty());

                    String fontSettingForInstanceValue =
                        "<span style=\"font-family:" + label.getFont().getFamily() + ";font-size:"
                            + label.getFont().getSize() +
                            ";font-style:normal" + "\">";

                    String fontSettingForTypeValue = " (<span style=\"text-decoration: line-through;\">";
                    value =
                        "<html>" + fontSettingForInstanceValue
                            + value + "</span>" + fontSettingForTypeValue
                            + typeValue + "</span>)</html>";
                }

                // The text and tooltip are set here and the label is returned directly; the
                // superclass is not called again on this path.
                String text = (value != null) ? value.toString() : null;
                label.setToolTipText(text);
                label.setText(text);
                return label;
            }

            // For other Property cells the table model supplies the value. If it hands back the
            // Property itself, the value has not been worked out yet and the localized
            // click-to-calculate text is shown; editing the cell starts PropertyCalculatorEditor.
            // A table with Property cells must use ComponentViewTableModel, or the cast throws
            // ClassCastException.
            if (value instanceof Property) {
                Property<?> property = (Property<?>) value;
                ComponentViewTableModel tm = (ComponentViewTableModel) table.getModel();
                value = tm.getValue(property);
                if (value instanceof Property) {
                    value =
                        ComponentViewerPlugin.getInstance().getResources().getString(
                            "DefaultComponentViewFactory.CLICK_TO_CALCULATE");
                }
                else {
                    value = ComponentViewerUtils.formatPropertyValue(property, value);
                }
            }
            String text = (value != null) ? value.toString() : null;
            label.setToolTipText(text);
            // Calling the superclass again makes the cell show the replaced value.
            return super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        }

        /**
         * Reads the property's value and formats it with ComponentViewerUtils, using the
         * property's own formatting.
         */
        private Object getFormattedValue(Property<?> property)
        {
            Object value = property.getValue();
            value = ComponentViewerUtils.formatPropertyValue(property, value);
            return value;
        }

        private Font getFont(PropertyValueAndInheritance.InheritanceState state)
        {
            if (defaultFont == null) {
                defaultFont = label.getFont();
                italic = defaultFont.deriveFont(Font.ITALIC);
            }

            // Instance values use the plain font; overridden and type values use italic.
            switch (state) {
                case Instance:
                    return defaultFont;
                case Overridden:
                case Type:
                    return italic;
            }
            return defaultFont;
        }
    }

    private static final NameCellRenderer NAME_CELL_RENDERER = new NameCellRenderer();

    /**
     * Shared renderer for the name column of property set tabs. It shows the property's name, in
     * italic when the value comes from the type or is overridden.
     */
    private static final class NameCellRenderer
        extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private JLabel label;

        /**
         * Cached from the label on the first inheritance-mode call, after the superclass has
         * applied the table font.
         */
        private Font defaultFont = null;

        private Font italic = null;

        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            label =
                (JLabel) super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            // Special handling for property value inheritance mode.
            if (table.getModel() instanceof InfoViewTableModel
                && value instanceof PropertyValueAndInheritance) {
                PropertyValueAndInheritance propertyValueAndInheritance =
                    (PropertyValueAndInheritance) value;
                // Shows the raw property name, not a localized one.
                value = propertyValueAndInheritance.getProperty().getName();

                // Use italic font if the value comes from the type.
                PropertyValueAndInheritance.InheritanceState state =
                    propertyValueAndInheritance.getState();
                label.setFont(getFont(state));

                label.setText(value != null ? value.toString() : null);
                return label;
            }

            return super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        }

        private Font getFont(PropertyValueAndInheritance.InheritanceState state)
        {
            if (defaultFont == null) {
                defaultFont = label.getFont();
                italic = defaultFont.deriveFont(Font.ITALIC);
            }

            switch (state) {
                case Overridden:
                case Type:
                    return italic;
            }
            return defaultFont;
        }
    }

    private static final PropertyCalculatorEditor CALCULATOR_EDITOR =
        new PropertyCalculatorEditor();

    /**
     * Shared editor for Property cells. Starting an edit shows an indeterminate progress bar and
     * computes the property's value on a worker thread. When that is done, editing stops and the
     * row is redrawn, so the value renderer then finds a computed value.
     */
    private static class PropertyCalculatorEditor
        extends AbstractCellEditor
        implements TableCellEditor
    {
        private static final long serialVersionUID = 1L;

        /**
         * Returned as the editor component while the value is being worked out.
         */
        final JProgressBar component;

        /**
         * Reset when each edit starts, and set to the property (not its value) once the worker has
         * called getValue. getCellEditorValue returns it.
         */
        Object calculatedValue = null;

        public PropertyCalculatorEditor()
        {
            component = new JProgressBar();
            component.setIndeterminate(true);
        }

        @Override
        public Component getTableCellEditorComponent(
            final JTable table,
            Object value,
            boolean isSelected,
            final int row,
            final int column)
        {
            calculatedValue = null;
            // The cell value must be a Property, since this editor is registered only for that
            // column class.
            final Property<?> property = (Property<?>) table.getValueAt(row, column);
            SwingWorker worker = new SwingWorker("Property Calculator") {

                @Override
                public Object construct()
                {
                    // The worker runs one priority step below its current priority.
                    Thread.currentThread().setPriority(Thread.currentThread().getPriority() - 1);
                    // Called only for its effect; the result is dropped here, and the renderer
                    // asks the model for the value again when the row is redrawn.
                    property.getValue();
                    calculatedValue = property;

                    return null;
                }

                @Override
                public void finished()
                {
                    // Hide progress bar.
                    Container parent = component.getParent();
                    // Removes the progress bar from the table if it is still attached.
                    if (parent != null) {
                        parent.remove(component);
                    }

                    // Ends editing first, then tells the model the row changed, so that row is
                    // repainted with the new value.
                    fireEditingStopped();
                    ((ComponentViewTableModel) table.getModel()).fireTableRowsUpdated(row, row);
                }
            };
            // start returns at once; the progress bar is shown while the worker runs.
            worker.start();

            return component;
        }

        @Override
        public Object getCellEditorValue()
        {
            return calculatedValue;
        }
    }

    /**
     * Pairs a table with its scroll pane, so the pool can tell from the pane's parent whether it
     * is in use. It also turns the selection of property rows into 3D visualization of those
     * properties.
     */
    private static final class TableInScrollPane
        implements ListSelectionListener
    {
        // The table.
        private final SafTable table;

        // The scrollpane in which the table has been placed.
        private final JScrollPane scrollPane;

        /**
         * Selected rows from the last time properties were found. They are compared with the next
         * selection to decide whether the old visualization must be removed.
         */
        private int[] lastSelectedRow = new int[0];

        // Used to see if the same class has been represented before
        private Class<?> lastSelectedClass = null;

        private TableInScrollPane(TableModel m)
        {
            // Editors and renderers are chosen by column class: Property cells get the calculator
            // editor, and Property and any other object cells get the shared value renderer.
            table = new SafTable(m, 1);
            scrollPane = Ui.createScrollPane(table, -1, false);
            table.setDefaultEditor(Property.class, CALCULATOR_EDITOR);
            table.setDefaultRenderer(Property.class, VALUE_CELL_RENDERER);
            table.setDefaultRenderer(Object.class, VALUE_CELL_RENDERER);
            table.getSelectionModel().addListSelectionListener(this);
            // Adds the spreadsheet adapter to the table; it is built for its effect and the
            // reference is not kept.
            new ExcelAdapter(table, true, false);
        }

        public JScrollPane getScrollPane()
        {
            return scrollPane;
        }

        public SafTable getTable()
        {
            return table;
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // Acts only on the final event of a selection change, not on the intermediate ones
            // fired while the selection is being dragged.
            if (!e.getValueIsAdjusting()) {
                int[] selectedRows = table.getSelectedRows();
                if (selectedRows.length > 0) {
                    HashSet<Property<?>> set = new HashSet<>();
                    Object value;
                    // Collect the properties in the value column of the selected rows.
                    for (int i = 0; i < selectedRows.length; i++) {
                        // Only column 1, the value column, is read.
                        value = table.getValueAt(selectedRows[i], 1);
                        if (value instanceof Property<?>) {
                            set.add((Property<?>) value);
                        }
                    }
                    if (!set.isEmpty()) {
                        // The parent is taken from whichever property the set yields first. The
                        // filter below then checks all the properties against that one entity.
                        Item parent = (set.iterator().next()).getParent();
                        if (parent instanceof Entity) {
                            Entity entity = (Entity) parent;
                            Iterator<Property<?>> iter = set.iterator();
                            while (iter.hasNext()) {
                                // Drops properties the entity cannot visualize.
                                if (!entity.isVisualizableProperty(iter.next())) {
                                    iter.remove();
                                }
                            }
                            if (!set.isEmpty()) {
                                String key = "VisualizeProperties";
                                // The previous temporary visualization under the key is removed
                                // only when the selected rows or the parent's class differ from
                                // last time. Example: rows [2] then [2, 3] differ and clear it,
                                // while [2] then [2] on the same class keep it.
                                if (!Arrays.equals(selectedRows, lastSelectedRow)
                                    || lastSelectedClass != parent.getClass()) {
                                    Java3dPlugin.getInstance().getSceneModel().removeTemporaryVisualization(
                                        key);
                                }
                                // Hands the plugin a TransparentVisualizationTask for the entity.
                                // The chosen properties are then visualized under the shared key,
                                // so the next change can remove them by that key.
                                VisualizationPlugin.getInstance().visualize(
                                    new TransparentVisualizationTask(entity));
                                entity.visualizeProperties(set, key);
                            }
                        }
                        // Stored whenever properties were found in the selection, even if none of
                        // them could be visualized.
                        lastSelectedClass = parent.getClass();
                        lastSelectedRow = selectedRows;
                    }
                }
            }
        }
    }
}
