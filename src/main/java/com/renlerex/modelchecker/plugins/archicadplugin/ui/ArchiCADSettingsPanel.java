/*
 * A settings page for the ArchiCAD plug-in. It places a TypeSourceSettingsPanel inside a titled,
 * padded border and passes commit on to it. Its name and border title come from the plug-in's
 * resource strings.
 */
package com.renlerex.modelchecker.plugins.archicadplugin.ui;

import com.renlerex.modelchecker.plugins.archicadplugin.SMCArchiCadPlugin;
import com.renlerex.saf.core.PluginSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class ArchiCADSettingsPanel extends PluginSettingsPanel
{
	private static final long serialVersionUID = 1L;
    private final TypeSourceSettingsPanel settingsPanel;
    
	public ArchiCADSettingsPanel(SMCArchiCadPlugin plugin)
	{
		final String name = plugin.getString("ArchiCADSettingsPanel.TITLE");
		final String title = plugin.getString("ArchiCADSettingsPanel.CONSTRUCTION_TYPES");
		
        setName(name);
        // The inner panel reads the current type source map when it is built, so the table shows
        // the settings as they were when this page was created.
        settingsPanel = new TypeSourceSettingsPanel(plugin);
        
        // Create a borderlayout in order to scale the settings panel properly
        final Border outside = BorderFactory.createTitledBorder(title);
        // The 10-pixel empty border sits inside the titled border, keeping the table away from the
        // title frame.
        final Border inside = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        final Border compound = BorderFactory.createCompoundBorder(outside, inside);
        settingsPanel.setBorder(compound);
        setLayout(new BorderLayout());
        // "Center" is the BorderLayout.CENTER constraint, so the inner panel grows and shrinks
        // with this page.
        add(settingsPanel, "Center");
        setPreferredSize(new Dimension(400, 300));
	}
    
    @Override
    public boolean commit()
    {
        // The inner commit writes one preference per table row. This page then reports success
        // without checking that result.
        settingsPanel.commit();
        return true;
    }
    
}
