/*
 * Shows the slides of each presentation as a vertical stack (or a single row) of wrapping lists,
 * each under a header label, inside a scroll pane, and treats all the lists as one combined
 * selection. rebuildUI recreates the lists from listmodel and records them in two maps: lists
 * links each presentation to its list, and ranges links each list to the global index of its first
 * slide. The selection helpers turn global indices into list-local ones through ranges.floorKey.
 * Each list is wired to the renderer, selection listener and mouse adapter that are set when
 * rebuildUI runs, so set those before it. Drag and drop moves the selected slides into the target
 * presentation.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.google.common.collect.HashBiMap;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class IssueSorterListsPanel extends JScrollPane implements ListDataListener, ListSelectionListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * Must be set before rebuildUI or any event that triggers it, since rebuildUI reads its
	 * presentations without a null check.
	 */
	private PresentationListModel listmodel;
	/**
	 * initUI reads this once from the constructor, so the default -1 stacks lists vertically; 1
	 * selects the single-row layout. It is also passed to each list's setVisibleRowCount.
	 */
	int visibleRows = -1;
	private IssueSelectionListener selectionListener;
	SlideListCellRenderer renderer;
	private IssueSorterViewPanel.SlideListMouseAdapter mouseAdapter;
	public IssueSelectionListener getSelectionListener() {
		return selectionListener;
	}

	public enum category{PRESENTATION,STATUS};
	private category chosenCategory = category.PRESENTATION;
	/**
	 * Bidirectional so importData can map a dropped-on list back to its presentation through
	 * inverse().
	 */
	private HashBiMap<Object, JListWithHeader> lists = HashBiMap.create();
	/**
	 * Keys are global start offsets. For presentations of 3 and 5 slides the keys are 0 and 3, so
	 * global index 4 gives floorKey 3 and local index 1. An empty presentation shares its key with
	 * the next list and is replaced by it in this map.
	 */
	private final NavigableMap<Integer, JListWithHeader> ranges = new TreeMap<>();

	private JPanel viewPanel;
	private JPanel listPanel;
	private JPanel emptySpacePanel;

	
	/**
	 * Needs the plugin panel to exist, because mapActions fetches its actions. The renderer is
	 * created after initUI, so initUI must not touch it.
	 */
	IssueSorterListsPanel()
	{
		initUI();
		mapActions();
		renderer = new SlideListCellRenderer();
		Dimension cellRendererDimension = PresentationPlugin.getInstance().getIssueThumbnailSizeDimension();
		renderer.setSnapshotHeight(cellRendererDimension.height);
		renderer.setSnapshotWidth(cellRendererDimension.width);
	}



	private void mapActions()
	{
		PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
		Ui.mapAction(this, panel.getAddSlideAction(), JComponent.WHEN_IN_FOCUSED_WINDOW);
		Ui.mapAction(this, panel.getEditSlideAction(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		Ui.mapAction(this, panel.getUpdateSlideAction(), JComponent.WHEN_IN_FOCUSED_WINDOW);
		Ui.mapAction(this, panel.getCopySlideAction(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		Ui.mapAction(this, panel.getCutSlideAction(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		Ui.mapAction(this, panel.getPasteSlideAction(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		Ui.mapAction(this, panel.getRemoveSlideAction(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		Ui.mapAction(this, panel.getShowInResultsAction(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	
	/**
	 * Row 0 holds listPanel. emptySpacePanel takes the leftover weight, to the right in row mode
	 * or below in stacked mode, so the lists stay packed at the top-left.
	 */
	void initUI() {
		
		viewPanel = new ScrollableViewPanel(visibleRows);
		viewPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 0d;

		listPanel = new JPanel();
		
		if (visibleRows == 1) {
			gbc.weightx = 0d;
			listPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			viewPanel.add(listPanel, gbc);
			gbc.gridx = 1;
			gbc.weightx = 1d;
		} else {
			gbc.weightx = 1d;
			listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));
			viewPanel.add(listPanel, gbc);
			gbc.gridy = 1;
		}
		
		gbc.weighty = 1d;
		emptySpacePanel = new JPanel();
		emptySpacePanel.add(new JLabel());
		viewPanel.add(emptySpacePanel, gbc);

		setViewportView(viewPanel);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);


		this.revalidate();
		
		
	}


	@Override
	public void intervalAdded(ListDataEvent e)
	{


	}


	@Override
	public void intervalRemoved(ListDataEvent e)
	{


	}


	@Override
	public void contentsChanged(ListDataEvent e)
	{

		rebuildUI();

	}



	public PresentationListModel getListmodel() {
		return listmodel;
	}



	public void setListmodel(PresentationListModel listmodel) {
		this.listmodel = listmodel;

	}


	public category getChosenCategory() {
		return chosenCategory;
	}



	/**
	 * Only PRESENTATION builds lists, so any other category leaves the panel empty after the
	 * rebuild.
	 */
	public void setChosenCategory(category chosenCategory) 
	{
		this.chosenCategory = chosenCategory;
		rebuildUI();

	}


	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		rebuildUI();
	
	}


	
	/**
	 * Discards and recreates every list, so existing list components and their selections are not
	 * kept.
	 */
	public void rebuildUI()
	{


		listPanel.removeAll();

		lists.clear();
		ranges.clear();

		if (chosenCategory.equals(category.PRESENTATION))
		{
			
			int offset = 0;
			for (Presentation p: listmodel.getPresentations())
			{
				
				PresentationListModel.SlideListModel model = listmodel.getListModelForPresentation(p);
				JListWithHeader list = new JListWithHeader(p.getDisplayName(), model, visibleRows);
				// Fixed cell sizes from the renderer spare the list from measuring each cell and
				// keep the per-row arithmetic in scrollToFirstSlideSelected valid.
				list.getList().setFixedCellHeight(renderer.getCellHeight());
				list.getList().setFixedCellWidth(renderer.getCellWidth());
				lists.put(p, list);

				ranges.put(offset, list);
				// The next list's key is the running total of slide counts, so global indices stay
				// contiguous across presentations.
				offset += model.size();

				list.setAlignmentY(Component.TOP_ALIGNMENT);
				listPanel.add(list);
				
			}
			
		}
		
		this.revalidate();
		this.repaint();
		
	}

	public void clearSelections()
	{
		for (JListWithHeader l: lists.values())
		{
			l.getList().clearSelection();
		}
	}

	/**
	 * Nothing happens before layout gives a width or while the renderer reports zero width.
	 */
	public void scrollToFirstSlideSelected()
	{
		int width = getWidth();
		int cellWidth = renderer.getCellWidth();
		int cellHeight = renderer.getCellHeight();
		if (width != 0 && cellWidth != 0)
		{
			if (getSelectedIndices().length > 0)
			{
				int index = getSelectedIndices()[0];
				int key = ranges.floorKey(index);
				JList<Slide> list = ranges.get(key).getList();
				if (visibleRows == 1)
				{
					Rectangle cellBounds = list.getCellBounds(index - key, index - key);
					if (cellBounds != null)
					{
						list.scrollRectToVisible(cellBounds);
					}
				}
				else
				{
					// Example: width 500 and cell width 120 give 4 cells per row, so local index 9
					// is in row 2 and the target is shifted down by 2 cell heights. Forcing 1 when
					// a cell is wider than the view avoids a zero divisor.
					int cellsPerRow = 0;
					if (cellWidth > width)
					{
						cellsPerRow = 1;
					}
					else
					{
						cellsPerRow = width / cellWidth;
					}
					int localIndex = index - key;
					int localRow = localIndex / cellsPerRow;
					// The list's parent is its JListWithHeader, so the rectangle starts at that
					// panel's position inside listPanel.
					Rectangle r = list.getParent().getBounds();
					r.setSize(cellWidth, cellHeight);
					// 22 pixels leave room for the list header above the cells
					r.translate(0, localRow * cellHeight + 22);
					viewPanel.scrollRectToVisible(r);
				}
			}
		}
	}

	public void updateCellSizeFromPreferences()
	{
		Dimension cellRendererDimension = PresentationPlugin.getInstance().getIssueThumbnailSizeDimension();
		renderer.setSnapshotHeight(cellRendererDimension.height);
		renderer.setSnapshotWidth(cellRendererDimension.width);
		rebuildUI();
	}



	/**
	 * Header on row 0 and list on row 1. The list is added directly, with no scroll pane, so
	 * importData can cast list.getParent() to this class.
	 */
	class JListWithHeader extends JPanel
	{
		private static final long serialVersionUID = 1L;
		JList<Slide> list;
		JLabel header;

		public JListWithHeader(String headerTitle, DefaultListModel<Slide> model, int visibleCellRowCount)
		{
			super();
			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1d;
			header = new JLabel(headerTitle);
			// Lines on the top, bottom and right only, with inner padding around the title.
			CompoundBorder border = new CompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.LIGHT_GRAY),
					BorderFactory.createEmptyBorder(2, 8, 2, 2));
			header.setBorder(border);

			list = new JList<Slide>(model)
					{
				private static final long serialVersionUID = 1L;

				// A plain selection clears every other list first, so only one presentation holds
				// it. addSelectionInterval is not overridden, so additive calls can select across
				// lists.
				@Override
				public void setSelectionInterval(int anchor, int lead)
				{
					for (JListWithHeader l: lists.values())
					{
						if (l.getList() != this)
						{
							l.getList().clearSelection();

						}
					}
					super.setSelectionInterval(anchor, lead);
				}

					};

					list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
					list.setBackground(UIManager.getColor("Panel.background"));

					list.setVisibleRowCount(visibleCellRowCount);

					list.setCellRenderer(renderer);   				
					list.addMouseListener(mouseAdapter);

					list.addListSelectionListener(selectionListener);

					// Gives an empty presentation one cell of size so it still shows an area that
					// can take a drop.
					if (list.getModel().getSize()==0)
					{
						list.setPreferredSize(new Dimension(renderer.getCellWidth(), renderer.getCellHeight()));
					}

					list.setTransferHandler(new SlideTransferHandler());

					list.setDropMode(DropMode.INSERT);
					list.setDragEnabled(true);

					add(header, gbc);
					gbc.gridy = 1;
					gbc.fill = GridBagConstraints.BOTH;
					gbc.insets.bottom = Theme.getPadding();
					add(list, gbc);
		}

		public JList<Slide> getList()
		{
			return list;
		}

	}

	/**
	 * Selects every position whose slide equals s, adding to the current selection. Presentations
	 * without a list are ignored.
	 */
	public void addToSelection(Slide s)
	{
		if (lists.containsKey(s.getPresentation()))
		{			
			JListWithHeader listWithHeader = lists.get(s.getPresentation());
			for (int i=0; i< listWithHeader.getList().getModel().getSize(); i++)
			{
				if (s.equals(listWithHeader.getList().getModel().getElementAt(i)))
				{
					listWithHeader.getList().addSelectionInterval(i, i);
				}
			}
		}
	}

	/**
	 * Order follows the iteration of lists, a hash-based map, so it may differ from the on-screen
	 * order.
	 */
	public List<Slide> getSelectedSlides()
	{
		List<Slide> slideList = new ArrayList<>();

		for (JListWithHeader l: lists.values())
		{
			slideList.addAll(l.getList().getSelectedValuesList());
		}
		return slideList;
	}


	/**
	 * ranges iterates keys in ascending order, so the result is sorted. The offset accumulated
	 * here equals each entry's key.
	 */
	public Integer[] getSelectedIndices()
	{
		List<Integer> integerList = new ArrayList<>();
		int offset = 0;
		for (Map.Entry<Integer, JListWithHeader> entry : ranges.entrySet())
		{
			JListWithHeader l = entry.getValue();
			for (int i: l.getList().getSelectedIndices())
			{
				integerList.add(i+offset);
			}
			offset += l.getList().getModel().getSize();
		}

		Integer[] integerArray = new Integer[integerList.size()];
		integerList.toArray(integerArray);
		return integerArray;
	}

	/**
	 * The list holding the lowest global index has its own first selected item at that index, so
	 * getSelectedValue returns it.
	 */
	public Slide getFirstSelectedSlide()
	{
		Integer[] selected = getSelectedIndices();
		if (selected.length == 0)
		{
			return null;
		}
		int index = getSelectedIndices()[0];

		int key = ranges.floorKey(index);

		JList<Slide> list = ranges.get(key).getList();
		return list.getSelectedValue();
	}
	

	public Slide getLastSelectedSlide()
	{
		Integer[] selected = getSelectedIndices();
		if (selected.length == 0)
		{
			return null;
		}

		// Example: with global selections [1, 6] and keys 0 and 3, index 6 maps to key 3, so local
		// element 3 of the second list is returned.
		int index = getSelectedIndices()[selected.length - 1];

		int key = ranges.floorKey(index);
		JList<Slide> list = ranges.get(key).getList();
		return list.getModel().getElementAt(index - key);
	}

	/**
	 * Adds to the existing selection without clearing it, and each index must fall inside some
	 * list's range.
	 */
	public void setSelectedIndices(Integer[] selection)
	{
		
		for (int i: selection)
		{
			int rangeStart = ranges.floorKey(i);
			JListWithHeader list = ranges.get(rangeStart);
			list.getList().addSelectionInterval(i-rangeStart, i-rangeStart);
			
		}
	}
	public void setSelectionListener(IssueSelectionListener issueSelectionListener)
	{
		this.selectionListener = issueSelectionListener;

	}
	public void setMouseListener(IssueSorterViewPanel.SlideListMouseAdapter slideListMouseAdapter)
	{
		this.mouseAdapter = slideListMouseAdapter;

	}
	/**
	 * A drag exports every selected slide from all lists, not only from the source component.
	 */
	private class SlideTransferHandler extends TransferHandler
	{
		private static final long serialVersionUID = 1L;

		@Override
		public boolean canImport(TransferHandler.TransferSupport info)
		{
			if (!info.isDataFlavorSupported(SlideTransferable.FLAVOR))
			{
				return false;
			}
			return true;
		}

		@Override
		protected Transferable createTransferable(JComponent c)
		{
			List<Slide> values = getSelectedSlides();
			return new SlideTransferable(values);
		}


		@Override
		public int getSourceActions(JComponent c)
		{
			return MOVE;
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport info)
		{

			if (!info.isDrop())
			{
				return false;
			}

			@SuppressWarnings("unchecked")
			JList<Slide> list = (JList<Slide>) info.getComponent();
			JListWithHeader parent = (JListWithHeader) list.getParent();
			JList.DropLocation dl = (JList.DropLocation) info.getDropLocation();
			int index = dl.getIndex();
			int newIndex;
			// Example: dropping at list position 2 where the slide at position 1 has sorter key 5
			// inserts at 6; position 0 inserts at the start.
			if (index > 0)
			{
				Slide previousSlideInList = list.getModel().getElementAt(index - 1);
				newIndex = (Integer) previousSlideInList.getSorterKey() + 1;
			}
			else
			{
				newIndex = 0;
			}

			Transferable t = info.getTransferable();
			Slide[] slides;
			try
			{
				slides = (Slide[]) t.getTransferData(SlideTransferable.FLAVOR);
			}
			catch (Exception e)
			{
				return false;
			}
			// Drops are accepted only in presentation view, where the target list maps back to a
			// presentation.
			if (chosenCategory.equals(category.PRESENTATION))
			{
				Presentation p = (Presentation) lists.inverse().get(parent);
				p.insertSlides(slides, newIndex);
				ProductModelHandlingPlugin.getInstance().setModelModified(false);
				PresentationPlugin.getInstance().getPanel().getListModel().updateSlideList();
				PresentationUtils.fireSlideAdded(this);

				// Reselects the dropped slides through the current lists map, which may have been
				// replaced by a rebuild caused by updateSlideList.
				for (Slide s: slides)
				{
					addToSelection(s);
				}

				return true;
			}

			return false;
		}

	}
	/**
	 * Holds a copy of the dragged slides taken at construction, so later selection changes do not
	 * alter the payload.
	 */
	public static class SlideTransferable implements Transferable
	{
		// The MIME type "application/x-java-jvm-local-objectref" indicates an
		// array of references to Java objects within the local Java virtual machine,
		// with a particular fully qualified class name.
		static DataFlavor FLAVOR;


		private final ArrayList<Slide> slides;


		SlideTransferable(List<Slide> slides)
		{
			this.slides = new ArrayList<>(slides);
			try
			{
				// Each construction assigns a new flavor to the static field. Because
				// isDataFlavorSupported compares by identity, only the flavor from the most recent
				// transferable matches. If the class lookup fails, the field keeps its previous
				// value.
				FLAVOR = new DataFlavor(
						"application/x-java-jvm-local-objectref;class=\"" + Problem[].class.getName() + "\"");
			}
			catch (ClassNotFoundException e)
			{
			}
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			return getSlides();
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { FLAVOR };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavor == FLAVOR;
		}



		/**
		 * Deleted slides are dropped here, at transfer time rather than at drag start, and are
		 * also removed from the stored list.
		 */
		private Slide[] getSlides()
		{
			for (Iterator<Slide> iterator = slides.iterator(); iterator.hasNext();)
			{
				Slide slide = iterator.next();
				if (slide.isDeleted())
				{
					iterator.remove();
				}
			}
			return slides.toArray(new Slide[slides.size()]);
		}
	}





}
