package com.renlerex.saf.plugins.reportsettingplugin;

import com.lowagie.text.FontFactory;
import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.plugins.reportsettingplugin.ui.ReportSettingPanel;

import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The plug-in holding the report font and character set settings. */
public final class ReportSettingPlugin
extends DefaultPlugIn
{
    private static final Logger LOG = LoggerFactory.getLogger(ReportSettingPlugin.class);

    private String font = null;
    private static ReportSettingPlugin plugin = null;
    private ShowSettingsAction showSettingsAction = null;
	private String[] fontNames = null;
	private String characterSet = null;


    /** this package's preferences */
    private final Preferences userPref = Preferences.userNodeForPackage(ReportSettingPlugin.class);

    public Preferences getUserPref()
    {
        return userPref;
    }

    /** Singleton pattern: the constructor is private. */
    private ReportSettingPlugin ()
    {
        loadSettings();
    }

    public void setFontName(String font)
    {
        this.font = font;
    }

    public String getFontName()
    {
        return font;
    }

    public String getCharacterSet()
    {
        return characterSet;
    }

    public void setCharacterSet(String characterSet)
    {
        this.characterSet = characterSet;
    }

    @Override
    public void exit() throws PlugInExitException
    {

    }

    @Override
    public void update(PluginStateChangedEvent event)
    {
      
    }

    @Override
    public ResourceBundle initResources(Locale locale)
    {
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.reportsettingplugin.res.ReportSettingPlugin",
                locale);
    }

    public void saveSettings()
    {
        // Preferences.put throws NullPointerException for a null value, so font and characterSet
        // must be non-null before saving.
        userPref.put("ReportFont", font);
        userPref.put("charset", characterSet);
    }

    @Override
    public Icon getIcon()
    {
        return Icons.getIcon("/icons/menu/write_report_16x16.png");
    }

    /**
     * Get the registered font names.
     * 
     * @return a string array containing the font names
     */
    public String[] getRegisteredFontNames() {
        // The scan runs once and its result is cached, including an empty result, so directories
        // are never rescanned.
        if (fontNames == null) {
            if (FontFactory.registerDirectories() > 0) {
                Set<String> fontSet = FontFactory.getRegisteredFonts();
                fontNames = fontSet.toArray(new String[fontSet.size()]);
                Arrays.sort(fontNames);

                LOG.info(fontNames.length + " Fonts Registered.");
            } else {
                fontNames = new String[0];

                LOG.info("No Fonts Registered.");
            }
        }

        return fontNames;
    }

    /**
     * Get the settings panels of this plugin.
     * @return the report settings panel, or an empty array if this plugin has no settings panels
     */
    @Override
    public PluginSettingsPanel[] getSettingsPanels()
    {
        if (hasSettingsPanels()) {
            // Reloads from preferences, discarding values set through setFontName or
            // setCharacterSet that were not saved.
            loadSettings();
            PluginSettingsPanel[] settingsPanels = { new ReportSettingPanel(this) };
            return settingsPanels;
        }
        return new PluginSettingsPanel[0];
    }

    @Override
    public boolean hasSettingsPanels()
    {
        // Viewer sessions get no settings panels.
        return !Session.isViewer();
    }
    
    @Override
    public ShowSettingsAction[] getShowSettingsActions()
    {
        return new ShowSettingsAction[] { getSettingsAction()};
    }

    /**
     * @return a {@link ShowSettingsAction}
     */
    private ShowSettingsAction getSettingsAction()
    {
        // Create the action if it's not created yet.
        if (showSettingsAction == null) {
            // Created once and reused on later calls.
            showSettingsAction = new ShowSettingsAction(this, "ShowSettingsAction", getResources(),
                    1, null);
        }

        return showSettingsAction;
    }
    
    /** Load the settings saved. */
    public void loadSettings()
    {

        // default font is Arial unless ja 
        String language = Locale.getDefault().getLanguage();
        // Japanese on Mac or Windows gets a platform-specific default font; Japanese on other
        // platforms keeps Arial.
        String def = "Arial";
        if (language.equals("ja"))
        {
            if (Utils.isMac)
                def = "システムフォント";
            else if (Utils.isWindows)
                def = "宋体";
        }
                
        this.font = userPref.get("ReportFont",def);
        // Stored values win; the defaults apply only when a key is absent.
        characterSet = userPref.get("charset", getDefaultCharacterSet());
    }

    /**
     * Get the default character set for the report.
     * @return the name of the default character set
     */
    private String getDefaultCharacterSet() {
        String language = Locale.getDefault().getLanguage();
        // Shift_JIS is used only for Japanese on Mac; all other cases, Japanese on Windows
        // included, get Identity-H.
        if (Utils.isMac && language.equals("ja"))
        {
            return "Shift_JIS";
        }
        else
        {
            return "Identity-H";
        }
    }

    /**
     * Get the instance of this plugin.
     * Singleton pattern.
     * @return the ReportSettingPlugin instance of this plugin
     */
    public static ReportSettingPlugin getInstance ()
    {
        // Created on first call; the constructor loads the saved settings.
        if (plugin == null)
        {
            plugin = new ReportSettingPlugin();
        }

        return plugin;
    }
}
