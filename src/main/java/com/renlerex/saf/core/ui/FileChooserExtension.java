package com.renlerex.saf.core.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.MaterialSchemaEditorDialog;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * A special file chooser. This should be used when we need to force a user to
 * choose a file that matches the given filter (example: when saving rules, you
 * must select an xml file); otherwise just use {@link JFileChooser}. A
 * FileTypeFilter instance can be used as a filter for JFileChooser.
 */
public class FileChooserExtension extends JFileChooser {

	private final ImageIcon MATERIALS_ICON = new ImageIcon( MaterialSchemaEditorDialog.class.getResource(
			ProductModelHandlingPlugin.getInstance().getResources().getString( "MaterialsIconForMaterialsFile.SMALL_ICON" ) ) );
	private final Icon HYPERLINK_TEMPLATE_ICON = HyperlinkPlugin.HYPERLINK_TEMPLATE_SETTINGS_ICON;
	private final Icon LAYOUTSET_ICON = Icons.getIcon( "/icons/file/layout_set_icon_16x16.png" );
	private final Icon EXPORT_ROUTES = RoutePlugin.getInstance().getIcon( "dxf_icon.png" );
	private final Icon BCF_ICON = PresentationPlugin.getInstance().getIcon( "bcf_icon.png" );
	private final Icon ROLE_ICON = Icons.getIcon( "/icons/file/roles_16x16.png" );
	private final Icon EXCEL_ICON = Icons.getIcon( "/icons/file/excel_16x16.png" );
	private final Icon RTF_ICON = ExternalDataPlugin.getInstance().getIcon( "/com/renlerex/sae/greenox/res/images/rtf_16.png" );
	private final Icon PDF_ICON = Icons.getIcon( "/icons/file/pdf_16x16.png" );
	private final Icon PNG_ICON = ExternalDataPlugin.getInstance().getIcon( "/com/renlerex/sae/greenox/res/images/png_icon.png" );
	private final Icon JPG_ICON = ExternalDataPlugin.getInstance().getIcon( "/com/renlerex/sae/greenox/res/images/jpg_icon.png" );
	private final Icon FILTER_ICON = Icons.getIcon( "/icons/view/filter_view_16x16.png" );

	private static final long serialVersionUID = 1L;

	private final String title;
	/**
	 * Shared by every chooser: type, then lower-cased extension with its leading dot, to icon.
	 * Icons registered by one chooser stay in place for all later ones.
	 */
	private static final HashMap<String, HashMap<String, Icon>> ICON_MAP = new HashMap<String, HashMap<String, Icon>>();
	
	/**
	 * Registers under the default type "". The extension must include the leading dot, because
	 * lookup keys on the text from the last '.' onward; "report.PDF" is looked up as ".pdf".
	 */
	public static void registerIcon( String extension, Icon icon ){
		registerIcon( "", extension, icon );
	}
	
	/**
	 * Calls with any null argument are ignored. A later registration for the same type and
	 * extension replaces the earlier icon.
	 */
	public static void registerIcon( String type, String extension, Icon icon ){
		if( type != null && extension != null && icon != null ){
			HashMap<String, Icon> map = ICON_MAP.get( type );
			if( map == null ){
				map = new HashMap<String, Icon>();
				ICON_MAP.put( type, map );
			}
			map.put( extension.toLowerCase(), icon );
		}
	}
	
	/**
	 * Overrides the parent, to return custom icons for matching files.
	 * @param file The file for which the icon is returned.
	 * @return The Icon for the file
	 */
	@Override
	public Icon getIcon( File file ){
		Icon icon = null;
		// Directories never get a custom icon. Files with no registered extension fall back to the
		// look-and-feel icon.
		if( file != null && !file.isDirectory() ){
			icon = getResourceIcon( "", file.getName() );
		}
		
		if( icon == null ){
			icon = super.getIcon( file );
		}
		
		return icon;
	}
	
