/*
 * Implements one plugin task per compartmentation type, which tracks whether the current product
 * model already holds that kind of data and offers a help dialog that leads to the
 * compartmentation view or wizard. plugInChanged re-runs checkIsComplete only when the
 * model-handling plugin reports MODEL_MODIFIED, and checkIsComplete updates the flag through
 * setComplete. actionPerformed opens a new TaskDialog. Its single button either just shows the
 * plugin view, or also opens the shared wizard dialog with this task's type preselected. Equality
 * and hashing depend on the type alone.
 */
package com.renlerex.saf.plugins.compartmentationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.compartmentationplugin.ui.CompartmentationWizardDialog;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This task is meant to start the usage of the compartmentation plugin.
 */
public class CompartmentationPluginTask
    extends PluginTask
{
    private static final long serialVersionUID = -8508966655815140490L;

    /**
     * Set once in the constructor. It selects the completeness rule, is passed along for the name
     * and description lookups, preselects the wizard radio button, and is the only field used by
     * equals and hashCode.
     */
    private final Type type;

    /**
     * Enumerates the types of compartmentation associated with this task.
     */
    public enum Type
    {
        BuildingEnvelope,
        GrossAreaCompartment,
        FireCompartment;

        @Override
        public String toString()
        {
            // The resource key is built from the constant name, so FireCompartment looks up
            // "CompartmentationPluginTask.FireCompartment.NAME".
            return CompartmentationPlugin.getInstance().getString("CompartmentationPluginTask." + name() + ".NAME");
        }
    }

    public CompartmentationPluginTask(Type type)
    {
        this.type = type;
    }

    @Override
    public PluginTask clone(Map<Entity, Entity> oldtoNewRuleMap)
    {
        // The rule map is not used; the copy keeps the same type and is then handed this task
        // through set.
        CompartmentationPluginTask copy = new CompartmentationPluginTask(type);

        copy.set(this);

        return copy;
    }

    @Override
    public void plugInChanged(PluginStateChangedEvent e)
    {
        // Both the plugin identity and the event class are checked, so the cast below cannot fail.
        if ((e.getPlugin() == ProductModelHandlingPlugin.getInstance()) &&
            (e instanceof ModelHandlingPluginStateChangedEvent))
        {
            ModelHandlingPluginStateEventTypes t = ((ModelHandlingPluginStateChangedEvent) e).getType();
            // Any other model-handling event type leaves the complete flag as it is.
            if (t == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
            {
                checkIsComplete();
            }
        }
    }

    @Override
    public void checkIsComplete()
    {
        SModel model = ProductModelFactory.getInstance().getModel();

        // With no model loaded, no branch runs and the complete flag keeps its previous value.
        if (model != null)
        {
            switch (type)
            {
                case BuildingEnvelope:
                    // The envelope counts as complete only when at least one external wall and at
                    // least one internal wall exist.
                    boolean hasExterior = false;
                    boolean hasInterior = false;

                    Enumeration<SWall> walls = model.getEntities(SWall.class);
                    // The loop stops early once both kinds have been seen, so it does not always
                    // walk every wall.
                    while (walls.hasMoreElements() && (!hasExterior || !hasInterior))
                    {
                        SWall wall = walls.nextElement();

                        // Walls whose isExternal attribute has no value count as neither kind. For
                        // example, walls with true, unset and false give hasExterior and
                        // hasInterior both true, while walls that are all true leave the task
                        // incomplete.
                        if (wall.isExternal.isValue())
                        {
                            hasExterior |= wall.isExternal.getBooleanValue();
                            hasInterior |= !wall.isExternal.getBooleanValue();
                        }
                    }

                    setComplete(hasExterior && hasInterior);
                    break;

                case GrossAreaCompartment:
                    // Complete as soon as the model contains at least one gross area compartment.
                    setComplete(model.find(SGrossAreaCompartment.class) != null);
                    break;

                case FireCompartment:
                    setComplete(model.find(SFireCompartment.class) != null);
                    break;

                // All three constants are handled above, so this branch only keeps the switch
                // total and changes nothing.
                default:
                    break;
            }
        }
    }

    @Override
    public Icon getIcon()
    {
        return CompartmentationPlugin.getInstance().getView().getIcon();
    }

    @Override
    public String getType()
    {
        // The same type label is returned for every compartmentation type.
        return CompartmentationPlugin.getInstance().getString("CompartmentationPluginTask.TYPE");
    }

    @Override
    protected String getDefaultName()
    {
        // The type is passed to getString as an extra argument along with the key, so the default
        // name can differ by type.
        return CompartmentationPlugin.getInstance().getString("CompartmentationPluginTask.NAME", type);
    }

    @Override
    protected String getDefaultDescription()
    {
        return CompartmentationPlugin.getInstance().
            getString("CompartmentationPluginTask.SHORT_DESCRIPTION", type);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A fresh dialog is built on each click, so its lazily created button reflects
        // completeness at the moment the dialog opens.
        TaskDialog dialog = new TaskDialog();
        Window window = AbstractSafAction.getWindowComponentFromEvent(e);

        // The dialog is centered over the window that fired the event, even though its owner is
        // the application frame.
        Ui.centerInContainer(dialog, window);
        dialog.setVisible(true);
    }

    /**
     * Help dialog for the compartmentation data type.
     */
    private final class TaskDialog
        extends OkCancelDialog
        implements ActionListener
    {
        private static final long serialVersionUID = 1L;

        /**
         * The shown button.
         */
        private JButton button = null;

        /**
         * Constructs new task help dialog.
         */
        public TaskDialog()
        {
            super(Application.getApplication().getFrame(),
                  CompartmentationPlugin.getInstance().getString("CompartmentationPluginTask.TITLE"));

            initialize();

            // pack runs after initialize so the fixed, non-resizable size fits the components.
            pack();
            setResizable(false);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Only the special button is handled here; events from any other source are ignored.
            if (e.getSource() == getSpecialButton())
            {
                // The compartmentation view is shown in both branches before deciding whether the
                // wizard is needed.
                Application.getApplication().getPerspective().
                        showView(CompartmentationPlugin.getInstance().getView());
                // Completeness is read again at click time, so it can differ from the state used
                // for the button text.
                if (!CompartmentationPluginTask.this.isComplete())
                {
                    // The wizard dialog is the single instance held by the wizard action, so its
                    // state carries over between openings.
                    CompartmentationWizardDialog dialog =
                            CompartmentationPlugin.getInstance().getCompartmentationWizardAction().getDialog();
                    Window window = AbstractSafAction.getWindowComponentFromEvent(e);

                    Ui.centerInContainer(dialog, window);
                    // Preselects this task's type. The wizard action itself passes null and true
                    // instead.
                    dialog.forceRadioButtonSelection(CompartmentationPluginTask.this.type, false);
                    // This help dialog is hidden before the wizard is made visible.
                    setVisible(false);
                    dialog.setVisible(true);
                }
                else
                {
                    setVisible(false);
                }
            }
        }

        @Override
        protected Vector<JButton> getButtons()
        {
            Vector<JButton> buttons = new Vector<JButton>();

            // The special button is placed first and Cancel second.
            buttons.add(getSpecialButton());
            buttons.add(getCancelButton());

            return buttons;
        }

        @Override
        protected JComponent getCustomComponent()
        {
            // Ten-pixel gaps separate the name label from the HTML description below it.
            JPanel panel = new JPanel(new BorderLayout(10, 10));
            JLabel nameLabel = new JLabel(CompartmentationPluginTask.this.getIcon(), SwingConstants.LEFT);

            nameLabel.setText(CompartmentationPluginTask.this.getName());
            panel.add(nameLabel, BorderLayout.NORTH);

            HtmlEditorPanel descriptionPanel = new HtmlEditorPanel(false, true);

            descriptionPanel.setText(CompartmentationPluginTask.this.getDescription());
            panel.add(descriptionPanel, BorderLayout.CENTER);

            return panel;
        }

        /**
         * Gets the button shown on the dialog.
         *
         * @return The shown button.
         */
        private JButton getSpecialButton()
        {
            // The button is created once per dialog. getButtons and actionPerformed both go
            // through here, so the identity check in actionPerformed compares against the same
            // instance.
            if (button == null)
            {
                button = new JButton();

                CompartmentationPlugin cp = CompartmentationPlugin.getInstance();

                // A complete task shows the "show view" text with the plugin icon. An incomplete
                // one shows its default name with the wizard action's small icon.
                button.setText(CompartmentationPluginTask.this.isComplete()
                    ? cp.getString("CompartmentationPluginTask.SHOW_VIEW")
                    : CompartmentationPluginTask.this.getDefaultName());
                button.setIcon(CompartmentationPluginTask.this.isComplete() ? CompartmentationPluginTask.this.getIcon() :
                    (Icon) cp.getCompartmentationWizardAction().getValue(Action.SMALL_ICON));
                button.addActionListener(this);
            }

            return button;
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the type contributes, which keeps hashCode consistent with equals. A null type
        // gives 31 * 1 + 0 = 31.
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // An exact class comparison means instances of a subclass never equal this class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        CompartmentationPluginTask other = (CompartmentationPluginTask) obj;
        if (type != other.type)
        {
            return false;
        }
        return true;
    }

    @Override
    protected int getDefaultSortPriority()
    {
        return 4000;
    }
}
