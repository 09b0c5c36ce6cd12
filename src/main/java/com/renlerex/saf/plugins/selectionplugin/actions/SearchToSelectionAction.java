package com.renlerex.saf.plugins.selectionplugin.actions;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.SearchInterface;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the search dialog and then performs a search using the search string from
 * the dialog. The search applies to elements and spaces.
 * <p>
 * Provides the search capabilities for the SearchInterface (in the Core).
 */
public class SearchToSelectionAction extends AbstractSafAction implements SearchInterface
{
    /**
     * Serialization version for this serializable action type.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The last accepted search text. It prefills the next dialog, and only inputs that pass the
     * length check below replace it.
     */
    private String lastSearch = "";

    /**
     * Constructs the search action.
     */
    public SearchToSelectionAction()
    {
        super("SearchToSelectionAction", SelectionPlugin.getInstance().getResources(), 0);

    }

    /**
     * Performs the search action. Shows a search dialog and performs the search
     * using the search string provided in the dialog.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        ViewPanel viewPanel = SelectionPlugin.getInstance().getSelectionView().getViewPanel();
        SearchDialog dialog = new SearchDialog(lastSearch);
        dialog.setSize(250, 120);
        dialog.setMinimumSize(new Dimension(250, 120));
        Ui.centerInContainer(dialog, viewPanel);
        dialog.setVisible(true);
        // OK_BUTTON is the value this code treats as confirming the dialog. Any other result leaves
        // the selection untouched.
        if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
        {
            String searchText = dialog.searchField.getText().trim();
            // After trimming, the text must be 1 to 49 characters long. Other inputs are silently
            // ignored and are not remembered.
            if ((searchText.length() > 0) && (searchText.length() < 50))
            {
                lastSearch = searchText;
                // Holding Ctrl adds the matches to the current selection. A null event always
                // replaces the selection.
                boolean addToSelection = (e != null) && ((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK);
                search(searchText, addToSelection);
            }
        }
    }

    /**
     * Searches the current model for all Entities matching the searchString.
     * Searches the model based on the names of the elements and spaces, and so called
     * identifier properties of the elements and spaces.
     *
     * @param searchString the input string.
     * @param addToSelection if true, the components that match the search string
     *     are added to the current selection. If false, only the components that
     *     match the search string are selected.
     */
    @Override
    public void search(final String searchString, final boolean addToSelection)
    {
        SwingWorker worker = new SwingWorker("Search")
        {
            @Override
            public Object construct()
            {
                // Lowered priority so the full model scan competes less with other threads.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                ArrayList<String> list = new ArrayList<String>();
                // The search splits only on spaces. "door 1*" becomes two words, and both must
                // match the same entity.
                StringTokenizer tokens = new StringTokenizer(searchString, " ");
                while (tokens.hasMoreElements())
                {
                    list.add(tokens.nextToken());
                }
                String[] words = list.toArray(new String[list.size()]);
                EntitySearchFilter filter = new EntitySearchFilter(words);
                Model model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

                if (model != null)
                {
                    ArrayList<IComponent> selection = new ArrayList<IComponent>();
                    // The progress total covers elements and spaces because both enumerations
                    // below advance the same counter.
                    int count = model.getComponentCount(SElement.class, true) +
                        model.getComponentCount(SSpace.class, true);
                    String progressName =
                        SelectionPlugin.getInstance().getString("SearchToSelectionAction.SEARCH");
                    int progress = 0;
                    PerspectiveStatus status = Application.getApplication().getStatus();
                    status.startProgress(progressName, count);
                    Enumeration<?> elementEnum = model.getEntities(SElement.class);
                    while (elementEnum.hasMoreElements())
                    {
                        SEntity ent = (SEntity)elementEnum.nextElement();
                        if (filter.accept(ent))
                        {
                            selection.add(ent);
                        }
                        progress++;
                        status.updateProgress(progressName, progress);
                    }
                    Enumeration<?> spaceEnum = model.getEntities(SSpace.class);
                    while (spaceEnum.hasMoreElements())
                    {
                        SEntity ent = (SEntity)spaceEnum.nextElement();
                        if (filter.accept(ent))
                        {
                            selection.add(ent);
                        }
                        progress++;
                        status.updateProgress(progressName, progress);
                    }
                    status.endProgress(progressName);

                    if (addToSelection)
                    {
                        SelectionPlugin.getInstance().addToSelection(selection);
                    }
                    else
                    {
                        // Replacing the selection also happens when nothing matched, which leaves
                        // the selection empty.
                        SelectionPlugin.getInstance().setSelection(selection);
                    }
                    if (!selection.isEmpty())
                    {
                        // Only the first match is shown in the component viewer, and it is the
                        // first matching element in enumeration order.
                        ComponentViewerPlugin.getInstance().viewComponent(selection.get(0), false);
                    }
                }
                return null;
            }
        };
        worker.start();
    }

