/*
 * A modal dialog for picking resources from up to three built-in tabs: resources grouped by
 * provider, a file chooser, and a table of recent resources. Further tabs can be added. Each tab
 * implements ResourceProviderUI and gets the same commandListener. An approve command with a
 * non-empty selection in the current tab, or a cancel command, sets returnValue and hides the
 * dialog, so the blocked showOpenDialog call returns. Icons come from a static map keyed by
 * resource type, then by lower-cased extension, with "" as the fallback type. resourceProviderUIs
 * is appended in step with tabbedPane, and getSelectedUI relies on that to map the selected tab
 * index to its UI.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.resource.ResourceProvider;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ExtensionHandler;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileView;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A JDialog for opening resources.
 * <p>
 * Resources include files, and other resources added by plugin implementations.
 */
public class SafOpenDialog
	extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These values match JFileChooser's constants, since JFileChooser.CANCEL_OPTION is also 1, so
	 * callers can compare against either class.
	 */
	public static final int CANCEL_OPTION = 1;
	public static final int APPROVE_OPTION = JFileChooser.APPROVE_OPTION;
	public static final int ERROR_OPTION = JFileChooser.ERROR_OPTION;
	
	/**
	 * Shared by every dialog in the JVM. The outer key is a resource type, or "" for icons that
	 * apply to any type. The inner key is a lower-cased extension including its dot, such as
	 * ".ifc".
	 */
	private static final HashMap<String, HashMap<String, Icon>> ICON_MAP =
		new HashMap<String, HashMap<String, Icon>>();
		
	/**
	 * Register an icon to use for given resource extension, in any resource type.
	 * 
	 * @param extension Extension for resource, String (Ex: '.ifc')
	 * @param icon icon to use, Icon
	 */
	public static void registerIcon(String extension, Icon icon) {
		// The empty type is the generic bucket that getResourceIcon falls back to when a type has
		// no map of its own.
		registerIcon("", extension, icon);
	}
	
	/**
	 * Register an icon to use for given resource extension.
	 * 
	 * @param extension Extension for resource, String (Ex: '.ifc')
	 * @param icon icon to use, Icon
	 */
	public static void registerIcon(String type, String extension, Icon icon) {
		// A null argument is ignored without error, so nothing is registered.
		if (type == null || extension == null || icon == null) {
			return;
		}
		
		HashMap<String, Icon> map = ICON_MAP.get(type);
		if (map == null) {
			map = new HashMap<String, Icon>();
			ICON_MAP.put(type, map);
		}
		
		// Lower-casing here and again on lookup makes matching case-insensitive, so ".IFC" and
		// ".ifc" share one entry. Registering the same extension twice keeps the later icon.
		map.put(extension.toLowerCase(), icon);
	}
	
	/**
	 * Takes the extension from the last dot, so "model.v2.IFC" looks up ".ifc". A null name or a
	 * name without a dot yields null. The generic "" map is consulted only when the type has no
	 * map at all. If the type has a map that lacks this extension, the result is null even if a
	 * generic icon exists.
	 */
	public static Icon getResourceIcon(String type, String name) {
		if (name != null) {
			int index = name.lastIndexOf('.');
			if (index != -1) {
				String extension = name.substring(index);
				
				HashMap<String, Icon> map = ICON_MAP.get(type);
				if (map == null) {
					// No icons specific for resource type, try the generic icons
					map = ICON_MAP.get("");
				}
				
				if (map != null && extension != null) {
					return map.get(extension.toLowerCase());
				}
			}
		}
		
		return null;
	}
	
	/**
	 * One tab of the dialog. The two command strings equal JFileChooser's own approve and cancel
	 * action commands, so events from a wrapped JFileChooser and from the custom Open/Cancel
	 * buttons reach commandListener in the same form.
	 */
	public interface ResourceProviderUI {
		public static final String CANCEL_SELECTION = "CancelSelection";
		public static final String APPROVE_SELECTION = "ApproveSelection";
		
		public String getName();
		
		public Component getUI();
		
		public void setMultiSelectionEnabled(boolean isMultiSelectionEnabled);
		
		public void addActionListener(ActionListener listener);
		
		public List<Resource> getSelectedResources();
	}
	
	private static final class FileChooserUI implements ResourceProviderUI {
		/**
		 * Files with a registered icon for their extension show that icon. Directories, and files
		 * without one, fall back to the default file view's icon.
		 */
		private final class FileViewExtension extends FileView {
			@Override
			public Icon getIcon(File file) {
				Icon icon = null;
				
				if (file != null && !file.isDirectory()) {
					icon = getResourceIcon(resourceType, file.getName());
				}
				
				if (icon == null) {
					icon = super.getIcon(file);
				}
				
				return icon;
			}
		}
		
		private final JFileChooser fileChooser = new JFileChooser();
		private final String resourceType;
		/**
		 * Set when a recent file supplied the starting directory. setDefaultDirectory reads it so
		 * a default never replaces that choice.
		 */
		private boolean currentDirectorySet = false;
		
		private FileChooserUI(String type, FileTypeFilter[] filters,
				List<RecentResource> recentResources) {
			
			resourceType = type;
			
			fileChooser.setOpaque(true);
			// Without the accept-all filter, only the given filters are offered, and the first one
			// is preselected below.
			fileChooser.setAcceptAllFileFilterUsed(false);
			
			if (filters != null && filters.length > 0) {
				for (FileTypeFilter filter : filters) {
					fileChooser.addChoosableFileFilter(filter);
				}
				fileChooser.setFileFilter(filters[0]);
			}
			
			// The list is expected to be non-null; the dialog always passes one. Non-file
			// resources are skipped. The first file that has a parent directory sets the starting
			// directory and ends the scan, so later entries are never considered.
			for (RecentResource rr : recentResources) {
				Resource resource = rr.getResource();
				
				if (!(resource instanceof ResourceFile)) {
					continue;
				}
				
				ResourceFile resourceFile = (ResourceFile)resource;
				File file = resourceFile.getFile();
				File parentFile = file.getParentFile();
				if (parentFile != null) {
					fileChooser.setCurrentDirectory(parentFile);
					currentDirectorySet = true;
					break;
				}
			}
			
			fileChooser.setFileView(new FileViewExtension());
		}
		
		public String getName() {
			return Application.getResources().getString("SafOpenDialog.Files");
		}
		
		public Component getUI() {
			return fileChooser;
		}
		
		public void setMultiSelectionEnabled(boolean isMultiSelectionEnabled) {
			fileChooser.setMultiSelectionEnabled(isMultiSelectionEnabled);
		}
		
		public void addActionListener(ActionListener listener) {
			fileChooser.addActionListener(listener);
		}
		
		/**
		 * Follows the chooser's own mode, reading getSelectedFiles or getSelectedFile.
		 * filesToResources drops files that do not exist, so typing the name of a missing file
		 * yields an empty list, and commandListener then keeps the dialog open.
		 */
		public List<Resource> getSelectedResources() {
			ArrayList<Resource> list = new ArrayList<Resource>();
			if (fileChooser.isMultiSelectionEnabled()) {
				File[] files = fileChooser.getSelectedFiles();
				if (files != null) {
					filesToResources(list, files);
				}
			} else {
				File file = fileChooser.getSelectedFile();
				if (file != null) {
					filesToResources(list, file);
				}
			}
			
			return list;
		}
		
		private void filesToResources(ArrayList<Resource> list, File... files) {
			for (File file : files) {
				if (file != null && file.exists()) {
					// Each file is wrapped with this tab's resource type, not a type derived from
					// the file.
					list.add(new ResourceFile(file, resourceType));
				}
			}
		}
	}
	
	private static final class RecentFilesUI implements ResourceProviderUI {
		/**
		 * Column 0 holds the Resource object itself. This renderer shows its name with the
		 * registered icon, and clears the icon for any other value, because the renderer component
		 * is reused across cells.
		 */
		private final class ResourceRenderer extends DefaultTableCellRenderer {
			private static final long serialVersionUID = 1L;
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				
				if (value instanceof Resource) {
					Resource resource = (Resource)value;
					value = resource.getName();
					setIcon(getResourceIcon(resourceType, resource.getName()));
				} else {
					setIcon(null);
				}
				
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
				
			}
		}
		
		/**
		 * Read once when the tab is built, so later changes to the format setting do not affect an
		 * open dialog.
		 */
		private final DateFormat dateFormat = UnitSettingPlugin.getInstance().getDateFormat();
		
		private final SafTable table;
		private final JButton cancelButton = new JButton(SaeRes.getString("CANCEL"));
		private final JButton openButton = new JButton(SaeRes.getString("OPEN"));
		private final Component ui;
		private final String resourceType;
		
		private RecentFilesUI(String resourceType, List<RecentResource> recentResources,
				FileTypeFilter... filters) {
			
			this.resourceType = resourceType;
			
			ResourceBundle res = Application.getResources();
			String nameString = res.getString("SafOpenDialog.Name");
			String locationString = res.getString("SafOpenDialog.Location");
			String dateString = res.getString("SafOpenDialog.DateOpened");
			// The model starts with one row per recent resource. Only accepted resources are
			// written, and the trailing unused rows are removed by setRowCount afterwards.
			DefaultTableModel tableModel = new DefaultTableModel(new Object[] { nameString,
				locationString, dateString }, recentResources.size());
			table = new SafTable(tableModel);
			
			// r counts the rows written so far. For example, with 5 recent resources of which 3
			// pass a filter, rows 0 to 2 are filled and the row count is cut from 5 to 3. With no
			// filters passed, no row is filled.
			int r = 0;
			for (RecentResource rr : recentResources) {
				Resource resource = rr.getResource();
				
				// only list resources accepted by one of the file filters
				for (FileTypeFilter filter : filters) {
					
					if (filter.acceptName(resource.getName())) {
						String location = ResourceUtils.getPrettyLocation(resource);
						String date = dateFormat.format(rr.getDate());
						table.setValueAt(resource, r, 0);
						table.setValueAt(location, r, 1);
						table.setValueAt(date, r, 2);
						
						r++;
						// Stops at the first accepting filter, so a resource accepted by several
						// filters is listed only once.
						break;
					}
				}
			}
			
			tableModel.setRowCount(r);
			table.setEditable(false);
			table.getColumnModel().getColumn(0).setCellRenderer(new ResourceRenderer());
			table.setRowSelectionAllowed(true);
			table.setColumnSelectionAllowed(false);
			table.getColumnModel().getColumn(2).setMaxWidth(150);
			table.getColumnModel().getColumn(2).setPreferredWidth(130);
			
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
							&& getSelectedResources().size() > 0) {
						// Routing through the button sends the APPROVE_SELECTION command to the
						// same listeners as a click on Open.
						openButton.doClick();
					}
				}
			});
			
			// Enter is bound while the table or a component inside it has focus. The action clicks
			// Open only when at least one row is selected.
			table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
			table.getActionMap().put("Enter", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					if (getSelectedResources().size() > 0) {
						openButton.doClick();
					}
				}
			});
			
			// These command strings are what commandListener checks, so these buttons behave like
			// the file chooser's own approve and cancel buttons.
			cancelButton.setActionCommand(CANCEL_SELECTION);
			openButton.setActionCommand(APPROVE_SELECTION);
			
			JPanel panel = new JPanel(new GridBagLayout());
			// The scroll pane spans both columns and takes all extra space. Open takes the extra
			// width of the button row, and the SOUTHEAST anchor pushes both buttons to the right
			// edge.
			panel.add(Ui.createScrollPane(table),
				new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
			panel.add(openButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
			panel.add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
			
			this.ui = panel;
		}
		
		public String getName() {
			return Application.getResources().getString("SafOpenDialog.Recent");
		}
		
		public Component getUI() {
			return ui;
		}
		
		public void setMultiSelectionEnabled(boolean isMultiSelectionEnabled) {
			if (isMultiSelectionEnabled) {
				table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			} else {
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			}
		}
		
		public void addActionListener(ActionListener listener) {
			cancelButton.addActionListener(listener);
			openButton.addActionListener(listener);
		}
		
		public List<Resource> getSelectedResources() {
			ArrayList<Resource> list = new ArrayList<Resource>();
			// Rows come back in JTable's selected-row order. The cast holds because column 0 only
			// ever receives Resource objects.
			for (int row : table.getSelectedRows()) {
				list.add((Resource)table.getValueAt(row, 0));
			}
			return list;
		}
	}
	
	private static final class ResourcePackageUI implements ResourceProviderUI {
		/**
		 * The root's children are the providers list given to the enclosing UI. Each provider is
		 * wrapped as a ResourceProviderNode.
		 */
		private final class RootNode extends IObjectTreeTableNode {
			private RootNode() {
				super(null);
			}
			
			protected IObjectTreeTableNode create(Object item)
			{
				return new ResourceProviderNode((ResourceProvider)item);
			}
			
			protected Collection getChildren()
			{
				return resourcePackages;
			}
		}
		
		private final class ResourceProviderNode extends IObjectTreeTableNode {
			private ResourceProviderNode(ResourceProvider provider)
			{
				super(provider);
			}
			
			protected IObjectTreeTableNode create(Object item)
			{
				return new IObjectTreeTableLeafNode(item);
			}
			
			/**
			 * The children are the provider's resources of this tab's type, and each one becomes a
			 * leaf node.
			 */
			protected Collection getChildren() {
				ResourceProvider resourceProvider = (ResourceProvider)getUserObject();
				return resourceProvider.getResources(resourceType);
			}
		}
		
		private final SafTreeTable treeTable = new SafTreeTable();
		private final JButton cancelButton = new JButton(SaeRes.getString("CANCEL"));
		private final JButton openButton = new JButton(SaeRes.getString("OPEN"));
		private final Component ui;
		private final List<ResourceProvider> resourcePackages;
		private final String resourceType;
		
		private ResourcePackageUI(List<ResourceProvider> resourcePackages, String type) {
			this.resourcePackages = resourcePackages;
			this.resourceType = type;
			
			cancelButton.setActionCommand(CANCEL_SELECTION);
			openButton.setActionCommand(APPROVE_SELECTION);
			
			treeTable.setRowSelectionAllowed(true);
			treeTable.setTableHeader(null);
			treeTable.setColumnSelectionAllowed(false);
			RootNode root = new RootNode();
			treeTable.setTreeTableModel(new IObjectTreeTableModel(root));
			
			treeTable.setTreeCellRenderer(new DefaultTreeCellRenderer() {
				private static final long serialVersionUID = 1L;
				
				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object value,
						boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					// The superclass configures this same label, including the default leaf icon.
					// The registered icon replaces it only when one exists, which is why this is
					// returned rather than the superclass result.
					super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
						hasFocus);
					
					if (value instanceof IObjectTreeTableLeafNode) {
						IObjectTreeTableLeafNode node = (IObjectTreeTableLeafNode)value;
						Object userObject = node.getUserObject();
						if (userObject instanceof Resource) {
							Resource resource = (Resource)userObject;
							Icon icon = getResourceIcon(resourceType, resource.getName());
							if (icon != null) {
								setIcon(icon);
							}
						}
					}
					
					return this;
				}
			});
			
			JPanel panel = createPanel();
			this.ui = panel;
			
			treeTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
							&& getSelectedResources().size() > 0) {
						openButton.doClick();
					}
				}
			});
			
			// Small trees, with fewer than 20 counted leaves, open fully expanded. Larger ones
			// start collapsed.
			if (root.countLeafs(true) < 20) {
				treeTable.expandAll();
			}
			
			treeTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
			treeTable.getActionMap().put("Enter", new AbstractAction() {
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					if (getSelectedResources().size() > 0) {
						openButton.doClick();
					}
				}
			});
		}
		
		private JPanel createPanel() {
			JPanel panel = new JPanel(new GridBagLayout());
			panel.add(Ui.createScrollPane(treeTable), new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
			panel.add(openButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
			panel.add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
			
			return panel;
		}
		
		@Override
		public String getName() {
			return Application.getResources().getString("SafOpenDialog.Resources");
		}
		
		@Override
		public Component getUI() {
			return ui;
		}
		
		@Override
		public void setMultiSelectionEnabled(boolean isMultiSelectionEnabled) {
			if (isMultiSelectionEnabled) {
				treeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			} else {
				treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			}
		}
		
		@Override
		public void addActionListener(ActionListener listener) {
			cancelButton.addActionListener(listener);
			openButton.addActionListener(listener);
		}
		
		/**
		 * Rows whose user object is not a Resource are skipped, such as provider rows. With
		 * nothing selected, an empty list is returned that cannot be modified.
		 */
		@Override
		public List<Resource> getSelectedResources() {
			int[] rows = treeTable.getSelectedRows();
			if (rows.length > 0) {
				ArrayList<Resource> selectedResources = new ArrayList<Resource>();
				for (int row : rows) {
					IObjectTreeTableNode node = (IObjectTreeTableNode)treeTable.getValueAt(row, 0);
					if (node.getUserObject() instanceof Resource) {
						selectedResources.add((Resource)node.getUserObject());
					}
				}
				
				return selectedResources;
			}
			
			return Collections.emptyList();
		}
	}
	
	private final JTabbedPane tabbedPane = new JTabbedPane();
	
	private final ArrayList<ResourceProviderUI> resourceProviderUIs =
		new ArrayList<ResourceProviderUI>();
	
	private final Component parentComponent;
	
	private final boolean showRecentFiles;
	private final String type;
	private final List<RecentResource> recentResources;
	
	/**
	 * Only commandListener changes this. Closing the window without Open or Cancel leaves the
	 * value as it was, which is ERROR_OPTION on a first showing.
	 */
	private int returnValue = ERROR_OPTION;
	
	/**
	 * Approve is honoured only when the current tab reports a selection, so an approve with
	 * nothing usable leaves the dialog open. Hiding the modal dialog makes the setVisible(true)
	 * call in showOpenDialog return. The check calls getSelectedResources, which also records
	 * recent resources when they are shown.
	 */
	private final ActionListener commandListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals(ResourceProviderUI.APPROVE_SELECTION)) {
				if (!getSelectedResources().isEmpty()) {
					returnValue = APPROVE_OPTION;
					setVisible(false);
				}
			} else if (e.getActionCommand().equals(ResourceProviderUI.CANCEL_SELECTION)) {
				returnValue = CANCEL_OPTION;
				setVisible(false);
			}
		}
	};
	
	/**
	 * A Window is used as the owner directly. Any other component is replaced by its window
	 * ancestor.
	 */
	private static Window getWindow(Component component) {
		if (component instanceof Window) {
			return (Window)component;
		} else {
			return SwingUtilities.getWindowAncestor(component);
		}
	}
	
	/**
	 * @param parent Parent component, Component
	 * @param title Dialog title, String
	 * @param type Resource type, String
	 * @param filters File filters, FileTypeFilter[]
	 */
	public SafOpenDialog(Component parent, String title, String type, FileTypeFilter... filters) {
		// This shows both the file chooser and the recent tab, with providers taken from
		// ExtensionHandler. The Window passed on is returned unchanged when the other constructor
		// calls getWindow again.
		this(getWindow(parent), title, true, true, type, ExtensionHandler.getInstance()
			.getResourceProviders(), filters);
	}
	
	public SafOpenDialog(Component parent, String title, boolean showFileChooser,
			boolean showRecentFiles, String type, List<ResourceProvider> resourceProviders,
			FileTypeFilter... filters) {
		
		// Application-modal, so setVisible(true) blocks until commandListener or a window close
		// hides the dialog.
		super(getWindow(parent), title, ModalityType.APPLICATION_MODAL);
		
		this.parentComponent = parent;
		
		this.showRecentFiles = showRecentFiles;
		this.type = type;
		if (showRecentFiles) {
			// Sorted with TIME_COMPARATOR. Later steps use this order: index 0 chooses the opening
			// tab, and FileChooserUI takes its starting directory from the first file in the list.
			this.recentResources = RecentResource.getRecentResources(type);
			Collections.sort(this.recentResources, RecentResource.TIME_COMPARATOR);
		} else {
			// An empty list keeps later code free of null checks. It means the file chooser gets
			// no starting directory and the recent tab is not added.
			this.recentResources = new ArrayList<RecentResource>();
		}
		
		if (JDialog.isDefaultLookAndFeelDecorated()) {
			boolean supportsWindowDecorations =
				UIManager.getLookAndFeel().getSupportsWindowDecorations();
			if (supportsWindowDecorations) {
				getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
			}
		}
		
		// Filter out resource providers not containing resources of requested type.
		ArrayList<ResourceProvider> filteredProviders = new ArrayList<ResourceProvider>();
		if (resourceProviders != null) {
			// A provider is kept if any of its resources has exactly the requested type. The break
			// keeps each provider once, however many of its resources match.
			for (ResourceProvider provider : resourceProviders) {
				for (Resource resource : provider.getResources()) {
					if (resource.getType().equals(type)) {
						filteredProviders.add(provider);
						break;
					}
				}
			}
		}
		
		// Tabs are added in a fixed order: providers, then files, then recent. JTabbedPane selects
		// the first tab added, so the providers tab opens first unless the switch below applies.
		if (!filteredProviders.isEmpty()) {
			ResourcePackageUI ui = new ResourcePackageUI(filteredProviders, type);
			addResourceProviderUI(ui);
		}
		
		if (showFileChooser) {
			final FileChooserUI ui = new FileChooserUI(type, filters, this.recentResources);
			addResourceProviderUI(ui);
			
			/*
			 * If the most recent resource is a file, show the file UI when the dialog opens
			 */
			if (recentResources.size() > 0
					&& recentResources.get(0).getResource() instanceof ResourceFile) {
				// When the first recent entry is a file, the file tab is selected instead of the
				// default first tab.
				tabbedPane.setSelectedComponent(ui.getUI());
			}
			
			// find the default button of the file chooser by reflection and make it the
			// dialog's default button
			JFileChooser fc = ui.fileChooser;
			javax.swing.plaf.FileChooserUI chooserUi = fc.getUI();
			
			try {
				// getMethod finds only public methods. When the chooser's look-and-feel UI has a
				// public getDefaultButton(JFileChooser), its result becomes the dialog's default
				// button, so Enter approves in the file tab. Any failure leaves no default button
				// set.
				Method method = chooserUi.getClass().getMethod("getDefaultButton", JFileChooser.class);
				Object obj = method.invoke(chooserUi, fc);
				
				if (obj instanceof JButton) {
					getRootPane().setDefaultButton((JButton)obj);
				}
			} catch (Exception e) {// the default button is left unset if the chooser UI does not
									// provide one
			}
		}
		
		if (!recentResources.isEmpty()) {
			// The same filters decide which recent resources get rows in this tab.
			addResourceProviderUI(new RecentFilesUI(type, recentResources, filters));
		}
		
		// A new JPanel supplies the look-and-feel panel background, so the tabs area matches
		// ordinary panels.
		tabbedPane.setBackground(new JPanel().getBackground());
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setContentPane(tabbedPane);
		pack();
	}
	
	/**
	 * @return Return either CANCEL_OPTION, APPROVE_OPTION, or ERROR_OPTION, int
	 */
	public int getReturnValue() {
		return returnValue;
	}
	
	/**
	 * Shows the dialog.
	 * 
	 * @return Return either CANCEL_OPTION, APPROVE_OPTION, or ERROR_OPTION, int
	 */
	public int showOpenDialog() {
		// Blocks until the dialog is hidden. returnValue has already been set by then if a button
		// command closed it.
		setVisible(true); // modal
		return returnValue;
	}
	
	@Override
	public void setVisible(boolean b) {
		// Centering is redone on every showing, because the parent may have moved or resized.
		if (b && parentComponent instanceof Container) {
			Ui.centerInContainer(this, (Container)parentComponent);
		}
		
		super.setVisible(b);
	}
	
	/**
	 * Appending to the list and to the tabs together keeps a tab's index equal to its position in
	 * resourceProviderUIs. The added UI also gets commandListener, so its APPROVE_SELECTION and
	 * CANCEL_SELECTION commands close the dialog.
	 */
	public void addResourceProviderUI(ResourceProviderUI ui) {
		resourceProviderUIs.add(ui);
		ui.addActionListener(commandListener);
		tabbedPane.add(ui.getName(), ui.getUI());
	}
	
	/**
	 * Applies only to UIs added so far. A UI added later keeps its own selection mode.
	 */
	public void setMultiSelectionEnabled(boolean isMultiSelectionEnabled) {
		for (ResourceProviderUI source : resourceProviderUIs) {
			source.setMultiSelectionEnabled(isMultiSelectionEnabled);
		}
	}
	
	private ResourceProviderUI getSelectedUI() {
		int i = tabbedPane.getSelectedIndex();
		return resourceProviderUIs.get(i);
	}
	
	/**
	 * @return List<Resource> returned list may be empty if no resource selected
	 */
	public List<Resource> getSelectedResources() {
		// The selection is taken from the visible tab only. When recent files are shown, it is
		// also recorded through RecentResource under this dialog's type.
		List<Resource> list = getSelectedUI().getSelectedResources();
		if (showRecentFiles) {
			RecentResource.addRecentResources(type, 0, list);
		}
		return list;
	}
	
	/**
	 * Get the selected resource from the file chooser dialog.
	 * 
	 * @return Resource or null
	 */
	public Resource getSelectedResource() {
		List<Resource> list = getSelectedUI().getSelectedResources();
		if (showRecentFiles) {
			RecentResource.addRecentResources(type, 0, list);
		}
		
		// Records the whole selection, like getSelectedResources, but returns only the first
		// entry, or null when nothing is selected.
		return (list != null && !list.isEmpty() ? list.get(0) : null);
	}
	
	/**
	 * Returns the first file chooser tab, or null when the dialog was built without a file
	 * chooser.
	 */
	private FileChooserUI getFileChooserUI() {
		for (ResourceProviderUI ui : resourceProviderUIs) {
			if (ui instanceof FileChooserUI) {
				return (FileChooserUI)ui;
			}
		}
		
		return null;
	}
	
	/**
	 * Get the filechooser in the file chooser dialog.
	 * 
	 * @return JFileChooser (can be null)
	 */
	public JFileChooser getFileChooser() {
		FileChooserUI ui = getFileChooserUI();
		return (ui != null ? ui.fileChooser : null);
	}
	
	/**
	 * Set the current directory of the file chooser part.
	 * 
	 * @param directory New current directory, File
	 */
	public void setCurrentDirectory(File directory) {
		FileChooserUI ui = getFileChooserUI();
		// A null directory, a missing directory, or the absence of a file chooser makes this call
		// do nothing.
		if (ui != null && directory != null && directory.exists()) {
			// on Mac, relative directories are made absolute
			if (Utils.isMac && !directory.isAbsolute()) {
				directory = new File(directory.getAbsolutePath());
			}
			ui.fileChooser.setCurrentDirectory(directory);
		}
	}
	
	/**
	 * Get the current directory of the file chooser part.
	 * 
	 * @return File (can be null)
	 */
	public File getCurrentDirectory() {
		FileChooserUI ui = getFileChooserUI();
		if (ui != null) {
			return ui.fileChooser.getCurrentDirectory();
		} else {
			return null;
		}
	}
	
	/**
	 * Set default directory to be used in the file chooser part.
	 * 
	 * @param directory Default directory, File
	 */
	public void setDefaultDirectory(File directory) {
		FileChooserUI ui = getFileChooserUI();
		// A default applies only when no recent file already chose the starting directory. An
		// explicit setCurrentDirectory call always applies.
		if (ui != null && !ui.currentDirectorySet) {
			setCurrentDirectory(directory);
		}
	}
}
