/*
 * Keeps the selection of a slide JTable and an IssueSorterListsPanel in step: whichever component
 * fires a change, valueChanged clears the other one, reselects the same slides there, then fires a
 * slide-selection-changed notification. Both references must be set through the setters first;
 * until then every event is dropped.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A SelectionListener that maps the selection between {@link JList} and {@link JTable} representing the same
 * {@link Slide Slides}.
 */
public class IssueSelectionListener implements ListSelectionListener
{
    IssueSorterListsPanel slideLists = null;
    JTable      slideTable = null;
    
    // Prevents infinite loops of selection propagation between JList and JTable
    private boolean ignore = false;
    
    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Only the final event of a drag or multi-step change is mirrored, so the other component
        // is not rebuilt for each intermediate state.
        if (e.getValueIsAdjusting())
        {
            return;
        }
        
        // Check references
        if (this.getSlideLists() == null
            || this.getSlideTable() == null)
        {
            return;
        }

        // Clearing and reselecting the other component fires its own selection events back into
        // this listener; the flag makes those nested calls return at once.
        if(ignore){
        	return;
        }
        
        ignore = true;
        ArrayList<ProblemStateInterface> problems = new ArrayList<>();
		Slide s;
		
		// Update selection of other list
        if (e.getSource() instanceof JList<?>)
        {
            getSlideTable().clearSelection();
            Integer[] selectedIndices = this.getSlideLists().getSelectedIndices();
            for(int i: selectedIndices)
            {
                // Indices from the list are used as model indices and mapped to view rows, since a
                // sorted table may show model row 3 at view row 0.
                int row = getSlideTable().convertRowIndexToView(i);
                this.getSlideTable().addRowSelectionInterval(row, row);
                s = PresentationPlugin.getInstance().getPanel()
                        .getListModel().get(i);

                problems.add(s);
            }
        }
        else
        {
            this.getSlideLists().clearSelections();
            for(int i: this.getSlideTable().getSelectedRows())
            {
                // Reverse mapping: each selected view row becomes a model row before the slide
                // lookup, so sorting never picks the wrong slide.
                int modelRow = this.getSlideTable().convertRowIndexToModel(i);
                s = PresentationPlugin.getInstance().getPanel()
                        .getListModel().get(modelRow);

                this.getSlideLists().addToSelection(s);
                problems.add(s);
            }
        }
        
        
        // Cleared before notifying, so a selection change made while the notification runs is
        // mirrored again.
        ignore = false;

        PresentationUtils.fireSlideSelectionChanged(this);
    }

    /**
     * @return the slideLists
     */
    public IssueSorterListsPanel getSlideLists()
    {
        return slideLists;
    }

    /**
     * @param slideLists the slideLists to set
     */
    public void setSlideLists(IssueSorterListsPanel slideLists)
    {
        this.slideLists = slideLists;
    }

    /**
     * @return the slideTable
     */
    public JTable getSlideTable()
    {
        return slideTable;
    }

    /**
     * @param slideTable the slideTable to set
     */
    public void setSlideTable(JTable slideTable)
    {
        this.slideTable = slideTable;
    }
}
