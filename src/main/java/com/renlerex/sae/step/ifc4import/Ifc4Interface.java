package com.renlerex.sae.step.ifc4import;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.step.model.Ifc4Model;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.statusplugin.StatusPlugin;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc4Interface extends StepInterface
{
    static final ResourceBundle COMMON_PSETS_BY_CLASSES = ResourceBundle.getBundle(
        "com.renlerex.sae.step.res.CommonPropertySetsByClasses");

    private static final Logger LOG = LoggerFactory.getLogger(Ifc4Interface.class);

    /**
     * These initializers run after the super call, so each utility receives this before the fields
     * below it are assigned.
     */
    final Ifc4ArchStructUtils archStructUtils = new Ifc4ArchStructUtils(this);

    private final Ifc4BuildingServicesUtils buildingServicesUtils = new Ifc4BuildingServicesUtils(this);

    private final Ifc4PropertySetUtils propertySetUtils = new Ifc4PropertySetUtils(this);

    private final Ifc4ParametricUtils parametricUtils = new Ifc4ParametricUtils(this);

    final Ifc4GeomUtils geomUtils = new Ifc4GeomUtils(this);

    public Ifc4Interface()
    {
        super("IFC4.sch");
    }

    @Override
    public void createStepModel()
    {
        stepModel = new Ifc4Model();
    }

    public Ifc4PropertySetUtils getPropertySetUtils()
    {
        return propertySetUtils;
    }

    /*
     * Small totals update the monitor on every call; larger ones only at each whole percent.
     */
    private void setProgress(final TaskProgressMonitor monitor, final int progress, final int maxProgress)
    {
        if (maxProgress < 100) {
            monitor.setProgress(progress, maxProgress);
            // The 100.0 forces floating-point division, so 3 of 7 reports 42 rather than 0.
            int iProgress = (int)(100.0 * progress / maxProgress);
            StatusPlugin.getInstance().setStatus(monitor.getMessage() + "...", iProgress);
        }
        else {
            // Reached only when maxProgress is at least 100, so step is at least 1 and the modulo
            // is safe. For example, 2500 gives step 25 and an update every 25 calls; 150 gives
            // step 1.
            int step = maxProgress / 100;
            if (progress % step == 0) {
                monitor.setProgress(progress, maxProgress);
                int iProgress = (int)(100.0 * progress / maxProgress);
                StatusPlugin.getInstance().setStatus(monitor.getMessage() + "...", iProgress);
            }
        }
    }
}
