/*
 * Runs the compartmentation feature as a lazily created singleton plugin. It builds a view
 * containing a panel and a toolbar of actions, and it enables or disables those actions when
 * model-handling, 3D-geometry and CAD-import events arrive. Gathering walls, columns and spaces
 * and building compartments is delegated to one shared CompartmentationUtils instance. Methods
 * that change the model first take the current model from ProductModelFactory and do nothing when
 * none is loaded; afterwards they refresh the panel and flag the model as modified. Methods that
 * call getPanel().update() rely on getView having been called first, because getPanel returns null
 * until then. Static helpers read and write the external and fire flags, either on wall and column
 * fields or in a Pset_WallCommon or Pset_ColumnCommon extension property set.
 */
package com.renlerex.saf.plugins.compartmentationplugin;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.actions.AddWallsAction;
import com.renlerex.saf.plugins.compartmentationplugin.actions.CompartmentationWizardAction;
import com.renlerex.saf.plugins.compartmentationplugin.actions.RemoveAction;
import com.renlerex.saf.plugins.compartmentationplugin.actions.RemoveWallsAction;
import com.renlerex.saf.plugins.compartmentationplugin.actions.VisualizeOtherTransparentAction;
import com.renlerex.saf.plugins.compartmentationplugin.ui.CompartmentationPluginPanel;
import com.renlerex.saf.plugins.java3dplugin.Java3dPluginStateChangedEvent;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * This plugin is for creating compartments.
 */
