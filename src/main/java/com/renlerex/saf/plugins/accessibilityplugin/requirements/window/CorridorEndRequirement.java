/*
 * Flags a window whose surrounding space runs on for a corridor-length stretch to either side,
 * measured along the shorter side of the window's footprint. The footprint's minimum-area bounding
 * box is stretched along that direction and clipped to the space's area. The clipped vertex
 * farthest from the footprint centroid along the direction then decides the result. The generic
 * check overload reports nothing, and the nested editor panel shows only an icon with no settings.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.window;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.FrontDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.vecmath.Vector3d;

public class CorridorEndRequirement
    implements AccessibilityRequirement
{
    private static final long serialVersionUID = 7539352486516680109L;

    /**
     * Distance along the growth direction at or beyond which free space counts as a violation; the
     * box is grown 1000 past it so the clipped area can reach this length.
     */
    private static final double MIN_CORRIDOR_LENGTH = 6000.0;

    /**
     * No violation is reported for a generic component; only the window and space overload does
     * any checking.
     */
    public RequirementViolation check( IComponent c )
    {
        return null;
    }

    public RequirementViolation check( SWindow window,
                                       SSpace space )
    {
        Point[] windowFp = LayoutPlugin.getFootprint( window );
        Point[] mbb = GeomUtils.minimumAreaBoundingBox2d( windowFp );

        Vector3d dir = new Vector3d();
        Vector3d offset = new Vector3d();
        // Edges 0-1 and 1-2 are taken as the box's two sides and growth follows the shorter one,
        // e.g. a 1000 by 200 box with a 200-long edge 0-1 grows along 0-1 into a strip 1000 wide
        // and 200 + 2 × 7000 = 14200 long.
        if ( mbb[0].distanceSquared( mbb[1] ) < mbb[1].distanceSquared( mbb[2] ) )
        {
            // Grow in the direction 0 -> 1
            dir.sub( mbb[1], mbb[0] );
            dir.normalize();
            offset.set( dir );
            offset.scale( MIN_CORRIDOR_LENGTH + 1000.0 );
            // Corners 0 and 3 lie on the trailing side and move back while 1 and 2 move forward,
            // so the box gains 7000 at each end.
            mbb[0].sub( offset );
            mbb[1].add( offset );
            mbb[2].add( offset );
            mbb[3].sub( offset );
        }
        else
        {
            // Grow in the direction 1 -> 2
            dir.sub( mbb[2], mbb[1] );
            dir.normalize();
            offset.set( dir );
            offset.scale( MIN_CORRIDOR_LENGTH + 1000.0 );
            // Here the trailing side is 0-1 and the leading side is 2-3.
            mbb[0].sub( offset );
            mbb[1].sub( offset );
            mbb[2].add( offset );
            mbb[3].add( offset );
        }

        // Intersect the grown area of the window with the space.
        // This will produce the free space on both sides of the window along the growth direction,
        // limited to the grown length
        Area testArea = LayoutPlugin.polygonToArea( mbb );
        testArea.intersect( LayoutPlugin.getArea( space ) );
        ArrayList polygons = new ArrayList();
        // The clipped area may fall apart into several pieces, and each piece is added to polygons
        // as a vertex array.
        LayoutPlugin.areaToPolygons( testArea, polygons, null );

        // Find the maximum distance the intersected area extends to at a single point from
        // the window center point in the growth direction
        Point windowPoint = new Point();
        GeomUtils2D.polygonCentroid( windowFp, windowPoint );
        Vector3d tmpVec = new Vector3d();
        double maxDist = 0.0;
        // Both loops stop as soon as the limit is reached, since one vertex is enough to prove a
        // violation.
        for ( Iterator iter = polygons.iterator(); iter.hasNext() && maxDist < MIN_CORRIDOR_LENGTH; )
        {
            Point[] polygon = (Point[])iter.next();
            for ( int i = 0; i < polygon.length && maxDist < MIN_CORRIDOR_LENGTH; ++i )
            {
                tmpVec.sub( polygon[i], windowPoint );
                // The absolute projection counts free space on either side, e.g. a vertex 6500
                // behind the centroid along dir gives maxDist 6500 and a violation.
                maxDist = Math.max( maxDist, Math.abs( tmpVec.dot( dir ) ) );
            }
        }

        // If the maximum distance reaches the minimum corridor length,
        // we have a violation
        if ( maxDist >= MIN_CORRIDOR_LENGTH )
        {
            // The violation belongs to the space, lists just the window and uses the window's
            // display name as its description.
            ArrayList violations = new ArrayList( 1 );
            violations.add( new ViolatingComponent( window ) );
            String desc = window.getDisplayName();
            return new RequirementViolation( space, violations, desc );
        }
        return null;
    }

    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        // A fresh instance works the same as this one because the class keeps no instance state.
        return new EditorPanel( new CorridorEndRequirement() );
    }

    public String getName()
    {
        String key = "CorridorEndRequirement.NAME";
        return AccessibilityPlugin.getInstance().getResources().getString( key );
    }

    @Override
    public String toString()
    {
        return AccessibilityPlugin.getInstance()
                                  .getResources()
                                  .getString( "CorridorEndRequirement.TO_STRING" );
    }

    private static class EditorPanel
        extends AccessibilityRequirementEditorPanel
    {
        private static final long serialVersionUID = 1L;

        private final CorridorEndRequirement requirement;

        private EditorPanel( CorridorEndRequirement requirement )
        {
            this.requirement = requirement;
            initialize();
        }

        private void initialize()
        {
            String iconName = "windowAtEnd.gif";
            String path = "/com/renlerex/saf/plugins/accessibilityplugin/res/images/" + iconName;
            // The absolute path resolves from the classpath root, so the class used for
            // getResource only picks the class loader.
            Icon icon = new ImageIcon( FrontDoorRectangleRequirement.class.getResource( path ) );
            JLabel iconLabel = new JLabel( icon );

            GridBagConstraints iconConstraints = new GridBagConstraints();
            iconConstraints.insets = new Insets( 5, 5, 5, 100 );
            iconConstraints.gridx = 0;
            iconConstraints.gridy = 0;
            iconConstraints.weightx = 1.0;
            iconConstraints.anchor = GridBagConstraints.NORTHWEST;
            setLayout( new GridBagLayout() );
            add( iconLabel, iconConstraints );
        }

        public AccessibilityRequirement getRequirement()
        {
            return requirement;
        }
    }
}
