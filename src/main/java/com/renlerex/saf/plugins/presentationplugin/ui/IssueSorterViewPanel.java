package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.ActionLabel;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Panel that contains the "Presentation" view of the Presentation plugin.
 */
public class IssueSorterViewPanel extends ViewPanel implements ComponentListener
{

	/**
	 * Last known dimension of this view panel. Used to detect when the panel is resized so that UI updates can
	 * be performed.
	 */
	private final Dimension dimension = new Dimension();
	
	/**
	 * Resolved once when the class is initialised, so PresentationPlugin and its panel must
	 * already exist before this class is first loaded.
	 */
	private static final PresentationPlugin plugin = PresentationPlugin.getInstance();

	/**
	 * The lists, table models, popup and actions used here all live on this shared plugin panel.
	 * Several instances of this view would therefore operate on the same selection and models.
	 */
	private static final PresentationPluginPanel pluginPanel = PresentationPlugin.getInstance().getPanel();

    /**
	 * The version UID for Java serializations.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Presentation panel, shown while all is well.
     */
	private IssueSorterListsPanel slideListScrollPane = null;

	/**
	 * The only card this view ever adds or shows.
	 */
	private static final String NORMAL_CARD = "NORMAL_CARD";

	/**
	 * Normal panel, shown when there are presentations to show.
	 */
	private JScrollPane normalPanel = null;

	/**
	 * Constructor / initializer.
	 *
	 */
	public IssueSorterViewPanel(final IView view)
	{
		super(view);

		addCard(getNormalPanel(), NORMAL_CARD);

		// Registered after the card is added. The slide list panel therefore already exists when
		// componentResized first runs.
		this.addComponentListener(this);
	}

	/**
	 * Updates the visible card. The normal panel is always shown.
	 *
	 */
	private void updateCard()
	{
		// Called after presentations are added or removed, but it always shows the same card
		// whatever the row count.
		showCard(NORMAL_CARD);
	}

	/**
	 * Returns the normal panel of the presentation plugin.
	 *
	 * @return The normal panel of the presentation plugin.
	 */
	private JScrollPane getNormalPanel()
	{
		if (normalPanel == null)
		{
			// The scroll pane and the slide list panel are the same object. Setting a border or
			// scroll policy here also changes getSlideListScrollPane().
			normalPanel = getSlideListScrollPane();

			normalPanel.setBorder(null);
            normalPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
			// Runs only once, when the panel is first built.
			getEditSlideAction().setEnabled(true);
		}

		return normalPanel;
	}

	/**
	 * Creates the panel that offers a link to create a new presentation.
	 */
	@Override
	protected JPanel createEmptyPanel()
	{
		Action newPresentationAction = plugin.getNewPresentationAction();
		
		return ActionLabel.createActionLabelPanel(newPresentationAction);
	}

	/**
	 * Gets the edit slide action to edit a slide.
	 *
	 * @return The edit slide action of this view panel.
	 */
	PresentationPluginPanel.EditSlideAction getEditSlideAction()
	{
		return pluginPanel.getEditSlideAction();
	}

	/**
	 * Plugin state events are ignored by this view.
	 */
	public void reactToPluginEvent(PluginStateChangedEvent event)
	{
	}

	private PresentationPluginPanel.PresentationTableModel getPresentationTableModel()
	{
		return pluginPanel.getPresentationTableModel();
	}

	public JTable getPresentationList()
	{
		return pluginPanel.getPresentationList();
	}

    void showSlideEditDialog(boolean selectCoordination)
    {
    	getEditSlideAction().editSlide(getCurrentSlide(), false, selectCoordination);
    }
    
    public void updateCellSizeFromPreferences()
    {
        getSlideListScrollPane().updateCellSizeFromPreferences();
    }
	
	/**
	 * MouseListener for the {@link #slideListScrollPane}
	 *
	 */
	final class SlideListMouseAdapter extends MouseAdapter
	{
		/**
		 * Shows the slide list popup menu at the mouse location.
		 */
		public void showPopup(final MouseEvent e)
		{
			// "Show in Results" is enabled only when exactly one slide is selected and that slide
			// has a source problem.
			if (getCurrentSlide() != null && getCurrentSlide().getSource() != null
					&& getCurrentSlides().length == 1)
			{
				pluginPanel.getShowInResultsAction().setEnabled(true);
			}
			else
			{
				pluginPanel.getShowInResultsAction().setEnabled(false);
			}
			getSlideListPopup().show((Component) e.getSource(), e.getX(), e.getY());
		}