public class CompartmentationPlugin extends DefaultPlugIn
  {
  /**
   * Method codes chosen by the switches in createExternalWalls and createCompartments. NONE, EMPTY
   * and CLASSIFICATION match no case here: createExternalWalls gathers nothing for them, and
   * createCompartments falls through to its default branch, which creates a single empty
   * compartment.
   */
  public static final int NONE_METHOD = 0;
  public static final int EMPTY_METHOD = 1;
  public static final int SELECTED_WALLS_METHOD = 2;
  public static final int SELECTED_SPACES_METHOD = 3;
  public static final int ALL_WALLS_METHOD = 4;
  public static final int ALL_SPACES_METHOD = 5;
  public static final int CLASSIFICATION_METHOD = 6;

  private AddWallsAction addWallsAction = null;
  private RemoveWallsAction removeWallsAction = null;
  private RemoveAction removeAction = null;

  private RemoveFromSelectionAction removeFromSelectionAction = null;
  private AddToSelectionAction addToSelectionAction = null;
  private SetToSelectionAction setToSelectionAction = null;

  private CompartmentationWizardAction compartmentationWizardAction = null;
  private VisualizeOtherTransparentAction visualizeOtherTransparentAction = null;
  
  private DefaultView view = null;
  /**
   * Single helper that every gathering and construction call in this class goes through.
   */
  private CompartmentationUtils utils = new CompartmentationUtils();

  /**
   * Holds the singleton; getInstance sets it on the first call and returns that same object
   * afterwards.
   */
  private static CompartmentationPlugin instance = null;
  /**
   * Preference node derived from this class's package; LAST_USED_CLASSIFICATION is a key name
   * meant for this node.
   */
  private final Preferences userPref = Preferences.userNodeForPackage(CompartmentationPlugin.class);
  public static final String LAST_USED_CLASSIFICATION = "last-used-classification";

  /**
   * Property names inside the wall or column property set: the first stores the fire flag, the
   * second the pset form of the external flag.
   */
  private static final String PSET_COMPARTMENTATION = "Compartmentation";
  private static final String PSET_IS_EXTERNAL = "IsExternal";
  

  /**
   * Returns the instance of the plug-in.
   * 
   */
  public static CompartmentationPlugin getInstance()
    {
    if (instance==null)
      {
      instance = new CompartmentationPlugin();
      }
    return(instance);
    }
  
  /**
   * Private constructor.
   */
  private CompartmentationPlugin()
    {
    }

  /**
   * Initializes the plug-in resources.
   */
  @Override
  public ResourceBundle initResources(Locale locale)
    {
    return(ResourceBundle.getBundle("com.renlerex.saf.plugins.compartmentationplugin.res.CompartmentationPlugin", locale));
    }


  /**
   * Gets the user preferences for this plug-in.
   * 
   * 
   */
  public Preferences getUserPref()
    {
    return(userPref);
    }

  
  /**
   * Returns every compartment in the current model, or an empty array when no model is loaded. As
   * a side effect it deletes compartments whose profile is null, so callers only ever receive
   * compartments that have a profile.
   */
  public SCompartment[] getAllCompartments()
    {
    Model model = ProductModelFactory.getInstance().getModel();
    if (model==null) 
      {
      return(new SCompartment[0]);
      }
    
    SCompartment[] compartments = model.findAll(SCompartment.class);
    
    boolean deleted = false;
    for (int i=0; i<compartments.length; i++)
      {
      if (compartments[i].profile==null)
        {
        compartments[i].delete();
        deleted = true;
        }
      }
    
    if (deleted)
      {
      compartments = model.findAll(SCompartment.class);
      }
    
    // The final query runs after any deletions, so deleted compartments are not part of the
    // result.
    return(model.findAll(SCompartment.class));
    }


  /**
   * Exits the plug-in.
   */
  @Override
  public void exit() throws PlugInExitException
    {
    }

  /**
   * Updates the plug-in when an event occurs.
   */
  @Override
  public void update(PluginStateChangedEvent event)
    {
    // Only model-handling events that come from ProductModelHandlingPlugin are handled in this
    // branch.
    if (event instanceof ModelHandlingPluginStateChangedEvent && 
        event.getPlugin() instanceof ProductModelHandlingPlugin)
      {
      ModelHandlingPluginStateChangedEvent<?> mhpe = (ModelHandlingPluginStateChangedEvent <?>) event;

      // When the model closes, all eight toolbar actions are disabled and the panel is refreshed.
      // This only happens once the view exists, because getPanel is null before that.
      if (mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED &&
          getPanel()!=null)
        {
        getAddWallsAction().setEnabled(false);
        getRemoveWallsAction().setEnabled(false);
        getRemoveAction().setEnabled(false);
        getCompartmentationWizardAction().setEnabled(false);
        getVisualizeOtherTransparentAction().setEnabled(false);
        
        getAddToSelectionAction().setEnabled(false);
        getRemoveFromSelectionAction().setEnabled(false);
        getSetToSelectionAction().setEnabled(false);
        
        getPanel().update();
        }
      }

    else if (event instanceof Java3dPluginStateChangedEvent)
      {
      Java3dPluginStateChangedEvent mste = (Java3dPluginStateChangedEvent) event;
      // Finished 3D geometry enables only the wizard and the transparency actions; the wall
      // actions and the selection actions keep whatever state they already have.
      if (mste.getType() == Java3dPluginStateChangedEvent.Type.GeometryDone &&
          getPanel()!=null)
        {
        getCompartmentationWizardAction().setEnabled(true);
        getVisualizeOtherTransparentAction().setEnabled(true);

        getPanel().update();
        }
      }

    else if (event instanceof CadPluginStateChangedEvent) 
      {
      CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent)event;
      // A finished CAD import only refreshes the panel and leaves every action state unchanged.
      if (cpsce.getType() == CadPluginStateEventTypes.IMPORT_ENDED &&
          getPanel()!=null)
        {
        getPanel().update();
        }
      }
    }


  /**
   * Builds the view once and returns the same object on later calls. The panel is created with
   * this plugin and the view, and the toolbar groups its actions into wizard and visualisation,
   * wall editing, and selection, separated by separators.
   */
  public DefaultView getView()
    {
    if (view==null)
      {
      String viewName = getResources().getString("CompartmentationView.NAME");

      view = new DefaultView("COMPARTMENTATION_PLUGIN_VIEW", viewName, 1);

      // The icon path comes from the resource bundle and is resolved relative to this class
      // through getResource.
      ImageIcon icon = new ImageIcon(CompartmentationPlugin.class.getResource(getResources().getString("CompartmentationView.SMALL_ICON")));
      view.setIcon(icon);

      // getPanel starts returning a non-null value only after this assignment.
      view.setViewPanel(new CompartmentationPluginPanel(this,view));

      // The toolbar uses the same resource key as the view name, so both show the same text.
      String toolBarName = getResources().getString("CompartmentationView.NAME");
      DefaultViewToolBar toolBar = new DefaultViewToolBar(toolBarName);
      toolBar.add(getCompartmentationWizardAction());
      toolBar.add(getVisualizeOtherTransparentAction());
      toolBar.addSeparator();
      toolBar.add(getAddWallsAction());
      toolBar.add(getRemoveWallsAction());
      toolBar.add(getRemoveAction());
      toolBar.addSeparator();
      toolBar.add(getAddToSelectionAction());
      toolBar.add(getRemoveFromSelectionAction());
      toolBar.add(getSetToSelectionAction());

      view.setToolBar(toolBar);
      }
    return(view);
    }

  /**
   * Returns the panel of the view, or null if the view has not been created yet.
   */
  public CompartmentationPluginPanel getPanel()
    {
    if (view==null)
      {
      return(null);
      }
    // This cast relies on getView having installed a CompartmentationPluginPanel.
    return((CompartmentationPluginPanel)(view.getViewPanel()));
    }


  /**
   * Each action getter creates its action the first time it is called and hands back that same
   * object afterwards, so the toolbar and update() always work on the same instances.
   */
  public AddWallsAction getAddWallsAction()
    {
    if (addWallsAction==null)
      {
      addWallsAction = new AddWallsAction(this);
      }
    return(addWallsAction);
    }

  
  public RemoveWallsAction getRemoveWallsAction()
    {
    if (removeWallsAction==null)
      {
      removeWallsAction = new RemoveWallsAction(this);
      }
    return(removeWallsAction);
    }


  public RemoveAction getRemoveAction()
    {
    if (removeAction==null)
      {
      removeAction = new RemoveAction(this);
      }
    return(removeAction);
    }


  public RemoveFromSelectionAction getRemoveFromSelectionAction()
    {
    if (removeFromSelectionAction==null)
      {
      // Anonymous subclass whose increment is the set of Item objects selected in the panel, while
      // the add and set actions below use Entity. It calls getPanel(), so it needs the view to
      // exist.
      removeFromSelectionAction = new RemoveFromSelectionAction()
        {
      	private static final long serialVersionUID = 1L;

      	@Override
        public Collection getIncrement()
          {
          return(getPanel().getSelectedUserObjects(Item.class));
          }
        };
      // Selection actions start out disabled; nothing in this class enables them, and a model
      // close disables them again.
      removeFromSelectionAction.setEnabled(false);
      }
    return(removeFromSelectionAction);
    }


  public AddToSelectionAction getAddToSelectionAction()
    {
    if (addToSelectionAction==null)
      {
      addToSelectionAction = new AddToSelectionAction()
        {
        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement()
          {
          // The increment is the set of Entity objects currently selected in the panel.
          return(getPanel().getSelectedUserObjects(Entity.class));
          }
        };
      addToSelectionAction.setEnabled(false);
      }
    return(addToSelectionAction);
    }


  public SetToSelectionAction getSetToSelectionAction()
    {
    if (setToSelectionAction==null)
      {
      setToSelectionAction = new SetToSelectionAction()
        {
        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement()
          {
          return(getPanel().getSelectedUserObjects(Entity.class));
          }
        };
      setToSelectionAction.setEnabled(false);
      }
    return(setToSelectionAction);
    }
  
  
  public CompartmentationWizardAction getCompartmentationWizardAction()
    {
    if (compartmentationWizardAction == null)
      {
      compartmentationWizardAction = new CompartmentationWizardAction(this);
      }
    return (compartmentationWizardAction);
    }
  
  
  public VisualizeOtherTransparentAction getVisualizeOtherTransparentAction()
    {
    if (visualizeOtherTransparentAction==null)
      {
      visualizeOtherTransparentAction = new VisualizeOtherTransparentAction(this);
      }
    return(visualizeOtherTransparentAction);
    }

  /**
   * Adds the given bounding elements to a compartment. When a model is loaded, a progress monitor
   * is shown on the application frame while utils does the work with that monitor; the monitor is
   * then closed, the panel refreshed and the model flagged as modified.
   */
  public void addWallsToCompartment(SCompartment compartment, Collection boundings)
    {
    Model model = ProductModelFactory.getInstance().getModel();
    if (model == null)
      {
      return;
      }

    String message = this.getResources().getString("CompartmentationPlugin.UPDATING_COMPARTMENTS")+"...";
    TaskProgressMonitor monitor = new TaskProgressMonitor(Application.getApplication().getFrame(), 
        message, 3);

    this.utils.addWallsToCompartment(model, compartment, boundings, monitor);

    monitor.close();
    
    this.getPanel().update();
    ProductModelHandlingPlugin.getInstance().setModelModified(true);
    }
  
  
  /**
   * Same sequence as addWallsToCompartment, but utils removes the bounding elements from the
   * compartment.
   */
  public void removeWallsFromCompartment(SCompartment compartment, Collection boundings)
    {
    Model model = ProductModelFactory.getInstance().getModel();
    if (model == null)
      {
      return;
      }

    String message = this.getResources().getString("CompartmentationPlugin.UPDATING_COMPARTMENTS")+"...";
    TaskProgressMonitor monitor = new TaskProgressMonitor(Application.getApplication().getFrame(), 
        message, 3);

    this.utils.removeWallsFromCompartment(model, compartment, boundings, monitor);

    monitor.close();
    
    this.getPanel().update();
    ProductModelHandlingPlugin.getInstance().setModelModified(true);
    }
  
  
  
  /**
   * Finds walls and columns in the model using the given method
   * and marks them as external.
   */
  public void createExternalWalls(int method)
    {
    // Marks the gathered elements as external; the set it creates is thrown away once the call
    // returns.
    createExternalWalls(method, true, new HashSet());
    }


  /**
   * Gets surrounding walls of spaces.
   * 
   * @param spaces The spaces.
   * @param surroundings the surrounding walls will be added here.
   */
  public void getSurroundingWalls(Collection spaces, HashSet surroundings)
    {
    this.utils.getSurroundingWalls(spaces, surroundings);
    }

  
  public void getExternalWalls(Collection<SSpace> spaces, HashSet<SWall> result)
    {
    this.utils.getExternalWalls(spaces, result);
    }
  

  /**
   * Gathers walls and columns for the method into the caller's externals set, so the caller can
   * read the result even when setExternal is false. Elements already in that set stay in it and
   * are marked too.
   */
  public void createExternalWalls(int method, boolean setExternal, HashSet externals)
    {
    Model model = ProductModelFactory.getInstance().getModel();
    if (model == null)
      {
      return;
      }

    Set spaces = new HashSet();
    switch (method)
      {
      // Selected walls and selected columns are used directly as the external elements.
      case SELECTED_WALLS_METHOD:
        this.utils.getSelected(model, SWall.class, externals);
        this.utils.getSelected(model, SColumn.class, externals);
        break;

      // The walls surrounding the selected spaces become the candidates.
      case SELECTED_SPACES_METHOD:
        this.utils.getSelected(model, SSpace.class, spaces);
        this.utils.getSurroundingWalls(spaces, externals);
        break;
        
      case ALL_WALLS_METHOD:
        this.utils.getAll(model, SWall.class, externals);
        this.utils.getAll(model, SColumn.class, externals);
        break;

      // When the model has building storeys, external walls are found per storey; otherwise the
      // search runs over all spaces in the model.
      case ALL_SPACES_METHOD:
        ArrayList storeys = new ArrayList();
        this.utils.getAll(model, SBuildingStorey.class, storeys);
        if (storeys.isEmpty())
          {
          this.utils.getAll(model, SSpace.class, spaces);
          this.utils.getExternalWalls(spaces, externals);
          }
        else
          {
          this.utils.getExternalWalls(model, storeys, externals);
          }
        break;
      }

    // Every element in the set is cast to SElement and marked through the field path, because
    // userSetting is true. Example: ALL_WALLS_METHOD in a model with 3 walls and 2 columns sets
    // isExternal to true on those 5 elements, then refreshes the panel once.
    if (setExternal && !externals.isEmpty())
      {
      Iterator iter = externals.iterator();
      while(iter.hasNext())
        {
        SElement element = (SElement)iter.next();
        
        setExternalElement(element, true, true);
        }

      getPanel().update();
      ProductModelHandlingPlugin.getInstance().setModelModified(true);
      }
    }

  

  
  /**
   * Creates compartments in the model using the given method.
   * 
   * @param method the method to use in creating the compartments.
   * @return Created compartments.
   */
  public SCompartment[] createCompartments(Class clazz, int method)
    {
    // Returns an empty array when no model is loaded, and also when the user cancels the model
    // choice.
    Model model = ProductModelFactory.getInstance().getModel();
    if (model==null)
      {
      return(new SCompartment[0]);
      }
    
    // Handle the case where there are several models loaded

    ArrayList submodelCandidates = new ArrayList();

    // Direct SModel entities of the loaded model are the candidate submodels.
    Enumeration subModels = model.getEntities(SModel.class, Utils.ACCEPT_ALL_FILTER, false);
    while (subModels.hasMoreElements())
      {
      submodelCandidates.add(subModels.nextElement());
      }
    
    // With two or more submodels, only architecture-domain models are offered in a combo box. With
    // exactly one submodel, that one is used whatever its domain. With none left after filtering,
    // the root model is used.
    if (submodelCandidates.size()>1)
      {
      // If There are several loaded models, only allow the user to choose from models that are
      // ArchitectureModels.
      
      Iterator iter = submodelCandidates.iterator();
      while (iter.hasNext())
        {
        SModel candidate = (SModel)iter.next();

        if (candidate.getDomain()!=BuildingIndustryDomains.ARCHITECTURE)
          {
          iter.remove();
          }
        }
      
      if (submodelCandidates.size()>0)
        {
        Object[] options = new Object[submodelCandidates.size()];
          
        int i=0;
        Iterator iter1 = submodelCandidates.iterator();
        while (iter1.hasNext())
          {
          SModel m = (SModel)iter1.next();
          options[i++] = m.getDisplayName();
          }
        
        JComboBox list = new JComboBox(options);
        int option = JOptionPane.showConfirmDialog(Application.getApplication().getFrame(), list, 
            res.getString("CompartmentationPlugin.CHOOSE_MODEL"), JOptionPane.OK_CANCEL_OPTION, 
            JOptionPane.PLAIN_MESSAGE);

        if (option==JOptionPane.OK_OPTION)
          {
          int j = list.getSelectedIndex();
          // The combo index maps straight onto the candidate list, because options were filled in
          // the same iteration order. Example: 3 submodels, 2 of them architecture; choosing the
          // second entry keeps the second architecture model.
          Object selected = submodelCandidates.get(j);

          submodelCandidates.clear();
          submodelCandidates.add(selected);
          }
        else
          {
          return (new SCompartment[0]);
          }
        }
      }

    if (submodelCandidates.size()>0)
      {
      // Everything that follows gathers elements and creates compartments inside the chosen
      // submodel.
      model = (Model)submodelCandidates.get(0);
      }
    
    SCompartment[] newCompartments = null;

    String message = this.getResources().getString("CompartmentationPlugin.CREATING_COMPARTMENTS")+"...";
    HashSet boundings = new HashSet();
    HashSet spaces = new HashSet();
    // The selected-element methods pass true to addCompartmentWalls and the whole-model methods
    // pass false. The message is passed along for utils' progress display.
    switch (method)
      {
      case SELECTED_WALLS_METHOD:
        this.utils.getSelected(model, SWall.class, boundings);
        this.utils.getSelected(model, SColumn.class, boundings);
        newCompartments = this.utils.addCompartmentWalls(model, boundings, clazz, true, message);
        break;
      case SELECTED_SPACES_METHOD:
        this.utils.getSelected(model, SSpace.class, spaces);
        this.utils.getSurroundingWalls(spaces, boundings);
        newCompartments = this.utils.addCompartmentWalls(model, boundings, clazz, true, message);
        break;
      case ALL_WALLS_METHOD:
        this.utils.getAll(model, SWall.class, boundings);
        this.utils.getAll(model, SColumn.class, boundings);
        newCompartments = this.utils.addCompartmentWalls(model, boundings, clazz, false, message);
        break;
      case ALL_SPACES_METHOD:
        this.utils.getAll(model, SSpace.class, spaces);
        this.utils.getSurroundingWalls(spaces, boundings);
        newCompartments = this.utils.addCompartmentWalls(model, boundings, clazz, false, message);
        break;
      // Any other method code creates one empty compartment of clazz. The cast fails unless clazz
      // is an SCompartment type.
      default:
        SCompartment compartment = (SCompartment)model.create(clazz);
        getPanel().update();
        newCompartments = new SCompartment[]{compartment};
      }

    // The panel is refreshed and the model flagged as modified only when at least one compartment
    // was returned; the default branch always returns one.
    if (newCompartments.length>0)
      {
      getPanel().update();
      ProductModelHandlingPlugin.getInstance().setModelModified(true);
      }
    return(newCompartments);
    }


  /**
   * Returns components of the given class that intersect with a given compartment.
   */
  public Collection getIntersectionComponents(SCompartment compartment, Class clazz)
    {
    // Returns an empty list when the compartment's 2D area is empty. Otherwise the elevation is
    // the bottom of the first related storey, or 0 when there is none.
    ArrayList components = new ArrayList();
    
    Area compartmentArea = LayoutPlugin.getArea(compartment);
    if (!compartmentArea.isEmpty())
      {
      double elevation = 0;
      
      SortedSet stories = compartment.getRelated(SContains.class,false,SBuildingStorey.class);
      if (!stories.isEmpty())
        {
        SBuildingStorey storey = (SBuildingStorey)stories.first();
        elevation = storey.bottomElevation.getDoubleValue();
        }
      
      Rectangle2D bounds2D = compartmentArea.getBounds2D();
      // The search box spans the compartment's 2D bounds, from 200 to 1400 above that elevation.
      // Example: a bottom elevation of 3000 gives z from 3200 to 4400.
      Point lower = new Point(bounds2D.getMinX(), bounds2D.getMinY(), elevation + 200);
      Point upper = new Point(bounds2D.getMaxX(), bounds2D.getMaxY(), elevation + 1400);
      IComponent[] searchResult = ModelSearchTreePlugin.getInstance().search(lower, upper, clazz, 0);
      Area tmpArea = new Area();
      
      for (int i = 0; i < searchResult.length; i++)
        {
        Area searchArea  = LayoutPlugin.getArea(searchResult[i]);
        // tmpArea is reset for every hit, so each test is only the overlap of that component with
        // the compartment. Components whose bounding box matches but whose shape does not overlap
        // are dropped.
        tmpArea.reset();
        tmpArea.add(searchArea);
        tmpArea.intersect(compartmentArea);
        if (!tmpArea.isEmpty())
          {
          components.add(searchResult[i]);
          }
        }
      }
    return(components);
    }

  
  /**
   * Returns compartments that intersect at least intersectionRatio with given component.
   */
  public Collection getIntersectionCompartments(IComponent component, Class compartmentClass, 
      double intersectionRatio)
    {
    // Returns an empty list for anything that is not an Item. Candidates are the compartments of
    // compartmentClass contained in each storey the component belongs to, at any depth.
    ArrayList compartments = new ArrayList(1);
    if (component instanceof Item)
      {
      Collection stories = ((Item)component).getRelated(SContains.class,false,SBuildingStorey.class, Integer.MAX_VALUE);
      
      Area componentArea = null;
      double componentAreaMm2 = 0;
      Iterator iter1 = stories.iterator();
      while(iter1.hasNext())
        {
        Collection storeyCompartments = ((SBuildingStorey)iter1.next())
            .getRelated(SContains.class,true,compartmentClass);

        Iterator iter2 = storeyCompartments.iterator(); 
        while (iter2.hasNext())
          {
          SCompartment compartment = (SCompartment)iter2.next();

          // The component area is computed once, on the first candidate compartment. A zero area
          // returns at once and so avoids dividing by zero.
          if (componentArea==null)
            {
            componentArea = LayoutPlugin.getArea(component);
            componentAreaMm2 = LayoutPlugin.getArea(componentArea);
            if (componentAreaMm2==0)
              {
              return(compartments);
              }
            }
          
          Area compartmentArea = LayoutPlugin.getArea(compartment);
          Area intersection = new Area(componentArea);
          intersection.intersect(compartmentArea);
          if (!intersection.isEmpty())
            {
            double intersectionAreaMm2 = LayoutPlugin.getArea(intersection);
            // The ratio is the overlap area divided by the component area. Example: a component of
            // 10,000,000 mm² overlapping 6,000,000 mm² gives 0.6, so the compartment is included
            // at a ratio of 0.5 but not at 0.7. A ratio of 0 includes any compartment with a
            // non-empty overlap.
            if (intersectionAreaMm2 / componentAreaMm2 >= intersectionRatio)
              {
              compartments.add(compartment);
              }
            }
          }//while ends
        }
      }
    return(compartments);
    }


  /**
   * Returns true if the element is external.
   */
  public static boolean isExternalElement(SElement element)
    {
    // Reads only the isExternal field; any element that is neither a wall nor a column counts as
    // not external.
    if (element instanceof SWall)
      {
      return (((SWall)element).isExternal.getBooleanValue());
      }
    else if (element instanceof SColumn)
      {
      return (((SColumn)element).isExternal.getBooleanValue());
      }
    else
      {
      return(false);
      }
    }

  /**
   * Sets if the element is external.
   */
  public static void setExternalElement(SElement element, boolean value, boolean userSetting)
    {
    // With userSetting true, the isExternal field of a wall or column is written and other element
    // types are left alone. With userSetting false, IsExternal is written into the common property
    // set instead.
    if (userSetting)
      {
      if (element instanceof SWall)
        {
        ((SWall)element).isExternal.setValue(value, true);
        }
      else if (element instanceof SColumn)
        {
        ((SColumn)element).isExternal.setValue(value, true);
        }
      }
    else
      {
      String psetName;
      // Every element that is not a column uses the wall property set name.
      if (element instanceof SColumn)
        {
        psetName = "Pset_ColumnCommon";
        }
      else
        {
        psetName = "Pset_WallCommon";
        }

      Object pset = element.getExtensionProperty(psetName);
      // A missing property set is created and attached, so the write below always has a target. An
      // existing extension property that is not a PropertySet is left as it is and nothing is
      // written.
      if (pset==null)
        {
        pset = new PropertySet(element);
        element.addExtensionProperty(psetName, (PropertySet)pset);
        }
      if (pset instanceof PropertySet)
        {
        String propertyName = PSET_IS_EXTERNAL;
        ((PropertySet)pset).setValue(propertyName, BooleanProperty.class, value, true);
        }
      }
    }

  
  /**
   * Returns true if fire element is true.
   */
  public static boolean isFireElement(SElement element)
    {
    // Gives true only when the common property set exists and holds a Compartmentation
    // BooleanProperty whose value is true. A missing set, a missing property or any other property
    // type gives false.
    String psetName;
    if (element instanceof SColumn)
      {
      psetName = "Pset_ColumnCommon";
      }
    else
      {
      psetName = "Pset_WallCommon";
      }

    Object pset = element.getExtensionProperty(psetName);
    if (pset instanceof PropertySet)
      {
      Property p = ((PropertySet)pset).getProperty(PSET_COMPARTMENTATION);
      if (p instanceof BooleanProperty)
        {
        return(((BooleanProperty)p).getBooleanValue());
        }
      }
    return(false);
    }


  /**
   * Sets the Compartmentation pset property.
   */
  public static void setFireElement(SElement element, boolean value)
    {
    // Writes the fire flag into the element's common property set and creates that set when it is
    // missing, in the same way as the pset path of setExternalElement.
    String psetName;
    if (element instanceof SColumn)
      {
      psetName = "Pset_ColumnCommon";
      }
    else
      {
      psetName = "Pset_WallCommon";
      }

    Object pset = element.getExtensionProperty(psetName);
    if (pset==null)
      {
      pset = new PropertySet(element);
      element.addExtensionProperty(psetName, (PropertySet)pset);
      }
    if (pset instanceof PropertySet)
      {
      ((PropertySet)pset).setValue(PSET_COMPARTMENTATION, BooleanProperty.class, value, true);
      }
    }
  

  /**
   * Returns the classifications that apply to walls.
   */
  public static ArrayList<Classification> getWallClassifications()
    {
    // Collects the classifications whose class list contains Entity or SWall itself. The match
    // uses List.contains, so a list that names only a subclass of SWall is not included.
    ArrayList<Classification> wallClassifications = new ArrayList<>();
    for (Classification classification : ClassificationPlugin.getInstance().getClassifications())
      {
      List<Class<? extends Entity>> list = Arrays.asList(classification.getClasses());
      if (list.contains(Entity.class) || list.contains(SWall.class))
        {
        wallClassifications.add(classification);
        }
      }
    return(wallClassifications);
    }
  }
