package com.renlerex.sae.greenox;

import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * The class <code>DefaultConstraintSettingsPanel</code> is the standard panel to be used by a
 * {@link Constraint} to show configurable parameters and let the end user set parameter values.
 * The panel uses {@link ConstraintParameterSettingPanel}s to create the desired panel layout. The panel
 * is composed using <code>ParameterSettingPanels</code> by calling
 * {@link DefaultConstraintSettingsPanel#addParameter(ConstraintParameterSettingPanel, boolean)}.
 *
 * @see Constraint
 * @see ConstraintParameter
 * @see ConstraintParameterSettingPanel
 */

public class DefaultConstraintSettingsPanel extends ConstraintSettingsPanel implements
	ParameterChangedListener {

	private static final long serialVersionUID = 1L;

	public static final Insets COMPONENT_INSETS = new Insets(5, 5, 5, 5);

	private ArrayList<ConstraintParameterSettingPanel> panels = new ArrayList<ConstraintParameterSettingPanel>();

	private int rowIndex = -1;

	protected final Constraint constraint;

	public DefaultConstraintSettingsPanel(final Constraint constraint, final boolean empty) {
		this.constraint = constraint;

		setLayout(new GridBagLayout());

		if (!empty) {
			final ConstraintParameter[] parameters = this.constraint.getControlParameters();

			boolean filling = false;

			for (int i = 0; i < parameters.length; i++) {
				// Only the final parameter can be "last", and only if no earlier panel filled
				// BOTH. For example, with three parameters where the second fills BOTH, the third
				// gets last = false. The last panel gets weighty 1 so it takes the spare vertical
				// space.
				final boolean last = ((i == parameters.length - 1) && (!filling));

				final ConstraintParameterSettingPanel panel =
					parameters[i].getSettingParameterPanel();
				filling |= (panel.getLayoutFillPolicy() == GridBagConstraints.BOTH);
				addParameter(panel, last);
			}
		}
	}

	public DefaultConstraintSettingsPanel(final RuleLogic logic, final boolean empty) {
		this((Constraint)logic.getSerializedState(), empty);
	}

	/**
	 * Constructs a <code>DefaultConstraintSettingsPanel</code> holding the control parameters of the
	 * given constraint, each one added below the previous.
	 * <p>
	 * The provided <code>Constraint</code> is used to set the actual parameter values on calls to
	 * {@link #setConstraintValues()}.
	 * @param constraint the <code>Constraint</code> to use for setting parameter values
	 */
	public DefaultConstraintSettingsPanel(final Constraint constraint) {
		this(constraint, false);
	}

	public void addParameter(final ConstraintParameter parameter, final boolean last) {
		final ConstraintParameterSettingPanel cpsp = parameter.getSettingParameterPanel();
		addParameter(cpsp, last);
	}
	
	public void addParameter(final ConstraintParameter parameter, final int columnIndex, 
			final int columnWidth, final boolean last) {
		
		final ConstraintParameterSettingPanel cpsp = parameter.getSettingParameterPanel();
		addParameter(cpsp, columnIndex, columnWidth, last);
	}

	public void addParameter(final ConstraintParameter parameter, final int columnIndex, 
			final int columnWidth, final boolean last, final boolean valueComponentFirst) {
		
		final ConstraintParameterSettingPanel cpsp = parameter.getSettingParameterPanel();
		addParameter(cpsp, columnIndex, columnWidth, last, valueComponentFirst);
	}

	protected void addComponent(final JComponent component, final int columnIndex, final int columnWidth,
			final int fill, final boolean last) {
		// Here gridx is columnIndex as given, without the doubling used in addParameter.
		if (rowIndex == -1 || columnIndex == 0) {
			rowIndex++;
		}
		final double weighty = last ? 1 : 0;
		add(component, new GridBagConstraints(columnIndex, rowIndex, columnWidth * 2, 1, 1, weighty, GridBagConstraints.NORTHWEST,
			fill, COMPONENT_INSETS, 0, 0));
	}

	/**
	 * Enables or disables every parameter panel added so far.
	 */
	public void setEditable(final boolean editable) {
		final Iterator<ConstraintParameterSettingPanel> iter = panels.iterator();
		while (iter.hasNext()) {
			final ConstraintParameterSettingPanel panel = iter.next();
			panel.setEnabled(editable);
		}
	}

	protected void addParameter(final ConstraintParameterSettingPanel cpsp, final boolean last) {
		addParameter(cpsp, 0, 1, last);
	}

	private void addParameter(final ConstraintParameterSettingPanel cpsp, final int columnIndex, final int columnWidth,
			final boolean last) {
		addParameter(cpsp, columnIndex, columnWidth, last, false);
	}

	private void addParameter(final ConstraintParameterSettingPanel cpsp, final int columnIndex, final int columnWidth,
			final boolean last, final boolean valueComponentFirst) {
		
		// rowIndex starts at -1. The first add, and every add at column 0, starts a new grid row.
		// A nonzero column stays on the current row.
		if (rowIndex == -1 || columnIndex == 0) {
			rowIndex++;
		}
		// Each logical column spans two grid cells, one for the name and one for the value. Column
		// 1 with width 1 puts the name at grid x 2 and the value at grid x 3.
		final int realColumnIndex = columnIndex * 2;
		double weighty = last ? 1 : 0;

		if (!cpsp.isShowNameComponent()) {
			final int layoutFillPolicy = cpsp.getLayoutFillPolicy();

			// A panel without a name component that fills BOTH always stretches vertically,
			// whether or not it is last.
			if (layoutFillPolicy == GridBagConstraints.BOTH) {
				weighty = 1;
			}

			add(cpsp.getValueComponent(), new GridBagConstraints(realColumnIndex, rowIndex, columnWidth * 2, 1, 1,
				weighty, GridBagConstraints.NORTHWEST, layoutFillPolicy, COMPONENT_INSETS, 0, 0));
		} else {
			Component firstComponent = cpsp.getNameComponent();
			Component secondComponent = cpsp.getValueComponent();
			if (valueComponentFirst) {
				firstComponent = cpsp.getValueComponent();
				secondComponent = cpsp.getNameComponent();
			}
			// The first cell gets weightx 0 and no fill, so extra width goes to the second cell.
			add(firstComponent, new GridBagConstraints(realColumnIndex, rowIndex, 1, 1, 0, weighty,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, COMPONENT_INSETS, 0, 0));
			add(secondComponent, new GridBagConstraints(realColumnIndex + 1, rowIndex, columnWidth * 2 - 1, 1, 1,
					weighty, GridBagConstraints.NORTHWEST, (weighty == 1) ? GridBagConstraints.HORIZONTAL
							: GridBagConstraints.BOTH, COMPONENT_INSETS, 0, 0));
		}

		panels.add(cpsp);

		cpsp.addConstraintParameterChangedListener(this);
	}

	/**
	 * Sets the parameters from all added panels on the <code>Constraint</code> provided in the
	 * constructor. This method can be overwritten for custom behavior, like parameter validation.
	 * @return true if all values set successfully, false otherwise.
	 */
	public boolean setConstraintValues() {
		// Parameters are passed in the order their panels were added.
		final ConstraintParameter[] parameters = new ConstraintParameter[panels.size()];
		for (int i = 0; i < panels.size(); i++) {
			final ConstraintParameterSettingPanel csp = panels.get(i);
			parameters[i] = csp.getParameter();
			csp.setOriginalValue(null);
		}
		constraint.setControlParameters(parameters);
		return true;
	}

	public void parameterChanged(final ParameterChangedEvent e) {
		// Any edit calls resetChecked on the constraint before listeners are notified.
		constraint.resetChecked();
		super.notifyParameterChange();
	}

	public void cancelParameterValues() {
		for (int i = 0; i < panels.size(); i++) {
			final ConstraintParameterSettingPanel csp = panels.get(i);
			csp.cancel();
		}
	}
}
