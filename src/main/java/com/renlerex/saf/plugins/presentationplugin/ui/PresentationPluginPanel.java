/*
 * Manages the presentation side of the issue views. It keeps a table of presentations and the
 * shared actions that navigate, edit, mark, copy, paste, import and export the slides of the
 * selected presentations. Selecting rows in the presentation table updates the current
 * presentation and calls updateSlideList. updateSlideList hands the selected presentations to the
 * list model and then calls slideSelectionHasChanged, which re-enables the actions and refreshes
 * the slide show toolbar, the component viewer and the status bar. The slide table itself belongs
 * to the issue list view and is only looked up here, while copied or cut slides are held in
 * slideTransferable until they are pasted. modelOpened fills the table and modelClosed empties it,
 * and each of them switches between the empty card and the normal card.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.bcf.BCFAgent;
import com.renlerex.bcf.interfaces.BCFVersion;
import com.renlerex.bcf.interfaces.IBCFXMLReportable;
import com.renlerex.bcf.interfaces.IProjectExtension;
import com.renlerex.bcf.interfaces.UnsupportedVersionException;
import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.ComponentProblemState;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.DummyViewpoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.PresentedIn;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.ui.ItemTableCellRenderer;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.ActionLabel;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.plugins.checkingplugin.BCFReporter;
import com.renlerex.saf.plugins.checkingplugin.BCFv2Reporter;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.checkingplugin.actions.ConvertToPresentationAction;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingPluginUI;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.actions.RunDataSourceWizardAction;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.AbstractHyperlinkMenu;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.BCFAccessor;
import com.renlerex.saf.plugins.presentationplugin.BCFImporter;
import com.renlerex.saf.plugins.presentationplugin.BCFProject;
import com.renlerex.saf.plugins.presentationplugin.BCFv2Importer;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.presentationplugin.IssueDetailsView;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationImportUtils;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationPluginStateChangedEvent;
import com.renlerex.saf.plugins.presentationplugin.PresentationPluginStateEventTypes;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.presentationplugin.wrappers.BCFObjectFactory;
import com.renlerex.saf.plugins.presentationplugin.wrappers.WProject;
import com.renlerex.saf.plugins.presentationplugin.wrappers.WProjectExtension;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presentation panel.
 * 
 */
public class PresentationPluginPanel extends ViewPanel implements HierarchyListener
{
    /**
     * Presentation Plugin Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger( PresentationPluginPanel.class );

    private static final long serialVersionUID = 1L;

    /**
     * Hyperlink submenu for the slide list. It works on the selected slides together with whatever
     * their sources resolve to, so a link can be attached to a slide, its checking problem or its
     * component in one step.
     */
    class SlideHyperlinkMenu extends AbstractHyperlinkMenu
    {
        private static final long serialVersionUID = 1L;


        SlideHyperlinkMenu()
        {
            super();
        }


        /**
         * getSelectedRow returns -1 when nothing is selected, so the menu counts as usable as soon
         * as at least one slide row is selected, whatever the number.
         */
        protected boolean isValidSelection()
        {
            return getSlideList().getSelectedRow() >= 0;
        }


        /**
         * Adds each selected slide and, right after it, the item its source stands for, keeping
         * the selection order. For example, if two slides are selected and only the first has a
         * Problem as its source, the result is [slide1, problem1, slide2]. A slide with no source
         * adds only itself.
         */
        protected Collection<Item> getSelectedItems()
        {
            Slide[] slides = getCurrentSlides();
            ArrayList<Item> list = new ArrayList<Item>();
            for( Slide slide : slides )
            {
                list.add( slide );
                ProblemStateInterface psi = slide.getSource();
                if( psi != null )
                {
                    // Only three source kinds add an item. A ComponentProblemState adds its
                    // component only when that component is also an Item, and any other kind of
                    // source adds nothing beyond the slide.
                    if( psi instanceof Problem )
                        list.add( (Problem)psi );
                    else if( psi instanceof ProblemCategory )
                        list.add( (ProblemCategory)psi );
                    else if( psi instanceof ComponentProblemState )
                    {
                        IComponent component = ( (ComponentProblemState)psi ).getComponent();
                        if( component instanceof Item )
                            list.add( (Item)component );
                    }
                }
            }
            return list;
        }


        /**
         * Hands back fixedFilterList as it is, so every call gets the same collection.
         */
        protected Collection<HyperlinkFilter<Item>> getSelectedFilters()
        {
            return fixedFilterList;
        }

    }


    /**
     * Background given to selected rows by PresentationTableCellRenderer, with black text on top
     * of it. The field is static and not final, so it is shared by every panel and could be
     * changed for all of them at once.
     */
    static Color LIGHT_BLUE_COLOR = new Color( 165, 210, 255 );

    // #-----------------------------------------------------------------------------------------------------------------------

    private final FirstSlideAction firstSlideAction = new FirstSlideAction();
    /**
     * The slide navigation actions disable themselves in their constructors. slideOrderHasChanged
     * enables them only once a slide table selection exists that lets them move somewhere.
     */
    private final PreviousSlideAction previousSlideAction = new PreviousSlideAction();
    private final NextSlideAction nextSlideAction = new NextSlideAction();
    private final PreviousViewPointAction previousViewPointAction = new PreviousViewPointAction();
    private final NextViewpointAction nextViewPointAction = new NextViewpointAction();

    private final LastSlideAction lastSlideAction = new LastSlideAction();
    /**
     * One class serves two actions. The flag picks the resource key and whether selected rows get
     * marked or unmarked, and checkEnabled enables each one only when the selection holds a slide
     * in the opposite state.
     */
    private final MarkSlidesAction markSlidesAction = new MarkSlidesAction( true );
    private final MarkSlidesAction unmarkSlidesAction = new MarkSlidesAction( false );
    private final AddSlideAction addSlideAction = new AddSlideAction();
    private final RemoveSlideAction removeSlideAction = new RemoveSlideAction();
    /**
     * Both instances share editSlide. The true instance attaches a newly captured viewpoint to the
     * slide's source problem, while the false instance only opens the details view and answers the
     * Enter key.
     */
    private final EditSlideAction addViewpointAction = new EditSlideAction( true );
    private final EditSlideAction editSlideAction = new EditSlideAction( false );
    /**
     * Copy and cut both replace slideTransferable with the current selection. They differ only in
     * the cut flag that PasteSlideAction reads later.
     */
    private final CopyOrCutSlideAction copySlideAction = new CopyOrCutSlideAction( false );
    private final CopyOrCutSlideAction cutSlideAction = new CopyOrCutSlideAction( true );
    private final PasteSlideAction pasteSlideAction = new PasteSlideAction();
    /**
     * These two actions appear only in the presentation popup. showPopup enables them depending on
     * the presentation under the mouse pointer.
     */
    private final UpdatePresentationFromBCFAction updatePresentationFromBCFAction = new UpdatePresentationFromBCFAction();
    private final UpdatePresentationFromResultsAction updatePresentationFromResultsAction = new UpdatePresentationFromResultsAction();
    private final SearchPresentationAction searchPresentationAction = new SearchPresentationAction();
    private final ShowInResultsAction showInResultsAction = new ShowInResultsAction();

    private final ImportBCFAction importBCFAction = new ImportBCFAction();
    /**
     * The field has the base wizard type, but the instance is ImportExcelAction, whose
     * performAction fills the requirement map before running the wizard.
     */
    private final RunDataSourceWizardAction importExcelAction = new ImportExcelAction();

    private final RenamePresentationAction renamePresentationAction = new RenamePresentationAction();
    private final ChangePrefixAction changePrefixAction = new ChangePrefixAction();
    private final UpdateSlideAction updateSlideAction = new UpdateSlideAction();

    /**
     * Returned by getHyperlinkMenu. The slide list popup builds and adds its own
     * SlideHyperlinkMenu instead of using this one.
     */
    private final SlideHyperlinkMenu hyperlinkMenu = new SlideHyperlinkMenu();

    /**
     * Panel-internal clipboard for copied or cut slides, separate from the system clipboard. It
     * stays null until the first copy or cut and is read by PasteSlideAction and by
     * slideOrderHasChanged to decide whether paste is enabled.
     */
    private SlideTransferable slideTransferable = null;

    /**
     * The increment is the union of components visible in the active viewpoints of the selected
     * slides. Set, add and remove therefore act on what those slides show, not on the slides
     * themselves.
     */
    private final SetToSelectionAction setToSelectionAction = new SetToSelectionAction( 1 )
    {
        private static final long serialVersionUID = 1L;


        public Collection getIncrement()
        {
            return getSlideVisibleComponents();
        }

    };

    /**
     * Same increment as setToSelectionAction, added to the current selection instead of replacing
     * it.
     */
    private final AddToSelectionAction addToSelectionAction = new AddToSelectionAction( 1 )
    {
        private static final long serialVersionUID = 1L;


        public Collection getIncrement()
        {
            return getSlideVisibleComponents();
        }

    };

    /**
     * Same increment again, removed from the current selection.
     */
    private final RemoveFromSelectionAction removeFromSelectionAction = new RemoveFromSelectionAction( 1 )
    {
        private static final long serialVersionUID = 1L;


        public Collection getIncrement()
        {
            return getSlideVisibleComponents();
        }

    };

    /**
     * Created on demand by getSlideShowControls. clearSlideShowControls and
     * updateStatusBarIndicators read the field directly, so it can be null before the first
     * getSlideShowControls call.
     */
    private PresentationControlToolBar controlToolBar = null;
    private SafTable presentationList = null;
    private PresentationListModel listModel = null;
    private PresentationTableModel presentationTableModel = null;
    /**
     * Not created here. On first use it is fetched from the issue list view panel and cached, so
     * the presentation panel and that view share one table and its selection.
     */
    private IssueListTable slideList = null;
    private SafPopupMenu slideListPopup = null;
    private SafPopupMenu presentationPopup = null;
    private JPanel presentationPanel = null;

    private final Icon presentationIcon = Icons.getIcon( "/icons/presentation/presentation_item_16x16.png" );

    /**
     * Card names for addCard and showCard. updateCard shows the empty card whenever the
     * presentation table has no rows.
     */
    private static final String NORMAL_CARD = "NORMAL_CARD";
    private static final String EMPTY_CARD = "EMPTY_CARD";
    private JPanel normalPanel = null;

    /**
     * Preferences key holding the absolute path of the folder last used for a BCF import or
     * export.
     */
    private static final String LAST_BCF_FOLDER_KEY = "last-bcf-folder";


    // #-------------------------------------------------------------------------------------------------------------------------

    public PresentationPluginPanel( IView view )
    {
        // The empty card is registered before the normal card. The hierarchy listener is added
        // last, so hierarchyChanged can refresh the toolbar text and the status bar when the panel
        // is shown or hidden.
        super( view );
        addCard( getEmptyPanel(), EMPTY_CARD );
        addCard( getNormalPanel(), NORMAL_CARD );
        addHierarchyListener( this );
    }


    /**
     * Called after every change to the presentation table (add, remove, model opened or closed),
     * so the empty card with its new-presentation link appears exactly when no presentation is
     * listed.
     */
    private void updateCard()
    {
        if( getPresentationList().getModel().getRowCount() == 0 )
            showCard( EMPTY_CARD );
        else
            showCard( NORMAL_CARD );
    }


    /**
     * The normal card is simply the scroll-pane panel around the presentation table, built on the
     * first call.
     */
    private JPanel getNormalPanel()
    {
        if( normalPanel == null )
            normalPanel = getPresentationPanel();
        return normalPanel;
    }


    /**
     * The empty card holds one clickable label that runs the plugin's new-presentation action, so
     * a user with no presentations can create one from here.
     */
    protected JPanel createEmptyPanel()
    {
        Action action = PresentationPlugin.getInstance().getNewPresentationAction();
        return ActionLabel.createActionLabelPanel( action );
    }


    // #-------------------------------------------------------------------------------------------------------------------------

    public PresentationControlToolBar getSlideShowControls()
    {
        // The toolbar is created once and reused. slideSelectionHasChanged and
        // setSlideShowControlText update the same instance on every selection change.
        if( controlToolBar == null )
        {
            controlToolBar = new PresentationControlToolBar();
        }
        return controlToolBar;
    }


    /**
     * Only hides the toolbar and keeps the instance. It reads the field directly, so
     * getSlideShowControls must have created the toolbar first; otherwise a NullPointerException
     * is thrown.
     */
    public void clearSlideShowControls()
    {
        controlToolBar.setVisible( false );
    }


    // #-------------------------------------------------------------------------------------------------------------------------

    SlideHyperlinkMenu getHyperlinkMenu()
    {
        return hyperlinkMenu;
    }


    /**
     * These package-level getters hand out the panel's single action instances, so toolbars and
     * menus built elsewhere share their enabled state with this panel.
     */
    Action getFirstSlideAction()
    {
        return firstSlideAction;
    }


    Action getPreviousSlideAction()
    {
        return previousSlideAction;
    }


    Action getNextSlideAction()
    {
        return nextSlideAction;
    }


    Action getLastSlideAction()
    {
        return lastSlideAction;
    }


    EditSlideAction getEditSlideAction()
    {
        return editSlideAction;
    }


    Action getPreviousViewPointAction()
    {
        return previousViewPointAction;
    }


