/*
 * Maps a quantity key class (a format class such as LengthFormat, or Integer, Double or
 * DateFormat) to a Format from the plugin, and builds Swing table renderers and editors from that
 * Format. getFormatByType is the lookup behind the renderer, editor, rounding and external-value
 * helpers, and it asks the plugin singleton again on every call instead of caching. Numeric
 * editors are wrapped in RoundingCellEditor so the value it hands back is rounded to the format's
 * precision, while date editors are returned unwrapped. The two setDefault methods register
 * renderers and editors per column class on a JTable.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import com.renlerex.saf.core.ui.SafDatePickerCellEditor;

import java.awt.Component;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UnitSettingUtils {

	/**
	 * Each constant holds the key class passed to getFormatByType: INTEGER uses Integer.class,
	 * which gets an integer NumberFormat, and DECIMAL gets the plugin's decimal format.
	 */
	public static enum Quantities {
		LENGTH(LengthFormat.class),
		AREA(AreaFormat.class),
		VOLUME(VolumeFormat.class),
		PERCENT(PercentFormat.class),
		ANGLE(AngleFormat.class),
		DECIMAL(DecimalFormat.class),
		INTEGER(Integer.class);

		private Class<?> quantityType;

		Quantities(Class<?> quantityType) {
			this.quantityType = quantityType;
		}

		public TableCellRenderer getTableCellRenderer() {
			return UnitSettingUtils.getTableCellRenderer(quantityType);
		}

		public TableCellEditor getCellEditor() {
			// Builds a new editor on every call, and returns null when the key class has no
			// Format.
			return UnitSettingUtils.getRoundingCellEditor(quantityType);
		}

		@Override
		public String toString() {
			// The display text comes from the plugin's resources under a key built from the
			// constant name, for example UnitSettingUtils.Quantities.LENGTH.
			return UnitSettingPlugin.getInstance().getString(
					"UnitSettingUtils.Quantities." + this.name());
		}
	}

	/**
	 * Passes all editing and listener calls to the wrapped editor and only rounds the value it
	 * returns, so listeners added here are registered on the wrapped editor.
	 */
	private static class RoundingCellEditor implements TableCellEditor {

		private final TableCellEditor wrapped;
		private final Class<?> quantityType;

		/**
		 * Rounds the values given by editor to match the decimal precision
		 * given by the quantityType.
		 * 
		 * @param wrapped
		 * @param quantityType
		 */
		private RoundingCellEditor(TableCellEditor wrapped, Class<?> quantityType) {
			this.wrapped = wrapped;
			this.quantityType = quantityType;
		}

		@Override
		public Object getCellEditorValue() {
			Object value = wrapped.getCellEditorValue();
			if (value != null) {
				// The cast expects the wrapped editor to yield a Double, and any other non-null
				// type throws ClassCastException. A null value is passed back unrounded.
				value = UnitSettingUtils.getRoundedInternalValue((Double) value, quantityType);
			}
			return value;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return wrapped.isCellEditable(anEvent);
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return wrapped.shouldSelectCell(anEvent);
		}

		@Override
		public boolean stopCellEditing() {
			return wrapped.stopCellEditing();
		}

		@Override
		public void cancelCellEditing() {
			wrapped.cancelCellEditing();
		}

		@Override
		public void addCellEditorListener(CellEditorListener l) {
			wrapped.addCellEditorListener(l);
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l) {
			wrapped.removeCellEditorListener(l);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column) {
			return wrapped.getTableCellEditorComponent(
					table,
					value,
					isSelected,
					row,
					column);
		}
	}

	public static TableCellRenderer getTableCellRenderer(Class<?> quantityType) {
		Format format = getFormatByType(quantityType);
		// The date branch is reached only when the looked-up format is neither a UnitFormat nor a
		// NumberFormat. It then uses the plugin's getDateFormat rather than the date-only format
		// that getFormatByType returns for DateFormat.class.
		if (format instanceof UnitFormat) {
			return new FormattedTableCellRenderer((UnitFormat<? extends UnitType>) format);
		} else if (format instanceof NumberFormat) {
			return new FormattedTableCellRenderer((NumberFormat) format);
		} else if (DateFormat.class.equals(quantityType)) {
			return new FormattedTableCellRenderer(UnitSettingPlugin.getInstance().getDateFormat());
		}
		return null;
	}

	/**
	 * Classes are compared by identity, so a subclass of one of these format classes matches no
	 * branch and gets null. Double.class shares the decimal branch with DecimalFormat.class, and
	 * Integer gets a new integer instance on each call.
	 */
	public static Format getFormatByType(Class<?> quantityType) {
		Format format = null;

		if (quantityType == LengthFormat.class) {
			format = UnitSettingPlugin.getInstance().getLengthFormat();

		} else if (quantityType == AreaFormat.class) {
			format = UnitSettingPlugin.getInstance().getAreaFormat();

		} else if (quantityType == VolumeFormat.class) {
			format = UnitSettingPlugin.getInstance().getVolumeFormat();

		} else if (quantityType == PercentFormat.class) {
			format = UnitSettingPlugin.getInstance().getPercentFormat();

		} else if (quantityType == AngleFormat.class) {
			format = UnitSettingPlugin.getInstance().getAngleFormat();

		} else if (quantityType == DecimalFormat.class || quantityType == Double.class) {
			format = UnitSettingPlugin.getInstance().getDecimalFormat();

		} else if (quantityType == Integer.class) {
			format = DecimalFormat.getIntegerInstance();
		} else if (quantityType == DateFormat.class) {
			format = UnitSettingPlugin.getInstance().getDateOnlyFormat();
		}
		return format;
	}

	/**
	 * Returns the rounded equivalent of the given internal value.
	 * 
	 * @param value
	 *            Internal value to be rounded
	 * @param quantityType
	 *            Unit type, which defines the decimal precision for the
	 *            rounding.
	 * @return Rounded internal value
	 */
	public static Double getRoundedInternalValue(Double value, Class<?> quantityType) {
		if (value != null) {
			Format format = UnitSettingUtils.getFormatByType(quantityType);

			// Unit formats leave the rounding to their unit type, which uses its own decimal or
			// format-and-parse rounding.
			if (format instanceof UnitFormat<?>) {
				UnitFormat<?> uFormat = (UnitFormat<?>) format;
				value = uFormat.getUnitType().getRoundedInternalValue(value);
			} else if (format instanceof DecimalFormat) {
				// With 2 fraction digits the factor is 100, so 1.234567 becomes floor(123.4567 +
				// 0.5) / 100 = 1.23. Halves round upward: -1.235 gives floor(-123.0) / 100 =
				// -1.23. Zero digits round to whole numbers.
				int nDecimals = ((DecimalFormat) format).getMaximumFractionDigits();
				double factor = (nDecimals > 0) ? java.lang.Math.pow(10, nDecimals) : 1.0;
				return java.lang.Math.floor((factor * value) + 0.5) / factor;
			}
		}
		// Reached for null input and for formats that are neither UnitFormat nor DecimalFormat;
		// such values come back unchanged.
		return value;
	}

	/**
	 * Returns the external value of the given internal value.
	 * 
	 * @param value
	 *            Internal value to be converted to external value
	 * @param columnClass
	 *            Column type in which the given Double value is represented in
	 * @return Converted external value
	 */
	public static double getExternalValue(Double value, Class<?> columnClass) {
		// A null input yields 0, so a missing value cannot be told apart from zero. For a unit
		// format the internal value is divided by the unit's coefficient, for example 0.5 m3 shown
		// in liters (coefficient 0.001) gives 500.
		if (value != null) {
			Format format = UnitSettingUtils.getFormatByType(columnClass);
			double d = value.doubleValue();
			if (format instanceof UnitFormat<?>) {
				UnitFormat<?> uFormat = (UnitFormat<?>) format;
				return uFormat.getUnitType().getExternalValue(d);
			}
			return d;
		}
		return 0;
	}

	private static TableCellEditor getTableCellEditor(Class<?> quantityType) {
		Format format = UnitSettingUtils.getFormatByType(quantityType);
		if (format instanceof UnitFormat) {
			return new FormattedCellEditor((UnitFormat<? extends UnitType>) format);
		} else if (format instanceof NumberFormat) {
			return new FormattedCellEditor((NumberFormat) format);
		} else if (DateFormat.class.equals(quantityType)) {
			return new SafDatePickerCellEditor();
		}
		return null;
	}

	public static TableCellEditor getRoundingCellEditor(Class<?> quantityType) {
		TableCellEditor wrapped = getTableCellEditor(quantityType);
		// Date editors skip the wrapper because RoundingCellEditor casts the edited value to
		// Double.
		if (wrapped instanceof SafDatePickerCellEditor) {
			return wrapped;
		} else if (wrapped != null) {
			return new RoundingCellEditor(wrapped, quantityType);
		}
		return null;
	}

	/**
	 * The date renderer here uses the date-only format, unlike the date branch of
	 * getTableCellRenderer.
	 */
	public static void setDefaultCellRenderers(JTable table) {
		table.setDefaultRenderer(LengthFormat.class, Quantities.LENGTH.getTableCellRenderer());
		table.setDefaultRenderer(AreaFormat.class, Quantities.AREA.getTableCellRenderer());
		table.setDefaultRenderer(VolumeFormat.class, Quantities.VOLUME.getTableCellRenderer());
		table.setDefaultRenderer(PercentFormat.class, Quantities.PERCENT.getTableCellRenderer());
		table.setDefaultRenderer(DecimalFormat.class, Quantities.DECIMAL.getTableCellRenderer());
		table.setDefaultRenderer(AngleFormat.class, Quantities.ANGLE.getTableCellRenderer());
		table.setDefaultRenderer(DateFormat.class, new FormattedTableCellRenderer(
				UnitSettingPlugin.getInstance().getDateOnlyFormat()));
	}

	/**
	 * Only the four unit format classes get editors here, as plain FormattedCellEditors, so edits
	 * made through these defaults are not passed through RoundingCellEditor.
	 */
	public static void setDefaultCellEditors(JTable table) {
		table.setDefaultEditor(LengthFormat.class, new FormattedCellEditor(
				UnitSettingPlugin.getInstance().getLengthFormat()));
		table.setDefaultEditor(AreaFormat.class, new FormattedCellEditor(
				UnitSettingPlugin.getInstance().getAreaFormat()));
		table.setDefaultEditor(VolumeFormat.class, new FormattedCellEditor(
				UnitSettingPlugin.getInstance().getVolumeFormat()));
		table.setDefaultEditor(PercentFormat.class, new FormattedCellEditor(
				UnitSettingPlugin.getInstance().getPercentFormat()));
	}
}
