package com.renlerex.sae.util;

import com.renlerex.resource.Resource;
import com.renlerex.sae.res.SaeRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

/**
 * This class is a file filter that filters any file with a base name other than some specific suffixes.
 *
 */
public class FileTypeFilter extends FileFilter implements java.io.FileFilter {
	
	// ----------------------------------------------------
	//       Built-in Usefull FileTypeFilter instances 
	// ----------------------------------------------------
	public static final FileTypeFilter ALL_EXCEL_FILES_FILTER = 
		new FileTypeFilter( 
				new String[] { "xlsx" , "xls"}, 
				SaeRes.getString("FileTypeFilter.MICROSOFT_EXCEL_WORKSHEET") );

	public static final FileTypeFilter EXCEL_1997_FILE_FILTER = 
		new FileTypeFilter( 
				new String[] { "xls"}, 
				SaeRes.getString("FileTypeFilter.MICROSOFT_EXCEL_WORKSHEET_1997") );

	public static final FileTypeFilter EXCEL_2007_FILE_FILTER = 
		new FileTypeFilter( 
				new String[] { "xlsx"}, 
				SaeRes.getString("FileTypeFilter.MICROSOFT_EXCEL_WORKSHEET_2007") );

	public static final FileTypeFilter[] EXCEL_FILE_FILTERS_FOR_OPENING = { 
			ALL_EXCEL_FILES_FILTER, 
			EXCEL_2007_FILE_FILTER, 
			EXCEL_1997_FILE_FILTER 
		};
	
	/**
	 * Saving offers only single-extension filters, so getDefaultExtension and switchExtension
	 * yield one clear extension.
	 */
	public static final FileTypeFilter[] EXCEL_FILE_FILTERS_FOR_SAVING = { 
			EXCEL_2007_FILE_FILTER,
			EXCEL_1997_FILE_FILTER,
		};
	
	
	public static final FileTypeFilter PDF_FILE_FILTER = 
		new FileTypeFilter( "pdf" , SaeRes.getString("FileTypeFilter.PDF"));
	
	public static final FileTypeFilter RTF_FILE_FILTER = 
		new FileTypeFilter( "rtf" , SaeRes.getString("FileTypeFilter.RTF"));
	
	public static final FileTypeFilter XML_FILE_FILTER = 
		new FileTypeFilter( "xml" , SaeRes.getString("FileTypeFilter.XML"));
	
	public static final FileTypeFilter BCFZIP_FILE_FILTER = 
			new FileTypeFilter( "bcfzip" , SaeRes.getString("FileTypeFilter.BCFZIP"));
	
	public static final FileTypeFilter BCF_FILE_FILTER = 
			new FileTypeFilter( "bcf" , SaeRes.getString("FileTypeFilter.BCFZIP"));
	
	/**
	 * No description, so getDescription yields "(.dxf)".
	 */
	public static final FileTypeFilter DXF_FILTER = new FileTypeFilter( "dxf" );
	

	/**
	 * Case-sensitive unlike acceptName: "A.XLSX" returns false.
	 */
	public static boolean isXlsx( File file ) {
		if( file != null ) {
			return file.getName().endsWith( ".xlsx" );
		}
		return false;
	}
	
	public static boolean isXls( File file ) {
		if( file != null ) {
			return file.getName().endsWith( ".xls" );
		}
		return false;
	}
	
	/**
	 * Only a .xls name selects the 1997 filter; null or any other name falls back to 2007.
	 */
	public static FileTypeFilter getExcelFilter( File template ) {
		if( template != null ) {
			if( isXls( template ) ) {			
				return EXCEL_1997_FILE_FILTER;
			}
		}
		return EXCEL_2007_FILE_FILTER;
	}
	
	public static FileTypeFilter getExcelFilter( Resource template ) {
		if( template != null ) {
			if( template.getName().endsWith( ".xls" ) ) {			
				return EXCEL_1997_FILE_FILTER;
			}
		}
		return EXCEL_2007_FILE_FILTER;
	}
	
	
	/**
     * The filters.
     */
    private final ArrayList<String> filters = new ArrayList<String>();

    /**
     * The description.
     */
    private String description = null;

    /**
     * The full descriptiption.
     */
    private String fullDescription = null;

    /**
     * The use extension flag.
     */
    private boolean useExtensionsInDescription = true;


    /**
     * Creates a file filter.
     */
    public FileTypeFilter() {
        // Nothing here.
    }


    /**
     * Creates a file filter that accepts the given file type.
     *
     * @param extension the simple file type filter, e.g. "rtf"
     */
    public FileTypeFilter( String extension ) {
        // A null extension leaves the list empty, so only directories are accepted.
        this( extension, null );
    }


    /**
     * Creates a file filter that accepts the given file type.
     * 
     * @param extension
     *            the simple file type filter, e.g. "rtf"
     * @param description
     *            the filter description
     */
    public FileTypeFilter( String extension, String description ) {
        this();
        if( extension != null ) {
            addExtension( extension );
        }
        if( description != null ) {
            setDescription( description );
        }
    }


    /**
     * Creates a file filter from the given string array.
     * 
     * @param filters
     *            the file type filters, e.g. { "ifc", "ifczip" }
     */
    public FileTypeFilter( String[] filters ) {
        this( filters, null );
    }


