/*
 * Builds a two-column form from Setting objects: each visible setting gets a label on the left
 * and, on the right, an editor widget chosen by its type. Every editor implements SettingUI; while
 * the user edits, it pushes temporary values to its setting through setEditValue. The panel's
 * commit, cancel and reset walk the settings in insertion order and delegate to each editor.
 * Checkboxes for BooleanSetting enable or disable their child rows, and a bottom notice turns red
 * while any restart-requiring setting has a pending value different from its stored one.
 */
package com.renlerex.saf.core.settings.ui;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.settings.AbstractSetting;
import com.renlerex.saf.core.settings.BooleanSetting;
import com.renlerex.saf.core.settings.ColorSetting;
import com.renlerex.saf.core.settings.DoubleSetting;
import com.renlerex.saf.core.settings.EnumSetting;
import com.renlerex.saf.core.settings.IntSetting;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SettingsPanel extends PluginSettingsPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * A fully transparent text color hides the restart notice while it keeps its place in the
	 * layout, so the panel does not change size when the notice turns red.
	 */
	private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	private final JPanel panel = new JPanel(new GridBagLayout());
	/**
	 * Both maps are keyed by setting and filled together in addSetting; child-enabling logic looks
	 * rows up here and skips settings that have no entry.
	 */
	protected final LinkedHashMap<Setting, SettingUI> settingsMap =
		new LinkedHashMap<Setting, SettingUI>();
	protected final LinkedHashMap<Setting, JLabel> labelsMap = new LinkedHashMap<Setting, JLabel>();

	/**
	 * Holds the restart-requiring settings whose pending value differs from the stored one; the
	 * notice is red exactly while this set is non-empty.
	 */
	private final HashSet<Setting> restartSettings = new HashSet<Setting>();
	/**
	 * Holds only the settings that got an editor, in insertion order; commit, cancel and reset
	 * iterate this list, so their map lookups find an entry.
	 */
	private final ArrayList<Setting> settings = new ArrayList<Setting>();

	/**
	 * These constraints are shared and mutated for each row; GridBagLayout stores a copy when a
	 * component is added, so advancing gridy afterwards does not move rows already placed.
	 */
	private final GridBagConstraints left;
	private final GridBagConstraints right;

	private final JLabel restartLabel = new JLabel(
		Application.getResources().getString("SettingsPanel.restartNeeded"));

	public SettingsPanel()
	{
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Set the transparent text color when no parameters have been changed
		restartLabel.setForeground(TRANSPARENT);
		restartLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);

		// invisible component for correct vertical resizing of settings panel
		add(new JPanel(), BorderLayout.CENTER);
		add(restartLabel, BorderLayout.SOUTH);

		int row = 0;
		left = new GridBagConstraints();
		left.gridx = 0;
		left.gridy = row;
		left.weightx = 0.0;
		left.weighty = 0.0;
		left.anchor = GridBagConstraints.WEST;
		left.fill = GridBagConstraints.NONE;
		left.insets = new Insets(0, 0, 0, 0);

		right = new GridBagConstraints();
		right.gridx = 1;
		right.gridy = row;
		right.weightx = 1.0;
		right.weighty = 0.0;
		right.anchor = GridBagConstraints.WEST;
		right.fill = GridBagConstraints.HORIZONTAL;
		right.insets = new Insets(0, 10, 0, 0);
	}

	public SettingsPanel(Collection<Setting> settings, ResourceBundle res, String resPrefix)
	{
		this(settings.toArray(new Setting[settings.size()]), res, resPrefix);
	}

	public SettingsPanel(Setting[] settings, ResourceBundle res, String resPrefix)
	{
		// Runs the no-argument constructor first, so the grid constraints and restart label exist
		// before any row is added.
		this();

		boolean restartLabelNeeded = false;

		// create components for the Settings
		for (Setting setting : settings)
		{
			addSetting(setting, res, resPrefix);
			// Hidden settings also count here, even though addSetting gives them no row.
			restartLabelNeeded |= setting.isRestartNeeded();
		}

		if (!restartLabelNeeded)
		{
			// removes restart label when no settings require a restart
			remove(restartLabel);
		}

		// Enable child settings only when their BooleanSetting "master" is enabled
		for (Setting setting : settings)
		{
			if (setting instanceof BooleanSetting)
			{
				BooleanSetting booleanSetting = (BooleanSetting) setting;
				boolean enabled = booleanSetting.getValue();

				for (Setting child : booleanSetting.getChildSettings())
				{
					JLabel label = labelsMap.get(child);
					if (label != null)
					{
						label.setEnabled(child.isEnabled() && enabled);
					}
					SettingUI ui = settingsMap.get(child);
					if (ui != null)
					{
						ui.setEnabled(child.isEnabled() && enabled);
					}
				}
			}
		}
	}

	public SettingsPanel(SettingGroup group, ResourceBundle res, String resPrefix)
	{
		this(group.getSettings(), res, resPrefix);

		// The key is built the same way as for settings; for example, prefix "Plugin." and key
		// "display" give "Plugin.display.NAME". If that key is missing, the raw key becomes the
		// name and the message goes to stderr.
		String name = resPrefix + group.getKey() + ".NAME";
		try {
			name = res.getString(name);
		} catch (MissingResourceException e) {
			System.err.println(e.getMessage());
		}
		setName(name);
	}

	/**
	 * Called only by the enum and boolean editors. A pending value equal to the stored one removes
	 * the setting from the pending set, so toggling a checkbox twice clears the notice again.
	 * Settings that need no restart are ignored.
	 */
	private void updateRestartLabel(AbstractSetting<?> setting, Object newValue)
	{
		if (setting.isRestartNeeded())
		{
			if (newValue.equals(setting.getValue())) {
				restartSettings.remove(setting);
			} else {
				restartSettings.add(setting);
			}

			if (restartSettings.isEmpty()) {
				restartLabel.setForeground(TRANSPARENT);
			} else {
				restartLabel.setForeground(Color.RED);
			}
		}
	}

	public void addSetting(Setting setting, ResourceBundle res, String resPrefix)
	{
		String name;
		String description;
		// Custom strings bypass the resource bundle entirely; otherwise a missing key leaves the
		// key itself as the visible text.
		if (setting.isUseCustomStrings())
		{
			name = setting.getName();
			description = setting.getDescription();
		}
		else
		{
			name = resPrefix + setting.getKey() + ".NAME";
			description = resPrefix + setting.getKey() + ".SHORT_DESCRIPTION";

			try {
				name = res.getString(name);
			} catch (MissingResourceException e) {
				System.err.println(e.getMessage());
			}

			try {
				description = res.getString(description);
			} catch (MissingResourceException e) {
				System.err.println(e.getMessage());
			}
		}

		addSetting(setting, name, description);
	}

	public void addSetting(Setting setting, String name, String description)
	{
		// Hidden settings get no row and no map entry, so the panel's commit, cancel and reset
		// never touch them.
		if (setting.isHidden()) {
			return;
		}

		// Create the component for the setting
		SettingUI settingUI = getSettingUI(setting, name);

		// When null is created there is nothing to do.
		if (settingUI != null)
		{
			// An unsupported setting type yields a null editor and is skipped without consuming a
			// grid row.
			settings.add(setting);

			JLabel label = new JLabel(name);
			label.setToolTipText(description);

			GridBagConstraints labelGbc = left;
			GridBagConstraints fieldGbc = right;

			// Table editors get full width: the label spans both columns on the current row and
			// the editor fills the next row, growing vertically. For example, starting at gridy 3
			// the label goes on row 3, the editor on row 4, and the following setting lands on row
			// 5.
			if (settingUI instanceof TableSettingsUI)
			{
				labelGbc = new GridBagConstraints(left.gridx, left.gridy++, 2, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0,
					0);

				fieldGbc = new GridBagConstraints(left.gridx, left.gridy, 2, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
					0);

				right.gridy++;
			}

			panel.add(label, labelGbc);

			labelsMap.put(setting, label);

			// An editor that is not a component still consumes a row, but only its label is shown.
			if (settingUI instanceof JComponent)
			{
				JComponent component = (JComponent) settingUI;
				component.setToolTipText(description);
				panel.add(component, fieldGbc);
			}

			settingsMap.put(setting, settingUI);
			left.gridy++;
			right.gridy++;
			// The first row has no top gap; every later row is placed 10 pixels below the previous
			// one.
			left.insets.top = 10;
			right.insets.top = 10;

			// If the setting is not enabled we change the state of the UI accordingly
			if (!setting.isEnabled())
			{
				settingUI.setEnabled(false);
				label.setEnabled(false);
			}
			else if (setting.isReadOnly() && settingUI instanceof JTextField)
			{
				((JTextField) settingUI).setEditable(false);
			}
		}
	}

	/**
	 * Maps a setting type to its editor and returns null, after a stderr message, for any other
	 * type. Subclasses can override this to supply further editors.
	 */
	protected SettingUI getSettingUI(Setting setting, String name)
	{
		SettingUI component = null;

		if (setting instanceof DoubleSetting)
		{
			DoubleSetting doubleSetting = (DoubleSetting) setting;
			component = new DoubleSettingUI(doubleSetting);
		}
		else if (setting instanceof IntSetting)
		{
			IntSetting intSetting = (IntSetting) setting;
			if (intSetting.isSlider())
			{
				component = new IntSliderSettingUI(intSetting);
			}
			else
			{
				component = new IntSettingUI(intSetting);
			}
		}
		else if (setting instanceof StringSetting)
		{
			StringSetting stringSetting = (StringSetting) setting;
			component = new StringSettingUI(stringSetting);
		}
		else if (setting instanceof EnumSetting)
		{
			EnumSetting enumSetting = (EnumSetting) setting;
			EnumSettingUI field = new EnumSettingUI(enumSetting);
			component = field;
		}
		else if (setting instanceof BooleanSetting)
		{
			BooleanSetting booleanSetting = (BooleanSetting) setting;
			component = new BooleanSettingUI(booleanSetting);
		}
		else if (setting instanceof ColorSetting)
		{
			ColorSetting colorSetting = (ColorSetting) setting;
			component = new ColorSettingUI(colorSetting, name, this);
		}
		else
		{
			System.err.print("Unsupported setting Class: " + setting.getClass());
		}

		return component;
	}

	/**
	 * A marker interface: editors that implement it get the full-width, two-row layout in
	 * addSetting.
	 */
	public interface TableSettingsUI extends SettingUI {}

	/**
	 * commit writes the widget's value to the stored value. cancel copies the stored value back
	 * into the edit value without touching the widget. reset loads the default into the widget
	 * without committing it.
	 */
	public interface SettingUI
	{
		public void commit();
		public void cancel();
		public void reset();
		public void setEnabled(boolean enabled);
	}

	/**
	 * Static, so it cannot reach the panel's restart tracking; the panel is passed in only as the
	 * owner of the color chooser.
	 */
	private static class ColorSettingUI extends JPanel implements SettingUI, MouseListener
	{
		private static final long serialVersionUID = 1L;
		private final ColorSetting setting;
		private final JLabel colorLabel = new JLabel();
		private final String title;
		private final JComponent parentComponent;
		/**
		 * The chosen color is kept here separately, because the label background shows light gray
		 * while the editor is disabled.
		 */
		private Color color;

		private ColorSettingUI(ColorSetting setting, String editorTitle, JComponent parentComponent)
		{
			super(new BorderLayout());

			this.setting = setting;
			this.title = editorTitle;
			this.parentComponent = parentComponent;
			color = setting.getValue();
			colorLabel.setBackground(color);
			colorLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			colorLabel.setOpaque(true);
			colorLabel.setMinimumSize(new Dimension(45, 18));
			colorLabel.setPreferredSize(new Dimension(45, 18));
			colorLabel.addMouseListener(this);
			updateToolTipText();
			add(colorLabel, BorderLayout.WEST);
		}

		private void updateToolTipText()
		{
			String text = "(R=" + color.getRed() + ", " + "G=" + color.getGreen() + ", " + "B=" +
				color.getBlue() + ")";
			colorLabel.setToolTipText(text);
		}

		@Override
		public void commit()
		{
			setting.setValue(color);
		}

		@Override
		public void reset()
		{
			// When disabled, only the field and tooltip change; the default color becomes visible
			// once setEnabled(true) repaints the background from this field.
			color = setting.getDefaultValue();
			if (isEnabled()) {
				colorLabel.setBackground(color);
			}
			updateToolTipText();
		}

		@Override
		public void cancel()
		{
			setting.setEditValue(setting.getValue());
		}

		@Override
		public void setEnabled(boolean enabled)
		{
			if (enabled) {
				colorLabel.setBackground(color);
			} else {
				colorLabel.setBackground(Color.LIGHT_GRAY);
			}
			super.setEnabled(enabled);
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			// Clicks on a disabled editor are ignored. A cancelled chooser returns null and leaves
			// the color and the edit value as they were.
			if (isEnabled())
			{
				Color newColor =
					JColorChooser.showDialog(parentComponent, title, colorLabel.getBackground());
				if (newColor != null)
				{
					color = newColor;
					colorLabel.setBackground(color);
					updateToolTipText();
					setting.setEditValue(color);
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
		}
	}

	private class EnumSettingUI extends JComboBox implements SettingUI, ItemListener
	{
		private static final long serialVersionUID = 1L;

		private final EnumSetting setting;

		private EnumSettingUI(EnumSetting setting)
		{
			// The setting's values become the combo items, and the stored value is preselected
			// before the listener is attached, so construction fires no edit.
			super(setting.getValues());
			this.setting = setting;
			setSelectedItem(setting.getValue());
			addItemListener(this);
		}

		@Override
		public void commit()
		{
			setting.setValue(getSelectedItem());
		}

		@Override
		public void reset()
		{
			// Changing the selection here fires itemStateChanged, so reset also updates the edit
			// value and the restart notice.
			setSelectedItem(setting.getDefaultValue());
		}

		@Override
		public void cancel()
		{
			setting.setEditValue(setting.getValue());
		}

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// A selection change fires both a deselect and a select event; both read the current
			// selection, so the end state is the same.
			setting.setEditValue(getSelectedItem());
			updateRestartLabel(setting, getSelectedItem());
		}
	}

	private final class BooleanSettingUI extends JCheckBox implements SettingUI, ActionListener
	{
		private static final long serialVersionUID = 1L;

		private final BooleanSetting setting;

		private BooleanSettingUI(BooleanSetting setting)
		{
			this.setting = setting;
			setOpaque(false);
			setSelected(setting.getValue());
			addActionListener(this);
		}

		@Override
		public void commit()
		{
			setting.setValue(isSelected());
		}

		@Override
		public void reset()
		{
			// setSelected fires no ActionEvent, so reset updates neither the edit value, the
			// restart notice nor the child rows.
			setSelected(setting.getDefaultValue());
		}

		@Override
		public void cancel()
		{
			setting.setEditValue(setting.getValue());
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Update the edit value.
			boolean selected = isSelected();
			setting.setEditValue(selected);
			updateRestartLabel(setting, selected);

			// Update the UI of child settings.
			for (Setting child : setting.getChildSettings())
			{
				SettingUI ui = settingsMap.get(child);
				if (ui != null)
				{
					ui.setEnabled(child.isEnabled() && selected);
				}
				JLabel label = labelsMap.get(child);
				if (label != null)
				{
					label.setEnabled(child.isEnabled() && selected);
				}
			}
		}
	}

	private final class IntSettingUI extends JFormattedTextField implements SettingUI, ActionListener
	{
		private static final long serialVersionUID = 1L;

		private final IntSetting setting;

		private IntSettingUI(IntSetting setting)
		{
			// The "#" pattern displays whole numbers without grouping or fraction digits.
			super(new DecimalFormat("#"));
			this.setting = setting;
			setValue(setting.getValue());
			putClientProperty("JSlider.isFilled", Boolean.TRUE);
			addActionListener(this);
		}

		@Override
		public void commit()
		{
			// The cast to Number accepts whatever numeric type the formatter yields; intValue
			// narrows it to int.
			setting.setValue(((Number) getValue()).intValue());
		}

		@Override
		public void reset()
		{
			setValue(setting.getDefaultValue());
		}

		@Override
		public void cancel()
		{
			setting.setEditValue(setting.getValue());
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Fires only when the user presses Enter, so values typed without Enter reach the
			// setting only through commit.
			setting.setEditValue(((Number) getValue()).intValue());
		}
	}

	private final class IntSliderSettingUI extends JSlider implements SettingUI, ChangeListener
	{
		private static final long serialVersionUID = 1L;

		private final IntSetting setting;

		private IntSliderSettingUI(IntSetting setting)
		{
			// Range, start value and tick spacing come from the setting, and labels are drawn at
			// the major ticks.
			super(setting.getMin(), setting.getMax(), setting.getValue());
			setOpaque(false);
			setMajorTickSpacing(setting.getMajorTics());
			setMinorTickSpacing(setting.getMinorTics());
			setPaintLabels(true);
			setPaintTicks(true);
			setFocusable(false);
			this.setting = setting;
			addChangeListener(this);
		}

		@Override
		public void commit()
		{
			setting.setValue(getValue());
		}

		@Override
		public void reset()
		{
			setValue(setting.getDefaultValue());
		}

		@Override
		public void cancel()
		{
			setting.setEditValue(setting.getValue());
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			// A ChangeEvent fires repeatedly while the knob is dragged and also on reset's
			// setValue, so the edit value follows every change.
			setting.setEditValue(getValue());
		}
	}

	private final class DoubleSettingUI extends ValueWithUnitField implements SettingUI
	{
		private static final long serialVersionUID = 1L;

		private final DoubleSetting setting;

		private DoubleSettingUI(DoubleSetting setting)
		{
			super(UnitSettingUtils.getFormatByType(setting.getFormat()));
			this.setting = setting;
			setValue(setting.getValue());
		}

		@Override
		public void commit()
		{
			setting.setValue(((Number) getValue()).doubleValue());
		}

		@Override
		public void reset()
		{
			setValue(setting.getDefaultValue());
		}

		@Override
		public void cancel()
		{
			setting.setEditValue(setting.getValue());
		}

		/**
		 * When the superclass accepts the text, the parsed number becomes the edit value. On a
		 * ParseException, the edit value is left unchanged.
		 */
		@Override
		public void commitEdit()
		{
			try
			{
				super.commitEdit();
				setting.setEditValue(((Number) getValue()).doubleValue());
			}
			catch (ParseException e)
			{
				// Nothing to do in this case
			}
		}
	}

	private final class StringSettingUI extends JTextField implements SettingUI, ActionListener
	{
		private static final long serialVersionUID = 1L;

		private final StringSetting setting;

		private StringSettingUI(StringSetting setting)
		{
			super(20);
			this.setting = setting;
			// A length limit applies only when the maximum is below Integer.MAX_VALUE. The
			// document is installed before setText, so the initial value is truncated as well.
			if (setting.getMaximumLength() < Integer.MAX_VALUE)
			{
				setDocument(new FixedSizeDocument());
			}
			setText(setting.getValue());
			addActionListener(this);
		}

		@Override
		public void commit()
		{
			// A read-only string setting keeps its stored value whatever the field shows.
			if (!setting.isReadOnly())
			{
				setting.setValue(getText());
			}
		}

		@Override
		public void reset()
		{
			setText(setting.getDefaultValue());
		}

		@Override
		public void cancel()
		{
			setting.setEditValue(setting.getValue());
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			setting.setEditValue(getText());
		}

		private final class FixedSizeDocument extends PlainDocument
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException
			{
				// The inserted text is cut to the room left, wherever it is inserted; for example,
				// with maximum 5 and length 3, inserting "abcd" inserts only "ab".
				int length = this.getLength();
				if (length + str.length() > setting.getMaximumLength()) {
					str = str.substring(0, setting.getMaximumLength() - length);
				}
				super.insertString(offs, str, a);
			}

			@Override
			public void remove(int offs, int len) throws BadLocationException
			{
				super.remove(offs, len);
			}
		}
	}

	@Override
	public void cancel()
	{
		// Only pending edit values are rolled back; the widgets keep showing what the user
		// entered.
		for (Setting setting : settings) {
			settingsMap.get(setting).cancel();
		}
	}

	@Override
	public boolean commit()
	{
		// Every editor writes its value in insertion order, and the method returns true once all
		// have been called.
		for (Setting setting : settings) {
			settingsMap.get(setting).commit();
		}
		return true;
	}

	@Override
	public void reset()
	{
		// Loads the defaults into the widgets only; nothing is stored until commit.
		for (Setting setting : settings) {
			settingsMap.get(setting).reset();
		}
	}
}
