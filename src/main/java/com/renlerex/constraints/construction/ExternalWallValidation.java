/*
 * Checks a building model's external-wall marking by comparing the walls and columns flagged
 * external against two sets derived from spaces. One set is the external walls of spaces chosen by
 * one filter; the other is the walls surrounding spaces chosen by a space-group filter. Two
 * boolean parameters switch these comparisons on, and each filter's settings panel is enabled only
 * while its boolean is set. check does the whole-model comparison once per checking pass, guarded
 * by a flag that preCheck resets, and raises issues in three categories. A tools panel shows each
 * wall set and can write a chosen set back as the model's external flags.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.ConstraintToolsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginTask;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPluginTask;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The rule is declared for SBuilding, but it acts as its own entity filter accepting everything
 * and reports on the external walls and columns gathered in collectComponentsFromModelWithFilter.
 */
public final class ExternalWallValidation
	extends DefaultRule
	implements ParameterChangedListener, EntityFilterInterface
{
	private static final long serialVersionUID = -3838654540362884483L;

    /**
     * When true, check compares the external walls against the walls around the spaces selected by
     * cpSpaceFilterParameter. isEvaluationPossible requires this or cpWallsAroundSpaceGroups to be
     * set.
     */
    private BooleanParameter cpWallsAroundAllSpaces = new BooleanParameter(this, "wallsAroundAllSpaces"); //$NON-NLS-1$
    
   	
   	/**
   	 * Selects the spaces for the all-spaces comparison. By default it holds one filter for spaces
   	 * whose space group type identification is undefined.
   	 */
   	private FilterParameter cpSpaceFilterParameter = new FilterParameter(this, "cpSpaceFilterParameter"); //$NON-NLS-1$
    
    /**
     * When true, check also compares against the walls surrounding the spaces selected by
     * cpSpaceGroupsFilterParameter, and getDefaultPluginTasks adds the spaceGrouping
     * classification task.
     */
    private BooleanParameter cpWallsAroundSpaceGroups = new BooleanParameter(this, "wallsAroundSpaceGroups"); //$NON-NLS-1$
    
    /**
     * Selects the spaces for the space-group comparison. By default it holds one filter for spaces
     * whose spaceGrouping classification matches GROSS_AREA.
     */
    private FilterParameter cpSpaceGroupsFilterParameter = new 
    										FilterParameter(this, "cpSpaceGroupsFilterParameter"); //$NON-NLS-1$


    /**
     * Transient, so it is not serialized. It is false after preCheck, and check sets it once its
     * comparison completes so that later entities in the same pass return at once.
     */
    private transient boolean checked;

    

	/**
	 * These three keys name the issue categories. Suffixed, they also form the problem keys and
	 * the resource-string keys used in the issue methods.
	 */
	private static final String NO_EXT_WALLS = "NoExternalWalls"; //$NON-NLS-1$
    private static final String DIFFERENT_WALL_SETS = "WallsAroundAllAndGroupsDiffer"; //$NON-NLS-1$
    private static final String EXT_WALLS_DIFFER_FROM_WALL_SETS = "WallsAroundABCDifferFromExtWalls"; //$NON-NLS-1$


    /**
     * An empty input makes each populate method build its default filter, so a new rule starts
     * with one space filter and one space-group filter.
     */
    public ExternalWallValidation()
    {
    	cpSpaceFilterParameter.setValue(getSpaceFilterPopulated(new Vector<ClassAndPropertyFilter>()));
 	
    	cpSpaceGroupsFilterParameter
    		.setValue(getSpaceGroupFilterPopulated(new Vector<ClassAndPropertyFilter>()));
    }


    /**
     * Registers this rule on both boolean parameters' panels, so toggling either box reaches
     * parameterChanged, which refreshes the enabled state of the filter panels.
     */
    @Override
    protected void initUiComponents()
    {
    	cpWallsAroundAllSpaces.getSettingParameterPanel().addConstraintParameterChangedListener(this);
    	cpWallsAroundSpaceGroups.getSettingParameterPanel().addConstraintParameterChangedListener(this);
    }
    

	//For backward compatibility
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {  
      
    	// Reading fields by name lets streams that lack a field still load; an absent field comes
    	// back as the supplied null and is rebuilt below.
    	ObjectInputStream.GetField gf = ois.readFields(); 
    	cpWallsAroundAllSpaces = (BooleanParameter) gf.get("cpWallsAroundAllSpaces", null);
    	cpWallsAroundSpaceGroups = (BooleanParameter) gf.get("cpWallsAroundSpaceGroups", null); 
    	cpSpaceFilterParameter = (FilterParameter) gf.get("cpSpaceFilterParameter", null);
    	cpSpaceGroupsFilterParameter = (FilterParameter) gf.get("cpSpaceGroupsFilterParameter", null); 
     
		// A stream without the space filter gets a fresh parameter. Its current filters are passed
		// through getSpaceFilterPopulated, which yields the default filter when there are none.
		// The panel's enabled state then follows the boolean, as updateUi does.
		if (cpSpaceFilterParameter == null)
		{
			cpSpaceFilterParameter = new FilterParameter(this, "cpSpaceFilterParameter"); //$NON-NLS-1$
			Collection<ClassAndPropertyFilter> filters = new ArrayList<ClassAndPropertyFilter>();
			cpSpaceFilterParameter.getFilters(filters);
			cpSpaceFilterParameter.setValue(getSpaceFilterPopulated(filters));
			
			if (!cpWallsAroundAllSpaces.getBooleanValue())
		    {
		   	 	cpSpaceFilterParameter.getSettingParameterPanel().setEnabled(false);
		    }
		    else
		    {
		     	cpSpaceFilterParameter.getSettingParameterPanel().setEnabled(true);
		    }

		}
		
		if (cpSpaceGroupsFilterParameter == null)
		{
			cpSpaceGroupsFilterParameter = new FilterParameter(this, "cpSpaceGroupsFilterParameter"); //$NON-NLS-1$
			// Streams that stored space-group types in a cpSpaceGroupTypes table are converted
			// into one ONE_OF filter on the spaceGrouping classification. For example,
			// first-column rows "A", "" and null give target values [A]. The table is then removed
			// from the control parameters.
			if (gf.getObjectStreamClass().getField("cpSpaceGroupTypes") != null) //$NON-NLS-1$
			{
				TableParameter tp = (TableParameter) gf.get("cpSpaceGroupTypes", null);

				DefaultTableParameterModel tm = tp.getTableModel();
				
		     	Vector<ClassAndPropertyFilter> spaceGroupFilters = new Vector<ClassAndPropertyFilter>(1);
		    	ClassAndPropertyFilter tableFilter = new ClassAndPropertyFilter();
		    
		    	tableFilter.setClazz(SSpace.class);
		    	
		    	tableFilter.setPropertyReference(new ClassificationPropertyReference("spaceGrouping")); //$NON-NLS-1$
		    	
		    	tableFilter.setOperator(Operators.ONE_OF);
		    	
		    	ArrayList<Object> values = new ArrayList<Object>(tm.getRowCount());
		    	
		    	for (int i = 0; i < tm.getRowCount(); i++)
		    	{
		    		Object classificationName = tm.getValueAt(i, 0);
		    		if (classificationName != null && !classificationName.toString().isEmpty())
		    		{
		    			values.add(classificationName);
		    		}
		    	}
		    	
		    	tableFilter.setTargetValue(values);
		    	
		    	spaceGroupFilters.add(tableFilter);
				
				cpSpaceGroupsFilterParameter.setValue(spaceGroupFilters);
				
				removeControlParameter(tp);
			}
			
			if (!cpWallsAroundSpaceGroups.getBooleanValue())
		    {
				cpSpaceGroupsFilterParameter.getSettingParameterPanel().setEnabled(false);
		    }
		    else
		    {
		    	cpSpaceGroupsFilterParameter.getSettingParameterPanel().setEnabled(true);
		    }
		}

        // Clears the control parameters and re-adds exactly these four in a fixed order: each
        // boolean followed by the filter it enables. This holds whatever the stream contained.
        for (ConstraintParameter parameter : getControlParameters())
        {
            removeControlParameter(parameter);
        }
		
		addControlParameter(cpWallsAroundAllSpaces);
		addControlParameter(cpSpaceFilterParameter);

		addControlParameter(cpWallsAroundSpaceGroups);
		addControlParameter(cpSpaceGroupsFilterParameter);
    }

    /**
     * Always returns oldFilters.size() + 1 entries. A non-empty input is copied and the
     * spaceFilter object is appended as created, without setting it up. An empty input yields only
     * the default filter, which selects spaces whose space group type identification is undefined.
     */
    private Vector<ClassAndPropertyFilter> getSpaceFilterPopulated(Collection<ClassAndPropertyFilter> oldFilters)
    {
    	Vector<ClassAndPropertyFilter> mainFilter = new Vector<ClassAndPropertyFilter>(oldFilters.size());
    	ClassAndPropertyFilter spaceFilter = new ClassAndPropertyFilter();
    	
		if (!oldFilters.isEmpty())
		{
		 	for (ClassAndPropertyFilter filter : oldFilters)
		 	{
		 		mainFilter.add(filter);
		 	}
		}
		else
		{
	    	spaceFilter.setClazz(SSpace.class);
			
	    	spaceFilter.setPropertyReference(new IdentificationPropertyReference(IdentificationType.SPACE_GROUP_TYPE));	
			
	    	spaceFilter.setOperator(Operators.IS_UNDEFINED);
		};		   	
		
		mainFilter.add(spaceFilter);
		
		return mainFilter;
		
	}
    

    /**
     * Returns a copy of the given filters. When none are given, it returns one default filter
     * selecting spaces whose spaceGrouping classification matches GROSS_AREA, so the result never
     * comes back empty.
     */
    private Vector<ClassAndPropertyFilter> 
    				getSpaceGroupFilterPopulated(Collection<ClassAndPropertyFilter> oldFilters)
    {
    	Vector<ClassAndPropertyFilter> mainFilter = new Vector<ClassAndPropertyFilter>(oldFilters.size());
    	ClassAndPropertyFilter tableFilter = new ClassAndPropertyFilter();
    	
		if (!oldFilters.isEmpty())
		{
		 	for (ClassAndPropertyFilter filter : oldFilters)
		 	{
		 		mainFilter.add(filter);
		 	}
		}
		else
		{
			
	    	tableFilter.setClazz(SSpace.class);
	    	
	    	tableFilter.setPropertyReference(new ClassificationPropertyReference("spaceGrouping")); //$NON-NLS-1$
	    	
	    	tableFilter.setOperator(Operators.MATCHES);
	    	
	    	tableFilter.setTargetValue(SpaceGroupTypes.GROSS_AREA);
	    	
	    	mainFilter.add(tableFilter);
		};		   	

		return mainFilter;

    }

    /**
     * The event source is a parameter settings panel. Only the two booleans trigger a refresh;
     * edits to the filters themselves need none.
     */
    @Override
    public void parameterChanged(ParameterChangedEvent e)
    {
        ConstraintParameter cp = ((ConstraintParameterSettingPanel)e.getSource()).getParameter();

        if (cp == cpWallsAroundSpaceGroups || cp == cpWallsAroundAllSpaces)
        {
        	updateUi();
        }
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        return new ParametersPanel(this);
    }
    
    /**
     * Each filter panel is editable only while its boolean is true, so a disabled comparison
     * cannot have its filter changed.
     */
    private void updateUi()
    {
    	cpSpaceFilterParameter.getSettingParameterPanel().setEnabled(cpWallsAroundAllSpaces
																.getBooleanValue());
        cpSpaceGroupsFilterParameter.getSettingParameterPanel().setEnabled(cpWallsAroundSpaceGroups
        	.getBooleanValue());
    }
    
    
    /**
     * Accepts every entity, so returning this from getEntityFilter does not narrow the entities
     * the rule is run on.
     */
    @Override
	public boolean accept(Entity space)
    {
    	return true;
    }
    
    @Override
	public EntityFilterInterface getEntityFilter()
    {
        return this;
    }

    
    @Override
	protected Class<? extends Entity> getCheckedClass()
    {
        return SBuilding.class;
    }

    /**
     * The components reported on are the walls and columns currently flagged external, not the
     * buildings named by getCheckedClass.
     */
    @Override
	protected void collectComponentsFromModelWithFilter(Collection<Entity> components)
    {
        components.addAll(getExternalWalls());
    }

    /**
     * Building-envelope compartmentation is always requested, because the surrounding-wall and
     * external-wall queries come from the compartmentation plugin. Classification is requested
     * only when the space-group comparison needs the spaceGrouping classification.
     */
    @Override
	public void getDefaultPluginTasks(Collection<PluginTask> newTasks)
    {
        newTasks.add(new CompartmentationPluginTask(CompartmentationPluginTask.Type.BuildingEnvelope));
		
		if(cpWallsAroundSpaceGroups.getBooleanValue())
		{
			newTasks.add(new ClassificationPluginTask("spaceGrouping")); //$NON-NLS-1$
		}

        super.getDefaultPluginTasks(newTasks);
    }
    
    /**
     * A null severity accepts every problem. A null state takes each problem's entities except
     * those marked INFORMATION, so the candidate walls attached by noExternalWallsIssue are left
     * out. For example, a building plus three INFORMATION walls contributes only the building.
     * retainAll then keeps only checked components.
     */
    @Override
	public Collection<Entity> getComponentsWithProblems(DecisionState state, IssueSeverity severity)
    {
        Collection<Problem> problems = getProblems();

        HashSet<Entity> walls = new HashSet<Entity>();

        for (Problem problem : problems)
        {
            if (severity != null && severity != problem.getSeverity())
            {
                continue;
            }

            Collection<Entity> entities;
            
            if (state != null)
            {
                entities = problem.getEntitiesWithState(state);
            }
            else
            {
                entities = problem.getEntitiesWithoutState(DecisionState.INFORMATION);
            }

            walls.addAll(entities);
        }
        
        walls.retainAll(getCheckedComponents());

        return walls;
    }

    @Override
	public boolean hasToolsPanel()
    {
        return true;
    }

    @Override
	public ConstraintToolsPanel getToolsPanel()
    {
        return new ToolsPanel();
    }
    
    
    /**
     * Settings panel that reapplies the filter panels' enabled state whenever editing is switched
     * on.
     */
    private class ParametersPanel extends DefaultConstraintSettingsPanel
    {
		private static final long serialVersionUID = 1L;
		
		private Constraint constraint;

        public ParametersPanel(Constraint constraint)
        {
        	super(constraint);
            this.constraint = constraint;
        }
        
        @Override
        public void setEditable(boolean editable)
        {
        	// The enabled states are derived again after super.setEditable, so each filter panel
        	// follows its boolean from that point.
        	super.setEditable(editable);
            if (editable)
            {
            	((ExternalWallValidation)constraint).updateUi();
            }
        }
    }
    
    /**
     * Rows 0 to 3 are external walls, space-group (gross area) walls, all-spaces walls and the
     * walls marked external in their common property sets. Each row has a Visualize button, and
     * rows 1 to 3 also show a Set External button.
     */
    private class ToolsPanel extends ConstraintToolsPanel implements ActionListener
    {
		private static final long serialVersionUID = 1L;
		
		private final JLabel label1 = new JLabel(getString("ToolsPanel.EXTERNAL_WALLS")); //$NON-NLS-1$
        private final JLabel label2 = new JLabel(getString("ToolsPanel.GROSS_AREA_WALLS")); //$NON-NLS-1$
        private final JLabel label3 = new JLabel(getString("ToolsPanel.ALL_SPACES_WALLS")); //$NON-NLS-1$
        private final JLabel label4 = new JLabel(getString("ToolsPanel.ORIGINAL_WALLS")); //$NON-NLS-1$
        
        private final JButton showButton1 = new JButton(getString("ToolsPanel.VISUALIZE")); //$NON-NLS-1$
        private final JButton showButton2 = new JButton(getString("ToolsPanel.VISUALIZE")); //$NON-NLS-1$
        private final JButton showButton3 = new JButton(getString("ToolsPanel.VISUALIZE")); //$NON-NLS-1$
        private final JButton showButton4 = new JButton(getString("ToolsPanel.VISUALIZE")); //$NON-NLS-1$

        private final JButton setButton1 = new JButton(getString("ToolsPanel.SET_EXTERNAL")); //$NON-NLS-1$
        private final JButton setButton2 = new JButton(getString("ToolsPanel.SET_EXTERNAL")); //$NON-NLS-1$
        private final JButton setButton3 = new JButton(getString("ToolsPanel.SET_EXTERNAL")); //$NON-NLS-1$
        private final JButton setButton4 = new JButton(getString("ToolsPanel.SET_EXTERNAL")); //$NON-NLS-1$

        private final String message = getString("ToolsPanel.MESSAGE"); //$NON-NLS-1$
        
        /**
         * Labelled with the compartmentation view's name and icon; clicking it brings that view up
         * in the application perspective.
         */
        private final JButton compartmentationButton = new JButton(CompartmentationPlugin.getInstance().getView().getName(), CompartmentationPlugin.getInstance().getView().getIcon());
        
        private ToolsPanel()
        {
            setLayout(new GridBagLayout());
            // Column 0 holds labels, column 1 the Visualize buttons and column 2 the Set External
            // buttons. Column 2 takes the extra width. The final row spans all three columns and
            // takes the remaining space, so the grid stays in the top-left corner.
            GridBagConstraints c0r0 = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);
            GridBagConstraints c0r1 = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);
            GridBagConstraints c0r2 = new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);
            GridBagConstraints c0r3 = new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);

            GridBagConstraints c1r0 = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);
            GridBagConstraints c1r1 = new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);
            GridBagConstraints c1r2 = new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);
            GridBagConstraints c1r3 = new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);

            GridBagConstraints c2r1 = new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0);
            GridBagConstraints c2r2 = new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0);
            GridBagConstraints c2r3 = new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0);

            GridBagConstraints gbc10 = new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0);

            add(label1, c0r0);
            add(label2, c0r1);
            add(label3, c0r2);
            add(label4, c0r3);

            add(showButton1, c1r0);
            add(showButton2, c1r1);
            add(showButton3, c1r2);
            add(showButton4, c1r3);

            add(setButton2, c2r1);
            add(setButton3, c2r2);
            add(setButton4, c2r3);

            add(compartmentationButton, gbc10);

            showButton1.addActionListener(this);
            showButton2.addActionListener(this);
            showButton3.addActionListener(this);
            showButton4.addActionListener(this);

            setButton1.addActionListener(this);
            setButton2.addActionListener(this);
            setButton3.addActionListener(this);
            setButton4.addActionListener(this);

            compartmentationButton.addActionListener(this);
        }


        /**
         * Maps the clicked button to the wall set of its row. A Visualize button leaves set false,
         * and a Set External button makes the chosen set the model's external elements. The
         * compartmentation button only opens its view and leaves visible null.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Set visible = null;
            boolean set = false;

            if (e.getSource() == showButton1)
            {
                visible = getExternalWalls();
            }
            else if (e.getSource() == showButton2)
            {
            	visible = getWallsSurroundingFiltered(
            		cpSpaceGroupsFilterParameter.getFilter(), true);
            }
            else if (e.getSource() == showButton3)
            {
            	visible = getWallsSurroundingFiltered(cpSpaceFilterParameter.getFilter(), false);
            }
            else if (e.getSource() == showButton4)
            {
                visible = getOriginalExternalWalls();
            }
            else if (e.getSource() == setButton1)
            {
                visible = getExternalWalls();
                set = true;
            }
            
            else if (e.getSource() == setButton2)
            {
            	visible = getWallsSurroundingFiltered(cpSpaceGroupsFilterParameter.getFilter(), true);
            	set = true;
            }
            
            else if (e.getSource() == setButton3)
            {
            	visible = getWallsSurroundingFiltered(cpSpaceFilterParameter.getFilter(), false);
            	set = true;
            }
            else if (e.getSource() == setButton4)
            {
                visible = getOriginalExternalWalls();
                set = true;
            }
            else if (e.getSource() == compartmentationButton)
            {
                DefaultView view = CompartmentationPlugin.getInstance().getView();
                Application.getApplication().getPerspective().showView(view);
            }

            if (visible != null)
            {
                // Clears the external flag on each currently external SElement missing from the
                // chosen set, then flags every chosen element. For example, external {A,B} and
                // chosen {B,C}: A is cleared and B and C are set. If the two sets are equal,
                // nothing is written and the model is not marked modified.
                if (set)
                {
                    Set externalWalls = getExternalWalls();
                    boolean different = externalWalls.size() != visible.size();

                    Iterator iter = externalWalls.iterator();
                    while (iter.hasNext())
                    {
                        Object next = iter.next();
                        if (next instanceof SElement && !visible.contains(next))
                        {
                            SElement element = (SElement)next;
                            CompartmentationPlugin.setExternalElement(element, false, true);
                            different = true;
                        }
                    }

                    if (different)
                    {
                        Iterator iter1 = visible.iterator();
                        while (iter1.hasNext())
                        {
                            Object next = iter1.next();
                            if (next instanceof SElement)
                            {
                                SElement element = (SElement)next;
                                CompartmentationPlugin.setExternalElement(element, true, true);
                            }
                        }

                        // Refreshes the compartmentation panel and marks the model modified, so
                        // the changed flags show there and count as an unsaved change.
                        CompartmentationPlugin.getInstance().getPanel().update();

                        ProductModelHandlingPlugin.getInstance().setModelModified(true);
                    }
                }

                if (!set)
                {
                    // An empty set shows an information message, titled with the Visualize label,
                    // instead of an empty view.
                    if (visible.isEmpty())
                    {
                        JOptionPane.showMessageDialog(this, message, showButton1.getText(), JOptionPane.INFORMATION_MESSAGE);
                    }
                    else
                    {
                        VisualizationPlugin.getInstance().getVisualizer().visualize(
                                new ToolVisualizationTask(visible));
                        
                    }
                }
            }
        }
    }
    
    /**
     * Hides footprints and all entities, then shows only the given set plus the fills
     * ConstructionUtils.getFillsFromWalls reports for it. Both the tools panel and problem
     * visualization use it.
     */
    private static class ToolVisualizationTask extends VisualizationTask
    {
    	private final Set visible; 
    	
    	public ToolVisualizationTask(Set visible)
    	{
    		this.visible = visible;
    	}
    	
		@Override
		public void visualize(VisualizationInterface v)
		{
			v.setFootprintsVisible(false);
			v.setVisible(false);
			v.setVisible(visible, true);  
			
			HashSet fills = new HashSet();
			ConstructionUtils.getFillsFromWalls(visible, fills);
			v.setVisible(fills, true);
		}

    }
    
    @Override
	public void visualize(Problem problem, VisualizerInterface v)
    {
    	Set<?> visible = problem.getInvolvedEntities();
        v.visualize(new ToolVisualizationTask(visible));
    }

	/**
	 * Collects walls and columns whose isExternal flag is true in the current model, in a TreeSet
	 * ordered by the entities' natural order. These flags are the ones the Set External buttons
	 * write.
	 */
	private Set<Entity> getExternalWalls()
	{
		TreeSet<Entity> walls = new TreeSet<Entity>();

		SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		Enumeration<?> allWalls = currentModel.getEntities(SWall.class);
		while (allWalls.hasMoreElements())
		{
			SWall wall = (SWall)allWalls.nextElement();
			if (wall.isExternal.getBooleanValue())
			{
				walls.add(wall);
			}
		}

		Enumeration<?> allColumns = currentModel.getEntities(SColumn.class);
		while (allColumns.hasMoreElements())
		{
			SColumn col = (SColumn)allColumns.nextElement();
			if (col.isExternal.getBooleanValue())
			{
				walls.add(col);
			}
		}

		return walls;
	}
    
    /**
     * Keeps only the SSpace entities among the target-model entities passing the filter. For space
     * groups it asks the compartmentation plugin for their surrounding walls; otherwise it asks
     * for their external walls. An empty selection gives whatever the plugin returns for no
     * spaces.
     */
    @SuppressWarnings("unchecked")
	private HashSet<SWall> getWallsSurroundingFiltered(EntityFilterInterface filter, boolean isSpaceGroup)
    {
    	HashSet<SWall> surWalls = new HashSet<SWall>();
        HashSet<SSpace> spaces = new HashSet<SSpace>();
       
       Enumeration<Entity> enu = getTargetModel().getEntities(Entity.class, filter);
        
        while(enu.hasMoreElements())
        {
        	Entity entity = enu.nextElement();
        	
        	if (entity instanceof SSpace) 
        	{
        		SSpace aSpace = (SSpace) entity;
        		spaces.add(aSpace);
        	}
        }

        if (isSpaceGroup)
        {
        	CompartmentationPlugin.getInstance().getSurroundingWalls(spaces, surWalls);
        }
        else
        {		
			CompartmentationPlugin.getInstance().getExternalWalls(spaces, surWalls);
        }
        
        return surWalls;
    }
    
    /**
     * Reads the IsExternal value from each element's common property set instead of the isExternal
     * flag, so this set does not follow edits made with the Set External buttons.
     */
    private Set getOriginalExternalWalls()
    {
        TreeSet walls = new TreeSet();

        SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        Enumeration allWalls = currentModel.getEntities(SWall.class);
        while (allWalls.hasMoreElements())
        {
            SWall wall = (SWall)allWalls.nextElement();
            if (isOriginalExternalElement(wall))
            {
                walls.add(wall);
            }
        }

        Enumeration allColumns = currentModel.getEntities(SColumn.class);
        while (allColumns.hasMoreElements())
        {
            SColumn col = (SColumn)allColumns.nextElement();
            if (isOriginalExternalElement(col))
            {
                walls.add(col);
            }
        }

        return walls;
    }

    /**
     * Columns use Pset_ColumnCommon and every other element uses Pset_WallCommon. A missing set, a
     * missing IsExternal property or a non-boolean one counts as not external.
     */
    private boolean isOriginalExternalElement(SElement element)
    {
    	String psetName = element instanceof SColumn ? "Pset_ColumnCommon" : "Pset_WallCommon"; //$NON-NLS-1$ //$NON-NLS-2$
    	
        Object pset = element.getExtensionProperty(psetName);
        if (pset instanceof PropertySet)
        {
        	Property property = ((PropertySet)pset).getProperty("IsExternal"); //$NON-NLS-1$
            
        	if (property instanceof BooleanProperty)
            {
            	BooleanProperty boolenaProperty = (BooleanProperty)property;
                return boolenaProperty.getBooleanValue();
            }
        }
        
        return false;
    }
    
    /**
     * Equal sizes plus every element of set1 being in set2 means the sets are equal. For example,
     * {A,B} and {A,C} have the same size, but B is not in set2, so the result is false. The loop
     * stops at the first miss.
     */
    @SuppressWarnings("unchecked")
	private boolean isSameSet(Set set1, Set set2)
    {
    	if (set1.size() != set2.size())
    	{
    		return false;
    	}
    	
        boolean status = true;
        Iterator ite = set1.iterator();
        
        while (ite.hasNext())
        {
            if (!set2.contains(ite.next()))
            {
                status = false;
            }
            
            if (!status)
            {
            	break;
            }
        }
        
        return status;
    }
    
    /**
     * Evaluation needs at least one wall in the current model and at least one of the two
     * comparisons switched on.
     */
    @Override
	public boolean isEvaluationPossible()
    {
    	int wallCount = ProductModelHandlingPlugin.getInstance().getCurrentModel().getComponentCount(SWall.class, true);
        
        if (wallCount == 0)
        {
			return false;
        }
		
		if (!cpWallsAroundAllSpaces.getBooleanValue() && !cpWallsAroundSpaceGroups.getBooleanValue())
        {
			return false;
        }
        
        return true;
    }

    @Override
	public String getIrrelevantComment()
    {       
    	// Checked in the same order as isEvaluationPossible, so the no-walls reason takes
    	// precedence over the no-parameters reason.
    	int wallCount = ProductModelHandlingPlugin.getInstance().getCurrentModel().getComponentCount(SWall.class, true);
        if (wallCount == 0)
        {
            return getString("IRRELEVANT." + "noWalls"); //$NON-NLS-1$
        }
        return getString("IRRELEVANT." + "noParameters"); //$NON-NLS-1$
    }

    
	@Override
	public void preCheck()
	{
		// Reset before the superclass pre-check, so the next check call recomputes the comparison
		// for the new pass.
		checked = false;
		super.preCheck();
	}
	
    @Override
	public void check(Entity entity)
    {
        if (checked)
        {
        	return;
        }

        // A disabled comparison leaves its wall set empty. That keeps the size tests below uniform
        // and means the set never matches a non-empty external set.
        Set extWalls = getExternalWalls();
        
        HashSet allSpaceWalls = new HashSet();

        if (cpWallsAroundAllSpaces.getBooleanValue())
        
        {
        		allSpaceWalls= 
                getWallsSurroundingFiltered(cpSpaceFilterParameter.getFilter(), false);
        }

        HashSet groupWalls = new HashSet();
        
        if (cpWallsAroundSpaceGroups.getBooleanValue())
        {
        	groupWalls = 
                getWallsSurroundingFiltered(cpSpaceGroupsFilterParameter.getFilter(), true);
        }

        int extWallsSize = extWalls.size();
        // With no external walls, the walls offered as candidates are the only non-empty derived
        // set, or both sets when they are equal. For example, empty all-spaces walls and 12 group
        // walls offer those 12. Two non-empty, differing sets offer none, and the long description
        // variant says so.
        if (extWallsSize == 0)
        {
        	if (allSpaceWalls.size() == 0 && groupWalls.size() == 0)
		    {
		    	noExternalWallsIssue(null, false);
		    }
        	else if (allSpaceWalls.size() == 0)
            {
        		noExternalWallsIssue(groupWalls, true);
            }
            else if (groupWalls.size() == 0)
            {
                noExternalWallsIssue(allSpaceWalls, true);
            }
            else
            {
                if (isSameSet(allSpaceWalls, groupWalls)) 
                {
                	noExternalWallsIssue(allSpaceWalls, true);
                }     
                else
                {
            	    noExternalWallsIssue(null, true);
                }
            }
        }
        else
        {
            // If either derived set equals the external walls exactly, the marking is accepted and
            // no issue is raised.
            if (isSameSet(allSpaceWalls, extWalls))
            {
                return;
            }
            
            if (isSameSet(groupWalls, extWalls))
            {
                return;
            }
        }
        
        // Differing derived sets are reported only when no walls are external and the sets have
        // different sizes. Equal-sized sets with different members raise only the
        // no-external-walls issue.
        if (groupWalls.size() != 0 && allSpaceWalls.size() != 0)
        {
        	
        	if (extWallsSize == 0
        			&& groupWalls.size() != allSpaceWalls.size())
        	{
        		differentWallSetsIssues(groupWalls, allSpaceWalls);
        	}
        }
        
        // Empty derived sets become null so extWallsDifferFromSpaceWalls skips their problems. For
        // example, external {A,B}, all-spaces walls {A,B,C} and groups disabled give problems for
        // the external walls and the all-spaces walls only.
        if (extWallsSize > 0)  
        {
        	if (groupWalls.size() == 0)
        	{
        		groupWalls = null;
        	}

        	if (allSpaceWalls.size() == 0)
        	{
        		allSpaceWalls = null;
        	}

        	extWallsDifferFromSpaceWalls(extWalls, groupWalls, allSpaceWalls);
        }

        
        checked = true;
    }
    
    /**
     * Raises one MAJOR problem on every building in the current model. Candidate walls, when
     * given, are attached as INFORMATION so getComponentsWithProblems leaves them out by default.
     * The long description appends Desc2A when candidates exist and Desc2B when they do not.
     */
    @SuppressWarnings("unchecked")
	private void noExternalWallsIssue(Set potentialExtWalls, boolean hasLongDesc)
    {
    	String catKey = NO_EXT_WALLS;
        
        ProblemCategory category = getCategory(catKey);
        category.setName(getString("NoExternalWallsCat"));
        
        String problemKey = NO_EXT_WALLS;
        Problem problem = createProblem(problemKey, IssueSeverity.MAJOR);
        
        problem.setName(getString("NoExternalWallsName")); //$NON-NLS-1$

    	Enumeration builds = ProductModelHandlingPlugin.getInstance().getCurrentModel().getEntities(SBuilding.class);
        while (builds.hasMoreElements())
        {
        	SBuilding bu = (SBuilding) builds.nextElement();
            
        	problem.addEntity(bu);
        }
       	 
        if (potentialExtWalls != null)
        {
            problem.addInvolvedEntities(potentialExtWalls, DecisionState.INFORMATION);
        }

        String desc = getString("NoExternalWallsDesc"); //$NON-NLS-1$

        if (hasLongDesc)
        {
            if (potentialExtWalls == null)
            {
            	desc += " " + getString("NoExternalWallsDesc2B");
            }
            else
            {
            	desc += " " + getString("NoExternalWallsDesc2A");
            }
        }
        
        problem.setGeneratedComment(desc);
        
        category.addIssue(problem);
    }
    
    /**
     * Raises two MINOR problems in one category, one holding the space-group walls and one holding
     * the all-spaces walls, so each set can be viewed separately.
     */
    @SuppressWarnings("unchecked")
	private void differentWallSetsIssues(Set grossAreaWalls, Set allSpacesWalls)
    {
        String catKey = DIFFERENT_WALL_SETS;
        ProblemCategory category = getCategory(catKey);
        category.setName(getString("WallsAroundAllAndGroupsDifferCat")); //$NON-NLS-1$

        String problemKey1 = DIFFERENT_WALL_SETS + "GrossAreaWalls";
        Problem problem1 = createProblem(problemKey1, IssueSeverity.MINOR);
        problem1.setName(getString("WallsAroundAllAndGroupsDifferName1")); //$NON-NLS-1$
            
        problem1.addInvolvedEntities(grossAreaWalls);
            
        problem1.setGeneratedComment(getString("WallsAroundAllAndGroupsDifferDesc1"));
        category.addIssue(problem1);
            
        String problemKey2 = DIFFERENT_WALL_SETS + "AllSpacesWalls";
        Problem problem2 = createProblem(problemKey2, IssueSeverity.MINOR);
        problem2.setName(getString("WallsAroundAllAndGroupsDifferName2")); //$NON-NLS-1$
            
        problem2.addInvolvedEntities(allSpacesWalls);
            
        problem2.setGeneratedComment(getString("WallsAroundAllAndGroupsDifferDesc2"));
        category.addIssue(problem2);
    }
    
    @SuppressWarnings("unchecked")
	private void extWallsDifferFromSpaceWalls(Set extWalls, Set grossAreaWalls, Set allSpacesWalls)
    {  	
    	    		
    	// The argument placed into the messages is ABC1 when only all-spaces walls exist, ABC2
    	// when only space-group walls exist, and ABC3 when both do. The null test on
    	// grossAreaWalls is checked first.
    	String abc = getString("ABC3");
    	
    	if (grossAreaWalls == null)
    	{
    		abc = getString("ABC1");
    	}
    	else if (allSpacesWalls == null)
    	{
    		abc = getString("ABC2");
    	}
    	 
    	Object[] args = {abc};
    	
        String catKey = EXT_WALLS_DIFFER_FROM_WALL_SETS;
        ProblemCategory category = getCategory(catKey);
        
        String format = MessageFormat.format(getString(EXT_WALLS_DIFFER_FROM_WALL_SETS + "Cat"), args);
        // Upper-cases the first character of the formatted name, so a lower-case argument placed
        // at the start still gives a capitalised category name.
        format = Character.toUpperCase(format.charAt(0)) + format.substring(1);
        
        category.setName(format); //$NON-NLS-1$

        String problemKey1 = EXT_WALLS_DIFFER_FROM_WALL_SETS + "ExtWalls";
        // The external-wall problem is always raised. Each derived set adds its own NORMAL problem
        // only when it is non-null, and all three share the same message argument.
        Problem problem1 = createProblem(problemKey1, IssueSeverity.NORMAL);        
        problem1.setName(getString(EXT_WALLS_DIFFER_FROM_WALL_SETS + "Name1"));
        problem1.addInvolvedEntities(extWalls);
            
        problem1.setGeneratedComment(MessageFormat.format(getString(EXT_WALLS_DIFFER_FROM_WALL_SETS + "Desc1"), args));
        category.addIssue(problem1);
            
        if (grossAreaWalls != null)
        {                    	
            String problemKey2 = EXT_WALLS_DIFFER_FROM_WALL_SETS + "GrossAreaWalls";
            Problem problem2 = createProblem(problemKey2, IssueSeverity.NORMAL);            
            problem2.setName(getString(EXT_WALLS_DIFFER_FROM_WALL_SETS + "Name2")); //$NON-NLS-1$
            problem2.addInvolvedEntities(grossAreaWalls);            
            problem2.setGeneratedComment(MessageFormat.format(getString(EXT_WALLS_DIFFER_FROM_WALL_SETS + "Desc2"), args));
            category.addIssue(problem2);
        }

        if (allSpacesWalls != null )
        { 

            String problemKey3 = EXT_WALLS_DIFFER_FROM_WALL_SETS + "AllSpacesWalls";
            Problem problem3 = createProblem(problemKey3, IssueSeverity.NORMAL);
            problem3.setName(getString(EXT_WALLS_DIFFER_FROM_WALL_SETS + "Name3")); //$NON-NLS-1$
            problem3.addInvolvedEntities(allSpacesWalls);            
            problem3.setGeneratedComment(MessageFormat.format(getString(EXT_WALLS_DIFFER_FROM_WALL_SETS + "Desc3"), args));
            category.addIssue(problem3);
        }
    }
}
