package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.saf.plugins.java3dplugin.ComponentAppearance;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.util.HashMap;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;

/**
 * <p>
 * Cache for javax3d Appearances
 * </p>
 */
public class AppearanceCache
{
    /** Polygon mode for gouraud shading. */
    public static final int MODE_GOURAUD = 0;

    /** Polygon mode for flat shading. */
    public static final int MODE_FLAT = 1;

    /** Polygon mode for line drawing. */
    public static final int MODE_LINE = 2;

    /** Appearances with more than this number of mappings are discarded from cache. */
    private static final int MAXIMUM_APP_MAP_COUNT = 1000;

    /** Global transparency value. */
    public static final float DEFAULT_TRANSPARENCY = 0.85f;

    /** Global shininess exponent (must be > 0). */
    public static final float globalShininess = 64.0f;

    /** Global ambient factor (must be >= 0, <= 1). */
    public static final float globalAmbientFactor = 0.4f;


    /** Global specular factor (must be >= 0, <= 1). */
    public static final float globalShininessFactor = 0.35f;


    /** Default highlight color. */
    public static final Color3f DEFAULT_HIGHLIGHT_COLOR = new Color3f(0, 1, 0);

    /** The appearance used to make objects invisible. */
    private final Appearance invisibleAppearance;

    /**
     * Number of global attribute sets.
     * The global attributes are shared by the appearances;
     * each new appearance is given the next set in turn.
     */
    private static final int N_GLOBALS = 100;

    /** Current global attributes index */
    private static int CURRENT_GLOBAL = 0;

    /** Global coloring attributes. */
    private final ColoringAttributes[] globalColoringAttributes;

    /** Global polygon attributes. */
    private final PolygonAttributes[] globalPolygonAttributes;

    /** Global rendering attributes. */
    private final RenderingAttributes[] globalRenderingAttributes;

    /** Global line attributes. */
    private final LineAttributes[] globalLineAttributes;

    /** Flag: specular components */
    private boolean specularComponents = true;

    /**
     * Cache keyed by MaterialInfo value, so lookups depend on MaterialInfo's equals and hashCode.
     * A key must not be changed after it is stored.
     */
    private final HashMap<MaterialInfo, ComponentAppearance> appearances =
        new HashMap<MaterialInfo, ComponentAppearance>();
    /**
     * Keyed by colour plus a fourth component that holds the emission value passed to
     * createAppearance, not alpha.
     */
    private final HashMap<Color4f, Material> materials = new HashMap<Color4f, Material>();
    /**
     * One TransparencyAttributes per distinct transparency value, shared by every appearance that
     * uses that value.
     */
    private final HashMap<Float, TransparencyAttributes> transparencyAttributes =
        new HashMap<Float, TransparencyAttributes>();


