/*
 * Checks structural beams for other components that cut into them outside permitted zones, and
 * supplies the settings UI and 3D visualization for that check. initialize registers the filter,
 * table, boolean and length parameters. check then takes each beam and finds the components that
 * overlap it. It builds an allowed solid from the intersection-area table: rectangles in the
 * beam's side plane for each unsupported span, minus zones near crossing beams. Any overlap with
 * the rest of the beam is reported as a problem, with Axis supplying the beam's local frame.
 * preVisualize, visualize and postVisualize share visualizationMap and visualizationEntities and
 * must be called in that order.
 */
package com.renlerex.constraints.construction.allowedbeamintersectionsrule;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.SolidOperation;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.OrFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SCableCarrier;
import com.renlerex.sae.renlerex.construction.buildingservices.SDuct;
import com.renlerex.sae.renlerex.construction.buildingservices.SPipe;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;
import com.renlerex.saf.plugins.componentdistanceplugin.ComponentDistancePlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.BrepEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Beams must not intersect with other components based on an area specified by an allowed height and
 * width along the length of the beam.
 */
public final class AllowedBeamIntersectionsRule extends RuleLogic {

  /**
   * Key prefix that files problems for beams whose Axis could not be built under their own
   * top-level category, with the component type as a subcategory.
   */
  private static final String NOT_CHECKED = "NOT_CHECKED";

  /**
   * Reads an override from the system property "AllowedBeamIntersectionsRule.<name>" and parses it
   * with the current length format. The default is returned when the property is absent, and also
   * when parsing throws, after the stack trace is printed. The constants below call this during
   * class initialization, so the unit setting active at that moment governs how the property text
   * is read.
   */
  private static double getLengthVariable(String name, double def) {
    name = "AllowedBeamIntersectionsRule." + name;
    LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
    String string = System.getProperty(name);
    if (string != null) {
      try {
        return format.parse(string);
      }
      catch (Exception e) {
        e.printStackTrace();
        return def;
      }
    }
    else {
      return def;
    }
  }

  /**
   * Margin added on every side of the combined bounding box of the checked beams in a problem.
   * Supporting, connecting and intersecting components outside the enlarged box are not drawn.
   */
  private static final double INFO_VISUALIZATION_DISTANCE = getLengthVariable( "VisualizationDistance", 3000);
  
  /**
   * Extra extrusion beyond each side face of the beam, so the allowed solid reaches past both
   * faces before it is subtracted from the beam body.
   */
  private static final double ALLOWED_EXTRUSION_EXTRA = getLengthVariable( "AllowedExtrusionExtra", 10);
  /**
   * Search margin and maximum minimum-3D distance at which a column or beam counts as touching the
   * checked beam.
   */
  private static final double TOUCHING_TOLERANCE = getLengthVariable( "TouchingTolerance", 20);
  /**
   * Unsupported spans whose length along the beam does not exceed this are dropped and receive no
   * allowed area.
   */
  private static final double MIN_BEAM_LENGTH = getLengthVariable( "MinBeamLength", 100);

  /**
   * Each constant's name() is the key under which the matching control parameter is created in
   * initialize and looked up everywhere else.
   */
  private enum Parameters {
    rpChecked,
    rpConnecting,
    rpSupporting,
    rpIntersectionArea,
    rpAllowedIntersections,
    rpAllowOnlyThroughBeam,
    rpTolerance,
    rpCheckInclined,
    rpShowAllowed
  }

  /**
   * Column keys of the intersection-area table. Columns come in pairs of a DistanceParam fraction
   * and a minimum length for one edge, indexed by the *_COLUMN constants below.
   */
  private static final String[] COLUMN_IDs = {
    "ratioBeamEnd",
    "minBeamEnd",
    "ratioBeamTop",
    "minBeamTop",
    "ratioBeamBottom",
    "minBeamBottom",
    "ratioConnection",
    "minConnection"
  };

  private static final int RATIO_BEAM_END_COLUMN = 0;
  private static final int MIN_BEAM_END_COLUMN = 1;
  private static final int RATIO_BEAM_TOP_COLUMN = 2;
  private static final int MIN_BEAM_TOP_COLUMN = 3;
  private static final int RATIO_BEAM_BOTTOM_COLUMN = 4;
  private static final int MIN_BEAM_BOTTOM_COLUMN = 5;
  private static final int RATIO_CONNECTION_COLUMN = 6;
  private static final int MIN_CONNECTION_COLUMN = 7;

  /**
   * Builds one filter per given class. Only when domains is non-null and non-empty is the filter
   * further restricted to entities whose DOMAIN identification is one of them; passing null, as
   * for the allowed-intersection classes, filters by class alone.
   */
  private static Vector<ClassAndPropertyFilter> createSimpleFilters(BuildingIndustryDomains[] domains, Class<? extends Entity>... classes) {
    Vector<ClassAndPropertyFilter> filters = new Vector<>();
    for (Class<? extends Entity> clazz : classes) {
      ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
      filter.setClazz(clazz);
      if (domains != null && domains.length > 0) {
        ArrayList<Object> list = new ArrayList<>();
        Collections.addAll(list, (Object[]) domains);
        filter.setPropertyReference(new IdentificationPropertyReference(IdentificationType.DOMAIN));
        filter.setOperator(Operators.ONE_OF);
        filter.setTargetValue(list);
      }
      filters.add(filter);
    }

    return filters;
  }

  /**
   * Fraction of either the beam length or the beam height, held as numerator and denominator.
   * getValue combines it with the minimum from the neighbouring table column to give one edge
   * distance.
   */
  private static final class DistanceParam implements Serializable {
    private static final long serialVersionUID = 1020529888665852743L;
    private static final String LENGTH = "length";
    private static final String HEIGHT = "height";

    private final int numerator;
    private final int denominator;
    private final String property;

    /**
     * Default of one fifth of the height, used by the editor dialog when the cell has no
     * DistanceParam.
     */
    private DistanceParam() {
      numerator = 1;
      denominator = 5;
      property = "height";
    }

    /**
     * Clamps the numerator to at least 0 and the denominator to at least 1, so getRatio never
     * divides by zero and never goes negative.
     */
    private DistanceParam(int numerator, int denominator, String property) {
      this.numerator = Math.max(0, numerator);
      this.denominator = Math.max(1, denominator);
      this.property = property;
    }

    @Override
    public String toString() {
      // A zero numerator renders as an empty cell; its ratio is 0, so getValue then falls back to
      // the minimum alone.
      if (numerator > 0) {
        StringBuilder sb = new StringBuilder();
        sb.append(numerator);
        sb.append(" / ");
        sb.append(denominator);
        sb.append(" * ");
        sb.append(getString(AllowedBeamIntersectionsRule.class, property));
        return sb.toString();
      }
      else {
        return "";
      }
    }

    private double getRatio() {
      return (double) numerator / denominator;
    }

    /**
     * Returns the larger of min and the ratio times height (when property is HEIGHT) or length
     * (otherwise); a null param yields min. Example: 1/3 of height with min 200 gives 200 for a
     * 600 high beam and 300 for a 900 high beam.
     */
    private static double getValue(DistanceParam param, double length, double height, double min) {
      double value = min;
      if (param != null) {
        if (HEIGHT.equals(param.property)) {
          value = Math.max(min, param.getRatio() * height);
        }
        else {
          value = Math.max(min, param.getRatio() * length);
        }
      }
      return value;
    }
  }

  /**
   * Domains that the default checked, connecting and supporting filters are restricted to.
   */
  private static final BuildingIndustryDomains STRUCTURAL[] = {
    BuildingIndustryDomains.STRUCTURAL_ELEMENTS,
    BuildingIndustryDomains.STEEL_STRUCTURE
  };

