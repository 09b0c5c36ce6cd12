/*
 * Wraps a RuleLogic so that it can be serialized. Only the logic's class name is written; the
 * logic instance is transient and is rebuilt by name after deserialization and on clone. Each
 * check, visualization, settings and report call is passed on to the logic when one is present.
 * When there is none, the call does nothing or returns a neutral result.
 */
package com.renlerex.saf.plugins.checkingplugin.rule;

import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ResourceBundle;

public final class RuleSerializedState extends DefaultRule
{
    private static final long serialVersionUID = 6648424907639879431L;

    /**
     * Fully qualified class name of the logic; this is the only field that says which logic to
     * reload.
     */
    private String ruleLogicClassName;

    /**
     * Null after a failed reload; every delegating method below checks for null before calling it.
     */
    private transient RuleLogic ruleLogic;


    /**
     * The logic is bound to this state before initialize runs, so parameters created in initialize
     * already refer to this state.
     */
    public RuleSerializedState(RuleLogic rl)
    {
        ruleLogicClassName = rl.getClass().getName();
        ruleLogic = rl;
        ruleLogic.setSerializedState(this);
        ruleLogic.initialize();
    }

    public RuleLogic getRuleLogic()
    {
        return ruleLogic;
    }

    // Needed for deserialization
    public RuleSerializedState()
    {
    }


    @Override
    public Object clone()
    {
        RuleSerializedState rss = (RuleSerializedState) super.clone();

        rss.ruleLogicClassName = ruleLogicClassName;
        // Cleared so the clone never keeps this instance's logic; it gets its own instance bound
        // to itself.
        rss.ruleLogic = null;
        rss.initLogicInstance();

        // Copy the control parameters into the clone.
        rss.setControlParameters(getControlParameters(), true);

        return rss;
    }


    @Override
    protected Class<?> getCheckedClass()
    {
        // With no logic, the most general Entity class is returned.
        return (ruleLogic != null) ? ruleLogic.getCheckedClass() : Entity.class;
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        return (ruleLogic != null) ? ruleLogic.getEntityFilter() : null;
    }


    @Override
    public void preCheck()
    {
        if (ruleLogic != null)
        {
            ruleLogic.preCheck();
        }
    }


    @Override
    public void check(Entity e)
    {
        if (ruleLogic != null)
        {
            ruleLogic.check(e);
        }
    }


    @Override
    public void postCheck()
    {
        if (ruleLogic != null)
        {
            ruleLogic.postCheck();
        }
    }


    @Override
    public void preVisualize(VisualizerInterface vis)
    {
        super.preVisualize(vis);

        if (ruleLogic != null)
        {
            ruleLogic.preVisualize(vis);
        }
    }


    @Override
    public void visualize(Problem p, VisualizerInterface vis)
    {
        super.visualize(p, vis);

        if (ruleLogic != null)
        {
            ruleLogic.visualize(p, vis);
        }
    }


    @Override
    public void postVisualize(VisualizerInterface vis)
    {
        super.postVisualize(vis);

        if (ruleLogic != null)
        {
            ruleLogic.postVisualize(vis);
        }
    }


    @Override
    public boolean isEvaluationPossible()
    {
        // With no logic, evaluation is reported as impossible. getIrrelevantComment calls
        // isEvaluationPossible again, so the logic's check runs once per method.
        return (ruleLogic != null) ? ruleLogic.isEvaluationPossible().isPossible() : false;
    }


    @Override
    public String getIrrelevantComment()
    {
        return (ruleLogic != null) ? ruleLogic.isEvaluationPossible().getIrrelevantComment() : "";
    }


    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        return ruleLogic != null ? ruleLogic.getSettingsPanel() : null;
    }


    @Override
    protected ConstraintParameter[] getReportParameters()
    {
        return ruleLogic != null ? ruleLogic.getReportParameters() : new TableParameter[] {};
    }


    @Override
    public void convertDataSourceSolution(DataSourceSolution solution, TableParameter tableParameter)
    {
        if(ruleLogic != null)
        {
            ruleLogic.convertDataSourceSolution(solution, tableParameter);
        }
    }


    @Override
    public ResourceBundle getResourceBundle()
    {
        // The bundle is looked up by the logic's class when there is one, otherwise by this class.
        return getResourceBundle(ruleLogic != null ? ruleLogic.getClass() : getClass());
    }


    /**
     * Loads the named class through the application class loader and creates it with its
     * no-argument constructor. A missing class, a class that is not a RuleLogic or a failed
     * construction leaves ruleLogic unset. If initialize itself throws, the new instance stays
     * assigned.
     */
    private void initLogicInstance()
    {
        try
        {
            ClassLoader loader = Application.getClassLoader();
            Class<?> loadedClass = loader.loadClass(ruleLogicClassName);
            if (!RuleLogic.class.isAssignableFrom(loadedClass))
            {
                // The named class is not a rule logic; the rule logic stays unset.
                return;
            }
            Class<? extends RuleLogic> logicClass = loadedClass.asSubclass(RuleLogic.class);
            // The class needs an accessible no-argument constructor, or InstantiationException or
            // IllegalAccessException is caught below.
            ruleLogic = logicClass.newInstance();
            ruleLogic.setSerializedState(this);
            ruleLogic.initialize();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            // The rule logic class is not available; the rule logic stays unset.
        }
        catch (ExceptionInInitializerError e)
        {
            e.printStackTrace();
        }
        catch (LinkageError e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            // Catch any remaining throwables and print them
            e.printStackTrace();
        }
    }


    /**
     * Restores the serialized fields first, so ruleLogicClassName is set before the logic is
     * rebuilt.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();
        // Recreate the transient rule logic from the class named in ruleLogicClassName.
        initLogicInstance();
    }
}