    /** Creates appearance cache */
    public AppearanceCache()
    {
        // these are global for all appearances
        globalColoringAttributes = new ColoringAttributes[N_GLOBALS];
        globalPolygonAttributes = new PolygonAttributes[N_GLOBALS];
        globalRenderingAttributes = new RenderingAttributes[N_GLOBALS];
        globalLineAttributes = new LineAttributes[N_GLOBALS];
        // Capabilities are set while the objects are not yet live; Java3D refuses later writes
        // without them. setAppearanceMode, setBackFaceCulling and setBackFaceNormalFlip rely on
        // these bits.
        for (int i = 0; i < N_GLOBALS; i++) {
            globalColoringAttributes[i] = new ColoringAttributes();
            globalColoringAttributes[i].setShadeModel(ColoringAttributes.SHADE_GOURAUD);
            globalColoringAttributes[i].setCapability(ColoringAttributes.ALLOW_SHADE_MODEL_WRITE);
            globalPolygonAttributes[i] = new PolygonAttributes();
            globalPolygonAttributes[i].setBackFaceNormalFlip(true);//true removes white backfaces
            globalPolygonAttributes[i].setCullFace(PolygonAttributes.CULL_NONE);
            globalPolygonAttributes[i].setCapability(PolygonAttributes.ALLOW_NORMAL_FLIP_WRITE);
            globalPolygonAttributes[i].setCapability(PolygonAttributes.ALLOW_CULL_FACE_WRITE);
            globalPolygonAttributes[i].setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
            globalRenderingAttributes[i] = new RenderingAttributes();
            globalRenderingAttributes[i].setCapability(RenderingAttributes.ALLOW_VISIBLE_WRITE);
            globalRenderingAttributes[i].setDepthBufferEnable(true);
            globalLineAttributes[i] = new LineAttributes();
            globalLineAttributes[i].setLineAntialiasingEnable(true);
        }
        // Initialize invisible appearance
        RenderingAttributes invisibleRendering = new RenderingAttributes();
        // ALLOW_VISIBLE_WRITE lets the visibility flag be changed after the appearance is live.
        invisibleRendering.setCapability(RenderingAttributes.ALLOW_VISIBLE_WRITE);
        invisibleRendering.setVisible(false);
        invisibleAppearance = new ComponentAppearance();
        // Lets holders read the rendering attributes once the appearance is live.
        invisibleAppearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        invisibleAppearance.setRenderingAttributes(invisibleRendering);


        // Set appropriate values from KEY parameters
        setAppearanceMode(Java3dPlugin.getInstance().polygonMode.getValue());
        setBackFaceCulling(Java3dPlugin.getInstance().backFaceCulling.getValue());
        setBackFaceNormalFlip(Java3dPlugin.getInstance().twoSideLighting.getValue());
    }


    /** Create a basic appearance without coloring attributes */
    public Appearance createDefaultAppearace()
    {
        Appearance app = new ComponentAppearance();
        setGlobalAtributes(app);
        return app;
    }

    /**
     * Set global appearance attributes.
     * @param app Appareance to set attributes to.
     */
    private void setGlobalAtributes(Appearance app)
    {
        // Round robin over the shared sets: the 101st appearance gets the same attribute objects
        // as the 1st. CURRENT_GLOBAL is static, so all caches advance one counter. Every cache has
        // N_GLOBALS entries, so the index always stays in range.
        app.setColoringAttributes(globalColoringAttributes[CURRENT_GLOBAL]);
        app.setRenderingAttributes(globalRenderingAttributes[CURRENT_GLOBAL]);
        app.setPolygonAttributes(globalPolygonAttributes[CURRENT_GLOBAL]);
        app.setLineAttributes(globalLineAttributes[CURRENT_GLOBAL]);
        CURRENT_GLOBAL++;
        if (CURRENT_GLOBAL >= N_GLOBALS) {
            CURRENT_GLOBAL = 0;
        }
    }


    /**
     * Get appearance of a material. Cached appearances are returned if available.
     * @param mat Material for appearance
     * @param transparencyOverride
     * @return Apperance
     */
    public Appearance getAppearance(final MaterialInfo mat,
                                    final float transparencyOverride)
    {
        MaterialInfo mat2 = mat;
        if (mat2 == null) {
            mat2 = MaterialInfo.DEFAULT_MATERIAL;
        }
        // 0 means no override, so an override cannot force a material opaque. With an override the
        // key is a new MaterialInfo, and its emission is 0.
        if (transparencyOverride != 0.0f) {
            mat2 = new MaterialInfo(mat2.red, mat2.green, mat2.blue,
                                    transparencyOverride, 0.0f);
        }
        ComponentAppearance appearance = appearances.get(mat2);
        if (appearance != null) {
            // Once an appearance has been handed out more than MAXIMUM_APP_MAP_COUNT times, a
            // fresh one replaces it in the map. Earlier holders keep the old object, so each
            // instance is given out at most 1001 times.
            if (appearance.getMappingCount() > MAXIMUM_APP_MAP_COUNT) {
                appearance = null;
            }
        }
        if (appearance == null) {
            Color3f color = new Color3f();
            mat2.getColor(color);
            // Emission is always 0 on this path, whatever the material carries.
            appearance = createAppearance(color, mat2.transparency, 0.0f);
            appearances.put(mat2, appearance);
        }
        appearance.incrementMappingCount();
        return appearance;
    }

