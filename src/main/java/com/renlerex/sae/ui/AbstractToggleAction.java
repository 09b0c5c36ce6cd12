package com.renlerex.sae.ui;

import com.renlerex.saf.core.AbstractSafAction;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class implementing functionality of the action as state full toggle: when once
 * performed, stays selected, until performed again . Selected and not selected state have own
 * optional icons and tooltips.
 */
public abstract class AbstractToggleAction extends AbstractSafAction implements ItemListener
{
    private static final Logger LOG = LoggerFactory.getLogger(AbstractToggleAction.class);
    private static final long serialVersionUID = 1L;

    public static final String ICON_DISABLED = "ICON_DISABLED";

    public static final String SMALL_ICON_DISABLED = "SMALL_ICON_DISABLED";

    public static final String SHORT_DESCRIPTION_DISABLED = "SHORT_DESCRIPTION_DISABLED";

    public static final String SHORT_NAME_DISABLED = "SHORT_NAME_DISABLED";

    /**
     * Button model storing the selected state
     */
    private final ButtonModel buttonModel;

    /**
     * Alternative icon to show when "enabled"
     */
    protected Icon enableIcon;

    /**
     * Alternative icon to show when "disabled"
     */
    protected Icon disableIcon;

    /**
     * Short description to show when "enabled"
     */
    protected final String enableTooltip;

    /**
     * Short description to show when "disabled"
     */
    protected final String disableTooltip;

    /**
     * Short name to show when "disabled" (menu item and button)
     */
    protected String disabledName;

    /**
     * Short name to show when "enabled" (menu item and button)
     */
    protected String enabledName;

    /**
     * Listening on the model means every selection change, from a button or from setSelected,
     * updates icons and tooltips and calls buttonSelectedStateChanged.
     */
    public AbstractToggleAction(ButtonModel buttonModel, Icon enableIcon, Icon disableIcon,
        String enableTooltip, String disableTooltip, int bits)
    {
        // Name and icons come from the arguments, not from a resource bundle.
        super(null, null, null, bits);
        this.buttonModel = buttonModel;
        this.buttonModel.addItemListener(this);

        this.enableIcon = enableIcon;
        this.disableIcon = disableIcon;
        this.enableTooltip = enableTooltip;
        this.disableTooltip = disableTooltip;

        // Applies the model's current state, so a model that is already selected shows the enabled
        // variants at once.
        setIconsAndTooltips(isSelected());
    }

    /**
     * Create action with the button model being default toggle button model and with the name's
     * from the given resource bundle
     * 
     * @param stringName
     *            action's name string (URL string or resource key or action name constant)
     * @param res
     *            the used resource
     * @param bits
     *            action type's bits
     */
    public AbstractToggleAction(String stringName, ResourceBundle res, int bits)
    {
        super(stringName, res, bits);
        buttonModel = new JToggleButton.ToggleButtonModel();
        buttonModel.addItemListener(this);

        enableTooltip = (String) getValue(SHORT_DESCRIPTION);
        // Keys are built from stringName, e.g. "Foo" gives "Foo.SHORT_DESCRIPTION_DISABLED". A
        // missing disabled entry falls back to the enabled one.
        String disabledTooltip = tryGetString(res, stringName + "." + SHORT_DESCRIPTION_DISABLED);
        String disableName = tryGetString(res, stringName + "." + SHORT_NAME_DISABLED);

        disableTooltip = (disabledTooltip != null) ? disabledTooltip : enableTooltip;
        // When no SHORT_NAME entry exists, enabledName stays null and setIconsAndTooltips leaves
        // NAME untouched.
        enabledName = tryGetString(res, stringName + ".SHORT_NAME");
        disabledName = (disableName != null) ? disableName : enabledName;
        // This constructor always uses the small icon set.
        setIcons(stringName, res, false);
    }

    /**
     * Same as the bundle constructor above, but with bits 0 and a choice between large and small
     * icons.
     */
    public AbstractToggleAction(String stringName, ResourceBundle res, boolean large)
    {
        super(stringName, res, 0);
        buttonModel = new JToggleButton.ToggleButtonModel();
        buttonModel.addItemListener(this);

        enableTooltip = (String) getValue(SHORT_DESCRIPTION);
        String disabledTooltip = tryGetString(res, stringName + "." + SHORT_DESCRIPTION_DISABLED);
        String disableName = tryGetString(res, stringName + "." + SHORT_NAME_DISABLED);

        disableTooltip = (disabledTooltip != null) ? disabledTooltip : enableTooltip;
        enabledName = tryGetString(res, stringName + ".SHORT_NAME");
        disabledName = (disableName != null) ? disableName : enabledName;
        setIcons(stringName, res, large);
    }

