/*
 * Tests BCFAgent by exporting a fixed presentation of one topic, two viewpoints and two comments,
 * then importing the archive again and checking what comes back. The presentation is built from
 * map-backed dynamic proxies of the BCF interfaces. presentation() shapes the component data per
 * version, and roundTrip() writes and reads one temporary file through a proxy factory that caches
 * objects by guid. The viewpoint and comment checks find objects by guid rather than by list
 * position. Other tests open the 2.0 zip with the 2.0 importer's JAXB unmarshaller, read a
 * hand-built 2.1 archive, and check that an archive without a bcf.version entry is refused.
 */
package com.renlerex.bcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlerex.bcf.bcfv2.Markup;
import com.renlerex.bcf.bcfv2.VisualizationInfo;
import com.renlerex.bcf.interfaces.BCFVersion;
import com.renlerex.bcf.interfaces.IBCFXMLReportable;
import com.renlerex.bcf.interfaces.IBitmaps;
import com.renlerex.bcf.interfaces.ICamera;
import com.renlerex.bcf.interfaces.IClippingPlane;
import com.renlerex.bcf.interfaces.IComment;
import com.renlerex.bcf.interfaces.IComponent;
import com.renlerex.bcf.interfaces.IComponentColoring;
import com.renlerex.bcf.interfaces.IComponentSelection;
import com.renlerex.bcf.interfaces.IComponentVisibility;
import com.renlerex.bcf.interfaces.IComponents;
import com.renlerex.bcf.interfaces.IDirection;
import com.renlerex.bcf.interfaces.IDocumentReferences;
import com.renlerex.bcf.interfaces.ILine;
import com.renlerex.bcf.interfaces.IObjectFactory;
import com.renlerex.bcf.interfaces.IPoint;
import com.renlerex.bcf.interfaces.IProject;
import com.renlerex.bcf.interfaces.IProjectExtension;
import com.renlerex.bcf.interfaces.ITopic;
import com.renlerex.bcf.interfaces.IViewPoint;
import com.renlerex.bcf.interfaces.IViewSetupHints;
import com.renlerex.bcf.interfaces.UnsupportedVersionException;
import com.renlerex.saf.plugins.presentationplugin.BCFv2Importer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Topics, viewpoints and comments written by BCFAgent come back the same through BCFAgent, the
 * BCF 2.0 files match the JAXB classes the 2.0 importer reads, and a hand-written BCF 2.1 archive
 * in the public format is read.
 */
