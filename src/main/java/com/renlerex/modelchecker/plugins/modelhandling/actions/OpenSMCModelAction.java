/*
 * Open action for SModel models that is unavailable while the Archicad plugin is in use.
 */
package com.renlerex.modelchecker.plugins.modelhandling.actions;

import com.renlerex.modelchecker.plugins.modelhandling.SMCModelHandlingPlugin;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.OpenModelAction;

public final class OpenSMCModelAction extends OpenModelAction<SModel>
{
    private static final long serialVersionUID = 1L;

    public OpenSMCModelAction(SMCModelHandlingPlugin plugin)
    {
        super(plugin);
        
        // Starts disabled when Archicad is in use.
        if(ArchicadPlugin.archicadInUse) {
            setEnabled(false);
        }
    }

    /**
     * Returns true only when Archicad is not in use, which is the same flag the constructor tests.
     */
    protected boolean canBeEnabled()
    {
        return !ArchicadPlugin.archicadInUse;
    }
}