    Action getNextViewPointAction()
    {
        return nextViewPointAction;
    }


    public MarkSlidesAction getMarkSlidesAction()
    {
        return markSlidesAction;
    }


    public MarkSlidesAction getUnmarkSlidesAction()
    {
        return unmarkSlidesAction;
    }


    public Action getAddSlideAction()
    {
        return addSlideAction;
    }


    public UpdateSlideAction getUpdateSlideAction()
    {
        return updateSlideAction;
    }


    public RemoveSlideAction getRemoveSlideAction()
    {
        return removeSlideAction;
    }


    public CopyOrCutSlideAction getCopySlideAction()
    {
        return copySlideAction;
    }


    public CopyOrCutSlideAction getCutSlideAction()
    {
        return cutSlideAction;
    }


    public PasteSlideAction getPasteSlideAction()
    {
        return pasteSlideAction;
    }


    /**
     * Returns the SearchPresentationAction.
     * 
     * @return the SearchPresentationAction.
     */
    public SearchPresentationAction getSearchPresentationAction()
    {
        return searchPresentationAction;
    }


    /**
     * Returns the ShowInResultsAction.
     * 
     * @return the ShowInResultsAction.
     */
    public ShowInResultsAction getShowInResultsAction()
    {
        return showInResultsAction;
    }


    /**
     * Reacts to every plugin event the same way, whatever its type. Adding slides is allowed
     * whenever at least one presentation exists in the model, independent of which row is selected
     * in the table.
     */
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {
        addSlideAction.setEnabled( PresentationUtils.getAllPresentations().length > 0 );
    }


    // #-------------------------------------------------------------------------------------------------------------------------

    class PresentationTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        /**
         * Rows are kept sorted by presentation name after every insert. currentPresentation is
         * tracked separately from the JTable selection, because several rows may be selected while
         * only one is current.
         */
        private final ArrayList<Presentation> list = new ArrayList<Presentation>();
        private Presentation currentPresentation = null;


        /**
         * Appends, re-sorts the whole list, then reports rows 0 through the last one as inserted,
         * because sorting can move existing rows. For example, adding "B" to [A, C] gives [A, B,
         * C] and fires an insertion for rows 0 to 2.
         */
        public void addElement( Presentation p )
        {
            list.add( p );
            Collections.sort( list, getPresentationByTitle() );
            int index = list.size() - 1;
            fireTableRowsInserted( 0, index );
        }


        /**
         * List.remove drops only the first equal entry and does nothing when the presentation is
         * absent. The full data-changed event then makes the table reread every row.
         */
        public void removeElement( Presentation p )
        {
            list.remove( p );
            fireTableDataChanged();
        }


        public int getRowCount()
        {
            return list.size();
        }


        /**
         * Column 0 holds the presentation and column 1 the synchronize icon. getValueAt has a
         * value only for column 0, so the renderer for column 1 looks up the presentation of the
         * same row.
         */
        public int getColumnCount()
        {
            return 2;
        }


        /**
         * Rows outside 0 to size-1 and every column other than 0 return null. For example,
         * getValueAt(-1, 0) is null, which showPopup relies on when the click hits no row.
         */
        public Object getValueAt( int rowIndex, int columnIndex )
        {
            if( columnIndex == 0 && rowIndex > -1 && rowIndex < list.size() )
                return list.get( rowIndex );
            return null;
        }


        /**
         * The column classes select the renderers registered in getPresentationList:
         * Presentation.class for the name column and Icon.class for the synchronize column. Both
         * are PresentationTableCellRenderer instances.
         */
        public Class<?> getColumnClass( int columnIndex )
        {
            switch( columnIndex )
            {
                case 0:
                    return Presentation.class;

                case 1:
                    return Icon.class;

                default:
                    return Object.class;
            }
        }


        public void removeAllElements()
        {
            list.clear();
            fireTableDataChanged();
        }


        /**
         * Returns -1 for an unknown presentation. Callers either clamp it with Math.max or pass it
         * to isRowSelected, which is false for -1.
         */
        public int getIndex( Presentation p )
        {
            return list.indexOf( p );
        }


        /**
         * Repaints the table right away because the renderer draws the current presentation in the
         * selection colours even when its row is not selected.
         */
        public void setCurrentPresentation( Presentation p )
        {
            currentPresentation = p;
            getPresentationList().repaint();
        }


