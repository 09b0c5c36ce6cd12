/*
 * A single shared ArchiCAD plug-in for the model checker that builds on the common ArchicadPlugin.
 * Most of its behaviour depends on the static ArchicadPlugin.archicadInUse flag. When the flag is
 * set, exit also closes the ArchiCAD interface and the plug-in offers its own settings panel.
 * Messages to ArchiCAD are plain strings whose fields are joined by TILDE and sent through
 * getInterface(). Its resources wrap the parent plug-in's bundle together with this plug-in's own
 * bundle.
 */
package com.renlerex.modelchecker.plugins.archicadplugin;

import com.renlerex.icons.Icons;
import com.renlerex.modelchecker.plugins.archicadplugin.ui.ArchiCADSettingsPanel;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.BackwardLinkedResourceBundle;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Defines the SMCArchiCadPlugin plug-in.
 */
public final class SMCArchiCadPlugin
    extends ArchicadPlugin
{
    /**
     * Field separator inside every message this class sends to ArchiCAD.
     */
    static public final char TILDE = '~';

    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static final SMCArchiCadPlugin INSTANCE = new SMCArchiCadPlugin();
    private SMCArchiCadPlugin() {
    }

    public static SMCArchiCadPlugin getInstance() {
        return INSTANCE;
    }

    @Override
    public void exit() throws PlugInExitException
    {
        // The parent shutdown runs first. The ArchiCAD interface is closed and notified only when
        // ArchiCAD is in use.
        super.exit();

        if (ArchicadPlugin.archicadInUse) {
            getInterface().exit();
            getInterface().send("programClosed", false);
        }
    }

    public Icon getIcon() {
        return Icons.getIcon("/icons/file/ArchiCAD_16x16.png");
    }

    @Override
    public PluginSettingsPanel[] getSettingsPanels()
    {
        // This keeps the same condition as hasSettingsPanels, so the ArchiCAD panel is offered
        // exactly when that method reports panels.
        if (ArchicadPlugin.archicadInUse) {
            return new PluginSettingsPanel[] {
                new ArchiCADSettingsPanel(this) };
        }
        else {
            return super.getSettingsPanels();
        }
    }

    @Override
    public boolean hasSettingsPanels()
    {
        return ArchicadPlugin.archicadInUse;
    }

    @Override
    public ResourceBundle initResources(final Locale currentLocale)
    {
        final ResourceBundle parent = super.initResources(currentLocale);
        return new BackwardLinkedResourceBundle(parent, ResourceBundle.getBundle(
            "com.renlerex.modelchecker.plugins.archicadplugin.res.SMCArchiCadPlugin", currentLocale));
    }

    public void sendStartOK()
    {
        this.getInterface().send("startOK" + TILDE);
    }

    public void sendModelSaved(SModel model)
    {
        String fileName = (ProductModelHandlingPlugin.getInstance().getFile(model)).getAbsolutePath();
        // The regex "\\\\" matches one literal backslash, so a path such as C:\models\a.smc is
        // sent as C:/models/a.smc.
        fileName = fileName.replaceAll("\\\\", "/");
        // The message has the form RoxSaveUserModel~SMC_PATH~<absolute path>.
        this.getInterface().send("RoxSaveUserModel" + TILDE + "SMC_PATH" + TILDE + fileName);
    }
}
