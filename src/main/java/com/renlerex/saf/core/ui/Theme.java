/*
 * Holds global look-and-feel settings: two fonts derived once at class load, a set of mutable
 * static sizes, four fixed colors, and init, which installs tree UI defaults. The static
 * initializer runs on first access to any Theme member, so that access also triggers the font
 * installation. Sizes start at the normal layout. setCompactLayout(true) overwrites all of them at
 * once with smaller values, while each individual setter changes a single value without
 * recomputing the values derived from it.
 */
package com.renlerex.saf.core.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * Theme class contains some constants & initialization for UI look and feel
 */
public final class Theme
{
    // Install user interface font and derive the theme fonts from it
    static
    {
        Fonts.installUserInterfaceFont();

        // create attributes to set tracking to our font
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
        // Tracking is a fraction of the point size, so 0.05 at 13 pt adds about 0.65 pt between
        // characters.
        attributes.put( TextAttribute.TRACKING, 0.05 );

        // Both fonts come out identical: the default label font with tracking, resized to 13 pt.
        // Deriving by size keeps the tracking attribute.
        LAYOUT_FONT = new JLabel().getFont().deriveFont( attributes ).deriveFont( 13f );
        VIEW_FONT = new JLabel().getFont().deriveFont( attributes ).deriveFont( 13f );
    }
    /** font used for layout panels */
    public static final Font LAYOUT_FONT;
    /** font used for the SAF views */
    public static final Font VIEW_FONT  ;

    private static int padding          = 7;
    /**
     * Computed once at load as 14, with quadPadding 28. setPadding does not recompute them.
     */
    private static int doublePadding    = padding * 2;
    private static int quadPadding      = padding * 4;
    private static int tableRowHeight   = 22;
    private static int recentTableRowHeight = 48;
    /**
     * Copied from doublePadding at load time, so later changes to doublePadding do not reach
     * viewPadding.
     */
    private static int viewPadding      = doublePadding;
    private static int statusPadding    = 5;

    /** color of selected layout */
    public static final Color SELECTED_LAYOUT_COLOR   = Colors.yellow;
    /** color of unselected layout */
    public static final Color UNSELECTED_LAYOUT_COLOR = Colors.blueLighter;
    /** color of view border */
    public static final Color VIEW_BORDER_COLOR       = Colors.greyLight;
    /** color of layout panels background */
    public static final Color LAYOUT_PANEL_COLOR      = Colors.blueDarker;

    private static boolean isCompactLayout = false;

    /*
     * Sizes (paddings, etc.) settings
     */

    public static int getPadding()
    {
        return padding;
    }

    public static void setPadding( int padding )
    {
        Theme.padding = padding;
    }

    public static int getDoublePadding()
    {
        return doublePadding;
    }

    public static void setDoublePadding( int doublePadding )
    {
        Theme.doublePadding = doublePadding;
    }

    public static int getQuadPadding()
    {
        return quadPadding;
    }

    public static void setQuadPadding( int quadPadding )
    {
        Theme.quadPadding = quadPadding;
    }

    public static int getTableRowHeight()
    {
        return tableRowHeight;
    }

    public static void setTableRowHeight( int tableRowHeight )
    {
        Theme.tableRowHeight = tableRowHeight;
    }
    
    public static int getRecentTableRowHeight()
    {
        return recentTableRowHeight;
    }

    public static void setRecentTableRowHeight( int recentTableRowHeight )
    {
        Theme.recentTableRowHeight = recentTableRowHeight;
    }

    public static int getViewPadding()
    {
        return viewPadding;
    }

    public static void setViewPadding( int viewPadding )
    {
        Theme.viewPadding = viewPadding;
    }

    public static int getStatusPadding()
    {
        return statusPadding;
    }

    public static void setStatusPadding( int statusPadding )
    {
        Theme.statusPadding = statusPadding;
    }

    public static boolean isCompactLayout()
    {
        return isCompactLayout;
    }

    /**
     * Passing false only records the flag; the size fields keep their current values.
     */
    public static void setCompactLayout( boolean isCompactLayout )
    {
        Theme.isCompactLayout = isCompactLayout;

        if( isCompactLayout )
        {
            // Compact values: padding 3 gives doublePadding and viewPadding 6 and quadPadding 12.
            // Table rows shrink from 22 to 20 and recent rows from 48 to 42.
            padding = 3;
            doublePadding   = padding * 2;
            quadPadding     = padding * 4;
            tableRowHeight  = 20;
            recentTableRowHeight = 42;
            viewPadding     = doublePadding;
            statusPadding   = 3;
        }
    }

    /**
     * Initialize UIDefaults with static values / custom icons
     */
    public static void init()
    {
        // These are global UIManager defaults, so only trees whose UI is installed after init
        // picks them up.
        UIDefaults uid = UIManager.getDefaults();

        uid.put( "Tree.rendererFillBackground", false );
        // A fully transparent hash color hides the connecting lines drawn between tree nodes.
        uid.put( "Tree.hash", new ColorUIResource( new Color( 0, 0, 0, 0 ) ) );

        // The triangle icons replace the look-and-feel's own expand and collapse handles.
        uid.put( "Tree.expandedIcon", new TreeNodeIcon( true ) );
        uid.put( "Tree.collapsedIcon", new TreeNodeIcon( false ) );
    }
}
