/*
 * Holds one role: a description, a root folder, and four lists of pinnable resources (rulesets,
 * classifications, ITOs and default layouts). Roles are read from and written to an XML document
 * whose root element is named role. The pin state of each entry is also mirrored into a per-role
 * user-preferences node. openRole parses the document and fills the lists via setRoleResources,
 * then overlays pins from preferences. saveRole does the reverse through toXML and
 * savePreferences. getRootPath is the base against which relative entries, chiefly layout files,
 * are resolved in both directions.
 */
package com.renlerex.saf.plugins.roleplugin;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class Role
{
    // XML constants
    private static final String XML_ROOT_ELEMENT = "role";
    /**
     * Element and attribute names below are shared by the writer (toXML, resourceToXML) and the
     * reader (openRole, updateFileList, xmlToResource), so renaming one breaks reading of existing
     * role files.
     */
    private static final String XML_ROLE_DESCRIPTION = "description";

    public static final String XML_ROLE_ROOT = "root";
    public static final String XML_ROLE_RULESETS = "rulesets";
    public static final String XML_ROLE_CLASSIFICATIONS = "classifications";
    public static final String XML_ROLE_ITOS = "itos";
    public static final String XML_ROLE_LAYOUT = "layout";
    /**
     * Also used as the element name for file-backed entries; generic provider-backed entries use
     * XML_RESOURCE instead.
     */
    public static final String XML_FILE = "file";

    private static final String XML_RESOURCE = "resource";
    private static final String XML_PROVIDER = "provider";
    /**
     * Attribute written on every entry element; xmlToResource drops any entry that lacks it.
     */
    private static final String XML_PIN_STATE = "Pin";

    /**
     * Stored paths always use this separator, and xmlToResource splits on it to derive a resource
     * name.
     */
    public static final String FILE_SEPARATOR = "/";

    /**
     * Where the role was loaded from or last saved to; it also feeds getName, which keys the
     * preferences node.
     */
    private Resource roleResource = null;
    /**
     * Lazily resolved by getRootPath and cached here; null means not yet resolved.
     */
    private File rootPath = null;
    private String desription = "";
    private final Vector<StatefulResource> roleRulesets;
    private final Vector<StatefulResource> roleClassifications;
    private final Vector<StatefulResource> roleItos;
    /**
     * Persisted to preferences in absolute form by savePreferences, while only layoutFile is
     * written to the XML layout element.
     */
    private final Vector<StatefulResource> roleDefaultLayoutVector ;
    /**
     * Raw flag; isModified() additionally requires write access.
     */
    private boolean isModified = false;
    /**
     * The single layout written by toXML; updateRoleWithLayoutFile keeps it in step with
     * roleDefaultLayoutVector on load.
     */
    private StatefulResource layoutFile = null;

    public Role()
    {
        roleRulesets = new Vector<StatefulResource>();
        roleClassifications = new Vector<StatefulResource>();
        roleItos = new Vector<StatefulResource>();
        roleDefaultLayoutVector = new Vector<StatefulResource>();
    }

    /**
     * Shallow copy: the four lists are new Vectors but hold the same StatefulResource objects, so
     * a setFixed call on an entry is seen by both roles.
     */
    public Role createCopy()
    {
        Role copy = new Role();
        copy.desription = this.desription;
        copy.roleResource = this.roleResource;
        copy.rootPath = this.rootPath;
        copy.roleRulesets.addAll( this.roleRulesets );
        copy.roleClassifications.addAll( this.roleClassifications );
        copy.roleItos.addAll( this.roleItos );
        copy.isModified = this.isModified;
        copy.layoutFile = this.layoutFile;
        copy.roleDefaultLayoutVector.addAll( this.roleDefaultLayoutVector );
        return copy;
    }

    public StatefulResource getLayoutFile()
    {
        return layoutFile;
    }

    public void setLayoutFile( StatefulResource layoutFile )
    {
        this.layoutFile = layoutFile;
    }

    public String getDesription()
    {
        return desription;
    }

    public void setDesription( String desription )
    {
        this.desription = desription;
    }

    public void setModified( boolean state )
    {
        isModified = state;
    }

    /**
     * @return true if this role has been modified and a user has a write access to a role.
     */
    public boolean isModified()
    {
        // A role counts as modified only when the flag is set and either the main-user check
        // passes or the role lives in a plain file.
        return this.isModified
                && ( DefaultPlugIn.isSMCMainUser()
                        || this.roleResource instanceof ResourceFile );
    }

    public boolean addRuleset( StatefulResource file )
    {
        // Duplicates are rejected via Vector.contains, i.e. StatefulResource.equals. The return
        // value tells the caller whether the list actually changed.
        if ( !this.roleRulesets.contains( file ) )
        {
            this.roleRulesets.add( file );
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean addClassification( StatefulResource file )
    {
        if ( !this.roleClassifications.contains( file ) )
        {
            this.roleClassifications.add( file );
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean addLayout( StatefulResource file )
    {
        if ( !this.roleDefaultLayoutVector.contains( file ) )
        {
            this.roleDefaultLayoutVector.add( file );
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean addITO( StatefulResource file )
    {
        if ( !this.roleItos.contains( file ) )
        {
            this.roleItos.add( file );
            return true;
        }
        else
        {
            return false;
        }
    }

    public void removeRuleset( StatefulResource statefulFile )
    {
        this.roleRulesets.remove( statefulFile );
    }

    public void removeClassification( StatefulResource statefulFile )
    {
        this.roleClassifications.remove( statefulFile );
    }

    public void removeITO( StatefulResource statefulFile )
    {
        this.roleItos.remove( statefulFile );
    }

    public void removeDefaultLayout( StatefulResource statefulFile )
    {
        this.roleDefaultLayoutVector.remove( statefulFile );
    }

    public void clearRoleResources()
    {
        this.roleRulesets.removeAllElements();
        this.roleClassifications.removeAllElements();
        this.roleItos.removeAllElements();
        this.roleDefaultLayoutVector.removeAllElements();
    }

    public void clearRulesets()
    {
        this.roleRulesets.removeAllElements();
    }

    public void clearClassifications()
    {
        this.roleClassifications.removeAllElements();
    }

    public void clearItos()
    {
        this.roleItos.removeAllElements();
    }

    public void clearDefaultLayout()
    {
        this.roleDefaultLayoutVector.removeAllElements();
    }

    public final Resource getRoleResource()
    {
        return this.roleResource;
    }

    public final void setRoleResource( Resource roleResource )
    {
        this.roleResource = roleResource;
    }

    /**
     * Resolution order, first hit wins and is cached: an explicit rootPath, then the parent of the
     * shared role directory (or that directory itself if it has no parent), then two levels above
     * the last opened role, then the user data directory.
     */
    public File getRootPath()
    {
        if ( this.rootPath != null )
        {
            return this.rootPath;
        }
        else
        {
            RolePlugin plugin = RolePlugin.getInstance();
            String folderPath = plugin.getSharedRoleDirectory();

            if ( folderPath != null )
            {
                File folder = new File( folderPath );
                // Only an existing shared folder is used; otherwise fall through to the remembered
                // last role.
                if ( folder != null && folder.exists() )
                {
                    File parent = folder.getParentFile();
                    this.rootPath = parent != null ? parent : folder;
                    return this.rootPath;
                }
            }

            Resource prevResource = null;
            // Reads the value saveRoleToPref wrote, a serialized Resource of the last opened or
            // saved role.
            String prevResourceString =
                    plugin.getUserPref().get( "role-v9.8", null );

            if ( prevResourceString != null && prevResourceString.length() > 0 )
            {
                prevResource = Resource.parse( prevResourceString );
                File folder = null;
                if ( prevResource != null )
                {
                    String location = prevResource.getLocation();
                    if ( location != null && location.length() > 0 )
                    {
                        folder = new File( prevResource.getLocation() );
                    }
                }

                // For a last role at /data/roles/team.role the parent is /data/roles and the root
                // becomes /data. A role file with no grandparent uses its parent instead.
                if ( folder != null && folder.exists() && folder.canRead() )
                {
                    File parentFile = folder.getParentFile();
                    if ( parentFile != null && parentFile.getParentFile() != null )
                    {
                        this.rootPath = parentFile.getParentFile();
                    }
                    else
                    {
                        this.rootPath = parentFile;
                    }

                }
            }
            if ( this.rootPath == null )
            {
                // Final fallback, so this method never returns null once reached.
                this.rootPath = Application.getUserDataDirectory();
            }

            return this.rootPath;
        }
    }

    public void setRootPath( File newRootPath )
    {
        this.rootPath = newRootPath;
    }

    public String getName()
    {
        // The name depends on roleResource, so getPreferencesNode picks a different node after the
        // role is re-saved under another resource.
        return this.roleResource != null ? ResourceUtils.getNameFromResource( this.roleResource )
                : RolePlugin.getInstance().getString( "Role.DEFAULTNAME" );

    }

    /**
     * Replaces the contents rather than the Vector itself, because the fields are final and
     * earlier unmodifiable views stay live.
     */
    public void setRulesets( Vector<StatefulResource> files )
    {
        this.roleRulesets.clear();
        this.roleRulesets.addAll( files );
    }

    public void setClassifications( Vector<StatefulResource> files )
    {
        this.roleClassifications.clear();
        this.roleClassifications.addAll( files );
    }

    public void setItos( Vector<StatefulResource> files )
    {
        this.roleItos.clear();
        this.roleItos.addAll( files );
    }

    /**
     * Leaves exactly one default layout; updateRoleWithLayoutFile relies on this.
     */
    public void setDefaultLayoutFile( StatefulResource file )
    {
        this.roleDefaultLayoutVector.clear();
        this.roleDefaultLayoutVector.add( file );
    }

    /**
     * With false, returns a read-only live view with paths exactly as stored. With true, returns a
     * fresh list of new StatefulResource objects with relative files resolved, so setFixed on
     * those copies does not reach this role.
     */
    public List<StatefulResource> getRulesets( boolean isAbsolute )
    {
        if ( isAbsolute )
        {
            return this.getAbsoluteFiles( this.roleRulesets ) ;
        }
        return Collections.unmodifiableList( this.roleRulesets );
    }

    public List<StatefulResource> getDefaultLayoutFile( boolean isAbsolute )
    {
        if ( isAbsolute )
        {
            return this.getAbsoluteFiles( this.roleDefaultLayoutVector );
        }

        return Collections.unmodifiableList( this.roleDefaultLayoutVector );
    }

    public List<StatefulResource> getClassifications( boolean isAbsolute )
    {
        if ( isAbsolute )
        {
            return this.getAbsoluteFiles( this.roleClassifications );
        }
        return Collections.unmodifiableList( this.roleClassifications );
    }

    public List<StatefulResource> getItos( boolean isAbsolute )
    {
        if ( isAbsolute )
        {
            return this.getAbsoluteFiles( this.roleItos );
        }
        return Collections.unmodifiableList( this.roleItos );
    }

    /**
     * Null entries, and entries whose resource is null, come back null from getAbsoluteResource
     * and are dropped, so the result can be shorter than the input.
     */
    private List<StatefulResource> getAbsoluteFiles( Vector<StatefulResource> files )
    {
        ArrayList<StatefulResource> returnFiles = new ArrayList<StatefulResource>( 2 );

        for ( StatefulResource sfile : files )
        {
            StatefulResource sr = null;
            sr = getAbsoluteResource( sfile );
            if ( sr != null )
            {
                returnFiles.add( sr );
            }
        }
        return returnFiles;
    }

    /**
     * Only relative ResourceFile paths are rewritten. With root /home/u/data and file
     * layouts/a.layout the result points to /home/u/data/layouts/a.layout with the same type.
     * Other resources are wrapped unchanged, and the pin state is copied.
     */
    public StatefulResource getAbsoluteResource( StatefulResource sresource )
    {
        if ( sresource != null )
        {
            Resource resource = sresource.getResource();
            if ( resource != null )
            {
                if ( resource instanceof ResourceFile )
                {
                    ResourceFile rf = (ResourceFile)resource;
                    File file = rf.getFile();
                    if ( file != null && file.isAbsolute() == false )
                    {
                        // Calling getRootPath may trigger its lazy lookup and cache the result in
                        // rootPath.
                        file = new File( getRootPath().getAbsolutePath(), file.getPath() );
                        resource = new ResourceFile( file, rf.getType() );
                    }
                }
                return new StatefulResource( resource, sresource.isFixed() );
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        String result = new String( "Role {\n Name = " + this.getName() );
        result = result.concat( "\n Description = " + this.desription );
        result = result.concat( "\n File = " + this.roleResource );
        result = result.concat( "\n Root = " + this.rootPath );
        result = result.concat( "\n Rulesets = " + this.roleRulesets.toString() );
        result = result.concat( "\n Classifications = " + this.roleClassifications.toString() );
        result = result.concat( "\n ITOs = " + this.roleItos.toString() );
        result = result.concat( "\n Default Layoutset = " + this.layoutFile );
        result = result.concat( "\n }" );
        return result;
    }

    /**
     * Returns null when the file is missing or unreadable, when the resource is null or does not
     * exist, or when any exception occurs while parsing, including a missing root element. A
     * document whose root element is not role still yields a Role holding only its resource.
     */
    public static Role openRole( Resource roleResource, boolean setToCurrentRole )
    {
        Role role = null;
        RolePlugin plugin = RolePlugin.getInstance();

        if ( ( roleResource instanceof ResourceFile ) )
        {
            File roleFile = ( ( ResourceFile ) roleResource ).getFile();
            if ( !roleFile.exists() || !roleFile.canRead() )
                return role;
        }

        if ( roleResource != null && roleResource.exists() )
        {
            role = new Role();
            // Set before parsing because getName, and thus the preferences node used for pins,
            // depends on it.
            role.setRoleResource( roleResource );

            try
            {
                SAXBuilder builder = createSAXBuilder();
                Document document = builder.build( roleResource.getInputStream() );
                Element root = document.getRootElement();

                if ( XML_ROOT_ELEMENT.equals( root.getName() ) )
                {
                    // The root folder is stored relative to the user data directory and resolved
                    // back here. It must be set before setRoleResources, because xmlToResource
                    // resolves layout paths against the rootPath field directly.
                    role.setRootPath( Utils.getAbsoluteFromRelativePath( root.getChild(
                            XML_ROLE_ROOT ).getText(), Application.getUserDataDirectory() ) );

                    Element description = root.getChild( XML_ROLE_DESCRIPTION );
                    role.setDesription( description != null ? description.getText() : "" );

                    // Re-reads the resource's input stream and parses a second time to fill the
                    // four lists.
                    role.setRoleResources( roleResource );

                    if ( setToCurrentRole )
                    {
                        plugin.setCurrentRole( role );
                        // Remembering the resource lets a later getRootPath fall back to this
                        // role's location.
                        role.saveRoleToPref( roleResource );
                    }
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                role = null;
            }
        }
        return role;
    }

    /**
     * Opens a save dialog in the role folder, preselecting the current resource's name if there is
     * one. Returns true only if the user confirmed and saveRole then succeeded.
     */
    public boolean saveRoleAs( ActionEvent e )
    {
        boolean successful = false;

        FileChooserExtension fileChooser = new FileChooserExtension(
                RolePlugin.getInstance().getRoleFolder(), RolePlugin.ROLE_FILTER );

        fileChooser.setAcceptAllFileFilterUsed( false );
        fileChooser.setFileFilter( RolePlugin.ROLE_FILTER );

        Resource resource = this.getRoleResource();
        File selectedFile = RolePlugin.getInstance().getRoleFolder();
        if ( resource != null )
        {
            selectedFile =
                    new File( RolePlugin.getInstance().getRoleFolder(), resource.getName() );
        }
        fileChooser.setSelectedFile( selectedFile );

        fileChooser.setDialogTitle( RolePlugin.getInstance().getString(
                "SaveAsAction.NAME" ) );
        if ( fileChooser.showSaveAsDialog( Application.getApplication().getFrame() ) )
        {
            // getFileWithExtension is used so the saved file gets the role filter's extension when
            // the user omits it.
            File file = fileChooser.getFileWithExtension();

            try
            {
                ResourceFile rf = new ResourceFile( file, ResourceType.Role.name() );
                successful = saveRole( rf );
            }

            catch ( Exception e1 )
            {
                e1.printStackTrace();
            }
        }
        return successful;
    }

    /**
     * Prefers an existing node named after the role plus a fixed suffix. Otherwise it uses one
     * keyed by the name's hash code, which is created on demand by Preferences.node. Returns null
     * if the backing store fails.
     */
    private Preferences getPreferencesNode()
    {
        Preferences userPref = RolePlugin.getInstance().getUserPref();
        try
        {
            String oldName = this.getName() + "-" + "v9.8";
            if ( userPref.nodeExists( oldName ) )
            {
                return userPref.node( oldName );
            }
            else
            {
                return userPref.node( this.getName().hashCode() + "-" + XML_ROOT_ELEMENT
                        + "v9.8" );
            }
        }
        catch ( BackingStoreException e )
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only file resources are written. Any other resource opens the Save As dialog instead, and
     * this call then returns false whatever that dialog does.
     */
    public boolean saveRole( Resource roleResource )
    {
        boolean successful = false;

        if ( roleResource instanceof ResourceFile )
        {
            ResourceFile resourceFile = (ResourceFile)roleResource;

            // The resource is recorded before writing, so it stays set even if the write below
            // fails.
            setRoleResource( roleResource );

            if ( resourceFile != null )
            {
                Preferences pref = getPreferencesNode();

                // Only the main user writes the XML file. Other users persist just the lists and
                // pins to their own preferences, which is why isModified also allows plain-file
                // roles.
                if ( DefaultPlugIn.isSMCMainUser() )
                {
                    Element rootElement = toXML();

                    FileOutputStream fileStream = null;
                    try
                    {
                        fileStream = new FileOutputStream( resourceFile.getFile() );
                        XMLOutputter outputter = new XMLOutputter( Format.getPrettyFormat() );
                        Document doc = new Document( rootElement );
                        outputter.output( doc, new BufferedOutputStream( fileStream ) );

                        // Preferences are updated only after the document was written. A failed
                        // write shows the warning dialog and leaves preferences untouched.
                        savePreferences( pref );
                        saveRoleToPref( roleResource );

                        successful = true;
                    }

                    catch ( Exception e )
                    {
                        String message = RolePlugin.getInstance().getString(
                                "RolePlugin.Saving_Failed", this.getName() );
                        String title = RolePlugin.getInstance().getString( "RolePlugin.Warning" );
                        JOptionPane.showMessageDialog(
                                Application.getApplication().getFrame(), message, title,
                                 JOptionPane.WARNING_MESSAGE );

                        e.printStackTrace();
                    }
                    finally
                    {
                        try
                        {
                            if ( fileStream != null )
                            {
                                fileStream.close();
                            }
                        }
                        catch ( IOException e )
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    savePreferences( pref );
                    saveRoleToPref( roleResource );
                    successful = true;
                }

            }
        }
        else
        {
            saveRoleAs( null );
        }
        return successful;
    }

    /**
     * Builds description, root (relative to the user data directory, forward slashes), the three
     * lists with paths as stored, and a layout element only when layoutFile is set and is
     * convertible.
     */
    public Element toXML()
    {
        Element rootElement = new Element( XML_ROOT_ELEMENT );
        rootElement.addContent( new Element( XML_ROLE_DESCRIPTION ).addContent( getDesription() ) );

        rootElement.addContent( new Element( XML_ROLE_ROOT ).addContent(
                convertPathToSave( Utils.getRelativePath(
                        getRootPath(), Application.getUserDataDirectory() ) ) ) );

        rootElement.addContent( new Element( XML_ROLE_RULESETS ).addContent(
                convertFileList( getRulesets( false ) ) ) );

        rootElement.addContent( new Element( XML_ROLE_CLASSIFICATIONS ).addContent(
                convertFileList( getClassifications( false ) ) ) );

        rootElement.addContent( new Element( XML_ROLE_ITOS ).addContent(
                convertFileList( getItos( false ) ) ) );

        if ( this.getLayoutFile() != null )
        {
            Element layoutContent = resourceToXML( this.getLayoutFile() );
            if ( layoutContent != null )
            {
                rootElement.addContent( new Element( XML_ROLE_LAYOUT ).addContent( layoutContent ) );
            }
        }

        return rootElement;
    }

    /**
     * Entries for which resourceToXML returns null are left out, so the element can have fewer
     * children than the list has entries.
     */
    private Vector<Element> convertFileList( List<StatefulResource> list )
    {
        Vector<Element> result = new Vector<Element>();

        if ( list != null )
        {
            for ( StatefulResource statefulRes : list )
            {
                Element content = resourceToXML( statefulRes );
                if ( content != null )
                {
                    result.add( content );
                }
            }
        }
        return result;
    }

    /**
     * Produces a file element holding a path, or a resource element holding a location plus
     * provider attribute, each with a Pin attribute. It returns null when the resource is null.
     */
    private Element resourceToXML( StatefulResource statefulRes )
    {
        Resource resource = statefulRes.getResource();
        Element content = null;

        if ( resource instanceof ResourceFile )
        {
            content = new Element( XML_FILE );
            ResourceFile rf = (ResourceFile)resource;
            File file = rf.getFile();

            if ( file != null )
            {
                // Only layout files are made relative, to the role's root path, against which
                // xmlToResource resolves them. Other files keep their path exactly as given.
                if ( file.getAbsolutePath().endsWith(
                        ".layout" )
                        && rf.getType().equals( ResourceType.LayoutSets.name() ) )
                {
                    content.addContent( convertPathToSave( Utils.getRelativePath( file,
                            getRootPath() ) ) );
                }
                else
                {
                    content.addContent( convertPathToSave( file.getPath() ) );
                }
            }
        }
        else if ( resource != null )
        {
            content = new Element( XML_FILE );
            content.addContent( convertPathToSave( resource.getLocation() ) );

            content = new Element( XML_RESOURCE );
            content.addContent( resource.getLocation() );
            content.setAttribute( XML_PROVIDER, resource.getResourceProviderName() );
        }

        if ( content != null )
        {
            content.setAttribute( XML_PIN_STATE, Boolean.toString( statefulRes.isFixed() ) );
        }
        return content;
    }

    /**
     * Writes keys such as rulesets_0, rulesets_1 in list order, each holding
     * StatefulResource.toString(); updatePinsFromPref reads the same keys back.
     */
    private void list2pref( Preferences pref, List<StatefulResource> list, String key )
    {
        int i = 0;
        for ( StatefulResource sResource : list )
        {
            pref.put( key + "_" + i, sResource.toString() );
            i++;
        }
    }

    /**
     * Stores the role's serialized resource under the shared last-role key read by getRootPath.
     */
    private void saveRoleToPref( Resource roleResource )
    {
        RolePlugin.getInstance().getUserPref().put( "role-v9.8",
                roleResource.getString() );
    }

    /**
     * The pattern is a regex for one backslash, so a\b\c becomes a/b/c.
     */
    private String convertPathToSave( String path )
    {
        return path.replaceAll( "\\\\", FILE_SEPARATOR );
    }

    /**
     * Clearing first removes stale indexed keys from a longer earlier list. Layouts are stored in
     * absolute form, unlike the other three lists.
     */
    private void savePreferences( Preferences pref )
    {
        try
        {
            pref.clear();
            list2pref( pref, getRulesets( false ), XML_ROLE_RULESETS );
            list2pref( pref, getClassifications( false ), XML_ROLE_CLASSIFICATIONS );
            list2pref( pref, getItos( false ), XML_ROLE_ITOS );
            list2pref( pref, getDefaultLayoutFile( true ), XML_ROLE_LAYOUT );
        }
        catch ( BackingStoreException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads key_0, key_1 and so on until a key is missing, which returns the empty default and
     * ends the loop. Every entry whose resource name is a prefix of the stored string is marked
     * pinned when that string ends with ;f and unpinned otherwise.
     */
    private void updatePinsFromPref( List<StatefulResource> list, String key )
    {
        Preferences uPref = getPreferencesNode();

        // Non-empty seed so the loop body runs at least once.
        String value = "-";
        int i = 0;
        while ( !value.equals( "" ) )
        {
            value = uPref.get( key + "_" + i, "" );

            for ( StatefulResource statefulResource : list )
            {
                if ( value.startsWith( statefulResource.getResource().getName() ) )
                {
                    statefulResource.setFixed( value.endsWith( ";f" ) );
                }
            }
            i++;
        }
    }

    /**
     * The target list is cleared even when the element is absent, so a role without that section
     * ends with an empty list. Resource children are added before file children whatever their
     * order in the document.
     */
    private void updateFileList( List<StatefulResource> result, Element element,
                                 ResourceType type )
    {
        result.clear();
        if ( element != null )
        {
            Vector<Element> resources = new Vector<Element>( element.getChildren( XML_RESOURCE ) );
            resources.addAll( element.getChildren( XML_FILE ) );

            for ( Element item : resources )
            {
                StatefulResource statefulResource = xmlToResource( type, item );
                if ( statefulResource != null )
                {
                    result.add( statefulResource );
                }
            }
        }
    }

    /**
     * Returns null when the text is null or the Pin attribute is missing. Provider entries get
     * their name from the last path segment, so a/b/c.ruleset is named c.ruleset.
     */
    private StatefulResource xmlToResource( ResourceType type, Element item )
    {
        String path = item.getText();
        String resourceProviderString = item.getAttributeValue( XML_PROVIDER );

        if ( path != null )
        {
            Resource resource = null;
            if ( resourceProviderString != null )
            {
                int index = path.lastIndexOf( FILE_SEPARATOR.charAt( 0 ) );
                String name = index != -1 ? path.substring( index + 1 ) : path;
                resource = new Resource( name, path, type.name(), null, resourceProviderString );
            }
            else if ( path.endsWith( ".layout" )
                    && type.name().equals( ResourceType.LayoutSets.name() ) )
            {
                File resFile = Utils.getAbsoluteFromRelativePath( path, rootPath );
                resource = new ResourceFile( resFile, type.name() );
            }
            else
            {
                resource = new ResourceFile( new File( path ), type.name() );
            }

            if ( resource != null )
            {
                Attribute attribute = item.getAttribute( XML_PIN_STATE );

                if ( attribute != null )
                {
                    boolean pinState = Boolean.parseBoolean( attribute.getValue() );
                    return new StatefulResource( resource, pinState );
                }
            }
        }
        return null;
    }

    /**
     * External general and parameter entities and external DTD loading are turned off, so parsing
     * a role document reads only that document's own content.
     */
    private static SAXBuilder createSAXBuilder()
    {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        builder.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false );
        return builder;
    }

    /**
     * Each list is rebuilt from XML and then its pins are overlaid from preferences, so a
     * preference entry overrides the XML Pin value for matching names. An exception stops the
     * sequence and leaves later lists unchanged.
     */
    private void setRoleResources( Resource roleResource )
    {
        SAXBuilder builder = createSAXBuilder();
        try
        {
            Document document = builder.build( roleResource.getInputStream() );
            Element root = document.getRootElement();

            if ( XML_ROOT_ELEMENT.equals( root.getName() ) )
            {
                updateFileList( this.roleRulesets, root.getChild( XML_ROLE_RULESETS ),
                        ResourceType.Ruleset );
                updatePinsFromPref( roleRulesets, XML_ROLE_RULESETS );

                updateFileList( this.roleClassifications,
                        root.getChild( XML_ROLE_CLASSIFICATIONS ), ResourceType.Classification );
                updatePinsFromPref( roleClassifications, XML_ROLE_CLASSIFICATIONS );

                updateFileList( this.roleItos, root.getChild( XML_ROLE_ITOS ),
                        ResourceType.InformationTakeoff );
                updatePinsFromPref( roleItos, XML_ROLE_ITOS );

                updateFileList( this.roleDefaultLayoutVector, root.getChild( XML_ROLE_LAYOUT ),
                        ResourceType.LayoutSets );
                updatePinsFromPref( roleDefaultLayoutVector, XML_ROLE_LAYOUT );

                // Must follow the layout list fill, since it derives layoutFile from that list.
                updateRoleWithLayoutFile();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * When the first entry is non-null, setDefaultLayoutFile shrinks the vector to that single
     * entry and the loop ends. That entry becomes layoutFile, and addLayout finds it already
     * present.
     */
    private void updateRoleWithLayoutFile()
    {
        for ( StatefulResource stateRes : roleDefaultLayoutVector )
        {
            if ( stateRes != null )
            {
                this.layoutFile = stateRes;
                setDefaultLayoutFile( layoutFile );
                setLayoutFile( layoutFile );
                addLayout( layoutFile );
            }
        }
    }

    /**
     * Drops nulls and file resources whose file does not exist on disk; non-file resources are
     * kept unchecked. Relative File paths are checked against the working directory, so pass the
     * absolute lists to test against the root path.
     */
    public Vector<StatefulResource> getExistingFiles( List<StatefulResource> resources )
    {
        Vector<StatefulResource> existingFiles = new Vector<StatefulResource>();
        for ( StatefulResource sRes : resources )
        {
            if ( sRes != null )
            {
                Resource resource = sRes.getResource();
                if ( resource instanceof ResourceFile )
                {
                    File file = ( ( ResourceFile ) resource ).getFile();

                    if ( file.exists() )
                    {
                        existingFiles.add( sRes );
                    }
                }
                else
                {
                    existingFiles.add( sRes );
                }
            }
        }
        return existingFiles;
    }

    /**
     * Only rulesets, classifications and ITOs count; default layouts are ignored. With true, null
     * entries are discarded before the size check.
     */
    public boolean hasResources( boolean isAbsolute )
    {
        return getClassifications( isAbsolute ).size() > 0
                || getItos( isAbsolute ).size() > 0 || getRulesets( isAbsolute ).size() > 0;
    }
}
