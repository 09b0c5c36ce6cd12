package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IBimSnippet;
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
import com.renlerex.bcf.interfaces.IExtensions;
import com.renlerex.bcf.interfaces.IFile;
import com.renlerex.bcf.interfaces.ILine;
import com.renlerex.bcf.interfaces.IObjectFactory;
import com.renlerex.bcf.interfaces.IPoint;
import com.renlerex.bcf.interfaces.IProject;
import com.renlerex.bcf.interfaces.IProjectExtension;
import com.renlerex.bcf.interfaces.IRelatedTopic;
import com.renlerex.bcf.interfaces.ITopic;
import com.renlerex.bcf.interfaces.IViewPoint;
import com.renlerex.bcf.interfaces.IViewSetupHints;
import com.renlerex.sae.greenox.DummyViewpoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.saf.plugins.checkingplugin.BCFDate;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.BCFProject;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps presentation slides, viewpoints and comments as BCF objects. Every object made for a guid
 * is kept in one cache keyed by that guid, so asking again for the same guid returns the same
 * wrapper instead of a new one.
 */
public class BCFObjectFactory implements IObjectFactory
{
    private Logger LOG = LoggerFactory.getLogger(BCFObjectFactory.class);

    /**
     * Cache of currently available GUIDs and objects
     */
    Cache cache = new Cache();

    /**
     * Presentation currently active
     */
    Presentation presentation;

    /**
     * All the components of the model that will be exported
     */
    private SEntity[] allComponents;

    /**
     * Constructor
     */
    public BCFObjectFactory()
    {
        // Components are collected once, here. A model loaded later is not seen by this factory.
        // With no current model the array is empty, never null.
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        List<SEntity> list = new ArrayList<SEntity>();

        if (model != null)
        {
            Enumeration<SEntity> entities = model.getEntities(SEntity.class);
            while(entities.hasMoreElements())
            {
                SEntity product = entities.nextElement();
                // Space boundaries are kept even when the filtering plugin does not list their
                // class as supported.
                if (product instanceof SSpaceBoundary)
                {
                	list.add(product);
                }
                else if (FilteringPlugin.isSupportedClass(product.getClass()))
                {
                    list.add(product);
                }
            }
        }
        allComponents = list.toArray(new SEntity[list.size()]);
    }

    /**
     * Set presentation where to look up guids
     *
     * @param newPresentation
     */
    public void setPresentation(Presentation newPresentation)
    {
        // A null presentation empties the whole cache. A non-null one only adds its slides'
        // topics, viewpoints and comments, so entries already cached stay.
        presentation = newPresentation;
        if (newPresentation == null)
        {
            cache.clear();
        }
        else
        {
            cache.fill(presentation.getSlides());
        }
    }

    /**
     * Return current presentation
     *
     * @return
     */
    public Presentation getPresentation()
    {
        return presentation;
    }

    /**
     * All the components from all products to be exported
     *
     * @return all components
     */
    public SEntity[] getAllComponents()
    {
        return allComponents;
    }

    /**
     * Creates a new BCF project object from current BCFProject
     *
     * @param bcfProject
     * @return
     */
    public IProject createProject(BCFProject bcfProject)
    {
        // A null bcfProject still gives a cached project, under whatever id a new WProject starts
        // with. An earlier object under the same id is replaced, and the duplicate is logged.
        IProject iProject = new WProject();
        if (bcfProject != null)
        {
            iProject.setProjectName(bcfProject.getName());
            iProject.setProjectId(bcfProject.getId());
        }
        cache.put(iProject.getProjectId(), iProject);
        return iProject;
    }

    /**
     * Create Topic with empty data whose guid is given
     *
     * @param guid
     *            guid
     * @return object with guid given, either a new or existing.
     */
    public ITopic createTopic(String guid)
    {
        // Returns null for a missing guid, or when there is no presentation to hold the new slide.
        // A cached object of another kind under this guid makes the cast throw ClassCastException.
        if ((guid == null) || guid.isEmpty())
        {
            LOG.info("BCF Error : Cannot create topic without GUID.");
            return null;
        }

        if (presentation == null)
        {
            LOG.error("Error : No Presentation to import BCF.");
            return null;
        }

        ITopic topic = (ITopic) getObjectWithGUID(guid);
        if (topic == null)
        {
            topic = new WTopic();
            ((WTopic)topic).setIssue(presentation.createEmptySlide(false));
            topic.setGuid(guid);
            cache.put(guid, topic);
        }
        return topic;
    }

