/*
 * Converts between BCF zip archives and the objects behind the version-neutral BCF interfaces.
 * Export groups the given topics, viewpoints and comments by topic guid and writes each zip entry
 * from an in-memory DOM tree or from raw bytes. Import reads the version entry first and then
 * finds each topic folder through its markup.bcf entry. For each topic it reads the markup and
 * then each referenced .bcfv file, snapshot and bitmap. Every object is built by the caller's
 * factory. Small static helpers hide the DOM, the zip streams, and how null and absent values map
 * onto each other.
 */
package com.renlerex.bcf;

import com.renlerex.bcf.interfaces.BCFVersion;
import com.renlerex.bcf.interfaces.BitmapFormat;
import com.renlerex.bcf.interfaces.IBCFXMLReportable;
import com.renlerex.bcf.interfaces.IBimSnippet;
import com.renlerex.bcf.interfaces.IBitmaps;
import com.renlerex.bcf.interfaces.ICamera;
import com.renlerex.bcf.interfaces.IClippingPlane;
import com.renlerex.bcf.interfaces.IComment;
import com.renlerex.bcf.interfaces.IComponent;
import com.renlerex.bcf.interfaces.IComponentColoring;
import com.renlerex.bcf.interfaces.IComponentVisibility;
import com.renlerex.bcf.interfaces.IComponents;
import com.renlerex.bcf.interfaces.IDirection;
import com.renlerex.bcf.interfaces.IDocumentReferences;
import com.renlerex.bcf.interfaces.IFile;
import com.renlerex.bcf.interfaces.ILine;
import com.renlerex.bcf.interfaces.IObjectFactory;
import com.renlerex.bcf.interfaces.IPoint;
import com.renlerex.bcf.interfaces.IProjectExtension;
import com.renlerex.bcf.interfaces.IRelatedTopic;
import com.renlerex.bcf.interfaces.ITopic;
import com.renlerex.bcf.interfaces.IViewPoint;
import com.renlerex.bcf.interfaces.IViewSetupHints;
import com.renlerex.bcf.interfaces.UnsupportedVersionException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes BCF-XML 2.0 and 2.1 archives through the version-neutral interfaces. A topic
 * folder holds markup.bcf, one .bcfv file and snapshot per viewpoint, and the bitmap images; the
 * current viewpoint of a topic is written as viewpoint.bcfv / snapshot.png.
 */
public class BCFAgent
{
    /**
     * Base name shared by the writer and the reader: a current viewpoint is stored as
     * viewpoint.bcfv, and on import only a markup entry naming exactly viewpoint.bcfv marks a
     * viewpoint as current.
     */
    private static final String CURRENT_VIEWPOINT = "viewpoint";

    /**
     * Name of the per-topic markup entry; import finds topic folders by looking for entries whose
     * names end in "/" followed by this name.
     */
    private static final String MARKUP = "markup.bcf";

    /**
     * Writes the topics, viewpoints and comments to file. Viewpoints and comments are placed under
     * the topic whose guid they name; project may be null.
     */
    public void exportBCF(BCFVersion version, File file, IProjectExtension project, IBCFXMLReportable[] objects)
        throws IOException
    {
        // LinkedHashMap keeps the caller's order, so topics are written in the order their first
        // object appears. A repeated topic guid keeps its first position, but the later topic
        // replaces the earlier one.
        Map<String, ITopic> topics = new LinkedHashMap<String, ITopic>();
        // Collects every object under its topic guid, including the topics themselves. Viewpoints
        // and comments whose guid names no topic in the array are grouped here but never written,
        // because only guids found in topics are looked up below.
        Map<String, List<IBCFXMLReportable>> contents = new LinkedHashMap<String, List<IBCFXMLReportable>>();
        for (IBCFXMLReportable object : objects)
        {
            String topicGuid;
            if (object instanceof ITopic)
            {
                topicGuid = ((ITopic) object).getGuid();
                topics.put(topicGuid, (ITopic) object);
            }
            else if (object instanceof IViewPoint)
            {
                topicGuid = ((IViewPoint) object).getTopicGuid();
            }
            else
            {
                // Any object that is neither a topic nor a viewpoint is cast to IComment here.
                topicGuid = ((IComment) object).getTopicId();
            }
            if (!contents.containsKey(topicGuid))
            {
                contents.put(topicGuid, new ArrayList<IBCFXMLReportable>());
            }
            contents.get(topicGuid).add(object);
        }

        // Entries are written one after another into this stream, so each helper below must finish
        // its entry before the next is opened; the finally block closes the archive even when a
        // write fails.
        ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try
        {
            // The version entry carries the version both as the VersionId attribute and as
            // DetailedVersion text, both taken from the same toString value.
            Element root = newDocument("Version");
            root.setAttribute("VersionId", version.toString());
            add(root, "DetailedVersion", version.toString());
            write(zip, "bcf.version", root);

            if (project != null)
            {
                root = newDocument("ProjectExtension");
                if (project.getProject() != null)
                {
                    Element p = add(root, "Project");
                    attr(p, "ProjectId", project.getProject().getProjectId());
                    add(p, "Name", project.getProject().getProjectName());
                }
                // A null schema is written as an empty string so the ExtensionSchema element is
                // still present, since add drops null values.
                add(root, "ExtensionSchema", project.getExtensionSchema() != null ? project.getExtensionSchema() : "");
                write(zip, "project.bcfp", root);
            }

            for (ITopic topic : topics.values())
            {
                // contents always has an entry for each topic guid, because the topic itself was
                // added to its own list above.
                writeTopic(zip, version, topic, contents.get(topic.getGuid()));
            }
        }
        finally
        {
            zip.close();
        }
    }

