/*
 * Plugs DWG import into the CAD plugin framework and keeps an ordered list of per-application
 * import settings. A single lazily created instance asks DwgSupport for the native library. When
 * that returns null, the import action, the settings panels and the version text fall back to
 * their unavailable forms. The settings list is loaded when the settings panel is first requested,
 * merging the user's settings file with bundled defaults. It is written back as XML whenever it is
 * replaced or getApplicationSetting records a new CAD application name.
 */
package com.renlerex.saf.plugins.dwgplugin;

import com.renlerex.icons.Icons;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.cadplugin.CadPlugin;
import com.renlerex.saf.plugins.dwgplugin.actions.DwgImportAction;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationName;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationNameAndSetting;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationSetting;
import com.renlerex.saf.plugins.dwgplugin.ui.DWGPluginSettingsPanel;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

@SuppressWarnings( { "JniMissingFunction", "JniUnresolvedLinking" })
public final class DwgPlugin extends CadPlugin
{
    // Settings file name, resolved inside Application.getSettingsFolder() by both the reader and
    // the writer.
    private static final String DWG_SETTINGS_FILE = "DwgSettings.xml";

    // Cleared by exit, so the next getInstance call builds a fresh plugin and tries to load native
    // support again.
    private static DwgPlugin INSTANCE = null;
    private final DwgImportAction dwgImportAction;
    private final DwgSupport dwgSupport;
    // Ordered pairs of application name and setting; lookup returns the first match, so order
    // decides which entry wins. Empty until getApplicationSettingMap fills it or
    // setApplicationSettingMap replaces it.
    private Vector<DwgApplicationNameAndSetting> applicatioNameAndSettings = new Vector<DwgApplicationNameAndSetting>();

    private final DataSourceRequirementSolutionMap reqMap = new DataSourceRequirementSolutionMap();