    /**
     * Create ViewPoint with data whose guid is given
     *
     * @param viewpointGuid
     *            viewpoint guid
     * @param topicGuid
     *            guid of the topic the viewpoint belongs to
     * @return object with guid given, either a new or existing.
     */
    public IViewPoint createViewPoint(String viewpointGuid, String topicGuid)
    {
        // The cache is only consulted for a non-empty viewpoint guid. When the guid is missing, a
        // dummy viewpoint is built on the topic's slide instead. Needs a presentation and a topic
        // guid createTopic accepts, or the cast result is null and dereferencing it throws
        // NullPointerException.
        IViewPoint iViewPoint = null;
        if ((viewpointGuid != null) && !viewpointGuid.isEmpty())
        {
            iViewPoint = (IViewPoint) getObjectWithGUID(viewpointGuid);
        }

        if (iViewPoint == null)
        {
            //Create dummy viewpoint if viewpointGuid was missing in BCF file
            IssueViewpoint vp = new IssueViewpoint();
            if ((viewpointGuid == null) || viewpointGuid.isEmpty() )
            {
                WTopic wTopic = (WTopic) createTopic(topicGuid);
                vp = DummyViewpoint.getDummyViewpoint(wTopic.getIssue());

            }
            else
            {
                vp.setGuid(viewpointGuid);
            }
            // This second createTopic call finds the topic cached by the first call or an earlier
            // one, so both refer to the same slide.
            iViewPoint = new WViewPoint(vp, ((WTopic) createTopic(topicGuid)).getIssue(), this);
            ((WViewPoint)iViewPoint).setTopicGuid(topicGuid);
            // A missing guid is stored under that null or empty key as given. Lookup is skipped
            // for such keys, so every such call builds a new dummy and overwrites that entry.
            iViewPoint.setGuid(viewpointGuid);
            cache.put(viewpointGuid, iViewPoint);
        }

        return iViewPoint;
    }

    /**
     * Create ICamera
     *
     * @param isOrthogonalCamera
     *            create orthogonal or perspective camera
     * @return ICamera
     */
    public ICamera createCamera(boolean isOrthogonalCamera)
    {
        WCamera wCamera = new WCamera();
        wCamera.setOrthogonal(isOrthogonalCamera);
        return wCamera;
    }

    /**
     * Create IDocumentReferences
     *
     * @return IDocumentReferences
     */
    public IDocumentReferences createDocumentReferences()
    {
        return new WDocumentReferences();
    }

    /**
     * Create IComponent
     *
     * @return IComponent
     */
    public IComponent createComponent()
    {
        return new WComponent();
    }

    /**
     * Create IProject
     *
     * @return IProject
     */
    public IProject createProject()
    {
        return new WProject();
    }

    /**
     * Create IBitmaps
     *
     * @return IBitmaps
     */
    public IBitmaps createBitmaps()
    {
        return new WBitmaps();
    }

    /**
     * Create IProjectExtension with given IProject
     *
     * @param project
     *            IProject
     * @param schema
     *            project's extension schema
     * @return IProjectExtension
     */
    public IProjectExtension createProjectExtension(IProject project, String schema)
    {
        return new WProjectExtension(project, schema);
    }

    /**
     * Create IFile
     *
     * @return IFile
     */
    public IFile createFile()
    {
        return new WFile();
    }

    /**
     * Create IClippingPlane
     *
     * @return IClippingPlane
     */
    public IClippingPlane createClippingPlane()
    {
        return new WClippingPlane();
    }

    /**
     * Create ILine
     *
     * @return ILine
     */
    public ILine createLine()
    {
        return new WLine();
    }

    /**
     * Create IPoint
     *
     * @return IPoint
     */
    public IPoint createPoint()
    {
        return new WPoint();
    }

    /**
     * Create IDirection
     *
     * @return IDirection
     */
    public IDirection createDirection()
    {
        return new WDirection();
    }

    /**
     * Create IRelatedTopic
     *
     * @return IRelatedTopic
     */
    public IRelatedTopic createRelatedTopic()
    {
        return new WRelatedTopic();
    }

    /**
     * Get Object with given key
     *
     * @param guid
     *            is unique, usually Guid
     * @return Object if exists, null otherwise
     */
    public Object getObjectWithGUID(String guid)
    {
        // Returns any kind of cached object. Callers cast it to the type they expect.
        return cache.get(guid);
    }

    /**
     * Create Project with given id and name
     */
    public IProject createProject(String id, String name)
    {
        // Unlike createProject(BCFProject), the result is not put in the cache.
        return new WProject(id, name);
    }

    /**
     * Create IExtensions
     *
     * @return IExtensions
     */
    public IExtensions createExtensions()
    {

        return new WExtensions();
    }