    public AbstractToggleAction(ButtonModel buttonModel, Icon enableIcon, Icon disableIcon,
        String enableTooltip, String disableTooltip)
    {
        this(buttonModel, enableIcon, disableIcon, enableTooltip, disableTooltip, 0);
    }

    public AbstractToggleAction(Icon enableIcon, Icon disableIcon, String enableTooltip,
        String disableTooltip)
    {
        this(new JToggleButton.ToggleButtonModel(), enableIcon, disableIcon, enableTooltip,
            disableTooltip, 0);
    }

    public AbstractToggleAction(ButtonModel buttonModel, Icon icon, String enableTooltip,
        String disableTooltip)
    {
        // One icon serves both states, so only the tooltip changes with selection.
        this(buttonModel, icon, icon, enableTooltip, disableTooltip, 0);
    }

    public AbstractToggleAction(Icon icon, String enableTooltip, String disableTooltip)
    {
        this(new JToggleButton.ToggleButtonModel(), icon, icon, enableTooltip, disableTooltip, 0);
    }

    public AbstractToggleAction(Icon icon, String enableTooltip, String disableTooltip, int bits)
    {
        this(new JToggleButton.ToggleButtonModel(), icon, icon, enableTooltip, disableTooltip, bits);
    }

    public AbstractToggleAction(Icon icon, String tooltip)
    {
        this(new JToggleButton.ToggleButtonModel(), icon, icon, tooltip, tooltip, 0);
    }

    /**
     * The enabled icon is the action's current large or small icon. The disabled icon path is read
     * from the bundle and resolved with getClass(), so relative paths are looked up against the
     * concrete subclass.
     */
    private void setIcons(String stringName, ResourceBundle res, boolean large)
    {
        enableIcon = large ? getLargeIcon() : getSmallIcon();
        Icon icon = null;
        String disableIconString = tryGetString(res, stringName + "."
            + (large ? ICON_DISABLED : SMALL_ICON_DISABLED));
        if (disableIconString != null) {
            URL url = getClass().getResource(disableIconString);
            if (url != null) {
                try {
                    icon = new ImageIcon(url);
                } catch (Exception e) {
                    LOG.error("Error setting the icon", e);
                } catch (Error e) {
                    LOG.error("Error setting the icon", e);
                }
            }
        }
        disableIcon = (icon != null) ? icon : enableIcon;

        setIconsAndTooltips(isSelected());
    }

    @Override
    public void performAction(ActionEvent ae)
    {
        // Nothing to do here, subclasses override this method
    }

    public void setSelected(boolean selected)
    {
        buttonModel.setSelected(selected);
    }

    public boolean isSelected()
    {
        return buttonModel.isSelected();
    }

    /**
     * Selected maps to the enable* values, not selected to the disable* values. Only SMALL_ICON is
     * updated, even when large icons were chosen.
     */
    protected void setIconsAndTooltips(boolean selected)
    {
        putValue(SHORT_DESCRIPTION, selected ? enableTooltip : disableTooltip);
        putValue(SMALL_ICON, selected ? enableIcon : disableIcon);
        if (enabledName != null) {
            putValue(Action.NAME, selected ? enabledName : disabledName);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // State is read from the model, not from the event, so the UI matches the model at
        // handling time.
        boolean isSelected = isSelected();
        setIconsAndTooltips(isSelected);
        buttonSelectedStateChanged(isSelected);
    }

    /**
     * Implements actions selected state changed. <br>
     * Called in {@link java.awt.event.ItemListener#itemStateChanged(ItemEvent)} after icons and
     * tooltips have been adjusted for new selected state.
     * 
     * @param isSelected
     *            new selected state
     */
    public abstract void buttonSelectedStateChanged(boolean isSelected);

    public ButtonModel getButtonModel()
    {
        return buttonModel;
    }

    public Icon getEnableIcon()
    {
        return enableIcon;
    }

    public Icon getDisableIcon()
    {
        return disableIcon;
    }
}
