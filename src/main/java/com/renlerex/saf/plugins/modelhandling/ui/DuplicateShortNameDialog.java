package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Displays a message about duplicate short names entered by the user for
 * models of a product model instance in shortname table.
 */
@SuppressWarnings("serial")
public abstract class DuplicateShortNameDialog
        extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for DuplicateShortNameDialog.
     */
    public DuplicateShortNameDialog(String title)
    {
        super(title);
    }

    protected abstract JComponent getParentComponent();

    protected abstract Set<String> getDuplicateShortNames();

    /**
     * Checks is the given short name duplicate.
     *
     * @param shortName The short name to be checked.
     */
    protected boolean isDuplicateShortName(String shortName)
    {
        // Short names that are only in use elsewhere count as duplicates only if
        // getDuplicateShortNames() includes them.
        return getDuplicateShortNames().contains(shortName);
    }

    /**
     * Gets short names in use by the sub models of the current model.
     *
     * @return short names mapped to the models using them.
     */
    protected HashMap<String, ArrayList<SModel>> getShortNamesInUse()
    {
        // With no current model the map comes back empty.
        final SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        final HashMap<String, ArrayList<SModel>> names =
            new HashMap<String, ArrayList<SModel>>();

        if (model != null) {
            // A short name shared by several sub models maps to a list holding all of them.
            for (Enumeration<SModel> e = model.getEntities(SModel.class); e.hasMoreElements();) {
                SModel subModel = e.nextElement();
                String shortName = subModel.getShortName();
                putToShortNameMap(names, shortName, subModel);

            }
        }

        return names;
    }

    /**
     * Each model appears at most once per name. A null short name is kept as a HashMap key like
     * any other.
     */
    protected void putToShortNameMap(HashMap<String, ArrayList<SModel>> map,
            String shortName, SModel model)
    {
        ArrayList<SModel> list = map.get(shortName);
        if (list == null) {
            list = new ArrayList<SModel>(1);
        }

        if (!list.contains(model)) {
            list.add(model);
            map.put(shortName, list);
        }
    }

    /**
     * Returns true without showing anything when there are no duplicates, or when no message text
     * is found. Otherwise it returns true only if OK is pressed.
     */
    protected boolean showMessage(Collection<String> duplicates)
    {
        int pressedButton = JOptionPane.OK_OPTION;

        final int size = duplicates.size();

        if (size > 0) {
            String message = null;

            // The singular or plural text is chosen by the duplicate count.
            if (size == 1) {
                message = ProductModelHandlingPlugin.getInstance().getString(
                    "ModelDomainAndCategoryDialog.Duplicate.One", duplicates);
            } else {
                message = ProductModelHandlingPlugin.getInstance().getString(
                    "ModelDomainAndCategoryDialog.Duplicate.Multiple", duplicates);
            }

            if (message != null) {
                pressedButton = JOptionPane.showConfirmDialog(getParentComponent(),
                    message, null, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            }
        }

        return (pressedButton == JOptionPane.OK_OPTION);
    }

}