    /**
     * Create IBimSnippet
     *
     * @return IBimSnippet
     */
    public IBimSnippet createBimSnippet()
    {
        return new WBimSnippet();
    }

    /**
     * Helper to convert Date to XMLGregorianCalendar
     *
     * @param date
     * @return
     */
    static XMLGregorianCalendar dateToXMLGregorianCalendar(Date date)
    {
        // Null in gives null out. The calendar uses the default time zone, and fractional seconds
        // are dropped: 12:30:45.678 is written as 12:30:45. If DatatypeFactory cannot be created,
        // the trace is printed and null is returned.
        XMLGregorianCalendar result = null;
        if(date != null)
        {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date);
            try
            {
                result = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
                result.setFractionalSecond(null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Helper to convert XMLGregorianCalendar to Date
     *
     * @param date
     * @return
     */
    static Date XMLGregorianCalendarToDate(XMLGregorianCalendar date)
    {
        Date result = null;
        if(date != null)
        {
            try
            {
                // Parses the lexical string form. Null in gives null out, but a string that fails
                // to parse gives the current time, not null.
                result = BCFDate.parseIso8601Date(date.toString());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return new Date();
            }
        }
        return result;
    }

    /***************************************************************************
     * Factory methods for creating new SMC Objects based on BCF objects
     **************************************************************************/

    /**
     * @param iProjectExtension
     * @return BCFProject
     */
    public BCFProject createProjectExtension(IProjectExtension iProjectExtension)
    {
        // The argument must not be null. Returns null only when there is neither a project nor a
        // non-empty schema.
        BCFProject bcfProject = new BCFProject();
        IProject project = iProjectExtension.getProject();
        if (project != null)
        {
            bcfProject.setId(project.getProjectId());
            bcfProject.setName(project.getProjectName());
        }
        String extensionSchema = iProjectExtension.getExtensionSchema();
        bcfProject.setSchema(extensionSchema);
        if (project == null &&
            (extensionSchema == null || extensionSchema.isEmpty()))
        {
            return null;
        }
        return bcfProject;
    }

    /**
     * Creates a Topic
     *
     * @param slide
     *
     * @return
     */
    public ITopic createTopic(Slide slide)
    {
        // Keyed by the slide guid's string form. The header is computed only when the topic is
        // first made, so later component changes need a cleared cache to show.
        ITopic iTopic = (ITopic)getObjectWithGUID(slide.getGuid().toString());
        if (iTopic == null)
        {
            iTopic = new WTopic(slide);

            iTopic.setHeader(getHeader(slide));
            cache.put(iTopic.getGuid(), iTopic);
        }
        return iTopic;
    }

    /**
     * Return components associated with a topic
     *
     * @param slide
     * @return associated components
     */
    private Collection<SEntity> getTopicComponents(Slide slide)
    {
        // Collects visible components over all viewpoints and narrows them to associated and
        // problem components where they overlap. For example, visible {A,B,C} with associated
        // {B,D} gives {B}, while associated {D} keeps {A,B,C}, because an empty overlap never
        // replaces the set.
        HashSet<SEntity> entities = new HashSet<SEntity>();
        for (IssueViewpoint viewpoint : slide.getIssueViewpoints())
        {
            Visualization visualization = viewpoint.getVisualization();
            if (visualization != null)
            {
                visualization.getVisibleComponents(entities);
            }

            Set<Entity> associatedComponents = slide.getAssociatedComponents();
            Set<Entity> problemComponents = slide.getProblemComponents();
            for (Entity pc : problemComponents)
            {
                if (pc instanceof SEntity)
                {
                    associatedComponents.add((SEntity)pc);
                }
            }
            if (!associatedComponents.isEmpty() && !entities.isEmpty())
            {
                HashSet<SEntity> copy = new HashSet<SEntity>(entities);
                copy.retainAll(associatedComponents);
                if (!copy.isEmpty())
                {
                    entities = copy;
                }
            }
        }
        return entities;
    }

    /**
     * Return document references associated with a slide
     *
     * @param slide
     * @return List of IFiles
     */
    private List<IFile> getHeader(Slide slide)
    {
        // One IFile per distinct model among the topic's components. Each component's model must
        // be an SModel for the cast. HashSet leaves the file order unspecified.
        HashSet<SModel> models = new HashSet<SModel>();
        for (SEntity sEntity : getTopicComponents(slide))
        {
            models.add((SModel)sEntity.getModel());
        }

        ArrayList<IFile> header = new ArrayList<IFile>();
        for (SModel model : models)
        {
            IFile iFile = createFile();
            header.add(iFile);
            SProject project = model.find(SProject.class);
            if (project != null)
            {
                iFile.setIfcProject(project.getUniqueId());
            }

            // File name and time stamp are each optional. A missing property set or value leaves
            // that field unset.
            PropertySet pset = (PropertySet)model.getExtensionProperty("IFC_FILE_NAME");
            if (pset != null)
            {
                Property<?> nameProperty = pset.getProperty("NAME");
                if (nameProperty != null && nameProperty.isValue())
                {
                    String name = nameProperty.getValue().toString();
                    iFile.setFileName(name);
                }
                Property<?> timeStampProperty = pset.getProperty("TIME_STAMP");
                if (timeStampProperty != null && timeStampProperty.isValue())
                {
                    String time = timeStampProperty.getValue().toString();
                    iFile.setDate(BCFDate.parseIfcDate(time));
                }

            }
        }

        return header;
    }

    /**
     * Creates a Comment
     *
     * @param comment
     * @param topicGuid
     * @param vpGuid
     * @return
     */
    public IComment create(Comment comment, String topicGuid, String vpGuid)
    {
        // An already cached comment is returned unchanged. Its topic and viewpoint ids are not
        // updated here, unlike in createComment.
        IComment iComment = (IComment)getObjectWithGUID(comment.getGUID().toString());
        if (iComment == null)
        {
            iComment = new WComment(comment, vpGuid, topicGuid);
            cache.put(iComment.getGuid(), iComment);
            iComment.setViewpointId(vpGuid);
            iComment.setTopicId(topicGuid);
        }
        return iComment;
    }

    /**
     * Create Comment with data whose guid is given
     *
     * @param commentGuid
     *  commentGuid: the guid of the comment
     * @param topicGuid
     *  topicGuid: the guid of topic this comment is related to
     * @param viewpointGuid
     *  viewpointGuid: the guid of viewpoint this comment is related to
     * @return object with guid given, either a new or existing.
     */
    public IComment createComment(String commentGuid, String topicGuid, String viewpointGuid)
    {
        // Returns null for a missing comment guid. A new comment is attached to its viewpoint. An
        // existing one only gets its ids reassigned and is not attached again.
        if ((commentGuid == null) || commentGuid.isEmpty())
        {
            LOG.info("BCF Error : Cannot create comment without GUID.\n topicGuid = " + topicGuid + "viewpointGuid = " + viewpointGuid);
            return null;
        }

        IComment iComment = (IComment)getObjectWithGUID(commentGuid);
        if (iComment == null)
        {
            iComment = new WComment(commentGuid);
            iComment.setViewpointId(viewpointGuid);
            iComment.setTopicId(topicGuid);
            // May create a dummy viewpoint and a topic slide, so it carries the same preconditions
            // as createViewPoint.
            IViewPoint iViewPoint = createViewPoint(viewpointGuid, topicGuid);
            if (iViewPoint != null)
            {
                ((WViewPoint)iViewPoint).addComment(((WComment) iComment).getSMCComment());
            }
            cache.put(commentGuid, iComment);
        }
        else
        {
            // just update the topic and viewpoint associations of the
            // existing comment
            iComment.setViewpointId(viewpointGuid);
            iComment.setTopicId(topicGuid);
        }

        return iComment;
    }

    /**
     * Creates a ViewPoint
     *
     * @param issueViewpoint
     * @param slide
     * @return
     */
    public IViewPoint create(IssueViewpoint issueViewpoint, Slide slide)
    {
        IViewPoint iViewpoint = (IViewPoint)getObjectWithGUID(issueViewpoint.getGuid().toString());
        if (iViewpoint == null)
        {
            iViewpoint = new WViewPoint(issueViewpoint, slide, this);
            cache.put(iViewpoint.getGuid(), iViewpoint);
        }
        return iViewpoint;
    }

    /**
     * Replace objects cache index key
     *
     * @param oldKey
     * @param newKey
     * @param obj
     */
    public void replace(String oldKey, String newKey, Object obj)
    {
        // Any object already under newKey is overwritten, and the duplicate is logged.
        cache.replace(oldKey, newKey, obj);
    }

    /**
     * fill the factory queues with a slide
     *
     * @param slide the slide to fill with
     */
    public void fillCache(Slide slide)
    {
        // Adds one slide's objects without clearing anything.
        cache.fill(Arrays.asList(slide));
    }

    /**
     * Reset cache
     */
    public void clearCache()
    {
        cache.clear();
    }

    /**
     * Get Viewpoints of a Topic
     *
     * @param iTopic
     * @return
     */
    public IViewPoint[] getViewpoints(ITopic iTopic)
    {
        // Only viewpoints already cached are returned. Uncached ones are skipped, and a guid
        // holding another kind of object is printed and skipped. The topic must be a WTopic.
        List<IViewPoint> list = new ArrayList<IViewPoint>(10);
        for (IssueViewpoint ivp : ((WTopic) iTopic).getViewpoints())
        {
            try
            {
                IViewPoint iViewPoint = (IViewPoint) getObjectWithGUID(ivp.getGuid());
                if (iViewPoint != null)
                {
                    list.add(iViewPoint);
                }
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
            }
        }
        return list.toArray(new IViewPoint[list.size()]);
    }

    /**
     * Get Comments of a Topic
     *
     * @param iTopic
     * @return
     */
    public IComment[] getComments(ITopic iTopic)
    {
        // Unlike getViewpoints, this goes through createComment, so uncached comments are created
        // and cached, and cached ones get their topic and viewpoint ids reassigned.
        List<IComment> list = new ArrayList<IComment>(10);
        for (IssueViewpoint ivp : ((WTopic) iTopic).getViewpoints())
        {
            for (Comment cmt : ivp.getComments())
            {
                try
                {
                    IComment iComment = createComment(cmt.getGUID().toString(), iTopic.getGuid(), ivp.getGuid());
                    list.add(iComment);
                }
                catch (ClassCastException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return list.toArray(new IComment[list.size()]);
    }

    /**
     * Our own cache to have possibility to do more tricks, more easily
     */
    private class Cache extends HashMap<String, Object>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Normalize key before getting it
         *
         * @param guid
         * @return
         */
        private String getCacheKey(String guid)
        {
            // Returns keys unchanged, so matching is exact and case-sensitive.
            return guid;
        }

        @Override
        public Object get(Object key)
        {
            // A key that is not a String throws ClassCastException.
            return super.get(getCacheKey((String)key));
        }

        @Override
        public Object put(String key, Object value)
        {
            String cacheKey = getCacheKey(key);
            // A duplicate is only logged. The new value still replaces the old one.
            if (super.get(cacheKey) != null)
            {
                LOG.info("Duplicate guid found: " + key);
            }

            return super.put(cacheKey, value);
        }

        /**
         * Fill cache queues with presentation slides
         *
         * @param slides
         *            presentation slides
         */
        public void fill(Collection<Slide> slides)
        {
            // Topic first, then its viewpoints, then their comments. Each create call checks the
            // cache first, so objects already cached are kept as they are.
            for (Slide slide : slides)
            {
                // get or create topic for the slide
                createTopic(slide);

                for (IssueViewpoint ivp : slide.getIssueViewpoints())
                {
                    // get or create viewpoint
                    create(ivp, slide);

                    for (Comment comment : ivp.getComments())
                    {
                        // get or create comment of the viewpoint
                        create(comment, slide.getGuid().toString(), ivp.getGuid());
                    }
                }
            }
        }

        /**
         * Replace object from cache with other key
         *
         * @param oldKey
         * @param newKey
         */
        public void replace(String oldKey, String newKey, Object obj)
        {
            // Removal comes first, so an equal old and new key ends with obj stored.
            remove(getCacheKey(oldKey));
            put(getCacheKey(newKey), obj);
        }

        /**
         * Prints cache to String
         */
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            for( Map.Entry<String, Object> entry : entrySet() )
            {
                // One line per entry in the form "key : class name".
                sb.append(entry.getKey() + " : " + entry.getValue().getClass().getName() + "\n");
            }
            return sb.toString();
        }
    }

    /**
     * Creates a IComponents
     *
     * @return
     */
    public IComponents createComponents()
    {
        return new WComponents();
    }

    /**
     * Creates a IComponentColoring
     *
     * @return
     */
    public IComponentColoring createComponentColoring()
    {
        return new WComponentColoring();
    }

    /**
     * Creates a IComponentSelection
     *
     * @return
     */
    public IComponentSelection createComponentSelection()
    {
        return new WComponentSelection();
    }

    /**
     * Creates a IComponentVisibility
     *
     * @return
     */
    public IComponentVisibility createComponentVisibility()
    {
        return new WComponentVisibility();
    }

    /**
     * Creates a IViewSetupHints
     *
     * @return
     */
    public IViewSetupHints createViewSetupHints()
    {
        return new WViewSetupHints();
    }

    /**
     * Create clear exceptions object
     *
     * @return clear exceptions
     */
    public IComponentVisibility.IExceptions createExceptions()
    {
        return new WExceptions();
    }

    /**
     * Create color object
     *
     * @return Color
     */
    public IComponentColoring.IColor createColor()
    {
        return new WColor();
    }

}
