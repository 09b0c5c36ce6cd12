/*
 * Writes a set of slides to a BCF 2.0 zip archive: a bcf.version entry, an optional project.bcfp
 * entry, and, for each slide, a folder named by the slide guid holding markup.bcf plus a viewpoint
 * file, a snapshot and any bitmap images for each qualifying viewpoint. Both report methods first
 * run a duplicate check on the shared IdentityRecord and write nothing when it fails; the record
 * is cleared in a finally block so each report starts empty. For each slide, reportSlide writes
 * the topic before the views, because addTopicEntry may replace duplicate guids that the later
 * entries read. The nested Components class decides which model entities the viewpoint file lists,
 * and the optimize methods collapse fully covered decomposed parts into their root parent. Each
 * JAXB marshal overload prints and swallows its own errors, so one bad entry does not stop the
 * archive.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.bcf.bcfv2.BitmapFormat;
import com.renlerex.bcf.bcfv2.ClippingPlane;
import com.renlerex.bcf.bcfv2.Comment;
import com.renlerex.bcf.bcfv2.Component;
import com.renlerex.bcf.bcfv2.Direction;
import com.renlerex.bcf.bcfv2.Header;
import com.renlerex.bcf.bcfv2.Line;
import com.renlerex.bcf.bcfv2.Markup;
import com.renlerex.bcf.bcfv2.OrthogonalCamera;
import com.renlerex.bcf.bcfv2.PerspectiveCamera;
import com.renlerex.bcf.bcfv2.Point;
import com.renlerex.bcf.bcfv2.Project;
import com.renlerex.bcf.bcfv2.ProjectExtension;
import com.renlerex.bcf.bcfv2.Topic;
import com.renlerex.bcf.bcfv2.Version;
import com.renlerex.bcf.bcfv2.ViewPoint;
import com.renlerex.bcf.bcfv2.VisualizationInfo;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.greenox.DummyViewpoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.DocReference;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.BCFProject;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationContentFilter;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Allows to output a set of Slides in the BuildingSMART BCF 2.0 format.
 */
public class BCFv2Reporter {
    
    /**
     * Target archive; each report opens it with a new FileOutputStream, replacing any earlier
     * content.
     */
    private final File bcfFile;
    /**
     * Shared by every step of one report: the duplicate checks fill it, addTopicEntry and
     * createComments query isUpdatePending and addGuid to decide whether a guid must be replaced,
     * and report clears it at the end.
     */
    private final IdentityRecord record = new IdentityRecord();
    
    /**
     * Constructor.
     * 
     * @param bcfFile The output bcf file.
     * @param settings The reporting settings.
     */
    public BCFv2Reporter(File bcfFile, ReportingSettings settings) {
        this.bcfFile = bcfFile;
    }

