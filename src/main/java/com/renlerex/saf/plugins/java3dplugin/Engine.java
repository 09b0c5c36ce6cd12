/*
 * Abstract base for a 3D rendering engine: it holds a name and a start mode and builds its info
 * table lazily. Subclasses supply the event handler, canvas panel, scene model, reset and info
 * rows. As a setting listener, it maps each changed plugin setting onto the camera, the scene
 * model or a global default. Edits in progress and committed or reset values go through the same
 * dispatch.
 */
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingChangeListener;
import com.renlerex.saf.plugins.java3dplugin.actions.NavigationBehaviorAction;
import com.renlerex.saf.plugins.java3dplugin.actions.ShowNonSelectedTransparentAction;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;

import java.awt.Color;
import java.util.ArrayList;

public abstract class Engine implements SettingChangeListener
{

    /**
     * Each constant's toString reads a localized text from the plugin using the key "Engine.Mode."
     * plus the constant name, e.g. "Engine.Mode.SafeMode".
     */
    public enum Mode
    {
        Normal,
        SafeMode,
        Fail;
        
        @Override
        public String toString()
        {
            Java3dPlugin java3dPlugin = Java3dPlugin.getInstance();
            return java3dPlugin.getString("Engine.Mode." + name());
        }

    }

    /**
     * Stays null until the first getInfo call, which fills it from createInfo and keeps it for
     * later calls.
     */
    private String[][] info = (String[][]) null;

    private final String name;

    private final Mode mode;

    public abstract EngineEventHandler getEventHandler();
    
    public abstract CanvasPanel createCanvasPanel();
    
    public abstract SceneModel getSceneModel();
    
    /**
     * Engines built without a mode start in Normal.
     */
    protected Engine(String name)
    {
        this(name, Mode.Normal);
    }
    
    protected Engine(String name, Mode mode)
    {
        this.name = name;
        this.mode = mode;       
    }
    
    
    public Mode getMode()
    {
        return mode;
    }
    
    public String getName()
    {
        return name;
    }
    
    public abstract void reset();
    
    /**
     * createInfo runs on the first call only. Each later call appends the same cached row arrays
     * to the list, so every row is added again on every call.
     */
    public final void getInfo(ArrayList<String[]> list)
    {
        if ( info == null )
        {
            info = createInfo();
        }

        // Write all the rows to the list.
        for ( String[] row : info )
        {
            list.add( row );
        }
    }
    
    protected abstract String[][] createInfo();
    
    @Override
    public void valueReseted( Setting setting )
    {
        // A reset or commit reads the settled value; only valueEdited asks for the unsettled one.
        update3D(setting, false);
    }

    @Override
    public void valueEdited( Setting setting )
    {
        update3D(setting, true);
    }

    @Override
    public void valueCommited( Setting setting )
    {
        update3D( setting, false );
    }
    
    /**
     * Finds the setting by reference against the plugin's setting fields, in order, and acts on
     * the first match only. The flag is passed to each getValue call to choose between the value
     * being edited and the settled one.
     */
    private void update3D( Setting setting, boolean unsettledValue )
    {
        Java3dPlugin plugin = Java3dPlugin.getInstance();
        Camera camera = plugin.getCamera();
        SceneModel sm = getSceneModel();

        // These pixel and component thresholds cause no camera or scene change here.
        if ( setting == plugin.minMovePixels || setting == plugin.maxMoveComponents
            || setting == plugin.minStillPixels || setting == plugin.maxStillComponents )
        {
            // ignore
        }
        else if ( setting == plugin.backClipDistance )
        {
            // Changes that arrive while no camera exists are not applied to any camera.
            if ( camera != null )
            {
                camera.setBackClipDistance( plugin.backClipDistance.getValue( unsettledValue ).doubleValue() );
            }
        }
        else if ( setting == plugin.heightOfEyes )
        {
            if ( camera != null )
            {
                // The eye height is set through a static method, but only while a camera exists.
                NavigationBehaviorAction.setEyeHeight( plugin.heightOfEyes.getValue( unsettledValue ).doubleValue() );
            }
        }

        else if ( setting == plugin.backFaceCulling )
        {
            if ( sm != null )
            {
                sm.setBackFaceCulling( plugin.backFaceCulling.getValue( unsettledValue ) );
            }
        }
        else if ( setting == plugin.backgroundBottomColor || setting == plugin.backgroundTopColor )
        {
            if ( sm != null )
            {
                // Both colors are read whichever one changed, so the whole gradient is reapplied
                // each time.
                Color topColor = plugin.backgroundTopColor.getValue( unsettledValue );
                Color bottomColor = plugin.backgroundBottomColor.getValue( unsettledValue );
                sm.setBackgroundGradient( topColor, bottomColor );
            }
        }
        else if ( setting == plugin.fieldOfView )
        {
            if ( camera != null )
            {
                // The setting is in degrees and the camera takes radians, e.g. 60 becomes about
                // 1.047.
                camera.setFieldOfView( Math.toRadians( plugin.fieldOfView.getValue( unsettledValue ) ) );
            }
        }
        else if ( setting == plugin.frontClipDistance )
        {
            if ( camera != null )
            {
                camera.setFrontClipDistance( plugin.frontClipDistance.getValue( unsettledValue ).doubleValue() );
            }
        }
        else if ( setting == plugin.lightIntensity )
        {
            if ( sm != null )
            {
                // The percentage is scaled by 0.01, e.g. 80 gives an intensity of 0.8.
                sm.setLightIntensity( 0.01f * plugin.lightIntensity.getValue( unsettledValue ) );
            }
        }
        else if ( setting == plugin.defaultTransparency )
        {
            // Scaled the same way, e.g. 50 gives 0.5. The static default and the visualizer task
            // change only when this differs from the current default.
            float t = 0.01f * plugin.defaultTransparency.getValue( unsettledValue );
            if ( t != MaterialInfo.DEFAULT_TRANSPARENCY )
            {
                MaterialInfo.DEFAULT_TRANSPARENCY = t;
                VisualizationPlugin.getInstance().getVisualizer()
                                                 .visualize( new ShowNonSelectedTransparentAction.MakeNonSelectedTransparentTask() );
            }
        }
        else if ( setting == plugin.lightMode )
        {
            if ( sm != null )
            {
                sm.setDirectionalLight( plugin.lightMode.getValue( unsettledValue ) );
            }
        }
        else if ( setting == plugin.optimize3DMemory )
        {
            // ignore
        }
        else if ( setting == plugin.polygonMode )
        {
            if ( sm != null )
            {
                sm.setAppearanceMode( plugin.polygonMode.getValue( unsettledValue ) );
            }
        }
        else if ( setting == plugin.specularComponents )
        {
            if ( sm != null )
            {
                sm.setSpecularEnabled( plugin.specularComponents.getValue( unsettledValue ) );
            }
        } 
        else if ( setting == plugin.twoSideLighting )
        {
            if ( sm != null )
            {
                sm.setBackFaceNormalFlip( plugin.twoSideLighting.getValue( unsettledValue ) );
            }
        }
        else
        {
            // Any setting not matched above goes to both the footprint node and the model clip
            // node, each with the same flag.
            if ( sm != null )
            {
                sm.getFootPrintNode().updateRendering( setting, unsettledValue );
                sm.getModelClipNode().updateRendering( setting, unsettledValue );
            }
        }
    }

     
}
