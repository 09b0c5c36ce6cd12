package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.sae.renlerex.construction.GlobalCoordinateSettings;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.settings.AbstractSetting;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * The global coordinate settings of the current model as a setting. The values are edited here and
 * stored in the model by commit; update reads them back from the model.
 */
public final class ModelSetting extends AbstractSetting<GlobalCoordinateSettings>
{
    private final GlobalCoordinateSettings edited = new GlobalCoordinateSettings();

    public ModelSetting(String key, GlobalCoordinateSettings defaultValue)
    {
        super(key, defaultValue);
        edited.set(defaultValue);
    }

    /**
     * Reads the settings of the current model; a model without settings gives the defaults.
     */
    public void update()
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        value = model != null ? model.getGlobalCoordinateSettings() : defaultValue;
        edited.set(value);
    }

    /**
     * Stores a copy of the edited values in the current model.
     */
    public void commit()
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null)
        {
            value = new GlobalCoordinateSettings();
            value.set(edited);
            model.setGlobalCoordinateSettings(value);
            fireValueCommited();
        }
    }

    public boolean isUseGlobal()
    {
        return edited.isUseGlobal();
    }

    public void setUseGlobal(boolean useGlobal)
    {
        edited.setUseGlobal(useGlobal);
    }

    public Point3d getOffset()
    {
        return new Point3d(edited.getOffset());
    }

    public void setOffset(Point3d offset)
    {
        edited.setOffset(offset);
    }

    public Point2d getPivot()
    {
        return new Point2d(edited.getPivot());
    }

    public void setPivot(Point2d pivot)
    {
        edited.setPivot(pivot);
    }

    public Double getAngle()
    {
        return edited.getAngle();
    }

    public void setAngle(Double angle)
    {
        edited.setAngle(angle);
    }
}
