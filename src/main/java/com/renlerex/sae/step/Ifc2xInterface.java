package com.renlerex.sae.step;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.step.model.Ifc2xModel;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import com.renlerex.saf.plugins.statusplugin.StatusPlugin;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ifc2xInterface extends StepInterface
{

    /**
     * Loaded once at class initialization; a missing bundle throws MissingResourceException and
     * fails loading of this class.
     */
    static final ResourceBundle COMMON_PSETS_BY_CLASSES = ResourceBundle.getBundle("com.renlerex.sae.step.res.CommonPropertySetsByClasses");
    private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

    private final Ifc2xProfileUtils profileUtils;
    private final Ifc2xBuildingServicesUtils buildingServicesUtils;
    private final Ifc2xPropertySetUtils propertySetUtils;
    private final Ifc2xParametricUtils parametricUtils;

    public Ifc2xInterface()
    {
        super("IFC2x3.sch");
        profileUtils = new Ifc2xProfileUtils(this);
        buildingServicesUtils = new Ifc2xBuildingServicesUtils(this);
        propertySetUtils = new Ifc2xPropertySetUtils(this);
        parametricUtils = new Ifc2xParametricUtils(this);
    }

    @Override
    public void createStepModel()
    {
        stepModel = new Ifc2xModel();
    }


    protected int lastIndex = 0;
    protected String user = null;
    protected long lastTime = 0L;

    /**
     * Reports progress to the monitor and the status bar; with 100 or more
     * steps, only every hundredth of the total is reported.
     */
    private void setProgress(TaskProgressMonitor monitor, final int progress, final int maxProgress)
    {
        if (maxProgress < 100) {
            monitor.setProgress(progress, maxProgress);
            // Computed in double so 100 * progress cannot overflow int; 37 of 50 gives 74.
            int iProgress = (int)(100.0 * progress / maxProgress);
            StatusPlugin.getInstance().setStatus(monitor.getMessage() + "...", iProgress);
        }
        else {
            // Integer division; maxProgress is at least 100 here, so step is at least 1. For 2500
            // steps, step is 25 and only 0, 25, 50 and so on are reported.
            int step = maxProgress / 100;
            if (progress % step == 0) {
                monitor.setProgress(progress, maxProgress);
                int iProgress = (int)(100.0 * progress / maxProgress);
                StatusPlugin.getInstance().setStatus(monitor.getMessage() + "...", iProgress);
            }
        }
    }

}
