package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.modelhandling.ui.ModelDomainAndCategoryDialog;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A disciplines plugin task. It allows an unlimited number of disciplines to be defined.
 * <p>
 * A discipline task is created either by specifying only a Collection of disciplines, the task is
 * completed if a model representing one of the disciplines is added. Or by specifying a list of
 * disciplines and further optionally setting the count to something bigger than 1, in this case the
 * discipline plugin will require at least [count] models of same discipline
 */
public class DisciplinePluginTask extends PluginTask {
	private static final long serialVersionUID = -5360152077983020596L;
	private final BuildingIndustryDomains[] disciplines;
	private final int count;

	/**
	 * The constant names form resource keys in getDefaultName and getDefaultDescription, so
	 * renaming one needs matching resource entries.
	 */
	private enum Case {
		SAME_ONE_DISCIPLINE, SAME_MULTIPLE_DISCIPLINES, ONE, ONE_OF
	}

	/**
	 * Constructs a plugin task that requires the number of models to be added to the model tree,
	 * but does not require any disciplines.
	 *
	 * @param count
	 *            Required number of models.
	 */
	public DisciplinePluginTask(int count) {
		// With ANY, the SAME_* cases look at models of every domain, but each domain is still
		// counted separately.
		this(new BuildingIndustryDomains[] { BuildingIndustryDomains.ANY }, count);
	}

	/**
	 * Constructs a plugin task that requires (at least) one model representing one of the given
	 * 'disciplines'.
	 */
	public DisciplinePluginTask(BuildingIndustryDomains... disciplines) {
		this.disciplines = disciplines;
		this.count = 1;
		// Sorts the passed array in place, so equals and hashCode see one order whatever order the
		// disciplines were given in. A varargs call passes a new array, but an explicit array
		// argument is reordered for the caller. A null array throws here.
		Arrays.sort(this.disciplines, BuildingIndustryDomains.INDEX_COMPARATOR);
	}

	/**
	 * Constructs a plugin task that requires (at least) one model representing one of the
	 * 'disciplines' in the given collection.
	 */
	public DisciplinePluginTask(Collection<BuildingIndustryDomains> disciplines) {
		this(disciplines.toArray(new BuildingIndustryDomains[disciplines.size()]));
	}

	/**
	 * Constructs a plugin task that requires at least 'count' number of models of a single
	 * discipline, or at least 1 model of one of 'disciplines'.
	 *
	 * @param disciplines
	 *            the disciplines.
	 * @param count
	 *            Required number of models of the same discipline.
	 */
	public DisciplinePluginTask(BuildingIndustryDomains[] disciplines, int count) {
		// Unlike the varargs constructor, this keeps the given order, so two tasks listing the
		// same disciplines in a different order are not equal.
		this.disciplines = disciplines;
		this.count = count;
	}

	/**
	 * Clones the task.
	 */
	@Override
	public PluginTask clone(Map<Entity, Entity> oldToNewRuleMap) {
		// The copy shares this task's disciplines array. The unsorted constructor keeps its order,
		// so the copy equals the original.
		DisciplinePluginTask copy = new DisciplinePluginTask(this.disciplines, this.count);
		copy.set(this);
		return copy;
	}

	/**
	 * One discipline with count > 1 gives SAME_ONE_DISCIPLINE. Several with count > 1 give
	 * SAME_MULTIPLE_DISCIPLINES. Several with count <= 1 give ONE_OF. Everything else gives ONE,
	 * including a null or empty array.
	 */
	private Case getCase() {
		Case returnedCase;
		if (disciplines != null && disciplines.length == 1 && count > 1) {
			returnedCase = Case.SAME_ONE_DISCIPLINE;
		} else if (disciplines != null && disciplines.length > 1 && count > 1) {
			returnedCase = Case.SAME_MULTIPLE_DISCIPLINES;
		} else if (disciplines != null && disciplines.length > 1) {
			returnedCase = Case.ONE_OF;
		} else {
			returnedCase = Case.ONE;
		}
		return returnedCase;
	}

	/**
	 * One discipline is shown in lower case without brackets. Several appear as "[A, B]" from
	 * Arrays.toString, and a null array as "null".
	 */
	private String disciplinesToString() {
		String disciplinesString;
		if (disciplines != null && disciplines.length == 1) {
			disciplinesString = disciplines[0].toString().toLowerCase();
		} else {
			disciplinesString = Arrays.toString(disciplines);
		}
		return disciplinesString;
	}

