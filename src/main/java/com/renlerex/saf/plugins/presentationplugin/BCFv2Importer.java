/*
 * Reads a BCF version 2 zip archive and turns each topic folder into a presentation slide,
 * resolving the components it references against products of the current model.
 * importSlides(Presentation, int) walks the archive entries and creates one slide per topic
 * folder. It parses markup and viewpoint XML through unmarshal into comments, coordination data,
 * camera key frames, visibility sets, clip planes and markup graphics, then renumbers sorter keys
 * so the new slides sit at a chosen index. The three-argument importSlides first imports into a
 * temporary presentation and then merges by slide GUID into the target. The product lookup fields
 * are filled at the start of each import and cleared in its finally block, so component resolution
 * in importViewpoint works only during an import.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.bcf.bcfv2.ClippingPlane;
import com.renlerex.bcf.bcfv2.Component;
import com.renlerex.bcf.bcfv2.Direction;
import com.renlerex.bcf.bcfv2.Line;
import com.renlerex.bcf.bcfv2.Markup;
import com.renlerex.bcf.bcfv2.OrthogonalCamera;
import com.renlerex.bcf.bcfv2.PerspectiveCamera;
import com.renlerex.bcf.bcfv2.Point;
import com.renlerex.bcf.bcfv2.Project;
import com.renlerex.bcf.bcfv2.ProjectExtension;
import com.renlerex.bcf.bcfv2.Topic;
import com.renlerex.bcf.bcfv2.ViewPoint;
import com.renlerex.bcf.bcfv2.VisualizationInfo;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.greenox.DummyViewpoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.DocReference;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Refers;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.checkingplugin.BCFv2Reporter;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.java3dplugin.actions.MarkupAction;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jdom.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BCFImporter can be used to import BCF files.
 * 
 * 
 */
public final class BCFv2Importer
{

    /**
     * Archive read by every importSlides call; each call opens it again as a new ZipFile.
     */
    private final File bcfFile;

    /**
     * Maps a product's unique id (IFC GUID) to the product of the current model, with initial
     * capacity 1001; filled at the start of importSlides, read by importViewpoint and cleared in
     * importSlides' finally block.
     */
    private final HashMap<String, SProduct> guidMap = new HashMap<String, SProduct>( 1001 );

    /**
     * Fallback lookup by the product's bimToolId, consulted when a component's IFC GUID finds
     * nothing in guidMap; same fill-and-clear lifecycle as guidMap.
     */
    private final HashMap<String, SProduct> batidMap = new HashMap<String, SProduct>( 1001 );

    /**
     * Every product of the current model, used to build the complement of the visible or invisible
     * set when the BCF file lists only one side, both sides or neither.
     */
    private final HashSet<SProduct> allProducts = new HashSet<SProduct>( 1001 );

    /**
     * Constructor for the BCFImporter
     * 
     * @param bcfFile the BCF file to be imported
     */
    public BCFv2Importer( File bcfFile )
    {
        this.bcfFile = bcfFile;
    }

    /**
     * One Visualization created with the importer; importViewpoint assigns this same object to
     * each viewpoint whose visualization is still null.
     */
    private Visualization tmpVisualization = new Visualization();

