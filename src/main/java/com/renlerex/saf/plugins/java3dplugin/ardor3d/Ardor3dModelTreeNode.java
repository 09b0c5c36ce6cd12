/*
 * Contract for one presented component in the model tree: its box, model, component, a
 * ComponentMesh that may be null, global transformation, material and visibility, plus the deleted
 * flag that Ardor3dModelTree's build checks to drop nodes.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.saf.plugins.java3dplugin.Box;
import com.renlerex.saf.plugins.java3dplugin.ModelLocationData;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;

import javax.media.j3d.Transform3D;

interface Ardor3dModelTreeNode extends ModelLocationData
{
    void delete();

    @Override
    Box getBox();

    IComponent getComponent();

    Transform3D getGlobalTransformation();

    MaterialInfo getMaterialInfo();

    @Override
    IModel getModel();

    ComponentMesh getComponentMesh();

    boolean isDeleted();

    @Override
    boolean isValid();

    boolean isVisible();

    void resetMaterialInfo();

    void setMaterialInfo(MaterialInfo material);

    void setVisible(boolean visible);
}
