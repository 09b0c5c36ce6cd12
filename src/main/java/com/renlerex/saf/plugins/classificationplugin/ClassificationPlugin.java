/*
 * Manages classifications for the application as a single shared plugin. It keeps them inside the
 * current product model when one is open, and otherwise in its own name-keyed map. It opens
 * classifications from files, role folders and resource providers, saves them as serialized
 * objects, and closes them after offering to save changes. It also reacts to model, CAD, role and
 * hyperlink plugin events and builds the view with its toolbar. getClassificationPanel reads the
 * panel from the view that getView creates, so getView must have run before any method that
 * refreshes the panel or the toolbar.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.resource.ResourceProvider;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.AskBeforeClosingPlugin;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ExtensionHandler;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.CommitChangesDialog;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.classificationplugin.actions.OpenRecommendedClassificationsAction;
import com.renlerex.saf.plugins.classificationplugin.actions.ShowCustomizationDialogAction;
import com.renlerex.saf.plugins.classificationplugin.actions.ShowSettingsDialogAction;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationPluginPanel;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationSettingsDialog;
import com.renlerex.saf.plugins.classificationplugin.ui.SaveClassificationsPanel;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulFileHandler;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.saf.plugins.roleplugin.RolePluginStateChangedEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClassificationPlugin
	extends DefaultPlugIn
	implements StatefulFileHandler, AskBeforeClosingPlugin
{ 
	/**
	 * Set by getInstance on first use; the private constructor keeps every other caller on this
	 * one object.
	 */
	private static ClassificationPlugin instance = null;

	private static final String CLASSIFICATION_EXTENSION = "classification";
	
	/**
	 * Produces the dotted suffix, ".classification", which is appended to file names and used to
	 * register the file icon.
	 */
	private String getClassificationExtension() {
		   return "." + CLASSIFICATION_EXTENSION;  
    }
 
    /**
     * Shared by the file choosers and by the folder listings in openClassificationWithName; its
     * description is filled in by the static block further down.
     */
    public static final FileTypeFilter CLASSIFICATION_FILTER = new FileTypeFilter(CLASSIFICATION_EXTENSION, null);

	private static final Logger LOG = LoggerFactory.getLogger(ClassificationPlugin.class);

	/**
	 * Resolved on the first call to getClassificationFolder and then reused for the rest of the
	 * plugin's life.
	 */
	private File classificationFolder = null;
	
	public static final String SPACE_GROUPING_CLASSIFICATION = "spaceGrouping";

	public static ClassificationPlugin getInstance()
	{
		if (instance == null)
			instance = new ClassificationPlugin();
		return instance;
	}

	/**
	 * Built on the first call to getView; getClassificationPanel dereferences it without a null
	 * check.
	 */
	private DefaultView view = null;
	
	/**
	 * Keyed by classification name and used as the source of truth only while no model is open
	 * (see getClassifications and getClassification); entries are added by
	 * addToCurrentClassifications and removed by CloseAction.closeClassifications.
	 */
	private final HashMap<String, Classification> currentClassifications
		= new HashMap<>();

	private final NewAction newAction = new NewAction();
	private final OpenAction openAction = new OpenAction();
	private final CloseAction closeAction = new CloseAction();
	private final ShowSettingsDialogAction showSettingsDialogAction
		= new ShowSettingsDialogAction(this);
	private final ShowCustomizationDialogAction showCustomizationDialogAction
		= new ShowCustomizationDialogAction(this);
	
	/**
	 * Data source requirement solution map for data sources for non default classification names.
	 */
	private final DataSourceRequirementSolutionMap reqMap
			= new DataSourceRequirementSolutionMap();

	/**
	 * This map is meant for default classification (names).
	 */
	private final DataSourceRequirementSolutionMap defaultReqMap
	= new DataSourceRequirementSolutionMap();

	/**
	 * Name of the legacy per-entity property set that convertOldClassifications reads and then
	 * removes from each entity.
	 */
	private static final String PSET_NAME = "SMC_CLASSIFICATION";
	/**
	 * A property whose name ends with this suffix is converted with source SETTING; ".manual" maps
	 * to source MANUAL.
	 */
	private static final String PROPERTY_AUTOMATIC_NAME = ".automatic";
	private static final String PROPERTY_MANUAL_NAME = ".manual";

	/**
	 * Registers the classification icon under the file suffix so that open dialogs can show it for
	 * classification files.
	 */
	private ClassificationPlugin()
	{
		Icon classificationIcon = Icons.getIcon("/icons/file/classification_16x16.png");
		SafOpenDialog.registerIcon(getClassificationExtension(), classificationIcon);
	}
	
	@Override
	public Collection<StatefulResource> getRecommendedFiles()
	{
		return RolePlugin.getInstance().getCurrentRole().getClassifications(true);
	}

	public Action getOpenAction()
	{
		return openAction;
	}

	public ShowCustomizationDialogAction getShowCustomizationDialogAction()
	{
		return showCustomizationDialogAction;
	}
	
	public ShowSettingsDialogAction getShowSettingsDialogAction()
	{
		return showSettingsDialogAction;
	}
	
	public CloseAction getCloseAction()
	{
		return closeAction;
	}
	
	/**
	 * Returns null when the product model plugin is absent or has no current model; callers then
	 * fall back to currentClassifications.
	 */
	private static SModel getModel()
	{
		ProductModelHandlingPlugin plugin = ProductModelHandlingPlugin.getInstance();
		return plugin != null ? plugin.getCurrentModel() : null;
	}

	/**
	 * When a different classification object already has the same name, that object is deleted
	 * before the new one is added, so the model holds at most one classification per name through
	 * this path. Passing the already-registered object, null, or calling with no open model does
	 * nothing.
	 */
	public void addClassificationToModel(Classification classification)
	{
		if (classification != null)
		{
			SModel model = getModel();
			if (model != null)
			{
				Classification existing = getClassification(classification.getName());
				if (existing != classification)
				{
					if (existing != null)
						existing.delete();
					model.add(classification);
				}
			}
		}
	}

	public void addToCurrentClassifications(Classification classification)
	{
		if (classification != null)
		{
			// Stores the result of createCopy rather than the argument itself, so the map entry is
			// a separate object from the one added to the model.
			currentClassifications.put(classification.getName(), classification.createCopy());
			ClassificationPluginPanel p = getClassificationPanel();
			p.updateData();
			updateToolbar();
	
			// Event code 0 is fired here; addAndApplyClassification fires code 1 and
			// closeClassifications fires code 2.
			firePlugInStateChangedEvent(new ClassificationPluginStateChangedEvent(
				this,
				this,
				0, 
				classification));
		}
	}
	
	/**
	 * With a model open this returns a fresh set built from the model. Without one it returns the
	 * map's live values view, so callers that close classifications while iterating must copy it
	 * first, as clearClassifications does.
	 */
	public Collection<Classification> getClassifications()
	{
		SModel model = getModel();
		if (model != null)
		{
			HashSet<Classification> result = new HashSet<>();
			model.findAll(Classification.class, SModel.ACCEPT_ALL_FILTER, false, result);
			return result;
		}
		else
			return currentClassifications.values();
	}
	
	/**
	 * Recommended resources that are file based are returned only if the file exists and no loaded
	 * classification already uses it. Other resources are opened just to read their name and are
	 * returned only if no classification with that name is loaded. With returnFixedOnly, non-fixed
	 * entries are skipped first.
	 */
	public Vector<StatefulResource> findRecommendedFiles(boolean returnFixedOnly)
	{
		HashSet<File> openFiles = new HashSet<>();
		for (Classification c : getClassifications())
		{
			File file = c.getFile();
			if (file != null && file.exists())
				openFiles.add(file);
		}

		Vector<StatefulResource> recommendedFiles = new Vector<>();
		for (StatefulResource sRes : getRecommendedFiles())
		{
			if (returnFixedOnly && !sRes.isFixed())
				continue;

			Resource resource = sRes.getResource();
			if (resource instanceof ResourceFile)
			{
				File file = ((ResourceFile) resource).getFile();
				if (file != null && !openFiles.contains(file) && file.exists())
					recommendedFiles.add(sRes);
			}
			else
			{
				Classification testClassification = Classification.openClassification(sRes.getResource());
				if (testClassification != null)
				{
					Classification existing = getClassification(testClassification.getName());
					if (existing == null)
						recommendedFiles.add(sRes);
				}
			}
		}
		// Sorted by StatefulResource's natural ordering, which the generic bound of
		// Collections.sort requires.
		Collections.sort(recommendedFiles);
		return recommendedFiles;
	}

	public File getClassificationFolder()
	{
		if (classificationFolder == null)
		{
			// The default is a localized subfolder of the user data directory. ApplicationPaths
			// can override it through the "classification_directory" key, but only the value read
			// on the first call is kept.
			String defPath = new File(
				Application.getUserDataDirectory(), 
				this.getString("Classifications.DIR")).getAbsolutePath();
			
			classificationFolder = new File(
				ApplicationPaths.getPath("classification_directory", defPath));
		}
		return classificationFolder;
	}
	
	/**
	 * A null name yields null. With a model open, this scans the model's Classification entities
	 * and returns the first one whose name equals the argument. Otherwise it is a direct lookup in
	 * currentClassifications.
	 */
	public Classification getClassification(String name)
	{
		Classification result = null;
		if (name != null)
		{
			SModel model = getModel();
			if (model != null)
			{
				Enumeration<Classification> enu
					= model.getEntities(Classification.class, SModel.ACCEPT_ALL_FILTER, false);
				
				while (enu.hasMoreElements())
				{
					Classification c = enu.nextElement();
					if (c.getName().equals(name))
					{
						result = c;
						break;
					}
				}
			}
			else
			{
				result = currentClassifications.get(name);
			}
		}
		
		return result;
	}

	/**
	 * Returns the existing classification of that name if there is one. Otherwise it builds one
	 * whose filters combine the given classes with the distinct domains of all SModels in the
	 * current model, then registers it. This expects an open model, because findAll is called on
	 * the current model directly.
	 */
	public Classification createClassificationIfNeeded(
		String classificationName,
		Class ... classes)
	{
		Classification classification = getClassification(classificationName);

		if (classification == null)
		{
			// Determine discipline(s)
			Vector<BuildingIndustryDomains> disciplines = new Vector<>();
			SModel[] models = ProductModelHandlingPlugin.getInstance().getCurrentModel()
				.findAll(SModel.class);

			for (SModel model : models)
			{
				BuildingIndustryDomains discipline = model.getDomain();
				// Duplicates are dropped, so two submodels of the same domain contribute one
				// entry; with no submodels found, the single domain ANY is used instead.
				if (!disciplines.contains(discipline))
					disciplines.add(discipline);
			}
			if (disciplines.size() < 1)
			{
				disciplines = new Vector<>();
				disciplines.add(BuildingIndustryDomains.ANY);
			}

			// Generate filters
			Vector<ClassAndPropertyFilter> filters =
				FilteringUtils.convertClassesAndDisciplinesToFilter(disciplines, classes);

			// Create classification
			classification = new Classification(classificationName, filters);
			addClassificationToModel(classification);
			addToCurrentClassifications(classification);
		}

		return classification;
	}
	
	/**
	 * Names with no loaded classification are skipped silently; the panel and toolbar are
	 * refreshed once after all the others have been applied.
	 */
	public void applyClassifications(Collection<String> classifications)
	{
		for (String name : classifications)
		{
			Classification classification = getClassification(name);
			if (classification != null)
				classification.apply();
		}
		getClassificationPanel().updateData();
		updateToolbar();
	}
	
	/**
	 * File chooser used for save-as. It shows resource-specific icons and asks before a
	 * custom-dialog approval overwrites an existing file.
	 */
	class JFileChooserExtension extends JFileChooser
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Left null by the no-argument constructor, in which case getIcon passes null as the type
		 * to SafOpenDialog.
		 */
		private String resourceType;
		
		public JFileChooserExtension()
		{
		}
		
		public JFileChooserExtension(String resourceType)
		{
			this.resourceType = resourceType;
		}
		
		/**
		 * Directories and files without a registered icon fall back to the standard Swing icon.
		 */
		@Override
		public Icon getIcon(File file)
		{
			Icon icon = null;
			if (file != null && !file.isDirectory())
				icon = SafOpenDialog.getResourceIcon(resourceType, file.getName());
			if (icon == null)
				icon = super.getIcon(file);
			return icon;
		}
		
		@Override
		public void approveSelection()
		{
			// showDialog with custom button text puts the chooser in CUSTOM_DIALOG mode, so the
			// overwrite check runs for saveAsClassification but not for plain open or save
			// dialogs.
			if (getDialogType() == JFileChooser.CUSTOM_DIALOG)
			{
				boolean accepted = true;
				File file = getSelectedFile();
				if (file.exists())
				{
					String fileName = file.getName();
					
					String message = ClassificationPlugin.this.getString(
						"ClassificationPlugin.SaveAs.FILE_ALREADY_EXISTS",
						Utils.shortenStringToMaxLength(fileName, 40));

					// Only an explicit Yes accepts; No or closing the prompt leaves the chooser
					// open for another choice.
					accepted = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, message, "",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				
				if (accepted)
					super.approveSelection();
			}
			else
				super.approveSelection();
		}
	}
	
	public boolean saveAsClassification(Classification classification, Component parent)
	{
		// The cast holds because getFileChooser always constructs a JFileChooserExtension.
		JFileChooserExtension chooser = (JFileChooserExtension)
			getFileChooser(getString("ClassificationPlugin.SaveAsTitle"), false);
		
		// Preselects the current file when it still exists; otherwise it suggests the
		// classification name plus the suffix, e.g. "Walls" becomes "Walls.classification" in the
		// chooser's current directory.
		File f = classification.getFile();
		if (f != null && f.exists())
			chooser.setSelectedFile(f);
		else
			chooser.setSelectedFile(new File(classification.getName() + getClassificationExtension()));
		
		boolean returnValue = false;
		if (chooser.showDialog(parent, SaeRes.getString("SAVEAS")) == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			if (file != null)
			{
				String filename = file.getName();
				// A name typed without the suffix gets it appended in the same folder, so "walls"
				// is saved as "walls.classification".
				if (!filename.endsWith(getClassificationExtension()))
				{
					File parentFile = file.getParentFile();
					file = new File(parentFile, filename + getClassificationExtension());
				}

				// The new file is set before saving because saveClassification writes to
				// classification.getFile(). On failure the previous file is restored, which also
				// undoes the null that saveClassification sets on an IOException.
				File originalFile = classification.getFile();
				classification.setFile(file);
				returnValue = saveClassification(classification, parent);

				if (!returnValue)
				{
					classification.setFile(originalFile);
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Without a file this goes to saveAsClassification, which sets a file and calls back here, so
	 * the two methods do not recurse further. With a file, a copy is serialized with
	 * ObjectOutputStream, which requires Classification and everything it holds to be
	 * Serializable.
	 */
	public boolean saveClassification(Classification classification, Component parent)
	{
		File file = classification.getFile();
		boolean successful = false;
		if (file == null)
		{
			successful = saveAsClassification(classification, parent);
		}
		else
		{
			boolean wasModified = classification.isModified();
			// The modified flag is cleared before the copy is made, so the stored object reads
			// back as unmodified; the flag is restored if writing fails.
			classification.setModified(false);
			
			Classification clone = classification.createCopy();
			
			if (file != null)
			{
			    // clean-up before writing on disk
				clone.setImported(false);

				try (FileOutputStream fos = new FileOutputStream(file);
					ObjectOutputStream oos = new ObjectOutputStream(fos))
				{
					oos.writeObject(clone);
					successful = true;
				}
				catch (IOException e)
				{
					// On a write error the user sees a message and the file reference is dropped,
					// so the next save asks for a location again.
					classification.setModified(wasModified);
					showErrorMessage(parent, file, e);
					classification.setFile(null);
					return false;
				}
			}
		}
		return successful;
	}
	
	/**
	 * Formats the message with the absolute path of the file that could not be written.
	 */
	private void showErrorMessage(Component parent, File file, Exception e)
	{
		String message = MessageFormat.format(
			res.getString("SaveAsModelAction.CANNOT_WRITE_MESSAGE"),
			file.getAbsolutePath());
		String title = res.getString("SaveAsModelAction.CANNOT_WRITE_TITLE");
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The requested locale is not passed on; getBundle picks the bundle for the JVM default
	 * locale.
	 */
	@Override
	public ResourceBundle initResources(Locale currentLocale)
	{
		return ResourceBundle.getBundle(
			"com.renlerex.saf.plugins.classificationplugin.res.ClassificationPlugin");
	}

	/**
	 * No cleanup is done when the plugin exits.
	 */
	@Override
	public void exit()
		throws PlugInExitException
	{
	}
	
	/**
	 * Only names that are not already loaded are searched for, so a classification that is already
	 * open is never reloaded or replaced here.
	 */
	private void openRequiredClassifications(Collection<String> classifcationNames)
	{
		for (String classification : classifcationNames)
		{
			if (getClassification(classification) == null)
				openClassificationWithName(classification);
		}
	}

	/**
	 * Dispatches on the event's class. Model events from the product model plugin manage the
	 * plugin's lifecycle, while model-opened events from the checking and ITO plugins only pull in
	 * their required classifications.
	 */
	@Override
	public void update(PluginStateChangedEvent event)
	{
		if (event instanceof ModelHandlingPluginStateChangedEvent)
		{
			// Legacy per-entity classification values are converted before the panel and toolbar
			// refresh, so the converted classifications appear immediately.
			if (event.getPlugin() == ProductModelHandlingPlugin.getInstance())
			{
				ModelHandlingPluginStateChangedEvent mhpsce
					= (ModelHandlingPluginStateChangedEvent) event;
				if (mhpsce.getType() 
					== ModelHandlingPluginStateEventTypes.MODEL_OPENED)
				{
					SModel model = getModel();
					if (model != null)
						convertOldClassifications(model);
					
					updateToolbar();
					getClassificationPanel().updateData();
				}
				else if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
				{
					// Non-imported classifications are closed; afterwards every settings dialog is
					// hidden and the map is cleared, because those dialogs refer to the closed
					// model.
					clearClassifications();

					updateToolbar();
					getClassificationPanel().updateData();

					Iterator<ClassificationSettingsDialog> iterator
						= classificationToDialogMap.values().iterator();

					while (iterator.hasNext())
					{
						ClassificationSettingsDialog dialog = iterator.next();
						if (dialog.isVisible())
							dialog.setVisible(false);
					}

					classificationToDialogMap.clear();
				}
				else if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
				{
					getClassificationPanel().updateData();

					// Visible dialogs drop entities that were deleted from the model. Hidden ones
					// are removed from the map, so a later showSettings builds a fresh dialog for
					// them.
					Iterator<ClassificationSettingsDialog> iterator
						= classificationToDialogMap.values().iterator();

					while (iterator.hasNext())
					{
						ClassificationSettingsDialog dialog = iterator.next();
						if (dialog.isVisible())
							dialog.removeDeletedEntities();
						else
							iterator.remove();
					}
				}
			}
			else if ((event.getPlugin() == CheckingPlugin.getInstance())
				|| (event.getPlugin() == ItoPlugin.getInstance()))
			{
				// The cast is sound because this branch is inside the
				// ModelHandlingPluginStateChangedEvent check.
				ModelHandlingPluginStateChangedEvent mhpsce
					= (ModelHandlingPluginStateChangedEvent) event;
				if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED)
				{
					Set<String> classificationNames
						= ((ModelHandlingPlugin) event.getPlugin()).getRequiredClassificationNames();
					openRequiredClassifications(classificationNames);
				}
			}
		}
		else if (event instanceof CadPluginStateChangedEvent)
		{
			CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent) event;
			// After a CAD import every loaded classification reloads its classes from the IFC data
			// and is reapplied, so imported class assignments take effect.
			if (cpsce.getType().equals(CadPluginStateEventTypes.IMPORT_ENDED))
			{
				// apply role classifications if we have fresh data only
				if (cpsce.isFreshModel())
					openRoleClassifications();
				
				ArrayList<Classification> classificationsToClose = new ArrayList<Classification>();
				for (Classification c : getClassifications())
				{
					// force classification to update its classes based on IFC data
					c.setClassesFromIFC();
					
					// apply imported classes as well
					c.apply();
				}
				
				// Only classifications collected in classificationsToClose are closed, and
				// closeClassifications returns at once when the array is empty.
				getCloseAction().closeClassifications(getClassificationPanel(), classificationsToClose.toArray(
					new Classification[classificationsToClose.size()]));
				
				updateToolbar();
			}
		}
		else if (event instanceof RolePluginStateChangedEvent)
		{
			RolePluginStateChangedEvent roleEvent = (RolePluginStateChangedEvent) event;
			// A role change opens the new role's fixed classifications only when a model is open.
			if (roleEvent.getType() == RolePluginStateChangedEvent.Type.CurrentRoleChanged
				&& ProductModelHandlingPlugin.getInstance().isModel())
				openRoleClassifications();
		}
		else if (event instanceof HyperlinkPluginStateChangedEvent)
		{
			// Hyperlink changes only require the panel to be repainted.
			getClassificationPanel().repaint();
		}
	}
	
	/**
	 * Re-keys the map by each classification's current name, so an entry stored as "A" and since
	 * renamed to "B" is found under "B". If two entries now share a name, the later one in
	 * iteration order replaces the earlier one.
	 */
	public void updateCurrentClassifications()
	{
		ArrayList<Classification> list = new ArrayList<Classification>();
		list.addAll(currentClassifications.values());
		currentClassifications.clear();
		for (Classification c : list)
			currentClassifications.put(c.getName(), c);
	}

	/**
	 * Searches for a classification by name in this order: the current role's listed
	 * classifications, the role's "Classifications" folder, the user classification folder, and
	 * then each resource provider. The first resource whose stored name matches is added and
	 * applied, and the method returns true.
	 */
	private boolean openClassificationWithName(String name)
	{
		RolePlugin rolePlugin = RolePlugin.getInstance();
		// Shared across all stages, so a resource seen in an earlier stage is neither reopened nor
		// rechecked in a later one.
		HashSet<Resource> checkedFiles = new HashSet<>();
		if (rolePlugin.isRole())
		{
			Role role = rolePlugin.getCurrentRole();
			List<StatefulResource> classifications = role.getClassifications(true);
			List<Resource> resources = new ArrayList<>(classifications.size());
			for (StatefulResource sFile : classifications)
				resources.add(sFile.getResource());

			if (openClassificationWithName(name, resources, checkedFiles))
				return true;

			File rootPath = role.getRootPath();
			File roleClassificationFolder = new File(rootPath, "Classifications");
			if (roleClassificationFolder.exists())
			{
				File[] listFiles = roleClassificationFolder.listFiles(CLASSIFICATION_FILTER);
				// Folder files are appended to the list that still holds the role's listed
				// resources; those earlier entries are skipped because checkedFiles already
				// contains them.
				collectFileResources(resources, listFiles);
				if (openClassificationWithName(name, resources, checkedFiles))
					return true;
			}
		}
		File roleClassificationFolder = getClassificationFolder();
		if (roleClassificationFolder.exists())
		{
			File[] listFiles = roleClassificationFolder.listFiles(CLASSIFICATION_FILTER);
			List<Resource> files = new ArrayList<>();
			collectFileResources(files, listFiles);
			if (openClassificationWithName(name, files, checkedFiles))
				return true;
		}
		List<ResourceProvider> providers = ExtensionHandler.getInstance().getResourceProviders();
		for (ResourceProvider provider : providers)
		{
			List<Resource> resources = provider.getResources(ResourceType.Classification.name());
			if (openClassificationWithName(name, resources, checkedFiles))
				return true;
		}
		return false;
	}

	/**
	 * Adds each listed file as a classification resource and recurses into any directory that the
	 * filtered listing returns, so nested folders are searched as well.
	 */
	private void collectFileResources(List<Resource> resources, File[] classificationFiles)
	{
		for (File file : classificationFiles)
		{
			if (file.isFile())
				resources.add(new ResourceFile(file, ResourceType.Classification.name()));
			else if (file.isDirectory())
				collectFileResources(resources, file.listFiles(CLASSIFICATION_FILTER));
		}
	}

	/**
	 * Each unchecked resource is opened just to compare its name, so a search may read every
	 * candidate before finding a match or returning false.
	 */
	private boolean openClassificationWithName(String classification, List<Resource> resources, HashSet<Resource> checkedResources)
	{
		for (Resource classificationResource : resources)
		{
			if (checkedResources.contains(classificationResource))
				continue;
			checkedResources.add(classificationResource);
			if (classificationResource.exists())
			{
				Classification c = Classification.openClassification(classificationResource);
				if (c != null && c.getName().equals(classification))
				{
					addAndApplyClassification(c);
					return true;
				}
			}
		}
		return false;
	}
	
	private void clearClassifications()
	{
		// The list is copied because getClassifications may return the live map view, and
		// closeClassifications removes entries from that map.
		Collection<Classification> classifications = new ArrayList<>(getClassifications());
		
		// imported classifications are not closed
		Iterator<Classification> iterator = classifications.iterator();
		while (iterator.hasNext())
		{
			Classification classification = iterator.next();					
			// Imported classifications are removed from the list, so they stay loaded when the
			// model closes.
			if (classification.isImported())
				iterator.remove();
		}
		
		getCloseAction().closeClassifications(
			getClassificationPanel(), 
			classifications.toArray(new Classification[classifications.size()]));
	}
	
	/**
	 * Does nothing in a viewer session. For each fixed role classification whose name is not yet
	 * loaded, existing resources are queued for opening and missing ones are listed by location.
	 * The missing list is shown in a dialog, or logged when modal popups are turned off.
	 */
	private void openRoleClassifications()
	{
		if (!Session.isViewer())
		{
			RolePlugin rolePlugin = RolePlugin.getInstance();
			// A set, so a resource listed twice by the role is opened once.
			HashSet<Resource> filesToBeOpened = new HashSet<>();
			if (rolePlugin.isRole())
			{
				List<StatefulResource> roleClassificationFiles = rolePlugin.getCurrentRole().getClassifications(true);
				
				StringBuffer message = new StringBuffer();
				for (StatefulResource sFile : roleClassificationFiles)
				{
					if (!sFile.isFixed())
						continue;
					Resource resource = sFile.getResource();
					Classification roleClassification = Classification.openClassification(resource);
					if (roleClassification != null && getClassification(roleClassification.getName()) == null)
					{
						if (resource.exists())
							filesToBeOpened.add(resource);
						else
							message.append("\n" + resource.getLocation());
					}
				}
				
				if (message.length() > 0)
				{
					message = new StringBuffer(getString("MISSING_FILES")).append(message);
					if (Application.getApplication().showModalPopupDialogs())
					{
						JOptionPane.showMessageDialog(
							Application.getApplication().getFrame(),
							message,
							getString("MISSING_FILES_TITLE"),
							JOptionPane.INFORMATION_MESSAGE);
					}
					else 
						LOG.error(message.toString());
				}
			}

			// Called even when nothing was queued; openClassifications returns an empty array at
			// once for an empty list.
			openClassifications(getClassificationPanel(), new ArrayList(filesToBeOpened));
			getClassificationPanel().updateData();
		}
	}

	private OpenRecommendedClassificationsAction openRecommendedClassificationsAction = null;

	/**
	 * Weak keys let an entry disappear once its classification is no longer referenced elsewhere,
	 * so lookups in showSettings can miss a dialog that was created earlier.
	 */
	private final WeakHashMap<Classification, ClassificationSettingsDialog> classificationToDialogMap
		= new WeakHashMap<>();

	/**
	 * Static initializers run in textual order, so CLASSIFICATION_FILTER already exists when its
	 * description is set here from the plugin bundle.
	 */
	static
	{
		String desc = getResources(ClassificationPlugin.class).getString("ClassificationView.NAME");
		CLASSIFICATION_FILTER.setDescription(desc);
	}

	public OpenRecommendedClassificationsAction getOpenRecommendedClassificationsAction()
	{
		if (openRecommendedClassificationsAction == null)
			openRecommendedClassificationsAction = new OpenRecommendedClassificationsAction();
		return openRecommendedClassificationsAction;
	}
	
	/**
	 * Converts the legacy property set on each entity into classification assignments and then
	 * removes the set. For example, a property "Walls.manual" with value "W1" assigns "W1" to the
	 * entity in classification "Walls" with source MANUAL. A name without either suffix is used
	 * unchanged with a null source.
	 */
	private void convertOldClassifications(SModel model)
	{
		Enumeration<SEntity> entities = model.getEntities(SEntity.class);
		while (entities.hasMoreElements())
		{
			SEntity entity = entities.nextElement();
			PropertySet pset = (PropertySet) entity.getExtensionProperty(PSET_NAME);
			if (pset != null)
			{
				Iterator<Property<?>> iter = pset.getProperties();
				while (iter.hasNext())
				{
					Property<?> property = iter.next();
					Object value = property.getValue();
					String name = value != null ? value.toString() : null;
					String cName = property.getName();
					ClassificationReference.Source source = null;
					if (cName.endsWith(PROPERTY_AUTOMATIC_NAME))
					{
						cName = cName.substring(
							0, cName.length() - PROPERTY_AUTOMATIC_NAME.length());
						source = ClassificationReference.Source.SETTING;
					}
					else if (cName.endsWith(PROPERTY_MANUAL_NAME))
					{
						cName = cName.substring(0, cName.length() - PROPERTY_MANUAL_NAME.length());
						source = ClassificationReference.Source.MANUAL;
					}
					
					// Properties with an empty classification name or an empty value are skipped,
					// but they are still discarded when the whole set is removed below.
					if (cName != null && cName.length() > 0
						&& name != null && name.length() > 0)
					{
						Classification c = getClassification(cName);
						// A missing classification is created with a filter for the entity's own
						// class and added to the model, so later properties with the same name
						// find it through getClassification.
						if (c == null)
						{
							Class[] classes = new Class[]{entity.getClass()};
							Vector<ClassAndPropertyFilter> filters
								= FilteringUtils.convertClassesToClassFilters(classes);
							c = new Classification(cName, filters);
							model.add(c);
						}
						else if (c instanceof DefaultClassification)
						{
							DefaultClassification dc = (DefaultClassification) c;
							dc.addClass(entity.getClass());
						}
						
						c.setClassification(entity, name, null, source);
					}
				}
				
				entity.removeExtensionProperty(PSET_NAME);
			}
		}
	}
	
	/**
	 * Requires getView to have created the view first; otherwise view is null.
	 */
	public ClassificationPluginPanel getClassificationPanel()
	{
		return (ClassificationPluginPanel) view.getViewPanel();
	}

	/**
	 * Builds the view, its panel and its toolbar once. Later calls return the same view.
	 */
	public DefaultView getView()
	{
		if (view == null)
		{
			String viewName = getResources().getString("ClassificationView.NAME");
			view = new DefaultView("CLASSIFICATION_PLUGIN_VIEW",
				viewName, 
				0);
			ImageIcon icon = new ImageIcon(
				ClassificationPlugin.class.getResource(
					getResources().getString("ClassificationView.SMALL_ICON")));
			view.setIcon(icon);
			view.setViewPanel(new ClassificationPluginPanel());

			String toolBarName = getResources().getString("ClassificationView.NAME");
			DefaultViewToolBar toolBar = new DefaultViewToolBar(toolBarName);
			toolBar.addToggles(
				new AbstractToggleAction[] 
				{
					getClassificationPanel().getShowModelHierarchyToggleAction(),
					getClassificationPanel().getShowClassificationHierarchyToggleAction()
				},
				1);
			toolBar.addSeparator();
			// The New button is offered only to SMC main users.
			if (isSMCMainUser())
				toolBar.add(newAction);
			toolBar.add(getOpenRecommendedClassificationsAction());
			toolBar.add(closeAction);
			toolBar.addSeparator();
			toolBar.add(getClassificationPanel().getVisualizationToggleAction());
			toolBar.add(getShowSettingsDialogAction());
			toolBar.add(getShowCustomizationDialogAction());
			toolBar.addSeparator();
			toolBar.add(getClassificationPanel().getAddToSelectionAction());
			toolBar.add(getClassificationPanel().getRemoveFromSelectionAction());
			toolBar.add(getClassificationPanel().getSetToSelectionAction());
			view.setToolBar(toolBar);
		}
		return view;
	}
	
	/**
	 * This map holds non default classification (names).
	 */
	public DataSourceRequirementSolutionMap getDataSourceRequirementSolutionMap()
	{
		return reqMap;
	}

	/**
	 * This map holds only default classification (names).
	 */
	public DataSourceRequirementSolutionMap getDefaultNamesDataSourceRequirementSolutionMap()
	{
		return defaultReqMap;
	}

	/**
	 * Returns an instance of {@link JFileChooser} for classification
	 * @param title dialog title
	 * @param multiFile If true, file chooser allows selection of many files. Otherwise, only one file can be selected.
	 * @return File chooser for classification files.
	 */
	public JFileChooser getFileChooser(String title, boolean multiFile)
	{
		// Tagging the chooser with the Classification resource type makes getIcon look up
		// classification icons.
		JFileChooserExtension fileChooser =
			new JFileChooserExtension(ResourceType.Classification.name());
		fileChooser.setFileFilter(CLASSIFICATION_FILTER);

		File folder = getClassificationFolder();
		// The classification folder becomes the start directory only if it exists; otherwise
		// Swing's default is kept.
		if (folder.exists())
			fileChooser.setCurrentDirectory(folder.getAbsoluteFile());
		fileChooser.setMultiSelectionEnabled(multiFile);
		
		// the dialog title is shown without trailing dots
		if (title.endsWith("..."))
			title = title.substring(0, title.length()-3);
		fileChooser.setDialogTitle(title);
		return fileChooser;
	}

	/**
	 * Uses this plugin's bundle for the action key but takes its label and icon from the model
	 * handling plugin's bundle.
	 */
	private final class NewAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;
		
		private NewAction()
		{
			super("NewAction", ClassificationPlugin.this.getResources(), 1);
			ResourceBundle res2 = ModelHandlingPlugin.getResources(ModelHandlingPlugin.class);
			this.putValue(Action.NAME, res2.getString("NewAction.NAME"));
			this.putValue(
				Action.SMALL_ICON, 
				new ImageIcon(
					ClassificationPlugin.class.getResource(res2.getString("NewAction.SMALL_ICON"))));
			this.setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent event)
		{
			// In a viewer session the action does nothing.
			if (Session.isViewer())
				return;
			
			// A new unnamed Classification is created on each call, so every press opens a
			// separate settings dialog on the General tab with all tabs shown.
			showSettings(
				event,
				new Classification(""),
				ClassificationSettingsDialog.Tabs.General,
				ClassificationSettingsDialog.Tabs.values(),
				false);
		}
	}

	private final class OpenAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Uses the model handling bundle for the action itself and overrides only the tooltip from
		 * this plugin's bundle.
		 */
		private OpenAction()
		{
			super("OpenAction", ModelHandlingPlugin.getResources(ModelHandlingPlugin.class), 
				1);
			ResourceBundle res1 = ClassificationPlugin.this.getResources();
			this.putValue(Action.SHORT_DESCRIPTION, res1.getString("OpenAction.SHORT_DESCRIPTION"));
			this.putValue("ShortName", null);
			this.setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent event)
		{
			// Dialogs are anchored to the panel while it is on screen and to the main frame
			// otherwise.
			Component parent = getClassificationPanel().isShowing() 
				? getClassificationPanel() : Application.getApplication().getFrame();
			
			SafOpenDialog dialog = new SafOpenDialog(
					parent, 
					ClassificationPlugin.this.getString("ClassificationPlugin.FileChooserTitle"), 
					ResourceType.Classification.name(),
					ClassificationPlugin.CLASSIFICATION_FILTER);
			dialog.setMultiSelectionEnabled(true);
			dialog.setDefaultDirectory(ClassificationPlugin.this.getClassificationFolder());
			if (dialog.showOpenDialog() == JFileChooser.APPROVE_OPTION)
			{
				List<Resource> resources = dialog.getSelectedResources();

				if (resources != null)
				{
					openClassifications(parent, resources);
				}
			}
		}

	}
	
	/**
	 * Wraps each file as a classification resource and delegates to the list overload.
	 */
	public Classification[] openClassifications(Component parent, File[] files)
	{
		ArrayList<Resource> resources = new ArrayList<Resource>(files.length);
		for (File file : files)
			resources.add(new ResourceFile(file, ResourceType.Classification.name()));
		return openClassifications(parent, resources);
	}
		
	/**
	 * Each resource is opened independently. A failure shows an error naming the resource and the
	 * loop moves on to the next one. The panel and toolbar are refreshed once, and only if
	 * something was actually added. A null or empty list yields an empty array.
	 */
	public Classification[] openClassifications(Component parent, List<Resource> resources)
	{
		ArrayList<Classification> result = new ArrayList<Classification>();
		if (resources != null && resources.size() > 0)
		{
			boolean modified = false;
			for (Resource resource : resources)
			{
				try
				{
					modified |= openClassification(parent, resource, result);
				}
				catch (Exception e) 
				{
					JOptionPane.showMessageDialog(
						parent, 
						ClassificationPlugin.this.getString(
							"ClassificationPlugin.ClassificationFailed.Msg", 
							resource), 
						ClassificationPlugin.this.getString(
							"ClassificationPlugin.ClassificationFailed.Title"),
						JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}

			if (modified)
			{
				ClassificationPluginPanel p = getClassificationPanel();
				p.updateData();
				updateToolbar();
			}
		}

		return result.toArray(new Classification[result.size()]);
	}

	/**
	 * When a classification with the same name is already loaded and modal popups are allowed, the
	 * user is asked whether to replace it. Answering No keeps the existing object and puts it in
	 * the result. With popups turned off, the new one replaces the old one without asking. Returns
	 * true only when a classification was added.
	 */
	private boolean openClassification(
		Component parent, 
		Resource resource,
		ArrayList<Classification> result)
	{
		Classification classification = Classification.openClassification(resource);
		boolean modified = false;
		
		if (classification != null)
		{
			Classification existing = getClassification(classification.getName());

			if (existing != null && Application.getApplication().showModalPopupDialogs())
			{
				String localized = classification.getLocalizedName();
				localized = Utils.shortenStringToMaxLength(localized, 40);
				
				Object[] args = new Object[] { localized };
				
				String title = getResources().getString("ClassificationView.NAME");
				String message = MessageFormat.format(
					getResources().getString("OpenAction.REVERT_CLASSIFICATION"),
					args);
				if (JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION)
						!= JOptionPane.YES_OPTION)
				{
					classification = null;
				}
			}

			if (classification != null)
			{
				addAndApplyClassification(classification);
				modified = true;
				result.add(classification);
			}
			else if (existing != null)
			{
				result.add(existing);
			}
		}
		return modified;
	}
	
	/**
	 * The order matters: adding to the model first deletes any same-named classification, then the
	 * map entry and the assignments are updated. Note that addToCurrentClassifications already
	 * fires event code 0 before the code 1 event fired here.
	 */
	private void addAndApplyClassification(Classification classification)
	{
		addClassificationToModel(classification);
		addToCurrentClassifications(classification);
		classification.apply();
		
		firePlugInStateChangedEvent(new ClassificationPluginStateChangedEvent(
			this,
			this,
			1, 
			classification));
	}

	/**
	 * Settings and Close need at least one classification. The visualization and hierarchy toggles
	 * also need an open model. Customization additionally needs an unlocked classification and a
	 * selected panel row.
	 */
	public void updateToolbar()
	{
		boolean hasClassifications = getClassifications().size() > 0;
		boolean isModel = ProductModelHandlingPlugin.getInstance().isModel();
		boolean hasSelections = getClassificationPanel().getSelectedRows().length > 0;

		getShowSettingsDialogAction().setEnabled(hasClassifications);
		getCloseAction().setEnabled(hasClassifications);
		getOpenRecommendedClassificationsAction().reactToPluginEvent(null);
		getShowCustomizationDialogAction().setEnabled(
			hasClassifications && isModel
			&& getNonLockedClassifications().size() > 0 
			&& hasSelections);

		ClassificationPluginPanel panel = getClassificationPanel();
		panel.getVisualizationToggleAction().setEnabled(hasClassifications && isModel);
		panel.getShowModelHierarchyToggleAction().setEnabled(hasClassifications && isModel);
		panel.getShowClassificationHierarchyToggleAction().setEnabled(hasClassifications && isModel);
	}
	
	/**
	 * Builds a new list on each call, so callers may change it freely.
	 */
	public ArrayList<Classification> getNonLockedClassifications()
	{
		ArrayList<Classification> nonLocked = new ArrayList<Classification>();
		for (Classification c : getClassifications())
		{
			if (!c.isLocked())
				nonLocked.add(c);
		}
		return nonLocked;
	}

	/**
	 * Closes the classifications selected in the panel after offering to save the ones that
	 * changed.
	 */
	public final class CloseAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private CloseAction()
		{
			super("CloseAction", ClassificationPlugin.this.getResources(), 
				1); 
			ResourceBundle res2 = ModelHandlingPlugin.getResources(ModelHandlingPlugin.class);
			this.putValue(Action.NAME, res2.getString("CloseAction.NAME"));
			this.putValue(
							Action.SMALL_ICON,
							new ImageIcon(ClassificationPlugin.class.getResource(res2
									.getString("CloseAction.SMALL_ICON"))));
			this.setEnabled(getClassifications().size() > 0);
		}

		@Override
		public void performAction(ActionEvent event)
		{
			ClassificationPluginPanel p = getClassificationPanel();
			Classification[] classifications = p.getSelectedClassifications(true, true);
			
			Vector<Classification> c = new Vector<>(Arrays.asList(classifications));
			Vector<Classification> modifiedClassifications = getModifiedClassifications(c);
		
			// Closing goes ahead only if the user chose not to save, or saving succeeded; Cancel
			// or a failed save leaves everything open.
			boolean readyToClose = launchSavingDialog(
				modifiedClassifications,
				AbstractSafAction.getWindowComponentFromEvent(event));
			
			if (readyToClose)
			{
				closeClassifications(p, classifications);			
				updateToolbar();
			}
		}


		/**
		 * Removes each classification from the map by name and deletes it, then fires event code 2
		 * with the whole array, marks the product model as modified, and refreshes the panel and
		 * toolbar. A null or empty array does nothing.
		 */
		public void closeClassifications(
			ClassificationPluginPanel p, 
			Classification[] classifications)
		{
			if (classifications != null && classifications.length > 0)
			{
				boolean modified = false;
				for (Classification classification : classifications)
				{
					currentClassifications.remove(classification.getName());
					classification.delete();
					modified = true;
				}
				
				if (modified)
				{
					firePlugInStateChangedEvent(new ClassificationPluginStateChangedEvent(
						ClassificationPlugin.this,
						ClassificationPlugin.this,
						2, 
						classifications));

					ProductModelHandlingPlugin.getInstance().setModelModified(true);
					p.updateData();
					updateToolbar();
				}
			}
		}
		
		/**
		 * Filters on the modified flag only; unlike the plugin-level getModifiedClassifications,
		 * it checks neither savability nor the user type.
		 */
		public Vector<Classification> getModifiedClassifications(Vector<Classification> selectedClassifications)
		{
			Vector<Classification> classifications = new Vector<>();
			if (selectedClassifications != null && !selectedClassifications.isEmpty())
			{
				for (Classification classification : selectedClassifications)
				{
					if (classification.isModified())
					{
						classifications.add(classification);
					}
				}
			}
			return classifications;
		}

		private CommitablePanel createPanelForSaving(Vector<Classification> classifications)
		{
			// Picks the singular panel title when there is exactly one classification.
			String key = (classifications.size() == 1)
				? "SaveClassificationsPanel.panelName.OnlyOne"
				: "SaveClassificationsPanel.panelName";

			ClassificationPlugin plugin = ClassificationPlugin.getInstance();
			return new SaveClassificationsPanel<Classification>(
				classifications,
				true,
				plugin.getString(key),
				Icons.getIcon("/icons/file/classification_16x16.png"));
		}
	}

	/**
	 * Always empty for users who are not SMC main users; otherwise holds the loaded
	 * classifications that are both modified and savable.
	 */
	public Vector<Classification> getModifiedClassifications()
	{
		Vector<Classification> classifications = new Vector<Classification>();
		if (DefaultPlugIn.isSMCMainUser())
		{
			for (Classification classification : getClassifications())
			{
				if (classification.isModified() && classification.isSavable())
				{
					classifications.add(classification);
				}
			}
		}
		return classifications;
	}
	
	/**
	 * Supplies a save panel when the application or plugin closes; null means there is nothing to
	 * ask about.
	 */
	@Override
	public CommitablePanel getCommitablePanelForClosing(boolean applicationClosing)
	{
		if (DefaultPlugIn.isSMCMainUser())
		{
			Vector<Classification> classifications = getModifiedClassifications();
			if (classifications != null && classifications.size() > 0)
				return getCloseAction().createPanelForSaving(classifications);
		}
		return null;
	}

	@Override
	public Vector<?> getModifiedFiles()
	{
		return getModifiedClassifications();
	}

	/**
	 * Returns whether closing may continue. A null or empty list returns true. With one item the
	 * user chooses Yes (save, or save-as when the file is missing, returning success), No (true)
	 * or Cancel/close (false). With several items a commit dialog is used: OK returns the commit
	 * result, and any other button except Cancel returns true.
	 */
	@Override
	public boolean launchSavingDialog(Vector<?> classifications, Component parent)
	{
		boolean okPressed = true;
		if (classifications == null)
			return true;

		if (classifications.size() == 1)
		{
			Classification classification = (Classification) classifications.get(0);
			String message = getString(
				"ClassificationPlugin.CloseAction.Message",
				classification.getName());
			String title = getString("ClassificationPlugin.CloseAction.Title");

			// Yes = save, No = don't save, Cancel = cancel close.
			int result = JOptionPane.showConfirmDialog(
				parent, message, title, 
				JOptionPane.YES_NO_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE);

			if (result == JOptionPane.YES_OPTION)
			{ 
				// A file that was recorded but has since been deleted is treated like no file, so
				// the user picks a location again.
				File file = classification.getFile();
				if (file != null && file.exists())
					return saveClassification(classification, parent);
				else
					return saveAsClassification(classification, parent);
			}
			else if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION)
			{
				return false;
			}
		}
		else if (!classifications.isEmpty())
		{
			CommitablePanel panel = new SaveClassificationsPanel<>(
				classifications,
				false,
				null,
				Icons.getIcon("/icons/file/classification_16x16.png"));

			CommitChangesDialog dialog = new CommitChangesDialog(
				Arrays.asList(new CommitablePanel[] { panel }), 
				getString("ClassificationPlugin.CloseAction.dialogTitle"));		

			Ui.setLocationRelativeToComponent(dialog, parent, 0.5, 0.5, true);
			dialog.setVisible(true);
			int button = dialog.getButton();
			if (button == OkCancelDialog.OK_BUTTON)
				return panel.commit();
			else
				okPressed = button != OkCancelDialog.CANCEL_BUTTON;
		}
		return okPressed;
	}

	public void showSettings(
		ActionEvent event, 
		Classification selectedClassification, 
		ClassificationSettingsDialog.Tabs selectedTab,
		ClassificationSettingsDialog.Tabs[] tabs,
		boolean showSelection)
	{
		// Show Classification settings dialog
		if (getShowSettingsDialogAction().isEnoughModules())
		{
			ClassificationSettingsDialog settingsDialog
				= classificationToDialogMap.get(selectedClassification);
			// A visible dialog for the same classification is brought forward instead of being
			// duplicated. A hidden or missing one is replaced by a new dialog, which is registered
			// and centered on the window that triggered the event.
			if (settingsDialog != null && settingsDialog.isVisible())
				settingsDialog.toFront();
			else
			{
				settingsDialog = new ClassificationSettingsDialog(
					selectedClassification,
					selectedTab,
					tabs,
					showSelection);

				classificationToDialogMap.put(selectedClassification, settingsDialog);
				Ui.centerInContainer(
					settingsDialog,
					AbstractSafAction.getWindowComponentFromEvent(event));
				settingsDialog.setVisible(true);
			}
		}
	}

	/**
	 * Removes the settings dialog registered for the given classification.
	 */
	public void unregisterSettingsDialog(Classification originalClassification)
	{
		// Lets a closing dialog drop its entry so that the next showSettings call for that
		// classification creates a new dialog.
		classificationToDialogMap.remove(originalClassification);
	}
}
