/*
 * Builds a modeless Swing search dialog that finds slides across the presentations the plugin's
 * panel reports as current, and steps through, selects or marks them in the issue list view. Each
 * search button calls actionPerformed, which calls getMatching to filter every slide through an
 * AND chain: modification period, due-date period, the values picked in six coordination tables,
 * and finally the text typed in the combo box. The coordination tables are filled by update() from
 * the current presentation only, in the constructor and whenever the mouse enters the dialog body;
 * updateTableValue rebuilds a table only when its values change, so the user's picks survive a
 * refresh. Panels are built lazily and cached in fields. The key listener remembers the last
 * button pressed, so ENTER in the search field repeats that search.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ui.SafDatePicker;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as its own ActionListener for the five buttons and the two limit checkboxes, so
 * actionPerformed tells them apart by comparing the event source by identity.
 */
final class PresentationSearchDialog
        extends OkCancelDialog
        implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Static, so it exists before any instance field initializer below calls plugin.getString for
     * button labels.
     */
    private static final PresentationPlugin plugin = PresentationPlugin.getInstance();
    
    /**
     * Each panel field stays null until its getter first builds it, and the getter returns the
     * cached panel after that.
     */
    private JPanel searchStringPanel = null;
    private JPanel searchInPanel = null;
    private JPanel slideModifierPanel = null;
    private JPanel modificationDatesPanel = null;
    private JPanel dueDateSearchPanel = null;
    
    // Search for
    private final JComboBox<String> searchTextComboBox = new JComboBox<>();
    
    // Coordination
    private final SafTable commentedByTable = new SafTable(new DefaultTableModel(0, 1));
    /**
     * Each table model starts with zero rows and one column, which holds one value per row;
     * update() fills the rows.
     */
    private final SafTable authorsTable = new SafTable(new DefaultTableModel(0, 1));
    private final SafTable responsibleTable = new SafTable(new DefaultTableModel(0, 1));
    private final SafTable statusTable = new SafTable(new DefaultTableModel(0, 1));
    private final SafTable stageTable = new SafTable(new DefaultTableModel(0, 1));
    private final SafTable labelTable = new SafTable(new DefaultTableModel(0, 1));
    
    // Slide modification date
    private final JCheckBox limitToPeriodCheckBox;
    /**
     * Default range is one month ago at the start of that day up to the end of tomorrow; the
     * pickers only take effect while limitToPeriodCheckBox is ticked.
     */
    private final SafDatePicker startModificationDate;
    private final SafDatePicker endModificationDate;
    
    private final JCheckBox limitToDueDateSearchCheckBox;
    private final SafDatePicker initialDueDate;
    private final SafDatePicker lastDueDate;
    
    // Search criteria
    private final JCheckBox topicIDCheckbox;
    private final JCheckBox trackingIDCheckbox;
    private final JCheckBox commentsCheckbox;
    private final JCheckBox locationCheckbox;
    private final JCheckBox titleCheckBox;
    private final JCheckBox descriptionCheckBox;
    
    // Buttons
    private final JButton previousButton = new JButton(plugin.getString("PresentationSearchDialog.Find_Previous"));
    private final JButton nextButton = new JButton(plugin.getString("PresentationSearchDialog.Find_Next"));
    private final JButton matchingButton = new JButton(plugin.getString("PresentationSearchDialog.Select_Matching"));
    private final JButton markMatchingButton = new JButton(plugin.getString("PresentationSearchDialog.Mark_Matching"));
    private final JButton closeButton = new JButton(plugin.getString("PresentationSearchDialog.Close"));
    
    /**
     * Must stay declared below nextButton: field initializers run in textual order, and the
     * listener's constructor passes nextButton to setFocusButton, which dereferences it.
     */
    private final SearchDialogKeyListener keyListener = new SearchDialogKeyListener();
    
    /**
     * Builds every widget, wires the listeners, lays out the dialog through initialize() and fills
     * the coordination tables before the dialog is shown.
     */
    PresentationSearchDialog()
    {
        super(plugin.getString("PresentationSearchDialog.Search"));
        // Modeless, so the user can keep working in the issue list while the dialog stays open.
        setModalityType(Dialog.ModalityType.MODELESS);
        searchTextComboBox.setEditable(true);
        searchTextComboBox.setSelectedItem("");
        // Removing the header leaves each table as a plain pick list, with the label above it
        // naming the column.
        commentedByTable.setTableHeader(null);
        authorsTable.setTableHeader(null);
        responsibleTable.setTableHeader(null);
        statusTable.setTableHeader(null);
        stageTable.setTableHeader(null);
        labelTable.setTableHeader(null);
        
        // checkboxes
        limitToPeriodCheckBox = new JCheckBox(plugin.getString("PresentationSearchDialog.LimitToPeriod"), false);
        // default values:
        Date date = new Date();
        // Example: with now at 15 March 10:00, firstDate becomes 15 February, then the start of
        // that day, and lastDate becomes 16 March at the end of the day.
        Date firstDate = addMonth(date, -1);
        
        firstDate = PresentationUtils.setTimeToBeginningOfDay(firstDate);
        startModificationDate = new SafDatePicker(firstDate);
        Date lastDate = addCalendarField(date, Calendar.DAY_OF_MONTH, 1);
        lastDate = PresentationUtils.setTimeToEndOfDay(lastDate);
        endModificationDate = new SafDatePicker(lastDate);
        
        limitToDueDateSearchCheckBox = new JCheckBox(plugin.getString("PresentationSearchDialog.LimitToDueDate"), false);
        // default values:
        firstDate = PresentationUtils.setTimeToBeginningOfDay(firstDate);
        // The due-date pickers get the same default window as the modification-date pickers.
        initialDueDate = new SafDatePicker(firstDate);
        lastDate = PresentationUtils.setTimeToEndOfDay(lastDate);
        lastDueDate = new SafDatePicker(lastDate);
        
        // Both limit checkboxes start unticked, so this leaves all four pickers non-editable until
        // the user ticks one.
        enableOrDisableDateFields();
        
        // datepickers
        startModificationDate.addActionListener(new ActionListener()
                {
                    // Keeps the modification range ordered: if a committed start lies after the
                    // end, the end moves to one month after the new start.
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Only a committed pick counts; other action commands from the picker are
                        // ignored.
                        if ("datePickerCommit".equals(e.getActionCommand()))
                        {
                            Date startDate = startModificationDate.getDate();
                            Date endDate = endModificationDate.getDate();
                            if (startDate != null && endDate != null && startDate.after(endDate))
                            {
                                endModificationDate.setDate(addMonth(startDate, 1));
                            }
                        }
                    }
                });
        
        endModificationDate.addActionListener(new ActionListener()
                {
                    // Mirror of the start listener: an end committed before the start pulls the
                    // start back to one month before the new end.
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        if ("datePickerCommit".equals(e.getActionCommand()))
                        {
                            Date startDate = startModificationDate.getDate();
                            Date endDate = endModificationDate.getDate();
                            if (endDate != null && startDate != null && endDate.before(
                                    startModificationDate.getDate()))
                            {
                                startModificationDate.setDate(addMonth(endDate, -1));
                            }
                        }
                    }
                });
        
        initialDueDate.addActionListener(new ActionListener()
                {
                    // Same ordering rule as the modification pickers, applied to the due-date
                    // range.
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        if ("datePickerCommit".equals(e.getActionCommand()))
                        {
                            Date initialDate = initialDueDate.getDate();
                            Date lastDate = lastDueDate.getDate();
                            if (initialDate != null && lastDate != null && initialDate.after(lastDate))
                            {
                                lastDueDate.setDate(addMonth(initialDate, 1));
                            }
                        }
                    }
                });
        
        lastDueDate.addActionListener(new ActionListener()
                {
                    // A last due date committed before the initial one pulls the initial date back
                    // to one month before it.
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        if ("datePickerCommit".equals(e.getActionCommand()))
                        {
                            Date lastDate = lastDueDate.getDate();
                            Date initialDate = initialDueDate.getDate();
                            if (lastDate != null && initialDate != null && lastDate.before(initialDate))
                            {
                                initialDueDate.setDate(addMonth(lastDate, -1));
                            }
                        }
                    }
                });
        
        previousButton.setToolTipText(plugin.getString("PresentationSearchDialog.Find_Previous.SHORT_DESCRIPTION"));
        nextButton.setToolTipText(plugin.getString("PresentationSearchDialog.Find_Next.SHORT_DESCRIPTION"));
        matchingButton
                .setToolTipText(plugin.getString("PresentationSearchDialog.Select_Matching.SHORT_DESCRIPTION"));
        markMatchingButton
                .setToolTipText(plugin.getString("PresentationSearchDialog.Mark_Matching.SHORT_DESCRIPTION"));
        closeButton.setToolTipText(plugin.getString("PresentationSearchDialog.Close.SHORT_DESCRIPTION"));
        
        startModificationDate.setToolTipText(plugin.getString("PresentationSearchDialog.Slide_Modification_Date.SHORT_DESCRIPTION"));
        endModificationDate.setToolTipText(plugin.getString("PresentationSearchDialog.Slide_Modification_Date.SHORT_DESCRIPTION"));
        
        // Creation of checkboxes
        
        topicIDCheckbox = new JCheckBox(plugin.getString("PresentationSearchDialog.Topic_Id"), true);
        // Topic id, tracking id, comments, title and description start ticked; only location
        // starts unticked.
        topicIDCheckbox.setToolTipText(plugin.getString("PresentationSearchDialog.Topic_Id.SHORT_DESCRIPTION"));
        
        trackingIDCheckbox = new JCheckBox(plugin.getString("PresentationSearchDialog.Tracking_Id"), true);
        trackingIDCheckbox.setToolTipText(plugin.getString("PresentationSearchDialog.Tracking_Id.SHORT_DESCRIPTION"));
        
        commentsCheckbox = new JCheckBox(plugin.getString("PresentationSearchDialog.Comments"), true);
        commentsCheckbox.setToolTipText(plugin.getString("PresentationSearchDialog.Comments.SHORT_DESCRIPTION"));
        
        locationCheckbox = new JCheckBox(plugin.getString("PresentationSearchDialog.Location"), false);
        locationCheckbox.setToolTipText(plugin.getString("PresentationSearchDialog.Location.SHORT_DESCRIPTION"));
        
        titleCheckBox = new JCheckBox(plugin.getString("PresentationSearchDialog.Title"), true);
        titleCheckBox.setToolTipText(plugin.getString("PresentationSearchDialog.Title.SHORT_DESCRIPTION"));
        
        descriptionCheckBox = new JCheckBox(plugin.getString("PresentationSearchDialog.Description"), true);
        descriptionCheckBox
                .setToolTipText(plugin.getString("PresentationSearchDialog.Description.SHORT_DESCRIPTION"));
        
        limitToPeriodCheckBox
                .setToolTipText(plugin.getString("PresentationSearchDialog.LimitToPeriod.SHORT_DESCRIPTION"));
        // The dialog itself handles the checkbox toggle, which in actionPerformed enables or
        // disables the matching pickers.
        limitToPeriodCheckBox.addActionListener(this);
        
        limitToDueDateSearchCheckBox
                .setToolTipText(plugin.getString("PresentationSearchDialog.LimitToDueDate.SHORT_DESCRIPTION"));
        limitToDueDateSearchCheckBox.addActionListener(this);
        
        // Runs only after every checkbox, picker and button above has been created.
        initialize();
        
        // Add button listeners
        previousButton.addActionListener(this);
        nextButton.addActionListener(this);
        matchingButton.addActionListener(this);
        markMatchingButton.addActionListener(this);
        closeButton.addActionListener(this);
        
        // Make tables read-only and set their tooltips
        commentedByTable.setEditable(false);
        
        // All six coordination tables share one tooltip text.
        String tooltip = plugin.getString("PresentationSearchDialog.Coordination.SHORT_DESCRIPTION");
        commentedByTable.setToolTipText(tooltip);
        
        authorsTable.setEditable(false);
        authorsTable.setToolTipText(tooltip);
        
        responsibleTable.setEditable(false);
        responsibleTable.setToolTipText(tooltip);
        
        statusTable.setEditable(false);
        statusTable.setToolTipText(tooltip);
        
        stageTable.setEditable(false);
        stageTable.setToolTipText(tooltip);
        
        labelTable.setEditable(false);
        labelTable.setToolTipText(tooltip);
        
        // Fill the tables and make the search field react to ENTER and ESCAPE
        update();
        // The listener goes on the editor component because typing in an editable combo box sends
        // key events to its editor, not to the combo box.
        searchTextComboBox.getEditor().getEditorComponent().addKeyListener(keyListener);
    }
    
    /**
     * Adds whole months through Calendar, so a day past the target month's end is clamped; for
     * example 31 January plus one month gives the last day of February.
     */
    private Date addMonth(Date date, int months)
    {
        return addCalendarField(date, Calendar.MONTH, months);
    }
    
    /**
     * Works on a fresh Calendar in the default time zone and returns a new Date, leaving the
     * argument untouched.
     */
    private Date addCalendarField(Date date, int calendarField, int amount)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        
        cal.add(calendarField, amount);
        
        return cal.getTime();
    }
    
    /**
     * Handles ENTER and ESCAPE in the search field; focusButton is the search button ENTER
     * repeats.
     */
    private final class SearchDialogKeyListener extends KeyAdapter
    {
        private JButton focusButton;
        
        private SearchDialogKeyListener()
        {
            setFocusButton(nextButton);
        }
        
        /**
         * ENTER with non-empty text moves that text to the top of the history and replays the last
         * button; ESCAPE hides the dialog either way.
         */
        @Override
        public void keyPressed(KeyEvent e)
        {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER)
            {
                // Reads the editor's current text, which can differ from the selected item while
                // the user is still typing.
                Object item = searchTextComboBox.getEditor().getItem();
                if (item != null)
                {
                    String text = item.toString();
                    if (!text.isEmpty())
                    {
                        // Dropping the blank entry and any older copy before inserting at index 0
                        // keeps the history free of duplicates and newest first.
                        searchTextComboBox.removeItem("");
                        searchTextComboBox.removeItem(text);
                        searchTextComboBox.insertItemAt(text, 0);
                        searchTextComboBox.setSelectedItem(text);
                        text = "*" + text + "*";
                        // The synthetic event's source is focusButton, so actionPerformed runs the
                        // same search as the button the user clicked last (Find Next at first).
                        actionPerformed(new ActionEvent(focusButton, 0, ""));
                    }
                }
            }
            if (keyCode == KeyEvent.VK_ESCAPE)
            {
                setVisible(false);
            }
        }
        
        /**
         * Marks the new button as selected and clears the mark on the previous one, so only one
         * search button shows as the ENTER default at a time.
         */
        private void setFocusButton(JButton button)
        {
            if (focusButton != null)
            {
                focusButton.setSelected(false);
            }
            focusButton = button;
            focusButton.setSelected(true);
            focusButton.setFocusPainted(false);
        }
    }
    
    /**
     * Attached to the root panel so the coordination tables pick up changes in the presentation
     * whenever the pointer moves back over the dialog.
     */
    private final class MouseEnteredMouseAdapter extends MouseAdapter
    {
        @Override
        public void mouseEntered(MouseEvent e)
        {
            update();
        }
    }
    
    /**
     * Converts a picker's date to epoch milliseconds; an empty picker yields an open bound,
     * Long.MAX_VALUE for the two end pickers and 0 for the two start pickers.
     */
    private final long getTimeForGivenDate(SafDatePicker datePicker)
    {
        Date date = datePicker.getDate();
        if (date != null)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.getTimeInMillis();
        }
        else
        {
            // Identity comparison picks out the end-of-range pickers so that an empty end field
            // matches every later time.
            if (datePicker == endModificationDate || datePicker == lastDueDate)
            {
                return Long.MAX_VALUE;
            }
            return 0L;
        }
    }
    
    /**
     * Close only hides the dialog; every other source runs getMatching first, even a limit
     * checkbox toggle, which also updates the search history.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object sourceButton = e.getSource();
        if (sourceButton == closeButton)
        {
            setVisible(false);
            return;
        }
        
        HashSet<Slide> matching = getMatching();
        Slide singleSelect = null;
        Slide firstMatching = null;
        
        // Search scope is every presentation in getCurrentPresentations, while the coordination
        // tables list values from getCurrentPresentation alone.
        Presentation[] presentations = plugin.getPanel().getCurrentPresentations();
        
        // Limit checkbox events are not search buttons, so they skip both information messages and
        // reach the else branch.
        boolean isAnySearchButtonPressed =
                sourceButton == previousButton || sourceButton == nextButton || sourceButton == matchingButton
                        || sourceButton == markMatchingButton;
        // Only the search buttons report an empty presentation list; the limit checkboxes go on.
        if (isAnySearchButtonPressed && presentations.length == 0)
        {
            // can happen if Find button is pressed when there are no presentations at all
            String errorMessage = plugin.getString("PresentationSearchDialog.NO_PRESENTATIONS_MESSAGE");
            String messageTitle = plugin.getString("PresentationSearchDialog.ERROR_TITLE");
            JOptionPane.showMessageDialog(this, errorMessage, messageTitle, JOptionPane.INFORMATION_MESSAGE);
        }
        else if (isAnySearchButtonPressed && matching.isEmpty())
        {
            // The search text is shown inside the message, so the user sees what found nothing.
            String text = searchTextComboBox.getSelectedItem().toString();
            String errorMessage = plugin.getString("PresentationSearchDialog.ERROR_MESSAGE", text);
            String messageTitle = plugin.getString("PresentationSearchDialog.ERROR_TITLE");
            JOptionPane.showMessageDialog(this, errorMessage, messageTitle, JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            // Only Find Previous and Find Next walk the slides; for Select Matching and Mark
            // Matching the loop does nothing.
            for (Presentation presentation : presentations)
            {
                if (sourceButton == previousButton || sourceButton == nextButton)
                {
                    // The slide selected in the panel is the reference point that the walk must
                    // pass before it can take a match.
                    Slide currentSlide = plugin.getPanel().getCurrentSlide();
                    int numberOfSlides = presentation.getSlides().size();
                    
                    // Next walks from index 0 upward and Previous from the last index downward, so
                    // one loop serves both directions.
                    int increment = (sourceButton == nextButton) ? 1 : -1;
                    int index = (sourceButton == nextButton) ? 0 : numberOfSlides - 1;
                    
                    // With no current slide the first match in walking order is taken at once.
                    boolean selectedFound = currentSlide == null;
                    
                    for (int i = 0; i < numberOfSlides; i++)
                    {
                        // firstMatching records the first hit in walking order and is the fallback
                        // used when no match follows the current slide.
                        Slide slide = presentation.getSlide(index);
                        if (matching.contains(slide))
                        {
                            if (firstMatching == null)
                            {
                                firstMatching = slide;
                            }
                            if (selectedFound)
                            {
                                singleSelect = slide;
                                break;
                            }
                        }
                        // The flag is raised only after the match check, so the current slide
                        // itself is never picked. Example: slides A, B, C, D, matches B and D,
                        // current C; Next picks D and Previous picks B.
                        selectedFound |= slide == currentSlide;
                        index += increment;
                    }
                }
                
            }
            
            if (sourceButton == matchingButton)
            {
                // Selects the whole matching set in the issue list view; the single-slide
                // selection below stays empty because the walk above did not run.
                plugin.getIssueListView().getIssueListViewPanel().selectSlides(matching);
            }
            
            if (sourceButton == markMatchingButton)
            {
                plugin.getIssueListView().getIssueListViewPanel().markSlides(matching);
            }
            
            // Wrap-around: with slides A to D, matches B and D and current D, Next passes D before
            // the flag rises, finds nothing after it, and falls back to B.
            if (singleSelect == null && firstMatching != null)
            {
                singleSelect = firstMatching;
            }
            
            // Selection is done through a one-element list so the same selectSlides call serves
            // both a single hit and the whole set.
            if (singleSelect != null)
            {
                ArrayList<Slide> slides = new ArrayList<>(1);
                slides.add(singleSelect);
                plugin.getIssueListView().getIssueListViewPanel().selectSlides(slides);
            }
            
            // A JCheckBox is not a JButton, so only button presses change the default that ENTER
            // repeats.
            if (sourceButton instanceof JButton)
            {
                keyListener.setFocusButton((JButton)sourceButton);
            }
            
            // The limit checkboxes only toggle picker editability; their earlier getMatching call
            // has no visible effect besides the history update.
            if (sourceButton == limitToPeriodCheckBox)
            {
                enableOrDisableDateFields();
            }
            
            if (sourceButton == limitToDueDateSearchCheckBox)
            {
                enableOrDisableDateFields();
            }
        }
    }
    
    /**
     * Each pair of pickers is editable exactly while its limit checkbox is ticked.
     */
    private void enableOrDisableDateFields()
    {
        startModificationDate.setEditable(limitToPeriodCheckBox.isSelected());
        endModificationDate.setEditable(limitToPeriodCheckBox.isSelected());
        
        initialDueDate.setEditable(limitToDueDateSearchCheckBox.isSelected());
        lastDueDate.setEditable(limitToDueDateSearchCheckBox.isSelected());
    }
    
    /**
     * Collects the first-column values of the selected rows; only String and Date values are kept,
     * so an empty set means nothing is picked and that filter is off.
     */
    private HashSet<Object> getSelected(SafTable table)
    {
        HashSet<Object> result = new HashSet<>();
        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++)
        {
            if (table.getValueAt(selectedRows[i], 0) instanceof String)
            {
                result.add(table.getValueAt(selectedRows[i], 0));
            }
            else if (table.getValueAt(selectedRows[i], 0) instanceof Date)
            {
                result.add(table.getValueAt(selectedRows[i], 0));
            }
        }
        return result;
    }
    
    /**
     * A slide survives only if it passes every active filter in order; within one coordination
     * table, matching any one of the picked values is enough.
     */
    private HashSet<Slide> getMatching()
    {
        Presentation[] presentations = PresentationPlugin.getInstance().getPanel().getCurrentPresentations();
        HashSet<Slide> result = new HashSet<>();
        
        // Slides from all current presentations are gathered into one collection before filtering.
        Collection<Slide> allSlides = new ArrayList<>();
        
        for (Presentation presentation : presentations)
        {
            allSlides.addAll(presentation.getSlides());
        }
        
        HashSet<Object> commentBySet = getSelected(commentedByTable);
        HashSet<Object> authorsSet = getSelected(authorsTable);
        HashSet<Object> responsibleSet = getSelected(responsibleTable);
        HashSet<Object> statusSet = getSelected(statusTable);
        HashSet<Object> stageSet = getSelected(stageTable);
        HashSet<Object> labelSet = getSelected(labelTable);
        
        // Updates the search history as the ENTER handler does, then builds the pattern for
        // Operators.MATCHES by putting '*' on both sides of the trimmed text; an empty box leaves
        // the lone '*', which turns the text filter off.
        String text = searchTextComboBox.getSelectedItem().toString().trim();
        if (text.length() > 0)
        {
            searchTextComboBox.removeItem("");
            searchTextComboBox.removeItem(text);
            searchTextComboBox.insertItemAt(text, 0);
            searchTextComboBox.setSelectedItem(text);
            text = '*' + text + '*';
        }
        else
        {
            text = "*";
        }
        
        // The four bounds are computed once per search rather than once per slide; an empty picker
        // gives an open bound.
        long startTime = getTimeForGivenDate(startModificationDate);
        long endTime = getTimeForGivenDate(endModificationDate);
        long initialDueDateAsTime = getTimeForGivenDate(initialDueDate);
        long endDueDateAsTime = getTimeForGivenDate(lastDueDate);
        
        // Slide id and tracking id are always read from the slide itself, while every other field
        // is read from psi.
        for (Slide slide : allSlides)
        {
            // Use the slide's underlying issue if one is set
            ProblemStateInterface psi = slide.getSource() != null ? slide.getSource() : slide;
            
            // Check if we search a period
            if (limitToPeriodCheckBox.isSelected() && (startModificationDate
                    .getDate() != null || endModificationDate.getDate() != null))
            {
                // The period filter runs only if its checkbox is ticked and at least one picker
                // holds a date; it passes when the coordination's modified date or any comment
                // time lies in the inclusive range.
                boolean found = false;
                IssueCoordination coordination = psi.getCoordination();
                long time = coordination.getModifiedDate().getTime();
                // Bounds are inclusive on both ends, so a time exactly equal to startTime or
                // endTime passes.
                if ((startTime <= time && time <= endTime) || startTime == time && time == endTime)
                {
                    found = true;
                }
                // A slide whose coordination date falls outside the range can still pass through
                // any comment on any viewpoint whose time is inside it.
                for (IssueViewpoint viewpoint : psi.getIssueViewpoints())
                {
                    for (Comment comment : viewpoint.getComments())
                    {
                        time = comment.getTime();
                        if ((startTime <= time && time <= endTime) || startTime == time && time == endTime)
                        {
                            found = true;
                            break;
                        }
                    }
                    if (found)
                    {
                        break;
                    }
                }
                // Slides that fail the period check are dropped before the cheaper set checks run.
                if (!found)
                {
                    continue;
                }
            }
            
            // Check if we search a due date period
            if (limitToDueDateSearchCheckBox.isSelected())
            {
                // Unlike the period filter, this one has no comment fallback, and a slide without
                // a due date is always excluded while the box is ticked.
                boolean isFound = false;
                IssueCoordination coord = psi.getCoordination();
                Date dueDate = coord.getDueDate();
                if (dueDate != null)
                {
                    long time = dueDate.getTime();
                    // Example: with the range 1 March 00:00 to 31 March at the end of the day, a
                    // due date of 31 March 23:00 passes and 1 April 00:00 does not.
                    if ((initialDueDateAsTime <= time && time <= endDueDateAsTime))
                    {
                        isFound = true;
                    }
                }
                if (!isFound)
                {
                    continue;
                }
            }
            
            // Check if we search authors
            if (!authorsSet.isEmpty() && !authorsSet.contains(psi.getCoordination().getAuthor()))
            {
                // An empty authors set means no author filter; otherwise the coordination's author
                // must be one of the picked names.
                continue;
            }
            
            // Check if we search in responsibilities list
            if (!responsibleSet.isEmpty())
            {
                // Passes if at least one of the slide's responsibilities was picked in the table.
                boolean foundOne = false;
                for (String responsible : psi.getCoordination().getResponsibilities())
                {
                    if (responsibleSet.contains(responsible))
                    {
                        foundOne = true;
                        break;
                    }
                }
                if (!foundOne)
                {
                    continue;
                }
            }
            
            // Check if searched labels are found from slide
            if (!labelSet.isEmpty())
            {
                // Same any-of rule as responsibilities, applied to the coordination's labels.
                boolean foundOne = false;
                for (String label : psi.getCoordination().getLabels())
                {
                    if (labelSet.contains(label))
                    {
                        foundOne = true;
                        break;
                    }
                }
                if (!foundOne)
                {
                    continue;
                }
            }
            
            // Check if there's comments
            if (!commentBySet.isEmpty())
            {
                // Passes if any comment on any of psi's viewpoints was written by a picked author;
                // both loops stop at the first hit.
                boolean foundOne = false;
                for (IssueViewpoint viewpoint : psi.getIssueViewpoints())
                {
                    for (Comment comment : viewpoint.getComments())
                    {
                        if (commentBySet.contains(comment.getAuthor()))
                        {
                            foundOne = true;
                            break;
                        }
                    }
                    if (foundOne)
                    {
                        break;
                    }
                }
                if (!foundOne)
                {
                    continue;
                }
            }
            
            // Check if we search using status or stage of slide
            if (!statusSet.isEmpty() && !statusSet.contains(psi.getCoordination().getResolution())
                    || !stageSet.isEmpty() && !stageSet.contains(psi.getCoordination().getStage()))
            {
                // The status table is compared with the coordination's resolution value; a slide
                // fails if either the status or the stage filter is active and does not contain
                // its value.
                continue;
            }
            
            // Check for text search conditions
            boolean textCheckEnabled = topicIDCheckbox.isSelected() || //
                    trackingIDCheckbox.isSelected() || //
                    commentsCheckbox.isSelected() || //
                    locationCheckbox.isSelected() || //
                    titleCheckBox.isSelected() || //
                    descriptionCheckBox.isSelected() || //
                    limitToPeriodCheckBox.isSelected() || //
                    limitToDueDateSearchCheckBox.isSelected();
            // The text check runs only with a real search text and at least one of the listed
            // boxes ticked; the two limit boxes also count here.
            IssueCoordination coordination = psi.getCoordination();
            if (!"*".equals(text) && textCheckEnabled)
            {
                // The text may match in any one field; each check method first tests its own
                // checkbox and returns false when it is unticked.
                if (!checkId(text, slide) && //
                        !checkTrackingId(text, slide) && //
                        !checkTitle(text, coordination) && //
                        !checkDescription(text, coordination) && //
                        !checkComment(text, psi) && //
                        !checkLocation(text, psi))
                {
                    continue;
                }
                result.add(slide);
                continue;
            }
            
            // With no search text, a slide that passed every other filter is kept.
            result.add(slide);
        }
        
        return result;
    }
    
    /**
     * Scans every comment of every viewpoint and stops at the first whose text matches; returns
     * false without scanning when the comments box is unticked.
     */
    private boolean checkComment(String text, ProblemStateInterface psi)
    {
        boolean isComment = false;
        boolean checkBoxSelected = commentsCheckbox.isSelected();
        if (checkBoxSelected)
        {
            for (IssueViewpoint viewpoint : psi.getIssueViewpoints())
            {
                for (Comment comment : viewpoint.getComments())
                {
                    // Remove newlines before matching
                    String commentText = comment.getText().trim();
                    // The regex "\\n" removes each newline character, so a pattern can match text
                    // that spans lines in the comment.
                    commentText = commentText.replaceAll("\\n", "");
                    isComment |= Operators.MATCHES.accept(commentText, text);
                    if (isComment)
                    {
                        break;
                    }
                }
                if (isComment)
                {
                    break;
                }
            }
        }
        return isComment;
    }
    
    private boolean checkDescription(String text, IssueCoordination coordination)
    {
        // The description is matched with newlines removed, like comment text, and only while the
        // description box is ticked.
        boolean isDescription = false;
        // Remove newlines before matching
        String description = coordination.getDescription().trim();
        description = description.replaceAll("\\n", "");
        isDescription = descriptionCheckBox.isSelected();
        isDescription = isDescription && Operators.MATCHES.accept(description, text);
        return isDescription;
    }
    
    private boolean checkTitle(String text, IssueCoordination coordination)
    {
        boolean isTitle = false;
        // Titles are only trimmed, not stripped of newlines, before matching.
        String title = coordination.getTitle().trim();
        isTitle = titleCheckBox.isSelected();
        isTitle = isTitle && Operators.MATCHES.accept(title, text);
        return isTitle;
    }
    
    private boolean checkLocation(String text, ProblemStateInterface psi)
    {
        // Also returns false for the lone '*' pattern, so location never matches when no text was
        // typed.
        if (locationCheckbox.isSelected() && !"*".equals(text))
        {
            // Remove newlines before matching
            String locationString = psi.getLocation().trim();
            
            // Newlines are removed so a multi-line location can still match a single-line pattern.
            locationString = locationString.replaceAll("\\n", "");
            
            return Operators.MATCHES.accept(locationString, text);
        }
        else
        {
            return false;
        }
    }
    
    private boolean checkTrackingId(String text, Slide slide)
    {
        // The tracking id with its prefix is the string matched, so a search can include the
        // prefix text.
        String trackingIdOfSlide = slide.getTrackingWithPrefix();
        boolean isTrackingID = trackingIDCheckbox.isSelected();
        isTrackingID = isTrackingID && Operators.MATCHES.accept(trackingIdOfSlide, text);
        return isTrackingID;
    }
    
    private boolean checkId(String text, Slide slide)
    {
        // The slide's guid in string form is matched as the topic id.
        String topicIdOfSlide = slide.getGuid().toString();
        boolean isTopicID = topicIDCheckbox.isSelected();
        isTopicID = isTopicID && Operators.MATCHES.accept(topicIdOfSlide, text);
        return isTopicID;
    }
    
    /**
     * Stacks five sections top to bottom in one column: search text, search-in checkboxes,
     * coordination tables, due-date range and modification-date range.
     */
    @Override
    protected JComponent getCustomComponent()
    {
        JPanel rootPanel = new JPanel(new GridBagLayout());
        // The first row gets no top inset; each row below it gets 10 pixels of top inset from the
        // change that follows.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        
        rootPanel.add(getSearchStringPanel(), gbc);
        gbc.gridy++;
        gbc.insets = new Insets(10, 0, 0, 0);
        rootPanel.add(getSearchInPanel(), gbc);
        gbc.gridy++;
        // The coordination tables and the due-date panel get vertical weight, so they take extra
        // height when the dialog grows; the final row gets none.
        gbc.weighty = 1.0;
        rootPanel.add(getSlideModifierPanel(), gbc);
        gbc.gridy++;
        gbc.weighty = 1.0;
        rootPanel.add(getDueDateSearchPanel(), gbc);
        gbc.gridy++;
        gbc.weighty = 0.0;
        rootPanel.add(getModificationDatesPanel(), gbc);
        
        // Hovering over the dialog body refreshes the coordination tables through update().
        rootPanel.addMouseListener(new MouseEnteredMouseAdapter());
        
        return rootPanel;
    }
    
    @Override
    protected Vector<JButton> getButtons()
    {
        // A new Vector is built on every call; the dialog is the action listener of all five
        // buttons, and actionPerformed tells them apart by identity.
        Vector<JButton> buttons = new Vector<>();
        
        buttons.add(previousButton);
        buttons.add(nextButton);
        buttons.add(matchingButton);
        buttons.add(markMatchingButton);
        buttons.add(closeButton);
        
        return buttons;
    }
    
    // BEGIN Panels for the dialog
    
    private JPanel getSearchStringPanel()
    {
        // Builds the label and the editable search combo box once, then returns the cached panel.
        if (searchStringPanel == null)
        {
            searchStringPanel = new JPanel(new GridBagLayout());
            
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0);
            searchStringPanel
                    .add(new JLabel(plugin.getString("PresentationSearchDialog.Search.LABEL_TEXT")), gbc);
            gbc.gridy++;
            
            // Sets a preferred width of 300 for the combo box so that short history entries do not
            // shrink the field.
            Ui.setPreferredWidth(searchTextComboBox, 300);
            searchStringPanel.add(searchTextComboBox, gbc);
            
            searchStringPanel.setBorder(BorderFactory
                    .createTitledBorder(plugin.getString("PresentationSearchDialog.Search")));
        }
        return searchStringPanel;
    }
    
    private JPanel getSearchInPanel()
    {
        if (searchInPanel == null)
        {
            searchInPanel = new JPanel(new GridBagLayout());
            
            // Places the six field checkboxes side by side in one row; NONE keeps each at its
            // natural size.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0);
            
            searchInPanel.add(topicIDCheckbox, gbc);
            gbc.gridx++;
            searchInPanel.add(trackingIDCheckbox, gbc);
            gbc.gridx++;
            searchInPanel.add(titleCheckBox, gbc);
            gbc.gridx++;
            searchInPanel.add(descriptionCheckBox, gbc);
            gbc.gridx++;
            searchInPanel.add(commentsCheckbox, gbc);
            gbc.gridx++;
            // Only the last checkbox gets a right inset, closing the row against the border.
            gbc.insets = new Insets(10, 10, 10, 10);
            searchInPanel.add(locationCheckbox, gbc);
            
            searchInPanel.setBorder(BorderFactory.createTitledBorder(plugin
                    .getString("PresentationSearchDialog.SearchIn")));
        }
        return searchInPanel;
    }
    
    /**
     * Skips null or blank strings and stores the trimmed value, so " Ann " and "Ann" become a
     * single sorted entry "Ann".
     */
    private static void checkAndAdd(TreeSet<String> result, String string)
    {
        if (string != null)
        {
            string = string.trim();
            if (string.length() > 0)
            {
                result.add(string);
            }
        }
    }
    
    /**
     * Collects each responsibility of every slide in the current presentation; an absent
     * presentation yields an empty set, which empties the table.
     */
    private static TreeSet<String> getAllResponsibles()
    {
        TreeSet<String> result = new TreeSet<>();
        
        Presentation presentation = PresentationPlugin.getInstance().getPanel().getCurrentPresentation();
        if (presentation != null)
        {
            for (Slide slide : presentation.getSlides())
            {
                for (String string : slide.getCoordination().getResponsibilities())
                {
                    checkAndAdd(result, string);
                }
            }
        }
        return result;
    }
    
    /**
     * One author per slide, taken from its coordination and normalised by checkAndAdd.
     */
    private static TreeSet<String> getAllAuthors()
    {
        TreeSet<String> result = new TreeSet<>();
        
        Presentation presentation = PresentationPlugin.getInstance().getPanel().getCurrentPresentation();
        if (presentation != null)
        {
            for (Slide slide : presentation.getSlides())
            {
                checkAndAdd(result, slide.getCoordination().getAuthor());
            }
        }
        return result;
    }
    
    /**
     * Reads the single issue viewpoint of each slide and skips slides that have none.
     */
    private static TreeSet<String> getCommentedBy()
    {
        TreeSet<String> result = new TreeSet<>();
        
        Presentation presentation = PresentationPlugin.getInstance().getPanel().getCurrentPresentation();
        if (presentation != null)
        {
            for (Slide slide : presentation.getSlides())
            {
                IssueViewpoint issueViewpoint = slide.getIssueViewpoint();
                if (issueViewpoint != null)
                {
                    for (Comment comment : issueViewpoint.getComments())
                    {
                        // The author is converted with toString, and empty names are skipped.
                        String author = comment.getAuthor().toString();
                        if (author.length() > 0)
                        {
                            checkAndAdd(result, author);
                            result.add(author);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Statuses come from each coordination's resolution and, unlike the other lists, are neither
     * trimmed nor filtered for blanks.
     */
    private static TreeSet<String> getStatusOfSlides()
    {
        TreeSet<String> result = new TreeSet<>();
        
        Presentation presentation = PresentationPlugin.getInstance().getPanel().getCurrentPresentation();
        
        if (presentation != null)
        {
            for (Slide slide : presentation.getSlides())
            {
                result.add(slide.getCoordination().getResolution());
            }
        }
        return result;
    }
    
    /**
     * Lays out the six coordination tables in one row, each under its own label, inside a titled
     * border with 10 pixels of padding.
     */
    private JPanel getSlideModifierPanel()
    {
        if (slideModifierPanel == null)
        {
            // GridLayout with one row; the six panels below become its columns.
            slideModifierPanel = new JPanel(new GridLayout(1, 4, 10, 0));
            
            // The due-date label built here is never placed in any panel below.
            JLabel commentedByLabel =
                    new JLabel(plugin.getString("PresentationSearchDialog.Coordination.CommentedBy"));
            commentedByLabel.setToolTipText(plugin
                    .getString("PresentationSearchDialog.Coordination.CommentedBy.SHORT_DESCRIPTION"));
            JLabel authorsLabel = new JLabel(plugin.getString("PresentationSearchDialog.Coordination.Author"));
            authorsLabel.setToolTipText(plugin
                    .getString("PresentationSearchDialog.Coordination.Author.SHORT_DESCRIPTION"));
            JLabel responsibilitiesLabel =
                    new JLabel(plugin.getString("PresentationSearchDialog.Coordination.Responsibles"));
            responsibilitiesLabel.setToolTipText(plugin
                    .getString("PresentationSearchDialog.Coordination.Responsibles.SHORT_DESCRIPTION"));
            JLabel statusLabel = new JLabel(plugin.getString("PresentationSearchDialog.Coordination.Status"));
            statusLabel.setToolTipText(plugin
                    .getString("PresentationSearchDialog.Coordination.Status.SHORT_DESCRIPTION"));
            JLabel stageLabel = new JLabel(plugin.getString("PresentationSearchDialog.Coordination.Stage"));
            stageLabel.setToolTipText(
                    plugin.getString("PresentationSearchDialog.Coordination.Stage.SHORT_DESCRIPTION"));
            JLabel dueDateLabel = new JLabel(plugin.getString("PresentationSearchDialog.Coordination.Due_Date"));
            dueDateLabel.setToolTipText(
                    plugin.getString("PresentationSearchDialog.Coordination.Due_Date.SHORT_DESCRIPTION"));
            
            JLabel labelLabel = new JLabel(plugin.getString("PresentationSearchDialog.Coordination.Label"));
            labelLabel
                    .setToolTipText(plugin.getString("PresentationSearchDialog.Coordination.Label.SHORT_DESCRIPTION"));
            
            // Each column is a label on top and a scroll pane below; the 5 passed to
            // Ui.createScrollPane is the same for all six tables.
            JPanel panel1 = new JPanel(new BorderLayout(0, 10));
            panel1.add(authorsLabel, BorderLayout.NORTH);
            panel1.add(Ui.createScrollPane(authorsTable, 5), BorderLayout.CENTER);
            
            JPanel panel2 = new JPanel(new BorderLayout(0, 10));
            panel2.add(commentedByLabel, BorderLayout.NORTH);
            panel2.add(Ui.createScrollPane(commentedByTable, 5), BorderLayout.CENTER);
            
            JPanel panel3 = new JPanel(new BorderLayout(0, 10));
            panel3.add(responsibilitiesLabel, BorderLayout.NORTH);
            panel3.add(Ui.createScrollPane(responsibleTable, 5), BorderLayout.CENTER);
            
            JPanel panel4 = new JPanel(new BorderLayout(0, 10));
            panel4.add(statusLabel, BorderLayout.NORTH);
            panel4.add(Ui.createScrollPane(statusTable, 5), BorderLayout.CENTER);
            
            JPanel panel5 = new JPanel(new BorderLayout(0, 10));
            panel5.add(stageLabel, BorderLayout.NORTH);
            panel5.add(Ui.createScrollPane(stageTable, 5), BorderLayout.CENTER);
            
            JPanel panel6 = new JPanel(new BorderLayout(0, 10));
            panel6.add(labelLabel, BorderLayout.NORTH);
            panel6.add(Ui.createScrollPane(labelTable, 5), BorderLayout.CENTER);
            
            // Column order on screen is authors, commented by, responsibles, status, stage,
            // labels.
            slideModifierPanel.add(panel1);
            slideModifierPanel.add(panel2);
            slideModifierPanel.add(panel3);
            slideModifierPanel.add(panel4);
            slideModifierPanel.add(panel5);
            slideModifierPanel.add(panel6);
            
            slideModifierPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(plugin.getString("PresentationSearchDialog.Coordination")),
                    BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        }
        return slideModifierPanel;
    }
    
    private JPanel getModificationDatesPanel()
    {
        // Row 0 holds the limit checkbox; row 1 holds the label, the start picker, the connecting
        // label and the end picker.
        if (modificationDatesPanel == null)
        {
            modificationDatesPanel = new JPanel(new GridBagLayout());
            
            // The first constructor use builds a new Insets, so the change to bottom at the next
            // step affects only this panel's constraints.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0);
            
            JLabel modifiedBetweenLabel = new JLabel(
                    plugin.getString("PresentationSearchDialog.Slide_Modification_Date.Modified_Between"));
            modifiedBetweenLabel.setToolTipText(
                    plugin.getString("PresentationSearchDialog.Slide_Modification_Date.SHORT_DESCRIPTION"));
            
            JLabel andLable =
                    new JLabel(plugin.getString("PresentationSearchDialog.Slide_Modification_Date.And"));
            andLable.setToolTipText(
                    plugin.getString("PresentationSearchDialog.Slide_Modification_Date.SHORT_DESCRIPTION"));
            
            modificationDatesPanel.add(limitToPeriodCheckBox, gbc);
            gbc.insets.bottom = 10;
            gbc.gridy++;
            
            modificationDatesPanel.add(modifiedBetweenLabel, gbc);
            
            gbc.gridx++;
            // Only the two pickers get horizontal weight, so they stretch while the labels keep
            // their width.
            gbc.weightx = 1.0;
            modificationDatesPanel.add(startModificationDate, gbc);
            
            gbc.gridx++;
            gbc.weightx = 0.0;
            modificationDatesPanel.add(andLable, gbc);
            
            gbc.gridx++;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(10, 10, 10, 10);
            modificationDatesPanel.add(endModificationDate, gbc);
            
            modificationDatesPanel.setBorder(BorderFactory.createTitledBorder(
                    plugin.getString("PresentationSearchDialog.Slide_Modification_Date")));
        }
        return modificationDatesPanel;
    }
    
    private JPanel getDueDateSearchPanel()
    {
        // Same layout as the modification-date panel; it reuses that panel's label texts for its
        // own range.
        if (dueDateSearchPanel == null)
        {
            dueDateSearchPanel = new JPanel(new GridBagLayout());
            
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0);
            
            JLabel modifiedBetweenLabel = new JLabel(
                    plugin.getString("PresentationSearchDialog.Slide_Modification_Date.Modified_Between"));
            JLabel andLabel =
                    new JLabel(plugin.getString("PresentationSearchDialog.Slide_Modification_Date.And"));
            
            dueDateSearchPanel.setBorder(BorderFactory
                    .createTitledBorder(plugin.getString("PresentationSearchDialog.DueDateSearchPanel.Title")));
            dueDateSearchPanel.setToolTipText(
                    plugin.getString("PresentationSearchDialog.DueDateSearchPanel.SHORT_DESCRIPTION"));
            // The limit checkbox sits alone in row 0; the range row goes below it.
            dueDateSearchPanel.add(limitToDueDateSearchCheckBox, gbc);
            gbc.insets.bottom = 10;
            
            gbc.gridy++;
            dueDateSearchPanel.add(modifiedBetweenLabel, gbc);
            
            gbc.gridx++;
            gbc.weightx = 1.0;
            dueDateSearchPanel.add(initialDueDate, gbc);
            
            gbc.gridx++;
            gbc.weightx = 0.0;
            dueDateSearchPanel.add(andLabel, gbc);
            
            gbc.gridx++;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(10, 10, 10, 10);
            dueDateSearchPanel.add(lastDueDate, gbc);
        }
        return dueDateSearchPanel;
    }
    
    // END Panels for the dialog
    
    void update()
    {
        // Recomputes all six value lists from the current presentation and pushes each into its
        // table; called at construction and whenever the mouse enters the dialog body.
        TreeSet<String> allResponsibles = getAllResponsibles();
        TreeSet<String> allAuthors = getAllAuthors();
        TreeSet<String> allCommentedBy = getCommentedBy();
        TreeSet<String> allStatuses = getStatusOfSlides();
        TreeSet<String> allStages = getAllStagesOfSlides();
        TreeSet<String> allLabels = getAllLabelsOfSlides();
        
        updateTableValue(authorsTable, allAuthors);
        updateTableValue(commentedByTable, allCommentedBy);
        updateTableValue(responsibleTable, allResponsibles);
        updateTableValue(statusTable, allStatuses);
        updateTableValue(stageTable, allStages);
        updateTableValue(labelTable, allLabels);
    }
    
    private TreeSet<String> getAllLabelsOfSlides()
    {
        TreeSet<String> result = new TreeSet<>();
        // An absent current presentation yields an empty set, which clears the labels table.
        Presentation currentPresentation = PresentationPlugin.getInstance().getPanel().getCurrentPresentation();
        if (currentPresentation == null)
        {
            return result;
        }
        Collection<Slide> slides = currentPresentation.getSlides();
        
        for (Slide slide : slides)
        {
            for (String label : slide.getCoordination().getLabels())
            {
                checkAndAdd(result, label);
            }
        }
        return result;
    }
    
    private TreeSet<String> getAllStagesOfSlides()
    {
        TreeSet<String> allStagesOfSlides = new TreeSet<>();
        Presentation currentPresentation = PresentationPlugin.getInstance().getPanel().getCurrentPresentation();
        if (currentPresentation == null)
        {
            return allStagesOfSlides;
        }
        
        Collection<Slide> slides = currentPresentation.getSlides();
        
        for (Slide slide : slides)
        {
            // Stages skip null and empty values but, unlike checkAndAdd, are not trimmed.
            String stage = slide.getCoordination().getStage();
            if (stage != null && stage.length() > 0)
            {
                allStagesOfSlides.add(stage);
            }
        }
        return allStagesOfSlides;
    }
    
    /**
     * Replaces a table's rows with the sorted values while keeping the user's picks. Example: rows
     * [A, B] with B picked and values {A, B, C}; the sizes differ, so the rows become A, B, C and
     * B is picked again.
     */
    private void updateTableValue(SafTable table, TreeSet<?> values)
    {
        DefaultTableModel tm = (DefaultTableModel)table.getModel();
        // containsCount is only counted when the sizes agree, so a size change always forces the
        // rebuild below.
        int containsCount = 0;
        // Checking if the values are the same, if values are the same, do not update table
        if (values.size() == tm.getRowCount())
        {
            // Equal size and every current row found in the new set means identical content, so
            // the table and its selection are left as they are.
            for (int row = 0; row < tm.getRowCount(); row++)
            {
                if (values.contains(table.getValueAt(row, 0)))
                {
                    containsCount++;
                }
            }
        }
        if (containsCount != tm.getRowCount() || values.size() != tm.getRowCount())
        {
            // Picked values are saved before the rows are removed, because removing rows drops the
            // selection.
            HashSet<String> selected = new HashSet<>();
            int[] selectedRows = table.getSelectedRows();
            for (int row : selectedRows)
            {
                selected.add((String)table.getValueAt(row, 0));
            }
            
            // Rows are removed one by one from the top until none are left.
            while (tm.getRowCount() > 0)
            {
                tm.removeRow(0);
            }
            
            for (Object value : values)
            {
                tm.addRow(new Object[] { value });
            }
            // The row index follows the TreeSet's sorted iteration, which is the same order the
            // rows were just added in.
            int row = 0;
            for (Object value : values)
            {
                if (selected.contains(value))
                {
                    // Each saved value that still exists is picked again; values that disappeared
                    // are dropped from the selection.
                    table.getSelectionModel().addSelectionInterval(row, row);
                }
                row++;
            }
        }
    }
    
    @Override
    public void setVisible(boolean visible)
    {
        // The superclass is shown first so the focus move below acts on a visible window.
        super.setVisible(visible);
        if (visible)
        {
            // Moves keyboard focus to the component after the search combo box in the focus order
            // each time the dialog becomes visible.
            searchTextComboBox.transferFocus();
        }
    }
}