  @Override
  public void initialize() {
    // Each parameter is created only when absent, so values already held by the rule are kept; the
    // panel, column classes, renderer and editor further down are set on every call.
    if (getControlParameter(Parameters.rpChecked.name()) == null) {
      FilterParameter param = createFilterParameter(Parameters.rpChecked.name());
      param.setValue(createSimpleFilters(STRUCTURAL, SBeam.class));
    }

    if (getControlParameter(Parameters.rpConnecting.name()) == null) {
      FilterParameter param = createFilterParameter(Parameters.rpConnecting.name());
      param.setValue(createSimpleFilters(STRUCTURAL, SBeam.class));
    }

    if (getControlParameter(Parameters.rpSupporting.name()) == null) {
      FilterParameter param = createFilterParameter(Parameters.rpSupporting.name());
      param.setValue(createSimpleFilters(STRUCTURAL, SColumn.class));
    }

    if (getControlParameter(Parameters.rpIntersectionArea.name()) == null) {
      TableParameter param = createTableParameter(Parameters.rpIntersectionArea.name(), COLUMN_IDs);

      // Two default rows. The first measures every edge from the height. The second measures the
      // end distance as a quarter of the length. All rows are merged into one allowed region.
      Object[] row1 = { new DistanceParam(1, 2, DistanceParam.HEIGHT), 300.0, new DistanceParam(1, 3, DistanceParam.HEIGHT), 200.0, new DistanceParam(1, 3, DistanceParam.HEIGHT), 200.0, new DistanceParam(1, 4, DistanceParam.HEIGHT), 300.0 };
      Object[] row2 = { new DistanceParam(1, 4, DistanceParam.LENGTH), 300.0, new DistanceParam(1, 4, DistanceParam.HEIGHT), 200.0, new DistanceParam(1, 4, DistanceParam.HEIGHT), 200.0, new DistanceParam(1, 4, DistanceParam.HEIGHT), 300.0 };
      param.getTableModel().addRow(row1);
      param.getTableModel().addRow(row2);
    }

    if (getControlParameter(Parameters.rpAllowedIntersections.name()) == null) {
      FilterParameter param = createFilterParameter(Parameters.rpAllowedIntersections.name());
      param.setValue(createSimpleFilters(null, SDuct.class, SPipe.class, SCableCarrier.class, SCovering.class));
    }

    if (getControlParameter(Parameters.rpAllowOnlyThroughBeam.name()) == null) {
      createBooleanParameter(Parameters.rpAllowOnlyThroughBeam.name());
    }
    
    if (getControlParameter(Parameters.rpTolerance.name()) == null) {
      createLengthMeasureParameter(Parameters.rpTolerance.name());
    }
    
    if (getControlParameter(Parameters.rpCheckInclined.name()) == null) {
      createBooleanParameter(Parameters.rpCheckInclined.name());
    }
    
    if (getControlParameter(Parameters.rpShowAllowed.name()) == null) {
      createBooleanParameter(Parameters.rpShowAllowed.name());
    }

    // Replaces the table's setting panel with one that adds a live preview of the allowed area
    // under the table.
    TableParameter tp = (TableParameter) getControlParameter(Parameters.rpIntersectionArea.name());
    tp.setSettingParameterPanel(new AllowedAreaParameterSettingPanel(tp));

    DefaultTableParameterModel tm = tp.getTableModel();
    // Fraction columns are edited with DistanceParamEditor; minimum columns are typed as lengths
    // so they are handled in the current length format.
    tm.setColumnClass(RATIO_BEAM_END_COLUMN, DistanceParam.class);
    tm.setColumnClass(MIN_BEAM_END_COLUMN, LengthFormat.class);
    tm.setColumnClass(RATIO_BEAM_TOP_COLUMN, DistanceParam.class);
    tm.setColumnClass(MIN_BEAM_TOP_COLUMN, LengthFormat.class);
    tm.setColumnClass(RATIO_BEAM_BOTTOM_COLUMN, DistanceParam.class);
    tm.setColumnClass(MIN_BEAM_BOTTOM_COLUMN, LengthFormat.class);
    tm.setColumnClass(RATIO_CONNECTION_COLUMN, DistanceParam.class);
    tm.setColumnClass(MIN_CONNECTION_COLUMN, LengthFormat.class);

    DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
    rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    tp.getTable().setDefaultRenderer(DistanceParam.class, rightRenderer);
    tp.getTable().setDefaultEditor(DistanceParam.class, new DistanceParamEditor());
  }

  /**
   * Preview that draws a sample beam in side view with the union of the table rows' allowed
   * rectangles, selected rows in blue, and the zone around a central crossing beam cut away.
   */
  private final class AreaPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private AreaPanel() {
      setPreferredSize(new Dimension(100, 100));
    }

