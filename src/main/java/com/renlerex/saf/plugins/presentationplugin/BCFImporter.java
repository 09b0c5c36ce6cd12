/*
 * Reads a BCF zip archive into presentation slides, either into a fresh presentation or merged
 * into an existing one. The first importSlides builds GUID and authoring-tool-id lookups of the
 * current model's products, then walks the zip entries. Each top-level folder becomes one slide,
 * and its markup, viewpoint and snapshot files are routed to importMarkup, importViewpoint and the
 * snapshot readers. The lookups live in shared fields filled and cleared by that method, so
 * importViewpoint only resolves components while it is running. The second importSlides imports
 * into a temporary presentation and then merges its slides into the target by GUID.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.greenox.DummyViewpoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Refers;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.checkingplugin.BCFDate;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.java3dplugin.actions.MarkupAction;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import javax.vecmath.Tuple3d;
import javax.xml.datatype.XMLGregorianCalendar;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports BCF files into presentations.
 */
public final class BCFImporter
{
    private final File bcfFile;

    /**
     * Model products keyed by their unique id, filled at the start of an import and used by
     * importViewpoint to resolve IfcGuid references.
     */
    private final HashMap<String, SProduct> guidMap = new HashMap<String, SProduct>(1001);
    /**
     * Model products keyed by bimToolId, the fallback lookup when a component's IfcGuid does not
     * resolve.
     */
    private final HashMap<String, SProduct> batidMap = new HashMap<String, SProduct>(1001);
    /**
     * Every product of the current model; products not named in a viewpoint's Components are
     * computed as this set minus the listed ones.
     */
    private final HashSet<SProduct> allProducts = new HashSet<SProduct>(1001);
    /**
     * Given to any viewpoint that lacks a visualization. setVisualization stores a copy of it, so
     * the viewpoints never share one.
     */
    Visualization tmpVisualization = new Visualization();

    private static final Logger LOG = LoggerFactory.getLogger(BCFImporter.class);

    /**
     * Instantiates a new BCFImporter.
     */
    public BCFImporter(File bcfFile)
    {
        // Only the file is stored here; it is opened and closed inside each importSlides call.
        this.bcfFile = bcfFile;
    }

    /**
     * Imports the slides of the bcf file into the given presentation.
     * 
     * @param presentation the slide model
     * @param insertIndex the index where the imported slides are inserted
     * @return <code>true</code> if BCF contained snapshot, <code>false</code> otherwise
     * @throws IOException
     */
    public boolean importSlides(Presentation presentation, int insertIndex)
        throws IOException
    {
        // Slides keyed by the folder-name GUID; insertion order keeps the slides in the order
        // their folders first appear in the zip.
        LinkedHashMap<String, Slide> slideMap = new LinkedHashMap<String, Slide>();
        ZipFile zipFile = new ZipFile(bcfFile);
        boolean isImported = false;

        PerspectiveStatus status = Application.getApplication().getStatus();
        int progressValue = 0;
        // The progress maximum is the total entry count, directories included, because progress is
        // advanced once per entry before the directory check.
        int max = zipFile.size();
        String message = PresentationPlugin.getInstance().getString("BCFImporter.ImportingBcf");

        status.startProgress(message, max);

        // Fills the lookup maps before any entry is read, because importViewpoint depends on them;
        // with no current model the maps stay empty and components are not resolved.
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null) {
            Enumeration<?> enu = model.getEntities(SProduct.class);
            while (enu.hasMoreElements()) {
                SProduct product = (SProduct) enu.nextElement();
                String guid = product.getUniqueId();
                String batid = product.bimToolId;
                if (guid != null) {
                    guidMap.put(guid, product);
                }
                if (batid != null) {
                    batidMap.put(batid, product);
                }
                allProducts.add(product);
            }
        }

