package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sai.pmi.IModel;

/**
 * A located piece of a model: the bounding box of its geometry and the model it belongs to.
 */
public interface ModelLocationData
{
    Box getBox();

    IModel getModel();

    boolean isValid();
}