    /**
     * Imports BCF slides into the given presentation.
     * 
     * @param presentation the presentation
     * @param startIndex the index of the first slide
     * @return true if at least one slide was imported, false otherwise
     */
    public boolean importSlides( Presentation presentation, int startIndex )
        throws IOException
    {
        // The archive is opened before the try block and closed in its finally block, so an
        // exception while reading still releases the file, ends the progress display and clears
        // the lookup maps.
        ZipFile zipFile = new ZipFile( bcfFile );

        boolean isImported = false;
        PerspectiveStatus status = Application.getApplication().getStatus();
        int progressValue = 0;
        // Progress maximum is the number of entries, directories included, because progress
        // advances once for every entry before the directory check.
        int max = zipFile.size();
        String message = PresentationPlugin.getInstance().getString( "BCFImporter.ImportingBcf" );

        status.startProgress( message, max );

        try {
        // Lookups are built only when a model is loaded; with no model the maps stay empty and
        // importViewpoint skips all component handling.
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

        if ( model != null ) {
            // Create a map of products with guids and bimToolId
            Enumeration< ? > enu = model.getEntities( SProduct.class );

            while ( enu.hasMoreElements() ) {
                SProduct product = (SProduct) enu.nextElement();

                String guid = product.getUniqueId();
                String batid = product.bimToolId;

                // Products without an id are left out of that map; when two products share an id,
                // the later one enumerated overwrites the earlier one.
                if ( guid != null ) {
                    guidMap.put( guid, product );
                }

                if ( batid != null ) {
                    batidMap.put( batid, product );
                }
                allProducts.add( product );
            }
        }

        // Slides already in the presentation, used after the scan to shift their sorter keys
        // around the block of new slides.
        Collection<Slide> old = presentation.getSlides();
        //Using linked has map to preserve order
        LinkedHashMap<String, Slide> slideMap = new LinkedHashMap<String, Slide>();

        Enumeration< ? extends ZipEntry> enu = zipFile.entries();
        while ( enu.hasMoreElements() ) {
            status.updateProgress( message, progressValue++ );

            ZipEntry ze = enu.nextElement();
            if ( ze.isDirectory() ) {
                continue;
            }

            String name = ze.getName();

            // Any entry whose name contains project.bcfp sets the presentation's project data
            // (schema, name, id) and is never treated as topic content.
            if ( name.indexOf( "project.bcfp" ) != -1 ) {
                ProjectExtension ext = (ProjectExtension) unmarshal( zipFile.getInputStream( ze ), ProjectExtension.class );

                BCFProject bcfProject = new BCFProject();

                // BCF Schema information
                bcfProject.setSchema( ext.getExtensionSchema() );

                // Project information
                Project p = ext.getProject();

                if ( p != null ) {
                    bcfProject.setName( p.getName() );
                    bcfProject.setId( p.getProjectId() );
                }

                presentation.setProject( bcfProject );
                continue;
            }

            // The topic GUID is the lowercased text before the first slash, e.g.
            // "3F25ABCD-.../markup.bcf" gives "3f25abcd-..."; entries at the archive root without
            // a slash get a null GUID and are ignored.
            int charIndex = name.indexOf( '/' );
            String guid = charIndex != -1 ? importGuid( name.substring( 0, charIndex ) ) : null;

            // Opened for every non-project file entry, including viewpoint and snapshot files that
            // are not read here; closed at the end of each iteration.
            InputStream entryStream = zipFile.getInputStream( ze );

            try {
                if ( guid != null ) {
                    Slide slide = slideMap.get( guid );

                    // The first entry seen for a topic folder creates its slide and later entries
                    // reuse it; UUID.fromString throws IllegalArgumentException for a folder name
                    // that is not a UUID, which ends the scan in the first catch.
                    if ( slide == null ) {
                        UUID uuid = UUID.fromString( guid );
                        slide = presentation.createEmptySlide( false );
                        slide.setGuid( uuid );

                        slideMap.put( guid, slide );
                    }

                    // Only the markup entry drives import; importMarkup reads the viewpoint and
                    // snapshot files itself from the folder path, e.g. "abc/markup.bcf" gives
                    // indexOf 3 and path "abc/".
                    int indexOf = name.indexOf( "/markup" );

                    if ( indexOf != -1 ) {
                        String path = name.substring( 0, indexOf + 1 );

                        importMarkup( slide, path, zipFile, entryStream );
                        // Becomes the method's result: true once at least one markup entry was
                        // processed without an exception.
                        isImported = true;
                    }

                }
            }
            catch ( IllegalArgumentException e ) {

                // Any failure ends the whole scan; slides created before it stay in slideMap and
                // still receive sorter keys below.
                LOG.error( "Exception in bcf zip file: " + bcfFile.getAbsolutePath(), e );
                break; // Process only until exception is found and return
            }
            catch ( Exception e ) {

                LOG.error( "Exception in bcf zip file: " + bcfFile.getAbsolutePath(), e );
                break; // Process only until exception is found and return
            }

            // Release the entry stream before reading the next entry
            entryStream.close();
        }

        Collection<Slide> values = slideMap.values();

        if ( !values.isEmpty() ) {
            Slide[] newSlides = values.toArray( new Slide[values.size()] );
            Slide[] oldSlides = old.toArray( new Slide[old.size()] );
            // Both groups are ordered with Slide.SLIDE_COMPATOR before renumbering, so the order
            // within each group follows that comparator; keys set from topic indices in
            // importMarkup are overwritten below.
            Arrays.sort( newSlides, Slide.SLIDE_COMPATOR );
            Arrays.sort( oldSlides, Slide.SLIDE_COMPATOR );

            // Old slides before insertIndex keep their key, those at or after it move up by the
            // number of new slides, and new slides fill the gap; e.g. 3 old, 2 new, startIndex 1
            // gives old keys 0, 3, 4 and new keys 1, 2, while a negative startIndex appends them
            // as 3 and 4.
            int insertIndex = startIndex;
            if ( insertIndex < 0 ) {
                insertIndex = oldSlides.length;
            }
            for ( int i = 0; i < oldSlides.length; i++ ) {
                int sorterKey = i;
                if ( i >= insertIndex ) {
                    sorterKey += newSlides.length;
                }
                oldSlides[i].setSorterKey( new Integer( sorterKey ) );
            }

            for ( int i = 0; i < newSlides.length; i++ ) {
                newSlides[i].setSorterKey( new Integer( insertIndex + i ) );
            }
        }

        }
        finally {
            // Runs whether or not the scan failed; clearing the maps keeps model products from
            // being held between imports.
            zipFile.close();
            status.endProgress( message );

            guidMap.clear();
            batidMap.clear();
            allProducts.clear();
        }

        return isImported;
    }