    /**
     * Reads a BCF 2.0 or 2.1 archive. Topics, viewpoints and comments are made by the factory and
     * added to objects; the project file fills project.
     */
    public void importBCF(IObjectFactory factory, File file, IProjectExtension project, List<IBCFXMLReportable> objects)
        throws IOException, UnsupportedVersionException
    {
        // ZipFile gives random access, so entries named in markup files can be opened by name
        // while the entry enumeration is still in progress.
        ZipFile zip = new ZipFile(file);
        try
        {
            ZipEntry versionEntry = zip.getEntry("bcf.version");
            if (versionEntry == null)
            {
                // An archive without a bcf.version entry is rejected as version 1.0.
                throw new UnsupportedVersionException("1.0");
            }
            // The version decides which element names are read for every topic, so it must be
            // known before any markup is parsed.
            BCFVersion version = BCFVersion.fromString(read(zip, versionEntry).getAttribute("VersionId").trim());

            ZipEntry projectEntry = zip.getEntry("project.bcfp");
            // The project file is ignored when the caller passes no project to fill.
            if (projectEntry != null && project != null)
            {
                Element root = read(zip, projectEntry);
                Element p = child(root, "Project");
                // Name and schema may be left out of the file; they are read as empty.
                if (p != null && project.getProject() != null)
                {
                    project.getProject().setProjectId(attr(p, "ProjectId"));
                    project.getProject().setProjectName(text(p, "Name") == null ? "" : text(p, "Name"));
                }
                project.setExtensionSchema(text(root, "ExtensionSchema") == null ? "" : text(root, "ExtensionSchema"));
            }

            // Topics come out in the order the archive lists its entries, not in any order
            // recorded inside the files.
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Requiring the slash means only markup files inside a folder are taken; a
                // markup.bcf at the archive root is skipped.
                if (name.endsWith("/" + MARKUP))
                {
                    // The folder keeps its trailing slash: for "abc/markup.bcf" it is "abc/", so
                    // later lookups can simply append file names.
                    readTopic(factory, version, zip, name.substring(0, name.length() - MARKUP.length()),
                              read(zip, entry), objects);
                }
            }
        }
        finally
        {
            zip.close();
        }
    }

    /**
     * Builds the topic's markup.bcf in memory while writing its snapshots, bitmaps and .bcfv files
     * as separate entries. The markup entry goes last because its Viewpoints elements are only
     * complete after the viewpoint loop.
     */
    private void writeTopic(ZipOutputStream zip, BCFVersion version, ITopic topic, List<IBCFXMLReportable> contents)
        throws IOException
    {
        boolean v21 = version == BCFVersion.v2_1;
        String folder = topic.getGuid() + "/";
        Element markup = newDocument("Markup");

        List<IFile> files = topic.getHeader();
        // The Header element is left out entirely when the topic has no files.
        if (files != null && !files.isEmpty())
        {
            Element header = add(markup, "Header");
            for (IFile file : files)
            {
                Element f = add(header, "File");
                attr(f, "IfcProject", file.getIfcProject());
                attr(f, "IfcSpatialStructureElement", file.getIfcSpatialStructureElement());
                attr(f, "isExternal", file.isExternal());
                add(f, "Filename", file.getFileName());
                add(f, "Date", date(file.getDate()));
                add(f, "Reference", file.getReference());
            }
        }

        Element t = add(markup, "Topic");
        attr(t, "Guid", topic.getGuid());
        attr(t, "TopicType", topic.getTopicType());
        attr(t, "TopicStatus", topic.getTopicStatus());
        List<String> links = topic.getReferenceLink();
        // BCF 2.0 has one reference link, 2.1 any number.
        for (int i = 0; links != null && i < (v21 ? links.size() : Math.min(1, links.size())); i++)
        {
            add(t, "ReferenceLink", links.get(i));
        }
        add(t, "Title", topic.getTitle());
        add(t, "Priority", topic.getPriority());
        add(t, "Index", topic.getIndex());
        for (String label : topic.getLabels())
        {
            add(t, "Labels", label);
        }
        add(t, "CreationDate", date(topic.getCreationDate()));
        add(t, "CreationAuthor", topic.getCreationAuthor());
        add(t, "ModifiedDate", date(topic.getModifiedDate()));
        add(t, "ModifiedAuthor", topic.getModifiedAuthor());
        // DueDate and Stage exist only in 2.1 and are left out of 2.0 markup.
        if (v21)
        {
            add(t, "DueDate", date(topic.getDueDate()));
        }
        add(t, "AssignedTo", topic.getAssignedTo());
        if (v21)
        {
            add(t, "Stage", topic.getStage());
        }
        add(t, "Description", topic.getDescription());
        IBimSnippet snippet = topic.getBimSnippet();
        if (snippet != null)
        {
            Element s = add(t, "BimSnippet");
            attr(s, "SnippetType", snippet.getSnippetType());
            attr(s, "isExternal", snippet.isExternal());
            add(s, "Reference", snippet.getReference());
            add(s, "ReferenceSchema", snippet.getReferenceSchema());
        }
        for (IDocumentReferences ref : topic.getDocumentReferences())
        {
            // The element name depends on the version: singular in 2.1, plural in 2.0. The reader
            // uses the same switch, so a round trip through one version keeps these references.
            Element r = add(t, v21 ? "DocumentReference" : "DocumentReferences");
            attr(r, "Guid", ref.getGuid());
            attr(r, "isExternal", ref.isExternal());
            add(r, "ReferencedDocument", ref.getReferencedDocument());
            add(r, "Description", ref.getDescription());
        }
        if (topic.getRelatedTopics() != null)
        {
            for (IRelatedTopic related : topic.getRelatedTopics())
            {
                attr(add(t, v21 ? "RelatedTopic" : "RelatedTopics"), "Guid", related.getGuid());
            }
        }

        // All comments are added before any viewpoint, so in the markup every Comment element
        // precedes the Viewpoints elements.
        for (IBCFXMLReportable object : contents)
        {
            if (object instanceof IComment)
            {
                IComment comment = (IComment) object;
                Element c = add(markup, "Comment");
                attr(c, "Guid", comment.getGuid());
                // Status, VerbalStatus and the nested Topic and ReplyToComment elements are
                // written only for 2.0.
                if (!v21)
                {
                    add(c, "VerbalStatus", comment.getVerbalStatus());
                    add(c, "Status", comment.getStatus());
                }
                add(c, "Date", date(comment.getDate()));
                add(c, "Author", comment.getAuthor());
                add(c, "Comment", comment.getComment());
                if (!v21)
                {
                    attr(add(c, "Topic"), "Guid", topic.getGuid());
                }
                if (comment.getViewpointId() != null)
                {
                    attr(add(c, "Viewpoint"), "Guid", comment.getViewpointId());
                }
                if (!v21 && comment.getReplyToCommentGuid() != null)
                {
                    attr(add(c, "ReplyToComment"), "Guid", comment.getReplyToCommentGuid());
                }
                add(c, "ModifiedDate", date(comment.getModifiedDate()));
                add(c, "ModifiedAuthor", comment.getModifiedAuthor());
            }
        }

        for (IBCFXMLReportable object : contents)
        {
            if (object instanceof IViewPoint)
            {
                IViewPoint viewpoint = (IViewPoint) object;
                // A current viewpoint is stored under the fixed name; any other viewpoint is
                // stored under its own guid, for example "abc.bcfv" and "abc.png".
                String name = viewpoint.isCurrentViewpoint() ? CURRENT_VIEWPOINT : viewpoint.getGuid();
                Element v = add(markup, "Viewpoints");
                attr(v, "Guid", viewpoint.getGuid());
                add(v, "Viewpoint", name + ".bcfv");
                byte[] snapshot = viewpoint.getSnapshotBytes();
                // The Snapshot element and its image entry are written only when bytes exist.
                if (snapshot != null)
                {
                    String snapshotName = viewpoint.isCurrentViewpoint() ? "snapshot.png" : name + ".png";
                    add(v, "Snapshot", snapshotName);
                    write(zip, folder + snapshotName, snapshot);
                }
                if (v21)
                {
                    add(v, "Index", viewpoint.getIndex());
                }
                // visualizationInfo writes bitmap entries itself before returning, so those images
                // land in the archive ahead of this .bcfv entry.
                write(zip, folder + name + ".bcfv", visualizationInfo(zip, version, folder, viewpoint));
            }
        }
        write(zip, folder + MARKUP, markup);
    }

    /**
     * Builds one .bcfv document. As a side effect it writes each bitmap that has bytes as its own
     * entry in the topic folder, so it must be called between entries and never while one is open.
     */
    private Element visualizationInfo(ZipOutputStream zip, BCFVersion version, String folder, IViewPoint viewpoint)
        throws IOException
    {
        boolean v21 = version == BCFVersion.v2_1;
        Element vis = newDocument("VisualizationInfo");
        attr(vis, "Guid", viewpoint.getGuid());

        IComponents components = viewpoint.getComponents(version);
        // In 2.1 the Components and Visibility elements are always written; Selection, Exceptions
        // and Coloring appear only when they hold components. In 2.0 components are a flat list
        // with per-component flags, and the element is omitted when that list is empty.
        if (v21)
        {
            Element c = add(vis, "Components");
            IViewSetupHints hints = components.getViewSetupHints();
            if (hints != null)
            {
                Element h = add(c, "ViewSetupHints");
                attr(h, "SpacesVisible", hints.isSpacesVisible());
                attr(h, "SpaceBoundariesVisible", hints.isSpaceBoundariesVisible());
                attr(h, "OpeningsVisible", hints.isOpeningsVisible());
            }
            if (components.getSelection() != null && !components.getSelection().getComponent().isEmpty())
            {
                addComponents(add(c, "Selection"), components.getSelection().getComponent(), true);
            }
            IComponentVisibility visibility = components.getVisibility();
            Element v = add(c, "Visibility");
            // A null default visibility is written as false.
            attr(v, "DefaultVisibility", Boolean.TRUE.equals(visibility.isDefaultVisibility()));
            if (!visibility.getExceptions().getComponent().isEmpty())
            {
                addComponents(add(v, "Exceptions"), visibility.getExceptions().getComponent(), true);
            }
            if (components.getColoring() != null && !components.getColoring().getColor().isEmpty())
            {
                Element coloring = add(c, "Coloring");
                for (IComponentColoring.IColor color : components.getColoring().getColor())
                {
                    Element e = add(coloring, "Color");
                    attr(e, "Color", color.getColor());
                    addComponents(e, color.getComponent(), true);
                }
            }
        }
        else if (!components.getComponent().isEmpty())
        {
            addComponents(add(vis, "Components"), components.getComponent(), false);
        }

        ICamera camera = viewpoint.getCamera();
        // No camera element is written unless the camera has a view point. Orthogonal cameras
        // carry ViewToWorldScale and perspective cameras carry FieldOfView, and the reader picks
        // the element by the same names.
        if (camera != null && camera.getCameraViewPoint() != null)
        {
            Element c = add(vis, camera.isOrthogonal() ? "OrthogonalCamera" : "PerspectiveCamera");
            addPoint(c, "CameraViewPoint", camera.getCameraViewPoint());
            addDirection(c, "CameraDirection", camera.getCameraDirection());
            addDirection(c, "CameraUpVector", camera.getCameraUpVector());
            if (camera.isOrthogonal())
            {
                add(c, "ViewToWorldScale", camera.getViewToWorldScale());
            }
            else
            {
                add(c, "FieldOfView", camera.getFieldOfView());
            }
        }

        List<ILine> lines = viewpoint.getLines();
        if (!lines.isEmpty())
        {
            Element e = add(vis, "Lines");
            for (ILine line : lines)
            {
                Element l = add(e, "Line");
                addPoint(l, "StartPoint", line.getStartPoint());
                addPoint(l, "EndPoint", line.getEndPoint());
            }
        }

        List<IClippingPlane> planes = viewpoint.getClippingPlanes();
        if (!planes.isEmpty())
        {
            Element e = add(vis, "ClippingPlanes");
            for (IClippingPlane plane : planes)
            {
                Element p = add(e, "ClippingPlane");
                addPoint(p, "Location", plane.getLocation());
                addDirection(p, "Direction", plane.getDirection());
            }
        }

        for (IBitmaps bitmap : viewpoint.getBitmaps())
        {
            // The reference is written relative to the topic folder, where the image is stored.
            String ref = bitmap.getReference();
            // With folder "abc/", reference "abc/img.png" becomes "img.png" and is stored at
            // "abc/img.png"; a reference without that prefix is kept as is and stored under the
            // folder.
            ref = ref.startsWith(folder) ? ref.substring(folder.length()) : ref;
            Element b = add(vis, v21 ? "Bitmap" : "Bitmaps");
            // The format is written as its enum name; the reader upper-cases the text before
            // looking the constant up.
            add(b, "Bitmap", bitmap.getBitmapFormat());
            add(b, "Reference", ref);
            addPoint(b, "Location", bitmap.getLocation());
            addDirection(b, "Normal", bitmap.getNormal());
            addDirection(b, "Up", bitmap.getUp());
            add(b, "Height", bitmap.getHeight());
            if (bitmap.getBitmapBytes() != null)
            {
                write(zip, folder + ref, bitmap.getBitmapBytes());
            }
        }
        return vis;
    }

    /**
     * Fills one topic from its markup and adds the topic, then its viewpoints, then its comments
     * to objects. folder ends with a slash and prefixes every file the markup names.
     */
    private void readTopic(IObjectFactory factory, BCFVersion version, ZipFile zip, String folder, Element markup,
                           List<IBCFXMLReportable> objects)
        throws IOException
    {
        boolean v21 = version == BCFVersion.v2_1;
        Element t = child(markup, "Topic");
        String topicGuid = t == null ? null : attr(t, "Guid");
        ITopic topic = factory.createTopic(topicGuid);
        // A null topic from the factory skips the whole folder, including its viewpoints and
        // comments.
        if (topic == null)
        {
            return;
        }
        objects.add(topic);

        List<IFile> files = new ArrayList<IFile>();
        Element header = child(markup, "Header");
        for (Element f : header == null ? new ArrayList<Element>() : children(header, "File"))
        {
            IFile file = factory.createFile();
            file.setIfcProject(attr(f, "IfcProject"));
            file.setIfcSpatialStructureElement(attr(f, "IfcSpatialStructureElement"));
            // Defaults used when the isExternal attribute is absent: true for header files, false
            // for snippets and document references.
            file.setExternal(bool(f, "isExternal", true));
            file.setFileName(text(f, "Filename"));
            file.setDate(date(text(f, "Date")));
            file.setReference(text(f, "Reference"));
            files.add(file);
        }
        topic.setHeader(files);

        topic.setTopicType(attr(t, "TopicType"));
        topic.setTopicStatus(attr(t, "TopicStatus"));
        topic.setReferenceLink(texts(t, "ReferenceLink"));
        topic.setTitle(text(t, "Title"));
        topic.setPriority(text(t, "Priority"));
        String index = text(t, "Index");
        if (index != null)
        {
            // Index text is trimmed and parsed as a BigInteger; text that is not an integer throws
            // NumberFormatException.
            topic.setIndex(new BigInteger(index.trim()));
        }
        topic.setLabels(texts(t, "Labels"));
        Date creationDate = date(text(t, "CreationDate"));
        // A missing or blank creation date leaves the topic's existing value untouched, while the
        // modified and due dates below are set to null in that case.
        if (creationDate != null)
        {
            topic.setCreationDate(creationDate);
        }
        topic.setCreationAuthor(text(t, "CreationAuthor"));
        topic.setModifiedDate(date(text(t, "ModifiedDate")));
        topic.setModifiedAuthor(text(t, "ModifiedAuthor"));
        // DueDate and Stage are read for both versions; in 2.0 files they are normally absent and
        // come back null.
        topic.setDueDate(date(text(t, "DueDate")));
        topic.setAssignedTo(text(t, "AssignedTo"));
        topic.setStage(text(t, "Stage"));
        topic.setDescription(text(t, "Description"));
        Element s = child(t, "BimSnippet");
        if (s != null)
        {
            IBimSnippet snippet = factory.createBimSnippet();
            snippet.setSnippetType(attr(s, "SnippetType"));
            snippet.setIsExternal(bool(s, "isExternal", false));
            snippet.setReference(text(s, "Reference"));
            snippet.setReferenceSchema(text(s, "ReferenceSchema"));
            topic.setBimSnippet(snippet);
        }
        List<IDocumentReferences> refs = new ArrayList<IDocumentReferences>();
        for (Element r : children(t, v21 ? "DocumentReference" : "DocumentReferences"))
        {
            IDocumentReferences ref = factory.createDocumentReferences();
            ref.setGuid(attr(r, "Guid"));
            ref.setExternal(bool(r, "isExternal", false));
            ref.setReferencedDocument(text(r, "ReferencedDocument"));
            ref.setDescription(text(r, "Description"));
            refs.add(ref);
        }
        topic.setDocumentReferences(refs);
        List<IRelatedTopic> related = new ArrayList<IRelatedTopic>();
        for (Element r : children(t, v21 ? "RelatedTopic" : "RelatedTopics"))
        {
            IRelatedTopic relatedTopic = factory.createRelatedTopic();
            relatedTopic.setGuid(attr(r, "Guid"));
            related.add(relatedTopic);
        }
        topic.setRelatedTopics(related);

        // Viewpoints come before comments, which are attached to them.
        for (Element v : children(markup, "Viewpoints"))
        {
            IViewPoint viewpoint = factory.createViewPoint(attr(v, "Guid"), topicGuid);
            // The viewpoint is added even when its .bcfv entry is missing, leaving it with only
            // the guid, snapshot and index from the markup.
            objects.add(viewpoint);
            String file = text(v, "Viewpoint");
            ZipEntry entry = file == null ? null : zip.getEntry(folder + file);
            if (entry != null)
            {
                readViewpoint(factory, version, zip, folder, read(zip, entry), viewpoint);
            }
            // The snapshot is looked up in the topic folder first and then at the archive root.
            byte[] snapshot = bytes(zip, folder, text(v, "Snapshot"));
            if (snapshot != null)
            {
                viewpoint.setSnapshot(snapshot);
            }
            String vpIndex = text(v, "Index");
            if (vpIndex != null)
            {
                // The viewpoint Index is parsed as an Integer after trimming.
                viewpoint.setIndex(Integer.valueOf(vpIndex.trim()));
            }
            if ((CURRENT_VIEWPOINT + ".bcfv").equals(file))
            {
                viewpoint.setCurrentViewpoint(true);
            }
        }

        for (Element c : children(markup, "Comment"))
        {
            Element v = child(c, "Viewpoint");
            // The comment's viewpoint guid comes from the nested Viewpoint element; a comment
            // without one gets null. A null comment from the factory is skipped.
            IComment comment = factory.createComment(attr(c, "Guid"), topicGuid, v == null ? null : attr(v, "Guid"));
            if (comment == null)
            {
                continue;
            }
            objects.add(comment);
            comment.setComment(text(c, "Comment"));
            comment.setAuthor(text(c, "Author"));
            comment.setDate(date(text(c, "Date")));
            // Status, VerbalStatus and ReplyToComment are read whatever the version; when absent
            // they are set to null.
            comment.setStatus(text(c, "Status"));
            comment.setVerbalStatus(text(c, "VerbalStatus"));
            Element reply = child(c, "ReplyToComment");
            comment.setReplyToCommentGuid(reply == null ? null : attr(reply, "Guid"));
            comment.setModifiedDate(date(text(c, "ModifiedDate")));
            comment.setModifiedAuthor(text(c, "ModifiedAuthor"));
        }
    }

    /**
     * Reads one .bcfv document into the viewpoint. The components are filled before setComponents,
     * which receives the same version used to choose the element layout.
     */
    private void readViewpoint(IObjectFactory factory, BCFVersion version, ZipFile zip, String folder, Element vis,
                               IViewPoint viewpoint)
        throws IOException
    {
        IComponents components = factory.createComponents();
        Element c = child(vis, "Components");
        // The 2.1 branch writes into the sub-objects the factory's components already hold: view
        // setup hints, selection, visibility and coloring.
        if (c != null && version == BCFVersion.v2_1)
        {
            Element h = child(c, "ViewSetupHints");
            if (h != null)
            {
                components.getViewSetupHints().setSpacesVisible(bool(h, "SpacesVisible", false));
                components.getViewSetupHints().setSpaceBoundariesVisible(bool(h, "SpaceBoundariesVisible", false));
                components.getViewSetupHints().setOpeningsVisible(bool(h, "OpeningsVisible", false));
            }
            Element selection = child(c, "Selection");
            if (selection != null)
            {
                components.getSelection().getComponent().addAll(readComponents(factory, selection, true));
            }
            Element v = child(c, "Visibility");
            if (v != null)
            {
                // An absent DefaultVisibility attribute is read as false.
                components.getVisibility().setDefaultVisibility(bool(v, "DefaultVisibility", false));
                Element exceptions = child(v, "Exceptions");
                if (exceptions != null)
                {
                    components.getVisibility().getExceptions().getComponent()
                        .addAll(readComponents(factory, exceptions, true));
                }
            }
            Element coloring = child(c, "Coloring");
            for (Element e : coloring == null ? new ArrayList<Element>() : children(coloring, "Color"))
            {
                IComponentColoring.IColor color = factory.createColor();
                color.setColor(attr(e, "Color"));
                color.getComponent().addAll(readComponents(factory, e, true));
                components.getColoring().getColor().add(color);
            }
        }
        else if (c != null)
        {
            // In 2.0 every Component directly under Components goes into one list, together with
            // its Selected, Visible and Color attributes.
            components.getComponent().addAll(readComponents(factory, c, false));
        }
        viewpoint.setComponents(components, version);

        // If a file holds both camera elements, the orthogonal one is used and the perspective one
        // is ignored.
        boolean orthogonal = child(vis, "OrthogonalCamera") != null;
        Element cam = orthogonal ? child(vis, "OrthogonalCamera") : child(vis, "PerspectiveCamera");
        if (cam != null)
        {
            ICamera camera = factory.createCamera(orthogonal);
            camera.setCameraViewPoint(readPoint(factory, child(cam, "CameraViewPoint")));
            camera.setCameraDirection(readDirection(factory, child(cam, "CameraDirection")));
            camera.setCameraUpVector(readDirection(factory, child(cam, "CameraUpVector")));
            if (orthogonal)
            {
                // A missing scale or field of view reads as 0, as does any missing X, Y or Z
                // coordinate.
                camera.setViewToWorldScale(number(cam, "ViewToWorldScale"));
            }
            else
            {
                camera.setFieldOfView(number(cam, "FieldOfView"));
            }
            viewpoint.setCamera(camera);
        }

        List<ILine> lines = new ArrayList<ILine>();
        Element l = child(vis, "Lines");
        for (Element e : l == null ? new ArrayList<Element>() : children(l, "Line"))
        {
            ILine line = factory.createLine();
            line.setStartPoint(readPoint(factory, child(e, "StartPoint")));
            line.setEndPoint(readPoint(factory, child(e, "EndPoint")));
            lines.add(line);
        }
        viewpoint.setLines(lines);

        List<IClippingPlane> planes = new ArrayList<IClippingPlane>();
        Element p = child(vis, "ClippingPlanes");
        for (Element e : p == null ? new ArrayList<Element>() : children(p, "ClippingPlane"))
        {
            IClippingPlane plane = factory.createClippingPlane();
            plane.setLocation(readPoint(factory, child(e, "Location")));
            plane.setDirection(readDirection(factory, child(e, "Direction")));
            planes.add(plane);
        }
        viewpoint.setClippingPlanes(planes);

        List<IBitmaps> bitmaps = new ArrayList<IBitmaps>();
        for (Element e : children(vis, version == BCFVersion.v2_1 ? "Bitmap" : "Bitmaps"))
        {
            IBitmaps bitmap = factory.createBitmaps();
            String format = text(e, "Bitmap");
            // An absent format defaults to PNG. The text is trimmed and upper-cased before
            // valueOf, so "png" maps to PNG; a name with no matching constant throws
            // IllegalArgumentException.
            bitmap.setBitmapFormat(format == null ? BitmapFormat.PNG : BitmapFormat.valueOf(format.trim().toUpperCase()));
            bitmap.setReference(text(e, "Reference"));
            bitmap.setLocation(readPoint(factory, child(e, "Location")));
            bitmap.setNormal(readDirection(factory, child(e, "Normal")));
            bitmap.setUp(readDirection(factory, child(e, "Up")));
            bitmap.setHeight(number(e, "Height"));
            // Bitmap bytes are looked up by reference, first inside the topic folder and then from
            // the archive root; the result is null when neither entry exists.
            bitmap.setBitmapBytes(bytes(zip, folder, bitmap.getReference()));
            bitmaps.add(bitmap);
        }
        viewpoint.setBitmaps(bitmaps);
    }

    /**
     * Writes one Component element per component. The v21 flag leaves out the Selected, Visible
     * and Color attributes, which only the 2.0 layout carries.
     */
    private static void addComponents(Element parent, List<IComponent> components, boolean v21)
    {
        for (IComponent component : components)
        {
            Element e = add(parent, "Component");
            attr(e, "IfcGuid", component.getIfcGuid());
            if (!v21)
            {
                attr(e, "Selected", component.isSelected());
                attr(e, "Visible", component.isVisible());
                // The colour bytes become upper-case hex, two characters per byte: bytes 0xFF,
                // 0x00, 0x80 give "FF0080".
                attr(e, "Color", component.getColor() == null ? null : DatatypeConverter.printHexBinary(component.getColor()));
            }
            add(e, "OriginatingSystem", component.getOriginatingSystem());
            add(e, "AuthoringToolId", component.getAuthoringToolId());
        }
    }

    /**
     * Mirror of addComponents: a 2.0 component without Selected reads as not selected, and one
     * without Visible reads as visible.
     */
    private static List<IComponent> readComponents(IObjectFactory factory, Element parent, boolean v21)
    {
        List<IComponent> list = new ArrayList<IComponent>();
        for (Element e : children(parent, "Component"))
        {
            IComponent component = factory.createComponent();
            component.setIfcGuid(attr(e, "IfcGuid"));
            component.setOriginatingSystem(text(e, "OriginatingSystem"));
            component.setAuthoringToolId(text(e, "AuthoringToolId"));
            if (!v21)
            {
                component.setSelected(bool(e, "Selected", false));
                component.setVisible(bool(e, "Visible", true));
                String color = attr(e, "Color");
                // The hex text is trimmed and turned back into bytes, so "ff0080" yields three
                // bytes; text of odd length or with non-hex characters throws
                // IllegalArgumentException.
                component.setColor(color == null ? null : DatatypeConverter.parseHexBinary(color.trim()));
            }
            list.add(component);
        }
        return list;
    }

    /**
     * A null point writes no element at all, so on import the matching readPoint returns null
     * rather than a point at the origin.
     */
    private static void addPoint(Element parent, String name, IPoint point)
    {
        if (point != null)
        {
            addXYZ(add(parent, name), point.getX(), point.getY(), point.getZ());
        }
    }

    private static void addDirection(Element parent, String name, IDirection direction)
    {
        if (direction != null)
        {
            addXYZ(add(parent, name), direction.getX(), direction.getY(), direction.getZ());
        }
    }

    /**
     * Doubles are written through their toString form, for example 1.5 as "1.5" and 0.0001 as
     * "1.0E-4", and parseDouble reads both forms back.
     */
    private static void addXYZ(Element e, double x, double y, double z)
    {
        add(e, "X", x);
        add(e, "Y", y);
        add(e, "Z", z);
    }

    /**
     * A missing element gives null, while a present element with missing coordinates gives 0 for
     * each of them.
     */
    private static IPoint readPoint(IObjectFactory factory, Element e)
    {
        if (e == null)
        {
            return null;
        }
        IPoint point = factory.createPoint();
        point.setX(number(e, "X"));
        point.setY(number(e, "Y"));
        point.setZ(number(e, "Z"));
        return point;
    }

    private static IDirection readDirection(IObjectFactory factory, Element e)
    {
        if (e == null)
        {
            return null;
        }
        IDirection direction = factory.createDirection();
        direction.setX(number(e, "X"));
        direction.setY(number(e, "Y"));
        direction.setZ(number(e, "Z"));
        return direction;
    }

    /**
     * The date is rendered in the JVM's default time zone as xsd:dateTime text with its offset;
     * null stays null, so add leaves the element out.
     */
    private static String date(Date date)
    {
        if (date == null)
        {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DatatypeConverter.printDateTime(calendar);
    }

    private static Date date(String text)
    {
        // Null, empty or whitespace-only text gives null; anything else must be xsd:dateTime text,
        // or parseDateTime throws.
        return text == null || text.trim().isEmpty() ? null : DatatypeConverter.parseDateTime(text.trim()).getTime();
    }

    /**
     * Absent elements give 0 instead of an exception; text such as " 2.5 " is trimmed and read as
     * 2.5.
     */
    private static double number(Element parent, String name)
    {
        String text = text(parent, name);
        return text == null ? 0 : Double.parseDouble(text.trim());
    }

    /**
     * The third argument is returned when the attribute is absent; otherwise the trimmed value is
     * parsed as xsd:boolean text such as "true" or "false".
     */
    private static boolean bool(Element e, String name, boolean absent)
    {
        String value = attr(e, name);
        return value == null ? absent : DatatypeConverter.parseBoolean(value.trim());
    }

    /**
     * The new element is created in the parent's own document and appended after any existing
     * children, so elements appear in call order.
     */
    private static Element add(Element parent, String name)
    {
        Element e = parent.getOwnerDocument().createElement(name);
        parent.appendChild(e);
        return e;
    }

    /**
     * A null value creates no element, which is how optional fields are left out of the output.
     */
    private static void add(Element parent, String name, Object value)
    {
        if (value != null)
        {
            add(parent, name).setTextContent(value.toString());
        }
    }

    private static void attr(Element e, String name, Object value)
    {
        if (value != null)
        {
            e.setAttribute(name, value.toString());
        }
    }

    /**
     * Returns null for an absent attribute, unlike DOM getAttribute, which returns an empty
     * string. The reader relies on this to tell absent values from empty ones.
     */
    private static String attr(Element e, String name)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * Matches direct children only, by exact node name, in document order; deeper descendants with
     * the same name are not returned.
     */
    private static List<Element> children(Element parent, String name)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && name.equals(n.getNodeName()))
            {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element parent, String name)
    {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * getTextContent joins the text of all descendants, and surrounding whitespace is kept;
     * callers that parse numbers, dates or booleans trim it themselves.
     */
    private static String text(Element parent, String name)
    {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }

    private static List<String> texts(Element parent, String name)
    {
        List<String> list = new ArrayList<String>();
        for (Element e : children(parent, name))
        {
            list.add(e.getTextContent());
        }
        return list;
    }

    /**
     * Resolves a name the markup gives, first relative to the topic folder and then as a full
     * archive path. A null name or an entry missing in both places returns null.
     */
    private static byte[] bytes(ZipFile zip, String folder, String name) throws IOException
    {
        if (name == null)
        {
            return null;
        }
        ZipEntry entry = zip.getEntry(folder + name);
        if (entry == null)
        {
            entry = zip.getEntry(name);
        }
        if (entry == null)
        {
            return null;
        }
        InputStream in = zip.getInputStream(entry);
        try
        {
            return in.readAllBytes();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Callers get only the root element and reach the document through getOwnerDocument. Parser
     * configuration failures are rethrown as IOException.
     */
    private static Element newDocument(String rootName) throws IOException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement(rootName));
            return doc.getDocumentElement();
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }

    private static Element read(ZipFile zip, ZipEntry entry) throws IOException
    {
        InputStream in = zip.getInputStream(entry);
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // This parser feature makes any file with a DOCTYPE declaration fail to parse, and
            // that failure is reported as an IOException naming the entry.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            return builder.parse(in).getDocumentElement();
        }
        catch (IOException e)
        {
            // I/O failures pass through unchanged, so only parser errors are wrapped with the
            // entry name.
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException(entry.getName() + ": " + e.getMessage(), e);
        }
        finally
        {
            in.close();
        }
    }

    private static void write(ZipOutputStream zip, String name, Element root) throws IOException
    {
        zip.putNextEntry(new ZipEntry(name));
        try
        {
            // The whole owning document is serialized straight into the open entry, as indented
            // UTF-8; closeEntry runs only after the transform succeeds.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(root.getOwnerDocument()), new StreamResult(zip));
        }
        catch (Exception e)
        {
            throw new IOException(name + ": " + e.getMessage(), e);
        }
        zip.closeEntry();
    }

    /**
     * Raw bytes such as snapshots and bitmaps are stored as they are, each as its own entry.
     */
    private static void write(ZipOutputStream zip, String name, byte[] bytes) throws IOException
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }
}