    /**
     * Creates a report by exporting slides.
     * 
     * @param slides The slides to report.
     * @throws IOException when an io error occurs.
     */
    public boolean report(Slide[] slides) throws IOException {
        // When the duplicate check returns false, the output file is never opened, so no file is
        // created or truncated and false is returned.
        boolean success = record.checkForDuplicates(slides);
        try {
            if (success) {       
                // The try-with-resources closes the zip stream and then the file stream even when
                // a slide throws, which finishes the zip directory for everything written so far.
                try (FileOutputStream fos = new FileOutputStream(bcfFile);
                    ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(fos))) {
                    // The version entry is always the first entry of the archive.
                    addVersionEntry(zipStream);
                    
                    PresentationPlugin presPlugin = PresentationPlugin.getInstance();
                    PresentationPluginPanel presPanel = presPlugin.getPanel();
                    // The project is chosen from every presentation open in the panel, not only
                    // from those that own the given slides.
                    Presentation[] presentations = presPanel.getCurrentPresentations();
                    BCFProject project = selectProject2Export(presentations);
                    if (project != null) {
                        addProjectEntry(project, zipStream);
                    }       
                    for (Slide slide : slides) {
                        // The sorter key becomes the topic index and is parsed by BigInteger in
                        // addTopicEntry, so a key whose string form is not an integer makes report
                        // throw NumberFormatException.
                        reportSlide(slide, slide.getSorterKey().toString(), zipStream);
                    }
                    success = true;       
                }
            }
        } finally {
            // Clearing here, even after an exception, keeps guids recorded by one report from
            // marking guids in the next report as duplicates.
            record.clear();
        }
        return success;
    }
    
    /**
     * Report using the provided slide filter.
     * 
     * @param slideFilter The ItemFilter to use in reporting.
     * @throws IOException When an IO error occurs.
     */
    public boolean report(ItemFilter slideFilter) throws IOException {
        PresentationContentFilter pcf;
        // A filter of another type, or null, still decides per slide below; a fresh
        // PresentationContentFilter only supplies the presentations to walk.
        if (slideFilter instanceof PresentationContentFilter) {
            pcf = (PresentationContentFilter) slideFilter;
        } else {
            pcf = new PresentationContentFilter();
        }
        final Presentation[] presentations = pcf.getPresentations();
        // Unlike the array variant, this check receives the presentations and the filter, so it
        // can consider only the slides that will actually be written.
        boolean result = record.checkDuplicateGuids(presentations, slideFilter);
        try {
            if (result) {
                // Choosing the project before opening the file means a selection dialog is shown
                // before the output file is created or truncated.
                BCFProject project = selectProject2Export(presentations);
                try (FileOutputStream fos = new FileOutputStream(bcfFile);
                    ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(fos))) {
                    addVersionEntry(zipStream);
                    if (project != null) {
                        addProjectEntry(project, zipStream);
                    }       
                    for (Presentation presentation : presentations) {
                        Collection<Slide> slides = presentation.getSlides();
                        for (Slide slide : slides) {
                            // A null filter accepts every slide of every presentation.
                            if (slideFilter != null && !slideFilter.accept(slide)) {
                                continue;
                            }
                            reportSlide(slide, slide.getSorterKey().toString(), zipStream);
                        }
                    }    
                }
            }
        } finally {
            record.clear();
        }
        // True means the duplicate check passed and all entries were written; I/O failures surface
        // as exceptions rather than as false.
        return result;
    }
    
    /**
     * Collects the distinct projects with a non-empty name or schema. No candidates give null, so
     * no project.bcfp is written; one candidate is returned directly; several are offered in a
     * dialog when modal popups are enabled. Without a dialog, the first in HashSet iteration order
     * is returned, which is not a defined order.
     */
    private BCFProject selectProject2Export(Presentation[] presentations) {
        HashSet<BCFProject> projects = new HashSet<>(3);
        for (Presentation presentation : presentations) {
            BCFProject current = presentation.getProject();
            // getName and getSchema must not return null here, because isEmpty is called on both;
            // duplicates collapse according to BCFProject's equals and hashCode.
            if (current != null && (!current.getName().isEmpty() || !current.getSchema().isEmpty())) {
                projects.add(current);
            }
        }
        BCFProject project = null;
        if (projects.size() == 1) {
            project = projects.iterator().next();
        } else if (projects.size() > 1) {
            if (Application.getApplication().showModalPopupDialogs()) {
                CheckingPlugin plugin = CheckingPlugin.getInstance();
                // showInputDialog returns null when the user cancels, in which case the archive
                // simply gets no project entry.
                project = (BCFProject) JOptionPane.showInputDialog(Application.getApplication().getFrame(), 
                        plugin.getString("SelectBCFProject.MSG"),
                        plugin.getString("SelectBCFProject.TITLE"),
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        projects.toArray(),
                        projects.iterator().next());
            } else {
                project = projects.iterator().next();
            }
        }
        return project;
    }

    /**
     * Only viewpoints that have a snapshot and are not dummy viewpoints contribute models and get
     * view and snapshot entries; the same filter is applied in both loops so the header lists
     * exactly the models of the exported views.
     */
    private void reportSlide(Slide slide, String index, ZipOutputStream zipStream) throws IOException {
        HashSet<SModel> allModels = new HashSet<>();
        List<IssueViewpoint> issueViewpoints = slide.getIssueViewpoints();

        // The topic entry must come first because it may replace duplicate slide and viewpoint
        // guids. The view and snapshot entries read those guids afterwards to name their folder
        // and files. The models are collected beforehand so that the topic header can list them.
        for (IssueViewpoint iv : issueViewpoints) {
            if (iv.getSnapshot() != null && !DummyViewpoint.isDummyViewpoint(iv)) {
                // Adds the model of each visible component to the shared set, so models shared by
                // several viewpoints are listed once.
                Components.getModels(iv, allModels);
            }
        }
        addTopicEntry(slide, index, allModels, zipStream);
        
        for (IssueViewpoint iv : issueViewpoints) {
            if (iv.getSnapshot() != null && !DummyViewpoint.isDummyViewpoint(iv)) {
                addViewEntry(slide, iv, zipStream);
                addSnapshotEntry(slide, iv, zipStream);
            }
        }
    }

    /**
     * The project name and id are always set; the extension schema is only set when it is
     * non-null.
     */
    private void addProjectEntry(BCFProject bcfp, ZipOutputStream zipStream) throws IOException {
        ProjectExtension extension = new ProjectExtension();
        Project project = new Project();
        project.setName(bcfp.getName());
        project.setProjectId(bcfp.getId());
        extension.setProject(project);
        String schema = bcfp.getSchema();
        if (schema != null) {
            extension.setExtensionSchema(schema);
        }

        // Written at the archive root, next to bcf.version, before any topic folder.
        zipStream.putNextEntry(new ZipEntry("project.bcfp"));
        marshal(zipStream, extension);
        zipStream.closeEntry();
    }

    private void addVersionEntry(ZipOutputStream zipStream) throws IOException {
        Version version = new Version();
        // The version strings are fixed and do not depend on the slides or settings.
        version.setVersionId("2.0");
        version.setDetailedVersion("2.0 RC");
        zipStream.putNextEntry(new ZipEntry("bcf.version"));
        marshal(zipStream, version);
        zipStream.closeEntry();
    }

    /**
     * A new JAXBContext is built for each call. Any exception is printed and not rethrown, so the
     * caller still closes the entry and the archive can contain an empty or partial version entry.
     */
    private void marshal(OutputStream zipStream, Version version) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(version.getClass());
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            // Writes version.xsd as the root element's noNamespaceSchemaLocation attribute.
            jaxbMarshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "version.xsd");
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            jaxbMarshaller.marshal(version, zipStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the markup for one slide: a header listing the given models, one ViewPoint reference
     * per non-dummy viewpoint, the comments of all viewpoints and a topic filled from the slide
     * coordination. It is written to guid/markup.bcf. When an update is pending, duplicate slide,
     * viewpoint, comment and document reference guids are replaced by random UUIDs and stored back
     * on the source objects, which later entries then read.
     */
    private void addTopicEntry(Slide slide, String index, Collection<SModel> models, ZipOutputStream zipStream) throws IOException {
        Markup markup = new Markup();
        
        markup.setHeader(createHeader(models));
        Topic topic = new Topic();
        
        String guid = slide.getGuid().toString();
        
        //We have new issue : we need to ensure that the slide guid is unique.
        if (record.isUpdatePending() && !record.addGuid(guid)) {
            slide.setGuid(UUID.randomUUID());
            guid = slide.getGuid().toString();
            record.addGuid(guid);
            ProductModelHandlingPlugin.getInstance().setModelModified(false);
        }
        
        // The code adds to the list returned by getViewpoints, so the references land directly in
        // the markup.
        List<ViewPoint> viewpoints = markup.getViewpoints(); 
        for (IssueViewpoint viewpoint : slide.getIssueViewpoints()) {
            if (!DummyViewpoint.isDummyViewpoint(viewpoint)) {
                ViewPoint vp = new ViewPoint(); //Reference to the individual camera views (viewpoints)
                String ivpGuid = viewpoint.getGuid();
                //We have new viewpoint : its guid shall be unique.
                if (record.isUpdatePending() && !record.addGuid(ivpGuid)) {
                    ivpGuid = UUID.randomUUID().toString();
                    viewpoint.setGuid(ivpGuid);
                    record.addGuid(ivpGuid);                    
                    ProductModelHandlingPlugin.getInstance().setModelModified(false);
                }
                vp.setGuid(ivpGuid);
                // The slide's main viewpoint uses the fixed names viewpoint.bcfv and snapshot.png;
                // every other viewpoint uses its guid. addViewEntry and addSnapshotEntry pick the
                // same names, so these references match the written entries.
                if (viewpoint == slide.getIssueViewpoint()) { //No guid if this the original viewpoint
                    vp.setViewpoint("viewpoint.bcfv");
                    vp.setSnapshot("snapshot.png");
                } else {
                    vp.setViewpoint(ivpGuid + ".bcfv");
                    vp.setSnapshot(ivpGuid + ".png");
                }
                viewpoints.add(vp);
            }
        }
        
        List<IssueViewpoint> ivps = slide.getIssueViewpoints();
        for (IssueViewpoint ivp : ivps) {
            // createComments always returns at least one comment, adding a placeholder when a
            // viewpoint has none, so each viewpoint contributes to the markup.
            Collection<Comment> comments = createComments(slide, ivp, guid);
            markup.setTopic(topic); //Needs to be set also when there are no "comments"
            markup.getComment().addAll(comments);
        }

        // The topic is already attached to the markup, so setting its fields afterwards still
        // shows in the marshalled output.
        IssueCoordination coord = slide.getCoordination();
        topic.setGuid(guid);
        String title = coord.getTitle();
        topic.setTitle(title);
        topic.setAssignedTo(coord.getAssignee());
        topic.setCreationAuthor(coord.getAuthor());
        topic.setCreationDate(CommentSupport.dateToXMLGregorianCalendar(coord.getDate()));
        topic.setDescription(coord.getDescription());
        // The index string is parsed as a decimal integer, for example "12" becomes 12; any other
        // text throws NumberFormatException out of report.
        topic.setIndex(new BigInteger(index));
        topic.setModifiedAuthor(coord.getModifiedAuthor());
        topic.setModifiedDate(CommentSupport.dateToXMLGregorianCalendar(coord.getModifiedDate()));
        topic.setPriority(coord.getPriority());
        topic.setReferenceLink(coord.getReferenceLink());
        topic.setTopicStatus(coord.getResolution());
        topic.setTopicType(coord.getTopicType());
        topic.getLabels().addAll(coord.getLabels());

        List<Topic.DocumentReferences> docRef = topic.getDocumentReferences();

        for (DocReference ref : coord.getDocReference()) {
            String docRefid = ref.getId();
            // An empty reference id is never checked against the record and is written as an empty
            // guid; getId must not return null, since isEmpty is called on it.
            if (record.isUpdatePending() && !docRefid.isEmpty() && !record.addGuid(docRefid)) {
                ref.setId(UUID.randomUUID());
                docRefid = ref.getId();
                record.addGuid(docRefid);                
                ProductModelHandlingPlugin.getInstance().setModelModified(false);
            }
            Topic.DocumentReferences doc = new Topic.DocumentReferences();
            doc.setGuid(docRefid);
            doc.setDescription(ref.getDescription());
            doc.setIsExternal(ref.isExternal());
            doc.setReferencedDocument(ref.getReferencedDocument());
            docRef.add(doc);
        }
        
        // Uses the possibly replaced slide guid, so the folder name matches the topic guid and the
        // view entries written next.
        ZipEntry issueEntry = new ZipEntry(guid + "/markup.bcf");
        zipStream.putNextEntry(issueEntry);
        marshal(zipStream, markup);
        zipStream.closeEntry();
    }

    /**
     * Same pattern as the version overload, with markup.xsd as the schema location; errors are
     * printed and swallowed.
     */
    private void marshal(OutputStream zipStream, Markup markup) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(markup.getClass());
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "markup.xsd");
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            jaxbMarshaller.marshal(markup, zipStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same pattern for viewpoint files, with visinfo.xsd as the schema location.
     */
    private void marshal(OutputStream zipStream, VisualizationInfo visinfo) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(visinfo.getClass());
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "visinfo.xsd");
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            jaxbMarshaller.marshal(visinfo, zipStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same pattern for the project entry, with project.xsd as the schema location.
     */
    private void marshal(OutputStream zipStream, ProjectExtension extension) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(extension.getClass());
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "project.xsd");
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            jaxbMarshaller.marshal(extension, zipStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  
    /**
     * Converts the viewpoint's comments into BCF comments, filling a missing verbal status, author
     * or date from the slide coordination. When the viewpoint has no comments or a null
     * CommentSupport, it returns a single placeholder comment instead, so the result is never
     * empty. The guid parameter is not read; each comment carries its own guid.
     */
    private Collection<Comment> createComments(Slide slide, IssueViewpoint viewpoint, String guid) {
        ArrayList<Comment> comments = new ArrayList<>();

        CommentSupport commentSupport = viewpoint.getComments();
        IssueCoordination coordination = slide.getCoordination();

        if (commentSupport != null && !commentSupport.isEmpty()) {
            for (com.renlerex.saf.plugins.presentationplugin.Comment cmt : commentSupport) {
                String commentGuid = cmt.getGUID().toString();
                // As with the slide guid, a comment guid already seen in this report is replaced,
                // written back to the source comment and recorded.
                if (record.isUpdatePending() && !record.addGuid(commentGuid)) {
                    commentGuid = UUID.randomUUID().toString();
                    cmt.setGUID(commentGuid);
                    record.addGuid(commentGuid);                    
                    ProductModelHandlingPlugin.getInstance().setModelModified(false);
                }
                Comment comment = new Comment();
                comment.setGuid(commentGuid);
                // Dummy viewpoints get no viewpoint file, so their comments carry no viewpoint
                // reference.
                if (!DummyViewpoint.isDummyViewpoint(viewpoint)) {
                    Comment.Viewpoint refVp = new Comment.Viewpoint();
                    refVp.setGuid(viewpoint.getGuid());
                    comment.setViewpoint(refVp);                
                }
                comment.setComment(cmt.getText());
                String vs = cmt.getVstat();
                // A null comment verbal status falls back to the slide's resolution.
                comment.setVerbalStatus(vs != null ? vs : coordination.getResolution());
                String author = cmt.getAuthor() != null ? cmt.getAuthor() : coordination.getAuthor();
                // An author that is null or empty after the fallback is left unset in the output.
                if (author != null && author.length() > 0) {
                    comment.setAuthor(author);
                }
                comment.setStatus(cmt.getStat());
                Date date = cmt.getDate() != null ? cmt.getDate() : coordination.getDate();
                comment.setDate(CommentSupport.dateToXMLGregorianCalendar(date));
                comment.setModifiedAuthor(cmt.getModifiedAuthor());
                comment.setModifiedDate(CommentSupport.dateToXMLGregorianCalendar(cmt.getModifiedDate()));   
                
                comments.add(comment);
            }
            
        } else {
            
            Comment comment = new Comment();
            // The placeholder gets a fresh random guid on every export and is not added to the
            // record.
            comment.setGuid(UUID.randomUUID().toString());

            // A CommentSupport that exists but is empty contributes its toString text; a null one
            // gives an empty text.
            comment.setComment(commentSupport != null ? commentSupport.toString() : "");
            comment.setVerbalStatus(coordination.getResolution());
            comment.setAuthor(coordination.getAuthor());
            Date slideDate = coordination.getDate();
            // The placeholder status is the fixed value "Error", and its creation and modified
            // dates are both the slide date.
            comment.setStatus("Error");
            comment.setDate(CommentSupport.dateToXMLGregorianCalendar(slideDate));
            comment.setModifiedAuthor(null);
            comment.setModifiedDate(CommentSupport.dateToXMLGregorianCalendar(slideDate));
            
            comments.add(comment);
        }
        return comments;
    }
    
    /**
     * Produces one header File entry per model. The IFC project id comes from the model's
     * SProject, and the file name and date come from the NAME and TIME_STAMP properties of the
     * model's IFC_FILE_NAME property set. Each value is set only when present.
     */
    private Header createHeader(Collection<SModel> models) {
        Header header = new Header();
        for (SModel model : models) {
            Header.File file = new Header.File();
            // The file entry is added before it is filled; later setters still affect the entry
            // held in the header list.
            header.getFile().add(file);
            
            SProject project = model.find(SProject.class);
            if (project != null) {
                file.setIfcProject(project.getUniqueId());
            }
            
            // The cast expects the extension property stored under IFC_FILE_NAME to be a
            // PropertySet; a missing one leaves only the project id set.
            PropertySet pset = (PropertySet) model.getExtensionProperty("IFC_FILE_NAME");
            if (pset != null) {
                Property<?> nameProperty = pset.getProperty("NAME");
                if (nameProperty != null && nameProperty.isValue()) {
                    String name = nameProperty.getValue().toString();
                    file.setFilename(name);
                }
                Property<?> timeStampProperty = pset.getProperty("TIME_STAMP");
                if (timeStampProperty != null && timeStampProperty.isValue()) {
                    String time = timeStampProperty.getValue().toString();
                    // The IFC time stamp text is parsed by BCFDate.parseIfcDate and converted with
                    // the same calendar helper used for topic dates.
                    file.setDate(CommentSupport.dateToXMLGregorianCalendar(BCFDate.parseIfcDate(time)));
                }
            }
        }
        return header;
    }
    
    /**
     * Builds one viewpoint file in this order: components, camera, markup lines from line and
     * polygon entities, clipping planes, then bitmaps. Bitmap images are written as separate zip
     * entries before the .bcfv entry itself. The slide and viewpoint guids are read after
     * addTopicEntry has run, so replaced guids are used.
     */
    private void addViewEntry(Slide slide, IssueViewpoint viewpoint, ZipOutputStream zipStream) throws IOException {
        VisualizationInfo visualizationInfo = new VisualizationInfo();
        Components comps = new Components(slide, viewpoint);

        // The components element is only created when Components selected at least one entity.
        if (!comps.topicComponents.isEmpty()) {
            VisualizationInfo.Components components = new VisualizationInfo.Components();
            visualizationInfo.setComponents(components);

            for (SEntity entity : comps.topicComponents) {
                entity.getGeometry();
                // Space boundaries are not exported
                if (entity instanceof SSpaceBoundary) {
                    continue;
                }

                Component component = new Component();
                components.getComponent().add(component);
                component.setIfcGuid(entity.getUniqueId());

                String application = IdentificationType.APPLICATION.getStringValue(entity);
                if (application != null && !application.isEmpty()) {
                    component.setOriginatingSystem(application);
                }
                String batId = null;
                if (entity instanceof SProduct) {
                    batId = ((SProduct) entity).bimToolId;
                }
                if (batId != null && batId.length() > 0) {
                    component.setAuthoringToolId(batId);
                }
                // Invisible entities are only marked hidden; selection and colour are written only
                // for components shown as visible.
                if (comps.invisible.contains(entity)) {
                    component.setVisible(false);
                } else {
                    component.setVisible(true);
                    component.setSelected(comps.selected.contains(entity));
                    MaterialInfo materialInfo = comps.colored.get(entity);
                    if (materialInfo != null) {
                        // Colour is written as four bytes in ARGB order; see
                        // convertMaterialInfoToBytes.
                        component.setColor(convertMaterialInfoToBytes(materialInfo));
                    }
                }
            }       
        }

        // Without an animation key frame, no camera element is written.
        AnimationKeyFrame keyFrame = viewpoint.getAnimationKeyFrame();
        if (keyFrame != null) {
            boolean isOrtho = keyFrame.isOrthogonalMode();
            Point cameraViewPoint = createPoint(keyFrame.getTargetLocation());
            Direction direction = createDirection(keyFrame.getTargetDirection());
            Direction upVector = createDirection(keyFrame.getTargetUpDirection());
            if (isOrtho) {
                OrthogonalCamera camera = new OrthogonalCamera();
                visualizationInfo.setOrthogonalCamera(camera);
                camera.setCameraDirection(direction);
                camera.setCameraUpVector(upVector);
                camera.setCameraViewPoint(cameraViewPoint);
                // The view-to-world scale is the key frame's ortho scale times 0.001, for example
                // 5000 becomes 5.0.
                camera.setViewToWorldScale(0.001 * keyFrame.getOrthoScale());
            } else {
                PerspectiveCamera camera = new PerspectiveCamera();
                visualizationInfo.setPerspectiveCamera(camera);
                camera.setCameraDirection(direction);
                camera.setCameraUpVector(upVector);
                camera.setCameraViewPoint(cameraViewPoint);
                // The field of view comes from the global Java3dPlugin setting, not from the key
                // frame, and is converted with intValue, so every perspective viewpoint in the
                // archive gets the same value.
                camera.setFieldOfView(Java3dPlugin.getInstance().fieldOfView.getValue().intValue());
            }
        }

        Visualization visualization = viewpoint.getVisualization();
        if (visualization != null) {
            Collection<VisualizationEntity> vEntities = visualization.getVisualizationEntities();
            if (!vEntities.isEmpty()) {
                VisualizationInfo.Lines lines = new VisualizationInfo.Lines();
                visualizationInfo.setLines(lines);

                for (VisualizationEntity vEntity : vEntities) {
                    //Exclude the temporary visualization entities
                    Object key = vEntity.getUserData();
                    // Entities whose user data equals "TemporaryKey" are skipped here; they still
                    // reach the bitmap loop below when they are polygon or text entities.
                    if (key instanceof String && "TemporaryKey".equals(key)) {
                        continue;
                    }
                    if (vEntity instanceof LineArrayEntity) {
                        Point3d[] points = ((LineArrayEntity) vEntity).getPoints();
                        // Points are consumed in pairs, 0-1, 2-3 and so on; with five points the
                        // loop runs for i equal to 0 and 2, giving two lines and dropping point 4.
                        for (int i = 0; i < (points.length - 1);) {
                            Point elemStartP = createPoint(points[i++]);
                            Point elemEndP = createPoint(points[i++]);
                            Line line = new Line();
                            line.setStartPoint(elemStartP);
                            line.setEndPoint(elemEndP);
                            lines.getLine().add(line);
                        }
                    } else if (vEntity instanceof PolygonEntity) {
                        PolygonEntity pe = (PolygonEntity) vEntity;
                        // Polygons that carry a snapshot are not drawn as outlines;
                        // createBimBitmaps exports them as bitmap images instead.
                        if (pe.getSnapshot() != null) {
                            continue;
                        }
                        Point3d[][] pPoints = pe.getProfiles();
                        for (int i = 0; i < pPoints.length; ++i) {
                            for (int j = 0; j < pPoints[i].length; ++j) {
                                Point elemStartP = createPoint(pPoints[i][j]);
                                Point elemEndP;
                                if (j + 1 == pPoints[i].length) {
                                    elemEndP = createPoint(pPoints[i][0]);
                                } else {
                                    elemEndP = createPoint(pPoints[i][j + 1]);
                                }
                                Line line = new Line();
                                line.setStartPoint(elemStartP);
                                line.setEndPoint(elemEndP);
                                lines.getLine().add(line);
                            }
                        }
                    }
                }
            }
        }

        if (visualization != null) {
            Collection<ClipPlane> clipPlanes = visualization.getClipPlanes();
            if (!clipPlanes.isEmpty()) {
                // The same point and vector are refilled for each plane; createPoint and
                // createDirection copy their coordinates into new BCF objects, so the reuse does
                // not leak between planes.
                Point3d point = new Point3d();
                Vector3d dir = new Vector3d();
                VisualizationInfo.ClippingPlanes clippingPlanes = new VisualizationInfo.ClippingPlanes();
                visualizationInfo.setClippingPlanes(clippingPlanes);
                for (ClipPlane clipPlane : clipPlanes) {
                    clipPlane.get(point, dir);
                    Point location = createPoint(point);
                    Direction direction = createDirection(dir);
                    ClippingPlane clippingPlane = new ClippingPlane();
                    clippingPlane.setLocation(location);
                    clippingPlane.setDirection(direction);
                    clippingPlanes.getClippingPlane().add(clippingPlane);
                }
            }
        }

        // Read after addTopicEntry, so a guid replaced there is used for the folder and file names
        // here.
        String guid = slide.getGuid().toString();
        String ivpGuid = viewpoint.getGuid();

        if (visualization != null) {
            HashMap<String, byte[]> bitmapMap = new HashMap<>();
            // The index only advances when a bitmap is created, so names stay consecutive; text,
            // polygon without bitmap, text gives -0 and -1.
            int index = 0;
            List<VisualizationInfo.Bitmaps> bitmaps = visualizationInfo.getBitmaps();
            for (VisualizationEntity ve : visualization.getVisualizationEntities()) {
                if (!(ve instanceof PolygonEntity || ve instanceof TextEntity)) {
                    continue;
                }

                // The entry name doubles as the reference stored in the viewpoint file, placing
                // the image in the slide folder and tagging it with the viewpoint guid.
                String entryName = guid + "/bitmaps-" + ivpGuid + "-" + index + ".png";
                VisualizationInfo.Bitmaps bitmap = createBimBitmaps(ve, entryName, bitmapMap);
                if (bitmap != null) {
                    ++index;
                    bitmaps.add(bitmap);
                }

            }

            // Add bitmaps to the zip stream
            Set<String> refSet = bitmapMap.keySet();
            // The images are written in HashMap order, which is arbitrary; the names are distinct
            // because each carries the running index.
            for (String reference : refSet) {
                byte[] bytes = bitmapMap.get(reference);
                ZipEntry bitmapEntry = new ZipEntry(reference);
                zipStream.putNextEntry(bitmapEntry);
                zipStream.write(bytes);
                zipStream.closeEntry();
            }
        }

        String fileName = guid + "/" + ivpGuid + ".bcfv";
        // The slide's main viewpoint is always written as viewpoint.bcfv, matching the reference
        // set in addTopicEntry.
        if (viewpoint == slide.getIssueViewpoint()) {
            fileName = guid + "/viewpoint.bcfv";
        }
        ZipEntry viewEntry = new ZipEntry(fileName);
        zipStream.putNextEntry(viewEntry);
        marshal(zipStream, visualizationInfo);
        zipStream.closeEntry();
    }
    
    /**
     * Returns null, and stores nothing, when the entity yields no image, no axes or no bounding
     * rectangle. Otherwise the bitmap is centred on the rectangle, with the entity z axis as
     * normal, the y axis as up and the rectangle height as height. The PNG bytes go into bitmapMap
     * under the entry name.
     */
    private static VisualizationInfo.Bitmaps createBimBitmaps(VisualizationEntity ve, String entryName,
            HashMap<String, byte[]> bitmapMap) {
        Snapshot snapshot = null;
        if (ve instanceof PolygonEntity) {
            PolygonEntity pe = (PolygonEntity) ve;
            snapshot = pe.getSnapshot();
        } else if (ve instanceof TextEntity) {
            TextEntity te = (TextEntity) ve;
            // Text is rendered onto a fully transparent background, so only the glyphs show in the
            // exported image.
            BufferedImage image = te.convertToImage(true, new Color(0.0f, 0.0f, 0.0f, 0.0f));
            if (image != null) {
                snapshot = new Snapshot(image);
            }
        }
        if (snapshot == null) {
            return null;
        }

        Vector3d xAxis = new Vector3d();
        Vector3d yAxis = new Vector3d();
        Vector3d zAxis = new Vector3d();
        if (!ve.getAxes(xAxis, yAxis, zAxis)) {
            return null;
        }

        Point3d[] rect = ve.getBoundingRectangle();
        if (rect == null) {
            return null;
        }

        Point3d center = new Point3d();
        GeomUtils.mean(rect, center);
        // Corner 0 to 1 is taken as the width and corner 0 to 3 as the height, so the rectangle
        // must hold at least four corners in that order.
        double width = rect[0].distance(rect[1]);
        double height = rect[0].distance(rect[3]);

        Direction bcfNormal = createDirection(zAxis);
        Direction bcfUp = createDirection(yAxis);

        Point bcfLocation = createPoint(center);

       VisualizationInfo.Bitmaps bitmap = new VisualizationInfo.Bitmaps();
       bitmap.setBitmap(BitmapFormat.PNG);
       bitmap.setLocation(bcfLocation);
       bitmap.setNormal(bcfNormal);
       bitmap.setUp(bcfUp);
       bitmap.setReference(entryName);
       bitmap.setHeight(height);

       int h = snapshot.getHeight();
       int w = snapshot.getWidth();
       double aspect = height / width;
       // Stretch the image to match the aspect ratio of the bounding rectangle
       if (aspect < (double) h / w) {
           w = (int) (h / aspect);
       } else if (aspect > (double) h / w) {
           h = (int) (w * aspect);
       }
       // The image is encoded at the adjusted size, so its pixel proportions match the rectangle
       // it is placed on.
       byte[] bytes = snapshot.getPngBytes(w, h);
       // Keyed by the same string as the bitmap reference, so the zip entry written in
       // addViewEntry matches the reference in the viewpoint file.
       bitmapMap.put(bitmap.getReference(), bytes);
       return bitmap;
    }
        
    /**
     * Copies x, y and z into a new BCF Direction without scaling.
     */
    private static Direction createDirection(Tuple3d vector) {
        Direction bcf = new Direction();
        // Directions are unitless, no unit conversion needed
        bcf.setX(vector.x);
        bcf.setY(vector.y);
        bcf.setZ(vector.z);
        return bcf;
    }
    
    /**
     * Unlike directions, each coordinate passes through LengthUnitType.METER.getExternalValue
     * before being copied into the new BCF Point.
     */
    private static Point createPoint(Tuple3d point) {
        Point bcf = new Point();
        LengthUnitType unit = LengthUnitType.METER;
        bcf.setX(unit.getExternalValue(point.x));
        bcf.setY(unit.getExternalValue(point.y));
        bcf.setZ(unit.getExternalValue(point.z));
        return bcf;
    }
    
    /**
     * Sorts entities for one viewpoint. visible and colored come from the visualization; selected
     * holds the slide's associated and problem components; invisible holds every current-model
     * entity with geometry that is not visible and whose class FilteringPlugin supports.
     * topicComponents is the subset written to the viewpoint file.
     */
    private static final class Components {
        private final HashSet<SEntity> visible = new HashSet<>();
        private final HashMap<SEntity, MaterialInfo> colored = new HashMap<>();
        private final HashSet<SEntity> invisible = new HashSet<>();
        private final HashSet<SEntity> selected = new HashSet<>();
        
        // Components written to the viewpoint file
        private final HashSet<SEntity> topicComponents = new HashSet<>();
        
        private Components(Slide slide, IssueViewpoint ivp) {
            Visualization visualization = ivp.getVisualization();
            if (visualization != null) {
                // Only the visible entities are reported by the visualization; the invisible set
                // is derived below from the current model.
                visualization.getVisibleComponents(visible);  // But we need to dig out the components that are invisible
                visualization.getColoredComponens(colored);
            }
            
            for (Entity pc : slide.getAssociatedComponents()) {
                if (pc instanceof SEntity) {
                    selected.add((SEntity) pc);
                }
            }
            
            for (Entity pc : slide.getProblemComponents()) {
                if (pc instanceof SEntity) {
                    selected.add((SEntity) pc);
                }
            }

            // Selected entities lose their colour entry, so they are exported with a selection
            // flag but no colour.
            for (SEntity s : selected) {
                colored.remove(s);
            }

            // Invisible candidates come from the current model only; with no current model the
            // invisible set stays empty.
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (model != null) {
                Enumeration<SEntity> enu = model.getEntities(SEntity.class);
                while (enu.hasMoreElements()) {
                    SEntity product = enu.nextElement();
                    if (product.getGeometry() != null && !visible.contains(product)) {
                        if (FilteringPlugin.isSupportedClass(product.getClass())) {
                            invisible.add(product);
                        }
                    }
                }
            }
            // Order matters: visible parts are collapsed first, then selected parts, then colored
            // parts, and each collapse also drops the parent from invisible.
            optimizeVisibleComponents(visible, invisible);
            optimizeVisibleComponents(selected, invisible);
            optimizeColoredComponnents(colored, invisible);
            
            Set<SEntity> coleredKeys = colored.keySet();
            // After collapsing, selected keeps only entities that are also in visible.
            selected.retainAll(visible);  // keep only the visible selected components
            
            topicComponents.addAll(coleredKeys);
            topicComponents.addAll(selected);
            // Colored or selected entities force all visible entities into the output. When there
            // are none and invisible holds only openings or spaces while visible holds none,
            // nothing is written; hasOnlyOpeningsOrSpaces returns true for an empty set.
            if (!topicComponents.isEmpty()) {
                topicComponents.addAll(visible);
            } else if (!hasOnlyOpeningsOrSpaces(invisible) || hasOpeningsOrSpaces(visible)) {
                // Space and openings are treated special so let's choose between visible and invisible
                if (visible.size() > 0 && visible.size() < invisible.size()) {
                    // Visible is exported only when it is non-empty and strictly smaller than
                    // invisible. For example, 3 visible and 10 invisible export the 3 visible,
                    // while 10 visible and 3 invisible export the 3 invisible marked hidden.
                    topicComponents.addAll(visible);
                } else {
                    topicComponents.addAll(invisible);
                }
            }
        }
        
        /**
         * Returns false for an empty set.
         */
        private boolean hasOpeningsOrSpaces(HashSet<SEntity> list) {
            for (SEntity sEntity : list) {
                if (sEntity instanceof SOpening || sEntity instanceof SSpace) {
                    return true;    
                }
            }
            return false;
        }
        
        /**
         * Returns true for an empty set.
         */
        private boolean hasOnlyOpeningsOrSpaces(HashSet<SEntity> list) {
            for (SEntity sEntity : list) {
                if (!(sEntity instanceof SOpening) && !(sEntity instanceof SSpace)) {
                    return false;    
                }
            }
            return true;
        }
        
        /**
         * Static so reportSlide can gather models before any Components is built; viewpoints
         * without a visualization add nothing, and entities whose model is not an SModel are
         * ignored.
         */
        private static void getModels(IssueViewpoint ivp, HashSet<SModel> models) {
            Collection<SEntity> visibleComponents = new HashSet<>();
            Visualization visualization = ivp.getVisualization();
            if (visualization == null) {
                return;
            }
            visualization.getVisibleComponents(visibleComponents);
                    
            for (SEntity entity : visibleComponents) {
                Model m = entity.getModel();
                if (m instanceof SModel) {
                    models.add((SModel) m);
                }
            }
        }
    }
    
    /**
     * Iterates over a copy because the map is changed in the loop. The contains check skips
     * entities already replaced by their parent in an earlier pass. A parent replaces its parts
     * only when every part, with or without geometry, is colored and all share one material. An
     * entity without parts maps onto itself and leaves the map unchanged.
     */
    private static void optimizeColoredComponnents(HashMap<SEntity, MaterialInfo> coloredComps, 
                                            HashSet<SEntity> invisibleComps) {
        // Go through all colored components.
        // If all parts of a decomposed root parent are colored the same,
        // the parent replaces its parts as the colored object.
        HashMap<SEntity, MaterialInfo> comps = new HashMap<>(coloredComps);
        for (SEntity sentity : comps.keySet()) {
            Set<SEntity>  currentColored = coloredComps.keySet();
            if (currentColored.contains(sentity)) {
                SEntity parent = findDecomposedRootParent(sentity);
                if (parent != null) {
                    SortedSet<SEntity> parts = parent.getRelated(SDecomposes.class, true, 
                                                            SEntity.class, Integer.MAX_VALUE);
                    if (isSameColored(parts, coloredComps)) {
                        if (currentColored.containsAll(parts)) {
                            MaterialInfo materialInfo = coloredComps.get(sentity);
                            coloredComps.put(parent, materialInfo);
                            coloredComps.keySet().removeAll(parts);
                            invisibleComps.remove(parent);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Compares each part's material with the first non-null one found: A, A, B gives false; an
     * empty set gives true. A null material met after a non-null one also gives false.
     */
    private static boolean isSameColored(SortedSet<SEntity> comps, HashMap<SEntity, MaterialInfo> colorInfo) {
        MaterialInfo prev = null;
        for (SEntity sEntity : comps) {
            MaterialInfo materialInfo = colorInfo.get(sEntity);
            if (prev == null) {
                prev = materialInfo;
            } else if (!prev.equals(materialInfo)) {
                return false;
            }
        }
        return true;
    }
        
    /**
     * Climbs the decomposition relation one level at a time, taking any one parent when there are
     * several, until an entity has no parent. An entity without a parent is returned itself, so
     * the result is never null.
     */
    private static SEntity findDecomposedRootParent(SEntity entity) {
        SEntity currentParent = entity;
        HashSet<SEntity> parents = new HashSet<>();
        currentParent.getRelated(SDecomposes.class, false, SEntity.class, 1, parents);
        while (!parents.isEmpty()) {
            currentParent = parents.iterator().next();
            parents.clear();
            currentParent.getRelated(SDecomposes.class, false, SEntity.class, 1, parents);
        }
        return currentParent;
    }
    
    /**
     * Replaces the visible parts of a decomposed root parent by the parent once every part that
     * has geometry is visible; parts without geometry do not block this but are removed as well.
     * The contains check skips entities already removed by an earlier collapse in the same pass.
     */
    public static void optimizeVisibleComponents(HashSet<SEntity> visibleComps, 
                                                 HashSet<SEntity> invisibleComps) {
        
        HashSet<SEntity> components = new HashSet<>(visibleComps);
        for (SEntity sentity : components) {
            if (visibleComps.contains(sentity)) {
                SEntity parent = findDecomposedRootParent(sentity);
                if (parent != null && parent instanceof SEntity) {
                    SortedSet<SEntity> parts = parent.getRelated(SDecomposes.class, true, 
                                                            SEntity.class, Integer.MAX_VALUE);
                    if (visibleComps.containsAll(getComponentsWithGeometry(parts))) {
                        visibleComps.add(parent);
                        visibleComps.removeAll(parts);
                        invisibleComps.remove(parent);
                    }
                }
            }
        }
    }
    
    /**
     * Keeps only parts whose geometry is non-null, so optimizeVisibleComponents ignores parts with
     * nothing to show.
     */
    private static Collection<?> getComponentsWithGeometry(SortedSet<SEntity> parts) {
        HashSet<SEntity> result = new HashSet<>();
        for (SEntity sEntity : parts) {
            if (sEntity.getGeometry() != null) {
                result.add(sEntity);
            }
        }
        return result;
    }

    /**
     * Each channel is scaled to 0..255 and rounded by adding 0.5 before the cast. Values above 127
     * become negative bytes with the same bit pattern: red 1.0 gives 255, stored as 0xFF. Alpha is
     * 1 minus transparency, so transparency 0.25 gives 0.75 * 255 + 0.5 = 191.75, truncated to 191
     * (0xBF).
     */
    private static byte[] convertMaterialInfoToBytes(MaterialInfo info) {
        // Color bytes in ARGB order
        float alpha = (1.0f - info.transparency);
        byte a = (byte) (alpha * 255.0f + 0.5f);
        byte r = (byte) (info.red * 255.0f + 0.5f);
        byte g = (byte) (info.green * 255.0f + 0.5f);
        byte b = (byte) (info.blue * 255.0f + 0.5f);
        
        return new byte[]{a, r, g, b};
    }
    

    /**
     * Writes the viewpoint's snapshot PNG into the slide folder, as snapshot.png for the main
     * viewpoint and guid.png otherwise, matching the names referenced in the markup. Nothing is
     * written when encoding yields null or no bytes. reportSlide only calls this for viewpoints
     * whose snapshot is non-null.
     */
    private void addSnapshotEntry(Slide slide, 
            IssueViewpoint viewpoint,
            ZipOutputStream zipStream) throws IOException {
        byte[] bytes = viewpoint.getSnapshot().getPngBytes();
        if (bytes != null && bytes.length > 0) {
            String guid = slide.getGuid().toString();
            String fileName = guid + "/";
            if (viewpoint == slide.getIssueViewpoint() || viewpoint == null) {
                fileName += "snapshot.png";
            } else {
                fileName += viewpoint.getGuid() + ".png";
            }
            ZipEntry snapshotEntry = new ZipEntry(fileName);
            zipStream.putNextEntry(snapshotEntry);
            zipStream.write(bytes);
            zipStream.closeEntry();
        }
    }
}