    /**
     * Merges a BCF file into an existing presentation by slide GUID: topics matching a slide
     * update its coordination and viewpoints, unmatched topics are appended when addNew is set,
     * and slides whose GUID is absent from the file are unrelated when removeAbsent is set.
     */
    public void importSlides( Presentation presentation, boolean addNew, boolean removeAbsent )
        throws IOException
    {

        // Impoort BCF elements to temporary presentation
        Presentation bcfPresentation = new Presentation( PresentationUtils.getPresentationsModel() );
        // The boolean result is not used; an archive with no topics yields no slides, so with
        // removeAbsent every existing slide is then unrelated.
        importSlides( bcfPresentation, 0 );
        bcfPresentation.setName( "Temporary" );
        Collection<Slide> bcfSlides = bcfPresentation.getSlides();
        Collection<Slide> smcSlides = presentation.getSlides();

        // After the removal loop, this list holds only the GUIDs of existing slides that have no
        // topic in the file.
        ArrayList<UUID> smcGuids = new ArrayList<UUID>();
        for ( Slide slide : smcSlides ) {
            smcGuids.add( slide.getGuid() );
        }

        /**
         * Read all issues guids and marks existing slides
         */
        if ( removeAbsent ) {
            for ( Slide bcfSlide : bcfSlides ) {
                UUID guid = bcfSlide.getGuid();
                if ( smcGuids.contains( guid ) ) {
                    smcGuids.remove( guid );
                }
            }

            for ( Slide slide : smcSlides ) {
                if ( smcGuids.contains( slide.getGuid() ) ) {
                    // Removes the Refers relation between the presentation and the slide; the
                    // slide itself is not deleted here.
                    presentation.unrelate( Refers.class, slide );
                }
            }
        }

        /**
         * Add and update Slides
         */
        Iterator<Slide> iter = bcfSlides.iterator();
        while ( iter.hasNext() ) {
            Slide bcfSlide = iter.next();
            // Linear search through the existing slides for each imported slide; null means the
            // topic is new and the slide stays in bcfSlides for the append step.
            Slide curSlide = getSlide( smcSlides, bcfSlide.getGuid() );
            if ( curSlide != null ) {

                // Update Coordination data
                IssueCoordination curCoord = curSlide.getCoordination();
                IssueCoordination bcfCoord = bcfSlide.getCoordination();
                // For a matching slide only title, description, resolution and topic type are
                // copied from the imported coordination.
                curCoord.setTitle( bcfCoord.getTitle() );
                curCoord.setDescription( bcfCoord.getDescription() );
                curCoord.setResolution( bcfCoord.getResolution() );
                // Passes the resolution to PresentationUtils.addResolution, as importMarkup does
                // for newly imported topics.
                PresentationUtils.addResolution( bcfCoord.getResolution() );
                curCoord.setTopicType( bcfCoord.getTopicType() );

                // Add and merge vieWPoints
                for ( IssueViewpoint ivp : bcfSlide.getIssueViewpoints() ) {
                    // Works on a new IssueViewpoint built from the imported one, because the
                    // temporary presentation that owns the original is deleted at the end.
                    IssueViewpoint importedVP = new IssueViewpoint( ivp, true );

                    boolean merged = false;
                    List<IssueViewpoint> vps = curSlide.getIssueViewpoints();

                    // Drops comments with the imported comments' GUIDs from the slide's other
                    // viewpoints first, so a comment that now belongs to a different viewpoint in
                    // the file appears only once.
                    removeDuplicateComments( vps, importedVP );
                    for ( IssueViewpoint vp : vps ) {
                        // A viewpoint with the same GUID absorbs the imported one through merge;
                        // if there is none, the imported viewpoint is added as a new one.
                        if ( vp.getGuid().equals( importedVP.getGuid() ) ) {
                            vp.merge( importedVP );
                            merged = true;
                            break;
                        }
                    }

                    if ( !merged ) {
                        curSlide.addIssueViewPoint( importedVP );
                    }
                }

                // Restores comparator order after viewpoints were added.
                sortViewpoints( curSlide );

                // Propagate viewpoints for both sides
                ArrayList<IssueViewpoint> vpCopy = new ArrayList<IssueViewpoint>( curSlide.getIssueViewpoints() );
                // Receives a copy of the viewpoint list rather than the slide's own list, together
                // with the slide's current viewpoint.
                Problem.propagateIssueViewPoints( curSlide, curSlide.getIssueViewpoint(), vpCopy );

                // Propagate coordination for both sides
                Problem.propagateCoordination( curSlide );

                // Propagate components for both sides
                Problem.propagateComponents( curSlide );

                // Remove bcfSlide from list
                iter.remove();
            }
        }

        /**
         * Append the rest of slides
         */
        if ( addNew && !bcfSlides.isEmpty() ) {
            // What is left in bcfSlides are topics without a matching slide, appended in
            // comparator order so each gets the next sorter key.
            Slide[] array = bcfSlides.toArray( new Slide[bcfSlides.size()] );
            Arrays.sort( array, Slide.SLIDE_COMPATOR );
            for ( Slide bcfSlide : array ) {
                // Moves the slide from the temporary presentation into the target one.
                addSlide( presentation, bcfSlide );
            }
        }

        // dispose of temporary presentation
        bcfPresentation.delete();
    }

