/*
 * Writes slides into a zip package. Each slide with an issue viewpoint and a snapshot gets three
 * entries in a folder named by its GUID: an XML markup file with header, topic and comments, an
 * XML viewpoint file with components, camera, lines and clipping planes, and the snapshot PNG. The
 * two report methods choose the slides, from an array or from presentations narrowed by an item
 * filter, and open the output file only after the shared identity record approves the batch. While
 * entries are written, topic and comment GUIDs are registered in that record, and a GUID that
 * addGuid rejects is replaced with a fresh random UUID on the slide or comment. Both report
 * methods clear the record when they finish, even when writing fails.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationContentFilter;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class BCFReporter
{
    /**
     * Target zip file; each report call that passes the duplicate check opens it for writing and
     * replaces its contents.
     */
    private final File bcfFile;
    /**
     * Per-call GUID bookkeeping shared by both report methods, the topic writer and the comment
     * writer; both report methods reset it in a finally block so no GUIDs carry over into the next
     * call.
     */
    private IdentityRecord record = new IdentityRecord();

    /**
     * Constructor.
     * 
     * @param aBcfFile
     *            The bcf file
     * @param aSettings
     *            Reporting settings
     */
    public BCFReporter(final File aBcfFile, final ReportingSettings aSettings)
    {
        bcfFile = aBcfFile;
    }

    /**
     * Report to BCF the given slides.
     * 
     * @param aSlides
     *            The slides to report.
     * @throws IOException
     */
    public void report(final Slide[] aSlides)
        throws IOException
    {
        // Update the GUIDs of topics in case these already exist.
        try {
            // The check sees the whole slide array before the first entry is written.
            if (record.checkForDuplicates(aSlides)) {
                // The file is created or overwritten only when the duplicate check returns true.
                // Otherwise nothing is written, but the record is still cleared.
                // Closing the zip stream writes the zip directory and closes fos through the
                // buffered stream. It must come after the last entry.
                try (FileOutputStream fos = new FileOutputStream(bcfFile);
                    ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(fos))) {
                    // Slides are written in array order; reportSlide skips those without a
                    // viewpoint snapshot, so the package can end up with no entries.
                    for (Slide slide : aSlides) {
                        reportSlide(slide, zipStream);
                    }
                }
            }
        }
        finally {
            // Runs also when an IOException escapes the writing loop, so a failed export leaves no
            // registered GUIDs for the next call.
            record.clear();
        }
    }

    /**
     * Report to BCF the slides based on the given slide filter.
     * 
     * @param aSlideFilter
     *            The slide filter defining the slides to report. This can be null.
     * @throws IOException
     */
    public void report(final ItemFilter aSlideFilter)
        throws IOException
    {
        PresentationContentFilter pcf;
        // A null filter or one of another type is replaced by a default PresentationContentFilter,
        // which only supplies the presentation list; the original filter still decides slide by
        // slide below.
        if (aSlideFilter instanceof PresentationContentFilter) {
            pcf = (PresentationContentFilter) aSlideFilter;
        }
        else {
            pcf = new PresentationContentFilter();
        }
        Presentation[] presentations = pcf.getPresentations();

        // Update the GUIDs of topics in case these already exist.
        try {
            // Unlike the array variant, the check receives the presentations together with the
            // original filter, which may be null.
            if (record.checkDuplicateGuids(presentations, aSlideFilter)) {
                try (FileOutputStream fos = new FileOutputStream(bcfFile);
                    ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(fos))) {
                    for (Presentation presentation : presentations) {
                        Collection<Slide> slides = presentation.getSlides();
                        for (Slide slide : slides) {
                            // A null filter accepts every slide of every presentation; otherwise
                            // only the slides it accepts are written.
                            if (aSlideFilter == null || aSlideFilter.accept(slide)) {
                                reportSlide(slide, zipStream);
                            }
                        }
                    }
                }
            }
        }
        finally {
            record.clear();
        }
    }

    /**
     * Reports a single slide of the current project.
     * @param aSlide The slide to report.
     * @param aZipStream The output stream to report to.
     * @throws IOException If an IO error occurs.
     */
    private void reportSlide(Slide aSlide, ZipOutputStream aZipStream)
        throws IOException
    {
        // Both the viewpoint and its snapshot must exist; a slide lacking either produces no
        // entries at all, not even markup.
        if (aSlide.getIssueViewpoint() != null && aSlide.getIssueViewpoint().getSnapshot() != null) {
            // Computed once and shared by the markup header and the viewpoint component list, so
            // both describe the same entities.
            Collection<SEntity> topicComponents = getTopicComponents(aSlide);
            addTopicEntry(aSlide, aSlide.getGuid().toString(), topicComponents, aZipStream);
            // The GUID is read again after addTopicEntry because that call may replace the slide's
            // GUID; this keeps the viewpoint and snapshot in the same folder as the markup.
            addViewEntry(aSlide, aSlide.getGuid().toString(), topicComponents, aZipStream);
            addSnapshotEntry(aSlide, aSlide.getGuid().toString(), aZipStream);
        }
    }

    /**
     * Builds a Markup root holding Header, Topic and the comment elements and writes it as the
     * entry <guid>/markup.bcf, using the replacement GUID if one was assigned.
     */
    private void addTopicEntry(
        Slide aSlide,
        String aGuid,
        Collection<SEntity> aTopicComponents,
        ZipOutputStream aZipStream)
        throws IOException
    {
        // BCF Header
        Element header = createHeader(aTopicComponents);

        // Topic
        Element topic = new SafElement("Topic");

        // If a topic with this GUID already exists, and we are updating rather than replacing,
        // setting this GUID would result in two topics with the same GUID. To prevent that from
        // happening, create a new GUID and update the slide with it. Then it is certain that
        // this topic with the new GUID will be the only one with that GUID.
        if (record.isUpdatePending() && !record.addGuid(aGuid)) {
            // The replacement is stored on the slide itself, so later entries and later exports
            // use it, and it is registered so another clash with it is also caught.
            aSlide.setGuid(UUID.randomUUID());
            aGuid = aSlide.getGuid().toString();
            record.addGuid(aGuid);

            ProductModelHandlingPlugin.getInstance().setModelModified(false);
        }

        topic.setAttribute("Guid", aGuid);
        topic.addContent(new SafElement("ReferenceLink"));
        // The title comes from the slide's coordination data.
        topic.addContent(new SafElement("Title").addContent(aSlide.getCoordination().getTitle()));

        // Comments are built with the final topic GUID, so each comment's Topic reference matches
        // the Guid attribute set above.
        Collection<Element> comments = createComments(aSlide, aGuid);

        Element markup = new SafElement("Markup");
        markup.addContent(header);
        markup.addContent(topic);
        // Adding the collection appends every comment element after Topic, giving the order
        // header, topic, comments.
        markup.addContent(comments);

        // Pretty-printed UTF-8 output; the viewpoint file repeats the same format setup.
        Format format = Format.getPrettyFormat();
        format.setEncoding("UTF-8");
        XMLOutputter outputter = new XMLOutputter(format);
        Document doc = new Document(markup);
        ZipEntry issueEntry = new ZipEntry(aGuid + "/markup.bcf");
        aZipStream.putNextEntry(issueEntry);
        // The outputter writes straight into the zip stream; closeEntry ends only this entry and
        // leaves the stream open for the next one.
        outputter.output(doc, aZipStream);
        aZipStream.closeEntry();
    }

    /**
     * Returns Comment elements for the markup: one per stored comment or, when there are none, a
     * single comment built from the slide's coordination data with status Error. First, the latest
     * comment takes the slide's resolution as its verbal status and the topic type as its status,
     * and these values stay on the comment object after the export.
     */
    private Collection<Element> createComments(Slide aSlide, String aGuid)
    {
        ArrayList<Element> comments = new ArrayList<Element>();
        IssueViewpoint viewpoint = aSlide.getIssueViewpoint();
        CommentSupport commentSupport = (viewpoint == null) ? null : viewpoint.getComments();

        Comment latest = (commentSupport == null) ? null : commentSupport.getLatestComment();
        if (latest != null) {
            latest.setVstat(aSlide.getCoordination().getResolution());
            latest.setStat(aSlide.getCoordination().getTopicType());
        }

        if (!commentSupport.isEmpty()) {
            for (Comment comment : commentSupport) {
                String commentGuid = comment.getGUID().toString();

                // Check if the comment has the same Guid as another comment.
                if (record.isUpdatePending() && !record.addGuid(commentGuid)) {
                    // Give this comment a new UUID so that it differs from the other comment.
                    commentGuid = UUID.randomUUID().toString();
                    // The new GUID is set on the comment object, so it persists; registering it
                    // lets a later clash with it be caught.
                    comment.setGUID(commentGuid);
                    record.addGuid(commentGuid);

                    ProductModelHandlingPlugin.getInstance().setModelModified(false);
                }

                Element commentElem = new SafElement("Comment");
                commentElem.setAttribute("Guid", commentGuid);

                Element commentString = new SafElement("Comment");
                commentString.addContent(comment.getText());

                Element verbalStatus = new SafElement("VerbalStatus");
                String vs = comment.getVstat();
                // Falls back to the slide's resolution when the comment has no verbal status of
                // its own.
                verbalStatus.addContent(vs != null ? vs : aSlide.getCoordination().getResolution());

                Element authorElement = new SafElement("Author");
                // Falls back to the slide author; when the result is null or empty, the Author
                // element is still written but left empty.
                String author = comment.getAuthor() != null
                    ? comment.getAuthor() : aSlide.getCoordination().getAuthor();
                if (author != null && author.length() > 0) {
                    authorElement.addContent(author);
                }

                Element topicRef = new SafElement("Topic");
                topicRef.setAttribute("Guid", aGuid);

                Element status = new SafElement("Status");
                status.addContent(comment.getStat());

                // Child order is VerbalStatus, Status, Date, Author, Comment, Topic; the fallback
                // branch below uses the same order.
                commentElem.addContent(verbalStatus);
                commentElem.addContent(status);
                // Falls back to the slide date when the comment has none.
                Date date = comment.getDate() != null
                    ? comment.getDate() : aSlide.getCoordination().getDate();
                commentElem.addContent(
                    new SafElement("Date").addContent(BCFDate.getDateString(date)));
                commentElem.addContent(authorElement);
                commentElem.addContent(commentString);
                commentElem.addContent(topicRef);
                comments.add(commentElem);
            }
        }
        else {
            // Otherwise use slide content.
            String slideComment = aSlide.getIssueViewpoint().getComments().toString();

            Element comment = new SafElement("Comment");
            // A new random GUID is made on each call and not registered in the record, so every
            // export gives this comment a different GUID.
            comment.setAttribute("Guid", UUID.randomUUID().toString());

            Element commentString = new SafElement("Comment");
            commentString.addContent(slideComment);

            Element verbalStatus = new SafElement("VerbalStatus");
            verbalStatus.addContent(aSlide.getCoordination().getResolution());

            Element authorElement = new SafElement("Author");
            String author = aSlide.getCoordination().getAuthor();
            if (author != null && author.length() > 0) {
                authorElement.addContent(author);
            }
            Date slideDate = aSlide.getCoordination().getDate();

            Element topicRef = new SafElement("Topic");
            topicRef.setAttribute("Guid", aGuid);

            Element status = new SafElement("Status");
            // Fixed status text for the fallback comment, whereas the per-comment path writes each
            // comment's own status.
            status.addContent("Error");

            comment.addContent(verbalStatus);
            comment.addContent(status);
            comment.addContent(
                new SafElement("Date").addContent(BCFDate.getDateString(slideDate)));
            comment.addContent(authorElement);
            comment.addContent(commentString);
            comment.addContent(topicRef);
            comments.add(comment);
        }
        return comments;
    }

    /**
     * Starts from the entities the visualization reports as visible and narrows them to those that
     * are also associated with the slide or marked as problem components, but only if that overlap
     * is non-empty. Example: visible {A,B,C}, associated {B} and problem {D} give {B}; associated
     * {E} alone gives {A,B,C}. Without a visualization the result is empty, whatever is
     * associated.
     */
    private Collection<SEntity> getTopicComponents(Slide aSlide)
    {
        // Potentially visible entities.
        IssueViewpoint viewpoint = aSlide.getIssueViewpoint();
        HashSet<SEntity> entities = new HashSet<SEntity>();
        Visualization visualization = (viewpoint == null) ? null : viewpoint.getVisualization();
        if (visualization != null) {
            visualization.getVisibleComponents(entities);
        }

        // Associated components.
        Set<Entity> associatedComponents = aSlide.getAssociatedComponents();

        // Problem components
        Set<Entity> problemComponents = aSlide.getProblemComponents();
        // Problem components are added to the set returned by getAssociatedComponents; only
        // SEntity instances are taken.
        for (Entity pc : problemComponents) {
            if (pc instanceof SEntity) {
                associatedComponents.add((SEntity) pc);
            }
        }
        if (!associatedComponents.isEmpty() && !entities.isEmpty()) {
            // Check if the association list and the visible component list have common entities.
            // If they do, then use them. Otherwise use all the components in visibility list.
            HashSet<SEntity> copy = new HashSet<SEntity>(entities);
            // The intersection is done on a copy so that the full visible set is still available
            // when nothing matches.
            copy.retainAll(associatedComponents);
            if (!copy.isEmpty()) {
                entities = copy;
            }
        }
        return entities;
    }

    /**
     * Writes one File element per distinct model of the topic components, with the project's
     * unique id as IfcProject. When the IFC_FILE_NAME extension property set holds them, NAME is
     * written as Filename and TIME_STAMP as a reformatted Date; no components gives an empty
     * Header.
     */
    private Element createHeader(Collection<SEntity> aTopicComponents)
    {
        Element header = new SafElement("Header");
        // A set, so that several components from one model give a single File element.
        HashSet<SModel> models = new HashSet<SModel>();
        for (SEntity sEntity : aTopicComponents) {
            // Each component's model must be an SModel, because the cast here fails with
            // ClassCastException on any other type.
            models.add((SModel) sEntity.getModel());
        }
        for (SModel model : models) {
            Element file = new SafElement("File");
            header.addContent(file);
            SProject project = model.find(SProject.class);
            if (project != null) {
                file.setAttribute("IfcProject", project.getUniqueId());
            }
            PropertySet pset = (PropertySet) model.getExtensionProperty("IFC_FILE_NAME");
            if (pset != null) {
                Property nameProperty = pset.getProperty("NAME");
                if (nameProperty != null && nameProperty.isValue()) {
                    String name = nameProperty.getValue().toString();
                    file.addContent(new SafElement("Filename").addContent(name));
                }
                Property timeStampProperty = pset.getProperty("TIME_STAMP");
                if (timeStampProperty != null && timeStampProperty.isValue()) {
                    Element dateElement = new SafElement("Date");
                    String time = timeStampProperty.getValue().toString();
                    // The IFC time stamp text is parsed and reformatted with the same date format
                    // used for comment dates.
                    Date ifcDate = BCFDate.parseIfcDate(time);
                    dateElement.addContent(BCFDate.getDateString(ifcDate));
                    file.addContent(dateElement);
                }
            }
        }
        return header;
    }

    /**
     * Builds the VisualizationInfo document with a Components list, a camera taken from the
     * viewpoint's animation key frame, Lines from line and polygon visualization entities, and
     * ClippingPlanes, then writes it as the entry <guid>/viewpoint.bcfv. Lines and ClippingPlanes
     * are added only when they have children, while Components is always present, even when empty.
     */
    private void addViewEntry(
        Slide aSlide,
        String aGuid,
        Collection<SEntity> aTopicComponents,
        ZipOutputStream aZipStream)
        throws IOException
    {
        Element visualizationInfo = new SafElement("VisualizationInfo");

        // Components
        Element components = new SafElement("Components");
        visualizationInfo.addContent(components);

        for (Entity object : aTopicComponents) {
            if (object instanceof SEntity) {
                SEntity entity = (SEntity) object;
                String entityGuid = entity.getUniqueId();
                // Stays empty for entities that are not SProduct, so no AuthoringToolId element is
                // written for them.
                String batId = "";

                if (entity instanceof SProduct) {
                    batId = ((SProduct) entity).bimToolId;
                }

                // Component element
                Element component = new SafElement("Component");
                components.addContent(component);
                component.setAttribute("IfcGuid", entityGuid);

                // OriginatingSystem element
                SModel model = (SModel) entity.getModel();
                // OriginatingSystem is always added but left empty when the model yields no
                // application value.
                String application = IdentificationType.APPLICATION.getStringValue(model);
                SafElement originatingSystemElement = new SafElement("OriginatingSystem");
                component.addContent(originatingSystemElement);

                if (application != null && (!application.isEmpty())) {
                    originatingSystemElement.addContent(application);
                }
                if (batId != null && batId.length() > 0) {
                    component.addContent(new SafElement("AuthoringToolId").addContent(batId));
                }
            }
        }

        // Camera
        IssueViewpoint viewpoint = aSlide.getIssueViewpoint();
        AnimationKeyFrame keyFrame = viewpoint == null ? null : viewpoint.getAnimationKeyFrame();
        if (keyFrame != null) {
            boolean isOrtho = keyFrame.isOrthogonalMode();
            // Orthogonal mode gives an OrthogonalCamera ending in ViewToWorldScale; otherwise a
            // PerspectiveCamera ending in FieldOfView.
            Element camera = new SafElement(isOrtho ? "OrthogonalCamera" : "PerspectiveCamera");
            visualizationInfo.addContent(camera);
            Element viewPoint = new SafElement("CameraViewPoint");
            Element direction = new SafElement("CameraDirection");
            Element upVector = new SafElement("CameraUpVector");
            // Only the position is converted to meters; the direction and up vectors are passed
            // without a unit.
            addXyzToElement(viewPoint, keyFrame.getTargetLocation(), LengthUnitType.METER);
            addXyzToElement(direction, keyFrame.getTargetDirection(), null);
            addXyzToElement(upVector, keyFrame.getTargetUpDirection(), null);
            camera.addContent(viewPoint);
            camera.addContent(direction);
            camera.addContent(upVector);
            if (isOrtho) {
                // Example: an ortho scale of 2500 is written as 2.5.
                double scale = 0.001 * keyFrame.getOrthoScale();
                camera.addContent(
                    new SafElement("ViewToWorldScale").addContent(Double.toString(scale)));
            }
            else {
                // The field of view comes from the global Java3D plugin setting, not from the key
                // frame, and passes through an int before being written as a double, e.g. 60
                // becomes 60.0.
                double fov = Java3dPlugin.getInstance().fieldOfView.getValue().intValue();
                camera.addContent(new SafElement("FieldOfView").addContent(Double.toString(fov)));
            }
        }

        // Line elements.
        Visualization visualization = viewpoint.getVisualization();
        if (visualization != null) {
            Element lines = new SafElement("Lines");
            Collection<VisualizationEntity> vEntities = visualization.getVisualizationEntities();
            for (VisualizationEntity vEntity : vEntities) {
                if (vEntity instanceof LineArrayEntity) {
                    Point3d[] points =
                        ((LineArrayEntity) vEntity).getPoints();
                    for (int i = 0; i < points.length - 1;) {
                        Element line = new SafElement("Line");
                        Element elemStartP = new SafElement("StartPoint");
                        Element elemEndP = new SafElement("EndPoint");
                        addXyzToElement(elemStartP, points[i++], LengthUnitType.METER);
                        addXyzToElement(elemEndP, points[i++], LengthUnitType.METER);
                        line.addContent(elemStartP);
                        line.addContent(elemEndP);
                        lines.addContent(line);
                    }
                }
                else if (vEntity instanceof PolygonEntity) {
                    Point3d[][] pPoints = ((PolygonEntity) vEntity).getProfiles();
                    // Each profile becomes a closed loop in which point j joins j+1 and the last
                    // point joins the first; a 3-point profile gives 0-1, 1-2 and 2-0.
                    for (int i = 0; i < pPoints.length; i++) {
                        for (int j = 0; j < pPoints[i].length; j++) {
                            Element line = new SafElement("Line");
                            Element elemStartP = new SafElement("StartPoint");
                            Element elemEndP = new SafElement("EndPoint");
                            addXyzToElement(elemStartP, pPoints[i][j], LengthUnitType.METER);
                            if (j + 1 == pPoints[i].length) {
                                addXyzToElement(elemEndP, pPoints[i][0], LengthUnitType.METER);
                            }
                            else {
                                addXyzToElement(elemEndP, pPoints[i][j + 1], LengthUnitType.METER);
                            }
                            line.addContent(elemStartP);
                            line.addContent(elemEndP);
                            lines.addContent(line);
                        }
                    }
                }
            }
            // Lines is left out when no entity produced a line.
            if (lines.getContentSize() > 0) {
                visualizationInfo.addContent(lines);
            }
        }

        // ClipPlane elements
        if (visualization != null) {
            Element clippingPlanes = new SafElement("ClippingPlanes");
            Collection<ClipPlane> clipPlanes = visualization.getClipPlanes();
            // point and dir are reused for every plane; each get call overwrites them, and
            // addXyzToElement only copies their values into text, so no element keeps a reference
            // to them.
            Point3d point = new Point3d();
            Vector3d dir = new Vector3d();
            for (ClipPlane clipPlane : clipPlanes) {
                Element location = new SafElement("Location");
                clipPlane.get(point, dir);
                addXyzToElement(location, point, LengthUnitType.METER);
                Element direction = new SafElement("Direction");
                // The plane direction is written without unit conversion, like the camera vectors.
                addXyzToElement(direction, dir, null);
                Element clippingPlane = new SafElement("ClippingPlane");
                clippingPlane.addContent(location);
                clippingPlane.addContent(direction);
                clippingPlanes.addContent(clippingPlane);
            }
            if (clippingPlanes.getContentSize() > 0) {
                visualizationInfo.addContent(clippingPlanes);
            }
        }

        // BCFV file into the BCF package.
        ZipEntry viewEntry = new ZipEntry(aGuid + "/viewpoint.bcfv");
        Format format = Format.getPrettyFormat();
        format.setEncoding("UTF-8");
        XMLOutputter outputter = new XMLOutputter(format);
        Document doc = new Document(visualizationInfo);
        aZipStream.putNextEntry(viewEntry);
        outputter.output(doc, aZipStream);
        aZipStream.closeEntry();
    }

    /**
     * Adds X, Y and Z child elements of the tuple to the element.
     * 
     * @param aElement
     * @param aTuple
     * @param aUnitConversion
     *            Conversion.
     */
    private void addXyzToElement(Element aElement, Tuple3d aTuple,
                                 LengthUnitType aUnitConversion)
    {
        // Read before any conversion, so a null unit writes the raw coordinates.
        double x = aTuple.x;
        double y = aTuple.y;
        double z = aTuple.z;

        // If a conversion is required, do it on a copy!
        if (aUnitConversion != null) {
            // Converted values go only into the local doubles, so the caller's tuple is left
            // unchanged.
            aTuple = new Point3d(aTuple);
            x = aUnitConversion.getExternalValue(aTuple.x);
            y = aUnitConversion.getExternalValue(aTuple.y);
            z = aUnitConversion.getExternalValue(aTuple.z);
        }
        // Double.toString gives Java's text form, e.g. 1.5, or 1.0E-4 for 0.0001.
        aElement.addContent(new SafElement("X").addContent(Double.toString(x)));
        aElement.addContent(new SafElement("Y").addContent(Double.toString(y)));
        aElement.addContent(new SafElement("Z").addContent(Double.toString(z)));
    }

    /**
     * Writes the viewpoint's snapshot PNG bytes as <guid>/snapshot.png; a null or empty byte array
     * writes no entry.
     */
    private void addSnapshotEntry(Slide aSlide, String aGuid, ZipOutputStream aZipStream)
        throws IOException
    {
        IssueViewpoint viewpoint = aSlide.getIssueViewpoint();
        byte[] bytes = viewpoint != null && viewpoint.getSnapshot() != null
            ? viewpoint.getSnapshot().getPngBytes() : null;
        if (bytes != null && bytes.length > 0) {
            ZipEntry snapshotEntry = new ZipEntry(aGuid + "/snapshot.png");
            aZipStream.putNextEntry(snapshotEntry);
            aZipStream.write(bytes);
            aZipStream.closeEntry();
        }
    }
}
