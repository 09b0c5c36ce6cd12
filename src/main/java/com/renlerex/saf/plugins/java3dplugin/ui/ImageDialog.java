/*
 * Lets the user pick an image or PDF resource, shows a scaled preview of it and asks for a height.
 * ChooseImageAction opens the resource chooser, stores the choice and calls setThumb. setThumb
 * loads the picture into image, rendering the first page for PDFs, and repaints ThumbPanel. OK is
 * enabled only when an image was loaded. resource and image are static, so a later dialog starts
 * from the previous choice. The height is stored in user preferences when OK is pressed and read
 * back as the field's starting value.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public final class ImageDialog
	extends OkCancelDialog
{

	private static final long serialVersionUID = 1L;

	/**
	 * Preference key under which the last confirmed height is kept.
	 */
	private final static String IMAGE_HEIGHT = "ImageHeight";

	private class ThumbPanel
		extends JPanel
	{

		private static final long serialVersionUID = 1;

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.JComponent#paint(java.awt.Graphics)
		 */
		@Override
		public void paint( Graphics g )
		{
			super.paint( g );

			// With no image there is only a grey frame; the diagonal cross marks a chosen resource
			// that could not be loaded.
			if ( image == null )
			{
				int w = getWidth( ) - 1;
				int h = getHeight( ) - 1;
				g.setColor( Color.GRAY );
				g.drawRect( 0, 0, w, h );
				if ( resource != null )
				{
					g.drawLine( 0, 0, w, h );
					g.drawLine( 0, h, w, 0 );
				}
			}

			if ( image != null )
			{
				int w = image.getWidth( );
				int h = image.getHeight( );

				int pw = getWidth( );
				int ph = getHeight( );

				// The image is scaled to the panel's width or height, whichever is limiting, and
				// anchored top-left. For example, a 200x200 panel (aspect 1) and a 400x200 image
				// (aspect 0.5) take the first branch, giving 200x100.
				double panelAspect = (double) ph / pw;
				double imAspect = (double) h / w;

				// Fit the image into the panel keeping its aspect ratio
				if ( panelAspect > imAspect )
				{
					w = pw;
					h = (int) ( w * imAspect );
				} else
				{
					h = ph;
					w = (int) ( h / imAspect );
				}

				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC );
				g.setColor( Color.GRAY );
				g.drawRect( 0, 0, w - 1, h - 1 );
				// The image is drawn one pixel inside the grey frame, scaled to the fitted size
				// less the border.
				g.drawImage( image, 1, 1, w - 2, h - 2, this );
			}
		}
	}

	private class ChooseImageAction
		extends AbstractSafAction
	{

		private static final long serialVersionUID = 1L;

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.renlerex.saf.core.AbstractSafAction#performAction(java.awt.event.ActionEvent)
		 */
		@Override
		public void performAction( ActionEvent e )
		{
			// Only GIF, JPEG, PNG and PDF files are offered, since the all-files filter is
			// switched off below.
			FileTypeFilter filter = new FileTypeFilter( "gif" );
			filter.addExtension( "jpg" );
			filter.addExtension( "jpeg" );
			filter.addExtension( "png" );
			filter.addExtension( "pdf" );

			SafOpenDialog imageChooser = new SafOpenDialog(
					ImageDialog.this, Java3dPlugin.getInstance( ).getString( "MarkupAction.ImageDialog.Title" ),
					ResourceType.Image.name( ),
					filter );
			imageChooser.getFileChooser( ).setMultiSelectionEnabled( false );
			imageChooser.getFileChooser( ).setAcceptAllFileFilterUsed( false );
			if ( imageChooser.showOpenDialog( ) == JFileChooser.APPROVE_OPTION )
			{
				// When the chooser is cancelled, the previous resource and preview stay as they
				// were.
				resource = imageChooser.getSelectedResource( );
				imagePath.setText( resource.getLocation( ) );
				setThumb( );
			}

		}

		protected ChooseImageAction( String key, ResourceBundle res, int modules )
		{
			super( key, res, modules );
			setEnabled( true );
		}
	}

	/**
	 * image is cleared first, so any failure leaves it null and disables OK. Exceptions are
	 * printed and swallowed.
	 */
	private void setThumb( )
	{
		image = null;
		try
		{
			if ( ( resource != null ) && ( resource.exists( ) ) )
			{
				// The format is chosen from the name's extension, ignoring case.
				if ( resource.getName( ).toLowerCase( ).endsWith( ".pdf" ) )
				{
					// Both the stream and the PDF document are closed after the first page is
					// rendered at the renderer's default scale.
					try ( InputStream in = resource.getInputStream( ); PDDocument pdDocument = PDDocument.load( in ) )
					{
						PDFRenderer renderer = new PDFRenderer( pdDocument );
						image = renderer.renderImage( 0 );
					}
				} else
				{
					try ( InputStream in = resource.getInputStream( ) )
					{
						// ImageIO.read returns null for an unreadable format, which likewise
						// leaves OK disabled.
						image = ImageIO.read( in );
					}
				}
			}
		} catch ( Exception ex )
		{
			ex.printStackTrace( );
		}
		getOkButton( ).setEnabled( image != null );
		imageThumb.repaint( );
	}

	/**
	 * @param parent
	 *            the parent window
	 */
	public ImageDialog( Window parent )
	{
		super( parent, Java3dPlugin.getInstance( ).getString( "MarkupAction.ImageDialog.Title" ) );
		initialize( );
		// After initialize, this reloads any resource kept from an earlier dialog, so the preview
		// and OK button match it.
		setThumb( );
	}

	public double getImageHeight( )
	{
		// Heights below 100 are raised to 100, so 50 gives 100 and 2500 stays 2500.
		return Math.max( ( (Double) imageHeight.getValue( ) ).doubleValue( ), 100 );
	}

	@Override
	protected JComponent getCustomComponent( )
	{
		final Java3dPlugin plugin = Java3dPlugin.getInstance( );

		imagePath.setEditable( false );
		imagePath.setText( ( resource != null ) && ( resource.exists( ) ) ? resource.getLocation( ) : "" );
		// 2500 is used when no height has been stored yet.
		imageHeight.setValue( pref.getDouble( IMAGE_HEIGHT, 2500. ) );

		JPanel panel = new JPanel( new GridBagLayout( ) );
		GridBagConstraints gbc = new GridBagConstraints( );
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 5, 0, 0, 5 );
		JLabel label = new JLabel( plugin.getString( "MarkupAction.ImageDialog.ResourceLabel" ) );
		label.setToolTipText( plugin.getString( "MarkupAction.ImageDialog.ChooseImageAction.SHORT_DESCRIPTION" ) );
		panel.add( label, gbc );

		gbc.gridx++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		panel.add( imagePath, gbc );

		gbc.gridx++;
		gbc.weightx = 0;
		panel.add( new JButton( new ChooseImageAction( "MarkupAction.ImageDialog.ChooseImageAction", Java3dPlugin.getInstance( ).getResources( ), 0 ) ), gbc );

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		label = new JLabel( plugin.getString( "MarkupAction.ImageDialog.PreviewLabel" ) );
		label.setToolTipText( plugin.getString( "MarkupAction.ImageDialog.PreviewLabel.Tooltip" ) );
		panel.add( label, gbc );

		gbc.gridx++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// The preview starts at 200x200 and takes the extra space through its grid weights.
		imageThumb.setMinimumSize( new Dimension( 200, 200 ) );
		imageThumb.setPreferredSize( new Dimension( 200, 200 ) );
		panel.add( imageThumb, gbc );

		gbc.insets = new Insets( 10, 0, 0, 5 );
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridy++;
		label = new JLabel( plugin.getString( "MarkupAction.ImageDialog.HeightLabel" ) );
		label.setToolTipText( plugin.getString( "MarkupAction.ImageDialog.HeightLabel.Tooltip" ) );
		panel.add( label, gbc );

		gbc.gridx++;
		panel.add( imageHeight, gbc );

		return panel;
	}

	@Override
	protected void okPressed( )
	{
		try
		{
			// The raw field value is stored without the 100 minimum; a failure is printed and OK
			// still completes.
			pref.putDouble( IMAGE_HEIGHT, ( (Double) imageHeight.getValue( ) ).doubleValue( ) );
		} catch ( Exception e )
		{
			e.printStackTrace( );
		}
		super.okPressed( );
	}

	public BufferedImage getImage( )
	{
		return image;
	}

	/**
	 * Static, so the chosen resource outlives this dialog and is shown again by the next one.
	 */
	private static Resource resource = null;

	private final Preferences pref = Preferences.userNodeForPackage( ImageDialog.class );

	/* package */static BufferedImage image = null;

	private final JTextField imagePath = new JTextField( 20 );

	/**
	 * The height is typed and shown in the length format from the unit settings.
	 */
	private final JFormattedTextField imageHeight = new JFormattedTextField( UnitSettingPlugin.getInstance( ).getLengthFormat( ) );

	private final ThumbPanel imageThumb = new ThumbPanel( );

}
