/*
 * Holds the 3D viewer plugin's settings and picks and owns its rendering engine. The private
 * constructor groups the settings, loads them, reads two XML settings files and registers the
 * plugin as a listener of its own settings. getEngine builds the engine on first use: either the
 * Ardor3D one or a safe-mode Java3D one loaded by class name, with a stub as the fallback. Model
 * and import events reaching update register the JSON message processor, clear caches and reset
 * the engine. Most other parts (view, dialogs, caches, settings actions) are created lazily on
 * first request and reused afterwards.
 */
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.net.receiver.MessageReceiver;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.ApplicationTheme;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.settings.BooleanSetting;
import com.renlerex.saf.core.settings.ColorSetting;
import com.renlerex.saf.core.settings.DoubleSetting;
import com.renlerex.saf.core.settings.EnumSetting;
import com.renlerex.saf.core.settings.IntSetting;
import com.renlerex.saf.core.settings.PreferencesSettings;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingChangeListener;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.Settings;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.java3dplugin.actions.NavigationBehaviorAction;
import com.renlerex.saf.plugins.java3dplugin.ardor3d.Ardor3dEngine;
import com.renlerex.saf.plugins.java3dplugin.ardor3d.Ardor3dSceneModel;
import com.renlerex.saf.plugins.java3dplugin.ardor3d.Ardor3dUpdatable;
import com.renlerex.saf.plugins.java3dplugin.nodes.DrawingNode;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.java3dplugin.stub.StubEngine;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.ui.CoordinateSettingsPanel;
import com.renlerex.saf.plugins.java3dplugin.ui.FootprintsControlPanel;
import com.renlerex.saf.plugins.java3dplugin.ui.InfoPopupSettingPanel;
import com.renlerex.saf.plugins.java3dplugin.ui.MaterialSettingDialog;
import com.renlerex.saf.plugins.java3dplugin.ui.ModelSetting;
import com.renlerex.saf.plugins.java3dplugin.ui.PaintSettingDialog;
import com.renlerex.saf.plugins.java3dplugin.ui.SpaceInfoSettingPanel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;

