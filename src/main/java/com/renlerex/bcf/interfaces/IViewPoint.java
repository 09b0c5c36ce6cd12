package com.renlerex.bcf.interfaces;

import java.util.List;

/**
 * A viewpoint of a topic: camera, components, markup lines, clipping planes, bitmaps and
 * snapshot.
 */
public interface IViewPoint extends IBCFXMLReportable
{
    String getGuid();

    void setGuid(String value);

    String getTopicGuid();

    void setTopicGuid(String topicGuid);

    Integer getIndex();

    void setIndex(Integer value);

    boolean isCurrentViewpoint();

    void setCurrentViewpoint(boolean isCurrent);

    ICamera getCamera();

    void setCamera(ICamera value);

    IComponents getComponents(BCFVersion version);

    void setComponents(IComponents value, BCFVersion version);

    void setComponents(List<IComponent> value, BCFVersion version);

    List<ILine> getLines();

    void setLines(List<ILine> value);

    List<IClippingPlane> getClippingPlanes();

    void setClippingPlanes(List<IClippingPlane> value);

    List<IBitmaps> getBitmaps();

    void setBitmaps(List<IBitmaps> value);

    /**
     * PNG bytes of the snapshot, or null.
     */
    byte[] getSnapshotBytes();

    void setSnapshot(byte[] value);
}
