/*
 * A Swing panel that stacks four component trees (class, containment, layer, logical floor) and
 * two placeholder cards in one CardLayout, and binds a set of actions to whatever is selected in
 * the visible tree. The string in currentView decides which card is shown, which tree receives
 * component updates and which tree the selection is read from. setView keeps these three in step,
 * and swaps in an empty card when no current model exists. update stores the incoming components
 * and fills only the visible tree, while the inner action classes pull their input through
 * getSelection or getSelectedModels at the moment they run.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.ActionLabel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.AbstractHyperlinkMenu;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.MaterialSchemaEditorDialog;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromModelAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetShortNameAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.TranslateModelAction;
import com.renlerex.sai.pmi.IComponent;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A card panel with class, containment, layer and logical floor trees.
 */
public class ComponentHierarchyPanel extends JPanel
		implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each card key is both the CardLayout constraint a child is added under and a possible value
	 * of currentView; getCurrentTree, getSelection and updateComponentsToTree compare against
	 * these strings with equals.
	 */
	public static final String SELECTION_EMPTY_VIEW = "SELECTION_EMPTY_VIEW";
	private static final String MODEL_EMPTY_VIEW = "MODEL_EMPTY_VIEW";
	private static final String CLASS_VIEW = "CLASS_VIEW";
	public static final String HIERARCHY_VIEW = "HIERARCHY_VIEW";
	private static final String LAYER_VIEW = "LAYER_VIEW";
	private static final String LOGICAL_FLOOR = "LOGICAL_FLOOR";

	/**
	 * Last collection passed to update, never null; setView re-sends it to the tree of the newly
	 * shown card, because update only fills the tree that is visible at that moment.
	 */
	private Collection<IComponent> components = Collections.emptyList();

	private final ClassTree classTree;

	private final ContainmentTree containmentTree;

	private final LayerTree layerTree;

	private final LogicalFloorTree logicalFloorTree;

	private final ResourceBundle res = SelectionPlugin.getInstance().getResources();

	private final AddToSelectionAction addToSelectionAction = new AddToSelectionFromPanelAction();
	private final RemoveFromSelectionAction removeFromSelectionAction = new RemoveFromSelectionFromPanelAction();
	/**
	 * This action receives the panel itself as its parent component, unlike the short-name,
	 * translate and drawing actions, which are tied to the containment tree.
	 */
	private final RemoveFromModelAction removeFromModelAction = new RemoveFromModelFromPanelAction(this);
	private final SetToSelectionAction setToSelectionAction = new SetToSelectionFromPanelAction();
	private final SetMaterialSchemaAction setMaterialSchemaAction = new SetMaterialSchemaAction();
	/**
	 * Each toggle shows its card when selected; getNonEmptyViewName reads their selected states to
	 * return to the last chosen tree after an empty card.
	 */
	private final SwitchCardAction classCardAction = new SwitchCardAction(CLASS_VIEW);
	private final SwitchCardAction hierarchyCardAction = new SwitchCardAction(HIERARCHY_VIEW);
	private final SwitchCardAction layerCardAction = new SwitchCardAction(LAYER_VIEW);
	private final SwitchCardAction logicalFloorAction = new SwitchCardAction(LOGICAL_FLOOR);

	private final SelectionSetActions selectionSetActions;

	private final ZoomAction zoomAction = new ZoomAction();

	private final SetShortNameAction setShortNameAction;

	private final TranslateModelFromPanelAction translateModelFromPanelAction;

	private final DrawingAction drawingAction;

	/**
	 * Run by the Delete key in any tree; while it is null the key does nothing.
	 */
	private Action deleteAction = null;

	private final CardLayout cardLayout = new CardLayout();

	/**
	 * Starts on the containment card, but the setView call in the constructor replaces it with an
	 * empty card when no current model exists.
	 */
	private String currentView = HIERARCHY_VIEW;

	/**
	 * When null, showPopup returns without recomputing action states or showing anything.
	 */
	private JPopupMenu popupMenu;
	
	public String getCurrentView()
	{
		return currentView;
	}
	
	/**
	 * Reads filters, items and hyperlinks from getCurrentTree at call time, so its contents follow
	 * the visible card.
	 */
	private ComponentHierarchyPanelHyperlinkMenu componentHierarchyPanelHyperlinkMenu = new ComponentHierarchyPanelHyperlinkMenu();

	/**
	 * Chooses which empty card is used, whether card actions honour the caller's enable flag,
	 * whether Remove-from-model takes leaves only, and is passed on to every tree.
	 */
	private final boolean isSelectionView;

	/**
	 * Whether the domain menu is enabled; updated when the popup menu is shown.
	 */
	private boolean isDomainMenuEnabled = true;
	
	public ComponentHierarchyPanel(boolean isSelectionView)
	{
		this.isSelectionView = isSelectionView;
		// Created before the trees exist, so its constructor can rely only on the panel reference,
		// not on the trees.
		this.selectionSetActions = new SelectionSetActions(this);

		classTree = new ClassTree(isSelectionView, this);
		containmentTree = new ContainmentTree(isSelectionView, this);
		layerTree = new LayerTree(isSelectionView, this);
		logicalFloorTree = new LogicalFloorTree(isSelectionView, this);
		JScrollPane classScrollPane = Ui.createScrollPane(classTree, -1, false);
		JScrollPane containmentScrollPane = Ui.createScrollPane(containmentTree, -1, false);
		JScrollPane layerScrollPane = Ui.createScrollPane(layerTree, -1, false);
		JScrollPane logicalFloorScrollPane = Ui.createScrollPane(logicalFloorTree, -1, false);
		// Placeholder for the model panel when nothing is open, offering the multi-model open
		// action.
		JPanel modelEmptyPanel = ActionLabel.createActionLabelPanel(
				ProductModelHandlingPlugin.getInstance().getMultiModelOpenAction());

		// These three actions are bound to the containment tree no matter which card is visible.
		this.setShortNameAction = new SetShortNameFromPanelAction(containmentTree);
		this.translateModelFromPanelAction = new TranslateModelFromPanelAction(containmentTree);
		this.drawingAction = new DrawingAction(containmentTree);

		// All cards must be added under their keys before setView runs, since cardLayout.show
		// looks the child up by name.
		this.setLayout(cardLayout);
		this.add(classScrollPane, CLASS_VIEW);
		this.add(containmentScrollPane, HIERARCHY_VIEW);
		this.add(layerScrollPane, LAYER_VIEW);
		this.add(logicalFloorScrollPane, LOGICAL_FLOOR);
		this.add(new JPanel(), SELECTION_EMPTY_VIEW);
		this.add(modelEmptyPanel, MODEL_EMPTY_VIEW);
		setView(currentView);

		// One mouse listener and one key listener are shared by all trees; the mouse listener is
		// also attached to the containment scroll pane, so a click in its empty area below the
		// rows can still open the popup.
		TreeMouseListener treeMouseListener = new TreeMouseListener();
		containmentScrollPane.addMouseListener(treeMouseListener);
		TreeKeyListener treeKeyListener = new TreeKeyListener();
		containmentTree.addMouseListener(treeMouseListener);
		containmentTree.addKeyListener(treeKeyListener);
		classTree.addMouseListener(treeMouseListener);
		classTree.addKeyListener(treeKeyListener);
		layerTree.addMouseListener(treeMouseListener);
		layerTree.addKeyListener(treeKeyListener);
		logicalFloorTree.addMouseListener(treeMouseListener);
		logicalFloorTree.addKeyListener(treeKeyListener);
	}

	/**
	 * This method sets the root node name in all the trees.
	 * 
	 * @param rootNodeName the name of the root node
	 */
	public void setRootNodeName(String rootNodeName)
	{
		classTree.setRootNodeName(rootNodeName);
		containmentTree.setRootNodeName(rootNodeName);
		layerTree.setRootNodeName(rootNodeName);
		logicalFloorTree.setRootNodeName(rootNodeName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Any selection change in a tree re-evaluates which selection actions are enabled.
		setSelectionActionsEnabled();
	}

	/**
	 * Sets the popup menu. In case it is null, popups are not displayed.
	 */
	public void setPopupMenu(JPopupMenu popupMenu)
	{
		this.popupMenu = popupMenu;
	}

	public void setDeleteAction(Action deleteAction)
	{
		this.deleteAction = deleteAction;
	}

	/**
	 * Enables the selection actions only while the visible tree hides its root and has a selected
	 * row; translate, material schema and drawing actions are not touched here, and showPopup
	 * overrides the short-name state when the menu opens.
	 */
	void setSelectionActionsEnabled()
	{
		boolean enabled = false;
		IObjectTreeTable treeTable = getCurrentTree();
		if (treeTable != null)
		{
			enabled = !treeTable.isRootVisible() && treeTable.getSelectedRow() >= 0;
		}
		addToSelectionAction.setEnabled(enabled);
		removeFromSelectionAction.setEnabled(enabled);
		setToSelectionAction.setEnabled(enabled);
		// Removing from the model is also blocked while the checking plugin reports busy, even
		// when a row is selected.
		removeFromModelAction.setEnabled(enabled && !CheckingPlugin.getInstance().isBusy());
		setShortNameAction.setEnabled(enabled);
		zoomAction.setEnabled(enabled);
	}

	/**
	 * Sets the enabled state of the card actions.
	 * 
	 * @param enabled the enabled state of all actions
	 */
	private void setCardActionsEnabled(boolean enabled)
	{
		classCardAction.setEnabled(enabled);
		hierarchyCardAction.setEnabled(enabled);
		layerCardAction.setEnabled(enabled);
		logicalFloorAction.setEnabled(enabled);
	}

	/**
	 * Finds out which tree is currently visible and returns it.
	 */
	public HierarchyTree getCurrentTree()
	{
		// Every view not matched below, including both empty cards, maps to the layer tree, so
		// this method never returns null.
		HierarchyTree currentTree;
		if (HIERARCHY_VIEW.equals(currentView))
		{
			currentTree = containmentTree;
		}
		else if (CLASS_VIEW.equals(currentView))
		{
			currentTree = classTree;
		}
		else if (LOGICAL_FLOOR.equals(currentView))
		{
			currentTree = logicalFloorTree;
		}
		else
		{
			currentTree = layerTree;
		}

		return currentTree;
	}

	/**
	 * Returns selected components in the current view.
	 */
	public Collection<IComponent> getSelection(boolean leavesOnly)
	{
		// Recursion into children is always on for this public variant.
		return getSelection(leavesOnly, true);
	}

	/**
	 * Returns selected components in the current view.
	 */
	Collection<IComponent> getSelection(boolean leavesOnly, boolean recurseChildren)
	{
		Collection<IComponent> result = null;

		if (HIERARCHY_VIEW.equals(currentView))
		{
			// Entities follow the caller's leavesOnly flag, but SElement and SSpace objects are
			// always collected with leavesOnly false. When the running result is empty, the next
			// collection is used in its place rather than merged in; with no entities and no
			// elements selected, the returned collection is the spaces collection itself.
			result = containmentTree.getSelectedUserObjects(leavesOnly, Entity.class, recurseChildren);

			Collection selements = containmentTree.getSelectedUserObjects(false, SElement.class, recurseChildren);
			Collection spaces = containmentTree.getSelectedUserObjects(false, SSpace.class, recurseChildren);
			
			if (result.isEmpty())
				result = selements;
			else
				result.addAll(selements);

			if (result.isEmpty())
				result = spaces;
			else
				result.addAll(spaces);

		}
		else if (CLASS_VIEW.equals(currentView))
		{
			result = classTree.getSelectedUserObjects(leavesOnly, Entity.class, recurseChildren);
		}
		else if (LAYER_VIEW.equals(currentView))
		{
			result = layerTree.getSelectedUserObjects(leavesOnly, Entity.class, recurseChildren);
		}
		else if (LOGICAL_FLOOR.equals(currentView))
		{
			result = logicalFloorTree.getSelectedUserObjects(leavesOnly, Entity.class, recurseChildren);
		}
		else
		{
			// Both empty cards yield an empty set, so every action reading the selection gets
			// nothing to work on.
			result = Collections.emptySet();
		}

		return result;
	}

	/**
	 * Sets the view to the given view. The view can be one of the CLASS_VIEW,
	 * HIERARCHY_VIEW, LAYER_VIEW, LOGICAL_FLOOR, SELECTION_EMPTY_VIEW and MODEL_EMPTY_VIEW.
	 *
	 * @param viewName the name of the view to change to
	 * @param enableTreeActions whether the actions concerning the tree should be enabled
	 */
	public void setView(final String viewName, boolean enableTreeActions)
	{
		// The requested name is stored first and may then be overridden; both branches swap it for
		// their empty card when there is no current model.
		currentView = viewName;
		if (isSelectionView)
		{
			// We are in the Selection view.
			if (ProductModelHandlingPlugin.getInstance().getCurrentModel() == null)
			{
				currentView = SELECTION_EMPTY_VIEW;
				setCardActionsEnabled(false);
			}
			else
			{
				// We are in the Selection view and there are models present.
				setCardActionsEnabled(enableTreeActions);
			}
		}
		else
		{
			if (ProductModelHandlingPlugin.getInstance().getCurrentModel() == null)
			{
				currentView = MODEL_EMPTY_VIEW;
				setCardActionsEnabled(false);
			}
			else
			{
				// The model panel ignores enableTreeActions and enables the card toggles whenever
				// a model is open.
				setCardActionsEnabled(true);
			}
		}

		// The tree is filled before its card is shown, and the empty cards match no branch in
		// updateComponentsToTree, so they receive nothing.
		updateComponentsToTree(components);
		cardLayout.show(this, currentView);
		// Enablement is recomputed last, against the tree that is now current.
		setSelectionActionsEnabled();
	}

	private void setView(String viewName)
	{
		setView(viewName, true);
	}

	/**
	 * Only the tree matching currentView is refreshed; the other trees keep their earlier contents
	 * until their card is shown through setView.
	 */
	private void updateComponentsToTree(Collection<?> comps)
	{
		if (CLASS_VIEW.equals(currentView))
		{
			classTree.setComponents(comps);
		}
		else if (HIERARCHY_VIEW.equals(currentView))
		{
			containmentTree.setComponents(comps);
		}
		else if (LAYER_VIEW.equals(currentView))
		{
			layerTree.setComponents(comps);
		}
		else if (LOGICAL_FLOOR.equals(currentView))
		{
			logicalFloorTree.setComponents(comps);
		}
	}

	/**
	 * Updates the given components into the view.
	 *
	 * @param components a collection of {@link IComponent} objects.
	 */
	public void update(Collection components)
	{
		if (components == null)
		{
			// Null is replaced so that the stored components and the trees never receive null.
			components = Collections.emptyList();
		}
		this.components = components;

		SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		// A model flagged as deleted is treated like no model, so the panel falls back to its
		// empty card.
		if(currentModel != null && currentModel.isDeleted())
		{
			currentModel = null;
		}

		String emptyViewName;

		if (isSelectionView)
		{
			emptyViewName = SELECTION_EMPTY_VIEW;
		}
		else
		{
			emptyViewName = MODEL_EMPTY_VIEW;
		}

		// Three cases: with no model the empty card is shown; with a model while the empty card is
		// still up, the last toggled tree returns through setView; otherwise only the visible tree
		// is refreshed and the card stays.
		if (currentModel == null)
		{
			setView(emptyViewName);
		}
		else if (emptyViewName.equals(currentView))
		{
			setView(getNonEmptyViewName());
		}
		else
		{
			updateComponentsToTree(components);
		}

		// Selection-set actions are refreshed in all three cases.
		selectionSetActions.update();
	}

	/**
	 * Returns the non-empty view name that should be displayed, based on the state of card actions.
	 *
	 * @return the non-empty view name
	 */
	private String getNonEmptyViewName()
	{
		final String viewName;

		// Checked in this order: containment, layer, class; when no toggle is selected, the
		// logical floor view is the result.
		if (hierarchyCardAction.isSelected())
		{
			viewName = HIERARCHY_VIEW;
		}
		else if (layerCardAction.isSelected())
		{
			viewName = LAYER_VIEW;
		}
		else if (classCardAction.isSelected())
		{
			viewName = CLASS_VIEW;
		}
		else
		{
			viewName = LOGICAL_FLOOR;
		}

		return viewName;
	}

	/**
	 * Returns the action for switching to the class view.
	 */
	public AbstractToggleAction getSwitchToClassViewAction()
	{
		return classCardAction;
	}

	/**
	 * Returns the action for switching to the containment view.
	 */
	public AbstractToggleAction getSwitchToContainmentViewAction()
	{
		return hierarchyCardAction;
	}

	/**
	 * Returns the action for switching to the layer view.
	 */
	public AbstractToggleAction getSwitchToLayerViewAction()
	{
		return layerCardAction;
	}

	/**
	 * Returns the action for switching to the logical floor view.
	 */
	public AbstractToggleAction getSwitchToLogicalFloorAction()
	{
		return logicalFloorAction;
	}

	/**
	 * Returns selected models/drawings in the current view, i.e. the models/drawings for which
	 * each model/drawing itself or one of its subcomponents is selected.
	 *
	 * @param isModels  Whether models shall be returned or not.
	 * @param isDrawings Whether drawings shall be returned or not.
	 * @return the selected models.
	 */
	public SModel[] getSelectedModels(boolean isModels, boolean isDrawings)
	{
		// Get all selected components.
		Collection<IComponent> selection = getSelection(false, false);

		// Convert to SModel objects.
		ArrayList<SModel> result = new ArrayList<SModel>();
		// The selection is read with both flags false, and only objects that are SModel instances
		// are kept.
		for (Iterator<IComponent> iter = selection.iterator(); iter.hasNext();)
		{
			Object element = iter.next();
			if (element instanceof SModel)
			{
				SModel model = (SModel)element;

				// With both flags set every model passes; otherwise PdfUtils splits them. For
				// example, isModels false and isDrawings true keeps only models PdfUtils reports
				// as PDF.
				if (isDrawings && isModels)
				{
					result.add(model);
				}
				else
				{
					boolean pdf = PdfUtils.isPdfModel(model);

					if ((isDrawings && pdf) || (isModels && !pdf))
					{
						result.add(model);
					}
				}
			}
		}

		SModel[] models = result.toArray(new SModel[result.size()]);
		// The result is sorted by display name, so callers get a stable order regardless of
		// selection order.
		Arrays.sort(models, IObjectTreeTableNode.DISPLAY_NAME_COMPARATOR);

		return models;
	}

	/**
	 * Returns selected drawings in the current view.
	 *
	 * @return the selected drawings.
	 */
	public SEntity[] getSelectedDrawings()
	{
		// Leaves are read with recursion, and only entities PdfUtils accepts as PDF entities are
		// cast to SEntity and kept.
		Collection<IComponent> selection = getSelection(true, true);

		ArrayList<SEntity> result = new ArrayList<SEntity>();
		for (Iterator<IComponent> iter = selection.iterator(); iter.hasNext();)
		{
			IComponent c = iter.next();
			if (PdfUtils.isPdfEntity(c))
			{
				result.add((SEntity) c);
			}
		}

		SEntity[] drawings = result.toArray(new SEntity[result.size()]);
		Arrays.sort(drawings, IObjectTreeTableNode.DISPLAY_NAME_COMPARATOR);

		return drawings;
	}

	/**
	 * Returns selected models and drawings in the current view, i.e. the models for which each model
	 * itself or one of its subcomponents is selected.
	 */
	public SModel[] getSelectedModels()
	{
		return getSelectedModels(true, true);
	}

	/**
	 * Returns true if at least one of the models is a drawing.
	 *
	 * @return true if drawings present, else false
	 */
	private boolean hasDrawings()
	{
		// Scans every SModel in the current model, not just the selection, and stops at the first
		// PDF model; it expects a current model to exist.
		SModel[] allModels = ProductModelHandlingPlugin.getInstance().getCurrentModel().findAll(SModel.class);

		for (SModel model : allModels)
		{
			if (PdfUtils.isPdfModel(model))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Listens to keyboard events in the hierarchy trees.
	 */
	private class TreeKeyListener extends KeyAdapter
	{

		@Override
		public void keyPressed(KeyEvent e)
		{
			// The action is invoked directly with a null event, so it must not depend on the event
			// argument.
			if (e.getKeyCode() == KeyEvent.VK_DELETE && deleteAction != null)
			{
				deleteAction.actionPerformed(null);
			}
		}

	}

	/**
	 * Implementation of popup menu listener for all the trees.
	 */
	private class TreeMouseListener extends PopupMenuListener
	{
		@Override
		public void mouseClicked(MouseEvent event)
		{
			// A double click anywhere in a tree runs the zoom action on the current selection.
			if (event.getClickCount() == 2)
			{
				getZoomAction().actionPerformed(null);
			}
		}

		@Override
		public void showPopup(MouseEvent e)
		{
			if (popupMenu != null)
			{
				// Both flags are recomputed from the live selection before the menu opens: models
				// counts only non-PDF models, drawings counts PDF leaf entities.
				boolean models = getSelectedModels(true, false).length > 0;
				boolean drawings = getSelectedDrawings().length > 0;
				// Selecting only one PDF drawing, for example, gives models false and drawings
				// true, so short name and the domain menu are enabled while translate and material
				// schema are disabled.
				getSetShortNameAction().setEnabled(models || drawings);
				getTranslateModelFromPanelAction().setEnabled(models);
				getSetMaterialSchemaAction().setEnabled(models);
				isDomainMenuEnabled = models || drawings;
				// The drawing action depends on whether any PDF model exists anywhere in the
				// current model, not on the selection.
				getDrawingAction().setEnabled(hasDrawings());
				// The menu is placed at the mouse position relative to whichever tree or scroll
				// pane raised the event.
				popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Reflects the state computed by the most recent popup, and is true before any popup has been
	 * shown.
	 */
	public boolean isDomainMenuEnabled() 
	{
		return isDomainMenuEnabled;
	}

	private class ZoomAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		protected ZoomAction()
		{
			super("ZoomAction.NAME", "ZoomAction.SHORT_DESCRIPTION",
					"ZoomAction.SMALL_ICON", res, 0);
		}
		
		@Override
		public void performAction(ActionEvent e)
		{
			// A single selected PDF entity is handed to PdfUtils first; when that returns false,
			// or any other number of components is selected, the 3D camera frames the whole
			// selection.
			Collection<IComponent> selection = getSelection(true);
			if (selection.size() == 1)
			{
				IComponent component = selection.iterator().next();
				if (PdfUtils.isPdfEntity(component) && PdfUtils.zoomToDrawing((SEntity) component))
				{
					return;
				}
			}
			Java3dPlugin.getInstance().getCamera().lookAtComponents(selection, true);
		}
	}

	private class RemoveFromSelectionFromPanelAction extends RemoveFromSelectionAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Collection<IComponent> getIncrement()
		{
			// Remove-from-selection works on leaf components of the current view.
			return getSelection(true);
		}
	}

	private class SetMaterialSchemaAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		SetMaterialSchemaAction()
		{
			// Both the label and the icon path come from the resource bundle, and the icon path is
			// resolved relative to this class.
			putValue(Action.NAME, res.getString("SetMaterialSchemaAction.NAME"));
			putValue(Action.SMALL_ICON, new ImageIcon(SetMaterialSchemaAction.class.getResource(
							res.getString("SetMaterialSchemaAction.ICON"))));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			MaterialSchemaEditorDialog dialog = new MaterialSchemaEditorDialog();
			// Uses getSelectedModels(), which includes drawings, although showPopup enables this
			// action only from the count of non-PDF models.
			dialog.setModels(getSelectedModels());
			Ui.centerInContainer(dialog, ComponentHierarchyPanel.this);
			dialog.setVisible(true);
		}
	}

	class DrawingAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;
		private final ContainmentTree parent;
		private DrawingDialog dialog = null;

		protected DrawingAction(ContainmentTree parent)
		{
			super("DrawingAction", SelectionPlugin.getInstance().getResources(), 1);
			this.parent = parent;
		}

		@Override
		public void performAction(ActionEvent e)
		{
			if (dialog != null && dialog.isVisible())
			{
				dialog.requestFocus();
				return;
			}
			
			SEntity[] selectedDrawings = getSelectedDrawings();
			// The shared DrawingDialog instance gets the current PDF drawings on every run; it is
			// centred on the containment tree and shown only when hidden, otherwise it is just
			// focused.
			DrawingDialog dialog = DrawingDialog.getInstance();
			dialog.setSelectedDrawings(selectedDrawings);
			if (!dialog.isVisible())
			{
				Ui.centerInContainer(dialog, parent);
				dialog.setVisible(true);
			}
			else
			{
				dialog.requestFocus();
			}
		}	
	}

	private class TranslateModelFromPanelAction extends TranslateModelAction
	{
		private static final long serialVersionUID = 1L;

		private TranslateModelFromPanelAction(ContainmentTree parent)
		{
			super(parent);
		}

		@Override
		public SModel[] getModels()
		{
			// Translation works on every selected model, including drawings, since both flags are
			// true.
			return getSelectedModels();
		}
	}

	private class RemoveFromModelFromPanelAction extends RemoveFromModelAction
	{
		private static final long serialVersionUID = 1L;

		private RemoveFromModelFromPanelAction(Component parent)
		{
			super(parent);
		}

		@Override
		public Collection<IComponent> getIncrement()
		{
			// In the selection panel only leaves are taken; in the model panel leavesOnly is
			// false, so selected parent nodes are included as well.
			return getSelection(isSelectionView);
		}
	}

	private class AddToSelectionFromPanelAction extends AddToSelectionAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Collection<IComponent> getIncrement()
		{
			return getSelection(true);
		}
	}

	private class SetToSelectionFromPanelAction extends SetToSelectionAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Collection<IComponent> getIncrement()
		{
			return getSelection(true);
		}
	}

	private class SetShortNameFromPanelAction extends SetShortNameAction
	{
		private static final long serialVersionUID = 1L;

		SetShortNameFromPanelAction(ContainmentTree containmentTree)
		{
			super(containmentTree);
		}

		public Collection<IComponent> getIncrement()
		{
			// Short names use the selection with leavesOnly false, so parent nodes are included as
			// well as leaves.
			return getSelection(false);
		}
	}

	private class SwitchCardAction extends AbstractToggleAction
	{
		private static final long serialVersionUID = 1L;

		private final String view;

		public SwitchCardAction(String card)
		{
			// Resource keys are built from the card name; for CLASS_VIEW they are
			// "ComponentHierarchyPanel.CLASS_VIEW.ICON" and
			// "ComponentHierarchyPanel.CLASS_VIEW.DESCRIPTION".
			super(new ImageIcon(ComponentHierarchyPanel.class.getResource(
					res.getString("ComponentHierarchyPanel." + card + ".ICON"))),
					res.getString("ComponentHierarchyPanel." + card + ".DESCRIPTION"));

			this.view = card;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void buttonSelectedStateChanged(boolean selected)
		{
			// Only selection switches the card; deselection is ignored, so the card stays until
			// another toggle becomes selected.
			if (selected)
			{
				setView(view);
			}
		}
	}

	private class ComponentHierarchyPanelHyperlinkMenu extends AbstractHyperlinkMenu
	{
		private static final long serialVersionUID = 1L;

		ComponentHierarchyPanelHyperlinkMenu()
		{}

		@Override
		protected boolean isValidSelection()
		{
			// The menu counts as usable only when the current tree reports at least one selected
			// hyperlink filter.
			return !getSelectedFilters().isEmpty();
		}

		@Override
		protected Collection<Item> getSelectedItems()
		{
			HierarchyTree tree = getCurrentTree();
			if (tree != null)
			{
				return tree.getSelectedNodeValues();
			}
			else
			{
				return Collections.emptyList();
			}
		}

		@Override
		protected Collection<HyperlinkFilter<Item>> getSelectedFilters()
		{
			HierarchyTree tree = getCurrentTree();
			if (tree != null)
			{
				return tree.getSelectedFilters();
			}
			else
			{
				return Collections.emptyList();
			}
		}

		@Override
		protected Hyperlink[] getHyperlinks()
		{
			HierarchyTree tree = getCurrentTree();
			if (tree != null)
			{
				Collection<Hyperlink> links = tree.getCurrentHyperlinks();
				// Links from the current tree are returned in the order
				// Hyperlink.getSortedHyperlinks produces, not in tree order.
				return Hyperlink.getSortedHyperlinks(links);
			}
			else
			{
				return new Hyperlink[0];
			}
		}

	}
  
	public Action getAddToSelectionAction()
	{
		return addToSelectionAction;
	}

	public Action getRemoveFromSelectionAction()
	{
		return removeFromSelectionAction;
	}
  
	public Action getSetToSelectionFromPanelAction()
	{
		return setToSelectionAction;
	}

	public Action getRemoveFromModelAction()
	{
		return removeFromModelAction;
	}
  
	public SetShortNameAction getSetShortNameAction()
	{
		return setShortNameAction;
	}

	public TranslateModelFromPanelAction getTranslateModelFromPanelAction()
	{
		return translateModelFromPanelAction;
	}
  
	public DrawingAction getDrawingAction()
	{
		return drawingAction;
	}
  
	public Action getSetMaterialSchemaAction()
	{
		return setMaterialSchemaAction;
	}
  
	public Action getZoomAction()
	{
		return zoomAction;
	}
  
	public SelectionSetActions getSelectionSetActions()
	{
		return selectionSetActions;
	}
  
	public JMenu getHyperlinkMenu()
	{
		return componentHierarchyPanelHyperlinkMenu;
	}
  
	public boolean isOnlyCategorySelected()
	{
		boolean isOnlyCategorySelected = false;
		
		// Category checks apply only to the containment card; in every other view this returns
		// false.
		if (getCurrentView().equals(HIERARCHY_VIEW))
		{
			isOnlyCategorySelected = containmentTree.isOnlyCategorySelected(getCurrentTree());
		}
		
		return isOnlyCategorySelected;
	}
	
	public boolean isAnySelectedNodeACategory()
	{
		boolean isAnySelectedNodeACategory = false;

		if (getCurrentView().equals(HIERARCHY_VIEW))
		{
			// In the containment view getCurrentTree returns the containment tree, so the tree is
			// passed to itself.
			isAnySelectedNodeACategory = containmentTree.isAnySelectedNodeACategory(getCurrentTree());
		}
		
		return isAnySelectedNodeACategory;
	}
	
	public boolean isCategory(IObjectTreeTableNode node)
	{
		boolean isCategory = false;
		
		if (getCurrentView().equals(HIERARCHY_VIEW))
		{
			// Nodes are judged by the containment tree, so a node from another tree is never
			// reported as a category.
			isCategory = containmentTree.isCategory(node); 
		}
		
		return isCategory;
	}
	
	public boolean isModel()
	{
		HierarchyTree currentTree = getCurrentTree();
		
		// Nodes are read without leaf filtering and without recursion, so only the rows the user
		// actually selected are tested.
		Collection<IObjectTreeTableNode> selectedNodes = currentTree.getSelectedNodes(false,
				IObjectTreeTableNode.class, false);
		
		for (IObjectTreeTableNode node : selectedNodes)
		{
			// Returns true only when every selected node holds an SModel; an empty selection also
			// gives true, and one selected element node among models gives false.
			if (!(node.getUserObject() instanceof SModel))
			{
				return false;
			}
		}
		return true;
	}
}
