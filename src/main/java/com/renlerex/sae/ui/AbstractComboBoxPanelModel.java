/*
 * Keeps a sorted list of distinct values for a combo box and rebuilds it from the product model
 * each time an action event arrives. A rebuild clears both collections and reports the removal,
 * then runs initDefaultValues. It then adds each non-null, not yet seen value that getInfoValue
 * extracts from the entities of getInfoClass passing getFilter. Finally it sorts the list and
 * reports the whole new range as added. Subclasses choose the entity class and the extracted
 * value.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.AbstractListModel;

public abstract class AbstractComboBoxPanelModel extends AbstractListModel implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * values keeps display order and valueSet gives fast duplicate checks, so both must hold the
     * same elements. Defaults added by initDefaultValues should go into both, or the loop will not
     * recognise them as duplicates.
     */
    protected ArrayList values = new ArrayList();
    protected HashSet valueSet = new HashSet();

    @Override
    public int getSize()
    {
        return values.size();
    }

    @Override
    public Object getElementAt(int index)
    {
        return values.get(index);
    }

    protected abstract Class getInfoClass();

    protected EntityFilterInterface getFilter()
    {
        return Model.ACCEPT_ALL_FILTER;
    }

    protected abstract Object getInfoValue(Object entity);

    protected void sortValues()
    {
        if (values.size() > 1) {
            // Collections.sort needs the collected values to be mutually Comparable, or it throws
            // ClassCastException.
            Collections.sort(values);
        }
    }

    protected void initDefaultValues()
    {
        // override this for default values
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        int size = getSize();
        if (size > 0) {
            values.clear();
            valueSet.clear();
            // The old range is removed before refilling, so listeners never see stale indexes;
            // five old entries are reported as interval 0 to 4.
            fireIntervalRemoved(this, 0, size - 1);
        }
        initDefaultValues();
        Model model = ProductModelFactory.getInstance().getModel();
        // Without a model, or when getInfoClass returns null, only the defaults remain.
        if (model != null) {
            Class infoClass = getInfoClass();
            if (infoClass != null) {
                EntityFilterInterface filter = getFilter();
                for (Enumeration ed = model.getEntities(infoClass, filter); ed.hasMoreElements();) {
                    Object entity = ed.nextElement();
                    Object o = getInfoValue(entity);
                    // Equality follows equals and hashCode, so only the first entity giving a
                    // value adds it; null results are skipped.
                    if (o != null && !valueSet.contains(o)) {
                        valueSet.add(o);
                        values.add(o);
                    }
                }
            }
        }
        sortValues();
        size = getSize();
        if (size > 0) {
            fireIntervalAdded(this, 0, size - 1);
        }
    }
}