		/**
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(final MouseEvent e)
		{
			if (SwingUtilities.isLeftMouseButton(e))
			{
				if (getEditSlideAction().isEnabled())
				{
					if (e.getClickCount() == 2)
					{
						// do not open a Problem Details Dialog when multiple slides are selected
						Slide slide = getCurrentSlide();
						if (!Utils.isMultiSelectEvent(e) && slide != null)
						{
					        List<IssueViewpoint> vps = slide.getIssueViewpoints();
	                        int nofPictures = vps.size();
	                        // Slides with no viewpoints are not opened on double click.
	                        if (nofPictures >= 1)
	                        {

						        Snapshot.prepare3DSnapshot();
							    getEditSlideAction().actionPerformed(null);
	                        }
						}
					}
				}
			}
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		@Override
		public void mousePressed(final MouseEvent e)
		{
			// Popup triggers are checked on both press and release because the trigger event comes
			// on either one, depending on the platform.
			if (e.isPopupTrigger())
			{
				selectPressed(e);
				showPopup(e);
			}
		}

		/**
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseReleased(final MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				selectPressed(e);
				showPopup(e);
			}
		}

		/**
		 * Right-clicking a row that is already selected keeps the whole selection, so the popup
		 * acts on all selected slides. Right-clicking elsewhere replaces the selection with the
		 * clicked row. Points outside any row leave the selection as it is.
		 */
		private void selectPressed(MouseEvent e)
		{
			Object o = e.getSource();
			if (o instanceof JTable)
			{
				JTable slideTable = (JTable) o;
				boolean isPointedRowSelected = false;
				int row = slideTable.rowAtPoint(e.getPoint());
				if (row >= 0 && row < slideTable.getRowCount())
				{
					int[] selectedRows = slideTable.getSelectedRows();
					for (int i = 0; i < selectedRows.length; i++)
					{
						if (selectedRows[i] == row)
						{
							isPointedRowSelected = true;
							break;
						}
					}
					if (!isPointedRowSelected)
					{
						slideTable.getSelectionModel().setSelectionInterval(row, row);
					}
				}
			}
			else if (o instanceof JList)
			{
				JList list = (JList) o;
				// Returns -1 for an empty list. The bounds check below then skips the selection
				// change.
				int index = list.locationToIndex(e.getPoint());
				ListModel dlm = list.getModel();

				boolean isPointedIndexSelected = false;
				int[] selectedIndeces = list.getSelectedIndices();
				for (int i = 0; i < selectedIndeces.length; i++)
				{
					if (selectedIndeces[i] == index)
					{
						isPointedIndexSelected = true;
						break;
					}
				}
				if ((!isPointedIndexSelected) && (dlm != null) && (index >= 0 && index < dlm.getSize()))
				{
					// Selection in every list of the panel is cleared first, so only the clicked
					// slide stays selected across lists.
					getSlideListScrollPane().clearSelections();
					list.setSelectedIndex(index);
				}
			}
		}
	}

	/**
	 * Sets the active viewpoint of the slide.
	 *
	 * @param slide
	 *            The slide to set the active viewpoint to.
	 * @param index
	 *            The index of the viewpoint to set.
	 */
	void setActiveViewpoint(Slide slide, int index)
	{
		// The same index is applied to the slide and to its source problem. An index outside
		// either list leaves that side unchanged without error.
		if (slide == null)
		{
			return;
		}

		List<IssueViewpoint> slideVPs = slide.getIssueViewpoints();
		if ((index >= 0) && (index < slideVPs.size()))
		{
			IssueViewpoint slideVP = slideVPs.get(index);
			if (slideVP != null)
			{
			    // Set active viewpoint in SLIDE
				slide.setIssueViewpoint(slideVP);
			}
		}

		ProblemStateInterface src = slide.getSource();
		if (src != null)
		{
			List<IssueViewpoint> srcVPs = src.getIssueViewpoints();
			if ((index >= 0) && (index < srcVPs.size()))
			{
				IssueViewpoint srcVP = srcVPs.get(index);
				if (srcVP != null)
				{
                    // Set active viewpoint in PROBLEM
					src.setIssueViewpoint(srcVP);
				}
			}
		}

		// Runs even when neither viewpoint was changed.
		ProductModelHandlingPlugin.getInstance().setModelModified(false);
	}

	/**
	 * Popup menu for slides.
	 *
	 */
	private SafPopupMenu getSlideListPopup()
	{
		return pluginPanel.getSlideListPopup();
	}
	
	/**
	 * @return the listmodel
	 */
	public PresentationListModel getListModel() 
	{
		return pluginPanel.getListModel();
	}

	/**
     * Removes a presentation entirely from this panel, and the presentations model.
     *
     * @param presentation
     *            The presentation to be removed.
     */
    public void removePresentation(Presentation presentation)
    {
        getPresentationTableModel().removeElement(presentation);
        
        PresentationUtils.getPresentationsModel().removePresentation(presentation);

        // Read after both removals, so it reflects the remaining presentations. When some are
        // left, the first one is reselected.
        boolean presentationsLeft = getPresentationList().getModel().getRowCount() > 0;
        if (presentationsLeft)
        {
            getPresentationList().getSelectionModel().setSelectionInterval(0, 0);
        }

        plugin.getRemovePresentationAction().setEnabled(presentationsLeft);
        plugin.getSlideShowAction().setEnabled(presentationsLeft);
        plugin.getReportPresentationAction().setEnabled(presentationsLeft);

        updateCard();
    }