    public static DwgPlugin getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new DwgPlugin();
        }
        return INSTANCE;
    }

    private DwgPlugin()
    {
        DwgResult result = new DwgResult();
        // DwgSupport returns null when the native library cannot be loaded or initialized; the
        // result describing why is not kept here.
        this.dwgSupport = DwgSupport.getInstance(result);
        // Without native support the action stays null, which is why update checks isAvailable
        // before using it.
        this.dwgImportAction = (dwgSupport == null) ? null : new DwgImportAction(this);
        // The .dwg icon is registered for the open dialog even when native support is missing.
        SafOpenDialog.registerIcon(ResourceType.Model.name(), ".dwg", Icons.getIcon("/icons/file/dwg_16x16.png"));
    }

    /*
     * Public methods
     */

    public String getName()
    {
        ResourceBundle res = DefaultPlugIn.getResources(DwgPlugin.class);
        return res.getString("DwgPlugin.Name");
    }

    public String getVersionNumber()
    {
        // With no native support, the localized NOT_SUPPORTED description is returned in place of
        // a version number.
        String version = new String(dwgSupport == null ? new DwgResult().set(DwgResult.NOT_SUPPORTED).toString() : dwgSupport.getLibraryVersion());
        return version;
    }

    public boolean isAvailable()
    {
        return dwgSupport != null;
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.dwgplugin.res.DwgPlugin", currentLocale);
    }

    @Override
    public void exit() throws PlugInExitException
    {
        INSTANCE = null;
    }

    @Override
    public void update(PluginStateChangedEvent event)
    {
        if (isAvailable()) {
            getImportDwgAction().reactToPluginEvent(event);
        }
    }

    /**
     * @return Data source requirement solution map handled by this plugin
     */
    public DataSourceRequirementSolutionMap getDataSourceRequirementSolutionMap()
    {
        return reqMap;
    }

    /**
     * This method returns the action that can be used to import a DWG file.
     */
    public DwgImportAction getImportDwgAction()
    {
        return dwgImportAction;
    }

    /**
     * This method returns the panels that are available for setting the options
     * of the Dwg handler.
     */
    @Override
    public PluginSettingsPanel[] getSettingsPanels()
    {
        if (isAvailable()) {
            // The panel is given this plugin's own vector, which is loaded first if it is still
            // empty.
            return new PluginSettingsPanel[] { new DWGPluginSettingsPanel(
                    getApplicationSettingMap()) };
        }
        return new PluginSettingsPanel[0];
    }

    private Vector<DwgApplicationNameAndSetting> getApplicationSettingMap()
    {
        // Loads only while the list is empty; once filled, the same contents are reused until the
        // list is replaced.
        if (applicatioNameAndSettings.isEmpty()) {
            Vector<DwgApplicationNameAndSetting> map = deserializeApplicationSettingMap();
            if (!map.isEmpty()) {
                applicatioNameAndSettings.addAll(map);
            } else {
                applicatioNameAndSettings.add(new DwgApplicationNameAndSetting(
                        DwgApplicationName.GENERAL_APPLICATION,
                        new DwgApplicationSetting()));
            }
        }
        return applicatioNameAndSettings;
    }

    public void setApplicationSettingMap(
            Vector<DwgApplicationNameAndSetting> applicationSettingMap)
    {
        // Keeps the caller's vector itself and writes it to the settings file at once.
        this.applicatioNameAndSettings = applicationSettingMap;
        serializeApplicationSettingMap();
    }

    // Builds the list from two sources: the user's settings file first, then the bundled default
    // resource. Default entries are dropped when an equal pair, by the pair class's equals,
    // already came from the file. Read errors are printed and leave that source empty. If both
    // sources yield nothing, a GENERAL_APPLICATION entry with getDefaultApplicationSettings is
    // added, so the result is never empty.
    private Vector<DwgApplicationNameAndSetting> deserializeApplicationSettingMap()
    {
        Vector<DwgApplicationNameAndSetting> mappings = new Vector<DwgApplicationNameAndSetting>();
        Vector<DwgApplicationNameAndSetting> mappingsStream = new Vector<DwgApplicationNameAndSetting>();
        File settingsFolder = Application.getSettingsFolder();
        File dwgSettingsFile = new File(settingsFolder, DWG_SETTINGS_FILE);

        // A missing or unreadable file is skipped without a message, and only the defaults are
        // used.
        if (dwgSettingsFile.exists() && dwgSettingsFile.canRead()) {
            try {
                FileInputStream is = new FileInputStream(dwgSettingsFile);
                readMappings(is, mappings);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            //Adding the default settings from the resource file
            String resName = "/com/renlerex/saf/plugins/dwgplugin/res/" + getString("DwgSettings");
            // getResourceAsStream yields null for an absent resource; readMappings ignores null,
            // and the exception from closing it is caught and printed below.
            InputStream is = DwgPlugin.class.getResourceAsStream(resName);
            readMappings(is, mappingsStream);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mappingsStream.removeAll(mappings);
        // This is to ensure that the settings in the setting file are used before the defaults.
        // mappingStream contains only mappings which are not existing in mappings 
        mappingsStream.removeAll(mappings);
        mappings.addAll(mappingsStream);

        if (mappings.isEmpty()) {
            //Adding a default application
            DwgApplicationSetting defaults = DwgApplicationSetting.getDefaultApplicationSettings();
            mappings.add(new DwgApplicationNameAndSetting(
                    DwgApplicationName.GENERAL_APPLICATION,
                    defaults));
        }
        return mappings;
    }

    // Appends one pair per child element of the root, in document order, to the given vector; a
    // null stream adds nothing. A parse error is printed, and pairs added before it stay in the
    // vector.
    private void readMappings(InputStream is,
            Vector<DwgApplicationNameAndSetting> mappings)
    {
        if (is != null) {
            try {
                SAXBuilder builder = new SAXBuilder();
                // Do not resolve external entities in the settings files
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document document = builder.build(is);
                Element root = document.getRootElement();
                @SuppressWarnings("unchecked")
                List<Element> children = root.getChildren();
                for (Iterator<Element> iter = children.iterator(); iter.hasNext();) {
                    Element element = iter.next();
                    String name = element.getAttributeValue("Name");
                    // Boolean.valueOf is true only for the text true in any letter case, and a
                    // missing isGeneral attribute reads as false, making the entry a named
                    // application. Example: isGeneral="TRUE" gives GENERAL_APPLICATION, and the
                    // Name attribute is ignored.
                    Boolean isGeneral = Boolean.valueOf(element.getAttributeValue("isGeneral"));
                    DwgApplicationName dwgApp = isGeneral ? DwgApplicationName.GENERAL_APPLICATION : new DwgApplicationName(name);
                    // The Settings child element is handed to the setting constructor as it is.
                    DwgApplicationSetting setting = new DwgApplicationSetting(
                            element.getChild("Settings"));
                    mappings.add(new DwgApplicationNameAndSetting(dwgApp, setting));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Rewrites the whole settings file from the current list, in list order, using the same
    // Application, Name, isGeneral and Settings layout that readMappings parses. An existing file
    // is overwritten, and write failures are only printed.
    private void serializeApplicationSettingMap()
    {
        File settingsFolder = Application.getSettingsFolder();
        File dwgSettingsFile = new File(settingsFolder, DWG_SETTINGS_FILE);

        Element root = new SafElement("DwgSettings");
        for (Iterator<DwgApplicationNameAndSetting> iter =
                applicatioNameAndSettings.iterator(); iter.hasNext();) {
            DwgApplicationNameAndSetting nameAndSetting = iter.next();
            Element application = new SafElement("Application");
            root.addContent(application);
            DwgApplicationName name = nameAndSetting.getName();
            application.setAttribute("Name", name.toString());
            application.setAttribute("isGeneral", Boolean.toString(name.isGeneral()));
            DwgApplicationSetting setting = nameAndSetting.getSetting();
            application.addContent(setting.getElement());
        }

        // Try-with-resources closes the file stream even when output fails.
        try (FileOutputStream fileStream = new FileOutputStream(dwgSettingsFile)) {
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            Document doc = new Document(root);
            outputter.output(doc, new BufferedOutputStream(fileStream));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Walks the list in order and returns the setting of the first entry whose name passes
    // Operators.CONTAINS against cadName, so earlier entries take priority. With no match it
    // returns the setting of the last general entry seen. If the list holds no general entry, as
    // while it is still unloaded, it returns null.
    public DwgApplicationSetting getApplicationSetting(String cadName)
    {
        DwgApplicationSetting general = null;
        for (Iterator<DwgApplicationNameAndSetting> iter =
                applicatioNameAndSettings.iterator(); iter.hasNext();) {
            DwgApplicationNameAndSetting nameAndSetting = iter.next();
            DwgApplicationName name = nameAndSetting.getName();
            if (Operators.CONTAINS.accept(cadName, name.toString())) {
                return nameAndSetting.getSetting();
            }
            if (name.isGeneral()) {
                general = nameAndSetting.getSetting();
            }
        }

        // An unmatched name that is non-empty and not undefined, in any letter case, is stored as
        // a new entry sharing the same general setting object, and the file is rewritten. Example:
        // with only a general entry and cadName "Foo", the list grows to two entries and the
        // general setting is returned.
        if (general != null && cadName != null && cadName.length() > 0
                && !"undefined".equalsIgnoreCase(cadName)) {
            //Add current cadName as new mapping
            DwgApplicationNameAndSetting n = new DwgApplicationNameAndSetting(
                    new DwgApplicationName(cadName), general);
            applicatioNameAndSettings.add(n);
            serializeApplicationSettingMap();
        }
        return general;
    }

    @Override
    public Icon getIcon()
    {
        return Icons.getIcon("/icons/file/dwg_16x16.png");
    }

    @Override
    public boolean hasSettingsPanels()
    {
        // Matches getSettingsPanels, which returns an empty array when native support did not
        // load.
        return isAvailable();
    }
}