        Enumeration<? extends ZipEntry> enu = zipFile.entries();
        try {
            while (enu.hasMoreElements()) {
                status.updateProgress(message, progressValue++);
                ZipEntry ze = (ZipEntry) enu.nextElement();
                if (ze.isDirectory()) {
                    continue;
                }
                String name = ze.getName();
                int charIndex = name.indexOf('/');
                // Only entries inside a folder belong to a slide, e.g. "3f2a.../markup.bcf" yields
                // the folder name as guid, while a top-level file such as "project.bcfp" yields
                // null and is skipped.
                String guid = charIndex != -1 ? name.substring(0, charIndex) : null;
                InputStream entryStream = zipFile.getInputStream(ze);
                try {
                    if (guid != null) {
                        Slide slide = slideMap.get(guid);
                        if (slide == null) {
                            // UUID.fromString throws IllegalArgumentException for a folder name
                            // that is not a UUID; that is caught below and stops reading further
                            // entries.
                            UUID uuid = UUID.fromString(guid);
                            slide = presentation.createEmptySlide();
                            slide.setGuid(uuid);
                            slideMap.put(guid, slide);
                        }

                        Snapshot snapshot = null;
                        // Entry type is chosen by substring of the path, tested in this order, so
                        // a name matching several patterns goes to the first match.
                        if (name.indexOf("/markup") != -1) {
                            importMarkup(slide, entryStream);
                        }
                        else if (name.indexOf("/viewpoint") != -1) {
                            importViewpoint(slide, entryStream);
                        }
                        else if (name.indexOf("/snapshot") != -1) {
                            // PNG snapshots keep their raw bytes as well as the image, which the
                            // merge in the other importSlides compares with Arrays.equals; other
                            // formats keep only the decoded image.
                            if (name.endsWith(".png")) {
                                snapshot = importPngSnapshot(entryStream);
                            }
                            else {
                                snapshot = importSnapshot(entryStream);
                            }
                        }
                        if (snapshot != null) {
                            final IssueViewpoint viewpoint = slide.getIssueViewpoint();
                            if (viewpoint != null) {
                                viewpoint.setSnapshot(snapshot);
                            }
                            // The return value reports that a snapshot was read, even if the slide
                            // had no viewpoint to attach it to.
                            isImported = true;
                        }
                    }
                }
                catch (final IllegalArgumentException e) {
                    // Any failure in one entry is logged and ends the loop; slides created from
                    // earlier entries are still inserted below.
                    LOG.error("Exception in bcf zip file: {}",
                        bcfFile.getAbsolutePath() + e);
                    break;
                }
                catch (final Exception e) {
                    LOG.error("Exception in bcf zip file: {}",
                        bcfFile.getAbsolutePath() + e);
                    break;
                }
                entryStream.close();
            }
        }
        catch (final IOException e) {
            // Progress is ended before rethrowing, since the normal endProgress call further down
            // is skipped on this path.
            status.endProgress(message);
            throw e;
        }
        finally {
            zipFile.close();
        }

        // Slides are inserted in one batch at insertIndex only if at least one slide folder was
        // found.
        Collection<Slide> values = slideMap.values();
        if (!values.isEmpty()) {
            Slide[] slides = values.toArray(new Slide[values.size()]);
            presentation.insertSlides(slides, insertIndex);
        }

        status.endProgress(message);
        // The lookups are cleared so that the next import rebuilds them from whatever model is
        // current then.
        guidMap.clear();
        batidMap.clear();
        allProducts.clear();