        public Presentation getCurrentPresentation()
        {
            return currentPresentation;
        }

    }


    /**
     * Created on first use and shared by the table, the renderer and every helper that asks for
     * the current presentation.
     */
    public PresentationTableModel getPresentationTableModel()
    {
        if( presentationTableModel == null )
            presentationTableModel = new PresentationTableModel();
        return presentationTableModel;
    }


    /**
     * Builds a new comparator on each call. It orders presentations by String.compareTo on their
     * names, which is case-sensitive: "Zeta" comes before "alpha" because uppercase letters have
     * lower code points.
     */
    public Comparator<Presentation> getPresentationByTitle()
    {
        Comparator comp = new Comparator<Presentation>()
        {

            public int compare( Presentation p1, Presentation p2 )
            {
                return p1.getName().compareTo( p2.getName() );
            }

        };
        return comp;
    }

    // #-------------------------------------------------------------------------------------------------------------------------

    class PresentationTableCellRenderer extends ItemTableCellRenderer
    {
        /**
         * One renderer instance per column. The synchronize icon and tooltip are read from the BCF
         * accessor once and then reused for every row.
         */
        private static final long serialVersionUID = 1L;
        private boolean synchLoaded = false;
        private Icon synchIcon = null;
        private String synchTooltip = null;


        /**
         * Loads at most once per renderer. synchLoaded is set even when the accessor has no
         * synchronize action, so the icon and tooltip then stay null for the life of the renderer.
         */
        private void loadSynchIconAndTooltip( BCFAccessor bcf )
        {
            if( !synchLoaded && bcf != null )
            {
                Action action = bcf.getSynchronizeAction();
                if( action != null )
                {
                    synchIcon = (Icon)action.getValue( Action.SMALL_ICON );
                    synchTooltip = (String)action.getValue( Action.SHORT_DESCRIPTION );
                }
                synchLoaded = true;
            }
        }


        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
         * boolean, boolean, int, int)
         */
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            // The base renderer is reused for every cell. Icon, text and tooltip are cleared
            // first, so a cell that sets none of them does not show the values of the cell painted
            // before it.
            Component c = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

            setIcon( null );
            setText( null );
            setToolTipText( null );

            // The order of the two colour blocks matters. A selected row turns light blue, but the
            // current presentation's row is then repainted with the table's own selection colours,
            // so it stands out from the other selected rows.
            if( isSelected )
            {
                c.setBackground( LIGHT_BLUE_COLOR );
                c.setForeground( Color.BLACK );
            }

            if( getPresentationTableModel().getValueAt( row, 0 ).equals( getPresentationTableModel().getCurrentPresentation() ) )
            {
                c.setForeground( table.getSelectionForeground() );
                c.setBackground( table.getSelectionBackground() );
            }

            // Shows the name followed by the slide count, HTML-escaped before display. For
            // example, a presentation named "Review" with 12 slides is shown as "Review (12)".
            if( column == 0 )
            {
                if( value instanceof Presentation )
                {
                    Presentation presentation = (Presentation)value;
                    int slideCount = presentation.getSlides().size();
                    String text = StringUtils.getHtmlEscapedString( presentation.toString() + " (" + slideCount + ")", true );
                    setIcon( presentationIcon );
                    setText( text );
                }
            }
            else if( column == 1 )
            {
                // Shows the synchronize icon only when a BCF accessor exists and the row really
                // holds a presentation. Otherwise the cell stays blank after the reset above.
                BCFAccessor bcf = PresentationPlugin.getInstance().getBCFAccessor();
                Object presentationValue = table.getValueAt( row, 0 );
                if( bcf != null && presentationValue instanceof Presentation )
                {
                    loadSynchIconAndTooltip( bcf );
                    setIcon( synchIcon );
                    setToolTipText( synchTooltip );
                }
            }
            return c;
        }

    }


    /**
     * Handles clicks on the presentation table. A single left click on the icon column runs the
     * BCF synchronize action, and the inherited popup handling calls showPopup.
     */
    private final class PresentationMouseListener extends PopupMenuListener
    {
        public void mouseClicked( MouseEvent e )
        {
            super.mouseClicked( e );
            // The click has to be a single left click on the presentation table itself.
            // super.mouseClicked runs first, so the inherited popup handling still sees the event.
            if( SwingUtilities.isLeftMouseButton( e ) && e.getClickCount() == 1 && e.getSource() == getPresentationList() )
            {
                if( getPresentationList().columnAtPoint( e.getPoint() ) == 1 )
                {
                    BCFAccessor bcfAccessor = PresentationPlugin.getInstance().getBCFAccessor();
                    int row = getPresentationList().rowAtPoint( e.getPoint() );
                    Presentation presentation = (Presentation)getPresentationTableModel().getValueAt( row, 0 );
                    // The synchronize action is called with a null event and without being told
                    // which row was clicked. The row only has to hold a presentation for the
                    // action to run.
                    if( bcfAccessor != null && presentation != null )
                    {
                        Action action = bcfAccessor.getSynchronizeAction();
                        if( action != null )
                        {
                            action.actionPerformed( null );
                        }
                    }
                }
            }
        }


        @Override
        public void showPopup( MouseEvent event )
        {
            // A right click makes the presentation under the pointer current, or clears the
            // current one when no row is hit, because getValueAt returns null for row -1. The
            // actions are then enabled from that presentation.
            int row = getPresentationList().rowAtPoint( event.getPoint() );
            Presentation currentPresentation = (Presentation)getPresentationTableModel().getValueAt( row, 0 );
            getPresentationTableModel().setCurrentPresentation( currentPresentation );
            boolean hasCurrent = currentPresentation != null;
            renamePresentationAction.setEnabled( hasCurrent );
            changePrefixAction.setEnabled( hasCurrent );
            PresentationPlugin plugin = PresentationPlugin.getInstance();
            plugin.getRemovePresentationAction().setEnabled( hasCurrent );
            updatePresentationFromBCFAction.setEnabled( hasCurrent );
            // Updating from results also needs the presentation to have PresentedIn relations,
            // meaning checking rule sets already linked to it. Searching needs at least one slide.
            updatePresentationFromResultsAction.setEnabled( hasCurrent && !currentPresentation.getRelated( PresentedIn.class, false ).isEmpty() );
            searchPresentationAction.setEnabled( currentPresentation != null && !currentPresentation.getSlides().isEmpty() );
            BCFAccessor bcfAccessor = PresentationPlugin.getInstance().getBCFAccessor();
            if( bcfAccessor != null )
            {
                Action action = bcfAccessor.getSynchronizeAction();
                if( action != null )
                {
                    action.setEnabled( hasCurrent );
                }
            }
            getPresentationPopup().show( (Component)event.getSource(), event.getX(), event.getY() );
        }
    }


    /**
     * Built once: a SafTable on the shared table model with no header and no grid, two renderers,
     * a selection listener that drives the slide list, the popup mouse listener and the search key
     * binding.
     */
    public JTable getPresentationList()
    {
        if( presentationList == null )
        {
            presentationList = new SafTable( getPresentationTableModel() )
            {
                private static final long serialVersionUID = 1L;


                // Sets the current presentation before the table changes its selection, so the
                // selection listener that fires during super.changeSelection already sees the new
                // current presentation.
                @Override
                public void changeSelection( int rowIndex, int columnIndex, boolean toggle, boolean extend )
                {
                    getPresentationTableModel().setCurrentPresentation( (Presentation)getPresentationTableModel().getValueAt( rowIndex, 0 ) );
                    super.changeSelection( rowIndex, columnIndex, toggle, extend );
                }
            };
            presentationList.setTableHeader( null );
            presentationList.setShowGrid( false, false );
            String text = PresentationPlugin.getInstance().getResources().getString( "PresentationComboBox.ToolTip" );
            presentationList.setToolTipText( text );
            presentationList.setDefaultRenderer( Presentation.class, new PresentationTableCellRenderer() );
            presentationList.setDefaultRenderer( Icon.class, new PresentationTableCellRenderer() );
            presentationList.getSelectionModel().addListSelectionListener( new ListSelectionListener()
            {
                public void valueChanged( ListSelectionEvent e )
                {
                    // Ignores intermediate events during a drag. The first and last indices give
                    // the range of rows that changed, not what is selected. When exactly one row
                    // changed it becomes current; for a jump from row 0 to row 2 the range is 0 to
                    // 2 and changeSelection has already set the current presentation.
                    if( !e.getValueIsAdjusting() )
                    {
                        if( e.getFirstIndex() == e.getLastIndex() )
                        {
                            getPresentationTableModel().setCurrentPresentation( (Presentation)getPresentationTableModel().getValueAt( e.getFirstIndex(), 0 ) );
                        }
                        // Rebuilds the slide list from all selected presentations. Search is then
                        // enabled only if that list has rows, and adding slides only if the
                        // current presentation's row is among the selected rows.
                        updateSlideList();
                        searchPresentationAction.setEnabled( getSlideList().getRowCount() > 0 );
                        boolean currentPresentationSelected = presentationList.isRowSelected( getPresentationTableModel().getIndex( getCurrentPresentation() ) );
                        addSlideAction.setEnabled( currentPresentationSelected );
                    }
                }

            } );
            // Keeps the icon column narrow, at 20 pixels, so the name column gets the rest of the
            // width.
            presentationList.setColumnWidth( 1, 20, true );
            presentationList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
            presentationList.addMouseListener( new PresentationMouseListener() );
            // The table's own "find" binding is removed so that Ctrl+F reaches
            // SearchPresentationAction while the table has focus.
            presentationList.getActionMap().remove( "find" );
            Ui.mapAction( presentationList, getSearchPresentationAction(), JComponent.WHEN_FOCUSED );
        }
        return presentationList;
    }


    /**
     * Wraps the presentation table in a scroll pane and serves as the normal card.
     */
    private JPanel getPresentationPanel()
    {
        if( presentationPanel == null )
        {
            presentationPanel = new JPanel( new BorderLayout() );
            presentationPanel.add( Ui.createScrollPane( getPresentationList(), -1, false ), BorderLayout.CENTER );
        }
        return presentationPanel;
    }


    /**
     * Opens the details view for the single selected slide without adding a viewpoint. Nothing is
     * edited when zero or several slides are selected, because getCurrentSlide is then null.
     */
    void showSlideEditDialog( boolean selectCoordination )
    {
        editSlideAction.editSlide( getCurrentSlide(), false, selectCoordination );
    }


    // #-------------------------------------------------------------------------------------------------------------------------

    public IssueListTable getSlideList()
    {
        // The slide table is owned by the issue list view. Looking it up lazily means this panel
        // can be built before that view's table is asked for.
        if( slideList == null )
            slideList = PresentationPlugin.getInstance().getIssueListView().getIssueListViewPanel().getSlideList();
        return slideList;
    }


    /**
     * Not cached: each call goes through the plugin to the sorter view's panel. Paste and add use
     * it to find the slide the user picked in the sorter lists.
     */
    public IssueSorterListsPanel getIssueSorterListPanel()
    {
        return PresentationPlugin.getInstance().getIssueSorterView().getIssueSorterViewPanel().getSlideListScrollPane();
    }


    /**
     * Arrays.asList wraps the single slide, so the same selection logic handles one slide and
     * many.
     */
    void selectSlide( Slide s )
    {
        selectSlides( Arrays.asList( s ) );
    }


    /**
     * Clears the selection, then selects the view row of each model row whose slide is in the
     * collection. Converting the row index matters when the table is sorted or filtered: with
     * model rows [s1, s2, s3] in reverse view order, selecting s3 selects view row 0. A
     * slide-selection event is fired afterwards even if nothing matched.
     */
    void selectSlides( Collection<Slide> slides )
    {
        PresentationListModel model = getListModel();
        int size = model.getRowCount();
        JTable table = getSlideList();
        ListSelectionModel sm = table.getSelectionModel();
        sm.clearSelection();
        for( int i = 0; i < size; i++ )
            if( slides.contains( model.get( i ) ) )
            {
                int viewIndex = table.convertRowIndexToView( i );
                sm.addSelectionInterval( viewIndex, viewIndex );
            }
        PresentationPlugin.getInstance().firePlugInStateChangedEvent(
                                                                      new PresentationPluginStateChangedEvent( this, PresentationPlugin.getInstance(), PresentationPluginStateEventTypes.SLIDE_SELECTION_CHANGED ) );
    }

    // #-------------------------------------------------------------------------------------------------------------------------

    /**
     * Action for searching slides in the presentation.
     */
    public final class SearchPresentationAction extends AbstractSafAction
    {

        private static final long serialVersionUID = 1L;
        private PresentationSearchDialog presentationSearchDialog = null;


        private SearchPresentationAction()
        {
            super( "SearchPresentationAction", PresentationPlugin.getInstance().getResources(), 0 );
            putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_F, InputEvent.CTRL_MASK, true ) );
        }


        /**
         * The dialog is created and centred once, at the first call. Later calls only show it
         * again if it is hidden, so it keeps its position and contents between searches.
         */
        public void performAction( ActionEvent e )
        {
            if( isEnabled() )
            {
                // Open search dialog.
                if( presentationSearchDialog == null )
                {
                    presentationSearchDialog = new PresentationSearchDialog();
                    Ui.centerInContainer( presentationSearchDialog, getWindowComponentFromEvent( e ) );
                }
                if( !presentationSearchDialog.isShowing() )
                {
                    presentationSearchDialog.setVisible( true );
                }
            }
        }

    }

    /**
     * Action for showing the checking result from which a selected slide was taken in the results view.
     */
    public final class ShowInResultsAction extends AbstractSafAction implements Runnable
    {
        private static final long serialVersionUID = 1L;


        private ShowInResultsAction()
        {
            super( "ShowInResultsAction", PresentationPlugin.getInstance().getResources(), 0 );
            putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_R, InputEvent.CTRL_MASK, true ) );
        }


        /**
         * Does its work later on the event queue, so the results view is selected after the
         * current key or menu event has finished.
         */
        public void performAction( ActionEvent e )
        {
            if( isEnabled() ) 
            {
                SwingUtilities.invokeLater( this );
            }
        }


        @Override
        public void run()
        {
            // Goes through the selected slides in order and stops at the first one whose source
            // CheckingPluginUI.select accepts. Slides without a usable source are skipped.
            Slide[] slides = PresentationPlugin.getInstance().getPanel().getCurrentSlides();
            for( Slide slide : slides )
            {
                ProblemStateInterface psi = slide.getSource();
                if( CheckingPluginUI.select( psi ) )
                    break; 
            }
        }
    }

    // #-------------------------------------------------------------------------------------------------------------------------

    private void setPrevViewpoint()
    {

        // Moves to the viewpoint before the active one. Nothing happens when no single slide is
        // selected, when the slide has no active viewpoint, when that viewpoint is not in its list
        // (indexOf gives -1), or when it is already first.
        Slide slide = getCurrentSlide();
        if( slide == null )
            return;
        List<IssueViewpoint> issueViewpoints = slide.getIssueViewpoints();
        IssueViewpoint viewpoint = slide.getIssueViewpoint();
        if( viewpoint != null )
        {
            int index = issueViewpoints.indexOf( viewpoint );
            if( index > 0 )
            {
                index--;
                setActiveViewpoint( index );
            }
        }
    }


    private void setNextViewpoint()
    {
        // Moves to the viewpoint after the active one when there is one. If the active viewpoint
        // is missing from the list, indexOf gives -1, the index becomes 0, and the first viewpoint
        // is activated whenever the list is not empty.
        Slide slide = getCurrentSlide();
        if( slide == null )
            return;
        List<IssueViewpoint> issueViewpoints = slide.getIssueViewpoints();
        IssueViewpoint viewpoint = slide.getIssueViewpoint();
        if( viewpoint != null )
        {
            int index = issueViewpoints.indexOf( viewpoint );
            index++;
            if( issueViewpoints.size() > index )
            {
                setActiveViewpoint( index );
            }
        }
    }


    /**
     * Applies the index to the single selected slide, then refreshes the slide detail panel and
     * fires a slide-data event so the other views redraw.
     */
    void setActiveViewpoint( int index )
    {
        setActiveViewpoint( getCurrentSlide(), index );
        PresentationPlugin.getInstance().getIssueDetailsView().getIssueDetailsViewPanel().getSlideDetailPanel().updatePanel();
        PresentationUtils.fireSlideDataChanged( this );
    }


    /**
     * The same index is applied to the slide's viewpoints and to its source's viewpoints, each one
     * checked separately against its own list size. For example, index 2 on a slide with 3
     * viewpoints whose source has only 2 changes the slide but leaves the source as it was.
     */
    void setActiveViewpoint( Slide slide, int index )
    {
        if( slide == null )
            return;
        List<IssueViewpoint> slideVPs = slide.getIssueViewpoints();
        if( index >= 0 && index < slideVPs.size() )
        {
            IssueViewpoint slideVP = slideVPs.get( index );
            if( slideVP != null )
                slide.setIssueViewpoint( slideVP );
        }
        ProblemStateInterface src = slide.getSource();
        if( src != null )
        {
            List<IssueViewpoint> srcVPs = src.getIssueViewpoints();
            if( index >= 0 && index < srcVPs.size() )
            {
                IssueViewpoint srcVP = srcVPs.get( index );
                if( srcVP != null )
                    src.setIssueViewpoint( srcVP );
            }
        }
        // Re-running the selection logic with visualize set to true shows the newly activated
        // viewpoint and refreshes the actions and the toolbar. The model flag is then updated the
        // same way the other editing paths do.
        setSelectedSlide( slide, true );
        ProductModelHandlingPlugin.getInstance().setModelModified( false );
        repaintSliderTable();
    }


    SafPopupMenu getSlideListPopup()
    {
        // Built only once. Whether a separator follows add and edit depends on their enabled state
        // at that first build, and the hyperlink submenu is left out entirely in viewer sessions.
        if( slideListPopup == null )
        {
            slideListPopup = new SafPopupMenu();
            slideListPopup.add( addSlideAction );
            slideListPopup.add( editSlideAction );
            if( addSlideAction.isEnabled() || editSlideAction.isEnabled() )
                slideListPopup.addSeparator();
            slideListPopup.add( addViewpointAction );
            slideListPopup.add( updateSlideAction );
            slideListPopup.addSeparator();
            slideListPopup.add( markSlidesAction );
            slideListPopup.add( unmarkSlidesAction );
            slideListPopup.addSeparator();
            slideListPopup.add( copySlideAction );
            slideListPopup.add( cutSlideAction );
            slideListPopup.add( pasteSlideAction );
            slideListPopup.add( removeSlideAction );
            slideListPopup.addSeparator();
            slideListPopup.add( addToSelectionAction );
            slideListPopup.add( removeFromSelectionAction );
            slideListPopup.add( setToSelectionAction );
            slideListPopup.addSeparator();

            slideListPopup.add( showInResultsAction );

            if( !Session.isViewer() )
            {
                slideListPopup.addSeparator();
                SlideHyperlinkMenu hlink = new SlideHyperlinkMenu();
                hlink.setEnabled( !Session.isViewer() );
                slideListPopup.add( hlink );
            }
        }
        return slideListPopup;
    }


    public Action[] getSlideListActions()
    {
        // Viewer sessions get no slide list actions. Otherwise only add slide is offered.
        if( Session.isViewer() )
            return new Action[0];
        return new Action[] { addSlideAction };
    }


    private SafPopupMenu getPresentationPopup()
    {
        // Built only once. The BCF synchronize entry is included only if an accessor with a
        // synchronize action exists at that first build, and the two separators are left out for
        // viewers.
        if( presentationPopup == null )
        {
            presentationPopup = new SafPopupMenu();
            PresentationPlugin plugin = PresentationPlugin.getInstance();
            presentationPopup.add( plugin.getSlideShowAction() );
            presentationPopup.add( plugin.getNewPresentationAction() );
            presentationPopup.add( plugin.getRemovePresentationAction() );
            if( !Session.isViewer() )
                presentationPopup.addSeparator();
            presentationPopup.add( updatePresentationFromBCFAction );
            presentationPopup.add( updatePresentationFromResultsAction );
            BCFAccessor bcfAccessor = PresentationPlugin.getInstance().getBCFAccessor();
            if( bcfAccessor != null )
            {
                Action action = bcfAccessor.getSynchronizeAction();
                if( action != null )
                {
                    presentationPopup.add( action );
                }
            }
            if( !Session.isViewer() )
                presentationPopup.addSeparator();
            presentationPopup.add( renamePresentationAction );
            presentationPopup.add( changePrefixAction );
            presentationPopup.addSeparator();
            presentationPopup.add( searchPresentationAction );
        }
        return presentationPopup;
    }


    public PresentationListModel getListModel()
    {
        // A single list model serves the whole panel. updateSlideList and modelOpened reset it
        // through setPresentations.
        if( listModel == null )
            listModel = new PresentationListModel();
        return listModel;
    }


    private Collection<?> getSlideVisibleComponents()
    {
        // getCurrentSlides returns Slide[], which can be held in a Problem[] because Java arrays
        // are covariant. The result is the union of the components visible in each selected
        // slide's active viewpoint, or the shared immutable empty set when no slide is selected.
        Problem[] slides = getCurrentSlides();
        if( slides.length > 0 )
        {
            // Each visualization adds its components into the same set, so a component shown by
            // several slides appears once.
            HashSet result = new HashSet( 513 );
            for( int i = 0; i < slides.length; i++ )
            {
                IssueViewpoint issueViewpoint = slides[i].getIssueViewpoint();
                Visualization visualization = issueViewpoint == null ? null : issueViewpoint.getVisualization();
                if( visualization != null )
                    visualization.getVisibleComponents( result );
            }
            return result;
        }
        return Collections.EMPTY_SET;
    }


    public Presentation newPresentation( String name, String trackingIDPrefix, boolean addOneSlide )
    {
        // Creates the presentation in the presentations model, then lists it, selects it and makes
        // it current.
        Presentation presentation = PresentationUtils.getPresentationsModel().createPresentation( name, trackingIDPrefix );
        addToPesentationList( presentation, addOneSlide );
        return presentation;
    }


    public void addToPesentationList( Presentation presentation, boolean addOneSlide )
    {
        // Selecting the new row fires the selection listener, which rebuilds the slide list.
        // Math.max turns a -1 from getIndex into row 0.
        getPresentationTableModel().addElement( presentation );
        int index = Math.max( 0, getPresentationTableModel().getIndex( presentation ) );
        getPresentationList().getSelectionModel().setSelectionInterval( index, index );
        getPresentationTableModel().setCurrentPresentation( presentation );
        addSlideAction.setEnabled( true );
        PresentationPlugin pp = PresentationPlugin.getInstance();
        pp.getRemovePresentationAction().setEnabled( true );
        pp.getSlideShowAction().setEnabled( true );
        pp.getReportPresentationAction().setEnabled( true );
        // The optional first slide is added through the action with a null event, which reaches
        // addSlide only while the action is enabled, as it was just set.
        if( addOneSlide )
            addSlideAction.actionPerformed( null );
        updateCard();
        getListModel().updateSlideList();
    }


    public void removePresentation( Presentation presentation )
    {
        // Removes the presentation from the table and from the presentations model. If any rows
        // remain, row 0 is selected so that a current presentation and a slide list still exist.
        getPresentationTableModel().removeElement( presentation );
        PresentationUtils.getPresentationsModel().removePresentation( presentation );
        boolean presentationsLeft = getPresentationList().getModel().getRowCount() > 0;
        if( presentationsLeft )
            getPresentationList().getSelectionModel().setSelectionInterval( 0, 0 );
        // Adding, removing, slide show and report are all enabled exactly when at least one
        // presentation remains.
        addSlideAction.setEnabled( presentationsLeft );
        PresentationPlugin pp = PresentationPlugin.getInstance();
        pp.getRemovePresentationAction().setEnabled( presentationsLeft );
        pp.getSlideShowAction().setEnabled( presentationsLeft );
        pp.getReportPresentationAction().setEnabled( presentationsLeft );
        updateCard();
    }


    public Presentation getCurrentPresentation()
    {
        return getPresentationTableModel().getCurrentPresentation();
    }


    public Presentation[] getSelectedPresentations()
    {
        // Reads the table field directly, so getPresentationList must have created it first.
        // Values that are not presentations are skipped; getCurrentPresentations builds the table
        // if needed and casts every selected value instead.
        int[] rows = presentationList.getSelectedRows();
        ArrayList<Presentation> selected = new ArrayList<Presentation>( rows.length );
        for( int row : rows )
        {
            Object value = presentationList.getValueAt( row, 0 );
            if( value instanceof Presentation )
                selected.add( (Presentation)value );
        }
        return selected.toArray( new Presentation[selected.size()] );
    }


    public Presentation[] getCurrentPresentations()
    {
        JTable presList = getPresentationList();
        int[] rows = presList.getSelectedRows();
        Presentation[] result = new Presentation[rows.length];
        for( int i = 0; i < result.length; i++ )
        {
            result[i] = (Presentation)presList.getValueAt( rows[i], 0 );
        }
        return result;
    }


    public Slide getCurrentSlide()
    {
        JTable slideTable = getSlideList();
        // A current slide exists only when exactly one row is selected. The view row is converted
        // to its model index so that sorting the table does not change which slide is returned.
        if( slideTable.getSelectedRowCount() == 1 )
        {
            int row = slideTable.getSelectedRow();
            return getListModel().getElementAt( slideTable.convertRowIndexToModel( row ) );
        }
        else
        {
            return null;
        }
    }


    public int getCurrentSlideIndexInModel()
    {
        JTable slideTable = getSlideList();
        // Same rule as getCurrentSlide, returning the model index, or -1 for no selection or
        // several selected rows. Navigation and showNextSlide use it.
        if( slideTable.getSelectedRowCount() == 1 )
        {
            int row = slideTable.getSelectedRow();
            return slideTable.convertRowIndexToModel( row );
        }
        else
        {
            return -1;
        }
    }


    public Slide[] getCurrentSlides()
    {
        JTable slideTable = getSlideList();
        // All selected slides in view-selection order, each found through its model index. The
        // array is empty when nothing is selected.
        int[] rows = slideTable.getSelectedRows();
        Slide[] values = new Slide[rows.length];
        int i = 0;
        for( int row : rows )
            values[i++] = getListModel().getElementAt( slideTable.convertRowIndexToModel( row ) );
        return values;
    }


    public void modelClosed()
    {
        // Empties both the presentation table and the slide list before updateCard shows the empty
        // card.
        getPresentationTableModel().removeAllElements();
        getListModel().setPresentations( null );
        updateCard();
    }


    public void modelOpened()
    {
        // The current model must exist, because slide visualizations are attached to it below.
        Model currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        getListModel().setPresentations( null );
        Presentation[] allPresentations = PresentationUtils.getAllPresentations();
        getPresentationTableModel().removeAllElements();
        for( int i = 0; i < allPresentations.length; i++ )
        {
            getPresentationTableModel().addElement( allPresentations[i] );
            Collection<Slide> slides = allPresentations[i].getSlides();
            // Any slide visualization that is not yet in a model is added to the current model, so
            // its components can be shown when the slide is visualized.
            Iterator<Slide> iter = slides.iterator();
            while( iter.hasNext() )
            {
                Problem slide = iter.next();
                IssueViewpoint issueViewpoint = slide.getIssueViewpoint();
                if( issueViewpoint != null )
                {
                    Visualization visualization = issueViewpoint.getVisualization();
                    if( visualization != null && visualization.getModel() == null )
                        currentModel.add( visualization );
                }
            }
        }
        // The first presentation in name order becomes selected and current. The snapshot warm-up
        // then renders thumbnails in the background at the plugin's thumbnail size.
        if( allPresentations.length > 0 )
        {
            getPresentationList().getSelectionModel().setSelectionInterval( 0, 0 );
            getPresentationTableModel().setCurrentPresentation( (Presentation)getPresentationTableModel().getValueAt( 0, 0 ) );
        }
        updateCard();
        warmUpPresentationSnapshotThumbnailCache( PresentationPlugin.getInstance().getIssueThumbnailSizeDimension() );
    }


    /**
     * The slide argument is not read. The refresh depends only on the slide table's current
     * selection, which is why RemoveSlideAction can pass null.
     */
    public void setSelectedSlide( Problem slide, boolean visualize )
    {
        slideSelectionHasChanged( visualize );
    }


    /**
     * Takes a model index and converts it to a view row. When called from another thread, the
     * selection is posted to the event queue instead of being applied at once.
     */
    private void setSelectedSlide( final int index )
    {
        Runnable selectSlideTask = new Runnable()
        {
            public void run()
            {
                int viewIndex = getSlideList().convertRowIndexToView( index );
                getSlideList().setRowSelectionInterval( viewIndex, viewIndex );
                slideSelectionHasChanged( true );
            }

        };
        if( SwingUtilities.isEventDispatchThread() )
        {
            selectSlideTask.run();
        }
        else
        {
            SwingUtilities.invokeLater( selectSlideTask );
        }
    }


    public void slideSelectionHasChanged( boolean visualize )
    {
        // Shows the viewpoint only when visualize is true; the toolbar text is updated either way.
        // The component viewer shows the single selected slide, or is cleared when there is none
        // or when several rows are selected.
        Problem currentSlide = getCurrentSlide();
        if( currentSlide != null )
        {
            IssueViewpoint issueViewpoint = currentSlide.getIssueViewpoint();
            if( issueViewpoint != null )
            {
                if( visualize )
                    issueViewpoint.show();
                setSlideShowControlText( (Slide)currentSlide );
            }
            ComponentViewerPlugin.getInstance().viewComponent( currentSlide );
        }
        else
            ComponentViewerPlugin.getInstance().clearView();

        // The selected view rows are converted to model indices, which the navigation logic below
        // compares with the list model's row count.
        int[] sels = getSlideList().getSelectedRows();
        for( int i = 0; i < sels.length; i++ )
            sels[i] = getSlideList().convertRowIndexToModel( sels[i] );

        boolean validSelection = currentSlide != null;
        boolean selection = sels.length > 0;

        // Actions that work on many slides need any selection, while update, edit and add
        // viewpoint need exactly one selected slide.
        removeSlideAction.setEnabled( selection );
        updateSlideAction.setEnabled( validSelection );
        addToSelectionAction.setEnabled( selection );
        removeFromSelectionAction.setEnabled( selection );
        setToSelectionAction.setEnabled( selection );
        editSlideAction.setEnabled( validSelection );

        addViewpointAction.setEnabled( validSelection );
        // Each mark action enables itself only if the selection holds a slide in the opposite
        // state.
        markSlidesAction.checkEnabled();
        unmarkSlidesAction.checkEnabled();

        getSlideShowControls().setProblemStateInterface( currentSlide );

        // The order of these steps matters: navigation and clipboard enablement use the model
        // indices just computed, and the status bar reads the same selection.
        slideOrderHasChanged( sels );
        updateStatusBarIndicators( currentSlide );
    }


    public void setSlideShowControlText( final ProblemStateInterface slide )
    {
        // Toolbar text is always set on the event queue, because this method is also reached from
        // worker threads such as the BCF import.
        Ui.runInEventQueue( new Runnable()
        {
            public void run()
            {
                getSlideShowControls().setToolbarText( slide );
            }

        } );
    }


    /**
     * Called for any hierarchy change, including the panel being shown or hidden. The status bar
     * indicators are cleared or filled to match.
     */
    public void hierarchyChanged( HierarchyEvent e )
    {
        Slide slide = getCurrentSlide();
        if( slide != null )
            setSlideShowControlText( slide );
        updateStatusBarIndicators( slide );
    }


    public void updateStatusBarIndicators( ProblemStateInterface psi )
    {
        PerspectiveStatus status = Application.getApplication().getStatus();
        // When neither this panel nor the slide show toolbar is visible, all three indicators are
        // cleared instead of describing a selection nobody can see.
        if( !isShowing() && ( controlToolBar == null || !controlToolBar.isShowing() ) )
        {
            if( status != null )
            {
                status.updateIndicator( "SlideTrackingId", "" );
                status.updateIndicator( "Slide", "" );
                status.updateIndicator( "SlideStatus", "" );
            }
        }
        else
        {
            int[] sels = getSlideList().getSelectedRows();
            for( int i = 0; i < sels.length; i++ )
                sels[i] = getSlideList().convertRowIndexToModel( sels[i] );
            // With one selected slide the indicators show its resolution, its tracking ID with
            // prefix, and its position. For example, the third of 10 slides selected gives model
            // index 2, shown as "3/10".
            boolean singleSelection = sels.length == 1;

            int nSlides = getListModel().getRowCount();
            String numberIndicator = "";
            String statusIndicator = "";
            String trackingIdIndicator = "";
            if( singleSelection )
            {
                if( psi != null )
                {
                    ResourceBundle resources = PresentationPlugin.getInstance().getResources();
                    String statusFmt = resources.getString( "PresentationStatusBar.Status.Format" );
                    statusIndicator = MessageFormat.format( statusFmt, psi.getCoordination().getResolution() );

                    String trackingIdFmt = resources.getString( "PresentationStatusBar.TrackingID.Format" );
                    trackingIdIndicator = MessageFormat.format( trackingIdFmt, ( psi != null && psi instanceof Slide ) ? ( (Slide)psi )
                            .getTrackingWithPrefix() : "" );

                    numberIndicator = sels[0] + 1 + "/" + nSlides;
                }
            }
            else
            {
                if( sels != null && sels.length > 1 )
                    numberIndicator = "*/" + nSlides;
            }
            status.updateIndicator( "SlideTrackingId", trackingIdIndicator );
            status.updateIndicator( "Slide", numberIndicator );
            status.updateIndicator( "SlideStatus", statusIndicator );
        }
    }


    private void slideOrderHasChanged( int[] sels )
    {
        // The first and last entries of sels are taken as the ends of the selection. For example,
        // with 5 slides and sels [0, 1], previous is false, next is true, first is false and last
        // is true.
        boolean selection = sels.length > 0;
        int nSlides = getListModel().getRowCount();

        boolean previous = selection && sels[0] > 0;
        boolean next = selection && sels[sels.length - 1] < nSlides - 1;
        // First and last are also enabled with no selection at all, so the user can jump into the
        // list from nothing.
        boolean first = !selection || ( selection && previous );
        boolean last = !selection || ( selection && next );

        previousSlideAction.setEnabled( previous );
        nextSlideAction.setEnabled( next );
        firstSlideAction.setEnabled( first );
        lastSlideAction.setEnabled( last );

        cutSlideAction.setEnabled( selection );
        copySlideAction.setEnabled( selection );
        // getSlides prunes deleted slides from the clipboard as a side effect. Paste stays
        // disabled until the clipboard holds at least one slide that still exists and a slide is
        // selected.
        pasteSlideAction.setEnabled( slideTransferable != null && slideTransferable.getSlides().length > 0 && selection );
    }


    public void updateSlideList()
    {
        // The slide list shows the slides of every selected presentation. The refresh passes
        // visualize as true, so the newly selected slide's viewpoint is shown.
        getListModel().setPresentations( getCurrentPresentations() );
        slideSelectionHasChanged( true );
    }


    protected boolean showNextSlide( boolean continuous )
    {
        boolean result = false;
        // Works only with exactly one selected slide and returns false otherwise.
        int currentIndex = getCurrentSlideIndexInModel();
        if( currentIndex < 0 )
            return false;

        int size = getListModel().getRowCount();
        // Advances by one, or wraps to model index 0 when continuous is set and the end has been
        // reached. For example, with 4 slides at index 3, continuous moves to 0 and non-continuous
        // returns false. Exceptions while selecting are caught, and the result is still true.
        if( currentIndex < size - 1 )
        {
            try
            {
                currentIndex++;
                setSelectedSlide( currentIndex );
            }
            catch( Exception e )
            {
            }
            result = true;
        }
        else if( continuous && size > 0 )
        {
            try
            {
                setSelectedSlide( 0 );
            }
            catch( Exception e )
            {
            }
            result = true;
        }
        return result;
    }


    // #-------------------------------------------------------------------------------------------------------------------------

    private final class FirstSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private FirstSlideAction()
        {
            super( "StartAction", PresentationPlugin.getInstance().getResources(), 0 );
            setEnabled( false );
        }


        public void performAction( ActionEvent e )
        {
            // Always selects model index 0 and relies on slideOrderHasChanged to keep the action
            // disabled when it could not move.
            setSelectedSlide( 0 );
        }

    }

    private final class LastSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private LastSlideAction()
        {
            super( "EndAction", PresentationPlugin.getInstance().getResources(), 0 );
            setEnabled( false );
        }


        public void performAction( ActionEvent e )
        {
            // Selects the last model row, which is row count minus 1.
            setSelectedSlide( getListModel().getRowCount() - 1 );
        }

    }

    private final class NextSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private NextSlideAction()
        {
            super( "ForwardAction", PresentationPlugin.getInstance().getResources(), 0 );
            setEnabled( false );
        }


        public void performAction( ActionEvent e )
        {
            // Moves forward only from a valid single selection that is not already the last model
            // row.
            int currentIndex = getCurrentSlideIndexInModel();
            if( currentIndex >= 0 && currentIndex < getListModel().getRowCount() - 1 )
                setSelectedSlide( ++currentIndex );
        }

    }

    private final class PreviousSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private PreviousSlideAction()
        {
            super( "BackwardAction", PresentationPlugin.getInstance().getResources(), 0 );
            setEnabled( false );
        }


        public void performAction( ActionEvent e )
        {
            // Moves back only from a valid single selection that is not already the first model
            // row.
            int currentIndex = getCurrentSlideIndexInModel();
            if( currentIndex > 0 && currentIndex < getListModel().getRowCount() )
                setSelectedSlide( --currentIndex );
        }

    }

    private final class NextViewpointAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private NextViewpointAction()
        {
            // Unlike the slide navigation actions, the viewpoint actions start enabled.
            // setNextViewpoint and setPrevViewpoint do nothing when no move is possible.
            super( "NextViewpointAction", PresentationPlugin.getInstance().getResources(), 0 );
        }


        public void performAction( ActionEvent e )
        {
            setNextViewpoint();
        }

    }

    private final class PreviousViewPointAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private PreviousViewPointAction()
        {
            super( "PreviousViewPointAction", PresentationPlugin.getInstance().getResources(), 0 );
        }


        public void performAction( ActionEvent e )
        {
            setPrevViewpoint();
        }

    }

    // #-------------------------------------------------------------------------------------------------------------------------

    private static class SlideTransferable implements Transferable
    {
        /**
         * The flavor names Problem[] as its class. isDataFlavorSupported compares by identity, so
         * only this exact constant is accepted.
         */
        private static final DataFlavor FLAVOR = new DataFlavor( Problem[].class, "Slide" );

        private final ArrayList<Slide> slides;
        private boolean cut;


        SlideTransferable( Slide[] slides, boolean cut )
        {
            // The selection is copied into a list owned by the transferable, so later changes to
            // the caller's array do not affect what gets pasted.
            this.slides = new ArrayList<Slide>( Arrays.asList( slides ) );
            this.cut = cut;
        }


        public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
        {
            // Returns the transferable itself whatever the flavor, since the paste action reads
            // the slides and the cut flag straight from it.
            return this;
        }


        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { FLAVOR };
        }


        public boolean isDataFlavorSupported( DataFlavor flavor )
        {
            return flavor == FLAVOR;
        }


        private boolean isCut()
        {
            return cut;
        }


        /**
         * After a cut has been pasted once, the flag is cleared, so any later paste of the same
         * clipboard inserts copies instead of the same slide objects.
         */
        private void resetCut()
        {
            cut = false;
        }


        /**
         * Deleted slides are removed from the stored list for good, not just hidden from this
         * call. The clipboard therefore shrinks as slides are deleted elsewhere.
         */
        private Slide[] getSlides()
        {
            Iterator<Slide> iterator = slides.iterator();
            while( iterator.hasNext() )
            {
                Problem slide = iterator.next();
                if( slide.isDeleted() )
                    iterator.remove();
            }

            return slides.toArray( new Slide[slides.size()] );
        }
    }

    // #-------------------------------------------------------------------------------------------------------------------------

    final class CopyOrCutSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        private final boolean cut;


        CopyOrCutSlideAction( boolean cut )
        {
            // The flag picks the resource key and the accelerator: Ctrl+X for cut, Ctrl+C for
            // copy.
            super( cut ? "CutSlideAction" : "CopySlideAction", PresentationPlugin.getInstance().getResources(), 1 );
            this.cut = cut;
            putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( cut ? KeyEvent.VK_X : KeyEvent.VK_C, InputEvent.CTRL_MASK, true ) );
            setEnabled( true );
        }


        public void performAction( ActionEvent e )
        {
            // Replaces any earlier clipboard contents. Nothing is removed at this point; for a
            // cut, the paste step inserts the same slide objects instead of copies.
            Slide[] slides = getCurrentSlides();
            if( slides != null && slides.length > 0 )
            {
                slideTransferable = new SlideTransferable( slides, cut );
                pasteSlideAction.setEnabled( true );
            }
        }

    }

    /**
     * User-level preferences node keyed by the plugin's package. It keeps the BCF folder across
     * sessions, while lastBCFFolder caches it for this panel.
     */
    private final Preferences userPref = Preferences.userNodeForPackage( PresentationPlugin.class );
    private File lastBCFFolder = null;


    public File getLastBCFFolder()
    {
        // Read from preferences once. A missing or empty stored path falls back to the
        // application's user data directory.
        if( lastBCFFolder == null )
        {
            String folderPath = userPref.get( LAST_BCF_FOLDER_KEY, null );
            if( folderPath != null && !folderPath.isEmpty() )
            {
                lastBCFFolder = new File( folderPath );
            }
            else
            {
                // No stored folder, fall back to the user data directory.
                lastBCFFolder = Application.getUserDataDirectory();
            }
        }
        return lastBCFFolder;
    }


    public void setLastBCFFolder( File lastBCFFolder )
    {
        // A null folder is ignored. Otherwise the folder is cached and saved as an absolute path
        // for later sessions.
        if( lastBCFFolder != null )
        {
            this.lastBCFFolder = lastBCFFolder;
            userPref.put( LAST_BCF_FOLDER_KEY, lastBCFFolder.getAbsolutePath() );
        }
    }


    // #-------------------------------------------------------------------------------------------------------------------------

    public void exportBFC( Presentation presentation, Slide[] slides )
    {
        // Returns silently, without any dialog, when there is no presentation or no slide to
        // export.
        if( presentation == null || slides == null || slides.length <= 0 )
            return;

        PresentationPlugin plugin = PresentationPlugin.getInstance();

        // Select version to export to.
        String version = (String)JOptionPane.showInputDialog( Application.getApplication().getFrame(), plugin.getString( "SelectBCFVersion.MSG" ),
                                                              plugin.getString( "SelectBCFVersion.TITLE" ), JOptionPane.PLAIN_MESSAGE, null, new String[] { "1.0", "2.0", "2.1" }, "2.0" );
        // The version list is fixed at three choices with 2.0 preselected. A cancelled dialog
        // returns null and ends the export.
        if( version == null )
            return;

        // The settings object is used only by the reporters for 1.0 and for 2.0 without the
        // interface flag.
        ReportingSettings settings = new ReportingSettings( true );
        String extension;
        FileChooserExtension chooser;
        // Version 2.1 uses the BCF file filter and its default extension, while 1.0 and 2.0 both
        // use the BCFZIP filter.
        if( version.equals( "2.1" ) )
        {
            extension = FileTypeFilter.BCF_FILE_FILTER.getDefaultExtension();
            chooser = new FileChooserExtension( getLastBCFFolder(), FileTypeFilter.BCF_FILE_FILTER );
            chooser.setFileFilter( FileTypeFilter.BCF_FILE_FILTER );
        }
        else
        {
            extension = FileTypeFilter.BCFZIP_FILE_FILTER.getDefaultExtension();
            chooser = new FileChooserExtension( getLastBCFFolder(), FileTypeFilter.BCFZIP_FILE_FILTER );
            chooser.setFileFilter( FileTypeFilter.BCFZIP_FILE_FILTER );
        }
        chooser.setDialogTitle( plugin.getString( "ExportBCFAction.TITLE" ) );
        // Suggests the presentation name plus the extension inside the last used folder. The
        // plain-name branch applies only when no folder is known.
        String fileName = presentation.getName() + "." + extension;
        if( getLastBCFFolder() != null )
            chooser.setSelectedFile( new File( getLastBCFFolder(), fileName ) );
        else
            chooser.setSelectedFile( new File( fileName ) );
        chooser.setMultiSelectionEnabled( false );
        if( chooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION )
        {
            // getFileWithExtension returns the chosen file with the expected extension, and its
            // parent folder is remembered for the next import or export.
            File file = chooser.getFileWithExtension();

            setLastBCFFolder( file.getParentFile() );

            boolean success = false;
            try
            {
                // 2.1 always goes through BCFAgent, with the project chosen by getProject and the
                // objects from getObjects2Export. An UnsupportedVersionException is logged at
                // debug level and counts as failure.
                if( version.equals( "2.1" ) )
                {
                    try
                    {
                        new BCFAgent().exportBCF( BCFVersion.fromString( version ), file, getProject(),
                                                  PresentationPluginPanel.getObjects2Export( slides, new BCFObjectFactory() ) );
                        success = true;
                    }
                    catch( UnsupportedVersionException e )
                    {
                        success = false;
                        LOG.debug( e.getMessage(), e );
                    }
                }
                else if( version.equals( "2.0" ) )
                {
                    // 2.0 uses BCFAgent only when the application was started with the
                    // -use-bcf-Interface argument. Otherwise the result of BCFv2Reporter.report
                    // decides success.
                    if( Application.hasCommandLineArgument( "-use-bcf-Interface" ) )
                    {
                        try
                        {
                            new BCFAgent().exportBCF( BCFVersion.fromString( version ), file, getProject(),
                                                      PresentationPluginPanel.getObjects2Export( slides, new BCFObjectFactory() ) );
                            success = true;
                        }
                        catch( UnsupportedVersionException e )
                        {
                            success = false;
                            LOG.debug( e.getMessage(), e );
                        }
                    }
                    else
                    {
                        success = new BCFv2Reporter( file, settings ).report( slides );
                    }
                }
                else if( version.equals( "1.0" ) )
                {
                    // The 1.0 reporter's result is not checked, so success follows as long as no
                    // IOException is thrown.
                    new BCFReporter( file, settings ).report( slides );
                    success = true;
                }
            }
            catch( IOException e )
            {
                // Write errors are shown to the user together with the file name and are also
                // printed.
                AbstractReport.showIOExceptionMessage( this, file, e );
                e.printStackTrace();
            }

            // After a successful export, the folder holding the file is opened through
            // BrowserLauncher.
            if( success )
            {
                try
                {
                    BrowserLauncher.openURL( file.getParentFile() );
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }
    }


    private boolean importBCF( File file, Presentation currentPresentation ) throws Exception, IOException,
                    UnsupportedVersionException
    {
        // The version string is read from the file itself. A version other than the three handled
        // values leaves the result false, and the caller then removes the presentation.
        boolean isImportSuccessful = false;
        String bcfVersion = PresentationUtils.getBCFVersion( file );
        // The model index of the selected slide, or -1 with no selection, is passed to the 1.0 and
        // 2.0 importers. The BCFAgent path does not use it.
        int selectedIndex = getSlideList().getSelectedRow();
        if( selectedIndex >= 0 )
            selectedIndex = getSlideList().convertRowIndexToModel( selectedIndex );
        if( bcfVersion.equals( "2.1" ) )
        {
            // The factory is bound to the target presentation while BCFAgent builds objects
            // through it. The imported project extension is then stored on the presentation, and
            // the factory is unbound before progress ends.
            List<IBCFXMLReportable> list = new ArrayList<IBCFXMLReportable>();
            BCFObjectFactory factory = new BCFObjectFactory();
            factory.setPresentation( currentPresentation );
            IProjectExtension iProjectExtension = factory.createProjectExtension( factory.createProject(), "" );
            PerspectiveStatus status = Application.getApplication().getStatus();
            String message = PresentationPlugin.getInstance().getString( "BCFImporter.ImportingBcf" );
            // The progress bar is put at 50 of 100 before the single blocking import call and is
            // closed when it returns.
            status.startProgress( message, 100 );
            status.updateProgress( message, 50 );
            new BCFAgent().importBCF( factory, file, iProjectExtension, list );
            currentPresentation.setProject( factory.createProjectExtension( iProjectExtension ) );
            factory.setPresentation( null );
            status.endProgress( message );
            isImportSuccessful = true;
        }
        else if( bcfVersion.equals( "2.0" ) )
        {
            if( Application.hasCommandLineArgument( "-use-bcf-Interface" ) )
            {
                List<IBCFXMLReportable> list = new ArrayList<IBCFXMLReportable>();
                BCFObjectFactory factory = new BCFObjectFactory();
                factory.setPresentation( currentPresentation );
                IProjectExtension iProjectExtension = factory.createProjectExtension( factory.createProject(), "" );
                PerspectiveStatus status = Application.getApplication().getStatus();
                String message = PresentationPlugin.getInstance().getString( "BCFImporter.ImportingBcf" );
                status.startProgress( message, 100 );
                status.updateProgress( message, 50 );
                new BCFAgent().importBCF( factory, file, iProjectExtension, list );
                currentPresentation.setProject( factory.createProjectExtension( iProjectExtension ) );
                factory.setPresentation( null );
                status.endProgress( message );
                isImportSuccessful = true;
            }
            else
            {
                // Without the interface argument, 2.0 files go to the dedicated importer, whose
                // own result decides success.
                BCFv2Importer bcFv2Importer = new BCFv2Importer( file );
                isImportSuccessful = bcFv2Importer.importSlides( currentPresentation, selectedIndex );
            }
        }
        else if( bcfVersion.equals( "1.0" ) )
        {
            BCFImporter bcfImporter = new BCFImporter( file );
            isImportSuccessful = bcfImporter.importSlides( currentPresentation, selectedIndex );
        }
        return isImportSuccessful;
    }


    public static IBCFXMLReportable[] getObjects2Export( Slide[] slides, BCFObjectFactory factory )
    {
        // Builds one topic per slide, then for each of its viewpoints the viewpoint object and its
        // comments. For example, a slide with one real viewpoint holding 2 comments, plus a dummy
        // viewpoint holding one empty comment, yields topic, viewpoint, comment, comment: 4
        // objects.
        List<IBCFXMLReportable> list = new ArrayList<IBCFXMLReportable>();
        for( Slide slide : slides )
        {
            {
                String topicGuid = slide.getGuid().toString();
                list.add( factory.createTopic( slide ) );

                for( IssueViewpoint issueViewpoint : slide.getIssueViewpoints() )
                {
                    String vpGuid = issueViewpoint.getGuid();
                    // Dummy viewpoints are not exported. Their comments are still exported, but
                    // with a null viewpoint GUID, so they attach to the topic only.
                    if( !DummyViewpoint.isDummyViewpoint( issueViewpoint ) )
                    {
                        list.add( factory.create( issueViewpoint, slide ) );
                    }
                    else
                    {
                        vpGuid = null;
                    }
                    CommentSupport comments = issueViewpoint.getComments();
                    // A viewpoint whose only comment has empty text adds no comment objects.
                    if( comments.size() == 1 && comments.get( 0 ).getText().isEmpty() )
                        continue;
                    for( Comment comment : comments )
                    {
                        list.add( factory.create( comment, topicGuid, vpGuid ) );
                    }
                }
            }
        }
        return list.toArray( new IBCFXMLReportable[list.size()] );
    }


    public static WProjectExtension getProject()
    {
        // Works from the panel the plugin holds and its selected presentations, not from an
        // argument. Without a usable project, null is passed on to the exporter.
        PresentationPlugin presPlugin = PresentationPlugin.getInstance();
        PresentationPluginPanel presPanel = presPlugin.getPanel();
        Presentation[] presentations = presPanel.getCurrentPresentations();
        BCFProject project = selectProject2Export( presentations );

        if( project != null )
        {
            return new WProjectExtension( new WProject( project.getId(), project.getName() ), "" );
        }
        return null;
    }


    private static BCFProject selectProject2Export( Presentation[] presentations )
    {
        // Collects the distinct projects of the given presentations, ignoring those with both an
        // empty name and an empty schema.
        HashSet<BCFProject> projects = new HashSet<BCFProject>( 3 );
        for( Presentation presentation : presentations )
        {
            BCFProject current = presentation.getProject();
            if( current != null && ( !current.getName().isEmpty() || !current.getSchema().isEmpty() ) )
                projects.add( current );
        }

        BCFProject project = null;
        // One project is used directly, and none gives null. With several, the user chooses in a
        // dialog, where cancelling also gives null, or, when modal dialogs are off, the first in
        // HashSet order is taken, which is not a defined order.
        if( projects.size() == 1 )
            project = projects.iterator().next();
        else if( projects.size() > 1 )
        {
            if( Application.getApplication().showModalPopupDialogs() )
            {
                // Select project to export from.
                CheckingPlugin plugin = CheckingPlugin.getInstance();
                project = (BCFProject)JOptionPane.showInputDialog( Application.getApplication().getFrame(),
                                                                   plugin.getString( "SelectBCFProject.MSG" ),
                                                                   plugin.getString( "SelectBCFProject.TITLE" ), JOptionPane.WARNING_MESSAGE,
                                                                   null, projects.toArray(), projects.iterator().next() );
            }
            else
            {
                // Without modal dialogs, just take the first of the projects.
                project = projects.iterator().next();
            }
        }
        return project;
    }

    // #-------------------------------------------------------------------------------------------------------------------------

    private final class ImportBCFAction extends AbstractSafAction
    {

        /**
         * Imports a BCF file into the current presentation. The file is chosen on the event
         * thread, and the import runs on a SwingWorker.
         */
        private static final long serialVersionUID = 1L;


        private ImportBCFAction()
        {
            super( "ImportBCFAction", PresentationPlugin.getInstance().getResources(), 1 );
            setEnabled( true );
        }


        public void performAction( ActionEvent event )
        {
            String title = PresentationPlugin.getInstance().getString( "ImportBCFAction.TITLE" );

            // Offers both BCF filters, starting in the last used folder. The chosen file's folder
            // is remembered before the import starts.
            FileChooserExtension chooser = new FileChooserExtension( title, getLastBCFFolder(), new FileTypeFilter[] {
                    FileTypeFilter.BCF_FILE_FILTER, FileTypeFilter.BCFZIP_FILE_FILTER } );
            chooser.setDialogType( JFileChooser.OPEN_DIALOG );
            chooser.setMultiSelectionEnabled( false );
            chooser.setCurrentDirectory( getLastBCFFolder() );
            if( chooser.showOpenDialog( PresentationPluginPanel.this ) == JFileChooser.APPROVE_OPTION )
            {
                final File file = chooser.getSelectedFile();
                setLastBCFFolder( file.getParentFile() );
                SwingWorker worker = new SwingWorker( "Import Bcf" )
                {
                    // The import runs on the worker thread, so the chooser's event returns at
                    // once. The UI updates that follow are made from that thread.
                    public Object construct()
                    {
                        importBCF( file );
                        return null;
                    }


                };
                worker.start();
            }
        }


        private void importBCF( final File file )
        {
            boolean isImportSuccessful = false;
            // Nothing happens without a current presentation. The slides go into it, and with the
            // older importers they are placed relative to the selected slide.
            Presentation currentPresentation = getCurrentPresentation();
            if( currentPresentation != null )
            {
                try
                {
                    isImportSuccessful = PresentationPluginPanel.this.importBCF( file, currentPresentation );

                    slideSelectionHasChanged( false );

                    getSlideList().repaint();
                    getPresentationList().repaint();
                }
                catch( IOException e )
                {
                    AbstractReport.showIOExceptionMessage( PresentationPluginPanel.this, file, e );
                    LOG.error( "Error in importing of the BCF file: {}", file.getAbsolutePath(), e );
                }
                catch( Exception e )
                {
                    LOG.error( "Error while importing of the BCF file: {}", file.getAbsolutePath(), e );
                }
                finally
                {
                    // A successful import refreshes the slide list. Any failure, whether a false
                    // result or an exception, removes the current presentation entirely, and an
                    // error message naming the file is shown.
                    if( isImportSuccessful )
                        PresentationPlugin.getInstance().getPanel().getListModel().updateSlideList();
                    else
                    {
                        PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
                        panel.removePresentation( currentPresentation );
                    }
                }
                if( !isImportSuccessful )
                {
                    PresentationPlugin plugin = PresentationPlugin.getInstance();
                    JOptionPane.showMessageDialog( null, plugin.getString( "BCFImporter.Message", file ),
                                                   plugin.getString( "BCFImporter.Title" ), JOptionPane.ERROR_MESSAGE );
                }
            }
        }

    };

    private final class ImportExcelAction extends RunDataSourceWizardAction
    {
        private static final long serialVersionUID = 1L;


        public ImportExcelAction()
        {
            // Uses the external data plugin together with the requirement map owned by the
            // presentation plugin, which performAction refills on every run.
            super( ExternalDataPlugin.getInstance(), PresentationPlugin.getInstance()
                                                                       .getDataSourceRequirementSolutionMap() );
        }


        public void performAction( ActionEvent event )
        {
            // The wizard requires the DataSourceRequirementSolutionMap to be populated.
            // We therefore need to populate this map with our import requirement prior to opening the wizard

            // Set our import requirement
            final DataSourceRequirementSolutionMap map = getRequirementSolutionMap();
            // The wizard needs the map to hold a requirement. It is cleared first, so only the
            // presentation import requirement is present, with no solution yet.
            map.clear();
            map.put( PresentationPlugin.getInstance().getDataSourceRequirement(), null );

            // Open wizard
            super.performAction( event );

            // Reads the map once super.performAction has returned. A selected data source's table
            // model is converted into a presentation, and with no selection nothing is imported.
            DataSourceSolution selectedDataSourceSolution = map.getSelectedDataSourceSolution();
            if( selectedDataSourceSolution != null )
            {
                DefaultTableParameterModel tableModel = selectedDataSourceSolution.getTableModel();
                PresentationImportUtils.convertTableModelToPresentation( tableModel );
            }
        }
    };

    public void importBCF()
    {
        // Runs the import with a null event, the same path as the menu action.
        importBCFAction.actionPerformed( null );
    }


    public void importExcel()
    {
        importExcelAction.actionPerformed( null );
    }

    // #-------------------------------------------------------------------------------------------------------------------------

    final class PasteSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        public PasteSlideAction()
        {
            super( "PasteSlideAction", PresentationPlugin.getInstance().getResources(), 1 );
            putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_V, InputEvent.CTRL_MASK, true ) );
            setEnabled( true );
        }


        public void performAction( ActionEvent e )
        {
            if( slideTransferable != null )
            {
                // The paste position comes from the first slide selected in the sorter lists.
                // Without one, paste does nothing, even when the clipboard holds slides.
                Slide selectedSlide = getIssueSorterListPanel().getFirstSelectedSlide();
                if( selectedSlide == null )
                    return;
                // The sorter key of the target slide is used as an Integer index into the target's
                // own presentation, which can differ from the presentation the slides came from.
                int listIndex = (Integer)selectedSlide.getSorterKey();
                Presentation currentPresentation = selectedSlide.getPresentation();
                Slide[] slides = slideTransferable.getSlides();
                boolean cut = slideTransferable.isCut();
                // A copy builds new slides in the target presentation's model from the clipboard
                // slides, replacing the array entries in place. A cut inserts the original objects
                // once and then clears the cut flag.
                if( !cut )
                {
                    Model model = currentPresentation.getModel();
                    for( int i = 0; i < slides.length; i++ )
                    {
                        slides[i] = new Slide( model, slides[i] );
                    }
                }
                else
                {
                    slideTransferable.resetCut();
                }
                currentPresentation.insertSlides( slides, listIndex );
                ProductModelHandlingPlugin.getInstance().setModelModified( false );
                // When only marked slides are shown, the pasted slides are marked as well, so they
                // do not disappear from the filtered list right after the paste.
                if( getListModel().isShowOnlyMarkedIssues() )
                    getListModel().getMarkedSlides().addAll( Arrays.asList( slides ) );
                PresentationUtils.fireSlideAdded( this );
                // After the slide-added event, every pasted slide is added to the sorter
                // selection, so the user sees what arrived.
                for( Slide s : slides )
                    getIssueSorterListPanel().addToSelection( s );
            }
        }

    }

    // #-------------------------------------------------------------------------------------------------------------------------

    private final class AddSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private AddSlideAction()
        {
            super( "AddSlideAction", PresentationPlugin.getInstance().getResources(), 1 );
            putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_M, InputEvent.CTRL_MASK, true ) );
        }


        public void performAction( ActionEvent event )
        {
            if( isEnabled() )
                addSlide();
        }


        /**
         * The worker disables the action and posts the creation to the event queue.
         * setEnabled(true) runs right after posting, not after the slide has been created.
         */
        private void addSlide()
        {
            SwingWorker worker = new SwingWorker( "AddSlideAction" )
            {
                public Object construct()
                {
                    AddSlideAction.this.setEnabled( false );

                    SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            // A new slide goes after the last slide selected in the sorter, at its
                            // sorter key plus 1, in that slide's presentation. With none selected,
                            // the current presentation and its slide count are used: with 3
                            // slides, insertSlides receives 4.
                            Slide selectedSlide = getIssueSorterListPanel().getLastSelectedSlide();
                            Presentation currentPresentation;
                            int selectedIndex;
                            if( selectedSlide == null )
                            {
                                currentPresentation = getCurrentPresentation();
                                selectedIndex = currentPresentation == null ? 0 : currentPresentation.getSlides().size();
                            }
                            else
                            {
                                currentPresentation = selectedSlide.getPresentation();
                                selectedIndex = (Integer)selectedSlide.getSorterKey();
                            }
                            if( currentPresentation != null )
                            {
                                // Prepares the 3D snapshot before createSlide, which captures the
                                // slide from the current view.
                                Snapshot.prepare3DSnapshot();
                                Slide slide = currentPresentation.createSlide();
                                if( slide != null )
                                {
                                    currentPresentation.insertSlides( new Slide[] { slide }, selectedIndex + 1 );
                                    // Under the marked-only filter, the new slide is marked so
                                    // that it stays visible.
                                    if( getListModel().isShowOnlyMarkedIssues() )
                                        getListModel().getMarkedSlides().add( slide );
                                    PresentationUtils.fireSlideAdded( this );
                                }
                                // The details view is shown if hidden, and the new slide is
                                // selected so the user can edit it at once.
                                IssueDetailsView view = PresentationPlugin.getInstance().getIssueDetailsView();
                                if( !view.isVisible() )
                                    Application.getApplication().getPerspective().showView( view );
                                selectSlide( slide );
                            }
                        }

                    } );

                    AddSlideAction.this.setEnabled( true );

                    return null;
                }

            };
            worker.start();
        }

    }

    // #-------------------------------------------------------------------------------------------------------------------------

    final class UpdateSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private UpdateSlideAction()
        {
            super( "UpdateSlideAction", PresentationPlugin.getInstance().getResources(), 0 );
            // Bound to F5. It recaptures the selected slide's viewpoint from its model.
            putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0, true ) );
        }


        public void performAction( ActionEvent event )
        {
            SwingWorker worker = new SwingWorker( "UpdateSlideAction" )
            {
                public Object construct()
                {
                    try
                    {
                        // Runs on a worker thread and needs a single selected slide that has a
                        // model. A missing viewpoint is created first, its GUID is cleared, and it
                        // is refilled from the slide's model.
                        Slide slide = getCurrentSlide();
                        if( slide != null && slide.getModel() != null )
                        {
                            IssueViewpoint slideViewpoint = slide.getIssueViewpoint();
                            if( slideViewpoint == null )
                            {
                                slideViewpoint = new IssueViewpoint();
                                slide.setIssueViewpoint( slideViewpoint );
                            }
                            slideViewpoint.setGuid( null );
                            slideViewpoint.update( slide.getModel() );
                            // If the source has a viewpoint of its own, it receives the new state
                            // through set, and both the source and the slide are marked modified.
                            // Exceptions are only printed.
                            ProblemStateInterface source = slide.getSource();
                            if( source != null )
                            {
                                IssueViewpoint psiViewpoint = source.getIssueViewpoint();
                                if( psiViewpoint != null )
                                {
                                    psiViewpoint.set( slideViewpoint );
                                    Problem.markProblemModified( source );
                                }
                            }
                            Problem.markProblemModified( slide );
                            PresentationUtils.fireSlideDataChanged( this );
                        }
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                    return null;
                }

            };
            worker.start();
        }

    }

    // #-------------------------------------------------------------------------------------------------------------------------

    public final class MarkSlidesAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        /**
         * Decides whether the action writes true or false into the mark column of the slide table
         * model.
         */
        private boolean mark = true;


        private MarkSlidesAction( boolean markIssues )
        {
            super( markIssues ? "MarkSlidesAction" : "UnmarkSlidesAction", PresentationPlugin.getInstance().getResources(), 1 );
            mark = markIssues;
        }


        public void performAction( ActionEvent event )
        {
            if( isEnabled() )
            {
                JTable table = getSlideList();
                markSelectedSlides( table, mark );
            }
        }


        private void markSelectedSlides( JTable issuesTable, boolean markIssues )
        {
            // Writes the mark as a Boolean into column 0 of each selected slide's model row,
            // converting view rows so that sorting does not mark the wrong slide.
            for( int selectedRow : issuesTable.getSelectedRows() )
            {
                issuesTable.getModel().setValueAt( markIssues, issuesTable.convertRowIndexToModel( selectedRow ), 0 );
            }
        }


        public void checkEnabled()
        {
            // Reads the slideList field directly, so getSlideList must have run first. Mark is
            // enabled when some selected slide is unmarked, and unmark when some is marked.
            setEnabled( slideList.atLeastOneMarkStateInSelection( !mark ) );
        }

    }

    // #-------------------------------------------------------------------------------------------------------------------------

    final class RemoveSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private RemoveSlideAction()
        {
            super( "RemoveSlideAction", PresentationPlugin.getInstance().getResources(), 1 );
            putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, true ) );
        }


        public void performAction( ActionEvent event )
        {
            // Asks for confirmation, using a singular or plural message, and removes nothing
            // unless the answer is yes.
            Object[] slides = getCurrentSlides();
            if( slides.length > 0 )
            {
                PresentationPlugin plugin = PresentationPlugin.getInstance();
                String message = plugin.getString( slides.length == 1 ? "RemoveSlideAction.Question.MESSAGE.ONE"
                        : "RemoveSlideAction.Question.MESSAGE.MULTIPLE" );
                String title = plugin.getString( "RemoveSlideAction.Question.TITLE" );
                int result = JOptionPane.showConfirmDialog( getWindowComponentFromEvent( event ), message, title,
                                                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
                if( result == JOptionPane.YES_OPTION )
                {
                    // Removes from the last selected slide to the first, then refreshes from the
                    // now empty selection. Slide show stays enabled only while the list model has
                    // rows.
                    for( int i = slides.length - 1; i >= 0; i-- )
                        getListModel().removeSlide( (Problem)slides[i] );

                    setSelectedSlide( (Problem)null, false );

                    plugin.getSlideShowAction().setEnabled( getListModel().getRowCount() > 0 );
                    ProductModelHandlingPlugin.getInstance().setModelModified( false );
                }
            }
        }

    }

    private final class RenamePresentationAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private RenamePresentationAction()
        {
            super( "RenamePresentationAction", PresentationPlugin.getInstance().getResources(), 1 );
        }


        public void performAction( ActionEvent event )
        {
            Presentation presentation = getCurrentPresentation();
            if( presentation != null )
            {
                ResourceBundle res = PresentationPlugin.getInstance().getResources();
                String title = res.getString( "RenamePresentationAction.DIALOG_TITLE" );
                String name = presentation.getName();
                // The current name is prefilled. A cancelled dialog or a name that is blank after
                // trimming leaves the presentation as it was; otherwise the trimmed name is stored
                // and a rename event is fired.
                name = (String)JOptionPane.showInputDialog( getPresentationList(), "", title, JOptionPane.QUESTION_MESSAGE, null,
                                                            null, name );
                if( name != null && name.trim().length() > 0 )
                {
                    presentation.setName( name.trim() );
                    getPresentationList().repaint();
                    PresentationUtils.firePresentationRenamed( this );
                    ProductModelHandlingPlugin.getInstance().setModelModified( false );
                }
            }

        }

    }

    // #-------------------------------------------------------------------------------------------------------------------------

    private final class ChangePrefixAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private ChangePrefixAction()
        {
            super( "ChangePrefixAction", PresentationPlugin.getInstance().getResources(), 1 );
        }


        public void performAction( ActionEvent event )
        {
            Presentation presentation = getCurrentPresentation();
            if( presentation != null )
            {
                ResourceBundle res = PresentationPlugin.getInstance().getResources();
                String title = res.getString( "ChangePrefixAction.DIALOG_TITLE" );
                String prefix = presentation.getTrackingIdPrefix();
                // Unlike rename, an empty prefix is accepted and only cancel is ignored. A
                // slide-data event follows because tracking IDs with prefix change for every
                // slide.
                prefix = (String)JOptionPane.showInputDialog( getPresentationList(), "", title, JOptionPane.QUESTION_MESSAGE, null, null,
                                                              prefix );
                if( prefix != null )
                {
                    presentation.setTrackingIdPrefix( prefix );
                    getPresentationList().repaint();
                    ProductModelHandlingPlugin.getInstance().setModelModified( false );
                    PresentationUtils.fireSlideDataChanged( this );
                }
            }

        }

    }

    // #-------------------------------------------------------------------------------------------------------------------------

    final class EditSlideAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private final boolean createNewViewPoint;


        private EditSlideAction( boolean createNewViewPoint )
        {
            // The flag selects the resource key. Only the plain edit action is bound to Enter.
            super( createNewViewPoint ? "ViewPointPanel.AddViewpointAction" : "EditSlideAction", PresentationPlugin.getInstance()
                                                                                                                   .getResources(), createNewViewPoint ? 0 : 1 );
            this.createNewViewPoint = createNewViewPoint;
            if( !createNewViewPoint )
                putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, true ) );
        }


        public void performAction( ActionEvent event )
        {
            // Acts on the single selected slide, and on nothing when zero or several slides are
            // selected.
            editSlide( getCurrentSlide(), createNewViewPoint, false );
        }


        boolean editSlide( Slide slide, boolean isNew, boolean selectCoordination )
        {
            boolean result = false;
            if( slide != null )
            {
                IssueDetailsView view = PresentationPlugin.getInstance().getIssueDetailsView();
                // Opening the details view is the whole edit for existing viewpoints. The slide's
                // fields are edited there.
                if( !view.isVisible() )
                    view.setVisible( true );

                if( isNew )
                {
                    // A new viewpoint is captured from the current product model at the location
                    // of the slide's source problem. It is set on that problem and spread to the
                    // others through a copy of the problem's viewpoint list.
                    ProblemStateInterface problem = Problem.getSourceProblem( slide );
                    IssueViewpoint issueViewpoint = new IssueViewpoint();
                    issueViewpoint.update( ProductModelHandlingPlugin.getInstance().getCurrentModel() );
                    issueViewpoint.setLocation( problem.getLocation() );

                    problem.setIssueViewpoint( issueViewpoint );

                    Problem.markProblemModified( problem );

                    ArrayList<IssueViewpoint> vpCopy = new ArrayList<IssueViewpoint>( problem.getIssueViewpoints() );
                    Problem.propagateIssueViewPoints( problem, problem.getIssueViewpoint(), vpCopy );
                    PresentationUtils.fireSlideDataChanged( this );
                }
            }
            // Repaints the presentation table and returns true in every case, including a null
            // slide.
            repaintSliderTable();
            result = true;
            return result;
        }
    }


    /**
     * Repaints the presentation table so that the slide counts and highlights are redrawn.
     */
    private void repaintSliderTable()
    {
        getPresentationList().repaint();
    }

    private final class UpdatePresentationFromBCFAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;


        private UpdatePresentationFromBCFAction()
        {
            super( "PresentationPluginPanel.UpdatePresentationFromBCF", PresentationPlugin.getInstance().getResources(), 1 );

            // Starts enabled. showPopup then enables it only when the popup was opened on a
            // presentation.
            setEnabled( true );
        }


        public void performAction( ActionEvent e )
        {
            PresentationPlugin plugin = PresentationPlugin.getInstance();
            Presentation currentPresentation = plugin.getPanel().getCurrentPresentation();
            // Adds new topics and treats all of them as new, without removing slides that are
            // absent from the file. These flags reach only the older importers.
            updatePresentationFromBCF( currentPresentation, true, false, true );
        }


        private void updatePresentationFromBCF( Presentation presentation, boolean addNew, boolean removeAbsent, boolean allAsNew )
        {
            String title = PresentationPlugin.getInstance().getString( "ImportBCFAction.TITLE" );
            PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
            // setFileFilter adds each filter to the chooser's list. The second call makes the BCF
            // filter the active one, while BCFZIP stays available.
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle( title );
            chooser.setFileFilter( FileTypeFilter.BCFZIP_FILE_FILTER );
            chooser.setFileFilter( FileTypeFilter.BCF_FILE_FILTER );
            chooser.setDialogType( JFileChooser.OPEN_DIALOG );
            chooser.setMultiSelectionEnabled( false );
            chooser.setCurrentDirectory( panel.getLastBCFFolder() );
            if( chooser.showOpenDialog( getPresentationList() ) == JFileChooser.APPROVE_OPTION )
            {
                File bcfFile = chooser.getSelectedFile();
                panel.setLastBCFFolder( bcfFile.getParentFile() );
                try
                {
                    // The version is read from the chosen file before calling the panel method.
                    // Errors while reading it are shown in the same import error message.
                    String bcfVersion = PresentationUtils.getBCFVersion( bcfFile );
                    panel.updatePresentationFromBCF( bcfFile, presentation, addNew, removeAbsent, allAsNew, bcfVersion );
                }
                catch( Exception e )
                {
                    PresentationPlugin plugin = PresentationPlugin.getInstance();
                    JOptionPane.showMessageDialog( null, plugin.getString( "BCFImporter.Message", bcfFile ),
                                                   plugin.getString( "BCFImporter.Title" ), JOptionPane.ERROR_MESSAGE );
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The addNew, removeAbsent and allAsNew flags reach only the older 2.0 and 1.0 importers; the
     * BCFAgent path does not use them. Errors are shown in a message and printed, and the slide
     * list and modified state are refreshed only when the import did not throw.
     */
    public void updatePresentationFromBCF( File bcfFile, Presentation presentation, boolean addNew, boolean removeAbsent, boolean allAsNew,
                                           String bcfVersion )
    {
        try
        {
            // A version string other than the three handled values imports nothing, yet the slide
            // list refresh below still runs.
            if( bcfVersion.equals( "2.1" ) )
            {
                updateFromFile( bcfFile, presentation );
            }
            else if( bcfVersion.equals( "2.0" ) )
            {
                if( Application.hasCommandLineArgument( "-use-bcf-Interface" ) )
                {
                    updateFromFile( bcfFile, presentation );
                }
                else
                {
                    BCFv2Importer bcFv2Importer = new BCFv2Importer( bcfFile );
                    bcFv2Importer.importSlides( presentation, addNew, removeAbsent );
                }
            }
            else if( bcfVersion.equals( "1.0" ) )
            {
                BCFImporter importer = new BCFImporter( bcfFile );
                importer.importSlides( presentation, addNew, removeAbsent, allAsNew );
            }
            PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
            panel.updateSlideList();
            panel.repaint();
            ProductModelHandlingPlugin.getInstance().setModelModified( false );
        }
        catch( IOException e )
        {
            AbstractReport.showIOExceptionMessage( this, bcfFile, e );
            e.printStackTrace();
        }
        catch( Exception e )
        {
            PresentationPlugin plugin = PresentationPlugin.getInstance();
            JOptionPane.showMessageDialog( null, plugin.getString( "BCFImporter.Message", bcfFile ),
                                           plugin.getString( "BCFImporter.Title" ), JOptionPane.ERROR_MESSAGE );
            e.printStackTrace();
        }

    }


    private void updateFromFile( File bcfFile, Presentation presentation ) throws IOException, UnsupportedVersionException
    {
        // Imports through BCFAgent into the given presentation via the bound factory, with
        // progress shown at 50 of 100. Unlike importBCF, no project extension is stored on the
        // presentation here.
        List<IBCFXMLReportable> list = new ArrayList<IBCFXMLReportable>();
        BCFObjectFactory factory = new BCFObjectFactory();
        factory.setPresentation( presentation );
        IProjectExtension iProjectExtension = factory.createProjectExtension( factory.createProject(), "" );
        PerspectiveStatus status = Application.getApplication().getStatus();
        String message = PresentationPlugin.getInstance().getString( "BCFImporter.ImportingBcf" );
        status.startProgress( message, 100 );
        status.updateProgress( message, 50 );
        new BCFAgent().importBCF( factory, bcfFile, iProjectExtension, list );
        status.endProgress( message );
    }

    // #-------------------------------------------------------------------------------------------------------------------------

    private final class UpdatePresentationFromResultsAction extends AbstractSafAction
    {
        /**
         * Updates a presentation from checking results. A dialog picks the rule sets, and the
         * update itself runs on a worker.
         */
        private static final long serialVersionUID = 1L;


        private UpdatePresentationFromResultsAction()
        {
            super( "PresentationPluginPanel.UpdatePresentationFromResults", PresentationPlugin.getInstance().getResources(), 1 );
        }


        public void performAction( ActionEvent e )
        {
            // Nothing happens without a current presentation. The dialog is centred over the
            // presentation table, and the update runs only when OK was pressed.
            final Presentation currentPresentation = getCurrentPresentation();
            if( currentPresentation != null )
            {
                final UpdateFromResultsDialog dialog = new UpdateFromResultsDialog( currentPresentation );
                Ui.centerInContainer( dialog, getPresentationList() );
                dialog.setVisible( true );
                if( dialog.getButton() == OkCancelDialog.OK_BUTTON )
                {
                    SwingWorker worker = new SwingWorker( "Update presentation" )
                    {

                        public Object construct()
                        {
                            // Collects the rule sets whose boxes are ticked together with all
                            // their problems, matched by array index. The slide list is refreshed
                            // only when updatePresentation reports a change.
                            boolean remove = dialog.removeNonExistingSlides.isSelected();
                            boolean add = dialog.addNewSlidesFromResults.isSelected();
                            ArrayList<ConstraintControlInterface> sources = new ArrayList<ConstraintControlInterface>();
                            ArrayList<ProblemStateInterface> problems = new ArrayList<ProblemStateInterface>();
                            for( int i = 0; i < dialog.ruleSets.length; i++ )
                            {
                                if( dialog.checkBoxes[i].isSelected() )
                                {
                                    sources.add( dialog.ruleSets[i] );
                                    problems.addAll( dialog.problems[i] );
                                }
                            }
                            boolean modified = PresentationUtils.updatePresentation( currentPresentation, sources, problems, remove, add );
                            if( modified )
                            {
                                updateSlideList();
                                repaint();
                                ProductModelHandlingPlugin.getInstance().setModelModified( false );
                            }
                            return null;
                        }

                    };
                    worker.start();
                }
            }
        }

        // #---------------------------------------------------------------------------------------------------------------------

        private final class UpdateFromResultsDialog extends OkCancelDialog
        {
            private static final long serialVersionUID = 1L;
            /**
             * Adding new slides is ticked by default and removing non-existing slides is not.
             * Ticking any rule set forces adding back on.
             */
            private final JCheckBox addNewSlidesFromResults = new JCheckBox( PresentationPlugin.getInstance().getString(
                                                                                                                         "UpdatePresentationFromResultsAction.addNewSlidesFromResults" ), true );
            private final JCheckBox removeNonExistingSlides = new JCheckBox( PresentationPlugin.getInstance().getString(
                                                                                                                         "UpdatePresentationFromResultsAction.removeNonExistingSlides" ), false );

            private JPanel checkBoxPanel = null;
            /**
             * checkBoxes, ruleSets and problems are parallel arrays: index i in each refers to the
             * same checking rule set.
             */
            private final JCheckBox[] checkBoxes;
            private final ConstraintModel[] ruleSets;
            @SuppressWarnings( "unchecked" )
            private final ArrayList<ProblemStateInterface>[] problems;


            private UpdateFromResultsDialog( Presentation presentation )
            {
                super( PresentationPlugin.getInstance().getString( "UpdatePresentationFromResultsAction.UpdateFromResultsDialog.Title" ) );
                // Each loaded checking model gets a checkbox labelled with its display name and
                // problem count, for example "Walls (7)". It is disabled when it has no problems.
                List<ConstraintModel> models = CheckingPlugin.getInstance().getModels();
                ruleSets = models.toArray( new ConstraintModel[models.size()] );
                problems = new ArrayList[ruleSets.length];
                checkBoxes = new JCheckBox[ruleSets.length];
                for( int i = 0; i < ruleSets.length; i++ )
                {
                    problems[i] = new ArrayList<ProblemStateInterface>();
                    ConvertToPresentationAction.findProblems( ruleSets[i], problems[i] );
                    String text = ruleSets[i].getDisplayName() + " (" + problems[i].size() + ")";
                    checkBoxes[i] = new JCheckBox( text )
                    {

                        private static final long serialVersionUID = 1L;


                        // After the normal notification, any box that ends up selected also ticks
                        // the add-new option, since slides from a newly chosen rule set can only
                        // arrive as new slides. Unticking changes nothing else.
                        @Override
                        protected void fireItemStateChanged( ItemEvent event )
                        {
                            super.fireItemStateChanged( event );
                            if( isSelected() )
                                addNewSlidesFromResults.setSelected( true );
                        }

                    };
                    boolean hasProblems = !problems[i].isEmpty();
                    checkBoxes[i].setEnabled( hasProblems );
                    // A box starts ticked only when its rule set has problems and is already
                    // linked to this presentation through PresentedIn.
                    boolean hasRelation = hasProblems && ruleSets[i].getRelated( PresentedIn.class ).contains( presentation );
                    checkBoxes[i].setSelected( hasRelation );
                    checkBoxes[i].setFocusable( false );
                }
                initialize();
            }


            public JPanel getCheckBoxPanel()
            {
                // Built once. Each box gets its own grid row starting at row 1, and the last row
                // takes all spare height so the boxes stay at the top.
                if( checkBoxPanel == null )
                {
                    checkBoxPanel = new JPanel( new BorderLayout() );
                    checkBoxPanel.setBorder( new CompoundBorder( BorderFactory.createTitledBorder( PresentationPlugin.getInstance().getString(
                                                                                                                                               "UpdatePresentationFromResultsAction."
                                                                                                                                               + "AddIssuesFromCheckingResults.Title" ) ),
                                                                 BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
                    JPanel panel = new JPanel( new GridBagLayout() );
                    GridBagConstraints gbc = new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                                     GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 );
                    for( int i = 0; i < checkBoxes.length; i++ )
                    {
                        checkBoxes[i].isEnabled();
                        gbc.gridy++;
                        if( i == checkBoxes.length - 1 )
                            gbc.weighty = 1.0;
                        panel.add( checkBoxes[i], gbc );
                    }
                    // With more than five rule sets, the boxes go into a scroll pane with a fixed
                    // height of 180, so the dialog does not grow with the number of rule sets.
                    if( checkBoxes.length > 5 )
                    {
                        JScrollPane scrollPane = new JScrollPane( panel );
                        scrollPane.setBorder( null );
                        Dimension size = panel.getSize();
                        scrollPane.setPreferredSize( new Dimension( (int)size.getWidth(), 180 ) );
                        checkBoxPanel.add( scrollPane, BorderLayout.CENTER );
                    }
                    else
                        checkBoxPanel.add( panel, BorderLayout.CENTER );
                }
                return checkBoxPanel;
            }


            @Override
            protected JComponent getCustomComponent()
            {
                // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so each component fills
                // its own row. The two option boxes take no spare height, and the rule set panel
                // below them takes all of it.
                JPanel panel = new JPanel( new GridBagLayout() );
                GridBagConstraints gbc = new GridBagConstraints( 0, 0, 0, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                                 GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 );                                

                gbc.weighty = 0.0;
                gbc.weightx = 1.0;
                panel.add( addNewSlidesFromResults, gbc );

                // The insets object inside gbc is changed in place. Every row from the second on
                // gets a top gap of 5, while earlier rows keep their own copies made by add.
                gbc.insets.top = 5;
                gbc.gridy++;
                panel.add( removeNonExistingSlides, gbc );

                gbc.gridy++;
                gbc.weighty = 1.0;
                panel.add( getCheckBoxPanel(), gbc );
                return panel;
            }

        }
    }

    // #-------------------------------------------------------------------------------------------------------------------------

    public void updateSlideShowControl( ProblemStateInterface psi, boolean fireEvents )
    {
        // Only slides update the toolbar text. Other problem states are ignored.
        if( psi instanceof Slide )
        {
            setSlideShowControlText( (Slide)psi );
        }
    }


    /**
     * Renders the snapshots of all slides in a low-priority background thread so that they are cached, stopping after
     * one minute.
     * 
     * @param imageDimensions The dimensions for the snapshots.
     */
    public void warmUpPresentationSnapshotThumbnailCache( Dimension imageDimensions )
    {
        // The size is fixed when the method is called, but the presentations are read when the
        // thread runs, so presentations added before then are included.
        final int width = (int)imageDimensions.getWidth();
        final int height = (int)imageDimensions.getHeight();
        Thread warmUpThread = new Thread( new Runnable()
        {
            public void run()
            {
                Presentation[] presentations = PresentationUtils.getAllPresentations();
                // The total counts every slide, with or without a snapshot, and is used only in
                // the log line.
                int total = 0;
                for( Presentation p : presentations )
                    total += p.getSlides().size();

                if( total > 0 )
                {
                    long start = System.currentTimeMillis();
                    // The one-minute limit is checked after every slide and again after every
                    // presentation, so at most one extra snapshot is rendered after time runs out.
                    final long maxTime = 60000;
                    int handled = 0;
                    for( Presentation p : presentations )
                    {
                        for( Slide s : p.getSlides() )
                        {
                            IssueViewpoint viewpoint = s.getIssueViewpoint();
                            Snapshot snapshot = viewpoint == null ? null : viewpoint.getSnapshot();
                            if( snapshot != null )
                            {
                                snapshot.getImage( width, height );
                                handled++;
                            }
                            if( System.currentTimeMillis() - start > maxTime )
                                break;
                        }
                        if( System.currentTimeMillis() - start > maxTime )
                            break;
                    }
                    // handled counts only slides that had a snapshot. The elapsed time is whole
                    // seconds from integer division, for example "42 out of 50 snapshots warmed up
                    // in 3s".
                    LOG.info( handled + " out of " + total + " snapshots warmed up in " + ( System.currentTimeMillis() - start )
                            / 1000 + "s" );
                }
            }
        }, "Snapshot warmup" );
        // Minimum priority keeps the rendering from competing with the UI, and the thread is not
        // kept or joined.
        warmUpThread.setPriority( Thread.MIN_PRIORITY );
        warmUpThread.start();
    }

}