    @Override
    public void paint(Graphics g) {
      super.paint(g);

      Graphics2D g2 = (Graphics2D) g;
      LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
      boolean isSIUnit = format.getUnitType().isSIUnit();
      // Length of a foot in millimetres; non-SI units get a 24 ft by 3 ft sample beam instead of
      // 8000 by 1000.
      double feet = 12 * 25.4;
      double beamLength = isSIUnit ? 8000.0 : 24.0 * feet;
      double beamHeight = isSIUnit ? 1000.0 : 3.0 * feet;
      Color areaColor = new Color(0xCBEB7D, false);
      Color selectedColor = new Color(0x3399FF);
      Rectangle2D.Double beam = new Rectangle2D.Double(0, 0, beamLength, beamHeight);
      // Sample crossing component: 10% of the beam length wide and 90% of its height tall, centred
      // horizontally and lifted by 5% of its own height.
      Rectangle2D.Double connection = new Rectangle2D.Double(0, 0, 0.1 * beamLength, 0.9 * beamHeight);
      connection.x += 0.5 * (beam.width - connection.width);
      connection.y += 0.05 * connection.height;
      TableParameter tableParam = (TableParameter) getControlParameter(Parameters.rpIntersectionArea.name());
      JTable table = tableParam.getTable();

      AffineTransform trm = g2.getTransform();
      // Uniform scale that fits the beam into 90% of the panel width and 80% of its height. The
      // negative y scale flips the drawing so y grows upward, which is why the translation is by
      // -1.05 heights.
      double sx = 0.9 * getWidth() / beam.width;
      double sy = 0.8 * getHeight() / beam.height;
      double scale = sx < sy ? sx : sy;
      g2.scale(scale, -scale);
      // When height limits the scale, sx/scale exceeds 1 and this shifts the beam right to centre
      // it; when width limits, the correction is zero.
      double centerCorrection = (sx / scale - 1.0) * 0.55 * beamLength;
      g2.translate(centerCorrection + 0.05 * beamLength, -1.05 * beamHeight);
      g2.setColor(Color.GRAY);
      g2.fill(beam);
      g2.setColor(Color.BLACK);
      g2.draw(beam);
      g2.setColor(Color.BLACK);
      g2.draw(connection);

      Area area = new Area();
      Area selectedArea = new Area();
      // Zone around the sample crossing, as widened by the largest connection distance in the
      // table.
      Area connectionArea = createConnectionArea(0.5 * beam.width, connection.width, beam.width, beam.height);

      // Each row's rectangle is computed with zero offset and zero clearance over the sample
      // dimensions, then joins either the selected or the unselected area.
      for (int row = 0; row < table.getRowCount(); row++) {
        Point3d[] rect = createAllowedRectangle(row, 0, beam.width, beam.height, 0);
        Area rectArea = LayoutPlugin.polygonToArea(rect);
        if (table.getSelectionModel().isSelectedIndex(row)) {
          selectedArea.add(rectArea);
        }
        else {
          area.add(rectArea);
        }
      }

      area.subtract(connectionArea);
      selectedArea.subtract(connectionArea);

      g2.setColor(areaColor);
      g2.fill(area);
      g2.setColor(Color.BLACK);
      g2.draw(area);

      g2.setColor(selectedColor);
      g2.fill(selectedArea);
      g2.setColor(Color.BLACK);
      g2.draw(selectedArea);
      g2.setTransform(trm);

      // Restores the untransformed graphics first so the dimension label is drawn in pixels,
      // centred at the bottom edge.
      String txt = format.format(beamLength) + " x " + format.format(beamHeight);
      FontMetrics metrics = g2.getFontMetrics(getFont());
      int w = metrics.stringWidth(txt);
      g2.setColor(Color.BLACK);
      g2.drawString(txt, (getWidth() / 2) - (w / 2), (getHeight()));
    }

  }

  /**
   * Table setting panel that stacks the standard table editor above the AreaPanel preview and
   * repaints the preview whenever rows or selection change.
   */
  private final class AllowedAreaParameterSettingPanel extends TableParameterSettingPanel implements ListSelectionListener {

    private AreaPanel areaPanel = null;

    private AllowedAreaParameterSettingPanel(TableParameter parameter) {
      super(parameter);
      getTable().getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Created lazily and reused, so repeated calls to createValueComponent share one preview.
     */
    private AreaPanel getAreaPanel() {
      if (areaPanel == null) {
        areaPanel = new AreaPanel();
      }
      return areaPanel;
    }

    @Override
    protected Component createValueComponent() {
      GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,
                                                                                                                                        0,
                                                                                                                                        0,
                                                                                                                                        0),
                                                      0, 0);
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(super.createValueComponent(), gbc);
      gbc.gridy++;
      panel.add(getAreaPanel(), gbc);
      return panel;
    }

    @Override
    public void notifyParameterChange() {
      // Repaints after the superclass processes the change, so the preview reads the updated table
      // values.
      super.notifyParameterChange();
      getValueComponent().repaint();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // Intermediate selection events during a drag are ignored; only the final selection triggers
      // a repaint.
      if (!e.getValueIsAdjusting()) {
        getValueComponent().repaint();
      }
    }

  }

  @Override
  public Class<? extends Entity> getCheckedClass() {
    // Every construction element is offered to check; the rpChecked filter inside check narrows
    // this down to the configured beams.
    return SElement.class;
  }

  @Override
  public EvaluationPossibleState isEvaluationPossible() {
    // Evaluation is possible only if the target model holds at least one entity matching the
    // checked filter; otherwise the returned state carries the filter's common irrelevance
    // comment.
    EntityFilterInterface filter = getFilter(Parameters.rpChecked);

    Enumeration<Entity> entities = getTargetModel().getEntities(Entity.class, filter, true);
    if (!entities.hasMoreElements()) {
      FilterParameter param = (FilterParameter) getControlParameter(Parameters.rpChecked.name());
      String comment = ConstraintUtils.getCommonIrrelevantComment(param);
      return new EvaluationPossibleState(false, comment);
    }

    return new EvaluationPossibleState(true, "true");
  }

  /**
   * Returns the brep's own volume when it is non-negative. For a negative result it estimates a
   * prism instead: the 2D convex hull area of all points times the z extent of the bounding box,
   * converted from cubic millimetres to the internal volume unit. A zero z extent yields 0.
   */
  private static double getVolume(PolygonBrep brep) {
    double volume = brep.getVolume();
    if (volume >= 0) {
      return volume;
    }
    else {
      Point min = new Point();
      Point max = new Point();
      brep.getBoundingBox(min, max);
      double height = Math.abs(max.z - min.z);
      if (height == 0) {
        return 0.0;
      }

      Point3d[] array = brep.getPoints();
      ArrayList<Point> list = new ArrayList<>(array.length);
      for (Point3d p : array) {
        list.add(new Point(p));
      }

      List<Point> hull = GeomUtils.convexHull2d(list);
      array = hull.toArray(new Point[hull.size()]);

      double area = Math.abs(GeomUtils2D.polygonArea(array));
      return VolumeUnitType.CUBIC_MILLIMETER.getInternalValue(area * height);
    }
  }

  @Override
  public void preCheck() {
  }

  @Override
  public void check(Entity entity) {
    SEntity sEntity = (SEntity) entity;
    // The check may be handed any SElement, so entities not matching rpChecked are skipped here.
    if (!getFilter(Parameters.rpChecked).accept(sEntity)) {
      return;
    }

    // Zero search margins collect only components of the allowed-intersection classes that the
    // search tree reports at the beam itself; the beam is then removed from its own results.
    EntityFilterInterface filter = getFilter(Parameters.rpAllowedIntersections);
    HashSet<Entity> candidates = new HashSet<>();
    ModelSearchTreePlugin.getInstance().search(entity, filter, 0, 0, candidates);
    candidates.remove(entity);

    if (candidates.size() > 0) {
      ArrayList<SEntity> supporting = null;
      ArrayList<SEntity> connecting = null;

      Axis axis = Axis.createAxis(sEntity);
      if (axis != null) {
        BooleanParameter inclined = (BooleanParameter) getControlParameter(Parameters.rpCheckInclined.name());
        // Unless inclined beams are enabled, a beam is skipped when the z component of its axis Z
        // direction is below 0.95, meaning that direction leans more than about 18 degrees from
        // vertical.
        if (!inclined.getBooleanValue() && Math.abs(axis.getZ().z) < 0.95) {
          return; // Beam too inclined
        }
      }
      
      LengthMeasureParameter tolParam = (LengthMeasureParameter) getControlParameter(Parameters.rpTolerance.name());
      // Clearance widens every forbidden margin of the allowed area, so components must stay this
      // much further from the beam edges.
      double clearance = tolParam.getDoubleValue();

      // Forbidden part of the beam (the body minus the allowed solid) with clearance, and the same
      // with zero clearance. Both are computed lazily and shared by all candidates of this beam.
      PolygonBrep notAllowedBrep = null;
      PolygonBrep notAllowedBrep_ZeroClearance = null;
      PolygonBrep brep = new PolygonBrep(sEntity);
      int notAllowedIntersections = 0;
      ArrayList<Intersection> intersections = new ArrayList<>();
      // Without an axis no allowed area can be built, and the whole beam body counts as forbidden.
      boolean axisFailed = (axis == null);
      boolean allowedAreaFailed = false;

      for (Entity other : candidates) {

        if (other == sEntity || !(other instanceof SEntity)) {
          continue;
        }

        SEntity sOther = (SEntity) other;
        PolygonBrep otherBrep = new PolygonBrep(sOther);

        // Candidates whose solid intersection with the beam has zero volume, such as ones that
        // only touch it, are skipped before any allowed area is built.
        if (getVolume(SolidOperation.intersection(brep, otherBrep)) == 0.0) {
          continue;
        }

        // Supporting and connecting components and the forbidden region are found once, on the
        // first real overlap, so beams without overlaps never pay for them.
        if (supporting == null) {
          supporting = findSupportingComponents(sEntity);
          connecting = findConnectingComponents(sEntity, supporting);
          if (axisFailed) {
            notAllowedBrep = brep;
            // Setting the zero-clearance region here too keeps the clearance branch below from
            // calling createAllowedBrep with a null axis.
            notAllowedBrep_ZeroClearance = brep;
          }
          else {
            PolygonBrep allowed = createAllowedBrep(axis, supporting, connecting, clearance);
            // A null allowed solid means no span produced any allowed area. The flag stays set for
            // the beam and the whole body becomes forbidden.
            allowedAreaFailed |= (allowed == null);
            notAllowedBrep = allowedAreaFailed ? brep : SolidOperation.difference(brep, allowed);
          }
        }

        PolygonBrep notAllowedInter = SolidOperation.intersection(notAllowedBrep, otherBrep);
        boolean isIntersecting = getVolume(notAllowedInter) > 0.0;
        boolean isClearanceTooSmall = false;
        // For a violation with positive clearance, the overlap is recomputed against the
        // zero-clearance region; if nothing is left there, the component only breaks the
        // clearance, not the base allowed area.
        if (isIntersecting && clearance > 0.0) {
          if (notAllowedBrep_ZeroClearance == null) {
            PolygonBrep allowed = createAllowedBrep(axis, supporting, connecting, 0.0);
            allowedAreaFailed |= (allowed == null);
            notAllowedBrep_ZeroClearance = allowedAreaFailed ? brep : SolidOperation.difference(brep, allowed);
          }
          PolygonBrep tmpInter = SolidOperation.intersection(notAllowedBrep_ZeroClearance, otherBrep);
          isClearanceTooSmall = getVolume(tmpInter) == 0.0;
        }

        // Every overlapping candidate is recorded. Violations carry their forbidden-intersection
        // brep; allowed ones carry null and later appear only as information.
        if (isIntersecting) {
          ++notAllowedIntersections;
          intersections.add(new Intersection(sOther, notAllowedInter, isClearanceTooSmall));
        }
        else {
          intersections.add(new Intersection(sOther, null, false));
        }
      }
      
      // A problem is raised only when at least one candidate cuts into the forbidden region;
      // allowed overlaps alone produce nothing.
      if (notAllowedIntersections > 0) {
        createIntersectionProblem(sEntity, intersections, supporting, connecting, axisFailed, allowedAreaFailed);
      }
    }
  }

  /**
   * Overlap of one component with the beam. A null brep marks an allowed overlap; system is the
   * first SSystem the component is grouped in, or null.
   */
  private static final class Intersection {
    private final SEntity entity;
    private final SSystem system;
    private final PolygonBrep brep;
    private final boolean isTooSmallClearance;

    private Intersection(SEntity entity, PolygonBrep brep, boolean isTooSmallClearance) {
      this.entity = entity;
      SortedSet<SSystem> systems = entity.getRelated(Groups.class, false, SSystem.class);
      this.system = systems.isEmpty() ? null : systems.first();
      this.brep = brep;
      this.isTooSmallClearance = isTooSmallClearance;
    }
  }

  /**
   * Size of a forbidden overlap for the report. Depth and width are the lengths of two adjacent
   * sides of the minimum-area bounding rectangle of the points in plan; height is the z extent of
   * the axis-aligned bounding box.
   */
  private static final class IntersectionDimensions {

    private final double width;
    private final double height;
    private final double depth;
    private final double volume;

    private IntersectionDimensions(PolygonBrep brep) {
      Point3d[] points = brep.getPoints();
      ArrayList<Point> list = new ArrayList<>();
      for (Point3d p : points) {
        list.add(new Point(p));
      }

      Point[] mabb = GeomUtils.minimumAreaBoundingBox2d(list);
      Point min = new Point();
      Point max = new Point();
      brep.getBoundingBox(min, max);

      // Corners 0–1 and 1–2 are adjacent sides of the rectangle, so depth is not necessarily the
      // longer one.
      depth = mabb[0].distance(mabb[1]);
      width = mabb[1].distance(mabb[2]);
      height = max.z - min.z;
      volume = getVolume(brep);
    }

  }

  /**
   * Builds the problem text as lines joined with "<br/>": axis and empty-area notes first, then
   * one row per violating component with its dimensions and volume, then a list of components that
   * only broke the clearance.
   */
  private void createIntersectionProblem(SEntity entity, ArrayList<Intersection> intersections, ArrayList<SEntity> supporting, ArrayList<SEntity> connecting, boolean axisFailed, boolean allowedAreaFailed) {
    StringBuilder comment = new StringBuilder();
    if (axisFailed) {
      Object[] args = { entity.getDisplayName() };
      comment.append(getString("NotCheckedComponents.COMMENT", args));
      comment.append("<br/>");
    }
    if (allowedAreaFailed) {
      comment.append(getString("IntersectionProblem.COMMENT_EMPTY_AREA"));
      comment.append("<br/>");
    }

    // Violating components become involved entities. Allowed overlaps without a system become
    // information entities. The system of every overlap, violating or not, is attached as
    // information.
    HashSet<SEntity> entities = new HashSet<>();
    HashSet<SEntity> infos = new HashSet<>();
    HashSet<SEntity> systems = new HashSet<>();
    comment.append(getString("IntersectionProblem.COMMENT"));
    for (Intersection inter : intersections) {
      if (inter.brep != null) {
        entities.add(inter.entity);
        IntersectionDimensions dims = new IntersectionDimensions(inter.brep);
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        VolumeFormat vf = UnitSettingPlugin.getInstance().getVolumeFormat();
        Object[] args = { inter.entity.getDisplayName(), lf.format(dims.depth), lf.format(dims.width), lf.format(dims.height), vf.format(dims.volume) };
        comment.append(getString("IntersectionProblem.COMMENT_ROW", args));
      }
      else if (inter.system == null) {
        infos.add(inter.entity);
      }

      if (inter.system != null) {
        systems.add(inter.system);
      }
    }

    // The clearance heading is appended once, before the first component that only broke the
    // clearance.
    boolean clearanceAdded = false;
    for (Intersection inter : intersections) {
      if (inter.brep != null && inter.isTooSmallClearance) {
        if (!clearanceAdded) {
          comment.append("<br/><br/>");
          comment.append(getString("IntersectionProblem.COMMENT_CLEARANCE"));
          clearanceAdded = true;
        }
        comment.append("<br/>");
        comment.append(inter.entity.getDisplayName());
      }
    }

    // Key and category depend on the axis result. Example: with a failed axis the problem key is
    // NOT_CHECKED + type + "-" + id under a type subcategory of the NOT_CHECKED category;
    // otherwise it is type + "-" + id under a top-level type category.
    String key = "";
    ProblemCategory cat = null;
    if (axisFailed) {
      key = NOT_CHECKED;
      cat = getCategory(key);
      cat.setName(getString("NotCheckedComponents.NAME"));
    }

    key += entity.getType(true);
    cat = axisFailed ? getSubCategory(key, cat) : getCategory(key);
    cat.setName(entity.getType(true));

    key += "-" + entity.getId();
    Problem problem = createProblem(key, IssueSeverity.NORMAL);
    problem.setName(entity.getDisplayName());
    problem.setGeneratedComment(comment.toString());

    problem.addEntity(entity);
    problem.addInvolvedEntities(entities);
    problem.addInvolvedEntities(systems, DecisionState.INFORMATION);
    problem.addInvolvedEntities(infos, DecisionState.INFORMATION);
    cat.addIssue(problem);
  }

  /**
   * Returns components passing the supporting filter whose minimum 3D distance to the beam is at
   * most TOUCHING_TOLERANCE. The same value serves as search margin, so the search can return near
   * misses that the exact distance then rejects.
   */
  ArrayList<SEntity> findSupportingComponents(SEntity entity) {
    EntityFilterInterface filter = getFilter(Parameters.rpSupporting);
    HashSet<Entity> search = new HashSet<>();
    ModelSearchTreePlugin.getInstance().search(entity, filter, TOUCHING_TOLERANCE, TOUCHING_TOLERANCE, search);
    search.remove(entity);

    ArrayList<SEntity> result = new ArrayList<>();
    if (!search.isEmpty()) {
      Point pA = new Point();
      Point pB = new Point();
      for (Entity other : search) {
        if (other instanceof SEntity) {
          SEntity sOther = (SEntity) other;
          ComponentDistancePlugin dp = ComponentDistancePlugin.getInstance();
          ComponentDistancePlugin.DistanceType type = ComponentDistancePlugin.DistanceType.Minimum3D;
          if (dp.getThreeDdistance(entity, sOther, pA, pB, type) <= TOUCHING_TOLERANCE) {
            result.add((SEntity) other);
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns touching components passing the connecting filter that are not in notIncluded and do
   * not run roughly parallel to the beam. Removing the supporting components first keeps a column
   * from counting as both kinds.
   */
  ArrayList<SEntity> findConnectingComponents(SEntity entity, ArrayList<SEntity> notIncluded) {
    EntityFilterInterface filter = getFilter(Parameters.rpConnecting);
    HashSet<Entity> search = new HashSet<>();
    ModelSearchTreePlugin.getInstance().search(entity, filter, TOUCHING_TOLERANCE, TOUCHING_TOLERANCE, search);
    search.remove(entity);
    search.removeAll(notIncluded);

    ArrayList<SEntity> result = new ArrayList<>();
    if (!search.isEmpty()) {
      Vector3d dir1 = new Vector3d();
      Vector3d dir2 = new Vector3d();
      // A direction that cannot be normalized is zeroed; a zero vector gives a dot product of 0,
      // so that component is treated as crossing rather than parallel.
      boolean dir1OK = getDirection(entity, dir1);
      if (!dir1OK) {
        dir1.set(0, 0, 0);
      }

      Point pA = new Point();
      Point pB = new Point();
      // cos 15° is about 0.966; components whose plan direction is within 15 degrees of the
      // beam's, in either sense, are excluded as parallel.
      double limit = Math.cos(Math.toRadians(15));

      for (Entity other : search) {
        if (other instanceof SEntity) {
          SEntity sOther = (SEntity) other;
          boolean dir2OK = getDirection(sOther, dir2);
          if (!dir2OK) {
            dir2.set(0, 0, 0);
          }

          double dot = GeomUtils2D.dot(dir1, dir2);
          if (Math.abs(dot) < limit) {
            ComponentDistancePlugin dp = ComponentDistancePlugin.getInstance();
            ComponentDistancePlugin.DistanceType type = ComponentDistancePlugin.DistanceType.Minimum3D;
            if (dp.getThreeDdistance(entity, sOther, pA, pB, type) <= TOUCHING_TOLERANCE) {
              result.add((SEntity) other);
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Largest connection distance over all table rows, clamped to [0, half the length]. Example with
   * the defaults: 1/4 of a 1000 high beam is 250, raised to the minimum 300 in both rows, so the
   * result is 300.
   */
  private double getConnectingDistance(double length, double height) {
    double result = 0.0;

    TableParameter tableParam = (TableParameter) getControlParameter(Parameters.rpIntersectionArea.name());
    DefaultTableParameterModel tm = tableParam.getTableModel();

    for (int i = 0; i < tm.getRowCount(); i++) {
      DistanceParam param = (DistanceParam) tm.getValueAt(i, RATIO_CONNECTION_COLUMN);
      double min = (double) tm.getValueAt(i, MIN_CONNECTION_COLUMN);
      double value = DistanceParam.getValue(param, length, height, min);
      result = Math.max(result, value);
    }

    result = Math.max(result, 0.0);
    result = Math.min(result, 0.5 * length);

    return result;
  }

  /**
   * Direction of the longer side of the minimum-area bounding rectangle of the component's
   * footprint, normalized into result. Returns false when that side has zero length and cannot be
   * normalized.
   */
  private boolean getDirection(SEntity entity, Vector3d result) {
    Point[] fp = LayoutPlugin.getFootprint(entity);
    Point[] mabb = GeomUtils.minimumAreaBoundingBox2d(fp);
    Point[] segment = RotatingCalipers.getLongerBoundingBoxSegment(mabb);
    result.sub(segment[1], segment[0]);
    return GeomUtils.safeNormalize(result);
  }

  /**
   * Copies every point the 3D scene model holds for the entity, transforming each one in place
   * when a transform is given.
   */
  private static ArrayList<Point> getPoints(SEntity entity, Transform3D transform) {
    PointIterator iter = Java3dPlugin.getInstance().getSceneModel().getPointIterator(entity);
    ArrayList<Point> result = new ArrayList<>(iter.size());
    while (iter.hasNext()) {
      Point p = new Point();
      iter.next(p);
      result.add(p);
      if (transform != null) {
        transform.transform(p);
      }
    }

    return result;
  }

  /**
   * Plan bounding rectangle of the entity after mapping all its points by the given transform,
   * written into min and max.
   */
  private static void getTransformedBounds2d(SEntity entity, TransformationMatrix coorsysTransform, Point min, Point max) {
    ArrayList<Point> points = getPoints(entity, coorsysTransform);
    Point[] array = points.toArray(new Point[points.size()]);
    GeomUtils2D.getBoundingRectangle(array, min, max);
  }

  /**
   * Moves each footprint point vertically onto the plane through origin with the given normal. For
   * a sloping beam, a support's outline then lies on the beam's bottom or top plane.
   */
  private static Point[] createProjectedFootprint(SEntity entity, Point3d origin, Vector3d normal) {
    Point[] fp = LayoutPlugin.getFootprintCopy(entity);
    Vector3d posZ = new Vector3d(0, 0, 1);
    for (Point p : fp) {
      double dist = GeomUtils.pointPlaneProjectedDistanceSigned(p, posZ, origin, normal);
      p.scaleAdd(dist, posZ, p);
    }

    return fp;
  }

  /**
   * Bounding rectangle of the projected footprint in the given coordinate system, grown by resizeX
   * on both x sides and by resizeY on both y sides.
   */
  private static Area createProjectedRectangleArea(SEntity entity, Point3d origin, Vector3d normal, TransformationMatrix transform, double resizeX, double resizeY) {
    Point min = new Point();
    Point max = new Point();
    Point[] fp = createProjectedFootprint(entity, origin, normal);
    GeomUtils.transform(fp, transform);
    GeomUtils2D.getBoundingRectangle(fp, min, max);
    Point3d[] rect = GeomUtils2D.createRectangle(min.x - resizeX, min.y - resizeY, max.x + resizeX, max.y + resizeY);
    return LayoutPlugin.polygonToArea(rect);
  }

  /**
   * Returns [start, end] x-intervals of the beam, in its local frame, that no supporting component
   * covers. Example: beam from 0 to 6000 with one column from 2900 to 3100 gives [0, 2900] and
   * [3100, 6000]. Intervals no longer than MIN_BEAM_LENGTH are dropped, so the result may be
   * empty.
   */
  private double[][] getUnsupportedParts(Axis axis, ArrayList<SEntity> supporting) {
    ArrayList<double[]> result = new ArrayList<>();
    Point min = new Point();
    Point max = new Point();

    SEntity entity = axis.getEntity();
    TransformationMatrix inverse = axis.getInverse();
    // Without supports the whole beam forms one span if it is long enough.
    if (supporting.isEmpty()) {
      getTransformedBounds2d(entity, inverse, min, max);
      if (max.x - min.x > MIN_BEAM_LENGTH) {
        result.add(new double[] {min.x, max.x});
      }
    }
    else {
      getTransformedBounds2d(entity, inverse, min, max);
      Point3d[] rect = GeomUtils2D.createRectangle(min.x, min.y, max.x, max.y);
      Area area = LayoutPlugin.polygonToArea(rect);

      Point originBottom = axis.getOrigin();
      Point originTop = axis.getOriginTop();
      Vector3d normal = axis.getZ();
      // Each support is projected on both the bottom and the top plane of the beam, and its
      // rectangle is stretched far in y so it cuts across the beam's full width.
      for (SEntity other : supporting) {
        area.subtract(createProjectedRectangleArea(other, originBottom, normal, inverse, 0, 100000.0));
        area.subtract(createProjectedRectangleArea(other, originTop, normal, inverse, 0, 100000.0));
      }

      ArrayList<Point[]> polygons = new ArrayList<>();
      LayoutPlugin.areaToPolygons(area, polygons, null);
      for (Point[] polygon : polygons) {
        GeomUtils2D.getBoundingRectangle(polygon, min, max);
        double length = max.x - min.x;
        if (length > MIN_BEAM_LENGTH) {
          result.add(new double[] {min.x, max.x});
        }
      }
    }
    return result.toArray(new double[result.size()][]);
  }

  /**
   * Moves every point along dir onto the plane and returns the largest signed distance travelled.
   * The result is never below 0, even when all points lie on the far side.
   */
  private double projectPointsToPlane(Vector3d dir, Vector3d planePoint, Vector3d planeNormal, ArrayList<Point> points) {
    double maxDist = 0.0;
    for (Point p : points) {
      double dist = GeomUtils.pointPlaneProjectedDistanceSigned(p, dir, planePoint, planeNormal);
      maxDist = Math.max(maxDist, dist);
      p.scaleAdd(dist, dir, p);
    }
    return maxDist;
  }

  /**
   * Projects the points of a crossing component onto one side face of the beam along the crossing
   * component's own X axis. That axis is flipped when needed so it points against the face normal.
   */
  private double projectPointsToFace(ArrayList<Point> points, Axis axis, Axis otherAxis, boolean oppositeFace) {
    Vector3d origin = axis.createFaceOrigin(oppositeFace);
    Vector3d normal = axis.createFaceNormal(oppositeFace);

    Vector3d dir = new Vector3d(otherAxis.getX());
    if (dir.dot(normal) > 0) {
      dir.negate();
    }

    return projectPointsToPlane(dir, origin, normal, points);
  }

  /**
   * Maps points already lying on a side face into a frame placed at the face origin and built from
   * the beam's axes. It returns their bounding rectangle grown by tx along the beam and ty across
   * it.
   */
  private Area getAreaOnFace(ArrayList<Point> points, Axis axis, double tx, double ty, boolean oppositeFace) {
    Vector3d origin = axis.createFaceOrigin(oppositeFace);
    Point[] array = points.toArray(new Point[points.size()]);
    TransformationMatrix face = new TransformationMatrix();
    face.setTranslation(origin);
    face.setRotation(axis.getX(), axis.getZ(), axis.getY());
    face.invert();
    Point min = new Point();
    Point max = new Point();
    GeomUtils.transform(array, face);
    GeomUtils2D.getBoundingRectangle(array, min, max);
    Point3d[] rect = GeomUtils2D.createRectangle(min.x - tx, min.y - ty, max.x + tx, max.y + ty);
    return LayoutPlugin.polygonToArea(rect);
  }

  /**
   * Union of the zones, on the beam's side face, that each connecting component with a valid axis
   * occupies, widened by connectingDist along the beam. The face is picked by comparing the two
   * projections' largest travel, with ties going to the first face.
   */
  private Area getConnectedArea(Axis axis, ArrayList<SEntity> connecting, double connectingDist) {
    ArrayList<Area> areas = new ArrayList<>();
    for (SEntity other : connecting) {
      Axis otherAxis = Axis.createAxis(other);
      if (otherAxis != null) {

        ArrayList<Point> points1 = getPoints(otherAxis.getEntity(), null);
        // Two separate point lists are taken because each projection moves its points in place.
        ArrayList<Point> points2 = getPoints(otherAxis.getEntity(), null);

        double dist1 = projectPointsToFace(points1, axis, otherAxis, false);
        double dist2 = projectPointsToFace(points2, axis, otherAxis, true);

        if (dist1 >= dist2) {
          // The large y margin makes the zone span the full height of the face.
          areas.add(getAreaOnFace(points1, axis, connectingDist, 100000.0, false));
        }
        else {
          areas.add(getAreaOnFace(points2, axis, connectingDist, 100000.0, true));
        }
      }
    }

    Area result = new Area();
    LayoutPlugin.areaUnion(result, areas);
    return result;
  }

  /**
   * Builds the allowed solid of the beam. For each unsupported span, the table rows give a 2D area
   * in the beam's side plane, minus zones around connecting components. Each area is extruded
   * through the beam thickness and placed with the beam's transform. Returns null when no span
   * yields any area or the union has no points.
   */
  PolygonBrep createAllowedBrep(Axis axis, ArrayList<SEntity> supporting, ArrayList<SEntity> connecting, double resize) {
    @SuppressWarnings("unused")
    Point lower = new Point();
    @SuppressWarnings("unused")
    Point upper = new Point();
    Java3dPlugin.getInstance().getSceneModel().getBounds(axis.getEntity(), lower, upper);

    double[][] unsupportedParts = getUnsupportedParts(axis, supporting);
    double thickness = axis.getThickness();
    double height = axis.getHeight();
    // The extrusion runs from ALLOWED_EXTRUSION_EXTRA in front of the profile plane to the same
    // amount beyond the beam thickness behind it.
    Point[] route = { new Point(0, 0, ALLOWED_EXTRUSION_EXTRA), new Point(0, 0, -thickness - ALLOWED_EXTRUSION_EXTRA) };

    // A quarter turn about X sends profile y to local z and the extrusion direction z to local -y,
    // so the profile stands upright in the beam's side plane before the beam transform applies.
    TransformationMatrix rotX = new TransformationMatrix();
    rotX.rotX(0.5 * Math.PI);
    TransformationMatrix transform = new TransformationMatrix(axis.getTransform());
    transform.mul(rotX);

    ArrayList<PolygonBrep> breps = new ArrayList<>();

    for (double[] part : unsupportedParts) {
      double length = Math.abs(part[1] - part[0]);
      Area area = createAllowedArea(part[0], length, height, resize);
      if (!connecting.isEmpty()) {
        // Clearance also widens the connection zones, shrinking the allowed area around crossings
        // by the same amount as at the edges.
        double dist = getConnectingDistance(length, height) + resize;
        area.subtract(getConnectedArea(axis, connecting, dist));
      }

      if (!area.isEmpty()) {
        ArrayList<Point[]> polygons = new ArrayList<>();
        LayoutPlugin.areaToPolygons(area, polygons, null);

        for (Point[] profile : polygons) {
          GeometryArray ga = GeometryFactory.getInstance().createExtrusion(profile, null, route);
          PolygonBrep brep = new PolygonBrep(ga, transform);
          breps.add(brep);
        }
      }
    }

    if (breps.isEmpty()) {
      return null;
    }
    else {
      PolygonBrep union = SolidOperation.union(breps);
      return union.getNumberOfPoints() > 0 ? union : null;
    }
  }

  /**
   * Union of the allowed rectangles of all table rows for one span starting at offsetX; an empty
   * table gives an empty area.
   */
  Area createAllowedArea(double offsetX, double length, double height, double resize) {
    TableParameter tableParam = (TableParameter) getControlParameter(Parameters.rpIntersectionArea.name());
    DefaultTableParameterModel tm = tableParam.getTableModel();

    Area area = new Area();
    for (int row = 0; row < tm.getRowCount(); row++) {
      Point3d[] rect = createAllowedRectangle(row, offsetX, length, height, resize);
      area.add(LayoutPlugin.polygonToArea(rect));
    }
    return area;
  }

  /**
   * Rectangle over the full height centred on offsetX, spanning the connection size plus the
   * table's connection distance on each side. Example: size 800 and distance 300 give a width of
   * 1400.
   */
  private Area createConnectionArea(double offsetX, double connectionSize, double length, double height) {
    double value = getConnectingDistance(length, height);
    Point3d[] rect = GeomUtils2D.createRectangle(-0.5 * connectionSize - value, 0, 0.5 * connectionSize + value, height);
    for (Point3d p : rect) {
      p.x += offsetX;
    }

    return LayoutPlugin.polygonToArea(rect);
  }

  /**
   * Allowed rectangle of one table row for a span of the given length and height, shifted by
   * offsetX along the beam. End, top and bottom distances are each the larger of fraction and
   * minimum, grown by resize.
   */
  private Point3d[] createAllowedRectangle(int row, double offsetX, double length, double height, double resize) {
    TableParameter tableParam = (TableParameter) getControlParameter(Parameters.rpIntersectionArea.name());
    DefaultTableParameterModel tm = tableParam.getTableModel();

    DistanceParam endRatio = (DistanceParam) tm.getValueAt(row, RATIO_BEAM_END_COLUMN);
    DistanceParam topRatio = (DistanceParam) tm.getValueAt(row, RATIO_BEAM_TOP_COLUMN);
    DistanceParam bottomRatio = (DistanceParam) tm.getValueAt(row, RATIO_BEAM_BOTTOM_COLUMN);

    double endMin = (double) tm.getValueAt(row, MIN_BEAM_END_COLUMN);
    double topMin = (double) tm.getValueAt(row, MIN_BEAM_TOP_COLUMN);
    double bottomMin = (double) tm.getValueAt(row, MIN_BEAM_BOTTOM_COLUMN);

    double end = DistanceParam.getValue(endRatio, length, height, endMin);
    double top = DistanceParam.getValue(topRatio, length, height, topMin);
    double bottom = DistanceParam.getValue(bottomRatio, length, height, bottomMin);

    end += resize;
    top += resize;
    bottom += resize;

    // Caps keep the rectangle from inverting. The end distance is at most half the length. Top and
    // bottom together are at most the height, which collapses the rectangle to zero height when
    // they would overlap.
    end = Math.min(end, 0.5 * length);
    top = Math.min(top, height);
    bottom = Math.min(bottom, height);
    if (top + bottom > height) {
      bottom = height - top;
    }

    // Example with the first default row on a span 8000 long and 1000 high: end = max(300, 500) =
    // 500 and top = bottom = max(200, 333.3) = 333.3, so x runs from 500 to 7500 and y from 333.3
    // to 666.7.
    Point3d[] rect = GeomUtils2D.createRectangle(end, bottom, length - end, height - top);
    for (Point3d p : rect) {
      p.x += offsetX;
    }

    return rect;
  }

  @Override
  public void postCheck() {
  }

  private EntityFilterInterface getFilter(Parameters param) {
    FilterParameter fp = (FilterParameter) getControlParameter(param.name());
    return fp.getFilter();
  }

  /**
   * Offers both the checked beams and the allowed-intersection components to the framework.
   */
  @Override
  public EntityFilterInterface getEntityFilter() {
    OrFilter orFilter = new OrFilter();
    orFilter.addFilter(getFilter(Parameters.rpChecked));
    orFilter.addFilter(getFilter(Parameters.rpAllowedIntersections));
    return orFilter;
  }

  /**
   * Allowed-area breps collected during visualize and drawn in postVisualize.
   */
  private transient Vector<VisualizationEntity> visualizationEntities = null;
  /**
   * Entities to colour, grouped by material and filled by visualize. It is rebuilt in preVisualize
   * and set to null in postVisualize, so visualize only works between the two.
   */
  private transient LinkedHashMap<MaterialInfo, HashSet<Entity>> visualizationMap = new LinkedHashMap<>();

  private static final MaterialInfo COLOR_CONNECTING = new MaterialInfo(0x46/255f, 0x1E/255f, 0x46/255f, 0.7f, 0);
  private static final MaterialInfo COLOR_SUPPORTING = new MaterialInfo(0x46/255f, 0x1E/255f, 0x1E/255f, 0.7f, 0);
  private static final MaterialInfo COLOR_OK = new MaterialInfo(0, 0, 1.0f, 0.7f, 0.0f);
  /**
   * Failed components use zero transparency and are drawn opaque.
   */
  private static final MaterialInfo COLOR_FAILED = new MaterialInfo(1f, 0, 0, 0, 0.0f);
  private static final MaterialInfo COLOR_BEAM = new MaterialInfo(0, 0, 1.0f, 0.4f, 0.0f);
  /**
   * Order in which the coloured groups are handed to the visualizer in postVisualize.
   */
  private static final MaterialInfo MATERIALS[] = { COLOR_CONNECTING, COLOR_SUPPORTING, COLOR_OK, COLOR_FAILED, COLOR_BEAM };

  @Override
  public void preVisualize(VisualizerInterface visualizer) {
    super.preVisualize(visualizer);

    // Each material gets an empty set so visualize can add to visualizationMap.get(mat) without
    // null checks.
    visualizationMap = new LinkedHashMap<>();
    for (MaterialInfo mat : MATERIALS) {
      visualizationMap.put(mat, new HashSet<>(501));
    }

    visualizationEntities = new Vector<>();
  }

  @Override
  public void postVisualize(VisualizerInterface visualizer) {
    super.postVisualize(visualizer);

    // Allowed-area breps are drawn before the coloured component groups.
    for (VisualizationEntity ve : visualizationEntities) {
      visualizer.visualize(ve);
    }

    if (visualizationMap == null) {
      return;
    }

    for (MaterialInfo mat : MATERIALS) {
      HashSet<Entity> entities = visualizationMap.get(mat);
      if (entities != null && !entities.isEmpty()) {
        Color3f color = new Color3f(mat.red, mat.green, mat.blue);
        ComponentVisualizationTask task = new ComponentVisualizationTask(entities, color);
        task.setTransparency(mat.transparency);
        visualizer.visualize(task);
      }
    }

    // Clearing and nulling the map ends the cycle; another preVisualize must follow before
    // visualize is called again.
    visualizationMap.clear();
    visualizationMap = null;
  }

  /**
   * Checks, by display-name key, whether an allowed-area brep was already collected in this cycle.
   */
  private boolean hasVisualization(String key) {
    for (VisualizationEntity ve : visualizationEntities) {
      if (key.equals(ve.getUserData())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds the beam's supporting and connecting components to the given sets and collects its
   * allowed area once per display name. A beam already visualized in this cycle adds nothing, not
   * even to the sets.
   */
  private void visualizeAllowedArea(SEntity sEntity, HashSet<Entity> supportingSet, HashSet<Entity> connectingSet) {
    String visualizationKey = sEntity.getDisplayName();
    if (!hasVisualization(visualizationKey)) {
      ArrayList<SEntity> supporting = findSupportingComponents(sEntity);
      ArrayList<SEntity> connecting = findConnectingComponents(sEntity, supporting);
      
      supportingSet.addAll(supporting);
      connectingSet.addAll(connecting);

      Axis axis = Axis.createAxis(sEntity);
      if (axis != null) {
        // Zero clearance shows the base allowed area without the tolerance margin.
        double clearance = 0.0;
        PolygonBrep brep = createAllowedBrep(axis, supporting, connecting, clearance);
        if (brep != null) {
          // Clipping to the beam body keeps the extrusion extra outside the beam from being shown.
          brep = SolidOperation.intersection(new PolygonBrep(sEntity), brep);
          Color3f color = new Color3f(0.75f, 1, 0);
          BrepEntity brepEntity = new BrepEntity(brep, color, 0.7f, 1f);
          brepEntity.setUserData(visualizationKey);
          visualizationEntities.add(brepEntity);
        }
      }
    }
  }

  /**
   * Removes, in place, each entity whose search-tree bounds do not intersect the given box.
   */
  private void filterForVisualization(HashSet<Entity> entities, Point3d boxMin, Point3d boxMax) {
    if (entities.isEmpty()) {
      return;
    }

    Point3d min = new Point3d();
    Point3d max = new Point3d();
    Iterator<Entity> iter = entities.iterator();
    while (iter.hasNext()) {
      Entity entity = iter.next();
      ModelSearchTreePlugin.getInstance().getBounds(entity, min, max);
      if (!GeomUtils.boundingBoxIntersects(boxMin, boxMax, min, max)) {
        iter.remove();
      }
    }
  }

  
  /**
   * Sorts the problem's entities into checked beams, failed components, supporting, connecting and
   * allowed ones, and queues them into visualizationMap by colour. Beams also get their allowed
   * area collected.
   */
  @Override
  public void visualize(Problem problem, VisualizerInterface visualizer) {
    super.visualize(problem, visualizer);

    Set<Entity> involved = problem.getInvolvedEntities();
    Set<Entity> infos = problem.getForInformationEntities();
    // Information entities are taken out of the involved set so that only the beam and violating
    // components are classified below.
    involved.removeAll(infos);
    // Starts inverted, so the first beam's bounds replace it entirely.
    Point3d min1 = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    Point3d max1 = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

    Point3d min2 = new Point3d();
    Point3d max2 = new Point3d();
    Point3d[] points = { min2, max2 };

    HashSet<Entity> checkedBeams = new HashSet<>();
    HashSet<Entity> pipesOK = new HashSet<>();
    HashSet<Entity> supporting = new HashSet<>();
    HashSet<Entity> connecting = new HashSet<>();
    HashSet<Entity> pipesFailed = new HashSet<>();
    EntityFilterInterface checkedFilter = getFilter(Parameters.rpChecked);
    // Involved entities not matching the checked filter are the violating components.
    for (Entity entity : involved) {
      if (checkedFilter.accept(entity) && entity instanceof SEntity) {
        SEntity sEntity = (SEntity) entity;
        checkedBeams.add(sEntity);
        ModelSearchTreePlugin.getInstance().getBounds(sEntity, min2, max2);
        GeomUtils.addToBoundingBox(points, min1, max1);
        visualizeAllowedArea(sEntity, supporting, connecting);
      }
      else {
        pipesFailed.add(entity);
      }
    }
    
    // Allowed components are shown only when enabled; a system is expanded to the elements grouped
    // under it.
    if (((BooleanParameter) getControlParameter(Parameters.rpShowAllowed.name())).getBooleanValue()) {
      for (Entity entity : infos) {
        if (entity instanceof SSystem) {
          pipesOK.addAll(entity.getRelated(Groups.class, true, SElement.class, 100));
        }
        else {
          pipesOK.add(entity);
        }
      }
    }
    
    // Grows the beams' box by INFO_VISUALIZATION_DISTANCE on every side before filtering; with the
    // default 3000, components more than 3000 beyond the beams' bounds are dropped.
    Point3d tolerance = new Point3d(1,1,1);
    tolerance.scale(INFO_VISUALIZATION_DISTANCE);
    min1.sub(tolerance);
    max1.add(tolerance);

    filterForVisualization(pipesOK, min1, max1);
    filterForVisualization(supporting, min1, max1);
    filterForVisualization(connecting, min1, max1);
    filterForVisualization(pipesFailed, min1, max1);

    // Checked beams are added without the distance filter applied to the other groups.
    visualizationMap.get(COLOR_BEAM).addAll(checkedBeams);
    visualizationMap.get(COLOR_SUPPORTING).addAll(supporting);
    visualizationMap.get(COLOR_CONNECTING).addAll(connecting);
    visualizationMap.get(COLOR_OK).addAll(pipesOK);
    visualizationMap.get(COLOR_FAILED).addAll(pipesFailed);

  }

  /**
   * Table cell editor for DistanceParam cells. The cell shows a borderless button with the current
   * value, and clicking it opens a dialog for choosing length or height and entering the fraction.
   * This class listens both to the button and to the dialog's OK and cancel buttons.
   */
  private static final class DistanceParamEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    private static final long serialVersionUID = 1L;

    private final JButton button;

    private static final class DistanceParamEditorDialog extends OkCancelDialog {
      private static final long serialVersionUID = 1L;
      /**
       * Radio labels come from the same resource keys as DistanceParam.toString, so dialog and
       * cell use matching wording.
       */
      private final JRadioButton lenghtRB = new JRadioButton(getString(AllowedBeamIntersectionsRule.class, DistanceParam.LENGTH));
      private final JRadioButton heightRB = new JRadioButton(getString(AllowedBeamIntersectionsRule.class, DistanceParam.HEIGHT));

      private final JFormattedTextField numerator = new JFormattedTextField(DecimalFormat.getIntegerInstance());
      private final JFormattedTextField denominator = new JFormattedTextField(DecimalFormat.getIntegerInstance());

      /**
       * Fills the dialog from param, or from the one-fifth-of-height default when the cell was
       * empty, and makes the two radio buttons mutually exclusive.
       */
      public DistanceParamEditorDialog(String selectedColumn, DistanceParam param) {
        super(selectedColumn);

        if (param == null) {
          param = new DistanceParam();
        }

        lenghtRB.setSelected(param.property.equals(DistanceParam.LENGTH));
        heightRB.setSelected(param.property.equals(DistanceParam.HEIGHT));
        numerator.setValue(param.numerator);
        denominator.setValue(param.denominator);

        ButtonGroup group = new ButtonGroup();
        group.add(lenghtRB);
        group.add(heightRB);

        initialize();
        // Keeps the dialog at least 400 wide at its computed height.
        setMinimumSize(new Dimension(400, getHeight()));
      }

      @Override
      protected JComponent getCustomComponent() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,
                                                                                                                                                 0,
                                                                                                                                                 0,
                                                                                                                                                 0),
                                                        0, 0);

        panel.add(lenghtRB, gbc);
        gbc.gridy++;
        gbc.insets = new Insets(5, 0, 0, 0);
        panel.add(heightRB, gbc);
        gbc.gridy++;
        gbc.insets = new Insets(10, 0, 0, 0);
        String text = getString(AllowedBeamIntersectionsRule.class, "fraction");
        panel.add(new JLabel(text), gbc);
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        panel.add(numerator, gbc);
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.insets = new Insets(10, 10, 0, 0);
        panel.add(new JLabel("/"), gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        panel.add(denominator, gbc);

        return panel;
      }

      /**
       * Builds a new DistanceParam from the fields; its constructor clamps a negative numerator to
       * 0 and a denominator below 1 to 1.
       */
      private DistanceParam getDistanceParam() {
        int numer = ((Number) numerator.getValue()).intValue();
        int denom = ((Number) denominator.getValue()).intValue();
        if (lenghtRB.isSelected()) {
          return new DistanceParam(numer, denom, DistanceParam.LENGTH);
        }
        else {
          return new DistanceParam(numer, denom, DistanceParam.HEIGHT);
        }
      }

      /**
       * Re-declared in this nested class, which lets the enclosing editor call it to attach its
       * listener.
       */
      @Override
      protected JButton getOkButton() {
        return super.getOkButton();
      }

      @Override
      protected JButton getCancelButton() {
        return super.getCancelButton();
      }

    }

    private DistanceParamEditorDialog dialog = null;
    protected static final String EDIT = "edit";
    private DistanceParam selectedParam = null;
    private JTable table;
    private String selectedColumn = "";

    private DistanceParamEditor() {
      button = new JButton();
      button.setBorder(null);
      button.setActionCommand(EDIT);
      button.addActionListener(this);
      button.setBorderPainted(false);
    }

    /**
     * Remembers the table and column name for the dialog's parent and title. A cell value that is
     * not a DistanceParam is edited as null and starts the dialog from the default.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      this.table = table;
      selectedColumn = this.table.getColumnName(column);

      selectedParam = value instanceof DistanceParam ? (DistanceParam) value : null;

      button.setText(value != null ? value.toString() : "");
      return button;
    }

    @Override
    public Object getCellEditorValue() {
      return selectedParam;
    }

    /**
     * Mouse-started editing needs a double click; other events follow the default rule.
     */
    @Override
    public boolean isCellEditable(EventObject e) {
      if (e instanceof MouseEvent) {
        return ((MouseEvent) e).getClickCount() == 2;
      }
      else {
        return super.isCellEditable(e);
      }
    }

    /**
     * The EDIT command comes from the cell button and opens the dialog. Any later event comes from
     * the dialog: its OK button stores the new value and stops editing, anything else cancels.
     * Either way the dialog is dropped.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      if (EDIT.equals(e.getActionCommand())) {
        dialog = new DistanceParamEditorDialog(selectedColumn, selectedParam);
        dialog.getOkButton().addActionListener(this);
        dialog.getCancelButton().addActionListener(this);
        Ui.centerInContainer(dialog, table);
        dialog.setVisible(true);
      }
      else if (dialog != null) {
        if (e.getSource() == dialog.getOkButton()) {
          selectedParam = dialog.getDistanceParam();
          fireEditingStopped();
        }
        else {
          fireEditingCanceled();
        }
        dialog = null;
      }
    }
  }
}