    /*
     * Simple search dialog with a text field for the search string and the usual
     * dialog buttons.
     */
    private class SearchDialog extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;
        private final JTextField searchField = new JTextField();

        private SearchDialog(String lastSearch)
        {
            super((String)SearchToSelectionAction.this.getValue(AbstractSafAction.SHORT_DESCRIPTION));
            searchField.setText(lastSearch);
            initialize();
        }

        @Override
        protected JComponent getCustomComponent()
        {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(searchField, BorderLayout.NORTH);
            panel.add(new JLabel(), BorderLayout.CENTER);
            return panel;
        }
    }

    /*
     * Entity filter for search.
     */
    private static class EntitySearchFilter implements EntityFilterInterface
    {
        /**
         * Serialization version for this serializable filter type.
         */
        private static final long serialVersionUID = 1L;
        // Escapes regular expression metacharacters and turns the wildcards
        // '*' and '?' into their regular expression forms.
        private static String[][] replacements = new String[][]
        {
            {"\\\\", "\\\\\\\\"},
            {"\\[", "\\\\["},
            {"\\]", "\\\\]"},
            {"\\.", "\\\\."},
            {"\\,", "\\\\,"},
            {"\\(", "\\\\("},
            {"\\)", "\\\\)"},
            {"\\+", "\\\\+"},
            {"\\{", "\\\\{"},
            {"\\}", "\\\\}"},
            {"\\|", "\\\\|"},
            {"\\$", "\\\\\\$"},
            {"\\^", "\\\\\\^"},
            {"\\*", ".*"},
            {"\\?", "."}
        };

        private final Pattern[] casePatterns;
        private final Pattern[] patterns;
        private final String[] words;

        /**
         * One case-insensitive and one case-sensitive pattern are built per word, at the same
         * index as the word.
         */
        private EntitySearchFilter(String[] words)
        {
            this.words = words;
            casePatterns = new Pattern[words.length];
            patterns = new Pattern[words.length];

            // Each word is wrapped in asterisks and escaped (see above). Then
            // case insensitive and case sensitive Pattern objects are created.
            for (int i = 0; i < casePatterns.length; i++)
            {
                // The surrounding asterisks turn the whole-string matches() calls into substring
                // matches. For example, "a.b?" becomes ".*a\.b..*".
                String w = "*" + words[i] + "*";
                for (int j = 0; j < replacements.length; j++)
                {
                    w = w.replaceAll(replacements[j][0], replacements[j][1]);
                }
                patterns[i] = Pattern.compile(w, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                casePatterns[i] = Pattern.compile(w);
            }
        }

        @Override
        public boolean accept(Entity entity)
        {
            IdentificationType[] types = IdentificationType.getTypes(entity);
            // An entity with no identification types is never accepted, even if its name matches.
            if (types != null)
            {
                // Collect matches for all words (== patterns)
                for (int p = 0; p < patterns.length; p++)
                {
                    // Check if the name of the Entity matches.
                    boolean matches = patterns[p].matcher(entity.getDisplayName()).matches();

                    // If the name does not match, check the values of all properties.
                    for (int t = 0; (t < types.length) && !matches; t++)
                    {
                        try
                        {
                            String value = types[t].getStringValue(entity);
                            if ((value != null) && (value.length() > 0))
                            {
                                if ((types[t] == IdentificationType.GUID) ||
                                    (types[t] == IdentificationType.BAT_ID))
                                {
                                    // If more than 5 characters or identical in length
                                    // then use case sensitive search
                                    if ((words[p].length() > 5) || (words[p].length() == value.length()))
                                    {
                                        matches = casePatterns[p].matcher(value).matches();
                                    }
                                }
                                else
                                {
                                    matches = patterns[p].matcher(value).matches();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // A value that cannot be read is printed and skipped, and the
                            // remaining types are still checked.
                            e.printStackTrace();
                        }
                    }
                    // All the words must match.
                    if (!matches)
                    {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }
}
