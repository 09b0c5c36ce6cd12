/*
 * Draws a flat snapshot of the current scene into a dialog and can turn it into an image. The
 * constructor fills a GraphicsPanel2D through initGraphicsPanel with footprint outlines, grid axes
 * with labels and space information text, then with the scene's visualization entities.
 * getBufferedImage then rasterizes whatever the panel holds. Footprints and space texts are
 * limited to the elevations listed by the footprint node, while grids are drawn for every grid in
 * the model. Colours, line thicknesses and text sizes come from the plugin's settings.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SGrid;
import com.renlerex.sae.renlerex.construction.SGridAxis;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.ui.GraphicsPanel2D;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public final class ExportImageDialog
	extends OkCancelDialog
{

	private final static long serialVersionUID = 1;

	/**
	 * Shared font for grid labels and space texts; the drawing height is passed to addString
	 * separately on each call.
	 */
	private final static Font FONT = new Font( "Dialog", Font.PLAIN, 76 );

	public ExportImageDialog( )
	{
		super( Java3dPlugin.getInstance().getString( "ExportImageDialog.TITLE" ) );
		initialize( );
		JButton okButton = getOkButton( );
		okButton.setText( Java3dPlugin.getInstance( ).getString( "ExportImageDialog.SaveAs.NAME" ) );
		okButton.setToolTipText( Java3dPlugin.getInstance( ).getString( "ExportImageDialog.SaveAs.TOOLTIP" ) );
		okButton.setIcon( Icons.getIcon( "/icons/file/saveas_16x16.png" ) );
		setSize( 800, 600 );
		initGraphicsPanel( );
	}

	@Override
	protected JComponent getCustomComponent( )
	{
		JPanel panel = new JPanel( new BorderLayout( ) );
		panel.setBorder( BorderFactory.createEtchedBorder( ) );
		panel.add( gp, BorderLayout.CENTER );
		return panel;
	}

	/**
	 * Returns the image that has been drawn by this dialog.
	 * 
	 * @return the image that has been drawn by this dialog.
	 */
	public BufferedImage getBufferedImage( )
	{
		// The image takes the panel's current size, so the panel must already be laid out, because
		// a zero width or height makes the BufferedImage constructor throw.
		BufferedImage image = new BufferedImage( gp.getWidth( ), gp.getHeight( ), BufferedImage.TYPE_INT_ARGB );
		Graphics2D graphics = image.createGraphics( );
		graphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		// The panel paints into the off-screen graphics instead of the screen, so the returned
		// image holds the same content as the dialog.
		gp.paint( graphics );
		return image;
	}

	/**
	 * Walls and doors are drawn as closed polygons from their footprints, and stairs as loose line
	 * segments outlining their triangles seen from above; only elements whose elevation is in
	 * levels are drawn.
	 */
	private void drawFootprints( Vector<Double> levels )
	{
		Model model = ProductModelFactory.getInstance().getModel( );
		Java3dPlugin plugin = Java3dPlugin.getInstance( );
		SceneModel sm = plugin.getSceneModel( );

		int thickness = plugin.footprintLineThickness.getValue( ).intValue( );
		Color color = plugin.footprintLineColor.getValue( );
		// Transparency is given in percent, convert it to an alpha value
		int alpha = 255 - (int) ( 2.55 * plugin.footprintLineTransparency.getValue( ).intValue( ) );
		// The alpha is truncated, not rounded; a transparency of 0 percent gives 255, fully
		// opaque.
		color = new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha );

		Enumeration<SElement> elements = model.getEntities( SElement.class );
		while ( elements.hasMoreElements( ) )
		{
			SElement element = elements.nextElement( );

			if ( ( element instanceof SWall ) || ( element instanceof SDoor ) )
			{
				// contains compares with equals, so an element is drawn only when its elevation
				// matches a listed level exactly.
				if ( levels.contains( new Double( FootprintNode.getElevation( element ) ) ) )
				{
					// Add the footprint as a polygon
					Point3d fp[] = FootprintNode.getFootprint( element );
					gp.addPolygon( fp, color, thickness );
				}
			} else if ( element instanceof SStair )
			{
				if ( levels.contains( new Double( FootprintNode.getElevation( element ) ) ) )
				{
					// The +Z direction selects the outline seen from above; a null result means
					// there is nothing to draw for this stair.
					Point3d outlines[] = GeometryFactory.findOutlines( sm.getTriangleIterator( element ), new Vector3d( 0, 0, 1 ) );
					if ( outlines != null )
					{
						gp.addLines( outlines, color, thickness );
					}
				}
			}
		}
	}

	/**
	 * Each grid's axes are moved into global coordinates with the grid's own transformation and
	 * drawn as polylines, with the axis label written at both ends.
	 */
	private void drawGrids( )
	{
		Model model = ProductModelFactory.getInstance().getModel( );
		Java3dPlugin plugin = Java3dPlugin.getInstance( );

		ArrayList<SGridAxis> axes = new ArrayList<SGridAxis>( );

		int thickness = plugin.gridLineThickness.getValue( ).intValue( );
		Color color = plugin.gridLineColor.getValue( );
		int alpha = 255 - (int) ( 2.55 * plugin.gridLineTransparency.getValue( ).intValue( ) );
		color = new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha );

		Color textColor = plugin.gridTextColor.getValue( );
		double textSize = plugin.gridTextSize.getValue( ).doubleValue( );

		Enumeration<SGrid> grids = model.getEntities( SGrid.class );
		while ( grids.hasMoreElements( ) )
		{
			SGrid grid = grids.nextElement( );

			// The list is reused for every grid, so it is emptied before each fill to keep one
			// grid's axes out of the next.
			axes.clear( );
			grid.getAllAxes( axes );
			TransformationMatrix trm = grid.getGlobalTransformation( );

			for ( SGridAxis axis : axes )
			{
				Point fp[] = axis.curve.getOuterCurve( );
				if ( fp != null && fp.length > 1 )
				{
					// The transformation works on a copy, so the axis keeps its stored curve in
					// local coordinates.
					fp = GeomUtils.deepCopy( fp );
					GeomUtils.transform( fp, trm );
					gp.addPolyLine( fp, color, thickness );

					String text = axis.label.getStringValue( );
					// A label is skipped when it is null, when the text size setting is zero or
					// less, or when it is blank after trimming.
					if ( text != null && textSize > 0 )
					{
						text = text.trim( );
						if ( text.length( ) > 0 )
						{
							gp.addString( fp[0], text, textColor, FONT, textSize, true );
							gp.addString( fp[fp.length - 1], text, textColor, FONT, textSize, true );
						}
					}
				}
			}
		}
	}

	/**
	 * Writes each space's property rows as a column of text starting at the footprint centroid and
	 * stepping down by one text height per row. Nothing is drawn when no property references are
	 * configured.
	 */
	private void drawSpaceInfos( Vector<Double> levels )
	{

		PropertyReference propertyRefs[] = FootprintNode.getPropertyReferences( );
		if ( propertyRefs.length > 0 )
		{

			Model model = ProductModelFactory.getInstance().getModel( );
			Java3dPlugin plugin = Java3dPlugin.getInstance( );

			Color color = plugin.textColor.getValue( );

			double textSizeMin = plugin.spaceInfoTextSizeMin.getValue( ).doubleValue( );
			double textSizeMax = plugin.spaceInfoTextSizeMax.getValue( ).doubleValue( );

			ArrayList<String> rows = new ArrayList<String>( );

			Vector3d centroid = new Vector3d( );
			Point3d p0 = new Point3d( );
			Point3d p1 = new Point3d( );
			Vector3d lineOffset = new Vector3d( );

			Enumeration<SSpace> spaces = model.getEntities( SSpace.class );
			while ( spaces.hasMoreElements( ) )
			{
				SSpace space = spaces.nextElement( );
				if ( levels.contains( new Double( FootprintNode.getElevation( space ) ) ) )
				{
					rows.clear( );
					FootprintNode.getRows( space, propertyRefs, rows );
					if ( !rows.isEmpty( ) )
					{
						Point3d fp[] = LayoutPlugin.getFootprint( space );
						GeomUtils2D.polygonCentroid( fp, centroid );
						GeomUtils2D.getBoundingRectangle( fp, p0, p1 );
						// The text height is 5 percent of the footprint's y extent, clamped
						// between the minimum and maximum settings; if the minimum exceeds the
						// maximum, the maximum wins. For example, an extent of 8000 with min 100
						// and max 300 gives 400, clamped to 300, so three rows sit at the
						// centroid's y, y-300 and y-600.
						double height = Math.min( textSizeMax, Math.max( textSizeMin, 0.05 * ( p1.y - p0.y ) ) );
						if ( height > 0.0 )
						{
							lineOffset.set( 0.0, -height, 0.0 );
							for ( String row : rows )
							{
								// A copy is passed because centroid is moved down after each row.
								gp.addString( new Vector3d( centroid ), row, color, FONT, height, true );
								centroid.add( lineOffset );
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The footprint layers are added only when the footprint node is visible and has at least one
	 * level. Visualization entities are drawn in every case, after the footprint layers.
	 */
	private void initGraphicsPanel( )
	{
		Collection<IComponent> visible = new HashSet<IComponent>( );
		Vector<Double> levels = new Vector<Double>( );
		Vector<VisualizationEntity> visualizationEntities = new Vector<VisualizationEntity>( );
		SceneModel sm = Java3dPlugin.getInstance( ).getSceneModel( );

		// Draw Footprint:
		FootprintNode fpNode = sm.getFootPrintNode( );
		fpNode.getLevels( true, levels );
		if ( fpNode.isVisible( ) && !levels.isEmpty( ) )
		{
			if ( fpNode.isFootprintsVisible( ) )
			{
				drawFootprints( levels );
			}

			if ( fpNode.isGridsVisible( ) )
			{
				drawGrids( );
			}

			if ( fpNode.isSpaceInfosVisible( ) )
			{
				drawSpaceInfos( levels );
			}
		}

		sm.getVisible( visible, true );

		// Draw visualization entities
		sm.getVisualizationEntities( visualizationEntities );
		for ( VisualizationEntity entity : visualizationEntities )
		{
			Color color = entity.getColor( ).get( );
			double thickness = entity.getLineThickness( );
			// Entity transparency is a fraction, so 0.25 gives (int) 191.25 = 191. At zero the
			// entity's colour is used unchanged, with its own alpha.
			if ( entity.getTransparency( ) > 0f )
			{
				int alpha = (int) ( 255f * ( 1f - entity.getTransparency( ) ) );
				color = new Color( color.getRed( ), color.getGreen( ), color.getBlue( ), alpha );
			}
			
			if ( entity instanceof PolygonEntity )
			{
				PolygonEntity polygon = (PolygonEntity) entity;
				for ( Point3d[] profile : polygon.getProfiles( ) )
				{
					// Each profile of a polygon entity becomes its own polygon in the panel.
					gp.addPolygon( profile, color, thickness, true );
				}
			}
			else if ( entity instanceof LineArrayEntity )
			{
				LineArrayEntity lineArray = (LineArrayEntity) entity;
				gp.addLines( lineArray.getPoints( ), color, thickness );
			}
			else if ( entity instanceof TextEntity )
			{
				TextEntity text = (TextEntity) entity;
				// Text entities use their own font and size, unlike the grid and space labels;
				// entities of any other type are not drawn.
				gp.addString( text.getLocation( ), text.getText( ), color, text.getFont( ), text.getSize( ) );
			}
		}
	}

	/**
	 * The panel that contains the drawn image.
	 */
	private final GraphicsPanel2D gp = new GraphicsPanel2D( );

}