    /**
     * Creates a file filter from the given string array.
     * 
     * @param filters
     *            the file type filters, e.g. { "ifc", "ifczip" }
     * @param description
     *            the filter description
     */
    public FileTypeFilter( String[] filters, String description ) {
        this();
        // A null array throws NullPointerException; each entry is lowercased by addExtension.
        for( int i = 0; i < filters.length; i++ ) {
            // add files filters
            addExtension( filters[i] );
        }
        if( description != null ) {
            setDescription( description );
        }
    }


    /**
     * Return true if this file should be shown in the directory pane.
     */
    @Override
    public boolean accept( File file ) {
        // Directories are always accepted so a chooser can navigate into them; null is rejected.
        if( file != null ) {
            if( file.isDirectory() ) {
                return true;
            }
            return acceptName( file );
        }else{
        	return false;
        }
    }


    /**
     * Returns true if the file name ends with one of the extensions set on this filter.
     */
    public boolean acceptName( File file ) {
        return acceptName( file.getName() );
    }


    /**
     * Returns true if the file name ends with one of the extensions set on this filter.
     */
    public boolean acceptName( String fileName ) {
    	// Matching ignores case. A name whose only dot is first, e.g. ".xls", is rejected, as is
    	// any name starting with "~$".
    	fileName = fileName.toLowerCase();
        int dot = fileName.lastIndexOf( '.' );
        if( dot > 0 &&  !fileName.startsWith( "~$" ) ) {
            for( String extension: filters ) {
                // The extension must start right after the last dot: "a.bxls" ends with "xls", but
                // its dot is at 1, not 6-3-1=2, so it is rejected.
                if( dot == fileName.length() - extension.length() - 1 
                	&& fileName.endsWith( extension ) ) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Return the default extension for this filter.
     * 
     * @return the default extension
     */
    public String getDefaultExtension() {
        // An empty filter returns "".
        if( !filters.isEmpty() ) {
            return filters.get( 0 );
        }
        return "";
    }


    /**
     * Return the extensions list for this filter.
     * 
     * @return the extensions list
     */
    public String[] getExtensions() {
        // Returns a new array; changing it does not alter this filter.
        return filters.toArray( new String[filters.size()] );
    }


    /**
     * Add a file filter extension.
     * 
     * @param extension the simple file filter extension, "rtf"
     */
    public void addExtension( String extension ) {
        // Clears the cached description so getDescription rebuilds it. A null extension throws.
        filters.add( extension.toLowerCase() );
        fullDescription = null;
    }


    /**
     * Add an array of file filter extensions.
     * 
     * @param extensions
     *            the file filter extensions, "rft", "doc"
     */
    public void addExtensions( String ... extensions ) {
        for( String extension: extensions ) {
            addExtension( extension );
        }
    }


    /**
     * Returns the human readable description of this filter. For example: "jpeg and gif images"
     */
    @Override
    public String getDescription() {
        // Built once and cached until an extension, the description or the list flag changes.
        // "PDF" with extension pdf gives "PDF (.pdf)"; no description gives "(.pdf)".
        if( fullDescription == null ) {
            if( description != null && !isExtensionListInDescription() ) {
                fullDescription = description;
            }else {
                fullDescription = (description == null ? "(" : description + " (");
                // build the description from the extension list
                Iterator<String> extensions = filters.iterator();
                if( extensions.hasNext() ) {
                    fullDescription += ( "." + extensions.next() );
                    while( extensions.hasNext() ) {
                        fullDescription += ( ", " + extensions.next() );
                    }
                }
                fullDescription += ")";
            }
        }
        return fullDescription;
    }


    /**
     * Sets the human readable description of this filter. For example: filter.setDescription( "Gif and JPG Images" );
     * 
     * @param description the new description
     */
    public void setDescription( String description ) {
        this.description = description;
        // Clears the cache so the next getDescription call rebuilds the text.
        fullDescription = null;
    }


    /**
     * Determines whether the extension list (.ifc, .ifcxml, etc.) should show up in the human readable description.
     * 
     * @param useExtensions true if the extensions should show up in the description
     */
    public void setExtensionListInDescription( boolean useExtensions ) {
        useExtensionsInDescription = useExtensions;
        // Clears the cache so the next getDescription call rebuilds the text.
        fullDescription = null;
    }


    /**
     * Returns whether the extension list (.ifc, .ifcxml, etc.) should show up in the human readable description.
     * 
     * @return true, if the extensions should show up in the description
     */
    public boolean isExtensionListInDescription() {
        return useExtensionsInDescription;
    }


    /**
     * Method yields a file with the current extension. Changes the extension if it is not the current one.
     * 
     * @param file
     *            the file
     * @return the the file with the current extension.
     */
    public File switchExtension( File file ) {
        // Replaces everything after the last dot with the first extension, e.g. "a.b.xls" becomes
        // "a.b.xlsx" when the default is xlsx.
        final File parentFile = file.getParentFile();
        String name = file.getName();
        final int index = name.lastIndexOf( '.' );
        name = ( index < 0 ? name + "." : name.substring( 0, index + 1 ) ) + getDefaultExtension();
        return new File( parentFile, name );
    }
}