        return isImported;
    }

    /**
     * Imports the bcf file to the given presentation.
     * 
     * @param targetPresentation
     *            presentation were the bcf is imported
     * @param addNew
     *            add new slides or not
     * @param removeAbsent
     *            remove missing slides or not
     * @param importSnapshotsAsNew
     *            add imported snapshots as new viewpoints instead of merging them
     */

    public void importSlides(Presentation targetPresentation,
        boolean addNew,
        boolean removeAbsent,
        boolean importSnapshotsAsNew)
        throws IOException
    {
        // The BCF is first read into a throwaway presentation so that its slides can be matched by
        // GUID against the target before anything in the target changes.
        final Presentation sourcePresentation =
            new Presentation(PresentationUtils.getPresentationsModel());
        importSlides(sourcePresentation, 0);
        sourcePresentation.setName("Temporary");

        final Collection<Slide> sourceSlides = sourcePresentation.getSlides();
        final Collection<Slide> targetSlides = targetPresentation.getSlides();

        ArrayList<UUID> targetGuids = new ArrayList<UUID>();
        for (Slide slide : targetSlides) {
            targetGuids.add(slide.getGuid());
        }

        // Removes target slides whose GUID does not occur in the BCF; e.g. target A, B, C and
        // source B, D leave A and C in targetGuids, and those two are unrelated from the target.
        if (removeAbsent) {
            // remove target slides missing in source
            for (Slide sourceSlide : sourceSlides) {
                UUID guid = sourceSlide.getGuid();
                if (targetGuids.contains(guid)) {
                    targetGuids.remove(guid);
                }
            }
            for (Slide slide : targetSlides) {
                if (targetGuids.contains(slide.getGuid())) {
                    targetPresentation.unrelate(Refers.class, slide);
                }
            }
        }

        final Iterator<Slide> iter = sourceSlides.iterator();

        while (iter.hasNext()) {
            final Slide sourceSlide = iter.next();

            final Slide curSlide = getSlide(targetSlides, sourceSlide.getGuid());
            if (curSlide != null) { // matching guid
                // Works on a new IssueViewpoint built from the source slide's viewpoint rather
                // than on that viewpoint itself.
                IssueViewpoint importedVP =
                    new IssueViewpoint(sourceSlide.getIssueViewpoint(), true);
                // In snapshot-as-new mode a viewpoint whose PNG bytes equal an existing one only
                // contributes its comments; a different snapshot becomes an extra viewpoint, and
                // an imported viewpoint without a snapshot is ignored.
                if (importSnapshotsAsNew) {
                    if (importedVP.getSnapshot() != null) {
                        byte[] importedBytes = importedVP.getSnapshot().getPngBytes();
                        boolean merged = false;
                        List<IssueViewpoint> vps = curSlide.getIssueViewpoints();
                        for (IssueViewpoint vp : vps) {
                            Snapshot snapshot = vp.getSnapshot();
                            if (snapshot == null) {
                                continue;
                            }
                            byte[] bytes = snapshot.getPngBytes();
                            // Byte-for-byte PNG equality is the identity test, so a re-encoded
                            // copy of the same picture counts as different.
                            if (Arrays.equals(importedBytes, bytes)) { // snapshots are
                                                                       // identical
                                vp.getComments().merge(importedVP.getComments());
                                merged = true;
                                break;
                            }
                        }
                        if (!merged) { // snapshots are different
                            curSlide.addIssueViewPoint(importedVP); // add as new
                        }
                    }
                }
                else {
                    curSlide.mergeIssueViewPoint(importedVP);
                }
                // After merging, the slide's resolution follows the newest comment, and the
                // Problem helpers then propagate viewpoints, coordination and components from the
                // slide.
                setResolutionFromLatestComment(curSlide);
                ArrayList<IssueViewpoint> vpCopy =
                    new ArrayList<IssueViewpoint>(curSlide.getIssueViewpoints());
                Problem.propagateIssueViewPoints(curSlide, curSlide.getIssueViewpoint(), vpCopy);
                Problem.propagateCoordination(curSlide);
                Problem.propagateComponents(curSlide);
                // Matched slides are removed from the source collection, so the addNew loop below
                // only moves slides that had no GUID match.
                iter.remove();
            }
        }

        if (addNew) {
            for (Slide sourceSlide : sourceSlides) {
                addSlide(targetPresentation, sourceSlide);
            }
        }

        // The temporary presentation is deleted after the unmatched slides have been moved out of
        // it.
        sourcePresentation.delete();
    }

    /**
     * Set resolution from issue latest comment
     * 
     * @param curSlide
     */
    private void setResolutionFromLatestComment(Slide curSlide)
    {

        // Does nothing when the slide has no comments; otherwise the latest comment's verbal
        // status becomes the resolution and is also passed to PresentationUtils.addResolution.
        Comment latestComment = curSlide.getLatestComment();
        if (latestComment != null) {
            curSlide.getCoordination().setResolution(latestComment.getVstat());
            PresentationUtils.addResolution(latestComment.getVstat());
        }
    }

    /**
     * Moves the slide to the end of the given presentation.
     */
    private void addSlide(Presentation targetPresentation, Slide slide)
    {
        { // remove from current presentation
            // A slide may be related to a presentation by Refers; all such relations are removed
            // first so the slide ends up only in the target.
            final SortedSet<Item> oldPresentation =
                slide.<Item> getRelated(Refers.class, false);
            for (final Item old : oldPresentation) {
                old.unrelate(Refers.class, slide);
            }
        }

        SortedSet<Slide> slides =
            targetPresentation.<Slide> getRelated(Refers.class, true, Slide.class);
        targetPresentation.relate(Refers.class, slide);
        // The sorter key comes from the size of the slide set read before the relate call, which
        // places the moved slide after the target's existing slides.
        slide.setSorterKey(new Integer(slides.size()));
    }

    /**
     * Finds the slide with the given guid, or <code>null</code> if there is none.
     */
    private Slide getSlide(final Collection<Slide> targetSlides, UUID guidToGet)
    {
        // Linear search by GUID; returns the first match, so with duplicate GUIDs in the target
        // only the first slide is ever matched.
        for (Slide slide : targetSlides) {
            if (slide.getGuid().equals(guidToGet)) {
                return slide;
            }
        }
        return null;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 and returns the total number of
     * bytes copied; neither stream is closed.
     */
    private static long copy(InputStream input, OutputStream output)
        throws IOException
    {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    private Snapshot importPngSnapshot(InputStream entryStream)
        throws IOException
    {
        // The whole entry is buffered because it is needed twice: once decoded by ImageIO and once
        // kept as the original PNG bytes.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BCFImporter.copy(entryStream, outputStream);
        byte pngBytes[] = outputStream.toByteArray();

        ByteArrayInputStream bais = new ByteArrayInputStream(pngBytes);
        BufferedImage image = ImageIO.read(bais);
        return new Snapshot(image, pngBytes);
    }

    private Snapshot importSnapshot(InputStream entryStream)
        throws IOException
    {
        // ImageIO.read reads straight from the zip entry; no raw bytes are kept, so such snapshots
        // have no PNG bytes for the equality test in the merge.
        BufferedImage image = ImageIO.read(entryStream);
        return new Snapshot(image);
    }

    private void importMarkup(Slide slide, InputStream entryStream)
        throws JDOMException,
            IOException
    {
        SAXBuilder builder = new SAXBuilder();
        // external entities are not resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The title is read from the Topic element, and each Comment element becomes a comment
        // only if it has a Comment text child.
        Document document = builder.build(entryStream);
        Element markup = document.getRootElement();
        Element topic = markup.getChild("Topic");

        IssueCoordination coordination = slide.getCoordination();
        coordination.setTitle(topic.getChildText("Title"));

        List<?> comments = markup.getChildren("Comment");
        CommentSupport commentSupport = new CommentSupport();
        Iterator<?> iter = comments.iterator();

        while (iter.hasNext()) {
            Element commentElem = (Element) iter.next();
            String guid = commentElem.getAttributeValue("Guid");
            String status = commentElem.getChildText("Status");
            String date = commentElem.getChildText("Date");
            String verbalStatus = commentElem.getChildText("VerbalStatus");
            String comment = commentElem.getChildText("Comment");

            if (comment != null) {
                Date time;
                try {
                    // A missing Date means the current time; an unparseable ISO 8601 date also
                    // falls back to the current time after printing the stack trace.
                    time = date != null ? BCFDate.parseIso8601Date(date) : new Date();
                }
                catch (ParseException e) {
                    e.printStackTrace();
                    time = new Date();
                }
                String author = commentElem.getChildText("Author");
                Comment cmt = commentSupport.addComment(
                    time,
                    author,
                    comment,
                    status,
                    verbalStatus);
                // The GUID from the file replaces the one CommentSupport assigned only when the
                // attribute exists.
                if (guid != null) {
                    cmt.setGUID(guid);
                }
            }
        }
        // Authorship goes to the oldest comment's author, while resolution, topic type and the
        // global resolution list come from the newest comment's verbal status and status.
        Comment oldest = commentSupport.getOldestComment();
        if (oldest != null && oldest.getAuthor() != null) {
            coordination.setAuthor(oldest.getAuthor());
        }
        Comment latest = commentSupport.getLatestComment();
        if (latest != null && latest.getVstat() != null) {
            coordination.setResolution(latest.getVstat());
            coordination.setTopicType(latest.getStat());
            PresentationUtils.addResolution(latest.getVstat());
        }

        // A markup holding a single comment with empty text only carried a status; with exactly
        // one comment the latest is that comment, so removing it leaves the list empty once status
        // has been applied.
        if (commentSupport.size() == 1 && commentSupport.get(0).getText().isEmpty()) { // empty
                                                                                       // comment,
                                                                                       // only
                                                                                       // vstatus
            commentSupport.remove(latest);
        }

        // The comments replace the viewpoint's comment list as a whole, and are dropped if the
        // slide has no viewpoint.
        IssueViewpoint viewpoint = slide.getIssueViewpoint();
        if (viewpoint != null) {
            viewpoint.setComments(commentSupport);
        }
    }

    private void importViewpoint(Slide slide, InputStream entryStream)
        throws JDOMException,
            IOException
    {

        IssueViewpoint issueViewpoint = slide.getIssueViewpoint();
        Visualization visualization =
            issueViewpoint == null ? null : issueViewpoint.getVisualization();

        // A viewpoint without a visualization receives one based on tmpVisualization, and the
        // variable is reread so later steps fill the viewpoint's own instance.
        if (visualization == null) {
            issueViewpoint.setVisualization(tmpVisualization);
            visualization = issueViewpoint.getVisualization();
        }

        SAXBuilder builder = new SAXBuilder();
        // external entities are not resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(entryStream);
        Element visualizationInfo = document.getRootElement();

        boolean isOrthogonalMode = false;

        // A perspective camera is preferred; only if it is absent is an orthogonal camera used,
        // which sets orthogonal mode.
        Element camera = visualizationInfo.getChild("PerspectiveCamera");

        if (camera == null) {
            camera = visualizationInfo.getChild("OrthogonalCamera");
            isOrthogonalMode = true;
        }

        if (camera != null) {
            Element location = camera.getChild("CameraViewPoint");
            Element direction = camera.getChild("CameraDirection");
            Element upVector = camera.getChild("CameraUpVector");
            Element viewToWorldScale = camera.getChild("ViewToWorldScale");

            if (location != null && direction != null && upVector != null) {
                Point3d loc = new Point3d();
                Point3d dir = new Point3d();
                Point3d up = new Point3d();
                // Positions are multiplied by 1000 while direction and up vectors keep their
                // scale, e.g. CameraViewPoint X=1.5 becomes 1500.
                convertToPoint(location, loc, 1000.0d);
                convertToPoint(direction, dir, 1.0d);
                convertToPoint(upVector, up, 1.0d);

                double orthoScale = 0;

                if (viewToWorldScale != null) {
                    try {
                        // The scale is stored as 1000 times its absolute value, e.g. -2.5 gives
                        // 2500; orthogonal mode survives only if that product is positive, and a
                        // parse error leaves the scale at 0 and the mode unchanged.
                        orthoScale = 1000 * Math.abs(Double.parseDouble(viewToWorldScale
                            .getValue()));
                        isOrthogonalMode &= orthoScale > 0;
                    }
                    catch (Exception e) {
                        System.err.println("Failed read OrthogonalCamera from BCF");
                    }
                }

                // A camera lacking any of the three vectors leaves the existing key frame
                // untouched; only a fully absent camera gets the dummy frame below.
                issueViewpoint.setAnimationKeyFrame(new AnimationKeyFrame(loc, dir, up,
                    isOrthogonalMode, orthoScale, 1000L, false));
            }
        }
        else {
            System.err.println("Camera information is missing from BCF.\n Issue GUID = "
                + slide.getGuid());
            issueViewpoint.setAnimationKeyFrame(DummyViewpoint.createAnimationKeyFrame());
        }

        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null) {
            Element components = visualizationInfo.getChild("Components");
            if (components != null) {
                HashSet<SProduct> products = new HashSet<SProduct>(512);
                Iterator<?> iter = components.getChildren("Component").iterator();
                while (iter.hasNext()) {
                    Element component = (Element) iter.next();
                    String guid = component.getAttributeValue("IfcGuid", (String) null);
                    String batid = component.getChildText("AuthoringToolId");
                    // HashMap allows a null key, so a component without IfcGuid simply misses here
                    // and tries the authoring tool id.
                    SProduct product = guidMap.get(guid);
                    if (product == null) { // if model has been updated, the guid may be outdated
                        product = batidMap.get(batid);
                    }
                    if (product != null) {
                        products.add(product);
                        // Adds the products returned by getRelated over SDecomposes with
                        // Integer.MAX_VALUE as its last argument, so the decomposition children of
                        // a listed product are shown with it.
                        for (SProduct child : product.<SProduct> getRelated(SDecomposes.class,
                            true,
                            SProduct.class,
                            Integer.MAX_VALUE)) {
                            products.add(child);
                        }
                    }
                }
                // Everything in the model not listed, and not a child of a listed product, is
                // passed as the invisible set.
                HashSet<SProduct> invisible = new HashSet<SProduct>(allProducts);
                invisible.removeAll(products);
                visualization.addComponents(products, invisible);
            }
        }

        Element planes = visualizationInfo.getChild("ClippingPlanes");

        if (planes != null) {
            // Only planes with both Location and Direction are kept, each enabled and positioned
            // with the same 1000 scaling as camera positions; the list replaces the
            // visualization's clip planes.
            ArrayList<ClipPlane> products = new ArrayList<ClipPlane>(512);
            Iterator<?> ite = planes.getChildren("ClippingPlane").iterator();
            while (ite.hasNext()) {
                Element plane = (Element) ite.next();
                Element location = plane.getChild("Location");
                Element direction = plane.getChild("Direction");
                if (location != null && direction != null) {
                    Point3d loc = new Point3d();
                    Point3d dir = new Point3d();
                    convertToPoint(location, loc, 1000.0d);
                    convertToPoint(direction, dir, 1.0d);

                    ClipPlane clipPlane = new ClipPlane("", loc);
                    clipPlane.set(loc, dir);
                    clipPlane.setEnabled(true);
                    products.add(clipPlane);
                }
            }
            visualization.setClipPlanes(products);
        }

        Element elemLines = visualizationInfo.getChild("Lines");
        if (elemLines != null) {
            // Markup lines take their colour and thickness from the Java3D plugin's current markup
            // settings, not from the BCF file.
            final Color3f color =
                new Color3f(Java3dPlugin.getInstance().markupTextColor.getValue());
            final int thickness =
                Java3dPlugin.getInstance().markupLineThickness.getValue().intValue();

            // Points are stored in pairs, start then end, one pair per complete Line element, and
            // all of them go into a single LineArrayEntity.
            final ArrayList<Point3d> points = new ArrayList<Point3d>();
            final Iterator<?> iter = elemLines.getChildren("Line").iterator();
            while (iter.hasNext()) {
                Element elemLine = (Element) iter.next();
                Element elemStart = elemLine.getChild("StartPoint");
                Element elemEnd = elemLine.getChild("EndPoint");
                if (elemStart != null && elemEnd != null) {
                    Point3d p1 = new Point3d();
                    Point3d p2 = new Point3d();
                    convertToPoint(elemStart, p1, 1000.0d);
                    convertToPoint(elemEnd, p2, 1000.0d);
                    points.add(p1);
                    points.add(p2);
                }
            }
            if (!points.isEmpty()) {
                final LineArrayEntity le = new LineArrayEntity(points, color, 0f, thickness);
                // The markup key on the user data marks this entity as markup.
                le.setUserData(MarkupAction.createMarkupKey());
                final Vector<VisualizationEntity> lines = new Vector<VisualizationEntity>(1);
                lines.add(le);

                visualization.addVisualizationEntities(lines);
            }
        }

        // The viewpoint is added to the slide after all of its parts have been read.
        slide.addIssueViewPoint(issueViewpoint);

    }

    private void convertToPoint(Element element, Tuple3d p, double scale)
    {
        String eX = element.getChildText("X");
        String eY = element.getChildText("Y");
        String eZ = element.getChildText("Z");

        // When any of X, Y or Z is missing the tuple is left as it was; a non-numeric value throws
        // NumberFormatException, which importSlides catches as a general exception and which ends
        // the import.
        if (eX != null && eY != null && eZ != null) {
            p.x = Double.parseDouble(eX);
            p.y = Double.parseDouble(eY);
            p.z = Double.parseDouble(eZ);
            p.scale(scale);
        }
    }

    /**
     * Converts an XMLGregorianCalendar to java.util.Date.
     * 
     * @param cal the XMLGregorianCalendar object
     * 
     * @return <code>null</code> if calendar is <code>null</code>, local converted date otherwise
     */
    public static Date toDate(XMLGregorianCalendar cal)
    {
        // Converts through GregorianCalendar, which yields the same instant as the XML calendar.
        if (cal == null) {
            return null;
        }
        return cal.toGregorianCalendar().getTime();
    }

}
