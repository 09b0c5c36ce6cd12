package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * Container panel for the slide table.
 */
public class IssueListViewPanel extends ViewPanel {

    private static final long            serialVersionUID = -751143300170971729L;
    private static final PresentationPlugin plugin           = PresentationPlugin
            .getInstance();
    private PresentationListModel        listModel        = null;
    private IssueListTable slideList        = null;
    private JScrollPane                  slideListScrollPane = null;

    /**
     * Constructor for the slide list panel.
     * 
     * @param view The view the panel is added to.
     */
    public IssueListViewPanel(IView view) {
        // The constructor builds the scroll pane, which creates the table and fetches the list
        // model from the plugin panel, so that panel must exist before this panel is constructed.
        super(view);
        this.setLayout(new BorderLayout());
        this.add(getSlideListScrollPane(), BorderLayout.CENTER);
    }

    /**
     * Returns a slide list {@link JTable} that is this Panel's main component.
     * Note that a new JTable is created if this component is null when it first
     * time retrieved!
     * 
     * @return list The slide JTable of this Panel.
     */
    @SuppressWarnings("deprecation")
    public IssueListTable getSlideList() {
        if (this.slideList == null) {
            // The table is created once and cached. Every step below runs only on that first call,
            // and each one needs slideList to be assigned already.
            slideList = new IssueListTable(this.getListModel());
            // Key bindings go into the ancestor-of-focused input map, so they also work when focus
            // is inside the table, such as in a cell editor. The Ctrl shortcuts are registered
            // with onKeyRelease true and fire on release. Enter and Delete fire on press. Each
            // action key must match a name put into the action map by the next call.
            this.mapActionsOnShortcutKeys();
            this.callActionOnShortcutKeys();

            // Set the table appearance
            slideList.setRowHeight(20);
            // One listener instance is shared with the sorter lists. It is told which table to
            // sync so that it can map selections both ways.
            slideList.getSelectionModel()
                    .addListSelectionListener(plugin.getIssueSelectionListener());
            plugin.getIssueSelectionListener().setSlideTable(slideList);

            // Workaround: remove conflicting row-walking key bindings (CTRL +
            // <arrow key>)
            KeyStroke[] strokes = slideList.getRegisteredKeyStrokes();
            // Only the WHEN_FOCUSED map is edited. getRegisteredKeyStrokes covers every map, but
            // removing a stroke this map does not hold does nothing.
            InputMap map = slideList.getInputMap();
            for (int i = 0; i < strokes.length; i++) {
                // This matches any stroke with Ctrl held and Up or Down, whatever other modifiers
                // it has.
                if ((strokes[i].getModifiers() & InputEvent.CTRL_MASK) > 0
                        && (strokes[i].getKeyCode() == KeyEvent.VK_UP || strokes[i]
                                .getKeyCode() == KeyEvent.VK_DOWN)) {
                    map.remove(strokes[i]);
                }
            }
        }

        return this.slideList;
    }

