/*
 * Singleton plug-in that keeps the persisted unit, decimal, fraction, percent, angle and date/time
 * settings, builds shared length, area, volume and angle format objects from their loaded values,
 * and pushes each committed change into the matching format. Per-thread DecimalFormat,
 * PercentFormat and AngleFormat instances are cached in maps keyed by Thread and guarded by the
 * instance lock, and percent and angle decimal changes are applied to every cached instance.
 * Default units depend on the default locale. getValue uses a property reference's quantity type
 * to pick a format and rounds numbers to the precision they would be displayed with.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.settings.EnumSetting;
import com.renlerex.saf.core.settings.PreferencesSettings;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingChangeListener;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.Settings;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.unitsettingplugin.ui.LengthUnitSettingPanel;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * This Plug-In provides formatting service based on given type.
 */
public final class UnitSettingPlugin extends DefaultPlugIn implements
        SettingChangeListener
{

    private static final String SETTINGS_PREFIX = "Settings.";

    /**
     * Created lazily by getInstance; that method is synchronized, so concurrent first calls still
     * produce one instance.
     */
    private static UnitSettingPlugin plugin = null;


    /** Returns the instance of the only plug-in instance in the application. */
    public static synchronized UnitSettingPlugin getInstance()
    {
        if (plugin == null)
            plugin = new UnitSettingPlugin();

        return plugin;
    }


    /**
     * True only when the default locale's country is the US and its language is not "fi": en_US
     * gives true, fi_US and en_GB give false. It is used only to choose the default units of the
     * settings below.
     */
    private final boolean usaUnits = (Locale.getDefault().getCountry()
            .equals(Locale.US.getCountry())
            && (!(Locale.getDefault().getLanguage()).equals("fi")));


    private final Settings settings = new PreferencesSettings(
            UnitSettingPlugin.class);


    /** The length type settings. */
    private final EnumSetting lengthUnit = new EnumSetting("length-unit",
            LengthUnitType.LENGTH_UNITS,
            (usaUnits ? LengthUnitType.FEET_AND_FRACTIONAL_INCHES
                    : LengthUnitType.METER_OR_MILLIMETER));
    private final EnumSetting areaUnit = new EnumSetting("area-unit",
            AreaUnitType.AREA_UNITS,
            (usaUnits ? AreaUnitType.SQUARE_FEET : AreaUnitType.SQUARE_METER));
    private final EnumSetting volumeUnit = new EnumSetting("volume-unit",
            VolumeUnitType.VOLUME_UNITS,
            (usaUnits ? VolumeUnitType.CUBIC_FEET
                    : VolumeUnitType.CUBIC_METER_OR_LITER));
    private final EnumSetting lengthUnitDecimals = new EnumSetting(
            "length-unit-decimals", DecimalType.DECIMALS,
            DecimalType.DECIMAL_2);
    private final EnumSetting lengthUnitFractions = new EnumSetting(
            "length-unit-fractions", FractionType.FRACTIONS,
            FractionType.FRACTION_16);
    private final EnumSetting areaUnitDecimals = new EnumSetting(
            "area-unit-decimals", DecimalType.DECIMALS, DecimalType.DECIMAL_2);
    private final EnumSetting volumeUnitDecimals = new EnumSetting(
            "volume-unit-decimals", DecimalType.DECIMALS, DecimalType.DECIMAL_2);
    private final EnumSetting percentDecimals = new EnumSetting(
            "percent-decimals", DecimalType.DECIMALS, DecimalType.DECIMAL_0);
    private final EnumSetting angleDecimals = new EnumSetting(
            "angle-decimals", DecimalType.DECIMALS, DecimalType.DECIMAL_0);
    private final EnumSetting dateFormats = new EnumSetting(
            "date-formats", DateFormatTypes.FORMATS, DateFormatTypes.DEFAULT);
    private final EnumSetting timeFormats = new EnumSetting(
            "time-formats", TimeFormatTypes.FORMATS, TimeFormatTypes.DEFAULT);

    /**
     * Each group is registered with settings in the constructor and is shown as its own panel by
     * getSettingsPanels.
     */
    private final SettingGroup lengthGroup = new SettingGroup("Length",
            lengthUnit, lengthUnitDecimals, lengthUnitFractions);
    private final SettingGroup areaGroup = new SettingGroup("Area", areaUnit,
            areaUnitDecimals);
    private final SettingGroup volumeGroup = new SettingGroup("Volume",
            volumeUnit, volumeUnitDecimals);
    private final SettingGroup percentGroup = new SettingGroup("Percent",
            percentDecimals);
    private final SettingGroup angleGroup = new SettingGroup("Angle",
            angleDecimals);
    private final SettingGroup dateTimeGroup = new SettingGroup(
            "DateTime", dateFormats, timeFormats);


    /**
     * Built once in the constructor from the loaded setting values. valueCommited changes these
     * objects in place rather than replacing them, so references handed out by the getters keep
     * following the settings.
     */
    private final LengthFormat lengthFormat;
    private final AreaFormat areaFormat;
    private final VolumeFormat volumeFormat;
    private final AngleFormat angleFormat;

    private final DateTimeFormat dateTimeFormat = new DateTimeFormat();

    /**
     * Lazily filled per-thread caches. Every read, insert and iteration happens under the instance
     * lock, through the synchronized getters and the synchronized blocks in valueCommited.
     */
    private final HashMap<Thread, DecimalFormat> decimalFormats = new HashMap<Thread, DecimalFormat>();

    private final HashMap<Thread, PercentFormat> percentFormats = new HashMap<Thread, PercentFormat>();

    private final HashMap<Thread, AngleFormat> angleFormats = new HashMap<Thread, AngleFormat>();


    /**
     * Groups must be added before load() so that stored values are read into the settings, and the
     * formats are built after load() so that they start from those values. Area and volume get
     * FRACTION_NONE because no fraction setting exists for them.
     */
    private UnitSettingPlugin()
    {
        settings.addSettingGroup(lengthGroup, areaGroup, volumeGroup,
                percentGroup, angleGroup, dateTimeGroup);
        settings.load();
        settings.addSettingChangeListener(this);

        lengthFormat = new LengthFormat(
                (LengthUnitType) lengthUnit.getValue(), true,
                (DecimalType) lengthUnitDecimals.getValue(),
                (FractionType) lengthUnitFractions.getValue());

        areaFormat = new AreaFormat((AreaUnitType) areaUnit.getValue(), true,
                (DecimalType) areaUnitDecimals.getValue(),
                FractionType.FRACTION_NONE);

        volumeFormat = new VolumeFormat((VolumeUnitType) volumeUnit.getValue(),
                true, (DecimalType) volumeUnitDecimals.getValue(),
                FractionType.FRACTION_NONE);

        angleFormat = new AngleFormat((DecimalType) angleDecimals.getValue());

        // A parse failure here is only printed; construction still completes.
        try {
            lengthFormat.parse("0 m");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** {@inheritDoc} */
    public void valueCommited(Setting setting)
    {
        // The committed setting is saved first and then matched by identity to its format. Date
        // and time settings fall through every branch and are only saved, because their getters
        // read the setting value on each call.
        settings.save(setting);
        if (setting == lengthUnit)
            lengthFormat.setUnitType((LengthUnitType) lengthUnit.getValue());
        else if (setting == lengthUnitDecimals)
            lengthFormat
                    .setDecimalType((DecimalType) lengthUnitDecimals.getValue());
        else if (setting == lengthUnitFractions)
            lengthFormat
                    .setFractionType((FractionType) lengthUnitFractions
                            .getValue());
        else if (setting == areaUnit)
            areaFormat.setUnitType((AreaUnitType) areaUnit.getValue());
        else if (setting == areaUnitDecimals)
            areaFormat.setDecimalType((DecimalType) areaUnitDecimals.getValue());
        else if (setting == volumeUnit)
            volumeFormat.setUnitType((VolumeUnitType) volumeUnit.getValue());
        else if (setting == volumeUnitDecimals)
            volumeFormat
                    .setDecimalType((DecimalType) volumeUnitDecimals.getValue());
        else if (setting == percentDecimals) {
            // The lock keeps getPercentFormat from adding an entry while the map is iterated.
            // Formats created later read the new setting value directly.
            DecimalType decimals = (DecimalType) percentDecimals.getValue();
            synchronized (this) {
                for (PercentFormat format : percentFormats.values())
                    format.setDecimals(decimals);
            }
        }
        else if (setting == angleDecimals) {
            // The shared angleFormat is updated outside the lock, then each per-thread instance is
            // updated under it.
            DecimalType decimals = (DecimalType) angleDecimals.getValue();
            angleFormat.setDecimals(decimals);
            synchronized (this) {
                for (AngleFormat format : angleFormats.values())
                    format.setDecimals(decimals);
            }
        }
    }

    /** {@inheritDoc} */
    public void valueReseted(Setting setting)
    {
    }

    /** {@inheritDoc} */
    public void valueEdited(Setting setting)
    {
    }


    /** {@inheritDoc} */
    @Override
    public ShowSettingsAction[] getShowSettingsActions()
    {
        return new ShowSettingsAction[] { getShowSettingsAction() };
    }

    private ShowSettingsAction showSettingsAction = null;


    /**
     * Creates the action on first use and reuses it afterwards. Its getSettingsPanels builds new
     * panels on every call: a LengthUnitSettingPanel for the length group and generic
     * SettingsPanels for the others, all resolving resource keys with the "Settings." prefix.
     */
    private ShowSettingsAction getShowSettingsAction()
    {
        if (showSettingsAction == null) {
            final ResourceBundle res = getResources();
            showSettingsAction = new ShowSettingsAction(this,
                    "ShowSettingsAction.Units", res, 0, null) {
                private static final long serialVersionUID = 1L;


                @Override
                public PluginSettingsPanel[] getSettingsPanels()
                {
                    return new PluginSettingsPanel[] {
                            new LengthUnitSettingPanel(lengthGroup, res,
                                    SETTINGS_PREFIX),
                            new SettingsPanel(areaGroup, res, SETTINGS_PREFIX),
                            new SettingsPanel(volumeGroup, res, SETTINGS_PREFIX),
                            new SettingsPanel(percentGroup, res, SETTINGS_PREFIX),
                            new SettingsPanel(angleGroup, res, SETTINGS_PREFIX),
                            new SettingsPanel(dateTimeGroup, res,
                                    SETTINGS_PREFIX) };
                }
            };
            showSettingsAction.setUseTabbedPaneInDialog(false);
        }

        return showSettingsAction;
    }


    /**
     * Reads the current setting on each call, so a committed change takes effect without any
     * listener work.
     */
    public DateFormat getDateOnlyFormat()
    {
        DateFormatTypes type = (DateFormatTypes) dateFormats.getValue();
        return type.getFormat();
    }

    public DateFormat getTimeOnlyFormat()
    {
        TimeFormatTypes type = (TimeFormatTypes) timeFormats.getValue();
        return type.getFormat();
    }

    /**
     * One shared DateTimeFormat is returned to all callers and threads.
     */
    public DateFormat getDateFormat()
    {
        return dateTimeFormat;
    }

    public LengthFormat getLengthFormat()
    {
        return lengthFormat;
    }

    public AreaFormat getAreaFormat()
    {
        return areaFormat;
    }

    public VolumeFormat getVolumeFormat()
    {
        return volumeFormat;
    }

    /**
     * The anonymous subclass turns Long parse results into Double, so parsing "3" yields Double
     * 3.0 instead of Long 3 and callers always get a Double for numeric input. Double results and
     * null (parse failure) pass through unchanged.
     */
    public synchronized DecimalFormat getDecimalFormat()
    {

        DecimalFormat format = decimalFormats.get(Thread.currentThread());

        if (format == null) {
            format = new DecimalFormat() {
                private static final long serialVersionUID = 1L;


                @Override
                public Number parse(String source, ParsePosition pos)
                {
                    Number number = super.parse(source, pos);
                    if (number instanceof Long) {
                        number = new Double(number.doubleValue());
                    }
                    return number;
                }
            };
            decimalFormats.put(Thread.currentThread(), format);
        }
        return format;
    }

    /**
     * A thread's first call creates its instance with the current percent decimals; valueCommited
     * keeps it current afterwards.
     */
    public synchronized PercentFormat getPercentFormat()
    {
        PercentFormat format = percentFormats.get(Thread.currentThread());
        if (format == null) {
            format = new PercentFormat((DecimalType) percentDecimals.getValue());
            percentFormats.put(Thread.currentThread(), format);
        }
        return format;
    }

    /**
     * Gives each thread its own instance, separate from the shared angleFormat field; both are
     * updated when angle decimals change.
     */
    public synchronized AngleFormat getAngleFormat()
    {
        AngleFormat format = angleFormats.get(Thread.currentThread());
        if (format == null) {
            format = new AngleFormat((DecimalType) angleDecimals.getValue());
            angleFormats.put(Thread.currentThread(), format);
        }
        return format;
    }


    /**
     * Only area, length and volume quantity types select a format; any other type, or a null type,
     * returns the raw value unchanged. With a format, a numeric string becomes a Double, a
     * non-numeric string stays a String because the exception is swallowed, and a Number is
     * replaced by a Double rounded via getRoundedInternalValue for the format's current unit type.
     * With METER_OR_MILLIMETER and 2 decimals, an internal value below 1000 is rounded as
     * millimeters with 0 decimals.
     */
    public static Object getValue(PropertyReference ref, Entity entity)
    {
        // find proper formatter:
        UnitFormat<?> format = null;

        UnitSettingPlugin unitSettingPlugin = UnitSettingPlugin.getInstance();

        Class<?> quantityType = ref.getQuantityType();

        if (quantityType == AreaFormat.class) {
            format = unitSettingPlugin.getAreaFormat();
        }
        else if (quantityType == LengthFormat.class) {
            format = unitSettingPlugin.getLengthFormat();
        }
        else if (quantityType == VolumeFormat.class) {
            format = unitSettingPlugin.getVolumeFormat();
        }

        Object value = ref.getValue(entity);
        if (format != null) {
            if (value instanceof String) {
                try {
                    value = Double.valueOf(value.toString());
                }
                catch (Exception e) {
                    // do nothing
                }
            }

            if (value instanceof Number) {
                value = Double.valueOf(format.getRoundedInternalValue(((Number) value)
                        .doubleValue()));
            }
        }
        return value;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exit() throws PlugInExitException
    {
    }


    @Override
    public void update(PluginStateChangedEvent info)
    {

    }

    /** {@inheritDoc} */
    @Override
    public ResourceBundle initResources(Locale locale)
    {
        // The bundle is looked up for the locale passed in, not the default locale.
        return ResourceBundle.getBundle(
                "com.renlerex.saf.plugins.unitsettingplugin.res.UnitSettingPlugin", locale);
    }

    /** {@inheritDoc} */
    @Override
    public Icon getIcon()
    {
        return Icons.getIcon("/icons/file/units_16x16.png");
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasSettingsPanels()
    {
        return true;
    }
}
