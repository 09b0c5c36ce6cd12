package com.renlerex.bcf.interfaces;

/**
 * Creates the objects a BCF import fills. Topics, viewpoints and comments are looked up by guid,
 * so asking again for a guid gives the object made first.
 */
public interface IObjectFactory
{
    ITopic createTopic(String guid);

    IViewPoint createViewPoint(String viewpointGuid, String topicGuid);

    /**
     * The comment is attached to its viewpoint, or to a placeholder viewpoint of the topic when
     * viewpointGuid is null.
     */
    IComment createComment(String commentGuid, String topicGuid, String viewpointGuid);

    ICamera createCamera(boolean isOrthogonalCamera);

    IComponents createComponents();

    IComponent createComponent();

    IComponentColoring.IColor createColor();

    ILine createLine();

    IClippingPlane createClippingPlane();

    IBitmaps createBitmaps();

    IPoint createPoint();

    IDirection createDirection();

    IFile createFile();

    IDocumentReferences createDocumentReferences();

    IRelatedTopic createRelatedTopic();

    IBimSnippet createBimSnippet();
}