	/**
	 * Returns the current presentation.
	 *
	 * @return The current presentation.
	 */
	public Presentation getCurrentPresentation()
	{
		// Reads column 0 of the selected row of the shared presentation table.
		return (Presentation) pluginPanel.getPresentationList().getValueAt(
				pluginPanel.getPresentationList().getSelectedRow(), 0);
	}

	/**
	 * Returns the current slide, which is the first slide selected.
	 *
	 * @return The current slide or null, if none is selected.
	 */
	public Slide getCurrentSlide()
	{
		return pluginPanel.getCurrentSlide();
	}

	/**
	 * Returns the selected slides.
	 *
	 * @return The selected slides.
	 */
	public Slide[] getCurrentSlides()
	{
	    return pluginPanel.getCurrentSlides();
	}

	/**
	 * Returns the {@link #slideListScrollPane}. If one is not already created, this method creates it.
	 *
	 */
	public IssueSorterListsPanel getSlideListScrollPane()
	{
		// Created once. It is wired to the shared list model as data listener, and to the plugin's
		// issue selection listener in both directions.
		if (slideListScrollPane == null)
		{
			slideListScrollPane = new IssueSorterListsPanel();
			slideListScrollPane.setListmodel(pluginPanel.getListModel());
			pluginPanel.getListModel().addListDataListener(slideListScrollPane);
			plugin.getIssueSelectionListener().setSlideLists(slideListScrollPane);
			slideListScrollPane.setSelectionListener(plugin.getIssueSelectionListener());
			slideListScrollPane.setChosenCategory(IssueSorterListsPanel.category.PRESENTATION);

			slideListScrollPane.setMouseListener(new SlideListMouseAdapter());

			// If there are presentations, select the first one.
			if (getPresentationTableModel().getRowCount() > 0)
			{
				getPresentationList().getSelectionModel().setSelectionInterval(0, 0);
			}
		}

		return slideListScrollPane;
	}

	public void modelClosed()
	{
		getPresentationTableModel().removeAllElements();
		getListModel().setPresentations(null);

		updateCard();
	}

	public void modelOpened()
	{
		Model model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

		// Clears the slide lists before the table is refilled, so slides of the previous model are
		// not shown.
		getListModel().setPresentations(null);
		// Get presentations
		Presentation[] allPresentations = PresentationUtils.getAllPresentations();
		getPresentationTableModel().removeAllElements();
		for (int i = 0; i < allPresentations.length; i++)
		{
			getPresentationTableModel().addElement(allPresentations[i]);
			Collection<Slide> slides = allPresentations[i].getSlides();
			// Check if there are any viewpoints without models
			Iterator<Slide> iter = slides.iterator();
			while (iter.hasNext())
			{
			    // Slides are handled through their Problem type, since only the viewpoint is
			    // needed here.
			    Problem slide = iter.next();
				IssueViewpoint issueViewpoint = slide.getIssueViewpoint();
				if (issueViewpoint != null)
				{
					Visualization visualization = issueViewpoint.getVisualization();
					if (visualization != null)
					{
						// Visualizations that are not yet attached to any model are added to the
						// current model. Ones that already have a model are left alone.
						if (visualization.getModel() == null)
						{
							model.add(visualization);
						}
					}
				}
			}
		}

		// An empty presentation set leaves nothing selected.
		if (allPresentations.length > 0)
		{
			getPresentationList().getSelectionModel().setSelectionInterval(0, 0);
		}

		updateCard();
	}
	
	@Override
	public void componentResized(final ComponentEvent e)
	{
		// Size events that repeat the last known size are ignored, avoiding a full list rebuild.
		if (!(e.getComponent().getSize()).equals(dimension))
		{
			dimension.setSize(e.getComponent().getSize());
			// Below two cell heights plus 30 pixels, the lists show a single row. For example,
			// with a cell height of 100 the threshold is 230, so a 200-pixel-high panel shows 1
			// row.
			if (e.getComponent().getHeight() < (slideListScrollPane.renderer.getCellHeight()*2 + 30))
			{
				slideListScrollPane.visibleRows = 1;
			}
			else
			{
				slideListScrollPane.visibleRows = -1;
			}
			// initUI and rebuildUI rebuild the lists, so the selection is saved here and restored
			// afterwards.
			Integer[] selection = getSlideListScrollPane().getSelectedIndices();
			slideListScrollPane.initUI();
			slideListScrollPane.rebuildUI();
			getSlideListScrollPane().setSelectedIndices(selection);
		}
	}

	/**
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(final ComponentEvent e)
	{
	}

	/**
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(final ComponentEvent e)
	{
	}

	/**
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(final ComponentEvent e)
	{
	}

}