	/**
	 * An unknown type falls back to the default "" map, but a known type whose map lacks the
	 * extension returns null. Only the last dot counts: "a.b.XML" gives ".xml". A name with no dot
	 * gives null.
	 */
	private static Icon getResourceIcon( String type, String name ){
		if( name != null ){
			int index = name.lastIndexOf( '.' );
			if( index != -1 ){
				String extension = name.substring( index );
	
				HashMap<String, Icon> map = ICON_MAP.get( type );
				if( map == null ){
					map = ICON_MAP.get( "" ); // Try default
				}
				
				if( map != null && extension != null ){
					return map.get( extension.toLowerCase() );
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Creates a file chooser with the given file type filters.
	 * 
	 * @param title Title of the dialog. If this is null, the default title is kept.
	 * @param folder The folder in which the user will start his file chooser. If this is not a 
	 * directory, it is selected as the file and its name without extension is used as the 
	 * default name when the filter changes. If null, the user data directory is used.
	 * @param filters - choices for the filter list; the first one is selected.
	 */
	public FileChooserExtension( String title, File folder, FileTypeFilter filters[] ) {
		// Reassigns the parameter so that everything below sees the resolved, non-null folder.
		super( folder = folder != null ? folder : Application.getUserDataDirectory() );
		
		if( filters == null ) {
			filters = new FileTypeFilter[0];
		}
		
		this.title = title;
		
		if( title != null ) {
			setDialogTitle( title );
		}
		
		for( FileTypeFilter filter : filters ) {
			addChoosableFileFilter( filter );
		}
	
		if( filters.length > 0 ) {
			setFileFilter( filters[0] );
		}
	
		// A path that does not exist also counts as not a directory, so it is preselected as the
		// file.
		if( !folder.isDirectory() ) {
			setSelectedFile( folder );
	
			// The listener is only needed when the user can switch filters. Only the last
			// extension is stripped: "plan.v2.xml" gives "plan.v2".
			if( filters.length > 1 ) {
				String name = folder.getName();
				if( name.indexOf( '.' ) >= 0 ) {
					name = name.substring( 0, name.lastIndexOf( '.' ) );
				}
				addFileFilterChangeListener( name );
			}
		} else {
			setCurrentDirectory( folder );
		}
		
		// Register an icon for the first known extension of each filter
		for(FileTypeFilter filter : filters){
			String[] extensions = filter.getExtensions();
			String extension = "";
			Icon icon = null;
			for( int i = 0; i < extensions.length; i++ ) {
				if( extensions[i].equalsIgnoreCase( "pdf" ) ) { icon = PDF_ICON; extension = ".pdf"; break; }
				if( extensions[i].equalsIgnoreCase( "rtf" ) ) { icon = RTF_ICON; extension = ".rtf"; break; }
				if( extensions[i].equalsIgnoreCase( "xls" ) ) { icon = EXCEL_ICON; extension = ".xls"; break; }
				if( extensions[i].equalsIgnoreCase( "xlsx" ) ) { icon = EXCEL_ICON; extension = ".xlsx"; break; }
				if( extensions[i].equalsIgnoreCase( "xml" ) ) { icon = ROLE_ICON; extension = ".xml"; break; }
				if( extensions[i].equalsIgnoreCase( "bcf" ) ) { icon = BCF_ICON; extension = ".bcf"; break; }
				if( extensions[i].equalsIgnoreCase( "bcfzip" ) ) { icon = BCF_ICON; extension = ".bcfzip"; break; }
				if( extensions[i].equalsIgnoreCase( "dxf" ) ) { icon = EXPORT_ROUTES; extension = ".dxf"; break; }
				if( extensions[i].equalsIgnoreCase( "layout" ) ) { icon = LAYOUTSET_ICON; extension = ".layout"; break; }
				if( extensions[i].equalsIgnoreCase( "hyperlink" ) ) { icon = HYPERLINK_TEMPLATE_ICON; extension = ".hyperlink"; break; }
				if( extensions[i].equalsIgnoreCase( "material" ) ) { icon = MATERIALS_ICON; extension = ".material"; break; }
				if( extensions[i].equalsIgnoreCase( "png" ) ) { icon = PNG_ICON; extension = ".png"; break; }
				if( extensions[i].equalsIgnoreCase( "jpg" ) ) { icon = JPG_ICON; extension = ".jpg"; break; }
				if( extensions[i].equalsIgnoreCase( "filter" ) ) { icon = FILTER_ICON; extension = ".filter"; break; }
			}
			// With no known extension the icon stays null and registerIcon ignores the call.
			registerIcon( extension, icon );
		}
	}

	public FileChooserExtension( String title, File folder, FileTypeFilter filter ) {
		this( title, folder, new FileTypeFilter[] { filter } );
	}

	public FileChooserExtension( File folder, FileTypeFilter filter ) {
		this( null, folder, new FileTypeFilter[] { filter } );
	}


	/**
	 * Returns true only when the user approves. showDialog switches the chooser to CUSTOM_DIALOG,
	 * so these settings are queued to run once the modal dialog is processing events. Restoring
	 * SAVE_DIALOG is what enables the overwrite check in approveSelection.
	 */
	public boolean showSaveAsDialog( Component parent ) {
		final String saveAsString = SaeRes.getString( "SAVEAS" );
		SwingUtilities.invokeLater( new Runnable() {

			@Override
			public void run() {
				// A title given to the constructor takes precedence over "Save As".
				if( title == null ) {
					setDialogTitle( saveAsString );
				}

				setDialogType( JFileChooser.SAVE_DIALOG );
				setApproveButtonText( saveAsString );

				setMultiSelectionEnabled( false );
				setAcceptAllFileFilterUsed( false );
			}
		} );

		return showDialog( parent, saveAsString ) == JFileChooser.APPROVE_OPTION;
	}


	@Override
	public void approveSelection() {
		FileFilter fileFilter = getFileFilter();

		// The overwrite check applies only to save dialogs whose current filter is a
		// FileTypeFilter.
		if( getDialogType() == SAVE_DIALOG && fileFilter instanceof FileTypeFilter ) {
			FileTypeFilter filter = (FileTypeFilter) fileFilter;
			String[] extensions = filter.getExtensions();
			if( extensions != null && extensions.length > 0 ) {
				boolean accepted = true;
				File tmp = null;
				File file = getSelectedFile();

				//We have to make sure the file does not exist yet with some of the checked extensions.
				for( String extension : extensions ) {
					tmp = file;

					if( tmp != null && !tmp.getName().endsWith( "." + extension ) ) {
						tmp = new File( tmp.getAbsolutePath() + "." + extension );
					}

					if( tmp != null && tmp.exists() ) {
						ResourceBundle res = Application.getResources();
						String message = res.getString( "FileChooserExtension.FileAlreadyExists" );

						message = MessageFormat.format( message, tmp.getName() );

						// Answering No or closing the prompt leaves the chooser open.
						accepted = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog( this, message, "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );

						break;
					}
				}

				if( accepted ) {
					super.approveSelection();
				}

				return;
			}
		}
		super.approveSelection();
	}

	/**
	 * On every filter change, the selection is replaced by defaultName plus the new filter's
	 * default extension in the current directory. For example, "plan" with bcf gives plan.bcf, and
	 * any name the user typed is lost.
	 */
	private void addFileFilterChangeListener( final String defaultName ) {
		addPropertyChangeListener( new PropertyChangeListener() {

			@Override
			public void propertyChange( PropertyChangeEvent evt ) {
				if( evt.getPropertyName().equals( JFileChooser.FILE_FILTER_CHANGED_PROPERTY ) ) {  //$NON-NLS-1$
					FileFilter fileFilter = getFileFilter();
					if( fileFilter instanceof FileTypeFilter ) {
						File currentDirectory = getCurrentDirectory();
						String extension = ( (FileTypeFilter) fileFilter ).getDefaultExtension();
						File file = new File( currentDirectory, defaultName + "." + extension );
						setSelectedFile( file );
					}
				}
			}

		} );
	}

	/**
	 * Get the file with its extension ensured.
	 * @return The file, null if no file was selected. 
	 */
	public File getFileWithExtension() {
		// Appends the filter's default extension only when the name ends with none of its
		// extensions: "plan" becomes "plan.xml", while "plan.xml" stays as it is. With any other
		// kind of filter the file is returned unchanged.
		File file = getSelectedFile();
		if( file != null && !isEndingWithExtension() ) {

			FileFilter fileFilter = getFileFilter();
			if( fileFilter instanceof FileTypeFilter ) {
				FileTypeFilter filter = (FileTypeFilter) fileFilter;
				file = new File( file.getAbsolutePath() + '.' + filter.getDefaultExtension() );
			}

		}

		return file;
	}
	
	/**
	 * The match is case-sensitive and requires the dot, so "planxml" does not count as ending with
	 * "xml".
	 */
	private boolean isEndingWithExtension() {
		File file = getSelectedFile();
		if( file != null ) {
			FileFilter fileFilter = getFileFilter();
			if( fileFilter instanceof FileTypeFilter ) {
				FileTypeFilter filter = (FileTypeFilter) fileFilter;
				String[] extensions = filter.getExtensions();
				if( extensions.length > 0 ) {
					for(String extension : extensions){
						if( file.getName().endsWith( "." + extension ) ) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}
	
}
