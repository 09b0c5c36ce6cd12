/*
 * Builds the settings view for the horizontal-components-guarded rule as a two-column
 * GridBagLayout. Three filter sections are stacked across both columns, and below them two
 * sections of length measures sit beside a picture. Each section is built lazily by a getter that
 * caches its panel in a field, and the constructor calls each getter once, in row order. Every
 * widget comes from the rule's control parameters, looked up by Parameters enum names. setEditable
 * and cancelParameterValues first call the superclass and then forward to the same nine parameter
 * panels.
 */
package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.constraints.construction.horizontalcomponentsguarded.HorizontalComponentsGuardedRule.Parameters;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.FilterTablePanel;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The grid has five rows: rows 0 to 2 hold the filter sections, and rows 3 and 4 hold the two
 * dimension sections in column 0, with the picture spanning both rows in column 1.
 */
public class HorizontalComponentsGuardedRuleSettingsPanel
    extends DefaultConstraintSettingsPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Each section panel stays null until its getter first builds it, and later calls return the
     * cached instance.
     */
    private JPanel platformComponentsToCheckPanel = null;
    private JPanel barrierComponentsToCheckPanel = null;
    private JPanel landingComponentsToCheckPanel = null;
    private JPanel barrierDimensionsAllowedPanel = null;
    private JPanel landingDimensionsAllowedPanel = null;
    private JPanel imagePanel = null;

    private HorizontalComponentsGuardedRule rule;

    public HorizontalComponentsGuardedRuleSettingsPanel(
        HorizontalComponentsGuardedRule rule,
        RuleLogic ruleLogic)
    {
        super(rule, true);

        // Must be assigned before the getters below run, because every getter reads rule for
        // parameters, icons or titles.
        this.rule = rule;
        // Starts at column 0, row 0, spanning both columns, with weightx 1.0 and BOTH fill so the
        // filter sections take the full width.
        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            2,
            1,
            1.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(0, 5, 5, 5),
            0,
            0);
        setLayout(new GridBagLayout());
        // GridBagLayout stores its own copy of the constraints on each add, so the later changes
        // to gbc and its insets affect only components added after them.
        add(getPlatformComponentsToCheckPanel(), gbc);
        gbc.gridy++;
        add(getBarrierComponentsToCheckPanel(), gbc);
        gbc.gridy++;
        add(getLandingComponentsToCheckPanel(), gbc);
        gbc.gridy++;
        // From row 3 on, sections take only column 0, which frees column 1 for the picture; the
        // zero right inset butts each section against that column.
        gbc.gridwidth = 1;
        gbc.weighty = 0.0;
        gbc.insets.right = 0;
        add(getBarrierDimensionsAllowedPanel(), gbc);
        gbc.gridy++;
        add(getLandingDimensionAllowedPanel(), gbc);
        // Goes back to row 3, moves to column 1 and sets gridheight to 2, so the picture spans
        // rows 3 and 4 beside both dimension sections.
        gbc.gridy = 3;
        gbc.gridx++;
        // The bottom inset set to 0 here is replaced by 5 two lines later, so the picture ends up
        // with top 0 and bottom 5; weightx 0 gives column 1 no spare width.
        gbc.insets.bottom = 0;
        gbc.insets.top = 0;
        gbc.weightx = 0.0;
        gbc.gridheight = 2;
        gbc.insets.bottom = 5;
        add(getImagePanel(), gbc);
    }

    private JPanel getImagePanel()
    {
        // Builds the panel only on first use and reuses it after that.
        if (imagePanel == null) {
            imagePanel = new JPanel(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 0, 5),
                0,
                0);

            JLabel label = new JLabel();
            // The picture is loaded through the rule by resource name and placed top-left, with no
            // fill, so it keeps its own size.
            Icon mainLabelIcon = rule.getIcon("mainImage.png");
            label.setIcon(mainLabelIcon);
            imagePanel.add(label, gbc);
        }
        return imagePanel;
    }

    private JPanel getLandingDimensionAllowedPanel()
    {
        if (landingDimensionsAllowedPanel == null) {
            landingDimensionsAllowedPanel = new JPanel(new GridBagLayout());
            landingDimensionsAllowedPanel.setBorder(
                BorderFactory.createTitledBorder(rule.getString("LandingDimensionsAllowedPanel.TITLE")));

            // Each cast throws ClassCastException if the parameter registered under that name is
            // not a LengthMeasureParameter.
            LengthMeasureParameter lmpMaxGapBetweenHorizontalComponents =
                (LengthMeasureParameter) rule.getControlParameter(
                    Parameters.lmpMaxGapBetweenHorizontalComponents.name());
            LengthMeasureParameter lmpMaximumFallingHeight =
                (LengthMeasureParameter) rule.getControlParameter(
                    Parameters.lmpMaximumFallingHeight.name());
            LengthMeasureParameter lmpHorizontalTolerance =
                (LengthMeasureParameter) rule.getControlParameter(
                    Parameters.lmpHorizontalTolerance.name());

            Icon dMaxIcon = rule.getIcon("Dmax_image.png");
            Icon fMaxIcon = rule.getIcon("Fmax_Image.png");
            Icon wMin_Icon = rule.getIcon("Wmin_Image.png");

            JLabel Dmax_ImageLabel = new JLabel(dMaxIcon);
            JLabel Fmax_imageLabel = new JLabel(fMaxIcon);
            JLabel Wmin_ImageLabel = new JLabel(wMin_Icon);

            // Rows follow the argument order: the gap between horizontal components with the Dmax
            // picture, then the maximum falling height with Fmax, then the horizontal tolerance
            // with Wmin.
            createDimensionsAllowedPanel(
                landingDimensionsAllowedPanel,
                lmpMaxGapBetweenHorizontalComponents,
                lmpMaximumFallingHeight,
                lmpHorizontalTolerance,
                Dmax_ImageLabel,
                Fmax_imageLabel,
                Wmin_ImageLabel);
        }
        return landingDimensionsAllowedPanel;
    }

    private JPanel getBarrierDimensionsAllowedPanel()
    {
        if (barrierDimensionsAllowedPanel == null) {
            barrierDimensionsAllowedPanel = new JPanel(new GridBagLayout());
            barrierDimensionsAllowedPanel.setBorder(BorderFactory.createTitledBorder(rule.getString(
                "BarrierDimensionsAllowedPanel.TITLE")));

            // These three parameters fill the rows in order, paired by position with the Hmin,
            // Gmax and Bmax pictures built below.
            LengthMeasureParameter lmpMinimumHeightOfVerticalComponents =
                (LengthMeasureParameter) rule.getControlParameter(
                    Parameters.lmpMinimumHeightOfVerticalComponents.name());
            LengthMeasureParameter lmpMaxGapBetweenVerticalComponents =
                (LengthMeasureParameter) rule.getControlParameter(
                    Parameters.lmpMaxGapBetweenVerticalComponents.name());
            LengthMeasureParameter lmpMaxGapBetweenHorizontalAndVerticalComponents =
                (LengthMeasureParameter) rule.getControlParameter(
                    Parameters.lmpMaxGapBetweenHorizontalAndVerticalComponents.name());

            Icon hMin_Icon = rule.getIcon("Hmin_Image.png");
            Icon gMax_Icon = rule.getIcon("Gmax_image.png");
            Icon bMax_Icon = rule.getIcon("Bmax_Image.png");

            JLabel hMinImageLabel = new JLabel(hMin_Icon);
            JLabel gMaxImageLabel = new JLabel(gMax_Icon);
            JLabel bMax_ImageLabel = new JLabel(bMax_Icon);

            createDimensionsAllowedPanel(
                barrierDimensionsAllowedPanel,
                lmpMinimumHeightOfVerticalComponents,
                lmpMaxGapBetweenVerticalComponents,
                lmpMaxGapBetweenHorizontalAndVerticalComponents,
                hMinImageLabel,
                gMaxImageLabel,
                bMax_ImageLabel);
        }
        return barrierDimensionsAllowedPanel;
    }

    /**
     * Fills the given GridBagLayout panel with a three-by-three grid in which each row holds a
     * parameter's name, its picture and its value field. Column 0 has weightx 1.0 so most spare
     * width goes to the names, while column 2 has weight 0.1 and horizontal fill so the value
     * field also stretches.
     */
    private void createDimensionsAllowedPanel(
        JPanel panel,
        LengthMeasureParameter firstLengthMeasureParameter,
        LengthMeasureParameter secondLengthMeasureParameter,
        LengthMeasureParameter thirdLengthMeasureParameter,
        JLabel firstIconContainer,
        JLabel secondIconContainer,
        JLabel thirdIconContainer)
    {
        GridBagConstraints left = new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets(5, 5, 0, 0),
            0,
            0);

        GridBagConstraints center = new GridBagConstraints(
            1,
            0,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(5, 5, 0, 5),
            0,
            0);

        GridBagConstraints right = new GridBagConstraints(
            2,
            0,
            1,
            1,
            0.1,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 0, 5),
            0,
            0);

        panel.add(firstLengthMeasureParameter.getSettingParameterPanel().getNameComponent(), left);
        panel.add(firstIconContainer, center);
        panel.add(firstLengthMeasureParameter.getSettingParameterPanel().getValueComponent(), right);

        // Moves to the next row; center and right copy left's gridy so all three cells land in the
        // same row.
        left.gridy++;

        panel.add(secondLengthMeasureParameter.getSettingParameterPanel().getNameComponent(), left);
        center.gridy = left.gridy;
        panel.add(secondIconContainer, center);
        right.gridy = left.gridy;
        Component valueComponent = secondLengthMeasureParameter.getSettingParameterPanel().getValueComponent();
        // Only the second value field gets a minimum width of 400 while keeping its own minimum
        // height; because a column is as wide as its widest cell, this floor widens the whole
        // value column.
        valueComponent.setMinimumSize(new Dimension(400, valueComponent.getMinimumSize().height));
        panel.add(valueComponent, right);

        left.gridy++;

        panel.add(thirdLengthMeasureParameter.getSettingParameterPanel().getNameComponent(), left);
        center.gridy = left.gridy;
        panel.add(thirdIconContainer, center);
        right.gridy = left.gridy;
        // Only the last row gets a 5-pixel bottom margin, which closes the section; the earlier
        // rows were already added with 0.
        right.insets.bottom = 5;
        panel.add(thirdLengthMeasureParameter.getSettingParameterPanel().getValueComponent(), right);
    }

    /**
     * This section is backed by the filter for horizontal components to land on.
     */
    private JPanel getLandingComponentsToCheckPanel()
    {
        if (landingComponentsToCheckPanel == null) {
            landingComponentsToCheckPanel = new JPanel(new GridBagLayout());

            FilterParameter fpHorizontalComponentsToLandOn =
                (FilterParameter) rule.getControlParameter(
                    Parameters.fpHorizontalComponentsToLandOnFilterParameter.name());

            Icon landingComponentsToCheck = rule.getIcon("landingComponentsToCheck.png");

            createImageAndFilterParameter(landingComponentsToCheckPanel, landingComponentsToCheck, fpHorizontalComponentsToLandOn);
        }
        return landingComponentsToCheckPanel;
    }

    /**
     * This section is backed by the vertical components filter.
     */
    private JPanel getBarrierComponentsToCheckPanel()
    {
        if (barrierComponentsToCheckPanel == null) {
            barrierComponentsToCheckPanel = new JPanel(new GridBagLayout());

            FilterParameter fpVerticalComponents =
                (FilterParameter) rule.getControlParameter(
                    Parameters.fpVerticalComponentsFilterParameter.name());

            Icon barrierComponentToCheck = rule.getIcon("barrierComponentToCheck.png");

            createImageAndFilterParameter(barrierComponentsToCheckPanel, barrierComponentToCheck, fpVerticalComponents);
        }
        return barrierComponentsToCheckPanel;
    }

    /**
     * Turns the panel into a titled section, with the filter table on the left taking all spare
     * width and the icon on the right. The border carries the parameter's name, and the separate
     * name component is hidden so the name is not shown twice.
     */
    private void createImageAndFilterParameter(
        JPanel panel,
        Icon icon,
        FilterParameter fp)
    {
        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(0, 5, 5, 5),
            0,
            0);

        panel.setBorder(BorderFactory.createTitledBorder(fp.getName()));
        gbc.weightx = 1.0;
        fp.getSettingParameterPanel().setShowNameComponent(false);
        // The value component fills column 0 with weightx 1.0; the icon's column then gets weight
        // 0, so it never grows.
        panel.add(fp.getSettingParameterPanel().getValueComponent(), gbc);
        gbc.gridx++;
        gbc.weightx = 0.0;

        // Requires the parameter's value component to be a FilterTablePanel, or the cast throws
        // ClassCastException; the table is read only to size the picture.
        FilterTablePanel ftp = (FilterTablePanel) fp.getSettingParameterPanel().getValueComponent();
        SafTable filterTable = ftp.getFilterTable();

        JLabel labelImageContainer = new JLabel();
        gbc.fill = GridBagConstraints.NONE;
        // The picture neither stretches nor fills, and it sits 35 pixels below the top of the row.
        gbc.insets.top = 35;
        labelImageContainer.setBackground(Color.WHITE);
        labelImageContainer.setOpaque(true);
        labelImageContainer.setIcon(icon);
        // Icon must be non-null because its width is read here; the height is whatever the table
        // reports when the section is built.
        labelImageContainer.setSize(icon.getIconWidth(), filterTable.getHeight());
        labelImageContainer.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        panel.add(labelImageContainer, gbc);
    }

    /**
     * The platform section is backed by fpHorizontalComponentsFilterParameter.
     */
    private JPanel getPlatformComponentsToCheckPanel()
    {
        if (platformComponentsToCheckPanel == null) {
            platformComponentsToCheckPanel = new JPanel(new GridBagLayout());

            FilterParameter fpPlatformComponentsToCheck =
                (FilterParameter) rule.getControlParameter(
                    Parameters.fpHorizontalComponentsFilterParameter.name());

            Icon platformComponentToCheckIcon = rule.getIcon("platformComponentToCheck.png");

            createImageAndFilterParameter(platformComponentsToCheckPanel, platformComponentToCheckIcon, fpPlatformComponentsToCheck);
        }
        return platformComponentsToCheckPanel;
    }

    /**
     * After the superclass, enables or disables each of the nine parameter panels this view lays
     * out. A parameter added to the layout needs a matching line here and in
     * cancelParameterValues.
     */
    @Override
    public void setEditable(boolean editable)
    {
        super.setEditable(editable);
        rule.getControlParameter(Parameters.fpHorizontalComponentsFilterParameter.name()).getSettingParameterPanel()
            .setEnabled(editable);
        rule.getControlParameter(Parameters.fpVerticalComponentsFilterParameter.name()).getSettingParameterPanel()
            .setEnabled(editable);
        rule.getControlParameter(Parameters.fpHorizontalComponentsToLandOnFilterParameter.name())
            .getSettingParameterPanel()
            .setEnabled(editable);
        rule.getControlParameter(Parameters.lmpMinimumHeightOfVerticalComponents.name()).getSettingParameterPanel()
            .setEnabled(editable);
        rule.getControlParameter(Parameters.lmpMaxGapBetweenVerticalComponents.name()).getSettingParameterPanel()
            .setEnabled(editable);
        rule.getControlParameter(Parameters.lmpMaxGapBetweenHorizontalAndVerticalComponents.name())
            .getSettingParameterPanel()
            .setEnabled(editable);
        rule.getControlParameter(Parameters.lmpMaxGapBetweenHorizontalComponents.name()).getSettingParameterPanel()
            .setEnabled(editable);
        rule.getControlParameter(Parameters.lmpMaximumFallingHeight.name()).getSettingParameterPanel()
            .setEnabled(editable);
        rule.getControlParameter(Parameters.lmpHorizontalTolerance.name()).getSettingParameterPanel()
            .setEnabled(editable);
    }

    /**
     * After the superclass, calls cancel on the same nine setting panels that setEditable toggles,
     * in the same order.
     */
    @Override
    public void cancelParameterValues()
    {
        super.cancelParameterValues();
        rule.getControlParameter(Parameters.fpHorizontalComponentsFilterParameter.name()).getSettingParameterPanel()
            .cancel();
        rule.getControlParameter(Parameters.fpVerticalComponentsFilterParameter.name()).getSettingParameterPanel()
            .cancel();
        rule.getControlParameter(Parameters.fpHorizontalComponentsToLandOnFilterParameter.name())
            .getSettingParameterPanel()
            .cancel();
        rule.getControlParameter(Parameters.lmpMinimumHeightOfVerticalComponents.name()).getSettingParameterPanel()
            .cancel();
        rule.getControlParameter(Parameters.lmpMaxGapBetweenVerticalComponents.name()).getSettingParameterPanel()
            .cancel();
        rule.getControlParameter(Parameters.lmpMaxGapBetweenHorizontalAndVerticalComponents.name())
            .getSettingParameterPanel()
            .cancel();
        rule.getControlParameter(Parameters.lmpMaxGapBetweenHorizontalComponents.name()).getSettingParameterPanel()
            .cancel();
        rule.getControlParameter(Parameters.lmpMaximumFallingHeight.name()).getSettingParameterPanel().cancel();
        rule.getControlParameter(Parameters.lmpHorizontalTolerance.name()).getSettingParameterPanel().cancel();

    }

    /**
     * Adds no handling of its own; every change event goes straight to the superclass.
     */
    @Override
    public void parameterChanged(ParameterChangedEvent e)
    {
        super.parameterChanged(e);
    }
}