    /**
     * Get appearance of given parameters. Cached appearances are returned if available.
     * @param color Color.
     * @param transparency Transparency.
     * @param emission Emission.
     * @return Appearance.
     */
    public Appearance getAppearance(Color3f color,
                                    final float transparency,
                                    final float emission)
    {
        // The key is built from the colour components, so equal colours share an appearance even
        // when the Color3f objects differ.
        MaterialInfo mat = new MaterialInfo(color.x, color.y, color.z, transparency,
                                            emission);

        ComponentAppearance appearance = appearances.get(mat);
        if (appearance != null) {
            if (appearance.getMappingCount() > MAXIMUM_APP_MAP_COUNT) {
                appearance = null;
            }
        }
        if (appearance == null) {
            // A copy is passed so the new appearance is not handed the caller's mutable Color3f.
            color = new Color3f(color);
            appearance = createAppearance(color, transparency, emission);
            appearances.put(mat, appearance);
        }
        appearance.incrementMappingCount();
        return appearance;
    }

    /**
     * Create appearance without caching.
     * @param color Color.
     * @param transparency Transparency.
     * @param emission Emission.
     * @return Appearance.
     */
    private ComponentAppearance createAppearance(final Color3f color,
                                                 final float transparency,
                                                 final float emission)
    {
        final ComponentAppearance app = new ComponentAppearance(color, transparency,
                                                                emission);
        app.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        // Set material
        Material material = getMaterial(new Color4f(color.x, color.y, color.z, emission));
        app.setMaterial(material);
        // Set global attributes
        setGlobalAtributes(app);
        // Create transparency attributes if needed
        // NOTE: If transparency is needed but none is set it will be impossible to add it later
        //       with setMaterial since javax3d can't handle setting different transparency/nontransparency.
        if (transparency > 0f) {
            // Transparency 0 gets no attributes at all. Positive values share one cached instance
            // per value.
            TransparencyAttributes ta = getTransparencyAttributes(new Float(transparency));
            app.setTransparencyAttributes(ta);
        }
        return app;
    }

    /**
     * Fetch a transparency attributes, with a caching scheme
     * @param transparency Transparency value
     * @return Transparency attributes
     */
    private TransparencyAttributes getTransparencyAttributes(final Float transparency)
    {
        TransparencyAttributes attributes = transparencyAttributes.get(transparency);
        if (attributes == null) {
            attributes = new TransparencyAttributes(TransparencyAttributes.NICEST,
                                                    transparency.floatValue());
            transparencyAttributes.put(transparency, attributes);
        }
        return attributes;
    }

    /**
     * Fetch a material, with a caching scheme.
     * @param color
     * @return Material
     */
    private Material getMaterial(Color4f color)
    {
        Material material = materials.get(color);
        if (material == null) {
            material = new Material();
            // Needed so setSpecularEnabled can change specular colour and shininess on materials
            // that are already live.
            material.setCapability(Material.ALLOW_COMPONENT_WRITE);
            // NOTE: ambient is currently omitted
            material.setAmbientColor(0, 0, 0);
            material.setDiffuseColor(color.x, color.y, color.z);

            // Set up adjusted color for a nicer blend.
            // Standard blend_func(SRC_ALPHA, ONE_MINUS_SRC_ALPHA)
            // will blend more than A*diff + (1-A)behind colors.
            // this is because emission already includes A*diff.
            // Thus emission color needs to be adjusted.

            // NOTE: When whole model is transparent DEFAULT_TRANSPARENCY has large weight
            //       compared to color. Maybe some adjustment should be done through
            //       color value in that case.
            float a = globalAmbientFactor;
            float s = specularComponents ? globalShininessFactor : 0f;
            float sh = specularComponents ? globalShininess : 1.0f;
            // Use different settings if attributes are transparent
            if (color.w > 0.0) {
                // A positive fourth component (the emission) replaces the ambient factor. It also
                // turns off specular, with shininess 1.
                a = color.w;
                s = 0;
                sh = 1.0f;
            }
            // Each channel becomes a * c * (2 - c). With a = 0.4 and c = 0.5 this gives 0.4 * 0.5
            // * 1.5 = 0.3. For the highlight, a = 0.5 and green 1 gives 0.5 * 1 * 1 = 0.5, while
            // channels at 0 stay 0.
            float er = a * color.x * (2.0f - color.x);
            float eg = a * color.y * (2.0f - color.y);
            float eb = a * color.z * (2.0f - color.z);
            material.setEmissiveColor(er, eg, eb);
            material.setSpecularColor(s, s, s);
            material.setShininess(sh);
            // The caller always passes a new Color4f, so storing it as a key is not affected by
            // later changes elsewhere.
            materials.put(color, material);
        }
        return material;
    }