public class BCFAgentTest
{
    /**
     * Fixed guids shared by the exported presentation and the assertions, so each imported value
     * can be compared to exactly what was written; TOPIC also names the topic folder inside the
     * zip.
     */
    private static final String TOPIC = "3f2504e0-4f89-11d3-9a0c-0305e82c3301";
    private static final String VP1 = "aaaaaaaa-0000-0000-0000-000000000001";
    private static final String VP2 = "aaaaaaaa-0000-0000-0000-000000000002";
    /**
     * Snapshot bytes of vp1; the import must return these same bytes, while vp2, which has none,
     * must return null.
     */
    private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
    /**
     * The millisecond part is nonzero, so the topic and comment date assertions fail if writing or
     * reading drops milliseconds.
     */
    private static final Date CREATED = new Date(1400000000123L);

    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so the fixed
     * file names in the tests do not collide.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Map-backed bean for any of the interfaces: setX stores, getX/isX reads, lists start empty. */
    @SuppressWarnings("unchecked")
    static <T> T bean(Class<T> type, Object... initial)
    {
        // Initial values come as name/value pairs: bean(ICamera.class, "Orthogonal", true) makes
        // isOrthogonal() return true. An odd count of arguments throws
        // ArrayIndexOutOfBoundsException.
        Map<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; i < initial.length; i += 2)
            values.put((String) initial[i], initial[i + 1]);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            // The property key drops the set/get/is prefix and any "Is" after it, so setExternal
            // and isExternal share "External". getSnapshotBytes is folded onto setSnapshot's key
            // "Snapshot". Extra arguments, such as the version passed to setComponents and
            // getComponents, are ignored.
            String key = m.getName().replaceFirst("^(set|get|is)(Is)?", "").replace("SnapshotBytes", "Snapshot");
            // equals and hashCode go by proxy identity. Without these branches, equals would
            // always return false, and hashCode would return null for an int, which the proxy
            // rejects with NullPointerException.
            if (m.getName().equals("equals"))
                return proxy == args[0];
            if (m.getName().equals("hashCode"))
                return System.identityHashCode(proxy);
            // Setters store the first argument; the previous value they return is ignored for void
            // methods.
            if (m.getName().startsWith("set"))
                return values.put(key, args[0]);
            Object value = values.get(key);
            Class<?> rt = m.getReturnType();
            // Lists and the nested component-group objects are created on first read and stored.
            // Code can therefore call getLabels().add(...) or
            // getVisibility().setDefaultVisibility(...) on a fresh bean and see the change on the
            // next read.
            if (value == null && (rt == List.class || rt.getSimpleName().matches("IComponent(Coloring|Selection|Visibility)|IExceptions|IViewSetupHints")))
                values.put(key, value = rt == List.class ? new ArrayList<Object>() : bean(rt));
            // Unset primitives read as false or 0.0. This is why a hint that was never set, such
            // as isOpeningsVisible(), reads false, and why a camera built without the flag is not
            // orthogonal.
            if (value == null && rt.isPrimitive())
                return rt == boolean.class ? Boolean.FALSE : rt == double.class ? (Object) 0.0 : null;
            return value;
        });
    }

    /** Factory that keeps topics, viewpoints and comments by guid, as the presentation factory does. */
    static IObjectFactory factory()
    {
        // Cache by guid, shared by every object made through this one factory, so a repeated guid
        // returns the earlier object instead of a new one.
        Map<String, Object> made = new HashMap<String, Object>();
        return (IObjectFactory) Proxy.newProxyInstance(IObjectFactory.class.getClassLoader(),
            new Class<?>[] { IObjectFactory.class }, (proxy, m, args) -> {
                // Each call builds a bean of the method's return type; createCamera passes its
                // first argument in as the Orthogonal flag.
                Object object = m.getName().equals("createCamera") ? bean(ICamera.class, "Orthogonal", args[0])
                    : bean(m.getReturnType());
                // A String first argument is taken as the guid; calls without arguments, or whose
                // first argument is not a String, are never cached.
                if (args != null && args[0] instanceof String) {
                    // On a repeated guid, the freshly built bean is discarded and the cached one
                    // is returned, e.g. a second create call for TOPIC yields the same ITopic.
                    if (made.containsKey(args[0]))
                        return made.get(args[0]);
                    // New objects get their identity from the factory arguments, so the guid and
                    // parent ids are already set when the factory returns. Topics get the guid;
                    // viewpoints get the guid and then the topic guid; comments get the guid,
                    // topic id and viewpoint id.
                    made.put((String) args[0], object);
                    if (object instanceof ITopic)
                        ((ITopic) object).setGuid((String) args[0]);
                    if (object instanceof IViewPoint) {
                        ((IViewPoint) object).setGuid((String) args[0]);
                        ((IViewPoint) object).setTopicGuid((String) args[1]);
                    }
                    if (object instanceof IComment) {
                        ((IComment) object).setGuid((String) args[0]);
                        ((IComment) object).setTopicId((String) args[1]);
                        ((IComment) object).setViewpointId((String) args[2]);
                    }
                }
                return object;
            });
    }

    /**
     * Sets all three coordinates on a point or direction and returns the same object for inline
     * use. Any other type takes the IDirection branch and throws ClassCastException.
     */
    private static <T> T xyz(T t, double x, double y, double z)
    {
        if (t instanceof IPoint) {
            ((IPoint) t).setX(x); ((IPoint) t).setY(y); ((IPoint) t).setZ(z);
        } else {
            ((IDirection) t).setX(x); ((IDirection) t).setY(y); ((IDirection) t).setZ(z);
        }
        return t;
    }

    /**
     * Derives the authoring tool id from the guid ("wall" gives "tool-wall"), so a test can check
     * that both ids survive the round trip.
     */
    private static IComponent component(String guid)
    {
        IComponent c = bean(IComponent.class);
        c.setIfcGuid(guid);
        c.setAuthoringToolId("tool-" + guid);
        return c;
    }

    /** One topic with two viewpoints (the first current, ortho, with bitmap) and two comments. */
    private static IBCFXMLReportable[] presentation(BCFVersion version)
    {
        // The topic covers text, status, type, index, date, people, labels, links and one external
        // document reference. assertSameTopic checks each of these back except the creation author
        // and the document guid.
        ITopic topic = bean(ITopic.class);
        topic.setGuid(TOPIC);
        topic.setTitle("Wall hits beam");
        topic.setDescription("Clash in storey 2");
        topic.setTopicStatus("Open");
        topic.setTopicType("Clash");
        topic.setIndex(BigInteger.valueOf(7));
        topic.setCreationDate(CREATED);
        topic.setCreationAuthor("ann");
        topic.setAssignedTo("bob");
        topic.getLabels().addAll(Arrays.asList("Structural", "Level 2"));
        topic.getReferenceLink().add("http://example.org/issue/7");
        IDocumentReferences doc = bean(IDocumentReferences.class);
        doc.setGuid("d1");
        doc.setReferencedDocument("spec.pdf");
        doc.setExternal(true);
        topic.getDocumentReferences().add(doc);

        IViewPoint vp1 = bean(IViewPoint.class);
        vp1.setGuid(VP1);
        vp1.setTopicGuid(TOPIC);
        vp1.setCurrentViewpoint(true);
        vp1.setIndex(0);
        vp1.setSnapshot(PNG);
        // vp1 gets an orthogonal camera with a view-to-world scale, and vp2 below gets a
        // perspective camera, so both camera kinds are exported and read back.
        ICamera camera = bean(ICamera.class, "Orthogonal", true);
        camera.setCameraViewPoint(xyz(bean(IPoint.class), 1, 2, 3));
        camera.setCameraDirection(xyz(bean(IDirection.class), 0, 1, 0));
        camera.setCameraUpVector(xyz(bean(IDirection.class), 0, 0, 1));
        camera.setViewToWorldScale(2.5);
        vp1.setCamera(camera);
        IComponents components = bean(IComponents.class);
        // BCF 2.1 groups components by role: view setup hints, a selection, default visibility
        // with exceptions, and colorings that list their components.
        if (version == BCFVersion.v2_1) {
            components.getViewSetupHints().setSpacesVisible(true);
            components.getSelection().getComponent().add(component("wall"));
            components.getVisibility().setDefaultVisibility(true);
            components.getVisibility().getExceptions().getComponent().add(component("roof"));
            IComponentColoring.IColor color = bean(IComponentColoring.IColor.class);
            color.setColor("FFFF0000");
            color.getComponent().add(component("beam"));
            components.getColoring().getColor().add(color);
        } else {
            IComponent wall = component("wall");
            wall.setSelected(true);
            wall.setVisible(true);
            wall.setColor(new byte[] { (byte) 0xFF, (byte) 0xFF, 0, 0 });
            IComponent roof = component("roof");
            roof.setVisible(false);
            components.getComponent().addAll(Arrays.asList(wall, roof));
        }
        // The version goes along with the components, but the bean stores only the components,
        // under one key.
        vp1.setComponents(components, version);
        ILine line = bean(ILine.class);
        line.setStartPoint(xyz(bean(IPoint.class), 0, 0, 0));
        line.setEndPoint(xyz(bean(IPoint.class), 4, 5, 6));
        vp1.getLines().add(line);
        IClippingPlane plane = bean(IClippingPlane.class);
        plane.setLocation(xyz(bean(IPoint.class), 0, 0, 3));
        plane.setDirection(xyz(bean(IDirection.class), 0, 0, -1));
        vp1.getClippingPlanes().add(plane);
        // The bitmap has placement vectors and its own bytes and is referenced by a path under the
        // topic folder; assertSameViewpoints checks that its height, normal and bytes come back.
        IBitmaps bitmap = bean(IBitmaps.class);
        bitmap.setBitmapFormat(com.renlerex.bcf.interfaces.BitmapFormat.PNG);
        bitmap.setReference(TOPIC + "/bitmaps-" + VP1 + "-0.png");
        bitmap.setLocation(xyz(bean(IPoint.class), 1, 1, 1));
        bitmap.setNormal(xyz(bean(IDirection.class), 1, 0, 0));
        bitmap.setUp(xyz(bean(IDirection.class), 0, 0, 1));
        bitmap.setHeight(0.5);
        bitmap.setBitmapBytes(new byte[] { 9, 8, 7 });
        vp1.getBitmaps().add(bitmap);

        // The second viewpoint is not current and has no snapshot, empty components and a
        // perspective camera, so the tests can check that absent values stay absent after import.
        IViewPoint vp2 = bean(IViewPoint.class);
        vp2.setGuid(VP2);
        vp2.setTopicGuid(TOPIC);
        vp2.setIndex(1);
        vp2.setComponents(bean(IComponents.class), version);
        ICamera perspective = bean(ICamera.class);
        perspective.setCameraViewPoint(xyz(bean(IPoint.class), 9, 9, 9));
        perspective.setCameraDirection(xyz(bean(IDirection.class), -1, 0, 0));
        perspective.setCameraUpVector(xyz(bean(IDirection.class), 0, 0, 1));
        perspective.setFieldOfView(60);
        vp2.setCamera(perspective);

        // The comment on vp2 carries a status and a verbal status, which only the 2.0 test expects
        // back; the general comment below has no viewpoint and no date.
        IComment onView = bean(IComment.class);
        onView.setGuid("c1");
        onView.setTopicId(TOPIC);
        onView.setViewpointId(VP2);
        onView.setComment("Please move the beam");
        onView.setAuthor("ann");
        onView.setDate(CREATED);
        onView.setStatus("Error");
        onView.setVerbalStatus("Open");
        IComment general = bean(IComment.class);
        general.setGuid("c2");
        general.setTopicId(TOPIC);
        general.setComment("Done");
        general.setAuthor("bob");
        return new IBCFXMLReportable[] { topic, vp1, vp2, onView, general };
    }

    /**
     * Exports the presentation with the out project extension to a new temporary file, then
     * imports it with a fresh agent and factory. The import fills the in extension and the
     * returned list, so every assertion sees only what was read from the file.
     */
    private List<IBCFXMLReportable> roundTrip(BCFVersion version, IProjectExtension out, IProjectExtension in)
        throws Exception
    {
        // The version in the file name keeps the files apart; TemporaryFolder.newFile throws if
        // the file already exists.
        File file = folder.newFile("issues-" + version + ".bcf");
        new BCFAgent().exportBCF(version, file, out, presentation(version));
        List<IBCFXMLReportable> objects = new ArrayList<IBCFXMLReportable>();
        new BCFAgent().importBCF(factory(), file, in, objects);
        return objects;
    }

    /**
     * Filters the imported objects by interface, keeping their import order.
     */
    private static <T> List<T> only(List<IBCFXMLReportable> objects, Class<T> type)
    {
        List<T> list = new ArrayList<T>();
        for (IBCFXMLReportable object : objects)
            if (type.isInstance(object))
                list.add(type.cast(object));
        return list;
    }

    /**
     * Project extension whose Project property holds an IProject with the given id and name; with
     * nulls it is an empty target for the import to fill.
     */
    private static IProjectExtension project(String id, String name)
    {
        IProject project = bean(IProject.class);
        project.setProjectId(id);
        project.setProjectName(name);
        return bean(IProjectExtension.class, "Project", project);
    }

    private static void assertSameTopic(List<IBCFXMLReportable> objects)
    {
        ITopic topic = only(objects, ITopic.class).get(0);
        assertEquals(TOPIC, topic.getGuid());
        assertEquals("Wall hits beam", topic.getTitle());
        assertEquals("Clash in storey 2", topic.getDescription());
        assertEquals("Open", topic.getTopicStatus());
        assertEquals("Clash", topic.getTopicType());
        assertEquals(BigInteger.valueOf(7), topic.getIndex());
        assertEquals(CREATED, topic.getCreationDate());
        assertEquals("bob", topic.getAssignedTo());
        assertEquals(Arrays.asList("Structural", "Level 2"), topic.getLabels());
        assertEquals(Arrays.asList("http://example.org/issue/7"), topic.getReferenceLink());
        // Only the first document reference is checked, by its name and its external flag.
        IDocumentReferences doc = topic.getDocumentReferences().get(0);
        assertEquals("spec.pdf", doc.getReferencedDocument());
        assertTrue(doc.isExternal());
    }

    private static void assertSameViewpoints(List<IBCFXMLReportable> objects)
    {
        List<IViewPoint> viewpoints = only(objects, IViewPoint.class);
        assertEquals(2, viewpoints.size());
        // The import order of viewpoints is not assumed, so vp1 is found by guid and vp2 is the
        // other one.
        IViewPoint vp1 = viewpoints.get(0).getGuid().equals(VP1) ? viewpoints.get(0) : viewpoints.get(1);
        IViewPoint vp2 = vp1 == viewpoints.get(0) ? viewpoints.get(1) : viewpoints.get(0);
        assertTrue(vp1.isCurrentViewpoint());
        assertFalse(vp2.isCurrentViewpoint());
        // The snapshot bytes must come back exactly, and vp2 had none, so it must stay null.
        assertArrayEquals(PNG, vp1.getSnapshotBytes());
        assertNull(vp2.getSnapshotBytes());

        ICamera camera = vp1.getCamera();
        assertTrue(camera.isOrthogonal());
        assertEquals(2.5, camera.getViewToWorldScale(), 0);
        assertEquals(3, camera.getCameraViewPoint().getZ(), 0);
        assertEquals(1, camera.getCameraDirection().getY(), 0);
        assertFalse(vp2.getCamera().isOrthogonal());
        assertEquals(60, vp2.getCamera().getFieldOfView(), 0);
        assertEquals(-1, vp2.getCamera().getCameraDirection().getX(), 0);

        ILine line = vp1.getLines().get(0);
        assertEquals(6, line.getEndPoint().getZ(), 0);
        assertEquals(-1, vp1.getClippingPlanes().get(0).getDirection().getZ(), 0);
        IBitmaps bitmap = vp1.getBitmaps().get(0);
        assertEquals(0.5, bitmap.getHeight(), 0);
        assertEquals(1, bitmap.getNormal().getX(), 0);
        assertArrayEquals(new byte[] { 9, 8, 7 }, bitmap.getBitmapBytes());
    }

    /**
     * Indexes the comments by guid and checks the fields common to both versions. It returns the
     * map so each test can check version-specific fields such as status.
     */
    private static Map<String, IComment> comments(List<IBCFXMLReportable> objects)
    {
        Map<String, IComment> map = new HashMap<String, IComment>();
        for (IComment comment : only(objects, IComment.class))
            map.put(comment.getGuid(), comment);
        assertEquals(2, map.size());
        assertEquals("Please move the beam", map.get("c1").getComment());
        assertEquals(VP2, map.get("c1").getViewpointId());
        assertEquals(CREATED, map.get("c1").getDate());
        assertEquals("Done", map.get("c2").getComment());
        assertNull(map.get("c2").getViewpointId());
        return map;
    }

    @Test
    public void bcf21RoundTrip() throws Exception
    {
        // Empty project extension that the import fills from the project written by the export.
        IProjectExtension in = project(null, null);
        List<IBCFXMLReportable> objects = roundTrip(BCFVersion.v2_1, project("p-1", "Tower"), in);
        assertEquals("p-1", in.getProject().getProjectId());
        assertEquals("Tower", in.getProject().getProjectName());
        assertSameTopic(objects);
        assertSameViewpoints(objects);
        // BCF 2.1 has no comment status
        assertNull(comments(objects).get("c1").getStatus());

        // The component groups are read back through the 2.1 accessor; openings visibility was
        // never set, so it reads false.
        IViewPoint vp1 = only(objects, IViewPoint.class).get(0);
        IComponents components = vp1.getComponents(BCFVersion.v2_1);
        IViewSetupHints hints = components.getViewSetupHints();
        assertTrue(hints.isSpacesVisible());
        assertFalse(hints.isOpeningsVisible());
        IComponentSelection selection = components.getSelection();
        assertEquals("wall", selection.getComponent().get(0).getIfcGuid());
        assertEquals("tool-wall", selection.getComponent().get(0).getAuthoringToolId());
        IComponentVisibility visibility = components.getVisibility();
        assertTrue(visibility.isDefaultVisibility());
        assertEquals("roof", visibility.getExceptions().getComponent().get(0).getIfcGuid());
        IComponentColoring.IColor color = components.getColoring().getColor().get(0);
        assertEquals("FFFF0000", color.getColor());
        assertEquals("beam", color.getComponent().get(0).getIfcGuid());
    }

    @Test
    public void bcf20RoundTrip() throws Exception
    {
        // Exports with no project extension (null), while the import still receives one.
        List<IBCFXMLReportable> objects = roundTrip(BCFVersion.v2_0, null, project("x", "y"));
        assertSameTopic(objects);
        assertSameViewpoints(objects);
        IComment comment = comments(objects).get("c1");
        assertEquals("Error", comment.getStatus());
        assertEquals("Open", comment.getVerbalStatus());

        // Components of the 2.0 viewpoint are matched by guid because their order after import is
        // not assumed.
        List<IComponent> components = only(objects, IViewPoint.class).get(0).getComponents(BCFVersion.v2_0).getComponent();
        IComponent wall = components.get(0).getIfcGuid().equals("wall") ? components.get(0) : components.get(1);
        IComponent roof = wall == components.get(0) ? components.get(1) : components.get(0);
        assertTrue(wall.isSelected());
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFF, 0, 0 }, wall.getColor());
        assertFalse(roof.isVisible());
    }

    /** The 2.0 archive is read by the BCF 2.0 importer's unmarshaller into the BCF 2.0 JAXB classes. */
    @Test
    public void bcf20FilesMatchTheJaxbClasses() throws Exception
    {
        // In 2.0 the entries have fixed names under the topic folder. The markup's first viewpoint
        // entry must name viewpoint.bcfv and snapshot.png.
        File file = folder.newFile("jaxb.bcfzip");
        new BCFAgent().exportBCF(BCFVersion.v2_0, file, null, presentation(BCFVersion.v2_0));
        try (ZipFile zip = new ZipFile(file)) {
            Markup markup = (Markup) BCFv2Importer.unmarshal(zip.getInputStream(zip.getEntry(TOPIC + "/markup.bcf")),
                Markup.class);
            assertEquals("Wall hits beam", markup.getTopic().getTitle());
            assertEquals("Clash", markup.getTopic().getTopicType());
            assertTrue(markup.getTopic().getDocumentReferences().get(0).isIsExternal());
            assertEquals(2, markup.getComment().size());
            // Comment order follows the export: the first is c1, which is linked to VP2.
            assertEquals(VP2, markup.getComment().get(0).getViewpoint().getGuid());
            assertEquals("viewpoint.bcfv", markup.getViewpoints().get(0).getViewpoint());
            assertEquals("snapshot.png", markup.getViewpoints().get(0).getSnapshot());

            VisualizationInfo vis = (VisualizationInfo) BCFv2Importer.unmarshal(
                zip.getInputStream(zip.getEntry(TOPIC + "/viewpoint.bcfv")), VisualizationInfo.class);
            // viewpoint.bcfv holds the orthogonal camera, the wall's per-component flags and
            // color, the line and the bitmap, so it is vp1's file.
            assertEquals(2.5, vis.getOrthogonalCamera().getViewToWorldScale(), 0);
            assertEquals("wall", vis.getComponents().getComponent().get(0).getIfcGuid());
            assertTrue(vis.getComponents().getComponent().get(0).isSelected());
            assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFF, 0, 0 }, vis.getComponents().getComponent().get(0).getColor());
            assertEquals(6, vis.getLines().getLine().get(0).getEndPoint().getZ(), 0);
            assertEquals(0.5, vis.getBitmaps().get(0).getHeight(), 0);
        }
    }

    /** A small BCF 2.1 archive as other tools write it (public markup.xsd / visinfo.xsd). */
    @Test
    public void readsBcf21FromOtherTools() throws Exception
    {
        File file = folder.newFile("other.bcf");
        // Archive written by hand in the public 2.1 layout: a bcf.version entry, one markup.bcf
        // per topic, and a viewpoint file named after its guid. Its root elements have no default
        // namespace, and it uses elements the exporter does not write, such as Stage and DueDate.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "bcf.version", "<?xml version=\"1.0\"?><Version VersionId=\"2.1\"><DetailedVersion>2.1</DetailedVersion></Version>");
            put(zip, TOPIC + "/markup.bcf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Markup xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<Topic Guid=\"" + TOPIC + "\" TopicType=\"Issue\" TopicStatus=\"Active\">"
                + "<Title>Door too narrow</Title><CreationDate>2017-03-01T10:20:30Z</CreationDate>"
                + "<CreationAuthor>tool@example.org</CreationAuthor><DueDate>2017-04-01T00:00:00+02:00</DueDate>"
                + "<Stage>Design</Stage></Topic>"
                + "<Comment Guid=\"c9\"><Date>2017-03-01T10:21:00Z</Date><Author>eve</Author>"
                + "<Comment>See view</Comment><Viewpoint Guid=\"" + VP1 + "\"/></Comment>"
                + "<Viewpoints Guid=\"" + VP1 + "\"><Viewpoint>" + VP1 + ".bcfv</Viewpoint><Index>3</Index></Viewpoints>"
                + "</Markup>");
            // The viewpoint file is found by name through the markup's Viewpoints entry; it hides
            // everything except one component and uses a perspective camera.
            put(zip, TOPIC + "/" + VP1 + ".bcfv", "<VisualizationInfo Guid=\"" + VP1 + "\"><Components>"
                + "<Visibility DefaultVisibility=\"false\"><Exceptions><Component IfcGuid=\"0door\"/></Exceptions></Visibility>"
                + "</Components><PerspectiveCamera><CameraViewPoint><X>1</X><Y>2</Y><Z>3</Z></CameraViewPoint>"
                + "<CameraDirection><X>1</X><Y>0</Y><Z>0</Z></CameraDirection><CameraUpVector><X>0</X><Y>0</Y><Z>1</Z>"
                + "</CameraUpVector><FieldOfView>55.5</FieldOfView></PerspectiveCamera></VisualizationInfo>");
        }
        List<IBCFXMLReportable> objects = new ArrayList<IBCFXMLReportable>();
        // Imported without a project extension (null).
        new BCFAgent().importBCF(factory(), file, null, objects);

        ITopic topic = only(objects, ITopic.class).get(0);
        assertEquals("Door too narrow", topic.getTitle());
        assertEquals("Active", topic.getTopicStatus());
        assertEquals("Design", topic.getStage());
        // The creation and due dates must parse to these epoch milliseconds, with the due date's
        // +02:00 offset applied.
        assertEquals(1488363630000L, topic.getCreationDate().getTime());
        assertEquals(1490997600000L, topic.getDueDate().getTime());
        IViewPoint vp = only(objects, IViewPoint.class).get(0);
        // The index comes from the markup's Viewpoints element, not from the viewpoint file.
        assertEquals(Integer.valueOf(3), vp.getIndex());
        assertEquals(55.5, vp.getCamera().getFieldOfView(), 0);
        IComponentVisibility visibility = vp.getComponents(BCFVersion.v2_1).getVisibility();
        assertFalse(visibility.isDefaultVisibility());
        assertEquals("0door", visibility.getExceptions().getComponent().get(0).getIfcGuid());
        IComment comment = only(objects, IComment.class).get(0);
        assertEquals("See view", comment.getComment());
        assertEquals(VP1, comment.getViewpointId());
    }

    @Test
    public void bcf10ArchiveIsRefused() throws Exception
    {
        File file = folder.newFile("old.bcfzip");
        // Archive with a markup but no bcf.version entry; the import must reject it with an
        // UnsupportedVersionException whose message mentions 1.0.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, TOPIC + "/markup.bcf", "<Markup/>");
        }
        try {
            new BCFAgent().importBCF(factory(), file, null, new ArrayList<IBCFXMLReportable>());
            // fail() throws AssertionError, which the catch below does not intercept, so an import
            // that returns normally fails the test.
            fail();
        } catch (UnsupportedVersionException e) {
            assertTrue(e.getMessage().contains("1.0"));
        }
    }

    /**
     * Writes one zip entry as UTF-8 text; closeEntry ends it before the next putNextEntry.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
