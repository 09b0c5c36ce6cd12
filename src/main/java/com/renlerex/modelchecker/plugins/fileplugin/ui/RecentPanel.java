/*
 * Shows two tables side by side or stacked: recently used models and recently used places
 * (directories). Both read the shared RecentResource store under the Model type name, and each
 * table model rereads that store whenever a pin, removal or plugin event changes it. A
 * double-click or the button leads to start, which opens the selected model rows that still exist,
 * or else shows an open dialog with license- and plugin-dependent filters. It then hands the
 * chosen resources to the model-handling plugin's multi-model open action. Tables, scroll panes
 * and the button are built lazily on first access and reused after that.
 */
package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.modelchecker.SMCRes;
import com.renlerex.modelchecker.plugins.fileplugin.FilePlugin;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.smp.UserInfo;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.core.ui.FileAndPathRenderer;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.core.ui.ViewSplitPane;
import com.renlerex.saf.plugins.cadplugin.CadPlugin;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.decorator.HighlightPredicate;

final class RecentPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Read once when the class loads. In viewer mode the model table allows single selection, the
	 * button keeps its first action, and start refuses to run while a model is loaded.
	 */
	private static final boolean viewer = Session.isViewer();

	// GUI components.
	private SafTable modelTable = null;
	/**
	 * Stays null until getPlaceTable first runs; all access goes through that getter so the table
	 * is built only once.
	 */
	private SafTable placeTable = null;
	private JScrollPane modelScrollPane = null;
	private JScrollPane placeScrollPane = null;
	private JButton button;
	/**
	 * Both actions call start, so they differ only in resource key and module argument.
	 * reactToPluginEvent always enables or disables the two together, and start proceeds when
	 * either one is enabled.
	 */
	private final OpenAction openAction = new OpenAction();
	private final AddAction addAction = new AddAction();

	/**
	 * Popup action that drops the selected rows of one table from the recent store; isModel picks
	 * between the model list and the place list.
	 */
	private final class RemoveFromListAction extends AbstractSafAction {

		private static final long serialVersionUID = 1L;
		private final boolean isModel;

		protected RemoveFromListAction(String key, ResourceBundle res, int modules, boolean isModel) {
			super(key, res, modules);
			this.isModel = isModel;
			setEnabled(true);
		}

		public void performAction(ActionEvent e) {
			if (isModel) {
				ArrayList<Resource> selected = getSelected(getModelTable());
				Resource[] array = selected.toArray(new Resource[selected.size()]);
				// The store is changed first and the table model then rereads it, so removed rows
				// disappear only after this call. An empty selection passes an empty array.
				RecentResource.clearRecent(ResourceType.Model.name(), array);
				((RecentFileTableModel) getModelTable().getModel()).update();
			} else {
				ArrayList<Resource> selected = getSelected(getPlaceTable());
				Resource[] array = selected.toArray(new Resource[selected.size()]);
				// Places are stored under the Model type name too, the same key
				// getRecentDirectories and the places table model read from.
				RecentResource.clearRecentDirectories(ResourceType.Model.name(), array);
				((RecentFileTableModel) getPlaceTable().getModel()).update();
			}
		}

		/**
		 * Collects column 0 of each selected row, which RecentFileTableModel fills with the row's
		 * Resource.
		 */
		private ArrayList<Resource> getSelected(SafTable table) {
			ArrayList<Resource> resources = new ArrayList<>();
			for (int row : table.getSelectedRows()) {
				resources.add((Resource) table.getValueAt(row, 0));
			}
			return resources;
		}
	}

	/** Opens the selected file if it exists. */
	private final class OpenAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;

		private OpenAction() {
			super("RecentPanel.OpenButton", FilePlugin.getInstance().getResources(), 0);
			setEnabled(true);
		}

		public void performAction(ActionEvent e) {
			start();
		}
	}

	/** Adds the selected file if it exists. */
	private final class AddAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;

		private AddAction() {
			super("RecentPanel.AddButton", FilePlugin.getInstance().getResources(), 1);
			setEnabled(true);
		}

		public void performAction(ActionEvent e) {
			start();
		}
	}

	/**
	 * Constructor.
	 */
	public RecentPanel() {
		this(false);
	}

	/**
	 * Constructor.
	 * 
	 * @param createVerticalLayout should vertical layout be created.
	 */
	public RecentPanel(boolean createVerticalLayout) {
		// The first panel added to the split pane holds the model list with the button, and the
		// second holds the place list.
		super(new BorderLayout());

		setName("RECENT");
		setOpaque(false);

		// The label border has no bottom edge and the table border has no top edge, so each label
		// and its scroll pane draw as one framed box.
		Border labelBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.VIEW_BORDER_COLOR), BorderFactory.createEmptyBorder(Theme.getViewPadding(),
				Theme.getViewPadding(), Theme.getViewPadding(), Theme.getViewPadding()));
		MatteBorder tableBorder = BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.VIEW_BORDER_COLOR);

		final JLabel modelLabel = new JLabel(FilePlugin.getInstance().getString("RecentPanel.Models"));
		final JLabel placeLabel = new JLabel(FilePlugin.getInstance().getString("RecentPanel.Places"));
		modelLabel.setBorder(labelBorder);
		placeLabel.setBorder(labelBorder);
		modelLabel.setOpaque(true);
		placeLabel.setOpaque(true);

		final JPanel modelPanel = new JPanel(new GridBagLayout());
		final JPanel placePanel = new JPanel(new GridBagLayout());
		modelPanel.setOpaque(false);
		placePanel.setOpaque(false);
		ViewSplitPane splitPane = new ViewSplitPane(createVerticalLayout ? 1 : 0);
		splitPane.setBorder(null);
		splitPane.setOpaque(false);
		splitPane.add(modelPanel);
		splitPane.add(placePanel);

		add(splitPane, BorderLayout.CENTER);

		// Model column: the label row has weighty 0, the table row has weighty 1 and takes all
		// extra height, and the button row is anchored east, not stretched, with top padding.
		GridBagConstraints left = new GridBagConstraints();
		left.gridy = 0;
		left.gridx = 0;
		left.weightx = 1.0;
		left.weighty = 0.0;
		left.anchor = GridBagConstraints.NORTHWEST;
		left.fill = GridBagConstraints.BOTH;
		left.insets = new Insets(0, 0, 0, 0);
		modelPanel.add(modelLabel, left);
		left.gridy++;
		left.weighty = 1.0;
		// Getting the scroll pane also builds the model table, which reads the recent store and
		// may seed it with sample files.
		final JScrollPane modelScrollPane = getModelScrollPane();
		modelScrollPane.setBorder(tableBorder);
		modelPanel.add(modelScrollPane, left);
		left.gridy++;
		left.weighty = 0.0;
		left.fill = GridBagConstraints.NONE;
		left.anchor = GridBagConstraints.EAST;
		left.insets = new Insets(Theme.getViewPadding(), 0, 0, 0);
		modelPanel.add(getButton(), left);

		// The place column repeats the model column's rows so the two line up.
		GridBagConstraints right = new GridBagConstraints();
		right.gridx = 0;
		right.gridy = 0;
		right.weightx = 1.0;
		right.weighty = 0.0;
		right.anchor = GridBagConstraints.NORTHWEST;
		right.fill = GridBagConstraints.BOTH;
		right.insets = new Insets(0, 0, 0, 0);
		placePanel.add(placeLabel, right);
		right.gridy++;
		right.weighty = 1.0;
		right.weightx = 1.0;
		final JScrollPane placeScrollPane = getPlaceScrollPane();
		placeScrollPane.setBorder(tableBorder);
		placePanel.add(placeScrollPane, right);
		right.gridy++;
		right.weighty = 0.0;
		right.fill = GridBagConstraints.NONE;
		right.anchor = GridBagConstraints.EAST;
		right.insets = new Insets(Theme.getViewPadding(), 0, 0, 0);
		// In the side-by-side layout an invisible filler reporting the button's sizes fills the
		// place column's last row. Its table then ends at the same height as the model table above
		// the button. The stacked layout has no filler.
		if (!createVerticalLayout) {
			JPanel dummy = new JPanel() {
				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getSize() {
					return getButton().getSize();
				}

				@Override
				public Dimension getPreferredSize() {
					return getButton().getPreferredSize();
				}

				@Override
				public Dimension getMinimumSize() {
					return getButton().getMinimumSize();
				}
			};
			dummy.setOpaque(false);
			placePanel.add(dummy, right);
		}

	}

	/**
	 * Each table gets its own listener and menu, whose single remove action is bound to that table
	 * through isModel.
	 */
	private final class RecentPanelMouseListener extends PopupMenuListener {
		private final SafPopupMenu recentPanelMenu;

		private RecentPanelMouseListener(boolean isModel) {
			recentPanelMenu = new SafPopupMenu();
			recentPanelMenu.add(new RemoveFromListAction("RemoveFromListAction", FilePlugin.getInstance().getResources(), 0, isModel));
		}

		@Override
		public void showPopup(MouseEvent e) {
			Object source = e.getSource();
			// Only events coming from a SafTable show the menu, at the mouse position within the
			// source component.
			if (source instanceof SafTable) {
				recentPanelMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Model-handling events of type MODEL_MODIFIED or MODEL_ABOUT_TO_CLOSE return before anything
	 * happens, not even a refresh. Other events from that plugin or from any CadPlugin set the
	 * enabled state to "not busy". Events from any other plugin only refresh. Example: a busy
	 * CadPlugin disables both actions and both tables, then both lists are reread.
	 */
	public void reactToPluginEvent(PluginStateChangedEvent event) {
		if (event.getPlugin() == ProductModelHandlingPlugin.getInstance() && event instanceof ModelHandlingPluginStateChangedEvent) {
			ModelHandlingPluginStateChangedEvent<?> mhe = (ModelHandlingPluginStateChangedEvent<?>) event;
			if (mhe.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED || mhe.getType() == ModelHandlingPluginStateEventTypes.MODEL_ABOUT_TO_CLOSE) {
				return;
			}
		}
		if (event.getPlugin() == ProductModelHandlingPlugin.getInstance() || event.getPlugin() instanceof CadPlugin) {
			boolean enabled = !event.getPlugin().isBusy();
			// A viewer session with a model loaded stays disabled even when the plugin is idle.
			if (viewer && ProductModelHandlingPlugin.getInstance().isModel()) {
				enabled = false;
			}
			openAction.setEnabled(enabled);
			addAction.setEnabled(enabled);
			getModelTable().setEnabled(enabled);
			getPlaceTable().setEnabled(enabled);
		}
		update();
	}

	/**
	 * Rereads both lists from the store and picks the button action: open when no model is loaded,
	 * add when one is. Viewer mode skips the swap, so its button keeps the openAction it was
	 * created with.
	 */
	private void update() {
		boolean isModel = ProductModelHandlingPlugin.getInstance().isModel();
		((RecentFileTableModel) getPlaceTable().getModel()).update();
		((RecentFileTableModel) getModelTable().getModel()).update();
		if (!viewer) {
			if (!isModel) {
				getButton().setAction(openAction);
			} else {
				getButton().setAction(addAction);
			}
		}
	}

	/**
	 * Built on first call around the place table, which this call also creates if needed.
	 */
	private JScrollPane getPlaceScrollPane() {

		if (placeScrollPane == null) {
			placeScrollPane = Ui.createScrollPane(getPlaceTable(), 10, false);
		}
		return placeScrollPane;
	}

	/**
	 * Wraps a plain file so sample models found on disk can be shown before the store is reread.
	 */
	private static StatefulResource toStatefulResource(File file) {
		return new StatefulResource(new ResourceFile(file, ""));
	}

	/**
	 * Returns the stored places, newest state from the store. If there are none, it seeds the
	 * store with candidate directories in this order: the configured smc, ifc and dwg paths, the
	 * sample IFC and sample model folders under the user data directory, and the user home. Each
	 * one is kept only if it exists, is readable and is a directory.
	 */
	private StatefulResource[] getRecentDirectories() {
		ArrayList<StatefulResource> list = new ArrayList<>();
		for (RecentResource rr : RecentResource.getRecentDirectories(ResourceType.Model.name())) {
			list.add(rr.convertToStatefulResource());
		}
		// Primary Locations
		if (list.isEmpty()) {
			ArrayList<File> files = new ArrayList<>();
			String smcPath = ApplicationPaths.getPath("smc_model_directory", null); //$NON-NLS-1$
			if (smcPath != null && smcPath.length() > 0) {
				File file = new File(smcPath);
				if (file.exists() && file.canRead() && file.isDirectory()) {
					files.add(file);
				}
			}
			String ifcPath = ApplicationPaths.getPath("ifc_model_directory", null); //$NON-NLS-1$
			if (ifcPath != null && ifcPath.length() > 0) {
				File file = new File(ifcPath);
				if (file.exists() && file.canRead() && file.isDirectory()) {
					files.add(file);
				}
			}
			String dwgPath = ApplicationPaths.getPath("dwg_model_directory", null); //$NON-NLS-1$
			if (dwgPath != null && dwgPath.length() > 0) {
				File file = new File(dwgPath);
				if (file.exists() && file.canRead() && file.isDirectory()) {
					files.add(file);
				}
			}
			File ifc = new File(Application.getUserDataDirectory(), FilePlugin.getInstance().getString("SAMPLE.IFC.DIR")); //$NON-NLS-1$
			if (ifc.exists() && ifc.canRead() && ifc.isDirectory()) {
				files.add(ifc);
			}
			File smc = new File(Application.getUserDataDirectory(), FilePlugin.getInstance().getString("SAMPLE.MODELS.DIR")); //$NON-NLS-1$
			if (smc.exists() && smc.canRead() && smc.isDirectory()) {
				files.add(smc);
			}
			String userHome = System.getProperty("user.home"); //$NON-NLS-1$
			// A home path of length one, such as "/", is skipped along with a missing one.
			if (userHome != null && userHome.length() > 1) {
				File file = new File(userHome);
				if (file.exists() && file.canRead() && file.isDirectory()) {
					files.add(file);
				}
			}
			// Add to Recents
			RecentResource.addRecentDirectories(ResourceType.Model.name(), files);
			// Reload to get properly Stateful Resources
			for (RecentResource rr : RecentResource.getRecentDirectories(ResourceType.Model.name())) {
				list.add(rr.convertToStatefulResource());
			}
		}

		final StatefulResource[] places = list.toArray(new StatefulResource[list.size()]);
		return places;
	}

	/**
	 * Built once from the stored places with isPlaces true. Unlike the model table, it always
	 * allows several selected rows.
	 */
	private SafTable getPlaceTable() {
		if (placeTable == null) {
			placeTable = new SafTable(new RecentFileTableModel(getRecentDirectories(), true), HighlightPredicate.ROLLOVER_CELL);
			initTable(placeTable, "RecentPanel.PlaceTable");
			placeTable.setColumnSelectionAllowed(false);
			FileAndPathRenderer placeRenderer = new FileAndPathRenderer();
			placeRenderer.setDefaultIcon(Icons.getIcon("/icons/file/place_32x32.png")); //$NON-NLS-1$
			placeTable.setDefaultRenderer(Object.class, placeRenderer);
			placeTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			placeTable.addMouseListener(new RecentPanelMouseListener(false));
		}
		return placeTable;
	}

	private JScrollPane getModelScrollPane() {
		if (modelScrollPane == null) {
			modelScrollPane = Ui.createScrollPane(getModelTable(), 10, false);
		}
		return modelScrollPane;
	}

	/**
	 * Returns the stored models. Only when the store is empty and addSamples is true does it scan
	 * the sample IFC folder, one level deep and files only, for files OPEN_FILE_FILTER accepts. If
	 * the folder is not a directory, listFiles returns null and nothing is added.
	 */
	private StatefulResource[] getRecentModels(boolean addSamples) {
		ArrayList<StatefulResource> list = new ArrayList<>();
		for (RecentResource rr : RecentResource.getRecentResources(ResourceType.Model.name())) {
			list.add(rr.convertToStatefulResource());
		}
		if (list.isEmpty() && addSamples) {
			String localizedDir = FilePlugin.getInstance().getString("SAMPLE.IFC.DIR");
			File dir = new File(Application.getUserDataDirectory(), localizedDir);
			if (dir.exists() && dir.canRead()) {
				File[] fileArray = dir.listFiles();
				if (fileArray != null && fileArray.length > 0) {
					for (File file : fileArray) {
						if (!file.isDirectory() && ProductModelHandlingPlugin.OPEN_FILE_FILTER.accept(file)) {
							// Each accepted sample is stored at once, so later table updates find
							// it in the store. The returned entry, though, is built directly from
							// the file.
							RecentResource.addRecentFiles(ResourceType.Model.name(), 0, new File[] { file });
							list.add(toStatefulResource(file));
						}
					}
				}
			}
		}

		final StatefulResource[] resources = list.toArray(new StatefulResource[list.size()]);
		return resources;
	}

	/**
	 * The only caller passes true, so a first run with an empty store shows the sample models.
	 */
	private SafTable getModelTable() {
		if (modelTable == null) {
			modelTable = new SafTable(new RecentFileTableModel(getRecentModels(true), false), HighlightPredicate.ROLLOVER_CELL);
			initTable(modelTable, "RecentPanel.ModelTable");

			FileAndPathRenderer modelsRenderer = new FileAndPathRenderer();
			modelsRenderer.addIcon(ProductModelHandlingPlugin.IFC_FILTER, Icons.getIcon("/icons/file/ifc_32x32.png")); //$NON-NLS-1$
			modelsRenderer.addIcon(ProductModelHandlingPlugin.SMC_FILTER, Icons.getIcon("/icons/file/smc_32x32.png")); //$NON-NLS-1$
			modelsRenderer.addIcon(ProductModelHandlingPlugin.SMV_FILTER, Icons.getIcon("/icons/file/smv_32x32.png")); //$NON-NLS-1$
			modelsRenderer.addIcon(ProductModelHandlingPlugin.SMCT_FILTER, Icons.getIcon("/icons/file/smct_32x32.png"));
			modelsRenderer.addIcon(ProductModelHandlingPlugin.DWG_FILTER, Icons.getIcon("/icons/file/dwg_32x32.png"));
			modelsRenderer.addIcon(ProductModelHandlingPlugin.PDF_FILTER, Icons.getIcon("/icons/file/pdf_32x32.png"));
			modelTable.setDefaultRenderer(Object.class, modelsRenderer);
			modelTable.setColumnSelectionAllowed(false);
			// Viewer mode allows one model row at a time, matching the single-selection open
			// dialog start uses in that mode.
			modelTable.setSelectionMode(viewer ? javax.swing.ListSelectionModel.SINGLE_SELECTION
					: javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			modelTable.addMouseListener(new RecentPanelMouseListener(true));
		}
		return modelTable;
	}

	/**
	 * Init a recent file/place table.
	 * 
	 * @param table The table.
	 * @param key The resource key prefix for the pin tooltips.
	 */
	private void initTable(SafTable table, String key) {
		// Column 1 is the pin column, because the table model returns a Boolean there. It is sized
		// to about one row height and capped at 48 pixels so the pin cell stays roughly square.
		// The Boolean renderer reaches it through getColumnClass.
		table.setRowHeight(Theme.getRecentTableRowHeight());
		table.setTableHeader(null);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));

		final TableColumn pinnedColumn = table.getColumn(1);
		pinnedColumn.setPreferredWidth(Theme.getRecentTableRowHeight());
		pinnedColumn.setMaxWidth(48);
		pinnedColumn.setResizable(false);

		table.setDefaultRenderer(Boolean.class, new BooleanPinRenderer(key));
		// Each table ends up with two mouse listeners: this one for pins and double-clicks, and
		// the popup listener added by the table's getter.
		table.addMouseListener(new RecentItemMouseAdapter(table));
	}

	/**
	 * Mouse adapter for toggling pin column and opening a file on double click.
	 */
	private final class RecentItemMouseAdapter extends MouseAdapter {
		/**
		 * Remembers the component under the mouse press, so a release counts only when it happens
		 * on that same component.
		 */
		private final SafTable table;
		/** The component that received the mouse press. */
		private Component component = null;

		/**
		 * Constructor.
		 * 
		 * @param table The table.
		 */
		public RecentItemMouseAdapter(SafTable table) {
			this.table = table;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			component = e.getComponent();
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			// A press on one component and a release on another, for example after a drag, toggles
			// nothing.
			if (event.getComponent() != component) {
				// We only want to deal with situations where the mouse event start
				// and end at the same component. Ignore the event otherwise.
				return;
			}
			int row = table.rowAtPoint(event.getPoint());
			if (row != -1) {
				int column = table.columnAtPoint(event.getPoint());
				// A single click on the pin cell toggles it. The model rebuilds its rows from the
				// store and fires a data change, which clears the JTable selection and can move
				// the item to another row. So the resource is captured first, then found again and
				// reselected. Example: pinning row 3 that reappears at row 0 leaves row 0
				// selected.
				if (event.getClickCount() == 1 && column == 1) {
					Boolean v = (Boolean) table.getValueAt(row, column);
					if (v != null) {
						Object value = table.getValueAt(row, 0);
						table.setValueAt(Boolean.TRUE.equals(v) ? Boolean.FALSE : Boolean.TRUE, row, column);
						for (int i = 0; i < table.getRowCount(); i++) {
							if (table.getValueAt(i, 0).equals(value)) {
								table.changeSelection(i, 0, false, false);
							}
						}
					}
				}
			}
			component = null;
		}

		@Override
		public void mouseClicked(MouseEvent event) {
			// Right-clicks and control-clicks take no action in this adapter.
			if (SwingUtilities.isRightMouseButton(event) || event.isControlDown()) {
			} else if (SwingUtilities.isLeftMouseButton(event)) {
				// Same guard as start: while both actions are disabled, double-clicks do nothing.
				if (!openAction.isEnabled() && !addAction.isEnabled()) {
					return;
				}
				int row = table.rowAtPoint(event.getPoint());
				if (row != -1) {
					int column = table.columnAtPoint(event.getPoint());
					if (event.getClickCount() == 2 && column == 0) {
						// Double-clicking a place opens the file chooser at that directory, unless
						// a viewer session already has a current model. In that case, and for
						// every model row, start runs when the table has a selection. start itself
						// uses the model table's selection, not this table's.
						if (((RecentFileTableModel) table.getModel()).isPlaces && (!viewer || ProductModelHandlingPlugin.getInstance().getCurrentModel() == null)) {
							// Place rows must hold a ResourceFile in column 0; any other Resource
							// type makes this cast throw ClassCastException.
							File place = ((ResourceFile) table.getValueAt(row, 0)).getFile();
							if (place != null) {
								ProductModelHandlingPlugin.getInstance().getMultiModelOpenAction().openFileChooser(place, Application.getApplication().getFrame());
							}
						} else if (table.getSelectedRows().length > 0) {
							start();
						}
					}
				}
			}
		}
	}

	/**
	 * Created with openAction; update later swaps in addAction while a model is loaded, except in
	 * viewer mode.
	 */
	private JButton getButton() {
		if (button == null) {
			button = new JButton(openAction);
			button.setFocusPainted(false);
			button.setOpaque(false);
		}
		return button;
	}

	/**
	 * Starts an open or add models operation if said action is enabled.
	 */
	private void start() {
		// Returns at once while both actions are disabled, which reactToPluginEvent does while the
		// relevant plugin is busy.
		if (!openAction.isEnabled() && !addAction.isEnabled()) {
			return;
		}
		final boolean isModel = ProductModelHandlingPlugin.getInstance().isModel();
		if (isModel && viewer) {
			return;
		}
		// Only the model table's selected rows are opened. Each missing file triggers its own
		// warning and a refresh. When it was the only selected row, start stops there. With
		// several rows it goes on with the rest. Example: three selected, one missing gives one
		// warning and opens two. Two selected, both missing gives two warnings and then the open
		// dialog.
		ArrayList<Resource> list = new ArrayList<>();
		int[] modelRows = getModelTable().getSelectedRows();
		for (int i = 0; i < modelRows.length; i++) {
			Resource resource = (Resource) getModelTable().getValueAt(modelRows[i], 0);
			if (resource.exists()) {
				list.add(resource);
			} else {
				Object[] args = { resource.getName(), ResourceUtils.getPrettyLocation(resource) };
				String message = FilePlugin.getInstance().getString("RecentPanel.FileNotExists", args);
				JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message, null, JOptionPane.WARNING_MESSAGE);
				update();
				// There was only one item in the list and it didn't exist. So we're done.
				if (modelRows.length == 1) {
					return;
				}
			}
		}
		// Reached when no selected row was usable. With no model loaded, the filters are the open
		// filter, SMC, SMV (only for SU or SMV licenses) and SMCT. With a model loaded, only the
		// add filter is used. IFC is always added, and DWG and PDF only when their plugins report
		// themselves available.
		if (list.isEmpty()) {
			Vector<FileTypeFilter> filters = new Vector<>(4);
			final UserInfo.LicenseType type = UserInfo.getInstance().getType();
			if (!isModel) {
				filters.add(ProductModelHandlingPlugin.OPEN_FILE_FILTER);
				filters.add(ProductModelHandlingPlugin.SMC_FILTER);
				if (UserInfo.LicenseType.SU.equals(type) || type.isSMV()) {
					filters.add(ProductModelHandlingPlugin.SMV_FILTER);
				}
				filters.add(ProductModelHandlingPlugin.SMCT_FILTER);
			} else {
				filters.add(ProductModelHandlingPlugin.ADD_FILE_FILTER);
			}
			filters.add(ProductModelHandlingPlugin.IFC_FILTER);
			if (DwgPlugin.getInstance().isAvailable()) {
				filters.add(ProductModelHandlingPlugin.DWG_FILTER);
			}
			if (PdfPlugin.getInstance().isAvailable()) {
				filters.add(ProductModelHandlingPlugin.PDF_FILTER);
			}
			// Viewer mode gets a single-selection dialog titled for one model; otherwise the title
			// says open or add according to whether a model is loaded.
			boolean multiSelect = !viewer;
			String title = "";
			if (multiSelect) {
				if (!isModel) {
					title = SMCRes.getString("OPEN_MODELS");
				} else {
					title = SMCRes.getString("ADD_MODELS");
				}
			} else {
				title = SMCRes.getString("OPEN_MODEL");
			}
			SafOpenDialog openDialog = new SafOpenDialog(Application.getApplication().getFrame(), title, ResourceType.Model.name(), filters
					.toArray(new FileTypeFilter[filters.size()]));
			openDialog.setMultiSelectionEnabled(multiSelect);
			// Cancelling the dialog returns silently without a warning.
			if (openDialog.showOpenDialog() != JFileChooser.APPROVE_OPTION) {
				return;
			}
			list.addAll(openDialog.getSelectedResources());
		}
		// An approved dialog that returned no resources shows the not-found warning instead of
		// opening anything.
		if (list.size() > 0) {
			Resource[] array = list.toArray(new Resource[list.size()]);
			ProductModelHandlingPlugin.getInstance().getMultiModelOpenAction().openModels(array);
		} else {
			String message = FilePlugin.getInstance().getString("RecentPanel.DirectoryNotFound");
			JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message, null, JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Table cell renderer for the pin column.
	 */
	private static final class BooleanPinRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;
		/** The pin icons. */
		private ImageIcon openPinIcon;
		private ImageIcon closedPinIcon;
		private final String key;

		/**
		 * Constructor.
		 */
		BooleanPinRenderer(String key) {
			super();
			this.key = key;
			String openPinPath = FilePlugin.getInstance().getString("RecentPanel.BooleanPinRenderer.OpenPin");
			// The open-pin icon is looked up as a class resource and is null when the path is not
			// found; the closed-pin icon comes from Icons.
			openPinIcon = getIcon(openPinPath);
			String closedPinPath = FilePlugin.getInstance().getString("RecentPanel.BooleanPinRenderer.ClosedPin");
			closedPinIcon = Icons.getIcon(closedPinPath);
			setFocusable(false);
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		private ImageIcon getIcon(String path) {
			URL resource = getClass().getResource(path);
			if (resource != null) {
				return new ImageIcon(resource);
			}
			return null;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The superclass call applies selection colors; the text is then cleared so only the
			// pin icon shows instead of "true" or "false".
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setText("");

			if (Boolean.TRUE.equals(value)) {
				setIcon(closedPinIcon);
				// The tooltip key joins the table's key prefix with a suffix, for example
				// "RecentPanel.ModelTable.ClosePinIcon.Tooltip" for a pinned model row.
				setToolTipText(FilePlugin.getInstance().getString(key + ".ClosePinIcon.Tooltip"));
			} else if (Boolean.FALSE.equals(value)) {
				setIcon(openPinIcon);
				setToolTipText(FilePlugin.getInstance().getString(key + ".OpenPinIcon.Tooltip"));
			} else {
				setIcon(null);
			}
			return this;
		}
	}

	/**
	 * Table model for recent files or places.
	 */
	private final class RecentFileTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Replaced as a whole by update; rows are indexes into this array.
		 */
		private StatefulResource[] files;
		/**
		 * Chooses which store list update rereads, and tells the double-click handler to open a
		 * file chooser for places.
		 */
		private boolean isPlaces;

		private RecentFileTableModel(StatefulResource[] filePlaces, boolean isPlaces) {
			this.files = filePlaces;
			this.isPlaces = isPlaces;
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return "";
		}

		@Override
		public int getRowCount() {
			return files.length;
		}

		@Override
		public Object getValueAt(int row, int column) {
			// A row past the end of the array gives null in every column instead of throwing.
			StatefulResource rf = row < files.length ? files[row] : null;
			if (rf != null) {
				switch (column) {
					case 0:
						return rf.getResource();
					default:
						// this column is used by the pinned column
						return rf.isFixed() ? Boolean.TRUE : Boolean.FALSE;
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return columnIndex == 0 ? Object.class : Boolean.class;
		}

		/**
		 * Toggles the pinned state of the resource at <code>row</code>; <code>aValue</code> is ignored.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int columnIndex) {
			// The value passed in is ignored. The stored state is flipped and written back with
			// priority 1 for pinned and 0 for unpinned, which update reads back as "nonzero means
			// pinned". The update call here is this model's own update, which rereads only this
			// table.
			StatefulResource sf = row < files.length ? files[row] : null;
			if (sf != null) {
				boolean isFixed = !sf.isFixed();
				sf.setFixed(isFixed);
				ArrayList<Resource> list = new ArrayList<Resource>();
				list.add(sf.getResource());
				RecentResource.addRecentResources(sf.getResource().getType(), isFixed ? 1 : 0, false, list, false);
			}
			update();
		}

		/**
		 * Returns false regardless of parameter values.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			// No cell editor ever runs; pins change only through RecentItemMouseAdapter calling
			// setValueAt directly.
			return false;
		}

		private void update() {
			ArrayList<StatefulResource> list = new ArrayList<StatefulResource>();

			// Rows are rebuilt from the store on every call, so the store's order decides the row
			// order. Any priority other than 0 shows as pinned.
			if (isPlaces) {
				for (RecentResource rr : RecentResource.getRecentDirectories(ResourceType.Model.name())) {
					StatefulResource sf = new StatefulResource(rr.getResource(), rr.getPriority() != 0);
					list.add(sf);
				}
			} else {
				for (RecentResource rr : RecentResource.getRecentResources(ResourceType.Model.name())) {
					StatefulResource sf = new StatefulResource(rr.getResource(), rr.getPriority() != 0);
					list.add(sf);
				}
			}

			files = list.toArray(new StatefulResource[list.size()]);
			// A full data-changed event lets the table pick up the new row count; it also clears
			// the table's selection.
			fireTableDataChanged();
		}
	}

}
