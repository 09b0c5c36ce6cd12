/*
 * Swing panel that shows a drawing alignment as scale, Z rotation, tilt and X/Y/Z translation,
 * each as an absolute field paired with a relative field. setData loads one or more
 * DrawingAlignmentData objects into the absolute fields as baseline values and resets the relative
 * fields. getData writes the shown absolute values back into a data object. Document listeners
 * keep each pair in step: length and angle pairs by difference, the scale pair by ratio. Pick
 * buttons start the 3D view's dimension tool, and the finished dimensions are turned into relative
 * changes; the shared activePickOption decides which pick action reacts.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.Dimension;
import com.renlerex.saf.plugins.pdfplugin.DrawingAlignmentData;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class DrawingAlignmentPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * One constant per pick button; PickAction appends the constant's name to
	 * "DrawingDialog.AlignmentPanel." to form its resource key, e.g.
	 * "DrawingDialog.AlignmentPanel.PickSegments".
	 */
	private enum PickOption
	{
		PickOrigin,
		PickDimension,
		PickPivot,
		PickAxis,
		PickSegments
	}

	/**
	 * Set by whichever PickAction was performed last and shared by all of them. While null,
	 * plugInChanged ignores every event. Pressing another button makes earlier actions ignore
	 * events even though they stay registered as listeners.
	 */
	private PickOption activePickOption = null;

	/**
	 * Holds the N of a 1:N drawing scale, as the "1:" label beside it shows; its relative partner
	 * holds a factor of that baseline.
	 */
	private ValueField scaleTextField;

	private ValueField deltaScaleTextField;

	private ValueField xTextField;

	private ValueField yTextField;

	private ValueField zTextField;

	private ValueField deltaXTextField;

	private ValueField deltaYTextField;

	private ValueField deltaZTextField;

	private ValueField rotationZTextField;

	private ValueField deltaRotationZTextField;

	private ValueField tiltTextField;

	private ValueField deltaTiltTextField;

	/**
	 * Wraps the unit plugin's length format so that a null value prints as an empty field; it is
	 * used by all six translation fields.
	 */
	private Format lengthFormat;

	private Format angleFormat;

	/**
	 * Used only by the scale field: no forced fraction digits and at most three, so 100 shows as
	 * "100" and 100.12345 as "100.123".
	 */
	private DecimalFormat doubleFormat;

	private Format percentFormat;

	/**
	 * Value field that remembers an original value and shows values differing from it in blue.
	 */
	static class ValueField extends ValueWithUnitField
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Baseline used both for the text colour and by the document listeners to turn absolute
		 * values into relative ones and back. It may be null; the colour check and the listeners
		 * then treat the field as having no baseline.
		 */
		private Double originalValue = 0d;

		private ValueField(Format format)
		{
			super(format);
		}

		/**
		 * The baseline is stored before setValue runs, so the colour check in setValue compares
		 * against the new baseline and the field turns black.
		 */
		private void setOriginalValue(Double d)
		{
			this.originalValue = d;
			setValue(d);
		}

		private Double getOriginalValue()
		{
			return originalValue;
		}

		/**
		 * The colour compares the parsed double with the baseline using Double.compare. For
		 * example, baseline 100 with a new value of 250 gives blue, and 100 gives black. A null
		 * value leaves the colour as it was.
		 */
		@Override
		public void setValue(Object object)
		{
			super.setValue(object);

			if (object != null) {
				setForeground(getOriginalValue() == null
						|| Double.compare(getOriginalValue(), getDoubleValue()) == 0
								? Color.BLACK
								: Color.BLUE);
			}
		}
	}

	/**
	 * Each button owns its own PickAction. Buttons are built during field initialisation, which
	 * runs before the constructor body.
	 */
	private final JButton pickOriginPointButton = new JButton(
			new PickAction(PickOption.PickOrigin));

	private final JButton pickDimension = new JButton(
			new PickAction(PickOption.PickDimension));

	private final JButton pickPivotButton = new JButton(
			new PickAction(PickOption.PickPivot));

	private final JButton pickAxisButton = new JButton(
			new PickAction(PickOption.PickAxis));

	private final JButton pickSegmentsButton = new JButton(
			new PickAction(PickOption.PickSegments));

	/**
	 * The formats must be assigned before getTransformationPanel runs, because the lazy field
	 * getters pass them to new ValueField instances on their first call. Built any earlier, those
	 * fields would get null formats.
	 */
	DrawingAlignmentPanel()
	{
		super(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 5));

		// Create format for displaying empty values in length fields
		final LengthFormat delegate = UnitSettingPlugin.getInstance().getLengthFormat();
		this.lengthFormat = new Format()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public StringBuffer format(final Object obj, final StringBuffer toAppendTo,
					final FieldPosition pos)
			{
				// Returning the buffer unchanged for null keeps an empty field blank instead of
				// handing null to the delegate.
				return obj == null ? toAppendTo : delegate.format(obj, toAppendTo, pos);
			}

			@Override
			public Object parseObject(final String source, final ParsePosition pos)
			{
				return delegate.parseObject(source, pos);
			}
		};
		this.angleFormat = UnitSettingPlugin.getInstance().getAngleFormat();
		this.doubleFormat = new DecimalFormat();
		doubleFormat.setMinimumFractionDigits(0);
		doubleFormat.setMaximumFractionDigits(3);
		this.percentFormat = UnitSettingPlugin.getInstance().getPercentFormat();

		// Building the grid creates every field through the lazy getters. The listeners registered
		// below attach to those same instances and need no stored reference, since each listener
		// adds itself to both documents.
		add(getTransformationPanel(), BorderLayout.CENTER);

		// Register value listeners to all value field pairs
		new ValueDocumentListener(getXTextField(), getDeltaXTextField());
		new ValueDocumentListener(getYTextField(), getDeltaYTextField());
		new ValueDocumentListener(getZTextField(), getDeltaZTextField());
		new ValueDocumentListener(getRotationZTextField(), getDeltaRotationZTextField());
		new ValueDocumentListener(getTiltTextField(), getDeltaTiltTextField());
		// The scale pair uses the ratio listener: its relative field is a multiplier of the
		// baseline, not an offset.
		new ScaleValueDocumentListener(getScaleTextField(), getDeltaScaleTextField());
	}

	/**
	 * This method overrides javax.swing.JComponent and is used to enable/disable contained swing
	 * components.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		// Disabling first resets all values to their defaults, so a disabled panel never shows
		// values from the last drawing.
		if (!enabled) {
			clearAllFields();
		}

		getScaleTextField().setEnabled(enabled);
		getRotationZTextField().setEnabled(enabled);
		getTiltTextField().setEnabled(enabled);
		getXTextField().setEnabled(enabled);
		getYTextField().setEnabled(enabled);
		getZTextField().setEnabled(enabled);
		getDeltaScaleTextField().setEnabled(enabled);
		getDeltaXTextField().setEnabled(enabled);
		getDeltaYTextField().setEnabled(enabled);
		getDeltaZTextField().setEnabled(enabled);
		getDeltaRotationZTextField().setEnabled(enabled);
		getDeltaTiltTextField().setEnabled(enabled);
		getPickOriginPointButton().setEnabled(enabled);
		getDimensionButton().setEnabled(enabled);
		getPickPivotButton().setEnabled(enabled);
		getPickAxisButton().setEnabled(enabled);
		getPickSegmentsButton().setEnabled(enabled);
	}

	/**
	 * Defaults are scale 1:100 and zero rotation, tilt and translation. They are set as baselines
	 * so that they display in black, and the relative fields are then reset.
	 */
	private void clearAllFields()
	{
		getScaleTextField().setOriginalValue(100.0);
		getRotationZTextField().setOriginalValue(0.0);
		getTiltTextField().setOriginalValue(0.0);
		getXTextField().setOriginalValue(0.0);
		getYTextField().setOriginalValue(0.0);
		getZTextField().setOriginalValue(0.0);
		clearRelativeTextFields();
	}

	/**
	 * @return The original data for the active drawing alignment(s). This is not necessarily the same as in the every
	 * currently active drawing.
	 */
	DrawingAlignmentData getOriginalData()
	{
		// Returns null as soon as any baseline is null. setData uses this to enable or disable
		// segment picking, and PickSegments stops when it receives null.
		if (getScaleTextField().getOriginalValue() != null
				&& getRotationZTextField().getOriginalValue() != null
				&& getTiltTextField().getOriginalValue() != null
				&& getXTextField().getOriginalValue() != null
				&& getYTextField().getOriginalValue() != null
				&& getZTextField().getOriginalValue() != null) {
			DrawingAlignmentData data = new DrawingAlignmentData();
			data.setScale(getScaleTextField().getOriginalValue());
			data.setRotation(getRotationZTextField().getOriginalValue());
			data.setTilt(getTiltTextField().getOriginalValue());
			data.setTranslation(
					new Vector3d(
							getXTextField().getOriginalValue(),
							getYTextField().getOriginalValue(),
							getZTextField().getOriginalValue()));
			return data;
		}
		return null;
	}

	/**
	 * Writes the modified values of this panel into the given drawing alignment data.
	 */
	void getData(final DrawingAlignmentData data)
	{
		// Only fields holding a value are written; for an empty field the data keeps its own
		// value.
		if (getScaleTextField().getValue() != null) {
			data.setScale(getScaleTextField().getDoubleValue());
		}
		if (getRotationZTextField().getValue() != null) {
			data.setRotation(getRotationZTextField().getDoubleValue());
		}
		if (getTiltTextField().getValue() != null) {
			data.setTilt(getTiltTextField().getDoubleValue());
		}

		// The X/Y/Z values are assigned on the vector returned by getTranslation(); setTranslation
		// is not called.
		Vector3d translation = data.getTranslation();
		if (getXTextField().getValue() != null) {
			translation.x = getXTextField().getDoubleValue();
		}
		if (getYTextField().getValue() != null) {
			translation.y = getYTextField().getDoubleValue();
		}
		if (getZTextField().getValue() != null) {
			translation.z = getZTextField().getDoubleValue();
		}
	}

	/**
	 * Sets the values of this panel based on given drawing alignment data objects.
	 */
	void setData(DrawingAlignmentData... dataArray)
	{
		// With several data objects each baseline comes from a DrawingUtils helper applied to the
		// whole array. Otherwise element 0 is used, so an empty array throws
		// ArrayIndexOutOfBoundsException.
		if (dataArray.length > 1) {
			getScaleTextField().setOriginalValue(DrawingUtils.getScale(dataArray));
			getRotationZTextField().setOriginalValue(DrawingUtils.getRotation(dataArray));
			getTiltTextField().setOriginalValue(DrawingUtils.getTilt(dataArray));
			getXTextField().setOriginalValue(DrawingUtils.getTranslationX(dataArray));
			getYTextField().setOriginalValue(DrawingUtils.getTranslationY(dataArray));
			getZTextField().setOriginalValue(DrawingUtils.getTranslationZ(dataArray));
		} else {
			DrawingAlignmentData data = dataArray[0];
			getScaleTextField().setOriginalValue(data.getScale());
			getRotationZTextField().setOriginalValue(data.getRotation());
			getTiltTextField().setOriginalValue(data.getTilt());
			getXTextField().setOriginalValue(data.getTranslation().x);
			getYTextField().setOriginalValue(data.getTranslation().y);
			getZTextField().setOriginalValue(data.getTranslation().z);
		}
		// Setting the baselines also fires the pair listeners; resetting the relative fields
		// afterwards leaves every delta at its neutral value whatever those listeners wrote.
		clearRelativeTextFields();

		// Segment picking reads getOriginalData, so it is only offered when every baseline is
		// known.
		getPickSegmentsButton().setEnabled(getOriginalData() != null);
	}

	/**
	 * Sets the relative alignment change values to zero and the relative scale value to 1.
	 */
	private void clearRelativeTextFields()
	{
		// The relative scale needs a baseline of 1.0 so that an unchanged factor shows black. The
		// other relative fields keep the baseline 0 from their initialiser, so a value of 0 is
		// already black.
		getDeltaScaleTextField().setValue(1.0);
		getDeltaScaleTextField().setOriginalValue(1.0);
		getDeltaXTextField().setValue(0.0);
		getDeltaYTextField().setValue(0.0);
		getDeltaZTextField().setValue(0.0);
		getDeltaRotationZTextField().setValue(0.0);
		getDeltaTiltTextField().setValue(0.0);
	}

	/**
	 * This method initializes this panel which contains the absolute alignment values in the
	 * leftside and the relative values in the rightside.
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getTransformationPanel()
	{
		// Grid columns: 0 row label, 1 axis letter or "1:", 2 absolute field, 3 delta label, 4
		// relative field, 5 button. Row 0 holds the Absolute/Relative headers. One
		// GridBagConstraints object is reused for every add.
		JPanel transformationPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5, 10, 10, 10);

		gbc.weightx = 0.5;
		gbc.gridx = 2;
		gbc.gridy = 0;
		transformationPanel.add(new JLabel(SelectionPlugin.getInstance().getString("DrawingDialog.AlignmentPanel.Absolute")),
				gbc);
		gbc.gridx = 4;
		transformationPanel.add(new JLabel(SelectionPlugin.getInstance().getString("DrawingDialog.AlignmentPanel.Relative")),
				gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		transformationPanel.add(new JLabel(SelectionPlugin.getInstance().getString("DrawingDialog.AlignmentPanel.Scale")),
				gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 1;
		transformationPanel.add(new JLabel("1:"), gbc);
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getScaleTextField(), gbc);
		gbc.gridx = 4;
		transformationPanel.add(getDeltaScaleTextField(), gbc);

		gbc.gridy = 2;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		// Changing the shared Insets here only affects later components, because GridBagLayout
		// stores a clone of the constraints, insets included, on each add.
		gbc.insets.bottom = 5;
		transformationPanel.add(new JLabel(SelectionPlugin.getInstance().getString("DrawingDialog.AlignmentPanel.Position")),
				gbc);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		transformationPanel.add(new JLabel("X"), gbc);
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getXTextField(), gbc);
		gbc.gridx = 3;
		gbc.fill = GridBagConstraints.NONE;
		transformationPanel.add(new JLabel("\u2206 X"), gbc);
		gbc.gridx = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getDeltaXTextField(), gbc);
		gbc.gridx = 5;
		transformationPanel.add(getDimensionButton(), gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.NONE;
		transformationPanel.add(new JLabel("Y"), gbc);
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getYTextField(), gbc);
		gbc.gridx = 3;
		gbc.fill = GridBagConstraints.NONE;
		transformationPanel.add(new JLabel("\u2206 Y"), gbc);
		gbc.gridx = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getDeltaYTextField(), gbc);

		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.bottom = 10;
		transformationPanel.add(new JLabel("Z"), gbc);
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getZTextField(), gbc);
		gbc.gridx = 3;
		gbc.fill = GridBagConstraints.NONE;
		transformationPanel.add(new JLabel("\u2206 Z"), gbc);
		gbc.gridx = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getDeltaZTextField(), gbc);

		gbc.gridy = 5;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		transformationPanel.add(new JLabel(SelectionPlugin.getInstance().getString("DrawingDialog.AlignmentPanel.Rotation")),
				gbc);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		transformationPanel.add(new JLabel("Z"), gbc);
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getRotationZTextField(), gbc);
		gbc.gridx = 3;
		gbc.fill = GridBagConstraints.NONE;
		transformationPanel.add(new JLabel("\u2206 Z"), gbc);
		gbc.gridx = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getDeltaRotationZTextField(), gbc);

		gbc.gridy = 6;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		transformationPanel.add(new JLabel(SelectionPlugin.getInstance().getString("DrawingDialog.AlignmentPanel.Tilt")), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getTiltTextField(), gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 4;
		transformationPanel.add(getDeltaTiltTextField(), gbc);

		gbc.gridy = 7;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		// RELATIVE makes the Segment label span up to the next-to-last column, leaving column 5
		// for the segments button.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		transformationPanel.add(new JLabel(SelectionPlugin.getInstance().getString("DrawingDialog.AlignmentPanel.Segment")),
				gbc);
		gbc.gridx = 5;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		transformationPanel.add(getPickSegmentsButton(), gbc);

		return transformationPanel;
	}

	/**
	 * This method initializes scaleTextField
	 *
	 * @return ValueField
	 */
	private ValueField getScaleTextField()
	{
		// The field is created on first call and starts at 100, which is shown as 1:100.
		if (scaleTextField == null) {
			scaleTextField = new ValueField(this.doubleFormat);
			scaleTextField.setValue(new Double(100.0));
		}
		return scaleTextField;
	}

	/**
	 * This method initializes deltaScaleTextField
	 *
	 * @return ValueField
	 */
	private ValueField getDeltaScaleTextField()
	{
		if (deltaScaleTextField == null) {
			// The relative scale starts at factor 1.0 and is displayed through the unit plugin's
			// percent format.
			deltaScaleTextField = new ValueField(this.percentFormat);
			deltaScaleTextField.setValue(new Double(1.0));
		}
		return deltaScaleTextField;
	}

	/**
	 * This method initializes xTextField
	 *
	 * @return ValueField
	 */
	private ValueField getXTextField()
	{
		if (xTextField == null) {
			xTextField = new ValueField(this.lengthFormat);
			xTextField.setValue(0.);
		}
		return xTextField;
	}

	/**
	 * This method initializes yTextField
	 *
	 * @return ValueField
	 */
	private ValueField getYTextField()
	{
		if (yTextField == null) {
			yTextField = new ValueField(this.lengthFormat);
			yTextField.setValue(0.);
		}
		return yTextField;
	}

	/**
	 * This method initializes zTextField
	 *
	 * @return ValueField
	 */
	ValueField getZTextField()
	{
		if (zTextField == null) {
			zTextField = new ValueField(this.lengthFormat);
			zTextField.setValue(0.);
		}
		return zTextField;
	}

	/**
	 * This method initializes deltaXTextField
	 *
	 * @return ValueField
	 */
	private ValueField getDeltaXTextField()
	{
		if (deltaXTextField == null) {
			deltaXTextField = new ValueField(this.lengthFormat);
			deltaXTextField.setValue(0.);
		}
		return deltaXTextField;
	}

	/**
	 * This method initializes deltaYTextField
	 *
	 * @return ValueField
	 */
	private ValueField getDeltaYTextField()
	{
		if (deltaYTextField == null) {
			deltaYTextField = new ValueField(this.lengthFormat);
			deltaYTextField.setValue(0.);
		}
		return deltaYTextField;
	}

	/**
	 * This method initializes deltaZTextField
	 *
	 * @return ValueField
	 */
	private ValueField getDeltaZTextField()
	{
		if (deltaZTextField == null) {
			deltaZTextField = new ValueField(this.lengthFormat);
			deltaZTextField.setValue(0.);
		}
		return deltaZTextField;
	}

	/**
	 * This method initializes rotationZTextField
	 *
	 * @return ValueField
	 */
	private ValueField getRotationZTextField()
	{
		if (rotationZTextField == null) {
			rotationZTextField = new ValueField(this.angleFormat);
			rotationZTextField.setValue(0.);
		}
		return rotationZTextField;
	}

	/**
	 * This method initializes deltaRotationZTextField
	 *
	 * @return ValueField
	 */
	private ValueField getDeltaRotationZTextField()
	{
		if (deltaRotationZTextField == null) {
			deltaRotationZTextField = new ValueField(this.angleFormat);
			deltaRotationZTextField.setValue(0.);
		}
		return deltaRotationZTextField;
	}

	/**
	 * This method initializes tiltTextField
	 *
	 * @return ValueField
	 */
	private ValueField getTiltTextField()
	{
		if (tiltTextField == null) {
			tiltTextField = new ValueField(this.angleFormat);
			tiltTextField.setValue(0.);
		}
		return tiltTextField;
	}

	/**
	 * This method initializes deltaTiltTextField
	 *
	 * @return ValueField
	 */
	private ValueField getDeltaTiltTextField()
	{
		if (deltaTiltTextField == null) {
			deltaTiltTextField = new ValueField(this.angleFormat);
			deltaTiltTextField.setValue(0.);
		}
		return deltaTiltTextField;
	}

	/**
	 * Returns pickOriginPointButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPickOriginPointButton()
	{
		return pickOriginPointButton;
	}

	/**
	 * Returns pickDimension
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDimensionButton()
	{
		return pickDimension;
	}

	/**
	 * Returns pickPivotButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPickPivotButton()
	{
		return pickPivotButton;
	}

	/**
	 * Returns pickAxisButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPickAxisButton()
	{
		return pickAxisButton;
	}

	/**
	 * Returns pickSegmentsButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPickSegmentsButton()
	{
		return pickSegmentsButton;
	}

	private class ScaleValueDocumentListener
			extends ValueDocumentListener
	{
		private ScaleValueDocumentListener(final ValueField absoluteField, final ValueField relativeField)
		{
			super(absoluteField, relativeField);
		}

		@Override
		protected void update(final DocumentEvent e)
		{
			if (!stopEvents) {
				// Negative input is clamped to 0, and a null baseline counts as 0.
				final double absValue = Math.max(0, absoluteField.getDoubleValue());
				final double relValue = Math.max(0, relativeField.getDoubleValue());
				final double originalValue = absoluteField.getOriginalValue() == null
						? 0
						: absoluteField.getOriginalValue();

				// A change in the absolute field gives factor = absolute / baseline, e.g. 200 /
				// 100 = 2.0. A baseline of 0 gives 0 rather than a division by zero.
				if (e.getDocument() == absoluteField.getDocument()) {
					final double change = originalValue > 0 ? absValue / originalValue
							: 0;
					if (Math.abs(change - relValue) > 1E-6) {
						stopEvents = true;
						relativeField.setValue(change);
					}
				} else if (e.getDocument() == relativeField.getDocument()) {
					final double originalAbs = originalValue;
					final double newAbs = originalAbs * relValue;
					if (Math.abs(newAbs - absValue) > 1E-6) {
						// The flag is raised before the programmatic set, so the document event
						// that set causes is swallowed by the else branch below instead of echoing
						// back.
						stopEvents = true;
						absoluteField.setValue(newAbs);
					}
				}
			} else {
				stopEvents = false;
			}
		}
	}

	/**
	 * Keeps an absolute field and its relative partner consistent additively: relative = absolute
	 * − baseline. A null baseline makes the two fields equal.
	 */
	private class ValueDocumentListener
			implements DocumentListener
	{

		protected final ValueField absoluteField;

		protected final ValueField relativeField;

		/**
		 * True only between a programmatic setValue and the next insert or changed event. This
		 * assumes such a set ends in exactly one of those events, since removeUpdate never reaches
		 * update and so never clears the flag.
		 */
		protected boolean stopEvents = false;

		protected ValueDocumentListener(final ValueField absoluteField, final ValueField relativeField)
		{
			this.absoluteField = absoluteField;
			this.relativeField = relativeField;
			this.absoluteField.getDocument().addDocumentListener(this);
			this.relativeField.getDocument().addDocumentListener(this);
		}

		protected void update(final DocumentEvent e)
		{
			if (!stopEvents) {
				final double absValue = absoluteField.getDoubleValue();
				final double relValue = relativeField.getDoubleValue();

				if (e.getDocument() == absoluteField.getDocument()) {
					// Example: baseline X 1000, user types 1250, delta becomes 250.
					final double change = absoluteField.getOriginalValue() == null ? absValue
							: absValue - absoluteField.getOriginalValue();
					// The 1E-6 tolerance means a field is written only when it really differs,
					// which stops rounding from formatted text starting a ping-pong between the
					// two fields.
					if (Math.abs(change - relValue) > 1E-6) {
						stopEvents = true;
						relativeField.setValue(change);
					}
				} else if (e.getDocument() == relativeField.getDocument()) {
					// Example: baseline 1000, user types delta −50, absolute becomes 950.
					final double newAbs = absoluteField.getOriginalValue() == null ? relValue
							: absoluteField.getOriginalValue() + relValue;
					if (Math.abs(newAbs - absValue) > 1E-6) {
						stopEvents = true;
						absoluteField.setValue(newAbs);
					}
				}
			} else {
				stopEvents = false;
			}
		}

		public void changedUpdate(final DocumentEvent e)
		{
			update(e);
		}

		public void insertUpdate(final DocumentEvent e)
		{
			update(e);
		}

		/**
		 * Deletions alone never sync the pair. Replacing text fires a remove and then an insert,
		 * and the insert does the sync, so clearing a field leaves its partner unchanged.
		 */
		public void removeUpdate(final DocumentEvent e)
		{
			// Not caught
		}
	}

	/**
	 * Button action that starts an interactive dimension pick in the 3D view and reacts to the
	 * finished dimensions while it is the active pick option.
	 */
	private final class PickAction extends AbstractSafAction
			implements PlugInStateChangedListener
	{
		private static final long serialVersionUID = 1L;

		private final PickOption pickOption;

		private Dimension firstDimension = null;

		private PickAction(final PickOption pickOption)
		{
			super("DrawingDialog.AlignmentPanel." + pickOption,
					SelectionPlugin.getInstance().getResources(),
					1);
			this.pickOption = pickOption;
			setEnabled(true);
		}

		@Override
		public void performAction(final ActionEvent e)
		{
			// Order matters: the option is made active, old temporary dimension visualisations are
			// removed, the view's own dimension tool is started with the same event, and this
			// action is registered for plugin events. firstDimension is cleared so a segment pick
			// always begins with its first segment.
			activePickOption = this.pickOption;
			final Java3dPlugin plugin = Java3dPlugin.getInstance();
			plugin.getSceneModel().removeTemporaryVisualizationWithPattern("Dimension*");
			plugin.getThreeDView().getThreeDViewToolbar().getDimensionAction().actionPerformed(e);
			plugin.addPlugInStateChangedListener(this);
			firstDimension = null;
		}

		/**
		 * Only DimensionDone events whose source is a List are used, and the newest dimension is
		 * taken as the last element. An empty list makes get(-1) throw.
		 */
		private Dimension getDimension(final Java3dPluginStateChangedEvent event)
		{
			Object eventObject = event.getSource();
			if (event.getType() == Java3dPluginStateChangedEvent.Type.DimensionDone
					&& eventObject instanceof List) {
				List<?> dimensions = (List<?>) eventObject;
				Object last = dimensions.get(dimensions.size() - 1);
				if (last instanceof Dimension) {
					final Dimension dimension = (Dimension) last;
					return dimension;
				}
			}
			return null;
		}

		/**
		 * Projects the dimension onto the XY plane and normalises it. For example, start (0,0,0)
		 * and end (3,4,7) give (0.6,0.8,0). The result is null when that projection has zero
		 * length, such as for a purely vertical dimension.
		 */
		private Vector3d getUnitVector2d(Dimension dimension)
		{
			Vector3d v = new Vector3d();
			v.sub(dimension.getEnd(), dimension.getStart());
			v.z = 0;
			final double length = v.length();
			if (length > 0) {
				v.scale(1d / length);
				return v;
			}
			return null;
		}

		private void processJava3dEvent(final Java3dPluginStateChangedEvent event)
		{
			final Dimension dimension = getDimension(event);
			if (dimension != null) {
				switch (pickOption) {
					case PickDimension:
						// The measured vector goes into the relative fields only; the pair
						// listeners then move X/Y/Z to baseline plus delta.
						getDeltaXTextField().setValue(dimension.getEnd().x - dimension.getStart().x);
						getDeltaYTextField().setValue(dimension.getEnd().y - dimension.getStart().y);
						getDeltaZTextField().setValue(dimension.getEnd().z - dimension.getStart().z);
						break;
					case PickSegments:
						// Segment picking takes two dimensions. The first marks a segment on the
						// drawing and is kept; the second marks where that segment should end up.
						if (firstDimension == null) {
							firstDimension = dimension;
						} else {
							final DrawingAlignmentData data = getOriginalData();
							if (data == null) {
								firstDimension = null;
								return;
							}
							// The inverted current transform maps the first segment's start into
							// drawing-local coordinates. This is the drawing point that has to
							// land on the target start after rescaling and rotating.
							TransformationMatrix transform = PdfUtils.createTransform(data);
							transform.invert();

							Point3d localPoint = new Point3d(firstDimension.getStart());
							transform.transform(localPoint);

							final double distance = dimension.getDistance();
							final double firstDistance = firstDimension.getDistance();
							// The scale grows by the length ratio. For example, 2 to 4 gives a
							// factor of 2, so 1:100 becomes 1:200. Zero-length segments leave the
							// scale unchanged.
							if (distance > 0 && firstDistance > 0) {
								final double scaleDelta = distance / firstDistance;
								final double newScale = data.getScale() * scaleDelta;
								getScaleTextField().setValue(newScale);
								// data is updated together with the field so that the transform
								// rebuilt below already includes the new scale.
								data.setScale(newScale);
							}

							Vector3d firstUnitVector = getUnitVector2d(firstDimension);
							Vector3d unitVector = getUnitVector2d(dimension);
							if (firstUnitVector != null && unitVector != null) {
								// Each segment's direction angle comes from atan2 of its unit
								// vector. The rotation grows by their difference as
								// GeomUtils2D.getAngleDiff computes it, e.g. segments along +X and
								// +Y give angles 0 and π/2.
								final double angle1 = Math.atan2(firstUnitVector.y, firstUnitVector.x);
								final double angle2 = Math.atan2(unitVector.y, unitVector.x);
								final double angleDelta = GeomUtils2D.getAngleDiff(angle2, angle1);
								final double newRotation = data.getRotation() + angleDelta;
								getRotationZTextField().setValue(newRotation);
								data.setRotation(newRotation);
							}

							// With the new scale and rotation applied, the local point is mapped
							// back to global space. The translation delta is the target start
							// minus where that point now lands, and it is written to the relative
							// fields so the listeners shift X/Y/Z.
							transform = PdfUtils.createTransform(data);
							Point3d globalPoint = new Point3d(localPoint);
							transform.transform(globalPoint);

							Vector3d translation = new Vector3d();
							translation.sub(dimension.getStart(), globalPoint);
							getDeltaXTextField().setValue(translation.x);
							getDeltaYTextField().setValue(translation.y);
							getDeltaZTextField().setValue(translation.z);

							// Cleared so that the next pair of dimensions starts a new segment
							// match.
							firstDimension = null;
						}
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void plugInChanged(final PluginStateChangedEvent changeEvent)
		{
			// Events are handled only while this action's option is active, only when they come
			// from the Java3d plugin, and only while the panel is visible.
			if (activePickOption == this.pickOption
					&& changeEvent instanceof Java3dPluginStateChangedEvent
					&& DrawingAlignmentPanel.this.isVisible()) {
				processJava3dEvent((Java3dPluginStateChangedEvent) changeEvent);
			}
		}
	}
}