    /**
     * Removes from every viewpoint in ivps, except the one with importedVP's GUID, each comment
     * whose GUID also occurs among importedVP's comments.
     */
    private void removeDuplicateComments( List<IssueViewpoint> ivps, IssueViewpoint importedVP )
    {
        // first get guids of imported viewpoint comments
        ArrayList<UUID> list = new ArrayList<UUID>();
        for ( Comment comment : importedVP.getComments() ) {
            list.add( comment.getGUID() );
        }

        // Then loop through other viewpoints and remove comments if exists
        String importedGuid = importedVP.getGuid();
        for ( IssueViewpoint ivp : ivps ) {
            // The counterpart with the same GUID is skipped; its comments are handled by merge in
            // the caller.
            if ( !importedGuid.equals( ivp.getGuid() ) ) {
                CommentSupport comments = ivp.getComments();

                for ( Iterator iterator = comments.iterator(); iterator.hasNext(); ) {
                    Comment comment = (Comment) iterator.next();
                    if ( list.contains( comment.getGUID() ) ) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Detaches the slide from every item that refers to it and relates it to the given
     * presentation as its last slide.
     */
    private void addSlide( Presentation presentation, Slide slide )
    {
        // Items related to the slide through Refers in the reverse direction, such as the
        // temporary presentation holding it.
        SortedSet<Item> oldPresentation = slide.getRelated( Refers.class, false );
        for ( Item old : oldPresentation ) {
            old.unrelate( Refers.class, slide );
        }

        // relate slide to current presentation and arrange
        SortedSet<Slide> slides = presentation.getRelated( Refers.class, true, Slide.class );

        // The sorter key uses the slide count taken before relating, so with 5 slides already
        // present the new slide gets key 5, after all of them.
        presentation.relate( Refers.class, slide );
        slide.setSorterKey( new Integer( slides.size() ) );
    }

    /**
     * Returns the first slide whose GUID equals the given one, or null when none matches.
     */
    private Slide getSlide( Collection<Slide> slides, UUID guid )
    {
        for ( Slide slide : slides ) {
            if ( slide.getGuid().equals( guid ) ) {
                return slide;
            }
        }
        return null;
    }

    /**
     * Copies the input to the output in 4096-byte chunks until read returns -1 and returns the
     * total byte count; neither stream is closed here.
     */
    private static long copy( InputStream input, OutputStream output )
        throws IOException
    {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;

        while ( -1 != ( n = input.read( buffer ) ) ) {
            output.write( buffer, 0, n );
            count += n;
        }

        return count;
    }

    /**
     * Reads the archive entry path + file, e.g. "abc/" + "snapshot.png", fully into a byte array;
     * returns null when ZipFile gives no stream, as for a name that is not in the archive.
     */
    private static byte[] importImageBytes( ZipFile zipFile, String path, String file )
        throws IOException
    {
        // A ZipEntry built from the name alone is enough, because ZipFile looks up the entry by
        // its name.
        ZipEntry entry = new ZipEntry( path + file );
        InputStream entryStream = zipFile.getInputStream( entry );
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if ( entryStream != null ) {
            try {
                copy( entryStream, outputStream );
            }
            finally {
                entryStream.close();
            }
            return outputStream.toByteArray();
        }
        return null;
    }

    /**
     * Lowercases GUIDs so that folder names, viewpoint, comment and document GUIDs compare equal
     * regardless of case; null passes through.
     */
    private static String importGuid( String guid )
    {
        return guid != null ? guid.toLowerCase() : null;
    }

    /**
     * Parses XML from the stream into an instance of clazz with a new JAXBContext on each call; on
     * JAXB or stream errors it prints the stack trace and returns null, and the stream is left
     * open for the caller to close.
     */
    public static Object unmarshal( InputStream zipStream, Class< ? > clazz )
    {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance( clazz );
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // Read without DTDs and external entities
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            // The StAX reader is set up to resolve no external entities and to support no DTDs
            // before JAXB reads from it.
            inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
            inputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
            XMLStreamReader reader = inputFactory.createXMLStreamReader( zipStream );
            Object result = jaxbUnmarshaller.unmarshal( reader );
            return result;
        }
        catch ( JAXBException e ) {
            e.printStackTrace();
        }
        catch ( XMLStreamException e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills a slide from one topic's markup: viewpoints with snapshots, comments grouped by
     * viewpoint, and topic coordination data; path is the topic folder with trailing slash.
     */
    private Markup importMarkup( Slide slide, String path, ZipFile zipFile, InputStream entryStream )
        throws JDOMException, IOException
    {

        Markup markup = (Markup) unmarshal( entryStream, Markup.class );
        // get original viewpoint filenames

        for ( ViewPoint vp : markup.getViewpoints() ) {
            String vpname = vp.getViewpoint();
            // The viewpoint file named viewpoint.bcfv marks the topic's default viewpoint, which
            // becomes the slide's current viewpoint.
            boolean isCurrent = vpname.equals( "viewpoint.bcfv" );

            IssueViewpoint viewpoint = importViewpoint( slide, isCurrent, zipFile, path + vpname );
            // bytes is null when the snapshot entry is not in the archive, and is passed to
            // Snapshot as it is.
            byte[] bytes = importImageBytes( zipFile, path, vp.getSnapshot() );
            viewpoint.setSnapshot( new Snapshot( bytes ) );
            viewpoint.setGuid( importGuid( vp.getGuid() ) );
            slide.addIssueViewPoint( viewpoint );

            if ( isCurrent ) {
                slide.setIssueViewpoint( viewpoint );
            }

        }

        // set a dummy viewpoint if it wasn't set
        if ( slide.getIssueViewpoint() == null || slide.getIssueViewpoint().getSnapshot() == null ) {
            slide.setIssueViewpoint( DummyViewpoint.getDummyViewpoint( slide ) );
        }

        List<com.renlerex.bcf.bcfv2.Comment> comments = markup.getComment();
        // Collects one CommentSupport per viewpoint GUID; these are attached to the matching
        // viewpoints after all comments are read.
        HashMap<String, CommentSupport> commentSupports = new HashMap<String, CommentSupport>();

        IssueCoordination coord = slide.getCoordination();

        for ( com.renlerex.bcf.bcfv2.Comment comment : comments ) {

            String text = comment.getComment();

            // Comments with null or empty text are dropped entirely, including their GUID and
            // dates.
            if ( text == null || text.isEmpty() ) {
                continue;
            }

            String guid = importGuid( comment.getGuid() );
            String status = comment.getStatus();
            XMLGregorianCalendar date = comment.getDate();
            String verbalStatus = comment.getVerbalStatus();
            Date time = CommentSupport.XMLGregorianCalendarToDate( date );
            String author = comment.getAuthor();

            com.renlerex.bcf.bcfv2.Comment.Viewpoint viewpoint = comment.getViewpoint();

            String vpguid;

            // A comment without a viewpoint reference is filed under the dummy viewpoint's GUID.
            if ( viewpoint == null ) {
                // comments without a viewpoint go to the dummy viewpoint
                IssueViewpoint dummyViewpoint = DummyViewpoint.getDummyViewpoint( slide );
                vpguid = dummyViewpoint.getGuid();
            }
            else {
                vpguid = importGuid( viewpoint.getGuid() );
            }

            CommentSupport currentCSforVP = commentSupports.get( vpguid );

            if ( currentCSforVP == null ) {
                currentCSforVP = new CommentSupport();
                commentSupports.put( vpguid, currentCSforVP );
            }

            Comment cmt = currentCSforVP.addComment( time, author, text, status, verbalStatus );

            // Without a GUID in the file, the comment keeps whatever GUID addComment gave it.
            if ( guid != null ) {
                cmt.setGUID( guid );
            }

            XMLGregorianCalendar modifiedDate = comment.getModifiedDate();
            cmt.setModifiedAuthor( comment.getModifiedAuthor() );
            if ( modifiedDate != null ) {
                cmt.setModifiedDate( CommentSupport.XMLGregorianCalendarToDate( modifiedDate ) );
            }
        }

        Topic topic = markup.getTopic();
        coord.setTitle( topic.getTitle() );
        coord.setAssignee( topic.getAssignedTo() );
        coord.setAuthor( topic.getCreationAuthor() );
        coord.setDescription( topic.getDescription() );

        BigInteger index = topic.getIndex();
        if ( index != null ) {
            // BigInteger.intValue keeps only the low 32 bits, so an index above Integer.MAX_VALUE
            // wraps; importSlides overwrites this key when it renumbers new slides.
            slide.setSorterKey( index.intValue() );
        }

        // A null conversion result, e.g. from a missing creation date, leaves the coordination
        // timestamp unchanged.
        Date creationDate = CommentSupport.XMLGregorianCalendarToDate( topic.getCreationDate() );
        if ( creationDate != null ) {
            coord.setTimeStamp( creationDate.getTime() );
        }

        coord.setModifiedAuthor( topic.getModifiedAuthor() );
        coord.setModifiedDate( CommentSupport.XMLGregorianCalendarToDate( topic.getModifiedDate() ) );
        coord.setPriority( topic.getPriority() );
        coord.setReferenceLink( topic.getReferenceLink() );
        // The BCF topic status is stored as the coordination's resolution.
        coord.setResolution( topic.getTopicStatus() );
        PresentationUtils.addResolution( topic.getTopicStatus() );
        coord.setTopicType( topic.getTopicType() );
        coord.getLabels().addAll( topic.getLabels() );

        ArrayList<DocReference> docReference = coord.getDocReference();

        for ( Topic.DocumentReferences ref : topic.getDocumentReferences() ) {
            docReference.add( new DocReference( ref.getReferencedDocument(), ref.getDescription(), importGuid( ref
                .getGuid() ), ref.isIsExternal() ) );
        }

        for ( IssueViewpoint ivp : slide.getIssueViewpoints() ) {
            // A viewpoint with no comments in the file receives null from the map.
            ivp.setComments( commentSupports.get( ivp.getGuid() ) );
        }

        // Keeps the slide's viewpoints in comparator order after the additions above.
        sortViewpoints( slide );

        return markup;
    }

    /**
     * Sorts a copy of the viewpoint list with VIEWPOINT_COMPATOR and sets that copy back on the
     * slide, so the slide's original list object is not sorted in place.
     */
    private void sortViewpoints( Slide slide )
    {
        List<IssueViewpoint> ivps = new ArrayList<IssueViewpoint>( slide.getIssueViewpoints() );

        Collections.sort( ivps, IssueViewpoint.VIEWPOINT_COMPATOR );
        slide.setIssueViewpoints( ivps );
    }

    /**
     * Builds an IssueViewpoint from one viewpoint file: camera key frame, visible, invisible,
     * selected and coloured components, clip planes, markup lines and bitmaps; the viewpoint is
     * also added to the slide.
     */
    private IssueViewpoint importViewpoint( Slide slide, boolean isCurrent, ZipFile zipFile, String filename )
        throws JDOMException, IOException
    {
        ZipEntry entry = new ZipEntry( filename );
        InputStream entryStream = zipFile.getInputStream( entry );

        VisualizationInfo visualizationInfo = (VisualizationInfo) unmarshal( entryStream, VisualizationInfo.class );
        if ( entryStream != null ) {
            entryStream.close();
        }

        IssueViewpoint issueViewpoint = null;

        // For the default viewpoint, the slide's existing current viewpoint is reused and updated;
        // other viewpoints always start as new objects.
        if ( isCurrent ) {
            issueViewpoint = slide.getIssueViewpoint();
        }

        if ( issueViewpoint == null ) {
            issueViewpoint = new IssueViewpoint();
        }

        Visualization visualization = issueViewpoint.getVisualization();

        if ( visualization == null ) {
            issueViewpoint.setVisualization( tmpVisualization );
            visualization = issueViewpoint.getVisualization();
        }

        Point location = null;
        Direction direction = null;
        Direction upVector = null;
        // Stays 0 when the camera is perspective, which makes orthoScale 0 below.
        double viewToWorldScale = 0;

        PerspectiveCamera perspectiveCamera = visualizationInfo.getPerspectiveCamera();
        OrthogonalCamera orthogonalCamera = visualizationInfo.getOrthogonalCamera();

        // When both cameras are present, the perspective camera wins and the orthogonal one is
        // ignored.
        if ( perspectiveCamera != null ) {
            location = perspectiveCamera.getCameraViewPoint();
            direction = perspectiveCamera.getCameraDirection();
            upVector = perspectiveCamera.getCameraUpVector();
        } else if ( orthogonalCamera != null ) {
            location = orthogonalCamera.getCameraViewPoint();
            direction = orthogonalCamera.getCameraDirection();
            upVector = orthogonalCamera.getCameraUpVector();
            viewToWorldScale = orthogonalCamera.getViewToWorldScale();
        } else {
            System.err.println( "Camera information is missing from BCF.\n Issue GUID = " + slide.getGuid() );
        }

        if ( location != null && direction != null && upVector != null ) {
            double orthoScale = 0;

            // Orthographic mode needs no perspective camera and a positive scale, e.g. a
            // ViewToWorldScale of 0.015 gives orthoScale 15.0 and orthographic mode, while 0 falls
            // back to perspective mode.
            boolean isOrthogonalMode = perspectiveCamera == null;
            try {
                // Multiplied by the same factor 1000 that convertPoint applies to positions.
                orthoScale = 1000.0 * Math.abs( viewToWorldScale );
                isOrthogonalMode = isOrthogonalMode && orthoScale > 0;
            }
            catch ( Exception e ) {
                System.err.println( "Failed read OrthogonalCamera from BCF" );
            }
            Point3d loc = convertPoint( location );
            Vector3d dir = convertDirection( direction );
            Vector3d up = convertDirection( upVector );
            issueViewpoint.setAnimationKeyFrame( new AnimationKeyFrame( loc, dir, up, isOrthogonalMode, orthoScale,
                1000, false ) );
        }
        else { // if no camera then something is wrong
            // Any missing location, direction or up vector replaces the camera with the dummy key
            // frame.
            issueViewpoint.setAnimationKeyFrame( DummyViewpoint.createAnimationKeyFrame() );
        }

        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

        if ( model != null ) {
            // maintain also visible/invisible products sets only in visualization
            VisualizationInfo.Components components = visualizationInfo.getComponents();

            HashSet<SEntity> visibleList = new HashSet<SEntity>( 512 );
            HashSet<SEntity> invisibleList = new HashSet<SEntity>( 512 );

            HashSet<SEntity> selectedList = new HashSet<SEntity>();

            // Create and add color components to visualization
            HashMap<SEntity, MaterialInfo> colorMap = new HashMap<SEntity, MaterialInfo>();

            if ( components != null ) {
                List<Component> componentsList = components.getComponent();
                for ( Component component : componentsList ) {
                    // Components resolve by IFC GUID first and by authoring tool id second;
                    // components matching neither are ignored.
                    SEntity entity = (SEntity) guidMap.get( component.getIfcGuid() );
                    if ( entity == null ) { // try with batid
                        entity = (SEntity) batidMap.get( component.getAuthoringToolId() );
                    }
                    if ( entity != null ) {
                        byte[] color = component.getColor();
                        // Colour is used only with exactly four bytes, read as alpha, red, green,
                        // blue; with any other length the component is still considered for
                        // selection and visibility.
                        if ( color != null && color.length == 4 ) {
                            MaterialInfo mat = convertBytesToMaterialInfo( color );
                            colorMap.put( entity, mat );
                            // add children to color components
                            SortedSet< ? > related = entity.getRelated(
                                SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE );
                            for ( Iterator< ? > itr = related.iterator(); itr.hasNext(); ) {
                                SEntity part = (SEntity) itr.next();
                                colorMap.put( part, mat );
                            }
                        }
                        Boolean selected = component.isSelected();
                        if ( selected != null && selected ) {
                            selectedList.add( entity );
                        }
                        // Selected and coloured components skip this classification because they
                        // are all made visible below.
                        if ( !selectedList.contains( entity ) && !colorMap.containsKey( entity ) ) {
                            if ( component.isVisible() ) {
                                visibleList.add( entity );
                                addPartsToList( entity, visibleList );
                            }

                            // Any component not flagged visible is recorded as invisible together
                            // with its decomposition parts.
                            if ( !visibleList.contains( entity ) ) {
                                invisibleList.add( entity );
                                addPartsToList( entity, invisibleList );
                            }
                        }
                    }
                }

                // Passes both sets to BCFv2Reporter.optimizeVisibleComponents before selected and
                // coloured entities are added to the visible set.
                BCFv2Reporter.optimizeVisibleComponents( invisibleList, visibleList );
            }

            // all selected or color components are also visible
            for ( Iterator< ? > itr = selectedList.iterator(); itr.hasNext(); ) {
                SEntity selEntity = (SEntity) itr.next();
                visibleList.add( selEntity );
                addPartsToList( selEntity, visibleList );
            }

            for ( Iterator< ? > itr = colorMap.keySet().iterator(); itr.hasNext(); ) {
                SEntity entity = (SEntity) itr.next();
                visibleList.add( entity );
                addPartsToList( entity, visibleList );
            }

            // Neither set given: every product is visible except openings and spaces, which are
            // hidden.
            if ( visibleList.isEmpty() && invisibleList.isEmpty() ) {
                for ( Iterator< ? > itr = allProducts.iterator(); itr.hasNext(); ) {
                    SEntity entity = (SEntity) itr.next();
                    if ( entity instanceof SOpening || entity instanceof SSpace ) {
                        invisibleList.add( entity );
                        continue;
                    }
                    visibleList.add( entity );
                }
            } else if ( visibleList.isEmpty() ) {
                // If only invisible list defined. Create visible as complement
                visibleList = new HashSet<SEntity>( allProducts );
                // Only invisible given: e.g. products {A, B, C} with A hidden give visible {B, C},
                // after which A's decomposition parts join the invisible set and leave the visible
                // set.
                visibleList.removeAll( invisibleList );
                addParts( invisibleList, visibleList );
            } else if ( invisibleList.isEmpty() ) {
                // If only visible list defined. Create invisible as complement
                invisibleList = new HashSet<SEntity>( allProducts );
                invisibleList.removeAll( visibleList );
                // Only visible given: the invisible set is every other product, and parts of
                // visible entities are moved into the visible set.
                addParts( visibleList, invisibleList );
            } else {
                // Both lists are defined. Reset the visible list to be complement of the invisible list.
                visibleList = new HashSet<SEntity>( allProducts );
                // Both given: the visible set is rebuilt as the complement of the invisible set
                // with its parts; the next call then moves parts of the rebuilt visible set back
                // out of the invisible set.
                visibleList.removeAll( invisibleList );
                addParts( invisibleList, visibleList );

                // now, if there are products that are in both visible and invisible
                // we need to fix the visible list and keep elements in both only as part of the invisible list
                addParts( visibleList, invisibleList );
            }

            visualization.addComponents( visibleList, invisibleList );

            visualization.addVisualizationVCs( colorMap );

            // Associated components change only when the file marks something as selected;
            // existing ones are kept, selected ones added, and the slide's problem components
            // removed.
            if ( !selectedList.isEmpty() ) {
                // reset selection only if it's indeed defined in the BCF file
                HashSet<Entity> newAsso = new HashSet<Entity>( slide.getAssociatedComponents() );
                newAsso.addAll( selectedList );
                newAsso.removeAll( slide.getProblemComponents() );
                slide.setAssociatedComponents( newAsso );
            }
        }

        VisualizationInfo.ClippingPlanes planes = visualizationInfo.getClippingPlanes();

        // Each plane with both location and direction becomes an enabled ClipPlane with an empty
        // name; planes lacking either are skipped, and the set replaces the visualization's clip
        // planes.
        if ( planes != null ) {
            ArrayList<ClipPlane> products = new ArrayList<ClipPlane>( 512 );

            List<ClippingPlane> clippingPlane = planes.getClippingPlane();
            for ( ClippingPlane plane : clippingPlane ) {
                location = plane.getLocation();
                direction = plane.getDirection();
                if ( location != null && direction != null ) {
                    Vector3d dir = convertDirection( direction );
                    Point3d loc = convertPoint( location );
                    ClipPlane clipPlane = new ClipPlane( "", loc );
                    clipPlane.set( loc, dir );
                    clipPlane.setEnabled( true );
                    products.add( clipPlane );
                }
            }
            visualization.setClipPlanes( products );
        }

        VisualizationInfo.Lines elemLines = visualizationInfo.getLines();

        // All lines go into one LineArrayEntity as start and end point pairs, e.g. 3 lines give 6
        // points, drawn with the colour and thickness from Java3dPlugin's markup settings.
        if ( elemLines != null ) {

            // Create line visualization
            Color3f color = new Color3f( Java3dPlugin.getInstance().markupTextColor.getValue() );
            int thickness = Java3dPlugin.getInstance().markupLineThickness.getValue().intValue();
            ArrayList<Point3d> points = new ArrayList<Point3d>();

            List<Line> elemLine = elemLines.getLine();
            for ( Line line : elemLine ) {
                Point elemStart = line.getStartPoint();
                Point elemEnd = line.getEndPoint();

                if ( elemStart != null && elemEnd != null ) {
                    points.add( convertPoint( elemStart ) );
                    points.add( convertPoint( elemEnd ) );
                }
            }

            // No entity is added when every line lacked a start or end point.
            if ( !points.isEmpty() ) {
                LineArrayEntity le = new LineArrayEntity( points, color, 0.0f, thickness );
                // create markup object key for VC
                le.setUserData( MarkupAction.createMarkupKey() );

                // add to visualization
                Vector<VisualizationEntity> list = new Vector<VisualizationEntity>( 1 );
                list.add( le );
                visualization.addVisualizationEntities( list );
            }
        }

        List<VisualizationInfo.Bitmaps> bitmaps = visualizationInfo.getBitmaps();
        // Each bitmap becomes its own PolygonEntity with its own markup key; bitmaps that cannot
        // be built are skipped.
        if ( bitmaps != null && bitmaps.size() > 0 ) {
            for ( VisualizationInfo.Bitmaps bitmap : bitmaps ) {
                PolygonEntity pe = createBitmapVisualization( bitmap, zipFile );
                if ( pe != null ) {
                    // create markup object key for VC
                    pe.setUserData( MarkupAction.createMarkupKey() );

                    // add to visualization
                    Vector<VisualizationEntity> list = new Vector<VisualizationEntity>( 1 );
                    list.add( pe );
                    visualization.addVisualizationEntities( list );
                }
            }
        }

        slide.addIssueViewPoint( issueViewpoint );

        return issueViewpoint;
    }

    /**
     * For every entity in a copy of list1, adds its decomposition parts to list1 and removes them
     * from list2; iterating a copy lets list1 grow during the loop, e.g. a wall in list1 with
     * parts P1 and P2 puts both into list1 and out of list2.
     */
    private void addParts( HashSet<SEntity> list1, HashSet<SEntity> list2 )
    {

        for ( SEntity comp : new HashSet<SEntity>( list1 ) ) {
            SortedSet< ? > related = comp.getRelated(
                SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE );

            for ( Iterator< ? > itr = related.iterator(); itr.hasNext(); ) {
                SEntity part = (SEntity) itr.next();
                if ( part instanceof SEntity ) {
                    list1.add( part );
                    list2.remove( part );
                }
            }
        }
    }

    /**
     * Adds every decomposition part of the entity to the given set, leaving the entity itself to
     * the caller.
     */
    private void addPartsToList( SEntity entity, HashSet<SEntity> list )
    {
        SortedSet< ? > related = entity.getRelated(
            SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE );

        for ( Iterator< ? > itr = related.iterator(); itr.hasNext(); ) {
            list.add( (SEntity) itr.next() );
        }
    }

    // Conversions

    private static MaterialInfo convertBytesToMaterialInfo( byte[] bytes )
    {
        // Masking with 0xFF turns signed bytes into 0..255 before scaling, e.g. bytes 0x80, 0xFF,
        // 0, 0 give alpha about 0.502, red 1, green 0, blue 0.
        float a = ( bytes[0] & 0xFF ) / 255f; // normalized to 0..1
        float r = ( bytes[1] & 0xFF ) / 255f;
        float g = ( bytes[2] & 0xFF ) / 255f;
        float b = ( bytes[3] & 0xFF ) / 255f;

        // The fourth value passed is 1 - alpha, so the example above passes about 0.498, and a
        // fully opaque alpha of 255 passes 0.
        return new MaterialInfo( r, g, b, 1 - a, 0f );
    }

    /**
     * Builds an image polygon from a bitmap entry; returns null when location, normal, up vector
     * or reference is missing or the archive has no entry for that reference.
     */
    private static PolygonEntity createBitmapVisualization( VisualizationInfo.Bitmaps bitmap, ZipFile zipFile )
        throws IOException
    {
        double height = bitmap.getHeight();
        Point3d location = convertPoint( bitmap.getLocation() );
        Vector3d normal = convertDirection( bitmap.getNormal() );
        Vector3d up = convertDirection( bitmap.getUp() );
        String ref = bitmap.getReference();

        if ( location != null && normal != null && up != null && ref != null ) {
            Vector3d left = new Vector3d();
            // left is up × normal, e.g. up (0, 0, 1) and normal (0, 1, 0) give (-1, 0, 0).
            left.cross( up, normal );

            // The reference is looked up as a full entry name in the archive, without the topic
            // folder prefix.
            ZipEntry zipEntry = new ZipEntry( ref );
            InputStream is = zipFile.getInputStream( zipEntry );

            if ( is != null ) {
                BufferedImage image;
                try {
                    image = ImageIO.read( is );
                }
                finally {
                    is.close();
                }
                return PolygonEntity.createImageEntity( image, location, up, left, height );
            }
        }

        return null;
    }

    /**
     * Copies the three components unscaled, unlike convertPoint; null input gives null.
     */
    private static Vector3d convertDirection( Direction dir )
    {
        if ( dir != null ) {
            Vector3d v = new Vector3d();
            v.x = dir.getX();
            v.y = dir.getY();
            v.z = dir.getZ();
            return v;
        }

        return null;
    }

    /**
     * Copies the coordinates and scales them by 1000, e.g. (1.5, 0, 2) becomes (1500, 0, 2000);
     * null input gives null.
     */
    private static Point3d convertPoint( Point point )
    {
        if ( point != null ) {
            Point3d p = new Point3d();
            p.x = point.getX();
            p.y = point.getY();
            p.z = point.getZ();
            p.scale( 1000.0 );
            return p;
        }

        return null;
    }

    /**
     * Used for scan failures in importSlides; other methods here print to System.err instead.
     */
    private static final Logger LOG = LoggerFactory.getLogger( BCFv2Importer.class );
}