    /**
     * Puts actions in the {@link ActionMap} of the slideList table.
     */
    private void callActionOnShortcutKeys() {
        slideList.getActionMap().put("Enter", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The panel and its action are looked up each time the key fires, not captured
                // when the binding is made.
                PresentationPlugin.getInstance().getPanel().getEditSlideAction().actionPerformed(e);
            }
        });


        slideList.getActionMap().put("UpdateSlideAction", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                PresentationPlugin.getInstance().getPanel().getUpdateSlideAction()
                        .actionPerformed(e);
            }
        });


        slideList.getActionMap().put("CutSlideAction", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                PresentationPlugin.getInstance().getPanel().getCutSlideAction().actionPerformed(e);
            }
        });


        slideList.getActionMap().put("CopySlideAction", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                PresentationPlugin.getInstance().getPanel().getCopySlideAction()
                        .actionPerformed(e);
            }
        });


        slideList.getActionMap().put("PasteSlideAction", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                PresentationPlugin.getInstance().getPanel().getPasteSlideAction()
                        .actionPerformed(e);
            }
        });


        slideList.getActionMap().put("ShowInResultsAction", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                PresentationPlugin.getInstance().getPanel().getShowInResultsAction()
                        .actionPerformed(e);
            }
        });


        slideList.getActionMap().put("RemoveSlideAction", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                PresentationPlugin.getInstance().getPanel().getRemoveSlideAction()
                        .actionPerformed(e);
            }
        });
    }


    /**
     * Maps user actions to functions on the slideList table for shortcuts. An
     * InputMap stores key bindings between KeyStroke and actions keys(
     * {@link InputMap}).
     */
    @SuppressWarnings("deprecation")
    private void mapActionsOnShortcutKeys() {

        // Enter -> Edit slide
        slideList.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");

        // ctrl + x -> Cut slide - CTRL_MASK is deprecated, so have to turn off warnings
        slideList.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, true),
                "CutSlideAction");

        // ctrl + c -> Copy slide
        slideList.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, true),
                "CopySlideAction");

        // ctrl + v -> Paste slide
        slideList.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, true),
                "PasteSlideAction");

        // ctrl + F5 -> Update slide
        slideList.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_MASK, true),
                "UpdateSlideAction");

        // ctrl + r -> Show in results
        slideList.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, true),
                "ShowInResultsAction");

        // DELETE -> bind to Remove action
        slideList.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "RemoveSlideAction");
    }

    /**
     * Selects the slides provided from the slide list.
     * @param slides Slides which should be present highlighted in the slide list.
     */
    void selectSlides(Collection<Slide> slides){
        PresentationListModel model = this.getListModel();
        // The loop walks model indices and converts each one to a view row, so selection stays
        // correct when the table is sorted. An empty collection leaves nothing selected.
        int size = model.getRowCount();
        JTable table = this.getSlideList();
        // Clearing first makes the final selection exactly the given slides instead of adding to
        // the old one.
        table.clearSelection();
        int i, c;
        for(i = 0; i < size; i++){
            if(!slides.contains(model.getElementAt(i))){
                continue;
            }
            c = table.convertRowIndexToView(i);
            // Each addition fires selection events. The shared listener mirrors them into the
            // sorter lists.
            table.addRowSelectionInterval(c, c);
        }

        // Jump to the first selected slide.
        int selectedIndex = table.getSelectedRow();
        // getSelectedRow returns the lowest selected view row, so the slide nearest the top is
        // scrolled into view. It is -1 when nothing matched, and then no scrolling happens.
        if(selectedIndex >= 0){
            table.scrollRectToVisible(new Rectangle(table.getCellRect(selectedIndex, 0, true)));
        }
    }

    /**
     * Marks slides in the slide list.
     * @param slides Slides which should be present highlighted in the slide list.
     */
    void markSlides(Collection<Slide> slides){
        PresentationListModel model = this.getListModel();
        // The marked set is replaced, not merged, and listeners are notified afterwards.
        model.getMarkedSlides().clear();
        model.getMarkedSlides().addAll(slides);

        PresentationUtils.fireMarkingChanged(this);
    }

    private PresentationListModel getListModel() {
        if (listModel == null) {
            // The model is cached on first use. A model the panel creates later is not picked up.
            listModel = plugin.getPanel().getListModel();
        }
        return this.listModel;
    }

    private JScrollPane getSlideListScrollPane() {
        if (slideListScrollPane == null) {
            slideListScrollPane = Ui.createScrollPane(this.getSlideList(), -1, false);
            slideListScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            slideListScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
        return slideListScrollPane;
    }

    /**
     * Should be called when the model is closed.
     */
    public void modelClosed() {

        // Dropping the presentations leaves the list empty once the model is closed.
        this.getListModel().setPresentations(null);
        
    }
    
    public ProblemStateInterface[] getSelectedPsis() {
        // This relies on slideList and listModel already being set, which the constructor ensures.
        int selectedSlideCount = this.slideList.getSelectedRowCount();
        if (selectedSlideCount > 0) {
            ProblemStateInterface[] psiArray = new ProblemStateInterface[selectedSlideCount];
            int i = 0;
            for (int j : this.slideList.getSelectedRows()) {
                // Selected rows are view indices and must be converted before indexing the model.
                // The array keeps on-screen order.
                psiArray[i++] = this.listModel.getElementAt(slideList.convertRowIndexToModel(j));
            }
            return psiArray;
        }
        // This returns null, not an empty array, when nothing is selected.
        return null;
    }
}