    /**
     * Set polygon mode.
     * @param mode Polygon mode, possible values:
     *                  Java3dPlugin.PolygonMode.Shaded | Wireframe | Flat
     */
    public void setAppearanceMode(Java3dPlugin.PolygonMode mode)
    {
        // Wireframe changes only the polygon mode and keeps the previous shade model. A mode
        // outside the three listed changes nothing.
        for (int i = 0; i < N_GLOBALS; i++) {
            if (mode == Java3dPlugin.PolygonMode.Shaded) {
                globalColoringAttributes[i].setShadeModel(ColoringAttributes.SHADE_GOURAUD);
                globalPolygonAttributes[i].setPolygonMode(PolygonAttributes.POLYGON_FILL);
            }
            else if (mode == Java3dPlugin.PolygonMode.Flat) {
                globalColoringAttributes[i].setShadeModel(ColoringAttributes.SHADE_FLAT);
                globalPolygonAttributes[i].setPolygonMode(PolygonAttributes.POLYGON_FILL);
            }
            else if (mode == Java3dPlugin.PolygonMode.Wireframe) {
                globalPolygonAttributes[i].setPolygonMode(PolygonAttributes.POLYGON_LINE);
            }
        }
    }


    /** Toggle between showing and hiding specular components. */
    public void setSpecularEnabled(boolean isEnabled)
    {
        // Rewrites every cached material, including those getMaterial built with specular 0.
        // Materials created later follow the stored flag in getMaterial.
        specularComponents = isEnabled;
        float s = specularComponents ? globalShininessFactor : 0f;
        float sh = specularComponents ? globalShininess : 1;
        for (Material material : materials.values()) {
            material.setSpecularColor(s, s, s);
            material.setShininess(sh);
        }
    }


    /** Set polygon back face normal flip capability. */
    public void setBackFaceNormalFlip(boolean isEnabled)
    {
        // Every appearance from this cache shares these sets, so the change reaches all of them at
        // once.
        for (int i = 0; i < N_GLOBALS; i++) {
            globalPolygonAttributes[i].setBackFaceNormalFlip(isEnabled);
        }
    }


    /** Turn back face culling on or off. */
    public void setBackFaceCulling(boolean isEnabled)
    {
        // Same for culling: all shared polygon attributes change together.
        int cullFace = isEnabled ? PolygonAttributes.CULL_BACK : PolygonAttributes.CULL_NONE;
        for (int i = 0; i < N_GLOBALS; i++) {
            globalPolygonAttributes[i].setCullFace(cullFace);
        }
    }


    /** Return invisible appearance */
    public Appearance getInvisibleAppearance()
    {
        return invisibleAppearance;
    }

    /** Return the default hightlight appearance */
    public Appearance getHighlightAppearance(Color3f color)
    {
        // Highlight is opaque with emission 0.5 and is cached and counted like any other
        // appearance.
        return getAppearance(color, 0f, 0.5f);
    }

}