	@Override
	public void plugInChanged(PluginStateChangedEvent event) {
		// Only a MODEL_MODIFIED event from the model handling plugin re-evaluates completion.
		if (event.getPlugin() == ProductModelHandlingPlugin.getInstance() && event instanceof ModelHandlingPluginStateChangedEvent) {
			ModelHandlingPluginStateEventTypes type = ((ModelHandlingPluginStateChangedEvent) event).getType();
			if (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
				checkIsComplete();
			}
		}
	}

	/**
	 * A wizard dialog with information about task.
	 *
	 */
	private final class DisciplineWizard extends OkCancelDialog implements ActionListener {
		private static final long serialVersionUID = 1L;

		private JButton importModelsButton = null;

		private JButton changeDisciplineButton = null;

		@SuppressWarnings("synthetic-access")
		public DisciplineWizard() {
			super(Application.getApplication().getFrame(), ProductModelHandlingPlugin.getInstance().getString("DisciplineWizard.TITLE"));
			initialize();
			pack();
			setResizable(false);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected Vector<JButton> getButtons() {
			Vector<JButton> buttons = new Vector<JButton>();
			buttons.add(getImportModelsButton());
			// Changing disciplines needs models to edit, so that button is offered only while a
			// model is open.
			if (ProductModelHandlingPlugin.getInstance().isModel()) {
				buttons.add(getChangeDisciplineButton());
			}
			buttons.add(getCancelButton());
			return buttons;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected JComponent getCustomComponent() {
			JPanel panel = new JPanel(new BorderLayout(10, 10));
			JLabel nameLabel = new JLabel(DisciplinePluginTask.this.getIcon(), SwingConstants.LEFT);
			nameLabel.setText(DisciplinePluginTask.this.getName());
			panel.add(nameLabel, BorderLayout.NORTH);
			HtmlEditorPanel descriptionPanel = new HtmlEditorPanel(false, true);
			descriptionPanel.setText(DisciplinePluginTask.this.getDescription());
			panel.add(descriptionPanel, BorderLayout.CENTER);
			return panel;
		}

		@SuppressWarnings("synthetic-access")
		private JButton getImportModelsButton() {
			if (this.importModelsButton == null) {
				this.importModelsButton = new JButton();
				// With a model open the button adds models to it; otherwise it opens models.
				if (ProductModelHandlingPlugin.getInstance().isModel()) {
					this.importModelsButton.setAction(ProductModelHandlingPlugin.getInstance()
							.getMultiModelAddAction());
					this.importModelsButton.setText(ProductModelHandlingPlugin.getInstance()
							.getString("DisciplineWizard.IMPORT_MODELS"));
					this.importModelsButton.setToolTipText(ProductModelHandlingPlugin.getInstance()
							.getString("DisciplineWizard.IMPORT_MODELS.SHORT_DESCRIPTION"));
				} else {
					this.importModelsButton.setAction(ProductModelHandlingPlugin.getInstance()
							.getMultiModelOpenAction());
				}
				this.importModelsButton.addActionListener(this);
			}
			return this.importModelsButton;
		}

		@SuppressWarnings("synthetic-access")
		private JButton getChangeDisciplineButton() {
			if (this.changeDisciplineButton == null) {
				this.changeDisciplineButton = new JButton(changeDisciplineAction);
				this.changeDisciplineButton.setIcon(BuildingIndustryDomains.ANY.getIcon());
				this.changeDisciplineButton.setText(ProductModelHandlingPlugin.getInstance()
						.getString("DisciplineWizard.CHANGE_DISCIPLINES"));
				this.changeDisciplineButton.setToolTipText(ProductModelHandlingPlugin.getInstance()
						.getString("DisciplineWizard.CHANGE_DISCIPLINES.SHORT_DESCRIPTION"));
				this.changeDisciplineButton.addActionListener(this);
			}
			return this.changeDisciplineButton;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Either button closes the wizard. Comparing by identity works because each getter
			// creates its button only once.
			if (e.getSource() == getImportModelsButton() || e.getSource() == getChangeDisciplineButton()) {
				setVisible(false);
			}
		}

		/**
		 * Field initialisers run after the OkCancelDialog constructor returns and before the
		 * constructor body, so this is set before initialize() runs.
		 */
		private final ChangeDisciplineAction changeDisciplineAction = new ChangeDisciplineAction();

		@SuppressWarnings("synthetic-access")
		private final class ChangeDisciplineAction extends AbstractAction {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ModelDomainAndCategoryDialog dialog = new ModelDomainAndCategoryDialog();
				dialog.addAllModels();
				dialog.enableOKButton(true);
				// Modal, so setVisible blocks until the dialog is closed.
				dialog.setModal(true);
				Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
				dialog.setVisible(true);
			}
		}
	}