import java.awt.Color;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Java3dPlugin extends DefaultPlugIn implements SettingChangeListener
{
  /**
   * Prefix shared by every resource key the settings panels and the enum labels look up; the
   * footprint dialog extends it with "Footprint.".
   */
  private static final String SETTINGS_PREFIX = "Settings.";

  /**
   * Each constant's display text comes from the bundle key
   * "Settings.polygon-mode.<constant>.NAME", for example "Settings.polygon-mode.Wireframe.NAME".
   */
  public static enum PolygonMode
  {
    Shaded, Flat, Wireframe;

    /**
     * Runs once per constant when the enum class is first used, so the resource bundle must be
     * reachable by then; a missing key fails enum initialization.
     */
    private final String name = Java3dPlugin.getResources(Java3dPlugin.class).getString(
      SETTINGS_PREFIX + "polygon-mode." + this.name() + ".NAME");

    /**
     * Returns the localized label rather than the constant name; name() still returns the
     * identifier that the key was built from.
     */
    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * Display labels come from "Settings.light-mode.<constant>.NAME", looked up once when the enum
   * initializes.
   */
  public static enum LightMode
  {
    PointLight, DirectionalLight;

    private final String name = Java3dPlugin.getResources(Java3dPlugin.class).getString(
      SETTINGS_PREFIX + "light-mode." + this.name() + ".NAME");

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * Labels come from "Settings.memory-mode.<constant>.NAME"; the setting built from it is hidden
   * and needs a restart.
   */
  public static enum MemoryMode
  {
    Java, Direct, VBO;

    private final String name = Java3dPlugin.getResources(Java3dPlugin.class).getString(
      SETTINGS_PREFIX + "memory-mode." + this.name() + ".NAME");

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * Labels use the "interface" key segment, for example "Settings.interface.DirectX.NAME",
   * matching the setting key of the renderer field.
   */
  public static enum Renderer
  {
    OpenGL, DirectX;

    private final String name = Java3dPlugin.getResources(Java3dPlugin.class).getString(
      SETTINGS_PREFIX + "interface." + this.name() + ".NAME");

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * Each constant carries a sample count (Off is 0, X8 is 8) next to its localized label from
   * "Settings.antialiasing.<constant>.NAME".
   */
  public static enum Antialiasing
  {
    Off(0), X2(2), X4(4), X8(8);

    private final String name = Java3dPlugin.getResources(Java3dPlugin.class).getString(
      SETTINGS_PREFIX + "antialiasing." + this.name() + ".NAME");

    private final int samples;

    Antialiasing(int samples)
    {
      this.samples = samples;
    }

    @Override
    public String toString()
    {
      return name;
    }

    /**
     * Sample count for this level: 0 for Off, otherwise 2, 4 or 8.
     */
    public int getSamples()
    {
      return samples;
    }
  }

  /**
   * Bit depth choices shared by the color-depth and depth-buffer settings; each keeps its numeric
   * width (16, 24 or 32) and a label from "Settings.bits.<constant>.NAME".
   */
  public static enum Bits
  {
    B16(16), B24(24), B32(32);

    private final String name = Java3dPlugin.getResources(Java3dPlugin.class).getString(
      SETTINGS_PREFIX + "bits." + this.name() + ".NAME");

    private final int bits;

    Bits(int bits)
    {
      this.bits = bits;
    }

    @Override
    public String toString()
    {
      return name;
    }

    public int getBits()
    {
      return bits;
    }
  }

  /**
   * Immutable holder for the processor count found at construction; only this class can create
   * one.
   */
  public static final class Processors
  {
    private final int processors;

    private Processors(int processors)
    {
      this.processors = processors;
    }

    @Override
    public String toString()
    {
      // Shows the bare count, for example "8", with no localized text.
      return Integer.toString(processors);
    }

    public int getNrProcessors()
    {
      return processors;
    }
  }

  /**
   * Single plugin object, created lazily by getInstance.
   */
  private static Java3dPlugin instance = null;

  /**
   * Creates the plugin on first call; that call also runs the constructor's settings loading and
   * file reads, so later calls return the same configured object.
   */
  public static Java3dPlugin getInstance()
  {
    if (instance == null)
    {
      instance = new Java3dPlugin();
    }

    return instance;
  }

  /**
   * Each of these actions is built on first request by its getter and then reused.
   */
  private ShowSettingsAction show3DSettingsAction = null;
  private ShowSettingsAction showDimensionSettingsAction = null;
  private ShowSettingsAction showMarkupSettingsAction = null;
  private ShowSettingsAction showFootprintSettingsAction = null;
  private ShowSettingsAction showSectioningSettingAction = null;

  // Camera settings
  public final DoubleSetting frontClipDistance =
      new DoubleSetting("front-clip-distance", 100.0, 100.0, 100000.0, LengthFormat.class);
  public final DoubleSetting backClipDistance =
      new DoubleSetting("back-clip-distance", 2e6, 100000.0, 100000000.0, LengthFormat.class);
  public final DoubleSetting heightOfEyes = new DoubleSetting("height-of-eyes", 1500.0, 1000.0,
                                                              3000.0, LengthFormat.class);
  /**
   * Hidden in the constructor, so it keeps its stored or default value and is not offered in the
   * dialogs.
   */
  public final IntSetting minMovePixels = new IntSetting("min-move-pixels", 7, 0, 50, 10, 5);
  public final IntSetting minStillPixels = new IntSetting("min-still-pixels", 1, 0, 50, 10, 5);
  /**
   * Component limits for moving and still views; both are listed in the performance group.
   */
  public final IntSetting maxMoveComponents =
      new IntSetting("max-move-components", 2000, 0, 200000);
  public final IntSetting maxStillComponents =
      new IntSetting("max-still-components", 50000, 0, 200000);
  public final IntSetting fieldOfView = new IntSetting("field-of-view", 60, 30, 170, 15, 5);

  // Rendering settings
  private final EnumSetting renderer = new EnumSetting("interface",
                                                       Renderer.values(),
                                                       Renderer.OpenGL);
  /**
   * Hidden, needs a restart; when true getEngine takes the Java3D safe-mode branch.
   */
  private final BooleanSetting safeMode = new BooleanSetting("safe-mode", false);
  public final EnumSetting<PolygonMode> polygonMode = new EnumSetting<>("polygon-mode", PolygonMode.values(),
                                                         PolygonMode.Shaded);
  public final EnumSetting<LightMode> lightMode = new EnumSetting<>("light-mode", LightMode.values(),
                                                       LightMode.PointLight);
  public final IntSetting lightIntensity = new IntSetting("light-intensity", 50, 0, 100, 25, 5);
  public final IntSetting defaultTransparency =
      new IntSetting("transparency", 85, 0, 100, 25, 5);
  /**
   * Restart needed, because it affects the engine built once by getEngine.
   */
  public final BooleanSetting gpuCulling = new BooleanSetting("use-gpu-culling", true);
  public final BooleanSetting backFaceCulling = new BooleanSetting("back-face-culling", false);
  public final BooleanSetting twoSideLighting = new BooleanSetting("two-side-lighting", true);
  public final BooleanSetting specularComponents =
      new BooleanSetting("specular-components", true);
  /**
   * Besides needing a restart, its value is copied into the Ardor3D instanced-geometry system
   * property when that property is unset; safe mode disables it.
   */
  public final BooleanSetting optimizeRenderingSpeed =
      new BooleanSetting("optimize-rendering-speed", true);

  // Performance settings
  public final BooleanSetting optimize3DMemory = new BooleanSetting("optimize-3d-memory", true);
  /**
   * Listed in the performance group with the memory and context options.
   */
  public final BooleanSetting save3DRepresentations =
      new BooleanSetting("save-3d-representations", true);
  public final BooleanSetting useSameContext = new BooleanSetting("retain-same-context", true);

  // Antialiasing settings
  public final EnumSetting antialiasing = new EnumSetting("antialiasing",
                                                          Antialiasing.values(),
                                                          Antialiasing.Off);
  public final BooleanSetting linesAntialiasing = new BooleanSetting("line-antialiasing", true);

  // Color settings
  public final ColorSetting backgroundTopColor =
      new ColorSetting("background-top", new Color(0xF5F5F5));
  public final ColorSetting backgroundBottomColor =
      new ColorSetting("background-bottom", new Color(0xCCCCCC));

  // Buffer and memory settings
  public final EnumSetting colorDepth = new EnumSetting("color-depth", Bits.values(), Bits.B24);
  public final EnumSetting depthBuffer = new EnumSetting("depth-buffer", Bits.values(), Bits.B24);
  public final EnumSetting memoryMode = new EnumSetting("memory-mode",
                                                        MemoryMode.values(),
                                                        MemoryMode.VBO);

  // Popup settings
  public final BooleanSetting showComponentInformationIn3D =
      new BooleanSetting("show-info-popup", true);
  /**
   * Its stored value is replaced in the constructor by the XML text read from the 3D popup
   * settings file, or by "" when that file can't be read.
   */
  public final StringSetting infoPopup = new StringSetting("info-popup", "");
  public final IntSetting popupPresentationTime =
      new IntSetting("info-popup-presentation-time", 3, 2, 10, 2, 1);

  // Multiprocessor settings
  public final Processors processors;

  // Markup
  public final StringSetting stampSettings = new StringSetting("markup-stamp-settings", "");
  public final ModelSetting modelSetting = new ModelSetting("markup-coord-settings", null);
  public final DoubleSetting markupTextSizeMin =
      new DoubleSetting("markup-text-size-min", 200.0, 0.0, 10000.0, LengthFormat.class);
  public final DoubleSetting markupTextSizeMax =
      new DoubleSetting("markup-text-size-max", 1000.0, 0.0, 10000.0, LengthFormat.class);
  public final ColorSetting markupTextColor =
      new ColorSetting("markup-text-color", Color.RED);
  public final IntSetting markupLineThickness =
      new IntSetting("markup-line-thickness", 3, 1, 5, 1, 0);

  // Sectioning
  public final BooleanSetting showSectioningLines = new BooleanSetting("sectioning-lines", true);
  public final ColorSetting sectioningLineColor =
      new ColorSetting("sectioning-line-color", Color.YELLOW);
  public final IntSetting sectioningLineThickness =
      new IntSetting("sectioning-line-thickness", 3, 1, 5, 1, 0);

  // Dimension lines
  public final DoubleSetting dimensionTextSizeMin =
      new DoubleSetting("dimension-text-size-min", 20.0, 0.0, 10000.0, LengthFormat.class);
  public final DoubleSetting dimensionTextSizeMax =
      new DoubleSetting("dimension-text-size-max", 1000.0, 0.0, 10000.0, LengthFormat.class);
  public final ColorSetting dimensionTextColor =
      new ColorSetting("dimension-text-color", new Color(0xC000C0));
  public final ColorSetting dimensionLineColor =
      new ColorSetting("dimension-line-color", new Color(0xC000C0));
  public final IntSetting dimensionLineThickness =
      new IntSetting("dimension-line-thickness", 2, 1, 5, 1, 0);
  public final BooleanSetting showDimensionDialog =
      new BooleanSetting("show-dimension-dialog", false);

  // Footprint lines
  public final BooleanSetting showFootprintLines = new BooleanSetting("footprint-lines", true);
  public final ColorSetting footprintLineColor =
      new ColorSetting("footprint-line-color", Color.BLACK);
  public final IntSetting footprintLineTransparency =
      new IntSetting("footprint-line-transparency", 60, 0, 100, 25, 5);
  public final IntSetting footprintLineThickness =
      new IntSetting("footprint-line-thickness", 1, 1, 5, 1, 0);

  // Footprint Drawing
  public final BooleanSetting showDrawings = new BooleanSetting("show-drawings", false);

  // Footprint grid
  public final BooleanSetting showGridLines = new BooleanSetting("grid-lines", true);
  public final ColorSetting gridLineColor = new ColorSetting("grid-line-color", Color.BLACK);
  public final DoubleSetting gridTextSize =
      new DoubleSetting("grid-text-size", 500.0, 0.0, 10000.0, LengthFormat.class);
  public final IntSetting gridLineTransparency =
      new IntSetting("grid-line-transparency", 60, 0, 100, 25, 5);
  public final IntSetting gridLineThickness =
      new IntSetting("grid-line-thickness", 1, 1, 5, 1, 0);
  public final ColorSetting gridTextColor =
      new ColorSetting("grid-text-color", Color.BLACK);

  // Footprint Space info
  public final BooleanSetting showSpaceText = new BooleanSetting("show-space-text", true);
  public final DoubleSetting spaceInfoTextSizeMin =
      new DoubleSetting("space-info-text-size-min", 50.0, 0.0, 10000.0, LengthFormat.class);
  public final DoubleSetting spaceInfoTextSizeMax =
      new DoubleSetting("space-info-text-size-max", 1000.0, 0.0, 10000.0, LengthFormat.class);
  public final ColorSetting textColor = new ColorSetting("space-text-color", Color.BLACK);
  /**
   * The first two rows default to XML property descriptions of a name and a number identification,
   * each with a leading character before the XML declaration; row 3 defaults to "".
   */
  public final StringSetting spaceRow1 = new StringSetting("row1",
    "t<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
    + "<property type=\"IdentificationProperty\">" + "<params name=\"IdentificationType.NAME\" />"
    + "</property>");
  public final StringSetting spaceRow2 = new StringSetting("row2",
    "t<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
    + "<property type=\"IdentificationProperty\">" + "<params name=\"IdentificationType.NUMBER\" />"
    + "</property>");
  public final StringSetting spaceRow3 = new StringSetting("row3", "");

  /**
   * Created lazily by getEngine and kept for the plugin's lifetime; MODEL_CLOSED resets it rather
   * than replacing it.
   */
  private Engine engine;
  private PaintSettingDialog paintSettingDialog = null;
  private MaterialSettingDialog materialSettingDialog = null;
  private ThreeDView threeDView = null;
  /**
   * Lazily created by getGeometryCache, cleared on MODEL_ABOUT_TO_CLOSE and set to null on
   * MODEL_CLOSED so the next request makes a fresh one.
   */
  private GeometryCache geometryCache = null;
  /**
   * Cleaned on exit and when a model closes.
   */
  private final ImageStore imageStore = new ImageStore();

  /**
   * Preferences-backed store keyed by this class; load and save go through it.
   */
  private final Settings settings = new PreferencesSettings(Java3dPlugin.class);
  private final SettingGroup cameraGroup = new SettingGroup("camera");
  private final SettingGroup renderingGroup = new SettingGroup("rendering");
  private final SettingGroup backgroundGroup = new SettingGroup("background");
  private final SettingGroup infoGroup = new SettingGroup("info");
  private final SettingGroup performanceGroup = new SettingGroup("performance");
  private final SettingGroup markupGroup = new SettingGroup("markup");
  private final SettingGroup stampGroup = new SettingGroup("markup-stamp");
  private final SettingGroup coordinateGroup = new SettingGroup("markup-coordinates");
  private final SettingGroup dimensionGroup = new SettingGroup("dimension");
  /**
   * These group keys are capitalized and are shown under the "Settings.Footprint." prefix in the
   * footprint dialog.
   */
  private final SettingGroup lineGroup = new SettingGroup("Line");
  private final SettingGroup drawingGroup = new SettingGroup("Drawing");
  private final SettingGroup gridGroup = new SettingGroup("Grid");
  private final SettingGroup spaceInfoGroup = new SettingGroup("SpaceInfo");
  private final SettingGroup sectioningGroup = new SettingGroup("sectioning");

  /**
   * Order matters: groups are filled and registered before settings.load(), values read after
   * loading, and the change listener added last.
   */
  private Java3dPlugin()
  {
    // Clamped to at least 1, for example 0 reported processors still gives 1.
    int prosesserNumber = Math.max(1, Runtime.getRuntime().availableProcessors());
    processors = new Processors(prosesserNumber);

    // Hidden settings keep their loaded or default values but are not offered in the dialogs.
    safeMode.setHidden(true);
    renderer.setHidden(true);
    colorDepth.setHidden(true);
    depthBuffer.setHidden(true);
    memoryMode.setHidden(true);
    minMovePixels.setHidden(true);
    minStillPixels.setHidden(true);
    specularComponents.setHidden(true);

    // These settings shape the engine when getEngine first builds it, so changes take effect only
    // after a restart.
    antialiasing.setRestartNeeded(true);
    colorDepth.setRestartNeeded(true);
    depthBuffer.setRestartNeeded(true);
    linesAntialiasing.setRestartNeeded(true);
    memoryMode.setRestartNeeded(true);
    optimizeRenderingSpeed.setRestartNeeded(true);
    optimize3DMemory.setRestartNeeded(true);
    renderer.setRestartNeeded(true);
    safeMode.setRestartNeeded(true);
    gpuCulling.setRestartNeeded(true);

    cameraGroup.addSetting(frontClipDistance,
                           backClipDistance,
                           heightOfEyes,
                           fieldOfView,
                           depthBuffer);

    dimensionGroup.addSetting(dimensionTextSizeMin,
                              dimensionTextSizeMax,
                              dimensionTextColor,
                              dimensionLineColor,
                              dimensionLineThickness,
                              showDimensionDialog);
    // Hidden whenever Session.isViewer() returns true, and shown otherwise.
    showDimensionDialog.setHidden(Session.isViewer());

    // The renderer choice is offered only on Windows, the only platform where getEngine can switch
    // to DirectX.
    if (Utils.isWindows)
    {
      renderingGroup.addSetting(renderer);
    }
    renderingGroup.addSetting(safeMode,
                              colorDepth,
                              polygonMode,
                              lightMode,
                              lightIntensity,
                              backFaceCulling,
                              twoSideLighting,
                              specularComponents,
                              defaultTransparency);

    backgroundGroup.addSetting(backgroundTopColor, backgroundBottomColor);

    markupGroup.addSetting(markupTextSizeMin,
                           markupTextSizeMax,
                           markupTextColor,
                           markupLineThickness);

    stampGroup.addSetting(stampSettings);

    coordinateGroup.addSetting(modelSetting);

    sectioningGroup.addSetting(showSectioningLines,
                               sectioningLineColor,
                               sectioningLineThickness);
    // Parent–child links tie the children to the parent checkbox in the settings UI.
    showSectioningLines.addChildSettings(sectioningLineColor, sectioningLineThickness);

    infoGroup.addSetting(showComponentInformationIn3D, infoPopup, popupPresentationTime);
    showComponentInformationIn3D.addChildSettings(infoPopup, popupPresentationTime);
    performanceGroup.addSetting(antialiasing,
                                linesAntialiasing,
                                gpuCulling,
                                minMovePixels,
                                minStillPixels,
                                maxMoveComponents,
                                maxStillComponents,
                                memoryMode,
                                optimizeRenderingSpeed,
                                optimize3DMemory,
                                save3DRepresentations,
                                useSameContext);

    lineGroup.addSetting(showFootprintLines,
                         footprintLineColor,
                         footprintLineThickness,
                         footprintLineTransparency);
    showFootprintLines.addChildSettings(footprintLineColor,
                                        footprintLineThickness,
                                        footprintLineTransparency);

    drawingGroup.addSetting(showDrawings);

    gridGroup.addSetting(showGridLines,
                         gridTextSize,
                         gridTextColor,
                         gridLineColor,
                         gridLineThickness,
                         gridLineTransparency);
    showGridLines.addChildSettings(gridTextSize,
                                   gridTextColor,
                                   gridLineColor,
                                   gridLineThickness,
                                   gridLineTransparency);

    spaceInfoGroup.addSetting(showSpaceText,
                              spaceInfoTextSizeMin,
                              spaceInfoTextSizeMax,
                              textColor,
                              spaceRow1,
                              spaceRow2,
                              spaceRow3);
    showSpaceText.addChildSettings(spaceInfoTextSizeMin,
                                   spaceInfoTextSizeMax,
                                   textColor,
                                   spaceRow1,
                                   spaceRow2,
                                   spaceRow3);

    // The stamp and coordinate groups are not in this list; stampSettings gets its value from a
    // file below instead of through load().
    settings.addSettingGroup(renderingGroup,
                             cameraGroup,
                             dimensionGroup,
                             backgroundGroup,
                             markupGroup,
                             sectioningGroup,
                             infoGroup,
                             performanceGroup,
                             spaceInfoGroup,
                             gridGroup,
                             lineGroup,
                             drawingGroup);
    // Reads stored values into every setting of the registered groups; code below this line sees
    // the loaded values.
    settings.load();
    // Pushes the loaded eye height into navigation once; later edits reach it only through other
    // listeners.
    NavigationBehaviorAction.setEyeHeight(heightOfEyes.getValue());

    // Maps the 0–100 percent setting to a 0–1 fraction, for example the default 85 gives 0.85f.
    MaterialInfo.DEFAULT_TRANSPARENCY = 0.01f * defaultTransparency.getValue();
    // Overwrites the loaded popup setting with the file's XML text; an unreadable or missing file
    // sets it to "".
    infoPopup.setValue(readInfoPopupSettings(get3DSettingsFileName(), "3D_popup_directory"));
    stampSettings.setValue(readInfoPopupSettings(getStampSettingsFileName(),
                                                 "stamp_tool_directory"));

    // Registered after the file-based assignments above, so those happen before this plugin
    // listens for changes.
    settings.addSettingChangeListener(this);

    // The theme background is applied once the application starts, since the theme and frame come
    // from the running application.
    Application.addStartRunnable(new Runnable()
    {
      @Override
      public void run()
      {
        setThemeBackground();
      }
    });
  }

  /**
   * Looks up the folder stored under key, falling back to the application settings folder when
   * that path is empty, missing or unreadable. The named file in that folder is parsed as XML and
   * serialized back to a string. Returns "" when no folder or readable file is found, and also
   * when parsing fails, after printing the stack trace.
   */
  String readInfoPopupSettings(String fileName, String key)
  {
    String path = ApplicationPaths.getPath(key, null);
    File settingsFolder = null;
    String setting = "";
    if (path != null && path.length() > 0)
    {
      settingsFolder = new File(path);
    }
    // Covers a null or empty path as well as a folder that no longer exists or can't be read.
    if (settingsFolder == null || !settingsFolder.exists() || !settingsFolder.canRead())
    {
      settingsFolder = Application.getSettingsFolder();
    }
    if (settingsFolder != null)
    {
      File file = new File(settingsFolder, fileName);
      if (file != null && file.exists() && file.canRead())
      {
        BufferedReader reader = null;
        try
        {
          SAXBuilder builder = new SAXBuilder();
          // Do not resolve external entities from the settings file
          builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
          builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          Document doc = builder.build(file);
          XMLOutputter outputter = new XMLOutputter();
          // The returned text is JDOM's re-serialized form of the document, not the file's raw
          // bytes.
          setting = outputter.outputString(doc);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (reader != null)
          {
            try
            {
              reader.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
          }
        }
      }
    }
    return setting;
  }

  /**
   * Builds the engine on first call and returns the same object afterwards. The Ardor3D engine is
   * used unless the "safemode" system property is true, the safe-mode setting is on, or the
   * renderer is not OpenGL; otherwise the Java3D engine runs in safe mode. Either class is loaded
   * by name, so any Throwable during loading or construction is caught and leads to an error
   * dialog and a StubEngine.
   */
  public Engine getEngine()
  {
    if (engine == null)
    {
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

      // Boolean.getBoolean is true only when the system property "safemode" equals "true",
      // ignoring case.
      boolean forceSafeMode = Boolean.getBoolean("safemode");
      if (!forceSafeMode
          && safeMode.getValue() == false
          && renderer.getValue() == Renderer.OpenGL)
      {
        // Each property is set only when unset, so a value given on the command line wins over the
        // setting.
        if (System.getProperty("ardor3d.enableInstancedGeometrySupport") == null)
        {
          System.setProperty("ardor3d.enableInstancedGeometrySupport",
                             optimizeRenderingSpeed.getValue() ? "true" : "false");
        }
        if (System.getProperty("ardor3d.useMultipleContexts") == null)
        {
          System.setProperty("ardor3d.useMultipleContexts", "true");
        }

        try
        {
          // Loaded reflectively through the context class loader so that a missing class or
          // library fails here, inside the catch, instead of when this class loads.
          Class<?> ardor3dClass = classLoader.loadClass(
            "com.renlerex.saf.plugins.java3dplugin.ardor3d.Ardor3dEngine");
          engine = (Engine) ardor3dClass.newInstance();
          System.out.println("Initialized 3D in normal mode (OpenGL)");
        }
        catch (Throwable e)
        {
          e.printStackTrace();
          System.err.println("Cannot initialize 3D in normal mode (OpenGL)");
        }
      }
      else
      {
        // Sectioning settings are disabled in every safe-mode case, DirectX or not.
        String api = "OpenGL";
        boolean forceDirectX = Boolean.getBoolean("directx");
        showSectioningLines.setEnabled(false);
        sectioningLineColor.setEnabled(false);
        sectioningLineThickness.setEnabled(false);
        // DirectX
        if (Utils.isWindows && (forceDirectX || renderer.getValue() == Renderer.DirectX))
        {
          System.setProperty("j3d.rend", "d3d");
          api = "DirectX";
          markupLineThickness.setEnabled(false);
          dimensionLineThickness.setEnabled(false);
          footprintLineThickness.setEnabled(false);
          gridLineThickness.setEnabled(false);
          twoSideLighting.setEnabled(false);
        }

        optimizeRenderingSpeed.setEnabled(false);

        // Java3D system properties
        if (System.getProperty("j3d.docompaction") == null)
        {
          System.setProperty("j3d.docompaction", "false");
        }
        if (System.getProperty("j3d.optimizeForSpace") == null)
        {
          System.setProperty("j3d.optimizeForSpace", "true");
        }
        if (System.getProperty("j3d.releaseBoundingBoxMemory") == null)
        {
          System.setProperty("j3d.releaseBoundingBoxMemory", "true");
        }
        try
        {
          Class<?> java3dClass = classLoader.loadClass(
            "com.renlerex.saf.plugins.java3dplugin.java3d.Java3dEngine");
          engine = (Engine) java3dClass.newInstance();
          System.out.println("Initialized 3D in safe mode (" + api + ")");
        }
        catch (Throwable e)
        {
          e.printStackTrace();
          System.err.println("Cannot initialize 3D in safe mode (" + api + ")");
        }
      }

      // Reached when either reflective creation failed; the stub keeps callers of getEngine from
      // receiving null.
      if (engine == null)
      {
        Object message = Java3dPlugin.getResources(Java3dPlugin.class).getString(
          "EngineError.MESSAGE");
        String title = Java3dPlugin.getResources(Java3dPlugin.class).getString("EngineError.TITLE");
        JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
                                      message,
                                      title,
                                      JOptionPane.ERROR_MESSAGE);
        engine = new StubEngine();
      }
      else
      {
        // Only a real engine listens to setting changes; the stub is not registered.
        settings.addSettingChangeListener(engine);
      }
    }
    return engine;
  }

  /**
   * Goes through getThreeDView, so it creates the view if it doesn't exist yet.
   */
  public CanvasPanel getCanvasPanel()
  {
    return getThreeDView().getCanvasPanel();
  }

  /**
   * Canvas and camera getters return null when the view has no canvas panel.
   */
  public Canvas getCanvas()
  {
    CanvasPanel panel = getCanvasPanel();
    return panel != null ? panel.getCanvas() : null;
  }

  public Camera getCamera()
  {
    CanvasPanel panel = getCanvasPanel();
    return panel != null ? panel.getCamera() : null;
  }

  public void startRendering()
  {
    CanvasPanel panel = getCanvasPanel();
    if (panel != null)
    {
      panel.startRenderer();
    }
  }

  public void stopRendering()
  {
    CanvasPanel panel = getCanvasPanel();
    if (panel != null)
    {
      panel.stopRenderer();
    }
  }

  /**
   * Reports false when no canvas panel exists, so "no panel" reads as not stopped.
   */
  public boolean isRenderingStopped()
  {
    CanvasPanel panel = getCanvasPanel();
    if (panel != null)
    {
      return panel.isStopped();
    }
    return false;
  }

  /**
   * Builds the 3D settings action once, tied to the view's unique id; creating it also creates the
   * view.
   */
  public ShowSettingsAction getShow3DSettingsAction()
  {
    if (show3DSettingsAction == null)
    {
      final ResourceBundle res = getResources();
      String id = getThreeDView().getUniqueId();
      show3DSettingsAction = new ShowSettingsAction(this, "ShowSettingsAction.3D", res, 0, id)
      {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;

        // Builds fresh panel objects on every call: rendering, camera, background, info popup and
        // performance, in that order. The info popup panel is given the 3D popup file name that
        // the constructor reads from.
        @Override
        public PluginSettingsPanel[] getSettingsPanels()
        {
          return new PluginSettingsPanel[] {
            new SettingsPanel(renderingGroup, res, SETTINGS_PREFIX),
            new SettingsPanel(cameraGroup, res, SETTINGS_PREFIX),
            new SettingsPanel(backgroundGroup, res, SETTINGS_PREFIX),
            new InfoPopupSettingPanel(infoGroup,
                                      res,
                                      SETTINGS_PREFIX,
                                      Java3dPlugin.get3DSettingsFileName()),
            new SettingsPanel(performanceGroup, res, SETTINGS_PREFIX) };
        }
      };
    }
    return show3DSettingsAction;
  }

  /**
   * Same lazy pattern for the dimension dialog, with a single panel for the dimension group.
   */
  public ShowSettingsAction getShowDimensionSettingsAction()
  {
    if (showDimensionSettingsAction == null)
    {
      final ResourceBundle res = getResources();
      String id = getThreeDView().getUniqueId();
      showDimensionSettingsAction = new ShowSettingsAction(this,
                                                           "ShowSettingsAction.Dimension",
                                                           res,
                                                           0,
                                                           id)
      {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public PluginSettingsPanel[] getSettingsPanels()
        {
          return new PluginSettingsPanel[] {
            new SettingsPanel(dimensionGroup, res, SETTINGS_PREFIX) };
        }
      };
    }
    return showDimensionSettingsAction;
  }

  /**
   * The markup dialog combines the markup group, the stamp group backed by the stamp settings
   * file, and the coordinate group.
   */
  public ShowSettingsAction getShowMarkupSettingsAction()
  {
    if (showMarkupSettingsAction == null)
    {
      final ResourceBundle res = getResources();
      String id = getThreeDView().getUniqueId();
      showMarkupSettingsAction = new ShowSettingsAction(this, "ShowSettingsAction.Markup", res, 0,
                                                        id)
      {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public PluginSettingsPanel[] getSettingsPanels()
        {
          return new PluginSettingsPanel[] {
            new SettingsPanel(markupGroup, res, SETTINGS_PREFIX),
            new InfoPopupSettingPanel(stampGroup,
                                      res,
                                      SETTINGS_PREFIX,
                                      Java3dPlugin.getStampSettingsFileName()),
            new CoordinateSettingsPanel(coordinateGroup, res, SETTINGS_PREFIX) };
        }
      };
    }
    return showMarkupSettingsAction;
  }

  /**
   * Builds the sectioning dialog action once, with one panel for the sectioning group.
   */
  public ShowSettingsAction getShowSectioiningAction()
  {
    if (showSectioningSettingAction == null)
    {
      final ResourceBundle res = getResources();
      String id = getThreeDView().getUniqueId();
      showSectioningSettingAction = new ShowSettingsAction(this,
                                                           "ShowSettingsAction.Sectioning",
                                                           res,
                                                           0,
                                                           id)
      {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public PluginSettingsPanel[] getSettingsPanels()
        {
          return new PluginSettingsPanel[] {
            new SettingsPanel(sectioningGroup, res, SETTINGS_PREFIX) };
        }
      };
    }
    return showSectioningSettingAction;
  }

  /**
   * Footprint panels use resource keys under "Settings.Footprint.", for example a Grid group key
   * resolves under that prefix.
   */
  public ShowSettingsAction getShowFootprintSettings()
  {
    if (showFootprintSettingsAction == null)
    {
      final ResourceBundle res = getResources();
      final String resPrefix = SETTINGS_PREFIX + "Footprint.";
      String id = getThreeDView().getUniqueId();
      showFootprintSettingsAction = new ShowSettingsAction(this,
                                                           "ShowSettingsAction.Footprint",
                                                           res,
                                                           0,
                                                           id)
      {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public PluginSettingsPanel[] getSettingsPanels()
        {
          return new PluginSettingsPanel[] {
            new SpaceInfoSettingPanel(spaceInfoGroup, res, resPrefix),
            new SettingsPanel(gridGroup, res, resPrefix),
            new SettingsPanel(lineGroup, res, resPrefix),
            new SettingsPanel(drawingGroup, res, resPrefix) };
        }
      };
    }
    return showFootprintSettingsAction;
  }

  /**
   * Returns all five dialog actions, creating any that don't exist yet along with the view.
   */
  @Override
  public ShowSettingsAction[] getShowSettingsActions()
  {
    return new ShowSettingsAction[] { getShow3DSettingsAction(), getShowDimensionSettingsAction(),
      getShowMarkupSettingsAction(), getShowSectioiningAction(), getShowFootprintSettings() };
  }

  /**
   * Loads the plugin's bundle for the requested locale using the standard ResourceBundle fallback
   * rules.
   */
  @Override
  public ResourceBundle initResources(Locale currentLocale)
  {
    return ResourceBundle.getBundle("com.renlerex.saf.plugins.java3dplugin.res.Java3dPlugin",
                                    currentLocale);
  }

  /**
   * The engine check comes first so exiting without an engine never reaches getCanvasPanel; with
   * one, the frame holding the canvas is hidden.
   */
  @Override
  public void exit() throws PlugInExitException
  {
    imageStore.clean();
    if (engine != null && getCanvasPanel() != null)
    {
      JOptionPane.getFrameForComponent(getCanvasPanel()).setVisible(false);
    }
  }

  private JSONMessageProcessor jsonMessageProcessor = null;
  private FootprintsControlPanel controlPanel;

  /**
   * Import-end and model-open events register the message processor and refresh the coordinate
   * setting. About-to-close clears the geometry cache and stops navigation map initialization;
   * closed removes the footprint panel and resets the engine and stores. Every event, handled or
   * not, is then passed on to the view.
   */
  @Override
  public void update(PluginStateChangedEvent event)
  {
    if (event instanceof CadPluginStateChangedEvent)
    {
      CadPluginStateChangedEvent cadEvent = (CadPluginStateChangedEvent) event;
      if (cadEvent.getType() == CadPluginStateEventTypes.IMPORT_ENDED)
      {
        setMessageProcessor();
        modelSetting.update();
      }
    }
    else if (event instanceof ModelHandlingPluginStateChangedEvent
             && event.getPlugin() instanceof ProductModelHandlingPlugin)
    {
      ModelHandlingPluginStateChangedEvent<?> mhpe = (ModelHandlingPluginStateChangedEvent<?>) event;
      if (ModelHandlingPluginStateEventTypes.MODEL_OPENED == mhpe.getType())
      {
        setMessageProcessor();
        modelSetting.update();
      }
      else if (ModelHandlingPluginStateEventTypes.MODEL_ABOUT_TO_CLOSE == mhpe.getType())
      {
        if (geometryCache != null)
        {
          geometryCache.clear();
        }
        // Goes through getSceneModel, which creates the engine if it doesn't exist yet.
        getSceneModel().getNavigationMap().stopInitializing();
      }
      else if (mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
      {
        // Remove control panel
        FootprintsControlPanel controlPanel = getFootprintControlPanel();
        Container controlPanelParent = controlPanel.getParent();
        if (controlPanelParent != null)
        {
          controlPanelParent.remove(controlPanel);
        }

        // Rendering stops before the engine reset so the renderer isn't drawing while the scene is
        // cleared.
        stopRendering();
        // Dropping the cache here makes getGeometryCache build a new one for the next model.
        geometryCache = null;
        getEngine().reset();
        imageStore.clean();
      }
    }
    getThreeDView().update(event);
  }

  /**
   * Set only by getFootprintControlPanel; resetFootprintToggles needs it to be non-null.
   */
  private AbstractToggleAction[] toggles = null;

  /**
   * Builds the control panel and toggle array once from the current footprint and drawing nodes;
   * the toggles are space infos, grids, footprints, drawing and lock, in that order. Later calls
   * return the cached panel even if the scene model now holds other nodes.
   */
  public FootprintsControlPanel getFootprintControlPanel()
  {
    FootprintNode fpNode = getSceneModel().getFootPrintNode();
    DrawingNode drNode = getSceneModel().getDrawingNode();
    if (controlPanel == null || toggles == null)
    {
      toggles = new AbstractToggleAction[] { fpNode.getToggleSpaceInfosAction(),
        fpNode.getToggleGridsAction(), fpNode.getToggleFootprintsAction(),
        drNode.getToggleDrawingAction(), fpNode.getLockFootprintsAction() };
      controlPanel = new FootprintsControlPanel(toggles,
                                                fpNode.getBottomRangeModel(),
                                                fpNode.getTopRangeModel());
    }
    return controlPanel;
  }

  /**
   * Requires getFootprintControlPanel to have run so that toggles is set. Toggles are disabled
   * while the nodes reset and re-enabled afterwards.
   */
  public void resetFootprintToggles(boolean setRendering)
  {
    for (AbstractToggleAction t : toggles)
    {
      t.setEnabled(false);
    }
    getSceneModel().getFootPrintNode().resetToggles(setRendering);
    getSceneModel().getDrawingNode().resetToggles();
    for (AbstractToggleAction t : toggles)
    {
      t.setEnabled(true);
    }
  }

  /**
   * Registers the JSON processor at most once; if no receiver exists yet, a later import or
   * model-open event tries again.
   */
  private void setMessageProcessor()
  {
    MessageReceiver messageReceiver = Application.getApplication().getMessageReceiver();
    if (messageReceiver != null && jsonMessageProcessor == null)
    {
      jsonMessageProcessor = new JSONMessageProcessor();
      messageReceiver.addMessageListener(jsonMessageProcessor);
    }
  }

  /**
   * The dialog is created once with the main frame as owner but re-centered on that frame every
   * time it is requested.
   */
  public MaterialSettingDialog getMaterialSettingDialog()
  {
    if (materialSettingDialog == null)
    {
      materialSettingDialog = new MaterialSettingDialog(Application.getApplication().getFrame());
    }
    Ui.centerInContainer(materialSettingDialog, Application.getApplication().getFrame());
    return materialSettingDialog;
  }

  public PaintSettingDialog getPaintSettingDialog()
  {
    if (paintSettingDialog == null)
    {
      paintSettingDialog = new PaintSettingDialog(Application.getApplication().getFrame());
    }
    Ui.centerInContainer(paintSettingDialog, Application.getApplication().getFrame());
    return paintSettingDialog;
  }

  /**
   * Creates the engine if needed; with the stub engine this returns whatever the stub provides.
   */
  public SceneModel getSceneModel()
  {
    return getEngine().getSceneModel();
  }

  /**
   * Does nothing unless both the engine and its scene model are the Ardor3D kinds. The view is
   * initialized with the scene model and the engine's view updater before the engine starts
   * tracking it.
   */
  public void addView(Ardor3dUpdatable view)
  {
    Engine currentEngine = getEngine();
    if (getSceneModel() instanceof Ardor3dSceneModel && currentEngine instanceof Ardor3dEngine)
    {
      Ardor3dEngine ardor3dEngine = (Ardor3dEngine) currentEngine;
      Ardor3dSceneModel asm = (Ardor3dSceneModel) getSceneModel();
      view.init(asm, ardor3dEngine.getViewUpdater());
      ardor3dEngine.addView(view);
    }
  }

  public ImageStore getImageStore()
  {
    return imageStore;
  }

  /**
   * Lazily recreated after MODEL_CLOSED set it to null.
   */
  public GeometryCache getGeometryCache()
  {
    if (geometryCache == null)
    {
      geometryCache = new GeometryCache();
    }

    return geometryCache;
  }

  /**
   * Created once and given this plugin; most accessors above reach the view through here.
   */
  public ThreeDView getThreeDView()
  {
    if (threeDView == null)
    {
      threeDView = new ThreeDView(this);
    }
    return threeDView;
  }

  /**
   * Creating the icon goes through the view, so asking for it creates the view.
   */
  @Override
  public Icon getIcon()
  {
    return getThreeDView().getIcon();
  }

  @Override
  public boolean hasSettingsPanels()
  {
    return true;
  }

  /**
   * Package-level access to the settings store.
   */
  Settings getSettings()
  {
    return settings;
  }

  /**
   * Copies both background colors into the application theme and repaints the main frame so the
   * new gradient shows at once.
   */
  private void setThemeBackground()
  {
    ApplicationTheme theme = Application.getApplication().getApplicationTheme();
    theme.setPanelTopColor(backgroundTopColor.getValue());
    theme.setPanelBottomColor(backgroundBottomColor.getValue());
    Application.getApplication().getFrame().repaint();
  }

  //
  // SettingChangeListener
  //

  @Override
  public void valueCommited(Setting setting)
  {
    if (setting == backgroundTopColor || setting == backgroundBottomColor)
    {
      setThemeBackground();
    }
    settings.save(setting);
  }

  /**
   * Edits in progress are not saved; only committed values are.
   */
  @Override
  public void valueEdited(Setting setting)
  {
  }

  @Override
  public void valueReseted(Setting setting)
  {
  }

  /**
   * File name read by the constructor for the info popup and passed to the info panel of the 3D
   * dialog.
   */
  public static String get3DSettingsFileName()
  {
    return "3DInfoPopupSettings.xml";
  }

  /**
   * File name read for the stamp tool settings and used by the stamp panel of the markup dialog.
   */
  private static String getStampSettingsFileName()
  {
    return "StampToolSettings.xml";
  }

}