	@Override
	public void checkIsComplete() {
		boolean result = false;
		// With no disciplines required, the task counts as done even when no model is open.
		if (this.disciplines == null || this.disciplines.length == 0) {
			result = true;
		} else if (!ProductModelHandlingPlugin.getInstance().isModel()) {
			// No open model
			result = false;
		} else {
			SModel rootModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
			SModel[] subModels = rootModel.findAll(SModel.class);
			Case currentCase = this.getCase();
			switch (currentCase) {
				case SAME_ONE_DISCIPLINE:
				case SAME_MULTIPLE_DISCIPLINES:
					/**
					 * ANY is implied to exist in case plugin task has been constructed with only
					 * task count, and no discipline Domains
					 */
					List<BuildingIndustryDomains> disciplineList = Arrays.asList(this.disciplines);
					// ANY is a wildcard here and in the ONE and ONE_OF branch. Otherwise a model
					// matches only when its domain is exactly one of those listed.
					boolean isAny = disciplineList.contains(BuildingIndustryDomains.ANY);
					// Map discipline Domains to amounts in current model
					HashMap<BuildingIndustryDomains, Integer> map = new HashMap<BuildingIndustryDomains, Integer>();
					// Counts are kept per domain, and only the largest is compared with count.
					// Models of different disciplines are never summed. Example: count 3 with two
					// structural and two HVAC models gives maxNumber 2, so the task stays
					// incomplete.
					int maxNumber = 0;
					for (SModel model : subModels) {
						BuildingIndustryDomains domain = model.getDomain();
						int value = 0;
						// If check is either for any discipline or this specific discipline
						if (isAny || disciplineList.contains(domain)) {
							Integer number = map.get(domain);
							value = number != null ? number + 1 : 1;
							map.put(domain, value);
							// Track the highest amount of models of a single discipline
							maxNumber = Math.max(value, maxNumber);
						}
					}
					result = maxNumber >= this.count;
					break;
				case ONE:
				case ONE_OF:
					for (SModel model : subModels) {
						for (BuildingIndustryDomains domain : this.disciplines) {
							if (domain == BuildingIndustryDomains.ANY || domain == model.getDomain()) {
								result = true;
								break;
							}
						}
						if (result) {
							break;
						}
					}
					break;
			}
		}
		// The result is set on every check, false included.
		this.setComplete(result);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DisciplineWizard disciplineDialog = new DisciplineWizard();
		Ui.centerInContainer(disciplineDialog, Application.getApplication().getFrame());
		disciplineDialog.setVisible(true);
	}

	@Override
	public Icon getIcon() {
		return SelectionPlugin.getInstance().getModelView().getIcon();
	}

	@Override
	public String getType() {
		return ProductModelHandlingPlugin.getInstance().getString("DisciplinePluginTask.TYPE");
	}

	@Override
	protected String getDefaultName() {
		// For example "DisciplinePluginTask.ONE_OF.NAME", formatted with count and the disciplines
		// text as arguments.
		String key = "DisciplinePluginTask." + getCase().name() + ".NAME";
		return ProductModelHandlingPlugin.getInstance().getString(key, this.count, disciplinesToString());
	}

	@Override
	protected String getDefaultDescription() {
		String key = "DisciplinePluginTask." + getCase().name() + ".SHORT_DESCRIPTION";
		return ProductModelHandlingPlugin.getInstance().getString(key, this.count, disciplinesToString());
	}

	@Override
	protected int getDefaultSortPriority() {
		return 1000;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + count;
		result = prime * result + Arrays.hashCode(disciplines);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DisciplinePluginTask other = (DisciplinePluginTask) obj;
		if (count != other.count) {
			return false;
		}
		if (!Arrays.equals(disciplines, other.disciplines)) {
			return false;
		}
		return true;
	}
}
